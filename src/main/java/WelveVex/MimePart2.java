package WelveVex;

/**
 * The coder of Base64Engine (through DataCoder) under the member names Codecs uses: the content is the
 * decoded data and the encoded content the encoded data; flush encodes the content and decode
 * decodes the encoded content, in the format set with setEncoding (0 uuencode, 1 Base64, 2
 * quoted-printable, ... 10 HMAC). decodeWord applies a "Name=Value" setting; GUIAvailable is
 * kept (the coder never asks anything interactively).
 */
class MimePart2 extends DataCoder {
	private boolean guiAvailable = false;

	public MimePart2() {
		super(null, new Object());
	}

	public String decodeWord(String setting) {
		return config(setting);
	}

	@Override
	protected String getOption(PropertyRequest request) throws SqlException {
		if (request.matchesName("GUIAvailable")) {
			if (request.isValueless())
				return "" + guiAvailable;
			guiAvailable = request.getBooleanValue();
			return "";
		}
		return super.getOption(request);
	}

	/**
	 * Whether a file named by the data (a uuencode header) may replace an existing one.
	 */
	public void setCompressed(boolean value) {
		setOverwrite(value);
	}

	public void setContent(byte[] data) {
		setDecodedData(data);
	}

	public byte[] getContent() {
		return getDecodedData();
	}

	public void setEncodedContent(byte[] data) {
		setEncoded(data);
	}

	public byte[] getEncodedContent() {
		return getEncodedData();
	}

	/**
	 * Encodes the content.
	 */
	public void flush() throws SqlException {
		encode();
	}
}
