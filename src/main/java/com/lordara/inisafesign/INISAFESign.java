package com.lordara.inisafesign;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.FileHandler;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.util.URLDecoder;
import com.lordara.core.wrapper.cpv.CertPathValidateResult;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import com.lordara.inisafesign.exception.ClientSignException;
import com.lordara.inisafesign.exception.INISAFESignException;
import com.lordara.inisafesign.exception.SignCertificateException;
import com.lordara.inisafesign.exception.SignPKCS7Exception;
import com.lordara.inisafesign.util.Encrypt_pw;
import com.lordara.inisafesign.util.PropertyConfigurator;
import com.lordara.inisafesign.util.SignUtil;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * CMS 전자서명 기능을 제공하는 INISAFE Sign SDK<br> 서버사이드 API 기능을 제공한다.
 * 전자서명, 검증, 봉투용 암/복호화 기능을 제공한다.
 *
 */
public class INISAFESign
{
	/**
	 * 제품 버전
	 */
	public static String 	PRODUCT_VERSION  = "4.2.24";
    /** 제품 업데이트 일자 */
    public static String 	PRODUCT_UPDATE_DATE  = "2015.03.03";
    /** 제품명 <code>INISAFESign SDK</code> 명칭 */
    public static final String 	PRODUCT_NAME     = "LORDARA INISAFESign Standard SERVER-SDK";
    /** 제품명(짧은 명칭) <code>INISAFESign</code> */
    public static final String 	PRODUCT_NAME_SHORT = "INISAFESign";
    /** 이니테크 인포 <code>LORDARA Info</code> */
    public static final String 	LORDARA_INFO = "Copyright(c) 1997-2014 by LORDARA";
    /** 현재 시간 */
    private static String PRODUCT_CUR_DATE;

    /**
     * INISAFE Crypto 사용에 필요한 Class. 대칭/비대칭키 암호화/복호화/키 생성기능 제공.<br>
     * occur when it is to use data encrypt/decrypt.
     */
	private INICipher iniCipher = null;
    /** 전송데이터 암호화 알고리즘 설정값<p>
     *  default setting value is <code>"SEED/CBC/PKCS5Padding"</code>
     */
    private static String DataEncryptAlg = "SEED/CBC/PKCS5Padding";
    /**
     * 바이트 배열 키를 사용하는 대칭키 암호화/복호화 알고리즘 설정값.<p>
     */
    private static String SessionKeyAlg = "SEED";
    /**
     * PKCS7Manager
     */
    public PKCS7Manager pkcs7Manager = null;
    /**
     * CertManager
     */
    public CertManager certManager = null;
    /**
     * @serial SignedData
     */
    private byte[] signedData = null;
    /**
     * @serial PKCS7 SignedData Version
     */
    private int version = 1;
    /**
     * @serial INISAFESign.properties
     */
    private Properties configure = null;
    /**
     * LoggerFactory
     */
    private static Logger logger = Logger.getLogger(INISAFESign.class);
    /**
     * @serial CertPathValidateResult
     */
    CertPathValidateResult certPathValidateResult = null;

    private static Map CONFIG_MAP = Collections.synchronizedMap(new HashMap());

    private List configList = null;

    private String uniqConfigName = null;
    /**
     * <ul>
     * <li>SHA1</li>
     * <li>SHA256</li>
     * </ul>
     */
    private String signatureHashAlg = "SHA-256";
    /**
     * <ul>
     * <li>RSA15</li>
     * <li>PKCS1v1.5SHA1</li>
     * </ul>
     */
    private String signatureAlg = "RSA15";
    /**
     * "/ECB/PKCS1Padding"<br>
     * default setting value is "/ECB/PKCS1Padding"
     */
    private String sessionKeyPadding = "/ECB/PKCS1Padding";
    /**
     * INISAFECore 모듈의 로그[CoreLog]를 사용여부 확인<br>
     * 설정파일[INISAFESign.properties]내의 <code>isCoreLog</code>가 <code>false</code> 일때는<br>
     * 미사용하고 기본설정값은 <code>false</code>이다.
     */
    private String ISCORELOG = "isCoreLog";
    /**
     * Android 사용 여부, 즉 휴대단말기 사용 여부<br>
     * <ul>
     * <li><code>true</code> : Android</li>
     * <li><code>false</code> : J2SE</li>
     * </ul>
     */
    public static boolean isAndroid = false;
    /**
     * Android logging 사용 여부, 즉 휴대단말기 사용여부<br>
     * <ul>
     * <li><code>true</code> : Android</li>
     * <li><code>false</code> : J2SE</li>
     * </ul>
     */
    public static boolean isAndroidLog = false;
    /** 로그 메시지 언어 */
    public String LogMsgLang = null;
    /** Message_[LogMsgLanguage].txt(영문, 한글) 로그 */
    private static ResourceBundle bundle = null;
    /** Message_[LogMsgLanguage].txt(영문, 한글) 로그의 encoding*/
    public static String LogMsgLanguageEncoding = null;
    /**
     * 설정된 언어에 따른 시스템 로그 메시지
     */
    public String LogMSG = null;
    /** 입출력 연산을 위한 파일핸들러 */
    private FileHandler filehandler = new FileHandler();
    /**
     * Use HSM Config <p>
     * '0' : not use HSM, '1' : use HSM, '2' : use INISAFE Paccel <p>
     */
    public String useHSM = "0";
    /**
     * Paccel IP Address 정보
     */
    private String Paccel_IP = null;
    /**
     * Paccel Port 정보
     */
    private String Paccel_PORT = null;
    /**
     * Paccel 서버 확인 결과
     */
    private boolean paccel_flag = false;
    /**
     * Paccel Encrypt Mode Default '0' : ARIA Mode. <p>
     * '0' : ARIA, '1' : SEED
     */
    private String Paccel_EncryptMode = null;
    /**
     * HSMBackupMode : 1 이면 Paccel 초기화 실패시 HSM 미사용 상태로 전환.
     */
    private String HSMBackupMode = null;

    private INISAFEPaccelClient paccel = null;

    private HttpServletRequest request;
    /**
     * The time difference to disallow.<br>
	 * milliSecond default=60*1000<br>
     */
    private String TimeDifference = null;

    /**
     * S-Key up Replay-Attack 여부<br>
     * <ul><li><code>0</code> : No WebS-Key Up Replay - Attack Function skip</li>
     * <li><code>1</code> : INISAFE Sign WebS-Key Up Replay - Attack Function</li>
     * <li><code>2</code> : INISAFE WebS-KeyUp WAS Session Nonce Replay - Attack Function</li>
     * </ul>
     */
    private String ReplayAttackCheck = null;
    /**
     * deviceInfo에 설정된 DeviceInfo
     */
    private Map deviceInfo = new HashMap();
    /**
     * Unauthenticate속성에 설정된 정보
     */
    private Map unauthenticate = new HashMap();
    /**
     * <code>certificate index</code><br>
     * <code>ArrayList[CERTIFICATE_IDX]</code> = certificate
     */
    public static final int CERTIFICATE_IDX = 0;
    /**
     * <code>plainData index</code><br>
     * <code>ArrayList[PLANTEXT_IDX]</code> = plainData
     */
    public static final int PLANTEXT_IDX = 1;
    /**
     * <code>signature index</code><br>
     * <code>ArrayList[SIGNATURE_IDX]</code> = signature
     */
    public static final int SIGNATURE_IDX = 2;
    /**
     * <code>algorithm index</code><br>
     * <code>ArrayList[ALGORISM_IDX]</code> = algorithm<br>
     * <ul><li>RSA15 : 0</li><li>RSAPSS : 1</li><li>ECDSA : 2</li></ul>
     */
    public static final int ALGORISM_IDX = 3;

    // 필요한 INISAFE 모듈 버전을 점검하고 제품 정보를 출력한다.
    static
    {
        try
        {
            float cryptoVersion = Float.parseFloat(INISAFECore.getCryptoVersion().substring(0, 3));
            float pkiVersion = Float.parseFloat(INISAFECore.getPKIVersion().substring(0, 3));
            float coreVersion = Float.parseFloat(INISAFECore.getVersion().substring(0, 3));
            if(cryptoVersion < 4.0F || pkiVersion < 1.1F || coreVersion < 2.1F)
            {
                System.out.println("");
                System.out.println("[Checklist]");
                System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
                System.out.println("Must apply over version 1.1.4 of INISAFE PKI.");
                System.out.println("Must apply over version 2.1.3 of INISAFE Core.");
                System.out.println("Must use over version 1.4 of JDK/JRE.");
                System.out.println("Current Version of INISAFE Crypto: " + cryptoVersion);
                System.out.println("Current Version of INISAFE PKI: " + pkiVersion);
                System.out.println("Current Version of INISAFE Core: " + coreVersion);
                System.out.println("");
            }
        }
        catch(Exception e)
        {
            System.out.println("[Checklist]");
            System.out.println("Check whether INISAFE Crypto, INISAFE PKI, INISAFE Core modules are installed.");
        }
        DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
        PRODUCT_CUR_DATE = dateformat.format(new Date());
        versionInfo();
    }
    /**
     * 설정파일 없이 암호화 기능만 초기화한다.
     */
    public INISAFESign()
    {
        // cipher initialize
        iniCipher = new INICipher();
    }
    /**
     * 설정파일의 패스를 입력받아  해당 설정을 로딩<p>
     * @param configFile	witchConfigFile
     */
    public INISAFESign(String configFile) throws ClientSignException, INISAFESignException
    {
        init(configFile);
    }
    /**
     * 설정파일의 패스를 입력받아  해당 설정을 로딩<p>
     * @param request		witchRequest
     * @param configFile	witchConfigFile
     */
    public INISAFESign(HttpServletRequest request, String configFile) throws ClientSignException, INISAFESignException
    {
        this.request = request;
        init(configFile);
    }
	/**
	 * licese 파일의 path, Crypto 변경모드 true 및 false를 설정할 수 있음
	 * Crypto 변경모드 설정<br>
	 * default seting value : <code>CryptoChangeMode=true</code><br>
	 * @param LicenseKeyPath	witchLicenseKey
     * @param changemod : Crytpo Change Mode 를 설정한다.
	 */
    public INISAFESign(String LicenseKeyPath, boolean changemod) throws INISAFESignException
    {
    	// INICrypto Build Option 설정
        setChangeCryptoMode(changemod);
		// checking License File
        try
        {
            LicenseManager.getVerifier(LicenseKeyPath, "INISAFESign(J)").doVerify();
            log("d","라이센스 파일 검증에 성공해습니다."); //Sign_1002
        }
        catch (LicenseException e)
        {
        	LogUtil.writeStackTrace(logger, e);
            log("e","라이센스 파일 검증에 실패했습니다.",e); //Sign_5001
            throw new INISAFESignException("라이센스 파일 검증에 실패했습니다."); //Sign_5001
        }
        // cipher initialize
        iniCipher = new INICipher();
    }
    /**
	 * licese 파일의 path, Crypto 변경모드 true 및 false를 설정할 수 있음
	 * Crypto 변경모드 설정<br>
	 * default seting value : <code>CryptoChangeMode=true</code><br>
     * @param request	witchRequest
     * @param LicenseKeyPath	witchLicenseKey
     * @param changemod : Crytpo Change Mode 를 설정한다.
     */
    public INISAFESign(HttpServletRequest request, String LicenseKeyPath, boolean changemod) throws INISAFESignException
    {
    	this(LicenseKeyPath, changemod);
        this.request = request;
    }

    public INISAFESign(InputStream licenseStream) throws INISAFESignException {
        this(licenseStream, true);
    }

    public INISAFESign(InputStream licenseStream, boolean isAndroid) throws INISAFESignException {
        INISAFESign.isAndroid = isAndroid;
        byte[] bin = null;
        ByteArrayInputStream bai = null;
        try {
            bin = new byte[licenseStream.available()];
            licenseStream.read(bin);
            bai = new ByteArrayInputStream(bin);
            bai.mark(licenseStream.available());
        } catch (Exception e) {
            LogUtil.writeStackTrace(logger, e);
        }
        try {
            LicenseManager.getVerifier(bai, "INISAFESign(J)").doVerify();
            log("d", "라이센스 파일 검증에 성공해습니다."); //Sign_1002
        } catch (LicenseException e) {
            LogUtil.writeStackTrace(logger, e);
            log("e", "라이센스 파일 검증에 실패했습니다.", e); //Sign_5001
            throw new INISAFESignException("라이센스 파일 검증에 실패했습니다."); //Sign_5001
        }
        // cipher initialize
        iniCipher = new INICipher();
    }

    public INISAFESign(HttpServletRequest request, InputStream licenseStream, boolean isAndroid) throws INISAFESignException {
        this(licenseStream, isAndroid);
        this.request = request;
    }


    /**
	 * 전자서명된 데이터를 입력받아서 해당 데이터
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param signedData   The String of signed data
     * @param configFile   the Config File Path
     *
     */
    public INISAFESign(String signedData, String configFile) throws ClientSignException, INISAFESignException, IOException
    {
        this(checkSignedData(signedData), configFile, true);
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param request		The HttpServletRequest
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(HttpServletRequest request, String signedData, String configFile) throws ClientSignException, INISAFESignException, IOException
    {
        this(signedData, configFile);
        this.request = request;
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(byte[] signedData, String configFile) throws ClientSignException, INISAFESignException, IOException
    {
        this(checkSignedData(signedData), configFile,true);
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param request		The HttpServletRequest
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(HttpServletRequest request, byte[] signedData, String configFile) throws ClientSignException, INISAFESignException, IOException
    {
        this(signedData, configFile, true);
        this.request = request;
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     * 전송된 데이터가 Base64인 경우 true, 아닌경우 false를 설정한다.
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(String signedData, String configFile, boolean isBase64) throws ClientSignException, INISAFESignException, IOException
    {
        this(checkSignedData(signedData).getBytes(), configFile, isBase64);
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     * 전송된 데이터가 Base64인 경우 true, 아닌경우 false를 설정한다.
     *
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param request		The HttpServletRequest
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(HttpServletRequest request, String signedData, String configFile, boolean isBase64) throws ClientSignException, INISAFESignException, IOException
    {
        this(signedData, configFile, isBase64);
        this.request = request;
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     * 전송된 데이터가 Base64인 경우 true, 아닌경우 false를 설정한다.
     *
     * 전송된 데이터가 base64로 인코딩된 경우에는 isBase64에 true를 설정해야 한다.
     * isBase64에 false를 설정하면 설정된 serSignedData는 base64가 아닌것으로 보고 있는 그대로를 SignedData로
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(byte[] signedData, String configFile, boolean isBase64) throws ClientSignException, INISAFESignException, IOException
    {
        init(configFile);
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        System.out.println(new String(signedData));
        System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        if(isBase64)
        	this.setSignedData(Base64Util.decode(checkSignedData(signedData)));
        else
        	this.setSignedData(checkSignedData(signedData));
    }
    /** 전자서명 정보객체 생성시 서명정보를 입력한다.
     * 전송된 데이터가 Base64인 경우 true, 아닌경우 false를 설정한다.
     *
     * 전송된 데이터가 base64로 인코딩된 경우에는 isBase64에 true를 설정해야 한다.
     * isBase64에 false를 설정하면 설정된 serSignedData는 base64가 아닌것으로 보고 있는 그대로를 SignedData로
     * 한 내부속성에 설정해 두는 역할을 한다.
     *
     * @see PKCS7Manager
     *
     * @param request		The HttpServletRequest
     * @param signedData   The String of signed data
     * @param configFile   The Config File Path
     */
    public INISAFESign(HttpServletRequest request, byte[] signedData, String configFile, boolean isBase64) throws ClientSignException, INISAFESignException, IOException
    {
        this(signedData, configFile, isBase64);
        this.request = request;
    }
    private static String checkSignedData(String signedData) throws ClientSignException {
    	String errorMSG = null;
        if(signedData == null || signedData.length() < 1)
        {
        	if(bundle == null) {
        		  errorMSG = "[Sign_5006] 전자서명 데이터값이 존재하지 않습니다.";
        	} else {
        		errorMSG  = getBundleString("Sign_5006") ;
        	}
            log("e",errorMSG+" PKCS7SignedData : [ "+signedData+" ]"); //Sign_5006
            ClientSignException clientex = new ClientSignException();
            clientex.setErrorCode("SE_1601");
            throw clientex;
        }
        return signedData;
	}
    protected static byte[] checkSignedData(byte[] signedData) throws ClientSignException{
    	String errorMSG = null;
        if(signedData == null || signedData.length < 1)
        {
        	if(bundle == null) {
        		  errorMSG = "[Sign_5006] 전자서명 데이터값이 존재하지 않습니다.";
        	} else {
        		errorMSG  = getBundleString("Sign_5006") ;
        	}
            log("e", errorMSG+" PKCS7SignedData : [ "+signedData+" ]"); //Sign_5006
            ClientSignException clientex = new ClientSignException();
            clientex.setErrorCode("SE_1601");
            throw clientex;
        }
        return signedData;
	}
    /**
     * 설정파일의 변경여부를 판단하기위한 함수
     * @param	path config File
     */
    private boolean isChangeFile(String path){
    	try {
    		int pos = path.lastIndexOf("/");
    		pos = (pos < 0) ? path.lastIndexOf("\\") : pos;
    		String name = path.substring(pos+1, path.length());
    		if(!CONFIG_MAP.containsKey(name)){
    			return true;
    		}

    		uniqConfigName = name;
    		List configList = (List)CONFIG_MAP.get(uniqConfigName);

    		if(((File)configList.get(1)).lastModified() > (Long)configList.get(0)) {
    			System.out.println("설정파일 변경 .properties파일을 다시 로드합니다.");
    			return true;
    		}
    		this.configure = (Properties)configList.get(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    /**
     * 설정파일을 읽어오고 설정정보를 INISAFESign Protocol에서 참조하고 사용하도록 하는데 필요한 초기화 작업을 수행한다.
     * 키값에의해서 설정된 설정정보에서 설정값을 가져와서 각 설정값에 설정해 두는 역할을 한다.
     *
     * @param configFile String configFile Path <code>config File</code>
     */
    protected void init(String configFile) throws INISAFESignException
    {
    	if(isChangeFile(configFile)){
    		PropertyConfigurator.configure(configFile);

            // loading config file
            uniqConfigName = loadConfigFile(configFile);

            // log config configuration
            com.lordara.inibase.logger.PropertyConfigurator.configure(configFile);
    	}

        // constant setting
        LogMsgLang = configure.getProperty("LogMsgLanguage", "KO").trim();
        LogMsgLanguageEncoding = configure.getProperty("LogMsgLanguageEncoding", "euc-kr").trim();
        bundle = ResourceBundle.getBundle("com.lordara.inisafesign.Message_" + LogMsgLang, Locale.getDefault());
        if(bundle == null) {
        	logger.notice("Fail to read Log Message via ResourceBundle.") ;
        	logger.notice("ProductManual is Referenced for detailed Log Msg. Default Log Message is Korean.") ;
        }
		// checking License File
		String LicenseKeyPath = (String)configure.get("LicenseKeyPath");

		if (LicenseKeyPath == null || LicenseKeyPath.equals(""))
		{
	        if(bundle == null) {
	        	LogMSG  = "[Sign_5000] 라이센스 파일이 존재하지 않습니다. 해당 경로의 파일 존재 여부를 확인해주세요.";
			} else {
				LogMSG = getBundleString("Sign_5000");
			}
			log("e",LogMSG+" LicenseKeyPath=" +LicenseKeyPath); //Sign_5000
            throw new INISAFESignException(LogMSG+" LicenseKeyPath=" +LicenseKeyPath); //Sign_5000
		}
		try
        {
            LicenseManager.getVerifier(LicenseKeyPath, "INISAFESign(J)").doVerify();
            if(bundle == null) {
            	LogMSG  = "라이센스 파일 검증에 성공해습니다.";
			} else {
				LogMSG = getBundleString("Sign_1002");
			}
            log("d", LogMSG); //Sign_1002
        }
        catch (LicenseException e)
        {
            if(bundle == null) {
            	LogMSG  = "[Sign_5001] 라이센스 파일 검증에 실패했습니다.";
			} else {
				LogMSG = getBundleString("Sign_5001");
			}
            log("e", LogMSG, e); //Sign_5001
            LogUtil.writeStackTrace(logger, e);
            throw new INISAFESignException(LogMSG); //Sign_5001
        }
        /** Crypto 변경모드 채크 */
        String CryptoChangeMode = configure.getProperty("CryptoChangeMode", "true");
        if(bundle == null) {
        	LogMSG = "Crypto 암호검증 사용 여부 옵션(false: 검증모드, true: 비검증모드)";
		} else {
			LogMSG = getBundleString("Sign_1000");
		}
        log("d", LogMSG + " : CryptoChangeMode [ "+CryptoChangeMode+" ]"); //Sign_1000
        INISAFECore.setChangeMode(CryptoChangeMode.equalsIgnoreCase("true"));
        // if use INISAFECore logger , CoreLog - configuration
        String isCoreLog = configure.getProperty(ISCORELOG, "false");
        if(isCoreLog.equalsIgnoreCase("true"))
        {
        	if(bundle == null) {
            	LogMSG  = "세부 로그를 남기기 위해 INISAFECore모듈 내의 로그[CoreLog]를 추가합니다.";
			} else {
				LogMSG = getBundleString("Sign_1001");
			}
            log("d", LogMSG); //Sign_1001
            INISAFECore.setCoreLogger(logger);
        }
        /** Algorithm Configuration */
        signatureHashAlg = configure.getProperty("inisafesign.signatureHashAlg", "SHA1");
        log("d","Signature Hash Algorithm : "+signatureHashAlg);
        signatureAlg = configure.getProperty("inisafesign.signatureAlg", "RSA15");
        log("d","Signature Algorithm : "+signatureAlg);
        String signDataVersion = configure.getProperty("inisafesign.signdataVersion", "1");
        version = Integer.parseInt(signDataVersion);
        setVersion(version);
        log("d","PKCS7 SignedData Version  : "+version);
        sessionKeyPadding = configure.getProperty("inisafesign.sessionKeyEncryptPadding", "/ECB/PKCS1Padding");
        log("d","SessionKey encryption algorithm padding : "+sessionKeyPadding);
        /*************************************** paccel ******************************/
        useHSM 	= configure.getProperty ("useHSM", "0");
		log("d", "useHSM : " + useHSM); 

		if (!useHSM.equals("0")){
			HSMBackupMode = configure.getProperty("HSMBackupMode", "0");
		}

		if (useHSM.equals("2")) // Paccel 모듈 사용시
		{
			Paccel_IP 			= configure.getProperty("Paccel_IP", "");
			Paccel_PORT 		= configure.getProperty("Paccel_PORT", "");
			Paccel_EncryptMode 	= configure.getProperty("Paccel_EncryptMode", "0");
			log("d", "Paccel_IP : " + Paccel_IP); 
			log("d", "Paccel_PORT : " + Paccel_PORT); 
			log("d", "Paccel_EncryptMode : " + Paccel_EncryptMode); 

			if (Paccel_IP.equals("") || Paccel_PORT.equals("")){
				if (HSMBackupMode.equals("1"))
				{
					log("w", "INISAFE Paccel 설정을 확인해주세요. Paccel IP: "+Paccel_IP+", Paccel Portt : "+Paccel_PORT);
					log("w", "INISAFE Paccel 초기화에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다. ");
			    	useHSM = "0";
				}
				else
				{
					log("e", "INISAFE Paccel 설정을 확인해주세요."); 
				}
				throw new INISAFESignException("INISAFE Paccel Initialize Fail ! ");
			}

			paccel = new INISAFEPaccelClient (Paccel_IP, Integer.parseInt(Paccel_PORT), Integer.parseInt(Paccel_EncryptMode));

			paccel_flag = paccel.checkServer();

			if(!paccel_flag){
				log("d", "INISAFE Paccel Initialize Fail ! ");
				if (!HSMBackupMode.equals("1"))
					throw new INISAFESignException("INISAFE Paccel Initialize Fail ! ");
			    else {
					log("w", "INISAFE Paccel 초기화에 문제가 발생하여  HSM 연동하지 않는 상태로 전환합니다. ");
			    	useHSM = "0";
			    }
			}
		}
			ReplayAttackCheck  = configure.getProperty("ReplayAttackCheck", "0");
			log("d", "ReplayAttackCheck : " + ReplayAttackCheck); 

			TimeDifference  	= configure.getProperty("TimeDifference", "60000");
			log("d", "TimeDifference : " + TimeDifference); 
		/**************************************************************************************/

        // cipher initialize
        iniCipher = new INICipher();
    }
    /**
     * 초기화 중 설정파일 정보를 로딩하는 부분
     * @param	configFile config File
     */
    private String loadConfigFile(String configFile) throws INISAFESignException
    {
        FileInputStream fis = null;
        try
        {
            File localfile = new File(configFile);
            if(!localfile.exists())
            {
            	if(bundle == null) {
                	LogMSG = "[Sign_5002] 파일이 존재하지 않습니다.";
    			} else {
    				LogMSG = getBundleString("Sign_5002");
    			}
                log("e",LogMSG+" File=[" +configFile+"]"); //Sign_5002
                throw new FileNotFoundException(LogMSG+" File=[" +configFile+"]"); //Sign_5002
            }
            if(!localfile.canRead())
            {
            	if(bundle == null) {
                	LogMSG = "[Sign_5003] 파일을 읽을 수 없습니다.";
    			} else {
    				LogMSG = getBundleString("Sign_5003");
    			}
                log("e",LogMSG+" File=[" +configFile+"]"); //Sign_5003
                throw new FileNotFoundException(LogMSG+" File=[" +configFile+"]"); //Sign_5003
            }
            configure = new Properties();

            long nowModifiedTime = localfile.lastModified();
            int pos = configFile.lastIndexOf("/");
            pos = (pos < 0) ? configFile.lastIndexOf("\\") : pos;
            String name = configFile.substring(pos+1, configFile.length());

            Object configObj = CONFIG_MAP.get(name);

            log("d", "config loading config key name : [" + name + "]");

            if( (configObj != null) && (((Long)((List)configObj).get(0)).longValue() >= nowModifiedTime) ){
            	log("d", "config loading nowModifiedTime : [" + nowModifiedTime + "]");
        		log("d", "config loading static time : [" + ((Long)((List)configObj).get(0)).longValue() + "]");
            	log("i", name + " static loading");
            	List configList = (List)configObj;
            	configure = (Properties)configList.get(2);
            } else {
            	log("d", "config loading nowModifiedTime : [" + nowModifiedTime + "]");
            	if(configObj != null) {
            		log("d", "config loading static time : [" + ((Long)((List)configObj).get(0)).longValue() + "]");
            	}
            	log("d", name + " file create or reloading");
            	fis = new FileInputStream(localfile);
            	configure.load(fis);
            	configList = new ArrayList();

            	configList.add(0, new Long(nowModifiedTime));
            	configList.add(1, new File(configFile));
            	configList.add(2, configure.clone());
            	configList.add(3, configFile);

            	CONFIG_MAP.put(name, configList);
            }
            return name;
        }
        catch (FileNotFoundException e)
        {
        	LogUtil.writeStackTrace(logger, e);
        	if(bundle == null) {
            	LogMSG = "[Sign_5004] 설정파일이 존재하지 않습니다.";
			} else {
				LogMSG = getBundleString("Sign_5004");
			}
            log("e",LogMSG+" INISAFESign.properties Path=[" +configFile+"]", e); //Sign_5004
            INISAFESignException signex = new INISAFESignException(e);
            signex.setErrorCode("SE_1101");
            throw signex;
        }
        catch (java.io.IOException e)
        {
        	LogUtil.writeStackTrace(logger, e);
        	if(bundle == null) {
            	LogMSG = "[Sign_5005] 설정파일을 읽는 중 문제가 발생했습니다.파일을 확인해주세요.";
			} else {
				LogMSG = getBundleString("Sign_5005");
			}
        	log("e",LogMSG+" INISAFESign.properties Path=[" +configFile+"]", e); //Sign_5005
            INISAFESignException signex = new INISAFESignException(e);
            signex.setErrorCode("SE_1113");
            throw signex;
        }
        catch (Exception e)
        {
        	LogUtil.writeStackTrace(logger, e);
        	if(bundle == null) {
            	LogMSG = "[Sign_5005] 설정파일을 읽는 중 문제가 발생했습니다.파일을 확인해주세요.";
			} else {
				LogMSG = getBundleString("Sign_5005");
			}
        	log("e",LogMSG+" INISAFESign.properties Path=[" +configFile+"]", e); //Sign_5005
            INISAFESignException signex = new INISAFESignException(e);
            signex.setErrorCode("SE_1114");
            throw signex;
        }
        finally {
        	try {
        		if(fis != null) fis.close();
        	} catch (Exception ignore) { }
        }
    }
    /**
     * 서명된 데이터를 설정한다.
     * @param signedData signed data
     */
    public void setSignedData(byte[] signedData)
    {
        this.signedData = signedData;
        getPKCS7Manager().setSignedData(signedData);
    }
    /**
     * PKCS7 SignedData Version을 설정한다.
     * @param version SignedData Version
     */
    public void setVersion(int version)
    {
        this.version = version;
        getPKCS7Manager().setVersion(version);
    }
    /**
     * 인증서 조회 부분 <font color="red"><strong>[Optional]</strong></font><br>
	 * {@link SignFactory#getCertManager()}을 사용할때만 {@link com.lordara.inisafesign.CertManager}를 초기화한다.
	 * @return com.lordara.inisafesign.CertManager 서명시 사용된 인증서정보
	 */
    public CertManager getCertManager()
    {
        if(certManager == null) {
            certManager = new SignFactory(this).getCertManager();
        }
        return certManager;
    }
    /**
     * <p>* 일반적인 서명정보 조회시 getSignParameter함수가 권고되지만</p>
     * <p>* 하나의 서명정보에서 여러 항목의 정보를 조회하실 경우 해당 함수를 사용하시기 보다는</p>
     * <p>* getPKCS7Manager().VERIFY() API사용 후 조회를 권고합니다.</p>
     * @return {@link com.lordara.inisafesign.PKCS7Manager}
     */
    public PKCS7Manager getPKCS7Manager()
    {
        if(pkcs7Manager == null)
            pkcs7Manager = new PKCS7Manager();
        return pkcs7Manager;
    }
    /**
     * PKCS7Manager가 없으면 생성한다.<p>
     *
     */
    public void getPKCS7Managers()
    {
        if(pkcs7Manager == null)
            pkcs7Manager = new PKCS7Manager();
    }
    /** 해당 전자서명에 포함된 서명시간 정보를 추출 하는 기능을 수행한다.
     */
    public String getPKCS7SigningTime()
    {
    	return getPKCS7Manager().getSigningTime();
    }
    /** 해당 전자서명에 포함된 서명시간 정보를 추출 하는 기능을 수행한다.
     */
    public String getSigningTime()
    {
        return getPKCS7Manager().getSigningTime();
    }
	/** 해당 전자서명에 포함되어 있는 모든 서명시간 정보를 추출하는 기능을 수행하여 배열로 반환한다.
	 * @see java.util.List */
    public List getSigningTimes()
    {
        return getPKCS7Manager().getSigningTimes();
    }
    /**
     * 해당 전자서명에 포함된 서명 원문 정보를 추출 하는 기능을 수행한다.<p>
     */
    public String getPKCS7Data()
    {
    	return getPKCS7Manager().getData();
    }
    /** 해당 전자서명에 포함된 서명 원문 정보를 추출 하는 기능을 수행한다.<p>
     */
    public String getData()
    {
        return getPKCS7Manager().getData();
    }
    /** 초기화된 내부 속성정보로 부터 서명원문정보를 추출.
     *@return the byte array of data
     */
    public byte[] getbyteData()
    {
    	return getPKCS7Manager().getbyteData();
    }
    /** 초기화된 내부 속성정보로 부터 서명 데이터를 추출.
     *
     * @return the byte array of signed data
     */
    public byte[] getSignedData()
    {
    	return getPKCS7Manager().getSignedData();
    }
    /**
     *  설정정보에 정의된 키값을 통해서 PKCS7 SignedData정보에 포함된 value들을 추출할 수 있다.<br>
     *
     * attrXML=LORDARA_Additional_INFO
     * LORDARA_Additional_INFO_VALUE = Y&ATOM_NM1 = X&ATOM_NM2 = Y&ATOM_NM3 = Z
	 *
     * @param paramName String of Key - ex) attrXML, signTime, contentInfo Category<p>
     *
     * @return value for Key  {@link com.lordara.inisafesign.SignProperties}
     *
     * @throws INICoreException <code>ERROR</code>
     *
     */
    public String getSignParameter(String paramName) throws INICoreException {
    	return getPKCS7Manager().getDataProperties().getProperty(paramName);
    }
    /**
     * 초기화된 PKCS7Manager정보에서 서명 수행시에 사용한 인증서 정보를 추출한다.
     *
     * @return 서명시 사용된 {@link java.security.cert.X509Certificate}정보<p>
     *
     * @exception SignCertificateException 추출 중 문제가 발생 될 경우 에러를 반환한다.<p>
     *
     * @see INISAFESign#getCertificatesAsList
     *
     */
    public X509Certificate getCertificate() throws SignCertificateException
    {
        return getCertManager().getCertificate();
    }
    /**
    * Get all X509Certificate from SignedData of Client.<br>
    * @return Certificates of ArrayList
    * @exception SignCertificateException
    */
    public List getCertificatesAsList() throws SignCertificateException
    {

        return getCertManager().getCertificates() ;
    }
    /** 전자서명 정보를 생성하는 기능을 수행한다.
     * 설정파일에 정의된 서버 인증서와 개인키로 SignedData를 생성한다.
     *
     * @see com.lordara.inisafesign.INISAFESign
     * @see com.lordara.inisafesign.PKCS7Manager
     *
     * @param data 서명할 데이터<p>
     *
     * @return signedData(byte[]) ASN1EncodedByte<p>
     *
     * @exception INICoreException <code>ERROR</code>
     */
    public byte[] encodePKCS7(byte[] data) throws INICoreException
    {
        return sign(data);
    }
    /**
     * PKCS #7 DER 포맷의 signedData를 파싱하여 인증서, SignedData, Signature++<br>
     * 값을 ArrayList에 담아 반환해준다.<br>
     * 값들은 {@link com.lordara.inisafesign.INISAFESign} 필드값의 순서를 참조한다.
     *
     * @return the {@link java.util.ArrayList}
     * @exception INICoreException
     **/
    public ArrayList getSignatureObject() throws INICoreException
    {
        return getPKCS7Manager().getSignatureObject();
    }
    /**
     * INISAFE Sign의 PKCS7 서명검증기능을 수행한다.<br>
     * 검증에 실패할 경우 에러처리를 한다.<br><p>
     * 리턴값이 없음으로 실패할 경우 예외가 발생한다.
     * @throw INICoreException
     */
    public void verify() throws INICoreException
    {
        try {
            if(!verifyPKCS7()) {
            	if(bundle == null) {
                	LogMSG = "[Sign_5007] PKCS #7 포맷에 문제가 있습니다. 서명 데이터를 확인해주세요.";
    			} else {
    				LogMSG = getBundleString("Sign_5007");
    			}
                log("e", LogMSG);
                SignPKCS7Exception pkcs7ex = new SignPKCS7Exception("Invalid PKCS#7 Format");
                pkcs7ex.setErrorCode("SE_1214");
                throw pkcs7ex;
            }
            // 인증서 경로 점검

            if(!isCertPathVerify())
            {
            	if(bundle == null) {
                	LogMSG = "Certificate PathValidation 기능을 사용하지 않습니다.";
            	} else {
            		LogMSG = getBundleString("Sign_1003");
            	}
                log("i",LogMSG);
            }
            else
            {
            	log("d","Certificate PathValidation running"); //Sign_1099

                if(!verifyCertificatePath())
                {
                    if(bundle == null) {
                    	LogMSG = "[Sign_5009] Certificate PathValidation 검증에 실패했습니다."; //Sign_5009
        		    } else {
        		    	LogMSG = getBundleString("Sign_5009");
        		    }
    				log("e",LogMSG);
                    SignCertificateException signcert = new SignCertificateException("Invalid SignedData - Certificate Path Validation Fail");
                    signcert.setErrorCode("SE_1214");
                    throw signcert;
                }
            }
        }
        catch(SignPKCS7Exception e){
            if(bundle == null) {
            	LogMSG = "[Sign_5010] PKCS7 SignedData 검증 중에 오류가 발생했습니다."; //Sign_5010
		    } else {
		    	LogMSG = getBundleString("Sign_5010");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+"[" +e.getMessage()+"]", e); //Sign_5010
            throw new SignPKCS7Exception(LogMSG+e.toString()); //Sign_5010
        }
        catch(SignCertificateException e){
        	LogUtil.writeStackTrace(logger, e);
            log("e","INISAFESign.verifyCertificate() Exception! ["+e.getMessage()+"]", e);
            if(bundle == null) {
            	LogMSG = "[Sign_5011] 서명 시 사용된 인증서 검증 중에 오류가 발생했습니다."; //Sign_5011
		    } else {
		    	LogMSG = getBundleString("Sign_5011");
		    }
            throw new SignCertificateException(LogMSG+e.toString()); //Sign_5011
        }
    }
    /**
     * INISAFE Sign의 PKCS7 서명검증기능을 수행한다.<br>
     * 검증에 실패할 경우 에러처리를 한다.<br><p>
     * 리턴값이 없음으로 실패할 경우 예외가 발생한다.<p>
     *
     * @param auth true이면 Authenticated Attribute가 사용된 세션서명 데이타의 서명값 검증과 함께
	 *        Client 서명시간 timeout을 체크합니다.
     *
     * @throw INICoreException
     *
     * @see com.lordara.inisafesign.INISAFESign#verify
     * @see com.lordara.inisafesign.INISAFESign#verifyPKCS7(boolean)
     * @see com.lordara.inisafesign.INISAFESign#setChangeCryptoMode
     */
    public void verify(boolean auth) throws INICoreException
    {
        try {
            if(!verifyPKCS7(auth)) {
            	if(bundle == null) {
                	LogMSG = "[Sign_5007] PKCS #7 포맷에 문제가 있습니다. 서명 데이터를 확인해주세요.";
    			} else {
    				LogMSG = getBundleString("Sign_5007");
    			}
                log("e", LogMSG);
                SignPKCS7Exception pkcs7ex = new SignPKCS7Exception("Invalid PKCS#7 Format");
                pkcs7ex.setErrorCode("SE_1214");
                throw pkcs7ex;
            }
            // 인증서 경로 점검

            if(!isCertPathVerify())
            {
            	if(bundle == null) {
                	LogMSG = "Certificate PathValidation 기능을 사용하지 않습니다.";
            	} else {
            		LogMSG = getBundleString("Sign_1003");
            	}
                log("i",LogMSG);
            }
            else
            {
            	log("d","Certificate PathValidation running"); //Sign_1099

                if(!verifyCertificatePath())
                {
                    if(bundle == null) {
                    	LogMSG = "[Sign_5009] Certificate PathValidation 검증에 실패했습니다."; //Sign_5009
        		    } else {
        		    	LogMSG = getBundleString("Sign_5009");
        		    }
    				log("e",LogMSG);
                    SignCertificateException signcert = new SignCertificateException("Invalid SignedData - Certificate Path Validation Fail");
                    signcert.setErrorCode("SE_1214");
                    throw signcert;
                }
            }
        }
        catch(SignPKCS7Exception e){
            if(bundle == null) {
            	LogMSG = "[Sign_5010] PKCS7 SignedData 검증 중에 오류가 발생했습니다."; //Sign_5010
		    } else {
		    	LogMSG = getBundleString("Sign_5010");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+"[" +e.getMessage()+"]", e); //Sign_5010
            throw new SignPKCS7Exception(LogMSG+e.toString()); //Sign_5010
        }
        catch(SignCertificateException e){
        	LogUtil.writeStackTrace(logger, e);
            log("e","INISAFESign.verifyCertificate() Exception! ["+e.getMessage()+"]", e);
            if(bundle == null) {
            	LogMSG = "[Sign_5011] 서명 시 사용된 인증서 검증 중에 오류가 발생했습니다."; //Sign_5011
		    } else {
		    	LogMSG = getBundleString("Sign_5011");
		    }
            throw new SignCertificateException(LogMSG+e.toString()); //Sign_5011
        }
    }

    private String getElapseMin(long startTime, long endTime)
    {
        DateFormat df = new SimpleDateFormat("mm:ss: SSS" );

        return df.format( new Date(endTime - startTime) );
    }
    /**
     * PKCS7 SignedData 파싱 , 서명 검증 수행.
     * HSM(useHSM 1, 2) 사용시에는 검증하지 않고 false를 반환한다.
	 * @return true verify success
     */
     public boolean verifyPKCS7() throws INICoreException
     {
       	boolean verify = false;
		if (!useHSM.equals("1") && !useHSM.equals("2"))
     		verify = getPKCS7Manager().verify(getSignedData());

	      return verify;
     }
     /**
      * ReplayAttackCheck가 <code>2</code>인 경우 서명시간을 HttpSession에 저장된 Nonce 시간과 비교하여
      * 일치하지 않으면 Replay Attack으로 보고 에러처리한다.
      * <p>
      * 비교가 끝난 Nonce 값은 세션에서 비운다.<p>
      * com.lordara.inisafesign.util.NonceSessionListener.java 파일을 참고하기.<p>
      * @throws INICoreException
      */
     public void checkReplayAttack() throws INICoreException {

     if(ReplayAttackCheck.equals("2")){

 		String signTime = getSigningTime();
 		log("d","서명 데이터 내의 서명 값 : " + signTime);

 		DateFormat df = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");

 		Date signDate = null;
 		try
 		{
 			signDate = df.parse(signTime);
 		}
 		catch (ParseException e)
 		{
 			LogUtil.writeStackTrace(logger, e);
 			throw new INICoreException(e);
 		}

 		long lsignTime = signDate.getTime();

 		if(request == null) {
 			log("e", "Not exist HttpServletRequest object.");
 			throw new INICoreException("Not exist HttpServletRequest object. Client Time : "+signTime);
 		}

 		HttpSession httpSession = request.getSession();
 		if( httpSession == null ) {
 			log("e", "Not create HttpSession. Client Time : "+signTime);
 			throw new INICoreException("Not create HttpSession. Client Time : "+signTime);
 		}

 		Nonce nonce = (Nonce)httpSession.getAttribute("__INIsd7time__");
 		if( nonce == null ) {
         	log("e", "Not exist Time in HttpSession. Client Time : "+signTime+", Server Session Time(Nonce Object) is null.");
             throw new INICoreException("Not exist Time in HttpSession. Client Time : "+signTime+", Server Session Time(Nonce Object) is null."); //Sign_5032

 		}

 		nonce.locked = true;
 		String sessionTime = nonce.getValue();
 		log("d","SessionRTime. Client Time : "+signTime+", Server Session Time : "+sessionTime);
         if( sessionTime == null ) {
         	nonce.locked = false;
         	log("e", "Not exist Time in HttpSession. Client Time : "+signTime+", Server Session Time : "+sessionTime);
             throw new INICoreException("Not exist Time in HttpSession. Client Time : "+signTime+", Server Session Time : "+sessionTime); //Sign_5032
         }else{
         	// Replay-Attack Check
         	if((lsignTime/1000) != Long.parseLong(sessionTime)) {
         		nonce.locked = false;
             	log("e", "Miss match Time in HttpSession. Client Time : "+lsignTime+", Server Session Time : "+Long.parseLong(sessionTime));
                 throw new INICoreException("Miss match Time in HttpSession. Client Time : "+lsignTime+", Server Session Time : "+Long.parseLong(sessionTime)); //Sign_5032
         	}
         }

         // 이미 처리된 nonce는 세션에서 비운다.
         nonce.setValue(null);
         nonce.locked = false;
     }
 	}

     /**
      * PKCS7 SignedData 파싱 , 서명 검증 수행.
      *
	  * @param auth Authenticated Attribute를 사용한 서명검증을 수행하는지의 여부값.
      * @return true verify success
	  */
     public boolean verifyPKCS7(boolean auth) throws INICoreException
     {
       	boolean verify = false;
       	String signTime = null;

		if (!useHSM.equals("1") && !useHSM.equals("2"))
     		verify = getPKCS7Manager().verify(getSignedData(),auth);

     	if(auth && ReplayAttackCheck.equals("1")){

     		signTime = getSigningTime();
     		log("d","서명 데이터 내의 서명 값 : " + signTime);

     		DateFormat df = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");

     		Date signDate = null;
     		try
     		{
     			signDate = df.parse(signTime);
     		}
     		catch (ParseException e)
     		{
     			LogUtil.writeStackTrace(logger, e);
     			throw new INICoreException(e);
     		}

     		long lsignTime = signDate.getTime();

     		Long allowedDifference = new Long(TimeDifference.trim());
     		log("d","서명된 시간 (long) : " + lsignTime);
     		log("d", "서버 설정 TimeDifference : "+allowedDifference);
     		if( allowedDifference == null ) {
        		log("e", "서버 설정내의 TimeDifference값을 확인해주세요. TimeDifference=["+allowedDifference+"]");
         		throw new INICoreException("서버 설정내의 TimeDifference값을 확인해주세요. TimeDifference=["+allowedDifference+"]"); //Sign_5033
        	}

        	long serverTime = System.currentTimeMillis();
        	log("d","현재 서버 시간 : " + serverTime);
        	if( Math.abs(serverTime - lsignTime) > allowedDifference ) {
        		log("e", "서명 데이터의 유효 시간이 만료되었습니다. ( signingTime timeout ) :"+getElapseMin( 0, ( serverTime - lsignTime ) ));
             	throw new INICoreException("서명 데이터의 유효 시간이 만료되었습니다 ( signingTime timeout ) :"+getElapseMin( 0, ( serverTime - lsignTime ) )); //Sign_5033
        	}
     	}
	      return verify;
     }

	/**
	 * PrivateKey Random을 parsing
	 * @return privatekeyRandom 서명 데이터파싱과정에서 발견된 privatekeyRandom 값 또는
	 *         null
	 */
	public byte[] getPrivatekeyRandom()
	{
		return getPKCS7Manager().getPrivatekeyR();
	}
	/**
	 * Unauthenticate Attribute를 parsing
	 * @return 서명 데이터파싱과정에서 발견된 Unauthenticate Attribute 값 또는 null
	 */
    public byte[] getUnauthenticateAttribute() {
    	return getPKCS7Manager().getUnauthenticateAttributes();
    }

	/**
	 * 초기화된 PKCS7Manager를 사용하여 서명데이터에서 특정 UnauthenticateAttribute값을 추출한다.<br>
	 * @param name 추출할 속성 이름. 'DEVICE_INFO'값을 추출하려면 "DEVICE_INFO"를 설정한다.
	 *		  Client전자서명생성시에 넣은 이름과 동일해야 추출 가능하다.<br>
	 * @return         Unauthenticate Attribute 값 또는 null<br>
	 *
	 */
   public Object getUnauthAttributeValue(String name) {
       HashMap di = getPKCS7Manager().getUnauthenticateAttributeValue();
       if(di != null) {
           Object unauthAttr = di.get(name);
           if(unauthAttr != null)
               return unauthAttr;
           else {
               log("w", "UnauthenticateAttribute값 중 "+name+" 에 해당하는 값이 존재하지 않습니다. UnauthAttri=[ "+di.toString()+" ]");
           }
       } else {
           log("w", "PKCS7SignedData내의 UnauthenticateAttribute값을 담은 Map 이 null입니다. ");
       }
       return null;
   }
	/**
	 * 서명 생성시 Client가 설정한 DeviceInfo값을 URL decode하여 추출하는 기능을 수행한다.<p>
	 * @return 디바이스 정보를 반환
	 */
 	public String getDeviceInfo()
	{

 		String deviceInfos = (String)getUnauthAttributeValue("DEVICE_INFO");
		if(deviceInfos != null) {
			try {
				return URLDecoder.decode(deviceInfos);
			}
			catch(Exception e) {
				LogUtil.writeStackTrace(logger, e);
				return null;
			}
		}
		log("w", "'DEVICE_INFO'에 해당하는 값이 존재하지 않습니다.");
		return null;
	}
 	/**
 	 * DeviceInfo("name=value&..." 형식)에서 지정한 항목의 값을 반환한다.
	 * @param    name  "OK_KEY"
	 * @return : 디바이스 정보를 반환
 	 */
 	public String getDeviceInfo(String name)
	{
 		String deviceInfoList = getDeviceInfo();
 		try
 		{
			if(deviceInfo.size() <= 0) {
				log("d", "Client deviceInfo : " + deviceInfoList);
				if(deviceInfoList != null) {
					String[] pairs = StringUtil.split(deviceInfoList,'&');
					String[] pair = null;

					for(int i = 0; i < pairs.length; i++)	{
						pair = StringUtil.split(pairs[i],'=');
						deviceInfo.put(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
					}
				}
			}
		}
		catch(Exception e)
		{
			LogUtil.writeStackTrace(logger, e);
		}
		return (String)deviceInfo.get(name);
	}
 	public String getUnauthenticateAttributeInfo(String key)
	{
 		String attInfo = (String)getUnauthAttributeValue(key);
		if(attInfo != null) {
			try {
				return URLDecoder.decode(attInfo);
			}
			catch(Exception e) {
				LogUtil.writeStackTrace(logger, e);
				return null;
			}
		}
		log("w", key+" 해당하는 값이 존재하지 않습니다.");
		return null;
	}
	/**
	 * key에 해당하는 UnauthenticateAttribute("name=value&..." 형식)에서 지정한 항목의 값을 반환한다.
	 * @param    key   UnauthenticateAttribute 이름
	 * @param    name  항목 이름
	 * @return    항목 값
 	 */
 	public String getUnauthenticateAttributeInfo(String key, String name)
	{
 		String attList = getUnauthenticateAttributeInfo(key);
 		try
 		{
			unauthenticate.clear();
			log("d", "UnauthenticateAttributeInfo : " + attList);
			if(attList != null) {
				String[] pairs = StringUtil.split(attList,'&');
				String[] pair = null;

				for(int i = 0; i < pairs.length; i++)	{
					pair = StringUtil.split(pairs[i],'=');
					unauthenticate.put(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
				}
			}
		}
		catch(Exception e)
		{
			LogUtil.writeStackTrace(logger, e);
		}
		return (String)unauthenticate.get(name);
	}
    /**
     * 서명에 포함된 인증서들의 경로를 설정파일의 인증서 경로검증 설정으로 검증한다.
     * @return 모든 인증서가 검증되면 true, 검증에 실패한 인증서가 있으면 false
     * @exception SignCertificateException 검증 중 문제가 발생되면 내부적으로 에러로그를 찍고 발생시킨다.
     */
    public boolean verifyCertificatePath() throws SignCertificateException
    {
        X509Certificate cert = null;
        boolean result = false;
        try
        {
        	if( getPKCS7Manager().getSignedDataObjectVersion() == 255 ) {
        		log("d", "Palm(PDA) CertificatePath Verify Skip!");
        		return true;
        	}

        	List list = getCertManager().getCertificates();
        	for (int i = 0; i < list.size(); i++) {
        		cert = (X509Certificate)list.get(i);

		        String certValidatorPropertiesPath = configure.getProperty("inisafesign.properties.certValidatorPropertiesPath");
		        String certValidatorCategory = configure.getProperty("inisafesign.certificate.certValidatorCategory");
				result = x509CertificateInfo.validate(cert,certValidatorPropertiesPath, certValidatorCategory);
				certPathValidateResult = new CertPathValidateResult(cert, result);
				log("d", "Certificate PathValidation result : "+result);
				if(!result) break;
        	}
            return result;
	    }
	    catch(SignCertificateException e){
	    	LogUtil.writeStackTrace(logger, e);
	    	if(bundle == null) {
	    		LogMSG = "[Sign_5012] jCertPathValidator를 이용한 인증서경로검증 오류 발생 ";
		    } else {
		    	LogMSG = getBundleString("Sign_5012");
		    }
		    log("e",LogMSG, e); //Sign_5012
		    SignCertificateException certex = new SignCertificateException(e);
		    certex.setErrorCode("SE_1350");
			throw certex;
	    }
	    catch(Exception e){
	    	if(bundle == null) {
	    		LogMSG = "[Sign_5012] jCertPathValidator를 이용한 인증서경로검증 오류 발생 ";
		    } else {
		    	LogMSG = getBundleString("Sign_5012");
		    }
	    	LogUtil.writeStackTrace(logger, e);
		    log("e",LogMSG, e); //Sign_5012
		    SignCertificateException certex = new SignCertificateException(e);
		    certex.setErrorCode("SE_1350");
		    throw certex;
	    }
    }
    /**
     * @return CertPathValidateResult in After verify CertPath<p>
     *
     */
    public CertPathValidateResult getClientCertValidateResult() {
    	return certPathValidateResult;
    }
    /**
     * <b><font color=red>Palm(PDA) 전용 API</font></b><br>
     * Client가 보내준 인증서들을 서로의 발급자 공개키로 검증한다.
     * @param certs : Client 전자서명에 사용된 인증서
     * @throws Exception 검증 중 문제가 발생되면 내부적으로 에러로그를 찍고 Exception을 발생시킨다.
     * @return 검증에 성공하면 true
     */
    public boolean verifyPalmCert(Vector certs) throws Exception
    {
        try
        {
            X509Certificate x509[] = new X509Certificate[certs.size()];
            for( int i=0; i<certs.size(); i++ ) {
                x509[i] = (X509Certificate)certs.elementAt(i);
            }

	        for( int i=0; i<x509.length; i++ ) {
	            PublicKey p = getPublicKeyToSubject(x509, x509[i].getIssuerDN());
	            if( p != null ) {
	                x509[i].verify(p);
	            }
	        }
	        return true;
		}
		catch(Exception e)
		{
			LogUtil.writeStackTrace(logger, e);
			if(bundle == null) {
				LogMSG = "[Sign_5013] Palm(PDA) 인증서 검증 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5013");
		    }
		    log("e",LogMSG, e); //Sign_5013
		    throw new Exception("INISAFESign.verifyPalmCert() : "+LogMSG+" : "+e.toString()); //Sign_5013

		}
	}
	/**
	 * Issuer Subject 에 해당하는 일치하는 public Key를 찾아서 리턴한다.
	 * @param x509s 인증서
	 * @param subjectDN Subject Name
	 * @return Public Key
	*/
	private PublicKey getPublicKeyToSubject(X509Certificate[] x509s, Principal subjectDN)
	{
	    try
	    {
	        if( x509s == null || subjectDN == null ) {
	            return null;
	        }
	        String names[] = split(subjectDN.toString(),',');
	        for( int i=0;i<x509s.length; i++ ) {
	            int j=0;
	            String subject = x509s[i].getSubjectDN().toString();
	            for( j=0; j<names.length; j++ ) {
	                if( subject.indexOf(names[j]) < 0 ) break;
	            }
	            if( j == names.length ) {
	                return x509s[i].getPublicKey();
	            }
	        }
	        return null;
	    }
	    catch(Exception e)
	    {
	    	LogUtil.writeStackTrace(logger, e);
	        log("e",e.toString(), e);
	        return null;
	    }
	}
	/**
	 * source String 을 parsing 한다.
	 * @param source 원본
	 * @param s 구분자
	 * @return String[] 으로 리턴한다.
	*/
	private String[] split(String source, char s)
	{
	    Vector v = new Vector();
	    int cnt = 0;
	    int last = 0;

	    if( source == null || source.equals("") ){
	        return null;
	    }
	    char cArray[] = source.toCharArray();
	    for( int i=0; i<cArray.length; i++ ) {
	        cnt++;
	        if(cArray[i] == s) {
	            v.addElement(new String(cArray, last, cnt-1));
	            cnt = 0;
	            last = i+1;
	        }
	    }
	    if( last < cArray.length ) {
	        v.addElement(source.substring(last));
	    }

	    String result[] = new String[v.size()];
	    for( int i=0; i<result.length; i++ ) {
	        result[i] = (String)v.elementAt(i);
	    }
	    return result;
	}
	/** 지정된 Class 가 설치되었는지 체크한다.
	 * @param classname the value of Class Name
	 * @return 주어진 클래스의 설치여부 결과를  true of false
	 */
	public boolean isClassInstalled(String classname)
	{
	    URL classurl = this.getClass().getResource(classname);
	    if(classurl != null) return true;
	    return false;
	}
	/**
	 * 인증서 경로검증의 여부를 판단<br>
	 * 설정파일[INISAFESign.properties]을 참고하여 판단.
	 * @return boolean true or false
	 */
	public boolean isCertPathVerify()
	{
		String isCertPathVerify = getProperties().getProperty("inisafesign.certificate.rfc3280Mode");
		if(isCertPathVerify != null && isCertPathVerify.trim().toLowerCase().equals("true")) {
			return true;
		}
		return false;
	}
	/**
	 * 설정값속성정보를 반환
	 * @return Properties 속성정보
	 */
	public Properties getProperties() {
		if(isAndroid) {
	    	if(configure == null) return new Properties();

	    	return configure;
	    }
	    else {
	    	try {
	    		List list = (List)CONFIG_MAP.get(uniqConfigName);

	    		if(((File)list.get(1)).lastModified() > (Long)list.get(0)){
	    			loadConfigFile(((File)list.get(1)).getAbsolutePath());
	    		}

	    		return configure;
	    	} catch(INISAFESignException ex) {
	    		log("e","Properties loading error.", ex);
	    		LogUtil.writeStackTrace(logger, ex);
	    		return configure;
	    	}
	    }
	}
	/**
	 * 제품 정보를 표준출력으로 출력한다.
	 */
	protected static void versionInfo()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("\n#################################################");
		sb.append("\n#######      LORDARA Product Info     #######");
		sb.append("\n");
		sb.append("\n    Package Name : " + PRODUCT_NAME);
		sb.append("\n    Version Info : " + PRODUCT_VERSION + " release" );
		sb.append("\n    Update Date  : " + PRODUCT_UPDATE_DATE);
		sb.append("\n    Current Time : " + PRODUCT_CUR_DATE);
		sb.append("\n");
		sb.append("\n####### " + LORDARA_INFO + " #######");
		sb.append("\n##################################################");
		sb.append("\n\n");

		System.out.println(sb.toString());
	}
	/**
	 * Base64 Encoded Signature worker.<br>
	 * Adding content type  function
	 * @param b64SignedData Base64 Encoded Signed Data
	 * @return content type을 추가한 Signed Data 를 반환한다.(Base64 encoded)
	*/
	public String addContentType( String b64SignedData)  throws Exception
	{
		byte[] signedData = Base64Util.decode(b64SignedData.getBytes());

		byte[] converted = addContentType(signedData );

		byte[] b64Converted = Base64Util.encode(converted);

		return new String(b64Converted);

	}
	/**
	 * Base64 Decoded Signature worker.<br>
	 * Adding content type  function
	 * @param signedData decoded Signed Data
	 * @return content type을 추가한 Signed Data 를 반환한다.(Base64 decoded)
	*/
	public byte[] addContentType( byte[] signedData)  throws Exception
	{
		byte[] bSign = null;
		try{
			bSign = getPKCS7Manager().addContentType(signedData);
		}catch(Exception ex){
    		if(bundle == null) {
    			LogMSG = "[Sign_5014] 금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5014");
		    }
    		log("e", "금결원 타입의 PKCS7SignedData에  ContentType를 추가하는 중 오류가 발생했습니다.", ex);
	    	LogUtil.writeStackTrace(logger, ex);
			throw new IllegalArgumentException(LogMSG);
		}
		return bSign;
	}
	/**
	 * Base64 Encoded Signature worker.<br>
	 * 금결원 type content info 제거.
	 * @param b64SignedData Base64 Encoded Signed Data (content info 포함된 값)
	 * @return content info를 제거한 Signed Data 를 반환한다.(Base64 encoded)
	*/
	public String removeContentType( String b64SignedData)  throws Exception
	{
		byte[] signedData = Base64Util.decode(b64SignedData.getBytes());

		byte[] converted = removeContentType(signedData );

		byte[] b64Converted = Base64Util.encode(converted);

		return new String(b64Converted);

	}
	/**
	 * Decoded Signature worker.<br>
	 * 금결원 type content info 제거.
	 * @param signedData Base64 decoded Signed Data (content info 포함된 값)
	 * @return content info를 제거한 Signed Data 를 반환한다.(Base64 decoded)
	*/
	public byte[] removeContentType( byte[] signedData)  throws Exception
	{
		byte[] bSign = null;
		try{
			bSign = getPKCS7Manager().removeContentType(signedData);
		}catch(Exception ex){
    		if(bundle == null) {
    			LogMSG = "[Sign_5015] PKCS7SignedData에서 ContentInfo를 제거 하는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5015");
		    }
		    LogUtil.writeStackTrace(logger, ex);
		    log("e", LogMSG, ex);
			throw ex;
		}
		return bSign;
	}
	/**
	 * 인증서 파일과 암호화된 개인키 파일로 금결원 타입의 서명 데이터를 생성한다.<br>
	 * @param cert 인증서 파일 경로
	 * @param key 개인키 파일 경로
	 * @param pwd 개인키 비밀번호
	 * @param plain 서명할 원문
	 * @return 서명 데이터, 실패시 null
	*/

	public byte[] eb_sign(String cert, String key, String pwd, String plain)
	{
		log("i", " Cert=[" + cert +"],key=[" + key + "],pwd=[****],plain=[" + plain + "]");

		byte[] keybin = null;
		X509Certificate x509 = null;
		try
		{
			x509 = x509CertificateInfo.loadCertificateFromFile(cert);

			keybin = readFile(key);

			return sign(x509, keybin, pwd, plain.getBytes());
		}
		catch(IOException e)
		{
			if(bundle == null) {
    			LogMSG = "[Sign_5016] 개인키 읽는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5016");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG+" Key Path=["+key+"]",e); //Sign_5016
		}
		catch(Exception e)
		{
			LogUtil.writeStackTrace(logger, e);
			if(bundle == null) {
				LogMSG = "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다. ";
		    } else {
		    	LogMSG = getBundleString("Sign_5017");
		    }
		    log("e", LogMSG, e);
		}

		return null;
	}

	public byte[] sign(String cert, String key, String pwd, String plain, String algs)
	{
		log("i", " Cert=[" + cert +"],key=[" + key + "],pwd=[****],plain=[" + plain + "], alg=[" + algs + "]");

		byte[] keybin = null;
		X509Certificate x509 = null;
		try
		{
			x509 = x509CertificateInfo.loadCertificateFromFile(cert);

			keybin = readFile(key);

			return getPKCS7Manager().eb_sign(x509, keybin, pwd, plain.getBytes(), algs, signatureAlg);
		}
		catch(IOException e)
		{
			LogUtil.writeStackTrace(logger, e);
			if(bundle == null) {
    			LogMSG = "[Sign_5016] 개인키 읽는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5016");
		    }
			log("e",LogMSG+" Key Path=["+key+"]",e); //Sign_5016
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5017");
		    }
			LogUtil.writeStackTrace(logger, e);
		    log("e", LogMSG, e);
		}

		return null;
	}

	 /**
	 * 인증서와 암호화된 개인키로 금결원 타입의 서명 데이터를 생성한다.<br>
	 * @param cert 서명자 인증서
	 * @param encryptedkey 암호화된 개인키
	 * @param pwd 개인키 비밀번호
	 * @param plain 서명할 원문
	 * @return 서명 데이터, 실패시 null
	*/
	public byte[] sign(X509Certificate cert, byte[] encryptedkey, String pwd, byte[] plain)
	{
		log("i", " Cert=[" + cert.getIssuerDN().toString() +"],key=[****],pwd=[****],plain=[" + plain + "]");
 		byte[] signedData = null;
		try
		{
			signedData = getPKCS7Manager().eb_sign(cert,encryptedkey, pwd, plain, signatureHashAlg,signatureAlg);
		}
		catch(INICoreException e)
		{
			LogUtil.writeStackTrace(logger, e);
			if(bundle == null) {
				LogMSG = "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5017");
		    }
			log("e", LogMSG, e);
		}
		catch(Exception e){
			if(bundle == null) {
				LogMSG = "[Sign_5017] 금결원 타입의 PKCS7SignedData 생성 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5017");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG, e);
		}
		return signedData;
	}
	/**
	 * ContentType을 추가한 뒤 금결원 타입의 서명 데이터를 검증한다.
	 * @param signdata Signed Data
	 * @return boolean type
	*/

	public boolean verify(byte[] signdata)
	{
		byte[] add_content_type = null;
		try{
			add_content_type = addContentType(signdata);
		}
		catch(IOException e)
		{
			if(bundle == null) {
				LogMSG = "서명데이터를 Base64 decode중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5018");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG, e);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5019] 금결원 포맷의 서명데이터 검증위해서 ContentType을 추가하는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5019");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG,e); //Sign_5019
		}

		return eb_verify(add_content_type);
	}
	/**
	 * <b><font color=red>봉투용 서명 데이터 검증 기능</font></b><br>
	 * @param signdata Signed Data
	 * @return boolean type
	*/
	public boolean eb_verify(byte[] signdata)
	{
		boolean result = false;
		try
		{
			result = getPKCS7Manager().verify(signdata);
		}
		catch(INICoreException e)
		{
	        if(bundle == null) {
	        	LogMSG = "[Sign_5020] 서명 데이터 검증 중 오류가 발생했습니다.";
	    	} else {
	    		LogMSG = getBundleString("Sign_5020");
	    	}
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG, e);
		}
		return result;
	}
	public byte[] readFile(String file) throws IOException
	{
		return filehandler.readAll(file);
	}

    /**
     * 설정파일에 정의된 서버 인증서와 개인키로 데이터를 CMS 서명한다.<p>
     *
     * @param data signMessage
     * @return byte[]
     * @throws INICoreException
     *
     * @see com.lordara.inisafesign.PKCS7Manager
     */
    public byte[] sign(byte[] data) throws INICoreException {
        return sign(data,"",false);
    }
    public byte[] sign(byte[] data, String signTime, boolean b64) throws INICoreException {
        String pubKeyPath = null;
        String privKeyPath = null;
        String privKeyPassword = null;
        String privKeyPasswordEnc = null;
    	byte[] out = null;
    	byte[] certB = null;
    	try{
	        if(configure == null || configure.size() < 1) {
	        	log("e", "Properties File Not Found! or Properties size is 0");
	        	SignPKCS7Exception pkcs7ex = new SignPKCS7Exception("INISAFESignImpl Properties File Not Found!!");
	            pkcs7ex.setErrorCode("SE_1101");
	            throw pkcs7ex;
	        }
	        // 전자서명 생성에 필요한 서버측 인증서 Path
	        pubKeyPath = configure.getProperty("inisafesign.pkcs7.serverCert");
	        // 전자서명 생성에 필요한 서버측 개인키 Path
	        privKeyPath = configure.getProperty("inisafesign.pkcs7.serverPrivateKey");
	        // 전자서명 생성에 필요한 서버측 개인키 비밀번호
	        privKeyPassword = configure.getProperty("inisafesign.pkcs7.serverPrivateKeyPassword");

	        // Server Private Key Encrypt mode(true/false)
	        privKeyPasswordEnc = configure.getProperty("inisafesign.pkcs7.serverPrivateKeyPasswordEnc", "false");
	        if( privKeyPasswordEnc.equalsIgnoreCase("true") ) {
	        	byte[] decPassword = new Encrypt_pw().decrypt(privKeyPassword.getBytes());
	        	privKeyPassword = new String(decPassword);
	        }
	        FileInputStream in = new FileInputStream(pubKeyPath);
	        int size = in.available();
	        certB = new byte[size];
	        in.read(certB);
	        in.close();

            out = getPKCS7Manager().sign(certB, privKeyPath, privKeyPassword, data, signatureHashAlg,
					signatureAlg, signTime);
            if(b64){
                out = Base64Util.encode(out);
			}
    	}catch(SignPKCS7Exception e){
    		throw e;
    	}catch(IOException e){
    		LogUtil.writeStackTrace(logger, e);
    		if(bundle == null) {
    			LogMSG = "[Sign_5021] 서버에서 전자서명 데이터 생성시 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5021");
		    }
    		log("e", LogMSG+" pubKeyPath=["+pubKeyPath+"],privKeyPath=["+privKeyPath+"],data length=["+data.length+"] signatureHashAlg=["+signatureHashAlg+"]" , e);
        	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}catch(Exception e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5021] 서버에서 전자서명 데이터 생성시 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5021");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" pubKeyPath=["+pubKeyPath+"],privKeyPath=["+privKeyPath+"],data length=["+data.length+"] signatureHashAlg=["+signatureHashAlg+"]" , e);
        	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}
        return out;
    }
    /**
     * String 타입의 데이터를 서명하는 함수.
     * @param data 서명할 데이터
     * @return byte[] 로 서명이된  ASN1EncodedByte SignedData <P>
     *
     * @throws INICoreException
	 */
    public byte[] sign(String data) throws INICoreException {
        return sign(data.getBytes());
    }
    /**
     * CMS Sign 함수<p>
     * <p>System 기본 encoding 방식으로 데이터를 읽어드려 서명생성.
     * @param certPath 서명자 인증서 path
	 * @param prvPath 개인키 path
	 * @param prvPW 개인키 비밀번호
	 * @param inData 평문데이터
     * @return  byte[] 로 서명이  ASN1EncodedByte SignedData <P>
     * @exception Exception 서명 중 문제가 발생하면 던진다.
     */
    public byte[] sign(String certPath, String prvPath, String prvPW, String inData) throws Exception {
        return getPKCS7Manager().sign(certPath, prvPath, prvPW, inData.getBytes(), signatureHashAlg,
				signatureAlg, "");
    }
    /**
     * byte[] 타입의 평문을  서명하는 함수<p>
     *
     * @param certPath     the cert Path
     * @param prvPath      the privatekey Path
     * @param prvPW        the private key pwd
     * @param inData       the Plain
     *
     * @return the signed data
     * @exception Exception 전자서명 생성 중에 문제가 발생시 던진다.
     */
    public byte[] sign(String certPath, String prvPath, String prvPW, byte[] inData) throws Exception {
        return getPKCS7Manager().sign(certPath, prvPath, prvPW, inData, signatureHashAlg,
				signatureAlg, "");
    }

	public byte[] sign(String certPath, String prvPath, String prvPW, byte[] inData, boolean b64) throws Exception {
        byte[] pkcs7 = getPKCS7Manager().sign(certPath, prvPath, prvPW, inData, signatureHashAlg,
				signatureAlg, "");
		if(b64){
			pkcs7 = Base64Util.encode(pkcs7);
		}
		return pkcs7;
    }
    /**
     * sign data 시에 signTime을 같이 설정하는 함수
     * @param certPath
     * @param prvPath
     * @param prvPW
     * @param inData
     * @param signTime
     * @param b64
     * @return
     * @throws Exception
     */
    public byte[] sign(String certPath, String prvPath, String prvPW, byte[] inData, String signTime,  boolean b64) throws Exception {
        byte[] pkcs7 = getPKCS7Manager().sign(certPath, prvPath, prvPW, inData, signatureHashAlg,
				signatureAlg, signTime);
		if(b64){
			pkcs7 = Base64Util.encode(pkcs7);
		}
		return pkcs7;
    }
    /**
     * byte[] 타입의 평문을  서명하는 함수<P>
     *
     * @param userCert     the cert Object
     * @param prvPath      the privatekey File Path
     * @param prvPW        the privatekey Password
     * @param inData       the Plain
     *
     * @return the signed data
     * @exception Exception 전자서명 생성 중에 문제가 발생시 던진다.
     */
    public byte[] sign(X509Certificate userCert, String prvPath, String prvPW, byte[] inData) throws Exception {
    	return getPKCS7Manager().sign(userCert, prvPath, prvPW, inData, signatureHashAlg,
				signatureAlg);
    }
    /**
     * byte[] 타입의 평문을  서명하는 함수<P>
     *
     * @param certDER    the cert byte array
     * @param prvDER     the privatekey byte array
     * @param prvPW      the privatekey password
     * @param inData     the Plain
     *
     * @return the signed Data
     * @exception Exception 전자서명 생성 중에 문제가 발생시 던진다.
     */
    public byte[] sign(byte[] certDER, byte[] prvDER, String prvPW, byte[] inData) throws Exception {
        return getPKCS7Manager().sign(certDER,  prvDER, prvPW, inData, signatureHashAlg,
				signatureAlg, "");
    }

	public byte[] sign(byte[] certDER, byte[] prvDER, String prvPW, byte[] inData, boolean b64) throws Exception {
        byte[] pkcs7 = getPKCS7Manager().sign(certDER,  prvDER, prvPW, inData, signatureHashAlg,
				signatureAlg, "");
		if(b64){
			pkcs7 = Base64Util.encode(pkcs7);
		}
		return pkcs7;
    }
    /**
     * byte[] 타입의 평문을  서명하는 함수<P>
     *
     * @param certDER    the cert byte array
     * @param prvDER     the privatekey byte array
     * @param prvPW      the privatekey password
     * @param inData     the Plain
     * @param signTime   the sign time
     * @param b64        true면 Base64로 인코딩한다.
     *
     * @return the signed Data
     * @exception Exception 전자서명 생성 중에 문제가 발생시 던진다.
     */
    public byte[] sign(byte[] certDER, byte[] prvDER, String prvPW, byte[] inData, String signTime, boolean b64) throws Exception {
        byte[] pkcs7 =  getPKCS7Manager().sign(certDER,  prvDER, prvPW, inData, signatureHashAlg,
				signatureAlg, signTime);
		if(b64){
			pkcs7 = Base64Util.encode(pkcs7);
		}
		return pkcs7;
    }
    /**
     * 기존 PKCS7 서명 데이터에 서명값을 추가한다.
     * <ul><li>Certificate</li><li>base data</li><li>signed signature</li></ul>
     *
     * @param certPath			서명자 인증서
     * @param privPath			개인키
     * @param passwd			개인키 비밀번호
     * @param p7SignedDataDer	서명을 추가할 PKCS7 Data
     */
    public byte[] addSign(String certPath, String privPath, String passwd, byte[] p7SignedDataDer) throws INICoreException{
    	return getPKCS7Manager().addSign(certPath, privPath, passwd, p7SignedDataDer);
    }
    public byte[] addSign(String certPath, String privPath, String passwd, String p7SignedDataPem) throws INICoreException{
    	return getPKCS7Manager().addSign(certPath, privPath, passwd, p7SignedDataPem);
    }
    public byte[] addSign(byte[] certDer, byte[] privDer, String passwd, byte[] p7SignedDataDer) throws INICoreException{
    	return getPKCS7Manager().addSign(certDer, privDer, passwd, p7SignedDataDer);
    }
    public byte[] addSign(byte[] certDer, byte[] privDer, String passwd, String p7SignedDataPem) throws INICoreException{
    	return getPKCS7Manager().addSign(certDer, privDer, passwd, p7SignedDataPem.getBytes());
    }
    public byte[] addSign(X509Certificate userCert, String privPath, String passwd, byte[] p7SignedDataDer) throws INICoreException{
    	return getPKCS7Manager().addSign(userCert, privPath, passwd, p7SignedDataDer);
    }
    public byte[] addSign(X509Certificate userCert, String privPath, String passwd, String p7SignedDataPem) throws INICoreException{
    	return getPKCS7Manager().addSign(userCert, privPath, passwd, p7SignedDataPem.getBytes());
    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성한다</p>
     * @param certPath		the Cert Path
     * @param privPath		the Private Key Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] signFile(String certPath, String privPath, String passwd, String inFilePath)
    																	throws SignPKCS7Exception
    {
    	try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	return this.sign(certPath, privPath, passwd, fileData);
    	}catch(IOException e){
	    	LogUtil.writeStackTrace(logger, e);
	    	log("e",
	    	"IOException from jPKCS7!! certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}catch(Exception e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"]  certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}

    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성한다</p>
     * @param userCert		the Cert Object
     * @param privPath		the Private Key File Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] signFile(X509Certificate userCert, String privPath, String passwd, String inFilePath) throws Exception
    {
    	log("i","userCert=["+userCert.getSubjectDN().toString()+"],privPath=["+privPath+"],pasawd=[****]");
    	try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	return sign(userCert, privPath, passwd, fileData);
    	}catch(IOException e){
	    	LogUtil.writeStackTrace(logger, e);
	    	log("e", "IOException from jPKCS7!! ", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}

    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성한다</p>
     * @param certDer		the Cert byte Array
     * @param privDer		the Private Key byte Array
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] signFile(byte[] certDer, byte[] privDer, String passwd, String inFilePath) throws SignPKCS7Exception
    {
    	try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
		    return sign(certDer, privDer, passwd, fileData);
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"],  certDer length=["+certDer.length+"],privDer=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}catch(Exception e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certDer length=["+certDer.length+"],privDer=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}
    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성하여 PEM 형식으로 저장한다</p>
     * @param certPath		the Cert Path
     * @param privPath		the Private Key Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the signed data file Path
     */
    public boolean signFile(String certPath, String privPath, String passwd, String inFilePath, String outFilePath) throws SignPKCS7Exception
    {
    	FileOutputStream out = null;
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.sign(certPath, privPath, passwd, fileData);

	        out = new FileOutputStream(outFilePath);
			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());

	        return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"],  certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}catch(Exception e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"],  certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성하여 PEM 형식으로 저장한다</p>
     * @param userCert		the Cert Object
     * @param privPath		the Private Key File Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the signed data file Path
     */
    public boolean signFile(X509Certificate userCert, String privPath, String passwd, String inFilePath, String outFilePath) throws Exception
    {
    	FileOutputStream out = null;
    	log("i"," file : [" + inFilePath + "], userCert=["+userCert.getSubjectDN().toString()+"],privPath=["+privPath+"],pasawd=[****]");
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.sign(userCert, privPath, passwd, fileData);

	        out = new FileOutputStream(outFilePath);
			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());

	        return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG,e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
    /**
     * <p>* 서명될 데이터가 파일형태로 존재하는 경우에</p>
     * <p>* 지정된 파일로부터 서명 데이터를 생성하여 저장한다. 출력 파일이 이미 존재하고 읽을 수 있어야 한다</p>
     * @param certDer		the Cert byte array
     * @param privDer		the Private Key byte array
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the signed data file Path
     */
    public boolean signFile(byte[] certDer, byte[] privDer, String passwd, String inFilePath, String outFilePath) throws SignPKCS7Exception
    {
    	FileOutputStream out = null;
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.sign(certDer, privDer, passwd, fileData);

	        File outFile = new File(outFilePath);
	        if( !outFile.exists() || !outFile.canRead() ) {
                log("e","Can't File Open [" + outFilePath+"]");
	        	throw new SignPKCS7Exception("Can't File Open [" + outFilePath+"]");
	        }

	        out = new FileOutputStream(outFile);
			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());
			return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certDer=["+certDer.length+"],privDer=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}catch(Exception e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certDer=["+certDer.length+"],privDer=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가한다</p>
     * @param certPath		the Cert Path
     * @param privPath		the Private Key Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] addSignFile(String certPath, String privPath, String passwd, String inFilePath) throws INICoreException
    {
    	try{
    		byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	        return this.addSign(certPath, privPath, passwd, fileData);
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}
    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가한다</p>
     * @param certDer		the Cert byte array
     * @param privDer		the Private key byte array
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] addSignFile(byte[] certDer, byte[] privDer, String passwd, String inFilePath) throws INICoreException
    {
    	try{
    		byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	        return this.addSign(certDer, privDer, passwd, fileData);
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certDer length=["+certDer.length+"],privDer length=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}
    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가한다</p>
     * @param userCert		the Cert Certificate
     * @param privPath		the Private key File Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     */
    public byte[] addSignFile(X509Certificate userCert, String privPath, String passwd, String inFilePath) throws INICoreException
    {
    	log("i"," file : [" + inFilePath + "], userCert=["+userCert.getSubjectDN().toString()+"],privPath=["+privPath+"],pasawd=[****]");
    	try{
    		byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
    		return this.addSign(userCert, privPath, passwd, fileData);
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG,e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}

    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가하여 PEM 형식으로 저장한다</p>
     * @param certPath		the Cert Path
     * @param privPath		the Private key File Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the result file Path
     */
    public boolean addSignFile(String certPath, String privPath, String passwd, String inFilePath, String outFilePath) throws INICoreException
    {
    	FileOutputStream out = null;
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.addSign(certPath, privPath, passwd, fileData);

	        out = new FileOutputStream(outFilePath);
			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());
	        return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certPath=["+certPath+"],privPath=["+privPath+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가하여 PEM 형식으로 저장한다</p>
     * @param userCert		the Cert Certificate
     * @param privPath		the Private key File Path
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the result file Path
     */
    public boolean addSignFile(X509Certificate userCert, String privPath, String passwd, String inFilePath, String outFilePath) throws INICoreException
    {
    	FileOutputStream out = null;
    	log("i"," file : [" + inFilePath + "], userCert=["+userCert.getSubjectDN().toString()+"],privPath=["+privPath+"],pasawd=[****]");
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.addSign(userCert, privPath, passwd, fileData);

	        out = new FileOutputStream(outFilePath);
			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());
		return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG,e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
    /**
     * <p>* 파일형태로 존재하는 서명 데이터에</p>
     * <p>* 서명을 추가하여 저장한다</p>
     * @param certDer		the Cert byte array
     * @param privDer		the Private key byte array
     * @param passwd		the Private Key Password
     * @param inFilePath	the originate file Path
     * @param outFilePath	the result file Path
     */
    public boolean addSignFile(byte[] certDer, byte[] privDer, String passwd, String inFilePath, String outFilePath) throws INICoreException
    {
    	FileOutputStream out = null;
		try{
	    	byte[] fileData = SignUtil.getBytesFromFile(inFilePath);
	    	byte[] signedData = this.addSign(certDer, privDer, passwd, fileData);

	        out = new FileOutputStream(outFilePath);

			String pemSignedData = SignUtil.covertP7SignedDataToPem(signedData);
			out.write(pemSignedData.getBytes());
	        return true;
    	}catch(IOException e){
    		if(bundle == null) {
    			LogMSG = "[Sign_5022] 해당 파일을 서명중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5022");
		    }
    		LogUtil.writeStackTrace(logger, e);
    		log("e", LogMSG+" file : [" + inFilePath +"], certDer length=["+certDer.length+"],privDer length=["+privDer.length+"]", e);
	    	SignPKCS7Exception ex = new SignPKCS7Exception(e);
	        ex.setErrorCode("SE_1113");
	        throw ex;
    	}finally {
    		try {if(out != null)out.close();}catch(Exception ignore){ }
    	}
    }
	/**
	 * envelop_encrypt
     * <p>* 지정된 파일의 데이터를 설정파일의 서버 인증서로 봉투 암호화한다</p>
	 * @param filepath 암호화할 파일 경로
     * @return 암호화된 EnvelopedData
     */
    public byte[] envelop_encrypt(String filepath) throws INISAFESignException
    {
    	byte[] targetData = null;
    	try { targetData = FileHandler.readFile(filepath); } catch (INICoreException e1) {
    		if(bundle == null) {
    			LogMSG = "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5029");
		    }
    		LogUtil.writeStackTrace(logger, e1);
    		log("e", LogMSG+" filepath =["+filepath+"]", e1);
    		throw new INISAFESignException(e1);
    	}
		return envelop_encrypt(targetData);
    }

	public byte[] envelop_encrypt(byte[] target) throws INISAFESignException
	{
    	byte[] out = null;
    	String cert = null;
	    X509Certificate yourCert = null;

		try
		{	
		    cert = configure.getProperty("inisafesign.pkcs7.serverCert");
		    if(cert == null || cert.equals("")) {
		    	if(bundle == null) {
		    		LogMSG = "[Sign_5024] INISAFESign.properites 에서 'inisafesign.pkcs7.serverCert' 값이 정의 되어 있지 않습니다.";
				} else {
					LogMSG = getBundleString("Sign_5024");
				}
		        log("e", LogMSG);
		        throw new INISAFESignException(LogMSG);
		    }
			yourCert = x509CertificateInfo.loadCertificateFromFile(cert);
			log("i"," cert info : "+ yourCert.getIssuerDN().toString());
			out = getPKCS7Manager().envelop_encrypt(target, yourCert, sessionKeyPadding, signatureHashAlg);
		}
		catch(Exception e)
        {
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " target length=["+target.length+"]", e);
            throw new INISAFESignException(e);
        }
		return out;
	}
	 /**
	 * envelop_decrypt
	 * @param encdata 암호화된 데이터
	 * @return byte[] byte array, 실패시 null
	*/
	public byte[] envelop_decrypt(byte[] encdata)
	{
		String certificatePath = null;
		String privateKeyPath = null;
		String privateKeyPwd = null;
        String privKeyPasswordEnc = null;

		try
		{
			certificatePath = configure.getProperty("inisafesign.pkcs7.serverCert");
			if(certificatePath == null || certificatePath.equals(""))
			{
				if(bundle == null) {
					LogMSG = "[Sign_5024] INISAFESign.properites 에서 'inisafesign.pkcs7.serverCert' 값이 정의 되어 있지 않습니다.";
			    } else {
			    	LogMSG = getBundleString("Sign_5024");
			    }
				log("e",LogMSG); //Sign_5024
				throw new INISAFESignException(LogMSG); //Sign_5024
			}

			privateKeyPath = configure.getProperty("inisafesign.pkcs7.serverPrivateKey");
			if(privateKeyPath == null || privateKeyPath.equals(""))
			{
				if(bundle == null) {
	    			LogMSG = "[Sign_5025] INISAFESign.properites 에서 'inisafesign.pkcs7.serverPrivateKey' 값이 정의 되어 있지 않습니다.";
			    } else {
			    	LogMSG = getBundleString("Sign_5025");
			    }
				log("e",LogMSG);
				throw new INISAFESignException(LogMSG); //Sign_5025
			}

			privateKeyPwd = configure.getProperty("inisafesign.pkcs7.serverPrivateKeyPassword");
			if(privateKeyPwd == null || privateKeyPwd.equals(""))
			{
				if(bundle == null) {
	    			LogMSG = "[Sign_5026] INISAFESign.properites 에서 'inisafesign.pkcs7.serverPrivateKeyPassword' 값이 정의 되어 있지 않습니다.";
			    } else {
			    	LogMSG = getBundleString("Sign_5026");
			    }
				log("e",LogMSG);
				throw new INISAFESignException(LogMSG); //Sign_5026
			}

	        // Server Private Key Encrypt mode(true/false)
	        privKeyPasswordEnc = configure.getProperty("inisafesign.pkcs7.serverPrivateKeyPasswordEnc", "false");
	        if( privKeyPasswordEnc.equalsIgnoreCase("true") ) {
	        	byte[] decPassword = new Encrypt_pw().decrypt(privateKeyPwd.getBytes());
	        	privateKeyPwd = new String(decPassword);
	        }

			encdata = getPKCS7Manager().envelop_decrypt(encdata, certificatePath, privateKeyPath, privateKeyPwd,signatureHashAlg);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5028");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG,e); //Sign_5028
			return null;
		}
		return encdata;
	}

    /**
	 * byte array iv 추출 한다.<br>
	 * CBC mode를 사용하는 블록암호의 경우 Initialization Vector
	 * @return byte[] byte array
	*/
    public byte[] getIVdata()
    {
    	return pkcs7Manager.get_envelopedDataIVdata();
    }

    /**
	 * Secret key 추출한다.<p>
	 * @return SecretKey
	*/
    public SecretKey getSKdata()
    {
    	return pkcs7Manager.get_envelopedDataSKdata();
    }


	/**
	 * 지정된 파일의 데이터를 인증서 파일로 봉투 암호화한다.
	 * @param filepath 암호화할 파일 경로
	 * @param cert Client 암호화용 인증서 path
     * @return 암호화된 EnvelopedData
     */
    public byte[] envelop_encrypt(String filepath, String cert) throws INISAFESignException
    {
    	byte[] targetData = null;
    	try { targetData = FileHandler.readFile(filepath); } catch (INICoreException e1) {
    		if(bundle == null) {
    			LogMSG = "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5029");
		    }
    		LogUtil.writeStackTrace(logger, e1);
    		log("e", LogMSG+" filepath=["+filepath+"]", e1);
    		throw new INISAFESignException(e1);
    	}
		return envelop_encrypt(targetData, cert);
    }
    /**
	 * 지정된 파일의 데이터를 인증서로 봉투 암호화한다.
	 * @param filepath 암호화할 파일 경로
	 * @param cert Client 암호화용 인증서
     * @return 암호화된 EnvelopedData
     */
    public byte[] envelop_encrypt(String filepath, byte[] cert) throws INISAFESignException
    {
    	byte[] targetData = null;
    	try { targetData = FileHandler.readFile(filepath); } catch (INICoreException e1) {
    		if(bundle == null) {
    			LogMSG = "[Sign_5029] enveloped Encrypt 수행위해 파일을 읽는 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5029");
		    }
    		LogUtil.writeStackTrace(logger, e1);
    		log("e", LogMSG+" filepath=["+filepath+"]", e1);
    		throw new INISAFESignException(e1);
    	}

		return envelop_encrypt(targetData, cert);
    }
	public byte[] envelop_encrypt(byte[] target, String cert) throws INISAFESignException
	{
		byte[] certB = null;
		X509Certificate yourCert = null;

		log("i"," target msg : "+Hex.dumpHex(target));

		try
		{
			certB = FileHandler.readFile(cert);

			yourCert = x509CertificateInfo.loadCertificate(certB);

			log("i"," cert info : "+ yourCert.getSubjectDN().toString());
			return getPKCS7Manager().envelop_encrypt(target, yourCert, sessionKeyPadding, signatureHashAlg);
		}
		catch(Exception e)
        {
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " data length=["+target.length+"]", e);
        }
		return null;
	}

    public byte[] envelop_encrypt(byte[] target, byte[] cert) throws INISAFESignException
	{
	    X509Certificate yourCert = null;

	    log("i"," target msg : "+Hex.dumpHex(target));

		try
		{
			yourCert = x509CertificateInfo.loadCertificate(cert);

			return getPKCS7Manager().envelop_encrypt(target, yourCert, sessionKeyPadding, signatureHashAlg);
		}
		catch(Exception e)
        {
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " data length=["+target.length+"]", e);
        }
		return null;
	}
	/**
	 * If Client does not use Contenttype field, Set useContenttype field 'false'.
	 * If this method call, lack contenttype field in encrypt data.<p>
	 * You can use transfer data size down.<p>
	 * @param useContentType
	 * @param cert client public key
	 * @return encrypt data
	*/
	public byte[] envelop_encrypt(String cert, byte[] msg, boolean useContentType ) throws INISAFESignException
	{
		log("i"," target msg : "+Hex.dumpHex(msg));
		byte[] out = null;
		try	{
			out = envelop_encrypt(msg, cert);
			if( !useContentType ) {
				log("d", "ContentType이 없는 EnvelopedData를 생성합니다.  ");
				out = envelop_removeContentType(out);
			}
			return out;
		}
		catch(Exception e)
        {
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " data length=["+msg.length+"],certpath=["+cert+"]", e);
        }
		return null;
	}

	public byte[] envelop_encrypt(byte[] cert, byte[] msg, boolean useContentType ) throws INISAFESignException
	{
		byte[] out = null;
		try	{
			out = envelop_encrypt(msg, cert);
			if( !useContentType ) {
				log("d", "ContentType이 없는 EnvelopedData를 생성합니다.  ");
				out = envelop_removeContentType(out);
			}
			return out;
		}
		catch(Exception e)
        {
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " data length=["+msg.length+"],certpath=["+cert+"]", e);
        }
		return null;
	}
	/**
	 * envelop_encrypt(지정된 데이터가 byte[] 형태로 존재하고 암호화 데이터가 byte[] 형태인)
	 * @param target source Data
	 * @param yourCert  certificate byte array
	 * @param sk    SecretKey for inner function
	 * @param iv    initialization Vector for inner function
     */
	public byte[] envelop_encrypt(byte[] target, byte[] yourCert, byte[] sk, byte[] iv) throws INISAFESignException
	{
		try
		{
    			X509Certificate x509 = x509CertificateInfo.loadCertificate(yourCert);
    		    return envelop_encrypt(target, x509, iv, sk); //parameter key and iv position change
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG+" data length=["+target.length+"], iv=["+Hex.dumpHex(iv)+ "], key=[****]", e);
		}
		return null;
	}

	public byte[] envelop_encrypt(byte[] target, X509Certificate yourCert, byte[] iv, byte[] sk) throws INISAFESignException
	{
		try
		{
    		    return getPKCS7Manager().envelop_encrypt(target, yourCert, iv, sk, sessionKeyPadding, signatureHashAlg);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5027] enveloped Encrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5027");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e", LogMSG+" data length=["+target.length+"], data=["+Hex.dumpHex(target)+"],cert=[" +yourCert + "], iv=["+Hex.dumpHex(iv)+ "], key=[****]", e);
		}
		return null;
	}
    /**
     * envelop_decrypt(지정된 데이터가 byte[] 형태로 존재하고 암호화 데이터가 String 형태인)
	 * @param encdata 암호화된 데이터
     */
	public byte[] envelop_decrypt(byte[] encdata, String certificatePath, String privateKeyPath, String privateKeyPwd)
	{
		try
		{
			encdata = getPKCS7Manager().envelop_decrypt(encdata, certificatePath, privateKeyPath, privateKeyPwd,signatureHashAlg);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5028");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG+" encdata length=["+encdata.length+"], certificatePath=["+certificatePath+"], privateKeyPath=["+privateKeyPath+"]",e); //Sign_5028
			return null;
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}

    public byte[] envelop_decrypt(byte[] encdata, byte[] cert, byte[] pkcs1encodedPrivateKey)
    {
        try
        {
            X509Certificate x509Cert = x509CertificateInfo.loadCertificate(cert);
            KeyFactory kf = KeyFactory.getInstance("RSA", "Lordara");
            PrivateKey privKey = kf.generatePrivate(new PKCS1EncodedPrivateKeySpec(pkcs1encodedPrivateKey));
            encdata = getPKCS7Manager().envelop_decrypt(encdata, x509Cert, privKey, signatureHashAlg);
        }
        catch(Exception e)
        {
            if(bundle == null) {
                LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
            } else {
                LogMSG = getBundleString("Sign_5028");
            }
            LogUtil.writeStackTrace(logger, e);
            log("e", LogMSG + " encdata length=["+encdata.length+"]", e);
            return null;
        }
        log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
        return encdata;
    }
	/**
	 * envelop_decrypt(지정된 데이터가 byte[] 형태로 존재하고 암호화 데이터가 String 형태인)
    */
	public byte[] envelop_decrypt(String certificatePath, String privateKeyPath, String privateKeyPwd, byte[] encdata, boolean useContentType )
	{
		try
		{
    			if( !useContentType )
    				encdata = envelop_addContentType(encdata);

    			encdata = getPKCS7Manager().envelop_decrypt(encdata, certificatePath, privateKeyPath, privateKeyPwd,signatureHashAlg);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5028");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG+" encdata length=["+encdata.length+"], certificatePath=["+certificatePath+"], privateKeyPath=["+privateKeyPath+"], privateKeyPwd=[****]",e); //Sign_5028
			return null;
		}

		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}
	/**
     * envelop_decrypt()
	 * @param cert
	 * @param pkcs1encodedPrivateKey PKCS#1 형식으로 인코딩된 개인키
	 * @param encdata
	 * @param useContentType
	*/
    public byte[] envelop_decrypt(byte[] cert, byte[] pkcs1encodedPrivateKey, byte[] encdata, boolean useContentType )
	{
		try	{
    			if( !useContentType )
    				encdata = envelop_addContentType(encdata);

    			X509Certificate x509Cert = x509CertificateInfo.loadCertificate(cert);
    			KeyFactory kf = KeyFactory.getInstance("RSA", "Lordara");
    			PrivateKey privKey = kf.generatePrivate(new PKCS1EncodedPrivateKeySpec(pkcs1encodedPrivateKey));
    			encdata = getPKCS7Manager().envelop_decrypt(encdata, x509Cert, privKey, signatureHashAlg);
		}
		catch(Exception e) {
			if(bundle == null) {
				LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5028");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG+" encdata length=["+encdata.length+"]",e); //Sign_5028
			return null;
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}

    /**
     * envelop_decrypt()
	 * @param encdata 암호화된 데이터
	 * @param certificatePath 인증서 path
	 * @param privateKeyPath 개인키 path
	 * @param privateKeyPwd 개인키 비밀번호
	 * @param flag 개인키 type (true: loadPrivateKey, false: loadUserPrivateKey)
	 * @return 복호화된 데이터, 실패시 null
	*/
	public byte[] envelop_decrypt(byte[] encdata, String certificatePath, String privateKeyPath, String privateKeyPwd,boolean flag)
	{
		PrivateKey privatekey = null;
		X509Certificate cert = null;

		try
		{
			FileInputStream fis = new FileInputStream(privateKeyPath);
			byte[] keyBytes = new byte[fis.available()];
			fis.read(keyBytes);
			fis.close();

			if(flag)
			{
	            privatekey = INIHandlerKeyPair.loadPrivateKey(keyBytes, privateKeyPwd);

			}else{

				privatekey = loadUserPrivateKey(privateKeyPath, privateKeyPwd);
			}

        	cert = x509CertificateInfo.loadCertificateFromFile(certificatePath);

			encdata = getPKCS7Manager().envelop_decrypt(encdata, cert, privatekey,signatureHashAlg);
		}
		catch(Exception e)
		{
			if(bundle == null) {
				LogMSG = "[Sign_5028] enveloped Decrypt 수행 중에 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5028");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e",LogMSG+" encdata length=["+encdata.length+"], certificatePath=["+certificatePath+"], privateKeyPath=["+privateKeyPath+"]",e); //Sign_5028
			return null;
		}
		log("d","Envelop decypt result : " + Hex.dumpHex(encdata));
		return encdata;
	}
	/**
	 * Loads {@link PrivateKey}
	 * @param path 개인키 파일 경로
	 * @param passwd 개인키 비밀번호
	 * @return 개인키, 실패시 null
	*/
    public static PrivateKey loadUserPrivateKey(String path, String passwd)
	{
    	 PrivateKey userPrivateKey = null;
    	 String errorMSG = null;
        try
        {
        	FileInputStream fis = new FileInputStream(path);
    		byte[] keyBytes = new byte[fis.available()];
    		fis.read(keyBytes);
    		fis.close();

    		userPrivateKey = INIHandlerKeyPair.loadUserPrivateKey(keyBytes, passwd);

            return userPrivateKey;

        }catch(java.io.IOException ie) {
        	if(bundle == null) {
        		errorMSG = "[Sign_5016] 개인키 읽는 중에 오류가 발생했습니다.";
		    } else {
		    	errorMSG = getBundleString("Sign_5016");
		    }
            LogUtil.writeStackTrace(logger, ie);
            log("e",errorMSG+" PrivateKeyPath=["+path+"]", ie); //Sign_5016
            return null;

        }catch (Exception e) {

        	if(bundle == null) {
        		errorMSG = "[Sign_5016] 개인키 읽는 중에 오류가 발생했습니다.";
		    } else {
		    	errorMSG = getBundleString("Sign_5016");
		    }

        	LogUtil.writeStackTrace(logger, e);
            log("e",errorMSG+" PrivateKeyPath=["+path+"]", e); //Sign_5016
            return null;
        }
	}
	/**
     * Cert certificate 추출
     * @param certName the Cert file name
     * @return the X509Certificate
	 */
	public static X509Certificate loadX509(String certName)
	{

		byte[] bytes = null;
		File certFile = null;
		X509Certificate x509Cert = null;
		FileInputStream fis = null;
	    DataInputStream dis = null;
	    ByteArrayInputStream baIn = null;
	    String errorMSG = null;
		try{
			certFile = new File(certName);
			fis = new FileInputStream(certFile);
			dis = new DataInputStream(fis);

			// DER 형태의 인증서를 얻어옴
			bytes = new byte[dis.available()];
			dis.readFully(bytes);
			baIn = new ByteArrayInputStream(bytes);
			x509Cert = x509CertificateInfo.loadCertificate(baIn);
		}catch(IOException e){
			if(bundle == null) {
				errorMSG = "[Sign_5030] 인증서 읽는 중 오류가 발생했습니다.";
		    } else {
		    	errorMSG = getBundleString("Sign_5030");
		    }
			LogUtil.writeStackTrace(logger, e);
			log("e", errorMSG+" CertPath=["+certName+"]",e); //Sign_5030
		}catch (Exception ex) {
			LogUtil.writeStackTrace(logger, ex);
			log("e", errorMSG+" CertPath=["+certName+"]",ex); //Sign_5030
		}finally{
			try{baIn.close();}catch(Exception ignore){}
			try{dis.close();}catch(Exception ignore){}
			try{fis.close();}catch(Exception ignore){}
		}
		return x509Cert;
	}
	/**
     * Encrypt
     * @param skey SEED SecretKey <p>
     *
     * @param iv input vector <p>
     *
     * @param msg Source Data <p>
     *
     * @return 암호화된 데이터
     *
     * @exception 암호화 중 오류가 발생할 경우
     * 내부적으로 에러로그를 찍고, 문제가 발생했음을 null을 반환한다.
     */
    public byte[] encrypt(SecretKey skey, byte[] iv, byte[] msg)
    {
        log("i"," Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "], msg=[" + Hex.dumpHex(msg)+ "]"); //Sign_1004

        try{
			return encrypt(skey,iv,msg,DataEncryptAlg);
        }catch(Exception e)
        {
        	if(bundle == null) {
				LogMSG = "[Sign_5031] 암호화 수행 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5031");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+" Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "]", e); //Sign_5031
        }
        return null;
    }
   /**
    * Data 암호화 기능을 수행한다.
    * 데이터 암호화
    * @param skey SEED SecretKey
    * @param iv input vector
    * @param msg Source Data
    * @param alg 암호화 Algorithm
    * @return 암호화된 데이터
    */
    public byte[] encrypt(SecretKey skey, byte[] iv, byte[] msg, String alg)
    {
        log("i"," Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"] msg=[" + Hex.dumpHex(msg)+ "]");

        try{
            	return iniCipher.Symmetric_encrypt(skey, iv, alg , msg);
        }catch(Exception e)
        {
        	if(bundle == null) {
				LogMSG = "[Sign_5031] 암호화 수행 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5031");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+" Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"]", e); //Sign_5031
        }
        return null;
    }
   /**
    * Data 암호화 기능을 수행한다.
    * 데이터 암호화
    * @param key SEED secretkey byte array
    * @param iv input vector byte array
    * @param msg Source Data byte array
    * @return byte array 암호화된 데이터
    */
    public byte[] encrypt(byte[] key, byte[] iv, byte[] msg)
    {
        log("i"," key=[****], iv=[" + Hex.dumpHex(iv) + "], msg=[" + Hex.dumpHex(msg)+ "]"); //Sign_1004

        try{
    				return encrypt(key, iv, msg,SessionKeyAlg);
        }catch(Exception e)
        {
        	if(bundle == null) {
				LogMSG = "[Sign_5031] 암호화 수행 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5031");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+" key=[****], iv=[" + Hex.dumpHex(iv) + "]", e); //Sign_5031
        }
        return null;
    }
   /**
    * Data 암호화 기능을 수행한다.
    * 데이터 암호화
    * @param key secretkey byte array
    * @param iv input vector byte array
    * @param msg Source Data byte array
    * @param alg 암호화 Algorithm
    * @return byte array 암호화된 데이터
    */
    public byte[] encrypt(byte[] key, byte[] iv, byte[] msg, String alg)
    {
        log("i"," key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"] msg=[" + Hex.dumpHex(msg)+ "]");

        try{
			return iniCipher.Symmetric_encrypt(key, iv, alg, SessionKeyAlg, msg);
        }catch(Exception e)
        {
        	if(bundle == null) {
				LogMSG = "[Sign_5031] 암호화 수행 중 오류가 발생했습니다.";
		    } else {
		    	LogMSG = getBundleString("Sign_5031");
		    }
        	LogUtil.writeStackTrace(logger, e);
            log("e",LogMSG+" key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"]", e); //Sign_5031
        }
        return null;
    }

    /**
     * Data 복호화 기능을 수행한다.
     * @param skey SecretKey
     * @param iv input vector
     * @param msg Source Data
     * @return 복호화된 데이터
     * @exception 복호화 중 오류가 발생할 경우
     * 내부적으로 에러로그를 찍고, 문제가 발생했음을 null을 반환한다.
     */
     public byte[] decrypt(SecretKey skey, byte[] iv, byte[] msg)
     {
         try{
        	 return decrypt(skey, iv, msg, DataEncryptAlg);
         }catch(Exception e)
         {
        	 if(bundle == null) {
					LogMSG = "[Sign_5032] 복호화 수행 중 오류가 발생했습니다.";
			    } else {
			    	LogMSG = getBundleString("Sign_5032");
			    }
        	 LogUtil.writeStackTrace(logger, e);
             log("e",LogMSG+" Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "], msg=[" + Hex.dumpHex(msg)+ "]",e); //Sign_5032
         }
         return null;
     }
    /**
     * Data 복호화 기능을 수행한다.
     * @param skey SecretKey
     * @param iv input vector
     * @param msg Source Data
     * @param alg 암호화 Algorithm
     * @return 복호화된 데이터
     * @exception 복호화 중 오류가 발생할 경우 내부적으로 에러로그를 찍고, 문제가 발생했음을 null을 반환한다.
     */
     public byte[] decrypt(SecretKey skey, byte[] iv, byte[] msg, String alg)
     {
         try{
        	 return iniCipher.Symmetric_decrypt(skey, iv, alg, msg);
         }catch(Exception e)
         {
        	 if(bundle == null) {
					LogMSG = "[Sign_5032] 복호화 수행 중 오류가 발생했습니다.";
			    } else {
			    	LogMSG = getBundleString("Sign_5032");
			    }
        	 LogUtil.writeStackTrace(logger, e);
             log("e",LogMSG+" Secretkey=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"] msg=[" + Hex.dumpHex(msg)+ "]",e); //Sign_5032
         }
         return null;
     }
     /**
      * Data 복호화 기능을 수행한다.
      * @param key secretkey byte array
      * @param iv input vector byte array
      * @param msg Source Data byte array
      * @return byte array 복호화된 데이터
      */
      public byte[] decrypt(byte[] key, byte[] iv, byte[] msg)
      {
          try{
    			return decrypt(key, iv, msg, SessionKeyAlg);
          }catch(Exception e)
          {
        	  if(bundle == null) {
  					LogMSG = "[Sign_5032] 복호화 수행 중 오류가 발생했습니다.";
  			     } else {
  				LogMSG = getBundleString("Sign_5032");
  			}
        	  LogUtil.writeStackTrace(logger, e);
              log("e",LogMSG+" key=[****], iv=[" + Hex.dumpHex(iv) + "], msg=[" + Hex.dumpHex(msg)+ "]",e); //Sign_5032
          }
          return null;
      }
     /**
      * Data 복호화 기능을 수행한다.
      * @param key secretkey byte array
      * @param iv input vector
      * @param msg Source Data
      * @param alg 암호화 Algorithm
      * @return 복호화된 데이터
      */
      public byte[] decrypt(byte[] key, byte[] iv, byte[] msg, String alg)
      {
          try{
		    return iniCipher.Symmetric_decrypt(key, iv, alg, msg);
          }catch(Exception e)
          {
        	  if(bundle == null) {
   					LogMSG = "[Sign_5032] 복호화 수행 중 오류가 발생했습니다.";
   			    } else {
   			    	LogMSG = getBundleString("Sign_5032");
   			    }
        	  LogUtil.writeStackTrace(logger, e);
              log("e",LogMSG+" key=[****], iv=[" + Hex.dumpHex(iv) + "],alg=["+alg+"] msg=[" + Hex.dumpHex(msg)+ "]",e); //Sign_5032
          }
          return null;
      }
      /**
       * get simple publicKey info
       * @param cert certificate <p>
       * @return base64 encoded simple public key info
       */
      public String getSimplePublicKeyInfo( X509Certificate cert) {
    	  byte[] simple_pk = x509CertificateInfo.getSimplePublicKeyInfo(cert);
    	  String b64_simple_pk = null;
    	  try {
  				b64_simple_pk = new String(Base64Util.encode(simple_pk));
  			}
  			catch (IOException exception) {
  				LogUtil.writeStackTrace(logger, exception);
  				log("e", exception.toString(), exception);
  			}
  			return b64_simple_pk;
      }
      public String getSimpleSignatureData() {
    	  byte[] simple_sd = pkcs7Manager.getSimpleSignatureData();
    	  String b64_simple_sd = null;
    	  try {
  				b64_simple_sd = new String(Base64Util.encode(simple_sd));
  			}
  			catch (IOException exception) {
  				LogUtil.writeStackTrace(logger, exception);
  				log("e", exception.toString(), exception);
  			}
  			return b64_simple_sd;
      }
      /**
       * 서명 해시 알고리즘 지정
       */
      public void setSignatureHashAlg( String alg ){
    	this.signatureHashAlg= alg;
      }
      /**
       * 서명 알고리즘 지정
       */
      public void setSignatureAlg( String alg ){
    	this.signatureAlg= alg;
      }
      /**
       * 세션키 암호화 mode 및 padding 설정
       * @param paddingaAndMod
       */
      public void setPaddingMod( String paddingaAndMod ){
    	  this.sessionKeyPadding = paddingaAndMod;
      }
      /**
       * Crypto change 및 verify module 변경
       * @param flag<p>
       */
      public void setChangeCryptoMode( boolean flag ){
          INISAFECore.setChangeMode(flag);
      }
      /**
       * Android 사용 세팅 설정.
       * @param isAndroid<p>
       */
      public void setAndroid( boolean isAndroid ){
    	  INISAFESign.isAndroid = isAndroid;
      }
      /**
       * Android 로깅 설정
       * @param isAndroidLog<p>
       */
      public void setAndroidLog( boolean isAndroidLog ){
    	  INISAFESign.isAndroidLog = isAndroidLog;
      }
      /**
       * vid 일치 여부 확인
       * @param cert<p>
       * @param ssn
       * @param vRandom
       * @return boolean
       */
      public boolean CheckVID (X509Certificate cert, String ssn, byte[] vRandom){
    	x509CertificateInfo x509 = new x509CertificateInfo();
    	try {
    		return x509.checkVID(cert, ssn, vRandom);
    	} catch (INICoreException e) {
    			log("e", e.toString(), e);
    	} catch (Exception e) {
    			log("e", e.toString(), e);
    	}
    	return false;
      }

	/**
	 * 로그 메시지 언어 설정기능<p>
	 * @param lang {@link <a href="http://kr.wikipedia.org/wiki/ISO_639-1" target=_blank>ISO639-1</a>}
	 * <ul>
	 * <li><code>KO</code> = 한국어</li>
	 * <li><code>EN</code> = 영어</li>
	 * <li><code>ZH</code> = 중국어</li>
	 * <li><code>JA</code> = 일본</li>
	 * <li><code>VI</code> = 베트남</li>
	 * <li><code>FR</code> = 프랑스어</li>
	 * </ul>
	 */
	public void setLogMsgLanguage(String lang)
	{
		LogMsgLang = lang;
	}
	/**
	 * 로그 메시지 encoding지정
	 *<p>
	 * @param encoding
	 * <ul>
	 * <li><code>KO</code> = euc-kr</li>
	 * <li><code>EN</code> = 영어</li>
	 * <li><code>ZH</code> = 중국어</li>
	 * <li><code>JA</code> = 일본</li>
	 * <li><code>VI</code> = 베트남</li>
	 * <li><code>FR</code> = 프랑스어</li>
	 * </ul>
	 */
	public void setLogMsgLanguageEncoding(String encoding)
	{
		LogMsgLanguageEncoding = encoding;
	}
	/**
	 * Message_[LogMsgLanguage] 정보를 읽어서 반환
	 * @param key value
	 * @return msg a value of  key <P>
	 */

	public static String getBundleString(String key)
	{
		String msg = null;
		try {
			msg = new String(bundle.getString(key).getBytes("8859_1"), LogMsgLanguageEncoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * 로그 데이터 입력
	 * mode d : DEBUG
	 * mode e : ERROR
	 * mode i : INFO
	 * mode v : NOTICE
	 * mode w : WARNING
	 * @param mode type<p>[d e i v w]
	 * @param msg message <p>
	 * @param tw throwable <p>
	 */
	public static void log(String mode, String msg, Throwable tw){
		if(isAndroidLog) return;
		if( mode.equals("d") ) {
			logger.debug(msg, tw);
		}else if( mode.equals("i") ) {
			logger.info(msg, tw);
		}else if( mode.equals("e") ) {
			logger.error(msg, tw);
		}else if( mode.equals("v") ) {
			logger.notice(msg, tw);
		}else if( mode.equals("w") ) {
			logger.warn(msg, tw);
		}
	}
	/**
	 * 로그 데이터 입력
	 * mode d : DEBUG
	 * mode e : ERROR
	 * mode i : INFO
	 * mode v : NOTICE
	 * mode w : WARNING
	 * @param mode type<p>[d e i v w]
	 * @param msg message <p>
	 */
	public static void log(String mode, String msg) {
		if(isAndroidLog) return;
		if( mode.equals("d") ) {
			logger.debug(msg);
		}else if( mode.equals("i") ) {
			logger.info(msg);
		}else if( mode.equals("e") ) {
			logger.error(msg);
		}else if( mode.equals("v") ) {
			logger.notice(msg);
		}else if( mode.equals("w") ) {
			logger.warn(msg);
		}
	}
    /**
    * <p>* Authenticated Attribute를 포함한 전자서명 데이터를 생성한다</p>
    * @param certPath		the Cert Path
    * @param prvPath		the Private Key Path
    * @param prvPW 			the Private Key Password
    * @param plainData		the originate plain bytes
    */
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData) throws Exception {
	   return getPKCS7Manager().authSign(certPath, prvPath, prvPW, plainData, signatureHashAlg, signatureAlg);
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String signTime) throws Exception {
	   return getPKCS7Manager().authSign(certPath, prvPath, prvPW, plainData, signatureHashAlg, signatureAlg, signTime);
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, boolean b64) throws Exception {
       byte[] pkcs7 = authSign(certPath, prvPath, prvPW, plainData);
       if(b64){
           pkcs7 = Base64Util.encode(pkcs7);
       }
       return pkcs7;
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String signTime, boolean b64) throws Exception {
       byte[] pkcs7 = authSign(certPath, prvPath, prvPW, plainData, signTime);
       if(b64){
           pkcs7 = Base64Util.encode(pkcs7);
       }
       return pkcs7;
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String sigHashAlg, String signatureAlg) throws Exception {
	   return getPKCS7Manager().authSign(certPath, prvPath, prvPW, plainData, sigHashAlg, signatureAlg);
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String sigHashAlg, String signatureAlg, boolean b64) throws Exception {
       byte[] pkcs7 = authSign(certPath, prvPath, prvPW, plainData,  sigHashAlg, signatureAlg);
       if(b64){
           pkcs7 = Base64Util.encode(pkcs7);
       }
       return pkcs7;
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String sigHashAlg, String signatureAlg, String signTime) throws Exception {
	   return getPKCS7Manager().authSign(certPath, prvPath, prvPW, plainData, sigHashAlg, signatureAlg, signTime);
   }
   public byte[] authSign(String certPath, String prvPath, String prvPW, byte[] plainData, String sigHashAlg, String signatureAlg, String signTime, boolean b64) throws Exception {
       byte[] pkcs7 = authSign(certPath, prvPath, prvPW, plainData,  sigHashAlg, signatureAlg, signTime);
       if(b64){
           pkcs7 = Base64Util.encode(pkcs7);
       }
       return pkcs7;
   }
   /**
    * 초기화된 전자서명 값을 가져 온다.
    * @return PKCS7 SignedData
    */
   public byte[] getPKCS7SignedData() {
	   return getPKCS7Manager().getPKCS7SignedData();
   }
   /**
    * <b><font color="red">[Envelop 전자서명 기능 지원]</font></b><br>
    * 본 기능은 Client가 서명 생성시 content info가 제거된 상태의 값을 전달하는 경우 사용가능하도록 지원하는 기능 입니다. <br>
	* EnvelopedData에 ContentType을 추가하여 반환한다.<br>
	* @param envelopdata ContentType이 없는 EnvelopedData<p>
	*/
   public byte[] envelop_addContentType(byte[] envelopdata) throws Exception {
	   return getPKCS7Manager().envelop_addContentType(envelopdata);
   }
   /**
    * EnvelopedData에서 ContentType을 제거하여 반환한다.<br>
    * @param envelopdata ContentType이 포함된 EnvelopedData<p>
    */
   public byte[] envelop_removeContentType(byte[] envelopdata) throws Exception {
	   return getPKCS7Manager().envelop_removeContentType(envelopdata);
   }
   /**
    * 서명 연산에 영향을 주는 설정값을 직접 설정한다. 설정파일에 정의되어 있는 값중<br>
    * <b>inisafesign.signatureHashAlg=SHA1</b> 해당 로직을 지원 하기 위한 부분입니다.<br>
    * 잘못된 값이 설정시 서버측에서 전자서명,검증의 문제가 발생합니다.  <br>
    * @param name Property 상수값
    * @param value Property 값
    */
   public void setProperty(String name, String value) {
	   getPKCS7Manager().setProperty(name, value);
   }
   /**
    * unauthenticatedAttribute 정보에서 CipherAttribute 객체를 생성하는 함수.
    * ciphermode : ([0] = AES256이고 [1]=AES128) 이다.
    * @param attrValue unauthenticatedAttribute 이고 암호화된 상태값이 들은 byte array 이다.
    * @param signTime 데이터 서명생성 timestamp
    * @param ciphermode 복호화시 대칭키 암호화 알고리즘은 설정하다.
    * @return unauthenticatedAttribute 복호화 값
    */
   public byte[] getCipherAttribute(byte[] attrValue, String signTime,int ciphermode) {
	   return getPKCS7Manager().doCipherAttribute(attrValue, signTime,ciphermode);
   }
   /**
    * unauthenticatedAttribute 정보에서 CipherAttribute 객체를 생성하는 함수.
    * ciphermode : ([0] = AES256이고 [1]=AES128) 이다.
    * @param attrValue unauthenticatedAttribute 이고 암호화된 상태값이 들은 byte array 이다.
    * @param signTime 데이터 서명생성 timestamp
    * @param ciphermode 복호화시 대칭키 암호화 알고리즘은 설정하다.
    * @return unauthenticatedAttribute 복호화 값
    */
   public byte[] getCipherAttribute(byte[] attrValue, Date signTime,int ciphermode) {
	   return getPKCS7Manager().doCipherAttribute(attrValue, signTime, ciphermode);
   }
   /**
    * Unauthenticated Key 모드 Client Random 항목<br>
    * @return <code>1.3.6.1.4.1.7150.3.1</code> String 값.<br>
    */
   public String getLordaraRandomOID() {
	   return "1.3.6.1.4.1.7150.3.1";
   }
   /**
    * Unauthenticated Key 모드 추가정보<br>
    * @return <code>1.3.6.1.4.1.7150.3.2</code> String 값.<br>
    */
   public String getLordaraAdditionalInfoOID() {
	   return "1.3.6.1.4.1.7150.3.2";
   }
}
