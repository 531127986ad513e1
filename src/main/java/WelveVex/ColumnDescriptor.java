package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a column, a procedure parameter or an element of a document schema: its names, its
 * type, its direction (for a parameter, a DatabaseMetaData procedureColumn code), its flags, and
 * how many times it may occur (order is the least, level the most). Subclasses stand for kinds of
 * schema elements; the kind of a plain descriptor is 0.
 */
public class ColumnDescriptor
{
	private int index;
	private String identifier;
	private String catalogName;
	private String schemaName;
	private String tableName;
	private String procedureName;
	private String name;
	private String alias;
	private int direction;
	private int typeCode;
	private int columnSize = -1;
	private int precision;
	private int scale;
	private String numericPrecision;
	private String numericScale;
	private boolean nullable = true;
	private boolean hidden;
	private boolean key;
	private boolean readOnly;
	private boolean required;
	private boolean filterable;
	private String typeName;
	private String dataTypeName;
	private String comment;
	private String description;
	private String defaultValue;
	private String references;
	private String values;
	private String internalName;
	private String filterName;
	private String aggregate;
	private Hashtable<String, String> extras = new Hashtable<String, String>();
	private int order = -1;
	private int level = -1;

	protected ColumnDescriptor()
	{
	}

	public ColumnDescriptor(int index, String identifier, String catalogName, String schemaName, String procedureName,
		String name, int direction, int typeCode, int columnSize, int precision, int scale, boolean nullable,
		boolean hidden, String typeName, String comment, String defaultValue)
	{
		this.index = index;
		this.identifier = identifier;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.procedureName = procedureName;
		this.name = name;
		this.direction = direction;
		this.typeCode = typeCode;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.hidden = hidden;
		this.typeName = typeName;
		this.comment = comment;
		this.defaultValue = defaultValue;
	}

	/**
	 * Builds the descriptor of a column read from a schema file.
	 */
	public static class Builder
	{
		private final ColumnDescriptor d = new ColumnDescriptor();

		public Builder setName(String name) { d.name = name; return this; }
		public Builder setTableName(String tableName) { d.tableName = tableName; return this; }
		public Builder setSchema(String schema) { d.schemaName = schema; return this; }
		public Builder setCatalog(String catalog) { d.catalogName = catalog; return this; }
		public Builder setKey(boolean key) { d.key = key; return this; }
		public Builder setDataType(String dataType) { d.dataTypeName = dataType; return this; }
		public Builder setDescription(String description) { d.description = description; return this; }
		public Builder setFilterable(boolean filterable) { d.filterable = filterable; return this; }
		public Builder setInternalName(String internalName) { d.internalName = internalName; return this; }
		public Builder setFilterName(String filterName) { d.filterName = filterName; return this; }
		public Builder setAggregate(String aggregate) { d.aggregate = aggregate; return this; }
		public Builder setColumnSize(int columnSize) { d.columnSize = columnSize; return this; }
		public Builder setReadOnly(boolean readOnly) { d.readOnly = readOnly; return this; }
		public Builder setRequired(boolean required) { d.required = required; return this; }
		public Builder setReferences(String references) { d.references = references; return this; }
		public Builder setValues(String values) { d.values = values; return this; }
		public Builder setDefaultValue(String defaultValue) { d.defaultValue = defaultValue; return this; }
		public Builder setPrecision(String precision) { d.numericPrecision = precision; return this; }
		public Builder setScale(String scale) { d.numericScale = scale; return this; }

		public Builder setExtra(String key, String value)
		{
			if (key != null && value != null)
				d.extras.put(key, value);
			return this;
		}

		/**
		 * A copy of what was set, so that the builder can go on.
		 */
		public ColumnDescriptor build()
		{
			ColumnDescriptor c = new ColumnDescriptor();
			c.copyFrom(d);
			return c;
		}
	}

	private void copyFrom(ColumnDescriptor s)
	{
		index = s.index; identifier = s.identifier; catalogName = s.catalogName; schemaName = s.schemaName;
		tableName = s.tableName; procedureName = s.procedureName; name = s.name; alias = s.alias;
		direction = s.direction; typeCode = s.typeCode; columnSize = s.columnSize; precision = s.precision;
		scale = s.scale; numericPrecision = s.numericPrecision; numericScale = s.numericScale;
		nullable = s.nullable; hidden = s.hidden; key = s.key; readOnly = s.readOnly; required = s.required;
		filterable = s.filterable; typeName = s.typeName; dataTypeName = s.dataTypeName; comment = s.comment;
		description = s.description; defaultValue = s.defaultValue; references = s.references; values = s.values;
		internalName = s.internalName; filterName = s.filterName; aggregate = s.aggregate;
		extras = new Hashtable<String, String>(s.extras); order = s.order; level = s.level;
	}

	// the kind of schema element

	public int getKind() { return 0; }
	public boolean isKindTwo() { return getKind() == 2; }
	public boolean isComposite() { return getKind() == 2; }

	/**
	 * Whether the least and the most occurrences are both left unset.
	 */
	public boolean isUnset() { return order < 0 && level < 0; }

	/**
	 * The type of a parameter or column; a schema element may give its length instead.
	 */
	public int getSqlType() { return typeCode; }

	/**
	 * Whether the other describes the same element: same kind, name and occurrences.
	 */
	public boolean matches(ColumnDescriptor other)
	{
		return other != null && other.getKind() == getKind() && order == other.order && level == other.level
			&& (name == null ? other.name == null : name.equals(other.name));
	}

	/**
	 * The element as a schema writes it: an "sde" element holding its name and its least and
	 * most occurrences.
	 */
	public XmlElement getOwner()
	{
		XmlElement owner = new XmlElement(null, "", "", "", "sde", new Vector(), new Vector(), 0, 0);
		appendText(owner, "name", getName());
		appendText(owner, "minOccurs", String.valueOf(order));
		appendText(owner, "maxOccurs", String.valueOf(level));
		return owner;
	}

	private static void appendText(XmlElement parent, String name, String text)
	{
		XmlElement child = new XmlElement(parent, "", "", "", name, new Vector(), new Vector(), parent.level + 1,
			parent.getChildCount());
		child.text = text == null ? "" : text;
		parent.appendChild(child);
	}

	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }

	// names

	public int getIndex() { return index; }
	public String getIdentifier() { return identifier; }
	public String getCatalog() { return catalogName; }
	public String getCatalogName() { return catalogName; }
	public String getSchema() { return schemaName; }
	public String getSchemaName() { return schemaName; }
	public String getTableName() { return tableName; }
	public String getProcedureName() { return procedureName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getColumnName() { return name; }
	public String getAlias() { return alias != null ? alias : name; }
	public void setAlias(String alias) { this.alias = alias; }

	/**
	 * The name shown to a user: the alias, or the name.
	 */
	public String getDisplayName() { return getAlias(); }
	public String getInternalName() { return internalName; }
	public String getFilterName() { return filterName; }
	public String getAggregate() { return aggregate; }

	// type

	public int getDirection() { return direction; }
	public int getTypeCode() { return typeCode; }
	public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
	public int getType() { return typeCode; }
	public String getTypeName() { return typeName != null ? typeName : dataTypeName; }
	public String getDataTypeName() { return dataTypeName != null ? dataTypeName : typeName; }
	public int getColumnSize() { return columnSize; }
	public int getLength() { return columnSize; }
	public int getPrecision() { return precision; }
	public int getScale() { return scale; }
	public int getDecimals() { return scale; }
	public String getNumericPrecision() { return numericPrecision != null ? numericPrecision : String.valueOf(precision); }
	public String getNumericScale() { return numericScale != null ? numericScale : String.valueOf(scale); }

	// flags

	public boolean isNullable() { return nullable; }
	public boolean isHidden() { return hidden; }
	public boolean isKey() { return key; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isFilterable() { return filterable; }

	/**
	 * Required when so marked, when it must occur at least once, or, for a parameter, when it takes
	 * no null.
	 */
	public boolean isRequired() { return required || order > 0 || (procedureName != null && !nullable); }

	public boolean isPseudoColumn()
	{
		String pseudo = extras.get("IsPseudoColumn");
		return pseudo != null && pseudo.equalsIgnoreCase("true");
	}

	// text

	public String getComment() { return comment != null ? comment : description; }
	public void setComment(String comment) { this.comment = comment; }
	public String getDescription() { return description != null ? description : comment; }
	public String getDefaultValue() { return defaultValue; }
	public String getReferences() { return references; }
	public String getValues() { return values; }
	public Hashtable<String, String> getExtras() { return extras; }

	public String getProperty(String name)
	{
		return name == null ? null : extras.get(name);
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
