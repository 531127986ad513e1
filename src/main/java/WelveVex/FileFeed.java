package WelveVex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs an operation by reading a feed (RSS or Atom) from a local file: the channel values go to
 * the data item and each item is handed to the context's callback, as a remote feed's are.
 */
public class FileFeed implements OperationDefinition
{
	private String path = "";
	private String baseUrl = "";

	/**
	 * The file is given by its path, with or without a "file://" prefix.
	 */
	public FileFeed(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	@Override
	public void setPath(String path)
	{
		this.path = path;
	}

	@Override
	public void execute(ScriptExecutionContext cxt, boolean readOp) throws DatabaseException
	{
		String url = baseUrl + this.path;
		String fileName = url;
		if (fileName.toLowerCase().startsWith("file://"))
		{
			fileName = fileName.substring("file://".length());
		}
		// A query string names no part of the file.
		int query = fileName.indexOf('?');
		if (query != -1)
		{
			fileName = fileName.substring(0, query);
		}

		byte[] content;
		try
		{
			content = Files.readAllBytes(new File(fileName).toPath());
		}
		catch (IOException e)
		{
			throw new DatabaseException("rsb:file_feed", "Failed to get the feed '" + url + "' because of the following error. " + e.getMessage());
		}

		RssFeedHandler handler = new RssFeedHandler(cxt);
		handler.parseBytes(content);

		// An error reported while parsing, or inside the feed itself, is raised after the whole
		// file is read.
		if (handler.getErrorCode() != null)
		{
			throw new DatabaseException(handler.getErrorCode(), handler.getErrorMessage());
		}
	}

	@Override
	public OperationInfo getInfo(ScriptExecutionContext ec) throws DatabaseException
	{
		throw new DatabaseException("info_not_available", "Info is not available for file calls.");
	}
}
