package belnotix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import WelveVex.*;

/*
 * Queries an XML document through xpath-like paths.
 */
public class XmlDocument {
	public static String separator = "/";
	protected RecordStore connection;
	protected Object document;
	private String[] attributeNames = null;
	private boolean defaultOutputAll = false;
	private String namespaceUri = "http://www.w3.org/XML/rssbus/namespace/";

	public String getAttributeNamespace(int index) {
		return ((ConnectionPropertiesWrapper) document).getColumnType(index);
	}

	/**
	 * Loads an XML document into its own XmlDocument
	 * 
	 * @param connection		the connection 
	 * @param filePath			a file path
	 * @return					XmlDocument
	 * @throws DatabaseException
	 */
	public static XmlDocument load(RecordStore connection, String filePath) throws DatabaseException {
		byte[] contents2 = StringUtil2.readBytes(connection, filePath);
		// Decoded with the platform default charset.
		String content = new String(contents2);

		XmlDocument result = new XmlDocument(connection, content);
		// Loaded files report every attribute unless attribute paths are set later.
		result.setConfig("DefaultOutputAll=true");
		return result;
	}

	/**
	 * Get the appropriate sql data type based on a field data type
	 * 
	 * @param fieldDataType		the field data type
	 * @param defaultDataType	the type returned for date and time types
	 * @return	the appropriate sql data type
	 */
	public static int getSqlType(String fieldDataType, int defaultDataType) {
		// Comparison is case sensitive and fieldDataType must not be null; unknown types map to
		// VARCHAR.
		if (fieldDataType.equals("BIT")) {
			return java.sql.Types.BIT;
		} else if (
				fieldDataType.equals("BIGINT") ||
				fieldDataType.equals("DECIMAL") ||
				fieldDataType.equals("FLOAT") || 
				fieldDataType.equals("REAL") || 
				fieldDataType.equals("INT") || 
				fieldDataType.equals("SMALLINT") || 
				fieldDataType.equals("TINYINT")) {
			return java.sql.Types.NUMERIC;
		} else if (
				fieldDataType.equals("TIMESTAMP") || 
				fieldDataType.equals("TIME") || 
				fieldDataType.equals("DATE"))
		{
			return defaultDataType;			
		} else {
			return java.sql.Types.VARCHAR;
		}
	}

	/**
	 * Builds an error message from an HTTP response body in JSON or XML form.
	 * Values at the prefix paths are put in front of the message in brackets,
	 * values at the append paths are appended as sentences. Paths into XML
	 * content may name an attribute after an '@'.
	 * 
	 * @throws HttpError a copy of the first match path whose value matches,
	 *         carrying the collected message
	 */
	public static String buildErrorMessage(
			String httpResult, String contentType, String errorCodeFieldName, 
			String defaultErrorMessage, Vector<String> appendPaths, Vector<String> prefixPaths, 
			Vector<HttpError> matchPaths) throws HttpError 
	{
		// Defaults to the given field name; replaced by the last non-empty prefix value, which
		// becomes the code of a thrown HttpError.
		String errorCode = errorCodeFieldName;
		HttpError throwHttpError = null;

		StringBuilder errorMessage = new StringBuilder();

		// create message from http result instances
		Vector messages = new Vector();
		
		// Any parsing or lookup failure is swallowed, so a bad body falls back to
		// defaultErrorMessage and no match is thrown.
		try {
			Object object;
			if (!StringUtil2.isNullOrEmpty(httpResult) && contentType != null) {
				contentType = contentType.toLowerCase(); 

				if (contentType.indexOf("json") > -1) {
					JsonReader json = new JsonReader();
					json.writeString(httpResult);
					if (matchPaths != null) {
						// Stops at the first match path whose value equals, or contains with
						// operator CONTAINS, the configured location.
						for (int ii = 0; ii < matchPaths.size(); ii++) {
							object = matchPaths.get(ii);
							HttpError matchPath = (HttpError) object;
							if (json.hasPath(matchPath.getFieldName())) {
								json.select(matchPath.getFieldName());
								String location = StringUtil2.normalizeText(json.getText(), true);
								boolean found = false;
								if (StringUtil2.isOperator(matchPath.getOperator(), "CONTAINS")) {
									if (location.contains(matchPath.getLocation())) {
										throwHttpError = matchPath;
										found = true;
									}
								} else {
									if (location.equals(matchPath.getLocation())) {
										throwHttpError = matchPath;
										found = true;
									}
								}
								if (found) { 
									break;
								}
							}
						}
					}
					
					if (prefixPaths != null) {
						for (Object keyObj: prefixPaths) {
							if (json.hasPath((String)keyObj)) {
								json.select((String)keyObj);
								// type 5 marks a null value
								String fieldValue = json.getType() == 5 ? null: StringUtil2.normalizeText(json.getText(), true);
								if (!StringUtil2.isNullOrEmpty(fieldValue)) {
									// prefix message with elementName[]
									if (errorMessage.length() > 0) {
										// Each later prefix goes in front, so prefixes "A" then
										// "B" give "[B] [A] ".
										errorMessage.insert(0, "[" + fieldValue + "] ");
									} else {
										errorMessage.append("[" + fieldValue + "] ");
									}
									errorCode = fieldValue;
								}
							}
						}
					}
					
					if (appendPaths != null) {
						for (Object keyObj: appendPaths) {
							if (json.hasPath((String)keyObj)) {
								json.select((String)keyObj);
								String fieldValue = StringUtil2.normalizeText(json.getText(), true);
								if (!StringUtil2.isNullOrEmpty(fieldValue) && !messages.contains(fieldValue)) {
									// append line to the current error message
									errorMessage.append(fieldValue + (fieldValue.endsWith(".") ? " ": ". "));
									messages.add(fieldValue);
								}							
							}
						}
					}
										
				} else if (contentType.indexOf("xml") > -1) {
					ConnectionPropertiesWrapper xml = new ConnectionPropertiesWrapper();
					xml.appendText(httpResult);

					// For XML, match paths are checked whether or not prefix paths are given.
					{
						if (matchPaths != null) {
							for (int ii = 0; ii < matchPaths.size(); ii++) {
								object = matchPaths.get(ii);
								HttpError matchPath = (HttpError) object;
								if (xml.hasFeature(matchPath.getFieldName())) {
									xml.setLabel(matchPath.getFieldName());
									String location = StringUtil2.normalizeText(xml.getHostName(), true);
									boolean found = false;
									if (StringUtil2.isOperator(matchPath.getOperator(), "CONTAINS")) {
										if (location.contains(matchPath.getLocation())) {
											throwHttpError = matchPath;
											found = true;
										}
									} else {
										if (location.equals(matchPath.getLocation())) {
											throwHttpError = matchPath;
											found = true;
										}
									}
									if (found) { 
										break;
									}
								}
							}
						}

						for (int ii = 0; prefixPaths != null && ii < prefixPaths.size(); ii++) {
							object = prefixPaths.get(ii);
							String elementValue = (String) object;
							String attributeName = null;
							// A trailing '@' with nothing after it is kept as part of the element
							// path.
							if (elementValue.indexOf('@') > -1 && elementValue.indexOf('@') < elementValue.length() - 1) {
								attributeName = elementValue.substring(elementValue.indexOf('@') + 1);
								elementValue = elementValue.substring(0, elementValue.indexOf('@'));
							} 
							if (xml.hasFeature(elementValue)) {
								xml.setLabel(elementValue);
								// if there is no attribute path get element 
								String fieldValue = null;
								if (attributeName != null) {
									fieldValue = StringUtil2.cleanValue(xml.escapeValue(attributeName));
								} else {
									fieldValue = StringUtil2.cleanValue(xml.getHostName());
								}
								if (!StringUtil2.isNullOrEmpty(fieldValue)) {
									// prefix message with elementName[]
									if (errorMessage.length() > 0) {
										errorMessage.insert(0, "[" + fieldValue + "] ");
									} else {
										errorMessage.append("[" + fieldValue + "] ");
									}
									errorCode = fieldValue; 
								}
							}
						}
					}

					if (appendPaths != null) {
						for (int ii = 0; ii < appendPaths.size(); ii++) {
							object = appendPaths.get(ii);
							String elementValue = (String) object;
							if (xml.hasFeature(elementValue.indexOf('@') > -1 ? elementValue.substring(0, elementValue.indexOf('@')) : elementValue)) {
								String attributeName = null;
								if (elementValue.indexOf('@') > -1 && elementValue.indexOf('@') < elementValue.length() - 1) {
									attributeName = elementValue.substring(elementValue.indexOf('@') + 1);
									elementValue = elementValue.substring(0, elementValue.indexOf('@'));
								} 
								if (xml.hasFeature(elementValue)) {
									xml.setLabel(elementValue);
									// if there is no attribute path get element 
									String fieldValue = null;
									if (attributeName != null) {
										fieldValue = StringUtil2.cleanValue(xml.escapeValue(attributeName));
									} else {
										fieldValue = StringUtil2.cleanValue(xml.getHostName());
									}
									if (!StringUtil2.isNullOrEmpty(fieldValue) && !messages.contains(fieldValue)) {
										// append line to the current error message
										errorMessage.append(fieldValue + (fieldValue.endsWith(".") ? " ": ". "));
										messages.add(fieldValue);
									}							
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {  }
		
		// build default message
		String message = defaultErrorMessage; 	
			
		// if message parts have been collected, build message
		if (errorMessage.length() > 0) {
			message = errorMessage.toString();
		}
		
		// if there is a match, throw the matched http error
		if (throwHttpError != null) {
			// A new HttpError carrying the collected code and message is thrown; copyFrom brings
			// over the matched entry's details.
			HttpError ex = new HttpError(errorCode, message);
			// keep any details from throwHttpError and copy them to ex
			ex.copyFrom(throwHttpError);
			throw ex;
		}
		
		return message;
	}

	protected XmlDocument() {
	};

	/**
	 * Construct a document from the given xml text.
	 * 
	 * @param connection
	 * @param xmlToProcess
	 * @throws DatabaseException
	 */
	public XmlDocument(RecordStore connection, String xmlToProcess) throws DatabaseException {
		this.connection = connection;
		this.document = new ConnectionPropertiesWrapper();
		((ConnectionPropertiesWrapper) this.document).setAvailable(true);
		((ConnectionPropertiesWrapper) this.document).quoteValue("CacheContent=true");	
		((ConnectionPropertiesWrapper) this.document).appendText(xmlToProcess);
		// Positions the cursor on the root so the first wrapper reads have a current node.
		this.navigateTo("//");
		if (this.connection != null)
		{
			this.attributeNames = this.connection.getRoot().readStringArray("attr#");
		}
	}

	/**
	 * Construct a document from the 'document' input of the connection.
	 * 
	 * @param connection
	 *            A context2 instance for reading the input xml.
	 * @throws DatabaseException
	 */
	public XmlDocument(RecordStore connection) throws DatabaseException {
		this.connection = connection;
		String xmlToProcess = this.connection.readString("document");
		this.document = new ConnectionPropertiesWrapper();
		((ConnectionPropertiesWrapper) this.document).setAvailable(true);
		((ConnectionPropertiesWrapper) this.document).setReady(false);
		((ConnectionPropertiesWrapper) this.document).quoteValue("CacheContent=true");	
		((ConnectionPropertiesWrapper) this.document).setSchema2(xmlToProcess);
		if (this.connection != null)
		{
			this.attributeNames = this.connection.getRoot().readStringArray("attr#");
		}
	}
	
	public String localName(String path) {
		int sep = path.indexOf(':');
		if (sep > -1) {
			return path.substring(sep + 1);
		}
		return path;
	}

	String joinPath(String localName, String navigationPath) {
		localName = localName(localName);
		if (navigationPath.length() > 0 && !navigationPath.endsWith("/"))
		{
			localName = "/" + localName;
		}
		return navigationPath + localName;
	}

	boolean matchesName(String localName, String elementName, String fullPath) {
		if (localName.length() == 0 || localName.equals("*"))
		{
			return true;
		}
		String lastPart = localName(elementName);
		return elementName.equalsIgnoreCase(localName) ||
			lastPart.equalsIgnoreCase(localName) ||
			localName.equalsIgnoreCase(joinPath(elementName, fullPath));
	}

	/**
	 * Extends every path in currentPaths by one step named localName. An indexed step such as
	 * "item[2]" is appended as is; otherwise each matching child gets its own 1-based index, e.g.
	 * "/a" with two b children gives "/a/b[1]" and "/a/b[2]". An empty step leaves the paths
	 * unchanged, which is how leading, doubled and trailing '/' in buildPathList are absorbed.
	 */
	private Vector selectChildren(Vector currentPaths, String localName) {
		if (localName.equals(""))
		{
			return currentPaths;
		}
		int cnt = 0;
		boolean isPrefixedPath = false;
		// First pass registers a generated namespace for every child whose prefix has no URI, so
		// the second pass can recognise such prefixes, and notes whether any child name equals
		// localName exactly (prefix included).
		for (; cnt < currentPaths.size(); cnt += 1) {
			this.navigateTo((String) currentPaths.elementAt(cnt));
			int columnCount = getChildCount();
			for (int ii = 0; ii < columnCount; ii += 1) {
				String nsPrefix = getChildPrefix(ii);
				String nsURI = getChildNamespaceUri(ii);
				String eName = this.getChildName(ii);
				if (!StringUtil2.isNullOrEmpty(nsPrefix)
						&& StringUtil2.isNullOrEmpty(nsURI)) {
					this.setConfig("CustomNamespace=" + nsPrefix + ":" + namespaceUri + nsPrefix);
				}
				if (eName.equals(localName)) {
					isPrefixedPath = true;
				}
			}
		}
		Vector nvt = new Vector();
		if (isIndexed(localName))
		{
			for (cnt = 0; cnt < currentPaths.size(); cnt += 1)
			{
				String path = (String) currentPaths.elementAt(cnt);
				nvt.add(path
					+ (path.endsWith("/") ? "" : "/")
					+ localName);
			}
		}
		else
		{
			for (cnt = 0; cnt < currentPaths.size(); cnt += 1) {
				String path = (String) currentPaths.elementAt(cnt);
				// From the root the step is returned unindexed and the remaining paths are
				// ignored; the document has one root element so no index is needed.
				if (path.equals("/"))
				{
					nvt.add(path + localName + "/");
					return nvt;
				}

				this.navigateTo(path);
				int cnt2 = 0;
				int columnCount = getChildCount();
				for (int ii = 0; ii < columnCount; ii += 1)
				{
					String eName = this.getChildName(ii);
					String colPrefix = getChildPrefix(ii);
					String uri = getChildNamespaceUri(ii);
					// if there was no prefixed path plus there is a prefix and the namespace uri is the generated custom one
					if (!isPrefixedPath
						&& !StringUtil2.isNullOrEmpty(colPrefix)
						&& uri.equals(this.namespaceUri + colPrefix)) {
							// use the name without its prefix
							eName = eName.substring(eName.indexOf(':') + 1);
					}
					if (eName.equals(localName)) {
						cnt2 += 1;
						nvt.add(
							path
							+ (path.endsWith("/") ? "" : "/")
							+ localName
							+ "["
							+ cnt2
							+ "]");
					}
				}
			}
		}
		return nvt;

	}

	/**
	 * Splits the path on '/' and expands it one step at a time from "/". "/a/b" splits into "",
	 * "a", "b"; the empty part keeps "/", "a" gives "/a/", then "b" gives "/a/b[1]", "/a/b[2]",
	 * ... An unmatched step gives an empty Vector.
	 */
	private Vector buildPathList(String xpath) {
		String[] nameParts = xpath.split("/");
		Vector currentPaths = new Vector();
		currentPaths.add("/");
		for (int cnt = 0; cnt < nameParts.length; cnt += 1)
		{
			currentPaths = selectChildren(currentPaths, nameParts[cnt]);
		}
		return currentPaths;
	}

	/**
	 * Get all the nodes, that match a named child element, for a given document object.
	 */
	public Vector listChildPaths(String path, String name) {
		Hashtable cTable = new Hashtable();
		Vector childPaths = new Vector();
		String fixedPath = path;
		if (path.equals("/"))
		{
			this.navigateTo(path);
			childPaths.add(this.getCurrentPath());
			return childPaths;
		} 

		if (fixedPath == null)
		{
			fixedPath = "";
		}
		Vector currentPaths = buildPathList(fixedPath);
		for (int cnt = 0; cnt < currentPaths.size(); cnt++) {
			// Indices restart for each parent node.
			cTable.clear();
			String tmpPath = (String) currentPaths.elementAt(cnt);
			this.navigateTo(tmpPath);
			// An indexed name refers to exactly one child, so it is appended unchecked.
			if (isIndexed(name))
			{
				childPaths.add(tmpPath + "/" + name);
			}
			else
			{ 	
				boolean trailingSep = tmpPath.endsWith("/");
				int columnCount = getChildCount();
				for (int ii = 0; ii < columnCount; ii = ii + 1) {
					String nsPrefix = getChildPrefix(ii);
					String nsURI = getChildNamespaceUri(ii);
					if (!StringUtil2.isNullOrEmpty(nsPrefix)
								&& StringUtil2.isNullOrEmpty(nsURI))
					{
							// create custom prefixed namespace
							setConfig("CustomNamespace=" + nsPrefix + ":" + namespaceUri + nsPrefix);
					}
					String eName = this.getChildName(ii);
					if (StringUtil2.isNullOrEmpty(name) || name.equalsIgnoreCase(eName)) {
						if (!cTable.containsKey(eName))
						{
							cTable.put(eName, "1");
						} 
						else
						{
							int index = Integer.parseInt((String) cTable.get(eName));
							index += 1;
							cTable.put(eName, "" + index);
						}
						int index = Integer.parseInt((String) cTable.get(eName));
						String addString = tmpPath;
						if (!trailingSep)
						{
							addString += "/";
						} 	

						childPaths.add(addString + eName + "[" + index + "]");
					}
				}
			}

		}
		return childPaths;
	}

	/**
	 * Determine whether a Xpath element index is indexed with array brackets.
	 * 
	 * @param xpath
	 * @return True, if indexed
	 */
	public boolean isIndexed(String xpath) {
		boolean result = false;
		String tmpPath = xpath;
		if (xpath.startsWith("/") && xpath.length() > 1)
		{
			tmpPath = xpath.substring(xpath.lastIndexOf('/') + 1);
		}
		int left = tmpPath.indexOf('[');
		if (left > -1 && tmpPath.endsWith("]") && tmpPath.length() > 2) {
			String innerNum = tmpPath.substring(left + 1, tmpPath.length() - 1);
			boolean isNum = true;
			try
			{
				Integer.parseInt(innerNum); 
			}
			catch (NumberFormatException e)
			{
				isNum = false;
			}
			if (isNum)
			{
				result = true;
			}

		}
		return result;
	}

	private String parentPath(String path) {
		String prefixPath = path;
		int lastSep = path.lastIndexOf('/');
		if (lastSep > 0)
		{
			prefixPath = path.substring(0, lastSep);
		}
		return prefixPath;
	}

	/**
	 * Get the number of child elements of the current node.
	 */
	public int getRecordCount() throws DatabaseException {
		return this.getChildCount();
	}

	/**
	 * Get the table rows based on the value at the 'item' input parameter.
	 */
	public Vector getItems() throws DatabaseException {
		String xpath = this.connection.readString("item"); 
		return queryRows(xpath);
	}

	/**
	 * Get the table rows where its elements equal an specified value.
	 * 
	 * @param xpath
	 *            The base xpath that defines the location to extract records
	 *            from.
	 * @param elementName
	 *            The element under the base xpath to match the rows with.
	 * @param expVal
	 *            The expected value for the elementName to match the row with.
	 */
	public Vector filterItems(String xpath, String elementName, String expVal) 
		throws DatabaseException { 
		Vector filteredRows = new Vector();
		Vector itemCol = queryRows(xpath);
		for (int cnt = 0; cnt < itemCol.size(); cnt++) {
			Hashtable itemRow = (Hashtable) itemCol.get(cnt);
			if (itemRow.containsKey(elementName)) {
				if (itemRow.get(elementName).equals(expVal))
				{
					filteredRows.add(itemRow);
				}
			}
		} 	
		return filteredRows;
	}

	/**
	 * Get a list of columns with their values for the items under an xpath.
	 * 
	 * 
	 * @param xpath
	 *            An xpath that defines the nodes from which the information is
	 *            extracted.
	 * @param stringArray
	 *            An array of strings that specify the values to extract from
	 *            the nodes; when null the current ones are kept.
	 * @see XmlDocument#queryRows(String)
	 */
	public Vector queryItems(String xpath, String[] stringArray) throws DatabaseException {
		if (stringArray != null) {
			this.attributeNames = stringArray;
		}

		return queryRows(xpath);
	}

	/**
	 * Extract all rows from an xpath address and create a columns-based hashtable
	 * for the values of each row. The columns are defined by the attribute
	 * paths; without any, all child elements become columns. The rows xpath
	 * only references the parent element of a row.
	 * 
	 * @param xpath
	 *            The xpath to the parent element which stores the row elements.
	 * @return The result of the query.
	 * @throws DatabaseException
	 */
	public Vector queryRows(String xpath) throws DatabaseException {
		Vector results = new Vector(); 
		int count, colIndex;
		try {
			Vector currentPaths = buildPathList(xpath);
			for (count = 0; count < currentPaths.size(); count++) {
				String navPath = (String) currentPaths.elementAt(count);
				Hashtable record = new Hashtable();
				boolean bStringVal = true;

				if (attributeNames != null)
				{
					// go over each individual attribute path and get the value
					for (colIndex = 0; colIndex < attributeNames.length; colIndex++) {
						this.navigateTo(navPath);
						collectValue(navPath, attributeNames[colIndex], !bStringVal, colIndex, record);
					}
				}

				if (this.isOutputAll()) {
					this.navigateTo((String) currentPaths.elementAt(count));
					collectValue(navPath, "@", !bStringVal, 0, record);
				}

				// Raw xml columns pass bStringVal true, so values are the element's xml rather
				// than its text.
				String[] rawXmlColumnNames = this.connection.getRoot().readStringArray("rawxml#");
				for (colIndex = 0; colIndex < rawXmlColumnNames.length; colIndex++) {
					collectValue((String) currentPaths.elementAt(count), this.connection.readString(
						rawXmlColumnNames[colIndex]), bStringVal, colIndex, record);
				}						

				// if no columns are specified put all the subpaths in as columns
				if (attributeNames == null || attributeNames.length == 0) 	{
					this.navigateTo((String) currentPaths.elementAt(count)); 
					String eName = null;
					// get the children
					Vector childPaths = listChildPaths((String) currentPaths.elementAt(count), "");
					if (childPaths.size() > 0) {
						for (colIndex = 0; colIndex < childPaths.size(); colIndex++) {
							this.navigateTo((String) childPaths.elementAt(colIndex));
							if (this.getChildCount() > 0) {
								fillValues(listChildPaths((String) childPaths.elementAt(colIndex), ""),
											this.getCurrentName(), 
											attributeNames, 
											record);

							} else {
								if (this.isOutputAll()) {
									collectValue((String) childPaths.elementAt(colIndex), "@" + 
											this.getCurrentName() + "_", 
											!bStringVal, 
											0, 
											record);
								}

								eName = mapName(connection, this.getCurrentName());

								// while no children check for multiple element names
								String rawVal = this.getCurrentText();
								if (rawVal != null) {
									// use parameter name from the path if there is no defined col name
									if (record.get(eName) != null) {
										// if the current array val is not array, create one
										if (record.get(eName) instanceof String) {
											Vector innerVec = new Vector();
											innerVec.add(record.get(eName));
											innerVec.add(rawVal);
											record.put((eName), innerVec);
										} else if (record.get(eName) instanceof Vector) {
											((Vector) record.get(eName)).add(rawVal);
										}
									} else {
										record.put((eName), rawVal);
									}
								}

							}
						} 	 
					} else {
						// no child aliased values so get a simple column value
						if (!StringUtil2.isNullOrEmpty(this.getCurrentText())) {
							record.put(this.getCurrentName(), this.getCurrentText());
						}
					}
				}  

				// only save rows that have columns
				if (record.size() > 0) {
					// Added after the size check so it never makes an empty row count as
					// non-empty.
					record.put("rss:title", (String)currentPaths.elementAt(count));
					results.add(record);
				}

			} 
		} catch (Exception e) {
		}

		return results;
	}	


	/**
	 * Get the xml of an element with namespace declarations.
	 * 
	 * @param xpath
	 *            The path to an existing xml element
	 * @return An XML snippet with namespace references.
	 */
	public String getXmlWithNamespaces(String xpath)
	throws DatabaseException {
		this.navigateTo(xpath);
		String elementDeclare = this.getCurrentXml();
		int rIndex = elementDeclare.indexOf('>');
		String startTag = elementDeclare.substring(0, rIndex);
		elementDeclare = elementDeclare.substring(rIndex);
		Hashtable nMap = this.getNodeMap();
		Enumeration keys = nMap.keys();
		String nsString = "";
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key == null || key.equals(""))
			{
				nsString += " xmlns='" + nMap.get(key) + "'";
			}
			else
			{ 	
				nsString += " xmlns:" + key + "='" + nMap.get(key) + "'"; 
			}
		}

		return startTag + nsString + elementDeclare;
	}

	/**
	 * Get the attributes of the element at an xpath in a hashtable.
	 * 
	 * @return A Hashtable of attributes.
	 */
	public Hashtable getAttributes(String xpath) {
		Hashtable result = new Hashtable();
		this.navigateTo(xpath);
		int attrCount = this.getAttributeCount();
		for (int cnt = 0; cnt < attrCount; cnt += 1) {
			result.put(this.getAttributeName(cnt), this.getAttributeValue(cnt));
		}
		return result;
	}

	/**
	 * Get a hashtable of prefix, uri pairs, derived from namespace attributes
	 * on an XML node.
	 * 
	 * @return A hashtable of prefix-uri pairs.
	 * @throws DatabaseException
	 */
	public Hashtable getNodeMap() throws DatabaseException {
		Hashtable result = new Hashtable();
		int nsTotal = this.getChildTotal();
		for (int cnt = 0; cnt < nsTotal; cnt += 1)
		{
			result.put(this.getChildKey(cnt), this.getChildData(cnt));
		}
		result.put(this.getRootKey(), this.getRootData());
		return result;
	}

	private void fillValues(Vector childPaths, String parentPath, String[] attrNames, Hashtable record) throws DatabaseException {
		String paramPath = "";
		if (!StringUtil2.isNullOrEmpty(parentPath))
		{
			paramPath = parentPath + "_";
		}
		for (int ii = 0; ii < childPaths.size(); ii++) {
			this.navigateTo((String) childPaths.elementAt(ii));
			boolean bStringVal = true;
			if (this.isOutputAll()) {
				collectValue((String) childPaths.elementAt(ii), 
					"@" + paramPath + this.getCurrentName() + "_", 
					!bStringVal, 
					0, 
					record);
			}
			if (this.getChildCount() > 0) {
				fillValues(listChildPaths((String) childPaths.elementAt(ii), ""), 
					paramPath + this.getCurrentName(), 
					attrNames, 
					record);
			} else {
				String eName = mapName(connection, paramPath + this.getCurrentName());

				// check for multiple element names
				String rawVal = this.getCurrentText();
				if (rawVal != null) {
					// use parameter name from the path if there is no defined col name
					if (record.containsKey(eName)) {
						// if the current array val is not array, create one
						if (record.get(eName) instanceof String) {
							Vector innerVec = new Vector();
							innerVec.add(record.get(eName));
							innerVec.add(rawVal);
							record.put((eName), innerVec);
						} else {
							((Vector) record.get(eName)).add(rawVal);
						}
					} else {
						record.put((eName), rawVal);
					}
				}
			}
		}
	}

	private boolean collectValue(String navPath, String currentPath, boolean bStringVal, int arIndex, Hashtable record) throws DatabaseException {
		String xpath = currentPath;
		String currentVal = null; 	
		boolean attributeExists = false; 

		String attributeNs = ""; 	 
		String attributeName = ""; 	

		// Paths without '@' get a leading "/" so they take the sub path branch below; "@id" keeps
		// no '/' and stays an attribute lookup on the current node.
		if (currentPath.indexOf('@') == -1)
		{
			currentPath = (currentPath.startsWith("/") ? 
				"" : "/") + currentPath;
		}
		this.navigateTo(navPath); 
		// all the attributes on the current node will become columns
		if (currentPath.indexOf('/') == -1) {
			String attName = currentPath.substring(currentPath.indexOf('@') + 1);
			String[] nameParts = StringUtil2.splitOn(attName, ':');
			if (nameParts.length > 1) {
				attributeNs = nameParts[0];
				attributeName = nameParts[1];
			} else {
				attributeNs = "";
				attributeName = nameParts[0]; 
			}

			// In output-all mode every attribute matches, and the requested name becomes a column
			// prefix: collectValue(path, "@item_", ...) yields columns such as "item_id".
			if (this.isOutputAll()) {
				attributeNs = attributeName;
			}

			for (int cnt = 0; cnt < this.getAttributeCount(); cnt += 1) {
				String attColName = this.getAttributeName(cnt);
				if ((this.getAttributePrefix(cnt).equals(attributeNs) && 
						this.getAttributeName(cnt).equals(attributeName)) ||
						this.isOutputAll()) {
					attributeName = attColName;
					attributeExists = true; 	
					currentVal = this.getAttributeValue(cnt);
					// use the mapped name, or the 'attrname' input when one is set
					if (!bStringVal && this.connection != null) {
						attributeName = mapName(this.connection, attributeName);
						String rssAttCol = this.connection.readSubstring("attrname", arIndex);
						if (!StringUtil2.isNullOrEmpty(rssAttCol)) {
							attributeName = this.connection.readSubstring("attrname", arIndex);
						}
					}
					if (this.isOutputAll()) {
						// add attr prefix to col name
						attributeName = attributeNs + attributeName;
					}
					if (bStringVal) {
						// build attribute/value string
						attributeName = StringUtil2.sanitizeName(attributeName); 
						currentVal = attributeName + "=\"" + 
								currentVal + "\"";
					}
					// hashtable value can have a Vector attached to it                  
					if (record.get(attributeName) != null) {
						// if the current array val is not array, create one
						if (record.get(attributeName) instanceof String) {
							Vector innerVec = new Vector();
							innerVec.add(record.get(attributeName));
							innerVec.add(currentVal);
							record.put((attributeName), innerVec);
						} else if (record.get(attributeName) instanceof Vector) {
							((Vector) record.get(attributeName)).add(currentVal);
						}
					} else {
						record.put((attributeName), currentVal);
					}

					// Only output-all mode collects every attribute; otherwise the first match
					// wins.
					if (!this.isOutputAll()) {
						break;
					}
				}
			}
		} else {
			// we have a complex path, get the full path
			String lastPart = currentPath.substring(currentPath.lastIndexOf('/') + 1);
			boolean bExtractAttVal = false;
			String[] nameParts;
			int atIndex = lastPart.indexOf('@');
			if (atIndex > -1) {
				lastPart = lastPart.substring(atIndex + 1);
				xpath = xpath.substring(0, xpath.lastIndexOf('/'));
				bExtractAttVal = true;
				nameParts = StringUtil2.splitOn(lastPart, ':');
				if (nameParts.length > 1) {
					attributeNs = nameParts[0];
					attributeName = nameParts[1];
				} else {
					attributeNs = "";
					attributeName = nameParts[0]; 
				}
			}
			// for each matching node, add a value to the record
			{
				String[] attPathParts = xpath.split("/");
				String strippedAttPath = "";
				for (int ii = 0; ii < attPathParts.length - 1; ii++) {
					strippedAttPath += StringUtil2.sanitizeName(attPathParts[ii]) + "_";
				}
				// get the navpath for the current element if we have an absolute path with @
				if (navPath.endsWith("/")) {
					// This drops the trailing "/".
					navPath = navPath.substring(0, navPath.length() - 1);
				}
				if (xpath.startsWith("/")) {
					xpath = xpath.substring(1);
				}
				// Expands relative to the row node, e.g. navPath "/a/b[1]" and xpath "c" give
				// "/a/b[1]/c" expanded to every matching c.
				Vector currentPaths = buildPathList(navPath + "/" + xpath);
				String aliasVal = "";
				boolean bAliased = false;
				// An alias applies when mapName changes the name or when the 'attrname' input has
				// an entry at arIndex; the latter takes precedence.
				if (!bStringVal && connection != null) {
					aliasVal = mapName(connection, attributeName);
					if (!aliasVal.equals(attributeName)) {
						bAliased = true;
					}
					String rssAttCol = connection.readSubstring("attrname", arIndex);
					if (!StringUtil2.isNullOrEmpty(rssAttCol)) {
						aliasVal = rssAttCol;
						bAliased = true;
					}
				}

				for (int cnt = 0; cnt < currentPaths.size(); cnt += 1) {
					this.navigateTo((String) currentPaths.elementAt(cnt));
					currentVal = null;
					if (bExtractAttVal) {
						for (int attr = 0; attr < this.getAttributeCount(); attr++) {
							if (this.getAttributePrefix(attr).equals(attributeNs) && 
									this.getAttributeName(attr).equals(attributeName)) {
								attributeExists = true; 	
								currentVal = this.getAttributeValue(attr);
								if (bStringVal) {
									// build attribute/value string
									attributeName = StringUtil2.sanitizeName(attributeName); 
									currentVal = attributeName + "=\"" + 
											currentVal + "\"";
								}
								break;
							}
						}
					} else {
						currentVal = this.getCurrentText();
						// for the case when there are embedded attributes
						if (bStringVal) {
							currentVal = this.getCurrentXml();
						}
					}
					if (currentVal == null) {
						continue;
					}
					// Without an alias the column is the path with one leading '@' or '/' removed,
					// passed through sanitizeName.
					String sourceCol = StringUtil2.sanitizeName(stripAt(currentPath)); 
					if (bAliased) {
						sourceCol = aliasVal;
					}
					// hashtable value can have a Vector attached to it                  
					if (record.get(sourceCol) != null) {
						// if the current array val is not array, create one
						if (record.get(sourceCol) instanceof String) {
							Vector innerVec = new Vector();
							innerVec.add(record.get(sourceCol));
							innerVec.add(currentVal);
							record.put((sourceCol), innerVec);
						} else if (record.get(sourceCol) instanceof Vector) {
							((Vector) record.get(sourceCol)).add(currentVal);
						}
					} else {
						record.put((sourceCol), currentVal);
					}
				}

			} 
		}
		return attributeExists;

	}	

	/**
	 * Get the number of nodes referenced by a specific path in an XML document.
	 * 
	 * @return The number of nodes.
	 */
	public int countNodes(String xpath)
		throws DatabaseException
	{
		Vector nodePaths = this.buildPathList(xpath);
		return nodePaths.size();
	}

	public String getValue(String xpath) {
		this.navigateTo(xpath);
		return this.getCurrentXml();
	}

	/**
	 * Accepts exactly one "key=value"; DefaultOutputAll is kept locally with any unparsable value
	 * meaning false, every other key goes to the document.
	 */
	public void setConfig(String keyVal) {
		String [] cfgParts = StringUtil2.splitOn(keyVal, '=');
		if (cfgParts.length != 2)
		{
			throw new RuntimeException("The config must be a key-value pair.");
		}
		if (cfgParts[0].toLowerCase().equals("defaultoutputall")) {
			try {
				this.defaultOutputAll = ValueParser.parseBoolean(cfgParts[1] );
			} catch (DatabaseException e1) {
				this.defaultOutputAll = false;
			}
		} else
		{
			((ConnectionPropertiesWrapper) this.document).quoteValue(keyVal);	
		}
	}

	public boolean isOutputAll() {
		// Output-all mode applies only while no attribute paths are configured, so setting
		// attributeNames (queryItems, getNodeValue, setNodeValue) turns it off even when
		// DefaultOutputAll=true.
		return defaultOutputAll && (attributeNames == null || attributeNames.length == 0);
	}

	public String getNodeValue(String xpath, String attributeName)
		throws DatabaseException {
		return getNodeValueWithDefault(xpath, attributeName, "");
	}

	public String getNodeValueWithDefault(
		String xpath,
		String attributeName,
		String defaultVal)
		throws DatabaseException {
		String result = defaultVal;
		if (attributeName != null) {
			this.attributeNames = new String[1];
			if (!attributeName.startsWith("@")) {
				attributeName = "@" + attributeName;
			}
			this.attributeNames[0] = attributeName;
		}

		String attNs = null;
		String attName = null;
		// handle conditional xpath
		Vector matchedRows = new Vector();
		// Handles a condition of the form path[@name='value']: expectedValue is taken between "='"
		// and "']", so it assumes one quote character on each side. The condition attribute is
		// placed first in attributeNames so queryRows returns it as a column.
		if (xpath.indexOf("[@") > -1) {
			String tmpXPath = xpath.substring(0, xpath.indexOf("[@"));
			String conditionExp =
				xpath.substring(xpath.indexOf("[@") + 2);
			String expectedValue =
				conditionExp.substring(
					conditionExp.indexOf('=') + 2,
					conditionExp.indexOf(']') - 1);
			String conditionName =
				conditionExp.substring(0, conditionExp.indexOf('='));

			String[] tmpAttNames = this.attributeNames;

			// Throws NullPointerException when attributeName is null, since attributeNames may
			// then be null.
			this.attributeNames = new String[tmpAttNames.length + 1];
			this.attributeNames[0] = "@" + conditionName;
			for (int cnt = 1; cnt < this.attributeNames.length; cnt++) {
				this.attributeNames[cnt] = tmpAttNames[cnt - 1];
			}
			Vector currentRows = queryRows(tmpXPath);
			for (int cnt = 0; cnt < currentRows.size(); cnt++) {
				Hashtable record = (Hashtable) currentRows.get(cnt);

				if (record.containsKey(conditionName)) {
					if (record.get(conditionName).equals(expectedValue)) {
						matchedRows.add(record);
					}
				}

			}
		} else {
			if (!StringUtil2.isNullOrEmpty(attributeName)) {
				String[] attrParts = StringUtil2.splitOn(attributeName, ':');
				if (attrParts.length > 1) {
					attNs = attrParts[0];
					if (attNs.startsWith("@")) {
						attNs = attNs.substring(1);
					}
					attName = attrParts[1];
				} else {
					attNs = "";
					attName = attrParts[0];
				}
			}

			if (this.hasXPath(xpath)) {
				this.navigateTo(xpath);
				if (StringUtil2.isNullOrEmpty(attributeName)) {
					result = this.getCurrentText();
				} else {
					int attributeCount = this.getAttributeCount();
					for (int cnt = 0; cnt < attributeCount; cnt++) {
						if (this.getAttributePrefix(cnt).equals(attNs)
							&& (this.getAttributeName(cnt).equals(attName)
								|| this.getAttributeName(cnt).equals(stripAt(attName)))) {
							result = this.getAttributeValue(cnt);
							break;
						}
					}
				}
			}

		}
		// requires that result parts are only removed for 
		// matched xpaths with @ queries
		int size = matchedRows.size();
		for (int cnt = 0; cnt < size; cnt++) {
			Hashtable row = (Hashtable)matchedRows.get(cnt);
			Enumeration keys = row.keys();
			while (keys.hasMoreElements()) {
				String colName = (String) keys.nextElement();
				if (!StringUtil2.isNullOrEmpty(attributeName) && 
					(colName.equals(attributeName) || colName.equals(stripAt(attributeName)))) {
					result = (String)row.get(colName);
					break;				
				}
			}
		}

		// Concatenation turns a null result into "null".
		return "" + result;

	}

	private String stripAt(String attributeName) {
		if (attributeName.startsWith("@") || attributeName.startsWith("/")) {
			attributeName = attributeName.substring(1);
		}
		return attributeName;
	}

	/**
	 * Removes namespace prefixes from each '_' separated part, e.g. "a:b_c:d" becomes "b_d", then
	 * replaces the whole name with a 'map:' input whose key suffix equals the original name,
	 * ignoring case. Returns the name unchanged when there is no connection.
	 */
	public String mapName(RecordStore connection, String attributeName) throws DatabaseException {
		if (this.connection == null) {
			return attributeName;
		}
		// get the name without the namespace prefix
		String result = "";
		String [] tmpParts = StringUtil2.splitOn(attributeName, '_');
		for (int ii = 0; ii < tmpParts.length; ii++) {
				String [] colParts = StringUtil2.splitOn(tmpParts[ii], ':');
				if (ii > 0) {
						result += "_";
				}
				result += colParts[colParts.length - 1];
		}

		Hashtable mapTable = getMappings(connection, new String[] {"map:*"});
		Enumeration keys = mapTable.keys(); 
		while (keys.hasMoreElements()) { 
			String key = (String)keys.nextElement();
			if (attributeName != null && 
					key != null && 
					attributeName.toLowerCase().equals(key.substring(4).toLowerCase())) { 
				result = (String)mapTable.get(key); 
				break;
			}
		} 
		return result;
	}

	public static Hashtable getMappings(
		RecordStore connection, String[] mappingNames)
		throws DatabaseException {
		Hashtable mapTable = new Hashtable();
		for (int ii = 0; ii < mappingNames.length; ii++) {
			String[] mapArray = 
				connection.getRoot().readStringArray(mappingNames[ii]);
			for (int cnt = 0; cnt < mapArray.length; cnt++) {
				String key = mapArray[cnt];
				mapTable.put(key, connection.readString(key));
			}
		}
		return mapTable;
	}

	public void setAttributeNames(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}

	/**
	 * Writes every matched text or attribute value to the connection output path + "#". Does
	 * nothing when the current item has an attrName input. Errors during lookup or writing are
	 * swallowed.
	 */
	public void setNodeValue(
		String path,
		String xPath,
		String attributeName)
		throws DatabaseException {
		if (this.document == null) {
			throw new CryptoException(
				"Internal error. xmlDoc must be initialized before calling GetValueFromResponse.");
		}

		// skip when an attrName input is set
		if (this.connection != null
			&& (this.connection.getCurrent().getRaw("attrName") != null)) {
			return;
		}

		if (!StringUtil2.isNullOrEmpty(attributeName)) {
			this.attributeNames = new String[1];
			if (!attributeName.startsWith("@")) {
				attributeName =  "@" + attributeName;
			}
			this.attributeNames[0] = attributeName;
		} 

		// handle conditional xpath
		if (xPath.indexOf("[@") > -1) {
			try {
				String tmpXPath = xPath.substring(0, xPath.indexOf("[@"));
				String conditionExp =
					xPath.substring(xPath.indexOf("[@") + 2);
				String expectedValue =
					conditionExp.substring(
						conditionExp.indexOf('=') + 2,
						conditionExp.indexOf(']') - 1);
				String conditionName =
					conditionExp.substring(0, conditionExp.indexOf('='));

				String[] tmpAttNames = this.attributeNames;

				this.attributeNames = new String[tmpAttNames.length + 1];
				this.attributeNames[0] = "@" + conditionName;
				for (int cnt = 1; cnt < this.attributeNames.length; cnt++) {
					this.attributeNames[cnt] = tmpAttNames[cnt - 1];
				}
				Vector currentRows = queryRows(tmpXPath);
				for (int cnt = 0; cnt < currentRows.size(); cnt++) {
					Hashtable record = (Hashtable) currentRows.get(cnt);
					if (record.containsKey(conditionName)) {
						boolean bEq = false;
						if (record.get(conditionName) instanceof String) {
							bEq = record.get(conditionName).equals(expectedValue);
						} else if (record.get(conditionName) instanceof Vector) {
							bEq = ((Vector)record.get(conditionName)).get(0).equals(expectedValue);
						}
						if (bEq) {
							if (StringUtil2.isNullOrEmpty(attributeName)) {
								// cnt+1 relies on row order matching element order, which holds
								// only when every node under tmpXPath yields a row.
								this.navigateTo(tmpXPath + "[" + (cnt+1) + "]");
								this.connection.writeString(path + "#", this.getCurrentText()); 
							} else if(record.containsKey(stripAt(attributeName))) {
									String attrVal = (String)record.get(stripAt(attributeName));
									this.connection.writeString(path + "#", attrVal);
							}	
						} 
					} 
				}
			} catch (Exception e) {}
		} else { 
			try {
				// An xPath without '/' throws here and is swallowed, writing nothing.
				int sepIndex = xPath.lastIndexOf('/');
				String namePath = xPath.substring(0, sepIndex);
				String elementName = xPath.substring(sepIndex + 1);
				this.navigateTo(namePath);
				Vector currentPaths = this.listChildPaths(namePath, elementName);
				for (int cnt = 0; cnt < currentPaths.size(); cnt += 1) {
					this.navigateTo((String) currentPaths.elementAt(cnt));
					if (StringUtil2.isNullOrEmpty(attributeName)) {
						this.connection.writeString(path + "#", this.getCurrentText());
					} else {
						int attCnt = this.getAttributeCount();
						for (int ii = 0; ii < attCnt; ii++) {
							if (this.getAttributeName(ii).equals(attributeName)
								|| this.getAttributeName(ii).equals(stripAt(attributeName))) {
								this.connection.writeString(
									path + "#",
									this.getAttributeValue(ii));
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}	
	}

	/**
	 * Get the all the values within each row of an xpath structure.
	 * 
	 * @param xpath
	 *            The base xpath defining the row source.
	 * @example An input xml: <starttest><entry><inner>
	 * <name>Sao Paolo</name><status>Started</status></inner>
	 * <inner><name>Madrid</name><status>Started</status></inner></entry>
	 * <entry><inner><name>Rio De Janeiro</name><status>Finished</status></inner>
	 * <inner><name>London</name><status>Finished</status></inner> </entry>
	 * </starttest>
	 * 
	 * Using the xpath: /starttest/entry the result will be inner->
	 * [inner xml of both inner elements of the first entry], another row is
	 * added for the second entry.
	 * 
	 * 
	 */
	public Vector getChildGroups(String xpath) throws DatabaseException {
		Vector fullRecords = new Vector();
		// build an xpath nav path for each row
		Vector currentPaths = buildPathList(xpath);
		for (int cnt = 0; cnt < currentPaths.size(); cnt += 1) {
			Hashtable elementValues = new Hashtable();
			Vector childPaths = listChildPaths((String) currentPaths.elementAt(cnt), "");
			for (int ii = 0; ii < childPaths.size(); ii++) {
				this.navigateTo((String) childPaths.elementAt(ii));

				if (elementValues.get(this.getCurrentName()) == null) {
					elementValues.put(this.getCurrentName(), new Vector());
				}

				((Vector) elementValues.get(this.getCurrentName()))
					.add(
						this.getConcatValue((String) childPaths.elementAt(ii)));
			}

			if (elementValues.size() > 0) {
				fullRecords.add(elementValues);
			}
		}
		return fullRecords;
	}

	/**
	 * Get rows describing the Xml nodes or attributes referenced in a path.
	 * 
	 * 
	 * @param xPath
	 *            An xpath to a node, optionally ending with @attribute.
	 * @returns A Vector with a hashtable of details for each matching node.
	 */
	public Vector getNodeDetails(String xPath) throws DatabaseException {
		Vector nodeDetails = new Vector();
		if (xPath.equals("/")) {
			String rootVal = "";
			this.navigateTo("/");
			Hashtable rootHt = new Hashtable();
			String elemName = "";
			String elementXml = "";
			rootHt.put("innerxml", this.getConcatValue("/"));
			rootHt.put("name", elemName);
			rootHt.put("nodetype", "Root");
			elementXml = this.getCurrentXml(); 
			rootHt.put("outerxml", elementXml);
			rootVal = this.getNodeText("/");
			rootHt.put("value", rootVal);
			rootHt.put("rss:description",
					"Root: " + elemName + " = " + rootVal);
			rootHt.put("rss:title", "Root:");
			nodeDetails.add(rootHt); 
			return nodeDetails;
		}

		String nodePart = xPath;
		String attributePart = null;
		boolean bAttributeOnly = false;
		int schIndex = xPath.lastIndexOf('@');
		if (schIndex > -1) {
			nodePart = xPath.substring(0, schIndex);
			attributePart =
				xPath.substring(schIndex + 1, xPath.length());
			bAttributeOnly = true;
		}
		// strip ending path separator if the whole path is not the root
		if (nodePart.endsWith("/") && nodePart.length() > 1) {
			nodePart = nodePart.substring(0, nodePart.length() - 1);
		}
		// define the wanted index, if there is one defined
		int wantedIndex = -1;
		String elementNum = "";
		int lBrackIndex = nodePart.lastIndexOf('[');
		if (lBrackIndex > -1 && nodePart.endsWith("]")) {
			int rBrackIndex = nodePart.lastIndexOf(']');
			if (rBrackIndex > lBrackIndex) {
				String elemIndexString =
					nodePart.substring(lBrackIndex + 1, rBrackIndex);
				elementNum =
					nodePart.substring(
						nodePart.lastIndexOf('/') + 1,
						lBrackIndex);
				try {
					wantedIndex = Integer.parseInt(elemIndexString);
				} catch (NumberFormatException nfe) {
				}
			}
		}
		this.navigateTo(nodePart);
		String elemName = attributePart;
		if (elemName == null) {
			if (nodePart.lastIndexOf('/') == 0) {
				elemName= "";
			} else {
				elemName = this.getCurrentName();
			}
		}

		String namePrefix = this.parentPath(this.getCurrentPath());

		String elementPath = this.parentPath(nodePart);
		Vector currentPaths = 
				this.listChildPaths(
							elementPath,
				(bAttributeOnly ? "" : elemName));
		if (!bAttributeOnly) {
			this.navigateTo(nodePart);
			elemName = this.getCurrentName();
		}
		int cCount = 0;

		String nm = "";

		for (int ii = 0; ii < currentPaths.size(); ii++) {
			String runningPath = (String) currentPaths.get(ii); 	
			// map the returned path onto the requested parent path
			if (!elementPath.equals("/")) {
				// replaceAll reads namePrefix as a regular expression, so '[' and ']' in it are
				// treated as pattern syntax.
				runningPath = runningPath.replaceAll(namePrefix, elementPath);
			}
			this.navigateTo(runningPath);				
			if (this.getCurrentName().equals(elementNum))
			{
				cCount += 1;
			}
			if (wantedIndex > -1) {
				if (cCount != wantedIndex) {
					continue;
				}
			}
			if (bAttributeOnly) {
				// extract detailed information in an attribute
				int attrCount = this.getAttributeCount();
				for (int cnt = 0; cnt < attrCount; cnt += 1) {
					String attValue = null;
					String attrName = this.getAttributeName(cnt);
					if (attrName.equalsIgnoreCase(elemName)) {
						// record the required details for each row of attribute info
						Hashtable recData = new Hashtable();	
						attValue = this.getAttributeValue(cnt);
						recData.put("innerxml", attValue);
						recData.put("name", attrName);
						nm = "Attribute";
						recData.put("nodetype", nm);
						recData.put("outerxml", (attrName + "=" + "\"" + attValue + "\""));
						recData.put("value", attValue);
						recData.put("rss:description",
								nm + ": " + attrName + " = " + attValue);
						recData.put("rss:title", nm + ": " + attrName);
						nodeDetails.add(recData);
					}
				}
			} else {
				String xmlVal = "";
				// extract detailed
				xmlVal = this.getNodeText(runningPath);
				String elementXml = this.getConcatValue(runningPath);
				this.navigateTo(runningPath);
				Hashtable recData = new Hashtable();	
				recData.put("innerxml", elementXml);
				recData.put("name", elemName);
				nm = (elemName.startsWith("@") ? "Attribute" : "Element");
				recData.put("nodetype", nm); 
				elementXml = this.getCurrentXml();
				recData.put("outerxml", elementXml); 
				recData.put("value", xmlVal);
				recData.put(
						"rss:description",
					nm + ": " + elemName + " = " + xmlVal);
				recData.put("rss:title", nm + ": " + elemName);
				nodeDetails.add(recData);
			}
		}


		return nodeDetails; 
	}

	/**
	 * Extract the XML of the child elements of an element, or its text when it
	 * has no children.
	 * 
	 * @param xpath
	 *            An xpath to the element
	 * @returns The inner xml of the xpath element.
	 */
	public String getConcatValue(String xpath) {
		String result = "";
		Vector childPaths = listChildPaths(xpath, "");
		if (childPaths.size() == 0) {
			result = this.getCurrentText();
		}

		for (int ii = 0; ii < childPaths.size(); ii++) {
			this.navigateTo((String) childPaths.get(ii));
			String imstr = this.getCurrentXml();
			result += " " + imstr;
		}
		return result;
	}

	public String getNodeText(String xpath) {
		return getTextContent(xpath, true);
	}

	/**
	 * Concatenates the text of all descendants depth first; the node's own text is used only for
	 * the top node and only when it has no children.
	 */
	private String getTextContent(String xpath, boolean bRoot) {
		this.navigateTo(xpath);
		String result = "";
		Vector childPaths = listChildPaths(xpath, "");
		if (childPaths.size() == 0 && bRoot) {
			result = this.getCurrentText();
		}
		for (int ii = 0; ii < childPaths.size(); ii++) {
			String chPath = (String) childPaths.get(ii);
			this.navigateTo(chPath);
			String tmpVal = this.getCurrentText();
			if (tmpVal != null && !tmpVal.equals("")) {
				result += tmpVal;
			}
			result += getTextContent(chPath, false);
		}
		return result;
	}

	public Vector getNodes(String xpath) throws DatabaseException {
		return this.getFilteredNodes(xpath, null);
	}

	public Vector getFilteredNodes(String xpath, String[] elementNames)
		throws DatabaseException {
		Vector result = new Vector();
		// The root and empty path give no rows rather than the root's attributes.
		if (xpath.equals("/") || xpath.equals(""))
		{
			return result;
		}	
		Vector currentPaths = this.buildPathList(xpath);
		for (int ii = 0, len = currentPaths.size(); ii < len; ii++) {
			Hashtable currentColumns = this.getAttributes(
				(String) currentPaths.get(ii));
			Enumeration keys = currentColumns.keys();
			Hashtable chosenColumns = new Hashtable();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement(); 
				boolean hasKey = false;
				if (elementNames != null) {
					for (int innerInd = 0;
						innerInd < elementNames.length;
						innerInd++) {
						if (key.equalsIgnoreCase(elementNames[innerInd])) {
							hasKey = true;
							break;
						}
					}
				} else {
					hasKey = true;
				}

				if (hasKey) {
					chosenColumns.put(key, currentColumns.get(key));
				}
			}
			if (chosenColumns.size() > 0) {
				result.add(chosenColumns);
			}		
		}

		return result;
	}

	// wrappers
	public  int getAttributeCount() { 
		return ( (ConnectionPropertiesWrapper)this.document).getColumnCount();
	}

	public  String getAttributeName(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getColumnName(index);
	}

	public  String getAttributePrefix(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getColumnLabel(index);
	}

	public  String getAttributeValue(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getColumnSize(index);
	}

	public  int getChildCount() { 
		return ( (ConnectionPropertiesWrapper)this.document).getParamCount();
	}

	public  String getChildName(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getParamName(index);
	}

	public  String getChildNamespaceUri(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getParamType( index);
	}

	public  String getChildPrefix(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getParamMode( index);
	}

	public  String getChildValue(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getParamDefault( index);
	}

	public  String getCurrentName() { 
		return ( (ConnectionPropertiesWrapper)this.document).getLastStatus();
	}

	public  String getRootData() { 
		return ( (ConnectionPropertiesWrapper)this.document).getLastWarning();
	}

	public  String getCurrentRawValue() { 
		return ( (ConnectionPropertiesWrapper)this.document).getLastError();
	}

	public  String getCurrentPath() { 
		return ( (ConnectionPropertiesWrapper)this.document).getLastQuery();
	}

	public  void navigateTo(String xpath) { 
		( (ConnectionPropertiesWrapper)this.document).setLabel( xpath);
	}

	public  boolean hasXPath(String xpath) throws DatabaseException { 
		return StringUtil2.parseBoolean(( (ConnectionPropertiesWrapper)this.document).quoteValue( "HasXPath=" + xpath), false);	
	}

	public  String getRootKey() { 
		return ( (ConnectionPropertiesWrapper)this.document).getLastId();	
	}

	public  String getCurrentXml() { 
		return ( (ConnectionPropertiesWrapper)this.document).getVersion();
	}

	public  String getCurrentText() { 
		return ( (ConnectionPropertiesWrapper)this.document).getHostName();
	}

	public  String getChildKey(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getOptionName(index);
	}

	public  int getChildTotal() { 
		return ( (ConnectionPropertiesWrapper)this.document).getOptionCount();
	}

	public  String getChildData(int index) { 
		return ( (ConnectionPropertiesWrapper)this.document).getOptionValue(index);
	}

}
