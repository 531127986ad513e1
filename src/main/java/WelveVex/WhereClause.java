/*
 * Holds a SQL WHERE fragment together with a three-state known value (true, false, or null for
 * unknown) and combines fragments with and, or and not. Known values short-circuit: TRUE AND x
 * returns x, and FALSE OR x returns x. When fragments are combined, only pure ones contribute
 * their SQL; an impure side is replaced by 1=1. ANDing two pure unknown filters on the same column
 * intersects their FilterNodes, which can simplify the SQL or show the result is empty.
 */
package WelveVex;

class WhereClause
{
	private String whereSql;
	private Boolean tristateValue;
	private boolean pure;
	private boolean hasOuterJoin;
	private FilterNode optimizer;

	public WhereClause(boolean pure, String whereSql, Boolean value, boolean hasOuterJoin, FilterNode optimizer)
	{
		this.pure = pure;
		this.whereSql = whereSql;
		// Null or empty SQL becomes 1=1, so the clause always yields valid SQL when concatenated.
		if(StringUtils.isEmpty(this.whereSql))
			this.whereSql = "1=1";

		this.tristateValue = value;
		this.hasOuterJoin = hasOuterJoin;
		this.optimizer = optimizer;
	}

	private static String combine(WhereClause a, WhereClause b, String op)
	{
		String defaultValue = "1=1";
		// Example: a pure "a>1" combined with an impure clause using " AND " gives "(a>1 AND
		// 1=1)".
		String left = a.isPure() ? a.getSql() : defaultValue;
		String right = b.isPure() ? b.getSql() : defaultValue;
		return "(" + left + op + right + ")";
	}

	public Boolean getValue()
	{
		return this.tristateValue;
	}

	public String getSql()
	{
		return this.whereSql;
	}

	public boolean isPure()
	{
		return this.pure;
	}

	public boolean isUnknown()
	{
		return this.tristateValue == null;
	}

	public boolean isFalse()
	{
		return this.tristateValue != null && this.tristateValue.equals(false);
	}

	public boolean isTrue()
	{
		return this.tristateValue != null && this.tristateValue.equals(true);
	}

	public WhereClause and(WhereClause other, EvalContext ctx) throws Exception
	{
		Boolean value = null;
		// If either side is known true, the result takes the other side's value. A known false on
		// either side makes the result false, and otherwise value stays null.
		if(isTrue())
		{
			if(other.isUnknown())
				return other;
			else
				value = other.tristateValue;
		}
		else if(other.isTrue())
		{
			if(isUnknown())
				return this;
			else
				value = this.tristateValue;
		}
		else if(isFalse() || other.isFalse())
		{
			value = false;
		}

		boolean pure = this.pure && other.isPure();
		boolean outer = hasOuterJoin || other.hasOuterJoin;

		FilterNode opt = null;
		// Intersection happens only when the result is still unknown, both sides are pure and both
		// filters target the same column.
		if(value == null && pure && optimizer != null
			&& other.optimizer != null && optimizer.isSameColumn(other.optimizer))
		{
			opt = optimizer.intersect(other.optimizer,
									  OptimizationKind.ValuePropagation, ctx.getTableMetaCache(), ctx);
		}

		String sql = null;
		if(opt != null)
		{
			// An unconditional intersection is treated as an empty filter, so the result becomes
			// false and keeps the SQL produced by combine.
			if(opt.isUnconditional())
			{
				value = false;
				if(DebugFlags.verbose)
					DebugFlags.trace("!!! WHERE optimization got empty filter !!!");
			}
			else
			{
				sql = "(" + opt.toSql() + ")";
				if(DebugFlags.verbose && sql != null)
				{
					String left = this.getSql();
					String right = other.getSql();
					String identical = "((" + left + ") AND (" + right + "))";
					String reversed = "((" + right + ") AND (" + left + "))";
					if(!StringUtils.equalsIgnoreCase(sql, identical) &&
						!StringUtils.equalsIgnoreCase(sql, reversed))
					{
						DebugFlags.trace("!!! WHERE optimization created new filter '" + sql + "' !!!");
					}
				}
			}
		}

		if(sql == null)
			sql = combine(this, other, " AND ");

		return new WhereClause(pure, sql, value, outer, opt);
	}

	public WhereClause or(WhereClause other, boolean inMaterializedView)
	{
		// With an outer join outside a materialized view, or returns null; callers must handle
		// that.
		if(!inMaterializedView && (hasOuterJoin || other.hasOuterJoin))
			return null;

		Boolean result = null;
		if(isFalse())
		{
			if(other.isUnknown())
				return other;
			else
				result = other.getValue();
		}
		else if(other.isFalse())
		{
			if(isUnknown())
				return this;
			else
				result = this.getValue();
		}
		else if(isTrue() || other.isTrue())
		{
			result = true;
		}

		boolean pure = this.pure && other.isPure();
		String sql = combine(this, other, " OR ");

		// no support for WHERE optimization with OR
		return new WhereClause(pure, sql, result, false, null);
	}

	public WhereClause not()
	{
		// Modifies this object in place and returns it; the optimizer is dropped because it no
		// longer matches the negated SQL.
		this.whereSql = this.whereSql != null ? "NOT (" + this.whereSql + ")" : null;
		this.optimizer = null;

		// An impure clause is marked known true after negation, whatever its value was before.
		if(!this.pure)
		{
			this.tristateValue = true;
			return this;
		}

		// An unknown value stays unknown.
		if(isTrue())
			this.tristateValue = false;
		else if(isFalse())
			this.tristateValue = true;

		return this;
	}
}
