package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file service of a connection ("file.service"): the local file service, with paths resolved
 * against the working path of the connection's script context. Without a script context the
 * paths are taken as they are given.
 */
public class FileRouter extends LocalFileService
{
	public FileRouter (ScriptRunContext context)
	{
		super (context instanceof ScriptExecutionContext ? (ScriptExecutionContext) context : null);
	}

	/**
	 * Whether the file or directory exists; the options are not used.
	 */
	public boolean exists (String path, String options)
	throws IOException, DatabaseException
	{
		return hasEntry (path, options);
	}

	/**
	 * "file", "dir" or "unknown" (also for a missing path).
	 */
	public String getType (String path, String options)
	throws IOException, DatabaseException
	{
		return getEntryValue (path, options);
	}

	public String resolve (String path)
	{
		return resolvePath (path);
	}

	/**
	 * The extension of the last name in the path, with its dot (".rsb"), or "" when it has none.
	 */
	public String getExtension (String path)
	{
		String name = new File (path).getName ();
		int p = name.lastIndexOf ('.');
		return p <= 0 ? "" : name.substring (p);
	}

	/**
	 * The time the file was last changed, in milliseconds, or 0 when it does not exist.
	 */
	public long getLastModified (String path)
	{
		return new File (resolvePath (path)).lastModified ();
	}

	public InputStream open (String src, String options, boolean ascii)
	throws IOException
	{
		return openInputStream (src, options, ascii);
	}
}
