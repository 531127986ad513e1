package WelveVex;

/**
 * The optional MacData part of a PKCS #12 PFX (tag 0x30): SEQUENCE { mac DigestInfo, macSalt
 * OCTET STRING, iterations INTEGER DEFAULT 1 }. The DigestInfo is kept as the element read. The
 * part takes part in parsing and writing only while it is enabled, that is when the PFX has it.
 */
class Pkcs12MacData extends BerDecoder {

    private boolean enabled = false;

    BerDecoder mac = new BerDecoder();

    Asn1OctetString salt = new Asn1OctetString();

    IntValue2 iterations = new IntValue2();

    private boolean iterationsChecked = false;

    private boolean iterationsPresent = false;

    // Offset of the first content byte, recorded on the first parseContent call.
    private int contentStart = -1;

    public Pkcs12MacData() {
        this.tag = 0x30;
        // DigestInfo is itself a SEQUENCE.
        mac.setTag(0x30);
        iterations.value = 1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected int parseContent(byte[] data, int pos) {
        if (contentStart < 0) {
            contentStart = pos;
        }
        pos = mac.parse(data, pos);
        if (!mac.done) {
            return pos;
        }
        pos = salt.parse(data, pos);
        if (!salt.done) {
            return pos;
        }
        if (!iterationsChecked) {
            // The iteration count is present when an element follows inside this part: before the
            // end of a definite length, or before the end marker of an indefinite one.
            if (indefinite) {
                if (pos >= data.length) {
                    return pos;
                }
                iterationsPresent = readUnsigned(data, pos) != 0;
            } else {
                iterationsPresent = pos < contentStart + length;
            }
            iterationsChecked = true;
        }
        if (iterationsPresent) {
            pos = iterations.parse(data, pos);
            if (!iterations.done) {
                return pos;
            }
        }
        return skipEnd(data, pos);
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        AsnOutput content = new AsnOutput();
        mac.writeTo(content);
        salt.writeTo(content);
        // The default count of 1 is left out, as DER asks.
        if (iterations.value != 1) {
            iterations.writeTo(content);
        }
        content.wrapWithTag(tag);
        out.writeBytes(content.toByteArray());
    }
}
