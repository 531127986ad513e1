package WelveVex;

/**
 * Maps the curve codes of CurveKeyPair to the TLS named group ids (RFC 8422, RFC 8446).
 */
class TlsCurveIds {
	/**
	 * The TLS named group of a curve code, or -1 for a curve TLS has no key exchange group for
	 * (the Edwards signature curves, or an unknown code).
	 */
	public static int toTlsCurveId(int curveCode) {
		switch (curveCode) {
			case 0:
				return 23; // secp256r1
			case 1:
				return 24; // secp384r1
			case 2:
				return 25; // secp521r1
			case 5:
				return 29; // x25519
			case 6:
				return 30; // x448
			case 7:
				return 15; // secp160k1
			case 8:
				return 18; // secp192k1
			case 9:
				return 20; // secp224k1
			case 10:
				return 22; // secp256k1
			default:
				return -1;
		}
	}
}
