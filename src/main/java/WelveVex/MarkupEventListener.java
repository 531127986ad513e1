/*
 * Declares thirteen callbacks, one for each kind of markup event: start, empty and end elements,
 * single attributes and attribute lists, namespaces, text, CDATA, comments, entities, doctypes,
 * processing instructions and a numbered special token. Each event's content arrives as strings.
 */
package WelveVex;

public abstract interface MarkupEventListener
{
  public abstract void onComment(String paramString);

  public abstract void onProcessingInstruction(String paramString);

  public abstract void onStartElement(String paramString1, String paramString2, String paramString3, boolean paramBoolean);

  public abstract void onEndElement(String paramString);

  public abstract void onSpecialToken(int paramInt, String paramString);

  public abstract void onAttributes(String paramString, String[] paramArrayOfString);

  public abstract void onCdata(String paramString);

  public abstract void onEntity(String paramString);

  public abstract void onDoctype(String paramString);

  public abstract void onNamespace(String paramString1, String paramString2);

  public abstract void onEmptyElement(String paramString1, String paramString2, String paramString3, boolean paramBoolean);

  public abstract void onAttribute(String paramString1, String paramString2);

  public abstract void onText(String paramString);
}
