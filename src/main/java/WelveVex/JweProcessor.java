package WelveVex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts, decrypts and reads JWE tokens in the compact serialization (RFC 7516) on the JDK's
 * ciphers. The key management algorithm (alg) and the content encryption (enc) come from the
 * headers added: alg RSA1_5, RSA-OAEP, RSA-OAEP-256 (the certificate of the key: its public key
 * encrypts, its private key decrypts), A128KW, A192KW, A256KW, dir (the key bytes of the key) or
 * PBES2-HS256+A128KW, PBES2-HS384+A192KW, PBES2-HS512+A256KW (the key bytes as the password); enc
 * A128GCM, A192GCM, A256GCM, A128CBC-HS256, A192CBC-HS384 or A256CBC-HS512; zip DEF when the
 * compression algorithm is set. The events of a run go to reportInfo, reportEvent and
 * reportError, which a subclass passes on.
 */
class JweProcessor extends Constants
{
	private CertificateHolder key;
	private TextBuffer input = new TextBuffer();
	private TextBuffer result = new TextBuffer();
	private TextBuffer compressionAlgorithm = new TextBuffer();
	private TextBuffer headerJson = new TextBuffer();
	private Vector addedHeaders = new Vector();
	private Vector headers = new Vector();
	private byte[] partyUInfo;
	private byte[] partyVInfo;
	private int pbes2Count;
	private int pbes2SaltLength;
	private int keyEncoding;
	private int serializationMethod;
	private boolean strictValidation;
	private boolean closeInputAfter;
	private boolean closeOutputAfter;

	public JweProcessor(Object recv, Object data)
	{
		super(data);
		pbes2Count = 1000;
		pbes2SaltLength = 16;
		closeInputAfter = true;
		closeOutputAfter = true;
		reset();
	}

	/** A header parameter of the token read or written: its name, value and JSON type. */
	public void reportEvent(String name, String value, int type)
	{
	}

	/** The header of the token read or written, and its key management algorithm. */
	public void reportInfo(String header, String algorithm)
	{
	}

	/**
	 * Clears the key, the input, the result and the headers; the settings stay.
	 */
	public void reset()
	{
		key = null;
		input.clear();
		result.clear();
		headerJson.clear();
		addedHeaders.clear();
		headers.clear();
	}

	public int getPbes2Count()
	{
		return pbes2Count;
	}

	public void setPbes2Count(int value)
	{
		pbes2Count = value;
	}

	public int getPbes2SaltLength()
	{
		return pbes2SaltLength;
	}

	public void setPbes2SaltLength(int value)
	{
		pbes2SaltLength = value;
	}

	/** "DEF" compresses the plaintext with DEFLATE; empty leaves it as it is. */
	public String getCompressionAlgorithm()
	{
		return compressionAlgorithm.getText();
	}

	public void setCompressionAlgorithm(String value)
	{
		compressionAlgorithm.setText(value);
	}

	/** Written as the apu header parameter of the tokens encrypted. */
	public byte[] getPartyUInfo()
	{
		return partyUInfo;
	}

	public void setPartyUInfo(byte[] value)
	{
		partyUInfo = value;
	}

	/** 0 compact; the JSON serializations are not supported. */
	public String getSerializationMethod()
	{
		return "" + serializationMethod;
	}

	public void setSerializationMethod(String value)
	{
		serializationMethod = Integer.parseInt(value.trim());
	}

	/** Adds a header parameter to the tokens encrypted: its name, value and JSON type. */
	public void addHeader(String name, String value, int kind)
	{
		addedHeaders.add(new NameValueOption(name, value, kind));
	}

	public void setKey(CertificateHolder value)
	{
		key = value;
	}

	/** The plaintext to encrypt, or the token to decrypt or read. */
	public void setInput(byte[] value)
	{
		input.setBytes(value == null ? new byte[0] : value);
	}

	/** The token after encrypt, the plaintext (UTF-8) after decrypt, empty after parse. */
	public String getResult()
	{
		return result.getText();
	}

	/** The header parameters of the token read or written, as NameValueOption entries. */
	public Vector getHeaders()
	{
		return headers;
	}

	@Override
	protected String handleProperty(AttributeParser params)
	{
		if (params.matchesName("PBES2Count")) {
			if (params.isValueless())
				return "" + pbes2Count;
			pbes2Count = params.getIntegerValue();
		}
		else if (params.matchesName("PBES2SaltLength")) {
			if (params.isValueless())
				return "" + pbes2SaltLength;
			pbes2SaltLength = params.getIntegerValue();
		}
		else if (params.matchesName("CompressionAlgorithm")) {
			if (params.isValueless())
				return getCompressionAlgorithm();
			setCompressionAlgorithm(params.getValue());
		}
		else if (params.matchesName("PartyUInfo")) {
			if (params.isValueless())
				return partyUInfo == null ? "" : new String(partyUInfo, StandardCharsets.UTF_8);
			partyUInfo = params.getValue().getBytes(StandardCharsets.UTF_8);
		}
		else if (params.matchesName("PartyVInfo")) {
			if (params.isValueless())
				return partyVInfo == null ? "" : new String(partyVInfo, StandardCharsets.UTF_8);
			partyVInfo = params.getValue().getBytes(StandardCharsets.UTF_8);
		}
		else if (params.matchesName("KeyEncoding")) {
			if (params.isValueless())
				return "" + keyEncoding;
			keyEncoding = params.getIntegerValue();
		}
		else if (params.matchesName("StrictValidation")) {
			if (params.isValueless())
				return "" + strictValidation;
			strictValidation = params.getBooleanValue();
		}
		else if (params.matchesName("SerializationMethod")) {
			if (params.isValueless())
				return getSerializationMethod();
			serializationMethod = params.getIntegerValue();
		}
		// The input and the result are held in memory, so the stream settings are only kept.
		else if (params.matchesName("CloseInputStreamAfterProcess")) {
			if (params.isValueless())
				return "" + closeInputAfter;
			closeInputAfter = params.getBooleanValue();
		}
		else if (params.matchesName("CloseOutputStreamAfterProcess")) {
			if (params.isValueless())
				return "" + closeOutputAfter;
			closeOutputAfter = params.getBooleanValue();
		}
		else if (params.matchesName("RawHeader") && params.isValueless())
			return headerJson.getText();
		else
			return super.handleProperty(params);
		return "";
	}

	/**
	 * Encrypts the input into a compact JWE with a new content encryption key.
	 */
	public void encrypt()
	{
		checkSerialization();
		headers.clear();
		headers.addAll(addedHeaders);
		String alg = headerValue(headers, "alg");
		String enc = headerValue(headers, "enc");
		if (lengthOf(alg) == 0 || lengthOf(enc) == 0)
			throw new SqlException(201, "The alg and enc headers must be set.");
		int cekLength = contentKeyLength(enc);
		byte[] cek;
		byte[] encryptedKey;
		SecureRandom random = new SecureRandom();
		if (alg.equals("dir")) {
			cek = symmetricKey();
			if (cek.length != cekLength)
				throw new SqlException(204, "The Key length must be " + cekLength * 8 + " bits for " + enc + ".");
			encryptedKey = new byte[0];
		}
		else {
			cek = new byte[cekLength];
			random.nextBytes(cek);
			if (alg.startsWith("PBES2-")) {
				byte[] salt = new byte[pbes2SaltLength];
				random.nextBytes(salt);
				headers.add(new NameValueOption("p2s", base64Url(salt), 2));
				headers.add(new NameValueOption("p2c", "" + pbes2Count, 3));
				encryptedKey = wrap(alg, pbes2Key(alg, salt, pbes2Count), cek, true);
			}
			else
				encryptedKey = wrap(alg, null, cek, true);
		}
		if (lengthOf(getCompressionAlgorithm()) > 0)
			headers.add(new NameValueOption("zip", getCompressionAlgorithm(), 2));
		if (partyUInfo != null && partyUInfo.length > 0)
			headers.add(new NameValueOption("apu", base64Url(partyUInfo), 2));
		if (partyVInfo != null && partyVInfo.length > 0)
			headers.add(new NameValueOption("apv", base64Url(partyVInfo), 2));

		headerJson.setText(toJson(headers));
		String protectedHeader = base64Url(headerJson.getText().getBytes(StandardCharsets.UTF_8));
		byte[] plaintext = input.getBytes();
		if (lengthOf(getCompressionAlgorithm()) > 0)
			plaintext = deflate(plaintext);
		byte[] iv = new byte[enc.endsWith("GCM") ? 12 : 16];
		random.nextBytes(iv);
		byte[][] sealed = seal(enc, cek, iv, plaintext, protectedHeader.getBytes(StandardCharsets.US_ASCII));
		result.setText(protectedHeader + "." + base64Url(encryptedKey) + "." + base64Url(iv) + "." + base64Url(sealed[0]) + "." + base64Url(sealed[1]));
		notifyHeaders(alg);
	}

	/**
	 * Decrypts the compact JWE of the input; the plaintext is the result.
	 */
	public void decrypt()
	{
		String[] parts = readToken();
		String alg = headerValue(headers, "alg");
		String enc = headerValue(headers, "enc");
		if (strictValidation && headerValue(headers, "crit") != null)
			throw new SqlException(202, "The crit header names parameters that are not understood.");
		int cekLength = contentKeyLength(enc);
		byte[] cek;
		if ("dir".equals(alg)) {
			if (parts[1].length() > 0)
				throw new SqlException(201, "Invalid serialized JWE value.");
			cek = symmetricKey();
		}
		else if (alg != null && alg.startsWith("PBES2-")) {
			String p2s = headerValue(headers, "p2s");
			String p2c = headerValue(headers, "p2c");
			if (p2s == null || p2c == null)
				throw new SqlException(201, "The p2s and p2c headers must be set for " + alg + ".");
			byte[] kek = pbes2Key(alg, decodeBase64Url(p2s), Integer.parseInt(p2c.trim()));
			cek = wrap(alg, kek, decodeBase64Url(parts[1]), false);
		}
		else
			cek = wrap(alg, null, decodeBase64Url(parts[1]), false);
		if (cek.length != cekLength)
			throw new SqlException(202, "Failed to decrypt: invalid content encryption key.");
		byte[] plaintext = open(enc, cek, decodeBase64Url(parts[2]), decodeBase64Url(parts[3]), decodeBase64Url(parts[4]),
			parts[0].getBytes(StandardCharsets.US_ASCII));
		String zip = headerValue(headers, "zip");
		if (zip != null) {
			if (!zip.equals("DEF"))
				throw new SqlException(206, "Unsupported JWE compression algorithm " + zip + ".");
			plaintext = inflate(plaintext);
		}
		result.setText(new String(plaintext, StandardCharsets.UTF_8));
		notifyHeaders(alg);
	}

	/**
	 * Reads the header of the compact JWE of the input, without a key and without decrypting.
	 */
	public void parse()
	{
		readToken();
		result.clear();
		notifyHeaders(headerValue(headers, "alg"));
	}

	private void checkSerialization()
	{
		if (serializationMethod != 0)
			throw new SqlException(206, "JSON Serialization is not supported.");
	}

	private String[] readToken()
	{
		checkSerialization();
		String token = input.getText().trim();
		String[] parts = token.split("\\.", -1);
		if (parts.length != 5)
			throw new SqlException(201, "Invalid serialized JWE value.");
		headerJson.setText(new String(decodeBase64Url(parts[0]), StandardCharsets.UTF_8));
		headers.clear();
		JsonDocument reader = new JsonDocument();
		try {
			reader.parse(headerJson.getText());
		}
		catch (RuntimeException e) {
			throw new SqlException(201, "Invalid serialized JWE value.");
		}
		for (int i = 0; i < reader.getChildCount(); i++) {
			String raw = reader.getChildValue(i).trim();
			int type = jsonType(raw);
			headers.add(new NameValueOption(reader.getChildName(i), type == 2 ? StringUtil2.unescape(raw, true) : raw, type));
		}
		return parts;
	}

	private void notifyHeaders(String alg)
	{
		for (int i = 0; i < headers.size(); i++) {
			NameValueOption header = (NameValueOption) headers.get(i);
			reportEvent(header.getName(), header.getValue(), header.getKind());
		}
		reportInfo(headerJson.getText(), alg == null ? "" : alg);
	}

	/** The JSON type of a value: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null. */
	private static int jsonType(String raw)
	{
		if (raw.startsWith("\""))
			return 2;
		if (raw.startsWith("{"))
			return 0;
		if (raw.startsWith("["))
			return 1;
		if (raw.equals("true") || raw.equals("false"))
			return 4;
		if (raw.equals("null"))
			return 5;
		return 3;
	}

	private static String headerValue(Vector headers, String name)
	{
		for (int i = 0; i < headers.size(); i++) {
			NameValueOption header = (NameValueOption) headers.get(i);
			if (header.getName().equals(name))
				return header.getValue();
		}
		return null;
	}

	/** The parameters as a JSON object: strings (kind 2) quoted, other values as they are. */
	static String toJson(Vector params)
	{
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < params.size(); i++) {
			NameValueOption param = (NameValueOption) params.get(i);
			if (i > 0)
				json.append(',');
			json.append(quote(param.getName())).append(':');
			json.append(param.getKind() == 2 ? quote(param.getValue()) : param.getValue());
		}
		return json.append('}').toString();
	}

	private static String quote(String text)
	{
		StringBuilder out = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** The length in bytes of the content encryption key of enc. */
	private static int contentKeyLength(String enc)
	{
		if ("A128GCM".equals(enc))
			return 16;
		if ("A192GCM".equals(enc))
			return 24;
		if ("A256GCM".equals(enc))
			return 32;
		if ("A128CBC-HS256".equals(enc))
			return 32;
		if ("A192CBC-HS384".equals(enc))
			return 48;
		if ("A256CBC-HS512".equals(enc))
			return 64;
		throw new SqlException(206, "Unsupported JWE encryption algorithm " + enc + ".");
	}

	/** The key bytes of the key, decoded as KeyEncoding says. */
	private byte[] symmetricKey()
	{
		byte[] raw = key == null ? null : key.getKeyBytes();
		if (raw == null || raw.length == 0)
			throw new SqlException(203, "Key must be specified.");
		ByteBuffer2 rawKey = new ByteBuffer2();
		rawKey.setBytes(raw);
		ByteBuffer2 formatted = new ByteBuffer2();
		BinaryUtils.decodeFormatted(rawKey, keyEncoding, formatted);
		return formatted.getBytes();
	}

	/** The key wrapping key of a PBES2 algorithm, derived from the key bytes as the password. */
	private byte[] pbes2Key(String alg, byte[] salt, int count)
	{
		String prf;
		int length;
		if (alg.equals("PBES2-HS256+A128KW")) {
			prf = "PBKDF2WithHmacSHA256";
			length = 16;
		}
		else if (alg.equals("PBES2-HS384+A192KW")) {
			prf = "PBKDF2WithHmacSHA384";
			length = 24;
		}
		else if (alg.equals("PBES2-HS512+A256KW")) {
			prf = "PBKDF2WithHmacSHA512";
			length = 32;
		}
		else
			throw new SqlException(206, "Unsupported JWE algorithm " + alg + ".");
		byte[] password = symmetricKey();
		char[] chars = new String(password, StandardCharsets.UTF_8).toCharArray();
		// The salt input is the algorithm name, a zero byte and the salt (RFC 7518, 4.8.1.1).
		byte[] algBytes = alg.getBytes(StandardCharsets.UTF_8);
		byte[] saltInput = new byte[algBytes.length + 1 + salt.length];
		System.arraycopy(algBytes, 0, saltInput, 0, algBytes.length);
		System.arraycopy(salt, 0, saltInput, algBytes.length + 1, salt.length);
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(prf);
			return factory.generateSecret(new PBEKeySpec(chars, saltInput, count, length * 8)).getEncoded();
		}
		catch (Exception e) {
			throw new SqlException(e, 202, "Failed to derive the PBES2 key: " + SqlException.getMessageText(e));
		}
	}

	/**
	 * Encrypts (wrapping) or decrypts the content encryption key with the key management algorithm.
	 */
	private byte[] wrap(String alg, byte[] kek, byte[] data, boolean wrapping)
	{
		try {
			if (alg.startsWith("RSA")) {
				Cipher cipher;
				if (alg.equals("RSA1_5"))
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				else if (alg.equals("RSA-OAEP") || alg.equals("RSA-OAEP-256"))
					cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
				else
					throw new SqlException(206, "Unsupported JWE algorithm " + alg + ".");
				Key rsaKey = wrapping ? (Key) publicKey() : (Key) privateKey();
				if (alg.equals("RSA1_5"))
					cipher.init(wrapping ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey);
				else {
					boolean sha256 = alg.equals("RSA-OAEP-256");
					OAEPParameterSpec spec = new OAEPParameterSpec(sha256 ? "SHA-256" : "SHA-1", "MGF1",
						sha256 ? MGF1ParameterSpec.SHA256 : MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
					cipher.init(wrapping ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rsaKey, spec);
				}
				return cipher.doFinal(data);
			}
			if (alg.equals("A128KW") || alg.equals("A192KW") || alg.equals("A256KW") || alg.startsWith("PBES2-")) {
				byte[] wrappingKey = kek != null ? kek : symmetricKey();
				if (kek == null && wrappingKey.length * 8 != Integer.parseInt(alg.substring(1, 4)))
					throw new SqlException(204, "The Key length must be " + alg.substring(1, 4) + " bits for " + alg + ".");
				Cipher cipher = Cipher.getInstance("AESWrap");
				SecretKeySpec keySpec = new SecretKeySpec(wrappingKey, "AES");
				if (wrapping) {
					cipher.init(Cipher.WRAP_MODE, keySpec);
					return cipher.wrap(new SecretKeySpec(data, "AES"));
				}
				cipher.init(Cipher.UNWRAP_MODE, keySpec);
				return cipher.unwrap(data, "AES", Cipher.SECRET_KEY).getEncoded();
			}
			throw new SqlException(206, "Unsupported JWE algorithm " + alg + ".");
		}
		catch (SqlException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SqlException(e, 202, (wrapping ? "Failed to encrypt the content encryption key: " : "Failed to decrypt: ") + SqlException.getMessageText(e));
		}
	}

	private PublicKey publicKey()
	{
		if (key == null || key.getX509Certificate() == null)
			throw new SqlException(205, "Certificate must be specified.");
		return key.getX509Certificate().getPublicKey();
	}

	private PrivateKey privateKey()
	{
		if (key == null || !key.hasPrivateKey())
			throw new SqlException(205, "Certificate must have private key.");
		return key.getPrivateKey();
	}

	/**
	 * Encrypts the plaintext; returns the ciphertext and the authentication tag.
	 */
	private static byte[][] seal(String enc, byte[] cek, byte[] iv, byte[] plaintext, byte[] aad)
	{
		try {
			if (enc.endsWith("GCM")) {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
				cipher.updateAAD(aad);
				byte[] out = cipher.doFinal(plaintext);
				return new byte[][] { Arrays.copyOf(out, out.length - 16), Arrays.copyOfRange(out, out.length - 16, out.length) };
			}
			int half = cek.length / 2;
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, half, half, "AES"), new IvParameterSpec(iv));
			byte[] ciphertext = cipher.doFinal(plaintext);
			return new byte[][] { ciphertext, cbcTag(enc, Arrays.copyOf(cek, half), aad, iv, ciphertext) };
		}
		catch (SqlException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SqlException(e, 202, "Failed to encrypt: " + SqlException.getMessageText(e));
		}
	}

	/**
	 * Checks the authentication tag and decrypts the ciphertext.
	 */
	private static byte[] open(String enc, byte[] cek, byte[] iv, byte[] ciphertext, byte[] tag, byte[] aad)
	{
		try {
			if (enc.endsWith("GCM")) {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
				cipher.updateAAD(aad);
				byte[] sealed = new byte[ciphertext.length + tag.length];
				System.arraycopy(ciphertext, 0, sealed, 0, ciphertext.length);
				System.arraycopy(tag, 0, sealed, ciphertext.length, tag.length);
				return cipher.doFinal(sealed);
			}
			int half = cek.length / 2;
			if (!MessageDigest.isEqual(tag, cbcTag(enc, Arrays.copyOf(cek, half), aad, iv, ciphertext)))
				throw new SqlException(202, "Failed to decrypt: the authentication tag does not match.");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, half, half, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(ciphertext);
		}
		catch (SqlException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SqlException(e, 202, "Failed to decrypt: " + SqlException.getMessageText(e));
		}
	}

	/**
	 * The tag of AES-CBC with HMAC (RFC 7518, 5.2.2.1): the first half of the HMAC of the AAD, the
	 * IV, the ciphertext and the AAD length in bits.
	 */
	private static byte[] cbcTag(String enc, byte[] macKey, byte[] aad, byte[] iv, byte[] ciphertext) throws Exception
	{
		String hmac = enc.endsWith("HS256") ? "HmacSHA256" : enc.endsWith("HS384") ? "HmacSHA384" : "HmacSHA512";
		Mac mac = Mac.getInstance(hmac);
		mac.init(new SecretKeySpec(macKey, hmac));
		mac.update(aad);
		mac.update(iv);
		mac.update(ciphertext);
		long bits = (long) aad.length * 8;
		byte[] al = new byte[8];
		for (int i = 7; i >= 0; i--) {
			al[i] = (byte) bits;
			bits >>>= 8;
		}
		mac.update(al);
		return Arrays.copyOf(mac.doFinal(), macKey.length);
	}

	private static byte[] deflate(byte[] data)
	{
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		deflater.end();
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] data)
	{
		Inflater inflater = new Inflater(true);
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
		}
		catch (Exception e) {
			throw new SqlException(e, 202, "Failed to decompress the JWE plaintext.");
		}
		finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	private static String base64Url(byte[] data)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	private static byte[] decodeBase64Url(String text)
	{
		try {
			return Base64.getUrlDecoder().decode(text);
		}
		catch (IllegalArgumentException e) {
			throw new SqlException(201, "Invalid serialized JWE value.");
		}
	}

	private static int lengthOf(String text)
	{
		return text == null ? 0 : text.length();
	}
}
