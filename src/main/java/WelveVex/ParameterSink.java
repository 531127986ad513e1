/*
 * Accepts an indexed string parameter and grouped string or byte values.
 */
package WelveVex;

public interface ParameterSink {
  void setParameter(int index, String param);

  void setFields(String str, String str2, String str3, String str4);

  void setBinary(String str, String str2, String str3, byte[] data);
}
