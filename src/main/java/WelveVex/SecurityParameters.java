package WelveVex;

/**
 * TLS protocol version checks.
 */
class SecurityParameters {
	/**
	 * Whether the protocol version is TLS 1.3: 0x0304, or one of its drafts (0x7F00 plus the
	 * draft number).
	 */
	public static boolean isTls13Version(short version) {
		return version == 0x0304 || (version & 0xFF00) == 0x7F00;
	}
}
