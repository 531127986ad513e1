package WelveVex;

class ImplicitBinaryField extends Asn1OctetString {
    public ImplicitBinaryField() {
        // The [0] IMPLICIT tag (0x80) this field is read and written with.
        this.tag = 128;
    }
}
