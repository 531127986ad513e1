package WelveVex;

/**
 * Callback of the XML parser (XmlParser2): it is told of each piece of the document as it is
 * read, one method for each notify method of the parser.
 */
public interface ParserListener {

    /**
     * Text of an element (notifyText).
     */
    void onCharacters(String text);

    /**
     * A comment (notifyComment).
     */
    void onComment(String text);

    /**
     * The end of an element; empty is true for an element written as an empty tag (notifyEndTag).
     */
    void onEndElement(String uri, String localName, String qName, boolean empty);

    /**
     * The namespace with this URI goes out of scope at the end of its element
     * (notifyEndPrefixMapping).
     */
    void onEndPrefixMapping(String uri);

    /**
     * An error or warning of the parser, by code and message (onStatus).
     */
    void onError(int code, String message);

    /**
     * An entity reference by name; values[0] holds the value the parser found and may be replaced
     * by the listener (notifyEntityReference).
     */
    void onEvalEntity(String name, String[] values);

    /**
     * Whitespace that is not part of a text (notifyIgnorableWhitespace).
     */
    void onIgnorableWhitespace(String text);

    /**
     * A markup declaration, such as DOCTYPE (notifyDoctype).
     */
    void onMeta(String text);

    /**
     * A processing instruction or the XML declaration, as written (notifyProcessingInstruction).
     */
    void onProcessingInstruction(String text);

    /**
     * A marked section, such as CDATA, by its name and its text (notifySpecialSection).
     */
    void onSpecialSection(String name, String text);

    /**
     * The start of an element; empty is true for an element written as an empty tag
     * (notifyStartTag).
     */
    void onStartElement(String uri, String localName, String qName, boolean empty);

    /**
     * A namespace declaration, prefix and URI, comes into scope (notifyPrefixMapping).
     */
    void onStartPrefixMapping(String prefix, String uri);

    /** Same as onCharacters. */
    default void onText(String text) {
        onCharacters(text);
    }

    /** Same as onEvalEntity. */
    default void onEntityReference(String name, String[] values) {
        onEvalEntity(name, values);
    }

    /** Same as onMeta. */
    default void onDeclaration(String text) {
        onMeta(text);
    }

    /** Same as onError. */
    default void onStatus(int code, String message) {
        onError(code, message);
    }
}
