package WelveVex;

/**
 * The character sets the MySQL client uses before a session charset is in force.
 */
class Encodings {
	/**
	 * Protocol-level strings: authentication plugin names and the messages of errors that come
	 * before SET NAMES, read as utf8.
	 */
	static final CharsetSpec PROTOCOL = CharsetSpec.of(CharsetMapping2.findById(CharsetMapping2.UTF8_ID));
}
