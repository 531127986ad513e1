/*
 * Marker interface that extends Source and declares no members of its own.
 */
package WelveVex;

public interface NamedFeature extends Source {}
