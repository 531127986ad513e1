/*
 * Parses HL7 file, batch and message header segments (FHS, BHS, MSH) and holds definitions for
 * them and for the TXE, BTS and FTS segments. The constructor registers the six tag names and
 * builds each SequenceSegment field by field, with composite fields such as HD and TS expanded
 * into their components. openRow takes its delimiters from the header text itself (characters 3 to
 * 7), configures the TokenScanner with them, parses the rest of the segment and returns it with
 * the first two elements filled with the separator and encoding characters. segmentId records the
 * tag of the first header seen until clear, and supportsGroup depends on it. Several overrides
 * bind one of the shared definitions onto the segment they are given.
 */
package WelveVex;

class Hl7Parser extends EdiSyntax {
    /**
     * One scanner is reused for every header; openRow resets it before each parse.
     */
    private TokenScanner messageParser = new TokenScanner();
    private SequenceSegment fhsDefinition = new SequenceSegment();
    private SequenceSegment bhsDefinition = new SequenceSegment();
    private SequenceSegment mshDefinition = new SequenceSegment();
    private SequenceSegment txeDefinition = new SequenceSegment();
    private SequenceSegment btsDefinition = new SequenceSegment();
    private SequenceSegment ftsDefinition = new SequenceSegment();
    /**
     * Empty until the first openRow, then fixed to that header's tag until clear.
     */
    private String segmentId = "";

    public Hl7Parser() {
        initSegmentNames();
        initSegmentDefinitions();
    }

    @Override
    public void reset() {
        super.reset();
        // Removes any listener from the scanner after the base reset.
        messageParser.setListener((RequestListener)null);
    }

    @Override
    public int getFieldCount() {
        return 5;
    }

    @Override
    public void initProperties(DelimiterSet delims) {
        // These are the default delimiters; openRow replaces them with the characters found in
        // each header.
        delims.setSegmentTerminator('\r');
        delims.setReleaseChar('|');
        delims.setElementSeparator('^');
        delims.setSubelementSeparator('~');
        delims.setRepetitionSeparator('\\');
        delims.setComponentSeparator('&');
    }

    @Override
    public void clear() {
        super.clear();
        messageParser.clear();
        // Emptied so that the next openRow records a new first header tag.
        segmentId = "";
    }

    @Override
    public String getCatalogName(Segment parsed) {
        // Both this and getSchemaName return element 10 only when the segment has more than 10
        // elements, and the empty string otherwise.
        if (parsed.getElementCount() > 10) {
            return parsed.getElementValue(10);
        }
        return "";
    }

    @Override
    public String getSchemaName(Segment parsed) {
        if (parsed.getElementCount() > 10) {
            return parsed.getElementValue(10);
        }
        return "";
    }

    @Override
    public String getColumnName(Segment parsed) {
        // In the MSH definition order element 0 is MSH.1, so index 9 here is MSH.10, the message
        // control ID.
        return parsed.getElementValue(9);
    }

    @Override
    public String getCellDisplay(Segment parsed) {
        return "";
    }

    @Override
    public String getCellText(Segment parsed) {
        // Index 8 is MSH.9, the message type; with components "X" and "Y" the result is "X_Y",
        // with one component just "X", and with none the empty string.
        RepeatingField field = parsed.getElement(8);
        String s = "";
        if (field.getChildCount() > 0) {
            s = field.getChildText(0);
            if (field.getChildCount() > 1) {
                s = s + "_" + field.getChildText(1);
            }
        }
        return s;
    }

    @Override
    public void populateRow(Segment parsed) {
        if ("MSH".equals(parsed.getSegmentName())) {
            // MSH.12, the version ID, is element 11, so at least 12 elements are needed.
            if (parsed.getElementCount() < 12) {
                throw new ApiException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");
            }
            RepeatingField field = parsed.getElement(11);
            // The token is the first component when there is one, or else the whole field value.
            if (field.getChildCount() > 0) {
                setToken(field.getChildText(0));
            }
            else {
                setToken(field.currentValue());
            }
        }
    }

    @Override
    public boolean supportsUpdates() {
        return false;
    }

    @Override
    public boolean supportsGroup() {
        // True only when the first header seen since construction or clear was FHS.
        return "FHS".equals(segmentId);
    }

    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public boolean requiresQuoting(Segment parsed) {
        // True for any segment that has at least one element.
        return parsed.getElementCount() > 0;
    }

    @Override
    public boolean supportsParameters() {
        return false;
    }

    @Override
    protected void loadProperties(DelimiterSet delims) {
        // Fixes the terminator to '\r' before the base class loads the delimiters.
        delims.setSegmentTerminator('\r');
        super.loadProperties(delims);
    }

    @Override
    public Segment openRow(TextPosition rowNumber, String segmentTag) throws ApiException {
        // Only FHS, BHS or MSH may open a row; any other segment gives error 1003.
        if (!segmentTag.startsWith("FHS") && !segmentTag.startsWith("BHS") && !segmentTag.startsWith("MSH")) {
            throw new ApiException(1003, "Did not find MSH segment.");
        }
        // At least 10 characters are required: 3 for the tag, 5 for the delimiters at positions 3
        // to 7, and more after them.
        if (segmentTag.length() < 10) {
            throw new ApiException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");
        }
        DelimiterSet newDelims = new DelimiterSet();
        newDelims.copyFrom(getProperties());
        newDelims.setSegmentTerminator('\r');
        // The delimiters come from the text: in "MSH|^~\&|APP", '|' goes to setReleaseChar, '^' to
        // setElementSeparator, '~' to setSubelementSeparator, '\' to setRepetitionSeparator and
        // '&' to setComponentSeparator.
        newDelims.setReleaseChar(segmentTag.charAt(3));
        newDelims.setElementSeparator(segmentTag.charAt(4));
        newDelims.setSubelementSeparator(segmentTag.charAt(5));
        newDelims.setRepetitionSeparator(segmentTag.charAt(6));
        newDelims.setComponentSeparator(segmentTag.charAt(7));
        String segName = segmentTag.substring(0, 3);
        // Only the first header is recorded, so a later BHS or MSH does not change segmentId.
        if (segmentId.length() <= 0) {
            segmentId = segName;
        }
        messageParser.reset();
        messageParser.setDelimiters(newDelims);
        // resolveType cannot return null here because the tag was checked to be FHS, BHS or MSH.
        messageParser.setHandler(resolveType(segName));
        String s = segName + newDelims.getReleaseChar();
        String s2 = s + newDelims.getReleaseChar();
        // The delimiter characters are replaced by two copies of character 3; for "MSH|^~\&|APP"
        // the scanner receives "MSH|||APP", where the first two elements hold no text.
        String adjust = s2 + segmentTag.substring(8);
        messageParser.parse(rowNumber, adjust);
        messageParser.finish();
        // The delimiters found in this header are passed on through loadProperties once parsing is
        // done.
        loadProperties(newDelims);
        Segment msh = messageParser.getResult();
        // Elements 0 and 1 get the separator and the four encoding characters back, for example
        // "|" and "^~\&".
        msh.getElement(0).setCurrentValue("" + newDelims.getReleaseChar());
        msh.getElement(1).setCurrentValue("" + newDelims.getElementSeparator() + newDelims.getSubelementSeparator() + newDelims.getRepetitionSeparator() + newDelims.getComponentSeparator());
        return msh;
    }

    @Override
    public SequenceSegment resolveType(String segmentTag) {
        // Tags other than the six registered ones give null.
        if ("FHS".equals(segmentTag)) {
            return fhsDefinition;
        }
        if ("BHS".equals(segmentTag)) {
            return bhsDefinition;
        }
        if ("MSH".equals(segmentTag)) {
            return mshDefinition;
        }
        if ("TXE".equals(segmentTag)) {
            return txeDefinition;
        }
        if ("BTS".equals(segmentTag)) {
            return btsDefinition;
        }
        if ("FTS".equals(segmentTag)) {
            return ftsDefinition;
        }
        return null;
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public void updateRow(Segment parsed) {
        parsed.setDefinition(fhsDefinition);
    }

    @Override
    public void deleteRow(Segment parsed) {
        parsed.setDefinition(bhsDefinition);
    }

    @Override
    public void bindParameter(EdiTransactionDef paramTransaction, String internalName, Segment segment) {
        segment.setDefinition(mshDefinition);
        // mshDefinition is one shared instance, so the transaction set here applies to every
        // segment that uses it.
        mshDefinition.setTransaction(paramTransaction);
    }

    @Override
    public void writeParameterClause(EdiTransactionDef paramTransaction, Segment parsed, Segment writer, int ordinal) {
        writer.setDefinition(txeDefinition);
    }

    @Override
    public void writeColumnName(Segment parsed, Segment colsWriter, int nCols) {
        colsWriter.bindDefinition(btsDefinition);
    }

    @Override
    public void writeColumnValue(Segment parsed, Segment writer, int ordinal) {
        writer.bindDefinition(ftsDefinition);
    }

    @Override
    public void insertRow(Segment parsed) {
    }

    private void defineField(SequenceSegment def, String properName, int type, int minLength, int maxLength, boolean optional, String dataElementName) {
        def.addSimpleElement(properName, type, minLength, maxLength, optional, dataElementName);
        // When isRetryOnFailure is true, the definition just added (the last index) is registered
        // under its data element name, with 0 as the first argument for fields.
        if (isRetryOnFailure()) {
            DataElementNames.register(0, (SchemaSimpleType)def.getElementDef(def.getElementDefCount() - 1), dataElementName);
        }
    }

    private void defineComponent(ElementGroup compositeDef, int type, int minLen, int maxLen, boolean optional, String dataElementName) {
        compositeDef.addNamedElement(type, minLen, maxLen, optional, dataElementName);
        // Components register the same way, with 1 as the first argument.
        if (isRetryOnFailure()) {
            DataElementNames.register(1, (SchemaSimpleType)compositeDef.getChild(compositeDef.getChildCount() - 1), dataElementName);
        }
    }

    private void defineComplexField(SequenceSegment def, String properName, boolean optional, String dataElementName, String type) {
        def.addCompositeElement(type, optional, dataElementName);
        // The new composite is fetched by the last index, so it must be taken right after
        // addCompositeElement.
        ElementGroup compositeDef = def.getChildField(def.getElementDefCount() - 1);
        // The type string selects the component list; an unknown type leaves the composite without
        // components, and the name is set last in every case.
        if (StringUtil3.equalsNullSafe(type, "HD")) {
            defineComponent(compositeDef, 3, 1, 20, false, "Namespace ID");
            defineComponent(compositeDef, 3, 1, 199, true, "Universal ID");
            defineComponent(compositeDef, 3, 1, 6, true, "Universal ID Type");
        }
        else if (StringUtil3.equalsNullSafe(type, "TS")) {
            defineComponent(compositeDef, 6, 1, 24, false, "Time");
            defineComponent(compositeDef, 1, 1, 1, true, "Degree Of Precision");
        }
        else if (StringUtil3.equalsNullSafe(type, "MSG")) {
            defineComponent(compositeDef, 1, 1, 3, false, "Message Code");
            defineComponent(compositeDef, 1, 0, 3, false, "Trigger Event");
            defineComponent(compositeDef, 1, 1, 7, true, "Message Structure");
        }
        else if (StringUtil3.equalsNullSafe(type, "PT")) {
            defineComponent(compositeDef, 1, 1, 3, false, "Processing Id");
            defineComponent(compositeDef, 1, 1, 3, true, "Processing Mode");
        }
        else if (StringUtil3.equalsNullSafe(type, "VID")) {
            defineComponent(compositeDef, 1, 1, 8, false, "Version ID");
        }
        else if (StringUtil3.equalsNullSafe(type, "CDE")) {
            defineComponent(compositeDef, 1, 1, 20, false, "Identifier");
            defineComponent(compositeDef, 1, 1, 199, true, "Text");
            defineComponent(compositeDef, 1, 1, 20, true, "Name Of Coding System");
            defineComponent(compositeDef, 1, 1, 20, true, "Alternate Identifier");
            defineComponent(compositeDef, 1, 1, 199, true, "Alternate Text");
            defineComponent(compositeDef, 1, 1, 20, true, "Name Of Alternate Coding System\n");
        }
        compositeDef.setName(properName);
    }

    private void initSegmentNames() {
        // Fills the inherited settings array with the six tags handled here.
        settings = new String[] { "FHS", "BHS", "MSH", "TXE", "BTS", "FTS" };
    }

    private void initSegmentDefinitions() {
        // Each definition is reset before it is refilled, so a second call does not append fields
        // twice.
        fhsDefinition.reset();
        bhsDefinition.reset();
        mshDefinition.reset();
        txeDefinition.reset();
        btsDefinition.reset();
        ftsDefinition.reset();
        registerSegment("FHS", fhsDefinition);
        registerSegment("BHS", bhsDefinition);
        registerSegment("MSH", mshDefinition);
        registerSegment("TXE", txeDefinition);
        registerSegment("BTS", btsDefinition);
        registerSegment("FTS", ftsDefinition);
    }

    private void registerSegment(String segmentTag, SequenceSegment def) {
        // The tag also serves as the definition name.
        def.setTag(segmentTag);
        def.setName(segmentTag);
        if (StringUtil3.equalsNullSafe(segmentTag, "FHS")) {
            // FHS and BHS use the same 14-field layout and differ only in their labels.
            defineField(def, "FHS.1", 3, 1, 1, false, "File Field Separator");
            defineField(def, "FHS.2", 1, 4, 4, false, "File Encoding Characters");
            defineComplexField(def, "FHS.3", true, "File Sending Application", "HD");
            defineComplexField(def, "FHS.4", true, "File Sending Facility", "HD");
            defineComplexField(def, "FHS.5", true, "File Receiving Application", "HD");
            defineComplexField(def, "FHS.6", true, "File Receiving Facility", "HD");
            defineField(def, "FHS.7", 6, 1, 24, true, "File Creation Date/Time");
            defineField(def, "FHS.8", 1, 0, 40, true, "File Security");
            defineField(def, "FHS.9", 1, 0, 20, true, "File Name/ID");
            defineField(def, "FHS.10", 1, 0, 80, true, "File Header Comment");
            defineField(def, "FHS.11", 1, 0, 20, true, "File Control ID");
            defineField(def, "FHS.12", 1, 0, 20, true, "Reference File Control ID");
            defineComplexField(def, "FHS.13", true, "File Sending Network Address", "HD");
            defineComplexField(def, "FHS.14", true, "File Receiving Network Address", "HD");
        } else if (StringUtil3.equalsNullSafe(segmentTag, "BHS")) {
            defineField(def, "BHS.1", 3, 1, 1, false, "Batch Field Separator");
            defineField(def, "BHS.2", 1, 4, 4, false, "Batch Encoding Characters");
            defineComplexField(def, "BHS.3", true, "Batch Sending Application", "HD");
            defineComplexField(def, "BHS.4", true, "Batch Sending Facility", "HD");
            defineComplexField(def, "BHS.5", true, "Batch Receiving Application", "HD");
            defineComplexField(def, "BHS.6", true, "Batch Receiving Facility", "HD");
            defineField(def, "BHS.7", 6, 1, 24, true, "Batch Creation Date/Time");
            defineField(def, "BHS.8", 1, 0, 40, true, "Batch Security");
            defineField(def, "BHS.9", 1, 0, 20, true, "Batch Name/ID");
            defineField(def, "BHS.10", 1, 0, 80, true, "Batch Header Comment");
            defineField(def, "BHS.11", 1, 0, 20, true, "Batch Control ID");
            defineField(def, "BHS.12", 1, 0, 20, true, "Reference Batch Control ID");
            defineComplexField(def, "BHS.13", true, "Batch Sending Network Address", "HD");
            defineComplexField(def, "BHS.14", true, "Batch Receiving Network Address", "HD");
        } else if (StringUtil3.equalsNullSafe(segmentTag, "MSH")) {
            // MSH has 19 fields, and MSH.9, MSH.11 and MSH.12 are the composites that must be
            // present.
            defineField(def, "MSH.1", 3, 1, 1, false, "Field Separator");
            defineField(def, "MSH.2", 1, 4, 4, false, "Encoding Characters");
            defineComplexField(def, "MSH.3", true, "Sending Application", "HD");
            defineComplexField(def, "MSH.4", true, "Sending Facility", "HD");
            defineComplexField(def, "MSH.5", true, "Receiving Application", "HD");
            defineComplexField(def, "MSH.6", true, "Receiving Facility", "HD");
            defineComplexField(def, "MSH.7", true, "Date/Time Of Message", "TS");
            defineField(def, "MSH.8", 3, 0, 40, true, "Security");
            defineComplexField(def, "MSH.9", false, "Message Type", "MSG");
            defineField(def, "MSH.10", 3, 0, 20, false, "Message Control ID");
            defineComplexField(def, "MSH.11", false, "Processing ID", "PT");
            defineComplexField(def, "MSH.12", false, "Version ID", "VID");
            defineField(def, "MSH.13", 4, 0, 15, true, "Sequence Number");
            defineField(def, "MSH.14", 1, 0, 180, true, "Continuation Pointer");
            defineField(def, "MSH.15", 1, 0, 2, true, "Accept Acknowledgment Type");
            defineField(def, "MSH.16", 1, 0, 2, true, "Application Acknowledgment Type");
            defineField(def, "MSH.17", 1, 0, 2, true, "Country Code");
            defineField(def, "MSH.18", 1, 0, 6, true, "Character Set");
            defineComplexField(def, "MSH.19", true, "Principal Language Of Message", "CDE");
        }
        else if(StringUtil3.equalsNullSafe(segmentTag, "TXE")) {
            // The two TXE fields have no proper names, only data element names.
            defineField(def, "", 4, 1, 10, false, "Number of Included Segments");
            defineField(def, "", 4, 1, 5, false, "Number of Included Functional Groups");
        }
        else if(StringUtil3.equalsNullSafe(segmentTag, "BTS")) {
            // Every BTS and FTS field is required.
            defineField(def, "BTS.1", 4, 1, 10, false, "Batch Message Count");
            defineField(def, "BTS.2", 1, 1, 80, false, "Batch Comment");
            defineField(def, "BTS.3", 4, 1, 100, false, "Batch Totals");
        }
        else if(StringUtil3.equalsNullSafe(segmentTag, "FTS")) {
            defineField(def, "FTS.1", 4, 1, 10, false, "File Batch Count");
            defineField(def, "FTS.2", 1, 1, 80, false, "File Trailer Comment");
        }
    }
}
