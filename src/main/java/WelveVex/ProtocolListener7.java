/*
 * Callback interface that receives errors, warnings, status, notices, events and other messages,
 * mostly as groups of strings with some integer codes. flush is the only one of its twelve methods
 * that takes no arguments.
 */
package WelveVex;

public interface ProtocolListener7 {
  void reportError(String str, String str2, int i, String str3);

  void reportStatus(String str, String str2, String str3);

  void flush();

  void reportWarning(String str, String str2, int i, String str3);

  void reportCode(int n, String str);

  void notifyInfo(String str, String str2);

  void reportFailure(String str, String str2, String str3, String str4);

  void reportNotice(String str, String str2, String str3);

  void reportDetail(String str, String str2, String str3);

  void reportMessage(String str);

  void reportRecord(String str, String str2, String str3, String str4);

  void reportEvent(int n, String str, int n2, String str2, String str3, String str4, String str5, int n3);
}
