/*
 * Describes one named schema object: its type, owning schema, name-keyed tables of columns,
 * indexes and value lists, and a separate ordered column list.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

class SchemaEntry extends AbstractOptions {
private int type;

private String name;

private String schemaName;

/**
 * Keyed by each FieldInfo's own name, read at insertion through CoreUtils.putEntry.
 */
private Hashtable columnsByName = new Hashtable();

private Hashtable indexesByName = new Hashtable();

private Hashtable valuesByName = new Hashtable();

/**
 * Kept apart from columnsByName: putColumn does not append here and addToColumnList does not index
 * by name, so callers needing both must call both; repeated columns are kept.
 */
private Vector columnList = new Vector();

public int getType() {
    return this.type;
}

public void setType(int type) {
    this.type = type;
}

public String getName() {
    return this.name;
}

public void setName(String name) {
    this.name = name;
}

public String getSchemaName() {
    return this.schemaName;
}

public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
}

public void putColumn(FieldInfo column) {
    CoreUtils.putEntry(this.columnsByName, column.getName(), column);
}

public FieldInfo getColumn(String columnName) {
    return (FieldInfo) CoreUtils.getEntry(this.columnsByName, columnName);
}

public void putIndex(FieldInfo index) {
    CoreUtils.putEntry(this.indexesByName, index.getName(), index);
}

public FieldInfo getIndex(String indexName) {
    return (FieldInfo) CoreUtils.getEntry(this.indexesByName, indexName);
}

public void putValues(String columnName, Vector values) {
    CoreUtils.putEntry(this.valuesByName, columnName, values);
}

public Vector getValues(String columnName) {
    return (Vector) CoreUtils.getEntry(this.valuesByName, columnName);
}

public Vector getColumnList() {
    return this.columnList;
}

public void addToColumnList(FieldInfo column) {
    this.columnList.add(column);
}
}
