package WelveVex;

public class NameValuePair extends ResultBase
{
 String name;
 String value;
 /**
  * A default pair holds empty strings, not nulls.
  */
 public NameValuePair()
 {
  this("", "");
 }
 public NameValuePair(String name, String value)
 {
  this.name = name;
  this.value = value;
 }
 public String getName()
 {
  return this.name;
 }
 public String getValue()
 {
  return this.value;
 }
 public void setName(String name)
 {
  this.name = name;
 }
 public void setValue(String value)
 {
  this.value = value;
 }
 @Override
 public Object clone() throws CloneNotSupportedException
 {
  // This is a shallow copy, which is enough because both fields are immutable Strings.
  return super.clone();
 }

 /** The name and value as the REST clients read a pair. */
 public String getLeft()
 {
  return getName();
 }
 public String getRight()
 {
  return getValue();
 }
 /** The name as the first length characters of the text. */
 public void setName(String text, int length)
 {
  setName(text.substring(0, Math.min(length, text.length())));
 }
 /** Appends text to the value (a header line that continues the one before). */
 public void appendValue(String text)
 {
  this.value = (this.value == null ? "" : this.value) + text;
 }
}
