package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * All fields are final, but the values list is shared, not copied. For procedure entries the same
 * fields carry other meanings: name is the catalog, column is the type and alias holds the
 * remarks.
 */
public final class LookupSpec implements ColumnSource {
  private final String name;

  private final String schema;

  private final String table;

  private final String column;

  private final boolean caseSensitive;

  private final String alias;

  private final List<String> values;

  public LookupSpec(String name, String schema, String table,
      String column, String where, List<String> values) {
    // caseSensitive defaults to false.
    this(name, schema, table, column, false, where, values);
  }

  public LookupSpec(String name, String schema, String table,
      String column, boolean caseSensitive, String where, List<String> values) {
    this.name = name;
    this.schema = schema;
    this.table = table;
    this.column = column;
    this.caseSensitive = caseSensitive;
    // The where argument is stored as the alias, and getRemarks returns it as well.
    alias = where;
    this.values = values;
  }

  /**
   * Only the values list comes from spec; every other field comes from the arguments.
   */
  public static LookupSpec withOverrides(LookupSpec spec, String name,
      String schema, String table, String column, boolean caseSensitive,
      String where) {
    return new LookupSpec(name, schema, table, column, caseSensitive, where,
        spec.values);
  }

  /**
   * Keeps every field of spec and replaces values with that list merged with mappings.
   */
  public static LookupSpec withMappings(LookupSpec spec, Hashtable mappings) {
    return new LookupSpec(spec.name, spec.schema, spec.table,
        spec.column, spec.caseSensitive, spec.alias,
            HeaderListUtil.mergeHeaders(spec.values, mappings));
  }

  public String getName() {
    return name;
  }

  /**
   * The catalog of a procedure entry, which is the name the entry is built with.
   */
  public String getCatalog() {
    return name;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  public String getColumn() {
    return column;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public String getAlias() {
    return alias;
  }

  /** For a procedure, the procedure type (the fourth constructor argument). */
  public String getType() {
    return column;
  }

  /** For a procedure, the type is FUNCTION. */
  public boolean isFunction() {
    // The match ignores case, so "function" also counts. A null column gives false.
    return "FUNCTION".equalsIgnoreCase(column);
  }

  /** For a procedure, the remarks (the where argument of the constructor). */
  public String getRemarks() {
    return alias;
  }

  /** The extra value of the given name, from the values. */
  public String getExtraInfo(String key) {
    return resolve(key);
  }

  /** Every extra value. */
  public String[] getExtraInfoValues() {
    return toArray();
  }

  @Override
  public String resolve(String key) {
    return HeaderListUtil.getHeaderValue(values, key);
  }

  @Override
  public String[] toArray() {
    return HeaderListUtil.toArray(values);
  }

  /**
   * The new instance shares this instance's values list.
   */
  public LookupSpec copy() {
    return new LookupSpec(name, schema, table, column, caseSensitive, alias,
        values);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
