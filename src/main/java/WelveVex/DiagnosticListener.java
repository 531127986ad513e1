/*
 * Declares callbacks for diagnostics and events: errors, field errors, warnings, status, info
 * pairs, log events, raw data chunks and records of up to nine fields, plus setters for flags,
 * options and a level. Because it extends ByteSink3, implementers must also provide that
 * interface's methods. Every method returns void, so nothing flows back to the caller.
 */
package WelveVex;

public interface DiagnosticListener extends ByteSink3 {
  public void reportError(int code, String message);
  
  public void reportFieldError(String field, int code, String message);
  
  public void reportWarning(int code, String message);
  
  public void reportInfo(String name, String value);
  
  public void setFlags(String name, boolean[] flags);
  
  public void logEvent(String source, String category, String name, String value, String detail, boolean important);
  
  public void reportStatus(String name, int code, String message);
  
  public void reportDetail(int code, String name, String message);
  
  public void setLevel(int level);
  
  public void writeChunk(int channel, long offset, int length, byte[] data);
  
  public void clearLevel(int level);
  
  public void reportMessage(int code, String message);
  
  public void setOption(String name, String value);
  
  void reportRecord(int code, String field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8, String field9);
}
