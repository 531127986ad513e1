package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Encodes the text of an LDAP search filter (RFC 4515), given as bytes in the connection's
 * encoding, as the BER Filter of a search request (RFC 4511): and [0], or [1], not [2],
 * equalityMatch [3], substrings [4], greaterOrEqual [5], lessOrEqual [6], present [7],
 * approxMatch [8] and extensibleMatch [9]. Values may hold \XX escapes (two hex digits) and, as
 * LDAPv2 did, a backslash before the character itself. An empty filter is (objectClass=*).
 */
class FilterEncoder {
    private final byte[] text;
    private int pos;

    public FilterEncoder(byte[] filter, int offset) {
        this.text = filter == null ? new byte[0] : filter;
        this.pos = offset;
    }

    public AsnOutput encode() throws ApiException {
        skipSpaces();
        if (pos >= text.length) {
            AsnOutput present = new AsnOutput();
            present.writePrimitive(StringUtil.stringToLatin1Bytes("objectClass"), 0x87);  //NON-NLS
            return present;
        }
        AsnOutput filter;
        if (text[pos] == '(') {
            filter = readFilter();
        } else {
            // A filter without its parentheses is taken as one item up to the end.
            filter = readItem(text.length);
            pos = text.length;
        }
        skipSpaces();
        if (pos < text.length) {
            throw error("unexpected text after the filter");
        }
        return filter;
    }

    private AsnOutput readFilter() throws ApiException {
        skipSpaces();
        expect('(');
        skipSpaces();
        if (pos >= text.length) {
            throw error("unexpected end");
        }
        AsnOutput out;
        byte c = text[pos];
        if (c == '&' || c == '|') {
            pos++;
            out = new AsnOutput();
            skipSpaces();
            while (pos < text.length && text[pos] == '(') {
                out.append(readFilter());
                skipSpaces();
            }
            out.wrap(c == '&' ? 0xA0 : 0xA1);
        } else if (c == '!') {
            pos++;
            out = new AsnOutput();
            out.append(readFilter());
            out.wrap(0xA2);
        } else {
            int end = findClose();
            out = readItem(end);
            pos = end;
        }
        skipSpaces();
        expect(')');
        return out;
    }

    /**
     * The index of the ')' that ends the item at pos; escaped characters are skipped.
     */
    private int findClose() throws ApiException {
        for (int i = pos; i < text.length; i++) {
            if (text[i] == '\\') {
                i++;
            } else if (text[i] == ')') {
                return i;
            } else if (text[i] == '(') {
                break;
            }
        }
        throw error("missing ')'");
    }

    private AsnOutput readItem(int end) throws ApiException {
        int eq = -1;
        for (int i = pos; i < end; i++) {
            if (text[i] == '=') {
                eq = i;
                break;
            }
            if (text[i] == '\\') {
                i++;
            }
        }
        if (eq <= pos) {
            throw error("missing attribute or '='");
        }
        int valueStart = eq + 1;
        int nameEnd = eq;
        int tag = 0xA3;
        byte before = text[eq - 1];
        if (before == '~') {
            tag = 0xA8;
            nameEnd--;
        } else if (before == '>') {
            tag = 0xA5;
            nameEnd--;
        } else if (before == '<') {
            tag = 0xA6;
            nameEnd--;
        } else if (before == ':') {
            return readExtensible(pos, eq - 1, valueStart, end);
        }
        byte[] attr = trimmed(pos, nameEnd);
        if (attr.length == 0) {
            throw error("missing attribute");
        }

        AsnOutput out = new AsnOutput();
        if (tag == 0xA3 && hasWildcard(valueStart, end)) {
            if (end - valueStart == 1) {
                out.writePrimitive(attr, 0x87);
                return out;
            }
            AsnOutput parts = new AsnOutput();
            int start = valueStart;
            boolean first = true;
            for (int i = valueStart; i <= end; i++) {
                if (i == end || text[i] == '*') {
                    if (i > start) {
                        int partTag = first ? 0x80 : (i == end ? 0x82 : 0x81);
                        parts.writePrimitive(unescape(start, i), partTag);
                    }
                    first = false;
                    start = i + 1;
                } else if (text[i] == '\\') {
                    i++;
                }
            }
            parts.endSequence();
            out.writeOctetString(attr);
            out.append(parts);
            out.wrap(0xA4);
            return out;
        }
        out.writeOctetString(attr);
        out.writeOctetString(unescape(valueStart, end));
        out.wrap(tag);
        return out;
    }

    /**
     * attr[:dn][:rule]:=value or [:dn]:rule:=value; the name part runs from start to colon.
     */
    private AsnOutput readExtensible(int start, int colon, int valueStart, int end) throws ApiException {
        String name = StringUtil.bytesToLatin1String(trimmed(start, colon));
        String[] parts = name.split(":", -1);
        String attr = parts[0];
        String rule = null;
        boolean dn = false;
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("dn")) {  //NON-NLS
                dn = true;
            } else if (parts[i].length() > 0) {
                rule = parts[i];
            }
        }
        if (attr.length() == 0 && rule == null) {
            throw error("an extensible match needs an attribute or a matching rule");
        }
        AsnOutput out = new AsnOutput();
        if (rule != null) {
            out.writePrimitive(StringUtil.stringToLatin1Bytes(rule), 0x81);
        }
        if (attr.length() > 0) {
            out.writePrimitive(trimmed(start, start + attr.length()), 0x82);
        }
        out.writePrimitive(unescape(valueStart, end), 0x83);
        if (dn) {
            out.writeBoolean(true, 0x84);
        }
        out.wrap(0xA9);
        return out;
    }

    private boolean hasWildcard(int start, int end) {
        for (int i = start; i < end; i++) {
            if (text[i] == '\\') {
                i++;
            } else if (text[i] == '*') {
                return true;
            }
        }
        return false;
    }

    private byte[] unescape(int start, int end) throws ApiException {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (int i = start; i < end; i++) {
            byte b = text[i];
            if (b == '\\') {
                if (i + 1 >= end) {
                    throw error("incomplete escape");
                }
                int hi = Character.digit(text[i + 1], 16);
                int lo = i + 2 < end ? Character.digit(text[i + 2], 16) : -1;
                if (hi >= 0 && lo >= 0) {
                    value.write((hi << 4) | lo);
                    i += 2;
                } else {
                    value.write(text[i + 1]);
                    i += 1;
                }
            } else {
                value.write(b);
            }
        }
        return value.toByteArray();
    }

    private byte[] trimmed(int start, int end) {
        while (start < end && text[start] == ' ') {
            start++;
        }
        while (end > start && text[end - 1] == ' ') {
            end--;
        }
        byte[] b = new byte[end - start];
        System.arraycopy(text, start, b, 0, b.length);
        return b;
    }

    private void skipSpaces() {
        while (pos < text.length && text[pos] == ' ') {
            pos++;
        }
    }

    private void expect(char c) throws ApiException {
        if (pos >= text.length || text[pos] != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private ApiException error(String what) {
        return new ApiException(336, "Bad search filter: " + what + " at position " + pos + ".");
    }
}
