/*
 * Interface, extending ByteSink3, for reporting diagnostics. Eleven of its methods pair a numeric
 * code with a message, and some add a tag, a second code with detail text, a flag array or raw
 * bytes. The other three take only strings.
 */
package WelveVex;

public abstract interface DiagnosticLogger
  extends ByteSink3
{
  public abstract void logMessage(int code, String message);
  
  public abstract void logTagged(String tag, int code, String message);
  
  public abstract void logWarning(int code, String message);
  
  public abstract void logError(int code, String message);
  
  public abstract void logWithCode(int code, String message, int detailCode, String detail);
  
  public abstract void logWithCodeWarning(int code, String message, int detailCode, String detail);
  
  public abstract void logWithDetail(int code, String message, String detail);
  
  public abstract void logWithFlags(int code, String message, int detailCode, String detail, boolean[] flags);
  
  public abstract void logDebug(int code, String message);
  
  public abstract void logTrace(int code, String message);
  
  public abstract void logBinary(int code, String message, int detailCode, String detail, String extra, byte[] data);
  
  /**
   * These three carry no leading code; logMixed places its single int between the third and fourth
   * strings.
   */
  public abstract void logStrings(String first, String second, String third);
  
  public abstract void logFiveStrings(String first, String second, String third, String fourth, String fifth);
  
  public abstract void logMixed(String first, String second, String third, int value, String fourth);
}
