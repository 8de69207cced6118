package com.lordara.inisafesign.util;

/**
 * INISAFESign의 로그 설정 클래스. configure(path)는 inibase 로거의 설정을 그대로 사용한다.
 */
public class PropertyConfigurator extends com.lordara.inibase.logger.PropertyConfigurator {
}
