/*
 * Turns a row change, given as before and after column lists, into a statement tree and then into
 * SQL through a dialect, or through the default dialect when none is given. Before values alone
 * give a DELETE filtered on all of them. After values without before values, or any after values
 * with descending set, give an INSERT, or an upsert when descending. Both lists otherwise give an
 * UPDATE that sets the changed columns and filters on the before values. Each value becomes a
 * parameter _n in params, referenced as @_n, with n starting at the current size of params.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * Builds a DELETE, UPDATE or INSERT statement from 'before' and 'after' column values.
 */
class SyncStatementBuilder
{
	public String catalog = "";
	public String schema = "";
	public String table = "";

	public ArrayList<SyncParameter> beforeColumns = new ArrayList<SyncParameter>();
	public ArrayList<SyncParameter> afterColumns = new ArrayList<SyncParameter>();

	public ArrayList<SyncParameter> params = new ArrayList<SyncParameter>();

	public boolean descending = false;
	public boolean qualified = false;

	public String toSql() throws Exception
	{
		return toSql(null);
	}

	public String toSql(DialectBase dialect)
		throws Exception 
	{
		// Both lists empty is rejected before any parameter is added.
		if (afterColumns.size() == 0 && beforeColumns.size() == 0)
			throw new Exception("Unable to execute command: either 'after' or 'before' must be present.");

		StatementNode node = null;
		if (afterColumns.size() == 0)
		{
			node = buildBeforeQuery();
		}
		else if (descending || beforeColumns.size() == 0)
		{
			node = buildAfterQuery();
		}
		else
		{
			node = buildOrderedPredicate();
		}

		if (dialect == null)
			dialect = DialectBase.createDefault();

		return dialect.toSql(node);
	}

	private StatementNode buildOrderedPredicate()
	{
		// Only the 'after' columns whose value differs from the matching 'before' column
		CloneableArrayList where = new CloneableArrayList<>(); 

		for (SyncParameter after : afterColumns)
		{
			String afterValue = after.value;
			boolean skip = false;

			for (SyncParameter before : beforeColumns)
			{
				if (!before.name.equals(after.name))
					continue;

				// Only the first before column with the same exact name is compared, and an equal
				// value drops the column from the SET list; a null before value throws here.
				if (before.value.equals(afterValue))
					skip = true;
				break;
			}

			if (skip != true)
			{
				// SET parameters are numbered first. With after a=1,b=2 and before a=1,b=3 and
				// params empty, only b is set, as _0; the WHERE built below then takes _1 for a
				// and _2 for b.
				int index = params.size();
				where.add(new ParameterExpression(stripQuotes(after.name), new ValueExpression("@_" + index)));
				params.add(new SyncParameter("_" + index, stripQuotes(after.value), after.type));
			}
		}

		TableReference tgt;
		
		// A qualified target passes an empty catalog, schema or table as null; otherwise only the
		// table name is used.
		if (qualified)
			tgt = new TableReference(StringUtil2.isNullOrEmpty(this.catalog) ? null : this.catalog, StringUtil2.isNullOrEmpty(this.schema) ? null : this.schema, StringUtil2.isNullOrEmpty(this.table) ? null : this.table);
		else
			tgt = new TableReference(this.table);

		UpdateStatement2 update = new UpdateStatement2(null);
		
		update.setParent(tgt);
		update.setWhere(buildPredicate());
		update.setAttributes(where);

		return update;
	}

	private StatementNode buildAfterQuery()
	{
		CloneableArrayList values = new CloneableArrayList<>();

		for (SyncParameter after : afterColumns)
		{
			int index = params.size();
			values.add(new ParameterExpression(stripQuotes(after.name), new ValueExpression("@_" + index)));
			params.add(new SyncParameter("_" + index, stripQuotes(after.value), after.type));
		}

		TableReference tgt;
		
		if (qualified)
			tgt = new TableReference(StringUtil2.isNullOrEmpty(this.catalog) ? null : this.catalog, StringUtil2.isNullOrEmpty(this.schema) ? null : this.schema, StringUtil2.isNullOrEmpty(this.table) ? null : this.table);
		else
			tgt = new TableReference(this.table);

		StatementNode node;

		if (this.descending)
			node = new UpsertCommand(null);
		else
			node = new InsertStatement2(null);

		node.setParent(tgt);
		node.setAttributes(values);

		return node;
	}

    protected static String stripQuotes(String s)
    {
 		// One pair of surrounding double quotes is removed only when the text is longer than two
 		// characters, so "" stays as it is and "a" becomes a; null input throws.
 		if (s.length() > 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);

		return s;
    }

	private StatementNode buildBeforeQuery()
	{
		DeleteStatement delete = new DeleteStatement(null);
		TableReference tgt;

		if (qualified)
			tgt = new TableReference(StringUtil2.isNullOrEmpty(this.catalog) ? null : this.catalog, StringUtil2.isNullOrEmpty(this.schema) ? null : this.schema, StringUtil2.isNullOrEmpty(this.table) ? null : this.table);
		else
			tgt = new TableReference(table);

		delete.setParent(tgt);
		delete.setWhere(buildPredicate());
 
		return delete;
	}

	private AbstractExpression buildPredicate()
	{
		// Callers reach here only with at least one before column, so the result is not null on
		// those paths.
		AbstractExpression predicate = null;

		for (SyncParameter before : beforeColumns)
		{
			int index = params.size();

			// The first column starts the predicate, and each later one is ANDed on the right.
			// With params empty, a,b,c give ((a=@_0 AND b=@_1) AND c=@_2).
			if (predicate == null)
			{
				predicate = new ComparisonCondition(new ParameterExpression(stripQuotes(before.name)), CompareOperator.EQUAL, new ValueExpression("@_" + index)); 
			}
			else
			{
				predicate = new LogicalExpression(predicate, LogicalOperator.And, new ComparisonCondition(new ParameterExpression(stripQuotes(before.name)), CompareOperator.EQUAL, new ValueExpression("@_" + index)));
			}

			params.add(new SyncParameter("_" + index, stripQuotes(before.value), before.type));
		}

		return predicate;
	}
}
