/*
 * Turns a schema parsed by SefFileParser, from a file or a stream, into one EdiTransactionDef per
 * table of the parsed database. buildSchemas walks the tables, and buildMessage walks each
 * message's values. Loops recurse into nested loops and segments. Each segment builds simple
 * elements or composites, then applies code-list overrides and element lists. The parser keeps
 * per-call state in its fields: usedNames for name uniqueness, and the current message, segment
 * and composite that applyCodeLists reads. Calls on one instance must therefore not overlap.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	A SchemaParser2 is used to convert a
 *	schema file into schema objects.
 */

 public class SchemaParser2 extends ResultBase {
	/**
	 * Holds the names already handed out within the current message. StringUtil3.uniqueName
	 * consults it when naming segments and loops.
	 */
	private Hashtable usedNames			= new Hashtable();

	/**
	 * This shared empty vector is returned by lookupCodeList when no code list applies.
	 */
	private static Vector emptyList		= new Vector();

	/**
	 * These three fields record where building currently is, so applyCodeLists can match code
	 * lists against that context.
	 */
	private ParameterList currentMessage            = null;
	private TokenState currentSegment               = null;
	private FormatOptions currentComposite			= null;

	/**
	 * An IOException from reading is rethrown as SqlException. The same holds for the stream
	 * overload.
	 */
	public EdiTransactionDef[] parseSchema(String fileName) throws SqlException {
	    DatabaseObject database = null;
		try {
			database = (new SefFileParser()).parseFile(fileName);
		} catch (IOException ex) {
			throw new SqlException(ex);
		}

		return buildSchemas(database);
	}

	public EdiTransactionDef[] parseSchema(InputStream stream) throws SqlException {
		DatabaseObject database = null;
		try {
			database = (new SefFileParser()).parseStream(stream);
		} catch (IOException ex) {
			throw new SqlException(ex);
		}

		return buildSchemas(database);
	}

	public EdiTransactionDef[] buildSchemas(DatabaseObject database) throws SqlException {
		Hashtable tables = database.getTables();
		// The array is sized from the table map and filled in the map's key iteration order.
		EdiTransactionDef[] schemas = new EdiTransactionDef[CoreUtils.mapSize(tables)];

		usedNames.clear();

		int n = 0;
		for (Valued2 iter = CoreUtils.mapKeyIterator(tables); iter.isPresent(); ) {
			ParameterList message = (ParameterList)CoreUtils.mapGet(tables, (String)iter.getValue());

			schemas[n++] = buildMessage(message, database);
		}

		// A database with no tables is treated as an error, with code 1044.
		if (schemas.length == 0)
			throw new SqlException(1044, "Error while reading schema file.");

		return schemas;
	}

	private EdiTransactionDef buildMessage(ParameterList message, DatabaseObject database) {
		// The names are reset for each message, so they are unique within a message but may repeat
		// across messages.
		usedNames.clear();
		currentMessage = message;
		
		EdiTransactionDef schema = new EdiTransactionDef();
		schema.setSpecName(standardName(database.getType()));
		schema.setDocType(message.getName());
		schema.setVersion(database.getName());
		// The name joins spec, version and doc type with underscores. Type 0, version "4010" and
		// doc type "850" give "X12_4010_850".
		schema.setName(schema.getSpecName() + "_" + schema.getVersion() + "_" + schema.getDocType());

		Vector vector = message.getValues();

		for (int n = 0; n < vector.size(); n++) {
			Object obj = vector.get(n);
            
			// Only loop and segment values become children. Values of any other type are skipped.
			if (obj instanceof ElementNode) {	
				schema.addChild(buildLoop((ElementNode)obj, database));			
            } else if (obj instanceof TokenState) {
				schema.addChild(buildSegment((TokenState)obj, database));
			}
		}

		return schema;		
	}

    private EdiLoopItem buildLoop(ElementNode loop, DatabaseObject database) {
		EdiLoopDef loopEntry = new EdiLoopDef();
		// The maximum comes from the node depth. The minimum of 1 is a default that the first
		// child replaces.
		loopEntry.setMaxOccurs(loop.getDepth());
		loopEntry.setMinOccurs(1);

		Vector vector = loop.getChildren();

		for (int n = 0; n < vector.size(); n++) {
			Object obj = vector.get(n);

			if (obj instanceof ElementNode) {
				loopEntry.addChild(buildLoop((ElementNode)obj, database));
			} else if (obj instanceof TokenState) {
				loopEntry.addChild(buildSegment((TokenState)obj, database));
			}

			// The loop takes its occurrence and position from its first child.
			if (n == 0) {
				// When n is 0, the only child added so far is the first one, so the last index
				// picks it out.
				EdiLoopItem segmentEntry = loopEntry.getChild(loopEntry.getChildCount() - 1);

				loopEntry.setMinOccurs(segmentEntry.getMinOccurs());
				loopEntry.setPosition(segmentEntry.getPosition());
				loopEntry.setProcessed(segmentEntry.isProcessed());
			} 
		}

		// The name is set after the children are built. The child segments therefore claim their
		// names in usedNames before the loop does.
		loopEntry.setName(StringUtil3.uniqueName(usedNames, loop.getText() + "Loop", true));

		return loopEntry;
	}

	private EdiLoopItem buildSegment(TokenState token, DatabaseObject database) {
		// The segment is recorded so that applyCodeLists can match on its text and length.
		currentSegment = token;
		
		SequenceSegment segmentEntry = new SequenceSegment();
		segmentEntry.setTag(token.getText());
		segmentEntry.setName(StringUtil3.uniqueName(usedNames, token.getText(), false));

		// Every segment tag must have a definition, and a missing one throws.
		SqlBlock segment = database.getView(token.getText());
		if(segment == null){
			throw StringUtil3.genericError("Could not find segment " + token.getText());
		}
		// A mandatory segment gets a minimum of 1, otherwise 0. The maximum comes from the token
		// level, and processed is set when the token code is '.'.
		segmentEntry.setMinOccurs(isSegmentMandatory(token, segment)? 1 : 0);
		segmentEntry.setMaxOccurs(token.getLevel());
		segmentEntry.setProcessed(isSegmentEnd(token));
		segmentEntry.setPosition(token.getPosition());

		// Looks up the code lists for this segment usage, one entry per element position. The
		// result is empty when the usage has none.
		Vector codeLists = lookupCodeList(segment.getKeys(), token.getSpecIndex());

		Vector children = segment.getEntries();
		for (int n = 0; n < children.size(); n++) {
			FormatOptions options = (FormatOptions)children.get(n);
			ElementDefinition element = null;
			ColumnDescriptor entry;

			// An entry with no element definition is treated as a composite and built from its
			// procedure entry.
			element = database.getSequence(options.getEol());
			if (element == null) {
                entry = buildComposite(options, database);
            } else {
				entry = buildElement(StringUtil3.appendZeroPadded(segmentEntry.getName(), n + 1), element, options, database);
            }

			// Overrides are applied after building, looked up by the entry's position n.
			applySegmentProperties(entry, options, codeLists, n, database);
			segmentEntry.addChildNode(entry);
		}

		// Each segment column becomes an attribute, with subject names built from the segment
		// name.
		children = segment.getColumns();
		for (int n = 0; n < children.size(); n++) {
			EncodedValueSet definition = (EncodedValueSet)children.get(n);

			segmentEntry.addAttribute(buildElementList(definition, database, segmentEntry.getName()));
		}

		return segmentEntry;
	}

	/**
	 * Positions beyond the code lists leave the entry unchanged. Later checks overwrite earlier
	 * ones, so the requirement wins over the usage mark. For example, '@' with 'C' ends at order
	 * 0.
	 */
	private void applySegmentProperties(ColumnDescriptor schema, FormatOptions options, Vector codeLists, int position, DatabaseObject database) {
		if (position >= codeLists.size())
			return;

		FormatSpec codeList = (FormatSpec)codeLists.get(position);


		if (codeList.getUsageMark() == '#' || codeList.getUsageMark() == '-')
			schema.setOrder(0);

		if (codeList.getUsageMark() == '@')
			schema.setOrder(1);

		if (codeList.getRequirement() == 'M')
			schema.setOrder(1);

		if (codeList.getRequirement() == 'C' || codeList.getRequirement() == 'X')
			schema.setOrder(0);
       
		// Kind 1 is a simple element. A value of -2 means not given, so the value set in
		// buildElement is kept.
		if (schema.getKind() == 1) {
			SchemaSimpleType entry =(SchemaSimpleType)schema;

			if (codeList.getMinLength() != -2) {
				entry.setMinLength(codeList.getMinLength());
            }

			if (codeList.getMaxLength() != -2) {
				entry.setMaxLength(codeList.getMaxLength());
            }

			if (codeList.getRepeat() != -2) {
				entry.setLevel(codeList.getRepeat());
            }
		} else {
			ElementGroup entry = (ElementGroup)schema;

			// A composite is refined per child only when the code list gives a positive sub index.
			if (codeList.getSubIndex() > 0)
				applyCompositeProperties(entry, options, codeList.getSubIndex(), database);
		}
	}

	private void applyCompositeProperties(ElementGroup composite, FormatOptions options, int positionInParent, DatabaseObject database) {
		// Calls from a composite's own children pass null options, so the recursion stops at this
		// depth.
		if (options == null)
			return;

		NamedList subUseSection = database.getProcedure(options.getEol());

		// The sub index selects the code list within the composite usage, counting from 1.
		Vector codeLists = lookupCodeList(subUseSection.getStrings(), positionInParent);

		if (codeLists != null) {
			for (int n = 0; n < composite.getChildCount(); n++) {
				SchemaSimpleType entry = (SchemaSimpleType)composite.getChild(n);
				// Each child takes the code list at its own index, following the same rules as a
				// segment element.
				applySegmentProperties(entry, null, codeLists, n, database);
            }
		}
	}

	/**
	 * Replaces the element's enum values with those of the first column spec that matches the
	 * current message, segment and position. When nothing matches, the values set in buildElement
	 * stay.
	 */
	private void applyCodeLists(SchemaSimpleType schema, FormatOptions options, ParsedSection section) {
		Vector columnSpecs = section.getChildren();
		if (columnSpecs.size() == 0)
			return;

		// Outside any message or segment context, matching uses an empty name and a length of 0.
		String recordName = (currentMessage == null)? "" : currentMessage.getName();
		String segmentName = (currentSegment == null)? "" : currentSegment.getText();
		int messageLength = (currentSegment == null)? 0 : currentSegment.getLength();


		for (int n = 0; n < columnSpecs.size(); n++) {
			ColumnSpecList columnSpec = (ColumnSpecList)columnSpecs.get(n);
			int elementPosition = options.getIndent();
			int compositePosition = 0;

			// Inside a composite, the element position is the composite's indent and the composite
			// position is the element's own indent.
			if (currentComposite != null) {
				elementPosition = currentComposite.getIndent();
				compositePosition = options.getIndent();
			}

			if (columnSpec.matches(recordName, segmentName, messageLength, elementPosition, compositePosition)) {
				schema.setEnumValues(columnSpec.resolve());
				break;
			}
		}
	}
	
	/**
	 * The position counts from 1, so position 3 reads index 2. Zero, a negative value or a
	 * position past the end gives the empty list, as does a blank entry.
	 */
	private Vector lookupCodeList(Vector segmentCls, int position) {
		if (position <= 0 || segmentCls.size() < position) 
			return emptyList;

		String cls = (String)segmentCls.get(position - 1);
		if (cls == null || cls.length() <= 0)
			return emptyList;

		return FormatParser.parseSpecs(cls);
	}

	/**
	 * Each value of the set becomes a subject name, built from the prefix and the number parsed
	 * from the value.
	 */
	private RelationRule buildElementList(EncodedValueSet definition, DatabaseObject database, String prefix) {
		RelationRule entry = new RelationRule();
		entry.setValType(normalizeLevel(definition.getType()));

		for(int n = 0; n < definition.size(); n++) {
			String code = definition.getValueAt(n);
	
			// For database type 1 (EFACT in standardName), only the first two characters of each
			// code are parsed.
			if(database.getType() == 1) { 
			  code = code.substring(0, 2);
			}
	
			entry.addSubject(StringUtil3.appendZeroPadded(prefix, StringUtil3.parseInt(code)));
		}

		return entry;
	}

	/**
	 * Levels 1 through 7 pass through unchanged, and any other value becomes 0.
	 */
	private int normalizeLevel(int level) {
		switch(level) {
		  case 1:
			return 1;
		  case 2:
			return 2;
		  case 3:
			return 3;
		  case 4:
			return 4;
		  case 5:
			return 5;
		  case 6:
			return 6;
		  case 7:
			return 7;
		  default:
			return 0;
		}
	}

	private ColumnDescriptor buildElement(String name, ElementDefinition element, FormatOptions options, DatabaseObject database) {
		SchemaSimpleType entry = null;

		entry = new SchemaSimpleType();

		entry.setName(name);
		entry.setTypeCode(StringUtil3.typeCode(element.getDataType()));

		// Non-negative offsets from the usage override the element definition's minimum and
		// maximum lengths.
		if (options.getStartOffset() >= 0)
			entry.setMinLength(options.getStartOffset());
		else
			entry.setMinLength(element.getMinLength());

		if (options.getEndOffset() >= 0)
			entry.setMaxLength(options.getEndOffset());
		else
			entry.setMaxLength(element.getMaxLength());

		entry.setLevel(options.getLineSpacing());
		entry.setOrder(isElementMandatory(options, element)?1:0);

		// The trigger section supplies the default enum values, and applyCodeLists may then
		// replace them.
		ParsedSection section = database.getTrigger(options.getEol());
		if (section != null) {
			entry.setEnumValues(section.getItems());

			applyCodeLists(entry, options, section);
		}

		return entry;
	}

	private ColumnDescriptor buildComposite(FormatOptions options, DatabaseObject database) {
        // The composite is kept current while its elements are built, so applyCodeLists uses
        // composite positions. It is cleared before returning.
        currentComposite=options;
		NamedList subUse = database.getProcedure(options.getEol());
		// A composite reference with no definition throws.
		if(subUse == null){
			throw StringUtil3.genericError("Could not find composite " + options.getEol());
		}

		ElementGroup schema = new ElementGroup();
		schema.setName(options.getEol());
		schema.setLevel(options.getLineSpacing());
		schema.setOrder(isCompositeMandatory(options, subUse)?1:0);

		// Add each element.
		Vector elements = subUse.getItems();

		for (int n = 0; n < elements.size(); n++) {
			FormatOptions elementOptions = (FormatOptions)elements.get(n);
			// Elements are named from the composite name and their position, which counts from 1.
			ColumnDescriptor entry = buildElement(StringUtil3.appendZeroPadded(schema.getName(), n + 1), database.getSequence(elementOptions.getEol()), elementOptions, database);

			schema.addChild((SchemaSimpleType)entry);
		}

		// Add the value lists.
		Vector elementLists = subUse.getObjects();

		for (int n = 0; n < elementLists.size(); n++) {
			EncodedValueSet definition = (EncodedValueSet)elementLists.get(n);

			schema.addListener(buildElementList(definition, database, options.getEol()));
		}
        currentComposite=null;
		return schema;
	}

	/**
	 * Type 1 maps to EFACT, 0 to X12 and 3 to TRADACOMS. Any other value gives "Unknown".
	 */
	private String standardName(int type) {
		String stdName = "Unknown";

		switch (type) {
		  case 1: stdName = "EFACT"; break;
		  case 0: stdName = "X12"; break;
		  case 3: stdName = "TRADACOMS"; break;
		}

		return stdName;
	}

	private static boolean isSegmentEnd(TokenState token) {
		if (token.getCode()==(int)'.') {
            return true;
        }

		return false;
	}

	/**
	 * The decision uses only the token's code and delimiter.
	 */
	public static boolean isSegmentMandatory(TokenState token, SqlBlock segment) {
		return isMandatory(token.getCode(), token.getDelimiter());
	}

	public static boolean isElementMandatory(FormatOptions element, ElementDefinition database) {
		return isMandatory(element.getIndentChar(), element.getQuoteChar());
	}

	public static boolean isCompositeMandatory(FormatOptions composite, NamedList subUse) {
		return isMandatory(composite.getIndentChar(), composite.getQuoteChar());
	}

	/**
	 * A usage of '!' is mandatory, and any other non-zero usage is optional. A usage of 0 defers
	 * to the second character, where 'M' means mandatory. When that character is also 0 it becomes
	 * 'O', which means optional.
	 */
	public static boolean isMandatory(int usage, char oppositionChar) {
		// Decode the usage character.
		switch (usage) {
		  case        0: if (oppositionChar == 0) oppositionChar = 'O';
						break;
		  case '!': return true;
		  default : return false;
		}
        if (oppositionChar == 'M')
            return true;

        return false;
	}
 }
