/*
 * Encodes a sequence with tag 49 whose children must all be SignerInfoDecoder instances. writeTo
 * encodes every child into a scratch AsnOutput, writes the tag, then copies the bytes to the
 * caller.
 */
package WelveVex;

class SignerInfosSequence extends ChainedParser {
    public SignerInfosSequence() {
        super();

        tag = 49;
    }

    public void writeTo(AsnOutput output) throws ApiException {
        // determine the length first
        AsnOutput output2 = new AsnOutput();

        for (int i = 0; i < children.size(); i++) {
            // A wrong child type aborts before anything reaches the caller's output.
            if (!(children.get(i) instanceof SignerInfoDecoder)) {
                throw new ApiException(222, "Type validation error in SignerInfos.");
            }
            ((SignerInfoDecoder) children.get(i)).writeTo(output2);
        }

        output2.writeTag(tag);

        byte[] encoded = output2.toBytes();

        output.writeBytes(encoded);
    }

    protected BerDecoder createChild() {
        return new SignerInfoDecoder();
    }
}
