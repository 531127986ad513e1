package WelveVex;

import java.io.File;
import java.io.FilenameFilter;

/**
 *  Filename filter that accepts folders matching a glob pattern.
 */
class FolderFilter implements FilenameFilter
{
	private String pattern;

	public FolderFilter()
	{
		pattern = "*";
	}

	public FolderFilter(String globPattern)
	{
		pattern = globPattern;
	}

	/**
	 *  Accepts only folders whose names match the pattern.
	 */
	@Override
	public boolean accept(File file, String filename)
	{
		// The name must be a directory under the parent folder and must match the glob without
		// regard to case.
		return new File(file.getAbsolutePath(), filename).isDirectory() && TextUtil.matchesGlobIgnoreCase(filename, pattern);
	}
}
