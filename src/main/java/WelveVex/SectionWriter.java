/*
 * Extends ByteSink3 with calls to start a named section and to write an entry.
 */
package WelveVex;

public interface SectionWriter
    extends ByteSink3
{
    public void beginSection(String name, int indentLevel, boolean isNumbered, boolean isNewPage, String structure);
    public void writeEntry(int clientCount, String descr);
}
