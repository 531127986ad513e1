package WelveVex;

/**
 * Key server preferences subpacket (type 23, RFC 4880 5.2.3.17): flag bytes; 0x80 in the
 * first byte is no-modify.
 */
class KeyServerPreferencesPacket extends TypedSubpacket {

    public KeyServerPreferencesPacket() {
        setTypedIntWithFlag(23, 4, false);
        indentLevel = 3;
    }
}
