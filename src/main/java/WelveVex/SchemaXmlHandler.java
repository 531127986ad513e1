/*
 * Parses a schema XML file as a stream of events and builds a tree of FieldInfo nodes into a
 * SchemaEntry. Text between tags is collected, Meta children fill release, agency and version, and
 * closing Meta calls init to name the schema. Include elements hand .segment and .codelist files
 * to helper parsers. Once a Group named message or message_* opens, groupDepth tracks nesting:
 * each Segment attaches to the innermost open group or to the top-level column list. Nested Groups
 * are pushed on groupStack and attached to their parent when they close. parseSchemaFile resets
 * this state before each file.
 */
package WelveVex;

import java.io.File;
import java.util.Vector;

class SchemaXmlHandler extends XmlParser{	
	private SchemaEntry sink;
	private String release;
	private String agency;
	private String version;
	private String textBuffer;
	private String schemaFile;
    private int groupDepth;
    private Vector groupStack;
	

	private FieldInfo currentSegment;
	private XmlSchemaHandler segmentHandler;
	private FieldXmlHandler codelistHandler;
	
	public SchemaXmlHandler(SchemaEntry sink) {
		super(null, new Object());
		groupStack = new Vector();
		this.sink = sink;
		segmentHandler = new XmlSchemaHandler(sink);
		codelistHandler = new FieldXmlHandler(sink);
		groupDepth = -1;
		currentSegment = null;
	}
	
	public void parseSchemaFile(String schemaFile) {
		groupDepth = -1;
		currentSegment = null;
		release = null;
		agency = null;
		super.resetParser();
		setBuildDom(false);
		groupStack.clear();
		this.schemaFile = schemaFile;
		parseFile(schemaFile);
	}
	
	private void parseInclude(String path) {
		// Include paths resolve against the directory of the schema file being parsed, so
		// schemaFile must already be set.
		File refFile = new File(new File(schemaFile).getParent(), path);
		String tmp = StringUtil3.toLowerRoot(path);
		if (tmp.endsWith(".segment")) {
			segmentHandler.parseSegmentFile(refFile.getAbsolutePath());
		} else if (tmp.endsWith(".codelist")) {
			codelistHandler.parse(refFile.getAbsolutePath());
		}
	}
	
	private void init() {
		// Meta must close after Release and Agency have been read; version is used only for
		// agencies other than X12.
		if (agency == null || release == null) {
			throw StringUtil3.genericError("Schema file is missing required information in the <Meta> element.");
		}
		if (agency.equalsIgnoreCase("X12")) {
			sink.setType(0);
			int ri = StringUtil3.parseInt(release);
			// A release ending in 0 is divided by 10 before padding, e.g. 4010 becomes 401.
			if (release.endsWith("0")) {
				ri = ri / 10;
			}
			release = StringUtil3.padLeft(ri, '0', 5);
			sink.setName(release);
		} else {
			sink.setType(1);
			// Agencies other than X12 get a name joining the version and release text, e.g.
			// version D and release 96A give D96A.
			release = version + release;
			sink.setName(release);
		}
	}
	
	/**
	 * Copies the current element's attributes onto currentSegment, so it must run after
	 * currentSegment is created; a maxOccurs of unbounded is stored as a scale of -1.
	 */
	private void resetState() {
		int i;
		QualifiedAttribute attribute;
		for (i = 0; i < super.attributes.size(); i++) {
			attribute = (QualifiedAttribute) super.attributes.get(i);
			if (attribute.matchesName("name")) {
				currentSegment.setName(attribute.getValue());
			} else if (attribute.matchesName("ref")) {
				currentSegment.setDisplayName(attribute.getValue());
			} else if (attribute.matchesName("minOccurs")) {
				currentSegment.setPrecision(StringUtil3.parseInt(attribute.getValue()));
			} else if (attribute.matchesName("maxOccurs")) {
				String tmp = attribute.getValue();
				if (tmp.equalsIgnoreCase("unbounded")) {
					currentSegment.setScale(-1);
				} else {
					currentSegment.setScale(StringUtil3.parseInt(tmp));
				}
			}
		}
	}
	
	private void pushGroup(FieldInfo table) {
		groupStack.add(table);
	}
	
	/**
	 * Peeks at the innermost open group without removing it; null when no group is open.
	 */
	private FieldInfo isUnescapedAllowed() {
		FieldInfo group = null;
		if (groupStack.size() > 0) {
			group = (FieldInfo) groupStack.get(groupStack.size() - 1);
		}
		return group;
	}
	
	/**
	 * Pops and returns the innermost open group, or null when the stack is empty.
	 */
	private FieldInfo beginStartTag() {
		FieldInfo group = isUnescapedAllowed();
		if (group != null) {
			groupStack.setSize(groupStack.size()-1);
		}
		return group;
	}
	
	@Override
	public void fireStartElement(String namespaceAlias, String name, String qname, boolean hasAttributes) {
		textBuffer = "";
		if (name.equalsIgnoreCase("Include")) {
			parseInclude(getAttributeValue("href"));
		} else if (groupDepth >= 0) {
			// A non-negative groupDepth means we are within the message structure itself
			if (name.equalsIgnoreCase("Segment")) {
				currentSegment = new FieldInfo();
				FieldInfo group = isUnescapedAllowed();
				if (group != null) {
					group.addChild(currentSegment);
				} else {
					sink.addToColumnList(currentSegment);
				}
				resetState();
			} else if (name.equalsIgnoreCase("Group")) {
				groupDepth++; // nested group
				// The group is only pushed here; it is attached to its parent when its end tag
				// arrives.
				currentSegment = new FieldInfo();
				pushGroup(currentSegment);
				resetState();
			}
		} else if (name.equalsIgnoreCase("Group")) {
			String tmp = StringUtil3.toLowerRoot(getAttributeValue("name"));
			// Only the message group starts structure tracking; depth 0 marks that outer group,
			// which is never pushed.
			if (tmp.equals("message") || tmp.startsWith("message_")) {
				groupDepth = 0;
				groupStack.clear();
			}
		}
	}
	
	@Override
	public void fireEndElement(String namespaceAlias, String name, String qname, boolean hasAttributes) {
		String tmp = StringUtil3.toLowerRoot(qname);
		if (tmp.equals("release")) {
			release = textBuffer.trim();
		} else if (tmp.equals("agency")) {
			agency = textBuffer.trim();
		} else if (tmp.equals("version")) {
			version = textBuffer.trim();
		} else if (tmp.equals("messagetype")) {
			sink.setSchemaName(textBuffer.trim());
		} else if (tmp.equals("meta")) {
			init();
		} else if (groupDepth >= 0) {
			if (tmp.equals("group")) {
				// Trace: message opens at depth 0 and an inner Group raises the depth to 1. The
				// inner end tag lowers it to 0 and attaches the popped group. The message end tag
				// lowers it to -1 and returns without popping anything.
				if (--groupDepth < 0) return;
				currentSegment = beginStartTag();
				FieldInfo parent = isUnescapedAllowed();
				if (parent != null) {
					parent.addChild(currentSegment);
 				} else {
					sink.addToColumnList(currentSegment);
				}
				currentSegment = null;
			} 
		}
	}

	@Override
	public void fireText(String txt) {
		// Text may arrive in several chunks, so it is appended; fireStartElement clears the
		// buffer.
		textBuffer += txt;
	}
} // class SchemaXmlHandler
