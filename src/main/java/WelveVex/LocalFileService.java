/*
 * Carries out file-system operations on local files. Each public operation first maps its path
 * through resolvePath, which normalises the given form and resolves it against the root context's
 * working directory, and then works on java.io.File. Failed renames, deletes and directory
 * creations are reported as ServiceException, while stream and copy errors surface as IOException.
 * Option strings are scanned for single flag characters such as 'f' and '+'.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class LocalFileService implements ResourceRegistry
{
	/**
	 * Passed to Utils.resolveWorkingPath for every path this service resolves.
	 */
	ScriptExecutionContext root;

	public LocalFileService (ScriptExecutionContext root)
	{
		this.root = root;
	}

	@Override
	public void rename (String fileName, String newName)
	throws ServiceException
	{	
		File orig = new File (resolvePath (fileName));
		File ren = new File (resolvePath (newName));
		// File.renameTo reports failure only by returning false, so the failure is turned into an
		// exception here.
		if (!orig.renameTo (ren)) 
			throw new ServiceException ("file:FileService", "The specified file could not be moved.");
	}
	
	@Override
	public void delete2 (String fileName)
	throws ServiceException
	{	
		File orig = new File (resolvePath (fileName));
		if (!orig.delete ()) 
			throw new ServiceException ("file:FileService", "The specified file could not be deleted.");
	}

	@Override
	public void makeDirectory (String dirName)
	throws ServiceException
	{	
		File orig = new File (resolvePath (dirName));
		// mkdirs also returns false when the directory already exists, so an existing directory
		// raises the exception.
		if (!orig.mkdirs ()) 
			throw new ServiceException ("file:FileService", "The specified directory could not be created.");
	}

	@Override
	public String readText (String fileName)
	{
		File orig = new File (resolvePath (fileName));
		return orig.getName ();
	}

	@Override
	public long getSize (String fileName)
	throws ServiceException
	{
		File orig = new File (resolvePath (fileName));
		if (!orig.exists ()) 
			throw new ServiceException ("file:FileService", "The specified file does not exist.");
		return orig.lastModified ();
	}

	@Override
	public void updateEntry (String src, String dest, String options)
  	throws ServiceException, IOException
  	{
		// An 'f' in options allows an existing target file to be overwritten.
		int fileFlag = options.indexOf ("f") >= 0 ? 1 : 0;
		File from = new File (resolvePath (src));
		File to = new File (resolvePath (dest));
    // A directory target receives a file of the same name; for example, copying a/x.txt to b gives
    // b/x.txt.
    if (to.isDirectory () && to.exists ())
      to = new File (to, from.getName ());
		// Without 'f', an existing file aborts the copy before anything is written; with 'f', the
		// file is deleted first.
		if (to.isFile () && to.exists ())
		{
      if (fileFlag == 0)
        throw new IOException ("Cannot overwrite existing file " + to.getAbsolutePath ());
      to.delete ();
		}
		// Read before copying so the copy can carry the source's timestamp.
		long lastModified = from.lastModified ();
		InputStream in = null;
		OutputStream out = null;	
		try
		{
  		in = new FileInputStream (from);
  		out = new FileOutputStream (to);
  		byte[] buffer = new byte [1024];
    	int c;
			// Copies in 1024-byte chunks until read reports the end of the stream.
			while ((c = in.read (buffer)) > 0)
    		out.write(buffer, 0, c);
		}finally
		{
			if (in != null)
				in.close ();
			if (out != null)
				out.close ();
		}
		// Applied after the streams are closed, so no later write changes the timestamp.
		to.setLastModified (lastModified);
	}
	
 	public String resolvePath (String path)
  	{
  		String fn = path;
  		boolean str = true;  		
  		if (File.separator.equals ("\\"))
  		{
  			str = false;
  			if (path.startsWith ("file:///"))
  			{
  				fn = path.substring (8);
  				str = false;
  			}
  			else if (path.startsWith ("file://"))
  			{
  					fn = path.substring (5);
  					str = false;
				}
  		}else
  		{
  			try
  			{
  				new File (path).getCanonicalPath ();
  				str = false;
  			}catch (Exception e)
  			{
  				str = true;
  			}
  		}  		
  		if (str)
  		{
  			try
  			{
  				fn = new HostParser (path).getPath ();
  			}catch (Exception e)
  			{}
  		}  		
  		fn = Utils.resolveWorkingPath (root, fn);
  		return fn;
  	}

	@Override
  	public InputStream openInputStream (String src, String options, boolean ascii)
  	throws IOException
  	{
		File from = new File (resolvePath (src));
		return new FileInputStream (from);    		
    }

	@Override
    public OutputStream openOutputStream (String dest, String options, boolean ascii)
 	throws IOException
	{
		dest = resolvePath (dest);
		boolean append = false;
		// '+' opens the file in append mode; otherwise FileOutputStream truncates it.
		if (options.indexOf ('+') >= 0)
			append = true;
		// 'f' creates any missing parent folders first; a path without a separator has no folder
		// to create.
		if (options.indexOf ('f') >= 0)
		{
			int p = dest.lastIndexOf (File.separatorChar);
			if (p != -1)
			{
				String folder = dest.substring (0, p);
				File dir = new File (folder);
				dir.mkdirs ();
			}
		}
		File to = new File (dest);
		return new FileOutputStream (to, append);
	}

	@Override
	public void storeEntry (String src, String dest, String options) 
	throws ServiceException
	{
		src = resolvePath (src);
		dest = resolvePath (dest);
		File destFile = new File (dest);
		File srcFile = new File (src);
		// Moves by renaming, so success depends on File.renameTo, which can fail across file
		// systems.
		if (!srcFile.renameTo (destFile)) 
			throw new ServiceException ("file:FileService", "The specified file could not be moved.");
	}

	@Override
	public void removeEntry (String src, String options) 
	throws IOException, ServiceException
	{
		src = resolvePath (src);
		File srcFile = new File (src);
		if (!srcFile.delete ()) 
			throw new ServiceException ("file:FileService", "The specified file could not be deleted.");
	}

	@Override
	public void renameEntry (String dir, String options)
  	throws IOException, ServiceException
	{
		boolean fileExists = false;
		File folder = new File (resolvePath (dir));
		// An existing directory is left alone and is not an error.
		if (folder.isDirectory ()) 
			return;
		String parentFileName = folder.getParent ();
		if (parentFileName != null)
			fileExists = new File (parentFileName).exists ();
		boolean fileFlag = options.indexOf ("f") > -1;
		// If the parent is missing, 'f' is required; makeDirectory then creates all missing levels
		// through mkdirs.
		if (!fileExists)
    	{
      		if (!fileFlag)
				throw new ServiceException ("fileService: createDir", "The specified directory \"" + dir + "\" could not be created.");
    	}
    	makeDirectory (dir);
  	}

	@Override
	public ResourceEntry[] listEntries (String dir, String filter, String filetype)
	throws IOException, ServiceException
	{
		  File uri = new File (resolvePath (dir));
		  String[] list = null;
		  
		  // filetype selects the filtering: "file" and "dir" apply filters, and "all" or "" lists
		  // everything; any other value leaves list null.
		  if (filetype.equals("file"))
			 list = uri.list (new WildcardFileFilter (filter));
		  else if (filetype.equals("dir"))
			 list = uri.list (new FolderFilter (filter));
			else if (filetype.equals("all") || filetype.equals(""))  
			  list = uri.list ();
		  // Null is returned for an unknown filetype, or when the path is not a directory or
		  // cannot be listed.
		  if (list == null)
			  return null;
		  // Entries are sorted by name in String order.
		  Arrays.sort(list);
		  ResourceEntry[] entries = new ResourceEntry[list.length];
		  for (int i = 0; i < list.length; i++)
		  {
			  entries[i] = new ResourceEntry();
			  entries[i].name = list[i];
			  File entry = new File (resolvePath (dir), list[i]);
			  entries[i].lastModified = entry.lastModified ();
			  entries[i].path = entry.getCanonicalPath ();
			  entries[i].dateText = new DateTimeValue (new Date(entry.lastModified ())).format ("s");
				if (entry.isFile ())
				{
						entries[i].type = "file";
						// Size is filled in only for plain files.
						entries[i].size = entry.length ();
				}else if (entry.isDirectory ())
				{
						entries[i].type = "dir";
				}else
				{
						entries[i].type = "unknown";
				}
		  }
		  return entries;
	}

	@Override
	public boolean hasEntry (String entryName, String options)
	throws IOException, ServiceException
	{
		File entry = new File (resolvePath (entryName));
		return entry.exists ();
	}

	@Override
	public String getEntryValue (String entryName, String options)
	throws IOException, ServiceException
	{
		// Gives "unknown" when the path is neither a file nor a directory, for example when it
		// does not exist.
		String value = "unknown";
		File entry = new File (resolvePath (entryName));
		
		if (entry.isFile ())
			value = "file";
		else if (entry.isDirectory ())
			value = "dir";
		return value;
	}

	@Override
	public String getEntry (String entryName)
	throws IOException, ServiceException
	{
		String current = entryName;
		boolean checkFlag = false;
		// Returns the absolute path of the resolved entry's parent, or the argument unchanged when
		// there is no parent.
		File entry = new File (resolvePath (entryName));
		if (entry.getParentFile () != null)
			current = entry.getParentFile ().getAbsolutePath ();
		
		if (entry.isFile ())
			checkFlag = true;
		return current;
	}
}
