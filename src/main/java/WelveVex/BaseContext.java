package WelveVex;

import java.util.Hashtable;

/**
 * Evaluation context of a statement: the session's settings, the converters and the matcher it
 * gives, the lookup of columns and functions, the values of the context variables, and the
 * attributes that functions keep while a row is evaluated.
 */
public abstract class BaseContext extends EvaluationContext {
	/**
	 * The attributes functions set in this context; those that are a Task are run when the context
	 * is closed.
	 */
	protected Hashtable<String, Object> tasks;

	/**
	 * The values of the context variables, such as CURRENT_TIMESTAMP, filled by the subclass.
	 */
	protected Hashtable<String, Object> builtinFunctions;

	protected boolean acceptDateTimeStrings;

	public abstract ConnectionProperties getConnection();

	/**
	 * The converter for values written to the source.
	 */
	public abstract ValueConverter getWriteConverter();

	/**
	 * The converter for values read from the source.
	 */
	public abstract ValueConverter getReadConverter();

	public abstract Matcher2 getComparisonMatcher();

	public abstract ColumnInfo2 findColumn(NamedNode node) throws Exception;

	public abstract FunctionInfo createQuery(FunctionExpression functionCall) throws Exception;

	/**
	 * True when a date or time value read from the source may come as a string.
	 */
	public abstract boolean isAcceptDateTimeStrings();

	public abstract Hashtable<String, Object> getBuiltinFunctions();

	@Override
	public ConnectionProperties getSchema() {
		return getConnection();
	}

	@Override
	public ValueConverter getMetadata() {
		return getReadConverter();
	}

	@Override
	public ValueConverter getColumns() {
		return getWriteConverter();
	}

	@Override
	public Matcher2 getMatcher() {
		return getComparisonMatcher();
	}

	@Override
	public ColumnInfo2 resolve(NamedNode node) throws Exception {
		return findColumn(node);
	}

	/**
	 * Only a SQL function can be evaluated in a formula; a lookup that finds another kind of
	 * function fails.
	 */
	@Override
	public Invocable resolveSource(FunctionExpression functionCall) throws Exception {
		FunctionInfo function = createQuery(functionCall);
		if (function == null || function instanceof Invocable) {
			return (Invocable)function;
		}
		throw Messages3.createError("Formula", "The function '{0}' is not a SQL function.", new Object[]{functionCall.getName()});
	}

	@Override
	public boolean isCacheable() {
		return isAcceptDateTimeStrings();
	}

	@Override
	public Hashtable<String, Object> getOptions() {
		if (this.tasks == null) {
			this.tasks = new Hashtable<String, Object>();
		}
		return this.tasks;
	}

	/**
	 * Drops the attributes, so the next row is evaluated without those of the last one.
	 */
	public void close() {
		this.tasks = null;
	}
}
