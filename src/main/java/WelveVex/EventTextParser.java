package WelveVex;

import java.util.Vector;

/**
 * Reads JSON text in pieces and reports it to a TextSink3 as a stream of events. Every value,
 * whether object, array or scalar, opens with writeValue(name) and closes with writeComment(name);
 * the name is the member name in an object and "" for an array element or the top value. A scalar
 * hands its text to writeText in between (null, true, false and numbers as written). The top value
 * is framed by startDocument and endDocument. State is kept between calls to parse, so a document
 * may arrive in any number of pieces. Errors go to writeAt while validating; otherwise the
 * characters that don't fit are skipped.
 */
class EventTextParser {
    private static final int ERR_INVALID_JSON = 204;

    private static final int CTX_OBJECT = 0;
    private static final int CTX_ARRAY = 1;

    private TextSink3 sink;
    private boolean trimWhitespace;
    private boolean validate;

    private Vector contexts = new Vector();
    private Vector names = new Vector();
    private String pendingName;
    private boolean expectName;

    private boolean inString;
    private boolean escaped;
    private int unicodeDigits;
    private int unicodeValue;
    private StringBuilder text = new StringBuilder();
    private StringBuilder literal = new StringBuilder();

    public EventTextParser(Object listener, Object owner) {
        if (listener instanceof TextSink3) {
            this.sink = (TextSink3)listener;
        }

        this.trimWhitespace = false;
        this.validate = true;
        this.reset();
    }

    public void setTrimWhitespace(boolean value) {
        this.trimWhitespace = value;
    }

    public void setValidate(boolean value) {
        this.validate = value;
    }

    public void parse(String data) {
        if (data == null) {
            return;
        }

        for(int i = 0; i < data.length(); ++i) {
            this.accept(data.charAt(i));
        }

    }

    private void reset() {
        this.contexts.clear();
        this.names.clear();
        this.pendingName = "";
        this.expectName = false;
        this.inString = false;
        this.escaped = false;
        this.unicodeDigits = 0;
        this.unicodeValue = 0;
        this.text.setLength(0);
        this.literal.setLength(0);
    }

    private void accept(char c) {
        if (this.inString) {
            this.acceptStringChar(c);
            return;
        }

        switch (c) {
            case '{':
            case '[':
                this.flushLiteral();
                this.openValue(c == '{' ? CTX_OBJECT : CTX_ARRAY);
                break;
            case '}':
            case ']':
                this.flushLiteral();
                this.closeValue(c == '}' ? CTX_OBJECT : CTX_ARRAY);
                break;
            case '"':
                this.flushLiteral();
                this.inString = true;
                this.text.setLength(0);
                break;
            case ':':
                this.flushLiteral();
                if (!this.expectName || this.currentContext() != CTX_OBJECT) {
                    this.error("Unexpected ':'.");
                }

                this.expectName = false;
                break;
            case ',':
                this.flushLiteral();
                if (this.contexts.size() == 0) {
                    this.error("Unexpected ','.");
                }

                this.expectName = this.currentContext() == CTX_OBJECT;
                this.pendingName = "";
                break;
            default:
                if (Character.isWhitespace(c)) {
                    this.flushLiteral();
                } else if (this.expectName) {
                    this.error("Unexpected character '" + c + "'.");
                } else {
                    this.literal.append(c);
                }
                break;
        }

    }

    private void acceptStringChar(char c) {
        if (this.unicodeDigits > 0) {
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                this.error("Invalid unicode escape.");
                digit = 0;
            }

            this.unicodeValue = this.unicodeValue * 16 + digit;
            if (--this.unicodeDigits == 0) {
                this.text.append((char)this.unicodeValue);
            }
        } else if (this.escaped) {
            this.escaped = false;
            switch (c) {
                case 'b':
                    this.text.append('\b');
                    break;
                case 'f':
                    this.text.append('\f');
                    break;
                case 'n':
                    this.text.append('\n');
                    break;
                case 'r':
                    this.text.append('\r');
                    break;
                case 't':
                    this.text.append('\t');
                    break;
                case 'u':
                    this.unicodeDigits = 4;
                    this.unicodeValue = 0;
                    break;
                default:
                    // \" \\ \/ and any other escaped character stand for themselves
                    this.text.append(c);
                    break;
            }
        } else if (c == '\\') {
            this.escaped = true;
        } else if (c == '"') {
            this.inString = false;
            String value = this.text.toString();
            this.text.setLength(0);
            if (this.expectName) {
                this.pendingName = value;
            } else {
                this.scalar(value);
            }
        } else {
            this.text.append(c);
        }

    }

    /**
     * A number or a true, false or null literal ends at whitespace or punctuation.
     */
    private void flushLiteral() {
        if (this.literal.length() > 0) {
            String value = this.literal.toString();
            this.literal.setLength(0);
            this.scalar(value);
        }

    }

    private void scalar(String value) {
        if (this.contexts.size() == 0) {
            this.error("A value must be inside an object or an array.");
            return;
        }

        String name = this.takeName();
        if (this.trimWhitespace) {
            value = value.trim();
        }

        if (this.sink != null) {
            this.sink.writeValue(name);
            this.sink.writeText(value);
            this.sink.writeComment(name);
        }

    }

    private void openValue(int context) {
        if (this.expectName) {
            this.error("Expected a member name.");
        }

        if (this.contexts.size() == 0 && this.sink != null) {
            this.sink.startDocument();
        }

        String name = this.takeName();
        this.contexts.add(Integer.valueOf(context));
        this.names.add(name);
        this.expectName = context == CTX_OBJECT;
        if (this.sink != null) {
            this.sink.writeValue(name);
        }

    }

    private void closeValue(int context) {
        if (this.contexts.size() == 0 || this.currentContext() != context) {
            this.error("Unbalanced '" + (context == CTX_OBJECT ? '}' : ']') + "'.");
            return;
        }

        this.contexts.removeElementAt(this.contexts.size() - 1);
        String name = (String)this.names.remove(this.names.size() - 1);
        this.expectName = false;
        this.pendingName = "";
        if (this.sink != null) {
            this.sink.writeComment(name);
        }

        if (this.contexts.size() == 0) {
            if (this.sink != null) {
                this.sink.endDocument();
            }

            this.reset();
        }

    }

    /**
     * The member name for the value that starts now: the pending name in an object, "" in an
     * array or at the top.
     */
    private String takeName() {
        String name = this.currentContext() == CTX_OBJECT ? this.pendingName : "";
        this.pendingName = "";
        return name == null ? "" : name;
    }

    private int currentContext() {
        return this.contexts.size() == 0 ? -1 : ((Integer)this.contexts.get(this.contexts.size() - 1)).intValue();
    }

    private void error(String message) {
        if (this.validate && this.sink != null) {
            this.sink.writeAt(ERR_INVALID_JSON, "Invalid JSON: " + message);
        }

    }
}
