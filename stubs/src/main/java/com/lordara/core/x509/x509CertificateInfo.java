/*
 * STAND-IN for the maker's certificate helper (com.lordara.core.x509), which can't be had.
 * Certificates are X.509, DER or PEM. validate() is PKIX path validation (no revocation) against
 * the CA certificate files listed, comma-separated, under the given category key of a properties
 * file. checkVID() is the KISA identity check on the subjectAltName identifyData otherName.
 */
package com.lordara.core.x509;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.FileHandler;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class x509CertificateInfo {

	/** KISA identifyData otherName */
	private static final ASN1ObjectIdentifier ID_IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	public static X509Certificate loadCertificateFromFile(String path) throws INICoreException {
		return loadCertificate(FileHandler.readFile(path));
	}

	public static X509Certificate loadCertificate(byte[] cert) throws INICoreException {
		return loadCertificate(new ByteArrayInputStream(cert));
	}

	public static X509Certificate loadCertificate(InputStream in) throws INICoreException {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (Exception e) {
			INISAFECore.coreLog("certificate not loaded", e);
			throw new INICoreException(e);
		}
	}

	public static boolean validate(X509Certificate cert, String propertiesPath, String category) throws INICoreException {
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		try {
			Properties props = new Properties();
			InputStream in = new FileInputStream(propertiesPath);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String caList = props.getProperty(category);
			if (caList == null || caList.trim().length() == 0) {
				throw new INICoreException("no CA certificates under [" + category + "] in " + propertiesPath);
			}
			for (String caPath : caList.split(",")) {
				anchors.add(new TrustAnchor(loadCertificateFromFile(caPath.trim()), null));
			}
			PKIXParameters params = new PKIXParameters(anchors);
			params.setRevocationEnabled(false);
			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert)), params);
			return true;
		} catch (CertPathValidatorException e) {
			INISAFECore.coreLog("certificate path not valid: " + cert.getSubjectX500Principal(), e);
			return false;
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	/**
	 * True when the VID of the certificate's identifyData equals h(h(DER of SEQUENCE { PrintableString idn,
	 * BIT STRING random })), h the VID's hash (SHA-1 when it names none).
	 */
	public boolean checkVID(X509Certificate cert, String idn, byte[] random) throws INICoreException {
		try {
			byte[] san = cert.getExtensionValue(Extension.subjectAlternativeName.getId());
			if (san == null) {
				return false;
			}
			for (GeneralName name : GeneralNames.getInstance(ASN1OctetString.getInstance(san).getOctets()).getNames()) {
				if (name.getTagNo() != GeneralName.otherName) {
					continue;
				}
				OtherName other = OtherName.getInstance(name.getName());
				ASN1Sequence vid = ID_IDENTIFY_DATA.equals(other.getTypeID()) ? findVID(other.getValue()) : null;
				if (vid == null) {
					continue;
				}
				String hashAlg = vid.size() > 1
						? AlgorithmIdentifier.getInstance(untag(vid.getObjectAt(0))).getAlgorithm().getId() : "SHA-1";
				MessageDigest md = MessageDigest.getInstance(hashAlg, INISAFECore.PROVIDER);
				byte[] input = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) }).getEncoded();
				byte[] expected = md.digest(md.digest(input));
				return Arrays.equals(expected, ASN1OctetString.getInstance(untag(vid.getObjectAt(vid.size() - 1))).getOctets());
			}
			return false;
		} catch (Exception e) {
			INISAFECore.coreLog("VID not checked", e);
			throw new INICoreException(e);
		}
	}

	/** The VID: a SEQUENCE of an optional AlgorithmIdentifier and an OCTET STRING, found anywhere below e. */
	private static ASN1Sequence findVID(ASN1Encodable e) {
		e = untag(e);
		if (!(e instanceof ASN1Sequence)) {
			return null;
		}
		ASN1Sequence seq = (ASN1Sequence) e;
		if (seq.size() > 0 && seq.size() <= 2 && untag(seq.getObjectAt(seq.size() - 1)) instanceof ASN1OctetString) {
			return seq;
		}
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence found = findVID(seq.getObjectAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ASN1Encodable untag(ASN1Encodable e) {
		return e instanceof ASN1TaggedObject ? untag(((ASN1TaggedObject) e).getExplicitBaseObject()) : e;
	}

	public static byte[] getSimplePublicKeyInfo(X509Certificate cert) {
		return SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
	}
}
