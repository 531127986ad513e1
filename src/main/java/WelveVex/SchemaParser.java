package WelveVex;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Used to parse an XSD schema into an EdiTransactionDef, which is an
 * EDI segment tree made up of loop segments, composite segments
 * and leaf nodes.
 *
 * Relation rules found in the record info annotations of the
 * schema are attached to the parsed elements.
 */
public class SchemaParser extends AbstractOptions {
	
	// Parsed schema structure.
	private XmlParser xpath;
	
	/**
	 * Any element whose name contains this text is parsed as a loop; the match is by substring,
	 * not prefix.
	 */
	private String loopMarker = "Loop";
	/**
	 * Empty means the root is found through the schemaInfo annotation; otherwise it names a
	 * top-level element directly.
	 */
	private String rootElement = "";
	
	/**
	 * The loopMarker can be used to detect elements that are
	 * potentially looping elements. The default value is "Loop".
	 */
	public void setLoopMarker(String loopMarker) {
		this.loopMarker = loopMarker;
	}
	
	/**
	 * Pass this name in to set the value of 'XsdRootElement'.
	 */
	public void setRootElement(String rootElement) {
		this.rootElement = rootElement;
	}
	
	/**
	 * Returns a simple EDI segment tree structure parsed
	 * out of the XSD provided.
	 */
	public EdiTransactionDef parse(String fileName) throws SqlException {
		EdiTransactionDef result = new EdiTransactionDef();
		// The DOM must be built because later lookups select paths on the parsed tree and read
		// currentNode.
		xpath = new XmlParser(null, new Object());
		xpath.setBuildDom(true);
		xpath.parseFile(fileName);
		
		// Locate the root of the document.
		XmlElement root = findRoot(result);
		
		// Identify the spec by name.
		result.setSpecName(getAttribute(root, "name"));
		
		// Parse the elements under the supplied root.
		parseElements(result, root);
		
		return result;
	}
	
	public EdiTransactionDef parse(InputStream in) throws SqlException {
		xpath = new XmlParser(null, new Object());
		xpath.setBuildDom(true);
		xpath.parseStream(in);
		
		// Prepare a new EdiTransactionDef instance.
		EdiTransactionDef result = new EdiTransactionDef();
		
		// Locate the root of the document.
		XmlElement root = findRoot(result);
		
		// Identify the spec by name.
		result.setSpecName(getAttribute(root, "name"));
		
		// Parse the elements under the supplied root.
		parseElements(result, root);
		
		return result;
	}
	
	// Looking at children of a schema group node, use the
	// recursive methods below to populate segments.
	private void parseElements(EdiLoopItem parentNode, XmlElement elemNode)
			throws SqlException {
		// For an element, descend into its complex type sequence.
		if (elemNode.getSymbol().equals("element")) {
			// Elements are unwrapped to their complexType/sequence; only sequences are supported,
			// so a missing one is rejected below.
			elemNode = elemNode.selectNode("complexType/sequence");
		}
		
		if (elemNode == null) {
			// We did not find an expected complex type? Are we saying
			// this schema contains xs:all of xs:choice?
			throw new SqlException(1099,
					"Complex Types with xs:all or xs:choice are not supported at this time.");
		}
		
		XmlElement compNode = elemNode.getFirstChild();
		while (compNode != null) {
			if (compNode.getSymbol().equals("element"))
					// If we have an @ref, we need to resolve the
					// reference and process in place.
			{
				// Only element children are handled; other particle kinds in the sequence are
				// skipped.
				if (getAttribute(compNode, "ref") != null) {
					parseRefElement(parentNode, compNode);
				} else {
					parseElement(parentNode, compNode);
				}
			}
			compNode = compNode.getNextSibling();
		}
	}
	
	// Resolves a "ref" element by looking up the referenced
	// top-level element of the schema.
	private void parseRefElement(EdiLoopItem parentNode, XmlElement refNode) {
		// Note the referenced element by its ref name.
		String elemName = getAttribute(refNode, "ref");
		
		// Change the path that we search elements against.
		String fullPath =
				"/schema" +
						"/element" +
						"[@name='" + elemName + "']";
		
		// Navigate to the matching reference.
		xpath.selectPathStrict(fullPath);
		
		// Pretend like we are parsing this reference node.
		EdiLoopItem subNode = parseElement(parentNode, xpath.currentNode);
		
		// Adjust a few things.
		subNode.setMinOccurs(parseMinOccurs(refNode));
		subNode.setMaxOccurs(parseMaxOccurs(refNode));
		
		// For this outer element, look at the inner list of notes.
		String notes = getNotes(refNode);
		// Notes on the reference replace the target's notes only when non-empty.
		if (!TextCodec.isNullOrEmpty(notes)) {
			subNode.setValue(notes);
		}
	}
	
	// Give this function a grouping element, parse the children directly
	// beneath this element.
	private EdiLoopItem parseElement(EdiLoopItem parentNode, XmlElement elemNode) {
		String elemName = getAttribute(elemNode, "name");
		// A name containing the loop marker yields a loop that recurses into its own children;
		// anything else becomes a segment of columns.
		if (matchesLoopMarker(elemName))
				// Enumerate this new element as a loop and part of the parent.
		{
			return parseLeafElement(parentNode, elemNode);
		}
		
		// Otherwise, parse the element as some kind of segment.
		SequenceSegment segNode = parseCompositeElement(parentNode, elemNode);
		// The base name drops everything from the first underscore on.
		segNode.setTag(baseName(segNode.getName()));
		return segNode;
	}
	
	// This function actually represents a loop or a simple list addition.
	private EdiLoopDef parseLeafElement(EdiLoopItem parentNode, XmlElement elemNode) {
		// Create a new child element inside the current parent.
		EdiLoopDef result = new EdiLoopDef();
		result.setName(getAttribute(elemNode, "name"));
		result.setMinOccurs(parseMinOccurs(elemNode));
		result.setMaxOccurs(parseMaxOccurs(elemNode));
		
		// For this outer element, look at the inner list of notes.
		result.setValue(getNotes(elemNode));
		parseElements(result, elemNode);
		
		// Add element to the parent element.
		parentNode.addChild(result);
		
		return result;
	}
	
	// Parses an element with a complex type sequence into a segment
	// of the parent.
	private SequenceSegment parseCompositeElement(EdiLoopItem parentNode, XmlElement elemNode) {
		// Create a new child element inside the current parent.
		SequenceSegment elem = new SequenceSegment();
		elem.setName(getAttribute(elemNode, "name"));
		elem.setMinOccurs(parseMinOccurs(elemNode));
		elem.setMaxOccurs(parseMaxOccurs(elemNode));
		
		// For this outer element, look at the inner list of notes.
		elem.setValue(getNotes(elemNode));
		
		// Loop through for simple types and add to element.
		XmlElement complexTypeNode = elemNode.selectNode("complexType/sequence");
		// Assumes a complexType/sequence exists; parseElements has already checked this for the
		// loop path.
		XmlElement particleNode = complexTypeNode.getFirstChild();
		while (particleNode != null) {
			if (particleNode.getSymbol().equals("element")) {
				ColumnDescriptor column = parseParticle(particleNode);
				elem.addChildNode(column);
			}
			
			particleNode = particleNode.getNextSibling();
		}
		
		// Pull in relation rules applicable to the element.
		parseRules(elem, elemNode);
		
		// Add element to the parent element.
		parentNode.addChild(elem);
		
		return elem;
	}
	
	// See if one or more appInfo-Rule elements are beneath this
	// node in the document and pull them out one by one to
	// create relation classes.
	private void parseRules(SequenceSegment elem, XmlElement elemNode) {
		// Re-use an existing parsing method to look for the root of these nodes.
		XmlElement ruleNodeRoot = findRecordInfo(elemNode);
		if (ruleNodeRoot == null) {
			return;
		}
		
		// Search for all rule nodes until we run out.
		XmlElement ruleNode = ruleNodeRoot.getFirstChild();
		while (ruleNode != null) {
			if (ruleNode.getSymbol().equals("Rule")) {
				// Add the rule listener.
				RelationRule rule = parseRule(ruleNode);
				elem.addAttribute(rule);
			}
			
			ruleNode = ruleNode.getNextSibling();
		}
	}
	
	// Same as above for complex types parsed as columns.
	private void parseRules(ElementGroup element, XmlElement elemNode) {
		XmlElement ruleNodeRoot = findRecordInfo(elemNode);
		if (ruleNodeRoot == null) {
			return;
		}
		
		XmlElement ruleNode = ruleNodeRoot.getFirstChild();
		while (ruleNode != null) {
			if (ruleNode.getSymbol().equals("Rule")) {
				RelationRule rule = parseRule(ruleNode);
				element.addListener(rule);
			}
			
			ruleNode = ruleNode.getNextSibling();
		}
	}
	
	// Navigates and returns a node a path "annotation/appinfo/recordInfo".
	private XmlElement findRecordInfo(XmlElement elemNode) {
		String elemPath = "annotation/appinfo/recordInfo";
		
		StringTokenizer pathTokens = new StringTokenizer(elemPath, "/");
		
		// This path is spelled appinfo, the same as the one getNotes uses.
		XmlElement ruleNodeRoot = elemNode.selectFrom(pathTokens);
		
		return ruleNodeRoot;
	}
	
	// Builds a relation rule from a Rule node.
	private RelationRule parseRule(XmlElement ruleNode) {
		RelationRule rule = new RelationRule();
		
		String typeVal = getAttribute(ruleNode, "subjects");
		rule.setValType(designatorCode(typeVal));
		
		// The qualifier attribute is added as the first subject, ahead of any Subject children.
		rule.addSubject(getAttribute(ruleNode, "qualifier"));
		
		XmlElement subjectNode = ruleNode.getFirstChild();
		while (subjectNode != null) {
			if (subjectNode.getSymbol().equals("Subject")) {
				rule.addSubject(getAttribute(subjectNode, "name"));
			}
			
			subjectNode = subjectNode.getNextSibling();
		}
		
		return rule;
	}
	
	private int designatorCode(String typeVal) {
		// Maps condition designators to codes; both naming schemes share one numbering, and
		// unknown values give 0.
		if ("X12ConditionDesignatorX_Paired".equals(typeVal)) {
			return 2;
		} else
			if ("X12ConditionDesignatorX_Required".equals(typeVal)) {
				return 3;
			} else
				if ("X12ConditionDesignatorX_Exclusion".equals(typeVal)) {
					return 1;
				} else
					if ("X12ConditionDesignatorX_Conditional".equals(typeVal)) {
						return 5;
					} else
						if ("X12ConditionDesignatorX_ListConditional".equals(typeVal)) {
							return 6;
						} else
							if (typeVal.startsWith("EFACT_DependencyNote_D1")) {
								return 1;
							} else
								if (typeVal.startsWith("EFACT_DependencyNote_D2")) {
									return 2;
								} else
									if (typeVal.startsWith("EFACT_DependencyNote_D3")) {
										return 3;
									} else
										if (typeVal.startsWith("EFACT_DependencyNote_D4")) {
											return 4;
										} else
											if (typeVal.startsWith("EFACT_DependencyNote_D5")) {
												return 5;
											} else
												if (typeVal.startsWith("EFACT_DependencyNote_D6")) {
													return 6;
												} else
													if (typeVal.startsWith("EFACT_DependencyNote_D7")) {
														return 7;
													}
		
		return 0;
	}
	
	// For column definitions, we will expect these items to have
	// a type, but may be "raw" column definitions.
	private ColumnDescriptor parseParticle(XmlElement elemNode) {
		// If the attribute "ref" is set, then we have to indirectly
		// parse out a node from a different location descibed by the value
		// of "ref".
		if (getAttribute(elemNode, "ref") != null) {
			return parseReference(elemNode);
		}
		// If the attribute "type" is used, then we have to indirectly
		// describe the element using more work and looking, again.
		else
			if (getAttribute(elemNode, "type") != null) {
				return parseTypedElement(elemNode);
			}
			// Otherwise, if we don't have a type and don't have a ref,
			// expect to find it defined here inline as a type def.
			else {
				return parseInlineElement(elemNode);
			}
	}
	
	// Using functions above, re-enters this method recursively.
	private ColumnDescriptor parseTypedElement(XmlElement elemNode) {
		ColumnDescriptor column = null;
		
		// First check complex types directly...
		String typeName = getAttribute(elemNode, "type");
		
		String fullPath =
				"/schema" +
						"/complexType" +
						"[@name='" + typeName + "']";
		
		// Named complex types are tried first; if none matches, a simple type of that name must
		// exist or selectPathStrict fails.
		if (xpath.selectNode(fullPath)) {
			ElementGroup element = parseComplexType(xpath.currentNode);
			// Parse relation listeners and pop them onto the outer
			// complex type.
			parseRules(element, elemNode);
			
			column = element;
		} else
				// How about a simple type...
		{
			// Change the path that we search elements against.
			fullPath =
					"/schema" +
							"/simpleType" +
							"[@name='" + typeName + "']";
			
			// Navigate to the matching reference.
			xpath.selectPathStrict(fullPath);
			
			SchemaSimpleType simpleType = parseSimpleType(xpath.currentNode, null);
			// The data type comes from the type name and replaces whatever the restriction base
			// gave.
			simpleType.setTypeCode(typeCodeOf(typeName));
			
			column = simpleType;
		}
		
		// Change the name to the real name and set
		// min- and max- occurs.
		column.setName(getAttribute(elemNode, "name"));
		// Column order and level hold minOccurs and maxOccurs here.
		column.setOrder(parseMinOccurs(elemNode));
		column.setLevel(parseMaxOccurs(elemNode));
		
		// For this outer element, look at the inner list of notes.
		String notes = getNotes(elemNode);
		if (!TextCodec.isNullOrEmpty(notes)) {
			column.setComment(notes);
		}
		
		return column;
	}
	
	// Parses an element whose type is defined inline.
	private ColumnDescriptor parseInlineElement(XmlElement elemNode) {
		ColumnDescriptor column = null;
		
		// First, let's just check if we have a complexType node...
		XmlElement complexTypeNode = elemNode.selectNode("complexType");
		
		if (complexTypeNode != null) {
			ElementGroup element = parseComplexType(complexTypeNode);
			// Parse relation listeners and pop them onto the outer
			// complex type.
			parseRules(element, elemNode);
			
			column = element;
		} else {
			// ... or a simpleType.
			XmlElement simpleTypeNode = elemNode.selectNode("simpleType");
			
			// See if there are notes on the field.
			XmlElement annotationNode = elemNode.selectNode("annotation");
			column = parseSimpleType(simpleTypeNode, annotationNode);
		}
		
		// Change the name to the real name and set
		// min- and max- occurs.
		column.setName(getAttribute(elemNode, "name"));
		column.setOrder(parseMinOccurs(elemNode));
		column.setLevel(parseMaxOccurs(elemNode));
		// Unlike the typed and ref paths, an inline element always overwrites the comment, even
		// with an empty string.
		column.setComment(getNotes(elemNode));
		
		return column;
	}
	
	// Resolves a "ref" particle by looking up the referenced
	// top-level element of the schema.
	private ColumnDescriptor parseReference(XmlElement refNode) {
		// Note the referenced element by its ref name.
		String elemName = getAttribute(refNode, "ref");
		
		// Change the path that we search elements against.
		String fullPath =
				"/schema" +
						"/element" +
						"[@name='" + elemName + "']";
		
		// Navigate to the matching reference.
		xpath.selectPathStrict(fullPath);
		
		// Pretend like we are parsing this reference node.
		ColumnDescriptor column = parseParticle(xpath.currentNode);
		// Occurrence limits from the referencing node override those on the target.
		column.setOrder(parseMinOccurs(refNode));
		column.setLevel(parseMaxOccurs(refNode));
		
		// For this outer element, look at the inner list of notes.
		String notes = getNotes(refNode);
		if (!TextCodec.isNullOrEmpty(notes)) {
			column.setComment(notes);
		}
		
		return column;
	}
	
	// Create a complex type and recursively parse any inner
	// elements of its sequence node, if present.
	private ElementGroup parseComplexType(XmlElement complexNode) {
		ElementGroup element = new ElementGroup();
		element.setName(getAttribute(complexNode, "name"));
		element.setOrder(parseMinOccurs(complexNode));
		element.setLevel(parseMaxOccurs(complexNode));
		
		// We may have a sequence, otherwise we will just have to
		// assume that the document layout doesn't change elements.
		XmlElement seqNode = complexNode.selectNode("sequence");
		if (seqNode != null) {
			// Loop through these items to create fully formed column
			// descriptors.
			XmlElement particleNode = seqNode.getFirstChild();
			while (particleNode != null) {
				if (particleNode.getSymbol().equals("element")) {
					ColumnDescriptor column = parseParticle(particleNode);
					element.addChild(column);
				}
				
				particleNode = particleNode.getNextSibling();
			}
		}
		
		return element;
	}
	
	private SchemaSimpleType parseSimpleType(XmlElement simpleNode, XmlElement annotationNode) {
		SchemaSimpleType simpleType = new SchemaSimpleType();
		
		XmlElement baseNode = simpleNode.selectNode("restriction");
		
		this.parseFacets(simpleType, baseNode);
		
		int dataType = typeCodeOf(getAttribute(baseNode, "base"));
		
		// Check the "appinfo" of the annotation, if we have it, and
		// look for a data type there.
		if (annotationNode != null && dataType == 0) {
			XmlElement appInfoNode = annotationNode.selectNode("appinfo/STD_Info");
			
			if (appInfoNode != null) {
				dataType = typeCodeOf(getAttribute(appInfoNode, "DataType"));
			}
		}
		
		simpleType.setTypeCode(dataType);
		
		simpleType.setOrder(parseMinOccurs(simpleNode));
		simpleType.setLevel(parseMaxOccurs(simpleNode));
		
		return simpleType;
	}
	
	/**
	 * recordInfo notes win over fieldInfo notes; with neither, or a null node, the result is ""
	 * rather than null.
	 */
	private String getNotes(XmlElement parentNode) {
		if (parentNode != null) {
			XmlElement recordInfoNode = parentNode.selectNode("annotation/appinfo/recordInfo");
			if (recordInfoNode != null) {
				return getAttribute(recordInfoNode, "notes");
			} else {
				XmlElement fieldInfoNode = parentNode.selectNode("annotation/appinfo/fieldInfo");
				if (fieldInfoNode != null) {
					return getAttribute(fieldInfoNode, "notes");
				}
			}
		}
		
		return "";
	}
	
	// Reads the enumeration values and length limits of the
	// restriction passed in by "element".
	private void parseFacets(SchemaSimpleType simpleType, XmlElement element) {
		XmlElement baseNode = element.getFirstChild();
		while (baseNode != null) {
			String symbol = baseNode.getSymbol();
			
			if (symbol.equals("enumeration")) {
				simpleType.addEnumValue(getAttribute(baseNode, "value"));
			} else if (symbol.equals("minLength")) {
				String value = getAttribute(baseNode, "value");
				// Non-numeric values throw NumberFormatException.
				simpleType.setMinLength(Integer.parseInt(value));
			} else if (symbol.equals("maxLength")) {
				simpleType.setMaxLength(Integer.parseInt(getAttribute(baseNode, "value")));
			}
			
			baseNode = baseNode.getNextSibling();
		}
	}
	
	// Algorithm that identifies whether we are a loop or not.
	private boolean matchesLoopMarker(String elemName) {
		if (elemName.indexOf(this.loopMarker) >= 0) {
			return true;
		}
		return false;
	}
	
	// Strips everything from the first underscore on.
	private String baseName(String elemName) {
		// pos > 0 keeps a name that begins with an underscore whole.
		int pos = elemName.indexOf('_');
		if (pos > 0) {
			return elemName.substring(0, pos);
		}
		return elemName;
	}
	
	/* General Schema utility functions. */
	
	private int parseMinOccurs(XmlElement elemNode) {
		String val = getAttribute(elemNode, "minOccurs");
		
		if (val == null || val.length() == 0) {
			// A missing or empty minOccurs defaults to 1, following XSD.
			return 1;
		}
		
		return Integer.parseInt(val);
	}
	
	private int parseMaxOccurs(XmlElement elemNode) {
		String val = getAttribute(elemNode, "maxOccurs");
		
		if (val == null || val.length() == 0) {
			return 1;
		}
		
		if (val.equals("unbounded")) {
			// unbounded is stored as -1.
			return -1;
		}
		
		return Integer.parseInt(val);
	}
	
	private XmlElement findRoot(EdiTransactionDef result) throws SqlException {
		String navigationPath = "";
		
		if (!this.rootElement.equalsIgnoreCase("")) {
			try {
				navigationPath =
						"/schema" +
								"/element" +
								"[@name='" + this.rootElement + "']";
				xpath.selectPathStrict(navigationPath);
			} catch (Exception e) {
				throw
						new SqlException(207, "Invalid XPath: " + navigationPath + ". " +
								"Failed to find transaction set root element, try config 'XsdRootElement'");
			}
			
			return xpath.currentNode;
		}
		
		// Try to navigate to the default "annotation/appinfo"
		// leaf and grab the root information there, directly.
		navigationPath = "/schema/annotation/appinfo/schemaInfo[@standard='EDI']";
		
		try {
			xpath.selectPathStrict(navigationPath);
		} catch (Exception e) {
			throw
					new SqlException(207, "Invalid XPath: " + navigationPath + ". " +
							"Failed to find transaction set root element, try config 'XsdRootElement'");
		}
		
		// Retrieve the "standards_version" value for use later.
		result.setVersion(xpath.getAttributeValue("standards_version"));
		result.setDocType(xpath.getAttributeValue("document_type"));
		
		// Save the root reference attribute value.
		String rootElementName = xpath.getAttributeValue("root_reference");
		
		// Also set the doc-type by removing junk from the root name.
		if (result.getDocType() == null || result.getDocType().length() == 0) {
			String version = result.getVersion();
			// Takes the text after the version and one separator character, then trims from the
			// first underscore. For a root of "X12_4010_850_Loop", version "4010" gives "850".
			String docType = rootElementName.substring(rootElementName.indexOf(version) + version.length() + 1);
			
			// Now strip loops and suffixes.
			int pos = docType.indexOf('_');
			if (pos > 0) {
				docType = docType.substring(0, pos);
			}
			
			result.setDocType(docType);
		}
		
		// Navigate to the root element that was specified for us in the document.
		String fullPath = "/schema/element[@name='" + rootElementName + "']";
		xpath.selectPathStrict(fullPath);
		
		// Give this node back to the caller to build an instance of the
		// segment tree.
		return xpath.currentNode;
	}
	
	private String getAttribute(XmlElement elemNode, String key) {
		// Matches on the local name only, so any namespace prefix is ignored; a missing attribute
		// gives null.
		Vector<QualifiedAttribute> attrs = elemNode.attributes;
		
		for (int i = 0; i < attrs.size(); ++i) {
			QualifiedAttribute bind = attrs.elementAt(i);
			
			if (bind.getLocalName().equals(key)) {
				return bind.getValue();
			}
		}
		
		return null;
	}
	
	private int typeCodeOf(String typeName) {
		int dataType = 0;
		
		// Figure out what the original datatype here should have been.
		if (typeName.indexOf("ID") >= 0) {
			dataType = 1;
		} else if (typeName.indexOf("AN") >= 0) {
			dataType = 3;
		} else if (typeName.indexOf("A") >= 0) {
			dataType = 2;
		} else if (typeName.indexOf("DT") >= 0) {
			dataType = 5;
		} else if (typeName.indexOf("TM") >= 0) {
			dataType = 6;
		} else if (typeName.indexOf("N") >= 0) {
			dataType = 4;
		} else if (typeName.indexOf("R") >= 0) {
			dataType = 7;
		}
		
		return dataType;
	}
}
