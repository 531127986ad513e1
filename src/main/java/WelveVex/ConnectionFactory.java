/*
 * Builds driver connections from connection properties and holds the driver-wide defaults they
 * share. The static block fills defaultProperties, registers two procedure classes by name and
 * adds four function handlers to Handlers.handlers once, when the class initializes.
 * createConnection first rewrites the catalog and schema entries of defaultProperties from
 * DatabaseIsSchema. It then stacks ClusterConnection2, MysqlDataContext, RetryWrapper and
 * ScriptedDatabaseMetaData and returns a RetryingConnection. For the two role schemes, it first
 * checks or fills in their properties and wraps that connection in AwsEc2RolesAuth.
 */
package WelveVex;

import java.util.Hashtable;

public class ConnectionFactory {

    /**
     * Both scheme names are compared case-insensitively with the authscheme property, and both
     * lead to AwsEc2RolesAuth; only the IAM one checks required credentials.
     */
    public final static String AWS_IAM_ROLES_SCHEME = "AwsIAMRoles";
    public final static String AWS_EC2_ROLES_SCHEME = "AwsEC2Roles";

    public final static SettingsFactory defaultFactory = new DefaultSettingsFactory();
    /**
     * Shared by every connection this class makes; createConnection writes into it on each call,
     * so its catalog and schema entries follow the most recent call.
     */
    public final static PropertyMap defaultProperties = new PropertyMap();
    public final static Hashtable<String, Class> procedureClasses = new Hashtable<>();
    public final static Hashtable<String, Class> functionClasses = new Hashtable<>();
    static {
        defaultProperties.put(ConnectorProperty.AllowEvaluateCriteria, false);
        defaultProperties.put(ConnectorProperty.AllowNormalizeSQL, true);
        defaultProperties.put(ConnectorProperty.AllowScalarFunctions, true);
        defaultProperties.put(ConnectorProperty.BatchOperationMode, "General");
        defaultProperties.put(ConnectorProperty.SupportsAccessMultipleIdSelect, true);
        defaultProperties.put(ConnectorProperty.SupportNoTableQuery, true);
        defaultProperties.put(ConnectorProperty.ExpandAsteriskColumn, false);
        defaultProperties.put(ConnectorProperty.SupportSchemaOnlyQuery, true);
        defaultProperties.put(ConnectorProperty.AllowUpdatesWithoutKey, true);
        defaultProperties.put(ConnectorProperty.UseConnectionPooling, true);
        defaultProperties.put(ConnectorProperty.ReportsGMTTime, false);
        defaultProperties.put(ConnectorProperty.IdentifierOpenQuote, "`");
        defaultProperties.put(ConnectorProperty.IdentifierCloseQuote, "`");
        defaultProperties.put(ConnectorProperty.SupportTransaction, true);
        defaultProperties.put(ConnectorProperty.StringFunctions, "CONCAT,INSERT,LEFT,LTRIM,LENGTH,LOCATE,LCASE,REPEAT,REPLACE,RIGHT,RTRIM,SUBSTRING,UCASE,ASCII,CHAR,LOCATE_2,SOUNDEX,SPACE,BIT_LENGTH,CHAR_LENGTH,OCTET_LENGTH,POSITION");
        defaultProperties.put(ConnectorProperty.NumericFunctions, "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,EXP,FLOOR,LOG,MOD,SIGN,SIN,SQRT,TAN,PI,RAND,DEGREES,LOG10,POWER,RADIANS,ROUND,TRUNCATE");
        defaultProperties.put(ConnectorProperty.TimeDateFunctions, "NOW,CURDATE,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,MONTH,QUARTER,WEEK,YEAR,CURTIME,HOUR,MINUTE,SECOND,TIMESTAMPADD,TIMESTAMPDIFF,DAYNAME,MONTHNAME,CURRENT_DATE,CURRENT_TIME,CURRENT_TIMESTAMP,EXTRACT");
        defaultProperties.put(ConnectorProperty.IsBulkModeSupport, true);
        defaultProperties.put(ConnectorProperty.SupportsOnlyCatalogOrSchema, true);

        // MySQL specific properties
        defaultProperties.put(ConnectorProperty.Dialect, "MySQL");
        defaultProperties.put(ConnectorProperty.PreferredDateFormats, new String[]{"yyyy-MM-dd HH:mm:ss"});
        defaultProperties.put(ConnectorProperty.SourceDatetimeStringFormat, "yyyy-MM-dd HH:mm:ss");
        defaultProperties.put(ConnectorProperty.SQLCapabilityCriteria, SqlCapabilityChecker.FULL_VALUE);
        defaultProperties.put(ConnectorProperty.CacheMetadataSchemas, false);
        defaultProperties.put(ConnectorProperty.CacheMetadataTables, false);
        defaultProperties.put(ConnectorProperty.CacheMetadataTableColumns, false);
        defaultProperties.put(ConnectorProperty.CacheMetadataProcedures, false);
        defaultProperties.put(ConnectorProperty.CacheMetadataProcedureParameters, false);
        defaultProperties.put(ConnectorProperty.CacheMetadataIndex, false);
        defaultProperties.put(ConnectorProperty.JdbcDbUrlPattern, "${Server}:${Port}/${Database}");
        defaultProperties.put(ConnectorProperty.CustomizedProviderFunctionFilter, new MysqlFunctionRewriter());
        defaultProperties.put(ConnectorProperty.UseOAuth, "*");
        defaultProperties.put(ConnectorProperty.HasEmbeddedOAuthToken, true);

        // Feature flag for EF advanced query support
        defaultProperties.put(ConnectorProperty.EnableEFAdvancedQuery, true);

        // Procedures
        procedureClasses.put("RSSBUS.MYSQLADOOPS.MYSQLGETAZUREADOAUTHACCESSTOKEN", GetAzureOAuthAccessToken.class);
        procedureClasses.put("RSSBUS.MYSQLADOOPS.MYSQLGETAZUREADOAUTHAUTHORIZATIONURL", ProcessingHandler.class);
        // Set inside the static block, so it is in place before any connection can be created.
        defaultProperties.put(ConnectorProperty.NormalizationOptions, new String[]{"FunctionSubstitute", "FullOuterJoin"});

        Handlers.handlers.add(new StdDevFunction());
        Handlers.handlers.add(new StddevPopFunction());
        Handlers.handlers.add(new CurrentDateFunction3());
        Handlers.handlers.add(new VarPopFunction());
    }

    // by default we treat database as catalog
    public static boolean databaseIsSchemaDefault = false;
    // Set by the program that loads the driver to supply passwords from a credential store.
    public static Credential.Provider credentialProvider;

    /**
     * props must also be a SessionContext, since it is cast for ClusterConnection2; any other
     * implementation fails with ClassCastException after defaultProperties has already been
     * updated.
     */
    public static ConnectionFacade createConnection(ConnectionProperties props, DispatchMode dispatchMode) {

        // True maps the Database property onto schemas with a single catalog; false, the default,
        // maps it onto catalogs with a single schema.
        if (isDatabaseSchema(props)) {
            defaultProperties.put(ConnectorProperty.SchemaProperty, "Database");
            // The unused side is overwritten with null, replacing what an earlier call with the
            // opposite setting stored.
            defaultProperties.put(ConnectorProperty.CatalogProperty, null);
            defaultProperties.put(ConnectorProperty.SupportsMultipleCatalogs, false);
            defaultProperties.put(ConnectorProperty.SupportsMultipleSchemas, true);
        } else {
            defaultProperties.put(ConnectorProperty.CatalogProperty, "Database");
            defaultProperties.put(ConnectorProperty.SchemaProperty, null);
            defaultProperties.put(ConnectorProperty.SupportsMultipleCatalogs, true);
            defaultProperties.put(ConnectorProperty.SupportsMultipleSchemas, false);
        }

        ClusterConnection2 jdbcConnection = new ClusterConnection2((SessionContext) props);
        MysqlDataContext dataSource = new MysqlDataContext(jdbcConnection);
        RetryWrapper retryWrapper = new RetryWrapper(jdbcConnection, dataSource);
        // The metadata and the returned connection both use jdbcConnection's delegate, while
        // AwsEc2RolesAuth also receives jdbcConnection itself.
        ScriptedDatabaseMetaData metaData = new ScriptedDatabaseMetaData(jdbcConnection.getDelegate(),
                retryWrapper);

        String authScheme = props.getProperty("authscheme");

        // Any other authscheme value falls through to the plain RetryingConnection.
        if (StringUtil2.equalsIgnoreCase(AWS_IAM_ROLES_SCHEME, authScheme)) {
            validateIamCredentials(props, authScheme);
            return new AwsEc2RolesAuth(jdbcConnection,
                    new RetryingConnection(jdbcConnection.getDelegate(), metaData), new CredentialsProvider());
        } else if (StringUtil2.equalsIgnoreCase(AWS_EC2_ROLES_SCHEME, authScheme)) {
            configureEc2Roles(props, authScheme);
            return new AwsEc2RolesAuth(jdbcConnection,
                    new RetryingConnection(jdbcConnection.getDelegate(), metaData), new CredentialsProvider());
        } else {
            return new RetryingConnection(jdbcConnection.getDelegate(), metaData);
        }
    }

    /**
     * Checks role ARN, access key and secret key in that order and throws a RuntimeException
     * naming the first empty one; the region is derived only when all three are set.
     */
    private static void validateIamCredentials(ConnectionProperties props, String authScheme) {
        if (StringUtil2.isEmpty(props.getProperty("AWSRoleARN"))) {
            throw new RuntimeException("IAM role ARN must be specified when AuthScheme=" + authScheme + ".");
        }

        if (StringUtil2.isEmpty(props.getProperty("AWSAccessKey"))) {
            throw new RuntimeException("An Access Key must be specified when AuthScheme=" + authScheme + ".");
        }

        if (StringUtil2.isEmpty(props.getProperty("AWSSecretKey"))) {
            throw new RuntimeException("A Secret Key must be specified when AuthScheme=" + authScheme + ".");
        }

        setAwsRegion(props);
    }

    private static void configureEc2Roles(ConnectionProperties props, String authScheme) {
        // A failure to set the flag is ignored, and the region is still derived.
        try {
            props.setProperty("BypassTemporaryCreds", "True");
        } catch (Exception ignored) {
        }

        setAwsRegion(props);
    }

    /**
     * Sets AWSRegion from a label of the server host name, or to NORTHERNVIRGINIA when none
     * matches. Only labels from third-from-last down to index 2 are tried, rightmost first: for a
     * six-label host a.b.c.d.e.f, i starts at 3 and checks d, then c. Hosts with four or fewer
     * labels skip the loop.
     */
    private static void setAwsRegion(ConnectionProperties props) {
        String server = props.getProperty("server");

        String[] serverDomains = StringUtil2.split(server, ".");
        boolean found = false;
        if (serverDomains.length > 3) {
            for (int i = serverDomains.length - 3; i > 1; i--) {
                // The label is lower-cased and converted by toRegionName, and the converted name
                // is looked up lower-cased; the converted name, not the label, is what gets
                // stored.
                String serverDomain = AwsSignatureV4.toRegionName(serverDomains[i].toLowerCase());
                if (AwsSignatureV4.REGION_TO_DOMAIN.containsKey(serverDomain.toLowerCase())) {
                    try {
                        props.setProperty("AWSRegion", serverDomain);
                        found = true;
                    } catch (Exception ignored) {
                    }
                    // The loop stops at the first known region even if storing it threw; found
                    // then stays false and the default below is tried.
                    break;
                }
            }
        }

        if (!found) {
            try {
                props.setProperty("AWSRegion", "NORTHERNVIRGINIA");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passes the DatabaseIsSchema text to parseBoolean with databaseIsSchemaDefault as its
     * default, and returns that same default when reading the property throws DatabaseException.
     */
    public static boolean isDatabaseSchema(ConnectionProperties props) {

        try {
            String strDatabaseIsSchema = props.getProperty("DatabaseIsSchema");
            return StringUtil2.parseBoolean(strDatabaseIsSchema, databaseIsSchemaDefault);
        } catch (DatabaseException ex) {
            return databaseIsSchemaDefault;
        }
    }

}
