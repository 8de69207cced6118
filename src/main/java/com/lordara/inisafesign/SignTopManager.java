package com.lordara.inisafesign;

/**
 * INISAFESign 객체를 참조하는 관리 클래스(CertManager 등)의 기반 클래스.
 */
public class SignTopManager {

	/**
	 * 하위 클래스가 생성될 때 설정하는 INISAFESign 객체
	 */
	protected INISAFESign inisafesign = null;
}
