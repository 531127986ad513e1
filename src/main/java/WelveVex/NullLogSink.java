/*
 * Passes both constructor arguments to XmlProcessor; every override here discards its input, and
 * init returns an empty string.
 */
package WelveVex;

/**
 * No-op sink that ignores all notifications.
 */
class NullLogSink extends XmlProcessor implements TaskListener {

    public NullLogSink(Object listener, Object source) {
        super(listener, source);
    }

    @Override
    public void notify(String message, int level, String path) { }

    public void appendText(String text) { }

    public void makeQName(String name) { }

    public String init() { return ""; }
}
