package WelveVex;

import java.util.logging.Logger;

/**
 * Writes trace entries to the event sender and to a java.util.logging
 * logger, when one is set.
 */
public class TraceLogger {
  /**
   * A public static field that is not final, so other code can change it.
   */
  public static String PRODUCT_NAME = "MySQL Data Provider";

  private static Logger logger = null;

  private ScriptEventQueue sender = null;




  /**
   * TraceLogger constructor
   */
  TraceLogger(ScriptEventQueue sender) {
    this.sender = sender;
  }   // END: Constructor






  /**
   * Logs an exception
   *
   * @param userMessage Message to log
   */
  public void logException(String userMessage, Exception ex) {
    logError("", userMessage, ex);
  }





  /**
   * Logs an exception
   *
   * @param script      Logging script
   * @param userMessage Message to log
   */
  public void logError(String script, String userMessage, Throwable ex) {
    String reason = "";
    if(userMessage != null) {
      reason += userMessage + " \n";
    }

    // Wrapped exceptions are dropped completely: neither the message nor the stack trace is
    // logged.
    if(ex instanceof WrappedException) {
      return;
    } else if(ex instanceof CodeLocationException) {
      CodeLocationException espex = (CodeLocationException) ex;
      reason += espex.getSqlState() + ": " + espex.getMessage() +
          " \n" + espex.getFullMessage();
    } else if(ex instanceof DatabaseException) {
      DatabaseException gex = (DatabaseException) ex;
      reason += gex.getSqlState() + ": " + gex.getMessage();
    } else {
      reason += SqlException2.messageOf(ex);
    }

    //append the exception message to the log
    writeEntry(script, "error", reason);

    //write stack trace to diagnostic
    String backTrace = StringUtils2.getStackTraceText(ex);
    // Adds the message and stack trace of each cause in the chain. The loop assumes the chain
    // ends; a cycle among causes would make it loop forever.
    Throwable scanEx = ex;
    while(scanEx.getCause() != null) {
      scanEx = scanEx.getCause();
      backTrace += System.getProperty("line.separator");
      backTrace += "InnerException: " + scanEx.getMessage() +
          System.getProperty("line.separator");
      backTrace += StringUtils2.getStackTraceText(scanEx);
    }
    writeEntry(script, "debug", "StackTrace: " + backTrace);
  }   // END OF METHOD: logError






  /**
   * Logs the specified message and event type without a causing script.
   *
   * @param eventType
   * @param message
   */
  public void logMessage(String eventType, String message) {
    writeEntry("", eventType, message);
  }

  /**
   * Write entry
   * @param script used for logging
   * @param eventType
   * @param message
   */
  public void writeEntry(String script, String eventType, String message) {
    //if the message is null or empty, then just drop the message
    if((message == null) || (message.length() <= 0)) {
      return;
    }

    // The script path is made relative, uses forward slashes, and is given a "~" prefix. For
    // example, "a\\b" becomes "~/a/b" and "/x" becomes "~/x".
    script = Utils.toRelativePath(script);
    script = script.replaceAll("\\\\", "/");
    if(script.startsWith("/")) {
      script = "~" + script;
    }
    if(!script.startsWith("~")) {
      script = "~/" + script;
    }

    //passes message to the event sender
    if((sender != null) &&
        !StringUtil2.isNullOrEmpty(ProviderSession.stringSetting1)) {
      Appender entry = new Appender();
      entry.put("script", script);
      entry.put("type", eventType);
      entry.put("message", message);
      entry.put("timestamp", currentTimestamp());
      entry.put("skipjul", "true");
      if(sender != null) {
        sender.enqueue(ProviderSession.stringSetting1, entry, null);
      }
    }

    //log the message
    if(logger != null) {
      if(StringUtils2.equalsIgnoreCase(eventType, "info")) {
        logger.info(message);
      } else
      //severe is the equivalent of "Error" level
      if(StringUtils2.equalsIgnoreCase(eventType, "error")) {
        logger.severe(message);
      } else
      //warning is the equivalent to warning
      if(StringUtils2.equalsIgnoreCase(eventType, "warning")) {
        logger.warning(message);
      } else
      //fine is the equivalent of "debug"
      if(StringUtils2.equalsIgnoreCase(eventType, "debug")) {
        logger.fine(message);
      } else
      //finer is used for verbose tracing
      if(StringUtils2.equalsIgnoreCase(eventType, "verbose")) {
        logger.finer(message);
      }

      //default lowest logging level to be used in unknown eventTypes
      else {
        logger.finer(message);
      }
    }
  }   // END OF METHOD: writeEntry





  /** Generates timestamp in ISO format.
   *
   * Format: yyyy-MM-dd'T'HH:mm:ss.fff
   */
  public static String currentTimestamp() {
    DateTimeValue now = new DateTimeValue();
    return now.format("yyyy-MM-dd'T'HH:mm:ss.fff");
  }

}   // END: TraceLogger
