package WelveVex;

/**
 * Receives the parse events of a ConnectionPropertiesWrapper, one method for each kind, named as
 * in XmlParserListener.
 */
public interface TextEventSink {

    void onText(String text);

    void onComment(String text);

    void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean empty);

    void onEndPrefixMapping(String uri);

    void onError(int code, String message);

    void onEntityReference(String name, String[] value);

    void onIgnorableWhitespace(String text);

    void onProcessingInstruction(String text);

    void onDeclaration(String text);

    void onSpecialSection(String name, String text);

    void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean empty);

    void onStartPrefixMapping(String prefix, String uri);
}
