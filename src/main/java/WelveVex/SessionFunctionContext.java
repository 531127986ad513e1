/*
 * Gives a function call its session: the session itself serves as the connection config, reads
 * convert through a ValueConverter3 over the session reader, and writes and comparisons use
 * objects built over its writer. All three are built once in the constructor and reused by every
 * getter.
 */
package WelveVex;

import java.util.List;

final class SessionFunctionContext extends FunctionCallContext {
	private SessionContext connection;
	private List<StreamHandler> parameters;
	private Matcher2 mapper;
	private ValueConverter3 leftMapper;
	private ValueConverter3 rightMapper;

	public SessionFunctionContext(SessionContext connection, List<StreamHandler> parameters) {
		this.connection = connection;
		this.parameters = parameters;
		leftMapper = new ValueConverter3(connection.getReader());
		rightMapper = new ValueConverter3(connection.getWriter());
		mapper = new ComparisonEvaluator(connection.getWriter());
	}

	@Override
	public ConnectionProperties getConnectionConfig() {
		return this.connection;
	}

	@Override
	public Matcher2 getComparisonMatcher() {
		return this.mapper;
	}

	@Override
	public ValueConverter getWriteConverter() {
		return rightMapper;
	}

	@Override
	public ValueConverter getReadConverter() {
		return leftMapper;
	}


}
