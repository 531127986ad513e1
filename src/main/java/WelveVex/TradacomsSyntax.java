package WelveVex;

class TradacomsSyntax extends EdiSyntax {
	private TokenScanner parser = new TokenScanner();
	private SequenceSegment stxSegment = new SequenceSegment();
	private SequenceSegment batSegment = new SequenceSegment();
	private SequenceSegment eobSegment = new SequenceSegment();
	private SequenceSegment endSegment = new SequenceSegment();

	public TradacomsSyntax() {
		this.parser.setListener((RequestListener)null);
		this.settings = new String[] { "STX", "BAT", "MHD", "MTR", "EOB", "END" };
		this.configureSegment("STX", this.stxSegment);
		this.configureSegment("BAT", this.batSegment);
		this.configureSegment("EOB", this.eobSegment);
		this.configureSegment("END", this.endSegment);
	}

	@Override
	public void reset() {
		super.reset();
		this.parser.setListener((RequestListener)null);
	}

	@Override
	public int getFieldCount() {
		return 3;
	}

	@Override
	public void clear() {
		super.clear();
		this.parser.clear();
	}

	@Override
	public void initProperties(DelimiterSet props) {
		props.setReleaseChar('+');
		props.setSegmentTerminator('\'');
		props.setElementSeparator(':');
		props.setSubelementSeparator('\u0000');
		props.setRepetitionSeparator('?');
		props.setDecimalMark('=');
	}

	@Override
	public String getCatalogName(Segment segment) {
		return "";
	}

	@Override
	public String getSchemaName(Segment segment) {
		return "";
	}

	@Override
	public String getColumnName(Segment segment) {
		return segment.getElementValue(0);
	}

	@Override
	public String getCellText(Segment segment) {
		RepeatingField messageIdField = segment.getElement(1);
		return messageIdField.getChildCount() > 0 ? messageIdField.getChild(0).getValue() : messageIdField.getText();
	}

	@Override
	public void populateRow(Segment segment) {
		if ("MHD".equals(segment.getSegmentName())) {
			RepeatingField messageIdField = segment.getElement(1);
			if (messageIdField.getChildCount() >= 2) {
				this.setToken(messageIdField.getChild(1).getValue());
			}
		}

	}

	@Override
	public String getProductName() {
		return "";
	}

	@Override
	public Segment openRow(TextPosition range, String value) throws SqlException {
		return this.parseInterchange(range, value);
	}

	@Override
	public SequenceSegment resolveType(String segmentName) {
		if ("STX".equals(segmentName)) {
			return this.stxSegment;
		} else if ("BAT".equals(segmentName)) {
			return this.batSegment;
		} else if ("EOB".equals(segmentName)) {
			return this.eobSegment;
		} else {
			return "END".equals(segmentName) ? this.endSegment : null;
		}
	}

	@Override
	public String getCellDisplay(Segment segment) {
		return "";
	}

	@Override
	public boolean supportsParameters() {
		return false;
	}

	@Override
	public void updateRow(Segment segment) {
		segment.setDefinition(this.resolveType("STX"));
	}

	@Override
	public void deleteRow(Segment segment) {
		segment.setDefinition(this.resolveType("BAT"));
	}

	@Override
	public void bindParameter(EdiTransactionDef param, String txt, Segment segment) {
		if (param != null) {
			EdiLoopItem paramSegment = (EdiLoopItem)param;
			segment.setDefinition(paramSegment.getSegmentDef(0));
		} else {
			segment.setSegmentName("MHD");
		}

	}

	@Override
	public void insertRow(Segment segment) {
	}

	private Segment parseInterchange(TextPosition range, String value) throws SqlException {
		if (!value.startsWith("STX")) {
			throw new SqlException(1099, "Could not locate STX segment. Make sure the Encoding set matches the document encoding.");
		} else {
			DelimiterSet delimiters = this.getProperties();
			this.parser.reset();
			this.parser.setDelimiters(delimiters);
			this.parser.setHandler(this.resolveType("STX"));
			this.parser.parse(range, value);
			this.parser.finish();
			return this.parser.getResult();
		}
	}

	private void configureSegment(String name, SequenceSegment segment) {
		segment.setTag(name);
		segment.setName(name);
		ElementGroup field = null;
		if ("STX".equals(name)) {
			segment.addCompositeElement("STX1", false);
			field = segment.getChildField(0);
			field.addElement(1, 0, -1, false);
			field.addElement(3, 1, 1, false);
			segment.addCompositeElement("STX2", false);
			field = segment.getChildField(1);
			field.addElement(3, 0, -1, true);
			field.addElement(3, 0, -1, true);
			segment.addCompositeElement("STX3", false);
			field = segment.getChildField(2);
			field.addElement(3, 0, -1, false);
			field.addElement(3, 0, -1, true);
			segment.addCompositeElement("STX4", false);
			field = segment.getChildField(3);
			field.addElement(5, 6, 6, false);
			field.addElement(6, 6, 6, true);
			segment.addSimpleElement("STX5", 3, 0, -1, false);
			segment.addSimpleElement("STX6", 3, 0, -1, true);
			segment.addSimpleElement("STX7", 3, 0, -1, true);
			segment.addSimpleElement("STX8", 3, 1, 1, true);
		} else {
			if (StringUtil3.equalsNullSafe(name, "BAT")) {
				;
			} else {
				if (StringUtil3.equalsNullSafe(name, "EOB")) {
					;
				} else {
					if (StringUtil3.equalsNullSafe(name, "END")) {
						segment.addSimpleElement("END1", 4, 1, 5);
					} else {
						;
					}
				}
			}

		}
	}
}
