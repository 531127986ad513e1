/*
 * Declares no members of its own; it only inherits those of ResultHandler3.
 */
package WelveVex;

public interface ConnectionHandle extends ResultHandler3 {
}
