/*
 * Pairs a name with one JsonSchemaNode and writes into that node's collections and maps. The alias
 * is fixed when the binding is built. Every add, put and set method changes the shared node
 * directly, so any other holder of the same node sees the changes at once.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Binds a name to a database object and adds entries to that object.
 */
class ColumnBinding {
    /**
     * Kept apart from the alias. getName returns this value even when the alias came from the
     * node.
     */
    String name;

    String alias;

    /**
     * The node that every add, put and set method writes into.
     */
    JsonSchemaNode table;

    /**
     * The table must be non-null, since the alias is read from its name field.
     */
    ColumnBinding(final String name, final JsonSchemaNode table) {
        this.name = name;
        this.table = table;
        // An empty node name makes the alias the name; otherwise the alias is the node name. A
        // null node name throws here.
        this.alias = (table.name.equals("") ? name : table.name);
    }

    public void addChild(final JsonSchemaNode table) {
        this.table.children.add(table);
    }

    public void addParameter(final JsonSchemaNode table) {
        this.table.parameters.add(table);
    }

    public void putChild(final String key, final JsonSchemaNode table) {
        // The key is given separately and need not match the node's own name.
        this.table.childrenByName.put(key, table);
    }

    public void addIndex(final JsonSchemaNode table) {
        this.table.indexes.add(table);
    }

    public void addUniqueKey(final JsonSchemaNode table) {
        this.table.uniqueKeys.add(table);
    }

    public void addPrimaryKey(final JsonSchemaNode table) {
        this.table.primaryKeys.add(table);
    }

    public void addForeignKey(final JsonSchemaNode table) {
        this.table.foreignKeys.add(table);
    }

    public void addExportedKey(final JsonSchemaNode table) {
        this.table.exportedKeys.add(table);
    }

    public void addColumn(final JsonSchemaNode table) {
        this.table.columns.add(table);
    }

    public void setIndexColumns(final Hashtable<String, Vector<String>> params) {
        // Stores the caller's Hashtable by reference and replaces any earlier one. Later changes
        // the caller makes to that table therefore show through the node.
        this.table.indexColumns = params;
    }

    public void putProperty(final String key, final String value) {
        this.table.properties.put(key, value);
    }

    public void putAttribute(final String key, final String value) {
        this.table.attributes.put(key, value);
    }

    public void addProperty(final JsonSchemaNode table) {
        this.table.propertySchemas.add(table);
    }

    public void addItem(final JsonSchemaNode table) {
        this.table.items.add(table);
    }

    public void addDefinition(final String key, final JsonSchemaNode table) {
        this.table.definitions.put(key, table);
    }

    public void addDependentSchema(final JsonSchemaNode table) {
        this.table.dependentSchemas.add(table);
    }

    public void addAllOf(final JsonSchemaNode table) {
        this.table.allOf.add(table);
    }

    public void addAnyOf(final JsonSchemaNode table) {
        this.table.anyOf.add(table);
    }

    public void addOneOf(final JsonSchemaNode table) {
        this.table.oneOf.add(table);
    }

    public void addContains(final JsonSchemaNode table) {
        this.table.contains.add(table);
    }

    public void setDependentRequired(final Hashtable<String, Vector<String>> params) {
        // Same reference handling as setIndexColumns: the given table replaces the earlier one and
        // is not copied.
        this.table.dependentRequired = params;
    }

    public void addConstraint(final String key, final String value) {
        this.table.constraints.put(key, value);
    }

    public void addOtherKeyword(final String key, final String value) {
        this.table.otherKeywords.put(key, value);
    }

    public String getName() {
        return name;
    }

    public JsonSchemaNode getTable() {
        // Returns the bound node itself. Writes through it and through this binding's methods
        // reach the same object.
        return table;
    }
}
