/*
 * Base class for schema processors built from a source ConnectionContext2 and a filter column
 * array given at construction, plus a schema, group name, type name, logger and description set
 * afterwards. Subclasses implement run, createResult and finish. buildFilteredSet gives them a
 * fresh ConnectionContext2 narrowed by groupName.
 */
package WelveVex;

abstract class AbstractSchemaProcessor {
  protected static final DateTimeValue log
      = DateTimeValue.nowUtc();
  protected final ConnectionContext2 sourceSet;

  protected final ValueConverter2 defaultMode
      = ValueConverter2.template;

  protected ParsedStatement schema;
  protected ColumnInfo2[] filters;
  protected String groupName;
  protected String typeName;
  protected Logger2 context;
  protected String description;

  protected AbstractSchemaProcessor(ConnectionContext2 values,
      ColumnInfo2[] parms) {
    sourceSet = values;
    filters = parms;
  }

  public abstract void run();

  public void setSchema(ParsedStatement schema) {
    this.schema = schema;
  }

  public void setGroupName(String name) {
    groupName = name;
  }

  public void setTypeName(String type) {
    typeName = type;
  }

  public void setContext(Logger2 ctxt) {
    context = ctxt;
  }

  public void setDescription(String desc) {
    description = desc;
  }

  protected ConnectionContext2 buildFilteredSet() {
    if (sourceSet == null) return new ConnectionContext2();

    ConnectionContext2 results = new ConnectionContext2();
    // A non-empty groupName keeps only that one named entry, or nothing if find misses. Otherwise
    // every source item is copied, and a null source yields an empty set.
    if (groupName != null && groupName.length() > 0) {
          NamedType itemType = sourceSet.find(groupName);
          if (itemType != null)
            results.add (itemType.name, itemType.type);
    } else results.items.addAll(sourceSet.items);
    return results;
  }

  public abstract ResultSet2 createResult()
      throws Exception;
  public abstract void finish()
      throws Exception;
} // AbstractSchemaProcessor
