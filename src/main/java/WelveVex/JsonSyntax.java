/*
 * Turns EDI segments into JSON and reads text back through a callback-driven parser. writeSegment
 * writes each segment through a JsonStreamWriter into a StringBuilder, and its flags carry over
 * between calls to decide when the functionalgroups, transactionsets and segments arrays open and
 * close, so segments must arrive in document order. Format-specific questions go to a delegate
 * chosen by createDelegate, with empty defaults while none is set. The EventTextParser calls back
 * into this object, and those callbacks step an EdiSegmentParser state machine whose finished
 * loops parseValue hands out.
 */
package WelveVex;

class JsonSyntax extends EdiSyntax implements TextSink3 {
	public String transactionSetsTag = "transactionsets";
	public String functionalGroupsTag = "functionalgroups";
	public String segmentsTag = "segments";
	public String metaTag = "meta";
	public String typeTag = "type";
	public String descTag = "desc";
	public String valueTag = "value";
	public String nameTag = "name";
	public String delimitersTag = "delimiters";

	/**
	 * Null after construction and after reset until createDelegate picks a format; every
	 * forwarding method checks it first.
	 */
	private EdiSyntax delegate;
	private boolean compact;
	private boolean indented;
	private boolean finished;
	private boolean skipEmpty;
	private EventTextParser formatter = null;
	/**
	 * Filled by the writeAt callback while a parse runs; parseValue clears it first and copies it
	 * out.
	 */
	private String pendingText = "";
	/**
	 * The three first flags stay true until the matching array's name and opening bracket have
	 * been written, so each array is opened once per enclosing object.
	 */
	private boolean firstGroup = true;
	private boolean firstTransaction = true;
	private boolean firstSegment = true;
	private boolean useValues = true;
	private boolean inSegment = false;
	private EdiSegmentParser rootState = null;
	private EdiSegmentParser currentState = null;

	public void setTagPrefix(String s) {
		if (s.length() > 1) 
			s = s.substring(0, 1);

		metaTag = s + "meta";
		typeTag = s + "type";
		descTag = s + "desc";
		valueTag = s + "value";
		nameTag = s + "name";
		delimitersTag = s + "delimiters";
	}

	/**
	 * Tag names must exist before reset. reset(false) goes through clear(), which sets compact
	 * true, and then sets it false; the line below makes it true again, so a new instance starts
	 * compact and indented.
	 */
	public JsonSyntax() {
		initTagNames();
		reset(false);
		finished = false;
		compact = true;
		skipEmpty = false;

		// set up state machine
		rootState = new EdiSegmentParser();
		rootState.setup(rootState, this);
		currentState = rootState;
	}

	/**
	 * clear() puts every flag back to its default, so the compact argument is applied after it;
	 * the delegate is dropped as well.
	 */
	public void reset(boolean compact) {
		super.reset();
		clear();
		delegate = null;
		this.compact = compact;
		indented = true;
		skipEmpty = false;
	}

	public void setCompact(boolean b) {
		this.compact = b;
	}

	public void setIndented(boolean b) {
		this.indented = b;
	}

	/**
	 * Returns early when the value is unchanged; otherwise the current delegate is kept in step.
	 * createDelegate also copies the value into the X12Parser and EdifactSyntax delegates it
	 * builds.
	 */
	@Override
	public void setRetryOnFailure(boolean b) {
		if (b == isRetryOnFailure()) return;
		super.setRetryOnFailure(b);

		if (delegate != null)
			delegate.setRetryOnFailure(b);
	}

	public void setSkipEmpty(boolean b) {
		skipEmpty = b;
	}

	public void setUseValues(boolean b) {
		useValues = b;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setLevel(int n) {
		// Only a delegate whose field count is 1 is cast to EdifactSyntax; any other delegate leaves
		// the level unchanged.
		if (delegate != null && delegate.getFieldCount() == 1)
			((EdifactSyntax) delegate).setSyntaxVersion(n);
	}

	public int getLevel() {
		if (delegate != null && delegate.getFieldCount() == 1)
			return ((EdifactSyntax) delegate).getSyntaxVersion();
		else
			return 1;
	}

	@Override
	public int getFieldCount() {
		return 6;
	}

	@Override
	public void initProperties(DelimiterSet props) {
		props.setReleaseChar((char) 0);
		props.setSegmentTerminator((char) 0);
		props.setElementSeparator((char) 0);
		props.setSubelementSeparator((char) 0);
		props.setRepetitionSeparator((char) 0);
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

	/**
	 * Stored on both objects, so getToken still returns the value after createDelegate sets the
	 * delegate to null.
	 */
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
	public void populateRow(Segment rs4) {
		if (delegate != null) {
			delegate.populateRow(rs4);
		}
	}

	/**
	 * Returns a segment only when the parse completes one, otherwise null.
	 */
	@Override
	public Segment openRow(TextPosition rs4, String s) throws ApiException {
		return parseValue(s, null);
	}

	@Override
	public String getProductName() {
		return "";
	}

	/**
	 * The delegate runs first, then the segment is renamed with this object's own setting; the row
	 * writers below, except insertRow, follow the same order, so their names replace any the
	 * delegate set.
	 */
	@Override
	public void updateRow(Segment rs4) {
		if (delegate != null) delegate.updateRow(rs4);

		rs4.setSegmentName(getSetting0());
	}

	@Override
	public void deleteRow(Segment rs4) {
		if (delegate != null) delegate.deleteRow(rs4);

		rs4.setSegmentName(getSetting1());
	}

	@Override
	public void bindParameter(EdiTransactionDef tdef, String name, Segment rs4) {
		if (delegate != null) delegate.bindParameter(tdef, name, rs4);

		rs4.setSegmentName(getSetting2());
	}

	@Override
	public void insertRow(Segment rs4) {
	}

	@Override
	public void writeColumnValue(Segment rs1, Segment rs4, int col1) {
		if (delegate != null) delegate.writeColumnValue(rs1, rs4, col1);

		rs4.setSegmentName(getSetting5());
	}

	@Override
	public void writeColumnName(Segment rs1, Segment rs4, int col1) {
		if (delegate != null) delegate.writeColumnName(rs1, rs4, col1);

		rs4.setSegmentName(getSetting4());
	}

	@Override
	public void writeParameterClause(EdiTransactionDef tdef, Segment rs1, Segment rs4, int col1) {
		if (delegate != null) delegate.writeParameterClause(tdef, rs1, rs4, col1);

		rs4.setSegmentName(getSetting3());
	}

	/**
	 * inSegment, pendingText, the delegate and the parse states are left as they are; the four
	 * caller settings are overwritten, which endDocument works around.
	 */
	@Override
	public void clear() {
		super.clear();
		finished = false;
		compact = true;
		indented = true;
		skipEmpty = false;
		firstGroup = true;
		firstTransaction = true;
		firstSegment = true;
		useValues = true;

		formatter = new EventTextParser(this, new Object());
		formatter.setTrimWhitespace(true);
		formatter.setValidate(false);
	}

	/**
	 * n selects the delegate class; any value without a branch, such as 2 or 6, clears it. compact
	 * and indented are read now, so set them before this call for them to reach an X12Parser.
	 */
	public void createDelegate(int n) {
		if (n == 0) {
			delegate = new X12Parser(compact);
			delegate.setRetryOnFailure(isRetryOnFailure());
			X12Parser x12 = (X12Parser) delegate;
			x12.setValidateFieldLengths(false);
			x12.setKeepSpaceDelimiter(indented);
		} else if (n == 7) {
			delegate = new DxsSegmentHandler();
		} else if (n == 1) {
			delegate = new EdifactSyntax();
			delegate.setRetryOnFailure(isRetryOnFailure());
		} else if (n == 3) {
			delegate = new TradacomsSyntax();
		} else if (n == 4) {
			delegate = new OdetteSyntax();
		} else if (n == 5) {
			delegate = new Hl7Parser();
		} else {
			delegate = null;
		}
	}

	/**
	 * pendingText is nulled before parsing, so output[0] is null unless writeAt fired; a null or
	 * empty output array is skipped. The finished loop is taken out of the current state, so each
	 * one is returned only once.
	 */
	public Segment parseValue(String s, String[] output) {
		pendingText = null;
		formatter.parse(s);

		if (output != null && output.length > 0)
			output[0] = pendingText;

		Segment rs1 = null;
		if (currentState.loop != null) {
			rs1 = currentState.loop;
			currentState.loop = null;
		}
		return rs1;
	}

	/**
	 * Header segments open an object and a meta object; their fields go into meta, and the closing
	 * call at the bottom ends only meta, leaving the outer object open for its terminator.
	 * Ordinary segments open and close one object each.
	 */
	public void writeSegment(Segment segment, boolean includeDesc, boolean forceDesc, StringBuilder s2,
							 JsonStreamWriter writer) {
		String tagName = segment.getSegmentName();
		SequenceSegment segmentDef = segment.getDefinition();

		if (!matchesSetting5(tagName) && !matchesSetting4(tagName)) { // not a group or interchange terminator
			// A transaction terminator closes the segments array, unless a structural segment
			// already did, then the transaction object; it has no fields to write.
			if (matchesSetting3(tagName)) { // transaction set terminator
				firstSegment = true; // reset
				if (!inSegment) writer.writeEndArray();
				inSegment = false;

				writer.writeEndObject(); // end of transaction
				s2.append(writer.takeOutput(true));
				return;
			}

			if (matchesSetting0(tagName)) { // interchange header
				inSegment = false;
				writer.reset();
				writer.writeStartObject(); // metadata
				writer.writeName2(metaTag);
				writer.writeStartObject();
				writer.writePropertyValue(typeTag, tagName, 2);
				writeDelimiters(writer);
			} else if (matchesSetting1(tagName)) { // group header
				// firstSegment is false after an ordinary segment opened a segments array that no
				// terminator has reset, and that array is closed before the group object starts.
				if (!firstSegment) {
					writer.writeEndArray();
				}

				firstTransaction = true;

				// Only the first group of an interchange writes the functionalgroups name and
				// bracket; later groups append to that array, and the interchange terminator
				// closes it.
				if (firstGroup) {
					writer.writeName2(functionalGroupsTag);
					writer.writeStartArray();
				}

				firstGroup = false;
				writer.writeStartObject();
				writer.writeName2(metaTag);
				writer.writeStartObject();
				writer.writePropertyValue(typeTag, tagName, 2);
			} else if (matchesSetting2(tagName)) { // transaction set header
				// Each transaction opens its own segments array with its first ordinary segment.
				firstSegment = true;

				if (firstTransaction) {
					writer.writeName2(transactionSetsTag);
					writer.writeStartArray();
				}

				firstTransaction = false;
				writer.writeStartObject();
				writer.writeName2(metaTag);
				writer.writeStartObject();
				writer.writePropertyValue(typeTag, tagName, 2);
			} else {
				if (!isStructural(tagName)) {
					// e.g. the first data segment after a transaction header writes "segments": [
					// and then its own object with type Segment and its name.
					if (firstSegment) {
						writer.writeName2(segmentsTag);
						writer.writeStartArray();
					}

					firstSegment = false;
					writer.writeStartObject();
					writer.writePropertyValue(typeTag, "Segment", 2);
					writer.writePropertyValue(nameTag, tagName, 2);
				} else {
					// Delegate-specific structural segments close the current array and nest as a
					// named object. inSegment then stops the next terminator from closing that
					// array a second time.
					inSegment = true;
					writer.writeEndArray();
					writer.writeName2(tagName);
					writer.writeStartObject();
					writer.writePropertyValue(typeTag, "Segment", 2);
				}

				if (segmentDef != null && useValues) {
					String desc = segmentDef.getValue();
					writeGroupDesc(desc, s2, writer);
				}
			}

			// Holds the tag name of the previous field, shared by the element and composite
			// writers: a field whose name matches it at repetition -1 or 0 gets "repeat": "false".
			String[] valuePtr = new String[1];
			int c = includeDesc ? segment.getDefinedFieldCount() : segment.getElementCount();

			for (int i = 0; i < c; i++) {
				RepeatingField field = segment.getField(i);
				// With b repetitions each one is written with its index, e.g. b = 3 gives 0, 1 and
				// 2; b = 0 writes the field once with -1, which leaves its repeat index alone.
				int b = field.getRepeatCount();
				if (field.isComplex()) {
					if (b > 0) {
						for (int j = 0; j < b; j++)
							writeComposite(s2, field, j, valuePtr, includeDesc, forceDesc, writer);
					} else {
						writeComposite(s2, field, -1, valuePtr, includeDesc, forceDesc, writer);
					}
				} else { // field is an element
					if (b > 0) {
						for (int j = 0; j < b; j++)
							writeElement(s2, field, j, valuePtr, forceDesc, writer);
					} else {
						writeElement(s2, field, -1, valuePtr, forceDesc, writer);
					}
				}
			}

			// Closes the segment object, or for a header its meta object.
			writer.writeEndObject(); // end of object
			// Output is moved into s2 after every segment, so s2 grows as segments arrive.
			s2.append(writer.takeOutput(true));
			return;
		}

		// A group terminator closes the transactionsets array, unless a structural segment already
		// did, and then the group object.
		if (matchesSetting4(tagName)) { // functional group terminator
			if (!inSegment) writer.writeEndArray();
			inSegment = false;

			writer.writeEndObject(); // end of group
			firstSegment = true; // reset
		}

		// An interchange terminator closes the functionalgroups array and the interchange object,
		// and resets every first flag so a following interchange opens its arrays again.
		if (matchesSetting5(tagName)) { // interchange terminator
			if (!inSegment) writer.writeEndArray();
			inSegment = false;

			writer.writeEndObject(); // end of interchange
			firstGroup = true; // reset
			firstTransaction = true; // reset
			firstSegment = true; // reset
		}

		// collect output
		s2.append(writer.takeOutput(true));

	}

	private void initTagNames() {
		settings = new String[]{"Interchange", "FunctionalGroup",
				"TransactionSet", "/TransactionSet", "/FunctionalGroup",
				"/Interchange"};
	}

	/**
	 * Without a delegate nothing is structural, so every non-header segment goes into the segments
	 * array.
	 */
	private boolean isStructural(String tagName) {
		if (delegate != null) return delegate.matchesSetting5(tagName) || delegate.matchesSetting4(tagName) ||
				delegate.matchesSetting3(tagName);
		else return false;
	}

	private void writeGroupDesc(String desc, StringBuilder s2, JsonStreamWriter writer) {
		if (desc == null || desc.length() <= 0) return;

		writer.writePropertyValue(descTag, desc, 2);
	}

	/**
	 * Writes the field as an object of type Composite holding one object per component, and for a
	 * composite component one per subcomponent. An unnamed component or subcomponent is tagged
	 * with its parent's tag and a 1-based index, e.g. the third unnamed component of C040 becomes
	 * C040.3 and its first subcomponent C040.3.1.
	 */
	private void writeComposite(StringBuilder s2, RepeatingField field, int j, String[] valuePtr,
								boolean includeDesc, boolean forceDesc, JsonStreamWriter writer) {
		ColumnDescriptor fd = field.getSchema();
		StringBuilder text = null;

		field.setSkipEmpty(skipEmpty);
		String tagName = StringUtil3.toIdentifier(field.getDisplayName());
		writer.writeName2(tagName);
		writer.writeStartObject();
		writer.writePropertyValue(typeTag, "Composite", 2);

		if (!StringUtil3.equalsNullSafe(valuePtr[0], tagName)) {
			valuePtr[0] = tagName;
		} else { // repeating value
			if (j == -1 || j == 0) // indicates first
			{
				writer.writePropertyValue("repeat", "false", 2);
			}
		}

		if (fd != null && useValues) {
			String desc = fd.getComment();
			writeGroupDesc(desc, s2, writer);
		}

		// Selects repetition j before the components are read; -1 keeps the field's current index.
		if (j != -1) // repeating value
		{
			field.setRepeatIndex(j);
		}

		int c = includeDesc ? field.getDefinedComponentCount() : field.getComponentCount();

		for (int i = 0; i < c; i++) {
			DocumentNode component = field.getComponent(i);
			component.setSkipEmpty(skipEmpty);
			String tagEl = StringUtil3.toIdentifier(component.getDisplayName());
			if (tagEl.length() <= 0) tagEl = tagName + "." + (i + 1);

			ColumnDescriptor component2 = component.getSchema();
			boolean hasSubElements = (component2 != null && component2.isComposite());

			writer.writeName2(tagEl);
			writer.writeStartObject();

			if (component2 != null && useValues) {
				String desc = component2.getComment();
				writeGroupDesc(desc, s2, writer);
			}

			if (hasSubElements) {
				writer.writePropertyValue(typeTag, "Composite", 2);
			}

			// Each value property is written exactly once: inside the enum check when the schema
			// has a non-empty enum attribute for the value, otherwise from text below.
			if (!hasSubElements) {
				text = new StringBuilder();
				text.append(component.getValue());

				if (component2 != null && (useValues || forceDesc)) {
					// A non-composite component schema must be a SchemaSimpleType, or this cast
					// throws ClassCastException.
					String s = ((SchemaSimpleType) component2).getEnumAttribute(component.getValue());
					if (!StringUtil3.isEmpty(s)) {
						writer.writePropertyValue(valueTag, text.toString(), 2);
						text = null;
					}
				}
			} else {
				text = null;
				int subCount = includeDesc ? component.getDefinedSubcomponentCount() : component.getSubcomponentCount();

				for (int k = 0; k < subCount; k++) {
					DocumentNode subComponent = component.getSubcomponent(k);
					subComponent.setSkipEmpty(skipEmpty);
					String tagEl2 = StringUtil3.toIdentifier(subComponent.getDisplayName());
					if (tagEl2.length() <= 0) tagEl2 = tagEl + "." + (k + 1);

					SchemaSimpleType def2 = (SchemaSimpleType) subComponent.getSchema();
					writer.writeName2(tagEl2);
					writer.writeStartObject();

					if (def2 != null && useValues) {
						String desc = def2.getComment();
						writeGroupDesc(desc, s2, writer);
					}

					StringBuilder subText = new StringBuilder();
					subText.append(subComponent.getValue());

					if (def2 != null && (useValues || forceDesc)) {
						String s = def2.getEnumAttribute(subComponent.getValue());
						if (!StringUtil3.isEmpty(s)) {
							writer.writePropertyValue(valueTag, subText.toString(), 2);
							subText = null;
						}
					}

					if (subText != null) {
						writer.writePropertyValue(valueTag, subText.toString(), 2);
					}

					writer.writeEndObject(); // end of object
				}
			}

			if (text != null) {
				writer.writePropertyValue(valueTag, text.toString(), 2);
			}

			writer.writeEndObject(); // end of object
		}

		writer.writeEndObject(); // end of object
	}

	/**
	 * Selects repetition j first, so getText reads that repetition. An empty value is written as
	 * "" when there is no schema, the element is optional or its minimum length is 0 or less;
	 * otherwise, e.g. a required element with minimum length 2, it gets a null value.
	 */
	private void writeElement(StringBuilder s2, RepeatingField field, int j, String[] valuePtr, boolean forceDesc, JsonStreamWriter writer) {
		if (j != -1) { // repeating value
			field.setRepeatIndex(j);
		}

		SchemaSimpleType ed = (SchemaSimpleType) field.getSchema();

		field.setSkipEmpty(skipEmpty);
		String tagName = StringUtil3.toIdentifier(field.getDisplayName());
		writer.writeName2(tagName);
		writer.writeStartObject();

		if (!tagName.equals(valuePtr[0])) {
			valuePtr[0] = tagName;
		} else { // repeating value
			if (j == -1 || j == 0) // indicates first
			{
				writer.writePropertyValue("repeat", "false", 2);
			}
		}

		if (ed != null && useValues) {
			String s3 = ed.getComment();
			writeGroupDesc(s3, s2, writer);
		}

		StringBuilder s4 = new StringBuilder();
		s4.append(field.getText());

		if (s4.length() <= 0) { // no value
			if (ed == null || !ed.isRequired() || ed.getMinLength() <= 0) {
				writer.writePropertyValue(valueTag, "", 2);
			} else {
				writer.writePropertyValue(valueTag, null, 5);
			}

			writer.writeEndObject(); // end of object
		} else {
			if ((useValues || forceDesc) && ed != null && !ed.isComposite()) {
				String s = ed.getEnumAttribute(field.getText());
				if (!StringUtil3.isEmpty(s)) {
					writer.writePropertyValue(valueTag, s4.toString(), 2);
					s4 = null;
				}
			}

			if (s4 != null) {
				writer.writePropertyValue(valueTag, s4.toString(), 2);
			}

			writer.writeEndObject(); // end of object
		}
	}

	/**
	 * Writes nothing when there are no properties or they are unset.
	 */
	private void writeDelimiters(JsonStreamWriter writer) {
		DelimiterSet props = getProperties();
		if (props == null || props.isUnset()) return;

		// write delimiters
		char s3;
		if (delegate != null && (delegate.getFieldCount() == 0 || delegate.getFieldCount() == 7))
			s3 = ' ';
		else
			s3 = props.getSubelementSeparator();

		char s2 = props.getElementSeparator();
		if (s2 == 0) s2 = ' ';

		// Release character and segment terminator are used as they are, even when 0, and a zero
		// repetition separator is left out; e.g. release ?, terminator ', subelement :, element +
		// and no repetition separator give ?'.:+
		String s4 = "" + props.getReleaseChar() + props.getSegmentTerminator() + '.' + s3 + s2;

		char s1 = props.getRepetitionSeparator();
		if (s1 != 0) s4 += s1;

		writer.writePropertyValue(delimitersTag, s4, 2);
	}

	//
	// parser callbacks
	//
	@Override
	public void writeValue(String text) {
		currentState = currentState.transition(text);
	}

	@Override
	public void writeText(String text) {
		if (text.equals("null"))
			currentState.text = "";
		else
			currentState.text = text;
	}

	@Override
	public void writeComment(String text) {
		// When the finished state carries the delimiters of a UNA string, they are loaded into the
		// delegate (or this object while there is none). The terminator is then cleared so they are
		// loaded only once.
		currentState = currentState.finish();
		if (currentState.terminator != null) {
			(delegate != null ? delegate : this).loadProperties(currentState.terminator);
			finished = true;
			currentState.terminator = null;
		}
	}

	@Override
	public void writeAt(int col, String text) {
		// The last text seen is what parseValue copies into output[0].
		pendingText = text;
	}

	@Override
	public void writeName(String text) {
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
		// The end of the document resets output and parser state; caller settings are kept.
		boolean c = compact, ind = indented, se = skipEmpty, uv = useValues;
		// clear() overwrites these four settings with their defaults, hence the save and restore
		// around it.
		clear();
		compact = c;
		indented = ind;
		skipEmpty = se;
		useValues = uv;
	}
}
