/*
 * Exercises INISAFESignEB end to end with a test certificate and a password-protected key. One
 * test builds a properties file in a temporary folder and signs and verifies with it. It then
 * checks the digest algorithm, the signed content, tamper detection and the log the signer writes.
 * The other test round-trips the content-type wrapping of a signature, both as Base64 text and as
 * raw bytes.
 */
package com.lordara.inisafesigneb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INISAFESignEBTest {

	/**
	 * Resolved against the folder the tests run from, so the signer gets full paths whatever
	 * folder it reads from.
	 */
	static final String CERT = new File("src/test/resources/certs/user.pem").getAbsolutePath();
	static final String KEY = new File("src/test/resources/certs/user.key").getAbsolutePath();

	@TempDir
	File dir;

	@Test
	void signsAndVerifiesFromItsConfiguration() throws Exception {
		File log = new File(dir, "eb.log");
		File config = new File(dir, "INISAFESignEB.properties");
		// SHA512 is what the digest OID check and the hash-algorithm log line below expect, and
		// the DEBUG logger writes to eb.log so its text can be read back at the end.
		Files.write(config.toPath(), ("inisafesign.signatureHashAlg=SHA512\ninisafesign.signatureAlg=RSA15\nCryptoChangeMode=false\n"
				+ "isCoreLog=true\ninibase.logger.level=DEBUG\ninibase.logger.file=" + log + "\n").getBytes());
		INISAFESignEB eb = new INISAFESignEB(config.getPath());

		byte[] kftc = eb.sign(CERT, KEY, "test1234", "eb text");
		// The returned bytes are parsed as CMS only after addContentType, as the test expects the
		// wrapped form to be a SignedData that carries the content.
		CMSSignedData signed = new CMSSignedData(eb.addContentType(kftc));
		assertEquals(NISTObjectIdentifiers.id_sha512.getId(), signed.getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
		assertArrayEquals("eb text".getBytes(), (byte[]) signed.getSignedContent().getContent());
		assertTrue(eb.verify(Base64.getEncoder().encode(kftc)));
		assertTrue(eb.eb_verify(eb.addContentType(kftc)));
		// The extra argument replaces the configured SHA512 with SHA256 for this call only, which
		// the OID check below confirms.
		byte[] sha256 = eb.sign(CERT, KEY, "test1234", "algs", "SHA256");
		assertTrue(eb.verify(Base64.getEncoder().encode(sha256)));
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(),
				new CMSSignedData(eb.addContentType(sha256)).getSignerInfos().getSigners().iterator().next().getDigestAlgOID());

		// ISO-8859-1 maps each byte to one char and back, and both strings are seven characters,
		// so the structure keeps its lengths and only the signed content differs.
		byte[] tampered = new String(kftc, "ISO-8859-1").replace("eb text", "eb test").getBytes("ISO-8859-1");
		assertFalse(eb.verify(Base64.getEncoder().encode(tampered)));
		// A wrong password gives null rather than an exception, and the failed key load is what
		// leaves the core's "private key not loaded" line checked below.
		assertNull(eb.sign(CERT, KEY, "wrong", "eb text"));

		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(new File(CERT).toPath()));
		byte[] key = eb.readFile(KEY);
		// With the trailing true, the result goes to verify as it is, while the result of the
		// overload without it is Base64-encoded first.
		assertTrue(eb.verify(eb.sign(cert, key, "test1234", "object".getBytes(), true)));
		assertTrue(eb.verify(Base64.getEncoder().encode(eb.sign(cert, key, "test1234", "object".getBytes()))));

		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("서명 해쉬 알고리즘 : SHA512"));
		assertTrue(text.contains("[INISAFECore] private key not loaded"));
		// The key file's bytes must not appear hex-dumped anywhere in the DEBUG log.
		assertFalse(text.contains(Hex.toHexString(key)));
	}

	@Test
	void contentTypeForms() throws Exception {
		INISAFESignEB eb = new INISAFESignEB();
		byte[] kftc = eb.sign(CERT, KEY, "test1234", "forms");
		String b64 = Base64.getEncoder().encodeToString(kftc);
		String withContentType = eb.addContentType(b64);
		assertEquals(b64, eb.removeContentType(withContentType));
		// The flag may break the text into lines, so line breaks are stripped before comparing
		// with the unbroken Base64.
		assertEquals(b64, eb.removeContentType(withContentType, true).replace("\n", "").replace("\r", ""));
		assertArrayEquals(kftc, eb.removeContentType(eb.addContentType(kftc)));
		// Text that already carries a content type is rejected rather than wrapped a second time.
		assertThrows(IllegalArgumentException.class, () -> eb.addContentType(withContentType));
	}
}
