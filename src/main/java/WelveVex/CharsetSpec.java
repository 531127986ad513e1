package WelveVex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * The Java charset of a MySQL character set, as the client decodes and encodes text with it. It
 * is a Charset under the Java name, so it goes wherever a Charset is taken; getName and
 * getEncoding give that Java name and getMaxBytes the most bytes one character takes in the MySQL
 * character set.
 */
public class CharsetSpec extends Charset {
	private final CharsetMapping2 mapping;
	private final Charset charset;

	private CharsetSpec(CharsetMapping2 mapping, Charset charset) {
		super(charset.name(), null);
		this.mapping = mapping;
		this.charset = charset;
	}

	/**
	 * The charset of a MySQL character set, or null when the mapping is null or Java has no charset
	 * for it.
	 */
	public static CharsetSpec of(CharsetMapping2 mapping) {
		if (mapping == null) {
			return null;
		}
		try {
			return new CharsetSpec(mapping, mapping.getCharset());
		} catch (IllegalArgumentException e) {
			// an unsupported or illegal Java encoding name
			return null;
		}
	}

	public CharsetMapping2 getMapping() {
		return this.mapping;
	}

	public String getName() {
		return name();
	}

	public String getEncoding() {
		return name();
	}

	public int getMaxBytes() {
		return this.mapping.getMaxBytesPerChar();
	}

	public int getMaxBytesPerChar() {
		return this.mapping.getMaxBytesPerChar();
	}

	@Override
	public boolean contains(Charset cs) {
		return this.charset.contains(cs);
	}

	@Override
	public CharsetDecoder newDecoder() {
		return this.charset.newDecoder();
	}

	@Override
	public CharsetEncoder newEncoder() {
		return this.charset.newEncoder();
	}
}
