package WelveVex;

/**
Represents a table reference (@table or @@schema.table) with an optional LIMIT clause.
*/
final class LimitClause extends StatementNode {
	private String schemaName;
	private String tableName;
	private int offset;
	private int limit;

	/**
	Create the clause from the token stream.
	*/
	public LimitClause(TokenStream tokenStream,
		DialectType dialect) throws Exception {
		super(dialect);

		this.offset = 0;
		this.limit = 0;

		String tableAlias = tokenStream.nextToken().text;
		// "@@schema.table" or "@table"; with exactly two dot parts the schema is upper-cased and
		// the table kept as written.
		if (tableAlias.startsWith("@@") && tableAlias.length() > 2)
		{
			String[] nameParts = StringUtil2.split(tableAlias.substring(2), ".");
			if (nameParts.length == 2) {
				schemaName = nameParts[0].toUpperCase();
				tableName = nameParts[1];
			}
			else {
				tableName = nameParts[0];
			}
		}
		else if (tableAlias.startsWith("@") && tableAlias.length() > 1)
		{
			String strName = tableAlias.substring(1);
			String[] nameParts = StringUtil2.split(strName, ".");
			if (nameParts.length == 2) {
				schemaName = nameParts[0].toUpperCase();
				tableName = nameParts[1];
			}
			else if (nameParts.length > 0){
				tableName = nameParts[0];
			}
			else {
				tableName = strName;
			}
		}

		try
		{
			parseLimit(tokenStream);
		}
		catch (Exception ex)
		{
			// Any failure parsing LIMIT, including a non-numeric value, is reported as the same
			// syntax error.
			throw MessageCatalog.formatException("sqlSyntaxException", "Syntax error.", new Object[0]);
		}
		// A token that is neither form leaves tableName null and is reported as a syntax error.
		if (tableName == null)
			throw MessageCatalog.formatException("sqlSyntaxException", "Syntax error.", new Object[0]);
	}

	/**
	Create an empty instance for a clone.
	*/
	private LimitClause() {
		super(null);
	}

	/**
	 * Get Schema name
	 *
	 * @return Schema name
	 */
	public String getSchemaName(){
		return schemaName;
	}

	/**
	 * Get Table name
	 *
	 * @return Table name
	 */
	public String getTableName(){
		return tableName;
	}

	/**
	 * Get offset
	 *
	 * @return offset
	 */
	public int getOffset(){
		return offset;
	}

	/**
	 * Get limit
	 *
	 * @return limit
	 */
	public int getLimit(){
		return limit;
	}


	/**
	Clone the clause.
	*/
	@Override
	public Object clone()
	{
		LimitClause c = new LimitClause();
		c.copyFrom(this);
		return c;
	}

	@Override
	protected void copyFrom(StatementNode cis)
	{
		super.copyFrom(cis);
		LimitClause cis2 = (LimitClause)cis;
		schemaName = cis2.schemaName;
		tableName = cis2.tableName;
		offset = cis2.offset;
		limit = cis2.limit;
	}

	@Override
	public void visit(Visitor visitor) throws Exception {
	}

	private void parseLimit(TokenStream ts) throws Exception
	{
		// Accepted forms: "LIMIT n" gives offset 0; "LIMIT a, b" gives offset a and limit b;
		// "LIMIT a OFFSET b" gives limit a and offset b.
		if (ts.peek().matchesText("LIMIT")) {
			ts.nextToken();
			int tempOffset = Integer.parseInt(ts.nextToken().text);
			// The token after the first number is consumed only when it is "," or "OFFSET".
			Token nextToken = ts.peek();
			if (nextToken.matchesText(",")) {
				ts.nextToken();
				int tempLimit = Integer.parseInt(ts.nextToken().text);
				offset = tempOffset;
				limit = tempLimit;
			}
			else if (nextToken.matchesText("OFFSET")) {
				ts.nextToken();
				int tempLimit = Integer.parseInt(ts.nextToken().text);
				offset = tempLimit;
				limit = tempOffset;
			}
			else {
				offset = 0;
				limit = tempOffset;
			}
		}
	}
}
