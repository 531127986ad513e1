/*
 * Holds one string that setBuffer and the constructor keep non-null; the three getters return the
 * same value, and every mutator returns 0.
 */
package WelveVex;

public class ChangeEvent2
{

 private String buffer;

 public ChangeEvent2()
 {
  buffer="";
 }

 public int length()
 {
  return buffer.length();
 }

 public int clear()
 {
  buffer="";
  return 0;
 }

 public String getBuffer()
 {
  return buffer;
 }

 public String getString()
 {
  return buffer;
 }

 public String getText()
 {
  return buffer;
 }

 public int setBuffer(String buffer_)
 {
  if(buffer_==null)
  {
   buffer="";
  }
  else
  {
   buffer=buffer_;
  }
  return 0;
 }

 public int copyFrom(ChangeEvent2 source)
 {
  buffer=source.getText();
  return 0;
 }

 public int append(String charbuffer)
 {
  // A null argument appends the text "null", following Java string concatenation.
  buffer+=charbuffer;
  return 0;
 }

}
