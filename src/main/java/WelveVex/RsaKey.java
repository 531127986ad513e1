package WelveVex;

/**
 * @~chinese
 * 提供对RSA运算相关密钥的封装。
 *
 * @details
 * 提供对以下RSA算法相关参数的封装：\n
 *  - 模（n）\n
 *  - 公钥Key(e)\n
 *  - 素数（p）\n
 *  - 素数（q）\n
 *  - CRT常数dP = d mod (p - 1)\n
 *  - CRT常数dQ = d mod (q - 1)\n
 *  - CRT常数qInv = inverse(q) mod p\n
 *  - 私钥Key(d)\n
 *
 * 通过importPublicKey和importPrivateKey方法处理的各类格式的密钥。\n
 * @~english
 * @class  RsaKey
 * @details
 * RSA key.\n
 *
 * Encapsulation of public/private RSA key values,
 * including the modulus, the public exponent and the private key parameters.
 */
public class RsaKey extends AbstractOptions
{
	/**
	 * The eight key parameters, each held as raw bytes. A length of 0 means "not set", and
	 * isEmpty, isIncomplete and getParameters all test it that way.
	 */
	private TextBuffer modulus = new TextBuffer();
	private TextBuffer publicExponent = new TextBuffer();
	private TextBuffer primeP = new TextBuffer();
	private TextBuffer primeQ = new TextBuffer();
	private TextBuffer exponentDP = new TextBuffer();
	private TextBuffer exponentDQ = new TextBuffer();
	private TextBuffer inverseQ = new TextBuffer();
	private TextBuffer privateExponent = new TextBuffer();

	/**
	 * Scratch buffers for the export methods. Each export clears its buffer first, so only the
	 * latest export's text is kept here.
	 */
	private TextBuffer publicKeyBuffer = new TextBuffer();
	private TextBuffer privateKeyBuffer = new TextBuffer();

	/**
	 * Selects the export encoding: 0 gives PKCS1, 2 gives PKCS8, and any other value uses the
	 * exportKey(boolean, TextBuffer) format.
	 */
	private int keyFormat;
	/**
	 * @~chinese
	 * 默认构造函数
	 * @~english
	 * @brief Initilize a empty RSA key value objec
	 */
	public RsaKey()
	{
		// Every buffer starts empty, so a new key counts as empty until parameters are set.
		clear();
		keyFormat = 0;
	}
	/**
	 * @~chinese
	 * @brief 以指定的字节数组初始化公钥RSA密钥值
	 * @param exponent 公钥Key(e)
	 * @param mod 模（n）
	 * @~english
	 * @brief Initilize a public key
	 */
	public RsaKey(byte exponent[], byte mod[])
	{
		// Only e and n are set, so the key stays incomplete and exportPrivateKey returns "".
		this();
		publicExponent.set(exponent);
		modulus.set(mod);
	}
	/**
	 * @~chinese
	 * 以指定的字节数组初始化RSA密钥值，包括：公钥Key（E）和私钥Key（d）
	 * @param e 公钥Key(e)
	 * @param d 私钥Key(d)
	 * @param p 素数（p）
	 * @param q 素数（q）
	 * @param dP CRT常数dP = d mod (p - 1)
	 * @param dQ CRT常数dQ = d mod (q - 1)
	 */
	public RsaKey(byte e[], byte d[], byte p[], byte q[], byte dP[], byte dQ[])
	{
		// The modulus and qInv are not set by this constructor. They stay empty until set
		// separately.
		this();
		publicExponent.set(e);
		privateExponent.set(d);
		primeQ.set(p);
		primeP.set(q);
		exponentDP.set(dP);
		exponentDQ.set(dQ);
	}

	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值的positive模值（n）
	 *
	 * @return 返回模（n）。
	 * @~english
	 * @brief Get the modulus
	 */
	public byte[] getModulus()
	{
		return toBytes(modulus);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值的positive模值（n）
	 *
	 * @param value 要设置的模（n）。
	 * @~english
	 * @brief Set the modulus
	 */
	public void setModulus(byte []value)
	{
		// A null or zero-length value clears the parameter rather than throwing.
		setBuffer(modulus, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值的公钥值（e）
	 *
	 * @return 返回公钥Key(e)。
	 * @~english
	 * @brief Get the public exponent
	 */
	public byte[] getPublicExponent()
	{
		return toBytes(publicExponent);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值的公钥值（e）
	 *
	 * @param value 要设置的公钥Key(e)。
	 * @~english
	 * @brief Set the public exponent
	 */
	public void setPublicExponent(byte []value)
	{
	    setBuffer(publicExponent, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 素数（p）
	 *
	 * @return 返回素数（p）。
	 * @~english
	 * @brief Get PrimeP
	 */
	public byte[] getPrimeP()
	{
		return toBytes(primeQ);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值的素数（p）
	 *
	 * @param value 要设置的素数（p）。
	 * @~english
	 * @brief Set PrimeP
	 */
	public void setPrimeP(byte[] value)
	{
	    setBuffer(primeQ, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值的素数（q）
	 *
	 * @return 返回素数（q）。
	 * @~english
	 * @details
	 * Prime Q
	 */
	public byte[] getPrimeQ()
	{
		return toBytes(primeP);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值的素数（q）
	 *
	 * @param value 要设置的素数（q）。
	 * @~english
	 * @brief Set PrimeQ
	 */
	public void setPrimeQ(byte[] value)
	{
	    setBuffer(primeP, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值中的CRT常数dP值 。dP = d mod (p - 1)
	 *
	 * @return 返回CRT dP常数值。
	 * @~english
	 * @details
	 * Exponent dP
	 */
	public byte[] getExponentDP()
	{
		return toBytes(exponentDP);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值中的CRT常数dP值 。dP = d mod (p - 1)
	 *
	 * @param value 要设置的CRT dP常数值。
	 * @~english
	 * @brief Set exponent dP
	 */
	public void setExponentDP(byte []value)
	{
	    setBuffer(exponentDP, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值中的CRT常数dQ值 。dQ = d mod (q - 1)
	 *
	 * @return 返回CRT dQ常数值。
	 * @~english
	 * @brief Get exponent dQ
	 */
	public byte[] getExponentDQ()
	{
		return toBytes(exponentDQ);
	}
	/**@~chinese
	 * 设置用来创建RSA密钥值中的CRT常数dQ值 。dQ = d mod (q - 1)
	 *
	 *
	 * @param value 要设置的CRT dQ常数值。
	 * @~english
	 * @brief Set exponent dQ
	 */
	public void setExponentDQ(byte []value)
	{
	    setBuffer(exponentDQ, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值中的CRT常数qInv值 。qInv = inverse(q) mod p
	 *
	 * @return 返回CRT qInv常数值。
	 * @~english
	 * @brief Get Inverse q
	 */
	public byte[] getInverseQ()
	{
		return toBytes(inverseQ);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值中的CRT常数qInv值 。qInv = inverse(q) mod p
	 *
	 * @param value 要设置的CRT qInv常数值。
	 * @~english
	 * @brief Set Inverse q
	 */
	public void setInverseQ(byte []value)
	{
	    setBuffer(inverseQ, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取用来创建RSA密钥值的私钥值（d）
	 *
	 * @return 返回私钥Key(d)。
	 * @~english
	 * @brief Get the private exponent
	 */
	public byte[] getPrivateExponent()
	{
		return toBytes(privateExponent);
	}
	/**
	 * @~chinese
	 * 设置用来创建RSA密钥值的私钥值（d）
	 *
	 * @param value 要设置的私钥Key(d)。
	 * @~english
	 * @brief Set the private exponent
	 */
	public void setPrivateExponent(byte []value)
	{
	    setBuffer(privateExponent, value, 0, value == null ? 0 : value.length);
	}
	/**
	 * @~chinese
	 * 获取密钥格式化的参数
	 * @~english
	 * @brief Get key format option
	 */
	public int getKeyFormat()
	{
	    return keyFormat;
	}
	/**
	 * @~chinese
	 * 设置密钥格式化的参数
	 * @param value 要设置的密钥格式化参数。
	 * @~english
	 * @brief Set key format option
	 */
	public void setKeyFormat(int value)
	{
	    keyFormat = value;
	}
	/**
	 * @~chinese
	 * 根据当前指定的密钥，导出公钥的密钥值
	 *
	 * @return 返回公钥的密钥值，如没有则为空字符串。
	 * @~english
	 * @brief Export the previous imported public key
	 */
	public String exportPublicKey()
	{
		// An empty key exports as "" rather than raising the "No Key specified." error.
		if (isEmpty())
		{
			return "";
		}

		// The buffer is cleared first so text from an earlier export is never carried into this
		// result.
		publicKeyBuffer.clear();
		// 0: PKCS1, 2: PKCS8, other values: exportKey(boolean, TextBuffer)
		if (keyFormat == 0)
		{
			exportKey(false, true, publicKeyBuffer);
		}
		else if (keyFormat == 2)
		{
			exportKey(false, false, publicKeyBuffer);
		}
		else
		{
			exportKey(false, publicKeyBuffer);
		}
		// The result is the buffer's text. Calling export again overwrites it.
		return publicKeyBuffer.getString();
	}
	/**
	 * @~chinese
	 * 导入RSA公钥的密钥值
	 *
	 * @param value RSA 公钥的密钥值。
	 * @~english
	 * @brief Import the public key
	 */
	public void importPublicKey(String value)
	{
		// Null or empty input is ignored silently and leaves the current key unchanged.
		if (value == null || value.length() <= 0)
		{
			return;
		}
		// The header check runs first, so unrecognised text fails with error 122 before any
		// parsing.
		validateKeyFormat(value, false);
		// Text that isNotPemEncoded reports as PEM goes through readKey. Everything else, such as
		// the <RSAKeyValue> form, goes through decodeKey.
		if (!BinaryUtils.isNotPemEncoded(value))
		{
			parseKey(value, false);
		}
		else
		{
			setKeyFromString(value, false);
		}
	}
	/**
	 * @~chinese
	 * 导出已经当前指定的RSA密钥所属的私钥
	 *
	 * @return 返回私钥的密钥值，如没有则为空字符串。
	 * @brief Export the previous imported private key
	 */
	public String exportPrivateKey()
	{
		// A private export needs d, or all of p, q, dP and dQ. Without them the result is "".
		if (isIncomplete())
		{
			return "";
		}

		// Cleared for the same reason as publicKeyBuffer in exportPublicKey.
		privateKeyBuffer.clear();
		// 0: PKCS1, 2: PKCS8, other values: exportKey(boolean, TextBuffer)
		if (keyFormat == 0)
		{
			exportKey(true, true, privateKeyBuffer);
		}
		else if (keyFormat == 2)
		{
			exportKey(true, false, privateKeyBuffer);
		}
		else
		{
			exportKey(true, privateKeyBuffer);
		}
		return privateKeyBuffer.getString();
	}
	/**
	 * @~chinese
	 * 导入RSA私钥的密钥值
	 *
	 * @param value RSA 私钥的密钥值。
	 * @~english
	 * @brief Import the private key
	 */
	public void importPrivateKey(String value)
	{
		if (value == null || value.length() <= 0)
		{
			return;
		}
		// For a private key, XML input must also contain a <D> or <d> element, otherwise error 122
		// is thrown.
		validateKeyFormat(value, true);
		if (!BinaryUtils.isNotPemEncoded(value))
		{
			parseKey(value, true);
		}
		else
		{
			setKeyFromString(value, true);
		}
	}
	/**
	 * @~chinese
	 * 设置RSA密钥的相关参数。包括公钥和私钥。
	 * @param value 要设置的RSA密钥相关的参数值。
	 * @~english
	 * @brief Set parameters to a key
	 */
	public void setParameters(RsaKeyData value)
	{
		setParameters(value, true);
	}
	/**
	 * @~chinese
	 * 设置RSA密钥的相关参数。
	 *
	 * @param value 要设置的RSA密钥相关的参数值。
	 * @param includeParameters 是否同时设置私钥相关的参数。
	 * @~english
	 * @brief Set parameters to a key
	 */
	public void setParameters(RsaKeyData value, boolean includeParameters)
	{
		// Null fields in value clear the matching parameters, so any key material that value lacks
		// is dropped.
		setModulus(value.modulus);
		setPublicExponent(value.publicExponent);
		// When false, the private-key parameters keep their current values.
		if (includeParameters)
		{
			setPrivateExponent(value.privateExponent);
			setPrimeQ(value.prime2);
			setPrimeP(value.prime1);
			setExponentDP(value.exponent1);
			setExponentDQ(value.exponent2);
			setInverseQ(value.coefficient);
		}
	}
	/**
	 * @~chinese
	 * 获取RSA密钥相关的参数。
	 *
	 * @param value 保存RSA密钥相关的参数。
	 * @~english
	 * @brief Get parameters from a key
	 */
	public void getParameters(RsaKeyData value)
	{
		getParameters(value, true);
	}
	/**
	 * @~chinese
	 * 获取RSA密钥的相关参数。
	 *
	 * @param value 保存RSA密钥相关的参数。
	 * @param includeParameters 是否同时获取私钥相关的参数。
	 * @~english
	 * @brief Get parameters from a key
	 */
	public void getParameters(RsaKeyData value, boolean includeParameters)
	{
		// Empty parameters leave the matching field of value untouched, so a reused value object
		// can keep stale data.
		if (modulus.length() > 0)
		{
			value.modulus = getModulus();
		}
		if (publicExponent.length() > 0)
		{
			value.publicExponent = getPublicExponent();
		}
		if (includeParameters)
		{
			if (privateExponent.length() > 0)
			{
				value.privateExponent = getPrivateExponent();
			}
			if (primeP.length() > 0)
			{
				value.prime2 = getPrimeQ();
			}
			if (primeQ.length() > 0)
			{
				value.prime1 = getPrimeP();
			}
			if (exponentDP.length() > 0)
			{
				value.exponent1 = getExponentDP();
			}
			if (exponentDQ.length() > 0)
			{
				value.exponent2 = getExponentDQ();
			}
			if (inverseQ.length() > 0)
			{
				value.coefficient = getInverseQ();
			}
		}
		// Runs after the copies, so it sees only the fields filled in here.
		CryptoUtil2.normalizeRsaKey(value);
	}
	/**
	 * @~chinese
	 * 清除当前的所有密钥相关的值。
	 * @~english
	 * @brief Clear all key material.
	 */
	public void clear()
	{
		modulus.clear();
		publicExponent.clear();
        primeP.clear();
        primeQ.clear();
        exponentDP.clear();
        exponentDQ.clear();
        inverseQ.clear();
        privateExponent.clear();
        publicKeyBuffer.clear();
        privateKeyBuffer.clear();
    }
	/**
	 * @~chinese
	 * 判断密匙是否为空
	 *
	 * @return 密匙为空则为true,否则为false
	 * @~english
	 * @brief Check if the key is empty
	 */
	public boolean  isEmpty()
	{
		// The key is empty only when all eight parameters are empty. A key holding just e, or just
		// n, is not empty.
		if (publicExponent.length() <= 0 && modulus.length() <= 0 && primeP.length() <= 0 &&
			primeQ.length() <= 0 && exponentDP.length() <= 0 && exponentDQ.length() <= 0 &&
			inverseQ.length() <= 0 && privateExponent.length() <= 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * @~chinese
	 * 判断密匙是否为空或仅为公钥
	 *
	 * @return 密匙为空或仅为公钥为true,否则为false
	 * @brief Check if the key is empty or incomplete, which having only public key
	 */
	public boolean isIncomplete()
	{
		// A key holding only n and e is "incomplete", and so is a key with p and q but no dP.
		// Either d alone, or p, q, dP and dQ together, makes it complete.
		if (!isEmpty() && (privateExponent.length() > 0 || (primeP.length() > 0 && primeQ.length() > 0 && exponentDP.length() > 0 && exponentDQ.length() > 0)))
		{
			return false;
		}
		return true;
	}

	private byte[] toBytes(TextBuffer data)
	{
		return data.getBytes();
	}

	private void setBuffer(TextBuffer dest, byte[] src, int offset, int length)
	{
		// The parameter is cleared when src is null or the length is zero or negative.
		if (src != null && length > 0)
		{
			// Error 105 is thrown when the slice runs past the array. Example: offset 0, length 10
			// with a 9-byte src.
			if (offset + length > src.length)
			{
				throw new SqlException(105, "RSA key parameters incorrect.");
			}
			// A sliced copy is stored, so changes to the caller's array afterwards do not affect
			// the key.
			dest.set(TextCodec.copySlice(src, offset, length));
		}
		else
		{
			dest.clear();
		}
	}

	private void exportKey(boolean isPrivate, boolean inPkcs1, TextBuffer output)
	{
		KeyMaterial material = new KeyMaterial();
		// For a public export (isPrivate false) only n and e are copied into the material.
		getParameters(material.rsa, isPrivate);
		// Key type 1 marks the material as RSA. parseKey checks for the same value.
		material.keyType = 1;
		output.set(CertificateValidator.formatKey(material, inPkcs1 ? "PKCS1" : "PKCS8"));
	}

	private void parseKey(String keyData, boolean includeParameters)
	{
		KeyMaterial material = new KeyMaterial();
		CertificateValidator.readKey(material, keyData);

		// A key whose readKey result is not RSA (type 1) is rejected with error 122.
		if (material.keyType != 1)
		{
			throw new SqlException(122, "The specified key is invalid.");
		}
		setParameters(material.rsa, includeParameters);
	}

	/**
	 * @~chinese
	 * 导出密匙
	 *
	 * @param privateKey 是否导出私钥部分
	 * @param output 密匙
	 * @brief Export the key
	 */
	public void exportKey(boolean privateKey, TextBuffer output)
	{
		// Unlike exportPublicKey, an empty key throws error 102 here instead of returning "".
		if (isEmpty())
		{
			throw new SqlException(102, "No Key specified.");
		}

		RsaKeyData keyData = new RsaKeyData();
		getParameters(keyData, privateKey);
		output.set(CertificateValidator.formatKeyData(keyData, privateKey));
	}
	/**
	 * @~chinese
	 * 指定指定的密匙来设置当前的密匙值
	 *
	 * @param keyString 指定的密匙
	 * @param includeParameters 指定是否包括所有参数
	 * 	- true包括所有参数
	 * 	- false不包括所有参数
	 * @brief Set the key specify by the key string
	 */
	public void setKeyFromString(String keyString, boolean includeParameters)
	{
		// The key text goes into a CertificateHolder with type 17 and the fixed arguments "" and "*".
		// The decoded result is cast to RsaKeyData.
		CertificateHolder material = new CertificateHolder(17, keyString, "", "*");
	    RsaKeyData keyData = (RsaKeyData) CertificateValidator.decodeKey(material);
	    setParameters(keyData, includeParameters);
	}

	private void validateKeyFormat(String value, boolean isPrivate)
	{
		TextBuffer trimmed = new TextBuffer();
		boolean contains = false;
		trimmed.set(value);
		// Leading and trailing whitespace is trimmed, so indented or padded key text still matches
		// a header.
		trimmed.trim();

		if(isPrivate)
		{
			String rsaPrivateKeyHeader = "-----BEGIN RSA PRIVATE";
			String privateKeyHeader = "-----BEGIN PRIVATE";
			String xmlKeyHeader = "<RSAKeyValue>";
			contains = trimmed.startsWith(rsaPrivateKeyHeader) || trimmed.startsWith(privateKeyHeader);
			if(!contains) {
				// A position greater than 0 is required, so the <D> element must appear after the
				// opening tag. Lower-case <d> is accepted too.
				contains = trimmed.startsWith(xmlKeyHeader) && (trimmed.indexOf("<D>") > 0 || trimmed.indexOf("<d>") > 0);
			}
		}
		else
		{
			// Any "-----BEGIN RSA" header passes the public-key check, including an RSA private
			// key header.
			contains = trimmed.startsWith("-----BEGIN RSA") || trimmed.startsWith("-----BEGIN PUBLIC") || trimmed.startsWith("<RSAKeyValue>");
		}

		if (contains == false)
		{
			throw new SqlException(122, "The specified key is invalid.");
		}
	}

@Override
    public Object clone() throws CloneNotSupportedException
    {
        RsaKey copy = (RsaKey) super.clone();
        copy.modulus = copyOf(modulus);
        copy.publicExponent = copyOf(publicExponent);
        copy.primeP = copyOf(primeP);
        copy.primeQ = copyOf(primeQ);
        copy.exponentDP = copyOf(exponentDP);
        copy.exponentDQ = copyOf(exponentDQ);
        copy.inverseQ = copyOf(inverseQ);
        copy.privateExponent = copyOf(privateExponent);
        copy.publicKeyBuffer = new TextBuffer();
        copy.privateKeyBuffer = new TextBuffer();
        return copy;
    }

    static TextBuffer copyOf(TextBuffer data)
    {
        TextBuffer copy = new TextBuffer();
        copy.set(data);
        return copy;
    }
}
