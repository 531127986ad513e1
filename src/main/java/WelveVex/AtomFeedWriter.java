/*
 * Writes an Atom XML feed to a stream in pieces. The first call to handle, handleError or
 * handleErrorWithCause writes the XML prolog and the opening feed element with its namespace
 * declarations. Each data item is then rendered by XmlNodeWriter and flushed at once. The prefixes
 * table is shared by all of these steps so that no prefix is declared twice. currentOp is emitted
 * in the header only if handleWarning set it before the header was written, and handleError
 * appends the closing feed tag.
 */
package WelveVex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AtomFeedWriter implements ErrorListener2
{
	public static final String ATOM_CONTENT_TYPE = "application/atom+xml";
	public static final int HTTP_NOT_IMPLEMENTED = 501;
	public static final String GENERATOR = "FeedHub - http://www.feedhub.example";

	/**
	 * Holds the XML text produced since the last flush; flushBuffer replaces it after a successful
	 * write.
	 */
	private StringBuffer buffer = new StringBuffer();
	private boolean headerWritten = false;
	private Appender feedInfo = null;
	/**
	 * When null, flushBuffer falls back to ctx.responseStream; if both are null, the buffered text
	 * is dropped without being written.
	 */
	public OutputStream out = null;
	public boolean autoFlush = true;
	/**
	 * Reused scratch object: set(prefix, uri) fills its declaration field, which is read
	 * immediately afterwards.
	 */
	private NamespaceEntry namespaces = new NamespaceEntry();
	/**
	 * Maps each prefix already declared on the feed element to its full xmlns attribute text;
	 * XmlNodeWriter receives it when rendering the feed data and each item.
	 */
	private Hashtable prefixes = new Hashtable();
	private OperationInfo currentOp = null;
	
	private void writeHeader(ScriptExecutionContext ctx, Appender feedInfo)
	{		
		headerWritten = true;
	
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");

		buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\" ");
		// The table stores the same attribute text that is appended, so later checks against
		// prefixes see exactly what the feed element declares.
		prefixes.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?RsbOps/v2/\"");		
		buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
		buffer.append("xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\" ");
		prefixes.put("x", "xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
		
		prefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");


		// The field is filled only once, so a later header or error path reuses the data item
		// captured first.
		if(ctx != null && this.feedInfo == null)
			this.feedInfo = ctx.getDataItem();
		if(this.feedInfo != null)
		{
			this.feedInfo.addValue("rss:generator", Utils.escapeXml(GENERATOR));
			
			HashMap feedMappings = this.feedInfo.getNamespaceMap();
			Enumeration eNum = Utils.keysEnumeration(feedMappings);
			
			while(eNum.hasMoreElements())
			{
				String prefix = (String)eNum.nextElement();
				String uri = (String)feedMappings.get(prefix);				
				namespaces.set(prefix, uri);
				
				// Prefixes already in the table (rsb, x, dc, or any declared earlier) are skipped,
				// so the fixed URIs win over the item's namespace map.
				if (prefixes.get(prefix) == null) {
					prefixes.put(prefix, namespaces.declaration);
					buffer.append(" " + namespaces.declaration);
				}
			}
			
			writeNamespaces(this.feedInfo);
		}

		// Also scans the fields of the item passed in; handle passes its first data item here so
		// that item's prefixes are declared on the feed element.
		if(feedInfo != null)
			this.writeNamespaces(feedInfo);

		// Every namespace attribute must be appended before this character closes the start tag;
		// writeNamespaces appends attributes, so it cannot run after this point.
		buffer.append(">");
		
		if (currentOp != null) {
			buffer.append(currentOp.toInfoXml());
		}
		
		if(this.feedInfo != null)
		{	
			XmlNodeWriter subWriter = new XmlNodeWriter(prefixes, true, this.feedInfo);
			subWriter.includeDeclarations = true;
			subWriter.includeDefault = false;
			buffer.append(subWriter.render());
		}
		else
		{			
			buffer.append("<generator uri=\"http://www.feedhub.example\" version=\"v2\">" + Utils.escapeXml(GENERATOR) + "</generator>");
		}
	}

	/**
	 * Declares a namespace for each prefixed field name not yet in the table, using the item's own
	 * URI or, failing that, the anonymous URI. A field without a prefix makes sure x is declared.
	 * Example: the fields "geo:lat" and "title" add a geo declaration and rely on x.
	 */
	private void writeNamespaces(Appender feedInfo)
	{
		Vector fields = feedInfo.getFieldNames((String)null, false);
		for(int i = 0; i < fields.size(); i++)
		{
			String fieldName = (String)fields.elementAt(i);
			int ix = 0;
			if((ix = fieldName.indexOf(':')) != -1)
			{
				String prefix = fieldName.substring(0, ix);
				// The rss prefix is never declared, even when fields such as rss:generator use it.
				if (!prefix.equals("rss") && prefixes.get(prefix) == null) {
					String uri = feedInfo.getNamespaceUri(prefix);				
					if (uri != null) {
						namespaces.set(prefix, uri);
						prefixes.put(prefix, namespaces.declaration);
						buffer.append(" " + namespaces.declaration);						
					} else {
						prefixes.put(prefix, "xmlns:" + prefix + "=\"" + "http://www.feedhub.example/ns?RsbOps/v2/anonymous/" + "\"");
						buffer.append(" xmlns:" + prefix + "=\"" + "http://www.feedhub.example/ns?RsbOps/v2/anonymous/" + "\"");						
					}
				}
			}
			else
			{
				if (prefixes.get("x") == null) {
					prefixes.put("x", "xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
					buffer.append(" xmlns:x=\"http://www.feedhub.example/ns?RsbOps/v2/anonymous/\"");
				}
			}
		}
	}

	@Override
	public void handle(ScriptExecutionContext ctx, Appender dataItem) throws DatabaseException
	{		
		// The header is written lazily on the first item, so that item's namespaces reach the feed
		// element.
		if(!headerWritten)	
		{
			this.writeHeader(ctx, dataItem);
			headerWritten = true;
		}
		

		XmlNodeWriter subWriter = new XmlNodeWriter(prefixes, false,dataItem);
		subWriter.includeDeclarations = true;
		buffer.append(subWriter.render());
		// Flushing after every item sends the feed to the stream one item at a time.
		this.flushBuffer(ctx);
	}

	@Override
	public void handleError(ScriptExecutionContext ctx) throws DatabaseException
	{
		if(!headerWritten)
		{
			this.writeHeader(ctx, null);
			headerWritten = true;
		}
		
		buffer.append("</feed>\n");
		this.flushBuffer(ctx);
	}

	/**
	 * Encodes the buffer as UTF-8 and writes it. Any failure is wrapped in a DatabaseException,
	 * and the buffer is reset only after the write succeeds.
	 */
	private void flushBuffer(ScriptExecutionContext ctx) throws DatabaseException
	{
		try
		{
			String xml = null;
			OutputStream rsp = this.out;
			byte[] b = ByteStrings.getUtf8Bytes(buffer.toString());
			
			if(rsp == null && ctx.responseStream != null)
			{
				rsp = ctx.responseStream;
			}
			
			if(rsp != null)
			{
				rsp.write(b);
				rsp.flush();
			}
			buffer = new StringBuffer();
		}
		catch(Exception ex)
		{
			throw new DatabaseException("rsb:atom_repsonse", "Unable to write an ATOM feed to the response stream." +
										"The write failed because of the following error." + SqlException2.messageOf(ex));
		}
	}

	@Override
	public void handleErrorWithCause(ScriptExecutionContext ctx, DatabaseException ex)
		throws DatabaseException
	{
		// Concatenating with the empty string turns a null message into the text "null", so the
		// escapeXml calls below never receive null.
		String msg = ex.getMessage() + "";
		
		if(!headerWritten)
		{
			boolean isEMBL = false;
			SessionContext2 scs = SessionContextHolder.get();
			if(scs != null && isEMBL)
				try { scs.getResponse().sendError(HTTP_NOT_IMPLEMENTED, msg); } catch(Exception ex2) {};

			if(ctx != null && this.feedInfo == null)
				this.feedInfo = ctx.getDataItem();
			
			if(this.feedInfo != null) {
				// The error text is stored in the feed data before the header is rendered, so it
				// shows up as the feed's title and description.
				this.feedInfo.setValue("rss:title", "Error code: " + ex.getMessage());
				this.feedInfo.setValue("rss:description", "Error : " + ex.getMessage());
			}
			this.writeHeader(ctx, null);
			headerWritten = true;
			
		}

		// Appends the error code and message after the header but does not close the feed element.
		buffer.append("<rsb:ecode>" + Utils.escapeXml(ex.getSqlState()) + "</rsb:ecode>");
		buffer.append("<rsb:emessage>" + Utils.escapeXml(msg) + "</rsb:emessage>");

		this.flushBuffer(ctx);
	}

	@Override
	public void handleWarning(ScriptExecutionContext ctx) throws DatabaseException
	{
		// Selects the operation shown in the header: the top of the savedStates stack when it is
		// not empty, otherwise the properties entry named by the item's _opname value.
		if (this.feedInfo == null)
			this.feedInfo = ctx.getDataItem();
		
		
		if (ctx.options.savedStates.size() > 0) {
			ScriptOperation opState = (ScriptOperation)ctx.options.savedStates.peek();
			if (opState != null) {
				currentOp = opState.getInfo();
			}
		} else {
			String opName = feedInfo.getString("_opname", false);
			if (opName != null) {
				currentOp = (OperationInfo)ctx.options.properties.get(opName);
			}
		}
	}


}
