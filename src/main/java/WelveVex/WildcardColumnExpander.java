package WelveVex;

import java.util.HashMap;
import java.util.List;

/***
 * Responsible for expanding Column References from wildcards to field lists.
 */
final class WildcardColumnExpander extends ChainedVisitor
{
    /***
     * Whether a table wildcard is expanded to the columns of the table
     * taken from the metadata.
     */
    private final boolean expandAll;

    /**
     * The namespace collection policy shared by all instances.
     */
    private static final RefPolicy refPolicy = new QueryNodeFilter(false);

    /***
     * The Constructor.
     */
    public WildcardColumnExpander(ChainedVisitor parent,
        List<Exception> errorList)
    {
        this(parent, errorList, false);
    }

    public WildcardColumnExpander(ChainedVisitor parent,
        List<Exception> errorList, boolean expandAllIn)
    {
        super(parent, errorList);
        this.expandAll = expandAllIn;
    }

    /***
     * Returns 0 for an alias that was already seen, -1 otherwise.
     */
    class NameDeduper<T extends NamedNode> implements KeyedIndexer<T>
    {
        private HashMap<String, String> ht = new HashMap<String, String>();

        @Override
        public int indexOf(T node)
        {
            if(null == node)
                return -1;

            if(null == node.getAlias())
                return -1;

            if(ht.containsKey(node.getAlias()))
                return 0;
            else
                ht.put(node.getAlias(), node.getAlias());

            return -1;
        }
    };

    /***
     * Expands one instance of the WildcardSelectItem node, adding
     * the resulting Column References to the list.
     */
    private void expandItem(WildcardSelectItem cRef,
        CloneableArrayList<NamedNode> li, Criteria criteria, 
        CloneableArrayList<TableReference> namespaces)
        throws Exception
    {
        if(cRef.getNamespace() == null)
            return;

        // A nested source whose own select list has no wildcard expands to its resolved column
        // aliases.
        if(cRef.getNamespace().hasNested() &&
            !cRef.getNamespace().getNested().hasWildcard())
        {
            // the namespace is a nested query with resolved columns
            CloneableArrayList<NamedNode> columns =
                cRef.getNamespace().getNested().getAttributes();

            // ok let's find out if they are unique
            // if not throw an ambiguity exception
            CloneableArrayList<NamedNode> dupes = new CloneableArrayList<NamedNode>();
 
            ColumnCollector3.collect(
                columns, dupes, new NameDeduper<NamedNode>()
            );

            // Only the first duplicate alias is named in the error.
            if(dupes.size() > 0)
            {
                throw ErrorFactory.formatError("Column Ambiguous Exception",
                    "Column '{0}' is ambiguous.", new Object[]
                        {
                            dupes.get(0).getAlias()
                        }
                );
            }

            for(int j = 0; j < columns.size(); j++)
            {
                NamedNode alias = columns.get(j);
                li.add(new ParameterExpression(cRef.getNamespace(), alias.getAlias()));
            }

            return;
        }

        // table.*, give me all the columns for table
        if((cRef.getNamespace().isSimple()) && 
            (criteria != null) && 
            (this.expandAll) )
        {
            TableReference ref = cRef.getNamespace();

            // find my namespace to get my catalog/schema
            for(int j = 0; namespaces != null && j < namespaces.size(); j++)
            {
                TableReference name = namespaces.get(j);

                // The alias match ignores case. It swaps in the collected namespace so that
                // catalog and schema are filled in.
                if(StringUtils2.equalsIgnoreCase(ref.getAlias(), name.getAlias()))
                {
                    // use the namespace, it has the catalog/schema
                    ref = name; break;
                }
            }

            ColumnInfo2[] colList = criteria.getColumns(ref.getCatalog(),
                ref.getSchema(), ref.getTable());

            for(int z = 0; z < colList.length; z++)
            {
                // skip all the pseudo columns.
                if(StringUtils2.toBoolean(colList[z].getProperty("IsPseudoColumn"), false))
                    continue;

                li.add(new ParameterExpression(cRef.getNamespace(), colList[z].getName()));
            }

            return;
        }

        // Wildcards that cannot be expanded are kept unchanged.
        li.add(cRef);
    }


    @Override
    public void visit(StatementNode expr, Criteria criteria) throws Exception
    {
        if(expr instanceof CompositeSource)
        {
            CompositeSource cref = (CompositeSource)expr;
            this.visit(cref.getLeft(), criteria);
            this.visit(cref.getRight(), criteria);
            return;
        }

        // pass expanded nested expressions and sources on
        expr.visit(new ErrorCollectingVisitor3(this, this.errors, criteria));

        // This cast assumes that every non-composite node is a SelectQuery.
        SelectQuery spec = (SelectQuery)expr;

        // A node with a parent query is skipped, so only the outermost select list is expanded.
        if(((expr.getParent() != null) && (expr.getParent().getQuery() != null))) 
            return;

        if (!spec.hasWildcard())
            return;

        // a namespace list used later if necessary
        CloneableArrayList<TableReference> namespaces = null;

        if(expandAll)
            namespaces = ColumnCollector3.collect(expr, refPolicy);

        CloneableArrayList<NamedNode> cols = expr.getAttributes();
        int arraySize = cols.size();
        int beginPos = 0;

        CloneableArrayList<NamedNode> li = new CloneableArrayList<NamedNode>();

        for(int i = beginPos; i < arraySize; i++)
        {
            NamedNode refName = cols.get(i);

            if(!(refName instanceof WildcardSelectItem))
            {
                li.add(refName); continue;
            }

            // not parameterized with a namespace
            if(refName.getNamespace() == null)
            {
                if(null == namespaces)
                    namespaces = ColumnCollector3.collect(expr, refPolicy);

                // With no namespaces the bare wildcard is kept. The loop below then adds nothing.
                if(namespaces.size() == 0)
                    li.add(refName);

                for(int j = 0; j < namespaces.size(); j++)
                {
                    TableReference ref = namespaces.get(j);
                    WildcardSelectItem tmp = new WildcardSelectItem(ref);

                    // do the expansion based on the namespace resolution.
                    this.expandItem(tmp, li, criteria, null);
                }
            }
            else
            {
                WildcardSelectItem c = (WildcardSelectItem)refName;
                // do the expansion based on the namespace resolution.
                this.expandItem(c, li, criteria, namespaces);
            }
        }

        spec.setTableRefs(li);
    }
}
