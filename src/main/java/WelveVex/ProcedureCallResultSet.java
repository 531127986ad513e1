package WelveVex;

/**
 * The result of a stored procedure call. Besides the rows of the call it keeps the parameters the
 * caller passed, in the caller's order, so that they can be matched to the procedure's output
 * parameters by name.
 */
public class ProcedureCallResultSet extends QueryResultSet {

	private ParamList parameters;

	public ProcedureCallResultSet(StatementImpl owner, MysqlConnectionImpl statement) {
		super(owner, statement);
	}

	public void setParameters(ParamList parameters) {
		this.parameters = parameters;
	}
}
