/*
 * STAND-IN for the maker's JCA key spec (com.lordara.provider.crypto.spec), which can't be had:
 * the DER of a PKCS#1 RSAPrivateKey, read by the "Lordara" provider's RSA KeyFactory.
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.KeySpec;

public class PKCS1EncodedPrivateKeySpec implements KeySpec {

	private final byte[] encoded;

	public PKCS1EncodedPrivateKeySpec(byte[] encoded) {
		this.encoded = encoded.clone();
	}

	public byte[] getEncoded() {
		return encoded.clone();
	}
}
