/*
 * STAND-IN for the maker's key loader (com.lordara.core.crypto), which can't be had.
 * Reads a password-based PKCS#8 EncryptedPrivateKeyInfo, DER or PEM, through BouncyCastle.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;

import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.security.PrivateKey;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class INIHandlerKeyPair {

	public static PrivateKey loadPrivateKey(byte[] encryptedKey, String password) throws INICoreException {
		try {
			PKCS8EncryptedPrivateKeyInfo info;
			if (encryptedKey.length > 0 && encryptedKey[0] == '-') {
				info = (PKCS8EncryptedPrivateKeyInfo) new PEMParser(new InputStreamReader(new ByteArrayInputStream(encryptedKey), "US-ASCII")).readObject();
			} else {
				info = new PKCS8EncryptedPrivateKeyInfo(encryptedKey);
			}
			return new JcaPEMKeyConverter().getPrivateKey(info.decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(INISAFECore.PROVIDER).build(password.toCharArray())));
		} catch (Exception e) {
			INISAFECore.coreLog("private key not loaded", e);
			throw new INICoreException(e);
		}
	}

	public static PrivateKey loadUserPrivateKey(byte[] encryptedKey, String password) throws INICoreException {
		return loadPrivateKey(encryptedKey, password);
	}
}
