/*
 * Keeps an ordered set of columns for a table reference, maps column names to zero-based
 * positions, and holds a stack of scopes. Each add method takes the next position from the column
 * store's count, records it under both the given name and its lowercase form in nameToIndex,
 * stores only the lowercase form in indexMap, and appends the column to the store. Lookups try the
 * exact name first, then the lowercase one. getColumns prefers the store and falls back to the
 * first pushed scope only when no column has been stored.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ColumnRegistry {

    private TableReference owner;

    //array of column objects
    private QueryStats columnStore;       //list of columns
    private ArrayList<String> names;
    /**
     * Used as a stack: pushScope appends to the end and popScope drops the last entry.
     */
    private List<Column3> scopes;

    /**
     * Keyed by lowercase name only; it stays null until the first add, so size() reports 0 for a
     * new registry.
     */
    private HashMap indexMap;  //maps column names to indexes
    /**
     * Holds both spellings of each name pointing at the same position, e.g. after adding "Name"
     * both "Name" and "name" map to 0.
     */
    private Hashtable<String, Integer> nameToIndex;

    public ColumnRegistry(TableReference owner, List<ColumnInfo2> columns) throws DatabaseException
    {
        this.owner = owner;
        this.nameToIndex = new Hashtable<String, Integer>();
        this.scopes = new ArrayList<>();
        // A null list leaves the registry empty; reset, by contrast, iterates its list without a
        // null check.
        if(columns != null)
        {
            Iterator<ColumnInfo2> it = columns.iterator();
            while(it.hasNext())
            {
                addColumn(it.next());
            }
        }
    }

    public int size()
    {
        // Counts lowercase keys, so a name and its lowercase form count once.
        return this.indexMap == null ? 0 : this.indexMap.size();
    }

    public boolean addColumn(ColumnInfo2 col)
    {
        String name = col.getName();
        // Rejects a name already present exactly or by lowercase form: after adding "Name", both
        // "name" and "NAME" return false, and the first add keeps its position.
        if(this.nameToIndex.containsKey(name))
        {
            return false;
        }

        String lname = name.toLowerCase();
        if(this.nameToIndex.containsKey(lname))
        {
            return false;
        }

        // The position equals the store's count before appending, including any columns appended
        // by addColumnNames, so on an empty registry the first column gets 0 and the next 1.
        int nextIndex = this.columnStore == null ? 0 : this.columnStore.getCount();

        this.nameToIndex.put(name, nextIndex);
        this.nameToIndex.put(lname, nextIndex);

        if(this.indexMap == null) this.indexMap = new HashMap();
        if(this.columnStore == null) this.columnStore = new QueryStats();
        this.indexMap.put(lname, nextIndex);
        this.columnStore.add(col);
        // refresh runs after every single add here, while addColumnNames calls it once per batch.
        this.columnStore.refresh();

        return true;
    }

    public boolean addColumnDef(NamedNode col)
    {
        String name = col.getName();
        if(this.nameToIndex.containsKey(name))
        {
            return false;
        }

        String lname = name.toLowerCase();
        if(this.nameToIndex.containsKey(lname))
        {
            return false;
        }

        int nextIndex = this.columnStore == null ? 0 : this.columnStore.getCount();

        this.nameToIndex.put(name, nextIndex);
        this.nameToIndex.put(lname, nextIndex);

        if(this.indexMap == null) this.indexMap = new HashMap();
        if(this.columnStore == null) this.columnStore = new QueryStats();
        this.indexMap.put(lname, nextIndex);

        // Both constructor arguments are the node's name; nothing else is taken from col.
        ColumnInfo2 nCol = new ColumnInfo2(name, name);
        this.columnStore.add(nCol);
        this.columnStore.refresh();

        return true;
    }

    public boolean addColumnName(String name)
    {
        if(this.nameToIndex.containsKey(name))
        {
            return false;
        }

        String lname = name.toLowerCase();
        if(this.nameToIndex.containsKey(lname))
        {
            return false;
        }

        int nextIndex = this.columnStore == null ? 0 : this.columnStore.getCount();

        this.nameToIndex.put(name, nextIndex);
        this.nameToIndex.put(lname, nextIndex);

        if(this.indexMap == null) this.indexMap = new HashMap();
        if(this.columnStore == null) this.columnStore = new QueryStats();
        this.indexMap.put(lname, nextIndex);

        ColumnInfo2 nCol = new ColumnInfo2(name, name);
        this.columnStore.add(nCol);
        this.columnStore.refresh();

        return true;
    }

    public boolean containsColumn(String colName)
    {
        // A query of "NAME" still finds "Name" because it lowercases to the stored key "name".
        if(this.nameToIndex.containsKey(colName))
        {
            return true;
        }

        String lname = colName.toLowerCase();
        if(this.nameToIndex.containsKey(lname))
        {
            return true;
        }

        return false;
    }

    public int indexOf(String name)
    {
        if(this.nameToIndex.containsKey(name))
        {
            return this.nameToIndex.get(name).intValue();
        }

        String lname = name.toLowerCase();
        if(this.nameToIndex.containsKey(lname))
        {
            return this.nameToIndex.get(lname).intValue();
        }

        // -1 marks an unknown name, so callers must check it before using the result as a
        // position.
        return -1;
    }

    public HashMap getIndexMap() {
        // Returns the live map itself, so a caller's changes affect size() and what addExpression
        // passes on.
        return indexMap;
    }

    public void setIndexMap(HashMap indexMap) {
        this.indexMap = indexMap;
    }

    public void addColumnNames(List<String> columnNames)
    {
        if(columnNames == null)
            return;

        if(this.columnStore == null) this.columnStore = new QueryStats();

        boolean changed = false;
        ColumnInfo2 nCol;
        for(int i = 0; i < columnNames.size(); i++)
        {
            String name = columnNames.get(i);
            // Duplicates are checked with the store's contains on the exact name, and only the
            // store is updated; nameToIndex and indexMap stay as they are, so indexOf does not see
            // these names.
            if(!this.columnStore.contains(name))
            {
                nCol = new ColumnInfo2(name, name);
                this.columnStore.add(nCol);
                changed = true;
            }
        }
        // refresh runs once, and only if at least one name was new.
        if(changed)
        {
            this.columnStore.refresh();
        }
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public TableReference getConnection() {
        return this.owner;
    }

    public ColumnInfo2[] getColumns()
    {
        List result = new ArrayList();
        if(this.columnStore != null)
        {
            // A non-null store wins even when scopes have been pushed.
            return this.columnStore.getColumns();
        }

        if(scopes.size() > 0)
        {
            ColumnInfo2 c;
            // Takes scopes.get(0), the earliest pushed scope, not the most recent one.
            for(String name : scopes.get(0).getColumnNames())
            {
                c = new ColumnInfo2(name, name);
                result.add(c);
            }
        }

        return (ColumnInfo2[])result.toArray(new ColumnInfo2[result.size()]);
    }

    public List<Column3> getScopes() {
        // Returns a new list, so the caller can change it without altering the stack.
        List result = new ArrayList();
        for(Column3 scope : this.scopes)
        {
            result.add(scope);
        }

        return result;
    }

    public void pushScope(Column3 scope)
    {
        this.scopes.add(scope);
    }

    public void popScope()
    {
        // Popping an empty stack does nothing.
        if(this.scopes.size() > 0)
        {
            this.scopes.remove(this.scopes.size() - 1);
        }
    }

    public void addExpression(Vector expressions) throws Exception
    {
        // The current indexMap is passed as is, so it is null if no column has been added yet.
        AttributeRow cs = new AttributeRow(false, indexMap, expressions, null);
        Appender md = new Appender("", cs);
        pushScope(new RssItemWrapper(md, true));
    }

    public void clearScopes() {
        this.scopes.clear();
    }

    public void reset(List<ColumnInfo2> columns)
    {
        // Replaces nameToIndex with a fresh table and nulls the store and maps, so positions
        // restart from 0; columns must be non-null here.
        this.scopes.clear();
        this.nameToIndex = new Hashtable<String, Integer>();
        this.columnStore = null;
        this.indexMap = null;
        this.names = null;

        Iterator<ColumnInfo2> it = columns.iterator();
        while(it.hasNext())
        {
            addColumn(it.next());
        }
    }
}
