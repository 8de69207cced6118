import com.lordara.inisafesign.INISAFESign;
import com.lordara.inisafesign.exception.INISAFESignException;

import java.security.cert.X509Certificate;

/**
 * Signs a text with a certificate and its encrypted private key, verifies it, and prints what the
 * signed data holds. It starts behind the licence check (new INISAFESign()); a configuration
 * constructor, which checks the licence, is refused here.
 *
 * Usage: java -cp <classes and BouncyCastle> example/SignExample.java cert.pem key.pem password [text] [config]
 */
public class SignExample {

	public static void main(String[] args) throws Exception {
		String text = args.length > 3 ? args[3] : "Hello, INISAFESign";
		String config = args.length > 4 ? args[4] : "conf/INISAFESign.properties";

		INISAFESign sign = new INISAFESign();
		byte[] signedData = sign.sign(args[0], args[1], args[2], text);
		System.out.println("signed data: " + signedData.length + " bytes");

		INISAFESign reader = new INISAFESign();
		reader.setSignedData(signedData);
		System.out.println("verified:     " + reader.verifyPKCS7());
		System.out.println("content:      " + reader.getData());
		System.out.println("signing time: " + reader.getSigningTime());
		X509Certificate signer = (X509Certificate) reader.getSignatureObject().get(INISAFESign.CERTIFICATE_IDX);
		System.out.println("signer:       " + signer.getSubjectX500Principal());

		try {
			new INISAFESign(config);
			System.out.println("configuration accepted");
		} catch (INISAFESignException e) {
			System.out.println("configuration refused: " + e.getMessage());
		}
	}
}
