package WelveVex;

import java.util.Vector;

public class TableResolver {
	private static final int MODE_FIRST = 1;
	private static final int MODE_LAST = 2;

	/**
	 * XML is recognised when the first and last non-whitespace characters are <...>, and JSON by
	 * {...} or [...]; otherwise the argument is opened as a table through bulk. Throws when
	 * nothing matches.
	 */
	public static ExternalDataSource resolveTable(BulkRowsManager bulk, String arg, String label, String label2,
			boolean xmlSupport, boolean jsonSupport) throws Exception {
		ExternalDataSource rset = null;

		if (StringUtil2.isNullOrEmpty(arg)) {
			throw Messages3.create("500",
					"The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] { label });
		}

		// supporting as many formats found in here as possible
		if (xmlSupport || jsonSupport) {
			char xOne = findEdgeChar(arg, MODE_FIRST);
			char xTwo = findEdgeChar(arg, MODE_LAST);
			if (xmlSupport && '<' == xOne && '>' == xTwo) {
				RecordStore ctxt = new CloudMetadata().createEngine();
				XmlParser xParser = new XmlParser(ctxt);

				// we need to collect the results
				EntryCollector handler = new EntryCollector();
				xParser.setHandler(handler);
				xParser.setStrict(false);
				// The XML rows sit under /label2/Row, or under /Row when there is no label2.
				xParser.parse(arg, (StringUtil2.isNullOrEmpty(label2) ? "" : "/" + label2) + "/Row");

				rset = new ListResultSet(handler.getEntries());
				return rset;
			}

			if (jsonSupport && (('{' == xOne && '}' == xTwo) || ('[' == xOne && ']' == xTwo))) {
				// this is a JSON string formatted in some manner
				RecordStore ctxt = new CloudMetadata().createEngine();
				JsonParser jParser = new JsonParser(ctxt);

				// we need to collect the results
				EntryCollector handler = new EntryCollector();
				jParser.setHandler(handler);
				jParser.setStrict(false);
				jParser.parse(arg, "/json");

				rset = new ListResultSet(handler.getEntries());
				return rset;
			}
		}

		if (bulk != null) {
			rset = bulk.openResultSet(new TableReference(arg));
			return rset;
		}

		// no match was found, throw an error
		throw Messages3.create("500",
				"The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] { label });
	}

	/**
	 * Returns null for empty input. Otherwise, only XML, JSON, or a name with "#temp" after its
	 * first character is accepted; the temp suffix is cut before fetching.
	 */
	public static Column3[] resolveRows(BulkRowsManager bulk, String arg, String label, String label2, boolean xmlSupport,
			boolean jsonSupport) throws Exception {
		Column3[] rows = null;
		String sArg = StringUtil2.trim(StringUtil2.normalize(arg));

		// supporting as many formats found in here as possible
		boolean isXML = false;
		boolean isJSON = false;
		boolean isTemp = false;
		if (!StringUtil2.isNullOrEmpty(sArg)) {
			if (sArg.startsWith("<") && sArg.endsWith(">")) {
				// there is always a chance this is a valid xml
				// just consider this valid XML without verifying
				isXML = true;
			} else if ((sArg.startsWith("{") && sArg.endsWith("}")) || (sArg.startsWith("[") && sArg.endsWith("]"))) {
				// same assumption as above with XML - this might be valid content
				isJSON = true;
			} else if (sArg.toLowerCase().indexOf("#temp") > 0) {
				// got a valid table token
				sArg = sArg.substring(0, (sArg.toLowerCase().indexOf("#temp")));
				isTemp = true;
			}

			if (isXML && xmlSupport) {
				RecordStore ctxt = new CloudMetadata().createEngine();
				XmlParser xParser = new XmlParser(ctxt);

				// we need to collect the results
				EntryCollector handler = new EntryCollector();
				xParser.setHandler(handler);
				xParser.setStrict(false);
				if (!StringUtil2.isNullOrEmpty(label2)
						&& (sArg.indexOf("<Row>") == 0 || sArg.indexOf("<row>") == 0)) {
					sArg = "<" + label2 + ">" + sArg + "</" + label2 + ">";
				}
				xParser.parse(sArg, (StringUtil2.isNullOrEmpty(label2) ? "" : "/" + label2) + "/Row");

				Vector resVector = handler.getEntries();
				rows = new Column3[resVector.size()];
				for (int i = 0; i < resVector.size(); i++) {
					rows[i] = (Column3) resVector.elementAt(i);
				}

				return rows;
			} else if (isJSON && jsonSupport) {
				// this is a JSON string formatted in some manner
				RecordStore ctxt = new CloudMetadata().createEngine();
				JsonParser jParser = new JsonParser(ctxt);

				// we need to collect the results
				EntryCollector handler = new EntryCollector();
				jParser.setHandler(handler);
				jParser.setStrict(false);
				jParser.parse(sArg, "/json");

				Vector resVector = handler.getEntries();
				rows = new Column3[resVector.size()];
				for (int i = 0; i < resVector.size(); i++) {
					rows[i] = (Column3) resVector.elementAt(i);
				}

				return rows;
			} else if (isTemp && bulk != null) {
				// this is a temporary table, so query it accordingly
				rows = java.util.Arrays.asList(bulk.fetchRows(sArg)).toArray(new Column3[0]);
				return rows;
			}

			// no match was found, throw an error
			throw Messages3.create("500",
					"The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] { label });
		}

		return rows;
	}

	/**
	 * Drops the table under the full argument, suffix included, unlike resolveRows which cuts it.
	 */
	public static void cleanupTemp(BulkRowsManager bulk, String arg) throws Exception {
		String sArg = StringUtil2.trim(StringUtil2.normalize(arg));
		if (sArg.toLowerCase().indexOf("#temp") > 0 && bulk != null) {
			bulk.dropTable(sArg);
		}
	}

	private static boolean isNonWhitespace(char ch) {
		return (' ' != ch && '\t' != ch && '\r' != ch && '\n' != ch);
	}

	/**
	 * Returns the first or last character that is not a space, tab, CR or LF, and char 0 when the
	 * string is all whitespace.
	 */
	private static char findEdgeChar(String theStr, int style) {
		int cLength = theStr.length();

		if (MODE_FIRST == style) {
			for (int i = 0; i < cLength; i++) {
				char aChar = theStr.charAt(i);
				if (isNonWhitespace(aChar)) {
					return aChar;
				}
			}
		}
		if (MODE_LAST == style) {
			for (int i = (cLength - 1); i >= 0; i--) {
				char bChar = theStr.charAt(i);
				if (isNonWhitespace(bChar)) {
					return bChar;
				}
			}
		}

		return (char) 0;
	}
}
