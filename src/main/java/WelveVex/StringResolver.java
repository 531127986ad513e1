/*
 * Looks up a string by key, returning a caller-supplied fallback value.
 */
package WelveVex;

public interface StringResolver
{
   String resolve(String key, String defaultValue);

}
