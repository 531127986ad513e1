/*
 * Decodes and encodes a sequence of an algorithm identifier, explicitly tagged content and an
 * optional attribute set, and the algorithm's object identifier picks the content decoder.
 * parseContent returns the offset reached so far whenever a part is not yet fully decoded.
 */
package WelveVex;

class EncryptedContentParser extends BerDecoder {
    AlgorithmIdentifierDecoder algorithm;
    ExplicitTagElement content;
    /**
     * The attributes' complete flag records whether an attribute set is present, and it gates both
     * parsing and writing.
     */
    Pkcs12AttributeSet attributes;
    private boolean flagRead;

    public EncryptedContentParser() {
        algorithm = new AlgorithmIdentifierDecoder();
        content = new ExplicitTagElement(160);
        attributes = new Pkcs12AttributeSet();
        flagRead = false;
        tag = 48;
    }

    @Override
    public void writeTo(AsnOutput encoder) throws SqlException {
        AsnOutput contentEncoder = new AsnOutput();
        algorithm.writeTo(contentEncoder);
        content.writeTo(contentEncoder);
        // The attribute set is written with tag 49 only when it was present, so a sequence decoded
        // without one is written without one.
        if (attributes.isComplete()) {
            attributes.setTag(49);
            attributes.writeTo(contentEncoder);
        }

        contentEncoder.wrapInTag(tag);
        encoder.write(contentEncoder.toByteArray());
    }

    @Override
    protected int parseContent(byte[] bytes, int index) {
        int consumed = algorithm.parse(bytes, index);
        if (!algorithm.done) {
            return consumed;
        }

        Object keyBag = null;
        if (algorithm.oidReader.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            consumed = content.decodeWithChild(bytes, consumed, new EncryptedKeyInfo());
            if (!content.done) {
                return consumed;
            }
        } else if (algorithm.oidReader.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            consumed = content.decodeWithChild(bytes, consumed, new CmsContentInfo());
            if (!content.done) {
                return consumed;
            }
        } else if (algorithm.oidReader.oid.equals("1.2.840.113549.1.12.10.1.1")) {
            consumed = content.decodeWithChild(bytes, consumed, new PrivateKeyInfoDecoder());
            if (!content.done) {
                return consumed;
            }
        } else {
            new SqlException(224, "Unrecognized Content-Type object identifier " + algorithm.oidReader.oid);
        }

        // When the input ends right after the content there is no byte to inspect, so parsing
        // finishes without attributes.
        if (consumed >= bytes.length) {
            return skipEnd(bytes, consumed);
        }

        if (!this.flagRead) {
            this.readFlag(bytes, consumed);
        }

        if (this.attributes.isComplete()) {
            consumed = this.attributes.parse(bytes, consumed);
        }

        return skipEnd(bytes, consumed);
    }

    private void readFlag(byte[] bytes, int index) {
        // The byte at index is only peeked, not consumed; a value of 49 starts the attribute set
        // that parseContent then decodes from the same offset.
        if (readUnsigned(bytes, index) == 49) {
            this.attributes.setComplete(true);
        } else {
            this.attributes.setComplete(false);
        }

        this.flagRead = true;
    }
}
