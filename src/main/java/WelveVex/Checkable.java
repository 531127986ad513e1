package WelveVex;

/**
 * checkReady may do work and can throw, while isReady only reports the current state.
 */
public interface Checkable {
	/**
	 * An interface for checkable instances.
	 * @return a boolean value
	 */
	public boolean checkReady() throws Exception;
	
	public boolean isReady();
}
