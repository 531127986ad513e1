package WelveVex;

/**
 * Primary user ID subpacket (type 25, RFC 4880 5.2.3.19): a boolean telling whether the
 * signed user ID is the primary one.
 */
class PrimaryUserIdPacket extends TypedSubpacket {

    public PrimaryUserIdPacket() {
        setTypedIntWithFlag(25, 5, false);
        indentLevel = 3;
    }
}
