/*
 * Abstract filter that produces a string for a context statement, with a fixed list of sensitive
 * parameter names.
 */
package WelveVex;

abstract class SensitiveParamFilter
{
	public static final String[] SENSITIVE_NAMES = { "password",
		"oauthverifier", "SecurityToken" };

	protected StatementNode context;

	public void setContext(StatementNode value) { context = value; }

	public abstract String filter();
}
