/*
 * STAND-IN for the maker's CMS/PKCS#7 manager (com.lordara.core.wrapper.pkcs.pkcs7), which can't
 * be had. Written from its callers in src/main; the real work is BouncyCastle's.
 *
 * Signed data: CMS SignedData in a ContentInfo, DER, content attached, signer certificate included.
 *  - sign: a direct signature over the content; the signing time rides as an unsigned signingTime.
 *  - authSign: signed attributes contentType, messageDigest, signingTime.
 *  - addSign: one more signer on existing signed data (DER, or PEM/Base64 text).
 *  - time strings are yyyy/MM/dd/HH:mm:ss in the machine's time zone.
 *  - the KFTC form is the SignedData without its ContentInfo.
 * Enveloped data: CMS EnvelopedData in a ContentInfo, content in SEED/CBC/PKCS5Padding, session key
 * wrapped with RSA PKCS#1 v1.5, or RSAES-OAEP when the padding names OAEP.
 * Client attributes: 1.3.6.1.4.1.7150.3.1 (OCTET STRING random) and 1.3.6.1.4.1.7150.3.2
 * (SEQUENCE OF SEQUENCE { UTF8String name, UTF8String value }) among the unsigned attributes.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.FileHandler;
import com.lordara.core.x509.x509CertificateInfo;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.operator.jcajce.JceGenericKey;
import org.bouncycastle.util.CollectionStore;

public class PKCS7Manager {

	private static final String TIME_FORMAT = "yyyy/MM/dd/HH:mm:ss";
	private static final ASN1ObjectIdentifier RANDOM_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.7150.3.1");
	private static final ASN1ObjectIdentifier ADDITIONAL_INFO_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.7150.3.2");

	private final Properties properties = new Properties();
	private int version = 1;
	private byte[] signedDataBytes = null;
	private CMSSignedData parsed = null;
	private byte[] envelopedIV = null;
	private SecretKey envelopedSK = null;

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public void setVersion(int version) {
		this.version = version;
	}

	// ------------------------------------------------------------------ creating signed data

	public byte[] sign(String certPath, String privPath, String password, byte[] data, String hashAlg, String signAlg, String signTime) throws INICoreException {
		return generate(x509CertificateInfo.loadCertificateFromFile(certPath), keyFromFile(privPath, password), data, hashAlg, signAlg, signTime, false, null);
	}

	public byte[] sign(byte[] cert, String privPath, String password, byte[] data, String hashAlg, String signAlg, String signTime) throws INICoreException {
		return generate(x509CertificateInfo.loadCertificate(cert), keyFromFile(privPath, password), data, hashAlg, signAlg, signTime, false, null);
	}

	public byte[] sign(X509Certificate cert, String privPath, String password, byte[] data, String hashAlg, String signAlg) throws INICoreException {
		return generate(cert, keyFromFile(privPath, password), data, hashAlg, signAlg, null, false, null);
	}

	public byte[] sign(byte[] cert, byte[] privKey, String password, byte[] data, String hashAlg, String signAlg, String signTime) throws INICoreException {
		return generate(x509CertificateInfo.loadCertificate(cert), INIHandlerKeyPair.loadPrivateKey(privKey, password), data, hashAlg, signAlg, signTime, false, null);
	}

	public byte[] authSign(String certPath, String privPath, String password, byte[] data, String hashAlg, String signAlg) throws INICoreException {
		return authSign(certPath, privPath, password, data, hashAlg, signAlg, null);
	}

	public byte[] authSign(String certPath, String privPath, String password, byte[] data, String hashAlg, String signAlg, String signTime) throws INICoreException {
		return generate(x509CertificateInfo.loadCertificateFromFile(certPath), keyFromFile(privPath, password), data, hashAlg, signAlg, signTime, true, null);
	}

	public byte[] addSign(String certPath, String privPath, String password, byte[] p7SignedData) throws INICoreException {
		return addSign(x509CertificateInfo.loadCertificateFromFile(certPath), keyFromFile(privPath, password), p7SignedData);
	}

	public byte[] addSign(String certPath, String privPath, String password, String p7SignedDataPem) throws INICoreException {
		return addSign(certPath, privPath, password, p7SignedDataPem.getBytes());
	}

	public byte[] addSign(byte[] cert, byte[] privKey, String password, byte[] p7SignedData) throws INICoreException {
		return addSign(x509CertificateInfo.loadCertificate(cert), INIHandlerKeyPair.loadPrivateKey(privKey, password), p7SignedData);
	}

	public byte[] addSign(X509Certificate cert, String privPath, String password, byte[] p7SignedData) throws INICoreException {
		return addSign(cert, keyFromFile(privPath, password), p7SignedData);
	}

	/** Signs like sign() and returns the KFTC form (no ContentInfo). */
	public byte[] eb_sign(X509Certificate cert, byte[] encryptedKey, String password, byte[] data, String hashAlg, String signAlg) throws INICoreException {
		return removeContentInfo(generate(cert, INIHandlerKeyPair.loadPrivateKey(encryptedKey, password), data, hashAlg, signAlg, null, false, null),
				CMSObjectIdentifiers.signedData);
	}

	private byte[] addSign(X509Certificate cert, PrivateKey key, byte[] p7SignedData) throws INICoreException {
		byte[] der = p7SignedData;
		if (der.length > 0 && der[0] != 0x30) {
			try {
				der = Base64Util.decode(new String(p7SignedData, "US-ASCII").replaceAll("-----[A-Z0-9 ]+-----", "").getBytes("US-ASCII"));
			} catch (Exception e) {
				throw new INICoreException(e);
			}
		}
		CMSSignedData existing = parse(der);
		return generate(cert, key, (byte[]) existing.getSignedContent().getContent(), "SHA256", "RSA15", null, false, existing);
	}

	private static PrivateKey keyFromFile(String path, String password) throws INICoreException {
		return INIHandlerKeyPair.loadPrivateKey(FileHandler.readFile(path), password);
	}

	private byte[] generate(X509Certificate cert, PrivateKey key, byte[] data, String hashAlg, String signAlg,
			String signTime, boolean authenticated, CMSSignedData existing) throws INICoreException {
		try {
			String signatureName = signatureName(properties.getProperty("inisafesign.signatureHashAlg", hashAlg),
					properties.getProperty("inisafesign.signatureAlg", signAlg));
			Date time = (signTime == null || signTime.length() == 0) ? new Date() : new SimpleDateFormat(TIME_FORMAT).parse(signTime);
			final Attribute signingTime = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time)));

			JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(INISAFECore.PROVIDER).build());
			if (authenticated) {
				builder.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
					public AttributeTable getAttributes(Map params) {
						ASN1EncodableVector v = new ASN1EncodableVector();
						v.add(new Attribute(CMSAttributes.contentType, new DERSet((ASN1ObjectIdentifier) params.get(CONTENT_TYPE))));
						v.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString((byte[]) params.get(DIGEST)))));
						v.add(signingTime);
						return new AttributeTable(v);
					}
				});
			} else {
				builder.setDirectSignature(true);
			}

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			Set<X509CertificateHolder> certs = new LinkedHashSet<X509CertificateHolder>();
			if (existing != null) {
				generator.addSigners(existing.getSignerInfos());
				certs.addAll(existing.getCertificates().getMatches(null));
			}
			certs.add(new JcaX509CertificateHolder(cert));
			generator.addCertificates(new CollectionStore<X509CertificateHolder>(certs));
			SignerInfoGenerator signer = builder.build(new JcaContentSignerBuilder(signatureName).setProvider(INISAFECore.PROVIDER).build(key), cert);
			// a direct signature (no signed attributes) with the signing time among the unsigned attributes
			generator.addSignerInfoGenerator(authenticated ? signer
					: new SignerInfoGenerator(signer, null, new SimpleAttributeTableGenerator(new AttributeTable(signingTime))));
			CMSSignedData signed = generator.generate(new CMSProcessableByteArray(data), true);

			// the version given with setVersion is the one written
			ASN1Sequence seq = ASN1Sequence.getInstance(signed.toASN1Structure().getContent());
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(version));
			for (int i = 1; i < seq.size(); i++) {
				v.add(seq.getObjectAt(i));
			}
			return new ContentInfo(CMSObjectIdentifiers.signedData, new DERSequence(v)).getEncoded(ASN1Encoding.DER);
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			INISAFECore.coreLog("signed data not made", e);
			throw new INICoreException(e);
		}
	}

	/** SHA1, SHA-1, SHA256, SHA-256 (384 and 512 likewise) to the JCA name */
	private static String jcaHash(String hashAlg) throws INICoreException {
		String bits = hashAlg == null ? "" : hashAlg.trim().toUpperCase().replace("-", "");
		if (bits.equals("SHA1") || bits.equals("SHA256") || bits.equals("SHA384") || bits.equals("SHA512")) {
			return "SHA-" + bits.substring(3);
		}
		throw new INICoreException("unknown hash algorithm: " + hashAlg);
	}

	private static String signatureName(String hashAlg, String signAlg) throws INICoreException {
		String hash = jcaHash(hashAlg).replace("-", "");
		if ("RSA15".equalsIgnoreCase(signAlg) || "PKCS1v1.5SHA1".equalsIgnoreCase(signAlg)) {
			return hash + "WITHRSA";
		}
		if ("RSAPSS".equalsIgnoreCase(signAlg)) {
			return hash + "WITHRSAANDMGF1";
		}
		throw new INICoreException("unknown signature algorithm: " + signAlg);
	}

	// ------------------------------------------------------------------ reading and verifying

	private static CMSSignedData parse(byte[] data) throws INICoreException {
		try {
			ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(data));
			if (!CMSObjectIdentifiers.signedData.equals(info.getContentType())) {
				throw new INICoreException("not SignedData: " + info.getContentType());
			}
			CMSSignedData signed = new CMSSignedData(info);
			signed.getSignerInfos();
			return signed;
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	/** Keeps and parses the data; it never throws, and data that is no SignedData leaves nothing to read. */
	public void setSignedData(byte[] data) {
		signedDataBytes = data;
		try {
			parsed = parse(data);
		} catch (Exception e) {
			INISAFECore.coreLog("signed data not parsed", e);
			parsed = null;
		}
	}

	public boolean verify(byte[] data) throws INICoreException {
		return verify(data, false);
	}

	/**
	 * Checks every signer against its certificate; with auth, every signer must carry signed attributes.
	 * A bad signature is false; data that is no SignedData throws.
	 */
	public boolean verify(byte[] data, boolean auth) throws INICoreException {
		CMSSignedData signed = parse(data);
		signedDataBytes = data;
		parsed = signed;
		Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
		if (signers.isEmpty()) {
			return false;
		}
		for (SignerInformation signer : signers) {
			Collection<X509CertificateHolder> certs = signed.getCertificates().getMatches(signer.getSID());
			if ((auth && signer.getSignedAttributes() == null) || certs.isEmpty()) {
				return false;
			}
			try {
				// the signature does not cover unsigned attributes; BouncyCastle refuses an unsigned signingTime
				if (!SignerInformation.replaceUnsignedAttributes(signer, null).verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(INISAFECore.PROVIDER).build(certs.iterator().next()))) {
					return false;
				}
			} catch (CMSException e) {
				INISAFECore.coreLog("signature not verified", e);
				return false;
			} catch (Exception e) {
				throw new INICoreException(e);
			}
		}
		return true;
	}

	public byte[] getSignedData() {
		return signedDataBytes;
	}

	public byte[] getPKCS7SignedData() {
		try {
			return parsed == null ? null : parsed.toASN1Structure().getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			return null;
		}
	}

	public int getSignedDataObjectVersion() {
		return parsed == null ? 0 : parsed.getVersion();
	}

	public Enumeration getSignedDataObjectCertificates() {
		Vector<X509Certificate> certs = new Vector<X509Certificate>();
		if (parsed != null) {
			for (Object holder : parsed.getCertificates().getMatches(null)) {
				try {
					certs.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) holder));
				} catch (Exception e) {
					INISAFECore.coreLog("certificate not read", e);
				}
			}
		}
		return certs.elements();
	}

	public byte[] getbyteData() {
		return parsed == null || parsed.getSignedContent() == null ? null : (byte[]) parsed.getSignedContent().getContent();
	}

	public String getData() {
		byte[] data = getbyteData();
		return data == null ? null : new String(data);
	}

	private SignerInformation firstSigner() {
		if (parsed == null) {
			return null;
		}
		Iterator<SignerInformation> it = parsed.getSignerInfos().getSigners().iterator();
		return it.hasNext() ? it.next() : null;
	}

	private static String signingTime(SignerInformation signer) {
		Attribute time = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
		if (time == null && signer.getUnsignedAttributes() != null) {
			time = signer.getUnsignedAttributes().get(CMSAttributes.signingTime);
		}
		return time == null ? null : new SimpleDateFormat(TIME_FORMAT).format(Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate());
	}

	public String getSigningTime() {
		SignerInformation signer = firstSigner();
		return signer == null ? null : signingTime(signer);
	}

	public List getSigningTimes() {
		List<String> times = new ArrayList<String>();
		if (parsed != null) {
			for (SignerInformation signer : parsed.getSignerInfos().getSigners()) {
				times.add(signingTime(signer));
			}
		}
		return times;
	}

	/** 0 certificate, 1 content, 2 signature, 3 algorithm (0 RSA15, 1 RSAPSS, 2 ECDSA), of the first signer */
	public ArrayList getSignatureObject() throws INICoreException {
		SignerInformation signer = firstSigner();
		if (signer == null) {
			throw new INICoreException("no signed data has been read");
		}
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			Collection<X509CertificateHolder> certs = parsed.getCertificates().getMatches(signer.getSID());
			list.add(certs.isEmpty() ? null : new JcaX509CertificateConverter().getCertificate(certs.iterator().next()));
		} catch (Exception e) {
			throw new INICoreException(e);
		}
		list.add(getbyteData());
		list.add(signer.getSignature());
		String alg = signer.getEncryptionAlgOID();
		list.add(Integer.valueOf(alg.equals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId()) ? 1 : alg.startsWith("1.2.840.10045") ? 2 : 0));
		return list;
	}

	public byte[] getSimpleSignatureData() {
		SignerInformation signer = firstSigner();
		return signer == null ? null : signer.getSignature();
	}

	private ASN1Encodable unsignedValue(ASN1ObjectIdentifier oid) {
		SignerInformation signer = firstSigner();
		Attribute attr = signer == null || signer.getUnsignedAttributes() == null ? null : signer.getUnsignedAttributes().get(oid);
		return attr == null ? null : attr.getAttrValues().getObjectAt(0);
	}

	public byte[] getPrivatekeyR() {
		ASN1Encodable random = unsignedValue(RANDOM_OID);
		return random == null ? null : ASN1OctetString.getInstance(random).getOctets();
	}

	public byte[] getUnauthenticateAttributes() {
		SignerInformation signer = firstSigner();
		try {
			return signer == null || signer.getUnsignedAttributes() == null ? null
					: new DERSet(signer.getUnsignedAttributes().toASN1EncodableVector()).getEncoded();
		} catch (Exception e) {
			return null;
		}
	}

	public HashMap getUnauthenticateAttributeValue() {
		ASN1Encodable info = unsignedValue(ADDITIONAL_INFO_OID);
		if (info == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (ASN1Encodable item : ASN1Sequence.getInstance(info)) {
			ASN1Sequence pair = ASN1Sequence.getInstance(item);
			map.put(((ASN1String) pair.getObjectAt(0)).getString(), ((ASN1String) pair.getObjectAt(1)).getString());
		}
		return map;
	}

	/** signTime, contentInfo and every name of the client's additional information */
	public Properties getDataProperties() {
		Properties props = new Properties();
		String signTime = getSigningTime();
		String content = getData();
		if (signTime != null) {
			props.setProperty("signTime", signTime);
		}
		if (content != null) {
			props.setProperty("contentInfo", content);
		}
		Map info = getUnauthenticateAttributeValue();
		if (info != null) {
			props.putAll(info);
		}
		return props;
	}

	/**
	 * Decrypts a client attribute: AES/CBC/PKCS5Padding, mode 0 AES-256, 1 AES-128; key = the first
	 * 32 or 16 bytes of SHA-256(signTime), IV = its last 16 bytes. null on failure.
	 */
	public byte[] doCipherAttribute(byte[] value, String signTime, int mode) {
		try {
			if (mode != 0 && mode != 1) {
				throw new INICoreException("unknown cipher mode: " + mode);
			}
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(signTime.getBytes("UTF-8"));
			return new INICipher().Symmetric_decrypt(Arrays.copyOf(hash, mode == 0 ? 32 : 16), Arrays.copyOfRange(hash, 16, 32),
					"AES/CBC/PKCS5Padding", value);
		} catch (Exception e) {
			INISAFECore.coreLog("cipher attribute not decrypted", e);
			return null;
		}
	}

	public byte[] doCipherAttribute(byte[] value, Date signTime, int mode) {
		return doCipherAttribute(value, new SimpleDateFormat(TIME_FORMAT).format(signTime), mode);
	}

	// ------------------------------------------------------------------ ContentInfo (KFTC form)

	public byte[] addContentType(byte[] signedData) throws INICoreException {
		return addContentInfo(signedData, CMSObjectIdentifiers.signedData);
	}

	public byte[] removeContentType(byte[] signedData) throws INICoreException {
		return removeContentInfo(signedData, CMSObjectIdentifiers.signedData);
	}

	public byte[] envelop_addContentType(byte[] envelopedData) throws INICoreException {
		return addContentInfo(envelopedData, CMSObjectIdentifiers.envelopedData);
	}

	public byte[] envelop_removeContentType(byte[] envelopedData) throws INICoreException {
		return removeContentInfo(envelopedData, CMSObjectIdentifiers.envelopedData);
	}

	/** Throws unless content is a SignedData or EnvelopedData, as type says. */
	private static ASN1Encodable checkContent(ASN1ObjectIdentifier type, ASN1Encodable content) {
		return type.equals(CMSObjectIdentifiers.signedData) ? SignedData.getInstance(content) : EnvelopedData.getInstance(content);
	}

	private static byte[] addContentInfo(byte[] data, ASN1ObjectIdentifier type) throws INICoreException {
		try {
			ASN1Primitive content = ASN1Primitive.fromByteArray(data);
			checkContent(type, content);
			return new ContentInfo(type, content).getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	private static byte[] removeContentInfo(byte[] data, ASN1ObjectIdentifier type) throws INICoreException {
		try {
			ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(data));
			if (!type.equals(info.getContentType())) {
				throw new INICoreException("ContentInfo does not hold " + type);
			}
			checkContent(type, info.getContent());
			return info.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	// ------------------------------------------------------------------ enveloped data

	public byte[] envelop_encrypt(byte[] target, X509Certificate cert, String padding, String hashAlg) throws INICoreException {
		byte[] iv = new byte[16];
		byte[] sk = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(iv);
		random.nextBytes(sk);
		return envelop_encrypt(target, cert, iv, sk, padding, hashAlg);
	}

	public byte[] envelop_encrypt(byte[] target, X509Certificate cert, byte[] iv, byte[] sk, String padding, String hashAlg) throws INICoreException {
		try {
			final SecretKey key = new SecretKeySpec(sk, "SEED");
			final Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", INISAFECore.PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			final AlgorithmIdentifier contentAlg = new AlgorithmIdentifier(CMSAlgorithm.SEED_CBC, new DEROctetString(iv));
			OutputEncryptor encryptor = new OutputEncryptor() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return contentAlg;
				}

				public OutputStream getOutputStream(OutputStream out) {
					return new CipherOutputStream(out, cipher);
				}

				public GenericKey getKey() {
					return new JceGenericKey(contentAlg, key);
				}
			};
			JceKeyTransRecipientInfoGenerator recipient;
			if (padding != null && padding.toUpperCase().indexOf("OAEP") >= 0) {
				String hash = jcaHash(hashAlg);
				recipient = new JceKeyTransRecipientInfoGenerator(cert, new JcaAlgorithmParametersConverter().getAlgorithmIdentifier(
						PKCSObjectIdentifiers.id_RSAES_OAEP, new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), PSource.PSpecified.DEFAULT)));
			} else {
				recipient = new JceKeyTransRecipientInfoGenerator(cert);
			}
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(recipient.setProvider(INISAFECore.PROVIDER));
			byte[] out = generator.generate(new CMSProcessableByteArray(target), encryptor).toASN1Structure().getEncoded(ASN1Encoding.DER);
			envelopedIV = iv.clone();
			envelopedSK = key;
			return out;
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			INISAFECore.coreLog("enveloped data not made", e);
			throw new INICoreException(e);
		}
	}

	public byte[] envelop_decrypt(byte[] envelopedData, String certPath, String privPath, String password, String hashAlg) throws INICoreException {
		return envelop_decrypt(envelopedData, x509CertificateInfo.loadCertificateFromFile(certPath), keyFromFile(privPath, password), hashAlg);
	}

	/** Finds the recipient by the certificate; the key transport's own parameters say which padding was used. */
	public byte[] envelop_decrypt(byte[] envelopedData, X509Certificate cert, PrivateKey key, String hashAlg) throws INICoreException {
		try {
			RecipientInformation recipient = new CMSEnvelopedData(envelopedData).getRecipientInfos().get(new JceKeyTransRecipientId(cert));
			if (recipient == null) {
				throw new INICoreException("no recipient for " + cert.getSubjectX500Principal());
			}
			return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(INISAFECore.PROVIDER));
		} catch (INICoreException e) {
			throw e;
		} catch (Exception e) {
			INISAFECore.coreLog("enveloped data not decrypted", e);
			throw new INICoreException(e);
		}
	}

	public byte[] get_envelopedDataIVdata() {
		return envelopedIV;
	}

	public SecretKey get_envelopedDataSKdata() {
		return envelopedSK;
	}
}
