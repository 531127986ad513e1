package WelveVex;

/**
 * Names of the coder methods by their method id, as used in a CompressionConfig.
 */
class CompressionMethod {

	/**
	 * The name of the method with the given id; an unknown id gives the id in hex.
	 */
	static String methodName(final long id) {
		if (0L == id) return "Copy";
		if (3L == id) return "Delta";
		if (33L == id) return "LZMA2";
		if (196865L == id) return "LZMA";
		if (197633L == id) return "PPMD";
		if (50528515L == id) return "BCJ";
		if (262408L == id) return "Deflate";
		if (262658L == id) return "BZip2";
		if (116459265L == id) return "7zAES";
		return Long.toHexString(id);
	}
}
