package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lordara.inisafesign.exception.INISAFESignException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

/** Test data, and INISAFESign objects begun behind the licence check. */
final class TestSupport {

	static final String CERT = path("user.pem");
	static final String KEY = path("user.key");
	static final String CA = path("ca.pem");
	static final String OTHER_CA = path("other-ca.pem");
	static final String PASSWORD = "test1234";

	private static int configs = 0;

	static String path(String name) {
		return new File("src/test/resources/certs/" + name).getAbsolutePath();
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** The DER inside a PEM file */
	static byte[] der(String pemPath) throws Exception {
		return Base64.getMimeDecoder().decode(new String(bytes(pemPath), "US-ASCII").replaceAll("-----[A-Z ]+-----", ""));
	}

	/** A configuration file with a name of its own (INISAFESign caches configurations by file name). */
	static String config(File dir, String... lines) throws Exception {
		File file = new File(dir, "INISAFESign-" + (++configs) + ".properties");
		PrintWriter out = new PrintWriter(new FileOutputStream(file));
		out.println("LicenseKeyPath=" + new File(dir, "INISAFESign.lic"));
		for (String line : lines) {
			out.println(line);
		}
		out.close();
		return file.getPath();
	}

	/** init() loads the configuration and is then refused by the licence check. */
	static INISAFESign configured(File dir, String... lines) throws Exception {
		final INISAFESign sign = new INISAFESign();
		final String config = config(dir, lines);
		assertThrows(INISAFESignException.class, () -> sign.init(config));
		return sign;
	}

	/** Sets what init() would have set after the licence check. */
	static void set(INISAFESign sign, String field, Object value) throws Exception {
		Field f = INISAFESign.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(sign, value);
	}

	static String[] serverKeyLines() {
		return new String[] { "inisafesign.pkcs7.serverCert=" + CERT, "inisafesign.pkcs7.serverPrivateKey=" + KEY,
				"inisafesign.pkcs7.serverPrivateKeyPassword=" + PASSWORD };
	}
}
