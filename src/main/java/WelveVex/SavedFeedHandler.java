/*
 * Replays a saved feed identified by baseUrl plus path, reading its items either from an
 * attachment on the script context or from a disk cache file, depending on a marker in the URL.
 * The first item fills the current data root; each later item is appended to the current item and
 * emitted. getInfo always throws for this handler.
 */
package WelveVex;

import java.util.Vector;

public class SavedFeedHandler implements OperationDefinition
{
	private String path = "";
	private String baseUrl = "";
	private String fullUrl;

	public SavedFeedHandler(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	@Override
	public void setPath(String path)
	{
		this.path = path;
	}

	@Override
	public void execute(ScriptExecutionContext ctx , boolean preview) throws DatabaseException
	{
		// Get the feed cache.
		fullUrl = baseUrl + this.path;
		FeedCache2 cache = null;
		Vector v = null;
		String nextUrl = "";
		int cacheMode = 0;
		
		// indexOf matches the marker anywhere in the URL. Memory feeds are looked up in
		// ctx.attachments by the full URL.
		if (fullUrl.indexOf("rsbcache://local/mem/") != -1)
		{
			v = (Vector)ctx.attachments.get(fullUrl);
		}
		else if (fullUrl.indexOf("rsbcache://local/disk/") != -1)
		{
			String cacheFile = fullUrl.substring("rsbcache://local/disk/".length());
			cacheMode = FeedCache2.MODE_CACHE_FROM_FILE;
			
			// The cache is scoped by the value on top of the context's scope stack.
			cache = new FeedCache2((String)ctx.scopeStack.peek() , Utils.encodeUrlPart(cacheFile));
			cache.cacheFile  = Utils.encodeUrlPart(cacheFile);
			cache.cacheMode  = cacheMode;
			cache.mode = FeedCache2.MODE_WRITE_ONLY;
			
			cache.load(ctx);
			v = cache.getItems();
		}
		else
		{
			throw new DatabaseException("rsb:saved_feed" , "The URL specified '" + fullUrl + "', is not a valid Feedline saved feed URL.");
		}

		// Make sure we got some cache items back.
		if (v == null)
		{
			// Only null is rejected here; an empty vector passes and emits nothing.
			throw new DatabaseException("rsb:saved_feed" , "The feed '" + fullUrl + "' is not one of the saved feeds.");
		}

		if (v.size() > 0)
		{
			// Get the current item contributor.
			Appender ic = ctx.currentData();
			Appender current = ctx.currentItem();
			
			// Populate the rsb:item root.
			ic.appendItem((Appender)v.get(0) , true);

			// Emit the remaining items.
			for (int i = 1 ; i < v.size() ; i++)
			{
				Appender item = (Appender)v.get(i);
				// Each item after the first gets the literal "*" text and its content before being
				// emitted. With three items, item 0 fills the root and items 1 and 2 are emitted.
				current.appendText("*");
				current.appendItem(item , true);
				ctx.emit(current);
			}
		}
	}

	@Override
	public OperationInfo getInfo(ScriptExecutionContext ctx) throws DatabaseException
	{
		throw new DatabaseException("info_not_available" , "Info is not available for cached calls.");
	}

}
