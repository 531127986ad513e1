/*
 * Serves built-in XML script definitions for system tables and operations, found by file-style
 * names such as SYS_TABLES.RSD. A static block fills one table of scripts per dialect in a shared
 * map. forDialect, and forMySql and getInstance through it, create an instance pointing at that
 * dialect's table, or at an empty one when the dialect is unknown. getScript, hasScript and
 * getScriptNames then read only that instance's table, matching names in any letter case by
 * upper-casing them. quoteIdentifier is a separate helper that strips one pair of enclosing quotes
 * from a name.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class SystemTableScripts {
	/**
	 * Shared by all instances: upper-cased dialect name to a table of upper-cased script name to
	 * script text. Only the static block writes to this outer map.
	 */
	private static Hashtable<String, Hashtable<String, String>> dialects = new Hashtable<>();
	/**
	 * The table this instance reads. It starts empty, so an instance for an unknown dialect finds
	 * no scripts, until forDialect puts a registered dialect table here.
	 */
	private Hashtable<String, String> scripts = new Hashtable<>();

	static {
		Hashtable<String, String> localHashtable = new Hashtable<>();
		// The dialect key is upper-cased on insert because forDialect upper-cases its argument, so
		// any letter case of the name reaches this table.
		dialects.put("MySQL".toUpperCase(), localHashtable);
		Object localObject = null;
		// Every key is upper case because getScript upper-cases the requested name before lookup;
		// a key stored with lower-case letters could never be found. These .RSD entries hold only
		// an info element with a title and description, and declare no inputs or operation.
		localHashtable.put("SYS_CALL.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_call\" description=\"This is a system table that enables you call a store procedure from the specified MySQL DB. Normally you do not use this table directly.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_CATALOGS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_catalogs\" description=\"This is the catalog name of the MySQL DB. \">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to open a MySQL connection.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified Oracle DB. Normally you do not use this table directly.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_disconnect\" description=\"This is a system table that disconnects the specified MySQL connection.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_SCHEMAS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_schemas\" description=\"This is the schema name of the MySQL DB. \">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_spparams\" description=\"This is a system table that lists the metadata of the procedure parameters.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_SPS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_procedures\" description=\"This lists the available procedures.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"This scripts lists the table columns.\">  </rsb:info></rsb:script>");
		localHashtable.put("SYS_TRANSACTION.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_transaction\" description=\"This is a system table that enables you call a store procedure from the specified MySQL DB. Normally you do not use this table directly.\">  </rsb:info></rsb:script>");

		// The .RSB entries declare inputs and outputs in their info element and end in a push or
		// call element that names the operation to run. REFRESHOAUTHACCESSTOKEN.RSB first sets two
		// attributes and then pushes the same operation as GETOAUTHACCESSTOKEN.RSB.
		localHashtable.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets an authentication token from AzureAD.\">    <input   name=\"AuthMode\"           description=\"\"     values=\"APP,WEB\"    default=\"APP\"/>    <input   name=\"Verifier\"           description=\"A verifier returned by the service that must be input to return the access token. Needed only when using the Web auth mode. Obtained by navigating to the URL returned in GetOAuthAuthorizationUrl.\" />     <input   name=\"Scope\"              description=\"\"     default=\"https://ossrdbms-aad.database.windows.net/.default offline_access\" />    <input   name=\"CallbackUrl\"        description=\"\"     default=\"\" />    <input   name=\"State\"              description=\"Indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the AzureDataCatalog authorization server and back. Uses include redirecting the user to the correct resource in your site, nonces, and cross-site-request-forgery mitigations.\" />    <input   name=\"Prompt\"             description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />    <output name=\"OAuthAccessToken\"    description=\"The access token used for communication with Azure AD.\"/>    <output name=\"OAuthRefreshToken\"   description=\"The OAuth refresh token. This is the same as the access token in the case of Azure AD.\" />    <output name=\"ExpiresIn\"           description='The remaining lifetime on the access token. A -1 denotes that it will not expire.' default=\"3000\" />  </rsb:info>  <rsb:push op=\"mysqladoMySQLGetAzureADOAuthAccessToken\" /></rsb:script>");
		localHashtable.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">\t<rsb:info title=\"GetOAuthAuthorizationUrl\" description=\"Gets an authorization URL from the data source. The authorization URL can be used to generate a verifier required to obtain the OAuth token.\">    <input name=\"CallbackURL\"   description=\"The URL the user will be redirected to after authorizing your application.\" />    <input name=\"Scope\"         description=\"\"     default=\"https://ossrdbms-aad.database.windows.net/.default offline_access\" />    <input name=\"State\"         desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Dynamics authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />    <input name=\"Prompt\"        description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />        <output name=\"Url\"          description=\"The authorization url that will need to be opened for the user to authorize your app.\"/>\t</rsb:info>\t\t  \t<rsb:call op=\"mysqladoMySQLGetAzureADOAuthAuthorizationURL\" >\t\t<rsb:push />\t</rsb:call>\t</rsb:script>");
		localHashtable.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with AzureDataCatalog.\">    <input  name=\"OAuthRefreshToken\"    desc=\"Set this to the token value that expired.\" required=\"true\" />    <output name=\"OAuthAccessToken\"     desc='The authentication token returned from Azure AD. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\"    desc='This is the same as the access token.' />    <output name=\"ExpiresIn\"            desc='The remaining lifetime on the access token.'/>  </rsb:info>  <rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" />  <rsb:set attr=\"authMode\" value=\"WEB\"/>  <rsb:push op=\"mysqladoMySQLGetAzureADOAuthAccessToken\" /></rsb:script>");

		// These three are flagged hidden; SYS_ACTIVATELICENSE.RSB and SYS_INSTALLTRIALLICENSE.RSB
		// push the same operation with different required inputs.
		localHashtable.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
		localHashtable.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>");
		localHashtable.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");

		// Flagged internal; unlike the other entries it declares one typed attribute with a column
		// size instead of inputs.
		localHashtable.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.scriptns.example/ns/rsbscript/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>");
	}

	/**
	 * Private, so instances come only from forDialect, directly or through forMySql and
	 * getInstance, and scripts is either empty or a registered dialect table.
	 */
	private SystemTableScripts() {
	}

	/**
	 * Returns the script text for a name in any letter case, or null when the name is null, empty
	 * or not in this instance's table. For example "sys_tables.rsd" is upper-cased to
	 * "SYS_TABLES.RSD" and found, while "SYS_TABLES" is not, as the extension is part of the key.
	 */
	public String getScript(String paramString) {
		String localObject = null;
		if ((paramString == null) || (paramString.length() <= 0)) {
			return localObject;
		}

		String str = paramString.toUpperCase();
		if (this.scripts.containsKey(str)) {
			localObject = (String) this.scripts.get(str);
		}
		return localObject;
	}

	/**
	 * True exactly when getScript returns text, so it follows the same rules: a null or empty name
	 * gives false, and letter case is ignored.
	 */
	public boolean hasScript(String paramString) {
		return getScript(paramString) != null;
	}

	/**
	 * Copies this instance's keys into a new array sized to the table, in the Hashtable's
	 * enumeration order, which need not match the order of the static block. Names come back
	 * upper-cased with their extensions, as stored; an instance for an unknown dialect gives an
	 * empty array.
	 */
	public String[] getScriptNames() {
		Enumeration localEnumeration = this.scripts.keys();
		String[] arrayOfString = new String[this.scripts.size()];
		int i = 0;
		while (localEnumeration.hasMoreElements()) {
			arrayOfString[(i++)] = ((String)localEnumeration.nextElement());
		}
		return arrayOfString;
	}

	/**
	 * The name as an identifier of a system table: trimmed, without the quotes ([name], `name` or
	 * "name") around it; empty for a null or blank name.
	 */
	public String quoteIdentifier(String name) {
		// For example "  `sys_tables` " trims to "`sys_tables`", which then loses its backticks
		// below.
		String str = name == null ? "" : name.trim();
		// Requiring more than one character keeps a lone quote such as "\"" unchanged, since it
		// both starts and ends with itself. Both ends must belong to the same pair, so "[x\""
		// stays as it is.
		if (str.length() > 1 && ((str.startsWith("[") && str.endsWith("]"))
				|| (str.startsWith("`") && str.endsWith("`")) || (str.startsWith("\"") && str.endsWith("\"")))) {
			// Strips only one layer: "[[t]]" yields "[t]" and "[]" yields "". Spaces inside the
			// quotes are kept, as trimming happened first.
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}

	/**
	 * Same as forMySql().
	 */
	public static SystemTableScripts getInstance() throws DatabaseException {
		return forMySql();
	}

	/**
	 * The name passed here matches the key registered in the static block, so the instance
	 * returned always sees the full script table.
	 */
	public static SystemTableScripts forMySql() throws DatabaseException {
		return forDialect("MySQL");
	}

	/**
	 * Upper-cases the dialect name and builds a new instance on every call; a null name throws
	 * NullPointerException from toUpperCase before any instance is made.
	 */
	public static SystemTableScripts forDialect(String paramString) throws DatabaseException {
		String str = paramString.toUpperCase();
		SystemTableScripts localSystemTableScripts = new SystemTableScripts();
		// An unknown dialect is not an error: the instance keeps its empty table, so getScript
		// returns null and getScriptNames an empty array.
		if (dialects.containsKey(str)) {
			// The shared table is assigned, not copied, so all instances for the same dialect read
			// the same Hashtable.
			localSystemTableScripts.scripts = ((Hashtable)dialects.get(str));
		}
		return localSystemTableScripts;
	}
}
