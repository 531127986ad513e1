/*
 * Holds a codec name, version pair, dictionary size and property bytes. The constructor fills LZMA
 * defaults, and forDictSize changes only the size and the codec name.
 */
package WelveVex;

class CompressionConfig {
	String codec;
	int majorVersion;
	int minorVersion;
	long dictSize;
	byte[] props;

	CompressionConfig() {
		super();
		codec="LZMA";
		majorVersion=1;
		minorVersion=1;
		dictSize=196865L;
		props=CryptoConstants.DEFAULT_PROPERTIES;
	}

	/**
	 * Versions are set only by the constructor here, so configs from forDictSize also report true.
	 */
	boolean isDefault() {
		return 1==majorVersion&&1==minorVersion;
	}

	public static CompressionConfig forDictSize(final long dictSize2) {
		final CompressionConfig c=new CompressionConfig();
		c.dictSize=dictSize2;
		c.codec=CompressionMethod.methodName(dictSize2);
		return c;
	}
}
