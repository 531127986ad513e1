/*
 * Describes a column reference by name and optional alias. It builds a qualified name from a
 * namespace and evaluates through a parent node. In this class the namespace, parent and child
 * hooks return null, so getQualifiedName gives the bare name or alias and evaluate gives the null
 * value. Metadata is held apart from name and alias and is the only state copyFrom carries over.
 */
package WelveVex;

/**
 * Simple column expression.
 */
public abstract class ColumnItem extends NamedNode implements Visitor3 {
	private final String name;
	private final String alias;
	private ValueHolder2 metadata;

	protected ColumnItem(String name, String alias) {
		super(name, alias);
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public TableReference getNamespace() {
		return null;
	}

	public String getNamespaceName() {
		TableReference prefix = getNamespace();
		if (prefix != null) {
			return prefix.getTable();
		} else {
			return null;
		}
	}

	public String getQualifiedName() {
		StringBuffer sb = new StringBuffer();
		TableReference namespace = getNamespace();
		if (namespace != null) {
			sb.append(namespace.getQuoted());
		}
		// The dot is added only when a namespace was written, so a column with no namespace gives
		// just its name, or its alias when the name is null.
		if (sb.length() > 0) {
			sb.append(".");
		}
		if (getName() != null) {
			sb.append(getName());
		} else if (getAlias() != null) {
			sb.append(getAlias());
		}

		return sb.toString();
	}

	public AbstractTaggedValue getParent() {
		return null;
	}

	public boolean isWildcard() {
		return false;
	}

	public boolean isVisible() {
		return true;
	}

	public Value evaluate() {
		AbstractTaggedValue parent = getParent();
		if (parent != null) {
			return parent.getTagValue();
		} else {
			return Value.nullValue();
		}
	}

	public AbstractTaggedValue getChild() {
		return null;
	}

	/**
	 * An alias counts only when both name and alias are set and differ; name "id" with alias "id"
	 * gives false.
	 */
	public boolean hasAlias() {
		boolean hasAlias = false;
		if (getName() != null && getAlias() != null) {
			if (getName().equals(getAlias())) {
				hasAlias = false;
			} else {
				hasAlias = true;
			}
		}
		return hasAlias;
	}

	public ValueHolder2 getMetadata() {
		return metadata;
	}

	public void setMetadata(ValueHolder2 metadata) {
		this.metadata = metadata;
	}

	public abstract boolean matches(String name);

	@Override
	public void visit(Visitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	protected void copyFrom(AbstractTaggedValue other) {
		// Assumes other is a ColumnItem; name and alias are final and stay as the constructor set
		// them.
		metadata = ((ColumnItem) other).metadata;
	}
}
