/*
 * STAND-IN for the maker's JCA provider "Lordara", which can't be had. It offers only what the
 * SDK calls: KeyFactory "RSA" reading a PKCS1EncodedPrivateKeySpec. The key itself is built by
 * the JDK's own RSA KeyFactory. INISAFECore registers this provider when it loads.
 */
package com.lordara.provider.crypto;

import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

public final class LordaraProvider extends Provider {

	public static final String NAME = "Lordara";

	public LordaraProvider() {
		super(NAME, 1.0, "Lordara stand-in provider: PKCS#1 RSA private keys");
		put("KeyFactory.RSA", RSAKeyFactory.class.getName());
	}

	public static final class RSAKeyFactory extends KeyFactorySpi {

		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
			if (!(spec instanceof PKCS1EncodedPrivateKeySpec)) {
				throw new InvalidKeySpecException("only PKCS1EncodedPrivateKeySpec is supported");
			}
			try {
				RSAPrivateKey k = RSAPrivateKey.getInstance(((PKCS1EncodedPrivateKeySpec) spec).getEncoded());
				return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(),
						k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(), k.getPrime2(),
						k.getExponent1(), k.getExponent2(), k.getCoefficient()));
			} catch (InvalidKeySpecException e) {
				throw e;
			} catch (Exception e) {
				throw new InvalidKeySpecException("not a PKCS#1 RSAPrivateKey: " + e);
			}
		}

		protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
			throw new InvalidKeySpecException("public keys are not supported");
		}

		protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> spec) throws InvalidKeySpecException {
			throw new InvalidKeySpecException("not supported");
		}

		protected Key engineTranslateKey(Key key) {
			return key;
		}
	}
}
