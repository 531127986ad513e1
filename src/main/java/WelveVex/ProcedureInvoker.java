package WelveVex;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The record store a script operation runs against: the root, parent and current items of the
 * call, and the execution context that holds the script's objects and services. Reads and writes
 * by name go to the current item; operations (Visitable2) are run by handing them this store.
 */
public class ProcedureInvoker implements RecordStore {
    private final ScriptRunContext context;
    private final MetadataTable root;
    private final MetadataTable parent;
    private MetadataTable current;
    private final Object caller;

    /**
     * A store over an execution context with no items of its own yet.
     */
    public ProcedureInvoker(ScriptRunContext context) {
        this(context, null, null, null, null);
    }

    /**
     * A store over the given root, parent and current items of a call; the caller is told of
     * each item flushed when it is a Visitor2.
     */
    public ProcedureInvoker(ScriptRunContext context, MetadataTable root, MetadataTable parent, MetadataTable current, Object caller) {
        this.context = context;
        this.root = root;
        this.parent = parent;
        this.current = current;
        this.caller = caller;
    }

    /** The execution context the operation runs in. */
    public ScriptExecutionContext getConnection() {
        return (ScriptExecutionContext) context;
    }

    /** Same as getConnection. */
    public ScriptExecutionContext getContext() {
        return getConnection();
    }

    /**
     * A service of the execution context by name, such as "file.service" or "log.service".
     */
    public Object getService(String name) {
        return context.createService(name);
    }

    /**
     * Runs an operation with the given values as its input: they are copied into the current item
     * (which they become when there is none), and the operation is handed this store.
     */
    public void send(Visitable2 message, MetadataTable options) throws DatabaseException {
        if (current == null) {
            current = options;
        } else if (options != null) {
            current.copyFrom(options);
        }
        message.accept(this);
    }

    /** A new, empty table for the output parameters of an operation; read-only until opened. */
    public MetadataTable createParameters() {
        return new RssItemWrapper(new Metadata());
    }

    /** Runs the script file at the path in the execution context. */
    public void call(String path) throws DatabaseException {
        context.execute(path);
    }

    @Override
    public Column3 getRoot() {
        return (Column3) root;
    }

    @Override
    public Column3 getParent() {
        return (Column3) parent;
    }

    @Override
    public Column3 getCurrent() {
        return (Column3) current;
    }

    @Override
    public Column3 getSnapshot() {
        return (Column3) current;
    }

    private MetadataTable item() throws DatabaseException {
        if (current == null) {
            throw new DatabaseException("rsb:store", "The operation has no current item.");
        }
        return current;
    }

    @Override
    public int countItems(String name) throws DatabaseException {
        return item().getCount(name);
    }

    @Override
    public String readString(String name) throws DatabaseException {
        return item().getValue(name);
    }

    @Override
    public String readSubstring(String name, int index) throws DatabaseException {
        return item().getValueAt(name, index);
    }

    @Override
    public void writeString(String name, String value) throws DatabaseException {
        item().setValue(name, value);
    }

    @Override
    public void writeStringAt(String name, String value, int index) throws DatabaseException {
        item().setValueAt(name, value, index);
    }

    /** Adds a value to the attribute, after those it has. */
    @Override
    public void putString(String name, String value) throws DatabaseException {
        item().addValue(name, value);
    }

    /** The type of an attribute, as its "#type" attribute gives it; null when not set. */
    @Override
    public String getType(String name) throws DatabaseException {
        return item().getValue(name + "#type");
    }

    @Override
    public void removeKey(String name) throws DatabaseException {
        item().remove(name);
    }

    @Override
    public void deleteKey(String name) throws DatabaseException {
        item().remove(name);
    }

    @Override
    public void removeItem(String name) throws DatabaseException {
        context.removeItem(name);
    }

    /**
     * Hands the current item to the caller when the caller is a Visitor2 of rows.
     */
    @Override
    public void flush() throws DatabaseException {
        if (caller instanceof Visitor2 && current instanceof Column3) {
            ((Visitor2) caller).visit((Column3) current);
        }
    }

    /** Copies the values of the item into the attribute of the given name. */
    @Override
    public void putValue(String name, MetadataTable value) throws DatabaseException {
        MetadataTable target = item();
        target.remove(name);
        appendValue(name, value);
    }

    @Override
    public void putValueTyped(String name, MetadataTable value, Visitor2 visitor) throws DatabaseException {
        putValue(name, value);
        visit(visitor, value);
    }

    @Override
    public void putValueMeta(String name, MetadataTable value, Visitor2 visitor, MetadataTable meta) throws DatabaseException {
        putValueTyped(name, value, visitor);
    }

    @Override
    public void putValueFull(String name, MetadataTable value, Visitor2 visitor, MetadataTable meta, MetadataTable extra) throws DatabaseException {
        putValueTyped(name, value, visitor);
    }

    /** Adds every value of the item to the attribute of the given name. */
    @Override
    public void appendValue(String name, MetadataTable value) throws DatabaseException {
        if (value == null) {
            return;
        }
        MetadataTable target = item();
        for (String key : value.getNames()) {
            target.addValue(name, value.getValue(key));
        }
    }

    @Override
    public void appendValueTyped(String name, MetadataTable value, Visitor2 visitor) throws DatabaseException {
        appendValue(name, value);
        visit(visitor, value);
    }

    @Override
    public void appendValueMeta(String name, MetadataTable value, Visitor2 visitor, MetadataTable meta) throws DatabaseException {
        appendValueTyped(name, value, visitor);
    }

    @Override
    public void appendValueFull(String name, MetadataTable value, Visitor2 visitor, MetadataTable attributes, MetadataTable meta) throws DatabaseException {
        appendValueTyped(name, value, visitor);
    }

    private static void visit(Visitor2 visitor, MetadataTable value) throws DatabaseException {
        if (visitor != null && value instanceof Column3) {
            visitor.visit((Column3) value);
        }
    }

    /** The items whose names start with the given base, among the children of the item. */
    @Override
    public MetadataTable[] listValues(String base, MetadataTable item) throws DatabaseException {
        return selectValues(base, item, null);
    }

    @Override
    public MetadataTable[] selectValues(String base, MetadataTable item, MetadataTable filter) throws DatabaseException {
        List<MetadataTable> result = new ArrayList<MetadataTable>();
        MetadataTable source = (item != null) ? item : item();
        for (String name : source.getNames()) {
            if (base == null || name.startsWith(base)) {
                if (filter == null || filter.getValue(name) == null || filter.getValue(name).equals(source.getValue(name))) {
                    result.add(source);
                    break;
                }
            }
        }
        return result.toArray(new MetadataTable[0]);
    }

    @Override
    public Object getObject(String name) {
        try {
            return context.getObject(name);
        } catch (DatabaseException e) {
            return null;
        }
    }

    @Override
    public Object getObjectValue(String name) throws DatabaseException {
        return getObject(name);
    }

    @Override
    public void putObject(String name, Object value) throws DatabaseException {
        try {
            context.setObject(name, value);
        } catch (DatabaseException e) {
            throw new DatabaseException("rsb:store", e.getMessage());
        }
    }

    /** Runs the operation against this store. */
    @Override
    public void insertNode(Visitable2 node) throws DatabaseException {
        try {
            node.accept(this);
        } catch (FunctionException e) {
            throw e;
        } catch (DatabaseException e) {
            throw new DatabaseException("rsb:store", e.getMessage());
        }
    }

    /** Runs the operation with the given item as the current one. */
    @Override
    public void insertNodeValue(Visitable2 node, MetadataTable item) throws DatabaseException {
        MetadataTable previous = current;
        current = item;
        try {
            insertNode(node);
        } finally {
            current = previous;
        }
    }

    @Override
    public void insertNodeTyped(Visitable2 node, MetadataTable item, Visitor2 visitor) throws DatabaseException {
        insertNodeValue(node, item);
        visit(visitor, item);
    }

    @Override
    public void insertNodeMeta(Visitable2 node, MetadataTable item, Visitor2 visitor, MetadataTable meta) throws DatabaseException {
        insertNodeTyped(node, item, visitor);
    }

    /** The items the operation leaves current, when run with the given item. */
    @Override
    public Column3[] listNodeChildren(Visitable2 node, MetadataTable item) throws DatabaseException {
        MetadataTable[] items = selectNodes(node, item, null);
        return Arrays.copyOf(items, items.length, Column3[].class);
    }

    @Override
    public MetadataTable[] selectNodes(Visitable2 node, MetadataTable item, MetadataTable filter) throws DatabaseException {
        insertNodeValue(node, item);
        return selectValues(null, item, filter);
    }

    @Override
    public RecordSet findNode(Visitable2 node, MetadataTable item) throws DatabaseException {
        throw new DatabaseException("rsb:store", "Record sets are not kept by this store.");
    }

    @Override
    public RecordSet findNodeByName(String name, MetadataTable item) throws DatabaseException {
        throw new DatabaseException("rsb:store", "Record sets are not kept by this store.");
    }

    /**
     * Loads the operation by its name in the execution context and runs it on a new item that holds
     * the input values and those of the query string (URL-encoded); its rows go to the visitor.
     */
    @Override
    public void callOperation(String call, MetadataTable input, Visitor2 visitor, MetadataTable meta) throws DatabaseException {
        int q = call.indexOf('?');
        MetadataTable item = new RssItemWrapper(new Metadata(), true);
        if (input != null) {
            item.copyFrom(input);
        }
        if (q >= 0) {
            for (String pair : call.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                if (name.length() > 0) {
                    item.setValue(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Visitable2 operation = context.getSourceScope(q < 0 ? call : call.substring(0, q));
        new ProcedureInvoker(context, root, current, item, visitor).insertNode(operation);
    }
}
