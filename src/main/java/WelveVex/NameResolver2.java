package WelveVex;

/**
 * Looks up a StatefulSession by id.
 */
public interface NameResolver2 {

	public StatefulSession lookup(String id); 
}
