/*
 * Accepts named string values through putValue and inherits StorageConfigurable.
 */
package WelveVex;

public interface NamedValueSink extends StorageConfigurable
{
	public void putValue(String name, String value);
}
