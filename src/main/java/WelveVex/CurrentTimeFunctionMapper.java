package WelveVex;

/**
 * Rewrites zero-argument CURTIME or CURRENT_TIME calls, matched without regard to case, into
 * DATE_FORMAT(CURRENT_TIMESTAMP(), '%H:%i:%s'), keeping the alias when there is one.
 */
final class CurrentTimeFunctionMapper implements RowFilter {

	private static final String CURTIME_FUNCTION = "CURTIME";
	private static final String CURRENT_TIME_FUNCTION = "CURRENT_TIME";
	/**
	 * One argument list is built once and handed to every rewritten node, so all translated
	 * expressions share the same instance.
	 */
	private static final CloneableArrayList<AbstractTaggedValue> replacements = new CloneableArrayList<AbstractTaggedValue>();
	static {
		replacements.add(new FunctionExpression("CURRENT_TIMESTAMP", new CloneableArrayList<AbstractTaggedValue>()));
		replacements.add(new ValueExpression(new Value(ValueType.STRING, "%H:%i:%s")));
	}
	
	@Override
	public AbstractTaggedValue translate(NamedNode expr) throws Exception {
		// The cast relies on matches having accepted expr first, since only FunctionExpression
		// nodes pass that check.
		FunctionExpression functionNode = (FunctionExpression) expr;
		return functionNode.hasAlias() 
		   ? new FunctionExpression("DATE_FORMAT", functionNode.getAlias(), replacements)
		   : new FunctionExpression("DATE_FORMAT", replacements);
	}
	
	@Override
	public boolean matches(NamedNode incoming) {
		// only function calls can match
		if (!(incoming instanceof FunctionExpression)) {
			return false;
		}
		
		FunctionExpression functionNode = (FunctionExpression) incoming;
		
		return (StringUtils2.equalsIgnoreCase(CURTIME_FUNCTION, functionNode.getName())
				|| StringUtils2.equalsIgnoreCase(CURRENT_TIME_FUNCTION, functionNode.getName()))
					&& 0 == functionNode.getArgs().size();	
	}

}
