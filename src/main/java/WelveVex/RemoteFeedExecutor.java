/*
 * Runs a remote operation by opening the base URL plus the path and feeding each response line to
 * an RssFeedHandler built for the execution context. A listener registered under the URL without
 * its query can turn the call into a POST or PUT whose form body comes from the current context.
 * Every call replaces the connection and handler fields. Any failure is rethrown as a
 * DatabaseException with the code rsb:remote_feed_call and the URL in its message.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeedExecutor implements OperationDefinition
{
	private String path = "";
	private RssFeedHandler resultHandler = null;
	private String baseUrl = "";
	private URLConnection remoteConn = null;

	public RemoteFeedExecutor(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	
	private void writePostData(Appender context) throws Exception
	{
		// Must come before getOutputStream and before the response is read, since
		// HttpURLConnection refuses to give an output stream otherwise.
		remoteConn.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(remoteConn.getOutputStream());

		String postData = CoreUtils.buildFormBody(context);

		wr.write(postData);
		wr.close();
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
		try
		{
			ScriptListener listeners = (ScriptListener)cxt.listeners.get(CoreUtils.stripQuery(url));
			remoteConn = new URL(url).openConnection();
			resultHandler = new RssFeedHandler(cxt);

			Appender context = cxt.currentContext();
			
			// for POST and PUT requests the current context is sent as the request body
			if(listeners != null && listeners.method != null
					&& ("POST".equals(listeners.method)|| "PUT".equals(listeners.method)))
			{
				((HttpURLConnection)remoteConn).setRequestMethod(listeners.method); // both POST/PUT cases
				writePostData(context);
			}

			// The body is decoded as UTF-8 whatever charset the server declares, and each line is
			// passed on with a newline, even a last line that had none.
			BufferedReader br = new BufferedReader(new InputStreamReader(remoteConn.getInputStream(), "UTF-8"));
			String line = "";
			while((line =br.readLine()) != null)
			{
				resultHandler.parseText(line + "\n");
			}
			
			if(resultHandler.getErrorCode() != null) {
				throw new DatabaseException(resultHandler.getErrorCode(), resultHandler.getErrorMessage());
			}
		}
		catch (SqlException2 e)
		{
			throw new DatabaseException("rsb:remote_feed_call", "Failed to get the feed '"+url+"' because of the following error. " +
					e.getMessage());
		}
		catch (Exception e)
		{
			throw new DatabaseException("rsb:remote_feed_call", "Failed to get the feed '"+url+"' because of the following error. " + e.getMessage());
		}
	}

	@Override
	public OperationInfo getInfo(ScriptExecutionContext ec) throws DatabaseException
	{
		throw new DatabaseException("info_not_available", "Info is not available for remote calls.");
	}
}
