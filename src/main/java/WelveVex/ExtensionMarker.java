/*
 * Declares no methods; implementing it adds a type but no behavior.
 */
package WelveVex;

public interface ExtensionMarker {
}
