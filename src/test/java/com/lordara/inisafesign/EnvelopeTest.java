/*
 * Exercises the enveloping (CMS EnvelopedData) and symmetric encryption methods of INISAFESign,
 * checking that each encrypt form round-trips through the matching decrypt forms. The first test
 * takes the recipient certificate and private key from the configuration, including a password
 * stored in Encrypt_pw form. The others pass certificate and key as paths, DER bytes or key
 * objects. A wrong password, a wrong key or a missing private key is expected to make decryption
 * return null rather than throw. A missing input file or an unconfigured certificate throws
 * INISAFESignException.
 */
package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lordara.inisafesign.exception.INISAFESignException;
import com.lordara.inisafesign.util.Encrypt_pw;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvelopeTest {

	static final byte[] DATA = "envelope content".getBytes();

	@TempDir
	File dir;

	@Test
	void configuredServerCertificateAndKey() throws Exception {
		INISAFESign sign = TestSupport.configured(dir, TestSupport.serverKeyLines());
		byte[] enveloped = sign.envelop_encrypt(DATA);
		// The content cipher is expected to be SEED in CBC mode. The object keeps the 16-byte IV
		// and 16-byte session key of its last envelope for getIVdata and getSKdata.
		assertEquals(CMSAlgorithm.SEED_CBC.getId(), new CMSEnvelopedData(enveloped).getEncryptionAlgOID());
		assertEquals(16, sign.getIVdata().length);
		assertEquals(16, sign.getSKdata().getEncoded().length);
		assertArrayEquals(DATA, sign.envelop_decrypt(enveloped));

		File file = new File(dir, "data.bin");
		Files.write(file.toPath(), DATA);
		// The password is stored the way Encrypt_pw's command line prints it, and
		// serverPrivateKeyPasswordEnc=true tells the configuration to decrypt it before loading
		// the key.
		String encrypted = new String(new Encrypt_pw().encrypt(TestSupport.PASSWORD.getBytes()));
		INISAFESign encryptedPassword = TestSupport.configured(dir, "inisafesign.pkcs7.serverCert=" + TestSupport.CERT,
				"inisafesign.pkcs7.serverPrivateKey=" + TestSupport.KEY, "inisafesign.pkcs7.serverPrivateKeyPassword=" + encrypted,
				"inisafesign.pkcs7.serverPrivateKeyPasswordEnc=true");
		// The file-path form of envelop_encrypt enciphers the file's contents, so decrypting gives
		// back the bytes written to data.bin.
		assertArrayEquals(DATA, encryptedPassword.envelop_decrypt(sign.envelop_encrypt(file.getPath())));

		INISAFESign noKey = TestSupport.configured(dir, "inisafesign.pkcs7.serverCert=" + TestSupport.CERT);
		// With only a certificate configured there is no private key, so decrypting returns null;
		// with nothing configured at all, encrypting throws instead.
		assertNull(noKey.envelop_decrypt(enveloped));
		assertThrows(INISAFESignException.class, () -> TestSupport.configured(dir).envelop_encrypt(DATA));
		assertThrows(INISAFESignException.class, () -> sign.envelop_encrypt(new File(dir, "none").getPath()));
	}

	@Test
	void everyEncryptAndDecryptForm() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] cert = TestSupport.der(TestSupport.CERT);
		PrivateKey key = INISAFESign.loadUserPrivateKey(TestSupport.KEY, TestSupport.PASSWORD);
		// The PKCS#8 key is unwrapped to its inner RSAPrivateKey (PKCS#1) encoding, the form the
		// byte-array decrypt overload below takes.
		byte[] pkcs1 = PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		File file = new File(dir, "data.bin");
		Files.write(file.toPath(), DATA);

		// Four encrypt forms: file or byte data, each with a certificate path or DER bytes. Every
		// result must decrypt through every decrypt form in the loop.
		byte[][] enveloped = { sign.envelop_encrypt(file.getPath(), TestSupport.CERT), sign.envelop_encrypt(file.getPath(), cert),
				sign.envelop_encrypt(DATA, TestSupport.CERT), sign.envelop_encrypt(DATA, cert) };
		for (byte[] e : enveloped) {
			assertArrayEquals(DATA, sign.envelop_decrypt(e, TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD));
			assertArrayEquals(DATA, sign.envelop_decrypt(e, TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, true));
			assertArrayEquals(DATA, sign.envelop_decrypt(e, TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, false));
			assertArrayEquals(DATA, sign.envelop_decrypt(e, cert, pkcs1));
		}

		// The bare form (flag false) must come back unchanged after envelop_addContentType
		// followed by envelop_removeContentType. The decrypt overloads that take the same flag
		// read it back.
		byte[] bare = sign.envelop_encrypt(TestSupport.CERT, DATA, false);
		assertArrayEquals(bare, sign.envelop_removeContentType(sign.envelop_addContentType(bare)));
		assertArrayEquals(DATA, sign.envelop_decrypt(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, bare, false));
		assertArrayEquals(DATA, sign.envelop_decrypt(cert, pkcs1, sign.envelop_encrypt(cert, DATA, false), false));
		// In each pairing, the flag given to decrypt matches the one used to encrypt.
		assertArrayEquals(DATA, sign.envelop_decrypt(cert, pkcs1, sign.envelop_encrypt(cert, DATA, true), true));

		// a wrong password decrypts nothing
		assertNull(sign.envelop_decrypt(bare, TestSupport.CERT, TestSupport.KEY, "wrong"));
		// A missing input path throws, rather than returning null as a failed decrypt does.
		assertThrows(INISAFESignException.class, () -> sign.envelop_encrypt(new File(dir, "none").getPath(), TestSupport.CERT));
	}

	@Test
	void givenIvAndKeyAndOaepPadding() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] cert = TestSupport.der(TestSupport.CERT);
		// Both values are 16 bytes, the SEED block and key size. They are used as given, so
		// getIVdata and getSKdata report them back unchanged.
		byte[] iv = "0123456789abcdef".getBytes();
		byte[] sk = "fedcba9876543210".getBytes();
		byte[] enveloped = sign.envelop_encrypt(DATA, cert, sk, iv);
		assertArrayEquals(iv, sign.getIVdata());
		assertArrayEquals(sk, sign.getSKdata().getEncoded());
		assertArrayEquals(DATA, sign.envelop_decrypt(enveloped, TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD));

		// SHA256 as hash plus an OAEP padding mode switch key transport to RSAES-OAEP, which shows
		// in the recipient's key-encryption OID; decryption still succeeds with the same key.
		sign.setSignatureHashAlg("SHA256");
		sign.setPaddingMod("/ECB/OAEPWithSHA256AndMGF1Padding");
		byte[] oaep = sign.envelop_encrypt(DATA, cert);
		assertEquals(PKCSObjectIdentifiers.id_RSAES_OAEP.getId(),
				new CMSEnvelopedData(oaep).getRecipientInfos().getRecipients().iterator().next().getKeyEncryptionAlgOID());
		assertArrayEquals(DATA, sign.envelop_decrypt(oaep, TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD));
	}

	@Test
	void symmetricEncryption() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] key = "0123456789abcdef".getBytes();
		byte[] iv = "abcdef0123456789".getBytes();
		SecretKey seed = new SecretKeySpec(key, "SEED");

		// A SecretKey, raw key bytes, and raw key bytes with an explicit SEED/CBC/PKCS5Padding
		// transformation must all give identical ciphertext, so SEED/CBC/PKCS5Padding is the
		// default.
		byte[] encrypted = sign.encrypt(seed, iv, DATA);
		assertFalse(Arrays.equals(DATA, encrypted));
		assertArrayEquals(encrypted, sign.encrypt(key, iv, DATA));
		assertArrayEquals(encrypted, sign.encrypt(key, iv, DATA, "SEED/CBC/PKCS5Padding"));
		assertArrayEquals(DATA, sign.decrypt(seed, iv, encrypted));
		assertArrayEquals(DATA, sign.decrypt(key, iv, encrypted));
		assertArrayEquals(DATA, sign.decrypt(key, iv, encrypted, "SEED/CBC/PKCS5Padding"));

		// The same 16 key bytes serve as an AES-128 key once the transformation is named
		// explicitly.
		SecretKey aes = new SecretKeySpec(key, "AES");
		byte[] aesEncrypted = sign.encrypt(aes, iv, DATA, "AES/CBC/PKCS5Padding");
		assertNotNull(aesEncrypted);
		assertArrayEquals(DATA, sign.decrypt(aes, iv, aesEncrypted, "AES/CBC/PKCS5Padding"));

		// Errors are returned as null rather than thrown: decrypting with another key and
		// encrypting with a 5-byte key, too short for SEED, both give null.
		assertNull(sign.decrypt("fedcba9876543210".getBytes(), iv, encrypted));
		assertNull(sign.encrypt(new byte[5], iv, DATA));
	}
}
