package WelveVex;

/**
 * Column item builder.
 * <p>
 * Internal class, represents column builder.
 */

class SourceBuilder {
	private String alias = null;
	private boolean aliasExists = false;
	private AbstractTaggedValue source = null;
	private TableReference name = null;
	
	/**
	 * Set column alias.
	 * 
	 * @param value
	 *            column alias.
	 * @return
	 *            instance of {@link SourceBuilder}
	 */
	public SourceBuilder setName(String value) {
		this.alias = value;
		this.aliasExists = true;
		return this;
	}

	/**
	 * Set column alias.
	 * 
	 * @param value
	 *            column alias.
	 * @param exists
	 *            whether alias exists.
	 * @return
	 *            instance of {@link SourceBuilder}
	 */
	public SourceBuilder setNameWithFlag(String value, boolean exists) {
		this.alias = value;
		this.aliasExists = exists;
		return this;
	}

	/**
	 * Set source.
	 * 
	 * @param value
	 *            source.
	 * @return
	 *            instance of {@link SourceBuilder}
	 */
	public SourceBuilder setSource(AbstractTaggedValue value) {
		this.source = value;
		return this;
	}

	/**
	 * Set table name.
	 * 
	 * @param value
	 *            table name.
	 * @return
	 *            instance of {@link SourceBuilder}
	 */
	public SourceBuilder setOptions(TableReference value) {
		this.name = value;
		return this;
	}

	/**
	 * Build column item.
	 *  
	 * @return
	 *            column item.
	 */
	public AbstractTaggedValue build() {
		// A function source is rebuilt with the new alias when one is set, returned unchanged when
		// it has no alias, and otherwise rebuilt without its alias.
		if(this.source instanceof FunctionExpression) {
			if(this.alias != null) {
				return new FunctionExpression(((FunctionExpression)this.source).getName(), this.alias, ((FunctionExpression)this.source).getArgs(), this.aliasExists, ((FunctionExpression)this.source).getResultMeta());
			} else if(!((FunctionExpression)this.source).hasAlias()) {
				return this.source;
			}
			return new FunctionExpression(((FunctionExpression)this.source).getName(), ((FunctionExpression)this.source).getArgs(), ((FunctionExpression)this.source).getResultMeta());
		} else if(this.source instanceof WildcardSelectItem) {
			// A table name set here replaces the wildcard's own table; the alias is ignored for
			// wildcards.
			return new WildcardSelectItem(this.name != null ? this.name : ((WildcardSelectItem)this.source).getNamespace());
		} else if(this.source instanceof ParameterExpression) {
			if(this.alias != null) {
				// The alias and its exists flag go through only when an alias was set; otherwise
				// just the table and name are kept.
				return new ParameterExpression(this.name != null ? this.name : ((ParameterExpression)this.source).getNamespace(), ((ParameterExpression)this.source).getName(), this.alias, null, this.aliasExists);
			}
			return new ParameterExpression(this.name != null ? this.name : ((ParameterExpression)this.source).getNamespace(), ((ParameterExpression)this.source).getName());
		} else if(this.source instanceof LiteralNode) {
			// A literal always takes this builder's alias, even when it is null.
			return new LiteralNode(this.alias, (ValueExpression)((LiteralNode)this.source).getChild());
		}
		// Any other source kind is returned as is, and so is a null source.
		return this.source;
	}
}
