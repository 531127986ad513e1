/*
 * Declares operations on stored entries, addressed by section and name, by path or by pattern, on
 * top of the RemoteFileSystem contract. Every method may fail with IOException or
 * DatabaseException, so callers must handle both.
 */
package WelveVex;

import java.io.IOException;

/**
 * Operations on stored resource entries.
 */
public interface ResourceRegistry extends RemoteFileSystem {
	public void removeEntry(String pattern, String key) throws IOException, DatabaseException;

	public void renameEntry(String pattern, String name) throws IOException, DatabaseException;

	public ResourceEntry[] listEntries(String name, String prefix, String section) throws IOException, DatabaseException;

	public boolean hasEntry(String section, String name) throws IOException, DatabaseException;

	public String getEntryValue(String section, String name) throws IOException, DatabaseException;

	/**
	 * Unlike getEntryValue, this takes a single path rather than a section and name pair.
	 */
	public String getEntry(String path) throws IOException, DatabaseException;

	public void updateEntry(String path, String oldValue, String newValue) throws IOException, DatabaseException;

	public void storeEntry(String section, String value, String data) throws IOException, DatabaseException;
}
