package WelveVex;

/**
 * Embedded signature subpacket (type 32, RFC 4880 5.2.3.26): the body of a complete signature
 * packet, such as the primary key binding signature of a signing subkey.
 */
class EmbeddedSignaturePacket extends TypedSubpacket {

    public EmbeddedSignaturePacket() {
        setTypedIntWithFlag(32, 4, false);
        indentLevel = 3;
    }
}
