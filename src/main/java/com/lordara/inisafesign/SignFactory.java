/*
 * Hands out a new CertManager bound to the held INISAFESign, or a new PKCS7Manager, on each call;
 * getInstance must be called on an existing factory and returns another one.
 */
package com.lordara.inisafesign;

/**
 * INISAFESign에서 각종 기능을 구현한 객체를 생산해내는 팩토리 클래스
 * 
 */
public class SignFactory {
	private INISAFESign inisafesign = null;
	private CertManager certManager = null;
	private PKCS7Manager pkcs7Manager = null;
	
	private SignFactory() {
		
	}
	
	public SignFactory(INISAFESign inisafesign) {
		this.inisafesign = inisafesign;
	}
	
	public SignFactory getInstance() {
		return new SignFactory();
	}
	
	public SignFactory getInstance(INISAFESign inisafesign) {
		// This also rebinds the current factory, so its later getCertManager calls use the given
		// object too.
		this.inisafesign = inisafesign;
		return new SignFactory(inisafesign);
	}
	
	public CertManager getCertManager() {
		return new CertManager(this.inisafesign);
	}
	
	public PKCS7Manager getPKCS7Manager() {
		return new PKCS7Manager();
	}
}
