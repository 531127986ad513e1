package WelveVex;

/**
 * Callback of the XML parser (XmlParser3): it is told of each piece of the document as it is
 * read. The parser hands it the events of its notify methods, one method each.
 */
public interface XmlParserListener {

    /**
     * Text of an element (notifyText).
     */
    void onCatalog(String text);

    /**
     * A namespace declaration, prefix and URI, comes into scope (notifyPair).
     */
    void setProperty(String prefix, String uri);

    /**
     * The namespace with this URI goes out of scope at the end of its element (notifyEndElement).
     */
    void onTable(String uri);

    /**
     * Whitespace that is not part of a text: between elements, or trailing a text (notifyCharData).
     */
    void onView(String text);

    /**
     * An entity reference by name; value[0] holds the value the parser found and may be replaced
     * by the listener (notifyEntity).
     */
    void onProcedureArgs(String name, String[] value);

    /**
     * The start of an element; empty is true for an element written as an empty tag
     * (notifyStartElement).
     */
    void addRelation(String namespaceUri, String localName, String qualifiedName, boolean empty);

    /**
     * The end of an element (notifyEndTag).
     */
    void addConstraint(String namespaceUri, String localName, String qualifiedName, boolean empty);

    /**
     * A processing instruction or the XML declaration, as written (notifyXmlDecl).
     */
    void onSequence(String text);

    /**
     * A comment (notifyComment).
     */
    void onSchema(String text);

    /**
     * A marked section, such as CDATA, by its name and its text (notifyAttribute).
     */
    void addProperty(String name, String text);

    /**
     * A markup declaration, such as DOCTYPE (notifyDeclaration).
     */
    void onIndex(String text);

    /**
     * An error or warning of the parser, by code and message (setStatus).
     */
    void onError(int code, String message);
}
