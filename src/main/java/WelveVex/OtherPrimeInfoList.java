/*
 * Encodes its child list as a single tagged ASN.1 value and creates NoOpDefault instances when
 * decoding children.
 */
package WelveVex;

/**
 * BER SEQUENCE (tag 48) whose children must all be NoOpDefault.
 */
class OtherPrimeInfoList extends ChainedParser {
    public OtherPrimeInfoList() {
        this.tag = 48;
    }

    @Override
    public void writeTo(AsnOutput os) throws SqlException {
        // Children are encoded into a temporary buffer and wrapped with the tag only once it is
        // complete. A wrong child type therefore fails with code 222 before anything reaches os.
        AsnOutput ostemp = new AsnOutput();
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) instanceof NoOpDefault) {
                ((Asn1Attribute) this.children.get(i)).writeTo(ostemp);
            } else {
                throw new SqlException(222, "Type validation error in OtherPrimeInfos.");
            }
        }
        ostemp.wrap(this.tag);
        os.write(ostemp.toByteArray());
    }

    @Override
    protected BerDecoder createChild() {
        return new NoOpDefault();
    }
}
