/*
 * Declares lowercase public string constants used as lookup keys, such as the connection, logger,
 * query and state store keys; the class holds nothing but these fields.
 */
package WelveVex;

public class ConfigKeys {

	public static final String behaviorKey = "behavior";
	public static final String connectionKey = "connection";

	public static final String dataAccessKey = "dataaccess";
	public static final String loggerKey = "logger";
	public static final String parametersKey = "parameters";
	public static final String queryKey = "query";
	public static final String queryIdKey = "queryid";

	public static final String statementKey = "statement";
	public static final String stateStoreKey = "statestore";

	public static final String pageProviderKey = "pageprovider";
}
