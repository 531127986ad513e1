/*
 * Holds the DSA domain parameters (prime, subprime, base) and the private and public values as
 * byte buffers, and converts them to and from key text. Text keys enter through setPublicKey or
 * setPrivateKey, which check the header and then decode through parseKey or importKey; both routes
 * end in setParametersWithPrivate. Output runs the other way: getParametersWithPrivate fills a
 * DsaKey, which encodeKey or exportKey serialise into an output buffer chosen by the format field.
 */
package WelveVex;

public class DsaKey2 extends AbstractOptions {
	private TextBuffer prime;
    private TextBuffer subprime;
    private TextBuffer base;
    private TextBuffer privateValue;
    private TextBuffer publicValue;
    /**
     * Buffers for the last text built by getPrivateKey and getPublicKey; each call clears and
     * refills its own buffer, and clone gives the copy new empty ones.
     */
    private TextBuffer privateKeyBuf;
    private TextBuffer publicKeyBuf;
    /**
     * Selects the output encoding: 0 and 2 use encodeKey and any other value uses exportKey; for
     * public keys 0 asks for PKCS1 and 2 for PKCS8.
     */
    private int format;

    public DsaKey2(){ 
    	prime = new TextBuffer();
    	subprime = new TextBuffer();
    	base = new TextBuffer();
    	privateValue = new TextBuffer();
    	publicValue = new TextBuffer();
    	privateKeyBuf = new TextBuffer(); 
    	publicKeyBuf = new TextBuffer();
    	// clear runs before format is set, so a new key starts with all seven buffers empty and
    	// format 2.
    	clear();
        this.format = 2;
    }

    /**
     * Fills the four buffers with setBytes rather than the setters, so neither loadInto's rules
     * nor leading-zero stripping apply; the public value stays empty, which makes getPublicKey
     * return an empty string.
     */
    public DsaKey2(byte[] tempPrime, byte[] tempSubPrime, byte[] tempBase, byte[] tempPrivateVal) {
        this();
        prime.setBytes(tempPrime);
        subprime.setBytes(tempSubPrime);
        base.setBytes(tempBase);
        privateValue.setBytes(tempPrivateVal);
    }
    
    public DsaKey2(byte[] tempPrime, byte[] tempSubPrime, byte[] tempBase, byte[] tempPrivateVal, byte[] tempPublicVal) {
        this();
        prime.setBytes(tempPrime);
        subprime.setBytes(tempSubPrime);
        base.setBytes(tempBase);
        privateValue.setBytes(tempPrivateVal);
        publicValue.setBytes(tempPublicVal);
    }
    public byte[] getBase(){
    	return toBytes(base);	    	
    }
    
    /**
     * Each setter passes the whole array to loadInto, so a null or empty array clears the buffer
     * instead of failing.
     */
    public void setBase(byte[] base2){
    	loadInto(base,base2,0,base2 == null ? 0 : base2.length);
    }
    
    public byte[] getPrime(){
    	return toBytes(prime);
    }
    
    public void setPrime(byte[] prime2){
    	loadInto(prime,prime2,0,prime2 == null ? 0 : prime2.length);
    }
    
    public byte[] getSubprime(){
    	return toBytes(subprime);
    }
    
    public void setSubprime(byte[] subprime2){
    	loadInto(subprime,subprime2,0,subprime2 == null ? 0 : subprime2.length);
    }
    
    public byte[] getPublicValue(){
    	return toBytes(publicValue);	    	
    }
    
    public void setPublicValue(byte[] publicValue2){
    	loadInto(publicValue,publicValue2,0,publicValue2 == null ? 0 : publicValue2.length);
    }
    
    public byte[] getPrivateValue(){
    	return toBytes(privateValue);
    }
    
    public void setPrivateValue(byte[] privateValue2){
    	loadInto(privateValue,privateValue2,0,privateValue2 == null ? 0 : privateValue2.length);	    	
    }
    
    public int getFormat() {
        return format;
    }
    
    public void setFormat(int fmt) {
        format = fmt;
    }
    
    public String getPrivateKey() {
        if (isEmpty())
            return "";
        privateKeyBuf.clear();
        // Formats 0 and 2 both give the PKCS8 form from encodeKey with pub false, so the public
        // value is left out of the exported DsaKey.
        if (format == 0 || format == 2) {
        	encodeKey(false, false, privateKeyBuf);
		} else {
			exportKey(false, privateKeyBuf);
		}
        return privateKeyBuf.toText();
    }
    
    public void setPublicKey(String tempPublicKey) {
        if (tempPublicKey == null || tempPublicKey.length() <= 0)
            return;
        // Throws ApiException 122 before any parsing when the text lacks an accepted public PEM
        // header or DSAKeyValue root.
        validateKeyFormat(tempPublicKey, false);
        if (BinaryUtils.isNotPemEncoded(tempPublicKey)) {
            importKey(tempPublicKey, false);
        } else {
            parseKey(tempPublicKey, false);
        }
    }
    
    public String getPublicKey() {
        // True when nothing is set or when the public value buffer is empty; a key with only a
        // private value therefore yields an empty string here.
        if (hasNoPublicKey()) {
            return "";
        }
        publicKeyBuf.clear();
        if (format == 0) {
        	encodeKey(true, true, publicKeyBuf);
		} else if (format == 2) {
			encodeKey(true, false, publicKeyBuf);
		} else {
			exportKey(true, publicKeyBuf);
		}
        return publicKeyBuf.toText();
    }
    
    public void setPrivateKey(String tempPrivateKey) {
        if (tempPrivateKey == null || tempPrivateKey.length() <= 0)
            return;
        validateKeyFormat(tempPrivateKey, true);
        if (BinaryUtils.isNotPemEncoded(tempPrivateKey)) {
            importKey(tempPrivateKey, true);
        } else {
            parseKey(tempPrivateKey, true);
        }
    }

    public void setParameters(DsaKey dsaKey) {
		setParametersWithPrivate(dsaKey, true);
	}
    
    /**
     * The public value and the private value are always copied. Leading zeros are then
     * stripped from every buffer.
     */
    public void setParametersWithPrivate(DsaKey dsaKey, boolean hasPrivate) {
        setPrime(dsaKey.prime);
        setSubprime(dsaKey.subprime);
        setBase(dsaKey.generator);
        setPrivateValue(dsaKey.privateValue);
        setPublicValue(dsaKey.publicValue);
        BinaryUtils.skipLeadingZeros(prime);
        BinaryUtils.skipLeadingZeros(subprime);
        BinaryUtils.skipLeadingZeros(base);
        BinaryUtils.skipLeadingZeros(privateValue);
        BinaryUtils.skipLeadingZeros(publicValue);
    }
    
    public void getParameters(DsaKey dsaKey) {
		getParametersWithPrivate(dsaKey, true);
	}

	public void getParametersWithPrivate(DsaKey dsaKey, boolean hasPrivate) {
		// A field is written into dsaKey only when its buffer is non-empty, so empty buffers leave
		// whatever dsaKey already held.
		if (prime.size() > 0) {
			dsaKey.prime = getPrime();
		}
		if (subprime.size() > 0) {
			dsaKey.subprime = getSubprime();
		}
		if (base.size() > 0) {
			dsaKey.generator = getBase();
		}
		if (privateValue.size() > 0) {
			dsaKey.privateValue = getPrivateValue();
		}
		// The public value is copied only when the flag is true; encodeKey and exportKey pass
		// their pub argument here, so only public-key output carries it.
		if (hasPrivate && publicValue.size() > 0) {
			dsaKey.publicValue = getPublicValue();
		}
		CryptoFactory.normalizeKey(dsaKey);
	}
    
    public void clear() {
        prime.clear();
        subprime.clear();
        base.clear();
        privateValue.clear();
        publicValue.clear();
        privateKeyBuf.clear();
        publicKeyBuf.clear();
    }
    
    public boolean isEmpty() {
        if (prime.size() <= 0 && subprime.size() <= 0 && base.size() <= 0 && privateValue.size() <= 0 && publicValue.size() <= 0)
            return true;
        return false;
    }
	   
    public boolean hasNoPublicKey() {
        if (!isEmpty())
            return publicValue.size() <= 0;
        return true;
	} 
	   
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so each parameter buffer is replaced by a fresh
        // copy to keep the clone independent of this object.
        DsaKey2 copy = (DsaKey2) super.clone();
        copy.prime = copyOf(prime);
        copy.subprime = copyOf(subprime);
        copy.base = copyOf(base);
        copy.privateValue = copyOf(privateValue);
        copy.publicValue = copyOf(publicValue);
        copy.privateKeyBuf = new TextBuffer();
        copy.publicKeyBuf = new TextBuffer();
        return copy;
    }
    
    private TextBuffer copyOf(TextBuffer buf) {
        TextBuffer copy = new TextBuffer();
        byte[] bytes = toBytes(buf);
        loadInto(copy, bytes, 0, bytes == null ? 0 : bytes.length);
        return copy;
    }
    
    private byte[] toBytes(TextBuffer buf){
    	return buf.toBytes();
    }
    
    private void loadInto(TextBuffer buf,byte[] tempstr,int offset,int size){
    	if (tempstr == null || size <= 0) {
    		 buf.clear();
             return;
		} else { 
			// Rejects a slice running past the array end with ApiException 105; e.g. offset 2 and
			// size 4 on a 5-byte array throw because 6 > 5.
			if(offset + size > tempstr.length)
	    		throw new ApiException(105, "DSA key parameters incorrect."); 
			buf.setBytes(StringUtil.copySlice(tempstr, offset, size));
		}
    			    
    }
    private void encodeKey(boolean pub, boolean pkcs1, TextBuffer keyBuf) {
		KeyMaterial key = new KeyMaterial();
		// pub decides whether the public value is included; key type 2 is the value parseKey
		// accepts back.
		getParametersWithPrivate(key.dsa, pub);
		key.keyType = 2;
		keyBuf.setBytes(
			CertificateUtil.encode(key, pkcs1 ? "PKCS1" : "PKCS8"));
	}
    
    public void exportKey(boolean pub, TextBuffer keyBuf) {
        // Unlike the getters, which return an empty string, this throws ApiException 102 when no
        // parameter is set.
        if (isEmpty())
            throw new ApiException(102, "No Key specified.");

        DsaKey dsaKey = new DsaKey();
        getParametersWithPrivate(dsaKey, pub);
        keyBuf.setBytes(
            CertificateUtil.encodeDsa(dsaKey, pub));
        
     }
    
    private void parseKey(String tempKey, boolean hasPrivate) {
        KeyMaterial key = new KeyMaterial();
        CertificateUtil.decode(key, tempKey);
        // Only key type 2 is accepted; any other decoded type throws ApiException 122 before any
        // field is changed.
        if (key.keyType == 2) {
			setParametersWithPrivate(key.dsa, hasPrivate);
		} else {
			throw new ApiException(122, "The specified key is invalid.");
		}
    }
    
    public void importKey(String key_string, boolean privateKey) {
    	// The result of CertificateUtil.read is cast to DsaKey, so any other returned type fails
    	// with ClassCastException before fields change.
    	setParametersWithPrivate((DsaKey) CertificateUtil.read(new CertificateInfo(17, key_string, "", "*")), privateKey);        
    }
 
    private void validateKeyFormat(String tempText, boolean isPrivate) {
        TextBuffer body = new TextBuffer();
        body.setText(tempText);
        body.normalize();
        boolean isValid;
        if (isPrivate) {
        	isValid = body.startsWith("-----BEGIN DSA PRIVATE") || body.startsWith("-----BEGIN PRIVATE");
        	if (!isValid && body.startsWith("<DSAKeyValue>")) {
                // An XML private key also needs an X element after position 0, in upper or lower
                // case; without it the text is rejected.
                isValid = body.indexOf("<X>") > 0 || body.indexOf("<x>") > 0;
            }
	    } else {
			isValid = body.startsWith("-----BEGIN DSA") || body.startsWith("-----BEGIN PUBLIC")
					|| body.startsWith("<DSAKeyValue>");
		}
        if (!isValid)
            throw new ApiException(122, "The specified key is invalid.");
    }
}
