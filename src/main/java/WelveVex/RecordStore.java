/*
 * Declares a tree-structured store whose members read, write, append, remove and look up entries
 * by string name, or by a Visitable2 base for node operations. Most members declare
 * DatabaseException; the getters of Column3 nodes, getService and getObject do not, so callers of
 * these need no checked-exception handling.
 */
package WelveVex;

/**
 * Tree-structured store of nodes and values addressed by key paths.
 */
public interface RecordStore {

    /**
     * The Column3 getters declare no checked exception.
     */
    Column3 getRoot();

    Column3 getParent();

    Column3 getCurrent();

    int countItems(String name) throws DatabaseException;

    String readString(String name) throws DatabaseException;

    /**
     * Takes the string first and the int second, unlike readString, which takes only a name.
     */
    String readSubstring(String value, int name) throws DatabaseException;

    /**
     * Has the same parameter types as putString; nothing in the declarations tells the two apart.
     */
    void writeString(String name, String value) throws DatabaseException;

    void writeStringAt(String name, String value, int field) throws DatabaseException;

    /**
     * One of three single-name removals, with deleteKey and removeItem, whose declarations are
     * identical in shape.
     */
    void removeKey(String name) throws DatabaseException;

    Column3 getSnapshot();

    /**
     * A service of the store's execution context by name, such as "file.service", "log.service" or
     * "language.service".
     */
    Object getService(String name);

    void flush() throws DatabaseException;

    void putString(String name, String value) throws DatabaseException;

    String getType(String name) throws DatabaseException;

    void deleteKey(String name) throws DatabaseException;

    void putValue(String name, MetadataTable value) throws DatabaseException;

    /**
     * In the putValue, appendValue and insertNode families, each variant's parameter types are a
     * prefix of the next one's, so the shorter forms can be served by the longest.
     */
    void putValueTyped(String base, MetadataTable name, Visitor2 value) throws DatabaseException;

    void putValueMeta(String base, MetadataTable name, Visitor2 value, MetadataTable type) throws DatabaseException;

    void putValueFull(String base, MetadataTable name, Visitor2 value, MetadataTable type, MetadataTable extra) throws DatabaseException;

    void removeItem(String name) throws DatabaseException;

    void appendValue(String name, MetadataTable value) throws DatabaseException;

    void appendValueTyped(String name, MetadataTable value, Visitor2 type) throws DatabaseException;

    void appendValueMeta(String name, MetadataTable value, Visitor2 type, MetadataTable extra) throws DatabaseException;

    void appendValueFull(String name, MetadataTable value, Visitor2 type, MetadataTable attributes, MetadataTable meta) throws DatabaseException;

    MetadataTable[] listValues(String base, MetadataTable name) throws DatabaseException;

    /**
     * Differs from listValues only by a trailing MetadataTable; both return a MetadataTable array.
     */
    MetadataTable[] selectValues(String base, MetadataTable name, MetadataTable value) throws DatabaseException;

    /**
     * Unlike getObjectValue, this method declares no DatabaseException.
     */
    Object getObject(String name);

    void insertNode(Visitable2 base) throws DatabaseException;

    void insertNodeValue(Visitable2 base, MetadataTable name) throws DatabaseException;

    void insertNodeTyped(Visitable2 base, MetadataTable name, Visitor2 value) throws DatabaseException;

    void insertNodeMeta(Visitable2 base, MetadataTable name, Visitor2 value, MetadataTable type) throws DatabaseException;

    /**
     * Returns Column3 nodes, while selectNodes returns MetadataTable values for the same base.
     */
    Column3[] listNodeChildren(Visitable2 base, MetadataTable name) throws DatabaseException;

    MetadataTable[] selectNodes(Visitable2 base, MetadataTable name, MetadataTable value) throws DatabaseException;

    Object getObjectValue(String name) throws DatabaseException;

    void putObject(String name, Object value) throws DatabaseException;

    RecordSet findNode(Visitable2 base, MetadataTable name) throws DatabaseException;

    /**
     * Looks up by a String name where findNode takes a Visitable2 base; both return a RecordSet.
     */
    RecordSet findNodeByName(String name, MetadataTable value) throws DatabaseException;

    /**
     * Runs the operation named by the call ("name" or "name?input=value&..."), with the query
     * values added to the given input; each row it flushes goes to the visitor.
     */
    void callOperation(String call, MetadataTable input, Visitor2 visitor, MetadataTable meta) throws DatabaseException;

}
