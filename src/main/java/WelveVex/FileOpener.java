package WelveVex;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files and file system roots for the components: a temporary file is made in the
 * folder given, or in the system's temporary folder when none is given.
 */
public class FileOpener {

	private FileOpener() {
	}

	/**
	 * Creates a new empty temporary file in the folder (the system's when dir is empty) and
	 * returns it; a failure is an ApiException (306).
	 */
	public static File createTempFile(String dir) {
		try {
			File folder = dir == null || dir.length() == 0 ? null : new File(dir);
			return File.createTempFile("tmp", ".tmp", folder);
		} catch (IOException | IllegalArgumentException e) {
			throw new ApiException(e, 306, "Error creating temporary file in \"" + (dir == null ? "" : dir) + "\": " + e.getMessage());
		}
	}

	/**
	 * Opens a new temporary file in the folder, as createTempFile does.
	 */
	public static File open(String dir) {
		return createTempFile(dir);
	}

	/**
	 * The roots of the file systems (drive letters, or "/").
	 */
	public static File[] getRoots() {
		File[] roots = File.listRoots();
		return roots == null ? new File[0] : roots;
	}
}
