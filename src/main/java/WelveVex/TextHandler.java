/*
 * Receives a document as nested element begin and end calls, with attributes, values, text, CDATA
 * and comments in between, and finishes with endDocument.
 */
package WelveVex;

public interface TextHandler {
    void beginElement(String name);

    void endElement();

    void writeAttribute(String text);

    void writeValue(int index, String text);

    void writeText(String text);

    void writeCdata(String text);

    void writeComment(String text);

    void endDocument();
}
