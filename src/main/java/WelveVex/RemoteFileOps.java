/*
 * Contract for remote file operations: writing text, flags, bytes, records and indexes, deleting
 * and renaming indexed entries, and opening and copying files. No method returns a value or
 * declares a checked exception, so failures can surface only as unchecked exceptions.
 */
package WelveVex;

public interface RemoteFileOps {
	void putFileText(String item, int mode, String result);

	void putFileFlags(String item, int mode, boolean[] ourScannedRecords);

	void putFileBytes(String query, byte[] currentColumn, boolean pad);

	void deleteFileEntry(String resolvedName, int index, String name);

	void renameFileEntry(String resolvedName, int index, String id);

	void openFile(String localpath);

	void writeFileRecord(String name, byte[] data, String type,
			String owner, String group, boolean[] flags);

	void writeFileIndex(String name, String path, String type,
			int[] sizes, String[] names, String[] types, String[] values);

	void copyFile(String source, String dest);

}
