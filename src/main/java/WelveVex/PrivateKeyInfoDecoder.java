/*
 * BER codec for an element with tag 48 whose content is parsed in order by pathWriter, lengthCodec
 * and flagCodec. These are followed by an optional tag-160 element handled by checksumCodec, and
 * any leftover content bytes are kept raw. writeTo encodes the fields in the same order, adds the
 * tagged element only when it was marked complete, and appends the kept bytes before wrapping all
 * with tag 48.
 */
package WelveVex;

class PrivateKeyInfoDecoder extends BerDecoder {
    DefaultHandler4 pathWriter = new DefaultHandler4();
    AlgorithmIdentifierDecoder lengthCodec = new AlgorithmIdentifierDecoder();
    RnaAdapter flagCodec = new RnaAdapter();
    SetOfAttributeValues checksumCodec = new SetOfAttributeValues();
    byte[] trailingBytes = null;
    private boolean terminatorSeen = false;

    public PrivateKeyInfoDecoder() {
        this.tag = 48;
        this.checksumCodec.setComplete(false);
        this.checksumCodec.tag = 160;
    }

    @Override
    public void writeTo(AsnOutput output) throws ApiException {
        AsnOutput dOut = new AsnOutput();
        this.pathWriter.writeTo(dOut);
        this.lengthCodec.writeTo(dOut);
        this.flagCodec.writeTo(dOut);
        if (this.checksumCodec.isComplete()) {
            this.checksumCodec.setTag(160);
            this.checksumCodec.writeTo(dOut);
        }

        if (this.trailingBytes != null) {
            dOut.appendRaw(this.trailingBytes);
        }

        dOut.wrapWithTag(this.tag);
        output.write(dOut.toByteArray());
    }

    @Override
    protected int parseContent(byte[] bytes, int pos) {
        // End of this element's content, computed from the length read before parseContent runs.
        int endPos = pos + this.length;
        pos = this.pathWriter.parse(bytes, pos);
        // When a field is not done, parsing stops and returns the current position without
        // touching later fields.
        if (!this.pathWriter.done) {
            return pos;
        } else {
            pos = this.lengthCodec.parse(bytes, pos);
            if (!this.lengthCodec.done) {
                return pos;
            } else {
                pos = this.flagCodec.parse(bytes, pos);
                if (!this.flagCodec.done) {
                    return pos;
                } else if (pos == endPos) {
                    return this.skipEnd(bytes, pos);
                } else {
                    if (!this.terminatorSeen) {
                        // The optional element's tag byte is peeked only once, and only when that
                        // byte is in the buffer.
                        if (pos >= bytes.length) {
                            return pos;
                        }

                        this.checkTerminator(bytes, pos);
                    }

                    if (this.checksumCodec.isComplete()) {
                        pos = this.checksumCodec.parse(bytes, pos);
                    }

                    // Bytes between the parsed fields and endPos are kept only when the whole
                    // element is in the buffer.
                    if (pos < endPos && endPos <= bytes.length) {
                        this.trailingBytes = TextCodec
                                .copySlice(bytes, pos, endPos - pos);
                        pos = endPos;
                    }

                    return this.skipEnd(bytes, pos);
                }
            }
        }
    }

    private void checkTerminator(byte[] bytes, int pos) {
        int t = readUnsigned(bytes, pos);
        // Tag byte 160 marks the optional element as present, and any other byte leaves it absent.
        // terminatorSeen stops the peek from running again.
        if (t == 160) {
            this.checksumCodec.setComplete(true);
        }

        this.terminatorSeen = true;
    }
}
