package WelveVex;

/**
 * Receives the values a MIME engine hands on, by index: the decoded content of each part as it
 * is parsed (setBytes, or setNull for an empty part) and text values (setString).
 */
public interface ValueReceiver {
  void setString(int index, String value);
  void setBytes(int index, String name, byte[] data);
  void setNull(int index);
}
