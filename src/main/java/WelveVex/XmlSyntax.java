package WelveVex;

import java.util.Vector;

/**
 * The XML counterpart of JsonSyntax. As a standard it forwards most queries to a delegate syntax
 * chosen by level (the same codes as JsonSyntax.createDelegate). As a parser it reads the XML
 * form of an interchange, one chunk ending in '>' at a time, and turns it into segments. As a
 * writer it writes segments in that same XML form.
 *
 * The XML form is:
 * Interchange (Meta, FunctionalGroup*, TransactionSet*, trailer?), FunctionalGroup (Meta,
 * TransactionSet*, trailer?), TransactionSet (TX-version-code element with Meta, loops, segments,
 * trailer?). Segments are elements with type="Segment", loops type="Loop", composites
 * type="Composite"; simple elements hold their value as text, or a Code child when qualifier
 * values are expanded.
 */
class XmlSyntax extends EdiSyntax {
	private static final int ROLE_DOCUMENT = 0;
	private static final int ROLE_INTERCHANGE = 1;
	private static final int ROLE_META = 2;
	private static final int ROLE_GROUP = 3;
	private static final int ROLE_TRANSACTIONS = 4;
	private static final int ROLE_TRANSACTION = 5;
	private static final int ROLE_LOOP = 6;
	private static final int ROLE_SEGMENT = 7;
	private static final int ROLE_ELEMENT = 8;
	private static final int ROLE_COMPOSITE = 9;
	private static final int ROLE_COMPONENT = 10;
	private static final int ROLE_SUBCOMPONENT = 11;
	private static final int ROLE_CODE = 12;
	private static final int ROLE_SKIP = 13;

	private static final String META = "Meta";
	private static final String TYPE_ATTR = "type";

	private EdiSyntax delegate;
	private int level;
	private int syntaxVersion;
	private boolean useRepetitionSeparator;
	private boolean keepSpaceDelimiter;
	private boolean preserveWhitespace;
	private boolean outputDelimitersAttr;
	private boolean delimitersLoaded;
	private String namespace = "";
	private String ixMetaXml = "";
	private String gsMetaXml = "";
	private String txMetaXml = "";
	private int useXmlComments;

	// reading
	private Reader reader;

	// writing
	private int depth;
	private String step = "  ";
	private String eol = "\r\n";
	private String transactionElement = "";

	public XmlSyntax(boolean useRepetitionSeparator) {
		this.useRepetitionSeparator = useRepetitionSeparator;
		this.keepSpaceDelimiter = true;
		this.preserveWhitespace = false;
		this.outputDelimitersAttr = true;
		this.syntaxVersion = 1;
		initTagNames();
		this.reader = new Reader(this, null);
		// X12 until a level is set or the document's interchange header names another standard,
		// the same default as EdiSchemaSettings.
		setLevel(0);
	}

	/**
	 * Picks the delegate for a standard: 0 X12, 1 EDIFACT, 3 TRADACOMS, 4 ODETTE, 5 HL7, 7 DXS.
	 * Any other code leaves no delegate, and the forwarding methods fall back to their defaults.
	 */
	public void setLevel(int n) {
		level = n;
		delegate = newDelegate(n);
		if (delegate != null && delimitersLoaded)
			delegate.loadProperties(getProperties());
	}

	public int getLevel() {
		return level;
	}

	public int getSyntaxVersion() {
		if (isEdifactDelegate())
			return ((EdifactSyntax) delegate).getSyntaxVersion();
		else
			return syntaxVersion;
	}

	public void setSyntaxVersion(int n) {
		syntaxVersion = n;
		if (isEdifactDelegate())
			((EdifactSyntax) delegate).setSyntaxVersion(n);
	}

	public void setUseRepetitionSeparator(boolean b) {
		useRepetitionSeparator = b;
		if (delegate != null && delegate.getFieldCount() == 0)
			((X12Parser) delegate).setUseRepetitionSeparator(b);
	}

	public void setKeepSpaceDelimiter(boolean b) {
		keepSpaceDelimiter = b;
		if (delegate != null && delegate.getFieldCount() == 0)
			((X12Parser) delegate).setKeepSpaceDelimiter(b);
	}

	public void setPreserveWhitespace(boolean b) {
		preserveWhitespace = b;
	}

	public void setNamespace(String s) {
		namespace = (s == null) ? "" : s;
	}

	public void setOutputDelimitersAttr(boolean b) {
		outputDelimitersAttr = b;
	}

	/**
	 * The Meta XML strings supply the header fields of an interchange, group or transaction whose
	 * XML has no Meta element of its own, for example "&lt;ISA01&gt;00&lt;/ISA01&gt;...".
	 */
	public void setIxMetaXml(String s) {
		ixMetaXml = (s == null) ? "" : s;
	}

	public void setGsMetaXml(String s) {
		gsMetaXml = (s == null) ? "" : s;
	}

	public void setTxMetaXml(String s) {
		txMetaXml = (s == null) ? "" : s;
	}

	/**
	 * 0 writes each description as a desc attribute, 1 as an XML comment, 2 writes none.
	 */
	public void setUseXmlComments(int n) {
		useXmlComments = n;
	}

	@Override
	public void setRetryOnFailure(boolean b) {
		if (b == isRetryOnFailure()) return;
		super.setRetryOnFailure(b);

		if (delegate != null)
			delegate.setRetryOnFailure(b);
	}

	@Override
	public int getFieldCount() {
		return 2;
	}

	@Override
	public void initProperties(DelimiterSet props) {
		// Every delimiter starts unset until the delegate or the Delimiters attribute supplies it.
		props.setReleaseChar((char) 0);
		props.setSegmentTerminator((char) 0);
		props.setElementSeparator((char) 0);
		props.setSubelementSeparator((char) 0);
		props.setRepetitionSeparator((char) 0);
	}

	@Override
	protected void loadProperties(DelimiterSet props) {
		super.loadProperties(props);
		delimitersLoaded = true;
		if (delegate != null)
			delegate.loadProperties(props);
	}

	@Override
	public String getCatalogName(Segment seg) {
		if (delegate != null)
			return delegate.getCatalogName(seg);
		else
			return "";
	}

	@Override
	public String getSchemaName(Segment seg) {
		if (delegate != null)
			return delegate.getSchemaName(seg);
		else
			return "";
	}

	@Override
	public String getColumnName(Segment seg) {
		if (delegate != null)
			return delegate.getColumnName(seg);
		else
			return "";
	}

	@Override
	public String getCellText(Segment seg) {
		if (delegate != null)
			return delegate.getCellText(seg);
		else
			return "";
	}

	@Override
	public String getToken() {
		if (delegate != null)
			return delegate.getToken();
		else
			return super.getToken();
	}

	@Override
	protected void setToken(String s) {
		if (delegate != null)
			delegate.setToken(s);

		super.setToken(s);
	}

	@Override
	public SequenceSegment resolveType(String typeName) {
		if (delegate != null)
			return delegate.resolveType(typeName);
		else
			return null;
	}

	@Override
	public String getCellDisplay(Segment seg) {
		if (delegate != null)
			return delegate.getCellDisplay(seg);
		else
			return super.getCellDisplay(seg);
	}

	@Override
	public boolean supportsParameters() {
		return (delegate != null) ? delegate.supportsParameters() : super.supportsParameters();
	}

	@Override
	public EdiSyntax getFallback() {
		return delegate;
	}

	@Override
	public void populateRow(Segment seg) {
		if (delegate != null)
			delegate.populateRow(seg);
	}

	@Override
	public Segment openRow(TextPosition position, String s) throws ApiException {
		// The position is not used; the row comes only from the XML text.
		String[] error = new String[1];
		Segment seg = parseSegment(s, error);
		if (error[0] != null && error[0].length() > 0)
			throw new SqlException(1099, error[0]);
		return seg;
	}

	@Override
	public String getProductName() {
		return "";
	}

	@Override
	public void updateRow(Segment seg) {
		if (delegate != null) delegate.updateRow(seg);

		seg.setSegmentName(getSetting0());
	}

	@Override
	public void deleteRow(Segment seg) {
		if (delegate != null) delegate.deleteRow(seg);

		seg.setSegmentName(getSetting1());
	}

	@Override
	public void bindParameter(EdiTransactionDef tdef, String name, Segment seg) {
		if (delegate != null) delegate.bindParameter(tdef, name, seg);

		seg.setSegmentName(getSetting2());
	}

	@Override
	public void insertRow(Segment seg) {
		if (delegate != null) delegate.insertRow(seg);
	}

	@Override
	public void writeColumnValue(Segment header, Segment trailer, int count) {
		if (delegate != null) delegate.writeColumnValue(header, trailer, count);

		trailer.setSegmentName(getSetting5());
	}

	@Override
	public void writeColumnName(Segment header, Segment trailer, int count) {
		if (delegate != null) delegate.writeColumnName(header, trailer, count);

		trailer.setSegmentName(getSetting4());
	}

	@Override
	public void writeParameterClause(EdiTransactionDef tdef, Segment header, Segment trailer, int count) {
		if (delegate != null) delegate.writeParameterClause(tdef, header, trailer, count);

		trailer.setSegmentName(getSetting3());
	}

	@Override
	public void clear() {
		super.clear();
		reader = new Reader(this, null);
		delimitersLoaded = false;
		depth = 0;
		transactionElement = "";
	}

	/**
	 * Reads one chunk of the document, text up to and including a '>'. Returns the next segment
	 * that is complete, or null. A malformed document leaves its message in error[0].
	 */
	public Segment parseSegment(String s, String[] error) {
		try {
			reader.read(s);
		} catch (SqlException e) {
			if (error != null && error.length > 0)
				error[0] = SqlException.getMessageText(e);
			return null;
		}
		return reader.next();
	}

	/**
	 * Writes a value as XML text, escaping the markup characters and both quotes so the result
	 * also fits in an attribute.
	 */
	public static void appendEscaped(String s, StringBuilder sb) {
		if (s == null) return;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
					break;
			}
		}
	}

	/**
	 * The element name of a transaction set, for example "TX-00401-850".
	 */
	public static String elementNameOf(String version, String code) {
		return StringUtil3.toIdentifier("TX-" + version + "-" + code);
	}

	public static String elementNameOf2(EdiTransactionDef schema) {
		return elementNameOf(schema.getVersion(), schema.getDocType());
	}

	//
	// writing
	//

	/**
	 * Sets the starting depth and the layout: step is the indent of one level and eol the line
	 * end, both empty for output on one line.
	 */
	void setLayout(int depth, String step, String eol) {
		this.depth = depth;
		this.step = step;
		this.eol = eol;
	}

	/**
	 * The element name used for the next transaction set header.
	 */
	void setTransactionElement(String name) {
		transactionElement = name;
	}

	/**
	 * Writes a segment. The header settings (0 to 2) open the interchange, group or transaction
	 * and write its fields under Meta; the trailer settings (3 to 5) close them. Any other segment
	 * is written as an element with type="Segment", named elementName or else its display name;
	 * when that differs from its tag, the tag goes into a SegmentName attribute.
	 */
	void writeSegment(Segment segment, String elementName, boolean includeEmpty, boolean expand,
					  boolean useSchemaId, StringBuilder out) {
		String tagName = segment.getSegmentName();

		if (matchesSetting0(tagName)) {
			StringBuilder start = new StringBuilder("<Interchange");
			DelimiterSet props = (delegate != null) ? delegate.getProperties() : getProperties();
			if (outputDelimitersAttr && props != null && !props.isUnset()) {
				start.append(" Delimiters=\"");
				appendEscaped(delimitersText(props), start);
				start.append("\"");
			}
			if (namespace.length() > 0) {
				start.append(" xmlns=\"");
				appendEscaped(namespace, start);
				start.append("\"");
			}
			start.append(">");
			line(out, start.toString());
			depth++;
			writeMeta(segment, includeEmpty, expand, useSchemaId, out);
		} else if (matchesSetting1(tagName)) {
			line(out, "<FunctionalGroup>");
			depth++;
			writeMeta(segment, includeEmpty, expand, useSchemaId, out);
		} else if (matchesSetting2(tagName)) {
			line(out, "<TransactionSet>");
			depth++;
			line(out, "<" + transactionElement + " type=\"TransactionSet\">");
			depth++;
			writeMeta(segment, includeEmpty, expand, useSchemaId, out);
		} else if (matchesSetting3(tagName)) {
			depth--;
			line(out, "</" + transactionElement + ">");
			depth--;
			line(out, "</TransactionSet>");
		} else if (matchesSetting4(tagName)) {
			depth--;
			line(out, "</FunctionalGroup>");
		} else if (matchesSetting5(tagName)) {
			depth--;
			line(out, "</Interchange>");
		} else {
			String name = StringUtil3.toIdentifier(elementName != null ? elementName : segment.getDisplayName());
			StringBuilder start = new StringBuilder("<" + name + " type=\"Segment\"");
			String tag = segment.getDefinition() != null ? segment.getDefinition().getTagName() : tagName;
			if (tag != null && !tag.equals(name)) {
				start.append(" SegmentName=\"");
				appendEscaped(tag, start);
				start.append("\"");
			}
			start.append(">");
			line(out, start.toString());
			depth++;
			writeFields(segment, includeEmpty, expand, useSchemaId, out);
			depth--;
			line(out, "</" + name + ">");
		}
	}

	/**
	 * Opens (end false) or closes (end true) a loop element.
	 */
	void writeLoop(String name, boolean end, StringBuilder out) {
		String tag = StringUtil3.toIdentifier(name);
		if (!end) {
			line(out, "<" + tag + " type=\"Loop\">");
			depth++;
		} else {
			depth--;
			line(out, "</" + tag + ">");
		}
	}

	private void writeMeta(Segment segment, boolean includeEmpty, boolean expand, boolean useSchemaId,
						   StringBuilder out) {
		if (segment.getElementCount() <= 0) return;

		line(out, "<" + META + ">");
		depth++;
		writeFields(segment, includeEmpty, expand, useSchemaId, out);
		depth--;
		line(out, "</" + META + ">");
	}

	private void writeFields(Segment segment, boolean includeEmpty, boolean expand, boolean useSchemaId,
							 StringBuilder out) {
		int count = includeEmpty ? segment.getDefinedFieldCount() : segment.getElementCount();
		for (int i = 0; i < count; i++) {
			RepeatingField field = segment.getField(i);
			if (field == null) continue;
			ColumnDescriptor schema = field.getSchema();
			String name = fieldName(field.getDisplayName(), schema, useSchemaId);
			// An unnamed field gets a positional name, for example "BEG03".
			if (name.length() <= 0)
				name = StringUtil3.toIdentifier(StringUtil3.appendTwoDigits(segment.getSegmentName(), i + 1));

			int repeats = field.getRepeatCount();
			int saved = field.getRepeatIndex();
			for (int j = 0; j < Math.max(repeats, 1); j++) {
				if (repeats > 0)
					field.setRepeatIndex(j);
				if (field.isComplex()) {
					if (includeEmpty || field.countNonEmptyChildren() > 0)
						writeComposite(field, name, includeEmpty, expand, useSchemaId, out);
				}
				else if (includeEmpty || !StringUtil3.isEmpty(field.currentValue()))
					writeValue(name, field.currentValue(), schema, expand, out);
			}
			if (repeats > 0)
				field.setRepeatIndex(saved);
		}
	}

	private void writeComposite(RepeatingField field, String name, boolean includeEmpty, boolean expand,
								boolean useSchemaId, StringBuilder out) {
		ColumnDescriptor schema = field.getSchema();
		line(out, "<" + name + " type=\"Composite\"" + descAttr(schema) + ">");
		depth++;
		writeComment(schema, out);

		int count = includeEmpty ? field.getDefinedComponentCount() : field.getChildCount();
		for (int i = 0; i < count; i++) {
			DocumentNode component = field.getComponent(i);
			if (component == null) continue;
			writeComponent(component, name + "." + (i + 1), includeEmpty, expand, useSchemaId, out);
		}
		depth--;
		line(out, "</" + name + ">");
	}

	private void writeComponent(DocumentNode component, String positional, boolean includeEmpty, boolean expand,
								boolean useSchemaId, StringBuilder out) {
		ColumnDescriptor schema = component.getSchema();
		String name = fieldName(component.getDisplayName(), schema, useSchemaId);
		if (name.length() <= 0) name = positional;

		boolean composite = (schema != null && schema.isComposite()) || component.getChildCount() > 0;
		if (!composite) {
			if (includeEmpty || !StringUtil3.isEmpty(component.getValue()))
				writeValue(name, component.getValue(), schema, expand, out);
			return;
		}

		line(out, "<" + name + " type=\"Composite\"" + descAttr(schema) + ">");
		depth++;
		writeComment(schema, out);
		int count = includeEmpty ? component.getDefinedSubcomponentCount() : component.getSubcomponentCount();
		for (int k = 0; k < count; k++) {
			writeComponent(component.getSubcomponent(k), name + "." + (k + 1), includeEmpty, expand,
					useSchemaId, out);
		}
		depth--;
		line(out, "</" + name + ">");
	}

	private void writeValue(String name, String value, ColumnDescriptor schema, boolean expand,
							StringBuilder out) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(name).append(descAttr(schema)).append(">");
		String desc = null;
		if (expand && schema instanceof SchemaSimpleType && !StringUtil3.isEmpty(value))
			desc = ((SchemaSimpleType) schema).getEnumAttribute(value);

		if (!StringUtil3.isEmpty(desc)) {
			// With qualifier expansion the code and its meaning are written side by side.
			sb.append("<Code>");
			appendEscaped(value, sb);
			sb.append("</Code><Value>");
			appendEscaped(desc, sb);
			sb.append("</Value>");
		} else {
			appendEscaped(value, sb);
		}
		sb.append("</").append(name).append(">");
		if (useXmlComments == 1 && schema != null && !StringUtil3.isEmpty(schema.getComment()))
			sb.append("<!-- ").append(commentText(schema.getComment())).append(" -->");
		line(out, sb.toString());
	}

	private String fieldName(String displayName, ColumnDescriptor schema, boolean useSchemaId) {
		String name = displayName;
		if (useSchemaId && schema != null && !StringUtil3.isEmpty(schema.getAlias()))
			name = schema.getAlias();
		return StringUtil3.toIdentifier(name);
	}

	private String descAttr(ColumnDescriptor schema) {
		if (useXmlComments != 0 || schema == null || StringUtil3.isEmpty(schema.getComment()))
			return "";
		StringBuilder sb = new StringBuilder(" desc=\"");
		appendEscaped(schema.getComment(), sb);
		return sb.append("\"").toString();
	}

	private void writeComment(ColumnDescriptor schema, StringBuilder out) {
		if (useXmlComments == 1 && schema != null && !StringUtil3.isEmpty(schema.getComment()))
			line(out, "<!-- " + commentText(schema.getComment()) + " -->");
	}

	private static String commentText(String s) {
		// "--" may not appear inside an XML comment.
		return s.replace("--", "- -");
	}

	private void line(StringBuilder out, String text) {
		for (int i = 0; i < depth; i++)
			out.append(step);
		out.append(text);
		out.append(eol);
	}

	/**
	 * The delimiters in the order of an UNA service string without its tag, which is the form
	 * EdifactSyntax.parseUnaString reads back.
	 */
	private static String delimitersText(DelimiterSet props) {
		// An unset release character or repetition separator is written as a space, as in UNA.
		char release = props.getRepetitionSeparator() == 0 ? ' ' : props.getRepetitionSeparator();
		char repetition = props.getSubelementSeparator() == 0 ? ' ' : props.getSubelementSeparator();
		String s = "" + props.getElementSeparator() + props.getReleaseChar() + '.' + release + repetition;
		if (props.getSegmentTerminator() != 0)
			s += props.getSegmentTerminator();
		return s;
	}

	//
	// helpers
	//

	private boolean isEdifactDelegate() {
		return delegate != null && (delegate.getFieldCount() == 1 || delegate.getFieldCount() == 4);
	}

	private EdiSyntax newDelegate(int n) {
		EdiSyntax d;
		if (n == 0) {
			X12Parser x12 = new X12Parser(useRepetitionSeparator);
			// Values read from XML may have their padding trimmed, so fixed field lengths are not
			// checked.
			x12.setValidateFieldLengths(false);
			x12.setKeepSpaceDelimiter(keepSpaceDelimiter);
			x12.setRetryOnFailure(isRetryOnFailure());
			d = x12;
		} else if (n == 1) {
			d = new EdifactSyntax();
			d.setRetryOnFailure(isRetryOnFailure());
			((EdifactSyntax) d).setSyntaxVersion(syntaxVersion);
		} else if (n == 3) {
			d = new TradacomsSyntax();
		} else if (n == 4) {
			d = new OdetteSyntax();
			((EdifactSyntax) d).setSyntaxVersion(syntaxVersion);
		} else if (n == 5) {
			d = new Hl7Parser();
		} else if (n == 7) {
			d = new DxsSegmentHandler();
		} else {
			d = null;
		}
		return d;
	}

	/**
	 * Picks the standard from the first field of the interchange header, whose name starts with
	 * the standard's header tag (ISA01, UNB..., STX1, DXS...). ODETTE shares the UNB header with
	 * EDIFACT, so an ODETTE level is kept; HL7 has to be set explicitly.
	 */
	private void detectLevel(Segment header) {
		if (header.getElementCount() <= 0) return;
		String first = header.getElement(0).getDisplayName();
		if (first == null) return;

		int[] candidates = {0, 1, 3, 7};
		for (int i = 0; i < candidates.length; i++) {
			EdiSyntax d = newDelegate(candidates[i]);
			String tag = d.getSetting0();
			if (tag.length() > 0 && first.startsWith(tag)) {
				if (candidates[i] != level && !(candidates[i] == 1 && level == 4))
					setLevel(candidates[i]);
				return;
			}
		}
	}

	private void initTagNames() {
		settings = new String[]{"Interchange", "FunctionalGroup",
				"TransactionSet", "/TransactionSet", "/FunctionalGroup",
				"/Interchange"};
	}

	/**
	 * One open XML element while reading.
	 */
	private static class Frame {
		int role;
		String name;
		Segment segment;
		RepeatingField field;
		DocumentNode node;
		StringBuilder text = new StringBuilder();
		String code;
		String lastName;
		RepeatingField lastField;
		boolean headerSent;
		boolean trailerSent;
		boolean nil;
		String closer;

		Frame(int role, String name) {
			this.role = role;
			this.name = name;
		}
	}

	/**
	 * Reads the XML form chunk by chunk and queues the segments it completes.
	 */
	private static class Reader {
		private final XmlSyntax owner;
		private final Vector stack = new Vector();
		private final Vector ready = new Vector();
		private final StringBuilder pending = new StringBuilder();

		/**
		 * With a target segment the reader starts inside a Meta element and fills that segment.
		 */
		Reader(XmlSyntax owner, Segment target) {
			this.owner = owner;
			if (target == null) {
				stack.add(new Frame(ROLE_DOCUMENT, ""));
			} else {
				Frame meta = new Frame(ROLE_META, META);
				meta.segment = target;
				stack.add(meta);
			}
		}

		Segment next() {
			if (ready.size() <= 0) return null;
			Segment seg = (Segment) ready.get(0);
			ready.removeElementAt(0);
			return seg;
		}

		/**
		 * Splits a string into chunks ending in '>' and reads them all.
		 */
		void readAll(String xml) {
			int start = 0;
			for (int i = 0; i < xml.length(); i++) {
				if (xml.charAt(i) == '>') {
					read(xml.substring(start, i + 1));
					start = i + 1;
				}
			}
		}

		void read(String chunk) {
			pending.append(chunk);
			String buf = pending.toString();
			int lt = buf.indexOf('<');
			if (lt < 0) return;

			String markup = buf.substring(lt);
			// Comments and CDATA sections may hold '>' themselves; they are read once complete.
			if (markup.startsWith("<!--") && !markup.endsWith("-->")) return;
			if (markup.startsWith("<![CDATA[") && !markup.endsWith("]]>")) return;
			StringUtil3.truncate(pending, 0);

			if (lt > 0) characters(unescape(buf.substring(0, lt)));

			if (markup.startsWith("<!--") || markup.startsWith("<?")) {
				// comments and processing instructions carry no data
			} else if (markup.startsWith("<![CDATA[")) {
				characters(markup.substring(9, markup.length() - 3));
			} else if (markup.startsWith("<!")) {
				// document type declaration
			} else if (markup.startsWith("</")) {
				endElement(markup.substring(2, markup.length() - 1).trim());
			} else {
				boolean empty = markup.endsWith("/>");
				String body = markup.substring(1, markup.length() - (empty ? 2 : 1));
				int i = 0;
				while (i < body.length() && !Character.isWhitespace(body.charAt(i))) i++;
				String name = body.substring(0, i);
				String attrs = body.substring(i);
				startElement(localName(name), attrs);
				if (empty) endElement(name);
			}
		}

		private Frame top() {
			return (Frame) stack.get(stack.size() - 1);
		}

		private Frame frameAt(int fromTop) {
			int index = stack.size() - 1 - fromTop;
			return index >= 0 ? (Frame) stack.get(index) : null;
		}

		private void characters(String text) {
			if (stack.size() <= 0) return;
			Frame f = top();
			if (f.role == ROLE_ELEMENT || f.role == ROLE_COMPONENT || f.role == ROLE_SUBCOMPONENT
					|| f.role == ROLE_CODE)
				f.text.append(text);
		}

		private void startElement(String name, String attrs) {
			if (stack.size() <= 0)
				throw new SqlException(1099, "Invalid XML: element " + name + " after the end of the document.");
			Frame parent = top();
			String type = attribute(attrs, TYPE_ATTR);
			Frame f;

			switch (parent.role) {
				case ROLE_DOCUMENT:
					f = new Frame(ROLE_INTERCHANGE, name);
					f.segment = newHeader(owner.getSetting0());
					String delimiters = attribute(attrs, "Delimiters");
					if (delimiters != null && delimiters.length() >= 5) {
						DelimiterSet props = new DelimiterSet();
						EdifactSyntax.parseUnaString("UNA" + delimiters, props);
						if (props.getRepetitionSeparator() == ' ')
							props.setRepetitionSeparator((char) 0);
						owner.loadProperties(props);
					}
					break;
				case ROLE_INTERCHANGE:
				case ROLE_GROUP:
				case ROLE_TRANSACTION:
					if (name.equals(META)) {
						f = new Frame(ROLE_META, name);
						f.segment = parent.segment;
					} else {
						sendHeader(parent);
						if (parent.role != ROLE_TRANSACTION && name.equals("FunctionalGroup")) {
							f = new Frame(ROLE_GROUP, name);
							f.segment = newHeader(owner.getSetting1());
						} else if (parent.role != ROLE_TRANSACTION && name.equals("TransactionSet")) {
							f = new Frame(ROLE_TRANSACTIONS, name);
						} else if ("Loop".equals(type)) {
							f = new Frame(ROLE_LOOP, name);
						} else {
							f = newSegment(parent, name, attrs);
						}
					}
					break;
				case ROLE_TRANSACTIONS:
					f = new Frame(ROLE_TRANSACTION, name);
					f.segment = newHeader(owner.getSetting2());
					break;
				case ROLE_LOOP:
					if ("Loop".equals(type))
						f = new Frame(ROLE_LOOP, name);
					else
						f = newSegment(parent, name, attrs);
					break;
				case ROLE_META:
				case ROLE_SEGMENT:
					f = newField(parent, name, "Composite".equals(type));
					break;
				case ROLE_ELEMENT:
					if (name.equals("Code")) {
						f = new Frame(ROLE_CODE, name);
					} else if (name.equals("Value")) {
						f = new Frame(ROLE_SKIP, name);
					} else {
						// An element holding child elements is a composite even without a type.
						parent.role = ROLE_COMPOSITE;
						f = newComponent(parent, name, "Composite".equals(type));
					}
					break;
				case ROLE_COMPOSITE:
					f = newComponent(parent, name, "Composite".equals(type));
					break;
				case ROLE_COMPONENT:
					if (name.equals("Code")) {
						f = new Frame(ROLE_CODE, name);
					} else if (name.equals("Value")) {
						f = new Frame(ROLE_SKIP, name);
					} else {
						f = new Frame(ROLE_SUBCOMPONENT, name);
						f.node = new DocumentNode();
						f.node.setName(name);
						parent.node.addChild(f.node);
					}
					break;
				case ROLE_SUBCOMPONENT:
					f = new Frame(name.equals("Code") ? ROLE_CODE : ROLE_SKIP, name);
					break;
				default:
					f = new Frame(ROLE_SKIP, name);
					break;
			}
			f.nil = "true".equals(attribute(attrs, "xsi:nil"));
			stack.add(f);
		}

		private void endElement(String name) {
			if (stack.size() <= 1 && top().role == ROLE_DOCUMENT)
				throw new SqlException(1099, "Invalid XML: unexpected end tag " + name + ".");
			Frame f = top();
			if (!localName(name).equals(f.name))
				throw new SqlException(1099, "Invalid XML: end tag " + name + " does not match " + f.name + ".");
			stack.removeElementAt(stack.size() - 1);
			Frame parent = stack.size() > 0 ? top() : null;

			switch (f.role) {
				case ROLE_INTERCHANGE:
					sendHeader(f);
					if (!f.trailerSent) ready.add(newHeader(owner.getSetting5()));
					break;
				case ROLE_GROUP:
					sendHeader(f);
					if (!f.trailerSent) ready.add(newHeader(owner.getSetting4()));
					break;
				case ROLE_TRANSACTION:
					sendHeader(f);
					if (!f.trailerSent) ready.add(newHeader(owner.getSetting3()));
					break;
				case ROLE_META:
					if (parent != null && parent.role != ROLE_DOCUMENT)
						sendHeader(parent);
					break;
				case ROLE_SEGMENT:
					if (f.closer != null && parent != null)
						parent.trailerSent = true;
					ready.add(f.segment);
					break;
				case ROLE_ELEMENT:
					f.field.setCurrentValue(f.nil ? "" : value(f));
					break;
				case ROLE_COMPONENT:
				case ROLE_SUBCOMPONENT:
					if (f.node.getChildCount() <= 0)
						f.node.setValue(f.nil ? "" : value(f));
					break;
				case ROLE_CODE:
					if (parent != null) parent.code = clean(f.text.toString());
					break;
				default:
					break;
			}
		}

		private String value(Frame f) {
			return (f.code != null) ? f.code : clean(f.text.toString());
		}

		private String clean(String s) {
			return owner.preserveWhitespace ? s : s.trim();
		}

		private Segment newHeader(String name) {
			Segment seg = new Segment();
			seg.setSegmentName(name);
			return seg;
		}

		/**
		 * Queues the header of an interchange, group or transaction once. Without a Meta element,
		 * its fields come from the matching Meta XML property, when set.
		 */
		private void sendHeader(Frame f) {
			if (f.headerSent || f.segment == null) return;
			f.headerSent = true;

			if (f.segment.getElementCount() <= 0) {
				String metaXml = (f.role == ROLE_INTERCHANGE) ? owner.ixMetaXml
						: (f.role == ROLE_GROUP) ? owner.gsMetaXml : owner.txMetaXml;
				if (metaXml.length() > 0)
					new Reader(owner, f.segment).readAll(stripMeta(metaXml));
			}
			if (f.role == ROLE_INTERCHANGE)
				owner.detectLevel(f.segment);
			ready.add(f.segment);
		}

		private Frame newSegment(Frame parent, String name, String attrs) {
			Frame f = new Frame(ROLE_SEGMENT, name);
			String tag = attribute(attrs, "SegmentName");
			if (tag == null || tag.length() == 0) tag = name;

			EdiSyntax standard = owner.getFallback();
			if (standard != null) {
				// A trailer segment closes its level and carries the trailer's fields.
				if (parent.role == ROLE_INTERCHANGE && standard.matchesSetting5(tag))
					f.closer = owner.getSetting5();
				else if (parent.role == ROLE_GROUP && standard.matchesSetting4(tag))
					f.closer = owner.getSetting4();
				else if (parent.role == ROLE_TRANSACTION && standard.matchesSetting3(tag))
					f.closer = owner.getSetting3();
			}
			f.segment = new Segment();
			f.segment.setSegmentName(f.closer != null ? f.closer : tag);
			return f;
		}

		private Frame newField(Frame parent, String name, boolean composite) {
			Frame f = new Frame(composite ? ROLE_COMPOSITE : ROLE_ELEMENT, name);
			// The same name right after itself is a repetition of the field.
			if (name.equals(parent.lastName) && parent.lastField != null) {
				f.field = parent.lastField;
				f.field.addRepeat();
			} else {
				f.field = new RepeatingField();
				f.field.setName(name);
				parent.segment.addElement(f.field);
			}
			parent.lastName = name;
			parent.lastField = f.field;
			return f;
		}

		private Frame newComponent(Frame parent, String name, boolean composite) {
			Frame f = new Frame(ROLE_COMPONENT, name);
			f.node = new DocumentNode();
			f.node.setName(name);
			parent.field.addChild(f.node);
			return f;
		}

		private static String stripMeta(String xml) {
			String s = xml.trim();
			if (s.startsWith("<" + META + ">") && s.endsWith("</" + META + ">"))
				s = s.substring(META.length() + 2, s.length() - META.length() - 3);
			return s;
		}

		private static String localName(String name) {
			int colon = name.indexOf(':');
			return colon >= 0 ? name.substring(colon + 1) : name;
		}

		/**
		 * The value of a name="value" or name='value' attribute, or null when it is absent.
		 */
		private static String attribute(String attrs, String name) {
			int i = 0;
			int n = attrs.length();
			while (i < n) {
				while (i < n && Character.isWhitespace(attrs.charAt(i))) i++;
				int start = i;
				while (i < n && attrs.charAt(i) != '=' && !Character.isWhitespace(attrs.charAt(i))) i++;
				String attrName = attrs.substring(start, i);
				while (i < n && Character.isWhitespace(attrs.charAt(i))) i++;
				if (i >= n || attrs.charAt(i) != '=') {
					if (i == start) i++;
					continue;
				}
				i++;
				while (i < n && Character.isWhitespace(attrs.charAt(i))) i++;
				if (i >= n) break;
				char quote = attrs.charAt(i);
				String value;
				if (quote == '"' || quote == '\'') {
					int end = attrs.indexOf(quote, i + 1);
					if (end < 0) end = n;
					value = attrs.substring(i + 1, end);
					i = end + 1;
				} else {
					int end = i;
					while (end < n && !Character.isWhitespace(attrs.charAt(end))) end++;
					value = attrs.substring(i, end);
					i = end;
				}
				if (attrName.equals(name) || localName(attrName).equals(name) && name.indexOf(':') < 0)
					return unescape(value);
			}
			return null;
		}

		private static String unescape(String s) {
			if (s.indexOf('&') < 0) return s;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				int semi = (c == '&') ? s.indexOf(';', i) : -1;
				if (semi < 0) {
					sb.append(c);
					i++;
					continue;
				}
				String entity = s.substring(i + 1, semi);
				if (entity.equals("lt")) sb.append('<');
				else if (entity.equals("gt")) sb.append('>');
				else if (entity.equals("amp")) sb.append('&');
				else if (entity.equals("quot")) sb.append('"');
				else if (entity.equals("apos")) sb.append('\'');
				else if (entity.startsWith("#x") || entity.startsWith("#X"))
					sb.append((char) Integer.parseInt(entity.substring(2), 16));
				else if (entity.startsWith("#"))
					sb.append((char) Integer.parseInt(entity.substring(1)));
				else
					sb.append(s, i, semi + 1);
				i = semi + 1;
			}
			return sb.toString();
		}
	}
}
