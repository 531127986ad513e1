package WelveVex;

/**
 * A node that can be copied; lists of nodes copy each Convertible item when they are cloned.
 */
public interface Convertible {
	Object clone();
}
