/*
 * Checks reading and verifying signed data with INISAFESign. It covers the getters for content,
 * signing time and signature object, signer certificates through the CertManager, and rejection of
 * tampered data. It also covers certificate-path validation against the CAs named in a validator
 * properties file, the two replay checks (time window and session nonce), and client-made unsigned
 * attributes, including AES-encrypted values keyed from the signing time. The helpers build signed
 * data with INISAFESign or directly with Bouncy Castle, and tamper flips one byte of the content.
 * Fields that init sets only after the licence check are set by reflection.
 */
package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lordara.core.exception.INICoreException;
import com.lordara.inisafesign.exception.SignCertificateException;
import com.lordara.inisafesign.exception.SignPKCS7Exception;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerifyTest {

	/**
	 * Matches the yyyy/MM/dd/HH:mm:ss strings that authSign takes and getSigningTime returns.
	 */
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");

	@TempDir
	File dir;

	static byte[] sign(String text, String signTime) throws Exception {
		// The false flag returns raw DER rather than Base64.
		return new INISAFESign().sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, text.getBytes(), signTime, false);
	}

	static byte[] authSign(Date signTime) throws Exception {
		return new INISAFESign().authSign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "auth".getBytes(), TIME.format(signTime));
	}

	/**
	 * Flips bit 0x20 in the first occurrence of text, which changes the case of an ASCII letter
	 * ('h' becomes 'H' in "hello world"). The content no longer matches its digest, but the length
	 * and structure stay intact. Throws IllegalArgumentException if the text is not found.
	 */
	static byte[] tamper(byte[] signed, String text) {
		byte[] copy = signed.clone();
		for (int i = 0; i < copy.length - text.length(); i++) {
			if (new String(copy, i, text.length()).equals(text)) {
				copy[i] ^= 0x20;
				return copy;
			}
		}
		throw new IllegalArgumentException(text + " not found");
	}

	@Test
	void readsSignedData() throws Exception {
		byte[] signed = sign("read me", "2026/12/17/08:30:00");
		INISAFESign reader = new INISAFESign();
		// setSignedData alone is enough for the getters below; no verify call has to come first.
		reader.setSignedData(signed);

		assertEquals("read me", reader.getData());
		assertEquals("read me", reader.getPKCS7Data());
		assertArrayEquals("read me".getBytes(), reader.getbyteData());
		assertEquals("2026/12/17/08:30:00", reader.getSigningTime());
		assertEquals("2026/12/17/08:30:00", reader.getPKCS7SigningTime());
		assertEquals(Arrays.asList("2026/12/17/08:30:00"), reader.getSigningTimes());
		assertArrayEquals(signed, reader.getSignedData());
		assertArrayEquals(signed, reader.getPKCS7SignedData());
		assertEquals("read me", reader.getSignParameter("contentInfo"));
		assertEquals("2026/12/17/08:30:00", reader.getSignParameter("signTime"));

		// getSignatureObject returns a list indexed by the INISAFESign constants: certificate,
		// plain text, raw signature and algorithm. Here the algorithm is 0, as RSA15 reads back in
		// SignTest.
		ArrayList object = reader.getSignatureObject();
		assertEquals(INISAFESign.loadX509(TestSupport.CERT), object.get(INISAFESign.CERTIFICATE_IDX));
		assertArrayEquals("read me".getBytes(), (byte[]) object.get(INISAFESign.PLANTEXT_IDX));
		// getSimpleSignatureData is the Base64 of the signature bytes stored at SIGNATURE_IDX.
		assertEquals(Base64.getEncoder().encodeToString((byte[]) object.get(INISAFESign.SIGNATURE_IDX)), reader.getSimpleSignatureData());
		assertEquals(0, object.get(INISAFESign.ALGORISM_IDX));

		// For bytes that are not signed data, getData returns null while getSignatureObject
		// throws.
		reader.setSignedData("no signed data".getBytes());
		assertNull(reader.getData());
		assertThrows(INICoreException.class, reader::getSignatureObject);
	}

	@Test
	void signerCertificatesThroughTheCertManager() throws Exception {
		INISAFESign sign = TestSupport.configured(dir);
		sign.setSignedData(sign("certs", null));
		X509Certificate cert = INISAFESign.loadX509(TestSupport.CERT);
		assertEquals(cert, sign.getCertificate());
		assertEquals(Arrays.asList(cert), sign.getCertificatesAsList());
		// SignFactory hands out a CertManager for the given INISAFESign. This also works through
		// getInstance on a factory made with null.
		assertEquals(cert, new SignFactory(sign).getCertManager().getCertificate());
		assertEquals(cert, new SignFactory(null).getInstance(sign).getCertManager().getCertificate());

		sign.setSignedData("no signed data".getBytes());
		// Without parseable signed data, listing the certificates fails with SE_1301.
		assertEquals("SE_1301", assertThrows(SignCertificateException.class, sign::getCertificatesAsList).getErrorCode());
	}

	@Test
	void verifyAcceptsGoodDataAndRefusesTamperedData() throws Exception {
		INISAFESign sign = TestSupport.configured(dir);
		byte[] signed = sign("hello world", null);
		sign.setSignedData(signed);
		// verify() returns nothing and signals failure by throwing, whereas verifyPKCS7 reports a
		// boolean.
		sign.verify();
		assertTrue(sign.verifyPKCS7());

		sign.setSignedData(tamper(signed, "hello world"));
		assertFalse(sign.verifyPKCS7());
		// The exception message joins the Sign_5010 bundle text with the cause text "Invalid
		// PKCS#7 Format".
		SignPKCS7Exception e = assertThrows(SignPKCS7Exception.class, sign::verify);
		assertTrue(e.getMessage().startsWith("[Sign_5010] PKCS7 SignedData 검증 중에 오류가 발생했습니다."), e.getMessage());
		assertTrue(e.getMessage().contains("Invalid PKCS#7 Format"));
	}

	@Test
	void certificatePathIsValidatedAgainstTheConfiguredCa() throws Exception {
		File validator = new File(dir, "certValidator.properties");
		// The validator file maps category names to CA certificate paths, and
		// certValidatorCategory picks which entry is trusted.
		Files.write(validator.toPath(), ("TRUSTED=" + TestSupport.CA + "\nOTHER=" + TestSupport.OTHER_CA + "\n").getBytes());
		String[] trusted = { "inisafesign.certificate.rfc3280Mode=true", "inisafesign.properties.certValidatorPropertiesPath=" + validator,
				"inisafesign.certificate.certValidatorCategory=TRUSTED" };
		byte[] signed = sign("path", null);

		INISAFESign sign = TestSupport.configured(dir, trusted);
		sign.setSignedData(signed);
		sign.verify();
		// After verify, getClientCertValidateResult holds the outcome and the certificate it
		// concerns.
		assertTrue(sign.getClientCertValidateResult().isValid());
		assertEquals(INISAFESign.loadX509(TestSupport.CERT), sign.getClientCertValidateResult().getCertificate());

		trusted[2] = "inisafesign.certificate.certValidatorCategory=OTHER";
		INISAFESign other = TestSupport.configured(dir, trusted);
		other.setSignedData(signed);
		// Against the other CA the path check fails with Sign_5011, and the validate result still
		// records the failure.
		SignCertificateException e = assertThrows(SignCertificateException.class, other::verify);
		assertTrue(e.getMessage().startsWith("[Sign_5011]"), e.getMessage());
		assertFalse(other.getClientCertValidateResult().isValid());

		// one certificate that fails is enough, wherever it stands among those that pass
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// Built with Bouncy Castle so the certificate set holds the other CA before the user
		// certificate. The result must name that CA as the certificate that failed.
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				INISAFESign.loadUserPrivateKey(TestSupport.KEY, TestSupport.PASSWORD), INISAFESign.loadX509(TestSupport.CERT)));
		generator.addCertificate(new JcaX509CertificateHolder(INISAFESign.loadX509(TestSupport.OTHER_CA)));
		generator.addCertificate(new JcaX509CertificateHolder(INISAFESign.loadX509(TestSupport.CERT)));
		sign.setSignedData(generator.generate(new CMSProcessableByteArray("path".getBytes()), true).getEncoded());
		assertThrows(SignCertificateException.class, sign::verify);
		assertEquals(INISAFESign.loadX509(TestSupport.OTHER_CA), sign.getClientCertValidateResult().getCertificate());

		// Palm (PDA) signed data, version 255, skips the path check
		INISAFESign palm = new INISAFESign();
		// The object configured with the failing CA verifies version-255 data without error.
		palm.setVersion(255);
		other.setSignedData(palm.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "palm"));
		other.verify();
	}

	@Test
	void signingTimeMustBeWithinTimeDifference() throws Exception {
		INISAFESign sign = TestSupport.configured(dir);
		// Mode 1 compares the signing time with the clock, here within 60000 ms.
		TestSupport.set(sign, "ReplayAttackCheck", "1");
		TestSupport.set(sign, "TimeDifference", "60000");

		sign.setSignedData(authSign(new Date()));
		sign.verify(true);
		// A signing time ten minutes old is outside the one-minute window, so verify(true) throws
		// with "signingTime timeout".
		sign.setSignedData(authSign(new Date(System.currentTimeMillis() - 10 * 60000)));
		assertTrue(assertThrows(INICoreException.class, () -> sign.verify(true)).getMessage().contains("signingTime timeout"));
	}

	@Test
	void signingTimeMustMatchTheSessionNonce() throws Exception {
		INISAFESign sign = TestSupport.configured(dir);
		// Mode 2 compares the signing time with a Nonce stored in the HTTP session under
		// __INIsd7time__; request and session are Mockito mocks.
		TestSupport.set(sign, "ReplayAttackCheck", "2");
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		Nonce nonce = new Nonce();
		when(request.getSession()).thenReturn(session);
		when(session.getAttribute("__INIsd7time__")).thenReturn(nonce);
		TestSupport.set(sign, "request", request);

		// Truncated to whole seconds because the time string has second precision and the nonce
		// holds seconds since the epoch; for example, 1700000000123 ms becomes 1700000000000.
		Date signTime = new Date(System.currentTimeMillis() / 1000 * 1000);
		sign.setSignedData(authSign(signTime));
		nonce.setValue(String.valueOf(signTime.getTime() / 1000));
		// A matching nonce passes and is cleared, so checking the same data again fails: each
		// nonce serves once.
		sign.checkReplayAttack();
		assertNull(nonce.getValue());
		assertTrue(assertThrows(INICoreException.class, sign::checkReplayAttack).getMessage().startsWith("Not exist Time in HttpSession"));

		// A nonce one second off is a mismatch; a missing Nonce and a missing request each give
		// their own message.
		nonce.setValue(String.valueOf(signTime.getTime() / 1000 + 1));
		assertTrue(assertThrows(INICoreException.class, sign::checkReplayAttack).getMessage().startsWith("Miss match Time"));
		when(session.getAttribute("__INIsd7time__")).thenReturn(null);
		assertTrue(assertThrows(INICoreException.class, sign::checkReplayAttack).getMessage().contains("Nonce Object) is null"));
		TestSupport.set(sign, "request", null);
		assertTrue(assertThrows(INICoreException.class, sign::checkReplayAttack).getMessage().startsWith("Not exist HttpServletRequest"));
	}

	static ASN1Encodable pair(String name, String value) {
		return new DERSequence(new ASN1Encodable[] { new DERUTF8String(name), new DERUTF8String(value) });
	}

	/**
	 * The key and IV come from SHA-256 of the signing-time string. The first keyLength bytes (32
	 * for AES-256, 16 for AES-128) are the key and bytes 16 to 31 are the IV, so with a 32-byte
	 * key the IV repeats the key's second half.
	 */
	static byte[] aes(byte[] plain, String signTime, int keyLength) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(signTime.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, keyLength, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher.doFinal(plain);
	}

	@Test
	void clientAttributesAreRead() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] random = "client random 123".getBytes();
		Date signTime = new Date(System.currentTimeMillis() / 1000 * 1000);
		String time = TIME.format(signTime);
		// USER_INFO is URL-encoded twice: the inner layer encodes the name value and the outer one
		// the whole query string. getUnauthenticateAttributeInfo undoes the outer layer, and given
		// a key also the inner one.
		String userInfo = URLEncoder.encode("NAME=" + URLEncoder.encode("홍길동", "UTF-8") + "&BIRTH=19800101", "UTF-8");
		String encrypted = Base64.getEncoder().encodeToString(aes("800101-1234567".getBytes(), time, 32));

		// signed data made the way a client makes it
		ASN1EncodableVector unsigned = new ASN1EncodableVector();
		// The random attribute holds raw octets, while the additional-info attribute holds a
		// sequence of name/value UTF8String pairs.
		unsigned.add(new Attribute(new ASN1ObjectIdentifier(sign.getLordaraRandomOID()), new DERSet(new DEROctetString(random))));
		unsigned.add(new Attribute(new ASN1ObjectIdentifier(sign.getLordaraAdditionalInfoOID()), new DERSet(new DERSequence(new ASN1Encodable[] {
				pair("DEVICE_INFO", "OS%3DAndroid%26MODEL%3DSM-S921N"), pair("USER_INFO", userInfo), pair("ENC_INFO", encrypted) }))));
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The default signed-attribute generator adds contentType and messageDigest to the given
		// signingTime, and the unsigned table carries the two client attributes.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(
						new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signTime))))))
				.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(unsigned)))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(INISAFESign.loadUserPrivateKey(TestSupport.KEY, TestSupport.PASSWORD)),
						INISAFESign.loadX509(TestSupport.CERT)));
		generator.addCertificate(new JcaX509CertificateHolder(INISAFESign.loadX509(TestSupport.CERT)));
		sign.setSignedData(generator.generate(new CMSProcessableByteArray("client text".getBytes()), true).getEncoded());

		assertTrue(sign.verifyPKCS7());
		assertArrayEquals(random, sign.getPrivatekeyRandom());
		// Two unsigned attributes are present: the random and the additional info.
		assertEquals(2, ASN1Set.getInstance(sign.getUnauthenticateAttribute()).size());
		assertEquals("OS%3DAndroid%26MODEL%3DSM-S921N", sign.getUnauthAttributeValue("DEVICE_INFO"));
		assertNull(sign.getUnauthAttributeValue("NONE"));
		// getDeviceInfo URL-decodes DEVICE_INFO once, and with a key returns just that key's
		// value.
		assertEquals("OS=Android&MODEL=SM-S921N", sign.getDeviceInfo());
		assertEquals("SM-S921N", sign.getDeviceInfo("MODEL"));
		assertEquals("NAME=%ED%99%8D%EA%B8%B8%EB%8F%99&BIRTH=19800101", sign.getUnauthenticateAttributeInfo("USER_INFO"));
		assertEquals("홍길동", sign.getUnauthenticateAttributeInfo("USER_INFO", "NAME"));
		assertEquals("SM-S921N", sign.getUnauthenticateAttributeInfo("DEVICE_INFO", "MODEL"));
		assertEquals(encrypted, sign.getSignParameter("ENC_INFO"));

		byte[] cipherText = Base64.getDecoder().decode((String) sign.getUnauthAttributeValue("ENC_INFO"));
		assertEquals(time, sign.getSigningTime());
		// Mode 0 uses the 32-byte AES key and mode 1 the 16-byte one. The signing time may be a
		// string or a Date, and both give the same result.
		assertArrayEquals("800101-1234567".getBytes(), sign.getCipherAttribute(cipherText, time, 0));
		assertArrayEquals("800101-1234567".getBytes(), sign.getCipherAttribute(cipherText, signTime, 0));
		assertArrayEquals("AES-128".getBytes(), sign.getCipherAttribute(aes("AES-128".getBytes(), time, 16), time, 1));
		// Another signing time yields a different key and IV, and getCipherAttribute returns null
		// instead of throwing.
		assertNull(sign.getCipherAttribute(cipherText, "2000/01/01/00:00:00", 0));
	}

	@Test
	void identityPublicKeyAndPalmCertificates() throws Exception {
		INISAFESign sign = new INISAFESign();
		X509Certificate user = INISAFESign.loadX509(TestSupport.CERT);
		// The random is the bytes 1 to 20 in order.
		byte[] random = new byte[20];
		for (int i = 0; i < random.length; i++) {
			random[i] = (byte) (i + 1);
		}
		// CheckVID matches the identity number and the random against the certificate. A changed
		// digit, a different random or the CA certificate each fail.
		assertTrue(sign.CheckVID(user, "8001011234567", random));
		assertFalse(sign.CheckVID(user, "8001011234568", random));
		assertFalse(sign.CheckVID(user, "8001011234567", new byte[20]));
		assertFalse(sign.CheckVID(INISAFESign.loadX509(TestSupport.CA), "8001011234567", random));

		// getSimplePublicKeyInfo is the Base64 of the subjectPublicKey bit string contents,
		// without the algorithm identifier.
		byte[] keyBits = SubjectPublicKeyInfo.getInstance(user.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
		assertEquals(Base64.getEncoder().encodeToString(keyBits), sign.getSimplePublicKeyInfo(user));

		// verifyPalmCert takes the chain with the user certificate first and its issuer next. With
		// a CA that did not issue the user certificate, it throws with a message starting with the
		// method name.
		assertTrue(sign.verifyPalmCert(new Vector<X509Certificate>(Arrays.asList(user, INISAFESign.loadX509(TestSupport.CA)))));
		Vector<X509Certificate> wrongIssuer = new Vector<X509Certificate>(Arrays.asList(user, INISAFESign.loadX509(TestSupport.OTHER_CA)));
		assertTrue(assertThrows(Exception.class, () -> sign.verifyPalmCert(wrongIssuer)).getMessage().startsWith("INISAFESign.verifyPalmCert()"));

		// isClassInstalled takes a class resource path with a leading slash.
		assertTrue(sign.isClassInstalled("/com/lordara/inisafesign/INISAFESign.class"));
		assertFalse(sign.isClassInstalled("/com/lordara/inisafesign/NoSuchClass.class"));
	}
}
