package WelveVex;

/**
 * The text the database server logs for a throwable it caught: the message and stack trace of
 * the throwable and of each cause, as Messages2.toFullString renders them.
 */
final class ThrowableText {

    private ThrowableText() {
    }

    public static String format(Throwable error) {
        return Messages2.toFullString(error);
    }
}
