package WelveVex;

/**
 * Features subpacket (type 30, RFC 4880 5.2.3.24): flag bytes; 0x01 in the first byte is
 * modification detection.
 */
class FeaturesPacket extends TypedSubpacket {

    public FeaturesPacket() {
        setTypedIntWithFlag(30, 4, false);
        indentLevel = 3;
    }
}
