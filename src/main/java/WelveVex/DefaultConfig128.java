package WelveVex;

class DefaultConfig128 extends Asn1OctetString {
    public DefaultConfig128() {
        // The [0] IMPLICIT tag (0x80) this field is read and written with.
        this.tag = 128;
    }
}
