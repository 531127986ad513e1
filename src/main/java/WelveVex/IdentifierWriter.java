package WelveVex;

/**
 * Writes identifiers into SQL text in the engine's own syntax: between brackets, with each closing
 * bracket doubled.
 */
final class IdentifierWriter {

    private IdentifierWriter() {
    }

    /**
     * Appends the name as a bracketed identifier and returns the same builder.
     */
    public static StringBuilder appendIdentifier(StringBuilder builder, String name) {
        builder.append('[').append(QuerySqlWriter.escape(name)).append(']');
        return builder;
    }
}
