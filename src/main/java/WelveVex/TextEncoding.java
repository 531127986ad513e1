package WelveVex;

import java.nio.charset.Charset;

/**
 * A named character encoding that turns the bytes read from a stream into text.
 */
class TextEncoding {
	private final Charset charset;

	TextEncoding(String charsetName) {
		this.charset = Charset.forName(charsetName);
	}

	String decode(byte[] bytes) {
		return new String(bytes, this.charset);
	}
}
