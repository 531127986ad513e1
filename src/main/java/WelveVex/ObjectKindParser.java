package WelveVex;

/**
 * Used for parsing the optional object type after ON in GRANT and REVOKE: TABLE, FUNCTION or
 * PROCEDURE. Without one the object is a table and the cursor is left where it was.
 */
final class ObjectKindParser {
    private final TokenStream stream;
    private ObjectKind2 result = ObjectKind2.TABLE;

    public ObjectKindParser(TokenStream stream) {
        this.stream = stream;
    }

    public void parse() throws Exception {
        Token tok = stream.peek();
        for (ObjectKind2 kind : ObjectKind2.values()) {
            if (tok.matchesText(kind.name())) {
                stream.next();
                result = kind;
                return;
            }
        }
        result = ObjectKind2.TABLE;
    }

    public ObjectKind2 getResult() {
        return result;
    }
}
