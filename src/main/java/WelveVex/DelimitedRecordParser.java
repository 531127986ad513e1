package WelveVex;

/**
 * DelimitedRecordParser is used to parse out DELIMITED records. Delimited record
 * formats indicate record boundaries by way of a known string which has been
 * placed at the beginning of a record.
 */
public class DelimitedRecordParser extends TokenScanner {
    private int maxLength;
    private int delimiterChar;
    private EdiSyntax config;

    /**
     * config must be non-null here because its maximum name length is read at once; -1 means no
     * fixed record length is known yet.
     */
    public DelimitedRecordParser(EdiSyntax config) {
        super();

        this.config = config;

        maxLength = this.config.getMaxNameLength();
        delimiterChar = -1;
    }

    @Override
    public void setHandler(SequenceSegment handler) {
        super.setHandler(handler);

        if (handler != null) {
            // With a handler set, its child length becomes the fixed record length that
            // isSeparator tests against.
            delimiterChar = handler.getChildLength();
        }
    }

    @Override
    public void finish() throws SqlException {
        // A partly filled buffer at end of input would otherwise never reach the handler.
        if ((getState() == 1) && (getBufferLength() > 0)) {
            // needed to send last delimited block to handler
            handleDataChar('\n');
        }

        super.finish();
    }

    @Override
    protected boolean isSeparator(char ch) {
        // A positive record length splits on buffer length alone, ignoring the character itself.
        if (delimiterChar > 0) {
            // test for we have a record
            return getBufferLength() == delimiterChar;
        } else {
            return super.isSeparator(ch);
        }
    }

    @Override
    protected boolean isEndChar(char ch) {
        return false;
    }

    @Override
    protected void handleDefaultChar(TextPosition pair, char ch) {
        super.handleDefaultChar(pair, ch);

        // A buffer reaching the maximum name length forces a new token, capping token size.
        if (getBufferLength() == maxLength) {
            startToken(pair);
        }
    }

    @Override
    protected void startToken(TextPosition pair) {
        // Each new token drops the fixed record length until a handler sets it again.
        delimiterChar = -1;

        super.startToken(pair);
    }

    @Override
    protected void handleDataChar(char ch) {
        super.handleDataChar(ch);

        // if we get two chars then save our delimiter string
        if ((config != null) && (getHandler() == null) &&
                (getBufferLength() == 2)) {
            // note: dealing with bufferText here
            config.setToken(getBufferText());

            setHandler(config.resolveType(getBufferText()));
        }
    }
}
