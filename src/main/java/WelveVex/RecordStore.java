package WelveVex;

/**
 * Tree-structured store of nodes and values addressed by key paths.
 */
public interface RecordStore {

    /**
     * Root, parent and current are the positions in the tree used when paths are resolved.
     */
    Column3 getRoot();

    Column3 getParent();

    Column3 getCurrent();

    int countItems(String name) throws FunctionException;

    String readString(String name) throws FunctionException;

    /**
     * Argument names are kept as declared here; the int is the second argument, not a key.
     */
    String readSubstring(String value, int name) throws FunctionException;

    void writeString(String name, String value) throws FunctionException;

    void writeStringAt(String name, String value, int field) throws FunctionException;

    void removeKey(String name) throws FunctionException;

    Column3 getSnapshot();

    /**
     * A service of the store's execution context by name, such as "file.service", "log.service" or
     * "language.service".
     */
    Object getService(String name);

    void flush() throws FunctionException;

    void putString(String name, String value) throws FunctionException;

    String getType(String name) throws FunctionException;

    void deleteKey(String name) throws FunctionException;

    /**
     * The put, append, list and select methods come in forms with more arguments; each longer form
     * adds one more value to the shorter one.
     */
    void putValue(String name, MetadataTable value) throws FunctionException;

    void putValueTyped(String base, MetadataTable name, Visitor2 value) throws FunctionException;

    void putValueMeta(String base, MetadataTable name, Visitor2 value, MetadataTable type) throws FunctionException;

    void putValueFull(String base, MetadataTable name, Visitor2 value, MetadataTable type, MetadataTable extra) throws FunctionException;

    void removeItem(String name) throws FunctionException;

    void appendValue(String name, MetadataTable value) throws FunctionException;

    void appendValueTyped(String name, MetadataTable value, Visitor2 type) throws FunctionException;

    void appendValueMeta(String name, MetadataTable value, Visitor2 type, MetadataTable extra) throws FunctionException;

    void appendValueFull(String name, MetadataTable value, Visitor2 type, MetadataTable attributes, MetadataTable meta) throws FunctionException;

    MetadataTable[] listValues(String base, MetadataTable name) throws FunctionException;

    MetadataTable[] selectValues(String base, MetadataTable name, MetadataTable value) throws FunctionException;

    /**
     * Unlike getObjectValue, this method declares no FunctionException.
     */
    Object getObject(String name);

    void insertNode(Visitable2 base) throws FunctionException;

    void insertNodeValue(Visitable2 base, MetadataTable name) throws FunctionException;

    void insertNodeTyped(Visitable2 base, MetadataTable name, Visitor2 value) throws FunctionException;

    void insertNodeMeta(Visitable2 base, MetadataTable name, Visitor2 value, MetadataTable type) throws FunctionException;

    Column3[] listNodeChildren(Visitable2 base, MetadataTable name) throws FunctionException;

    MetadataTable[] selectNodes(Visitable2 base, MetadataTable name, MetadataTable value) throws FunctionException;

    Object getObjectValue(String name) throws FunctionException;

    void putObject(String name, Object value) throws FunctionException;

    /**
     * findNode and findNodeByName return a RecordSet rather than single values.
     */
    RecordSet findNode(Visitable2 base, MetadataTable name) throws FunctionException;

    RecordSet findNodeByName(String name, MetadataTable value) throws FunctionException;

}
