/*
 * STAND-IN for the maker's symmetric cipher (com.lordara.core.crypto), which can't be had.
 * Handed on to the JCA with BouncyCastle; a bare algorithm name ("SEED") means NAME/CBC/PKCS5Padding.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class INICipher {

	public byte[] Symmetric_encrypt(SecretKey key, byte[] iv, String alg, byte[] msg) throws INICoreException {
		return run(Cipher.ENCRYPT_MODE, key, iv, alg, msg);
	}

	public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String alg, String keyAlg, byte[] msg) throws INICoreException {
		return run(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, keyAlg), iv, alg, msg);
	}

	public byte[] Symmetric_decrypt(SecretKey key, byte[] iv, String alg, byte[] msg) throws INICoreException {
		return run(Cipher.DECRYPT_MODE, key, iv, alg, msg);
	}

	public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String alg, byte[] msg) throws INICoreException {
		return run(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg.split("/")[0]), iv, alg, msg);
	}

	private static byte[] run(int mode, Key key, byte[] iv, String alg, byte[] msg) throws INICoreException {
		try {
			Cipher cipher = Cipher.getInstance(alg.indexOf('/') < 0 ? alg + "/CBC/PKCS5Padding" : alg, INISAFECore.PROVIDER);
			if (iv == null) {
				cipher.init(mode, key);
			} else {
				cipher.init(mode, key, new IvParameterSpec(iv));
			}
			return cipher.doFinal(msg);
		} catch (Exception e) {
			INISAFECore.coreLog("symmetric " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
			throw new INICoreException(e);
		}
	}
}
