package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a database object.
 */
class DatabaseObject extends ResultBase {
  private String label = "";
  private int type = 0;
  private String name;
  private Hashtable tables = new Hashtable();
  private Hashtable views = new Hashtable();
  private Hashtable procedures = new Hashtable();
  private Hashtable sequences = new Hashtable();
  private Hashtable triggers = new Hashtable();
  private Vector entries = new Vector();

  public void setLabel(String label) {
    this.label = label;
  }

  public int getType() {
    return type;
  }

  /**
   * Unknown codes leave the type unchanged; codes are matched case-insensitively, and none maps to
   * 2.
   */
  public void setType(String type) {
    String v = type.toUpperCase();

    if (v.equals("X")) {
      this.type = 0;
    } else if (v.equals("UN")) {
      this.type = 1;
    } else if (v.equals("TD")) {
      this.type = 3;
    }
  }

  public String getName() {
    return name;
  }

  /**
   * Sets the name from a space-separated value. With two or more parts the
   * first two are joined; for type 0 only the first two characters of the
   * second part are used.
   *
   * @param value full name
   */
  public void setName(String value) {
    String names[] = StringUtil3.split(value, ' ');

    if (names.length >= 2) {
      // For type 0, substring(0, 2) throws when the second part is under two characters; type must
      // be set before the name.
      name = names[0] + (type == 0 ? names[1].substring(0, 2) : names[1]);
    } else if (names.length == 1) {
      name = names[0];
    }
  }

  public Hashtable getTables() {
    return tables;
  }

  /**
   * Tables, views, procedures and triggers are keyed by their getName(), and sequences by their
   * local name.
   */
  public void addTable(ParameterList foot) {
    CoreUtils.mapPut(tables, foot.getName(), foot);
  }

  public void addView(SqlBlock head) {
    CoreUtils.mapPut(views, head.getName(), head);
  }

  public SqlBlock getView(String name) {
    return (SqlBlock) CoreUtils.mapGet(views, name);
  }

  public void addProcedure(NamedList msgSet) {
    CoreUtils.mapPut(procedures, msgSet.getName(), msgSet);
  }

  public NamedList getProcedure(String name) {
    return (NamedList) CoreUtils.mapGet(procedures, name);
  }

  public void addSequence(ElementDefinition sequence) {
    CoreUtils.mapPut(sequences, sequence.getLocalName(), sequence);
  }

  public ElementDefinition getSequence(String name) {
    return (ElementDefinition) CoreUtils.mapGet(sequences, name);
  }

  public void addTrigger(ParsedSection trigger) {
    CoreUtils.mapPut(triggers, trigger.getName(), trigger);
  }

  public ParsedSection getTrigger(String name) {
    return (ParsedSection) CoreUtils.mapGet(triggers, name);
  }

  public void addEntry(FieldMetadata entry) {
    entries.add(entry);
  }

  /**
   * Adds a definition read from any section, by its kind: a set is a table, a segment a view, a
   * composite a procedure, an element a sequence, a code list a trigger and a text line an entry.
   */
  public void addDefinition(AbstractOptions definition) {
    if (definition instanceof ParameterList) {
      addTable((ParameterList) definition);
    } else if (definition instanceof SqlBlock) {
      addView((SqlBlock) definition);
    } else if (definition instanceof NamedList) {
      addProcedure((NamedList) definition);
    } else if (definition instanceof ElementDefinition) {
      addSequence((ElementDefinition) definition);
    } else if (definition instanceof ParsedSection) {
      addTrigger((ParsedSection) definition);
    } else if (definition instanceof FieldMetadata) {
      addEntry((FieldMetadata) definition);
    }
  }
}
