/*
 * Covers the signing methods of INISAFESign. These sign with the configured server key, or with
 * certificate and key given as paths, X509Certificate objects or DER bytes. They also sign with
 * chosen algorithms and SignedData version, add signed attributes (authSign), add signers to
 * existing data (addSign, addSignFile) and sign files to PEM. Each result is checked by read,
 * which verifies it in a fresh INISAFESign, confirms the signer count through the signing-time
 * list and returns the PKCS7Manager for content checks. Error cases pin the expected error codes
 * and exception types.
 */
package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordara.core.exception.INICoreException;
import com.lordara.inisafesign.exception.SignPKCS7Exception;
import com.lordara.inisafesign.util.Encrypt_pw;
import com.lordara.inisafesign.util.SignUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignTest {

	@TempDir
	File dir;

	/** Verifies as a reader does, and hands back its manager for the checks. */
	static PKCS7Manager read(byte[] signedData, int signers) throws Exception {
		// A separate object does the verifying, as a receiving party would, so the check depends
		// only on the signed bytes.
		INISAFESign reader = new INISAFESign();
		reader.setSignedData(signedData);
		assertTrue(reader.verifyPKCS7());
		// getSigningTimes gives one entry per signer, so its size counts the signers added by
		// addSign.
		assertEquals(signers, reader.getSigningTimes().size());
		return reader.getPKCS7Manager();
	}

	static SignerInformation signer(byte[] signedData) throws Exception {
		// Parses the bytes with Bouncy Castle directly and takes the first signer, for checks on
		// digest OIDs and signed attributes.
		return new CMSSignedData(signedData).getSignerInfos().getSigners().iterator().next();
	}

	@Test
	void signWithTheConfiguredServerKey() throws Exception {
		INISAFESign sign = TestSupport.configured(dir, TestSupport.serverKeyLines());
		// sign(String) and encodePKCS7 both use the server certificate and key loaded from the
		// configuration.
		assertEquals("server text", read(sign.sign("server text"), 1).getData());
		assertEquals("encoded", read(sign.encodePKCS7("encoded".getBytes()), 1).getData());

		// The true flag returns the signed data Base64-encoded, hence the decode before reading;
		// the given time string comes back unchanged from getSigningTime.
		byte[] b64 = sign.sign("time".getBytes(), "2026/12/01/10:20:30", true);
		assertEquals("2026/12/01/10:20:30", read(Base64.getDecoder().decode(b64), 1).getSigningTime());
	}

	@Test
	void encryptedPasswordIsDecryptedAndAWrongOneSignsNothing() throws Exception {
		String encrypted = new String(new Encrypt_pw().encrypt(TestSupport.PASSWORD.getBytes()));
		INISAFESign sign = TestSupport.configured(dir, "inisafesign.pkcs7.serverCert=" + TestSupport.CERT,
				"inisafesign.pkcs7.serverPrivateKey=" + TestSupport.KEY,
				"inisafesign.pkcs7.serverPrivateKeyPassword=" + encrypted, "inisafesign.pkcs7.serverPrivateKeyPasswordEnc=true");
		assertEquals("secret key", read(sign.sign("secret key"), 1).getData());

		INISAFESign wrong = TestSupport.configured(dir, "inisafesign.pkcs7.serverCert=" + TestSupport.CERT,
				"inisafesign.pkcs7.serverPrivateKey=" + TestSupport.KEY, "inisafesign.pkcs7.serverPrivateKeyPassword=wrong");
		// A wrong configured password gives SE_1113 and an object with no configuration gives
		// SE_1101. The path form with a wrong password throws a plain INICoreException instead.
		assertEquals("SE_1113", assertThrows(SignPKCS7Exception.class, () -> wrong.sign("text")).getErrorCode());
		assertEquals("SE_1101", assertThrows(SignPKCS7Exception.class, () -> new INISAFESign().sign("text")).getErrorCode());
		assertThrows(INICoreException.class, () -> new INISAFESign().sign(TestSupport.CERT, TestSupport.KEY, "wrong", "text"));
	}

	@Test
	void signFormsWithPathsCertificateAndDer() throws Exception {
		INISAFESign sign = new INISAFESign();
		X509Certificate cert = INISAFESign.loadX509(TestSupport.CERT);
		byte[] certDer = cert.getEncoded();
		byte[] keyDer = TestSupport.der(TestSupport.KEY);

		assertEquals("path", read(sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "path"), 1).getData());
		// This overload takes the signing time string and a Base64 flag, like the server-key form
		// above.
		byte[] b64 = sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "b64".getBytes(), "2026/11/30/23:59:58", true);
		assertEquals("2026/11/30/23:59:58", read(Base64.getDecoder().decode(b64), 1).getSigningTime());
		assertEquals("object", read(sign.sign(cert, TestSupport.KEY, TestSupport.PASSWORD, "object".getBytes()), 1).getData());
		assertEquals("der", read(sign.sign(certDer, keyDer, TestSupport.PASSWORD, "der".getBytes()), 1).getData());
		byte[] derB64 = sign.sign(certDer, keyDer, TestSupport.PASSWORD, "der64".getBytes(), "2026/10/01/00:00:00", true);
		assertEquals("2026/10/01/00:00:00", read(Base64.getDecoder().decode(derB64), 1).getSigningTime());

		// a direct signature: no signed attributes
		assertNull(signer(sign.sign(certDer, keyDer, TestSupport.PASSWORD, "x".getBytes(), false)).getSignedAttributes());
	}

	@Test
	void settingsChooseAlgorithmsAndVersion() throws Exception {
		INISAFESign sign = new INISAFESign();
		// SHA-512 with RSAPSS and version 3: the digest OID, the SignedData version read back and
		// an ALGORISM_IDX entry of 1 all reflect these settings.
		sign.setSignatureHashAlg("SHA-512");
		sign.setSignatureAlg("RSAPSS");
		sign.setVersion(3);
		byte[] signed = sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "pss");
		assertEquals(NISTObjectIdentifiers.id_sha512.getId(), signer(signed).getDigestAlgOID());
		PKCS7Manager manager = read(signed, 1);
		assertEquals(3, manager.getSignedDataObjectVersion());
		assertEquals(1, manager.getSignatureObject().get(INISAFESign.ALGORISM_IDX));

		// setProperty changes the same settings by configuration key; RSA15 is read back as
		// algorithm 0.
		sign.setProperty("inisafesign.signatureHashAlg", "SHA1");
		sign.setProperty("inisafesign.signatureAlg", "RSA15");
		byte[] sha1 = sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "sha1");
		assertEquals(OIWObjectIdentifiers.idSHA1.getId(), signer(sha1).getDigestAlgOID());
		assertEquals(0, read(sha1, 1).getSignatureObject().get(INISAFESign.ALGORISM_IDX));

		// MD5 is not accepted as the signature hash, so signing throws.
		sign.setProperty("inisafesign.signatureHashAlg", "MD5");
		assertThrows(INICoreException.class, () -> sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "md5"));
	}

	@Test
	void authSignCarriesSignedAttributes() throws Exception {
		INISAFESign sign = new INISAFESign();
		// authSign puts contentType, messageDigest and signingTime into the signed attributes.
		byte[] signed = sign.authSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "auth".getBytes(), "2026/12/17/09:00:00");
		SignerInformation signer = signer(signed);
		assertNotNull(signer.getSignedAttributes().get(CMSAttributes.contentType));
		assertNotNull(signer.getSignedAttributes().get(CMSAttributes.messageDigest));
		assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime));

		INISAFESign reader = new INISAFESign();
		// ReplayAttackCheck is a field that init would set after the licence check. With 0,
		// verifyPKCS7(true) passes this fixed past signing time, so no time or nonce check runs.
		TestSupport.set(reader, "ReplayAttackCheck", "0");
		reader.setSignedData(signed);
		assertTrue(reader.verifyPKCS7(true));
		assertEquals("2026/12/17/09:00:00", reader.getSigningTime());
		reader.setSignedData(sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "direct"));
		// verifyPKCS7(true) refuses data made by plain sign, while authSign output passes.
		assertFalse(reader.verifyPKCS7(true));

		// This overload takes hash and signature algorithm names plus the Base64 flag; the SHA384
		// choice shows in the digest OID.
		byte[] b64 = sign.authSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "auth".getBytes(), "SHA384", "RSA15", true);
		assertEquals(NISTObjectIdentifiers.id_sha384.getId(), signer(Base64.getDecoder().decode(b64)).getDigestAlgOID());
		byte[] plainB64 = sign.authSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "auth b64".getBytes(), true);
		assertEquals("auth b64", read(Base64.getDecoder().decode(plainB64), 1).getData());
	}

	@Test
	void addSignLeavesTwoSigners() throws Exception {
		INISAFESign sign = new INISAFESign();
		X509Certificate cert = INISAFESign.loadX509(TestSupport.CERT);
		byte[] keyDer = TestSupport.der(TestSupport.KEY);
		byte[] signed = sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "co-signed");
		// The same signed data as a PEM string, which addSign also accepts.
		String pem = SignUtil.covertP7SignedDataToPem(signed);

		// Each addSign adds one signer to those already present and keeps the content, so read
		// sees two signers and the original text.
		assertEquals("co-signed", read(sign.addSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, signed), 2).getData());
		read(sign.addSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, pem), 2);
		read(sign.addSign(cert.getEncoded(), keyDer, TestSupport.PASSWORD, pem), 2);
		// Nesting two addSign calls on one-signer data gives three signers.
		byte[] three = sign.addSign(cert, TestSupport.KEY, TestSupport.PASSWORD, sign.addSign(cert.getEncoded(), keyDer, TestSupport.PASSWORD, signed));
		read(three, 3);
		// A string that is not signed data is refused with INICoreException.
		assertThrows(INICoreException.class, () -> sign.addSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "no signed data"));
	}

	@Test
	void signFileAndAddSignFile() throws Exception {
		INISAFESign sign = new INISAFESign();
		X509Certificate cert = INISAFESign.loadX509(TestSupport.CERT);
		byte[] keyDer = TestSupport.der(TestSupport.KEY);
		File in = new File(dir, "in.txt");
		Files.write(in.toPath(), "file content".getBytes());

		// signFile signs the file's bytes; the three forms take the certificate as a path, an
		// object or DER bytes.
		assertEquals("file content", read(sign.signFile(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, in.getPath()), 1).getData());
		assertEquals("file content", read(sign.signFile(cert, TestSupport.KEY, TestSupport.PASSWORD, in.getPath()), 1).getData());
		assertEquals("file content", read(sign.signFile(cert.getEncoded(), keyDer, TestSupport.PASSWORD, in.getPath()), 1).getData());

		File pem = new File(dir, "signed.pem");
		// With an output path, signFile writes PEM and returns true. The text must start and end
		// with the PKCS7 markers, as SignUtil.covertP7SignedDataToPem writes them.
		assertTrue(sign.signFile(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, in.getPath(), pem.getPath()));
		String text = new String(Files.readAllBytes(pem.toPath()), "US-ASCII");
		assertTrue(text.startsWith("-----BEGIN PKCS7-----\n") && text.endsWith("-----END PKCS7-----\n"));

		// addSignFile reads the PEM written above and adds a second signer.
		assertEquals("file content", read(sign.addSignFile(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, pem.getPath()), 2).getData());
		read(sign.addSignFile(cert, TestSupport.KEY, TestSupport.PASSWORD, pem.getPath()), 2);
		File pem2 = new File(dir, "cosigned.pem");
		// Written to a second file and then given one more signer, so the count reaches three.
		assertTrue(sign.addSignFile(cert, TestSupport.KEY, TestSupport.PASSWORD, pem.getPath(), pem2.getPath()));
		read(sign.addSignFile(cert.getEncoded(), keyDer, TestSupport.PASSWORD, pem2.getPath()), 3);

		// the forms with certificate and key bytes write the PEM alone
		assertTrue(sign.signFile(cert.getEncoded(), keyDer, TestSupport.PASSWORD, in.getPath(), pem2.getPath()));
		assertTrue(new String(Files.readAllBytes(pem2.toPath()), "US-ASCII").endsWith("-----END PKCS7-----\n"));
		assertTrue(sign.addSignFile(cert.getEncoded(), keyDer, TestSupport.PASSWORD, pem.getPath(), pem2.getPath()));
		assertTrue(new String(Files.readAllBytes(pem2.toPath()), "US-ASCII").endsWith("-----END PKCS7-----\n"));

		// A missing input file gives SignPKCS7Exception.
		assertThrows(SignPKCS7Exception.class,
				() -> sign.signFile(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, new File(dir, "none").getPath()));
	}

	@Test
	void keysAndCertificatesLoad() throws Exception {
		assertNotNull(INISAFESign.loadUserPrivateKey(TestSupport.KEY, TestSupport.PASSWORD));
		// A wrong password makes loadUserPrivateKey return null, and a missing file makes loadX509
		// return null; neither throws.
		assertNull(INISAFESign.loadUserPrivateKey(TestSupport.KEY, "wrong"));
		assertEquals("C=KR,O=Lordara,CN=Test User", INISAFESign.loadX509(TestSupport.CERT).getSubjectX500Principal().getName());
		assertNull(INISAFESign.loadX509(new File(dir, "none.pem").getPath()));
		// readFile returns the whole file, byte for byte.
		assertArrayEquals(TestSupport.bytes(TestSupport.CA), new INISAFESign().readFile(TestSupport.CA));
	}
}
