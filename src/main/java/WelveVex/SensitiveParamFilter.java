package WelveVex;

abstract class SensitiveParamFilter
{
	/**
	 * Parameter names whose values subclasses are expected to mask.
	 */
	public static final String[] SENSITIVE_NAMES = { "password",
		"oauthverifier", "SecurityToken" };

	protected AbstractNode context;

	public void setContext(AbstractNode value) { context = value; }

	public abstract String filter();
}
