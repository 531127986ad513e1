/*
 * Configures the shared EDI syntax for X12 interchanges. It sets default delimiters, keeps element
 * specs for the ISA, GS, GE and IEA envelope segments, and reads the actual delimiters from the
 * ISA header. openRow parses the header with provisional settings to find the separators and
 * version token. populateRow checks GS and ISA contents, insertRow requires control numbers, and
 * updateRow and deleteRow refill envelope fields from current settings. initSpecs rebuilds the
 * four specs, and setRetryOnFailure reruns it because addElement registers element names only
 * while retry is on.
 */
package WelveVex;

class X12Parser extends EdiSyntax
{
    public X12Parser()
    {
        useRepetitionSeparator = false;
        validateFieldLengths = true;
        allowShortFields = false;
        keepSpaceDelimiter = true;
        initSegmentNames();
        initSpecs();
    }

    /**
     * Same defaults as the no-argument constructor except that the repetition-separator flag comes
     * from the caller.
     */
    public X12Parser( boolean useRepetitionSeparator )
    {
        this.useRepetitionSeparator = useRepetitionSeparator;
        validateFieldLengths = true;
        allowShortFields = false;
        keepSpaceDelimiter = true;
        initSegmentNames();
        initSpecs();
    }

    public void setUseRepetitionSeparator( boolean flag )
    {
        useRepetitionSeparator = flag;
    }

    public void setValidateFieldLengths( boolean flag )
    {
        validateFieldLengths = flag;
    }

    public void setAllowShortFields( boolean flag )
    {
        allowShortFields = flag;
    }

    public void setKeepSpaceDelimiter( boolean keep )
    {
        keepSpaceDelimiter = keep;
    }

    @Override
    public void setRetryOnFailure( boolean retry )
    {
        // The specs are rebuilt only when the setting actually changes, since name registration in
        // addElement depends on it.
        if ( retry != isRetryOnFailure() )
        {
            super.setRetryOnFailure( retry );
            initSpecs();
        }
    }

    @Override
    public int getFieldCount() { return 0; }

    @Override
    public void initProperties( DelimiterSet props )
    {
        // These are defaults only; openRow replaces the release char, terminator and separators
        // with values read from each ISA header.
        props.setReleaseChar( '*' );
        props.setSegmentTerminator( '~' );
        props.setElementSeparator( '>' );
        props.setSubelementSeparator( '^' );
        props.setRepetitionSeparator( (char) 0 );
    }

    @Override
    public void clear()
    {
        // Restores the constructor defaults for three flags; validateFieldLengths keeps its
        // current value.
        super.clear();
        segmentParser.clear();
        useRepetitionSeparator = false;
        allowShortFields = false;
        keepSpaceDelimiter = true;
    }

    @Override
    public String getCatalogName(Segment segment)
    {
        // Element indexes are zero-based: laid out by isaSpec, index 12 is ISA13, the control
        // number that insertRow also requires.
        return segment.getElementValue( 12 );
    }

    @Override
    public String getSchemaName( Segment segment )
    {
        // Laid out by gsSpec, index 5 is GS06, the group control number.
        return segment.getElementValue( 5 );
    }

    @Override
    public String getColumnName( Segment segment )
    {
        return segment.getElementValue( 1 );
    }

    @Override
    public String getCellText( Segment segment )
    {
        return segment.getElementValue( 0 );
    }

    @Override
    public void populateRow(Segment row)
    {
        String segName = row.getSegmentName();
        if ( "GS".equals( segName ) )
        {
            // GS needs more than 7 elements so that index 7, GS08, exists; its value becomes the
            // token that supportsUpdates parses.
            if ( row.getElementCount() > 7 )
            {
                setToken( row.getElement( 7 ).currentValue() );
            }
            else
            {
                throw new ApiException( 1101, "Invalid segment: Missing elements in GS. Cannot parse version value." );
            }
        }
        else if ( "ISA".equals( segName ) )
        {
            // validate isa
            if ( row.getElementCount() >= 16 )
            {
                // run field length validation if applicable
                if ( validateFieldLengths )
                {
                    // Each element with a simple-type schema is checked. A value longer than the
                    // maximum always fails, and a shorter one fails unless allowShortFields is
                    // set. For example, ISA13 is defined as 9 to 9, so a 5-character value fails
                    // only when short fields are not allowed, while a 10-character value always
                    // fails.
                    for ( int i = 0; i < row.getElementCount(); i++  )
                    {
                        RepeatingField field = row.getElement( i );
                        SchemaSimpleType def = (SchemaSimpleType) field.getSchema();
                        if ( def != null )
                        {
                            String value = field.currentValue();
                            if ( ( value.length() > def.getMaxLength() ) || ( !allowShortFields && ( value.length() < def.getMinLength() ) ) )
                            {
                                String errorString = "Value for field " + def.getName() + " has length (" + value.length() +
                                    ") outside of range [" + def.getMinLength() + "," + def.getMaxLength() + "].";
                                throw new ApiException( 1099, errorString );
                            }
                        }
                    }
                }

                // Index 8 is ISA09: it must be exactly 6 digits and a valid yyMMdd date; likewise
                // ISA10 below must be 4 digits forming an HHmm time.
                String dateString = row.getElement( 8 ).currentValue();
                if ( ( dateString.length() != 6 ) || !StringUtil3.isNumeric( dateString ) || !StringUtil3.isValidDate( dateString, "yyMMdd" ) )
                {
                    throw new ApiException( 1103, "ISA09 contains invalid date." );
                }

                String timeString = row.getElement( 9 ).currentValue();
                if ( ( timeString.length() != 4 ) || !StringUtil3.isNumeric( timeString ) || !StringUtil3.isValidDate( timeString, "HHmm" ) )
                {
                    throw new ApiException( 1104, "ISA10 contains invalid time." );
                }
            }
            else
            {
                throw new ApiException( 1102, "Invalid segment: Missing elements in ISA or ISA too short." );
            }
        }
    }

    @Override
    public boolean supportsUpdates()
    {
        // An empty token gives false; otherwise the token is parsed as an int, a value of 402 or
        // more enables updates, and 401 does not. Unlike openRow, a parse failure is not caught
        // here.
        String tokenString = getToken();

        if ( StringUtil3.isEmpty( tokenString ) ) { return false; }

        int token = StringUtil3.parseInt( tokenString );
        return (token >= 402);
    }

    @Override
    public Segment openRow(TextPosition position, String headerText) throws ApiException
    {
        char firstSegmentChar = 0;
        // The header must begin with the ISA tag; the character right after it is used as the
        // release char for the first parse.
        if ( headerText.startsWith( "ISA" ) )
        {
            firstSegmentChar = headerText.charAt( 3 );  // 4th character
        }
        else
        {
            throw new ApiException( 1003, "Did not find ISA segment" );
        }

        DelimiterSet props = new DelimiterSet();

        // The header's last character is the segment terminator unless it is CR or LF, in which
        // case char 0 is used instead.
        char segTerminator = headerText.charAt( headerText.length() - 1 );
        if ( (segTerminator == '\r') || (segTerminator == '\n') ) { segTerminator = 0; }

        props.copyFrom( getProperties() );
        props.setReleaseChar( firstSegmentChar );
        props.setSegmentTerminator( segTerminator );
        // Element and subelement separators are cleared so that only the release char and
        // terminator drive this first parse.
        props.setElementSeparator( (char) 0 );
        props.setSubelementSeparator( (char) 0 );

        // parse the isa segment to determine the separators
        SequenceSegment isaSchema = resolveType("ISA");
        // The shared scanner is reset and reconfigured for every header, in this order: reset,
        // delimiters, handler, parse, finish, then read the result.
        segmentParser.reset();
        segmentParser.setDelimiters( props );
        segmentParser.setHandler( isaSchema );
        segmentParser.parse( position, headerText );
        segmentParser.finish();
        Segment seg = segmentParser.getResult();

        // finish determining the parsing settings
        if ( seg.getElementCount() >= 16 )
        {
            // The first char of the last element, ISA16, becomes the element separator; an empty
            // value gives char 0, and a space is also dropped unless keepSpaceDelimiter is set.
            String tempString = seg.getElement( seg.getElementCount() - 1 ).currentValue();
            char elemSeparator = (tempString.length() > 0) ? tempString.charAt( 0 ) : 0;
            if ( !keepSpaceDelimiter && (elemSeparator == ' ') )
            {
                elemSeparator = 0;
            }

            props.setElementSeparator( elemSeparator );
            // Index 11 is ISA12, the version token; an unparsable token falls back to 401, which
            // skips the repetition branch below.
            setToken( seg.getElement( 11 ).currentValue() );
            int version;

            try
            {
                version = StringUtil3.parseInt( getToken() );
            }
            catch ( Exception e )
            {
                version = 401;
            }

            // from version 404 on, ISA11 can hold a separator when enabled
            if ( (version >= 404) && useRepetitionSeparator )
            {
                // Index 10 is ISA11; a value starting with 'U' leaves the subelement separator at
                // 0. For example, version 405 with ISA11 '^' and the flag on sets it to '^'.
                RepeatingField repetitionElem = seg.getElement( 10 );
                if ( repetitionElem.firstChar() != 'U' )
                    props.setSubelementSeparator( repetitionElem.firstChar() );
            }

            // The derived delimiters are applied only for a complete header; a shorter one just
            // gets the ISA name and leaves the settings unchanged.
            loadProperties( props );
        }
        else
        {
            seg.setSegmentName("ISA");
        }

        return seg;
    }

    @Override
    public SequenceSegment resolveType(String segType)
    {
        // Only the four envelope segment types have specs; any other name gives null.
        if ( "ISA".equals( segType ) )
        {
            return isaSpec;
        }
        else if ( "GS".equals( segType ) )
        {
            return gsSpec;
        }
        else if ( "GE".equals( segType ) )
        {
            return geSpec;
        }
        else if ( "IEA".equals( segType ) )
        {
            return ieaSpec;
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getProductName() { return ""; }

    @Override
    public  void updateRow( Segment row )
    {
        // Writes the current element separator as ISA16 and "U" as ISA11.
        row.setDefinition( resolveType("ISA") );
        row.setElementValue(15, "" + getProperties().getElementSeparator());
        row.setElementValue(10, "U");
    }

    @Override
    public void deleteRow( Segment row )
    {
        row.setDefinition( resolveType("GS") );
        // GS08 receives the current version token.
        row.setElementValue( 7, getToken() );
    }

    @Override
    public void bindParameter( EdiTransactionDef spec, String token, Segment segmentBuffer )
    {
        // A non-null spec must be an EdiLoopItem, whose first segment definition is applied;
        // otherwise the buffer is simply named ST. Either way, element 0 receives the token.
        if (spec != null)
        {
            segmentBuffer.setDefinition(((EdiLoopItem)spec).getSegmentDef(0));
        }
        else
        {
            segmentBuffer.setSegmentName("ST");
        }

        segmentBuffer.setElementValue(0, token);
    }

    @Override
    public void insertRow( Segment row )
    {
        // The three checks are tried in order, so a name matching several settings is checked only
        // by the first; a missing control number raises the error from missingFieldValueError.
        if ( matchesSetting0( row.getSegmentName() ) )
        {
            if ( !row.hasValue( 12 ) )
            {
                throw StringUtil3.missingFieldValueError( row.getDisplayName(), "Control Number" );
            }
        }
        else if ( matchesSetting1( row.getSegmentName() ) )
        {
            if ( !row.hasValue( 5 ) )
            {
                throw StringUtil3.missingFieldValueError( row.getDisplayName(), "Control Number" );
            }
        }
        else if ( matchesSetting2( row.getSegmentName() ) && !row.hasValue( 1 ) )
        {
            throw StringUtil3.missingFieldValueError( row.getDisplayName(), "Control Number" );
        }
    }

    private void defineSpec( String elementTag, SequenceSegment spec )
    {
        spec.setTag( elementTag );
        spec.setName( elementTag );
        if (StringUtil3.equalsNullSafe(elementTag, "ISA"))
        {
            // Arguments are data type, minimum and maximum length, mandatory flag and description;
            // every ISA element has equal minimum and maximum, while GS, GE and IEA allow ranges.
            addElement( spec, "ISA01", 1, 2, 2, false, "Authorization Information Qualifier" );
            addElement( spec, "ISA02", 3, 10, 10, false, "Authorization Information" );
            addElement( spec, "ISA03", 1, 2, 2, false, "Security Information Qualifer" );
            addElement( spec, "ISA04", 3, 10, 10, false, "Security Information" );
            addElement( spec, "ISA05", 1, 2, 2, false, "Interchange ID Qualifier" );
            addElement( spec, "ISA06", 1, 15, 15, false, "Interchange Sender ID" );
            addElement( spec, "ISA07", 1, 2, 2, false, "Interchange ID Qualifier" );
            addElement( spec, "ISA08", 1, 15, 15, false, "Interchange Receiver ID" );
            addElement( spec, "ISA09", 5, 6, 6, false, "Interchange Date" );
            addElement( spec, "ISA10", 6, 4, 4, false, "Interchange Time" );
            addElement( spec, "ISA11", 1, 1, 1, false, "Interchange Control Standards Identifier" );
            addElement( spec, "ISA12", 1, 5, 5, false, "Interchange Control Version Number Code" );
            addElement( spec, "ISA13", 4, 9, 9, false, "Inter Control Number" );
            addElement( spec, "ISA14", 1, 1, 1, false, "Acknowlegment Requested Code" );
            addElement( spec, "ISA15", 1, 1, 1, false, "Interchange Usage Indicator Code" );
            addElement( spec, "ISA16", 1, 1, 1, false, "Component Element Separator" );
        }
        else if (StringUtil3.equalsNullSafe(elementTag, "GS"))
        {
            addElement( spec, "GS01", 1, 2, 2, false, "Functional Identifier Code" );
            addElement( spec, "GS02", 1, 2, 15, false, "Application Sender's Code" );
            addElement( spec, "GS03", 1, 2, 15, false, "Application Receiver's Code" );
            addElement( spec, "GS04", 5, 8, 8, false, "Date" );
            addElement( spec, "GS05", 6, 4, 8, false, "Time" );
            addElement( spec, "GS06", 4, 1, 9, false, "Group Control Number" );
            addElement( spec, "GS07", 1, 1, 2, false, "Responsible Agency Code" );
            addElement( spec, "GS08", 1, 1, 12, false, "Version / Release / Industry Identifier Code" );
        }
        else if (StringUtil3.equalsNullSafe(elementTag, "GE"))
        {
            addElement( spec, "GE01", 4, 1, 6, false, "Number of Transaction Sets Included" );
            addElement( spec, "GE02", 4, 1, 9, false, "Group Control Number" );
        }
        else if (StringUtil3.equalsNullSafe(elementTag, "IEA"))
        {
            addElement( spec, "IEA01", 4, 1, 5, false, "Number of Included Functional Groups" );
            addElement( spec, "IEA02", 4, 9, 9, false, "Interchange Control Number" );
        }
    }

    private void addElement( SequenceSegment spec, String id, int dataType, int minLength, int maxLength, boolean mandatory, String description )
    {
        spec.addSimpleElement( id, dataType, minLength, maxLength, mandatory, description );

        if ( isRetryOnFailure() )
        {
            // The element just added is the last definition, and it is registered under its
            // description.
            SchemaSimpleType child = (SchemaSimpleType) spec.getElementDef( spec.getElementDefCount() - 1 );
            DataElementNames.register( 0, child, description );
        }
    }

    private void initSegmentNames()
    {
        // Assigned to the inherited settings field.
        settings = new String[] {"ISA", "GS", "ST", "SE", "GE", "IEA"};
    }

    private void initSpecs()
    {
        // Each spec is reset before being refilled, so rebuilding after a retry change replaces
        // its elements.
        isaSpec.reset();
        gsSpec.reset();
        geSpec.reset();
        ieaSpec.reset();
        defineSpec( "ISA", isaSpec );
        defineSpec( "GS", gsSpec );
        defineSpec( "GE", geSpec );
        defineSpec( "IEA", ieaSpec );
    }

    private boolean useRepetitionSeparator;
    private boolean validateFieldLengths;
    private boolean allowShortFields;
    private boolean keepSpaceDelimiter;
    /**
     * One scanner is shared across calls; openRow resets it before each header.
     */
    private TokenScanner segmentParser = new TokenScanner();
    private SequenceSegment isaSpec = new SequenceSegment();
    private SequenceSegment gsSpec = new SequenceSegment();
    private SequenceSegment geSpec = new SequenceSegment();
    private SequenceSegment ieaSpec = new SequenceSegment();
}
