package WelveVex;

/**
 * A customized capabilities extension (the CustomizedCapabilities option names its class). Given
 * three names it answers a list of names; the connection asks it for the bulk operations that a
 * table (catalog, schema, table name) supports.
 */
public interface NameSplitter {
    String[] splitName(String name, String left, String right);
}
