package WelveVex;

/**
 * Public subkey packet (tag 14, RFC 4880 5.5.1.2): the same fields as a public key packet, for a
 * subkey bound to the primary key.
 */
class PublicSubkeyPacket extends PgpPublicKeyPacket {

    public PublicSubkeyPacket() {
        setTag(14);
    }
}
