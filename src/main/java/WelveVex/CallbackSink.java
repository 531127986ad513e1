/*
 * Receives completion, warning, progress and failure notices, the last three as plain strings.
 */
package WelveVex;

public interface CallbackSink
{
   public void onComplete();
   
   public void onWarning(String warning);
   
   public void onProgress(String progress);
   
   public void onFailure(String error);
}
