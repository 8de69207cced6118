/*
 * Subclasses the core PKCS7Manager, adding a properties field, a class logger and a signedData
 * byte array.
 */
package com.lordara.inisafesign;

import java.util.Properties;

public class PKCS7Manager extends com.lordara.core.wrapper.pkcs.pkcs7.PKCS7Manager {

	private Properties properties = null;
	private com.lordara.inibase.logger.Logger logger = com.lordara.inibase.logger.Logger
			.getLogger(this.getClass());
	byte[] signedData = null;
}
