/*
 * Evaluation context bound to a session configuration, a statement node and a column list. The
 * configuration's writer feeds the write converter and the comparison evaluator, and its reader
 * feeds the read converter. findColumn matches aliases against the columns, createQuery resolves
 * function calls through a matcher, and the date/time built-ins are computed once on first
 * request. setStatement supplies the statement whose row index getCurrentIndex reports, and close
 * runs the Task entries in tasks before the base close.
 */
package WelveVex;

import java.util.Hashtable;

public class ConnectionContext3 extends BaseContext {
	private SessionContext config;
	private StatementNode sessionFactory;
	private ColumnInfo2[] columns;
	private ComparisonEvaluator comparisonEvaluator;
	private ValueConverter3 readConverter;
	private ValueConverter3 writeConverter;
	private String functionSource;
	private Countable currentStatement;

	public ConnectionContext3(final SessionContext config, final StatementNode sessionFactory, final ColumnInfo2[] columns) {
		this.config = config;
		this.sessionFactory = sessionFactory;
		this.columns = columns;
		this.comparisonEvaluator = new ComparisonEvaluator(config.getWriter());
		this.writeConverter = new ValueConverter3(config.getWriter());
		this.readConverter = new ValueConverter3(config.getReader());
		this.acceptDateTimeStrings = this.config.getBooleanProperty("AcceptDateTimeStringFromSource", false);
	}

	/**
	 * Only SourceResolvesFunctions is stored, with its value cast to String; every other property
	 * is ignored.
	 */
	public void setProperty(final ConnectorProperty connectorProperty, final Object o) {
		if (ConnectorProperty.SourceResolvesFunctions == connectorProperty) {
			this.functionSource = (String)o;
		}
	}

	/**
	 * Returns -1 until setStatement has given a statement.
	 */
	public int getCurrentIndex() {
		if (this.currentStatement != null) {
			return this.currentStatement.getRowIndex();
		}
		return -1;
	}

	@Override
	public void close() {
		// Each Task's exception is swallowed so the remaining tasks and super.close still run;
		// non-Task entries are skipped.
		if (this.tasks != null) {
			for (final Object next : this.tasks.values()) {
				if (next instanceof Task) {
					try {
						((Task)next).execute();
					}
					catch (Exception ex) {}
				}
			}
		}
		super.close();
	}

	@Override
	public ConnectionProperties getConnection() {
		return this.config;
	}

	@Override
	public ValueConverter getWriteConverter() {
		return this.writeConverter;
	}

	@Override
	public ValueConverter getReadConverter() {
		return this.readConverter;
	}

	@Override
	public ColumnInfo2 findColumn(final NamedNode namedNode) throws Exception {
		// The first column whose name equals the alias wins; the result is null when there are no
		// columns or no match.
		if (this.columns != null) {
			final String alias = namedNode.getAlias();
			for (int i = 0; i < this.columns.length; ++i) {
				final ColumnInfo2 columnInfo2 = this.columns[i];
				if (StringUtils2.equalsSafe(alias, columnInfo2.getName())) {
					return columnInfo2;
				}
			}
		}
		return null;
	}

	@Override
	public FunctionInfo createQuery(final FunctionExpression functionCall) throws Exception {
		// With a function source set, the matcher is built without a statement node and given a
		// freshly opened session; otherwise the matcher bound to sessionFactory resolves the call
		// itself.
		if (this.functionSource != null) {
			return FunctionMatcher.lookupFunction((FunctionMatcher)this.config.createMatcher((StatementNode)null), this.config.openSession(), this.sessionFactory, functionCall, this.functionSource);
		}
		return this.config.createMatcher(this.sessionFactory).resolveFunction(functionCall);
	}

	@Override
	public boolean isAcceptDateTimeStrings() {
		return this.acceptDateTimeStrings;
	}

	@Override
	public Hashtable<String, Object> getBuiltinFunctions() {
		// Entries hold the results of the first invocation, so later callers get the same values
		// rather than new ones.
		this.initFunctions();
		return this.builtinFunctions;
	}

	@Override
	public Matcher2 getComparisonMatcher() {
		return this.comparisonEvaluator;
	}

	private void initFunctions() {
		if (this.builtinFunctions == null) {
			try {
				// The table is assigned before the first function runs. If the context constructor
				// throws, the table stays null and the next call retries, but a later failure
				// keeps a partial table that is never refilled.
				final SessionFunctionContext functionContext = new SessionFunctionContext(this.config, null);
				(this.builtinFunctions = new Hashtable()).put("CURRENT_TIMESTAMP", new CurrentTimestampFunction().invoke(functionContext, null));
				this.builtinFunctions.put("CURRENT_DATE", new CurrentDateFunction().invoke(functionContext, null));
				this.builtinFunctions.put("CURRENT_TIME", new CurrentTimeFunction().invoke(functionContext, null));
				this.builtinFunctions.put("SYSDATETIME", new SysDateTimeFunction().invoke(functionContext, null));
				this.builtinFunctions.put("SYSUTCDATETIME", new SysUtcDateTimeFunction().invoke(functionContext, null));
				this.builtinFunctions.put("GETDATE", new GetDateFunction2().invoke(functionContext, null));
				this.builtinFunctions.put("GETUTCDATE", new GetUtcDateFunction2().invoke(functionContext, null));
			}
			catch (Exception ex) {}
		}
	}

	void setStatement(final Countable currentStatement) {
		this.currentStatement = currentStatement;
	}
}
