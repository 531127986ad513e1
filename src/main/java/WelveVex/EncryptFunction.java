package WelveVex;

import java.util.List;

/**
 * A formula function whose first argument is replaced by a cached engine session.
 */
final class EncryptFunction extends FormulaFunction {
	class Session implements Task {
		public final TextResponse engine = new TextResponse(null);


		public Session() {
			engine.setActive(true);
			engine.config("CacheContent=False");
			engine.config("FireEventsOnBrackets=True");
			engine.config("StringProcessingOptions=1");
		}


		public void setConnectionString(String connectionString) {
			engine.writeString(connectionString);
		}


		@Override
		public void execute() throws Exception {
			engine.finish();
		}
	}


	public EncryptFunction(FunctionExpression call, String name, List<StreamHandler> arguments) {
		super(call, name, arguments);
	}


	@Override
	public Object execute(EvaluationContext context, ResultSet2 window) throws Exception {
		if (this.argCount() <= 0) {
			return null;
		}
		StreamHandler argument = this.argNode(0);
		if (argument instanceof ResultColumnResolver) {
			String columnName = ((ResultColumnResolver)argument).getLowerName();
			// The session is created only once per column name for each context; later rows reuse
			// it and do not evaluate the first argument again.
			Session session = (Session)context.getAttribute(columnName);
			if (session == null) {
				// Creates a session from the first argument and caches it under the column name.
				String connectionString = (String)argument.execute(context, window);
				// A null or empty value yields null, and nothing is cached, so the next call tries
				// again.
				if (StringUtil2.isNullOrEmpty(connectionString)) {
					return null;
				}
				session = new Session();
				session.setConnectionString(connectionString);
				context.setAttribute(columnName, session);
			}
			Invocable module = this.getInvocable(context);
			// Replaces the first argument with the Engine object.
			this.argValues[0] = session.engine;
			// Evaluates arguments.
			for (int i = 1; i < this.argValues.length; i++) {
				StreamHandler argnode = this.argNode(i);
				this.argValues[i] = argnode.execute(context, window);
			}
			// Invokes the function.
			return module.invoke(this.createArguments(context), this.argValues);
		}
		return super.execute(context, window);
	}

}
