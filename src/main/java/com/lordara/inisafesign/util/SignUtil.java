package com.lordara.inisafesign.util;

import com.lordara.core.util.Base64Util;
import com.lordara.core.util.FileHandler;

import java.io.IOException;

/**
 * 파일 서명에 필요한 보조 기능
 */
public class SignUtil {

	/**
	 * 파일의 내용을 모두 읽는다.
	 * @param path 파일 경로
	 * @return 파일 내용
	 */
	public static byte[] getBytesFromFile(String path) throws IOException {
		return new FileHandler().readAll(path);
	}

	/**
	 * DER 형식의 PKCS7 SignedData를 PEM 형식으로 바꾼다.
	 * @param signedData DER 형식의 서명 데이터
	 * @return -----BEGIN PKCS7----- 으로 시작하는 PEM 문자열 (64자 단위 줄바꿈)
	 */
	public static String covertP7SignedDataToPem(byte[] signedData) throws IOException {
		return "-----BEGIN PKCS7-----\n" + new String(Base64Util.encode(signedData, true), "US-ASCII") + "\n-----END PKCS7-----\n";
	}
}
