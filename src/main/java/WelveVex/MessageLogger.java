/*
 * Filters messages by level against a fixed maximum and prepends the optional prefix. It formats
 * with the arguments only when some are given and passes the final text to an optional
 * TextListener.
 */
package WelveVex;

class MessageLogger extends TextSink {
    private TextListener handler;
    private int maxLevel;

    MessageLogger(TextListener handler, int maxLevel) {
        super("", maxLevel);
        this.handler = handler;
        this.maxLevel = maxLevel;
    }

    @Override
    public void logArgs(int level, String prefix, String message, String[] args) {
        // level -1 is always passed through
        if (level == -1 || level <= this.maxLevel) {
            // With a null prefix the message is used alone, and with a null handler the formatted
            // text is dropped.
            String text = prefix == null ? message : prefix + message;
            String formatted = text;
            if (args != null && args.length > 0) {
                formatted = StringUtil2.format(text, args);
            }

            if (this.handler != null) {
                this.handler.accept(formatted);
            }

        }
    }
}
