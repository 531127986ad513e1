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
}
