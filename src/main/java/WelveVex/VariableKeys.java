package WelveVex;

/**
 * The names of the variables a script sets on its input to direct the run; a format directive
 * is the name with an "@" before it (see ScriptRunContext.applyFormatDirectives).
 */
final class VariableKeys {
    /** The locale the output is formatted in. */
    public static final String LOCALE = "locale";

    private VariableKeys() {
    }
}
