package WelveVex;

class OidDecoder extends BerDecoder {
    String oid;

    public OidDecoder() {
        // Tag 6 is the ASN.1 OBJECT IDENTIFIER tag.
        tag = 6;
    }

    @Override
    public void writeTo(AsnOutput out) throws SqlException {
        out.writeOidValue(oid, tag);
    }

    @Override
    protected void finish() {
        oid = formatOid(decodeSubIds());
    }

    private int[] decodeSubIds() throws SqlException {
        int idx, i, val = 0;
        // Index 0 is left free for the first arc split out after decoding, so at most 254 encoded
        // subidentifiers fit.
        int[] tmp = new int[255];

        // get enough space to potentially hold the subids

        // empty
        if (length == 0) {
            throw new SqlException(446, "Error decoding.");
        }

        // the first subidentifier goes to tmp[1] and is split into the first two arcs below
        for (i = 0, idx = length, val = 1; idx > 0;) {
            int sub = 0; // "sub" is the current subidentifier
            int c;

            do {
                // next character
                c = data[i] & 0xff;
                i++;
                // Rejects a fifth 7-bit group that would shift bits out of the 32-bit int.
                if ((sub & 0xFE000000) != 0) {
                    throw new SqlException(446, "Error decoding: subidentifier too loong.");
                }
                sub = (sub << 7) + (c & (~0x80));

                idx--;
            } while ((c & 0x80) != 0);

            // sub contains the next subidentifier

            // check the subidentifier limit
            if (val == 255) {
                throw new SqlException(446,
                        "Error decoding: MaxObjID value (255) has been reached.");
            }

            tmp[val++] = sub;
        }

        // place tmp into new space of correct size and return
        int[] res = new int[val];

        System.arraycopy(tmp, 0, res, 0, val);

        // First encoded value holds 40*X+Y; for example 42 gives arcs 1 and 2.
        int first = res[1];
        res[0] = first / 40;
        res[1] = first % 40;

        return res;
    }

    private static String formatOid(int[] subids) {
        StringBuffer sb = new StringBuffer();
        long temp;

        int count = subids.length;

        for (int i = 0; i < count; i++) {
            temp = subids[i];
            // Masking prints each subidentifier as unsigned, so a value with the top bit set does
            // not appear negative.
            sb.append(0xffffffffL & temp);

            if (i < (count - 1)) {
                sb.append('.');
            }
        }
        return sb.toString();
    }
}
