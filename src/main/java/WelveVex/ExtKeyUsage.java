/*
 * Builds and encodes a constructed element whose children are all OidDecoder objects; createChild
 * supplies that type when children are read.
 */
package WelveVex;

class ExtKeyUsage extends ChainedParser {
    public ExtKeyUsage() {
        tag = 0x10 | 0x20;
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput dos = new AsnOutput();

        // Each child is encoded into a scratch buffer first; a child of any other type raises
        // error 222.
        for (int i = 0; i < this.children.size(); ++i) {
            if (!(this.children.get(i) instanceof OidDecoder)) {
                throw new SqlException(222, "Type validation error in ExtKeyUsage.");
            }

            ((OidDecoder)this.children.get(i)).writeTo(dos);
        }

        dos.writeTag(this.tag);
        out.write(dos.toByteArray());
    }

    @Override
    protected BerDecoder createChild() {
        return new OidDecoder();
    }
}
