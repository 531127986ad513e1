package WelveVex;

/**
 * Defines an interface for receiving status messages.
 * <p/>
 *
 */
public interface StatusListener5 {
    
    /** 
     * Messages are transmitted via this method.
     * 
     * @param level the level of the message.
     * @param message the message to be printed.
     */
	public void setKeyName(int level, String message);
}
