package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node collected from a JSON Schema: its path and name, its keyword values, and the nodes and
 * entries bound to it through ColumnBinding.
 */
class DatabaseObjectInfo {
    /** The path of the schema object the node was read at. */
    String path = "";
    /** The property name, "" for a keyword object. */
    String name = "";
    String ref;
    String title;
    String description;
    String id;
    /** The "$schema" value. */
    String schema = "";
    Vector<String> types = new Vector<String>();
    Vector<String> required;
    /** Value keywords such as minimum or maxLength, by keyword. */
    Hashtable<String, String> constraints = new Hashtable<String, String>();
    /** Keywords the reader does not classify, by keyword. */
    Hashtable<String, String> otherKeywords = new Hashtable<String, String>();

    Vector<DatabaseObjectInfo> propertySchemas = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> items = new Vector<DatabaseObjectInfo>();
    Hashtable<String, DatabaseObjectInfo> definitions = new Hashtable<String, DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> dependentSchemas = new Vector<DatabaseObjectInfo>();
    Hashtable<String, Vector<String>> dependentRequired;
    Vector<DatabaseObjectInfo> allOf = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> anyOf = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> oneOf = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> contains = new Vector<DatabaseObjectInfo>();

    Vector<DatabaseObjectInfo> children = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> parameters = new Vector<DatabaseObjectInfo>();
    Hashtable<String, DatabaseObjectInfo> childrenByName = new Hashtable<String, DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> indexes = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> uniqueKeys = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> primaryKeys = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> foreignKeys = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> exportedKeys = new Vector<DatabaseObjectInfo>();
    Vector<DatabaseObjectInfo> columns = new Vector<DatabaseObjectInfo>();
    Hashtable<String, Vector<String>> indexColumns;
    Hashtable<String, String> properties = new Hashtable<String, String>();
    Hashtable<String, String> attributes = new Hashtable<String, String>();
}
