/*
 * Holds a label and a raw text value, and converts that value between escaped and plain forms.
 */
package WelveVex;

class EscapedText {
    public String label;
    public String rawValue;

    /**
     * A small state machine in which state 1 means the previous character was a backslash. Outside
     * an escape a double quote is dropped. After a backslash, n becomes a newline and a quote or
     * backslash is kept literally; any other character is kept and the backslash is dropped.
     * Example: the characters a, backslash, n, b give a, newline, b, and a quoted x gives x. Null
     * or empty input returns null.
     */
    public String unescape() {
        if (StringUtils2.isEmpty(rawValue)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(rawValue.length());
        int state = 0;

        for(int i = 0; i < rawValue.length(); ++i) {
            char ecsChar;
            switch (ecsChar = this.rawValue.charAt(i)) {
                case '"':
                    switch (state) {
                        case 0:
                            break;
                        default:
                            buffer.append(ecsChar);
                            state = 0;
                            break;
                    }
                    break;
                case '\\':
                    switch (state) {
                        case 0:
                            state = 1;
                            break;
                        default:
                            buffer.append(ecsChar);
                            state = 0;
                    }
                    break;
                case 'n':
                    switch (state) {
                        case 0:
                            buffer.append(ecsChar);
                            break;
                        case 1:
                            buffer.append('\n');
                            state = 0;
                            break;
                        default:
                            buffer.append(ecsChar);
                            state = 0;
                    }
                    break;

                default:
                    switch (state) {
                        case 0:
                            break;
                        default:
                            state = 0;
                    }

                    buffer.append(ecsChar);
            }
        }

        return buffer.toString();
    }

    /**
     * Wraps the text in double quotes, escaping inner quotes with a backslash, only when it
     * contains a comma (char code 44); otherwise the text is returned as toText gives it.
     */
    public String quote() {
        String encoded = StringUtils2.toText((Object)this.rawValue);
        if (encoded.indexOf(44) > -1) {
            encoded = encoded.replace("\"", "\\\"");
            encoded = "\"" + encoded + "\"";
        }

        return encoded;
    }
}
