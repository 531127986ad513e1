/*
 * Single-method callback whose execute may throw any Exception to the caller.
 */
package WelveVex;

public interface Task {
	
	public void execute() throws Exception;

}
