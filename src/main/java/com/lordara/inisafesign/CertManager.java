package com.lordara.inisafesign;

import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;
import com.lordara.inisafesign.exception.SignCertificateException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * This class provides method for certificate information.
 * 
 */


public class CertManager extends SignTopManager {

	private Properties properties = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Constructor
	 * 
	 * @param sign
	 */
	public CertManager(INISAFESign sign) {
		inisafesign = sign;
		// setConfig reads from inisafesign, so the field must be assigned before this call.
		setConfig();
	}

	/**
	 * 설정을 읽어 들인다.
	 */
	public void setConfig() {
		properties = inisafesign.getProperties();
        // Logging is reconfigured from the sign object's properties every time this method runs.
        PropertyConfigurator.configure(properties);
	}

	/**
	 * This method get the certificate object from the Message.
	 * 
	 * @return the certificate object
	 */
	public X509Certificate getCertificate() throws SignCertificateException{
		List certList = this.getCertificates();
		// getCertificates throws instead of returning an empty list, so index 0 always exists
		// here.
		return (X509Certificate) certList.get(0);
	}
	
	/**
	 * This method get the certificate list object from the Message.
	 * 
	 * @return the certificate list object
	 */
	public List getCertificates() throws SignCertificateException{
		List certList = new ArrayList();
		X509Certificate xcert = null;
		Enumeration enu = inisafesign.getPKCS7Manager().getSignedDataObjectCertificates();
		while (enu.hasMoreElements()) {
			// Each element is cast, so a non-X509 certificate would throw ClassCastException.
			xcert = (X509Certificate) enu.nextElement();
			certList.add(xcert);
		}
		
		if(certList != null && certList.size() >= 1) {
			return certList;
		} 
		
		logger.error("There is no certificate");
		
		// When the signed data has no certificates, callers get error code SE_1301, not an empty
		// list.
		SignCertificateException certex = new SignCertificateException("There is no certificate");
		certex.setErrorCode("SE_1301");
		throw certex; 
	}
}
