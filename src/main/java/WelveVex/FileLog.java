package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a component's log files into one directory. The directory and the base file name are
 * templates: each %Name% in them is expanded when the log is opened, first through the owner's
 * appendIfMatch, then %Timestamp% here; any other %Name% stays as written. Each write names an
 * extension (".log", ".msg", ...) and goes to the file base name + extension; each file stays
 * open for appending until flush or close. When logging to the event is on, every write is also
 * handed to the owner's onData.
 */
class FileLog
{
	private DnsListener owner;
	private String directoryTemplate = "";
	private String nameTemplate = "%Timestamp%";
	private String directory = "";
	private String fileName = "";
	private boolean open = false;
	private boolean logToEvent = false;
	private Map files = new HashMap();

	public FileLog(DnsListener owner)
	{
		this.owner = owner;
	}

	public synchronized String getDirectoryTemplate()
	{
		return directoryTemplate;
	}

	/**
	 * Sets the directory template; an open log is closed, so the next open uses the new template.
	 */
	public synchronized void setDirectory(String template)
	{
		close();
		directoryTemplate = template == null ? "" : template;
	}

	/**
	 * The directory of the open log; while no log is open, the directory template.
	 */
	public synchronized String getDirectory()
	{
		return open ? directory : directoryTemplate;
	}

	public synchronized String getNameTemplate()
	{
		return nameTemplate;
	}

	public synchronized void setNameTemplate(String template)
	{
		close();
		nameTemplate = template == null ? "" : template;
	}

	/**
	 * The base name of the open log files (no extension); empty while no log is open.
	 */
	public synchronized String getFileName()
	{
		return open ? fileName : "";
	}

	/**
	 * The directory and base name of the open log files (no extension); empty while no log is
	 * open.
	 */
	public synchronized String getFilePath()
	{
		return open ? new File(directory, fileName).getPath() : "";
	}

	public synchronized boolean isOpen()
	{
		return open;
	}

	public synchronized void setLogToEvent(boolean value)
	{
		logToEvent = value;
	}

	/**
	 * Expands the templates and creates the directory. With an empty directory template nothing is
	 * written to files and the log stays closed.
	 */
	public synchronized void open()
	{
		if(open || directoryTemplate.trim().length() == 0)
		{
			return;
		}
		Date now = new Date();
		String dir = expand(directoryTemplate.trim(), now);
		String name = expand(nameTemplate, now);
		if(name.length() == 0)
		{
			name = expand("%Timestamp%", now);
		}
		File folder = new File(dir);
		if(!folder.isDirectory() && !folder.mkdirs())
		{
			return;
		}
		directory = dir;
		fileName = name;
		open = true;
	}

	/**
	 * Writes out what the open files hold.
	 */
	public synchronized void flush()
	{
		for (Iterator it = files.values().iterator(); it.hasNext(); )
		{
			try
			{
				((FileOutputStream) it.next()).flush();
			}
			catch(IOException ex)
			{
				closeFiles();
				open = false;
				return;
			}
		}
	}

	public synchronized void close()
	{
		closeFiles();
		open = false;
		logToEvent = false;
		directory = "";
		fileName = "";
	}

	private void closeFiles()
	{
		for (Iterator it = files.values().iterator(); it.hasNext(); )
		{
			try
			{
				((FileOutputStream) it.next()).close();
			}
			catch(IOException ex)
			{
				// the file is dropped either way; later writes open it again
			}
		}
		files.clear();
	}

	public void writeString(String extension, String text)
	{
		if(text == null)
		{
			return;
		}
		writeBytes(extension, TextCodec.stringToBytes(text));
	}

	public void writeBytes(String extension, byte[] data)
	{
		if(data == null)
		{
			return;
		}
		writeBuffer(extension, data, 0, data.length);
	}

	/**
	 * Appends len bytes of data from off to the file of the given extension. A file that cannot be
	 * written closes the log files, so later writes do not fail again.
	 */
	public synchronized void writeBuffer(String extension, byte[] data, int off, int len)
	{
		if(data == null || len <= 0)
		{
			return;
		}
		if(open)
		{
			try
			{
				FileOutputStream out = (FileOutputStream) files.get(extension);
				if(out == null)
				{
					out = new FileOutputStream(new File(directory, fileName + extension), true);
					files.put(extension, out);
				}
				out.write(data, off, len);
			}
			catch(IOException ex)
			{
				closeFiles();
				open = false;
			}
		}
		if(logToEvent && owner != null)
		{
			byte[] copy = new byte[len];
			System.arraycopy(data, off, copy, 0, len);
			owner.onData(extension, copy);
		}
	}

	private String expand(String template, Date now)
	{
		StringBuffer out = new StringBuffer();
		int pos = 0;
		while(pos < template.length())
		{
			int start = template.indexOf('%', pos);
			int end = start < 0 ? -1 : template.indexOf('%', start + 1);
			if(end < 0)
			{
				out.append(template.substring(pos));
				break;
			}
			out.append(template, pos, start);
			String name = template.substring(start + 1, end);
			if(name.length() > 0 && owner != null && owner.appendIfMatch(out, name))
			{
				pos = end + 1;
			}
			else if(name.equalsIgnoreCase("Timestamp"))
			{
				out.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
				pos = end + 1;
			}
			else
			{
				// Not a known name: keep the first '%' and look again from the second one.
				out.append('%').append(name);
				pos = end;
			}
		}
		return out.toString();
	}
}
