/*
 * Base class for a column node in a query expression tree that carries a column's name, alias and
 * table path, a parent node and a current RowValue. Most flag queries (composite, hidden,
 * read-only, editable and the like) are answered by the parent, and are false when there is none.
 * visit fills in the value and display metadata of a leaf column once, either from a cursor
 * parameter or from the tagged value. For a non-leaf column, setIndex or setColumn binds a row
 * position, and resolve then reads that row item and pushes it to any linked columns. Subclasses
 * supply createInstance, addChild, appendTo and dispose.
 */
package WelveVex;

import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractColumn implements QueryNode2 {
    private TreeNode3 parent;
    /**
     * Built by visit or setColumn; slice reads it without a null check, so one of them must run
     * first.
     */
    private ColumnInfo2 metadata;
    /**
     * A non-null typeInfo is what makes a column a leaf; it holds the constructor's fieldDef
     * argument.
     */
    private AbstractTaggedValue typeInfo;
    private String name;
    private String alias;
    private String originalName;
    /**
     * Holds the constructor's query argument; getSettings returns it, and setColumn reads its
     * table for ordinary columns.
     */
    private TableReference fieldDef;
    /**
     * Position of this column in an input row; -1 means unbound, and resolve then returns the null
     * value for a visible column.
     */
    private int rowIndex = -1;
    public static String constMarker = "@Const@";
    /**
     * Compared by identity in isOwner and returned as the target type.
     */
    private AbstractTaggedValue owner;
    private RowValue value;
    /**
     * Set through setLevel and read by evaluate; kept apart from rowIndex, which resolve uses.
     */
    private int columnIndex = -1;
    /**
     * Holds the value given to setPosition only when the column has no parent.
     */
    private int precision = -1;
    /**
     * Makes visit do its work once; later calls return at once.
     */
    private boolean initialized = false;
    private int ordinal = -1;
    private ColumnResolver.ColumnIndex.Bucket mode;
    /**
     * Backs isVisible and setEnabled; visit may turn it on from metadata but never turns it off.
     */
    private boolean pseudoColumn = false;
    /**
     * Columns that receive the same value object each time resolve reads a row; the list is
     * created on the first addLink.
     */
    private List<QueryNode2> links;

    @Override
    public QueryNode2 duplicate() throws Exception {
        // Passes this column's own ordinal and option, so the copy carries the same settings.
        return this.withOption(this.ordinal, this.mode);
    }

    @Override
    public QueryNode2 withOption(int ordinal, ColumnResolver.ColumnIndex.Bucket option) throws Exception {
        // createInstance provides the new object and only the fields below are copied; the value
        // reference is shared, so both columns see the same RowValue until either one resolves a
        // new row.
        AbstractColumn duplicate = this.createInstance();
        duplicate.value = this.value;
        duplicate.columnIndex = this.columnIndex;
        duplicate.precision = this.precision;
        duplicate.rowIndex = this.rowIndex;
        duplicate.owner = this.owner;
        duplicate.ordinal = ordinal;
        duplicate.mode = option;
        return duplicate;
    }

    protected abstract AbstractColumn createInstance() throws Exception;

    protected AbstractColumn(AbstractTaggedValue owner, AbstractTaggedValue fieldDef, String fieldName, TableReference query, String alias, String originalName, TreeNode3 parent) {
        this.typeInfo = fieldDef;
        this.owner = owner;
        this.name = fieldName;
        this.fieldDef = query;
        this.alias = alias;
        // Without an explicit original name the table reference's alias becomes the path, or null
        // when there is no reference; e.g. a null originalName with a query aliased "t" gives path
        // "t".
        this.originalName = originalName == null ? query == null ? null : query.getAlias() : originalName;
        this.parent = parent;
    }

    private ColumnInfo2 createMetadata(String columnName, int sqlType, int displaySize) {
        // Builds metadata with index -1, four empty strings, the given name and this column's
        // current alias.
        return new ColumnMetadata(-1, "", "", "", "", columnName, this.getAlias(), sqlType, 0, displaySize, 0, 0, false, false, false, true, true, false, false, null,
                null, null);
    }

    @Override
    public void setScopeRef(Object scope) {
    }

    @Override
    public void setParent(TreeNode3 parent) {
        this.parent = parent;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public abstract void addChild(QueryNode2 expression) throws Exception;

    @Override
    public void setSettings(TableReference value) {
        this.fieldDef = value;
        // An empty or missing alias leaves the previous path in place, so only a real alias
        // replaces it.
        if (value != null && value.getAlias() != null && value.getAlias().length() > 0) {
            this.originalName = value.getAlias();
        }
    }

    protected TreeNode3 getParentRef() {
        return this.parent;
    }

    @Override
    public String getName2() {
        return this.name;
    }

    @Override
    public TableReference getSettings() {
        return this.fieldDef;
    }

    @Override
    public String getAlias() {
        return this.alias;
    }

    @Override
    public String getPath() {
        return this.originalName;
    }

    @Override
    public boolean isComposite() {
        // Flags delegated to the parent like this one are false for a detached column.
        return this.getParent() == null ? false : this.getParent().isComposite();
    }

    @Override
    public boolean isHidden() {
        return this.getParent() == null ? false : this.getParent().isHidden();
    }

    @Override
    public boolean isReadOnly() {
        return this.getParent() == null ? false : this.getParent().isReadOnly();
    }

    @Override
    public boolean isLeaf() {
        // A leaf takes its value from its tagged type info in visit; a non-leaf reads it from the
        // input row in resolve.
        return this.typeInfo != null;
    }

    @Override
    public boolean isCollapsed() {
        return this.getParent() == null ? false : this.getParent().isCollapsed();
    }

    @Override
    public boolean isSelected() {
        return this.getParent() == null ? false : this.getParent().isSelected();
    }

    @Override
    public boolean isModified() {
        return this.getParent() == null ? false : this.getParent().isModified();
    }

    @Override
    public void attach(ResultSource source) {
    }

    @Override
    public void initialize() throws Exception {
    }

    @Override
    public boolean isEditable() {
        return this.getParent() == null ? false : this.getParent().isEditable();
    }

    @Override
    public TreeNode3 getParent() {
        return this.parent;
    }

    @Override
    public Object getValue() {
        // Throws NullPointerException until visit or resolve has set a value.
        return this.value.getValue();
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public void setKey(Object value) {
        // With no value yet, the key is dropped.
        if (this.value != null) {
            this.value.setKey(value);
        }
    }

    @Override
    public boolean isOwner(Object candidate) {
        // Identity, not equals; a null candidate never matches.
        return candidate != null && this.owner == candidate;
    }

    @Override
    public boolean containsOwner(List<Object> candidates) {
        // A null list counts as containing no owner.
        if (candidates == null) {
            return false;
        } else {
            Iterator<Object> iter = candidates.iterator();

            while(iter.hasNext()) {
                if (this.isOwner(iter.next())) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void visit(ResultSource context) throws Exception {
        // Guarded so repeated visits, such as those from adopt, don't rebuild the value or
        // metadata.
        if (!this.initialized) {
            if (this.isLeaf()) {
                // The cursor's isUseRsbTime setting is passed on as the constant flag.
                boolean constQuery = context.getCursorInfo().isUseRsbTime();
                if (this.isReadOnly2()) {
                    // isReadOnly2 holds only for value expressions, so this cast stands; the
                    // expression's name selects a cursor parameter, which must exist.
                    String fieldExpression = ((ValueExpression)this.typeInfo).getName();
                    ColumnValue props = context.getCursorInfo().getParameter(fieldExpression);
                    TypedValue result = new TypedValue(props.getValue(), props.formatDefault(), props.getLength(), constQuery);
                    this.value = result;
                    String res1 = result.toString();
                    // The display width is the length of the value's text; e.g. a value printing
                    // as "12345" gives 5.
                    this.metadata = this.createMetadata(props.getName(), props.getLength(), res1.length());
                } else {
                    Value expressionValue = this.typeInfo.getTagValue();
                    // A null value reads as the text "<null>", which then feeds the label and
                    // width.
                    String res = expressionValue.getString("<null>");
                    this.value = createValue(expressionValue, res, constQuery);
                    String fieldName = this.getAlias();
                    // The label falls back to the value's text; e.g. no alias and a value whose
                    // text is "42" gives label "42" and width 2.
                    if (fieldName == null || fieldName.length() == 0) {
                        fieldName = res;
                    }

                    this.metadata = this.createMetadata(fieldName, expressionValue.getSqlType(), res.length());
                }
            }

            // Metadata can mark the column as a pseudo column through its IsPseudoColumn property,
            // compared ignoring case; an earlier true is never cleared here.
            this.pseudoColumn = this.pseudoColumn || this.metadata != null && StringHelper.equalsIgnoreCase(this.metadata.getProperty("IsPseudoColumn"), "true");
            this.initialized = true;
        }
    }

    /**
     * Wraps a tagged value by kind: a null underlying value gives a TypedValue holding null, the
     * NULL kind gives the shared NULL_VALUE, and only the datetime case passes isConst on, every
     * other kind being built as non-constant.
     */
    public static RowValue createValue(Value tagValue, String valueAsText, boolean isConst) throws Exception {
        ValueType kind = tagValue.getKind();
        int type = tagValue.getSqlType();
        if (kind == ValueType.BOOLEAN) {
            return new TypedValue(tagValue.getValue() == null ? null : Boolean.valueOf(tagValue.getBoolean(false)), valueAsText, type, false);
        } else if (kind == ValueType.DATETIME) {
            return new TypedValue(tagValue.getValue() == null ? null : tagValue.getDataValue((DateTimeValue)null), valueAsText, type, isConst);
        } else if (kind == ValueType.NUMBER) {
            return new TypedValue(tagValue.getValue() == null ? null : tagValue.getObject(Double.valueOf(0.0)), valueAsText, type, false);
        } else if (kind == ValueType.NULL) {
            return TypedValue.NULL_VALUE;
        } else {
            return (RowValue)(kind == ValueType.STRING ? new TypedValue(tagValue.getString((String)null), valueAsText, type, false) : new TypedValue(tagValue.getValue(), valueAsText, type, false));
        }
    }

    @Override
    public RowValue resolve(ItemList6 inputRow) throws Exception {
        // A visible column not yet bound to a row position yields the null value instead of
        // reading the row.
        if (this.isVisible() && this.rowIndex < 0) {
            return TypedValue.NULL_VALUE;
        } else if (!this.isLeaf()) {
            if (this.rowIndex < 0) {
                return TypedValue.NULL_VALUE;
            } else {
                // Non-leaf columns read their row item at rowIndex; the same value object is then
                // given to each linked AbstractColumn, and other link types are skipped.
                this.value = inputRow.getItem(this.rowIndex);
                if (this.links != null) {
                    for (QueryNode2 link : this.links) {
                        if (link instanceof AbstractColumn) {
                            ((AbstractColumn) link).value = this.value;
                        }
                    }
                }
                return this.value;
            }
        } else {
            // Leaf columns return what visit built, which is null if visit has not run.
            return this.value;
        }
    }

    @Override
    public RowValue evaluate(ItemList6 row) throws Exception {
        // Uses columnIndex, not rowIndex; a null row or an index out of range gives null, e.g.
        // columnIndex 3 on a row of size 3.
        return this.columnIndex >= 0 && row != null && row.size() > this.columnIndex ? row.getItem(this.columnIndex) : null;
    }

    @Override
    public int compareToRow(RowValue right, EvalContext context) {
        // A missing value sorts before any value and two missing values are equal; 2147483647 is
        // Integer.MAX_VALUE.
        return this.value == null ? (right == null ? 0 : -2147483647) : (right == null ? 2147483647 : this.value.compareToRow(right, context));
    }

    @Override
    public void setIndex(int value) {
        this.rowIndex = value;
    }

    @Override
    public int getIndex() {
        return this.rowIndex;
    }

    @Override
    public void setLevel(int value) {
        this.columnIndex = value;
    }

    @Override
    public int getLevel() {
        return this.columnIndex;
    }

    @Override
    public void setPosition(int value) {
        // With a parent, the position is stored there and this column's own position stays as it
        // was, so getPosition then does not return what was set.
        if (this.getParent() != null) {
            this.getParent().setPosition(value);
        } else {
            this.precision = value;
        }

    }

    @Override
    public int getPosition() {
        return this.precision;
    }

    @Override
    public boolean isNull() {
        return this.value == null ? true : this.value.isNull();
    }

    @Override
    public boolean isConstant() {
        return this.value != null && this.value.isConstant();
    }

    @Override
    public int getRowIndex() {
        // Without a value, the default type's descriptor code is returned.
        return this.value == null ? ConstantsHolder.defaultType.descriptor.getCode() : this.value.getRowIndex();
    }

    @Override
    public int getCount() {
        return this.value == null ? -99 : this.value.getCount();
    }

    @Override
    public boolean isReadOnly2() {
        // True when typeInfo is a value expression, which visit and adopt then cast to
        // ValueExpression.
        return ExpressionParser.isValueExpression(this.typeInfo);
    }

    @Override
    public abstract void dispose();

    @Override
    public AbstractTaggedValue getTargetType() {
        return this.owner;
    }

    @Override
    public void replaceChild(TableSource2 oldQuery, TableSource2 newQuery) {
    }

    @Override
    public List<TableSource2> getChildren() {
        return null;
    }

    @Override
    public boolean adopt(TreeNode3 queryNode, ResultSource context) throws Exception {
        // Reports whether queryNode is equivalent to this column; a plain tree node must match by
        // name ignoring case and then by children.
        if (!(queryNode instanceof QueryNode2)) {
            if (!StringHelper.equalsIgnoreCase(this.getName(), queryNode.getName())) {
                return false;
            }
        } else {
            QueryNode2 other = (QueryNode2)queryNode;
            // Neither side is a value expression: leaves compare by their visited values,
            // non-leaves by name and table alias, both ignoring case.
            if (!this.isReadOnly2() && !other.isReadOnly2()) {
                if (this.isLeaf() ^ other.isLeaf()) {
                    return false;
                }

                if (this.isLeaf()) {
                    // Both sides are visited first so each has a value to compare.
                    this.visit(context);
                    other.visit(context);
                    return this.compareToRow(other, context.getCursorInfo()) == 0;
                }

                // getSettings must be non-null on both sides here.
                if (!StringHelper.equalsIgnoreCase(this.getName2(), other.getName2()) || !StringHelper.equalsIgnoreCase(this.getSettings().getAlias(), other.getSettings().getAlias())) {
                    return false;
                }
            } else {
                // A value expression never matches a non-value node; two value expressions match
                // on name alone, without comparing children.
                if (this.isReadOnly2() ^ other.isReadOnly2()) {
                    return false;
                }

                ValueExpression e1 = (ValueExpression)this.getSourceType();
                ValueExpression e2 = (ValueExpression)other.getSourceType();
                return StringHelper.equalsIgnoreCase(e1.getName(), e2.getName());
            }
        }

        // Reached only after the name checks pass, so the children decide the result.
        return AbstractSqlNode.areChildrenEqual(this, queryNode, context);
    }

    @Override
    public void setResult(RowValue result) {
    }

    @Override
    public RowValue getResult() {
        return null;
    }

    @Override
    public String getName() {
        return this.getName2();
    }

    @Override
    public AbstractTaggedValue getSourceType() {
        return this.typeInfo;
    }

    @Override
    public abstract StringBuilder appendTo(StringBuilder sb) throws Exception;

    @Override
    public TreeNode3[] getChildArray() {
        // A column is its own only child.
        return new TreeNode3[]{this};
    }

    @Override
    public ColumnInfo2 slice(int column, int instance) {
        // The instance argument is ignored; the metadata is copied under the new column number and
        // must already exist.
        return ColumnMetadata.fromColumnInfo(column, this.metadata.getTableName(), this.metadata.getTableAlias(), this.metadata.getColumnName(), this.metadata.getColumnLabel(), this.metadata);
    }

    @Override
    public void setColumn(int idx, ColumnInfo2 meta) {
        // A "*" column takes the result column's label as both name and alias; e.g. label "price"
        // makes name and alias "price".
        if (StringHelper.equalsIgnoreCase(this.getName2(), "*")) {
            this.name = meta.getColumnLabel();
            this.alias = meta.getColumnLabel();
        }

        this.rowIndex = idx;
        String path = this.getPath();
        String schema;
        String table;
        // Ordinary columns take the table from their settings, which must be non-null, and the
        // table alias from their own path.
        if (!(this instanceof ColumnResolver.PlaceholderColumn) && (StringHelper.isEmpty(path) || !path.startsWith("mq1234567890"))) {
            schema = this.getSettings().getTable();
            table = this.getPath();
        } else {
            // placeholder and generated columns take their table and name from the result metadata
            schema = meta.getTableName();
            table = meta.getTableAlias();
            this.name = meta.getColumnName();
        }

        // getName() here already reflects any name taken from meta above.
        this.metadata = ColumnMetadata.fromColumnInfo(meta.getIndex(), schema, table, this.getName(), this.getAlias(), meta);
    }

    @Override
    public boolean isVisible() {
        // Visibility is the pseudo-column flag, which also makes resolve return the null value
        // while rowIndex is unbound.
        return this.pseudoColumn;
    }

    @Override
    public void setEnabled(boolean value) {
        this.pseudoColumn = value;
    }

    @Override
    public boolean isUpdatable() {
        return false;
    }

    @Override
    public boolean isColumnRef() {
        // When the owner is a ColumnItem, getColumnName reports that item's name instead of this
        // column's.
        return this.owner instanceof ColumnItem;
    }

    @Override
    public String getColumnName() {
        return this.isColumnRef() ? ((ColumnItem) this.owner).getName() : this.name;
    }

    @Override
    public boolean hasValue() {
        return this.value != null;
    }

    @Override
    public void addLink(QueryNode2 linked) {
        if (this.links == null) {
            this.links = new ArrayList<QueryNode2>();
        }
        // Duplicates, judged by equals, are added once.
        if (!this.links.contains(linked)) {
            this.links.add(linked);
        }
    }

    @Override
    public int getCount3() {
        return this.ordinal;
    }

    protected void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public ColumnResolver.ColumnIndex.Bucket getOption() {
        return this.mode;
    }
}
