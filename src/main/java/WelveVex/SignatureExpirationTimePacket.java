package WelveVex;

/**
 * Signature expiration time subpacket (type 3, RFC 4880 5.2.3.10): the seconds after the
 * signature creation time at which the signature expires, held as a 4-byte value.
 */
class SignatureExpirationTimePacket extends TypedSubpacket {

    public SignatureExpirationTimePacket() {
        setTypedIntWithFlag(3, 6, false);
        indentLevel = 3;
    }
}
