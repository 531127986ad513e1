package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node collected from a JSON Schema: its path and name, its keyword values, and the nodes and
 * entries bound to it through ColumnBinding.
 */
class JsonSchemaNode {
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

    Vector<JsonSchemaNode> propertySchemas = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> items = new Vector<JsonSchemaNode>();
    Hashtable<String, JsonSchemaNode> definitions = new Hashtable<String, JsonSchemaNode>();
    Vector<JsonSchemaNode> dependentSchemas = new Vector<JsonSchemaNode>();
    Hashtable<String, Vector<String>> dependentRequired;
    Vector<JsonSchemaNode> allOf = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> anyOf = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> oneOf = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> contains = new Vector<JsonSchemaNode>();

    Vector<JsonSchemaNode> children = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> parameters = new Vector<JsonSchemaNode>();
    Hashtable<String, JsonSchemaNode> childrenByName = new Hashtable<String, JsonSchemaNode>();
    Vector<JsonSchemaNode> indexes = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> uniqueKeys = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> primaryKeys = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> foreignKeys = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> exportedKeys = new Vector<JsonSchemaNode>();
    Vector<JsonSchemaNode> columns = new Vector<JsonSchemaNode>();
    Hashtable<String, Vector<String>> indexColumns;
    Hashtable<String, String> properties = new Hashtable<String, String>();
    Hashtable<String, String> attributes = new Hashtable<String, String>();
}
