/*
 * Reads a feed through a reader operation and keeps a copy of each node passed to handle() while
 * this object is registered as the context's feed callback. After the read, a channel node is
 * placed at index 0 of the item list. Depending on mode, those items are merged with items read
 * back from a cache file through FileFeed, and writeCache writes them to that file again. Each
 * read pushes onto the context stack and pops in a finally block, so the pushes and pops must stay
 * paired.
 */
package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * A SAX like interface for reading a Rss feed and caching it in a file.
 * The interface is based on a callback function.
 *
 */
public class FeedCache2 implements PacketHandler
{
	/**
	 * Compared with cacheMode, not mode; the mode constants reuse the same values, 0 and 1.
	 */
	public static int MODE_CACHE_FROM_FILE = 1;

	public static int MODE_MERGE_ALL = 1;
	public static int MODE_WRITE_ONLY = 2;
	public static int MODE_APPEND_NEW = 3;

	public static int MODE_MERGE_UNIQUE = 0;

	/**
	 * In this mode, no file caching will be used.
	 */
	public static int MODE_NO_CACHE = 0;

	public String lastModified = null;
	public String cacheFile = null;
	public int cacheMode = MODE_NO_CACHE;
	public boolean matchLinks = false;

	/**
	 * After fetch, element 0 is the channel node and the entries follow; writeCache depends on
	 * this layout.
	 */
	private Vector items = new Vector();
	public int mode = MODE_MERGE_ALL;

	public Appender channel = null;
	private Vector previousItems = new Vector();
	private OperationDefinition reader = null;
	public int status = 0;
	private String url = "";
	public boolean appendParams = false;

	/**
	 * Writes element 0 as the channel, stamped with rsb:cached_date, and elements 1 onward as
	 * entries. A null or empty list returns before cacheFile is checked. An IOException is
	 * rethrown as a DatabaseException; a DatabaseException is passed to the writer's
	 * handleErrorWithCause instead.
	 */
	public static void writeCache(ScriptExecutionContext context, Vector fragments, String cacheFile) throws DatabaseException
	{
		if ((fragments == null) || fragments.size()==0)
			return;

		if (cacheFile == null)
			throw new DatabaseException("rsb:cache", "A file name should be specified to use feed caching.");

		//Add cached date to channel before storing in cache
		Appender channel = (Appender)fragments.elementAt(0);
		String date = (new java.util.Date()).toGMTString();

		OutputStream fos = null;
		RssResponseWriter rw = null;
		try
		{
			channel.setAttribute("rsb:cached_date", date + "");
			fos = new FileOutputStream(cacheFile);

			rw = new RssResponseWriter();
			rw.channel = (Metadata) channel;
			rw.stream = fos;
			for (int i=1; i<fragments.size(); i++)
				rw.handle(null, (Appender)fragments.elementAt(i));
		}
		catch (IOException ioe)
		{
			throw new DatabaseException("rsb:cache", "Failed to cache the feed due to the following error. " + SqlException2.messageOf(ioe));
		}
		catch (DatabaseException e)
		{
			if (rw != null)
				rw.handleErrorWithCause(null, e);
		}
		finally
		{
			if (rw != null)
				rw.handleError(null);

			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public FeedCache2(String appConfig, String uri) throws DatabaseException
	{
		url = uri;
		reader = Utils.openResourceNoContext(appConfig, uri);
	}

	public FeedCache2(ScriptExecutionContext context, String appConfig, String uri) throws DatabaseException
	{
		url = uri;
		reader = Utils.resolveUrlResource(context, appConfig, uri);
	}

	public FeedCache2(ScriptExecutionContext context, String appConfig, Visitable2 relation) throws DatabaseException
	{
		reader = new RemoteOperation(relation);
	}

	/**
	 * Equal guids decide when both items have one. Otherwise links decide, but only when
	 * matchLinks is on and both items have a link. Every other case counts as different: one guid
	 * and equal links with matchLinks off gives false.
	 */
	private boolean isSameItem(Appender item1, Appender item2, boolean matchLinks) throws DatabaseException
	{
		String guid1 = item1.getAttribute("rss:guid", false);
		String guid2 = item2.getAttribute("rss:guid", false);
		String link1 = item1.getAttribute("rss:link", false);
		String link2 = item2.getAttribute("rss:link", false);

		if (guid1 != null && guid2 != null)
			//If both elements have guids, we can compare guids for uniqueness
			return guid1.equals(guid2);
		else
		{
			//If both elements have links, and link matching is on, we can compare using the rss:link attribute.
			if ((link1 != null && link2 != null) && matchLinks)
				return link1.equals(link2);
		}
		return false;
	}

	public void handle(ScriptExecutionContext context, Appender node) throws DatabaseException
	{
		Appender copy = Appender.copyOf(node, false);

		items.addElement(copy);
	}

	public Vector getItems()
	{
		return items;
	}

	public void load(ScriptExecutionContext context) throws DatabaseException
	{
		Appender xnode = new Metadata();

		fetch(context, xnode);
	}

	public void fetch(ScriptExecutionContext context, Appender xnode) throws DatabaseException
	{
		// MODE_MERGE_UNIQUE, MODE_MERGE_ALL and MODE_APPEND_NEW read from the remote source;
		// MODE_WRITE_ONLY reads only the cache.
		if (mode == MODE_MERGE_UNIQUE || mode == MODE_MERGE_ALL || mode == MODE_APPEND_NEW)
		{
			//Read from remote
			context.pushOutputItem(new Appender());
			context.pushDataItem(xnode);
			try
			{
				// With appendParams set, the current input stays on the stack. Otherwise an empty
				// input is pushed here and popped again in the finally block.
				if (!appendParams)
					context.pushInput(new Appender());

				context.addFeed(this);
				reader.execute(context, false);
				// In MODE_APPEND_NEW an empty read falls back to the cache, which adds its own
				// channel. Otherwise xnode becomes the channel at index 0.
				if (mode == MODE_APPEND_NEW && items.size() <= 0)
					loadFromCache(context);
				else
					items.insertElementAt(xnode, 0);
			}
			finally
			{
				context.popCallback();
				context.popItem();
				context.popData();
				if (!appendParams)
					context.popContext();
			}
		}
		else if (mode == MODE_WRITE_ONLY)
			//Read from cache
			loadFromCache(context);

		Vector fragments = null;
		// Keeps only fetched entries that are not already cached. Afterwards items holds the
		// fetched channel plus the new entries. fragments holds what is written back: a
		// placeholder channel, the cached entries, and key-only records for the new entries.
		if (mode == MODE_MERGE_UNIQUE)
		{
			previousItems = items;
			items = new Vector();

			loadFromCache(context);
			fragments = items;
			items = new Vector();

			//Insert previous channel into items
			items.insertElementAt(previousItems.elementAt(0), 0);

			Appender match = new Appender();
			match.setAttribute("rss:treatas", "");
			if (fragments.size() > 0)
				fragments.remove(0);
			fragments.insertElementAt(match, 0);

			for (int x=1; x<previousItems.size(); x++)
			{
				Appender item = (Appender)previousItems.elementAt(x);
				boolean itemInFrags = false;
				// The search starts at the same index and scans forward, then scans backward
				// toward 1. For x=3 it checks fragments 3, 4, … and then 2, 1.
				for (int y=x; y<fragments.size(); y++)
					if (isSameItem(item, (Appender)fragments.elementAt(y), matchLinks))
					{
						itemInFrags = true;
						break;
					}

				if (itemInFrags == false)
				{
					for (int y=Math.min(x-1, fragments.size()-1); y>=1; y--)
						if (isSameItem(item, (Appender)fragments.elementAt(y), matchLinks))
						{
							itemInFrags = true;
							break;
						}
				}

				if (itemInFrags == false)
				{
					items.add(item);
					// Lets add to the trim list
					boolean hasKey = false;
					Appender trimItem = new Appender();
					if (item.getAttribute("rss:guid") != null)
					{
						trimItem.addAttribute("rss:guid", item.getAttribute("rss:guid"));
						hasKey = true;
					}
					if ((item.getAttribute("rss:link") != null)
								&& matchLinks)
					{
						trimItem.addAttribute("rss:link", item.getAttribute("rss:link"));
						hasKey = true;
					}

					// An entry with no guid, and no link while matchLinks is on, still goes into
					// items but gets no cache record.
					if (hasKey)
						fragments.add(trimItem);
				}
			}
		}

		if (cacheFile != null)
		{
			if (mode == MODE_MERGE_ALL || mode == MODE_APPEND_NEW)
				writeCache(context, items, cacheFile);
			else if (mode == MODE_MERGE_UNIQUE)
				writeCache(context, fragments, cacheFile);
		}
	}

	/**
	 * Example: base feed with query string a=1 gives feed?a=1; an empty query string leaves the
	 * base unchanged.
	 */
	private String buildUrl(String urlRaw, Appender context)
	{
		String newUrl = urlRaw;
		//Append GET parameters to URL
		String params = Utils.buildQueryString(context);
		if (!params.equals(""))
		{
			newUrl += "?" + params;
		}

		return newUrl;
	}

	public Appender getItem(int pos)
	{
		try
		{
			return (Appender)items.elementAt(pos);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public int getItemCount()
	{
		return items.size();
	}

	private void loadFromCache(ScriptExecutionContext context) throws DatabaseException
	{
		if (appendParams)
			Utils.encodeUrlPart(buildUrl(url, context.currentContext()));
		else
			Utils.encodeUrlPart(url);

		// Nothing is loaded unless cacheMode is MODE_CACHE_FROM_FILE, and a missing file is
		// skipped without an error.
		if (cacheMode == MODE_CACHE_FROM_FILE)
		{
			if (cacheFile == null)
				throw new DatabaseException("rsb:cache", "A file name should be specified to use feed caching.");

			File f = new File(cacheFile);
			if (f.exists())
			{
				lastModified = (new java.util.Date(f.lastModified())).toGMTString();
				try
				{
					Appender currentItem = context.getOutputItem();
					Appender dataItem = new Metadata();

					context.pushDataItem(dataItem);
					context.pushOutputItem(currentItem);

					context.addFeed(this);
					String localFilePathname = cacheFile;
					if (localFilePathname.indexOf("://") == -1)
						localFilePathname =  "file://" + localFilePathname;
					new FileFeed(localFilePathname).execute(context, false);

					// The cached channel goes in front of the entries that handle() appended
					// during the read.
					items.add(0, dataItem);
				}
				finally
				{
					context.popData();
					context.popItem();
					context.popCallback();
				}
			}
		}
	}
}
