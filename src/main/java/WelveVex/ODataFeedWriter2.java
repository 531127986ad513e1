/*
 * Renders query result rows as an Atom/OData XML feed, or as one standalone entry. handleWarning
 * reads request parameters from the data item: title, base link, $select and expand lists, key
 * names, $top and column metadata from the current resource. handle runs per row. The first call
 * writes the feed header through writeFeedGuarded, and each entry is built in entryBuffer and
 * appended to the inherited body, which is flushed every 151 rows. handleError writes the header
 * if no row did, then the footer closes the feed with an optional next-page link, or in entry mode
 * emits the single buffered entry. keyPredicate and keyValues are rebuilt for each row, and
 * headerWritten makes sure the response status is set only once, before the first flush.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclass of ODataResponseWriter that relies on its inherited body buffer, version number,
 * namespaces, type constants and indent strings.
 */
public class ODataFeedWriter2 extends ODataResponseWriter {

	/**
	 * Name of the request parameter that holds the link from which baseUrl is derived.
	 */
	private static final String linkKey = "odata:link";
	/**
	 * Set once the first row is stored in entry mode; a second row then raises an error instead of
	 * being written.
	 */
	private boolean hasEntry = false;
	/**
	 * Data item captured on the first handleWarning call and reused by every later read of request
	 * parameters.
	 */
	protected Appender params = null;
	/**
	 * Holds the complete single-entry document until writeFeedFooter appends it to body.
	 */
	private String singleEntryXml = "";
	protected String baseUrl = "";
	protected String feedTitle = "";
	/**
	 * When true, rows go to singleEntryXml instead of body. It is set by the FormatAsEntry log
	 * option or after an error body has been written.
	 */
	protected boolean formatAsEntry = false;
	private String httpMethod = null;
	/**
	 * Maps the lowercase column alias to the field exactly as requested in $select; the key "*"
	 * selects every column.
	 */
	protected Hashtable selectedFields = new Hashtable();
	/**
	 * Maps the text before ':' in each expand_select field to the full "name:column" strings
	 * listed for it.
	 */
	protected Hashtable expandFields = new Hashtable();
	/**
	 * Reused for every entry and cleared at the start of buildEntryXml, so its contents are only
	 * valid until the next row.
	 */
	private StringBuffer entryBuffer = new StringBuffer();
	/**
	 * Namespace and xml:base attributes placed on the entry element in entry mode, where no
	 * enclosing feed element declares them.
	 */
	private StringBuffer entryAttributes = new StringBuffer();
	/**
	 * Key segment of the current entry, e.g. "('abc')" for one string key or "(id=7,name='Bob')"
	 * for two keys.
	 */
	protected StringBuffer keyPredicate = new StringBuffer();
	/**
	 * Raw key values of the current row joined by commas, used as the entry title.
	 */
	String keyValues = "";
	/**
	 * Maps the lowercase attribute name to its Column (alias plus declared type).
	 */
	protected Hashtable columns = new Hashtable();
	private Vector<String> keyNames = new Vector<String>();
	/**
	 * Rows appended since the last flush; reset to 0 after each flush.
	 */
	protected int chunkCount = 0;
	/**
	 * 1-based number of the row being written. It doubles as the key value when a row has no key
	 * value or no keys are known.
	 */
	protected int entryCount = 0;
	/**
	 * -1 when $top is absent or not numeric; only the value 0 changes output, by suppressing every
	 * entry.
	 */
	protected int top = -1;
	protected boolean headerWritten = false;
	/**
	 * True only when no $select was given and the current resource reports a wildcard, so every
	 * row parameter is written as a property.
	 */
	protected boolean selectAll = false;

	
	public ODataFeedWriter2() 
	{
	}

	/**
	 * Writes the feed header only if no row has already done so, because writeFeedGuarded sets
	 * useAlternateFormat. An empty result set therefore still yields a complete feed before the
	 * footer.
	 */
	@Override
	public void handleError(ScriptExecutionContext oInfo) throws DatabaseException 
	{
		if (! this.useAlternateFormat && ! formatAsEntry)
			writeFeedGuarded(oInfo, null);
		this.writeFeedFooter(oInfo);
	}
	
	
	/**
	 * Collects all request and resource settings before any row is written. Each later step reads
	 * the fields filled here.
	 */
	@Override
	public void handleWarning(ScriptExecutionContext oInfo) throws DatabaseException 
	{
		super.handleWarning(oInfo);
		// request to format as entry
		if (Utils.containsLogText("FormatAsEntry", oInfo.options)) 
			formatAsEntry = true;
		// Only the first call captures the data item; later calls keep the earlier one.
		if (params == null)
			params = oInfo.getDataItem();
		this.httpMethod = params.getParam("data:httpmethod");
		// The resource comes from the top of the saved-state stack when there is one; otherwise it
		// is looked up in the options' properties by the _opname parameter.
		if (oInfo.options.savedStates.size() > 0) {
			ScriptOperation op = (ScriptOperation) oInfo.options.savedStates.peek();
			if (op != null)
				this.currentResource = op.getInfo();
		}
		else {
			String opName = params.getParamValue("_opname", false);
			if (opName != null)
				this.currentResource = (OperationInfo) oInfo.options.properties.get(opName);
		}
		// baseUrl is recomputed only when a title is given; otherwise it stays "".
		if (params != null && params.getParam("odata:title") != null)
		{
			feedTitle = params.getParam("odata:title");
			baseUrl = params.getParam(linkKey);
			if (baseUrl == null)
				baseUrl = "";
			// strip off collection name
			int pos = baseUrl.indexOf(".rsc");
			if (pos > -1)
				baseUrl = baseUrl.substring(0, pos + 4) + "/" ;
			// A non-empty realm from the session adds "@realm/" to the base, e.g.
			// "svc/x.rsc/@r1/".
			String realm = RestrictKeyword.extractRealm(SessionContextHolder.get());
			if ( !StringUtil2.isEmpty(realm) )
				baseUrl += "@" + realm + "/" ;
		}
		if (formatAsEntry && entryAttributes != null)
		{
			entryAttributes.append(" xmlns:d=\"").append(this.dataNamespace()).append("\"");
			entryAttributes.append(" xmlns=\"").append("http://www.w3.org/2005/Atom").append("\"");
			entryAttributes.append(" xmlns:m=\"").append(this.metadataNamespace()).append("\"");
			entryAttributes.append(" xmlns:info=\"").append("http://www.opsinfo.example/ns?Ops/v2/").append("\"");
			entryAttributes.append(" xml:base=\"").append(Utils.escapeXml(this.baseUrl)).append("\"");
		}
		// get all params inputs
		String selectStatement = params.getParamValue("odata:select", true);
		if (!Utils.isNullOrEmpty(selectStatement)) {
			String[] fields = StringUtil2.splitValues(selectStatement, true);
			for (int i = 0; i < fields.length; i++) {
				String column = getColumnName(fields[i].toLowerCase());
				if (Utils.isNullOrEmpty(column))
					column = fields[i];
				selectedFields.put(column.toLowerCase(), fields[i]);
			}
		}
		// Fields are expected in the form "name:column". E.g. "Orders:Total" and "Orders:Date" are
		// both listed under "Orders".
		selectStatement = params.getParamValue("odata:expand_select", true);
		if (!Utils.isNullOrEmpty(selectStatement)) {
			String[] fields = StringUtil2.splitValues(selectStatement, true);
			for (int i = 0; i < fields.length; i++) {
				String obj = fields[i].substring(0, fields[i].indexOf(':'));
				if (! expandFields.containsKey(obj))
					expandFields.put(obj, new Vector<String>());
				Vector v = (Vector<String>) expandFields.get(obj);
				v.add(fields[i]);
			}
		}
		selectAll = selectedFields.size() <= 0 && hasWildcard(currentResource);
		// Key names come from the resource's key attributes when a resource is known, otherwise
		// from the indexed odata:key parameters 1 through count.
		if (currentResource != null) {
			for (int j = 0; j < currentResource.attributes.size(); j++) {
				AttributeInfo info = (AttributeInfo) currentResource.attributes.get(j);
				String nameAttr = info.name;
				String alias = info.alias;
				if (StringUtil2.isEmpty(alias))
					alias = nameAttr;
				String type = info.dataType;
				// The alias falls back to the attribute name when empty, so Column.name is always
				// the name to show.
				columns.put(nameAttr.toLowerCase(), new Column(alias, type));
				if (info.key)
					keyNames.add(nameAttr);
			}
		}
		else {
			if (params.getParamCount("odata:key") > 0) {
				int cnt = params.getParamCount("odata:key");
				for (int i = 1; i <= cnt; i++) {
					keyNames.add(params.getIndexedParam("odata:key", i));
				}
			}
		}
		// strip any prefix before ':' from the key names
		for (int i = 0; i < keyNames.size(); i++) {
			String key = keyNames.get(i);
			if (key != null && key.indexOf(':') > -1)
				keyNames.setElementAt(key.substring(key.indexOf(':') + 1), i);
		}

		// A missing or unparsable value gives -1.
		this.top = StringUtil2.parseIntOrDefault(params.getParam("odata:top"), -1);
	}

	/**
	 * Called once per result row. The first call writes the feed header, and later calls skip it
	 * because writeFeedGuarded set useAlternateFormat.
	 */
	@Override
	public void handle(ScriptExecutionContext oInfo, Appender oRow) throws DatabaseException 
	{
		// write feed header information for first entry of multiple row result set
		// (if not already written above)
		if (! this.useAlternateFormat && ! formatAsEntry)
			writeFeedGuarded(oInfo, oRow);

		boolean appendRow = true;
		// $top=0 writes the header and footer with no entries; any other value does not limit rows
		// here.
		if (this.top == 0)
			appendRow = false;
		if (appendRow) 
			appendRow(oInfo, oRow);
	}

	
	/**
	 * Rebuilds keyPredicate and keyValues for one row. With keys ["id","name"], id typed int, and
	 * row values 7 and Bob, the result is "(id=7,name='Bob')" and "7,Bob". A single string key
	 * "abc" gives "('abc')", without a name. With no keys, the third row gives "(3)".
	 */
	protected void buildKeyPredicate(Appender oRow) throws DatabaseException 
	{
		keyPredicate.setLength(0);
		keyPredicate.append("(");
		keyValues = "";
		int keyCount = 0;
		for (int i = 0; i < keyNames.size(); i++) {
			if (keyNames.get(i) != null)
				keyCount++;
		}

		if (keyCount > 0) {
			for (int i = 0; i < keyNames.size(); i++) {
				String key = keyNames.get(i);
				String s = null;
				String type = null;
				if (key != null) {
					s = oRow.getParam(key);
					// A row lacking the key value falls back to the row number.
					if (s == null)
						s = entryCount + "";
					if (! Utils.isNullOrEmpty(keyValues)) {
						keyValues += ",";
						keyPredicate.append(",");
					}
					keyValues = keyValues + s;
					type = getColumnType(key.toLowerCase());
					if (keyCount > 1) {
						keyPredicate.append(Utils.escapeXml(key)).append("=");
					}
					// Unknown columns yield an empty type, so their values are quoted like
					// strings.
					if (Utils.isNullOrEmpty(type) || type.toLowerCase().equals("string")){
						keyPredicate.append("'" + Utils.escapeXml(s) + "'");
					}
					else 
					{
						keyPredicate.append(Utils.escapeXml(s));
					}
				}
			}
		}
		else
		{
			// With no usable key names, the row number is the key.
			keyValues = entryCount + "";
			keyPredicate.append(keyValues);
		}

		keyPredicate.append(")");
	}

	/**
	 * Resolves the type from the column metadata.
	 */
	protected String toEdmType(String name) 
	{
		return toEdmType(name, null);
	}
	
	
	/**
	 * Maps a type name to the EDM constant for the current OData version. The explicit type wins,
	 * otherwise the column's type is used. An unknown column gives "", which falls through every
	 * check to the string type. "date" maps to DATE_TYPE from version 4 and to the datetime type
	 * before it.
	 */
	protected String toEdmType(String name, String type) 
	{
		if (type == null)
			type = getColumnType(name);
		if (type == null || type.toLowerCase().equals("string"))
			return odataVersion < 4.0 ? EDM_STRING_TYPE : STRING_TYPE;
		String iType = type.toLowerCase();
		if (odataVersion >= 4.0 && iType.equals("date"))
			return DATE_TYPE;
		if (iType.equals("datetime") || iType.equals("date"))
			return odataVersion < 4.0 ? EDM_DATETIME_TYPE : DATETIME_OFFSET_TYPE;
		if (iType.equals("int") || iType.equals("integer"))
			return odataVersion < 4.0 ? EDM_INT32_TYPE : INT32_TYPE;
		if (iType.equals("bool") || iType.equals("boolean"))
			return odataVersion < 4.0 ? EDM_BOOLEAN_TYPE : BOOLEAN_TYPE;
		if (iType.equals("double"))
			return odataVersion < 4.0 ? EDM_DOUBLE_TYPE : DOUBLE_TYPE;
		if (iType.equals("decimal"))
			return odataVersion < 4.0 ? EDM_DECIMAL_TYPE : DECIMAL_TYPE;
		if (iType.equals("binary") || iType.equals("base64binary") || iType.equals("hexbinary"))
			return odataVersion < 4.0 ? EDM_BINARY_TYPE : BINARY_TYPE;
		if (iType.equals("guid"))
			return odataVersion < 4.0 ? EDM_GUID_TYPE : GUID_TYPE;
		// default to String representation
		return odataVersion < 4.0 ? EDM_STRING_TYPE : STRING_TYPE;
	}

	/**
	 * Sets the response status once, just before the first real flush, so the status reflects the
	 * body collected up to that point.
	 */
	@Override
	protected void flushOutput(ScriptExecutionContext responseHandler) throws DatabaseException 
	{
		if (! this.headerWritten) 
		{
			this.writeHeader(responseHandler);
			this.headerWritten = true;
		}
		super.flushOutput(responseHandler);
	}

	
	/**
	 * Sets the status for a successful response; other content is not written here.
	 */
	protected void writeHeader(ScriptExecutionContext responseHandler) throws DatabaseException
	{
		this.setResponseStatus(responseHandler, false);
	}
	
	
	/**
	 * Does nothing when connection flag 0 is set. An error sets 400 unless the session already
	 * holds a status of 400 or higher. PUT, PATCH or MERGE with HTTP headers present under version
	 * 4.0 give 200 with a non-empty body, else 204. DELETE gives 204. Other methods leave the
	 * status unchanged.
	 */
	protected void setResponseStatus(ScriptExecutionContext responseHandler, boolean isError) throws DatabaseException
	{
		if (! ConnectionOptions.isFlag(0)) 
		{
			if (isError)
			{
				SessionContext2 ctx = SessionContextHolder.get();
				if (ctx == null || ctx.getCookies().getStatusCode() < 400)
					responseHandler.getItemOrNull("_response").setAttribute("statuscode", "400");
			}
			else if (StringUtil2.equalsIgnoreCase(this.httpMethod, "put")
					|| StringUtil2.equalsIgnoreCase(this.httpMethod, "patch")
					|| StringUtil2.equalsIgnoreCase(this.httpMethod, "merge"))
			{
				if (responseHandler.getItemOrNull("_httpheaders") != null
						&& odataVersion == 4.0)
				{
					if (this.body != null && this.body.length() > 0)
						responseHandler.getItemOrNull("_response").setAttribute("statuscode", "200");
					else
						responseHandler.getItemOrNull("_response").setAttribute("statuscode", "204");
				}
			}
			else if (StringUtil2.equalsIgnoreCase(this.httpMethod, "delete"))
			{
				if (responseHandler.getItemOrNull("_httpheaders") != null)
					responseHandler.getItemOrNull("_response").setAttribute("statuscode", "204");
			}
		}
	}
	
	
	/**
	 * Status errors are swallowed so the error body is still written.
	 */
	@Override
	protected void writeErrorBody(ScriptExecutionContext responseHandler, DatabaseException dex) throws DatabaseException
	{
		try
		{
			if (! this.headerWritten) 
			{
				this.setResponseStatus(responseHandler, true);
				this.headerWritten = true;
			}
		}
		catch(Exception ignored)
		{
		}
		super.writeErrorBody(responseHandler, dex);
		// Entry mode makes the footer skip the feed closing and next link, writing only a stored
		// entry if one exists.
		this.formatAsEntry = true;
	}

	/**
	 * Writes the XML declaration, the opening feed element with its namespaces, title, id, updated
	 * time, optional resource info, a self link and an optional count.
	 */
	protected void writeFeedHeader(ScriptExecutionContext oInfo, Appender oRow) throws DatabaseException {
		// Metadata Stuff
		body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		body.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
		body.append("xml:base=\"" + Utils.escapeXml(baseUrl) + "\" ");
		body.append("xmlns:m=\"" + metadataNamespace() + "\" ");
		body.append("xmlns:info=\"http://www.opsinfo.example/ns?Ops/v2/\" ");
		body.append("xmlns:d=\"").append(this.dataNamespace()).append("\"");
		body.append(">\n");

		body.append(INDENT_UNIT + "<title type=\"text\">");
		body.append(Utils.escapeXml(feedTitle));
		body.append("</title>\n");
		body.append(INDENT_UNIT + "<id>" + Utils.escapeXml(baseUrl) + Utils.escapeXml(feedTitle) + "/</id>\n");
		body.append(INDENT_UNIT + "<updated>");
		// A given atom:updated value is used as is (escaped); otherwise the current timestamp is
		// written.
		if (params.getParamValue("atom:updated", true) == null)
			body.append(Utils.currentTimestamp());
		else
			body.append(Utils.escapeXml(params.getParamValue("atom:updated", true)));
		body.append("</updated>\n");
		// The resource info element is written unless the disable flag parses as true or no
		// resource is known.
		if (! StringUtil2.parseFlag(params.getParamValue("odata:atomdisablersbinfo", true), false)
				&& currentResource != null)
			body.append(INDENT_UNIT).append(currentResource.toInfoXml()).append("\n");
		body.append(INDENT_UNIT + "<link rel=\"self\" ");
		body.append("title=\"" + Utils.escapeXml(feedTitle) + "\" ");
		body.append("href=\"" + Utils.escapeXml(feedTitle) + "\" " + "/>\n");
		String count = "";
		String recordCount = params.getParamValue("odata:return_count", true);
		// Before version 4 a count appears only for inlinecount=allpages. From version 4 it
		// appears when $count is true or return_count is non-empty. A missing return_count is
		// written as 0.
		if (odataVersion < 4.0) 
		{
			String tmp = params.getParamValue("odata:inlinecount", true); // allpages
			if (StringUtil2.equalsIgnoreCase(tmp, "allpages"))
				count = "<m:count>" + (recordCount == null ? "0" : Utils.escapeXml(recordCount)) + "</m:count>";
		}
		else
		{
			if (StringUtil2.toBoolean(params.getParamValue("odata:count", true), false)
					|| ! StringUtil2.isEmpty(params.getParamValue("odata:return_count", false)))
				count = "<m:count>" + (recordCount == null ? "0" : Utils.escapeXml(recordCount)) + "</m:count>";
		}
		if (! StringUtil2.isEmpty(count))
			body.append(INDENT_UNIT + count);
	}

	/**
	 * Counts the row first, so buildKeyPredicate sees the 1-based row number.
	 */
	protected void appendRow(ScriptExecutionContext oInfo, Appender oRow) throws DatabaseException {
		this.entryCount++;
		if (this.formatAsEntry) 
		{
			// Entry mode allows exactly one row; the second sets internalErrorStatus and throws.
			if(this.hasEntry) 
			{
				this.internalErrorStatus = true;
				throw new DatabaseException("rsb:dataservices", "Multiple entries found for key-based query.");
			}
			this.singleEntryXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
			this.singleEntryXml += this.buildEntryXml(oInfo, oRow);
			this.hasEntry = true;
		}
		else 
		{
			body.append(this.buildEntryXml(oInfo, oRow));
			this.chunkCount++;
			// The flush runs after the 151st entry since the last reset, keeping body bounded for
			// large results.
			if (this.chunkCount > 150) 
			{
				this.flushOutput(oInfo);
				this.chunkCount = 0;
			}
		}
	}

	/**
	 * In feed mode appends the optional next link and "</feed>", then flushes. In entry mode only
	 * a stored entry is written; with none, nothing is appended.
	 */
	protected void writeFeedFooter(ScriptExecutionContext oInfo) throws DatabaseException 
	{
		if (! this.formatAsEntry)
		{
			String nextLink = this.getNextLink(oInfo);
			if (nextLink != null)
				body.append("<link rel=\"next\" href=\"").append(nextLink.replaceAll("&", "&amp;")).append("\" />\n");
			body.append("</feed>\n");
			this.flushOutput(oInfo);
		}
		else if (this.hasEntry)
		{
			body.append(this.singleEntryXml);
			this.flushOutput(oInfo);
		}
	}
	
	
	/**
	 * With paging tokens enabled, a non-empty skip token produces a $skiptoken link, else none.
	 * Otherwise a full server page implies more rows: paging size 50, skip 100 and count 50 give
	 * "$skip=150". A count below the page size, or no paging size, gives null.
	 */
	protected String getNextLink(ScriptExecutionContext oInfo) throws DatabaseException
	{
		if (StringUtil2.toBoolean(oInfo.getDataItem().getParamValue("prov:usepagingtoken", true), false))
		{
			String skipToken = oInfo.getDataItem().getParamValue("prov:skiptoken", true);
			if (StringUtil2.isEmpty(skipToken))
				return null;
			return this.appendQueryParam("$skiptoken", skipToken);
		}
		int serverPagingSize = StringUtil2.parseIntOrDefault(oInfo.getDataItem().getParamValue("odata:serverpagingsize", true), 0);
		if (serverPagingSize > 0)
		{
			int skip = StringUtil2.parseIntOrDefault(oInfo.getDataItem().getParamValue("odata:skip", true), 0);
			int count = StringUtil2.parseIntOrDefault(oInfo.getDataItem().getParamValue("prov:count", true), 0);
			if (count >= serverPagingSize)
				return this.appendQueryParam("$skip", (skip + count) + "");
		}
		return null;
	}
		
	
	/**
	 * Keys must be lowercase attribute names. Unknown or empty names yield an empty Column, never
	 * null.
	 */
	protected ODataFeedWriter2.Column getColumn(String name) {
		if (!Utils.isNullOrEmpty(name) && this.columns.containsKey(name))
			return (ODataFeedWriter2.Column) this.columns.get(name);
		else
			return new ODataFeedWriter2.Column("", "");
	}

	/**
	 * Returns the alias, or "" for an unknown or empty name.
	 */
	protected String getColumnName(String name) {
		if (!Utils.isNullOrEmpty(name) && this.columns.containsKey(name))
			return ((ODataFeedWriter2.Column) this.columns.get(name)).name;
		else
			return "";
	}

	/**
	 * Returns the declared type, or "" for an unknown or empty name.
	 */
	protected String getColumnType(String name) {
		if (!Utils.isNullOrEmpty(name) && this.columns.containsKey(name))
			return ((ODataFeedWriter2.Column) this.columns.get(name)).type;
		else
			return "";
	}

	/**
	 * Inner (non-static) class; name holds the display alias and type the attribute's raw type
	 * string.
	 */
	public class Column {
		public String name;

		public String type;

		public Column(String name, String type) {
			this.name = name;
			this.type = type;
		}
	}

	/**
	 * The flag is set before writing, so a failed header is not retried on the next row. The
	 * failure is passed to handleErrorWithCause instead of propagating.
	 */
	private void writeFeedGuarded(ScriptExecutionContext oInfo, Appender oRow) throws DatabaseException 
	{
		useAlternateFormat = true;
		try {
			writeFeedHeader(oInfo, oRow);
		} catch (DatabaseException dex) {
			((ODataResponseWriter) this).handleErrorWithCause(oInfo, dex);
		}
	}

	
	// builds the next-page link from the feed URL, replacing an existing parameter of the same name
	private String appendQueryParam(String name, String value)
	{
		// Appends name=value to the feed link, dropping an earlier occurrence of the parameter
		// starting at the character before it. E.g. "Items?$skip=50" with "$skip" and "100" is cut
		// to "Items" and becomes "Items?$skip=100".
		StringBuilder sb = new StringBuilder();
		String s = Utils.escapeXml(this.baseUrl) + Utils.escapeXml(feedTitle);
		int pos = s.indexOf(name);
		if (pos > 0)
		{
			// Looks only for the literal two-character separator "&;", so the tail
			// after an existing parameter of the same name survives only if it was joined that
			// way.
			int pos2 = s.indexOf("&;", pos + 1);
			sb.append(s.substring(0, pos - 1));
			if (pos2 > pos)
				sb.append(s.substring(pos2));
		}
		else
			sb.append(s);
		// '?' starts the query string unless one survived the cut, in which case '&' joins the
		// parameter.
		if (sb.toString().indexOf('?') > -1)
			sb.append("&"); 
		else
			sb.append("?");
		sb.append(name).append("=").append(value);
		return sb.toString();
	}
	
	
	/**
	 * Builds one entry: title, id, category, edit link, one link per relationship with an inline
	 * expansion, then the property content. entryBuffer is reused, so the string is taken before
	 * returning.
	 */
	private String buildEntryXml(ScriptExecutionContext oInfo, Appender oRow) throws DatabaseException
	{
		entryBuffer.setLength(0);
		buildKeyPredicate(oRow);
		if (this.formatAsEntry) 
		{
			entryBuffer.append(INDENT_UNIT + "<entry");
			entryBuffer.append(entryAttributes.toString());
			entryBuffer.append(">\n");
		}
		else 
		{
			entryBuffer.append(INDENT_UNIT + "<entry>\n");
		}

		// title (the key values)
		entryBuffer.append(INDENT_2 + "<title>").append(StringUtil2.escapeXmlText(keyValues)).append("</title>\n");

		// id
		entryBuffer.append(INDENT_2 + "<id>").append(Utils.escapeXml(baseUrl) + Utils.escapeXml(feedTitle) + keyPredicate.toString()).append("</id>\n");

		// A category is written only when a container name is set.
		if(this.containerName != null && this.containerName.length() > 0) {
			entryBuffer.append(INDENT_2 + "<category term=\"" + containerName + "." + Utils.escapeXml(feedTitle) + "\" scheme=\"")
						.append(this.schemeNamespace()).append("\"/>\n");
		}

		// allow for edit of this item
		boolean isEditable = false;
		// The entry is editable when at least one key name has a non-empty value in the row; the
		// loop stops at the first match.
		for (int i = 0; i < keyNames.size() && !isEditable; i++) {
			isEditable = !Utils.isNullOrEmpty(keyNames.get(i))
					&& !Utils.isNullOrEmpty(oRow.getParam(keyNames.get(i)));
		}
		if (isEditable) {
			entryBuffer.append(INDENT_2 + "<link rel=\"edit\" ")
					.append("title=\"")
					.append(Utils.escapeXml(feedTitle))
					.append("\" ")
					.append("href=\"")
					.append(Utils.escapeXml(feedTitle) + keyPredicate.toString()).append("\"/>\n");
		}
		// relationship
		Appender dataItem = oInfo.getDataItem();
		// Relationships are read from 1-based indexed row parameters. Each becomes a link element
		// wrapping an inline feed.
		for (int relationshipIndex = 1; relationshipIndex <= oRow.getParamCount("relationship:name"); relationshipIndex++) {
			String relationshipName = oRow.getIndexedParam(
					"relationship:name", relationshipIndex);
			String normalizedRelationshipName = StringUtil2.normalizeName(relationshipName);
			String relationshipTableName = oRow.getIndexedParam(
					"relationship:table", relationshipIndex);
			String relationshipType = oRow.getIndexedParam(
					"relationship:type", relationshipIndex);
			entryBuffer
					.append(INDENT_2
							+ "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/")
					.append(relationshipName)
					.append(
							"\" type=\"application/atom+xml;type=feed\" ");
			entryBuffer.append("title=\"").append(relationshipName).append(
					"\" ").append("href=\"").append(Utils.escapeXml(feedTitle)).append(
					keyPredicate.toString()).append("/").append(relationshipName)
					.append("\">\n");

			// Null when the relationship was not named in expand_select, which lets every column
			// of the relationship through.
			Vector expandCols = (Vector) this.expandFields
					.get(normalizedRelationshipName);
			// The inline feed head and entries are built separately so an expansion with no values
			// can be written as the head alone.
			StringBuffer head = new StringBuffer();
			StringBuffer inline = new StringBuffer();
			Boolean empty = true;
			head.append(INDENT_3).append("<inline>\n");
			head.append(INDENT_4).append("<feed>\n");
			head.append(INDENT_5).append("<id>").append(Utils.escapeXml(baseUrl) + Utils.escapeXml(feedTitle) + keyPredicate.toString())
					.append("/" + relationshipName).append("</id>\n");
			head.append(INDENT_5).append("<title>").append(relationshipName).append(
					"</title>\n");
			head.append(INDENT_5).append("<updated>");
			if (params.getParamValue("atom:updated", true) == null)
				 head.append(Utils.currentTimestamp());
			else
				head.append(Utils.escapeXml(params.getParamValue("atom:updated", true)));
			head.append("</updated>\n");
			head.append(INDENT_5).append("<link rel=\"self\" ");
			head.append("title=\"").append(relationshipName).append("\" ")
					.append("href=\"").append(Utils.escapeXml(feedTitle)).append(
							keyPredicate.toString()).append("/")
					.append(relationshipTableName).append("\"/>\n");
			// Column names of the relationship come from data item parameters matching "<name>:*".
			Vector cols = dataItem.getParamsMatching(normalizedRelationshipName + ":*");
			if (cols.size() > 0) {
				// The entry count comes from the row's "<name>_count" (default 0); relation type
				// code 1 forces exactly one entry.
				int innerCount = StringUtil2.parseIntOrDefault(oRow.getParam(normalizedRelationshipName + "_count"), 0);
				if (StringUtil2.relationTypeCode(relationshipType) == 1)
					innerCount = 1;
				for (int innerIndex = 0; innerIndex < innerCount; innerIndex++) {
					// Reference keys are 1-based; string-typed keys are quoted, e.g. "abc" gives
					// "('abc')" and 12 gives "(12)".
					String referenceKey = oRow.getIndexedParam(normalizedRelationshipName + "_key", innerIndex + 1);
					String referenceTail = "";
					if ( ! StringUtil2.isEmpty(referenceKey) )
					{
						String s = Utils.escapeXml(referenceKey);
						if (StringUtil2.isSameText(oRow.getIndexedParam(normalizedRelationshipName + "_key_type", innerIndex + 1), "string"))
							s = "'" + s + "'";
						referenceTail = "(" + s + ")";
					}
					inline.append(INDENT_5).append("<entry>\n");
					inline.append(INDENT_5 + INDENT_UNIT).append("<id>")
							.append(Utils.escapeXml(baseUrl) + Utils.escapeXml(relationshipName) + referenceTail)
							.append("</id>\n");
					inline.append(INDENT_5 + INDENT_UNIT).append("<title type=\"text\">")
							.append(referenceKey == null ? null : Utils.escapeXml(referenceKey)).append("</title>\n");
					inline.append(INDENT_5 + INDENT_UNIT).append("<updated>");
					if (params.getParamValue("atom:updated", true) == null)
						 inline.append(Utils.currentTimestamp());
					else
						inline.append(Utils.escapeXml(params.getParamValue("atom:updated", true)));
					inline.append("</updated>\n");
					inline.append(INDENT_5 + INDENT_UNIT)
							.append("<link rel=\"edit\" ")
							.append("title=\"").append(relationshipName)
							.append("\" ").append("href=\"")
							.append(relationshipTableName + referenceTail).append("\"/>\n");
					inline
							.append(INDENT_5 + INDENT_UNIT + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/")
							.append(Utils.escapeXml(feedTitle)).append(
									"\" type=\"application/atom+xml;type=entry\" ");
					inline.append("title=\"").append(Utils.escapeXml(feedTitle)).append("\" ")
							.append("href=\"").append(
									relationshipTableName + referenceTail)
							.append("/").append(Utils.escapeXml(feedTitle)).append("\"/>\n");

					// Adds a link to every other relationship of the row, targeting its table.
					for (int siblingIndex = 1; siblingIndex <= oRow.getParamCount("relationship:name"); siblingIndex++) {
						String siblingName = oRow.getIndexedParam(
								"relationship:name", siblingIndex);
						String siblingTableName = oRow.getIndexedParam(
								"relationship:table", siblingIndex);
						if (!StringUtil2.isSameText(siblingName, normalizedRelationshipName)) {
							inline
									.append(INDENT_5 + INDENT_UNIT
											+ "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/")
									.append(siblingTableName).append(
											"\" type=\"application/atom+xml;type=entry\" ");
							inline.append("title=\"").append(Utils.escapeXml(feedTitle)).append(
									"\" ").append("href=\"").append(
									relationshipTableName + referenceTail)
									.append("/").append(siblingTableName).append(
											"\"/>\n");
						}
					}
					if(this.containerName != null && this.containerName.length() > 0) {
						inline.append(INDENT_5 + INDENT_UNIT)
							.append("<category term=\"").append(containerName).append(".").append(relationshipName).append("\" scheme=\"")
							.append(this.schemeNamespace()).append("\"/>\n");
					}
					inline.append(INDENT_5 + INDENT_UNIT)
							.append("<content type=\"application/xml\">\n");
					inline.append(INDENT_5 + INDENT_2).append("<m:properties>\n");
					// Values are read from the row as "<column>_<index>" with a 0-based index;
					// element names come from the data item and types from "<name>_<column>_type".
					for (int columnIndex = 0; columnIndex < cols.size(); columnIndex++) {
						String column = cols.get(columnIndex).toString();
						if ((null == expandCols || expandCols.contains(column))
								&& column.startsWith(normalizedRelationshipName + ":"))
						{
							String columnName = dataItem.getParam(column);
							String columnValue = oRow.getParam(column + "_" + innerIndex);
							String columnWithout = column.substring(normalizedRelationshipName.length() + 1);
							String columnType = this.toEdmType(columnWithout, dataItem.getParam(
                                       normalizedRelationshipName + "_" + columnWithout + "_type"));
							
							inline.append(INDENT_5 + INDENT_3).append("<d:").append(columnName);
							if (! Utils.isNullOrEmpty(columnType)) 
							{
								// An empty value of a non-string type is written as m:null.
								if ("".equals(columnValue) && ! columnType.equals(odataVersion < 4.0 ? EDM_STRING_TYPE : STRING_TYPE))
									columnValue = null;
								inline.append(" m:type=\"").append(columnType).append("\"");
								if (columnValue == null) 
									inline.append(" m:null=\"true\"");
								else 
									columnValue = ODataFeedWriter2.formatValue(columnValue, columnType, odataVersion, this.getDateTimeFormat());
							}
							if (columnValue == null) 
								inline.append("/>\n");
							else 
							{
								if (empty)
									empty = false;
								inline.append(">").append(Utils.escapeXml(columnValue)).append("</d:").append(columnName).append(">\n");
							}
						}
					}
					inline.append(INDENT_5 + INDENT_2).append("</m:properties>\n");
					inline.append(INDENT_5 + INDENT_UNIT).append("</content>\n");
					inline.append(INDENT_5).append("</entry>\n");
				}
			}
			inline.append(INDENT_4).append("</feed>\n");
			inline.append(INDENT_3).append("</inline>\n");
			// With no value written, relation type code 1 gives an empty <inline/>; otherwise the
			// head is closed with an empty feed.
			if (empty) {
				if (StringUtil2.relationTypeCode(relationshipType) == 1)
					entryBuffer.append(INDENT_3 + "<inline/>\n");
				else 
				{
					entryBuffer.append(head).append("</feed>\n");
					entryBuffer.append(INDENT_3).append("</inline>\n");
				}
			}
			else
				entryBuffer.append(head).append(inline);
			entryBuffer.append(INDENT_2).append("</link>\n");
		}
		entryBuffer.append(INDENT_2).append("<content type=\"application/xml\">\n");
		entryBuffer.append(INDENT_3).append("<m:properties>\n");

		Enumeration colNames = null;
		// In select-all mode every row parameter becomes a property. Otherwise the known columns
		// are used in Hashtable enumeration order, which is unspecified.
		if (selectAll)
			colNames = oRow.getParamsMatching(null).elements(); // all columns of the row
		else
			colNames = this.columns.keys();
		while (colNames.hasMoreElements()) {
			String name = (String) colNames.nextElement();
			// With $select, a column is written when "*" was selected or its lowercase alias is a
			// key of selectedFields. Skipped columns add no newline.
			if (this.selectedFields.size() > 0) {
				String tmp = getColumnName(name).toLowerCase();
				if (this.selectedFields.containsKey("*")) // loop through them all
				{
					writeProperty(oRow, name);
				} 
				else if (this.selectedFields.containsKey(tmp)) {
					writeProperty(oRow, name);
				}
				else
					continue;
			} else {
				writeProperty(oRow, name);
			}
			entryBuffer.append("\n");
		}
		entryBuffer.append(INDENT_3).append("</m:properties>\n");
		entryBuffer.append(INDENT_2).append("</content>\n");
		entryBuffer.append(INDENT_UNIT).append("</entry>\n");

		return entryBuffer.toString();
	}
	
	
	/**
	 * The value is read by attribute name, then by alias. Outside select-all the element is named
	 * by the alias. In select-all, names not in columns get an empty type and so are typed as
	 * strings.
	 */
	private void writeProperty(Appender oRow, String column) throws DatabaseException
	{
		String value = oRow.getParam(column);
		if (value == null)
			value = oRow.getParam(getColumnName(column));
		String type = toEdmType(column);
		// modify name if not select all
		if (!selectAll)
			column = getColumnName(column);
		// add property
		entryBuffer.append(INDENT_4).append("<d:").append(column);
		if (!Utils.isNullOrEmpty(type)) 
		{
			// Empty strings of non-string types become null, so they are written as m:null rather
			// than as an invalid empty literal.
			if ("".equals(value) && ! type.equals(odataVersion < 4.0 ? EDM_STRING_TYPE : STRING_TYPE))
				value = null;
			entryBuffer.append(" m:type=\"").append(type).append("\"");
			// m:null="true"
			if (value == null)
				entryBuffer.append(" m:null=\"true\"");
			else
				value = ODataFeedWriter2.formatValue(value, type, odataVersion, this.getDateTimeFormat());
		}
		if (value == null) 
			entryBuffer.append("/>");
		else
			entryBuffer.append(">").append(Utils.escapeXml(value)).append("</d:").append(column).append(">");
	}
	
	
    /**
     * Uses a fixed date-time pattern when the caller supplies none.
     */
    public static String formatValue(String value, String type, double version) throws DatabaseException
    {
    	return formatValue(value, type, version, "yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
    }
    
    
    /**
     * Datetime types are parsed and reformatted. DATE_TYPE, matched at any version, uses
     * "yyyy-MM-dd". Booleans are normalised to "true" or "false", with an unparsable value giving
     * "false". Other types pass through unchanged.
     */
    public static String formatValue(String value, String type, double version, String dateFormat) throws DatabaseException
    {
        if (type.equals(version < 4.0 ? EDM_DATETIME_TYPE : DATETIME_OFFSET_TYPE) || type.equals(DATE_TYPE))
        {
            DateTimeValue dateValue = DateTimeValue.parse(value);
            value = dateValue.format(type.equals(DATE_TYPE) ? "yyyy-MM-dd" : dateFormat);
        }
        else if (type.equals(version < 4.0 ? EDM_BOOLEAN_TYPE : BOOLEAN_TYPE)) 
        {
            value = StringUtil2.toBoolean(value, false) ? "true" : "false";
        }
        return value;
    }

}
