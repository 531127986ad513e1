/*
 * Callback pair: a severity with a summary, and a counter with a level.
 */
package WelveVex;

public interface EventSink4
   {

     void onEvent(int severity, String summary);

     void onCount(long counter, int level);

  }
