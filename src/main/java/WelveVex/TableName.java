/*
 * Describes one table reference in a parsed query: catalog, schema, name and alias, plus an
 * optional join condition, parent reference, nested query, entry source, scope and result
 * settings. Constructors that take catalog, schema and table separately end in the parts-array
 * constructor, which keeps parts[0..2] in step with catalog, schema and table. The navigation
 * methods follow parent links first and then the nested query's table to reach the outermost
 * reference. quoteWith renders the dotted, optionally wrapped name. Visitors and clones receive
 * the reference as a TableReference.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class TableName implements Convertible,
		Visitor3 {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String alias;
	private final JoinSpec condition;
	private final TableReference parent;
	private final Query nested;
	private final EntrySet source;
	private final Scope typeInfo;
	private final ResultHolder settings;
	private final String[] parts;
	/**
	 * Marker used by createPlaceholder; isPlaceholder searches for it, ignoring case, inside the
	 * table name.
	 */
	private static final String PLACEHOLDER = "____";
	/**
	 * The only assignment in this class is in clone, which copies it from the source instance.
	 */
	private NameTriple meta;

	public TableName(final EntrySet source) {
		this(null, null, source.getName(), source.getName(), null, null, null, source, null, null);
	}

	public TableName(final String alias) {
		this(null, null, alias, alias, null, null, null, null, null, null);
	}

	public TableName(final String name, final String alias) {
		this(null, null, name, alias, null, null, null, null, null, null);
	}

	public TableName(final String catalog, final String schema, final String name) {
		this(catalog, schema, name, name, null, null, null, null, null, null);
	}

	public TableName(final String catalog, final String schema, final String name, final String alias) {
		this(catalog, schema, name, alias, null, null, null, null, null, null);
	}

	public TableName(final Query nested, final String name, final String alias) {
		this(null, null, name, alias, null, null, nested, null, null, null);
	}

	public TableName(final Query nested, final String alias) {
		this(null, null, "NESTED_QUERY", alias, null, null, nested, null, null, null);
	}

	public TableName(final String catalog, final String schema, final String name, final String alias,
			final JoinSpec condition) {
		this(catalog, schema, name, alias, condition, null, null, null, null, null);
	}

	public TableName(final String alias, final TableName parent) {
		this(null, null, "NESTED_JOIN", alias, null, parent, null, null, null, null);
	}

	public TableName(final String catalog, final String schema, final String table, final String alias,
			final TableName parent) {
		this(catalog, schema, table, alias, null, parent, null, null, null, null);
	}

	public TableName(final String catalog, final String schema, final String table, final String alias,
			final Scope typeInfo) {
		this(catalog, schema, table, alias, null, null, null, null, typeInfo, null);
	}

	public TableName(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source) {
		this(catalog, schema, table, alias, condition, parent, nested, source, null, null);
	}

	public TableName(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source,
			final Scope typeInfo) {
		this(catalog, schema, table, alias, condition, parent, nested, source, typeInfo, null);
	}

	public TableName(final String catalog, final String schema, final String table, final String alias,
			final JoinSpec condition, final TableName parent, final Query nested, final EntrySet source,
			final Scope typeInfo, final ResultHolder settings) {
		this(new String[] { catalog, schema, table }, table, alias, condition, parent, nested, source, typeInfo,
				settings);
	}

	/**
	 * Writes table into parts[2] of the caller's own array, so the array needs at least three
	 * slots and is shared rather than copied. Entries beyond the third are placed before the
	 * others by quoteWith. The parent is stored through TableReference.of.
	 */
	public TableName(final String[] parts, final String table, final String alias, final JoinSpec condition,
			final TableName parent, final Query nested, final EntrySet source, final Scope typeInfo,
			final ResultHolder settings) {
		this.parts = parts;
		this.parts[2] = table;
		this.catalog = parts[0];
		this.schema = parts[1];
		this.table = table;
		this.alias = alias;
		this.condition = condition;
		this.parent = TableReference.of(parent);
		this.nested = nested;
		this.source = source;
		this.typeInfo = typeInfo;
		this.settings = settings;
	}

	public static TableReference createPlaceholder(final String identifier) {
		return new TableReference("____", identifier);
	}

	/**
	 * Deep-copies the condition, parent and nested query, but shares parts, source, typeInfo and
	 * settings with the original; the copy is built as a TableReference.
	 */
	@Override
	public Object clone() {
		final TableName tableName = new TableReference(this.parts, this.table, this.alias,
				(this.condition != null) ? ((JoinSpec) this.condition.clone()) : null,
				(this.parent != null) ? ((TableName) this.parent.clone()) : null,
				(this.nested != null) ? ((Query) this.nested.clone()) : null, this.source, this.typeInfo, this.settings);
		tableName.meta = this.meta;
		return tableName;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getTable() {
		return this.table;
	}

	public String getAlias() {
		return this.alias;
	}

	public JoinSpec getCondition() {
		return this.condition;
	}

	public TableReference getParent() {
		return this.parent;
	}

	public Query getNested() {
		return this.nested;
	}

	public EntrySet getSource() {
		return this.source;
	}

	public String getQuoted() {
		return this.quote('\0');
	}

	public String quote(final char quot) {
		return this.quoteWith(quot, quot);
	}

	/**
	 * With neither catalog nor schema, only the table name is wrapped. Otherwise each non-empty
	 * part is wrapped and the parts are joined with dots, with parts past index 2 inserted in
	 * front from position 0 on. For example, parts {db, null, t, srv} quoted with [ and ] give
	 * [srv].[db].[t]. A '\0' character leaves that side bare, as getQuoted does for both sides.
	 */
	public String quoteWith(final char open, final char close) {
		if (this.catalog == null && this.schema == null) {
			return this.wrapName(open, close);
		}
		final List<String> list = new ArrayList<String>();
		for (int index = 0; index < this.parts.length; ++index) {
			if (!StringUtils2.isNullOrEmpty(this.parts[index])) {
				final StringBuilder stringBuilder = new StringBuilder();
				if (open != '\0') {
					stringBuilder.append(open);
				}
				stringBuilder.append(this.parts[index]);
				if (close != '\0') {
					stringBuilder.append(close);
				}
				if (index < 3) {
					list.add(stringBuilder.toString());
				} else {
					list.add(index - 3, stringBuilder.toString());
				}
			}
		}
		return StringUtils2.join(".", list);
	}

	private String wrapName(final char open, final char close) {
		if (open != '\0') {
			return open + this.table + close;
		}
		return this.table;
	}

	/**
	 * Keeps the table name when the alias is null, even if ExpressionParser.isValidName rejects
	 * the table name.
	 */
	public String getDisplayName() {
		String name = this.getTable();
		if (!ExpressionParser.isValidName(name) && this.alias != null) {
			name = this.alias;
		}
		return name;
	}

	public String[] getParts() {
		return this.parts;
	}

	public NameTriple getMeta() {
		return this.meta;
	}

	/**
	 * Follows the parent chain first. Only a reference without a parent descends into its nested
	 * query's table, and a reference with neither returns itself, wrapped by TableReference.of.
	 */
	public TableReference getRoot() {
		if (this.parent != null) {
			return this.parent.getRoot();
		}
		if (this.nested != null) {
			final TableName nestedTable = this.nested.getTableName();
			if (nestedTable != null) {
				return nestedTable.getRoot();
			}
		}
		return TableReference.of(this);
	}

	/**
	 * Follows parents only, not nested queries, so the result can differ from the table of
	 * getRoot.
	 */
	public String getRootTable() {
		if (this.parent != null) {
			return this.parent.getRootTable();
		}
		return this.getTable();
	}

	/**
	 * Climbs to the parent only while the table name equals the alias ignoring case, meaning no
	 * separate alias was given; a distinct alias stops the climb.
	 */
	public String getOuterAlias() {
		if (this.parent != null && StringUtils2.equalsIgnoreCase(this.getTable(), this.getAlias())) {
			return this.parent.getOuterAlias();
		}
		return this.getAlias();
	}

	public Scope getTypeInfo() {
		return this.typeInfo;
	}

	public ResultHolder getSettings() {
		return this.settings;
	}

	public boolean hasNested() {
		return this.nested != null;
	}

	public boolean hasParent() {
		return this.parent != null;
	}

	public boolean hasSource() {
		return this.source != null;
	}

	/**
	 * typeInfo, source and settings do not count here; only a nested query, a parent or a join
	 * condition make the reference non-simple.
	 */
	public boolean isSimple() {
		return !this.hasNested() && !this.hasParent() && !this.hasCondition();
	}

	public boolean isPlaceholder() {
		return StringUtils2.containsIgnoreCase(this.table, "____");
	}

	public boolean hasCondition() {
		return this.condition != null;
	}

	public boolean hasTypeInfo() {
		return this.typeInfo != null;
	}

	/**
	 * True for an alias without a table, or for an alias that differs from the table
	 * case-sensitively. For example, table t with alias T counts as aliased here, while
	 * getOuterAlias treats the two as equal.
	 */
	public boolean isAliased() {
		return (this.getTable() == null && this.getAlias() != null)
				|| (this.getTable() != null && this.getAlias() != null && !this.getTable().equals(this.getAlias()));
	}

	/**
	 * Passes itself through TableReference.of, so the visitor always receives the TableReference
	 * type.
	 */
	@Override
	public void visit(final Visitor visitor) throws Exception {
		visitor.visit(TableReference.of(this));
	}
}
