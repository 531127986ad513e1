/*
 * Callbacks for per-file details and for mask-based flag toggles.
 */
package WelveVex;

public interface ResultSetListener extends BaseListener {
	void onFileInfo(int id, String fileName, String lwt, long size, String name,
		String owner, String group);

	void handleFlags(int mask, int field, boolean[] toggle);
}
