/*
 * Supplies delimiter defaults, service-segment definitions and row hooks for EDIFACT-style
 * interchanges on top of EdiSyntax. The UNB, UNG, UNE and UNZ definitions are built in two sets,
 * and resolveType hands out one set or the other by syntaxVersion, which parseUnb reads from the
 * UNB text before it picks a definition. A UNA line passed to openRow only rewrites the shared
 * DelimiterSet and yields no row, while getProductName writes that set back out in the positions
 * parseUnaString reads. populateRow and bindParameter move a message token between UNH and the
 * inherited token in opposite directions.
 */
package WelveVex;

class EdifactSyntax extends EdiSyntax {
    private int syntaxVersion;
    private String syntaxId;
    /**
     * Reused for every UNB line; parseUnb resets it and gives it the current delimiters and
     * definition before each parse.
     */
    private TokenScanner interchange = new TokenScanner();
    /**
     * The *Legacy set is built by defineSegmentLinks and handed out while syntaxVersion is below
     * 4; the *Current set is built by defineSegment and used from 4 up.
     */
    private SequenceSegment unbSegmentLegacy = new SequenceSegment();
    private SequenceSegment ungSegmentLegacy = new SequenceSegment();
    private SequenceSegment uneSegmentLegacy = new SequenceSegment();
    private SequenceSegment unzSegmentLegacy = new SequenceSegment();
    private SequenceSegment unbSegmentCurrent = new SequenceSegment();
    private SequenceSegment ungSegmentCurrent = new SequenceSegment();
    private SequenceSegment uneSegmentCurrent = new SequenceSegment();
    private SequenceSegment unzSegmentCurrent = new SequenceSegment();

    /**
     * Starts at version 1, so resolveType hands out the *Legacy definitions until a UNB line says
     * otherwise.
     */
    public EdifactSyntax() {
        this.syntaxVersion = 1;
        this.syntaxId = "UN";
        this.interchange.setListener(null);
        initSegmentNames();
        initSegments();
    }

    @Override
    public void reset() {
        // Only the version goes back to 1; syntaxId keeps its value here, whereas clear also
        // restores "UN".
        this.syntaxVersion = 1;
        super.reset();
        this.interchange.setListener(null);
    }

    @Override
    public int getFieldCount() {
        return 1;
    }

    public int getSyntaxVersion() {
        return this.syntaxVersion;
    }

    public void setSyntaxVersion(int value) {
        this.syntaxVersion = value;
    }

    public String getSyntaxId() {
        return this.syntaxId;
    }

    public void setSyntaxId(String value) {
        this.syntaxId = value;
    }

    @Override
    protected void loadProperties(DelimiterSet delims) {
        // Normalises the subelement separator before the superclass reads the set: a space becomes
        // 0, and any other character is kept.
        writeSeparatorChar(delims, delims.getSubelementSeparator());
        super.loadProperties(delims);
    }

    @Override
    public void setRetryOnFailure(boolean value) {
        // Rebuilds every definition only when the flag changes, because the two add helpers
        // register element names only while it is on; the flag is set first so the rebuild sees
        // the new value.
        if (value != isRetryOnFailure()) {
            super.setRetryOnFailure(value);
            initSegments();
        }
    }

    @Override
    public void initProperties(DelimiterSet delims) {
        // Defaults used until a UNA line replaces them; getProductName renders them as
        // "UNA:+.?*'".
        delims.setReleaseChar('+');
        delims.setSegmentTerminator('\'');
        delims.setElementSeparator(':');
        delims.setSubelementSeparator('*');
        delims.setRepetitionSeparator('?');
    }

    @Override
    public String getCatalogName(Segment seg) {
        // Catalog and schema names both come from element 4 of the segment.
        return seg.getElementValue(4);
    }

    @Override
    public String getSchemaName(Segment seg) {
        return seg.getElementValue(4);
    }

    @Override
    public String getColumnName(Segment seg) {
        return seg.getElementValue(0);
    }

    @Override
    public String getCellText(Segment seg) {
        // For a composite element 1, the first component's value is returned; otherwise the
        // element's whole text is returned.
        RepeatingField elem = seg.getElement(1);
        if (elem.getChildCount() > 0) {
            return elem.getChild(0).getValue();
        }
        return elem.getText();
    }

    @Override
    public void clear() {
        this.syntaxVersion = 1;
        this.syntaxId = "UN";
        super.clear();
        this.interchange.clear();
    }

    @Override
    public void populateRow(Segment seg) {
        // Only UNH changes the token: with "D" and "96A" as components 1 and 2 of element 1 the
        // token becomes "D96A", with just two components it is component 1 alone, and with fewer
        // it stays as it was.
        if ("UNH".equals(seg.getSegmentName())) {
            RepeatingField elem = seg.getElement(1);
            int count = elem.getChildCount();
            if (count >= 2) {
                String token = elem.getChild(1).getValue();
                if (count >= 3) {
                    token = token + elem.getChild(2).getValue();
                }
                setToken(token);
            }
        }
    }

    @Override
    public SequenceSegment resolveType(String segmentName) {
        // Only the four service names resolve, and any other name gives null; e.g. at version 3,
        // "UNB" gives unbSegmentLegacy.
        if ("UNB".equals(segmentName)) {
            return this.syntaxVersion < 4 ? this.unbSegmentLegacy : this.unbSegmentCurrent;
        }
        if ("UNG".equals(segmentName)) {
            return this.syntaxVersion < 4 ? this.ungSegmentLegacy : this.ungSegmentCurrent;
        }
        if ("UNE".equals(segmentName)) {
            return this.syntaxVersion < 4 ? this.uneSegmentLegacy : this.uneSegmentCurrent;
        }
        if ("UNZ".equals(segmentName)) {
            return this.syntaxVersion < 4 ? this.unzSegmentLegacy : this.unzSegmentCurrent;
        }
        return null;
    }

    @Override
    public Segment openRow(TextPosition pair, String segmentName) throws SqlException {
        // A UNA line only updates delimiters and returns null; every other line is taken as UNB,
        // and parseUnb throws if it is not one.
        if (segmentName.startsWith("UNA")) {
            return parseUna(pair, segmentName);
        }
        return parseUnb(pair, segmentName);
    }

    @Override
    public String getProductName() {
        // Builds "UNA", element separator, release, a fixed '.', repetition, subelement (a space
        // when 0) and the terminator only when non-zero; with the defaults this gives "UNA:+.?*'",
        // which parseUnaString reads back into the same set.
        DelimiterSet delims = getProperties();
        String header = (("UNA" + delims.getElementSeparator()) + delims.getReleaseChar()) + '.';
        String header2 = (header + delims.getRepetitionSeparator()) + unaCharOrSpace(delims);
        char terminator = delims.getSegmentTerminator();
        if (terminator != 0) {
            header2 = header2 + terminator;
        }
        return header2;
    }

    @Override
    public void updateRow(Segment seg) {
        // Applies the UNB definition for the current version; deleteRow does the same with UNG.
        seg.setDefinition(resolveType("UNB"));
    }

    @Override
    public void deleteRow(Segment seg) {
        seg.setDefinition(resolveType("UNG"));
    }

    @Override
    public void bindParameter(EdiTransactionDef trans, String tranId, Segment seg) {
        EdiLoopItem segDef;
        // With a transaction, trans is cast to EdiLoopItem and its first segment definition is
        // applied; without one, only the name UNH is set.
        if (trans != null) {
            segDef = (EdiLoopItem) trans;
            seg.setDefinition(segDef.getSegmentDef(0));
        } else {
            seg.setSegmentName("UNH");
        }
        // tranId goes to component 0, then the token is split the reverse way from populateRow:
        // "D96A" gives "D" at component 1 and "96A" at component 2. A token of one to three
        // characters fills only component 1, and characters after the fourth are dropped.
        seg.setComponentValue(1, 0, tranId);
        String token = getToken();
        if (token != null && token.length() >= 1) {
            seg.setComponentValue(1, 1, token.substring(0, 1));
        }
        if (token != null && token.length() >= 4) {
            seg.setComponentValue(1, 2, token.substring(1, 4));
        }
        seg.setComponentValue(1, 3, getSyntaxId());
    }

    @Override
    public void insertRow(Segment seg) {
        // The control number is element 4 for segments matching the first two settings entries and
        // element 0 for the third; any other segment passes unchecked.
        if (matchesSetting0(seg.getSegmentName())) {
            if (!seg.hasValue(4)) {
                throw StringUtil3.missingFieldValueError(seg.getDisplayName(), "Control Number");
            }
        } else if (matchesSetting1(seg.getSegmentName())) {
            if (!seg.hasValue(4)) {
                throw StringUtil3.missingFieldValueError(seg.getDisplayName(), "Control Number");
            }
        } else if (matchesSetting2(seg.getSegmentName()) && !seg.hasValue(0)) {
            throw StringUtil3.missingFieldValueError(seg.getDisplayName(), "Control Number");
        }
    }

    private Segment parseUna(TextPosition pair, String input) throws SqlException {
        // parseUnaString reads the positions and loadProperties applies them; no segment is
        // produced, so null goes back to openRow.
        DelimiterSet delims = getProperties();
        parseUnaString(input, delims);
        loadProperties(delims);
        return null;
    }

    private Segment parseUnb(TextPosition pair, String input) throws SqlException {
        if (!input.startsWith("UNB")) {
            throw new SqlException(1099,
                    "Could not locate UNB segment. Make sure the Encoding set matches the document encoding.");
        }
        // the syntax version follows the first element separator
        int startVerIndex = input.indexOf(getProperties().getElementSeparator()) + 1;
        // If the separator is missing, indexOf gives -1, so the leading 'U' is the character
        // parsed.
        this.syntaxVersion = StringUtil3.parseInt(input.substring(startVerIndex, startVerIndex + 1));
        // The version must be set before resolveType below, which picks the definition by it; the
        // scanner is then reset, given delimiters and definition, run over the line and finished
        // before its result is taken.
        this.interchange.reset();
        this.interchange.setDelimiters(getProperties());
        this.interchange.setHandler(resolveType("UNB"));
        this.interchange.parse(pair, input);
        this.interchange.finish();
        return this.interchange.getResult();
    }

    private void defineSegment(String segmentName, SequenceSegment segType) {
        // Starts from the base layout, then appends two components to each of the first three UNB
        // composites and changes the date component of UNB4 and UNG4 from exactly 6 to exactly 8
        // characters.
        defineSegmentElements(segmentName, segType);
        if ("UNB".equals(segmentName)) {
            ElementGroup elem = segType.getChildField(0);
            addCompositeElement(elem, 1, 1, 6, true, "Service code list directory version number");
            addCompositeElement(elem, 3, 1, 3, true, "Character encoding, coded");
            ElementGroup elem2 = segType.getChildField(1);
            addCompositeElement(elem2, 3, 1, 35, true, "Interchange sender internal identification");
            addCompositeElement(elem2, 3, 1, 35, true, "Interchange sender internal sub-identification");
            ElementGroup elem3 = segType.getChildField(2);
            addCompositeElement(elem3, 3, 1, 35, true, "Interchange recipient internal identification");
            addCompositeElement(elem3, 3, 1, 35, true, "Interchange recipient internal sub-identification");
            SchemaSimpleType dateType = (SchemaSimpleType) segType.getChildField(3).getChild(0);
            dateType.setMinLength(8);
            dateType.setMaxLength(8);
        } else if ("UNG".equals(segmentName)) {
            SchemaSimpleType dateType = (SchemaSimpleType) segType.getChildField(3).getChild(0);
            dateType.setMinLength(8);
            dateType.setMaxLength(8);
        }
    }

    private void defineSegmentLinks(String segmentName, SequenceSegment segType) {
        // Base layout plus one routing-address component of up to 14 characters at the end of UNB2
        // and UNB3; UNG, UNE and UNZ keep the base layout.
        defineSegmentElements(segmentName, segType);
        if ("UNB".equals(segmentName)) {
            addCompositeElement(segType.getChildField(1), 3, 1, 14, true, "Address for reverse routing");
            addCompositeElement(segType.getChildField(2), 3, 1, 14, true, "Routing address");
        }
    }

    private void defineSegmentElements(String segmentName, SequenceSegment segType) {
        // getChildField counts simple elements too, so UNB6 is field 5 after the simple UNB5 at 4,
        // and UNG7 is field 6; inserting an element before them would shift these indexes.
        segType.setName(segmentName);
        segType.setTag(segmentName);
        if ("UNB".equals(segmentName)) {
            segType.addCompositeElement("UNB1", false, "SYNTAX IDENTIFIER");
            ElementGroup elem = segType.getChildField(0);
            addCompositeElement(elem, 1, 4, 4, false, "Syntax identifier");
            addCompositeElement(elem, 3, 1, 1, false, "Syntax version number");
            segType.addCompositeElement("UNB2", false, "INTERCHANGE SENDER");
            ElementGroup elem2 = segType.getChildField(1);
            addCompositeElement(elem2, 3, 1, 35, false, "Interchange sender identification");
            addCompositeElement(elem2, 3, 1, 4, true, "Identification code qualifier");
            segType.addCompositeElement("UNB3", false, "INTERCHANGE RECIPIENT");
            ElementGroup elem3 = segType.getChildField(2);
            addCompositeElement(elem3, 3, 1, 35, false, "Interchange recipient identification");
            addCompositeElement(elem3, 3, 1, 4, true, "Identification code qualifier");
            segType.addCompositeElement("UNB4", false, "DATE AND TIME OF PREPARATION");
            ElementGroup elem4 = segType.getChildField(3);
            addCompositeElement(elem4, 5, 6, 6, false, "Date");
            addCompositeElement(elem4, 6, 4, 4, false, "Time");
            addSegmentElement(segType, "UNB5", 3, 1, 35, false, "Interchange control reference");
            segType.addCompositeElement("UNB6", true, "RECIPIENT'S REFERENCE/PASSWORD DETAILS");
            ElementGroup elem5 = segType.getChildField(5);
            addCompositeElement(elem5, 3, 1, 14, true, "Recipient reference/password");
            addCompositeElement(elem5, 3, 2, 2, true, "Recipient reference/password qualifier");
            addSegmentElement(segType, "UNB7", 3, 1, 14, true, "Application reference");
            addSegmentElement(segType, "UNB8", 3, 0, 1, true, "Processing priority code");
            addSegmentElement(segType, "UNB9", 4, 0, 1, true, "Acknowledgement request");
            addSegmentElement(segType, "UNB10", 3, 0, 35, true, "Interchange agreement identifier");
            addSegmentElement(segType, "UNB11", 4, 0, 1, true, "Test indicator");
        } else if ("UNG".equals(segmentName)) {
            addSegmentElement(segType, "UNG1", 3, 1, 6, false, "Message group identification");
            segType.addCompositeElement("UNG2", false, "APPLICATION SENDER IDENTIFICATION");
            ElementGroup elem6 = segType.getChildField(1);
            addCompositeElement(elem6, 3, 1, 35, false, "Application sender identification");
            addCompositeElement(elem6, 3, 1, 4, true, "Identification code qualifier");
            segType.addCompositeElement("UNG3", false, "APPLICATION RECIPIENT IDENTIFICATION");
            ElementGroup elem7 = segType.getChildField(2);
            addCompositeElement(elem7, 3, 1, 35, false, "Application recipient identification");
            addCompositeElement(elem7, 3, 1, 4, true, "Identification code qualifier");
            segType.addCompositeElement("UNG4", false, "DATE AND TIME OF PREPARATION");
            ElementGroup elem8 = segType.getChildField(3);
            addCompositeElement(elem8, 5, 6, 6, false, "Date");
            addCompositeElement(elem8, 6, 4, 4, false, "Time");
            addSegmentElement(segType, "UNG5", 3, 1, 14, false, "Group reference number");
            addSegmentElement(segType, "UNG6", 3, 1, 3, true, "Controlling agency, coded");
            segType.addCompositeElement("UNG7", true, "MESSAGE VERSION");
            ElementGroup elem9 = segType.getChildField(6);
            addCompositeElement(elem9, 3, 1, 3, false, "Message version number");
            addCompositeElement(elem9, 3, 1, 3, false, "Message release number");
            addCompositeElement(elem9, 3, 1, 6, true, "Association assigned code");
            addSegmentElement(segType, "UNG8", 3, 1, 14, true, "Application password");
        } else if ("UNE".equals(segmentName)) {
            addSegmentElement(segType, "UNE1", 4, 1, 6, false, "Group control count");
            addSegmentElement(segType, "UNE2", 3, 1, 14, false, "Group reference number");
        } else if ("UNZ".equals(segmentName)) {
            addSegmentElement(segType, "UNZ1", 4, 1, 6, false, "Interchange control count");
            addSegmentElement(segType, "UNZ2", 3, 1, 14, false, "Interchange control reference");
        }
    }

    private void addSegmentElement(SequenceSegment segType, String id, int type, int minLength, int maxLength, boolean optional, String name) {
        // The new element is the last one, so its definition is read at count - 1 and registered
        // under its description, only while retry-on-failure is on.
        segType.addSimpleElement(id, type, minLength, maxLength, optional, name);
        if (isRetryOnFailure()) {
            DataElementNames.register(1, (SchemaSimpleType) segType.getElementDef(segType.getElementDefCount() - 1), name);
        }
    }

    private void addCompositeElement(ElementGroup segType, int type, int minLength, int maxLength, boolean optional, String name) {
        // Same as addSegmentElement, but for a component appended to a composite.
        segType.addNamedElement(type, minLength, maxLength, optional, name);
        if (isRetryOnFailure()) {
            DataElementNames.register(1, (SchemaSimpleType) segType.getChild(segType.getChildCount() - 1), name);
        }
    }

    private void initSegmentNames() {
        // settings lists the six service segment names in this order.
        this.settings = new String[]{"UNB", "UNG", "UNH", "UNT", "UNE", "UNZ"};
    }

    private void initSegments() {
        // Each definition is reset before it is rebuilt, as setRetryOnFailure calls this again on
        // objects that already hold elements.
        this.unbSegmentLegacy.reset();
        this.ungSegmentLegacy.reset();
        this.uneSegmentLegacy.reset();
        this.unzSegmentLegacy.reset();
        this.unbSegmentCurrent.reset();
        this.ungSegmentCurrent.reset();
        this.uneSegmentCurrent.reset();
        this.unzSegmentCurrent.reset();
        defineSegmentLinks("UNB", this.unbSegmentLegacy);
        defineSegmentLinks("UNG", this.ungSegmentLegacy);
        defineSegmentLinks("UNE", this.uneSegmentLegacy);
        defineSegmentLinks("UNZ", this.unzSegmentLegacy);
        defineSegment("UNB", this.unbSegmentCurrent);
        defineSegment("UNG", this.ungSegmentCurrent);
        defineSegment("UNE", this.uneSegmentCurrent);
        defineSegment("UNZ", this.unzSegmentCurrent);
    }

    private static char unaCharOrSpace(DelimiterSet delims) {
        // Reverse of writeSeparatorChar: a stored 0 is written as a space, so the UNA line keeps
        // its fixed width.
        return delims.getSubelementSeparator() == 0 ? ' ' : delims.getSubelementSeparator();
    }

    private static void writeSeparatorChar(DelimiterSet delims, char value) {
        if (value != ' ') {
            delims.setSubelementSeparator(value);
        } else {
            delims.setSubelementSeparator((char) 0);
        }
    }

    public static void parseUnaString(String str, DelimiterSet delims) {
        // Reads fixed positions after "UNA": 3 element separator, 4 release, 6 repetition, 7
        // subelement and 8 terminator. Position 5 is skipped, and the string needs at least 8
        // characters.
        int index = 3 + 1;
        delims.setElementSeparator(str.charAt(3));
        int index2 = index + 1;
        delims.setReleaseChar(str.charAt(index));
        int index3 = index2 + 1;
        int idx = index3 + 1;
        delims.setRepetitionSeparator(str.charAt(index3));
        writeSeparatorChar(delims, str.charAt(idx));
        char segTerm = 0;
        int idx2 = idx + 1;
        // The terminator is optional; when it is absent, or is CR or LF, 0 is stored.
        if (str.length() > idx2) {
            segTerm = str.charAt(idx2);
            if (segTerm == 13 || segTerm == 10) {
                segTerm = 0;
            }
        }
        delims.setSegmentTerminator(segTerm);
    }
}
