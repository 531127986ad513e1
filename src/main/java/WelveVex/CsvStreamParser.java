package WelveVex;

public class CsvStreamParser implements CharWriter, CharSink {
    public int maxLength;
    public final String fieldDelimiter;
    private final String rowDelimiter;
    public static final char NULL_CHAR = '\u0000';
    private static final char NO_ESCAPE = '\u0000';
    private static final int START_RECORD = 0;
    private static final int START_FIELD = 1;
    private static final int IN_FIELD = 2;
    private static final int QUOTE_END = 3;
    private static final int DELIM_MATCH = 4;
    private static final int IN_QUOTED = 5;
    private static final int QUOTE_IN_QUOTED = 6;
    private static final int COMMENT = 7;
    private static final int ESCAPE = 8;
    private static final int ROW_DELIM_MATCH = 9;
    private int state;
    private boolean inComment;
    private boolean trimLeading;
    private boolean commentsEnabled;
    private boolean initialized;
    private boolean inPartialDelim;
    private boolean inPartialRowDelim;
    private ProgressListener4 listener;
    private StringBuilder buffer;
    private int trimEnd;
    private int delimPos;
    private int rowDelimPos;
    private char prevChar;
    private boolean quoted;
    private boolean rowStarted;
    private char quoteChar;
    private char escapeChar;

    public CsvStreamParser(ProgressListener4 listener) {
        this(listener, ',');
    }

    public CsvStreamParser(ProgressListener4 listener, char delimiter) {
        this(listener, delimiter, true);
    }

    public CsvStreamParser(ProgressListener4 listener, char delimiter, boolean trim) {
        this(listener, "" + delimiter, trim);
    }

    public CsvStreamParser(ProgressListener4 listener, String delimiter, boolean trim) {
        this(listener, delimiter, trim, (String)null);
    }

    public CsvStreamParser(ProgressListener4 listener, String delimiter, boolean trim, String rowDelimiter) {
        this.maxLength = -1;
        this.state = 0;
        this.inComment = false;
        this.trimLeading = false;
        this.commentsEnabled = true;
        this.initialized = false;
        this.inPartialDelim = false;
        this.inPartialRowDelim = false;
        this.listener = null;
        this.buffer = new StringBuilder();
        this.trimEnd = 0;
        if (StringUtils2.isEmpty(delimiter)) {
            delimiter = ",";
        }

        this.fieldDelimiter = delimiter;
        this.rowDelimiter = StringUtils2.isEmpty(rowDelimiter) ? null : rowDelimiter;
        this.listener = listener;
        this.trimLeading = !trim;
        this.quoteChar = '"';
        this.escapeChar = '\u0000';
        this.initialized = false;
        this.flush();
    }

    public boolean getCommentsEnabled() {
        return this.commentsEnabled;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public char getQuoteChar() {
        return this.quoteChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public char getEscapeChar() {
        return this.escapeChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }

    public boolean hasEscapeChar() {
        return this.escapeChar != 0;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void appendChar(char ch) {
        if (this.maxLength == -1 || this.buffer.length() < this.maxLength) {
            this.buffer.append(ch);
        }

    }

    public void setListener(ProgressListener4 listener) {
        this.listener = listener;
    }

    public void writeString(String text) throws Exception {
        if (!this.initialized) {
            this.validateDelimiters();
        }

        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            this.processChar(ch);
        }

    }

    @Override
    public void write(char[] chars) throws Exception {
        if (!this.initialized) {
            this.validateDelimiters();
        }

        this.write4(chars, 0, chars.length);
    }

    @Override
    public void write4(char[] chars, int start, int count) throws Exception {
        if (!this.initialized) {
            this.validateDelimiters();
        }

        for(int i = 0; i < count; ++i) {
            char ch = chars[start + i];
            this.processChar(ch);
        }

    }

    @Override
    public void flush() {
        this.state = 0;
        this.rowStarted = false;
        this.clearBuffer();
    }

    @Override
    public void close() throws Exception {
        if (this.state != 0) {
            if (!StringUtils2.isEmpty(this.rowDelimiter)) {
                this.writeString(this.rowDelimiter);
            }

            this.processChar('\n');
        }

        if (this.state == 5) {
            throw new Exception("The format for the csv file is not correct.");
        } else {
            this.flush();
        }
    }

    private void validateDelimiters() throws Exception {
        if (this.fieldDelimiter != null && this.rowDelimiter != null) {
            if (this.fieldDelimiter.startsWith(this.rowDelimiter)) {
                throw new DatabaseException("CSVParser", "Row delimiter '" + this.rowDelimiter + "' cannot be a prefix of field delimiter '" + this.fieldDelimiter + "'");
            }

            if (this.rowDelimiter.startsWith(this.fieldDelimiter)) {
                throw new DatabaseException("CSVParser", "Field delimiter '" + this.fieldDelimiter + "' cannot be a prefix of row delimiter '" + this.rowDelimiter + "'");
            }
        }

        this.initialized = true;
    }

    private void setState(int state) {
        this.state = state;
    }

    private void clearBuffer() {
        this.buffer.setLength(0);
        this.trimEnd = 0;
        this.delimPos = 0;
        this.rowDelimPos = 0;
        this.quoted = false;
    }

    private void endField(boolean wasQuoted, boolean keepWhitespace) {
        if (wasQuoted) {
            this.emitField(false);
        } else {
            this.emitField(!keepWhitespace);
        }

    }

    private void emitField(boolean trimTrailing) {
        if (this.listener != null) {
            String value = "";
            if (trimTrailing) {
                int end = Math.min(this.trimEnd, this.buffer.length());
                if (end > 0) {
                    value = this.buffer.substring(0, end);
                }
            } else {
                value = this.buffer.toString();
            }

            this.listener.onText(value);
        }

        this.clearBuffer();
    }

    private void endRecord(char ch) {
        this.rowStarted = true;
        if (this.listener != null) {
            this.listener.onDone();
        }

        this.prevChar = ch;
        this.setState(0);
    }

    private void processChar(char ch) throws Exception {
        switch(this.state) {
            case 0:
                if (this.prevChar == '\r' && ch == '\n') {
                    return;
                }

                if (this.prevChar == '\r' && ch == '\r') {
                    this.endRecord(ch);
                    return;
                }

                if (this.prevChar == '\n' && ch == '\n') {
                    this.endRecord(ch);
                    return;
                }

                if (this.commentsEnabled && !this.rowStarted && ch == '#') {
                    this.setState(7);
                    return;
                }

                this.setState(1);
                this.processChar(ch);
                break;
            case 1:
                if (!this.inPartialDelim && ch == this.fieldDelimiter.charAt(0)) {
                    this.setState(4);
                    this.delimPos = 1;
                    return;
                }

                if (!this.inPartialRowDelim && this.isRowDelimiterStart(ch)) {
                    this.setState(9);
                    this.processChar(ch);
                    return;
                }

                if (this.trimLeading && this.isBlank(ch)) {
                    this.quoted = false;
                    this.setState(2);
                    this.processChar(ch);
                    return;
                }

                if (this.isBlank(ch)) {
                    return;
                }

                if (this.hasQuoteChar() && ch == this.quoteChar) {
                    this.quoted = true;
                    this.setState(5);
                    return;
                }

                this.setState(2);
                this.processChar(ch);
                break;
            case 2:
                if (!this.inPartialDelim && ch == this.fieldDelimiter.charAt(0)) {
                    this.setState(4);
                    this.delimPos = 1;
                    return;
                }

                if (!this.inPartialRowDelim && this.isRowDelimiterStart(ch)) {
                    this.setState(9);
                    this.processChar(ch);
                    return;
                }

                this.appendChar(ch);
                if (!this.isBlank(ch)) {
                    this.trimEnd = this.buffer.length();
                }
                break;
            case 3:
                if (ch == this.fieldDelimiter.charAt(0)) {
                    this.setState(4);
                    this.delimPos = 1;
                    return;
                }

                if (this.isRowDelimiterStart(ch)) {
                    this.setState(9);
                    this.processChar(ch);
                    return;
                }
                break;
            case 4:
                if (this.delimPos < this.fieldDelimiter.length()) {
                    if (ch != this.fieldDelimiter.charAt(this.delimPos)) {
                        // Partial delimiter match: replay the matched characters as field content.
                        int matched = this.delimPos;
                        this.delimPos = 0;
                        this.inPartialDelim = true;
                        this.setState(2);

                        for(int i = 0; i < matched; ++i) {
                            this.processChar(this.fieldDelimiter.charAt(i));
                            this.inPartialDelim = false;
                        }

                        this.processChar(ch);
                        return;
                    }

                    ++this.delimPos;
                    return;
                }

                this.endField(this.quoted, this.trimLeading);
                this.setState(1);
                this.processChar(ch);
                this.inPartialDelim = false;
                break;
            case 5:
                if (this.hasEscapeChar()) {
                    if (ch == this.escapeChar) {
                        this.setState(8);
                        return;
                    }

                    if (ch == this.quoteChar) {
                        this.quoted = true;
                        this.setState(3);
                        return;
                    }

                    this.appendChar(ch);
                } else {
                    if (ch == this.quoteChar) {
                        this.setState(6);
                        return;
                    }

                    this.appendChar(ch);
                }
                break;
            case 6:
                if (ch == this.quoteChar) {
                    this.appendChar(ch);
                    this.setState(5);
                    return;
                }

                this.quoted = true;
                this.setState(3);
                this.processChar(ch);
                break;
            case 7:
                this.inComment = true;
                if (this.isRowDelimiterStart(ch)) {
                    this.setState(9);
                    this.processChar(ch);
                    return;
                }
                break;
            case 8:
                if (ch != this.quoteChar) {
                    this.appendChar(this.escapeChar);
                }

                this.appendChar(ch);
                this.setState(5);
                break;
            case 9:
                this.prevChar = ch;
                if (StringUtils2.isEmpty(this.rowDelimiter) || this.rowDelimiter.length() == 1) {
                    this.endRow(ch);
                    return;
                }

                if (this.rowDelimPos > this.rowDelimiter.length()) {
                    this.endRow(ch);
                    this.prevChar = 0;
                    this.processChar(ch);
                }

                if (this.rowDelimiter.charAt(this.rowDelimPos) != ch) {
                    if (this.inComment) {
                        // Partial row delimiter match inside a comment: stay in the comment.
                        this.rowDelimPos = 0;
                        this.setState(7);
                        this.processChar(ch);
                        return;
                    }

                    // Partial row delimiter match: replay the matched characters as field content.
                    int matched = this.rowDelimPos;
                    this.rowDelimPos = 0;
                    this.inPartialRowDelim = true;
                    this.inPartialDelim = true;
                    this.inComment = false;
                    this.setState(2);

                    for(int i = 0; i < matched; ++i) {
                        this.processChar(this.rowDelimiter.charAt(i));
                        this.inPartialRowDelim = false;
                        this.inPartialDelim = false;
                    }

                    this.processChar(ch);
                    return;
                }

                ++this.rowDelimPos;
                if (this.rowDelimPos == this.rowDelimiter.length()) {
                    this.endRow(ch);
                    this.prevChar = 0;
                }
        }

    }

    private void endRow(char ch) {
        if (!this.inComment) {
            this.endField(this.quoted, this.trimLeading);
            this.endRecord(ch);
        } else {
            this.clearBuffer();
        }

        this.setState(0);
        this.inComment = false;
        this.inPartialDelim = false;
    }

    private boolean hasQuoteChar() {
        return this.quoteChar != 0;
    }

    private boolean isRowDelimiterStart(char ch) {
        return this.rowDelimiter != null ? ch == this.rowDelimiter.charAt(0) : ch == '\r' || ch == '\n';
    }

    private boolean isBlank(char ch) {
        return Character.isWhitespace(ch);
    }

    @Override
    public void write(char[] chars, int start, int count) throws Exception {
        this.write4(chars, start, count);
    }
}
