package WelveVex;

/**
 * A table as a statement names it: catalog, schema, table and alias, with its join condition,
 * parent, nested query and source. It is a TableName under the name most of its callers use.
 */
public class TableReference extends TableName
{
	public TableReference(final EntrySet source) {
		super(source);
	}

	public TableReference(final String alias) {
		super(alias);
	}

	public TableReference(final String name, final String alias) {
		super(name, alias);
	}

	public TableReference(final String catalog, final String schema, final String name) {
		super(catalog, schema, name);
	}

	public TableReference(final String catalog, final String schema, final String name, final String alias) {
		super(catalog, schema, name, alias);
	}

	public TableReference(final Query nested, final String name, final String alias) {
		super(nested, name, alias);
	}

	public TableReference(final Query nested, final String alias) {
		super(nested, alias);
	}

	public TableReference(final String alias, final TableName parent) {
		super(alias, parent);
	}

	public TableReference(final String catalog, final String schema, final String name, final String alias,
			final JoinSpec condition) {
		super(catalog, schema, name, alias, condition);
	}

	public TableReference(final String catalog, final String schema, final String table, final String alias,
			final TableName parent) {
		super(catalog, schema, table, alias, parent);
	}

	public TableReference(final String catalog, final String schema, final String table, final String alias,
			final Scope typeInfo) {
		super(catalog, schema, table, alias, typeInfo);
	}

	public TableReference(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source) {
		super(catalog, schema, table, alias, condition, parent, nested, source);
	}

	public TableReference(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source,
			final Scope typeInfo) {
		super(catalog, schema, table, alias, condition, parent, nested, source, typeInfo);
	}

	public TableReference(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source,
			final Scope typeInfo, final ResultHolder settings) {
		super(catalog, schema, table, alias, condition, parent, nested, source, typeInfo, settings);
	}

	public TableReference(final String[] parts, final String table, final String alias, final JoinSpec condition,
			final TableName parent, final Query nested, final EntrySet source, final Scope typeInfo,
			final ResultHolder settings) {
		super(parts, table, alias, condition, parent, nested, source, typeInfo, settings);
	}

	/**
	 * A copy of the table named.
	 */
	public TableReference(final TableName table) {
		super(table.getParts(), table.getTable(), table.getAlias(), table.getCondition(), table.getParent(),
				table.getNested(), table.getSource(), table.getTypeInfo(), table.getSettings());
	}

	public static TableReference of(final String name) {
		return new TableReference(name);
	}

	/**
	 * The table itself when it is a TableReference already, else a copy of it.
	 */
	public static TableReference of(final TableName table) {
		return table == null || table instanceof TableReference ? (TableReference) table : new TableReference(table);
	}

	public String getName() {
		return getTable();
	}

	public String getTableName() {
		return getTable();
	}

	public String getTableAlias() {
		return getAlias();
	}

	public boolean hasAlias() {
		return isAliased();
	}

	public Query getQuery() {
		return getNested();
	}

	public Query getSubquery() {
		return getNested();
	}

	/**
	 * The join this table takes part in: its condition.
	 */
	public JoinSpec getJoin() {
		return getCondition();
	}

	/**
	 * The table a nested join wraps: its parent.
	 */
	public TableReference getNestedTable() {
		return getParent();
	}

	/**
	 * The source a table function reads: the table's source.
	 */
	public EntrySet getTableFunction() {
		return getSource();
	}

	/**
	 * The dotted name: catalog, schema and table, leaving out the empty parts.
	 */
	public String getFullName() {
		final StringBuilder sb = new StringBuilder();
		for (final String part : new String[] { getCatalog(), getSchema(), getTable() }) {
			if (part == null || part.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('.');
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * The name the statement knows the table by, which qualifies its columns: the alias, else the
	 * table name.
	 */
	public String getNamespaceName() {
		return getAlias() != null ? getAlias() : getTable();
	}

	public String getCatalogName() {
		return getCatalog();
	}

	public String getSchemaName() {
		return getSchema();
	}

	/**
	 * The table a nested join wraps, as getNestedTable.
	 */
	public TableReference getInnerTable() {
		return getParent();
	}

	/**
	 * The query a derived table reads.
	 */
	public Query getSelect() {
		return getNested();
	}

	public boolean isJoin() {
		return hasCondition();
	}

	public boolean isJoined() {
		return hasCondition();
	}

	public boolean isSubQuery() {
		return hasNested();
	}

	public boolean isDerived() {
		return hasNested();
	}

	public boolean isNested() {
		return hasNested();
	}

	public boolean isTableFunction() {
		return hasSource();
	}

	/**
	 * The table this source stands for: the wrapped table of a nested join, else the source itself.
	 */
	public TableReference getTarget() {
		return hasParent() ? getParent() : this;
	}

	/**
	 * A table whose rows are not stored in the source: a derived table, a table function, or a view
	 * of the user views schema (named "UserViews" by default).
	 */
	public boolean isVirtual() {
		return isDerived() || isTableFunction() || "UserViews".equalsIgnoreCase(getSchema());
	}

	/**
	 * A temporary table: one named with "#temp" after its name, as in "Orders#TEMP".
	 */
	public boolean isTemporary() {
		return getTable() != null && getTable().toLowerCase().indexOf("#temp") > 0;
	}

	/**
	 * The scope the table starts, whose chain lists the tables after it: its type info.
	 */
	public Scope getChain() {
		return getTypeInfo();
	}

	public Scope getOptions() {
		return getTypeInfo();
	}

	public ResultHolder getHints() {
		return getSettings();
	}
}
