/*
 * Shared string constants for parameter, setting and service keys. Most values are lower-case
 * snake_case, but some use dots, hyphens, mixed case or a leading dot or underscore, so a value
 * can't be derived from its Java name. Search by value when tracing where a key is read or
 * written.
 */
package WelveVex;

public class ParamNames {

	public final static String accessOperation = "accessoperation";

	public final static String addParen = "addparen";

	public final static String authenticateOperation = "authenticateoperation";

	public final static String authorizeOperation = "authorizeoperation";

	public final static String baseUrl = "base_url";

	public final static String binDir = "bin_dir";

	public final static String cacheInfo = "cache_info";

	/**
	 * Here the Java names are spelled out in full while the values are abbreviated, so a search
	 * for "cachesize" in data won't find this key.
	 */
	public final static String cacheSize = "csize";

	public final static String cacheTable = "ctable";

	public final static String columnNames = "columnnames";

	public final static String content = "content";

	/**
	 * The value ends with the colon, so it is a complete prefix by itself.
	 */
	public final static String dataUrlPrefix = "data:";

	/**
	 * This value is mixed case, unlike most keys here, and String.equals comparisons against it
	 * are case-sensitive.
	 */
	public final static String dbName = "RSSBusDB";

	public final static String dsDefault = "dsdefault";

	public final static String dsDefaultJson = "dsdefault_json";

	public final static String dsMetadata = "dsmetadata";

	public final static String edmKeyAttribute = "edm_key_attribute";

	public final static String edmKeyValues = "edm_key_values";

	public final static String exNonRss = "ex_non_rss";

	public final static String fileName = "filename";

	/**
	 * The keys ending in ".service" (file, http, language, log) form a dotted group, separate from
	 * the snake_case keys.
	 */
	public final static String fileService = "file.service";

	public final static String fmtOptions = "fmtoptions";

	/**
	 * Another mixed-case value, written in camel case without separators.
	 */
	public final static String formatAsEntry = "FormatAsEntry";

	public final static String genGuid = "gen_guid";

	public final static String getScriptOperation = "getscriptoperation";

	public final static String globalNameScope = "global_name_scope";

	public final static String globalProfile = "global_profile";

	/**
	 * Hyphen-separated, as is licenseError, where most keys use underscores.
	 */
	public final static String hashSemantic = "hash-semantic";

	public final static String httpMethod = "http_method";

	public final static String httpService = "http.service";

	public final static String info = "info";

	public final static String infoCon = "infocon";

	public final static String infoXml = "infoxml";

	public final static String languageService = "language.service";

	public final static String license = "license";

	public final static String licenseError = "license-error";

	public final static String localNameScope = "local_name_scope";

	public final static String logOperation = "logoperation";

	public final static String logService = "log.service";

	public final static String mainTypeFinder = "main_type_finder";

	/**
	 * Begins with an underscore, so appending it to another name yields a single joined name.
	 */
	public final static String masterSuffix = "_master";

	public final static String json = "json";

	/**
	 * This is the four-letter text "null", not a Java null reference.
	 */
	public final static String nullValue = "null";

	public final static String odata = "odata";

	public final static String odataAction = "odata_action";

	public final static String odataActionJson = "odata_action_json";

	public final static String odataJson = "odata_json";

	public final static String outputFormat = "output_format";

	public final static String outputType = "output_type";

	public final static String pathStack = "path_stack";

	public final static String phone = "phone";

	public final static String phoneInfo = "phoneinfo";

	public final static String preventErrorDetails = "prevent_error_details";

	public final static String producingOperation = "producing_operation";

	/**
	 * The eight proxy keys share the "proxy_" prefix.
	 */
	public final static String proxyAuto = "proxy_auto";

	public final static String proxyAuthScheme = "proxy_authscheme";

	public final static String proxyPassword = "proxy_password";

	public final static String proxyPort = "proxy_port";

	public final static String proxyServer = "proxy_server";

	public final static String proxySsl = "proxy_ssl";

	public final static String proxyType = "proxy_type";

	public final static String proxyUser = "proxy_user";

	public final static String queryString = "query_string";

	public final static String rawResponseBytes = "raw_response_bytes";

	public final static String restSkip = "rest_skip";

	public final static String rootDir = "root_dir";

	/**
	 * Both extensions include their leading dot, so appending one to a base name gives a file name
	 * without adding another dot.
	 */
	public final static String rscExtension = ".rsc";

	public final static String rsdExtension = ".rsd";

	public final static String scriptInfo = "script_info";

	public final static String scriptName = "script_name";

	public final static String serialNumber = "serial_number";

	public final static String servedFromCache = "served_from_cache";

	public final static String setContentType = "set_content_type";

	public final static String settingsOperation = "settingsoperation";

	public final static String sharePoint = "sharepoint";

	public final static String oas = "oas";

	public final static String swagger = "swagger";

	public final static String webEndOperation = "webendoperation";

	public final static String webStartOperation = "webstartoperation";

	public final static String odataSkip = "odata_skip";

	public final static String mapPathOperation = "mappathoperation";

	public final static String platform = "platform";

	public final static String googleAppEngine = "google_app_engine";

	public final static String sslEnabledProtocols = "ssl_enabled_protocols";

	public final static String useManagedSecurityApi = "use_managed_security_api";

	public final static String useNativeJavaCaller = "use_native_java_caller";

	/**
	 * Unlike its Java name, the value spells out "querystring" and "request" in full.
	 */
	public final static String parseQueryStringForPost = "parse_querystring_for_post_request";
}
