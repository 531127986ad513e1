/*
 * Output target receiving text, comments, names and values, plus document start and end calls.
 */
package WelveVex;

public interface TextSink3
{
  public void writeText(String content);

  public void writeComment(String name);

  public void writeAt(int type, String name);

  public void writeName(String name);

  public void writeValue(String content);

  public void endDocument();

  public void startDocument();

}
