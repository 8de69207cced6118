package com.lordara.inisafesign.util;

import com.lordara.core.crypto.INICipher;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;

import java.io.IOException;

/**
 * 설정파일의 서버 개인키 비밀번호(inisafesign.pkcs7.serverPrivateKeyPassword)를 암호화/복호화한다.<br>
 * inisafesign.pkcs7.serverPrivateKeyPasswordEnc=true 일 때 사용되며, 값은 SEED/CBC로 암호화한 뒤 Base64로 인코딩한 문자열이다.<p>
 * 사용법: java com.lordara.inisafesign.util.Encrypt_pw [비밀번호] 의 출력값을 설정파일에 넣는다.
 */
public class Encrypt_pw {

	private static final String ALG = "SEED/CBC/PKCS5Padding";

	private static final byte[] KEY = { 0x4c, 0x6f, 0x72, 0x64, 0x61, 0x72, 0x61, 0x2d, 0x53, 0x69, 0x67, 0x6e, 0x2d, 0x50, 0x57, 0x31 };

	private static final byte[] IV = { 0x11, 0x23, 0x35, 0x47, 0x59, 0x6b, 0x7d, 0x0f, 0x21, 0x33, 0x45, 0x57, 0x69, 0x7b, 0x0d, 0x1f };

	/**
	 * @param password 평문 비밀번호
	 * @return 암호화된 비밀번호 (Base64)
	 */
	public byte[] encrypt(byte[] password) throws INICoreException, IOException {
		return Base64Util.encode(new INICipher().Symmetric_encrypt(KEY, IV, ALG, "SEED", password));
	}

	/**
	 * @param encrypted 암호화된 비밀번호 (Base64)
	 * @return 평문 비밀번호
	 */
	public byte[] decrypt(byte[] encrypted) throws INICoreException, IOException {
		return new INICipher().Symmetric_decrypt(KEY, IV, ALG, Base64Util.decode(encrypted));
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: java com.lordara.inisafesign.util.Encrypt_pw <password>");
			return;
		}
		System.out.println(new String(new Encrypt_pw().encrypt(args[0].getBytes()), "US-ASCII"));
	}
}
