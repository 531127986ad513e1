package WelveVex;

/**
 * Preferred key server subpacket (type 24, RFC 4880 5.2.3.18): the key server URI as a string.
 */
class PreferredKeyServerPacket extends TypedSubpacket {

    public PreferredKeyServerPacket() {
        setTypedIntWithFlag(24, 1, false);
        indentLevel = 3;
    }
}
