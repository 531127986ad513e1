package WelveVex;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

/** 
 * Certificate store backed by a PKCS12 file, holding certificates and private key entries. 
 */ 
public class Pkcs12KeyStore extends CertificateStoreBase{
	protected Pkcs12KeyStore(){
	}
	
	protected Pkcs12KeyStore(boolean fallbackToFirst){
		this.fallbackToFirst = fallbackToFirst;
	}
	
	private Vector entries = new Vector();
	private String keyOid = "";
	
	public boolean fallbackToFirst = false;
	
	@Override
	public void storeEntry(int storeType, byte[] encodedData, String password){
		this.password = password;
		this.encodedData = StringUtil.copyOf(encodedData);
		this.storeType = storeType;		
		
		if (storeType == 2){
			byte[] bytes = CertificateUtil.readFileBytes(StringUtil.bytesToStringTrimNul(encodedData));
			if (bytes == null || bytes.length == 0) return;
			encodedData = bytes;			
		}else if (encodedData.length == 0) return;
		
		if (!StringUtil.hasHighBit(encodedData)) encodedData = StringUtil.transformBytes(1, encodedData);
		
		try{
			parseStore(encodedData);
		}catch(ApiException ex){
			throw new ApiException(ex, "Cannot open certificate store: Invalid format or the specified password is not correct.");
		}
	}
	
	private void parseStore(byte[] encodedData) throws ApiException{
		Pkcs12Pfx containerInfo = new Pkcs12Pfx();				
		containerInfo.decode(encodedData);		
		SequenceElement authSafes = new SequenceElement();
		
		if (containerInfo.authSafe.content.child instanceof ChunkedDecoder){
			authSafes.decode(((ChunkedDecoder)containerInfo.authSafe.content.child).data);
		}
		
		for (int z = 0; z < authSafes.childCount(); z++){
			CmsParser sc = (CmsParser)authSafes.childAt(z);
			
			if (sc.content.child instanceof ChunkedDecoder){							
				parseSafeContents(((ChunkedDecoder)sc.content.child).data);
			}else if (sc.content.child instanceof Pkcs7EncryptedData){				
				Pkcs7EncryptedData encInfo = (Pkcs7EncryptedData)sc.content.child;
				String oid = encInfo.content.algorithm.oidReader.oid;						
				BerDecoder algoParams = encInfo.content.algorithm.params;											
				parseSafeContents(decryptWithFallback(encInfo.content.encrypted.data, oid, algoParams));
			}
		}
	}
	
	private void parseSafeContents(byte[] encodedData){
		SafeContentsSeq sc = new SafeContentsSeq();
		sc.decode(encodedData);
		
		for (int i = 0; i < sc.childCount(); i++){
			EncryptedContentParser sb = (EncryptedContentParser)sc.childAt(i);
			
			if (sb.content.child instanceof CmsContentInfo){
				CmsContentInfo bagInfo = (CmsContentInfo)sb.content.child;
				if (bagInfo.contentTypeOid.oid.equals("1.2.840.113549.1.9.22.1")){										
					Asn1Object cert = new Asn1Object();
					cert.decode(((Asn1OctetString)bagInfo.content.child).data);
					FileHashes b = new FileHashes();
					b.text = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.21");											
					b.bytes = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.20");											
					b.source = cert;
					certificates.add(b);
				}
			}else if (sb.content.child instanceof EncryptedKeyInfo){
				ImportSpec ke = new ImportSpec();
				ke.schema = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.21");											
				ke.table = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.20");
				ke.schemaRef = (EncryptedKeyInfo)sb.content.child; 
				entries.add(ke);							
			}else if (sb.content.child instanceof PrivateKeyInfoDecoder){
				ImportSpec ke = new ImportSpec();
				ke.schema = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.21");											
				ke.table = findAttribute(sb.attributes.children, "1.2.840.113549.1.9.20");
				ke.tableRef = (PrivateKeyInfoDecoder)sb.content.child; 
				entries.add(ke);							
			}
		}
	}
	
	private String findAttribute(Vector attrs, String oid){
		for (int i = 0; i < attrs.size(); i++){
			Asn1Attribute attr = (Asn1Attribute)attrs.get(i);
			if (!attr.type.oid.equals(oid)) continue;										
			BerDecoder attrValue = attr.values.childAt(0);	
			byte[] encodedData = attrValue.data;
			
			if (oid.equals("1.2.840.113549.1.9.21") && attrValue.tag == 0x04){											
				return "" + StringUtil.readIntBigEndian(encodedData, 0, encodedData.length);
			}else if (oid.equals("1.2.840.113549.1.9.20") && attrValue.tag == 0x1e){	
				String obj = StringUtil.toStringCharset(encodedData, "UTF-16BE");
				while (obj.length() > 0 && obj.charAt(obj.length() - 1) == '\0') obj = obj.substring(0, obj.length() - 1);
				return obj;							
			}					
		}				
		
		return "";
	}
	
	@Override
	public String encodeValue(String alias, byte[] serialNumber){
		FileHashes b = null;
		
		for (int i = 0; i < certificates.size(); i++){
			FileHashes bag = (FileHashes)certificates.get(i);															
			
			if (alias.equals("*")) b = bag; 
			else if ((CertificateUtil.normalize(getSubjectName(bag.source)).indexOf(CertificateUtil.normalize(alias)) > -1))
				b = bag;
			if (StringUtil.bytesEqual(serialNumber, this.getCertificateBytes(bag.source)))
				b = bag;
		}
		
		if (b == null) return "";
		return getPublicKeyAlgorithm(b.source);
	}
	
	private byte[] decryptWithFallback(byte[] encodedData, String oid, BerDecoder algoParams){
		byte[] sz = decryptPbe(encodedData, oid, algoParams);
		
		if ((this.password.equals("") || this.password.equals("\u0000")) && !AsnOutput.isPaddingValid(sz)){
			String old = this.password;
			
			try{
				if (this.password.equals("")) this.password = "\u0000";
				else this.password = "";
				byte[] szPadTest = decryptPbe(encodedData, oid, algoParams);
				if (AsnOutput.isPaddingValid(szPadTest)) sz = szPadTest;
			}catch(Exception ex){
				return sz;
			}finally{
				this.password = old;
			}
		}
		
		return sz;
	}
	
	private byte[] decryptPbe(byte[] encodedData, String oid, BerDecoder bd) {
		byte[] destVal = null;
		
		if (oid.equals("1.2.840.113549.1.5.13")){
			// PBES 2
			
			AsnOutput algoParams = new AsnOutput(bd.data);
			AsnOutput algBlock = algoParams.element(0).element(1);
			byte[] salt = algBlock.asBytes();
			int iterations = algBlock.asInt();
			String hashOid = algBlock.asObject().asOid();					
			AsnOutput cipherInfo = algoParams.element(1);
			String algoOid = cipherInfo.asOid();		
			byte[] szSeed = cipherInfo.asBytes();
	
			if (hashOid.equals("1.2.840.113549.2.9")){
				String algorithmName = "hmacsha256";
				
				if (algoOid.equals("2.16.840.1.101.3.4.1.42")) algoOid = "AES-256-CBC"; 
				else if (algoOid.equals("2.16.840.1.101.3.4.1.2")) algoOid = "AES-128-CBC";
				else if (algoOid.equals("1.2.840.113549.3.7")) algoOid = "DES-EDE3-CBC";								
				
				else throw new ApiException(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, oid=" + algoOid); 
				
				destVal = CertificateUtil.decryptPbes2(encodedData, password, algoOid, salt, false, algorithmName, iterations, szSeed);
			}else throw new ApiException(271, "Cannot open certificate store: The specified hash algorithm is not supported for PBES2, oid=" + hashOid);
		}else{
			// PBES 1
			
			int flags = 0;
			
			if (oid.equals("1.2.840.113549.1.12.1.1")) flags = 128; // RC4 128 
			else if (oid.equals("1.2.840.113549.1.12.1.2")) flags = 40; // RC4 40
			else if (oid.equals("1.2.840.113549.1.12.1.3")) flags = 192; // 3des 168
			else if (oid.equals("1.2.840.113549.1.12.1.4")) flags = 128; // 3des 112
			else if (oid.equals("1.2.840.113549.1.12.1.5")) flags = 128; // rc2 128
			else if (oid.equals("1.2.840.113549.1.12.1.6")) flags = 40; // rc2 40
			
			byte[] args = bd.getEncodedBytes();
			PbeParameters k = new PbeParameters();
			k.decode(args);
			PbeKeyDeriver bb = new PbeKeyDeriver();
			bb.setSalt(k.binaryField.data);
			bb.setAlgorithm("SHA1");
			bb.setPassword(this.password);			
			
			try{
				byte[] key = bb.deriveKeyType1(k.intValue.value, flags / 8);
				byte[] iv = bb.deriveKeyType2(k.intValue.value, 8);
				CipherAlgorithm ep = null;
				
				if (oid.equals("1.2.840.113549.1.12.1.1") || oid.equals("1.2.840.113549.1.12.1.2")){
					if (fipsMode) throw new ProviderException("Error decrypting. RC4 is not supported in FIPS compliance mode.");
					destVal = Rc4Cipher.decrypt(encodedData, key);
				}
				else if (oid.equals("1.2.840.113549.1.12.1.3") || oid.equals("1.2.840.113549.1.12.1.4")){
					ep = 
						CryptoFactory.createSymmetric("3des");
					CryptoUtil2.setCipherOption(ep, 2);
					CryptoUtil2.setCipherSetting(ep, 1);
				}
				else if (oid.equals("1.2.840.113549.1.12.1.5") || oid.equals("1.2.840.113549.1.12.1.6")){
					ep = 
						CryptoFactory.createSymmetric("rc2");
					CryptoUtil2.setCipherOption(ep, 2);
					CryptoUtil2.setCipherSetting(ep, 1);
					CryptoFactory.setBlockMode(ep, flags);
				}else destVal = CryptoConstants.NO_RESULT;
				
				if (ep != null){
					destVal = ep.newDecryptor(key, iv).decodeBlock(encodedData, 0, encodedData.length);
				}
			}catch(Exception ex){
				throw new ApiException(ex, 271, "Cannot open certificate store: The specified password is not correct.");
			}
		}		
		
		return destVal;
	}
	
	@Override
	public void removeEntry(String alias){
		throw new ApiException(702, "Not implemented.");
	}
	
	private ImportSpec findEntry(String alias){
		for (int i = 0; i < entries.size(); i++){
			ImportSpec b = (ImportSpec)entries.get(i);
			if (b.schema.equals(alias)) return b;
		}
		
		if (fallbackToFirst && entries.size() > 0) return (ImportSpec)entries.get(0);
		
		return null;
	}
	
	@Override
	public String getDisplayName(String alias){
		ImportSpec e = findEntry(alias);
		if (e == null) throw new ApiException(289, "Unable to parse private key");
		
		try{
			byte[] sh = e.schemaRef != null ? extractKeyBytes(e.schemaRef) : extractKeyBytes(e.tableRef.getEncodedBytes());
			
			if (keyOid.equals("1.2.840.113549.1.1.1") || keyOid.equals("1.2.840.10040.4.1") || keyOid.equals("1.2.840.10045.2.1") ||
					keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113"))
				return StringUtil.bytesToString(StringUtil.encodePem(sh, "PRIVATE KEY"));
			
			else return "";
		}catch(Exception ex){
			throw new ApiException(289, "Unable to parse private key");
		}
	}
	
	private byte[] extractKeyBytes(EncryptedKeyInfo keyToDecrypt){
		byte[] decryptedKey = null;
		
		if (keyToDecrypt != null){	
			String oid = keyToDecrypt.algorithm.oidReader.oid;
			BerDecoder algoParams = keyToDecrypt.algorithm.params;
			decryptedKey = decryptWithFallback(keyToDecrypt.content.data, oid, algoParams);
		}
		
		return extractKeyBytes(decryptedKey);
	}
	
	private byte[] extractKeyBytes(byte[] decryptedKey){
		PrivateKeyInfoDecoder keyInfo = new PrivateKeyInfoDecoder();
		keyInfo.decode(decryptedKey);
		keyOid = keyInfo.lengthCodec.oidReader.oid;
		
		if (keyOid.equals("1.2.840.113549.1.1.1")){
			byte[] keyBytes = StringUtil.copyOf(keyInfo.flagCodec.data);
			PrivateKeyInfoDecoder rebuilt = new PrivateKeyInfoDecoder();
			rebuilt.pathWriter.value = 0;
			rebuilt.lengthCodec.oidReader.oid = keyOid;
			rebuilt.flagCodec.data = keyBytes;
			return StringUtil.copyOf(rebuilt.getEncodedBytes());
		}else if (keyOid.equals("1.2.840.10040.4.1")){
			byte[] keyBytes = StringUtil.copyOf(keyInfo.flagCodec.data);
			PrivateKeyInfoDecoder rebuilt = new PrivateKeyInfoDecoder();
			rebuilt.pathWriter.value = 0;
			rebuilt.lengthCodec = keyInfo.lengthCodec; 
			rebuilt.flagCodec.data = keyBytes;
			return StringUtil.copyOf(rebuilt.getEncodedBytes());
		}else if (keyOid.equals("1.2.840.10045.2.1")){							
			byte[] keyBytes = StringUtil.copyOf(keyInfo.flagCodec.data);
			PrivateKeyInfoDecoder rebuilt = new PrivateKeyInfoDecoder();
			rebuilt.pathWriter.value = 0;
			rebuilt.lengthCodec = keyInfo.lengthCodec;
			rebuilt.flagCodec.data = keyBytes;
			return StringUtil.copyOf(rebuilt.getEncodedBytes());
		}else if (keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")){							
			byte[] keyBytes = StringUtil.copyOf(keyInfo.flagCodec.data);
			PrivateKeyInfoDecoder rebuilt = new PrivateKeyInfoDecoder();
			rebuilt.pathWriter.value = 1;
			rebuilt.lengthCodec = keyInfo.lengthCodec;
			rebuilt.flagCodec.data = keyBytes;
			// derive the missing public key from the private key
			if (keyInfo.trailingBytes == null || keyInfo.trailingBytes.length == 0){
				CurveKeyPair k = new CurveKeyPair();
				k.setCurveName(keyInfo.lengthCodec.oidReader.oid);
				k.privateKey = new AsnOutput(keyBytes).asBytes();
				k.derivePublicKey();				
				AsnOutput publicKeyOut = new AsnOutput();
				publicKeyOut.writeTagged(k.publicKey, 0x81);
				keyInfo.trailingBytes = publicKeyOut.toBytes();	
			}
			rebuilt.trailingBytes = keyInfo.trailingBytes;
			return StringUtil.copyOf(rebuilt.getEncodedBytes());
		}
		
		return null;
	}
	
	@Override
	public boolean containsEntry(String alias){
		return findEntry(alias) != null;
	}
	
	@Override
	public String getDescription(String alias){
		ImportSpec e = findEntry(alias);
		return e == null ? "" : e.table;
	}
	
	@Override
	public int getCount(){
		if (entries.size() > 0){
			ImportSpec e = (ImportSpec)entries.get(0);
			EncryptedKeyInfo keyToDecrypt = e.schemaRef;
			
			PrivateKeyInfoDecoder keyInfo = e.tableRef;
			if (keyToDecrypt != null){
				String oid = keyToDecrypt.algorithm.oidReader.oid;
				BerDecoder algoParams = keyToDecrypt.algorithm.params;
				byte[] decryptedKey = decryptWithFallback(keyToDecrypt.content.data, oid, algoParams);
				keyInfo = new PrivateKeyInfoDecoder();
				keyInfo.decode(decryptedKey);
			}
			keyOid = keyInfo.lengthCodec.oidReader.oid;
			
			if (keyOid.equals("1.2.840.113549.1.1.1")) return 1;
			if (keyOid.equals("1.2.840.10040.4.1")) return 2;
			if (keyOid.equals("1.2.840.10045.2.1")) return 3;
			if (keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")) return 4;
		}
		
		return -1;
	}
	
	@Override
	public PrivateKey getPrivateKey(String alias){
		ImportSpec ke = findEntry(alias);
		if (ke == null) throw new ApiException(289, "Unable to parse private key");
		
		try{
			byte[] decryptedKey = null;
			PrivateKeyInfoDecoder keyInfo = null;			
			
			if (ke.schemaRef != null){
				String oid = ke.schemaRef.algorithm.oidReader.oid;
				BerDecoder encParams = ke.schemaRef.algorithm.params;
				decryptedKey = decryptWithFallback(ke.schemaRef.content.data, oid, encParams);
			}else if (ke.tableRef != null){
				keyInfo = ke.tableRef;
				decryptedKey = keyInfo.getEncodedBytes();
			}
			
			if (keyInfo == null){
				keyInfo = new PrivateKeyInfoDecoder();
				keyInfo.decode(decryptedKey);
			}
			
			keyOid = keyInfo.lengthCodec.oidReader.oid;
			
			if (keyOid.equals("1.2.840.113549.1.1.1")){
				RsaKeyStruct k = new RsaKeyStruct();
				k.decode(keyInfo.flagCodec.data);
				
				BigInteger n = new BigInteger(1, k.modulus.data);
				BigInteger e = new BigInteger(1, k.publicExponent.data);
				BigInteger d = new BigInteger(1, k.privateExponent.data);
				BigInteger p = new BigInteger(1, k.prime1.data);
				BigInteger q = new BigInteger(1, k.prime2.data);
				BigInteger s = new BigInteger(1, k.exponent1.data);
				BigInteger t = new BigInteger(1, k.exponent2.data);
				BigInteger qInv = new BigInteger(1, k.coefficient.data);				 
				
				RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(n, e, d, p, q, s, t, qInv);
				return CertificateUtil.getKeyFactory("RSA").generatePrivate(keySpec);
			}else if (keyOid.equals("1.2.840.10040.4.1")){
				DsaParameters params = new DsaParameters();	
				params.decode(keyInfo.lengthCodec.params.getEncodedBytes());	
								
				DsaPrivateValue privateValue = new DsaPrivateValue();
				privateValue.decode(keyInfo.flagCodec.data);
				
				BigInteger x = new BigInteger(1, privateValue.data);
				BigInteger p = new BigInteger(1, params.prime.data);
				BigInteger q = new BigInteger(1, params.subprime.data);
				BigInteger g = new BigInteger(1, params.generator.data);
				
				DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec(x, p, q, g);
				return CertificateUtil.getKeyFactory("DSA").generatePrivate(keySpec);
			}else if (keyOid.equals("1.2.840.10045.2.1")){
				KeyMaterial keyMaterial = new KeyMaterial();
				CertificateUtil.populateKeyMaterial(keyMaterial, 3, decryptedKey);				
				return CertificateUtil.buildKeyHolder(keyMaterial, provider).getPrivateKey();
			}else if (keyOid.equals("1.3.101.112") || keyOid.equals("1.3.101.113")){
				KeyMaterial keyMaterial = new KeyMaterial();
				CertificateUtil.populateKeyMaterial(keyMaterial, 4, decryptedKey);
				return CertificateUtil.buildKeyHolder(keyMaterial, provider).getPrivateKey();
			}
		}catch(Exception ex){
			throw new ApiException(289, "Unable to parse private key");
		}
					
		return null;
	}
	
	@Override
	public void connect(StoreHandle visitor) throws Exception{
		for (int i = 0; i < certificates.size(); i++){
			Asn1Object cert = ((FileHashes)certificates.get(i)).source;
			visitor.visit(StringUtil.encodePem(getCertificateBytes(cert), "CERTIFICATE"), getSubjectName(cert), getIssuerName(cert), 
				getSerialNumberHex(cert), containsEntry(((FileHashes)certificates.get(i)).text));
		}
	}
	
	@Override
	public PublicKey getPublicKey(String alias, byte[] serialNumber){
		FileHashes pkcs7ChildBag = null;
		CertificateUtil.orderChain(certificates);
		
		for (int i = 0; i < certificates.size(); i++){
			FileHashes bag = (FileHashes)certificates.get(i);	
				
			if (alias.equals("*")) pkcs7ChildBag = bag;
			else if (getSubjectName(bag.source).indexOf(alias) > -1)
				pkcs7ChildBag = bag;
			if (StringUtil.bytesEqual(serialNumber, this.getCertificateBytes(bag.source)))
				pkcs7ChildBag = bag;
		}
		
		if (pkcs7ChildBag == null) return null;
		return getPublicKey(pkcs7ChildBag.source);
	}
	
	@Override
	public void addColumn(String alias, int validityStartYear, int validityYears, 
		int mat, CertificateHolder certInfo, InterchangeHeader certDetails, Vector trustedCertificates, String password, 
		int keyUsage, String oid, String friendlyNameUtf16) {
		try{
			byte[] bytes = CertificateUtil.buildStoreBytes(alias, validityStartYear, this.password, 
				validityYears, mat, certInfo, certDetails, trustedCertificates, keyUsage,
				oid, friendlyNameUtf16);
			
			if (this.storeType == 2){
				FileOutputStream fos = new FileOutputStream(StringUtil.bytesToStringTrimNul(encodedData));
				fos.write(bytes);
				fos.close();					
			}else encodedData = StringUtil.copyOf(bytes);
		}catch(Exception ex){
			throw new ApiException(291, ApiException.getMessageText(ex));
		}
	}
}
