/*
 * Wraps a PKCS#7 manager to add or strip the ContentType on signed data, to create signatures from
 * certificate and key files or objects, and to verify Base64 signed data. A static block checks
 * the versions of the core modules once, when the class loads. The configuration constructor runs
 * init, which reads a properties file and configures logging, the crypto mode, the core log and
 * the signing algorithms. Every sign overload uses the hash and signature algorithm fields, so
 * init must run before signing for configured values to apply.
 */
package com.lordara.inisafesigneb;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.FileHandler;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs7.PKCS7Manager;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class INISAFESignEB
{
	/**
	 * A single static manager is shared by every instance and thread; only the algorithm arguments
	 * passed on each call differ between instances.
	 */
	private static PKCS7Manager pkcs7 = new PKCS7Manager();
	
	/**
	 * Stays null until loadProperties runs, so init reads it only after calling that method.
	 */
	Properties prop = null;
	String CryptoChangeMode = null;
	
	FileHandler filehandler = new FileHandler();
	
	/**
	 * The property key that init looks up to decide whether core module logs go to this class's
	 * logger.
	 */
	private String ISCORELOG = "isCoreLog";	//CoreLog 생성여부 결정 Key String 
	/**
	 * These defaults match the defaults init passes to getProperty, so a config file without these
	 * keys leaves them unchanged.
	 */
	private String sigHashAlg = "SHA1";
	private String signatureAlg = "RSA15";
	
	private Logger logger = Logger.getLogger(this.getClass()); 

	//필요한 INISAFE 모듈 버전을 확인한다.
	static {
		try {
			// Only the first three characters are parsed, so a version such as 4.1.2 is read as
			// 4.1F and passes the 4.0F check.
			float cryptoVersion = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
			float pkiVersion = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
			float coreVersion = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
			// A low version only prints a warning; loading continues and nothing is thrown.
			if (cryptoVersion < 4.0F || pkiVersion < 1.1F || coreVersion < 1.1F) {
				System.out.println("");
				System.out.println("[확인 사항]");
				System.out.println("INISAFE Crypto v4.0.0 이상을 적용하셔야 합니다.");
				System.out.println("INISAFE PKI v1.1.0 이상을 적용하셔야 합니다.");
				System.out.println("INISAFE Core v1.1.0 이상을 적용하셔야 합니다.");
				System.out.println("JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
				System.out.println("현재 INISAFE Crypto 버전: " + cryptoVersion);
				System.out.println("현재 INISAFE PKI 버전: " + pkiVersion);
				System.out.println("현재 INISAFE Core 버전: " + coreVersion);
				System.out.println("");
			}
		} catch (Exception e) {
			System.out.println("[확인 사항]");
			System.out.println("INISAFE Crypto, INISAFE PKI, INISAFE Core 모듈이 설치되었는지 확인하십시오.");
		}
	}

    /**
     * Without a config file, change mode is forced to true and the algorithm defaults are used.
     */
    public INISAFESignEB(){
    	//화이트박스 모듈(INISAFE Crypto)에 비검증 모드를 활성화한다.
    	INISAFECore.setChangeMode(true);
    }
    
    /**
     * Unlike the no-argument constructor, this one does not call setChangeMode(true); it changes
     * the mode only through init when the config says false.
     */
    public INISAFESignEB(String configFile) {
    	//로그 초기화
    	init(configFile);
    }
    
    /**
	 * @param properties 파일의 path를 받아서 사용시 필요한 Properties를 설정한다.
	 */
    public void init(String configFile){
    	
    	//properties 정보를 로드한다.
    	loadProperties(configFile);
    	//로그 설정을 로드한다.
    	PropertyConfigurator.configure(configFile);
    	
    	//---- 화이트박스 모듈(INISAFE Crypto)에서 사용되는 Crypt옵션을 설정한다.
    	CryptoChangeMode = prop.getProperty("CryptoChangeMode","true");
    	
    	//Crypt옵션 값이 검증모드일 경우에만 설정해준다.
    	if(CryptoChangeMode.equalsIgnoreCase("false")) {
    		// Only a value equal to false, ignoring case, reaches this call; any other value
    		// leaves the module's current mode as it is.
    		INISAFECore.setChangeMode(false);	
    	}
    	logger.debug("Crypto 암호검증 사용 여부 옵션(false: 검증모드, true: 비검증모드) : CryptoChangeMode [ " + CryptoChangeMode + " ]");
    	//-------------------------------------
    	
    	//---- INISAFECore(현재 com.lordara.core.INISAFECore)에서 발생되는 로그 설정
    	String isCoreLog = prop.getProperty(ISCORELOG,"false");

    	//CoreLog의 옵션 값이 true일경우만 설정을 변경한다.
    	if(isCoreLog.equalsIgnoreCase("true")) {
    		logger.debug("세부 로그를 남기기 위해 INISAFECore모듈 내의 로그[CoreLog]를 추가합니다.");
    		// Runs only for a value equal to true, ignoring case; otherwise the core module keeps
    		// its own logger.
    		INISAFECore.setCoreLogger(logger);
    	}
    	//------------------------------------------------------
    	
    	sigHashAlg = prop.getProperty("inisafesign.signatureHashAlg", "SHA1");
    	logger.debug("서명 해쉬 알고리즘 : " + sigHashAlg);
    	
    	signatureAlg = prop.getProperty("inisafesign.signatureAlg", "RSA15");
    }
    
    /**
     * 설정 파일 로드 함수.
     *
     * @param configPath 설정 파일 경로
     */
    public void loadProperties(String configPath) {
        FileInputStream fis = null;
        // A fresh Properties object is created before opening the file, so a missing or unreadable
        // file leaves it empty and init falls back to every default.
        prop = new Properties();
        try {
            fis = new FileInputStream(configPath);
            prop.load(fis);
        } catch (Exception e) {
            logger.error("설정파일 로드중에 오류가 발생했습니다. Properties Path=["+configPath+"]", e);
            LogUtil.writeStackTrace(logger, e);
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                LogUtil.writeStackTrace(logger, e);
            }
        }
    }

	/**
     * 금결원 타입 서명 데이터에 ContentType을 추가해준다.
     * 
     * @param b64SignedData
     *            Base64인코딩된 금결원 타입 서명 데이터 
     * @return 원문제외 전문
     * @throws Exception
     */
    public String addContentType(String b64SignedData) throws Exception {
    	// Decodes the Base64 text, adds the ContentType, then re-encodes the result with the
    	// default Base64Util encoding.
    	byte[]signedData = Base64Util.decode(b64SignedData.getBytes());
    	byte[]converted = addContentType(signedData);
    	byte[]b64Converted = Base64Util.encode(converted);
        return new String(b64Converted);
    }

    /**
     * 금결원 타입 서명 데이터에 ContentType을 추가해준다.
     * 
     * @param signedData
     *            금결원 타입 서명 데이터 
     * @return 원문제외 전문
     * @throws Exception
     */
    public byte[] addContentType(byte[] signedData) throws Exception {
    	byte[] bSign = null;
    	
    	try {
    		bSign = pkcs7.addContentType(signedData);
    	} catch(Exception ex) {
    		logger.error("금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다.", ex);
            LogUtil.writeStackTrace(logger, ex);
            // The original exception is only logged; callers receive an IllegalArgumentException
            // that suggests the input may already carry a ContentType.
            throw new IllegalArgumentException("Argument is not PKCS7 SignedData : maybe ContentType is exist");
    	}
        return bSign;
    }
    
    /**
     * 금결원 타입 서명 데이터에 ContentType을 제거해준다.(Base64인코딩 옵션을 적용)
     * 
     * @param b64SignedData
     *            Base64인코딩된 금결원 타입 서명 데이터
     * @return Base64인코딩된 원문제외 전문
     * @throws Exception
     */
    public String removeContentType(String b64SignedData) throws Exception {
    	// Forwards false as the Base64 flag to the two-argument overload.
    	return removeContentType(b64SignedData , false);
    }
    
    /**
     * 금결원 타입 서명 데이터에 ContentType을 제거해준다.
     * 
     * @param b64SignedData
     *            Base64인코딩된 금결원 타입 서명 데이터
     * @param b64 
     *            return before encodeBase 64
     * @return Base64인코딩된 원문제외 전문
     * @throws Exception
     */
    public String removeContentType(String b64SignedData, boolean b64) throws Exception {
    	byte[]signedData = Base64Util.decode(b64SignedData.getBytes());
    	byte[]converted = removeContentType(signedData);
    	// The b64 flag is passed straight to Base64Util.encode and changes how the output is
    	// encoded.
    	byte[]b64Converted = Base64Util.encode(converted, b64);
        return new String(b64Converted);
    }

    /**
     * 금결원 타입 서명 데이터에 ContentType을 제거해준다.
     * 
     * @param signedData
     *            금결원 타입 서명 데이터 
     * @return 원문제외 전문
     * @throws Exception
     */
    public byte[] removeContentType(byte[] signedData) throws Exception {
    	byte[] bSign = null;
    	
    	try {
    		bSign = pkcs7.removeContentType(signedData);
    	} catch(Exception ex) {
    		logger.error("PKCS7SignedData에서 ContentInfo를 제거 하는 중 오류가 발생했습니다.", ex);
            LogUtil.writeStackTrace(logger, ex);
            // The original exception is rethrown, unlike addContentType, which replaces it.
            throw ex;
    	}
        return bSign;
    }
    
    //파일의 경우. String형 변수로 받아야 함.
    public byte[] sign(String cert,String key,String pwd,String plain){
    	logger.info(" sign plainText : " + plain);
    	byte[] keybin = null;
        X509Certificate x509 = null;
        
    	try{
            // The certificate and key are read from file paths; an IOException from either lands
            // in the first catch block.
            x509 = x509CertificateInfo.loadCertificateFromFile(cert);
            keybin = readFile(key);
            // The delegate catches its own signing errors and returns null, so failures while
            // signing surface as null rather than in these catch blocks; plain is turned into
            // bytes with the platform default charset.
            return sign(x509,keybin,pwd,plain.getBytes());
    	}
    	catch(IOException e){
            logger.error("개인키 읽는 중 오류가 발생했습니다. Key Path=["+key+"]", e);
            LogUtil.writeStackTrace(logger, e);

    	}  
    	catch(Exception e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. Cert=["+cert+"],key=["+key+"],pwd=[****]", e);
            LogUtil.writeStackTrace(logger, e);
    	}
        // Returned after any caught failure, so callers must check for null.
        return null;
    }
    
    //파일의 경우. String형 변수로 받아야 함.
    public byte[] sign(String cert,String key,String pwd,String plain,String algs){
        
        logger.info(" sign plainText : " + plain);

    	byte[] keybin = null;
        X509Certificate x509 = null;
        
    	try{
            x509 = x509CertificateInfo.loadCertificateFromFile(cert);
            keybin = readFile(key);
            // Uses the hash algorithm passed by the caller instead of the configured sigHashAlg,
            // but still uses the configured signatureAlg.
            return pkcs7.eb_sign(x509,keybin,pwd,plain.getBytes(),algs,signatureAlg);
    	}
    	catch(IOException e){
            logger.error("개인키 읽는 중 오류가 발생했습니다. Key Path=["+key+"]", e);
            LogUtil.writeStackTrace(logger, e);

    	}  
    	catch(Exception e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. Cert=["+cert+"],key=["+key+"],pwd=[****], alg=["+algs+"]", e);
            LogUtil.writeStackTrace(logger, e);
    	}
        return null;
    }

    //X509Certificate , byte[] 형 변수로 받아야 함.
    public byte[] sign(X509Certificate cert,byte[] encryptedkey,String pwd,byte[] plain) {
    	
    	logger.info("Cert=["+cert.getIssuerDN().toString()+"],key=[****],pwd=[****],plain=["+plain+"]");
    	byte[] signedData = null;
    	try {
    		// Signs with the hash and signature algorithms set by the field defaults or by init.
    		signedData = pkcs7.eb_sign(cert,encryptedkey,pwd,plain,sigHashAlg, signatureAlg);
    	} catch (INICoreException e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.", e);
            LogUtil.writeStackTrace(logger, e);
        } catch (Exception e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ", e);
            LogUtil.writeStackTrace(logger, e);
        }
        return signedData;
    }
    
    //X509Certificate , byte[] 형 변수로 받아야 함.
    public byte[] sign(X509Certificate cert,byte[] encryptedkey,String pwd,byte[] plain, boolean b64) {
    	
    	logger.info("Cert=["+cert.getIssuerDN().toString()+"],key=[****],pwd=[****],plain=["+plain+"]");
    	byte[] signedData = null;
    	try {
    		signedData = pkcs7.eb_sign(cert,encryptedkey,pwd,plain,sigHashAlg, signatureAlg);
    		if (b64) {
    			// Encoding happens only after a successful signature; on failure signedData stays
    			// null and is returned without encoding.
    			signedData = Base64Util.encode(signedData);
    		}
    	} catch (INICoreException e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ", e);
            LogUtil.writeStackTrace(logger, e);
        } catch (Exception e){
            logger.error("금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ", e);
            LogUtil.writeStackTrace(logger, e);
        }
        return signedData;
    }



    //서명한 전문에 content-type이 붙어있어야한다.
    public boolean verify(byte[] signdata){
    	
    	byte []bin_signdata = null;
    	byte [] add_content_type=null;
    	try {
    		
			// The input must be Base64 text; it is decoded, then given a ContentType, because
			// eb_verify expects the form that includes it.
			bin_signdata = Base64Util.decode(signdata);
			// A failure in either step is caught below, leaves add_content_type as null, and that
			// null is still passed to eb_verify.
			add_content_type = addContentType(bin_signdata);    		
    	
    	}catch(IOException e) {
            logger.error("서명데이터를 Base64 decode중 오류가 발생했습니다.", e);
            LogUtil.writeStackTrace(logger, e);
    	}catch(Exception e) {
            logger.error("금결원 포맷의 서명데이터 검증위해서 ContentType을 추가하는 중 오류가 발생했습니다." ,e);
            LogUtil.writeStackTrace(logger, e);
    	}
    	
        return eb_verify(add_content_type);
    }

    /**
     * Checks data that already includes the ContentType, with no Base64 decoding.
     */
    public boolean eb_verify(byte[] signdata){
        boolean result = false;
        
        try {
        	// Only INICoreException is caught here; result then stays false.
        	result = pkcs7.verify(signdata);
        } catch (INICoreException e) {
            logger.error("서명 데이터 검증 중 오류가 발생했습니다.", e);
            LogUtil.writeStackTrace(logger, e);
        }
        
        return result;
    }
    
    //파일을 byte[]로 읽어오는 메소드
    public byte[] readFile(String file) throws IOException{
    	// Reads the whole file through the shared FileHandler; sign uses it to load the encrypted
    	// private key bytes.
    	return filehandler.readAll(file);
    } 

}
