/*
 * Finds a StatefulSession by its string id.
 */
package WelveVex;

public interface SessionResolver {

	public StatefulSession lookup(String id); 
}
