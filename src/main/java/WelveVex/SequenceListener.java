/*
 * Callback receiving a sequence number as a long.
 */
package WelveVex;

interface SequenceListener 
{
  void onSequence(long sqn);
}
