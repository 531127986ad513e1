package WelveVex;

/**
 * The texts the database server writes to its log and puts in its errors: a pattern with {0}, {1}
 * ... placeholders, translated through the remoting service's message table (Messages2) and filled
 * from the arguments.
 */
final class TextResources {

    private TextResources() {
    }

    public static String format(String pattern, Object... args) {
        return Messages2.format(pattern, args);
    }
}
