/*
 * Parses one decoded change line in three steps. setName strips a fixed-length prefix. getCount
 * classifies the operation by its leading keyword and records where the column list starts.
 * setProperties scans that list into a table mapping column name to value text. The calls must run
 * in that order, because setName clears the recorded start and setProperties reads from it.
 */
package WelveVex;

import java.util.Hashtable;

class TestDecodingParser extends ChangeLineParser {

    private int prefixLength;

    /**
     * Index where setProperties starts scanning; it is 0 until getCount sets it.
     */
    private int opLength;

    /**
     * Code returned by getCount: 0 for INSERT, 1 for UPDATE, 2 for DELETE.
     */
    private int opType;

    public TestDecodingParser(final int prefixLength) {
        this.prefixLength = prefixLength;
    }

    @Override
    public void setName(final String name) {
        super.name = name.substring(this.prefixLength);
        this.opLength = 0;
    }

    @Override
    public int getCount() throws Exception {
        final String reserved3 = "INSERT: ";
        final String reserved4 = "UPDATE: ";
        final String reserved5 = "DELETE: ";
        // Each keyword is 8 characters long, so opLength becomes 8 in every accepted case; a line
        // starting with anything else throws.
        if (super.name.startsWith(reserved3)) {
            this.opLength = reserved3.length();
            this.opType = 0;
        } else if (super.name.startsWith(reserved4)) {
            this.opLength = reserved4.length();
            this.opType = 1;
        } else if (super.name.startsWith(reserved5)) {
            this.opLength = reserved4.length();
            this.opType = 2;
        } else {
            throw new Exception("Unknown operation type, data: " + super.name);
        }
        return this.opType;
    }

    // Reads name[type]:value entries after the operation prefix; values between old-key: and new-tuple: are skipped.
    @Override
    public void setProperties(final Hashtable<String, String> i_hashTable) throws Exception {
        final char except = '\'';
        final char reserved6 = '"';
        final char reserved7 = '[';
        final char reserved8 = ']';
        final char reserved9 = ' ';
        final char reserved10 = ':';
        // sslprotocol is true inside single quotes, fixlength inside double quotes, and isconfig
        // inside square brackets, whose text is dropped.
        boolean sslprotocol = false;
        boolean fixlength = false;
        boolean isconfig = false;
        final StringBuilder calltype = new StringBuilder();
        final StringBuilder target = new StringBuilder();
        // sourcedata stays true until the name's colon is seen. callparam suppresses storing
        // inside an old-key section. hasErrorResource marks a bracketed type after the name.
        // encoded marks a quoted value.
        boolean sourcedata = true;
        boolean callparam = false;
        boolean hasErrorResource = false;
        boolean encoded = false;
        try {
            // The loop runs one position past the end and treats it as a space, so the last entry
            // is stored without a trailing separator.
            for (int qosflag = this.opLength; qosflag < super.name.length() + 1; qosflag++) {
                char i = ' ';
                if (qosflag < super.name.length()) {
                    i = super.name.charAt(qosflag);
                }
                if (i == except) {
                    if (!fixlength && sslprotocol && qosflag + 1 < super.name.length()
                            && super.name.charAt(qosflag + 1) == except) {
                        // Two single quotes in a row inside quoted text stand for one literal quote.
                        appendChar(sourcedata, except, calltype, target);
                        ++qosflag;
                    } else if (!fixlength) {
                        sslprotocol = (!sslprotocol);
                        // A quote opening inside a value marks it as quoted, so the text 'null'
                        // stays a string while a bare null is dropped.
                        if (!sourcedata && sslprotocol) {
                            encoded = true;
                        }
                    } else if (!isconfig) {
                        appendChar(sourcedata, except, calltype, target);
                    }
                } else if (i == reserved6) {
                    if (!sslprotocol) {
                        fixlength = (!fixlength);
                    } else if (!isconfig) {
                        appendChar(sourcedata, reserved6, calltype, target);
                    }
                } else if (i == reserved7) {
                    if (!fixlength && !sslprotocol) {
                        isconfig = true;
                    } else {
                        appendChar(sourcedata, reserved7, calltype, target);
                    }
                } else if (i == reserved8) {
                    if (!fixlength && !sslprotocol) {
                        isconfig = false;
                        if (sourcedata) {
                            hasErrorResource = true;
                        }
                    } else {
                        appendChar(sourcedata, reserved8, calltype, target);
                    }
                } else if (i == reserved9) {
                    // An unquoted space outside brackets ends an entry, so id[integer]:5 maps id
                    // to 5. Spaces inside quotes are kept; spaces inside brackets are dropped
                    // along with the type text.
                    if (fixlength || sslprotocol || isconfig) {
                        if (!isconfig) {
                            appendChar(sourcedata, reserved9, calltype, target);
                        }
                    } else {
                        final String t_key = calltype.toString();
                        // A bare (no-tuple-data) in the name position means the change carries no
                        // columns, so parsing stops.
                        if (!hasErrorResource && t_key.equals("(no-tuple-data)")) {
                            break;
                        }
                        String t_val = target.toString();
                        if (!encoded && t_val.equals("null")) {
                            t_val = null;
                        }
                        // Null values are never put, since a Hashtable rejects them.
                        if (t_val != null && !callparam) {
                            i_hashTable.put(t_key, t_val);
                        }
                        calltype.setLength(0);
                        target.setLength(0);
                        sourcedata = true;
                        hasErrorResource = false;
                        encoded = false;
                    }
                } else if (i == reserved10) {
                    // A bare old-key: opens the section whose entries are skipped, and a bare
                    // new-tuple: closes it; in both cases the following space is skipped. Any
                    // other bare colon switches from name to value.
                    if (!fixlength && !sslprotocol && !isconfig) {
                        if (!hasErrorResource && calltype.toString().equals("old-key")) {
                            callparam = true;
                            calltype.setLength(0);
                            ++qosflag;
                        } else if (callparam && !hasErrorResource && calltype.toString().equals("new-tuple")) {
                            callparam = false;
                            calltype.setLength(0);
                            ++qosflag;
                        } else {
                            sourcedata = false;
                        }
                    } else if (!isconfig) {
                        appendChar(sourcedata, reserved10, calltype, target);
                    }
                } else if (sourcedata) {
                    if (!isconfig) {
                        calltype.append(i);
                    }
                } else {
                    target.append(i);
                }
            }
        } catch (final Exception e) {
            // Any failure is rethrown as a DatabaseException carrying the raw line.
            throw new DatabaseException("[TestDecoding]", "Failed to parse log data, raw value: " + super.name, e);
        }
    }

    private void appendChar(final boolean sourcedata, final char c, final StringBuilder calltype,
                            final StringBuilder target) {
        if (sourcedata) {
            calltype.append(c);
        } else {
            target.append(c);
        }
    }
}
