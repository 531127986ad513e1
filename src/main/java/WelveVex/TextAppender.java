/*
 * Lets a type write its text into a caller's StringBuilder, with an optional string argument.
 */
package WelveVex;

public abstract interface TextAppender
{
  public abstract void appendTo(StringBuilder paramStringBuilder);

  public abstract void appendTo(StringBuilder paramStringBuilder, String paramString);
}
