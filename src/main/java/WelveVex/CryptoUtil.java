/*
 * Static cryptographic helpers built on the project's Hasher, CipherWrapper and key generator
 * wrappers: plain digests, HMAC, 16-character password ciphering with Base64 text, ciphering with
 * an IV prefix, key derivation, random bytes and a signature fetch. Each helper builds a fresh
 * engine per call, configures it, triggers it with finish or reset and reads its output, so only
 * the random source is shared between calls. The hand-built hmac path needs a key of BLOCK_SIZE
 * bytes, which normalizeKey supplies.
 */
package WelveVex;

public class CryptoUtil {
	/**
	 * HMAC block length in bytes; normalised keys and both pad arrays are exactly this long.
	 */
	private static final int BLOCK_SIZE = 64;
	private static final int IPAD = 0x36;
	private static final int OPAD = 0x5C;
	/**
	 * Shared by every randomBytes call and guarded by synchronizing on it, because its buffer size
	 * and seed are set and read in separate steps.
	 */
	private static RandomNumberGenerator randomSource = new RandomNumberGenerator();

	/**
	 * BASE64 encrypt
	 * 
	 * @param 
	 *   1. original string<br> 
	 *   2. key string<br>
	 * @return encrypted string
	 */
    public static String encrypt(String password,byte[] key) throws Exception{
    	CipherWrapper engine;
    	
    	// A password longer than 16 characters is rejected and a shorter one is padded with
    	// spaces, so the nonce is always built from exactly 16 characters; "abc" gains 13 spaces.
    	if (password.length() > 16) { 
    		throw new Exception("The password of encrypt should be less than 16 bit.");
    	} else {
        	if (password.length() < 16) {
        		password = padRight(password, ' ', 16);
        	}
    	}	

    	try{
        	engine = new CipherWrapper();
        	byte[] nonce = StringUtils2.toBytes(password, "utf-8");
        	engine.setNonce(nonce, 0,nonce.length);
        	engine.setMode(1);
        	engine.setPadding(0);
        	engine.setKey(key);
        	engine.finish();
        	byte[] decstring = engine.getOutput();
        
    	    return StringUtils2.encodeBase64(decstring);
    	} catch (Exception e) {
    		throw new Exception("Unable to decrypt value: " + e.getMessage());
    	}
    }
    
    /**
     * @param 
     *   1. byte of data to be hashed
     * @return SHA-1 hashed data
     */
    public static byte[] sha1(byte[] data) throws Exception {
      Hasher hasher;

      // Same sequence as the other hashing helpers: choose the algorithm, feed the bytes, turn off
      // hex output, call reset, then read the digest.
      try {	      
        hasher = new Hasher();
        hasher.setAlgorithmName("SHA1");
        hasher.updateBytes(data);
        hasher.setHex(false);
        hasher.reset();
        return hasher.getDigest();
       } catch (Exception e) {
  		    throw new Exception("Hash SHA1 data failed,");
  	   }        
    }
    
    /**
     * Unlike computeHmacBytes, this leaves HMAC to the Hasher, with password as the key and salt
     * as the message; the key is passed as given rather than normalised.
     */
    public static byte[] hmacSha1(byte[] salt,byte[] password) throws Exception {
        Hasher hasher;

        try {       
          hasher = new Hasher();
          hasher.setAlgorithmName("HMACSHA1");
          hasher.setKey(password);
          hasher.setHex(false);
          hasher.updateBytes(salt);
          hasher.reset();
          return hasher.getDigest();
         } catch (Exception e) {
    		    throw new Exception("Hash SHA1 data failed,");
    	   }        
    }
    
    public static byte[] hmacSha256(byte[] salt,byte[] password) throws Exception {
        Hasher hasher;

        try {       
          hasher = new Hasher();
          hasher.setAlgorithmName("HMACSHA256");
          hasher.setKey(password);
          hasher.setHex(false);
          hasher.updateBytes(salt);
          hasher.reset();
          return hasher.getDigest();
         } catch (Exception e) {
    		    throw new Exception("Hash SHA256 data failed,");
    	   }        
    }

    public static byte[] sha256(byte[] data) throws Exception {
        Hasher hasher;

        try {       
          hasher = new Hasher();
          hasher.setAlgorithmName("SHA256");
          hasher.updateBytes(data);
          hasher.setHex(false);
          hasher.reset();
          return hasher.getDigest();
          
         } catch (Exception e) {
    		    throw new Exception("Hash SHA256 data failed,");
    	   }        
    }

    public static String computeHmacString(String key,
    		String nonce, String algorithm) throws DatabaseException {
    	byte[] keyBytes = StringUtils2.toBytes(key,
          "ISO-8859-1");
    	byte[] nonceBytes = StringUtils2.toBytes(nonce,
          "ISO-8859-1");
    	return computeHmacEncoded(keyBytes, nonceBytes, algorithm);
      }
    
    public static String computeHmacEncoded(byte[] key,
    		byte[] nonce, String algorithm) throws DatabaseException {
        String result = "";
        try {
          // The key is normalised to 64 bytes, the two-pass hmac runs and its digest is
          // hex-encoded; any exception, including an unknown algorithm name, becomes a
          // DatabaseException with code "602".
          result = StringUtils2.encodeHex(hmac(algorithm,
        		  normalizeKey(algorithm, key), nonce));
        } catch (Exception e) {
          throw new DatabaseException("602", "Cryptographic packages not available, "
              + "unable to compute HMAC");
        }
        return result;
      }    
    
    public static byte[] computeHmacBytes(byte[] key,
    		byte[] nonce, String algorithm) throws DatabaseException {
        try {
          return hmac(algorithm, normalizeKey(algorithm, key), nonce);
        } catch (Exception e) {
          throw new DatabaseException("602", "Cryptographic packages not available, "
              + "unable to compute HMAC");
        }
    }
    
    /**
     * @param 
     *   1. key字符串<br> 
     *   2. BASE64 原始字符串<br>
     * @return 解密后字符串
     */
    public static byte[] decrypt(String password ,String input) throws Exception {
    	CipherWrapper engine;
    	
    	// Same 16-character rule as encrypt; the padded password is set as the nonce string, the
    	// Base64 input is decoded into the engine, and the raw engine output is returned.
    	if (password.length() > 16){ 
    		throw new Exception("The password of decrypt should be less than 16 bit.");
    	} else {
        	if (password.length()<16) {
        		password = padRight(password,' ', 16);
        	}
    	}    	
    	
    	try{
        	engine = new CipherWrapper();
        	engine.setMode(1);
        	engine.setPadding(0);
        	engine.setNonceString(password);
        	engine.setKey(StringUtils2.decodeBase64(input));
        	engine.reset();
            byte[] decstring = engine.getOutput();
       
    	    return decstring;
    	} catch (Exception e) {
    		throw new Exception("Unable to decrypt value: " + e.getMessage());
    	}    	
    }

    /**
     * The returned Base64 text covers the IV followed by the engine output, so the IV travels with
     * the data. Example: a 16-byte IV and 32 output bytes give 48 bytes, or 64 Base64 characters.
     */
    public static String encryptWithIv(byte[] data,byte[] iv,byte[] key) throws Exception{
    	CipherWrapper engine;
    	
    	try{
        	engine = new CipherWrapper();
        	engine.setMode(0);
        	engine.setPadding(0);
        	engine.setNonce(key);
        	engine.setIv(iv);
        	engine.setKey(data);
        	engine.finish();
        	byte[] decstring = engine.getOutput();
        	
        	byte[] content = new byte[iv.length + decstring.length];
        	System.arraycopy(iv,0,content,0,iv.length);
        	System.arraycopy(decstring,0,content,iv.length,decstring.length);
    	    return StringUtils2.encodeBase64(content);
    	} catch (Exception e) {
    		throw new Exception("Unable to decrypt value: " + e.getMessage());
    	}
    }
    
    public static String decryptWithIv(byte[] data,byte[] iv,byte[] key) throws Exception{
    	CipherWrapper engine;
    	
    	try{
        	engine = new CipherWrapper();
        	engine.setMode(0);
        	engine.setPadding(0);
        	engine.setNonce(key);
        	engine.setIv(iv);
        	engine.setKey(data);
        	engine.reset();
        	byte[] content = engine.getOutput();

        	// The first iv.length bytes of the output are dropped and the rest is decoded as
        	// UTF-8; output shorter than the IV gives a negative array size, and that exception is
        	// rewrapped below.
        	byte[] decstring = new byte[content.length -iv.length];
        	System.arraycopy(content,iv.length,decstring,0,decstring.length);

    	    return StringUtils2.toUtf8String(decstring);
    	} catch (Exception e) {
    		throw new Exception("Unable to decrypt value: " + e.getMessage());
    	}
    }
    
    /**
     * Configures the generator with fixed derivation settings plus the caller's salt and IV, runs
     * it through reset, and returns what getSalt reports afterwards.
     */
    public static byte[] deriveKeyPbkdf2(byte[] salt,byte[] iv) {
    	PbeKeyGeneratorFacade keyGenerator = new PbeKeyGeneratorFacade();
    	keyGenerator.setKeyDerivation(1);
    	keyGenerator.setHashAlgorithm(4);
    	keyGenerator.setSaltSize(10000);
    	keyGenerator.setIterations(512);
    	keyGenerator.setSalt(salt);
    	keyGenerator.setIv(iv);
    	keyGenerator.reset();
    	
    	return keyGenerator.getSalt();
    }
    
	/**
	 * Generate size bytes of random data
	 * 
	 * @param size
	 * @return an array of random bytes
	 */
	public static byte[] randomBytes(int size) {
		// A negative size fails here with NegativeArraySizeException before the lock is taken;
		// zero gives an empty array.
		byte[] result = new byte[size];
		// Resizing, reseeding and copying the seed must happen as one step, or another thread
		// could resize or reseed in between.
		synchronized (randomSource) {
			randomSource.setBufferSize(size);
			randomSource.reseed();
			System.arraycopy(randomSource.getSeed(), 0, result, 0, size);
		}
		return result;
	}
	
    /**
     * Appends c until the string reaches length; a string already at or past length comes back
     * unchanged.
     */
    public static String padRight(String s, char c, int length){
         String result = s;
         for(int i=s.length(); i<length;i++){
                 result += c;
         }
         return result;
    }
    
  /**
   * Convenience method for MD5 digests.
   * 
   * @param data
   *          The buffer with the data to digest.
   * @return The byte array containing the MD5 digest.
   */
  public static byte[] md5(byte[] data) throws EngineException2 {
     return digest("MD5", data);
  }
  
  /**
   * Generic digest method used by all hashing algorithms.
   * 
   * @param algorithm
   *          The hashing algorithm name.
   * @param data
   *          The data to hash.
   * @return The hash digest.
   */
  public static byte[] digest(String algorithm, byte[] data) throws EngineException2 {
     Hasher hasher;

	    try {       
	      hasher = new Hasher();
	      
	      // Hyphenated SHA names are mapped, ignoring case, to hyphenless names, so "sha-256"
	      // becomes "SHA256"; any other name, such as "MD5", passes through unchanged.
	      if (StringUtils2.equalsIgnoreCase(algorithm, "SHA-1")) {
	      	algorithm = "SHA1";
	      } else if (StringUtils2.equalsIgnoreCase(algorithm, "SHA-256")) {
	      	algorithm = "SHA256";
	      } else	if (StringUtils2.equalsIgnoreCase(algorithm, "SHA-384")) {
	      	algorithm = "SHA384";
	      } else if (StringUtils2.equalsIgnoreCase(algorithm, "SHA-512")) {
	      	algorithm = "SHA512";
	      } 
	      
	      hasher.setHex(false);
	      hasher.setAlgorithmName(algorithm);
	      hasher.updateBytes(data);
	      hasher.reset();
	      return hasher.getDigest();
	      
	     } catch (Exception e) {
	    	throw new EngineException2(e);
		  }        
  }
  
  /**
   * Follows the HMAC construction: the key is XORed with 0x36 and 0x5C to build the inner and
   * outer pads, and each pass hashes its pad followed by its data. The key must hold at least
   * BLOCK_SIZE bytes or the pad loops throw.
   */
  static byte[] hmac(String algorithm, byte[] key, byte[] nonce) {
      byte[] ipad = new byte[BLOCK_SIZE];
      for (int i = 0;i < BLOCK_SIZE;i++)
        ipad[i] = (byte) (key[i] ^ IPAD);

      byte[] opad = new byte[BLOCK_SIZE];
      for (int i = 0;i < BLOCK_SIZE;i++)
        opad[i] = (byte) (key[i] ^ OPAD);

      Hasher da = new Hasher();
      da.setHex(false);
      da.setAlgorithmName(algorithm);

      // (1) H(K XOR ipad, text)
      byte[] b1 = new byte[BLOCK_SIZE + nonce.length];
      System.arraycopy(ipad, 0, b1, 0, BLOCK_SIZE);
      System.arraycopy(nonce, 0, b1, BLOCK_SIZE, nonce.length);
      
      da.updateBytes(b1);
      da.reset();

      byte[] rp = da.getDigest();

      // (2) H(K XOR opad, rp)
      byte[] b2 = new byte[BLOCK_SIZE + rp.length];
      System.arraycopy(opad, 0, b2, 0, BLOCK_SIZE);
      System.arraycopy(rp, 0, b2, BLOCK_SIZE, rp.length);
      
      da.updateBytes(b2);
      da.reset();

      return da.getDigest();
  }
  
  /**
   * Keys longer than BLOCK_SIZE are first hashed with the same algorithm, and the result is copied
   * into a zero-filled 64-byte array. Example: a 20-byte key keeps its 20 bytes followed by 44
   * zeros, while a 100-byte key is replaced by its digest.
   */
  static byte[] normalizeKey(String algorithm, byte[] key) {
    if(key.length > BLOCK_SIZE) {
      Hasher digestAlgorithm = new Hasher();
	  digestAlgorithm.setAlgorithmName(algorithm);
	  digestAlgorithm.updateBytes(key);
	  digestAlgorithm.setHex(false);
	  digestAlgorithm.reset();
	      key = digestAlgorithm.getDigest();
	    }
	
	    // Key extend up to BLOCK_SIZE
	    byte[] k = new byte[BLOCK_SIZE];
	    System.arraycopy(key, 0, k, 0, Math.min(BLOCK_SIZE, key.length));
	
	    return k;
  }
	/**
	 * When contextid is null or empty the client connects with an empty context and the internal
	 * security API option; otherwise it connects with the given context. The signature data is
	 * read after the target is set and reset is called.
	 */
	public static byte[] fetchResponse(String appId,int type, String url,
            String contextid, String reqid) throws DatabaseException {
            SecurityServiceClient client = new SecurityServiceClient(null, new Object());
        	client.setMode(2);
            if ((StringUtils2.isNullOrEmpty(contextid))) {
                client.connect(type, url, "", reqid, "UseInternalSecurityAPI=true");
            } else {
                client.connect(type, url, contextid, reqid);
            } 
            client.setTarget(appId);
            client.reset();
            return client.getSignatureData();
	}

}
