/*
 * Shortens column names, and optionally table names, of a parsed statement to a length limit while
 * keeping the new names unique. The constructor runs buildAliasMap once, which builds a map from
 * each namespace to a map of original column names (or aliases) to shortened names. The
 * rewriteSelect and rewriteCall overrides of RewritingVisitor then move table references into the
 * remapped schema and rename column references by looking them up in that map. Tables whose names
 * were trimmed are collected in remappedTables, read afterwards through getRemappedTables.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** Shortens column and table names to a maximum length, optionally removing vowels,
 * without letting the new names conflict  */
class ColumnNameRemapper extends RewritingVisitor {
    /**
     * When false, uniqueName strips every entry of VOWELS before shortening a name.
     */
    private boolean keepVowels;
    /**
     * Schema given to every table reference that rewriteSelect rebuilds; the catalog of those
     * references is set to null.
     */
    private String remappedTableName;
    /**
     * Length limit from the cache options; -1 disables truncation in uniqueName, and trimName acts
     * only when it is positive.
     */
    private int maxColumnLength;
    /**
     * Namespace key to a map from original column name (or alias) to its shortened unique name,
     * filled once by buildAliasMap in the constructor.
     */
    private Hashtable<String, Hashtable<String, String>> columnAliases;
    /**
     * Both cases are listed because String.replace is case-sensitive; y counts as a vowel here.
     */
    private static final String[] VOWELS = {"a", "e", "i", "o", "u", "y", "A", "E", "I", "O", "U", "Y"};
    /**
     * Lower-cased original table name to a reference holding the trimmed name in the remapped
     * schema; filled by rewriteSelect.
     */
    private Hashtable<String, TableReference> remappedTables = new Hashtable<String, TableReference>();
    // Whether column aliases are remapped instead of column names
    private boolean useAliasNames;
    // Set while a nested expression is rewritten
    private boolean inNestedColumn = false;
    // Used to determine if a table name needs to be trimmed
    private boolean trimNames = false;

    /**
     * buildAliasMap reads keepVowels, maxColumnLength and useAliasNames, so those three fields
     * must be assigned before it is called, as they are here.
     */
    public ColumnNameRemapper(Hashtable<String, ColumnInfoList> tables, StatementNode parseContext,
                              boolean useAliases, String remapTableName, CacheOptions cacheOptions, boolean trimTableNames) throws DatabaseException
    {
        keepVowels = cacheOptions.columnNameIncludeVowels;
        maxColumnLength = cacheOptions.columnNameMaxSize;
        useAliasNames = useAliases;
        columnAliases = buildAliasMap(tables, parseContext);
        remappedTableName = remapTableName;
        trimNames = trimTableNames;
    }

    public Hashtable<String, TableReference> getRemappedTables()
    {
        return remappedTables;
    }

    // Returns TableName objects in the remapped schema with trimmed table names
    @Override
    protected TableReference rewriteSelect(TableReference selectSpec) throws Exception {
        String trimmedName;
        // Trimming happens only when trimTableNames was passed; a changed name is recorded in
        // remappedTables under the lower-cased original name.
        if (trimNames) {
            trimmedName = trimName(selectSpec.getTable());
            if(!StringUtil2.namesEqual(trimmedName, selectSpec.getTable())) {
                String lowerCaseKey = selectSpec.getTable().toLowerCase();
                if(remappedTables.contains(lowerCaseKey)) {
                } else {
                    remappedTables.put(lowerCaseKey,new TableReference(null, remappedTableName, trimmedName, null, null, null, null, null));
                }
            }
        } else {
            trimmedName = selectSpec.getTable();
        }
        // Without alias remapping, a reference is rebuilt when it has a catalog or schema or its
        // name was trimmed: it moves to remappedTableName with a null catalog, and its joined
        // table and parent are rewritten first by recursion so the whole chain moves. The alias,
        // nested query and source are kept. Other references, and all references in alias mode, go
        // to the base class.
        if(!useAliasNames && (!StringUtil2.isNullOrEmpty(selectSpec.getCatalog())
                || !StringUtil2.isNullOrEmpty(selectSpec.getSchema())
                || !StringUtil2.namesEqual(trimmedName, selectSpec.getTable()))) {
            JoinSpec joinSpec = selectSpec.getCondition(); 
            if (joinSpec != null) {
                TableReference tempTable = rewriteSelect(joinSpec.getTable());
                joinSpec = new JoinSpec(joinSpec.getJoinType(), tempTable, joinSpec.getCondition(),joinSpec.getColumns(),joinSpec.getHint());
            }
            TableReference parentTable = selectSpec.getParent();
            if(parentTable!=null) {
                parentTable=rewriteSelect(parentTable);
            }
            TableReference newSelectSpec;
            if(selectSpec.isAliased())
                newSelectSpec = new TableReference(null, remappedTableName, trimmedName, selectSpec.getAlias(), joinSpec, parentTable,selectSpec.getNested(), selectSpec.getSource());
            else {
                newSelectSpec = new TableReference(null, remappedTableName, trimmedName, null, joinSpec, parentTable,selectSpec.getNested(), selectSpec.getSource());
            }
            return newSelectSpec;
        } else {
            return super.rewriteSelect(selectSpec);
        }
    }

    @Override
    protected NamedNode rewriteCall(NamedNode value) throws Exception {
        // Anything that is not a plain column, wildcards included, is rewritten by the base class
        // with inNestedColumn set, so columns found inside it get no alias; restoring the previous
        // flag afterwards keeps this correct at any nesting depth.
        if (!(value instanceof ParameterExpression)
                || value instanceof WildcardSelectItem) {
            boolean wasNested = inNestedColumn;
            inNestedColumn = true;
            NamedNode result = super.rewriteCall(value);
            inNestedColumn = wasNested;
            return result;
        }

        // In alias mode the alias is what gets shortened, matching the keys buildAliasMap stored
        // for aliased items.
        String name = (value.hasAlias() && useAliasNames)
            ? value.getAlias() : value.getName();

        String namespace = StringUtil2.normalizeName(value.getNamespaceName());
        // Unqualified columns fall back to the lower-cased identifier of the node being rewritten.
        if (StringUtil2.isNullOrEmpty(namespace))
            namespace = currentNode.getIdentifier().toLowerCase();

        if (columnAliases.containsKey(namespace)) {
            Hashtable<String, String> aliases =
                columnAliases.get(namespace);
            // The lookup goes by the name chosen above, which is the alias when aliases are
            // remapped.
            if (aliases.containsKey(name)) {
                name = aliases.get(name);
            }
        }

        // Example in alias mode, with unitprice mapped to untprc: a top-level select item price AS
        // unitprice becomes price AS untprc, while an alias already equal to the new name is left
        // untouched.
        if (useAliasNames) {
            if (StringUtil2.namesEqual(value.getAlias(), name)) {
                return value;
            // If this is a simple field with no operators, then use an alias
            // from the old name to the new name
            } else if (clauseType == QueryClause.COLUMNS && !inNestedColumn) {
                return new ParameterExpression(value.getNamespace(),
                                               value.getName(),
                                               name,
                                               value.getParent());
            } else {
                // Outside the select list, or inside an expression, the column keeps its name and
                // loses its alias.
                return new ParameterExpression(value.getNamespace(),
                                               value.getName(),
                                               value.getParent());
            }
        } else {
            // Without alias mode the column itself is renamed, and its table qualifier is trimmed
            // by the same rule as table names.
            TableReference namespaceTable = value.getNamespace();
            namespaceTable = trimTableName(namespaceTable);
            // If this is a simple field with no operators, then use an alias
            // from the old name to the new name
            if (clauseType == QueryClause.COLUMNS && !inNestedColumn) {
                // Here the item keeps its original alias while its name changes; elsewhere it is
                // emitted without any alias.
                return new ParameterExpression(namespaceTable,
                                               name,
                                               value.getAlias(),
                                               value.getParent());
            } else {
                return new ParameterExpression(namespaceTable,
                                               name,
                                               value.getParent());
            }
        }
    }

    private Hashtable<String, Hashtable<String, String>> 
        buildAliasMap(Hashtable<String, ColumnInfoList> tables,
                      StatementNode parseContext) throws DatabaseException
    {
        Hashtable<String, Hashtable<String, String>> dict = 
            new Hashtable<String, Hashtable<String, String>>();

        // Process the fetched tables
        if (tables != null && tables.size() > 0) {
            // Add aliases for column names
            Enumeration<String> e = tables.keys();
            // Each fetched table gets its own list, so shortened names only have to be unique
            // within that table.
            while (e.hasMoreElements()) {
                String tableName = e.nextElement();
                ColumnInfoList columns = tables.get(tableName);
                ArrayList<String> aliases = new ArrayList<String>();
                Hashtable<String, String> map = 
                    new Hashtable<String, String>();
                dict.put(tableName, map);

                for (int i = 0; i < columns.getCount(); i++) {
                    ColumnInfo2 column = columns.getColumn(i);
                    // Names are shortened in column order, so an earlier column keeps the plain
                    // shortened form and a later conflicting one gets a numbered suffix.
                    String columnAlias = uniqueName(aliases, 
                                                    column.getName(), 
                                                    maxColumnLength, 
                                                    keepVowels);
                    aliases.add(columnAlias);
                    map.put(column.getName(), columnAlias);
                }
            }
        }

        // Process the select specification
        Hashtable<String, ArrayList<String>> aliases = new Hashtable<String, ArrayList<String>>();
        CloneableArrayList<? extends NamedNode> items = parseContext.getAttributes();

        for (int i = 0; i < items.size(); i++) {
            NamedNode value = items.get(i);

            if (!(value instanceof ParameterExpression)
                    || value instanceof WildcardSelectItem) {
                continue;
            }

            // Unqualified columns are filed under the statement's lower-cased identifier.
            String namespace = value.getNamespaceName();
            if (StringUtil2.isNullOrEmpty(namespace))
                namespace = parseContext.getIdentifier().toLowerCase();
            else
                namespace = namespace.toLowerCase();

            ArrayList<String> aliasList;
            Hashtable<String, String> map;
            // The first item seen for a namespace starts a new list and map, and dict.put replaces
            // any map the table pass stored under that same key.
            if (aliases.containsKey(namespace)) {
                aliasList = aliases.get(namespace);
                map = dict.get(namespace);
            } else {
                aliasList = new ArrayList<String>();
                aliases.put(namespace, aliasList);
                map = new Hashtable<String, String>();
                dict.put(namespace, map);
            }

            // In alias mode an aliased item is mapped from its alias; otherwise it is mapped from
            // its column name.
            if (value.hasAlias() && useAliasNames) {
                String columnAlias = uniqueName(aliasList, 
                                                value.getAlias(), 
                                                maxColumnLength, 
                                                keepVowels);
                aliasList.add(columnAlias);
                map.put(value.getAlias(), columnAlias);
            } 
            else if (!map.contains(value.getName())) {
                String columnAlias = uniqueName(aliasList, 
                                                value.getName(), 
                                                maxColumnLength, 
                                                keepVowels);
                aliasList.add(columnAlias);
                map.put(value.getName(), columnAlias);
            }
        }

        return dict;
    }

    // Used to trim a name by a specific length
    private String trimName(String name) {
        // Example with a limit of 10: customer_orders_archive keeps its suffix _archive and cuts
        // the part before it to two characters, giving cu_archive; with no underscore after the
        // first character the name is simply cut to ten characters. A name exactly at the limit
        // comes back unchanged.
        String trimmedName = name;
        if (trimNames && maxColumnLength > 0 && trimmedName.length() >= maxColumnLength) {
            if (name.lastIndexOf('_') > 0) {
                String start = name.substring(0, name.lastIndexOf('_'));
                String end = name.substring(name.lastIndexOf('_'));
                trimmedName = start.substring(0, maxColumnLength - end.length()) + end;
            }
            else{
                trimmedName = name.substring(0, maxColumnLength);
            }
        }
        return trimmedName;
    }

    /**
     * Null stays null and an unchanged name returns the same reference; otherwise a copy keeps
     * catalog, schema, alias, join, parent, nested query and source, with only the name trimmed.
     */
    private TableReference trimTableName(TableReference tableNamePiece) {
        TableReference table = tableNamePiece;
        // Trim the table name if it is too long
        if (table != null) {        
            String trimmedName = trimName(table.getTable());
            if (!StringUtil2.namesEqual(trimmedName, table.getTable())) {
                if (table.isAliased())
                    table = new TableReference(table.getCatalog(), table.getSchema(), trimmedName, table.getAlias(), table.getCondition(), table.getParent(), table.getNested(), table.getSource());
                else {
                    table = new TableReference(table.getCatalog(), table.getSchema(), trimmedName, null, table.getCondition(), table.getParent(),table.getNested(), table.getSource());
                }
            }
        }
        return table;
    }

    private static String uniqueName(ArrayList<String> aliases, 
                                     String name, 
                                     int maxColumnLength,
                                     boolean keepVowels) 
        throws DatabaseException {
        // If vowels are unwanted, remove all vowels from field name
        String newName = name;
        if (!keepVowels) {
            for (String vowel : VOWELS) {
                newName = newName.replace(vowel, "");
            }
        }

        // Unless the limit is -1, the name is cut to maxColumnLength - 1 characters, and the
        // suffix loop below keeps within that bound.
        if (maxColumnLength != -1)
            if (newName.length() > maxColumnLength - 1) {
                newName = newName.substring(0, maxColumnLength - 1);
            }

        // If a duplicate name is found, append an integer to name
        if (maxColumnLength == -1 && containsName(aliases, newName)) {
            String baseName = newName;
            for (int i = 0; containsName(aliases, newName); i++) {
                newName = baseName + i;
            }
        }
        // Each pass drops one more character and tries the numbers whose digits fit in the freed
        // space. Example with limit 5 and cstm taken: customer loses its vowels to cstmr, is cut
        // to cstm, conflicts, is cut to cst, and cst0 is free, so cst0 is returned.
        int maxLength = maxColumnLength - 1;
        while (containsName(aliases, newName)) {
            if (maxLength > 0) {
                maxLength--;
                newName = newName.substring(0, Math.min(maxLength, newName.length()));
                // Append the first free number that fits in the freed space
                for (int i = 0; maxColumnLength - 1 - maxLength >= (i+"").length(); i++) {
                    String nameToCheck = newName + i;
                    if (!containsName(aliases, nameToCheck)) {
                        newName += i;
                        break;
                    }
                }
            }
            else {
                // Reached once the name has been cut to zero characters and even its numbered
                // forms still conflict.
                throw Messages3.createError(
                        "CacheSqlModified",
                        "The column [{0}] could not be trimmed " +
                        "to the max column size without conflicting " +
                        "with other columns",
                        new Object[] {name});
            }
        }

        return newName;
    }

    /**
     * Comparison uses StringUtil2.namesEqual rather than equals and scans the whole list.
     */
    private static boolean containsName(ArrayList<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (StringUtil2.namesEqual(name, names.get(i)))
                return true;
        }
        return false;
    }

}
