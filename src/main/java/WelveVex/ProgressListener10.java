package WelveVex;

/**
 * Listener of the zip component: the ProgressListener3 events, and a request for the password of
 * an encrypted entry.
 */
public interface ProgressListener10 extends ProgressListener3
{
   /**
    * Asks for the password of the entry at index; the listener puts it in password[0], and leaves
    * it unchanged to give none.
    */
   public void passwordNeeded(int index, String[] password);
}
