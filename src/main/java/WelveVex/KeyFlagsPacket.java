package WelveVex;

/**
 * Key flags subpacket (type 27, RFC 4880 5.2.3.21): flag bytes telling what the key may be
 * used for; the first byte holds the certify, sign and encrypt flags.
 */
class KeyFlagsPacket extends TypedSubpacket {

    public KeyFlagsPacket() {
        setTypedIntWithFlag(27, 4, false);
        indentLevel = 3;
    }
}
