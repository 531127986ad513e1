/*
 * Declares setters addressed by an int index, by a String name, or by both, plus writeBytes for a
 * slice of a byte array given by offset and length. Every method returns void, so nothing comes
 * back to the caller except through the implementing object.
 */
package WelveVex;

public interface EntryWriter {
  void setString(int index, String value);
  
  void setStringAt(String name, int index, String value);
  
  void setBinary(int index, String value);
  
  void setText(int index, String value);
  
  void setNamedString(String name, String value);
  
  void setStringPair(int index, String name, String value);
  
  void setFlags(String name, boolean[] flags);
  
  void setEntry(String name, String value, String type, String path, String comment, boolean enabled);
  
  void setBytesEntry(byte[] data, String name, String type, String path, boolean[] flags);
  
  void setName(String name);
  
  void setCount(int count);
  
  void setIndex(int index);
  
  void setNamedIndex(String name, int index, String value);
  
  void writeBytes(int index, byte[] data, int offset, int length);
}
