package WelveVex;

/**
 * Callback of the XML parser (XmlParser3): it is told of each piece of the document as it is
 * read. The parser hands it the events of its notify methods, one method each.
 */
public interface XmlParserListener {

    /**
     * Text of an element (notifyText).
     */
    void onText(String text);

    /**
     * A namespace declaration, prefix and URI, comes into scope (notifyStartPrefixMapping).
     */
    void onStartPrefixMapping(String prefix, String uri);

    /**
     * The namespace with this URI goes out of scope at the end of its element
     * (notifyEndPrefixMapping).
     */
    void onEndPrefixMapping(String uri);

    /**
     * Whitespace that is not part of a text: between elements, or trailing a text
     * (notifyIgnorableWhitespace).
     */
    void onIgnorableWhitespace(String text);

    /**
     * An entity reference by name; value[0] holds the value the parser found and may be replaced
     * by the listener (notifyEntity).
     */
    void onEntityReference(String name, String[] value);

    /**
     * The start of an element; empty is true for an element written as an empty tag
     * (notifyStartElement).
     */
    void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean empty);

    /**
     * The end of an element (notifyEndTag).
     */
    void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean empty);

    /**
     * A processing instruction or the XML declaration, as written (notifyProcessingInstruction).
     */
    void onProcessingInstruction(String text);

    /**
     * A comment (notifyComment).
     */
    void onComment(String text);

    /**
     * A marked section, such as CDATA, by its name and its text (notifySpecialSection).
     */
    void onSpecialSection(String name, String text);

    /**
     * A markup declaration, such as DOCTYPE (notifyDeclaration).
     */
    void onDeclaration(String text);

    /**
     * An error or warning of the parser, by code and message (setStatus).
     */
    void onError(int code, String message);
}
