/*
 * Checks conversion between full PKCS#7 signed data and the form without its ContentInfo wrapper,
 * as produced by removeContentType and eb_sign. Also checks that verify accepts both forms and
 * refuses tampered data.
 */
package com.lordara.inisafesign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.jupiter.api.Test;

class KftcTest {

	@Test
	void contentTypeIsRemovedAndAddedBack() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] signed = sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "kftc");
		byte[] kftc = sign.removeContentType(signed);
		// Once the wrapper is removed, the outer sequence begins with the SignedData version,
		// which is 1 here.
		assertEquals(new ASN1Integer(1), ASN1Sequence.getInstance(kftc).getObjectAt(0));
		assertArrayEquals(signed, sign.addContentType(kftc));

		String b64 = Base64.getEncoder().encodeToString(signed);
		assertEquals(b64, sign.addContentType(sign.removeContentType(b64)));
		// Adding a content type to data that already has one is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> sign.addContentType(signed));
	}

	@Test
	void kftcSignedDataIsMadeAndVerified() throws Exception {
		INISAFESign sign = new INISAFESign();
		byte[] kftc = sign.eb_sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "kftc text");
		assertTrue(sign.verify(kftc));
		assertEquals("kftc text", sign.getData());
		// verify handles the unwrapped form directly, and eb_verify accepts it once it is wrapped
		// again.
		assertTrue(sign.eb_verify(sign.addContentType(kftc)));
		assertFalse(sign.verify(VerifyTest.tamper(kftc, "kftc text")));

		byte[] fromObject = sign.sign(INISAFESign.loadX509(TestSupport.CERT), TestSupport.bytes(TestSupport.KEY), TestSupport.PASSWORD, "object".getBytes());
		assertTrue(sign.verify(fromObject));
		assertTrue(sign.verify(sign.sign(TestSupport.CERT, TestSupport.KEY, TestSupport.PASSWORD, "algs", "SHA256")));

		// A wrong key password makes eb_sign return null, not throw, and non-signed bytes make
		// verify return false.
		assertNull(sign.eb_sign(TestSupport.CERT, TestSupport.KEY, "wrong", "kftc text"));
		assertFalse(sign.verify("no signed data".getBytes()));
	}
}
