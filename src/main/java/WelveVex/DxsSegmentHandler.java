package WelveVex;

class DxsSegmentHandler extends EdiSyntax {
    private TokenScanner parser = new TokenScanner();
    private SequenceSegment dxsDefinition = new SequenceSegment();
    private SequenceSegment dxeDefinition = new SequenceSegment();

    public DxsSegmentHandler() {
        initSegmentTags();
        initDefinitions();
    }

    @Override
    public int getFieldCount() {
        return 7;
    }

    @Override
    public void initProperties(DelimiterSet params) {
        params.setReleaseChar('*');
        params.setSegmentTerminator('~');
        params.setElementSeparator('>');
        params.setSubelementSeparator('^');
        params.setRepetitionSeparator('\u0000');
    }

    @Override
    public void clear() {
        super.clear();
        this.parser.clear();
    }

    @Override
    public String getCatalogName(Segment segment) {
        return segment.getElementValue(3);
    }

    @Override
    public String getSchemaName(Segment segment) {
        return "";
    }

    @Override
    public String getColumnName(Segment segment) {
        return segment.getElementValue(1);
    }

    @Override
    public String getCellText(Segment segment) {
        return segment.getElementValue(0);
    }

    @Override
    public void populateRow(Segment segment) {
        String counterValue;
        if ("DXS".equals(segment.getSegmentName())) {
            if (segment.getElementCount() < 6) {
                throw new ApiException(1102, "Invalid segment: Missing elements in DXS or DXS too short.");
            }
            for (int i = 0; i < segment.getElementCount(); i++) {
                RepeatingField element = segment.getElement(i);
                SchemaSimpleType elementDef = (SchemaSimpleType) element.getSchema();
                if (elementDef == null) continue;
                counterValue = element.currentValue();
                if (counterValue.length() > elementDef.getMaxLength()) {
                    String message = "Value for field " + elementDef.getName() + " has length (" + counterValue.length() + ") outside of range [" + elementDef.getMinLength() + "," + elementDef.getMaxLength() + "].";
                    throw new ApiException(1099, message);
                }
            }
            if (!segment.getElement(1).currentValue().equals("DX")) {
                throw new ApiException(1106, "DXS02 should be 'DX'.");
            }
            counterValue = segment.getElement(5).currentValue();
            if (!counterValue.equals("P") && !counterValue.equals("T")) {
                throw new ApiException(1107, "DXS06 should be 'P' or 'T'.");
            }
        }
    }

    @Override
    public boolean supportsUpdates() {
        String version = getToken();
        if (StringUtil3.isEmpty(version)) {
            return false;
        }
        int intVersion = StringUtil3.parseInt(version);
        return intVersion >= 402;
    }

    @Override
    public Segment openRow(TextPosition lineNumber, String segmentData) throws ApiException {
        if (!segmentData.startsWith("DXS")) {
            throw new ApiException(1003, "Did not find DXS segment");
        }
        char releaseChar = segmentData.charAt(3);
        DelimiterSet parserProps = new DelimiterSet();
        char terminator = segmentData.charAt(segmentData.length() - 1);
        parserProps.copyFrom(this.getProperties());
        parserProps.setReleaseChar(releaseChar);
        parserProps.setSegmentTerminator(terminator);
        parserProps.setElementSeparator('\u0000');
        parserProps.setSubelementSeparator('\u0000');
        SequenceSegment handler = this.resolveType("DXS");
        this.parser.reset();
        this.parser.setDelimiters(parserProps);
        this.parser.setHandler(handler);
        this.parser.parse(lineNumber, segmentData);
        this.parser.finish();
        Segment parsedSegment = this.parser.getResult();
        if (parsedSegment.getElementCount() >= 2) {
            String part = parsedSegment.getElement(2).currentValue();
            if (part.endsWith("UCS")) {
                String token = part.substring(0, part.length() - 3);
                if (token.endsWith("0")) {
                    token = token.substring(0, token.length() - 1);
                }
                this.setToken(token);
            }
        }
        this.loadProperties(parserProps);
        return parsedSegment;
    }

    @Override
    public SequenceSegment resolveType(String segmentName) {
        if ("DXS".equals(segmentName)) {
            return this.dxsDefinition;
        }
        if ("DXE".equals(segmentName)) {
            return this.dxeDefinition;
        }
        return null;
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public void updateRow(Segment segment) {
        segment.setDefinition(this.resolveType("DXS"));
    }

    @Override
    public void deleteRow(Segment segment) {
    }

    @Override
    public void writeColumnValue(Segment edi, Segment script, int paramIdx) {
        super.writeColumnValue(edi, script, paramIdx);
        String temp = script.getElementValue(0);
        script.setElementValue(0, script.getElementValue(1));
        script.setElementValue(1, temp);
    }

    @Override
    public void bindParameter(EdiTransactionDef segment, String rowName, Segment transaction) {
        if (segment != null) {
            transaction.setDefinition(((EdiLoopItem)segment).getSegmentDef(0));
        } else {
            transaction.setSegmentName("ST");
        }
        transaction.setElementValue(0, rowName);
    }

    @Override
    public void insertRow(Segment streamName) {
        if (this.matchesSetting0(streamName.getSegmentName())) {
            if (!streamName.hasValue(3)) {
                throw StringUtil3.missingFieldValueError(streamName.getDisplayName(), "Control Number");
            }
        } else if (this.matchesSetting2(streamName.getSegmentName()) && !streamName.hasValue(1)) {
            throw StringUtil3.missingFieldValueError(streamName.getDisplayName(), "Control Number");
        }
    }

    private void defineSegment(String segmentName, SequenceSegment segment) {
        segment.setName(segmentName);
        segment.setTag(segmentName);
        if (StringUtil3.equalsNullSafe(segmentName, "DXS")) {
            this.addElementDefinition(segment, "DXS01", 3, 1, 10, false, "Communications ID");
            this.addElementDefinition(segment, "DXS02", 1, 2, 2, false, "Functional Identifier Code");
            this.addElementDefinition(segment, "DXS03", 3, 1, 12, false, "Version/Release/Industry Identifier Code");
            this.addElementDefinition(segment, "DXS04", 0, 1, 5, false, "Transmission Control Number");
            this.addElementDefinition(segment, "DXS05", 3, 1, 10, true, "Communications ID");
            this.addElementDefinition(segment, "DXS06", 1, 1, 1, true, "Test Indicator");
        } else if (StringUtil3.equalsNullSafe(segmentName, "DXE")) {
            this.addElementDefinition(segment, "DXE01", 4, 1, 5, false, "Transmission Control Number");
            this.addElementDefinition(segment, "DXE02", 4, 1, 6, false, "Number of Transaction Sets Included");
        }
    }

    private void addElementDefinition(SequenceSegment segment, String name, int type, int minLength, int maxLength, boolean optional, String description) {
        segment.addSimpleElement(name, type, minLength, maxLength, optional, description);
    }

    private void initSegmentTags() {
        this.settings = new String[]{"DXS", "", "ST", "SE", "", "DXE"};
    }

    private void initDefinitions() {
        this.dxsDefinition.reset();
        this.dxeDefinition.reset();
        this.defineSegment("DXS", this.dxsDefinition);
        this.defineSegment("DXE", this.dxeDefinition);
    }
}
