package WelveVex;

import java.util.Vector;

/**
 * Parses a schema-definition file into field entries.
 *
 */
class XmlSchemaHandler extends XmlParser {

  private SchemaEntry context;

  private Vector nodeStack = new Vector();  // stack of element states

  private FieldInfo current = null;
  private FieldInfo parent = null;

  private Vector parentStack = new Vector();  // enclosing parents of the open fields
  private int skippedSegments = 0;  // nested segment starts that were ignored

  /**
   * Constructs a new instance.
   */
  public XmlSchemaHandler(SchemaEntry context) {
    super(null, new Object());
    this.context = context;

    this.current = null;
    this.parent = null;
  }

  /**
   * Resets the streamer and parses the segment file at the path.
   */
  public void parseSegmentFile(String value) {
    nodeStack.clear();
    // The stack starts with the global state, so currentDepth reports 0 until an element is
    // pushed.
    onState(STATE_GLOBAL);

    this.current = null;
    this.parent = null;
    this.parentStack.clear();
    this.skippedSegments = 0;

    resetParser();
    setBuildDom(false);

    // Parse a string and notify the stream parser.
    parseFile(value);
  }

  /**
   * Returns the state on top of the stack.
   *
   * @return the top state, or 0 when the stack is empty.
   */
  public int currentDepth() {
    // An empty stack reads as depth 0, the global state.
    if (this.nodeStack.size() == 0) {
      return 0;
    }
    return ((Integer)this.nodeStack.get(this.nodeStack.size() - 1)).intValue();
  }

  private FieldInfo popParent() {
    if (this.parentStack.size() == 0) {
      return null;
    }
    return (FieldInfo)this.parentStack.remove(this.parentStack.size() - 1);
  }

  public void onState(int newState) {
    this.nodeStack.add(new Integer(newState));
  }

  /**
   * Pops the top state.
   */
  public void popDepth() {
    if (this.nodeStack.size() > 0) {
      // Popping an empty stack does nothing, so unmatched end tags cannot underflow.
      this.nodeStack.setSize(this.nodeStack.size() - 1);
    }
  }

  private static final int STATE_GLOBAL = 0;
  private static final int STATE_DATA = 1;
  private static final int STATE_COMPOSITE = 2;
  private static final int STATE_SEGMENT = 3;

  private void init() {
    for (int i = 0; i < this.attributes.size(); i++) {
      QualifiedAttribute attribute = (QualifiedAttribute)this.attributes.get(i);
      if (attribute.matchesName("name")) {
        this.current.setName(attribute.getValue());
      } else if (attribute.matchesName("info")) {
        this.current.setFormat(attribute.getValue());
      } else if (attribute.matchesName("type")) {
        this.current.setDefaultValue(attribute.getValue());
      } else if (attribute.matchesName("minLength")) {
        this.current.setOffset(StringUtil3.parseInt(attribute.getValue()));
      } else if (attribute.matchesName("maxLength")) {
        this.current.setPosition(StringUtil3.parseInt(attribute.getValue()));
      } else if (attribute.matchesName("ref")) {
        this.current.setDisplayName(attribute.getValue());
      } else if (attribute.matchesName("nodeName")) {
        this.current.setDescription(attribute.getValue());
      } else if (attribute.matchesName("mergedEntries")) {
        this.current.setSize(StringUtil3.parseInt(attribute.getValue()));
      } else if (attribute.matchesName("minOccurs")) {
        this.current.setPrecision(StringUtil3.parseInt(attribute.getValue()));
      } else if (attribute.matchesName("maxOccurs")) {
        String s = attribute.getValue();
        // An unbounded maxOccurs is stored as a scale of -1.
        if (s.equalsIgnoreCase("unbounded")) {
          this.current.setScale(-1);
        } else {
          this.current.setScale(StringUtil3.parseInt(s));
        }
      }
    }
  }

  /**
   * Method called each time the parser detects an element start tag.
   *
   * @param name Node name.
   * @param tagName Tag name.
   * @param absolutePath Absolute path.
   * @param isEmpty True when the node is empty.
   */
  @Override
  public void fireStartElement(String name, String tagName,
      String absolutePath, boolean isEmpty) {
    // The state is read before any push, so a segment is only opened at the top level (state 0,
    // global).
    int depth = this.currentDepth();

    String datatype = StringUtil3.toLowerRoot(tagName);

    if (datatype.equals("data")) {
      // Data and composite nest under the current field, which becomes their parent; a segment
      // starts a new tree with no parent.
      this.parentStack.add(this.parent);
      this.parent = this.current;
      this.current = new FieldInfo();
      this.onState(STATE_DATA);
      this.init();
    } else if (datatype.equals("composite")) {
      this.parentStack.add(this.parent);
      this.parent = this.current;
      this.current = new FieldInfo();
      this.onState(STATE_COMPOSITE);
      this.init();
    } else if (datatype.equals("segment") && depth == 0) {
      this.parent = null;
      this.current = new FieldInfo();
      this.onState(STATE_SEGMENT);
      this.init();
    } else if (datatype.equals("segment")) {
      this.skippedSegments++;
    }
  }

  /**
   * Method called each time the parser detects an element end tag.
   *
   * @param name Node name.
   * @param tagName Tag name.
   * @param absolutePath Node absolute path.
   * @param isEmpty True when node is empty.
   */
  @Override
  public void fireEndElement(String name, String tagName,
      String absolutePath, boolean isEmpty) {

    // The end tag is matched on the absolute path, while the start tag is matched on the tag name.
    String datatype = StringUtil3.toLowerRoot(absolutePath);
    if (datatype.equals("data")) {
      if (this.current != null) {
        // A named field is registered as a column; an unnamed one is attached to its parent
        // instead, which needs a parent to exist.
        if (!StringUtil3.isEmpty(this.current.getName())) {
          this.context.putColumn(this.current);
        } else {
          this.parent.addChild(this.current);
        }
        // Restoring the parent as current lets the next sibling or the enclosing end tag continue
        // at the outer level.
        this.current = this.parent;
        this.parent = this.popParent();
        this.popDepth();
      }
    } else if (datatype.equals("composite")) {
      if (this.current != null) {
        if (!StringUtil3.isEmpty(this.current.getName())) {
          this.context.putColumn(this.current);
        } else {
          this.parent.addChild(this.current);
        }
        this.current = this.parent;
        this.parent = this.popParent();
        this.popDepth();
      }
    } else if (datatype.equals("segment")) {
      if (this.skippedSegments > 0) {
        this.skippedSegments--;
        return;
      }
      // Closing a segment registers it as an index and clears both fields for the next top-level
      // segment.
      this.context.putIndex(this.current);
      this.popDepth();
      this.parent = null;
      this.current = null;
    }
  }
}
