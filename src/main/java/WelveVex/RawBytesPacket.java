/*
 * Keeps the raw content bytes seen while parsing and writes them back unchanged under the same
 * tag; without them it falls back to FixedIntField's encoding.
 */
package WelveVex;

class RawBytesPacket extends FixedIntField {

    byte[] rawBytes = null;

    @Override
    public void writeTo(AsnOutput output) throws SqlException {
        if (this.rawBytes != null) {
            output.writeBytes(this.rawBytes, this.tag);
        } else {
            super.writeTo(output);
        }
    }

    @Override
    protected int parseContent(byte msg[], int offset) {
        if (this.length > 0) {
            this.rawBytes = TextCodec.copySlice(msg, offset, this.length);
        }
        return super.parseContent(msg, offset);
    }

}
