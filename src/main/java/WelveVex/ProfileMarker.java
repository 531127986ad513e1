/*
 * Adds no members; it only names a subtype of TextHandler.
 */
package WelveVex;

public interface ProfileMarker extends TextHandler {
}
