package WelveVex;

/**
 * The coder of Base64Engine under the name and member names its text callers use: the decoded
 * data is what encoding reads and decoding writes (Base64Engine's output data), the encoded data
 * the other side (its input data), and convert(1) decodes while convert(2) encodes. The format
 * numbers are Base64Engine's: 1 Base64, 2 quoted-printable, 3 URL, 8 hex, 14 Base64 URL and so on.
 */
class DataCoder extends Base64Engine {
	/**
	 * Whether setInput, getOutput and convert() encode (the default) or decode.
	 */
	private boolean encodeMode = true;
	/**
	 * Whether encoded data gets a NUL byte after it, for readers of NUL-terminated text.
	 */
	private boolean nullTerminated = false;

	public DataCoder(Object progressListener, Object application) {
		super(progressListener, application);
	}

	public static byte[] encodeHex(byte[] data, boolean upperCase) {
		return encodeHexBytes(data, upperCase);
	}

	public static String encodePunycode(String value) {
		return punycodeEncode(value);
	}

	public void setEncoding(int format) {
		setOperation(format);
	}

	public void setFormat(int format) {
		setOperation(format);
	}

	public void setInputFormat(int format) {
		setOperation(format);
	}

	public void setEncodeMode(boolean encode) {
		encodeMode = encode;
	}

	public void setModifiedUtf7(boolean value) {
		setUseModifiedUtf7(value);
	}

	public void setUseLineBreaks(boolean value) {
		setBase64LineBreak(value);
	}

	public void setLineLength(int value) {
		setBase64LineLength(value);
	}

	public void setUpperCase(boolean value) {
		setUppercaseHex(value);
	}

	/**
	 * A lenient decoder also takes characters outside the format's alphabet.
	 */
	public void setLenient(boolean value) {
		setRequireBase64Chars(!value);
	}

	public void setNullTerminated(boolean value) {
		nullTerminated = value;
	}

	/**
	 * Whether URL encoding writes the character as it is rather than escaped.
	 */
	public void setCharacterSafe(char c, boolean safe) {
		setUnreservedChar(c, safe);
	}

	public void setDecodedData(byte[] data) {
		setOutputData(data);
	}

	public void setDecoded(byte[] data) {
		setOutputData(data);
	}

	public void setDecodedRange(byte[] data, int offset, int length) {
		setOutputRange(data, offset, length);
	}

	public byte[] getDecodedData() {
		return getOutputData();
	}

	public byte[] getDecoded() {
		return getOutputData();
	}

	public void setEncoded(byte[] data) {
		setInputData(data);
	}

	public void setEncodedRange(byte[] data, int offset, int length) {
		setInputRange(data, offset, length);
	}

	public byte[] getEncodedData() {
		return getInputData();
	}

	public byte[] getEncoded() {
		return getInputData();
	}

	/**
	 * The data to encode, or in decode mode the data to decode.
	 */
	public void setInput(byte[] data) {
		if (encodeMode)
			setOutputData(data);
		else
			setInputData(data);
	}

	/**
	 * The result of the last run in the current mode.
	 */
	public byte[] getOutput() {
		return encodeMode ? getInputData() : getOutputData();
	}

	/**
	 * Runs the coder: 1 decodes, 2 encodes. Errors come as ApiException.
	 */
	public void convert(int mode) throws ApiException {
		try {
			process(mode);
		} catch (ApiException ex) {
			throw ex;
		} catch (SqlException ex) {
			throw new ApiException(ex, ex.getErrorCode(), ex.getMessage());
		}

		if (mode == 2 && nullTerminated)
			setInputData(TextCodec.concatBytes(getInputData(), new byte[] { 0 }));
	}

	/**
	 * Runs the coder in the current mode.
	 */
	public void convert() throws ApiException {
		convert(encodeMode ? 2 : 1);
	}

	/**
	 * Runs the coder in the given mode (1 decodes, 2 encodes) on the data set with setInput, and
	 * keeps that mode for getOutput.
	 */
	public void setMode(int mode) throws ApiException {
		encodeMode = mode == 2;
		convert(mode);
	}

	public void setOutputFormat(int mode) throws ApiException {
		setMode(mode);
	}
}
