package WelveVex;

import java.io.File;
import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class ProviderConnection implements CDataConnection, ErrorListener, MetadataConnection {

  public static final Object SHARED_LOCK = new Object();

  /**
   * Counter behind nextId, shared by every connection in the process; it starts at 1 and is
   * incremented before each read, so the first id handed out is "2", the next "3".
   */
  private static AtomicLong idCounter = new AtomicLong(1L);

  public static final String PRODUCT_NAME = "Acme";

  public static final String CONNECTION_OBJECT_KEY = "connectionobject";

  public static final String LOG_FILE_ENV = "CDATA_LOG_FILE";

  public static final String LOG_VERBOSITY_ENV = "CDATA_LOG_VERBOSITY";

  public static final int MODE_DEFAULT = 0;

  public static final int MODE_SET = 1;

  public static final int MODE_UNSET = -1;

  public static final int FLAG_16 = 16;

  public static final int FLAG_256 = 256;

  public static final int FLAG_4096 = 4096;

  public static final int FLAG_65536 = 65536;

  public static final int FLAG_1048576 = 1048576;

  public static final int FLAG_16777216 = 16777216;

  public static final String DEFAULT_TIMEOUT_SECONDS = "600";

  /**
   * Feature names from DriverConstants.getSupportedFeatures, filled once by hasCapability for
   * every instance in the process; each listed name maps to TRUE, so a lookup is a test of exact
   * key presence.
   */
  private static HashMap<String, Boolean> capabilityCache;

  /**
   * Filled on first use by initCacheKeyDefaults with four fixed property names;
   * isDefaultCacheKeyProperty compares against it ignoring case.
   */
  private static String[] defaultCacheKeyProperties;

  /**
   * Guards the one-time build of capabilityCache in hasCapability.
   */
  private static final Object cacheLock = new Object();

  /**
   * Returned by getMaxRows; -1 unless a caller assigns this public field.
   */
  public int rowLimit = -1;

  /**
   * Built in the constructor around this connection. openInternal validates it, createChannel
   * reads the cache driver name and cache connection string from it, getInstallPath delegates to
   * it, and reset closes it.
   */
  protected CacheConnector connectionInfo;

  /**
   * The live settings table. Keys are normalized names written by setPropertyValue, or directly by
   * loadDynamicProperties; values are mostly strings but can be objects such as a CustomizedLog
   * handler or a UserDefinedViewsStore. reset replaces it with an empty table, and a
   * ConnectionStringBuilder made from this connection reads the same instance.
   */
  protected Hashtable<String, Object> properties = new Hashtable<>();

  /**
   * Settings object from the constructor: it holds the edition, the embedded flag, the client and
   * culture locales, the client and server formats, and the connection and dialect classes read by
   * createConnection and createDialect.
   */
  protected ProviderSettings tokenStore = new ProviderSettings();

  /**
   * Lazily loaded snapshot of derived settings; setPropertyValue invalidates it on every write
   * whose key does not start with '_', and loadDynamicProperties invalidates it after its direct
   * writes.
   */
  protected CachedSettings cachedSettings;

  /**
   * Made on first use by getTypeProvider as SqlTypeSizes; reset drops it so the next use builds a
   * new one.
   */
  protected AbstractTypeDescriptorProvider typeProvider;

  /**
   * The transport, built on demand by getConnection, ensureConnection or connectTransport. Every
   * metadata wrapper and the query connection sit on top of it, and reset sets it back to null.
   */
  private ConnectionFacade connection;

  /**
   * The wrapped metadata chain built once by getMetadataConnection; reset releases it when it is a
   * ReleasableConnection and then drops it.
   */
  private ConnectionFacade metadataConnection;

  /**
   * Built in openInternal; getDialectConfig returns it only while connected and builds a separate
   * one on each call otherwise.
   */
  private SqlDialect dialect;

  /**
   * A distinct id per instance, used to name the SINKEVENT log target that initLogger makes when
   * only a row callback is set.
   */
  private String instanceId = IdGenerator.newId();

  private ConnectionLog logger;

  /**
   * Set from nextId in the constructor; it leads every log line written by log and logMessage and
   * is returned for the pseudo-property _userconnection.
   */
  private String userConnectionId = null;

  /**
   * Made on first use by getMetadataCache; resetMetadataCache drops it, and reset clears its
   * contents without dropping it.
   */
  private MetadataCache metadataCache;

  private BulkRowsManager bulkRows;

  private DataContextFactory dataContextFactory;

  private ParamVisitor paramVisitor;

  private SqlSyntax identifierQuoter;

  /**
   * True only after openInternal has run to its last step, false again after reset. While true,
   * setProperty accepts only keys starting with '_', and getCatalog and getSchema stop filling in
   * defaults.
   */
  private boolean connected = false;

  /**
   * Receives log lines: initLogger installs a listener that forwards each line to it, and with no
   * log file set, its presence makes initLogger log to a SINKEVENT target.
   */
  private LogSink rowCallback = null;

  /**
   * When set and no logger exists, getLog builds a MessageLogger that writes to it.
   */
  private TextListener textListener = null;

  private NameCatalog nameCatalog = null;

  private MetadataSource3 metadataSource = null;

  /**
   * Permission bits from initPermissions; -1, with every bit set, before open and after reset, so
   * hasPermission passes for any non-zero bit until then.
   */
  private int permissions;

  /**
   * Stays at this default unless initValueModes finds emptyvaluemode in the properties; reset
   * leaves it as it is.
   */
  ValueMode emptyValueMode = ValueMode.DEFAULT_EMPTY;

  /**
   * Stays at this default unless initValueModes finds nullvaluemode in the properties; reset
   * leaves it as it is.
   */
  ValueMode nullValueMode = ValueMode.DEFAULT_NULL;

  private ConnectionContext3 connectionContext;

  private FunctionMatcher functionRegistry;

  private ValueConverter2 serverFormatter;

  private ValueConverter2 clientFormatter;

  private boolean strictMode = false;

  private ConnectionStateStore stateStore;

  private ExtensionHolder extensions;

  private QueryStats apiCallColumns;

  private ColumnNames tableTypes;

  private DateTimeFormat dateTimeFormat;

  private String storageRoot;

  private String cacheRoot;

  /**
   * When set, getCatalog returns it instead of resolving; initCatalogAndSchema pins it at open,
   * setCatalog changes it, and reset clears it.
   */
  private String catalogOverride;

  /**
   * When set, getSchema returns it; pinned by initCatalogAndSchema at open and cleared by reset.
   */
  private String schemaOverride;

  /**
   * Cached result of getUserDefinedViewsFile. A null here means either not resolved yet or nothing
   * configured, so in that case it is recomputed on each call.
   */
  private String userDefinedViewsFile;

  /**
   * Parsed HideProperties list, cached by isHiddenProperty until reset clears it.
   */
  private String[] hiddenProperties;

  /**
   * Process-wide; when set before open, openInternal builds storage through it from a login token
   * instead of calling createTokenStore.
   */
  private static TokenStoreFactory tokenStoreFactory;

  /**
   * Token store made in openInternal; getTokenStore returns null before open.
   */
  private PropertyStore2 storage;

  /**
   * Built on the first successful call of getClusterManager and kept, so only the first caller's
   * source becomes its listener.
   */
  private FailoverChannelManager clusterManager;

  private SchemaResolver sysResolver;

  private String url;

  private String poolKey;

  private int trialRowsLimit;

  private ExecutionResult executionResult;

  private TypeRegistry typeRegistry;

  /**
   * Same as passing a null loader name, which leaves the edition unset.
   */
  public ProviderConnection() {
    this(null);
  }

  /**
   * Sets up only what exists before open: a fresh user connection id, a cache connector and a
   * function registry bound to this connection, the edition from loaderName, and an empty
   * CachedSettings. Nothing is read from properties yet.
   */
  public ProviderConnection(String loaderName) {
    this.userConnectionId = nextId();
    this.connectionInfo = new CacheConnector(this);
    this.functionRegistry = new FunctionMatcher(this);
    this.connectionContext = null;
    this.tokenStore.setEdition(loaderName);
    this.cachedSettings = new CachedSettings();
    // -1 has every bit set, so until initPermissions runs, every permission check passes.
    this.permissions = -1;
  }

  /**
   * An override pinned at open or by setCatalog wins; otherwise the catalog is resolved from
   * properties, and defaults are filled in only while not connected.
   */
  @Override
  public String getCatalog() {
    if (this.catalogOverride != null) {
      return this.catalogOverride;
    }
    return resolveCatalog(this.connected);
  }

  /**
   * Does nothing unless the SupportsMultipleCatalogs option is true. Then it pins the override and
   * records it under the internal _catalog key, which setProperty accepts even while connected.
   * When connected and the query connection is a DirectoryProvider, it also calls remove on that
   * connection with the new catalog name.
   */
  public void setCatalog(String catalog) throws Exception {
    if (getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false)) {
      this.catalogOverride = catalog;
      setProperty("_catalog", catalog);
      if (this.connected && getQueryConnection() instanceof DirectoryProvider) {
        ((DirectoryProvider) getQueryConnection()).remove(this.catalogOverride);
      }
    }
  }

  /**
   * Mirrors getCatalog: the override first, then resolveSchema, which, unlike resolveCatalog, may
   * return null once connected.
   */
  @Override
  public String getSchema() {
    if (this.schemaOverride != null) {
      return this.schemaOverride;
    }
    return resolveSchema(this.connected);
  }

  public boolean isConnected() {
    return this.connected;
  }

  /**
   * The schema the connection was set to use in place of the one it resolves, or null.
   */
  public String getSchemaOverride() {
    return this.schemaOverride;
  }

  /**
   * Whether the connection asks for the full metadata of its tables: the QueryFullMetadata option
   * names Columns.
   */
  public boolean isDetailed() {
    Object full = getOption(ConnectorProperty.QueryFullMetadata);
    // A QueryFullMetadata value that is not a String[] counts as not detailed; names are compared
    // through StringUtils2.indexOf.
    return full instanceof String[] && StringUtils2.indexOf((String[]) full, "Columns") > -1;
  }

  /**
   * Removes every key that starts with prefix, comparing case-sensitively with String.startsWith;
   * a null or empty prefix removes all keys.
   */
  protected void removeProperties(String prefix) {
    Enumeration e = this.properties.keys();
    while (e.hasMoreElements()) {
      String propertyKey = (String) e.nextElement();
      if (StringUtils2.isNullOrEmpty(prefix) || propertyKey.startsWith(prefix))
        this.properties.remove(propertyKey);
    }
  }

  /**
   * Opens the connection through openInternal and logs the outcome. On failure it logs the failure
   * text, the masked connection string and the two log environment variables at level 0, tears
   * down what was built and rethrows. On success it logs the same at level 1 plus environment
   * details, then connects the query connection when ConnectOnOpen is true.
   */
  public void open() throws DatabaseException {
    StringBuilder sbInfo = new StringBuilder();
    // Read before openInternal so the edition is available to the failure message as well as the
    // success message.
    String edition = this.tokenStore.getEdition();
    try {
      openInternal();
    } catch (Exception e) {
      sbInfo.append("Failed to open MySQL connection. Version: [22.0.8462.0].");
      if (!StringUtils2.isNullOrEmpty(edition)) {
        sbInfo.append(" Edition: [" + edition + "].");
      }
      log(sbInfo.toString(), 0, "INFO", "Connec");
      log("Connection String: " + getMaskedConnectionString(), 0, "INFO", "Connec");
      logEnvironmentVariable(LOG_FILE_ENV);
      logEnvironmentVariable(LOG_VERBOSITY_ENV);
      // The transport may already be connected, so it is disconnected here; close then releases
      // the logger.
      if (this.connection != null) {
        try {
          disconnectTransport();
        } catch (Exception ignore) {}
      }
      // openInternal sets connected only as its last step, so after a failed first open, close
      // skips disconnect and reset and mainly logs and releases the logger.
      close();
      // A DatabaseException passes through unchanged; any other exception is wrapped with the
      // ConnectionException code and its message.
      if (e instanceof DatabaseException) {
        throw (DatabaseException) e;
      }
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
    sbInfo.append(LogMessages.format("Opened {0} connection. Version: {1}.", "MySQL", "22.0.8462.0"));
    if (!StringUtils2.isNullOrEmpty(edition)) {
      sbInfo.append(" ").append(LogMessages.format("Edition: [{0}].", new Object[] { edition }));
    }
    log(sbInfo.toString(), 1, "INFO", "Connec");
    log(LogMessages.format("Connection String: {0}", new Object[] { getMaskedConnectionString() }), 1, "INFO", "Connec");
    logEnvironmentVariable(LOG_FILE_ENV);
    logEnvironmentVariable(LOG_VERBOSITY_ENV);
    // Environment details from StringUtils2.getEnvironmentInfo(3), logged one line each at level
    // 1.
    String[] messages = StringUtils2.getEnvironmentInfo(3);
    for (String msg : messages)
      log(msg, 1, "INFO", "Connec");
    // ConnectOnOpen defaults to false, so by default only the transport opened by openInternal is
    // connected, not the query connection.
    if (getBoolean("ConnectOnOpen", false)) {
      connect();
    }
  }

  /**
   * Disconnects and resets only when connected. reset swaps in an empty properties table, so a
   * closed connection keeps none of its settings. The logger is released last so the close message
   * above still reaches it; a disconnect or reset failure is logged at level 1 and thrown as
   * ConnectionException before that point.
   */
  public void close() throws DatabaseException {
    try {
      if (this.connected) {
        disconnectTransport();
        reset();
      }
    } catch (Exception e) {
      log("Failed to close MySQL connection. " + StringUtils2.getMessage(e), 1, "INFO", "Connec");
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
    log(LogMessages.format("Closed {0} connection", new Object[] { "MySQL" }), 1, "INFO", "Connec");
    // Only a FileLogger holds a channel to close; any other logger is just dropped. getLog can
    // still build a new MessageLogger later when a text listener is set.
    if (this.logger != null) {
      if (this.logger instanceof FileLogger) {
        ((FileLogger) this.logger).close();
      }
      this.logger = null;
    }
  }

  /**
   * Same as close.
   */
  public void close2() throws DatabaseException {
    close();
  }

  /**
   * Gives the connection up: it is closed.
   */
  public void release() throws DatabaseException {
    close2();
  }

  /**
   * Opens the query connection, which is either the transport itself or a fresh UserViewsSchema
   * wrapped around it. A failure is logged at level 1 and rethrown, wrapped as ConnectionException
   * unless it already is a DatabaseException.
   */
  public void connect() throws DatabaseException {
    ConnectionFacade connection = getQueryConnection();
    try {
      connection.open();
    } catch (Exception e) {
      logException(e, 1);
      if (e instanceof DatabaseException) {
        throw (DatabaseException) e;
      }
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Finds the first TransportConnection from the transport up its parent chain and resets it. With
   * no such link, or with a null transport, nothing happens; any failure is wrapped as
   * ConnectionException.
   */
  @Override
  public void resetTransport() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      // The walk includes the root, so a TransportConnection at the root of the chain is also
      // reset.
      for (; c != null; c = c.getParent3()) {
        if (c instanceof TransportConnection) {
          ((TransportConnection) c).reset();
          return;
        }
      }
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  private boolean isExternalToken(String tokenLocation) {
    return (!StringUtils2.isNullOrEmpty(tokenLocation) && tokenLocation.startsWith("externalToken://"));
  }

  private String findExternalToken() throws Exception {
    String externalProperty = null;
    String external = null;
    // CustomTokenStores is a flat array of pairs: the even entry names a store, the odd entry
    // names the property holding its location, so the array must have an even length.
    String[] customTokenStores = getOptionArray(ConnectorProperty.CustomTokenStores);
    if (customTokenStores != null) {
      for (int i = 0; i < customTokenStores.length; i += 2) {
        String property = customTokenStores[i + 1];
        String value = getStoredProperty(property);
        if (isExternalToken(value)) {
          if (StringUtils2.isNullOrEmpty(external)) {
            externalProperty = property;
            external = value;
          } else if (!external.equals(value)) {
            throw Messages3.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[] { externalProperty, property });
          }
        }
      }
    }

    // The two fixed properties are checked after the custom ones, so a custom store's value is the
    // one they are compared against.
    String credentialsLocation = getProperty("credentialslocation");
    if (isExternalToken(credentialsLocation)) {
      if (StringUtils2.isNullOrEmpty(external)) {
        externalProperty = "credentialslocation";
        external = credentialsLocation;
      } else if (!external.equals(credentialsLocation)) {
        throw Messages3.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[] { externalProperty, "credentialslocation" });
      }
    }

    String oauthLocation = getProperty("OAuthSettingsLocation");
    if (isExternalToken(oauthLocation)) {
      if (StringUtils2.isNullOrEmpty(external)) {
        externalProperty = "OAuthSettingsLocation";
        external = oauthLocation;
      } else if (!external.equals(oauthLocation)) {
        throw Messages3.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[] { externalProperty, "OAuthSettingsLocation" });
      }
    }
    // No external value anywhere yields an empty string, never null.
    return StringUtils2.defaultIfNull(external, "");
  }

  /**
   * Maps store names to locations. Each CustomTokenStores pair whose property is set adds its name
   * with the property's value, and then credentials and oauth are added from the two fixed
   * properties. Example: the pair s1, s1loc with s1loc = /tmp/t gives s1=/tmp/t. Empty values add
   * nothing.
   */
  private PropertyStore2 createTokenStore() {
    HashMap tokenLocations = new HashMap<>();
    String[] customTokenStores = getOptionArray(ConnectorProperty.CustomTokenStores);
    if (customTokenStores != null) {
      for (int i = 0; i < customTokenStores.length; i += 2) {
        String property = getProperty(customTokenStores[i + 1]);
        if (!StringUtils2.isNullOrEmpty(property))
          tokenLocations.put(customTokenStores[i], property);
      }
    }

    String credentialsLocation = getProperty("credentialslocation");
    if (!StringUtils2.isNullOrEmpty(credentialsLocation)) {
      tokenLocations.put("credentials", credentialsLocation);
    }

    String oauthLocation = getProperty("OAuthSettingsLocation");
    if (!StringUtils2.isNullOrEmpty(oauthLocation)) {
      tokenLocations.put("oauth", oauthLocation);
    }
    // Used by openInternal only when no TokenStoreFactory is registered.
    return new CachingClassLoader(this, tokenLocations);
  }

  public PropertyStore2 getTokenStore() {
    return this.storage;
  }

  /**
   * Affects every connection opened afterwards, since openInternal reads it at open time.
   */
  public static void setTokenStoreFactory(TokenStoreFactory factory) {
    tokenStoreFactory = factory;
  }

  /**
   * Builds the sorted column descriptions for a data model from DriverConstants. A null or empty
   * model name means jdbc, and an unknown model yields an empty array. Cursor columns are read by
   * index and passed to ColumnInfo5 in a fixed order.
   */
  public static ColumnInfo5[] getColumnInfos(String dataModel) {
    if (StringUtils2.isNullOrEmpty(dataModel))
      dataModel = "jdbc";
    PropertyCursor reader = DriverConstants.findEntry(dataModel);
    if (reader == null) {
      return new ColumnInfo5[0];
    }
    ArrayList columnInfos = new ArrayList<>();
    while (reader.next()) {
      String defaultValue = reader.getString(6);
      String widthValue = reader.getString(11);
      String maxWidthValue = reader.getString(10);
      String readable = reader.getString(8);
      // Rows whose column 8 is not true are skipped; a missing value counts as false.
      if (!StringUtils2.toBoolean(readable, false)) {
        continue;
      }
      boolean isReadable = false;
      // Column 6 parsed as a boolean; an empty value, or one whose parsing throws, leaves false.
      if (!StringUtils2.isNullOrEmpty(defaultValue)) {
        try {
          isReadable = StringUtils2.parseBoolean(defaultValue, false);
        } catch (Exception ex) { }
      }
      // Width defaults to 255 when column 11 is empty or when parsing it throws.
      int width = 255;
      if (!StringUtils2.isNullOrEmpty(widthValue)) {
        try {
          width = StringUtils2.parseInt(widthValue, 255);
        } catch (Exception ex) { }
      }
      // Max width defaults to 65535 when column 10 is empty or when parsing it throws.
      int maxWidth = 65535;
      if (!StringUtils2.isNullOrEmpty(maxWidthValue)) {
        try {
          maxWidth = StringUtils2.parseInt(maxWidthValue, 255);
        } catch (Exception ex) { }
      }
      columnInfos.add(new ColumnInfo5(reader.getString(0),
          reader.getString(7),
          reader.getString(1),
          reader.getString(2),
          reader.getString(3),
          reader.getString(5),
          reader.getString(4),
          reader.getString(15),
          reader.getString(16),
          reader.getString(17),
          isReadable,
          Integer.valueOf(width),
          Integer.valueOf(maxWidth)));
    }
    // Sorted by ColumnInfo5's own ordering before the list is turned into an array.
    Collections.sort(columnInfos);
    return (ColumnInfo5[]) columnInfos.toArray(new ColumnInfo5[0]);
  }

  /**
   * With multiple catalogs or an embedded provider, the metadata chain is asked directly.
   * Otherwise the list is the single current catalog, or empty when ReturnCatalog is false,
   * followed by any catalogs from user-defined views that are not already listed.
   */
  @Override
  public NameList[] getCatalogs() throws Exception {
    if (getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false) || this.tokenStore.isEmbedded())
      return getMetadataConnection().getCatalogs2();
    // Loads the settings snapshot so returnCatalog reflects the current properties.
    this.cachedSettings.load(this);
    if (!this.cachedSettings.returnCatalog)
      return new NameList[0];

    NameList[] catalogs = {
        new NameList(getCatalog(), null)
    };
    NameList[] userDefinedViewCatalogs = null;

    // User-defined views are read from the views file and, when set, from the
    // UserDefinedViewsStore object; the store source is added before the file source.
    if (!this.tokenStore.isEmbedded() && !StringUtils2.isNullOrEmpty(getUserDefinedViewsFile())) {
      UserViewsSchema connection = new UserViewsSchema(this, null);
      if (getPropertyValue("UserDefinedViewsStore") != null) {
        Object store = getPropertyValue("UserDefinedViewsStore");
        connection.addViewSource(new ViewListLoader(this, store));
      }
      connection.addViewSource(LocalViewSchema.getInstance(this, getUserDefinedViewsFile()));
      if (connection.hasViews()) {
        userDefinedViewCatalogs = toNameLists(connection.listSchemas());
      }
    }

    // Merges by catalog name: a current catalog main and view catalogs main and ext give main,
    // ext.
    if (userDefinedViewCatalogs != null) {
      CatalogList nameList = new CatalogList(catalogs);
      for (int i = 0; i < userDefinedViewCatalogs.length; i++) {
        NameList n = userDefinedViewCatalogs[i];
        if (nameList.indexOf(n.getName()) == -1)
          nameList.add(n);
      }
      // copyOf with NameList[].class turns CatalogList's array into a NameList array of the list's
      // size.
      return java.util.Arrays.copyOf(nameList.toArray(), nameList.size(), NameList[].class);
    }
    return catalogs;
  }

  /**
   * Returns the schemas of a catalog. Multi-schema and embedded providers ask the metadata chain,
   * optionally narrowed to BrowsableSchemas; otherwise one descriptor is made from the current
   * catalog and the default schema, then merged with the schemas of user-defined views.
   */
  @Override
  public SchemaDescriptor[] getSchemas(String catalog) throws Exception {
    String mycatalog = catalog;
    // Without SupportMetaQueryFilter, an empty catalog argument falls back to the current catalog;
    // with it, the argument passes as given.
    if (!getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter)
        && StringUtils2.isNullOrEmpty(mycatalog) && !StringUtils2.isNullOrEmpty(getCatalog()))
      mycatalog = getCatalog();
    if (getOptionBoolean(ConnectorProperty.SupportsMultipleSchemas, false) || this.tokenStore.isEmbedded()) {
      SchemaDescriptor[] schemas = getMetadataConnection().getTables2(mycatalog);
      // BrowsableSchemas is a comma list compared ignoring case, and the result keeps the source's
      // order: the list a,B over schemas a, b, c keeps a and b.
      if (!StringUtils2.isNullOrEmpty(this.cachedSettings.browsableSchemas)) {
        String[] browsable = StringUtils2.split(this.cachedSettings.browsableSchemas, ",");
        SchemaList filtered = new SchemaList();
        for (int i = 0; i < schemas.length; i++) {
          SchemaDescriptor schema = schemas[i];
          for (int j = 0; j < browsable.length; j++) {
            if (StringUtils2.equalsIgnoreCase(browsable[j], schema.getSchemaName())) {
              filtered.add(schema);
            }
          }
        }
        return filtered.toArray();
      }
      return schemas;
    }
    this.cachedSettings.load(this);
    // AllowMultipleSchemas takes the current schema; otherwise the converter's default schema is
    // used.
    String defaultSchema = getOptionBoolean(ConnectorProperty.AllowMultipleSchemas, false)
        ? getSchema()
        : Converters.getDefaultSchema((ConnectionProperties) this);
    if (this.cachedSettings.upperCaseIdentifiers)
      defaultSchema = StringUtils2.toUpper(defaultSchema);
    // ReturnCatalog or ReturnSchema set to false nulls out that part of the single descriptor.
    SchemaDescriptor[] schemaList = {
        new SchemaDescriptor(this.cachedSettings.returnCatalog ? mycatalog : null,
            this.cachedSettings.returnSchema ? defaultSchema : null, null) };
    SchemaDescriptor[] userDefinedViewsSchemas = null;

    if (!this.tokenStore.isEmbedded() && !StringUtils2.isNullOrEmpty(getUserDefinedViewsFile())) {
      UserViewsSchema connection = new UserViewsSchema(this, null);
      if (getPropertyValue("UserDefinedViewsStore") != null) {
        Object store = getPropertyValue("UserDefinedViewsStore");
        connection.addViewSource(new ViewListLoader(this, store));
      }
      connection.addViewSource(LocalViewSchema.getInstance(this, getUserDefinedViewsFile()));
      if (connection.hasViews()) {
        userDefinedViewsSchemas = toSchemaSpecs(connection.listTables());
      }
    }

    // A view schema is added only when no entry with the same catalog and schema is already
    // present.
    if (userDefinedViewsSchemas != null) {
      SchemaList nameList = new SchemaList(schemaList);
      for (int i = 0; i < userDefinedViewsSchemas.length; i++) {
        SchemaDescriptor n = userDefinedViewsSchemas[i];
        if (nameList.indexOf(n.getCatalogName(), n.getSchemaName()) == -1)
          nameList.add(n);
      }
      return nameList.toArray();
    }
    return schemaList;
  }

  /**
   * Table types are the key names of getTableTypes, while getViews below uses the value names.
   * Patterns are allowed (literal false), system tables are included, schemas are not expanded,
   * and nothing is sorted.
   */
  @Override
  public TableInfo2[] getTables(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = true;
    flags.sort = false;
    flags.literal = false;
    return queryTables(catalog, schema, table, getTableTypes().getKeyNames(), flags);
  }

  @Override
  public TableInfo2[] getViews(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = true;
    flags.sort = false;
    flags.literal = false;
    return queryTables(catalog, schema, table, getTableTypes().getValueNames(), flags);
  }

  /**
   * Includes system and hidden columns, with pattern matching and no schema expansion.
   */
  @Override
  public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
    ColumnLookupOptions options = new ColumnLookupOptions();
    options.expandSchemas = false;
    options.includeSystem = true;
    options.includeHidden = true;
    options.literal = false;
    return queryColumns(catalog, schema, table, options);
  }

  /**
   * Loads one table's metadata into the metadata cache store when the chain has one. The
   * cachemetadatatablecolumns property overrides the CacheMetadataTableColumns option, which
   * defaults to true; when it is off, nothing happens. Failures are logged at level 1 and rethrown
   * unchanged.
   */
  public void cacheTableColumns(String catalog, String schema, String table) throws Exception {
    StringBuilder sbInfo = new StringBuilder();
    if (!getBoolean("cachemetadatatablecolumns", getOptionBoolean(ConnectorProperty.CacheMetadataTableColumns, true)))
      return;
    try {
      MetadataCacheStore statementExecutor = getStatementExecutor();
      if (statementExecutor != null) {
        statementExecutor.loadTable(new TableReference(catalog, schema, table));
      }
    } catch (Exception e) {
      sbInfo.append(" ").append(LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }));
      log(sbInfo.toString(), 1, "INFO", "Connec");
      throw e;
    }
  }

  /**
   * Indexes exclude system tables and are left unsorted.
   */
  public ImmutableCatalogEntry[] getIndexes(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = false;
    flags.sort = false;
    flags.literal = false;
    return queryIndexes(catalog, schema, table, flags);
  }

  /**
   * Uses MetadataLookupOptions as constructed, with none of its fields set here.
   */
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    return queryPrimaryKeys(catalog, schema, table, new MetadataLookupOptions());
  }

  @Override
  public LookupSpec[] getProcedures(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = true;
    flags.sort = false;
    flags.literal = false;
    return queryProcedures(catalog, schema, table, flags);
  }

  @Override
  public LookupSpec[] getProcedures(String catalog, String schema, String procedure, MetadataLookupOptions flags) throws Exception {
    return queryProcedures(catalog, schema, procedure, flags);
  }

  @Override
  public ColumnNames getColumnNames() {
    return getTableTypes();
  }

  /**
   * Unlike getProcedureParameters, this keeps the parameters that the includeInOut filter would
   * remove.
   */
  public ProcedureParamInfo[] getAllProcedureParameters(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = true;
    flags.includeInOut = true;
    flags.literal = false;
    return queryProcedureParameters(catalog, schema, table, flags);
  }

  @Override
  public ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String table) throws Exception {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = true;
    flags.includeInOut = false;
    flags.literal = false;
    return queryProcedureParameters(catalog, schema, table, flags);
  }

  /**
   * Same as asking without system tables.
   */
  public TableList getTableList(String catalog, String schema, String table) throws DatabaseException {
    return getTableList(catalog, schema, table, false);
  }

  /**
   * Schema expansion follows ExpandCatalogSchemas, which defaults to true. Sorting follows
   * SortTables read from ConnectionFactory.defaultProperties directly, so a per-connection option
   * extension does not change it. Errors are wrapped as ConnectionException.
   */
  public TableList getTableList(String catalog, String schema, String table, boolean includeSystem) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
    flags.includeSystem = includeSystem;
    flags.sort = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SortTables, true);
    try {
      ColumnNames types = getTableTypes();
      return new TableList(queryTables(catalog, schema, table, types.getKeyNames(), flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public TableList getViewList(String catalog, String schema, String table) throws DatabaseException {
    return getViewList(catalog, schema, table, false);
  }

  /**
   * Same as getTableList, but over the view types, which are the value names.
   */
  public TableList getViewList(String catalog, String schema, String table, boolean includeSystem) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
    flags.includeSystem = includeSystem;
    flags.sort = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SortTables, true);
    try {
      ColumnNames types = getTableTypes();
      return new TableList(queryTables(catalog, schema, table, types.getValueNames(), flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public ProcedureColumns getProcedureList(String catalog, String schema, String spname) throws DatabaseException {
    return getProcedureList(catalog, schema, spname, false);
  }

  /**
   * Expands schemas, excludes system procedures and keeps in/out parameters;
   * getProcedureParameterList below differs only by filtering those out.
   */
  public CallableParameterInfo getAllProcedureParameterList(String catalog, String schema, String spname) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = true;
    flags.includeSystem = false;
    flags.includeInOut = true;
    try {
      return new CallableParameterInfo(queryProcedureParameters(catalog, schema, spname, flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public CallableParameterInfo getProcedureParameterList(String catalog, String schema, String spname) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = true;
    flags.includeSystem = false;
    flags.includeInOut = false;
    try {
      return new CallableParameterInfo(queryProcedureParameters(catalog, schema, spname, flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public QueryStats getColumnList(String catalog, String schema, String table) throws DatabaseException {
    return getColumnList(catalog, schema, table, true);
  }

  /**
   * A non-null table name is first normalized by JavaTypeMapper.normalizeTableName; the lookup
   * expands schemas and skips system columns.
   */
  public QueryStats getColumnList(String catalog, String schema, String table, boolean includeHidden) throws DatabaseException {
    String escapedTable = (table != null) ? JavaTypeMapper.normalizeTableName(table) : table;
    ColumnLookupOptions options = new ColumnLookupOptions();
    options.expandSchemas = true;
    options.includeSystem = false;
    options.includeHidden = includeHidden;
    try {
      return new QueryStats(queryColumns(catalog, schema, escapedTable, options));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Normalizes the table name as getColumnList does, excludes system tables and sorts the result.
   */
  public ColumnMetaDataSet getIndexList(String catalog, String schema, String table) throws DatabaseException {
    String escapedTable = (table == null) ? null : JavaTypeMapper.normalizeTableName(table);
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = false;
    flags.sort = true;
    try {
      return new ColumnMetaDataSet(queryIndexes(catalog, schema, escapedTable, flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Keeps the columns that are primary keys or carry a reference. A reference must contain a dot,
   * as in table.column: orders.id passes, while a bare id throws.
   */
  public ColumnReferenceSet getKeyColumns(String catalog, String schema, String query) throws DatabaseException {
    QueryStats cmd = getColumnList(catalog, schema, query);
    List<ColumnInfo2> ciList = new ArrayList<>();
    for (int i = 0; i < cmd.count(); i++) {
      ColumnInfo2 ci = cmd.get(i);
      boolean isKey = ci.isPrimaryKey();
      String reference = ci.getReference();
      boolean hasReference = !StringUtils2.isNullOrEmpty(reference);
      if (hasReference && reference.indexOf('.') == -1)
        throw Messages3.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[] { reference });
      if (isKey || hasReference)
        ciList.add(ci);
    }
    return new ColumnReferenceSet(ciList.toArray(new ColumnInfo2[ciList.size()]));
  }

  @Override
  public BulkRowsManager getBulkRowsManager() {
    if (this.bulkRows == null)
      return new BulkRowsManager(this);
    return this.bulkRows;
  }

  /**
   * Builds the property set for the cache data context and returns a context for the cache driver.
   * Both the cache driver name and the cache connection string must be set, or it throws a
   * CacheException. putProperty lowercases each key, and a null value leaves its key out.
   */
  @Override
  public ConnectionContext4 createChannel(boolean create) throws Exception {
    // The factory is kept until reset, which closes all the contexts it made.
    if (this.dataContextFactory == null)
      this.dataContextFactory = new DataContextFactory(this);
    String providerName = getCacheConnector().getDriverName();
    if (StringUtils2.isNullOrEmpty(providerName))
      throw Messages3.create("CacheException", "No driver for the cache database was configured. Set this with the CacheDriver property.", new Object[0]);
    String cacheConnection = getCacheConnector().getConnectionString();
    if (StringUtils2.isNullOrEmpty(cacheConnection))
      throw Messages3.create("CacheException", "The connection string to the cache was not configured. Set this with the CacheConnection property.", new Object[0]);
    Hashtable properties = new Hashtable<>();
    // CacheOptions come from parsing the full connection string on each call.
    CacheOptions options = getCacheOptions();
    putProperty(properties, "storegmtdatetime", options.storeGmtDateTime + "");
    putProperty(properties, "datetimestringformat", getProperty("DateTimeStringFormat"));
    putProperty(properties, "booleanasbit", getProperty("BooleanAsBit"));
    putProperty(properties, "ignoretypeerrors", getProperty("ignoretypeerrors"));
    putProperty(properties, "verbosity", getProperty("Verbosity"));
    putProperty(properties, "providername", providerName);
    putProperty(properties, "providerpath", getProperty("providerpath"));
    putProperty(properties, "connectionstring", cacheConnection);
    putProperty(properties, "commandtimeout", options.commandTimeout + "");
    putProperty(properties, "tablenamemaxsize", options.tableNameMaxSize + "");
    putProperty(properties, "replaceinvaliddateswithnull", options.replaceInvalidDatesWithNull + "");
    putProperty(properties, "bytespercharacter", options.bytesPerCharacter + "");
    putProperty(properties, "userconnectionid", getUserConnectionId());
    putProperty(properties, "storevalueascaesensitive", getOptionBoolean(ConnectorProperty.CaseSensitive, false) + "");
    // The identifier-case settings are passed only when the cache options report them as given.
    if (options.hasLowerCaseIdentifiers) {
      putProperty(properties, "storeslowercaseidentifiers", options.storesLowerCaseIdentifiers + "");
    }
    if (options.hasUpperCaseIdentifiers) {
      putProperty(properties, "storesuppercaseidentifiers", options.storesUpperCaseIdentifiers + "");
    }
    putProperty(properties, "schema", getCacheSchema());
    // create true calls createDataContext; false calls getDataContext.
    if (create) {
      return this.dataContextFactory.createDataContext(providerName, properties);
    }
    return this.dataContextFactory.getDataContext(providerName, properties);
  }

  /**
   * Maps each lowercase table alias of the statement, subquery aliases included, to its columns; a
   * null statement gives an empty table.
   */
  @Override
  public Hashtable<String, QueryStats> getSubqueryColumns(StatementNode statement) throws Exception {
    if (statement != null) {
      Hashtable subqueryColumns = new Hashtable<>();
      collectColumns(statement, subqueryColumns);
      return subqueryColumns;
    }
    return new Hashtable<>();
  }

  @Override
  public MetadataCache getMetadataCache() {
    if (this.metadataCache == null) {
      this.metadataCache = new MetadataCache(this);
    }
    return this.metadataCache;
  }

  /**
   * Drops the cache object so the next getMetadataCache makes a new one; unlike reset, it does not
   * clear the old one first.
   */
  public void resetMetadataCache() {
    this.metadataCache = null;
  }

  @Override
  public List<String> getPropertyNames() {
    return getPropertyNames((String) null);
  }

  /**
   * Case-insensitive prefix match; a null prefix returns every key. The order follows the
   * Hashtable's enumeration.
   */
  @Override
  public List<String> getPropertyNames(String prefix) {
    List<String> propertyNames = new ArrayList<>();
    Enumeration e = this.properties.keys();
    while (e.hasMoreElements()) {
      String iKey = (String) e.nextElement();
      if (prefix == null || iKey == null || StringUtils2.startsWith(iKey, prefix, true)) {
        propertyNames.add(iKey);
      }
    }
    return propertyNames;
  }

  /**
   * While connected, only keys starting with '_' are written, and any other key is ignored without
   * error; before open, every key is accepted.
   */
  @Override
  public void setProperty(String key, String value) {
    if (!isConnected() || key == null || key.startsWith("_"))
      setPropertyValue(key, (Object) value);
  }

  /**
   * Non-string values, such as handler objects, read as null here; getPropertyValue returns them.
   */
  @Override
  public String getProperty(String key) {
    Object o = getPropertyValue(key);
    if (o instanceof String) {
      return (String) o;
    }
    return null;
  }

  public String getStoredProperty(String key) {
    Object o = getStoredValue(key);
    if (o instanceof String) {
      return (String) o;
    }
    return null;
  }

  /**
   * Like getPropertyValue, but without the _defaultlocation fallback.
   */
  public Object getStoredValue(String key) {
    String normalizedKey = StringUtils2.normalizeKey(key);
    if (this.properties.containsKey(normalizedKey))
      return this.properties.get(normalizedKey);
    if (StringUtils2.keyEquals("_userconnection", key))
      return this.userConnectionId;
    return null;
  }

  public Object getPropertyValue(String key) {
    String normalizedKey = StringUtils2.normalizeKey(key);
    if (this.properties.containsKey(normalizedKey))
      return this.properties.get(normalizedKey);
    if (StringUtils2.keyEquals("_userconnection", key)) {
      return this.userConnectionId;
    }
    if (StringUtils2.keyEquals("_defaultlocation", key)) {
      String location = getProperty("Location");
      if (location != null && location.length() > 0) {
        if (location.startsWith("file://")) {
          location = StringUtils2.fileUrlToPath(location);
        }
      } else {
        // If the install path cannot be read, the empty or null Location value is returned as it
        // was.
        try {
          File current = new File(getInstallPath());
          location = current.getParent();
        } catch (Exception ignore) {}
      }
      return location;
    }
    return null;
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    try {
      return StringUtils2.parseBoolean(getProperty(key), defaultValue);
    } catch (DatabaseException ignore) {
      return defaultValue;
    }
  }

  /**
   * Same rule as getBoolean: a parse failure gives the default.
   */
  @Override
  public int getInt(String key, int defaultValue) {
    try {
      return StringUtils2.parseInt(getProperty(key), defaultValue);
    } catch (DatabaseException ignore) {
      return defaultValue;
    }
  }

  public void setStrictMode(boolean strictMode) {
    this.strictMode = strictMode;
  }

  public boolean isStrictMode() {
    return this.strictMode;
  }

  public void setTextListener(TextListener listener) {
    this.textListener = listener;
  }

  /**
   * A FileLogger keeps its channel and only swaps its sink; any other logger, or none, is rebuilt
   * by initLogger so the callback is wired into a new channel.
   */
  public void setRowCallback(LogSink callback) {
    this.rowCallback = callback;
    if (this.logger instanceof FileLogger) {
      ((FileLogger) this.logger).setSink(callback);
    } else {
      initLogger();
    }
  }

  /**
   * Writes one line through the current log. It does nothing when there is no log and swallows any
   * write error, so logging never fails the caller. Placeholders {0} to {3} take the array in
   * order: id 7, message Opened, category INFO and identifier Connec give [7|Q-Id], a tab, then
   * [INFO|Connec] Opened.
   */
  @Override
  public void log(String message, int verbosity, String category, String identifier) {
    try {
      ConnectionLog serverLog = getLog();
      if (serverLog != null) {
        serverLog.write(verbosity, "", "[{0}|Q-Id]\t[{2}|{3}] {1}", new String[] { this.userConnectionId, message, category, identifier }, category, identifier);
      }
    } catch (Exception ignore) {}
  }

  /**
   * A message of a component the connection runs (Kerberos, for one): its level, its text, and the
   * category it is logged under, which also stands as its identifier.
   */
  public void log(int verbosity, String message, String category) {
    log(message, verbosity, category, category);
  }

  /**
   * Same as log, but with a fixed tag pair in place of category and identifier.
   */
  @Override
  public void logMessage(String message, int verbosity) {
    try {
      ConnectionLog serverLog = getLog();
      if (serverLog != null) {
        serverLog.write(verbosity, "", "[{0}|Q-Id]\t[MDUL|SbMDUL] {1}", new String[] { this.userConnectionId, message });
      }
    } catch (Exception ignore) {}
  }

  /**
   * Writes the exception itself at the given verbosity; errors from the log are swallowed.
   */
  @Override
  public void logException(Exception e, int verbosity) {
    try {
      ConnectionLog serverLog = getLog();
      if (serverLog != null) {
        serverLog.write(verbosity, "", e);
      }
    } catch (Exception ignore) {}
  }

  /**
   * A reported message is logged; its code is the verbosity.
   */
  @Override
  public void onMessage(String message, int errorCode) {
    logMessage(message, errorCode);
  }

  /**
   * A reported exception is logged; its code is the verbosity.
   */
  @Override
  public void onException(Exception e, int errorCode) {
    logException(e, errorCode);
  }

  public boolean getAutoCommit() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      return c.isClosed();
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Each transaction method calls the transport returned by getConnection and wraps any failure,
   * including a null transport, as ConnectionException.
   */
  public void setAutoCommit(boolean autoCommit) throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      c.setAutoCommit(autoCommit);
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public void commit() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      c.commit();
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public void rollback() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      c.rollback();
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Starts a new transaction on the transport through begin.
   */
  public void resetTransaction() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      c.begin();
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public int getTransactionIsolation() throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      return c.getFetchSize();
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public void setTransactionIsolation(int nLevel) throws DatabaseException {
    ConnectionFacade c = getConnection();
    try {
      c.setTimeout(nLevel);
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  public ProviderSettings getProviderSettings() {
    return this.tokenStore;
  }

  /**
   * The core connection of the session: this connection.
   */
  public CDataConnection getDialect() {
    return this;
  }

  /**
   * While connected, returns the dialect built at open; before open, each call builds a new one
   * through createDialect.
   */
  public SqlDialect getDialectConfig() {
    if (this.connected) {
      return this.dialect;
    }
    return createDialect();
  }

  /**
   * Creates the transport on first use. A creation failure is logged at level 1 and null is
   * returned; the field stays null, so the next call tries again.
   */
  @Override
  public ConnectionFacade getConnection() {
    if (this.connection == null) {
      try {
        this.connection = createConnection();
      } catch (Exception e) {
        log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
      }
    }
    return this.connection;
  }

  /**
   * The supportenhancedsql property overrides the SupportEnhancedSql option, which defaults to
   * true: true builds a SYNC transport, false an ASYNC one.
   */
  public ConnectionFacade createConnection() throws Exception {
    DispatchMode mode;
    if (getBoolean("supportenhancedsql", getOptionBoolean(ConnectorProperty.SupportEnhancedSql, true))) {
      mode = DispatchMode.SYNC;
    } else {
      mode = DispatchMode.ASYNC;
    }
    return createConnection(mode);
  }

  /**
   * Returns the transport, or, when user-defined views are configured and the provider is not
   * embedded, a new UserViewsSchema over it on every call. The store source goes in before the
   * file source.
   */
  public ConnectionFacade getQueryConnection() {
    ConnectionFacade connection = getConnection();
    if (!this.tokenStore.isEmbedded() && !StringUtils2.isNullOrEmpty(getUserDefinedViewsFile())) {
      connection = new UserViewsSchema(this, connection);
      if (getPropertyValue("UserDefinedViewsStore") != null) {
        Object store = getPropertyValue("UserDefinedViewsStore");
        ((UserViewsSchema) connection).addViewSource(new ViewListLoader(this, store));
      }
      ((UserViewsSchema) connection).addViewSource(LocalViewSchema.getInstance(this, getUserDefinedViewsFile()));
    }
    return connection;
  }

  /**
   * A connection class from ProviderSettings wins over the factory, and in that case mode is not
   * used. The class is built with this connection when it has a matching one-argument public
   * constructor; otherwise its no-argument constructor is used.
   */
  public ConnectionFacade createConnection(DispatchMode mode) throws Exception {
    Class implementation = getProviderSettings().getConnectionClass();
    if (implementation != null) {
      Constructor[] cons = implementation.getConstructors();
      // Constructors are tried in getConstructors order, and the first match is used.
      for (int i = 0; i < cons.length; i++) {
        Class[] params = cons[i].getParameterTypes();
        // The preferred constructor takes one argument that is ConnectionProperties or directly
        // implements ConnectionProperties or SessionContext. Otherwise the no-argument constructor is
        // used.
        if (params.length == 1) {
          if (params[0] == ConnectionProperties.class) {
            return (ConnectionFacade) cons[i].newInstance(this);
          }
          // getInterfaces lists only the interfaces the parameter type declares itself, not
          // inherited ones.
          Class[] interfaces = params[0].getInterfaces();
          for (int j = 0; j < interfaces.length; j++) {
            if (interfaces[j] == ConnectionProperties.class) {
              return (ConnectionFacade) cons[i].newInstance(this);
            }
            if (interfaces[j] == SessionContext.class) {
              return (ConnectionFacade) cons[i].newInstance(this);
            }
          }
        }
      }
      return (ConnectionFacade) implementation.newInstance();
    }
    // With no class configured, the factory builds the transport for the chosen mode.
    return ConnectionFactory.createConnection(this, mode);
  }

  public String getUserConnectionId() {
    return this.userConnectionId;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getPoolKey() {
    return this.poolKey;
  }

  public void setPoolKey(String key) {
    this.poolKey = key;
  }

  public int getTrialRowsLimit() {
    return this.trialRowsLimit;
  }

  public void setTrialRowsLimit(int limit) {
    this.trialRowsLimit = limit;
  }

  public int getMaxRows() {
    return this.rowLimit;
  }

  /**
   * true builds a new transport that is not stored on this connection; false returns the shared
   * one.
   */
  public ConnectionFacade createContext(boolean createConnection) throws Exception {
    return createConnection ? createConnection() : getConnection();
  }

  /**
   * The query connection: the connection with the user-defined views over it.
   */
  @Override
  public ConnectionFacade getTransaction() {
    return getQueryConnection();
  }

  /**
   * The connection itself, which holds the open cursors.
   */
  @Override
  public ConnectionFacade getCursorState() {
    return getConnection();
  }

  @Override
  public ColumnDescriptor[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
    List<ColumnDescriptor> columns = getProcedureParameterList(catalog, schema, procedure).getColumns();
    return columns.toArray(new ColumnDescriptor[columns.size()]);
  }

  /**
   * The column types inferred for this connection; made on first use.
   */
  @Override
  public TypeRegistry getTypeRegistry() {
    if (this.typeRegistry == null) {
      this.typeRegistry = new TypeRegistry();
    }
    return this.typeRegistry;
  }

  @Override
  public Logger3 getLogger() {
    return getLog();
  }

  /**
   * The state store: the local views and file settings of the connection are registered there.
   */
  @Override
  public ConnectionStateStore getConnectionStateStore() {
    return getStateStore();
  }

  /**
   * No event monitor is attached to a provider connection.
   */
  @Override
  public EventMonitor getEventMonitor() {
    return null;
  }

  /**
   * Splits a script at each ';' that is outside quotes, backquotes and comments. Comments are
   * dropped (a block comment leaves a space), as are empty statements; each statement is trimmed.
   */
  @Override
  public List<String> splitQuery(String query) {
    List<String> statements = new ArrayList<>();
    if (query == null) {
      return statements;
    }
    StringBuilder current = new StringBuilder();
    // Holds the open quote character, or 0 outside quotes.
    char quote = 0;
    int length = query.length();
    for (int i = 0; i < length; i++) {
      char c = query.charAt(i);
      // 0 stands for the end of input.
      char next = (i + 1 < length) ? query.charAt(i + 1) : 0;
      if (quote != 0) {
        current.append(c);
        // Inside single or double quotes, a backslash copies the next character too, so an escaped
        // quote does not close the string. Backquotes take no escapes, and a backslash at the very
        // end is copied alone.
        if (c == '\\' && quote != '`' && next != 0) {
          current.append(next);
          i++;
        } else if (c == quote) {
          quote = 0;
        }
      } else if (c == '\'' || c == '"' || c == '`') {
        quote = c;
        current.append(c);
      } else if ((c == '-' && next == '-') || c == '#') {
        int end = query.indexOf('\n', i);
        i = (end < 0) ? length : end - 1;
      } else if (c == '/' && next == '*') {
        int end = query.indexOf("*/", i + 2);
        i = (end < 0) ? length : end + 1;
        current.append(' ');
      } else if (c == ';') {
        addStatement(statements, current);
      } else {
        current.append(c);
      }
    }
    // Flushes the text after the last semicolon.
    addStatement(statements, current);
    return statements;
  }

  /**
   * Trims the buffer and adds it only when non-empty, so ;; adds nothing, then clears the buffer
   * for the next statement.
   */
  private static void addStatement(List<String> statements, StringBuilder current) {
    String statement = current.toString().trim();
    if (statement.length() > 0) {
      statements.add(statement);
    }
    current.setLength(0);
  }

  /**
   * A failing catalog lookup is logged at level 1 and gives an empty list.
   */
  public List<String> getCatalogNames() {
    List<String> names = new ArrayList<>();
    try {
      for (NameList catalog : getCatalogs()) {
        names.add(catalog.getName());
      }
    } catch (Exception e) {
      logException(e, 1);
    }
    return names;
  }

  public ColumnInfo2[] fetchColumns(String catalog, String schema, String table, ColumnLookupOptions options) throws Exception {
    return queryColumns(catalog, schema, table, options);
  }

  /**
   * refresh reloads the table into the metadata cache first, so the key columns come from fresh
   * metadata; fetchIndexes below does the same.
   */
  public ColumnReferenceSet fetchKeys(String catalog, String schema, String table, boolean refresh) throws Exception {
    if (refresh) {
      refreshTableMetadata(catalog, schema, table);
    }
    return getKeyColumns(catalog, schema, table);
  }

  public ColumnMetaDataSet fetchIndexes(String catalog, String schema, String table, boolean refresh) throws Exception {
    if (refresh) {
      refreshTableMetadata(catalog, schema, table);
    }
    return getIndexList(catalog, schema, table);
  }

  public CallableParameterInfo findProcedure(String catalog, String schema, String procedure) throws Exception {
    return getProcedureParameterList(catalog, schema, procedure);
  }

  public CacheOptions getSyncStore() {
    return getCacheOptions();
  }

  /**
   * The new registry gets the connection's registry as its parent.
   */
  public FunctionMatcher createFunctionRegistry() {
    return new FunctionMatcher(this, this.functionRegistry);
  }

  /**
   * A null statement returns the registry itself; otherwise the registry's view for that
   * statement.
   */
  public RewriteOptions getFunctionResolver(StatementNode cmd) {
    if (cmd == null) {
      return this.functionRegistry;
    }
    return this.functionRegistry.withContext(cmd);
  }

  /**
   * The functions of the connection, bound to the statement with the given SQL text.
   */
  @Override
  public RewriteOptions getRewriteOptions(String sql) {
    // Empty SQL gives the unbound registry; otherwise the text is parsed again on each call.
    return getFunctionResolver(StringUtils2.isNullOrEmpty(sql) ? null : ParsedStatement.parse(sql).getNode());
  }

  /**
   * The functions of the connection; the registry is the same whatever the table.
   */
  @Override
  public FunctionResolver findMatcher(ColumnSource table) throws Exception {
    return this.functionRegistry;
  }

  /**
   * The evaluation context over this session, with no columns of its own.
   */
  @Override
  public EvaluationContext getRowDecoder() {
    return new ConnectionContext3(this, null, null);
  }

  /**
   * Logs in again with the given database, user and password: the settings take the new values
   * and, once connected, the transport connects afresh with them.
   */
  @Override
  public void sendCredentials(String database, String user, String password) throws Exception {
    // These writes go through setPropertyValue, so they are stored even while connected, unlike
    // writes through setProperty.
    setPropertyValue("database", database);
    setPropertyValue("user", user);
    setPropertyValue("password", password);
    if (this.connected) {
      resetTransport();
    }
  }

  /**
   * Made once and kept until reset.
   */
  public AbstractTypeDescriptorProvider getTypeProvider() {
    if (this.typeProvider == null)
      this.typeProvider = new SqlTypeSizes(this);
    return this.typeProvider;
  }

  /** Same as getTypeProvider. */
  public AbstractTypeDescriptorProvider getTypeDescriptorProvider() {
    return getTypeProvider();
  }

  /**
   * Table types come from the ColumnNames extension when one is loaded, otherwise from
   * DefaultTableTypes, and the choice is kept even across reset. Key names are treated as table
   * types and value names as view types throughout.
   */
  public ColumnNames getTableTypes() {
    if (this.tableTypes == null) {
      this.tableTypes = (ColumnNames) getExtension(ColumnNames.class);
      if (this.tableTypes == null) {
        this.tableTypes = new DefaultTableTypes();
      }
    }
    return this.tableTypes;
  }

  /**
   * The logger is normally set by initLogger. With none, and a text listener present, a
   * MessageLogger at the current verbosity is made and kept; otherwise the result is null and log
   * calls do nothing.
   */
  @Override
  public ConnectionLog getLog() {
    if (this.logger == null && this.textListener != null) {
      this.logger = new MessageLogger(this.textListener, getVerbosity());
    }
    return this.logger;
  }

  public void setLog(ConnectionLog logger) {
    this.logger = logger;
  }

  /**
   * Made once from the client configuration, with the client format locale from ProviderSettings;
   * reset drops it so the next call picks up new settings.
   */
  @Override
  public ValueConverter2 getClientFormatter() {
    if (this.clientFormatter == null) {
      this.clientFormatter = ValueConverter2.fromClientConfig(this);
      this.clientFormatter.setLocale(this.tokenStore.getClientFormat());
    }
    return this.clientFormatter;
  }

  /**
   * Same as the client formatter, but from the server configuration with the server format locale.
   */
  @Override
  public ValueConverter2 getServerFormatter() {
    if (this.serverFormatter == null) {
      this.serverFormatter = ValueConverter2.fromServerConfig(this);
      this.serverFormatter.setLocale(this.tokenStore.getServerFormat());
    }
    return this.serverFormatter;
  }

  public MetadataSource3 getMetadataSource() {
    return this.metadataSource;
  }

  /**
   * User functions go into the connection's registry, so every resolver derived from it sees them.
   */
  @Override
  public void addFunction(Invocable func) {
    this.functionRegistry.registerUserFunction(func);
  }

  public void registerFunction(Invocable function) {
    addFunction(function);
  }

  /**
   * Registers a function; the functions of statements are the SQL functions (Invocable).
   */
  public void registerFunction(FunctionInfo function) {
    // Any other FunctionInfo is ignored.
    if (function instanceof Invocable) {
      addFunction((Invocable) function);
    }
  }

  /**
   * The state and result of the connection's current command.
   */
  public ExecutionResult getAuthenticator() {
    if (this.executionResult == null) {
      this.executionResult = new ExecutionResult(this);
    }
    return this.executionResult;
  }

  /**
   * The functions of the connection, seen from a statement node.
   */
  public FunctionResolver createMatcher(StatementNode node) {
    return this.functionRegistry.withContext(node);
  }

  /**
   * The QueryEvaluation option may name a class, which is instantiated on each call. Otherwise the
   * global NewGeneralEvaluation default picks SqlCapabilityChecker2 or SqlCapabilityChecker. The
   * runner is given this connection before it is returned.
   */
  @Override
  public QueryRunner openSession() throws Exception {
    Class type = (Class) getOption(ConnectorProperty.QueryEvaluation);
    QueryRunner evaluator = (type == null) ? null : (QueryRunner) type.newInstance();
    if (evaluator == null) {
      if (ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.NewGeneralEvaluation, false)) {
        evaluator = new SqlCapabilityChecker2();
      } else {
        evaluator = new SqlCapabilityChecker();
      }
    }
    evaluator.setState(this);
    return evaluator;
  }

  /**
   * The PseudoTableProvider option may name a loader class, which is made and initialized with
   * this connection; the result is null when the option is unset.
   */
  private PseudoTableLoader createPseudoTableProvider() throws Exception {
    Class type = (Class) getOption(ConnectorProperty.PseudoTableProvider);
    PseudoTableLoader loader = (type == null) ? null : (PseudoTableLoader) type.newInstance();
    if (type != null)
      loader.init(this);
    return loader;
  }

  public ParamVisitor getParamVisitor() {
    return this.paramVisitor;
  }

  public void setParamVisitor(ParamVisitor visitor) {
    this.paramVisitor = visitor;
  }

  public String getStorageRoot() {
    return this.storageRoot;
  }

  public void setStorageRoot(String root) {
    this.storageRoot = root;
  }

  public String getCacheRoot() {
    return this.cacheRoot;
  }

  public void setCacheRoot(String root) {
    this.cacheRoot = root;
  }

  public void setNameCatalog(NameCatalog catalog) {
    this.nameCatalog = catalog;
  }

  public NameCatalog getNameCatalog() {
    return this.nameCatalog;
  }

  /**
   * Made on first use with the current log; reset closes it and drops it.
   */
  public ConnectionStateStore getStateStore() {
    if (this.stateStore == null) {
      this.stateStore = new ConnectionStateStore(getLog());
    }
    return this.stateStore;
  }

  public void setStateStore(ConnectionStateStore store) {
    this.stateStore = store;
  }

  /**
   * Built once from the source date and time format options. The full format defaults to
   * Value.DATE_FORMAT.pattern, and the date and time formats to null. reset does not clear it.
   */
  @Override
  public DateTimeFormat getDateTimeFormat() {
    if (this.dateTimeFormat == null) {
      String fullFormat = getOptionString(ConnectorProperty.SourceDatetimeStringFormat, Value.DATE_FORMAT.pattern);
      String dateFormat = getOptionString(ConnectorProperty.SourceDateStringFormat, (String) null);
      String timeFormat = getOptionString(ConnectorProperty.SourceTimeStringFormat, (String) null);
      this.dateTimeFormat = new DateTimeFormat(fullFormat, dateFormat, timeFormat);
    }
    return this.dateTimeFormat;
  }

  /**
   * Made once, with no columns.
   */
  public ConnectionContext3 getConnectionContext() {
    if (this.connectionContext == null)
      this.connectionContext = new ConnectionContext3(this, null, null);
    return this.connectionContext;
  }

  @Override
  public NormalizationOptionSet getNormalizationOptions() {
    // NormalizationOptions must be a String[] or null; the set is rebuilt on each call.
    return NormalizationOptionSet.fromOptions((String[]) getOption(ConnectorProperty.NormalizationOptions));
  }

  @Override
  public ExpressionRewriter2 getExpressionRewriter() {
    return FormulaConverter.INSTANCE;
  }

  /**
   * Loads the snapshot before returning it, so callers see values current as of the last write.
   */
  CachedSettings getCachedSettings() {
    this.cachedSettings.load(this);
    return this.cachedSettings;
  }

  @Override
  public CacheConnector getCacheConnector() {
    return this.connectionInfo;
  }

  /**
   * Built once from SqlSyntax.DEFAULT.copy(). The quote format changes only when both quote
   * options are set: [ and ] give [%s]. reset does not clear it.
   */
  public SqlSyntax getIdentifierQuoter() {
    if (this.identifierQuoter == null) {
      this.identifierQuoter = SqlSyntax.DEFAULT.copy();
      String open = getOptionString(ConnectorProperty.IdentifierOpenQuote, (String) null);
      String close = getOptionString(ConnectorProperty.IdentifierCloseQuote, (String) null);
      if (open != null && close != null) {
        this.identifierQuoter.setQuoteFormat(open + "%s" + close);
      }
    }
    return this.identifierQuoter;
  }

  /**
   * The Timeout property as an integer; when parsing throws, 15 is returned.
   */
  public int getTimeout() {
    try {
      String timeout = getStoredProperty("Timeout");
      return ValueParser.parseInt(timeout);
    } catch (Exception e) {
      return 15;
    }
  }

  /**
   * Location as a local path. It is empty when unset or when normalization fails, returned
   * unchanged when it is a remote path, and converted from a file URL first when its scheme is
   * file.
   */
  public String getLocation() {
    String location = getProperty("Location");
    if (StringUtils2.isNullOrEmpty(location))
      return "";
    if (StringUtils2.isRemotePath(location)) {
      return location;
    }
    if (StringUtils2.equalsIgnoreCase("file", StringUtils2.getScheme(location))) {
      location = StringUtils2.fileUrlToPath(location);
    }
    String path = StringUtils2.normalizePath(location);
    if (path == null)
      return "";
    return path;
  }

  /**
   * The UserDefinedViews property, else UserDefinedViews.json inside Location, else null. A found
   * value is cached until reset.
   */
  public String getUserDefinedViewsFile() {
    if (this.userDefinedViewsFile == null) {
      this.userDefinedViewsFile = getProperty("UserDefinedViews");
      if (StringUtils2.isNullOrEmpty(this.userDefinedViewsFile)) {
        String location = getLocation();
        if (StringUtils2.isNullOrEmpty(location)) {
          this.userDefinedViewsFile = null;
        } else {
          this.userDefinedViewsFile = StringUtils2.combinePath(location, "UserDefinedViews.json");
        }
      }
    }
    return this.userDefinedViewsFile;
  }

  /**
   * These snapshot getters load first; unset values default to false for passthrough and offline,
   * and to 1 for verbosity.
   */
  public boolean isQueryPassthrough() {
    this.cachedSettings.load(this);
    if (this.cachedSettings.queryPassthrough != null) {
      return this.cachedSettings.queryPassthrough.booleanValue();
    }
    return false;
  }

  public int getVerbosity() {
    this.cachedSettings.load(this);
    if (this.cachedSettings.verbosity != null) {
      return this.cachedSettings.verbosity.intValue();
    }
    return 1;
  }

  public boolean isOffline() {
    this.cachedSettings.load(this);
    if (this.cachedSettings.offline != null) {
      return this.cachedSettings.offline.booleanValue();
    }
    return false;
  }

  @Override
  public ConfigReader getConfigReader() {
    return new ConfigReader(this);
  }

  /**
   * Returns the extension loaded for a requested interface. It gives null before open, when no
   * holder exists, and for any type not listed. The capabilities slot is reachable only through
   * getCapabilities.
   */
  @Override
  public Object getExtension(Class type) {
    if (this.extensions == null) {
      return null;
    }
    if (type == ColumnMetadataProvider.class)
      return this.extensions.dataTypes;
    if (type == KeyProvider.class)
      return this.extensions.providerOptions;
    if (type == RewriteOptions.class)
      return this.extensions.functionResolver;
    if (type == ColumnProvider.class)
      return this.extensions.bulkInfoColumns;
    if (type == ColumnNames.class) {
      return this.extensions.tableTypes;
    }
    return null;
  }

  /**
   * Asks the metadata cache store, if the chain has one, to reload its root.
   */
  @Override
  public void clearMetadataCache() throws Exception {
    MetadataCacheStore statementExecutor = getStatementExecutor();
    if (statementExecutor != null)
      statementExecutor.loadRoot();
  }

  /**
   * An empty catalog or schema falls back to the current one, and then the table is reloaded into
   * the metadata cache.
   */
  public void refreshTableMetadata(String catalog, String schema, String table) throws Exception {
    String ctlgStr = StringUtils2.isNullOrEmpty(catalog) ? getCatalog() : catalog;
    String schStr = StringUtils2.isNullOrEmpty(schema) ? getSchema() : schema;
    MetadataCacheStore statementExecutor = getStatementExecutor();
    if (statementExecutor != null) {
      statementExecutor.loadTable(new TableReference(ctlgStr, schStr, table));
    }
  }

  /**
   * Walks the metadata chain from its outermost layer inward through getParent3 and returns the
   * cache store of the first MetadataCacheContext, building the chain first if needed. Returns
   * null when no cache layer was added.
   */
  public MetadataCacheStore getStatementExecutor() throws Exception {
    for (ConnectionFacade c = getMetadataConnection(); c != null; c = c.getParent3()) {
      if (c instanceof MetadataCacheContext) {
        return ((MetadataCacheContext) c).getMetaCache();
      }
    }
    return null;
  }

  /**
   * These extension getters return null before open, when no holder exists yet.
   */
  public ColumnMetadataProvider getDataTypeExtension() {
    if (this.extensions == null) {
      return null;
    }
    return this.extensions.dataTypes;
  }

  public KeyProvider getProviderOptions() {
    if (this.extensions == null) {
      return null;
    }
    return this.extensions.providerOptions;
  }

  public RewriteOptions getFunctionResolverExtension() {
    if (this.extensions == null) {
      return null;
    }
    return this.extensions.functionResolver;
  }

  public ColumnProvider getBulkInfoColumns() {
    if (this.extensions == null) {
      return null;
    }
    return this.extensions.bulkInfoColumns;
  }

  public NameSplitter getCapabilities() {
    if (this.extensions == null) {
      return null;
    }
    return this.extensions.capabilities;
  }

  /**
   * Where schema files live. For multi-schema providers, and when the schema is unset or is the
   * default, this is Location itself; otherwise it is the schema name appended under Location.
   */
  String getSchemaLocation() {
    if (getOptionBoolean(ConnectorProperty.SupportsMultipleSchemas)) {
      return getLocation();
    }
    String schemaName = getSchema();
    if (schemaName != null && !schemaName.equalsIgnoreCase(Converters.getDefaultSchema((ConnectionProperties) this)))
      return StringUtils2.appendPath(getLocation(), schemaName, false);
    return getLocation();
  }

  /**
   * Only with AllowMultipleSchemas; otherwise empty. The schema property wins. Else the profile is
   * used, reduced to its file name without .apip when it ends with that suffix ignoring case, so
   * /p/sales.apip gives sales. If that reduction throws, the whole profile value is used; no
   * profile gives null.
   */
  String getProfileSchema() {
    if (!getOptionBoolean(ConnectorProperty.AllowMultipleSchemas)) {
      return "";
    }
    String schema = getProperty("schema");
    if (schema == null || schema.length() <= 0) {
      String profile = getProperty("profile");
      if (StringUtils2.endsWith(profile, ".apip", true)) {
        try {
          schema = StringUtils2.replace(StringUtils2.getFileName(profile), ".apip", "");
        } catch (Exception ex) {
          schema = profile;
        }
      } else {
        schema = profile;
      }
    }
    return schema;
  }

  /**
   * Both log getters read the snapshot and return an empty string rather than null.
   */
  public String getLogFile() {
    this.cachedSettings.load(this);
    if (this.cachedSettings.logFile != null) {
      return this.cachedSettings.logFile;
    }
    return "";
  }

  public String getLogModules() {
    this.cachedSettings.load(this);
    if (this.cachedSettings.logModules != null) {
      return this.cachedSettings.logModules;
    }
    return "";
  }

  /**
   * Read straight from properties on each call, not from the snapshot.
   */
  boolean isUpperCaseIdentifiers() {
    return getBoolean("UpperCaseIdentifiers", false);
  }

  /**
   * Applies three settings strings in a fixed order: other, then applicationsettings, then
   * profilesettings. A key in a later string overrides the same key from an earlier one. Each
   * value is cast to String.
   */
  void loadEmbeddedSettings() throws Exception {
    if (this.properties.containsKey("other")) {
      loadSettings((String) this.properties.get("other"));
    }
    if (this.properties.containsKey("applicationsettings")) {
      loadSettings((String) this.properties.get("applicationsettings"));
    }
    if (this.properties.containsKey("profilesettings")) {
      loadSettings((String) this.properties.get("profilesettings"));
    }
  }

  /**
   * Parses a settings string into pairs and writes each one through setPropertyValue, so keys are
   * normalized and the snapshot is invalidated.
   */
  void loadSettings(String settings) throws Exception {
    Hashtable ht = Converters.parseSettings(settings);
    Enumeration e = ht.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      setPropertyValue(key, (Object) (String) ht.get(key));
    }
  }

  String getInstanceId() {
    return this.instanceId;
  }

  /**
   * Logs name=value at level 1 only when the variable is set and non-empty.
   */
  public void logEnvironmentVariable(String environmentVariable) {
    String envValue = Converters.getEnvironmentVariable(environmentVariable, (String) null, (ConnectionLog) null);
    if (!StringUtils2.isNullOrEmpty(envValue)) {
      log(LogMessages.format("Environment Variable: {0}={1}", environmentVariable, envValue), 1, "INFO", "Connec");
    }
  }

  /**
   * Flags 8193 are 8192, which skips non-string values, plus 1, which sorts: every string
   * property, unmasked, in key order.
   */
  public String getConnectionString() {
    ConnectionStringBuilder setting = new ConnectionStringBuilder(this);
    setting.setFlags(8193);
    return setting.build();
  }

  public String getMaskedConnectionString() {
    return getMaskedConnectionString(null);
  }

  /**
   * HideConnectionStringInLog replaces the whole string. The base flags 8449 are 8192 (skip
   * non-string values), 256 (skip keys starting with '_') and 1 (sort).
   * MaskSensitiveConnectionProperties, on by default, adds 0x10 and 0x20, which replace sensitive
   * and password values with *****, 0x400, which drops license keys, and 0x1000, which drops
   * hidden properties. A given connStr is parsed and rendered instead of the live table.
   */
  public String getMaskedConnectionString(String connStr) {
    if (getBoolean("HideConnectionStringInLog", false)) {
      return "***connection string masked***";
    }
    boolean mask = getBoolean("MaskSensitiveConnectionProperties", true);
    int flags = 8449;
    if (mask) {
      flags = flags | 0x20 | 0x10 | 0x400 | 0x1000;
    }
    ConnectionStringBuilder setting;
    if (connStr == null) {
      setting = new ConnectionStringBuilder(this);
    } else {
      setting = new ConnectionStringBuilder(this, connStr);
    }
    setting.setFlags(flags);
    return setting.build();
  }

  /**
   * Flags 2817 are 2048 (drop OAuth properties), 512 (drop non-cache-key properties), 256 (drop
   * '_' keys) and 1 (sort). When initiateoauth is OFF, the OAuth token property names become
   * included keys, which build appends before any filter is checked.
   */
  public String getShareableConnectionString() {
    ConnectionStringBuilder setting = new ConnectionStringBuilder(this);
    setting.setFlags(2817);
    if (StringUtils2.equalsIgnoreCase("OFF", getProperty("initiateoauth"))) {
      String[] optionsValues = DriverConstants.getOAuthTokenProperties();
      for (String optionsValue : optionsValues) {
        setting.addIncludedKey(optionsValue);
      }
    }
    return setting.build();
  }

  /**
   * Same flags as the shareable string, without the token exception.
   */
  public String getPublicConnectionString() {
    ConnectionStringBuilder setting = new ConnectionStringBuilder(this);
    setting.setFlags(2817);
    return setting.build();
  }

  public String getInstallPath() throws DatabaseException {
    return this.connectionInfo.getInstallPath();
  }

  /**
   * Wraps the table query in a TableList; errors become ConnectionException.
   */
  TableList getTableList(String catalog, String schema, String table, String[] tableTypes, MetadataLookupOptions flags) throws DatabaseException {
    try {
      TableList unionList = new TableList();
      unionList.addAll(queryTables(catalog, schema, table, tableTypes, flags));
      return unionList;
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Tables first, then views, each through queryTables, left unsorted.
   */
  public TableList getTablesAndViews(String catalog, String schema, String query, boolean includeSystem) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
    flags.includeSystem = includeSystem;
    flags.sort = false;
    try {
      TableList unionList = new TableList();
      unionList.addAll(queryTables(catalog, schema, query, flags));
      unionList.addAll(queryViews(catalog, schema, query, flags));
      return unionList;
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Null types mean tables only. Otherwise, TABLE and VIEW in the array select which lookups run,
   * and other type names select nothing.
   */
  TableList getTableListByType(String catalog, String schema, String query, String[] tableTypes, MetadataLookupOptions flags) throws DatabaseException {
    boolean includeTables, includeViews;
    if (tableTypes != null) {
      includeTables = (StringUtils2.indexOf(tableTypes, "TABLE") > -1);
      includeViews = (StringUtils2.indexOf(tableTypes, "VIEW") > -1);
    } else {
      includeTables = true;
      includeViews = false;
    }
    try {
      TableList unionList = new TableList();
      if (includeTables)
        unionList.addAll(queryTables(catalog, schema, query, flags));
      if (includeViews)
        unionList.addAll(queryViews(catalog, schema, query, flags));
      return unionList;
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * When a KeyProvider extension is loaded, it answers every option, even with null;
   * ConnectionFactory.defaultProperties is used only when there is none.
   */
  @Override
  public Object getOption(ConnectorProperty key) {
    if (this.extensions != null) {
      KeyProvider options = this.extensions.providerOptions;
      if (options != null) {
        return options.handleRequest(key);
      }
    }
    return ConnectionFactory.defaultProperties.getOption(key);
  }

  public String getOptionString(ConnectorProperty key) {
    return getOptionString(key, "");
  }

  /**
   * A String[] option is joined with commas, so a and b give a,b; any other non-string type gives
   * the default.
   */
  @Override
  public String getOptionString(ConnectorProperty key, String defaultValue) {
    Object o = getOption(key);
    if (o instanceof String)
      return (String) o;
    if (o instanceof String[]) {
      return StringUtils2.join(",", (String[]) o, true);
    }
    return defaultValue;
  }

  public String[] getOptionArray(ConnectorProperty key) {
    return getOptionArray(key, new String[0]);
  }

  /**
   * Only a String[] value is returned; anything else gives the default.
   */
  @Override
  public String[] getOptionArray(ConnectorProperty key, String[] defaultValue) {
    Object o = getOption(key);
    if (o instanceof String[]) {
      return (String[]) o;
    }
    return defaultValue;
  }

  public boolean getOptionBoolean(ConnectorProperty key) {
    return getOptionBoolean(key, false);
  }

  /**
   * Only a Boolean value counts, so a string "true" still gives the default.
   */
  @Override
  public boolean getOptionBoolean(ConnectorProperty key, boolean defaultValue) {
    Object o = getOption(key);
    if (o instanceof Boolean) {
      return ((Boolean) o).booleanValue();
    }
    return defaultValue;
  }

  public int getOptionInt(ConnectorProperty key) {
    return getOptionInt(key, -1);
  }

  /**
   * Only an Integer value counts; anything else gives the default.
   */
  @Override
  public int getOptionInt(ConnectorProperty key, int defaultValue) {
    Object o = getOption(key);
    if (o instanceof Integer) {
      return ((Integer) o).intValue();
    }
    return defaultValue;
  }

  @Override
  public Object resolveOption(ConnectorProperty key) {
    return getOption(key);
  }

  /**
   * Replaces only a null option; any other value passes through, whatever its type.
   */
  public Object getOption(ConnectorProperty key, Object defaultValue) {
    Object o = getOption(key);
    if (o == null) {
      return defaultValue;
    }
    return o;
  }

  /**
   * Null unless initProfile found a .APIP profile or location.
   */
  public Hashtable<String, String> getProfileSettings() throws Exception {
    if (this.metadataSource != null) {
      return this.metadataSource.getProperties();
    }
    return null;
  }

  public List<String> getProfileEntries() throws Exception {
    if (this.metadataSource != null) {
      return this.metadataSource.getNames();
    }
    return null;
  }

  public String getProfileContent(boolean http) throws Exception {
    if (this.metadataSource != null) {
      return this.metadataSource.getSummary(http);
    }
    return null;
  }

  /**
   * Builds the process-wide capability set once, with a second null check under cacheLock, then
   * answers by exact key lookup.
   */
  @Override
  public boolean hasCapability(String key) {
    if (capabilityCache == null) {
      synchronized (cacheLock) {
        if (capabilityCache == null) {
          HashMap<String, Boolean> map = new HashMap<>();
          String[] capabilities = StringUtils2.split(DriverConstants.getSupportedFeatures(), true, ",", true);
          if (capabilities != null) {
            for (String capability : capabilities) {
              map.put(capability, Boolean.TRUE);
            }
          }
          capabilityCache = map;
        }
      }
    }
    return capabilityCache.containsKey(key);
  }

  /**
   * Checks the key against DriverConstants.getComparisonOperators through StringUtils2.contains.
   */
  public boolean isFeatureListed(String key) {
    return StringUtils2.contains(DriverConstants.getComparisonOperators(), key);
  }

  public ProviderConnection getOwner() {
    return this;
  }

  /**
   * Chooses how a write statement runs. readonly true rejects every statement. BatchOperationMode
   * General uses BatchStatement2. Otherwise the statement type is matched to its bulk operation
   * (insert, update, delete or upsert): MemoryTableBatch runs it when that operation is listed,
   * and BatchExecutor2 runs it otherwise.
   */
  public RowHandler3 createExecutor(StatementNode cmd) throws DatabaseException {
    if (getBoolean("readonly", false)) {
      throw Messages3.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
    }
    RowHandler3 runner;
    if (StringUtils2.equalsIgnoreCase("General", getOptionString(ConnectorProperty.BatchOperationMode))) {
      runner = new BatchStatement2(this);
    } else {
      boolean useBulk = false;
      String[] operations = getBulkOperations(cmd);
      if (operations != null && operations.length > 0) {
        if (cmd instanceof InsertStatement2) {
          if (StringUtils2.contains(operations, "BULK_INSERT"))
            useBulk = true;
        } else if (cmd instanceof UpdateStatement2) {
          if (StringUtils2.contains(operations, "BULK_UPDATE"))
            useBulk = true;
        } else if (cmd instanceof DeleteStatement) {
          if (StringUtils2.contains(operations, "BULK_DELETE"))
            useBulk = true;
        } else if (cmd instanceof UpsertCommand && StringUtils2.contains(operations, "BULK_UPSERT")) {
          useBulk = true;
        }
      }
      if (useBulk) {
        runner = new MemoryTableBatch(this);
      } else {
        runner = new BatchExecutor2(this);
      }
    }
    // A progress-aware runner gets a BatchUpdateHelper for 1 and another for 2 before it is
    // returned.
    if (runner instanceof ProgressListener7) {
      ((ProgressListener7) runner).onProgress(1, BatchUpdateHelper.create(this, 1));
      ((ProgressListener7) runner).onProgress(2, BatchUpdateHelper.create(this, 2));
    }
    return runner;
  }

  /**
   * With a capabilities extension, the answer comes from the target table's catalog, schema and
   * name, with an empty catalog or schema filled from the properties named by CatalogProperty and
   * SchemaProperty; with no target table the result is null. Without that extension the list comes
   * from the global feature set: bulkinsert and bulkdelete give BULK_INSERT and BULK_DELETE.
   */
  public String[] getBulkOperations(StatementNode cmd) {
    String[] providerContext = null;
    NameSplitter capabilities = getCapabilities();
    if (capabilities != null) {
      if (cmd != null && cmd.getTargetTable() != null) {
        TableReference ti = cmd.getTargetTable();
        String catalog = ti.getCatalog();
        if (StringUtils2.isNullOrEmpty(catalog)) {
          String catalogProperty = getOptionString(ConnectorProperty.CatalogProperty, (String) null);
          if (!StringUtils2.isNullOrEmpty(catalogProperty))
            catalog = getProperty(catalogProperty);
        }
        String schema = ti.getSchema();
        if (StringUtils2.isNullOrEmpty(schema)) {
          String schemaProperty = getOptionString(ConnectorProperty.SchemaProperty, (String) null);
          if (!StringUtils2.isNullOrEmpty(schemaProperty))
            schema = getProperty(schemaProperty);
        }
        providerContext = capabilities.splitName(catalog, schema, ti.getName());
      }
    } else {
      ArrayList<String> flags = new ArrayList<>();
      if (hasCapability("bulkinsert"))
        flags.add("BULK_INSERT");
      if (hasCapability("bulkupdate"))
        flags.add("BULK_UPDATE");
      if (hasCapability("bulkdelete"))
        flags.add("BULK_DELETE");
      if (hasCapability("bulkupsert"))
        flags.add("BULK_UPSERT");
      providerContext = flags.toArray(new String[flags.size()]);
    }
    return providerContext;
  }

  public int getPermissions() {
    return this.permissions;
  }

  /**
   * True when any bit of permission is granted; -1 grants all bits, and an argument of 0 is never
   * granted.
   */
  public boolean hasPermission(int permission) {
    return ((this.permissions & permission) != 0);
  }

  /**
   * Every comma-separated name must be granted, or it throws. Names are parsed with a default of
   * -1, so an unknown name passes whenever any bit is set. A null list checks nothing.
   */
  public void checkPermissions(String permissionsFlags, String message) throws DatabaseException {
    if (permissionsFlags != null) {
      String[] permissionsFlagString = StringUtils2.split(permissionsFlags, ",");
      for (String aPermissionsFlagString : permissionsFlagString) {
        if (!hasPermission(Converters.parsePermission(aPermissionsFlagString, -1)))
          throw Messages3.create("CheckConstraint", "The provider does not allow the \"{0}\" operation.", new Object[] { message });
      }
    }
  }

  /**
   * A fixed keyword list; with QueryPassthrough on, the global SQLKeywords option replaces it when
   * set.
   */
  String getSqlKeywords() {
    String keywords = "ALTER, AND, ANY, ASC, AUTO_INCREMENT, AUTOINCREMENT, BETWEEN, BY, CACHE, CALL, CASE, CHECKCACHE, CREATE, COLLATE, COMMIT, CONSTRAINT, CROSS, CURRENT, CURRENT_DATE, CURRENT_TIMESTAMP, CURRENT_TIME, DEFAULT, DELETE, DESC, DISTINCT, DROP, EACH, ELSE, END, EXCEPT, EXISTS, FIRST, FOLLOWING, FROM, FALSE, GETDELETED, GROUP, HAVING, IF, INNER, INSERT, INTERSECT, IS, IN, INNER, INTERSECT, INTERVAL, INTO, JOIN, KILL, LAST, LIMIT, LIKE, LOADMEMORYQUERY, MERGE, METAQUERY, MINUS, NOT, NATURAL, NULL, NULLS, ON, OFFSET, OR, ORDER, OUTER, OUTPUT, OVER, PARTITION, PRECEDING, PRIMARY, RANGE, REPLICATE, RESET, ROWS, SELECT, SOME, THEN, TRUE, UNBOUNDED, UNION, UNIQUE, UPSERT, VALUES, WHEN, WHERE, WITH";
    if (isQueryPassthrough()) {
      keywords = ConnectionFactory.defaultProperties.getString(ConnectorProperty.SQLKeywords, keywords);
    }
    return keywords;
  }

  /**
   * Loaded once ShowAPICallColumn is true, from sys_extensionColumns.rsd through the system
   * resolver. It stays null when that file is absent or has no columns, and in that case the next
   * call tries again.
   */
  QueryStats getApiCallColumns() throws Exception {
    if (getBoolean("ShowAPICallColumn", false) && this.apiCallColumns == null) {
      SchemaResolver resolver = getSysResolver();
      DnsSettings info = resolver.findObject("sys_extensionColumns.rsd");
      if (info != null) {
        List cols = resolver.getObjectInfo(info);
        if (cols.size() > 0) {
          this.apiCallColumns = JavaTypeMapper.buildColumns(cols, this);
        }
      }
    }
    return this.apiCallColumns;
  }

  /**
   * No schema expansion here, unlike the public getColumnList.
   */
  QueryStats getColumnList(String catalog, String schema, String query, boolean includeSystem, boolean includeHidden) throws DatabaseException {
    ColumnLookupOptions options = new ColumnLookupOptions();
    options.expandSchemas = false;
    options.includeSystem = includeSystem;
    options.includeHidden = includeHidden;
    try {
      return new QueryStats(queryColumns(catalog, schema, query, options));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Sorting follows the global SortProcedures default, not the per-connection options.
   */
  ProcedureColumns getProcedureList(String catalog, String schema, String spname, boolean includeSystem) throws DatabaseException {
    MetadataLookupOptions flags = new MetadataLookupOptions();
    flags.expandSchemas = false;
    flags.includeSystem = includeSystem;
    flags.sort = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SortProcedures, true);
    try {
      return new ProcedureColumns(queryProcedures(catalog, schema, spname, flags));
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
  }

  /**
   * Failures of the parameter lookup become ConnectionException.
   */
  CallableParameterInfo getProcedureParameterList(String catalog, String schema, String spname, boolean inputOnly) throws Exception {
    ProcedureParamInfo[] cols;
    try {
      cols = getProcedureParameters(catalog, schema, spname);
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
    return new CallableParameterInfo(cols);
  }

  /**
   * Empty values count as unset, both here and in getCacheSchema.
   */
  protected String getCacheCatalog() {
    String catalog = getProperty("cachecatalog");
    return StringUtils2.isNullOrEmpty(catalog) ? null : catalog;
  }

  protected String getCacheSchema() {
    String schema = getProperty("cacheschema");
    return StringUtils2.isNullOrEmpty(schema) ? null : schema;
  }

  /**
   * Tears down what open built and returns the object to its pre-open state. The telemetry report
   * is sent first, while the settings still exist, unless telemetry is disabled. Then the metadata
   * cache, the cache connector, the state store, the metadata chain, the data contexts and the
   * profile source are closed, the connection is unregistered, and the fields are cleared.
   */
  void reset() throws Exception {
    if (!getConfigReader().isTelemetryDisabled()) {
      VersionCheckReporter reporter = DriverConstants.getReporter();
      if (reporter != null) {
        reporter.send(this, 3);
      }
    }
    getMetadataCache().clear();
    this.connectionInfo.close();
    if (this.stateStore != null) {
      this.stateStore.close();
      this.stateStore = null;
    }
    if (this.metadataConnection instanceof ReleasableConnection) {
      ((ReleasableConnection) this.metadataConnection).release();
    }
    if (this.dataContextFactory != null) {
      this.dataContextFactory.closeAll();
    }
    if (this.metadataSource != null) {
      this.metadataSource.close();
    }
    ConnectionRegistry.unregister(this);
    // All settings are dropped, so reopening needs them set again.
    this.properties = new Hashtable<>();
    this.connected = false;
    this.connection = null;
    this.metadataConnection = null;
    this.clientFormatter = null;
    this.serverFormatter = null;
    this.dataContextFactory = null;
    // Back to all bits, as before open.
    this.permissions = -1;
    this.typeProvider = null;
    this.catalogOverride = null;
    this.schemaOverride = null;
    this.userDefinedViewsFile = null;
    this.hiddenProperties = null;
  }

  @Override
  public Logger3 createLogger() {
    return new DefaultLogger();
  }

  /**
   * Prepares Location before use, leaving an http location alone. When Location equals the
   * driver's normalized DefaultLocation and does not exist, the directory is created, and a
   * failure empties Location. The value is written back. For the default location, the directory
   * that getDirectory returns for Location, or for the schema path under AllowMultipleSchemas when
   * that differs, is created when missing.
   */
  void prepareLocation() throws DatabaseException {
    String location = getLocation();
    if (StringUtils2.equalsIgnoreCase("http", StringUtils2.getScheme(location))) {
      return;
    }
    boolean isDefaultLocation = false;
    String defLoc = StringUtils2.normalizePath(DriverConstants.getDriverInfo("DefaultLocation"));
    if (!StringUtils2.isNullOrEmpty(location) && location.equals(defLoc)) {
      isDefaultLocation = true;
    }
    if (isDefaultLocation && !StringUtils2.fileExists(location)) {
      try {
        StringUtils2.createDirectory(defLoc);
      } catch (Exception e) {
        location = "";
      }
    }
    // Written back so that later getLocation calls see the possibly emptied value.
    setPropertyValue("Location", (Object) location);
    String resolvedPath = getSchemaLocation();
    boolean useResolvedPath = (getOptionBoolean(ConnectorProperty.AllowMultipleSchemas) && !StringUtils2.pathEquals(resolvedPath, location));
    if (!StringUtils2.isNullOrEmpty(location)) {
      String path = StringUtils2.getDirectory(useResolvedPath ? resolvedPath : location);
      if (!StringUtils2.fileExists(path) && isDefaultLocation) {
        StringUtils2.createDirectory(path);
      }
    }
  }

  /**
   * Fails open when QueryPassthrough is on while the user-defined views file exists.
   */
  void checkUserDefinedViews() throws DatabaseException {
    String views = getUserDefinedViewsFile();
    if (views != null && StringUtils2.fileExists(views) && isQueryPassthrough()) {
      throw Messages3.create("UserDefinedViews", "QueryPassthrough cannot be set when the User Defined Views file exists: {0}", new Object[] { views });
    }
  }

  /**
   * The order matters. Extensions load first because getOption consults them. Settings strings and
   * runtime settings fill properties before anything reads them. Permissions are checked before
   * the logger opens its target. Catalog and schema are resolved only after the transport is open.
   * connected becomes true only when every step has succeeded.
   */
  private void openInternal() throws Exception {
    loadExtensions();
    loadEmbeddedSettings();
    // FIPS mode sets a process-wide system property and registers the BouncyCastle FIPS provider
    // by reflection; if that class cannot be loaded, open fails.
    if (getBoolean("EnableFIPSMode", false)) {
      System.setProperty("org.bouncycastle.fips.approved_only", "true");
      String providerName = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
      Class<?> providerClass = Class.forName(providerName);
      Constructor<?> ctor = providerClass.getConstructor();
      Object instance = ctor.newInstance();
      Security.addProvider((Provider) instance);
      DriverConstants.enableFipsCompliance();
    }
    // The client locale comes from ClientCulture, default Current; the culture locale comes from
    // culture, or else the CultureName option.
    this.tokenStore.setClientLocale(getClientLocale());
    this.tokenStore.setCultureLocale(getCultureLocale());
    prepareLocation();
    checkUserDefinedViews();
    loadRuntimeSettings();
    loadDynamicProperties();
    // A registered factory is given the TokenStoreContext property, or, when that is empty, the
    // shared external token location.
    if (tokenStoreFactory != null) {
      String loginToken = getStoredProperty("TokenStoreContext");
      if (StringUtils2.isNullOrEmpty(loginToken)) {
        loginToken = findExternalToken();
      }
      this.storage = tokenStoreFactory.create(loginToken);
    } else {
      this.storage = createTokenStore();
    }
    this.connectionInfo.validate();
    this.functionRegistry.initialize();
    this.dialect = createDialect();
    initPermissions();
    initValueModes();
    initLogger();
    initFileUtil();
    // Builds the transport if nothing has yet. A failure here is only logged, and connectTransport
    // then tries again and throws.
    ensureConnection();
    // TransportConnectOnOpen defaults to true.
    if (getBoolean("TransportConnectOnOpen", true)) {
      connectTransport();
    }
    // Runs after the transport is open because the catalog and schema lookups may go through it.
    initCatalogAndSchema();
    initCustomFunctions();
    initProfile();
    this.connected = true;
  }

  /**
   * Stores a value under its normalized key with whitespace removed. When that key equals the
   * property named by CatalogProperty or SchemaProperty, the value is also stored under catalog or
   * schema. A null value stores nothing. Any key not starting with '_' invalidates the settings
   * snapshot, even when the value is null.
   */
  public void setPropertyValue(String key, Object value) {
    String normalizedKey = StringUtils2.replaceAll(StringUtils2.normalizeKey(key), "\\s+", "");
    if (value != null) {
      String catalog = getOptionString(ConnectorProperty.CatalogProperty);
      String schema = getOptionString(ConnectorProperty.SchemaProperty);
      if (!StringUtils2.isNullOrEmpty(catalog) && StringUtils2.equalsIgnoreCase(normalizedKey, catalog)) {
        this.properties.put("catalog", value);
      } else if (!StringUtils2.isNullOrEmpty(schema) && StringUtils2.equalsIgnoreCase(normalizedKey, schema)) {
        this.properties.put("schema", value);
      }

      // uid and user, matched exactly and case-sensitively, are stored both under the given key
      // and under user; pwd and password likewise under password. An empty string is ignored, so
      // these cannot be cleared here. Other spellings, such as UID, take the general branch.
      if (key.equals("uid") || key.equals("user")) {
        if (!"".equals(value)) {
          this.properties.put("user", value);
          this.properties.put(key, value);
        }
      } else if (key.equals("pwd") || key.equals("password")) {
        if (!"".equals(value)) {
          this.properties.put("password", value);
          this.properties.put(key, value);
        }
      } else {
        this.properties.put(normalizedKey, value);
      }
    }
    if (!normalizedKey.startsWith("_"))
      this.cachedSettings.invalidate();
  }

  /**
   * This check and the two after it compare a name, ignoring case, against a list from
   * DriverConstants.
   */
  public boolean isSensitiveProperty(String name) {
    String[] sensitiveKeys = DriverConstants.getSensitiveProperties();
    for (int i = 0; i < sensitiveKeys.length; i++) {
      if (StringUtils2.equalsIgnoreCase(name, sensitiveKeys[i]))
        return true;
    }
    return false;
  }

  public boolean isPasswordProperty(String name) {
    String[] passwordKeys = DriverConstants.getPasswordProperties();
    for (int i = 0; i < passwordKeys.length; i++) {
      if (StringUtils2.equalsIgnoreCase(name, passwordKeys[i]))
        return true;
    }
    return false;
  }

  public boolean isOAuthProperty(String name) {
    String[] oauthKeys = DriverConstants.getOAuthProperties();
    for (int i = 0; i < oauthKeys.length; i++) {
      if (StringUtils2.equalsIgnoreCase(name, oauthKeys[i]))
        return true;
    }
    return false;
  }

  /**
   * HideProperties itself is always hidden. Its comma list is parsed on first use and kept until
   * reset.
   */
  public boolean isHiddenProperty(String name) {
    if (StringUtils2.equalsIgnoreCase("HideProperties", name)) {
      return true;
    }
    if (this.hiddenProperties == null) {
      String val = getProperty("HideProperties");
      if (!StringUtils2.isNullOrEmpty(val)) {
        this.hiddenProperties = StringUtils2.split(val, ",");
      } else {
        this.hiddenProperties = new String[0];
      }
    }
    return (StringUtils2.indexOfValue(this.hiddenProperties, name) > -1);
  }

  public boolean isInitiateOAuthProperty(String name) {
    String[] oauthKeys = DriverConstants.getOAuthTokenProperties();
    for (int i = 0; i < oauthKeys.length; i++) {
      if (StringUtils2.equalsIgnoreCase(name, oauthKeys[i]))
        return true;
    }
    return false;
  }

  /**
   * Seven fixed names plus the CacheKeyProperties option, all compared ignoring case;
   * ConnectionStringBuilder drops these names under flag 0x200.
   */
  public boolean isNonCacheKeyProperty(String name) {
    if (StringUtils2.equalsIgnoreCase("Logfile", name)
        || StringUtils2.equalsIgnoreCase("LogPrefix", name)
        || StringUtils2.equalsIgnoreCase("Verbosity", name)
        || StringUtils2.equalsIgnoreCase("schemacacheduration", name)
        || StringUtils2.equalsIgnoreCase("HideProperties", name)
        || StringUtils2.equalsIgnoreCase("CustomizedLog", name)
        || StringUtils2.equalsIgnoreCase("Other", name))
      return true;
    String[] keys = getOptionArray(ConnectorProperty.CacheKeyProperties);
    for (int i = 0; keys != null && i < keys.length; i++) {
      if (StringUtils2.equalsIgnoreCase(name, keys[i]))
        return true;
    }
    return false;
  }

  /**
   * rtk and oemkey, ignoring case; ConnectionStringBuilder drops them under flag 0x400.
   */
  public boolean isLicenseProperty(String name) {
    if (StringUtils2.equalsIgnoreCase("rtk", name) || StringUtils2.equalsIgnoreCase("oemkey", name))
      return true;
    return false;
  }

  /**
   * Keys starting with '_'; null and empty names are not internal. setProperty still accepts such
   * keys while connected.
   */
  public boolean isInternalProperty(String name) {
    if (name != null && name.length() >= 1 && name.charAt(0) == '_')
      return true;
    return false;
  }

  /**
   * True only when an OEM key is set and the application property equals, ignoring case, one of
   * four fixed names.
   */
  public boolean isEmbeddedOemApp() {
    String oemKey = getProperty("OEMKey");
    boolean b = false;
    if (!StringUtils2.isNullOrEmpty(oemKey)) {
      String app = getProperty("CDataApp");
      if (StringUtils2.equalsIgnoreCase("CloudHub", app)
          || StringUtils2.equalsIgnoreCase("DataSync", app)
          || StringUtils2.equalsIgnoreCase("ArcESB", app)
          || StringUtils2.equalsIgnoreCase("APIServer", app)) {
        b = true;
      }
    }
    return b;
  }

  /**
   * 0 when the type is one of the table-type key names, ignoring case, otherwise 1; queryTables
   * uses this to sort types into its two lookups.
   */
  public int getTableTypeKind(String type) {
    String[] tableTypeValues = getTableTypes().getKeyNames();
    for (int i = 0; i < tableTypeValues.length; i++) {
      if (StringUtils2.equalsIgnoreCase(tableTypeValues[i], type))
        return 0;
    }
    return 1;
  }

  /**
   * The ClusterManager option may be a Mapper applied to this connection, a manager instance whose
   * class is instantiated afresh, or a class. The first manager built is kept. A failed
   * instantiation returns null without caching, so the next call tries again, and an unrecognized
   * option gives null.
   */
  public FailoverChannelManager getClusterManager(ConnectionFacade source) {
    if (this.clusterManager == null) {
      Object mgr = getOption(ConnectorProperty.ClusterManager);
      if (mgr instanceof Mapper) {
        this.clusterManager = (FailoverChannelManager) ((Mapper) mgr).apply(this);
        this.clusterManager.setConfig(this);
        this.clusterManager.setListener(source);
      } else {
        Class type = null;
        if (mgr instanceof FailoverChannelManager) {
          type = mgr.getClass();
        } else if (mgr instanceof Class) {
          type = (Class) mgr;
        }
        if (type != null) {
          try {
            this.clusterManager = (FailoverChannelManager) type.newInstance();
            this.clusterManager.setConfig(this);
            this.clusterManager.setListener(source);
          } catch (Exception e) {
            return null;
          }
        }
      }
    }
    return this.clusterManager;
  }

  /**
   * Fills catalog and schema for single-catalog and single-schema providers when they are unset,
   * taking the first entry of getCatalogs and getSchemas. connected is still false at this point,
   * so those lookups fill in defaults. The resolved values are then pinned as overrides.
   */
  private void initCatalogAndSchema() throws Exception {
    if (getProperty("catalog") == null && !getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false)) {
      NameList[] catalogs = getCatalogs();
      if (catalogs != null && catalogs.length > 0) {
        setPropertyValue("catalog", (Object) catalogs[0].getName());
      }
    }
    if (getProperty("schema") == null && !getOptionBoolean(ConnectorProperty.SupportsMultipleSchemas, false)) {
      SchemaDescriptor[] schemas = getSchemas(getCatalog());
      if (schemas != null && schemas.length > 0) {
        setPropertyValue("schema", (Object) schemas[0].getSchemaName());
      }
    }
    // resolveCatalog(true) skips the defaults and never returns null. resolveSchema(true) may
    // return null, which leaves getSchema resolving again on each call.
    this.catalogOverride = resolveCatalog(true);
    this.schemaOverride = resolveSchema(true);
  }

  private void initLogger() {
    try {
      this.logger = null;
      String logFile = getLogFile();
      String logModules = getLogModules();
      int verbosity = getVerbosity();
      if (StringUtils2.isNullOrEmpty(logFile) && this.rowCallback != null) {
        logFile = "SINKEVENT://" + getInstanceId();
      }
      Object customLog = getPropertyValue("CustomizedLog");
      if (customLog != null && !(customLog instanceof String)) {
        logFile = "CUSTOM://";
      }
      if (logFile != null && logFile.length() > 0) {
        // With a callback, the chosen target and a verbosity are written back as properties; an
        // absent or unparsable Verbosity is written as 3.
        if (this.rowCallback != null) {
          setPropertyValue("logfile", (Object) logFile);
          setPropertyValue("verbosity", (Object) StringUtils2.intToString(StringUtils2.parseInt(getProperty("Verbosity"), 3)));
        }
        LogChannel config = LogChannel.acquire(logFile, verbosity, getMaxLogFileSize(), getMaxLogFileCount());
        config.setDestination(StringUtils2.startsWith(logFile, "JAVALOG://", true) ? DriverConstants.productNamespace : "MySQL");
        if (this.rowCallback != null) {
          // Each line goes to the callback together with its level.
          config.setListener((line, level) -> this.rowCallback.logMessage(level, line));
        }
        if (customLog != null && !(customLog instanceof String)) {
          config.setSinkHandler(new WriteLogCommand(customLog));
        }
        config.setFilter(logModules);
        String logPrefix = getProperty("LogPrefix");
        if (!StringUtils2.isNullOrEmpty(logPrefix)) {
          config.setPrefix(logPrefix);
        }
        String target = config.getName();
        this.logger = new FileLogger(target, verbosity);
        // The logger holds its own reference now; the one taken above is given back, so the
        // channel closes with the logger and the next connection to this file gets its own level.
        LogChannel.release(target);
      }
      // Logfile is set to the target actually used, so SINKEVENT and CUSTOM targets also show up
      // in the properties.
      if (logFile != null && !logFile.equals(getProperty("Logfile"))) {
        setPropertyValue("Logfile", (Object) logFile);
      }
    } catch (Exception ignore) {}
  }

  /**
   * Registers a FileUtilEncryptor under fileutil on the state store, with the OAuthEncryptKey
   * property and the EncryptTempFiles flag, which defaults to false.
   */
  private void initFileUtil() {
    boolean encrypt = getBoolean("EncryptTempFiles", false);
    String key = getProperty("OAuthEncryptKey");
    getStateStore().registerHandler("fileutil", new FileUtilEncryptor(key, encrypt));
  }

  /**
   * Location, or else the canonical current directory; used to resolve a relative log file.
   */
  private String getWorkingDirectory() throws Exception {
    String location = getLocation();
    if (!StringUtils2.isNullOrEmpty(location)) {
      return location;
    }
    return new File(".").getCanonicalPath();
  }

  private Locale getClientLocale() throws DatabaseException {
    String culture = getProperty("ClientCulture");
    if (StringUtils2.isNullOrEmpty(culture)) {
      String invariant = "Invariant";
      culture = "Current";
    }
    return ValueConverter2.parseClientLocale(culture);
  }

  /**
   * culture, or else the CultureName option, which reads as an empty string when unset.
   */
  private Locale getCultureLocale() throws DatabaseException {
    String culture = getProperty("culture");
    if (StringUtils2.isNullOrEmpty(culture)) {
      culture = getOptionString(ConnectorProperty.CultureName);
    }
    return ValueConverter2.parseCultureLocale(culture);
  }

  private String getMaxLogFileSize() {
    return getProperty("maxlogfilesize");
  }

  /**
   * -1 when unset or unparsable.
   */
  private int getMaxLogFileCount() {
    return getInt("maxlogfilecount", -1);
  }

  /**
   * Reads the runtimesettings file, one setting per line, and applies each through
   * setPropertyValue. A missing file fails open. Leading and trailing whitespace are cut and each
   * line break becomes ';', so a=1, CRLF, b=2 becomes a=1;b=2.
   */
  private void loadRuntimeSettings() throws Exception {
    // Read from the raw table, so only the normalized key is found.
    String path = (String) this.properties.get("runtimesettings");
    if (path != null && path.length() > 0) {
      if (!new File(path).exists()) {
        throw Messages3.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[] { path });
      }
      String content = ProtectedFiles.readDefaultTextForSettings(Converters.getFileKey(this), path, 2);
      int start;
      // Whitespace-only content leaves start at the end of the text, so an empty string is parsed.
      for (start = 0; start < content.length() && Character.isWhitespace(content.charAt(start)); start++) {}
      int end;
      for (end = content.length() - 1; end > start && Character.isWhitespace(content.charAt(end)); end--) {}
      // CRLF is folded to LF before LF becomes ';', so a Windows line end gives one separator.
      Hashtable settings = Converters.parseSettings(content.substring(start, end + 1).replaceAll("\r\n", "\n").replaceAll("\n", ";"));
      Enumeration e = settings.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        setPropertyValue(key, (Object) (String) settings.get(key));
      }
    }
  }

  /**
   * When HasDynamicProperty is set, every property described in sys_connect.rsd gets its default
   * value, or an empty string when it has none, unless a value is already present. Keys are
   * lowercased with whitespace removed. These writes bypass setPropertyValue, so the snapshot is
   * invalidated once at the end.
   */
  private void loadDynamicProperties() throws Exception {
    if (!getOptionBoolean(ConnectorProperty.HasDynamicProperty, false)) {
      return;
    }
    for (MetadataTable element : getConnectionProperties()) {
      String name = element.getRaw("info:name");
      if (name != null) {
        String key = StringUtils2.replaceAll(name.toLowerCase(), "\\s+", "");
        if (!this.properties.containsKey(key)) {
          String defaultValue = element.getRaw("info:default");
          this.properties.put(key, defaultValue == null ? "" : defaultValue);
        }
      }
    }
    this.cachedSettings.invalidate();
  }

  /**
   * Elements of sys_connect.rsd other than SUMMARY entries; a DatabaseException while loading
   * yields an empty list.
   */
  List<MetadataTable> getConnectionProperties() throws Exception {
    List elements;
    try {
      elements = new ScriptLoader(this, null).loadElements("sys_connect.rsd", true);
    } catch (DatabaseException e) {
      elements = null;
    }
    List<MetadataTable> result = new ArrayList<>();
    if (elements != null) {
      for (MetadataTable element : (List<MetadataTable>) elements) {
        if (!StringUtils2.equalsIgnoreCase("SUMMARY", element.getRaw("info:type"))) {
          result.add(element);
        }
      }
    }
    return result;
  }

  /**
   * Builds the transport if needed and opens it, logging the elapsed time at level 4, as in
   * Executed connect: Success: (12 ms). On failure it logs at level 0 and throws; non-database
   * errors are wrapped with an empty code.
   */
  private void connectTransport() throws DatabaseException {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Executed connect: ");
    long startTime = System.currentTimeMillis();
    try {
      if (this.connection == null) {
        this.connection = createConnection();
      }
      this.connection.open();
    } catch (Exception e) {
      buffer.append(" Error: " + StringUtils2.getMessage(e));
      log(buffer.toString(), 0, "INFO", "Connec");
      logException(e, 0);
      if (e instanceof DatabaseException) {
        throw (DatabaseException) e;
      }
      throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
    }
    long endTime = System.currentTimeMillis();
    buffer.append("Success: (" + (endTime - startTime) + " ms)");
    log(buffer.toString(), 4, "INFO", "Connec");
  }

  /**
   * Disconnects the transport and logs the elapsed time. A failure is logged at level 0 and not
   * thrown, so close still goes on to reset.
   */
  private void disconnectTransport() throws Exception {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Executed sys_disconnect: ");
    long startTime = System.currentTimeMillis();
    try {
      getConnection().disconnect();
    } catch (Exception e) {
      buffer.append(" Error: " + StringUtils2.getMessage(e));
      log(buffer.toString(), 0, "INFO", "Connec");
      logException(e, 0);
      return;
    }
    long endTime = System.currentTimeMillis();
    buffer.append("Success: (" + (endTime - startTime) + " ms)");
    log(buffer.toString(), 4, "INFO", "Connec");
  }

  /**
   * allowcustomfunctions, default false, lets the registry look up functions in its parent.
   */
  private void initCustomFunctions() throws DatabaseException {
    this.functionRegistry.setAllowParentLookup(getBoolean("allowcustomfunctions", false));
  }

  private void ensureConnection() {
    if (this.connection == null) {
      try {
        this.connection = createConnection();
      } catch (Exception e) {
        log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
      }
    }
  }

  /**
   * The dialect class from ProviderSettings is tried first; a failure to instantiate it is logged
   * and the search falls through. Then the Dialect option is tried, as a SqlDialect instance or as
   * a name matched ignoring case, and last the factory default, so the result is never null.
   */
  private SqlDialect createDialect() {
    SqlDialect result = null;
    try {
      Class type = getProviderSettings().getDialectClass();
      if (type != null) {
        result = (SqlDialect) type.newInstance();
      }
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    if (result == null) {
      Object option = resolveOption(ConnectorProperty.Dialect);
      if (option instanceof SqlDialect) {
        result = (SqlDialect) option;
      } else if (option instanceof String && StringUtils2.equalsIgnoreCase("MySQL", (String) option)) {
        result = MySqlStatementParser.getInstance();
      }
    }
    if (result == null) {
      result = DialectFactory.createDefault();
    }
    return result;
  }

  /**
   * Creates a fresh holder and fills six extension slots from option classes. Each slot has its
   * own try, so a failure is logged at level 1 and leaves only that slot empty. Instances that are
   * ConnectionExtension are bound to this connection.
   */
  private void loadExtensions() {
    this.extensions = new ExtensionHolder();
    try {
      // While this first option is read, the new holder has no provider options, so the value
      // comes from ConnectionFactory.defaultProperties; once the KeyProvider is stored, it answers
      // the remaining options.
      Class type = (Class) resolveOption(ConnectorProperty.ProviderOptionsExtensionClass);
      KeyProvider options = (type == null) ? null : (KeyProvider) type.newInstance();
      if (options != null) {
        registerExtension(options);
        // reset is called after binding, so the provider already has its connection.
        options.reset();
      }
      this.extensions.providerOptions = options;
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    try {
      Class type = (Class) resolveOption(ConnectorProperty.DataTypeExtensionClass);
      ColumnMetadataProvider dataTypes = (type == null) ? null : (ColumnMetadataProvider) type.newInstance();
      if (dataTypes != null) {
        registerExtension(dataTypes);
      }
      this.extensions.dataTypes = dataTypes;
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    try {
      Class type = (Class) resolveOption(ConnectorProperty.FunctionResolverExtension);
      RewriteOptions resolver = (type == null) ? null : (RewriteOptions) type.newInstance();
      registerExtension(resolver);
      this.extensions.functionResolver = resolver;
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    // These two options count only when they hold a Class; any other value leaves the slot empty.
    try {
      Object option = resolveOption(ConnectorProperty.ExternalBulkInfoColumns);
      if (option instanceof Class) {
        Class type = (Class) option;
        ColumnProvider columns = (type == null) ? null : (ColumnProvider) type.newInstance();
        registerExtension(columns);
        this.extensions.bulkInfoColumns = columns;
      }
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    try {
      Object option = resolveOption(ConnectorProperty.CustomizedCapabilities);
      if (option instanceof Class) {
        Class type = (Class) option;
        NameSplitter capabilities = (type == null) ? null : (NameSplitter) type.newInstance();
        registerExtension(capabilities);
        this.extensions.capabilities = capabilities;
      }
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
    try {
      Class type = (Class) resolveOption(ConnectorProperty.CustomizedTableTypeExtension);
      ColumnNames types = (type == null) ? null : (ColumnNames) type.newInstance();
      if (types != null) {
        registerExtension(types);
      }
      this.extensions.tableTypes = types;
    } catch (Exception e) {
      log(StringUtils2.getMessage(e), 1, "INFO", "Connec");
    }
  }

  /**
   * The modes change only when their property is present; otherwise the defaults stay.
   */
  private void initValueModes() throws Exception {
    if (this.properties.containsKey("emptyvaluemode")) {
      this.emptyValueMode = ValueMode.parseEmptyMode((String) this.properties.get("emptyvaluemode"));
    }
    if (this.properties.containsKey("nullvaluemode")) {
      this.nullValueMode = ValueMode.parseNullMode((String) this.properties.get("nullvaluemode"));
    }
  }

  /**
   * Opens a JarProfile from the profile property, or else from Location, when the value ends with
   * .APIP ignoring case; the profile property wins. Once set, it is kept.
   */
  private void initProfile() {
    if (this.metadataSource == null) {
      String profile = getProperty("profile");
      if (StringUtils2.endsWith(profile, ".APIP", true)) {
        this.metadataSource = new JarProfile(profile);
      } else {
        String location = getLocation();
        if (StringUtils2.endsWith(location, ".APIP", true)) {
          this.metadataSource = new JarProfile(location);
        }
      }
    }
  }

  /**
   * Parses ProviderPermissions as a comma list of bare names. Starting from -1, with all bits set,
   * a plain name ORs its bits in, which changes nothing, while a name with a leading '-' clears
   * them; unknown names parse to 0 and change nothing. Example: -x, where x parses to 4, gives -1
   * & ~4 = -5.
   */
  private void initPermissions() throws Exception {
    String value = getProperty("ProviderPermissions");
    int granted = -1;
    if (!StringUtils2.isNullOrEmpty(value)) {
      ConnectionStringParser parser = new ConnectionStringParser(value);
      parser.setSeparator(',');
      parser.setKeyOnlyAllowed(true);
      UrlPair pair;
      while ((pair = parser.nextEntry()) != null) {
        String name = StringUtils2.normalizeKey(pair.first);
        boolean grant = true;
        if (name.indexOf('-') == 0) {
          grant = false;
          name = name.substring(1);
        }
        int permission = Converters.parsePermission(name, 0);
        if (grant) {
          granted |= permission;
          continue;
        }
        granted &= ~permission;
      }
    }
    this.permissions = granted;
    String logFile = getLogFile();
    // With bit 0x400 cleared and a log target whose sink type is 1, open fails with the
    // write-to-logfile message.
    if ((this.permissions & 0x400) == 0 && !StringUtils2.isNullOrEmpty(logFile) && LogChannel.sinkTypeOf(logFile) == 1) {
      throw Messages3.create("CDataConnection", "The provider does not allow the \"{0}\" operation.", new Object[] { "Write to logfile" });
    }
  }

  private boolean isCacheKey(String name) {
    boolean result = false;
    String keys = getOptionString(ConnectorProperty.CacheKeyProperties);
    if (!StringUtils2.isNullOrEmpty(keys)) {
      if (keys.indexOf(name.toLowerCase()) != -1) {
        result = true;
      }
    } else if (!isDefaultCacheKeyProperty(name)) {
      result = true;
    }
    return result;
  }

  /**
   * Reads the property named by the CatalogProperty option, or catalog. Before connect, an unset
   * value falls back to the DefaultCatalog option and then, for single-catalog providers, to the
   * converter default. Empty becomes "", and UpperCaseIdentifiers uppercases the result, so it is
   * never null.
   */
  private String resolveCatalog(boolean connected) {
    String catalogProperty = getOptionString(ConnectorProperty.CatalogProperty);
    String catalog;
    if (StringUtils2.isNullOrEmpty(catalogProperty)) {
      catalog = getProperty("catalog");
    } else {
      catalog = getProperty(catalogProperty);
    }
    if (!connected && catalog == null) {
      String defaultCatalog = getOptionString(ConnectorProperty.DefaultCatalog);
      if (!StringUtils2.isNullOrEmpty(defaultCatalog)) {
        catalog = defaultCatalog;
      } else if (!getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false)) {
        catalog = Converters.getDefaultCatalog((ConnectionProperties) this);
      }
    }
    if (StringUtils2.isNullOrEmpty(catalog)) {
      catalog = "";
    }
    if (isUpperCaseIdentifiers() && catalog != null) {
      catalog = catalog.toUpperCase();
    }
    return catalog;
  }

  /**
   * The profile schema wins, then the property named by SchemaProperty, or schema. Before connect,
   * a null falls back to the default schema; after connect, null can be returned.
   * UpperCaseIdentifiers uppercases the result.
   */
  private String resolveSchema(boolean connected) {
    String schema = getProfileSchema();
    if (schema == null || schema.length() <= 0) {
      String schemaProperty = getOptionString(ConnectorProperty.SchemaProperty);
      if (StringUtils2.isNullOrEmpty(schemaProperty)) {
        schema = getProperty("schema");
      } else {
        schema = getProperty(schemaProperty);
      }
    }
    if (!connected && schema == null) {
      schema = Converters.getDefaultSchema((ConnectionProperties) this);
    }
    if (isUpperCaseIdentifiers() && schema != null) {
      schema = schema.toUpperCase();
    }
    return schema;
  }

  /**
   * Concatenates the column sets of all aliases in Hashtable order, and fails when a column with
   * the same name and base name is already present.
   */
  private QueryStats mergeColumns(Hashtable<String, QueryStats> columnTable) throws DatabaseException {
    QueryStats columns = new QueryStats();
    Enumeration e = columnTable.keys();
    while (e.hasMoreElements()) {
      QueryStats insertColumns = columnTable.get(e.nextElement().toString());
      for (int i = 0; i < insertColumns.count(); i++) {
        ColumnInfo2 ci = insertColumns.get(i);
        if (columns.contains(ci.getColumnName(), ci.getBaseColumnName())) {
          throw new ErrorCodeException(Messages3.format("The column name [{0}] already exists.", new Object[] { ci.getColumnName() }));
        }
        columns.add(ci);
      }
    }
    return columns;
  }

  /**
   * Works out the output columns of a subquery from its select list, using the column sets already
   * registered per alias. Items whose source is not known are left out.
   */
  private QueryStats resolveColumns(StatementNode query, Hashtable<String, QueryStats> subqueryColumns) throws Exception {
    QueryStats columns = new QueryStats();
    for (NamedNode ve : query.getColumns()) {
      // A bare * takes the target alias's columns, or the merge of all known sets when the target
      // alias is not registered; t.* takes alias t's columns when t is registered.
      if (ve instanceof WildcardSelectItem) {
        TableReference table = ve.getTable();
        if (table == null) {
          String aliasKey = query.getTargetTable().getAlias().toLowerCase();
          if (!subqueryColumns.containsKey(aliasKey)) {
            columns.addAll(mergeColumns(subqueryColumns).toArray());
            continue;
          }
          columns.addAll(subqueryColumns.get(aliasKey).toArray());
          continue;
        }
        if (subqueryColumns.containsKey(table.getAlias().toLowerCase())) {
          columns.addAll(subqueryColumns.get(table.getAlias().toLowerCase()).toArray());
        }
        continue;
      }
      // System variables have no source table; their type, size, precision and scale come from
      // converting the expression and preparing it against this connection.
      if (ve instanceof SystemVariableNode) {
        ConversionInfo tcolumn = getExpressionRewriter().transform(ve).prepare(new ConnectionContext3(this, null, null));
        columns.add(new ColumnInfo2(0, null, null, null, ve.getAlias(), tcolumn.dataType, 0, tcolumn.columnSize, tcolumn.precision, tcolumn.scale, false, false, false, false, false, false, false, null, null, null));
        continue;
      }
      TableReference ci = ve.getTable();
      // An unqualified column is looked up by name and alias in the target alias's set.
      if (ci == null) {
        String aliasKey = (query.getTargetTable() == null) ? null : query.getTargetTable().getAlias().toLowerCase();
        if (aliasKey != null && subqueryColumns.containsKey(aliasKey)) {
          QueryStats subcolumns = subqueryColumns.get(aliasKey);
          if (subcolumns.contains(ve.getName(), ve.getAlias())) {
            columns.add(subcolumns.findColumn(ve.getName(), ve.getAlias()));
          }
        }
        continue;
      }
      // A qualified column is found through its resolved alias; query.findColumn first maps the
      // reference to its source column name.
      String aliasKey = query.resolveAlias(ci.getAlias()).toLowerCase();
      if (subqueryColumns.containsKey(aliasKey)) {
        QueryStats subcolumns = subqueryColumns.get(aliasKey);
        if (subcolumns.contains(query.findColumn(ci.getName(), ve.getName()).getName(), ve.getAlias())) {
          columns.add(subcolumns.findColumn(query.findColumn(ci.getName(), ve.getName()).getName(), ve.getAlias()));
        }
      }
    }
    return columns;
  }

  /**
   * Registers column sets for every table alias in a statement, recursing into both sides of a
   * composite and into subqueries. Join subqueries are registered first, so resolveColumns can see
   * them.
   */
  private void collectColumns(StatementNode query, Hashtable<String, QueryStats> subqueryColumns) throws Exception {
    if (query instanceof CompositeSource) {
      CompositeSource trc = (CompositeSource) query;
      collectColumns(trc.getLeft(), subqueryColumns);
      collectColumns(trc.getRight(), subqueryColumns);
    }

    if (query instanceof Query) {
      for (JoinSpec spec : ((Query) query).getJoins()) {
        TableReference join = spec.getRightTable();
        if (join.getSubquery() != null) {
          collectColumns(join.getSubquery(), subqueryColumns);
          subqueryColumns.put(join.getAlias().toLowerCase(), resolveColumns(join.getSubquery(), subqueryColumns));
        }
      }
    }

    boolean fullMetadata = false;
    CloneableArrayList conditions = null;
    CloneableArrayList tables = null;
    if (query instanceof Query) {
      conditions = ((Query) query).getJoinConditions();
      if (query instanceof SelectQuery) {
        tables = ((SelectQuery) query).getFromTables();
      }
    }
    // With more than one FROM table or any join condition, fetched sets are copied by cloneColumns
    // into read-only, key-free columns.
    if ((tables != null && tables.size() > 1) || (conditions != null && conditions.size() > 0)) {
      fullMetadata = true;
    }
    if (conditions != null) {
      for (NamedNode ve : (CloneableArrayList<NamedNode>) conditions) {
        if (ve.getTable() != null) {
          collectColumn(ve.getTable(), subqueryColumns, fullMetadata);
        }
      }
    }
    if (tables != null) {
      for (TableReference ci : (CloneableArrayList<TableReference>) tables) {
        collectColumn(ci, subqueryColumns, fullMetadata);
      }
    }
    if (query.getTargetTable() != null) {
      collectColumn(query.getTargetTable(), subqueryColumns, fullMetadata);
    }
    // The merge source is registered without that copy.
    if (query instanceof MergeNode && ((MergeNode) query).getSource() != null)
      collectColumn(((MergeNode) query).getSource(), subqueryColumns, false);
  }

  /**
   * Registers the columns of one table reference. A subquery is resolved and stored under its
   * alias. A nested table is handled in place of the reference, and a joined table is handled as
   * well. A named table that is not a table function is looked up once per alias, so the first
   * registration wins.
   */
  private void collectColumn(TableReference ci, Hashtable<String, QueryStats> subqueryColumns, boolean fullMetadata) throws Exception {
    if (ci.getSubquery() != null) {
      collectColumns(ci.getSubquery(), subqueryColumns);
      subqueryColumns.put(ci.getAlias().toLowerCase(), resolveColumns(ci.getSubquery(), subqueryColumns));
    }
    if (ci.getNestedTable() != null) {
      TableReference nested = ci.getNestedTable();
      if (nested != null) {
        collectColumn(nested, subqueryColumns, fullMetadata);
      }
      return;
    }
    if (ci.getJoin() != null) {
      TableReference joined = ci.getJoin().getTable();
      if (joined != null) {
        collectColumn(joined, subqueryColumns, fullMetadata);
      }
    }
    if (ci.getTableFunction() == null && !StringUtils2.isNullOrEmpty(ci.getName())) {
      String aliasKey = ci.getAlias().toLowerCase();
      if (!subqueryColumns.containsKey(aliasKey)) {
        // The PseudoColumns property adds pseudo columns to the set, and ShowAPICallColumn asks
        // for the API call columns.
        String pseudoColumns = getProperty("PseudoColumns");
        ColumnLookupOptions options = new ColumnLookupOptions();
        options.expandSchemas = true;
        options.includeSystem = false;
        options.includeHidden = true;
        if (getBoolean("ShowAPICallColumn", false)) {
          options.showApiColumns = true;
        }
        QueryStats columns = new QueryStats(queryColumns(ci.getCatalog(), ci.getSchema(), ci.getName(), options)).withPseudoColumns(ci.getName(), false, pseudoColumns);
        if (fullMetadata) {
          columns = cloneColumns(columns);
        }
        subqueryColumns.put(aliasKey, columns);
      }
    }
  }

  /**
   * Only ConnectionExtension instances are bound; anything else, null included, is ignored.
   */
  private void registerExtension(Object extension) {
    if (extension instanceof ConnectionExtension) {
      ((ConnectionExtension) extension).setConnection(this);
    }
  }

  /**
   * Uses the table-type key names.
   */
  TableInfo2[] queryTables(String catalog, String schema, String table, MetadataLookupOptions flags) throws Exception {
    return queryTables(catalog, schema, table, getTableTypes().getKeyNames(), flags);
  }

  /**
   * Lists tables of the given types, then applies the pattern filters the source could not apply
   * itself. Each argument is parsed into a WildcardPattern: kind 1 carries an exact text the
   * source can use, kind 0 is never added as a filter, and the kinds isWildcardFilter accepts are
   * applied afterwards.
   */
  TableInfo2[] queryTables(String catalog, String schema, String table, String[] types, MetadataLookupOptions flags) throws Exception {
    ConnectionFacade connection = getMetadataConnection();
    TableList objects = new TableList();
    List<WildcardPattern> wildcards = new ArrayList<>();
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", flags.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", flags.literal);
    WildcardPattern wcTable = WildcardPattern.parse(table, "TableName", flags.literal);
    // With SupportMetaQueryFilter, the raw arguments go to the source, which filters by itself;
    // with useBrowsableSchemas and a BrowsableSchemas list, there is one call per listed schema.
    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      if (flags.useBrowsableSchemas && !StringUtils2.isNullOrEmpty(this.cachedSettings.browsableSchemas)) {
        String[] schemaValues = StringUtils2.split(this.cachedSettings.browsableSchemas, ",");
        for (int i = 0; i < schemaValues.length; i++) {
          objects.addAll(connection.getProcedures2(catalog, schemaValues[i], table, types));
        }
      } else {
        objects.addAll(connection.getProcedures2(catalog, schema, table, types));
      }
    } else {
      // Otherwise the requested types are split into two groups by QueryFullMetadata. A group
      // named there (Tables for table types, Views for view types) is fetched in one call and then
      // filtered by every pattern; the other group goes through the per-schema path below.
      // Example: QueryFullMetadata Tables, with types TABLE and VIEW, puts TABLE in the first
      // group and VIEW in the second.
      String[] queryFullMetadata = (String[]) getOption(ConnectorProperty.QueryFullMetadata);
      boolean showTables = (indexOf(queryFullMetadata, "Tables") > -1);
      boolean showViews = (indexOf(queryFullMetadata, "Views") > -1);
      List<String> tablesTypes = new ArrayList<>();
      List<String> viewsTypes = new ArrayList<>();
      // Null types take every key name and every value name.
      if (types == null) {
        ColumnNames typeNames = getTableTypes();
        if (showTables) {
          StringUtils2.addAll(tablesTypes, typeNames.getKeyNames());
        } else {
          StringUtils2.addAll(viewsTypes, typeNames.getKeyNames());
        }
        if (showViews) {
          StringUtils2.addAll(tablesTypes, typeNames.getValueNames());
        } else {
          StringUtils2.addAll(viewsTypes, typeNames.getValueNames());
        }
      } else {
        for (int i = 0; i < types.length; i++) {
          String type = types[i];
          int foundType = getTableTypeKind(type);
          if (foundType == 0) {
            if (showTables) {
              tablesTypes.add(type);
            } else {
              viewsTypes.add(type);
            }
          } else if (foundType == 1) {
            if (showViews) {
              tablesTypes.add(type);
            } else {
              viewsTypes.add(type);
            }
          }
        }
      }

      // Only exact kind-1 texts are passed to the source; other patterns become null there.
      String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
      String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
      String atable = (wcTable.kind == 1) ? wcTable.text : null;
      if (tablesTypes.size() > 0) {
        objects.addAll(connection.getProcedures2(acatalog, aschema, atable, tablesTypes.toArray(new String[tablesTypes.size()])));
        // Every non-zero kind is filtered again here, exact ones included.
        if (wcCatalog.kind != 0)
          wildcards.add(wcCatalog);
        if (wcSchema.kind != 0)
          wildcards.add(wcSchema);
        if (wcTable.kind != 0)
          wildcards.add(wcTable);
        if (wildcards.size() > 0) {
          objects.applyFilters(wildcards);
        }
      }

      if (viewsTypes.size() > 0) {
        wildcards.clear();
        // The table name is not passed down when the provider is embedded without
        // ForceMetadataCache, or when the metadata cache needs neither tables nor views. It is
        // restored when the global defaults set SupportsMetadataTableExactFilter or a
        // PseudoTableProvider.
        MetadataOptions cacheRequirement = MetadataCacheContext.createMetadataOptions(this);
        if ((this.tokenStore.isEmbedded() && !getBoolean("ForceMetadataCache", false)) || (!cacheRequirement.tables && !cacheRequirement.views)) {
          atable = null;
        }
        boolean exactMetadataTableFilter = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SupportsMetadataTableExactFilter, false);
        boolean hasPseudoTableProvider = (ConnectionFactory.defaultProperties.getOption(ConnectorProperty.PseudoTableProvider) != null);
        if (exactMetadataTableFilter || hasPseudoTableProvider) {
          atable = (wcTable.kind == 1) ? wcTable.text : null;
        }
        String[] atypes = viewsTypes.toArray(new String[viewsTypes.size()]);
        // Browsable schemas or expandSchemas query each expanded catalog and schema pair;
        // otherwise there is one call with the exact texts.
        if (flags.useBrowsableSchemas && !StringUtils2.isNullOrEmpty(this.cachedSettings.browsableSchemas)) {
          for (SchemaDescriptor item : expandSchemas(catalog, schema))
            objects.addAll(connection.getProcedures2(item.getCatalogName(), item.getSchemaName(), atable, atypes));
        } else if (flags.expandSchemas) {
          for (SchemaDescriptor item : expandSchemas(catalog, schema))
            objects.addAll(connection.getProcedures2(item.getCatalogName(), item.getSchemaName(), atable, atypes));
        } else {
          objects.addAll(connection.getProcedures2(acatalog, aschema, atable, atypes));
        }
        if (isWildcardFilter(wcCatalog)) {
          wildcards.add(wcCatalog);
        }
        if (isWildcardFilter(wcSchema)) {
          wildcards.add(wcSchema);
        }
        // The table pattern is skipped only when the source applied an exact table filter itself.
        if (!exactMetadataTableFilter || atable == null) {
          wildcards.add(wcTable);
        }
        if (wildcards.size() > 0) {
          objects.applyFilters(wildcards);
        }
      }
    }
    // includeSystem false adds a kind-1001 filter on TableName.
    if (!flags.includeSystem) {
      wildcards.clear();
      wildcards.add(new WildcardPattern(1001, null, null, "TableName"));
      objects.applyFilters(wildcards);
    }
    // Sorting, when requested, happens after all filters.
    if (flags.sort) {
      objects.sort();
    }
    return objects.buildNameIndex();
  }

  /**
   * Uses the view-type value names.
   */
  TableInfo2[] queryViews(String catalog, String schema, String table, MetadataLookupOptions flags) throws Exception {
    return queryTables(catalog, schema, table, getTableTypes().getValueNames(), flags);
  }

  /**
   * Lists columns, choosing how much of the filtering to leave to the source. System tables are
   * answered by a ConnectionAdapter over this connection instead of the metadata chain.
   * Afterwards, system and hidden columns are filtered out as requested, API call columns may be
   * appended, and a named table with no columns is an error.
   */
  ColumnInfo2[] queryColumns(String catalog, String schema, String table, ColumnLookupOptions options) throws Exception {
    ConnectionFacade connection;
    if (JavaTypeMapper.isSystemTable(catalog, schema, table)) {
      connection = new ConnectionAdapter(this);
    } else {
      connection = getMetadataConnection();
    }
    QueryStats columns = new QueryStats();
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", options.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", options.literal);
    WildcardPattern wcTable = WildcardPattern.parse(table, "TableName", options.literal);
    List<WildcardPattern> wildcards = new ArrayList<>();

    // SupportMetaQueryFilter passes the raw arguments with no pattern filters; the adapter gets
    // the pattern texts, also with no filters.
    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      columns.addAll(connection.getColumns2(catalog, schema, table));
    } else if (connection instanceof ConnectionAdapter) {
      columns.addAll(connection.getColumns2(wcCatalog.text, wcSchema.text, wcTable.text));
    } else if (indexOf((String[]) getOption(ConnectorProperty.QueryFullMetadata), "Columns") > -1) {
      columns.addAll(connection.getColumns2(wcCatalog.text, wcSchema.text, wcTable.text));
      if (wcCatalog.kind != 0)
        wildcards.add(wcCatalog);
      if (wcSchema.kind != 0)
        wildcards.add(wcSchema);
      if (wcTable.kind != 0)
        wildcards.add(wcTable);
    } else {
      String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
      String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
      String atable = (wcTable.kind == 1) ? wcTable.text : null;
      // Without an exact table name, and with expansion allowed, tables and views are listed
      // literally and the columns of each are fetched in turn, tables first.
      if (atable == null && options.expandSchemas && getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true)) {
        MetadataLookupOptions flags = new MetadataLookupOptions();
        flags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
        flags.includeSystem = options.includeSystem;
        flags.sort = false;
        flags.literal = true;
        TableInfo2[] tables = queryTables(catalog, schema, table, flags);
        TableInfo2[] views = queryViews(catalog, schema, table, flags);
        int tableCount = (tables == null) ? 0 : tables.length;
        int totalCount = tableCount + ((views == null) ? 0 : views.length);
        for (int j = 0; j < totalCount; j++) {
          TableInfo2 row = (j < tableCount) ? tables[j] : views[j - tableCount];
          columns.addAll(connection.getColumns2(row.getCatalogName(), row.getSchemaName(), row.getTableName()));
        }
      } else {
        // Otherwise there is one call with the exact texts, and the pattern kinds then filter.
        columns.addAll(connection.getColumns2(acatalog, aschema, atable));
        if (isWildcardFilter(wcCatalog))
          wildcards.add(wcCatalog);
        if (isWildcardFilter(wcSchema))
          wildcards.add(wcSchema);
        if (isWildcardFilter(wcTable))
          wildcards.add(wcTable);
      }
    }
    // Kinds 1001 and 1002 on TableName exclude system and hidden columns, as the options ask.
    if (!options.includeSystem)
      wildcards.add(new WildcardPattern(1001, null, null, "TableName"));
    if (!options.includeHidden) {
      wildcards.add(new WildcardPattern(1002, null, null, "TableName"));
    }
    columns.applyFilters(wildcards);
    // API call columns are added after the last column, taking its catalog, schema and table, when
    // they have no table name of their own or name the requested table ignoring case.
    if (!(connection instanceof ConnectionAdapter) && options.showApiColumns && columns.count() > 0) {
      QueryStats apiCallCols = getApiCallColumns();
      if (apiCallCols != null) {
        ColumnInfo2 last = columns.get(columns.count() - 1);
        int position = last.getOrdinal();
        for (int i = 0; i < apiCallCols.count(); i++) {
          ColumnInfo2 sum = apiCallCols.get(i);
          if (StringUtils2.isNullOrEmpty(sum.getTableName()) || (!StringUtils2.isNullOrEmpty(table) && StringUtils2.equalsIgnoreCase(table, sum.getTableName()))) {
            columns.add(ColumnInfo2.copy(sum, position++, last.getCatalogName(), last.getSchemaName(), last.getTableName(), last.getBaseTableName(),
                sum.getColumnName(), sum.getBaseColumnName(), sum.getDataType(), sum.getTypeCode(), sum.getColumnSize(), sum.getPrecision(), sum.getScale(),
                sum.isNullable(), sum.isAutoIncrement(), sum.isUnique(), sum.isReadOnly(), sum.isHidden(), sum.isPrimaryKey(), sum.isGenerated(),
                sum.getDescription(), sum.getReference()));
          }
        }
      }
    }

    // A null table with no columns returns an empty array instead of throwing.
    if (table != null && columns.count() <= 0) {
      throw Messages3.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[] { (table == null) ? "<NULL>" : table });
    }
    return columns.toArray();
  }

  /**
   * Returns primary keys; system tables have none. The source's key lookup is used first, and a
   * null answer means falling back to the columns flagged isPrimaryKey. With expansion, every
   * table and view is looked up one by one.
   */
  PrimaryKeyInfo[] queryPrimaryKeys(String catalog, String schema, String table, MetadataLookupOptions flags) throws Exception {
    if (JavaTypeMapper.isSystemTable(catalog, schema, table)) {
      return new PrimaryKeyInfo[0];
    }
    ConnectionFacade connection = getMetadataConnection();
    FieldCollection primaryKeyList = new FieldCollection();
    QueryStats columns = new QueryStats();
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", flags.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", flags.literal);
    WildcardPattern wcTable = WildcardPattern.parse(table, "TableName", flags.literal);
    List<WildcardPattern> wildcards = new ArrayList<>();

    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      primaryKeyList.addAll(connection.getIndexes3(catalog, schema, table));
    } else {
      String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
      String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
      String atable = (wcTable.kind == 1) ? wcTable.text : null;
      if (flags.expandSchemas && getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true)) {
        MetadataLookupOptions tableFlags = new MetadataLookupOptions();
        tableFlags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
        tableFlags.includeSystem = flags.includeSystem;
        tableFlags.sort = false;
        tableFlags.literal = true;
        TableInfo2[] tables = queryTables(catalog, schema, table, tableFlags);
        TableInfo2[] views = queryViews(catalog, schema, table, tableFlags);
        int tableCount = (tables == null) ? 0 : tables.length;
        int totalCount = tableCount + ((views == null) ? 0 : views.length);
        for (int j = 0; j < totalCount; j++) {
          TableInfo2 row = (j < tableCount) ? tables[j] : views[j - tableCount];
          PrimaryKeyInfo[] pks = connection.getIndexes3(row.getCatalogName(), row.getSchemaName(), row.getTableName());
          if (pks != null) {
            primaryKeyList.addAll(pks);
          } else {
            ColumnLookupOptions options = new ColumnLookupOptions();
            options.expandSchemas = flags.expandSchemas;
            options.literal = flags.literal;
            options.includeSystem = flags.includeSystem;
            options.includeHidden = flags.includeHidden;
            columns.addAll(queryColumns(row.getCatalogName(), row.getSchemaName(), row.getTableName(), options));
          }
        }
      } else {
        PrimaryKeyInfo[] pks = connection.getIndexes3(acatalog, aschema, atable);
        if (pks != null) {
          primaryKeyList.addAll(pks);
        } else {
          ColumnLookupOptions options = new ColumnLookupOptions();
          options.expandSchemas = flags.expandSchemas;
          options.literal = flags.literal;
          options.includeSystem = flags.includeSystem;
          options.includeHidden = flags.includeHidden;
          columns.addAll(queryColumns(acatalog, aschema, atable, options));
        }
        if (isWildcardFilter(wcCatalog))
          wildcards.add(wcCatalog);
        if (isWildcardFilter(wcSchema))
          wildcards.add(wcSchema);
        if (isWildcardFilter(wcTable))
          wildcards.add(wcTable);
      }
    }
    // Keys from the source win: when any were found, they are filtered and returned, and the
    // column fallback is not used.
    if (primaryKeyList != null && primaryKeyList.count() > 0) {
      primaryKeyList.applyFilters(wildcards);
      return primaryKeyList.getItemArray();
    }

    // Keys built from columns are named by the column's PrimaryKeyName attribute, or else
    // catalog_schema_table_PRIMARYKEY, with missing parts taken from the current catalog and
    // schema. The sequence counts columns per name from 1. Example: catalog db, schema main and
    // table orders with key columns id and line give db_main_orders_PRIMARYKEY with 1 and 2.
    String defaultCatalog = getCatalog();
    String defaultSchema = getSchema();
    StringBuilder sb = new StringBuilder(30);
    HashMap<String, Short> keyMap = new HashMap<>();
    for (int i = 0; i < columns.count(); i++) {
      ColumnInfo2 ci = (ColumnInfo2) columns.getItem(i);
      if (ci.isPrimaryKey()) {
        String acat = ci.getCatalogName();
        if (acat == null)
          acat = defaultCatalog;
        String asch = ci.getSchemaName();
        if (asch == null)
          asch = defaultSchema;
        String aname = ci.getAttribute("PrimaryKeyName");
        sb.setLength(0);
        if (StringUtils2.isNullOrEmpty(aname)) {
          if (acat != null)
            sb.append(acat).append("_");
          if (asch != null)
            sb.append(asch).append("_");
          sb.append(ci.getTableName()).append("_PRIMARYKEY");
        } else {
          sb.append(aname);
        }
        String key = sb.toString();
        short seq;
        if (!keyMap.containsKey(key)) {
          seq = 1;
        } else {
          seq = (short) (1 + keyMap.get(key).shortValue());
        }
        keyMap.put(key, Short.valueOf(seq));
        primaryKeyList.add(new PrimaryKeyInfo(seq, key, acat, asch, ci.getTableName(), ci.getColumnName(), null));
      }
    }
    primaryKeyList.applyFilters(wildcards);
    return primaryKeyList.getItemArray();
  }

  /**
   * Asks the metadata chain first; a null answer means deriving keys from column references. For
   * type 2, every table of the catalog and schema is scanned for keys whose referenced table and
   * column match a primary-key column of the given table. Any other type returns the table's own
   * references.
   */
  ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception {
    ForeignKeyInfo[] results = getMetadataConnection().getForeignKeys2(catalog, schema, table, type);
    if (results != null) {
      return results;
    }
    if (2 == type) {
      ColumnInfo2[] cols = getPrimaryKeyColumns(catalog, schema, table);
      TableInfo2[] qualTables = getTables(catalog, schema, null);
      ForeignKeyCollector collector = new ForeignKeyCollector();
      for (TableInfo2 qualTable : qualTables) {
        collector.addAll(getDirectForeignKeys(qualTable.getCatalogName(), qualTable.getSchemaName(), qualTable.getTableName()));
      }
      ForeignKeyInfo[] searchResults = collector.toArray();
      ForeignKeyCollector finalResult = new ForeignKeyCollector();
      for (ColumnInfo2 col : cols) {
        for (ForeignKeyInfo searchResult : searchResults) {
          if (StringUtils2.equalsIgnoreCase(col.getColumnName(), searchResult.getReferencedColumn())
              && StringUtils2.equalsIgnoreCase(col.getTableName(), searchResult.getReferencedTable())) {
            finalResult.add(searchResult);
          }
        }
      }
      return finalResult.toArray();
    }
    return getDirectForeignKeys(catalog, schema, table);
  }

  /**
   * Lists procedures. The three branches match queryTables: filtering at the source, one full
   * fetch filtered afterwards when QueryFullMetadata names Procedures, or per-schema fetches.
   */
  LookupSpec[] queryProcedures(String catalog, String schema, String spname, MetadataLookupOptions flags) throws Exception {
    ConnectionFacade connection = getMetadataConnection();
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", flags.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", flags.literal);
    WildcardPattern wcProcedure = WildcardPattern.parse(spname, "ProcedureName", flags.literal);
    ProcedureColumns procedures = new ProcedureColumns();
    List<WildcardPattern> wildcards = new ArrayList<>();

    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      procedures.addAll(connection.fetchProcedures(catalog, schema, spname));
    } else if (indexOf((String[]) getOption(ConnectorProperty.QueryFullMetadata), "Procedures") > -1) {
      procedures.addAll(connection.fetchProcedures(null, null, null));
      if (wcCatalog.kind != 0)
        wildcards.add(wcCatalog);
      if (wcSchema.kind != 0)
        wildcards.add(wcSchema);
      if (wcProcedure.kind != 0) {
        wildcards.add(wcProcedure);
      }
    } else {
      String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
      String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
      // In this branch the procedure name is never passed to the source; its pattern is always
      // added as a filter instead.
      String aspname = null;
      if (flags.expandSchemas) {
        for (SchemaDescriptor item : expandSchemas(catalog, schema)) {
          procedures.addAll(connection.fetchProcedures(item.getCatalogName(), item.getSchemaName(), aspname));
        }
      } else {
        procedures.addAll(connection.fetchProcedures(acatalog, aschema, aspname));
      }
      if (isWildcardFilter(wcCatalog))
        wildcards.add(wcCatalog);
      if (isWildcardFilter(wcSchema))
        wildcards.add(wcSchema);
      wildcards.add(wcProcedure);
    }
    if (!flags.includeSystem) {
      wildcards.add(new WildcardPattern(1001, null, null, "ProcedureName"));
    }
    procedures.applyFilters(wildcards);
    if (flags.sort) {
      procedures.sort();
    }
    return procedures.buildNameIndex();
  }

  /**
   * Lists procedure parameters, with the same three branches as queryProcedures.
   */
  ProcedureParamInfo[] queryProcedureParameters(String catalog, String schema, String spname, MetadataLookupOptions flags) throws Exception {
    ConnectionFacade connection = getMetadataConnection();
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", flags.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", flags.literal);
    WildcardPattern wcProcedure = WildcardPattern.parse(spname, "ProcedureName", flags.literal);
    CallableParameterInfo parameters = new CallableParameterInfo();
    List<WildcardPattern> wildcards = new ArrayList<>();

    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      parameters.addAll(connection.fetchProcedureParameters(catalog, schema, spname));
    } else if (indexOf((String[]) getOption(ConnectorProperty.QueryFullMetadata), "SPParameters") > -1) {
      // A script procedure whose .rsb file the system resolver finds is answered by the transport
      // directly, skipping the chain and every filter below.
      if (JavaTypeMapper.isScriptProcedure(spname) && getSysResolver().findObject(spname + "." + "rsb") != null) {
        return getConnection().fetchProcedureParameters(catalog, schema, spname);
      }
      parameters.addAll(connection.fetchProcedureParameters(null, null, null));
      if (wcCatalog.kind != 0)
        wildcards.add(wcCatalog);
      if (wcSchema.kind != 0)
        wildcards.add(wcSchema);
      if (wcProcedure.kind != 0) {
        wildcards.add(wcProcedure);
      }
    } else {
      String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
      String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
      String aspname = (wcProcedure.kind == 1) ? wcProcedure.text : null;
      // Without an exact name, and with expansion, procedures are listed first and then each one's
      // parameters are fetched by its catalog, schema and name.
      if (aspname == null && flags.expandSchemas && getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true)) {
        MetadataLookupOptions spFlags = new MetadataLookupOptions();
        spFlags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
        spFlags.includeSystem = flags.includeSystem;
        spFlags.sort = false;
        LookupSpec[] spArray = queryProcedures(acatalog, aschema, aspname, spFlags);
        if (spArray != null) {
          for (LookupSpec sp : spArray) {
            parameters.addAll(connection.fetchProcedureParameters(sp.getName(), sp.getSchema(), sp.getTable()));
          }
        }
      } else {
        parameters.addAll(connection.fetchProcedureParameters(acatalog, aschema, aspname));
      }
      if (isWildcardFilter(wcCatalog))
        wildcards.add(wcCatalog);
      if (isWildcardFilter(wcSchema))
        wildcards.add(wcSchema);
      if (isWildcardFilter(wcProcedure))
        wildcards.add(wcProcedure);
    }
    // Filters on Direction: value 6 unless includeInOut is set, value 5 unless includeResult is
    // set, and value 3 always.
    if (!flags.includeInOut) {
      WildcardPattern directionInOut = new WildcardPattern(6, "6", null, "Direction");
      if (isWildcardFilter(directionInOut)) {
        wildcards.add(directionInOut);
      }
    }
    if (!flags.includeResult)
      wildcards.add(new WildcardPattern(6, "5", null, "Direction"));
    wildcards.add(new WildcardPattern(6, "3", null, "Direction"));
    parameters.applyFilters(wildcards);
    return parameters.toArray();
  }

  /**
   * Lists indexes. When the source returns null for a table, Converters.buildIndexes builds them
   * with this connection; with no exact table and with expansion, every table and view is visited.
   */
  ImmutableCatalogEntry[] queryIndexes(String catalog, String schema, String table, MetadataLookupOptions flags) throws Exception {
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", flags.literal);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", flags.literal);
    WildcardPattern wcTable = WildcardPattern.parse(table, "TableName", flags.literal);
    String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
    String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
    String atable = (wcTable.kind == 1) ? wcTable.text : null;
    ColumnMetaDataSet results = new ColumnMetaDataSet();
    List<WildcardPattern> wildcards = new ArrayList<>();
    ConnectionFacade connection = getMetadataConnection();

    if (getOptionBoolean(ConnectorProperty.SupportMetaQueryFilter, false)) {
      ImmutableCatalogEntry[] indexes = connection.getPrimaryKeys2(catalog, schema, table);
      if (indexes == null) {
        indexes = Converters.buildIndexes(this, catalog, schema, table);
      }
      results.addAll(indexes);
    } else {
      if (atable == null && flags.expandSchemas) {
        MetadataLookupOptions tableFlags = new MetadataLookupOptions();
        tableFlags.expandSchemas = getOptionBoolean(ConnectorProperty.ExpandCatalogSchemas, true);
        tableFlags.includeSystem = flags.includeSystem;
        tableFlags.sort = false;
        tableFlags.literal = true;
        TableInfo2[] tables = queryTables(catalog, schema, table, tableFlags);
        TableInfo2[] views = queryViews(catalog, schema, table, tableFlags);
        int tableCount = (tables == null) ? 0 : tables.length;
        int totalCount = tableCount + ((views == null) ? 0 : views.length);
        for (int j = 0; j < totalCount; j++) {
          TableInfo2 row = (j < tableCount) ? tables[j] : views[j - tableCount];
          ImmutableCatalogEntry[] indexes = connection.getPrimaryKeys2(row.getCatalogName(), row.getSchemaName(), row.getTableName());
          if (indexes == null) {
            indexes = Converters.buildIndexes(this, row.getCatalogName(), row.getSchemaName(), row.getTableName());
          }
          results.addAll(indexes);
        }
      } else {
        ImmutableCatalogEntry[] indexes = connection.getPrimaryKeys2(acatalog, aschema, atable);
        if (indexes == null) {
          indexes = Converters.buildIndexes(this, acatalog, aschema, atable);
        }
        results.addAll(indexes);
      }
      if (isWildcardFilter(wcCatalog))
        wildcards.add(wcCatalog);
      if (isWildcardFilter(wcSchema))
        wildcards.add(wcSchema);
      if (isWildcardFilter(wcTable))
        wildcards.add(wcTable);
    }
    results.applyFilters(wildcards);
    if (flags.sort) {
      results.sort();
    }
    return results.buildNameIndex();
  }

  /**
   * Turns catalog and schema arguments into the list of catalog and schema pairs that lookups
   * should visit. Exact values are kept, and missing ones come from properties or the current
   * values. Support for multiple catalogs and multiple schemas decides whether whole lists are
   * fetched. User-defined view schemas are appended.
   */
  private SchemaDescriptor[] expandSchemas(String catalog, String schema) throws Exception {
    WildcardPattern wcCatalog = WildcardPattern.parse(catalog, "CatalogName", true);
    WildcardPattern wcSchema = WildcardPattern.parse(schema, "SchemaName", true);
    String acatalog = (wcCatalog.kind == 1) ? wcCatalog.text : null;
    String aschema = (wcSchema.kind == 1) ? wcSchema.text : null;
    NameList[] catalogs = null;
    SchemaList schemas = new SchemaList();
    boolean multipleCatalogSupported = getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false);
    boolean multipleSchemaSupported = getOptionBoolean(ConnectorProperty.SupportsMultipleSchemas, false);
    // Multi-catalog providers use the property named by CatalogProperty, then catalog, and may
    // stay null; single-catalog providers always use getCatalog.
    if (acatalog == null) {
      if (multipleCatalogSupported) {
        if (!StringUtils2.isNullOrEmpty(getProperty(getOptionString(ConnectorProperty.CatalogProperty)))) {
          acatalog = getProperty(getOptionString(ConnectorProperty.CatalogProperty));
        } else if (!StringUtils2.isNullOrEmpty(getProperty("catalog"))) {
          acatalog = getProperty("catalog");
        }
      } else {
        acatalog = getCatalog();
      }
    }
    if (aschema == null) {
      if (multipleSchemaSupported) {
        if (!StringUtils2.isNullOrEmpty(getProperty(getOptionString(ConnectorProperty.SchemaProperty)))) {
          aschema = getProperty(getOptionString(ConnectorProperty.SchemaProperty));
        } else if (!StringUtils2.isNullOrEmpty(getProperty("schema"))) {
          aschema = getProperty("schema");
        }
      } else {
        aschema = getSchema();
      }
    }
    try {
      // With both multiple: every catalog, or the given one, paired with every schema of each
      // catalog when no schema is known. Example: catalogs a and b with schema s give (a,s) and
      // (b,s).
      if (multipleCatalogSupported && multipleSchemaSupported) {
        if (acatalog == null) {
          catalogs = getCatalogs();
        } else {
          catalogs = new NameList[] { new NameList(acatalog, null) };
        }
        if (catalogs != null && catalogs.length > 0) {
          if (aschema == null) {
            for (NameList c : catalogs) {
              SchemaDescriptor[] s = getSchemas(c.getName());
              if (s != null)
                for (SchemaDescriptor item : s)
                  schemas.add(item);
            }
          } else {
            for (NameList c : catalogs) {
              schemas.add(new SchemaDescriptor(c.getName(), aschema, null));
            }
          }
        }
      } else if (multipleCatalogSupported && !multipleSchemaSupported) {
        if (acatalog == null) {
          catalogs = getCatalogs();
          for (int i = 0; catalogs != null && i < catalogs.length; i++) {
            schemas.add(new SchemaDescriptor(catalogs[i].getName(), aschema, null));
          }
        } else {
          schemas.add(new SchemaDescriptor(acatalog, aschema, null));
        }
      } else if (!multipleCatalogSupported && multipleSchemaSupported) {
        if (aschema == null) {
          SchemaDescriptor[] s = getSchemas((String) null);
          if (s != null)
            for (SchemaDescriptor item : s)
              schemas.add(item);
        } else {
          schemas.add(new SchemaDescriptor(acatalog, aschema, null));
        }
      } else {
        // With neither multiple: the one current pair.
        schemas.add(new SchemaDescriptor(acatalog, aschema, null));
      }

      if (!this.tokenStore.isEmbedded() && !StringUtils2.isNullOrEmpty(getUserDefinedViewsFile())) {
        UserViewsSchema connection = new UserViewsSchema(this, null);
        if (getPropertyValue("UserDefinedViewsStore") != null) {
          Object store = getPropertyValue("UserDefinedViewsStore");
          connection.addViewSource(new ViewListLoader(this, store));
        }
        connection.addViewSource(LocalViewSchema.getInstance(this, getUserDefinedViewsFile()));
        if (connection.hasViews()) {
          SchemaDescriptor[] userDefinedViewsSchemas = toSchemaSpecs(connection.listTables());
          for (SchemaDescriptor item : userDefinedViewsSchemas) {
            schemas.add(item);
          }
        }
      }
      // Pattern filters apply only when whole schema lists were fetched.
      if (aschema == null) {
        List<WildcardPattern> wildcards = new ArrayList<>();
        if (wcCatalog.kind != 0)
          wildcards.add(wcCatalog);
        if (wcSchema.kind != 0)
          wildcards.add(wcSchema);
        if (wildcards.size() > 0)
          schemas.applyFilters(wildcards);
      }
    } catch (Exception e) {
      throw new DatabaseException("ConnectionException", ErrorCodeException.messageOf(e), e);
    }
    return schemas.toArray();
  }

  /**
   * Builds the metadata chain once and keeps it until reset. Innermost is the transport, then
   * LoggingMetadataSource. Unless the provider is embedded without ForceMetadataCache, it then
   * adds, in this order, a MetadataCacheContext when any metadata kind is cached, a
   * PseudoTableConnection when a loader is configured, and a UserViewsSchema when a views file is
   * set; each later layer wraps the earlier ones.
   */
  private ConnectionFacade getMetadataConnection() throws Exception {
    if (this.metadataConnection == null) {
      ConnectionFacade base = getConnection();
      ConnectionFacade cached = new LoggingMetadataSource(base, this);
      if (!this.tokenStore.isEmbedded() || getBoolean("ForceMetadataCache", false)) {
        if (isCacheRequired(MetadataCacheContext.createMetadataOptions(this))) {
          cached = new MetadataCacheContext(this, cached);
          // The cache layer opens at once. A failure is logged under META and rethrown, leaving
          // the field unset, so the next call builds the chain again.
          try {
            cached.open();
          } catch (Exception e) {
            String message = StringUtils2.getMessage(e);
            log(message, 1, "META", "Schema");
            throw new Exception(message, e);
          }
        }
        PseudoTableLoader loader = createPseudoTableProvider();
        if (loader != null) {
          cached = new PseudoTableConnection(this, cached, loader);
        }
        if (!StringUtils2.isNullOrEmpty(getUserDefinedViewsFile())) {
          cached = new UserViewsSchema(this, cached);
          if (getPropertyValue("UserDefinedViewsStore") != null) {
            Object store = getPropertyValue("UserDefinedViewsStore");
            ((UserViewsSchema) cached).addViewSource(new ViewListLoader(this, store));
          }
          ((UserViewsSchema) cached).addViewSource(LocalViewSchema.getInstance(this, getUserDefinedViewsFile()));
        }
      }
      this.metadataConnection = cached;
    }
    return this.metadataConnection;
  }

  /**
   * Includes hidden columns when collecting primary-key columns.
   */
  private ColumnInfo2[] getPrimaryKeyColumns(String catalog, String schema, String table) throws Exception {
    QueryStats tc = getColumnList(catalog, schema, table, true);
    QueryStats results = new QueryStats();
    for (ColumnInfo2 info : tc.toArray()) {
      if (info.isPrimaryKey())
        results.add(info);
    }
    return results.toArray();
  }

  /**
   * Builds foreign keys from each column's reference; one Hashtable is shared by all
   * buildForeignKeys calls for the table. With no references, JavaTypeMapper.EMPTY_FOREIGN_KEYS is
   * returned.
   */
  private ForeignKeyInfo[] getDirectForeignKeys(String catalog, String schema, String table) throws Exception {
    QueryStats tc = getColumnList(catalog, schema, table, true);
    ForeignKeyCollector results = null;
    Hashtable intermediateResults = new Hashtable<>();
    for (int i = 0; i < tc.count(); i++) {
      ColumnInfo2 ci = tc.get(i);
      if (!StringUtils2.isNullOrEmpty(ci.getReference())) {
        if (results == null)
          results = new ForeignKeyCollector();
        results.addAll(Converters.buildForeignKeys(ci, intermediateResults));
      }
    }
    if (results == null) {
      return JavaTypeMapper.EMPTY_FOREIGN_KEYS;
    }
    return results.toArray();
  }

  /**
   * Any one of the eight metadata kinds needing a cache is enough.
   */
  private boolean isCacheRequired(MetadataOptions req) {
    if (req.catalogs || req.procedures || req.procedureParams || req.columns || req.schemas || req.indexes || req.tables || req.views) {
      return true;
    }
    return false;
  }

  private SchemaResolver getSysResolver() {
    if (this.sysResolver == null)
      this.sysResolver = new SchemaResolver(this, null);
    return this.sysResolver;
  }

  /**
   * Parsed from the full connection string on each call; a parse failure gives default options.
   */
  public CacheOptions getCacheOptions() {
    CacheOptions options;
    try {
      options = CacheOptions.parse(getConnectionString(), null, null);
    } catch (Exception ex) {
      options = new CacheOptions();
    }
    return options;
  }

  /**
   * Copies columns with ordinals renumbered from 0 and type code 0, with no key, reference,
   * nullability, auto-increment or uniqueness, and marked read-only; names, types and sizes are
   * kept.
   */
  private static QueryStats cloneColumns(QueryStats tc) throws DatabaseException {
    List<ColumnInfo2> columns = new ArrayList<>();
    if (tc != null) {
      for (int i = 0; i < tc.count(); i++) {
        ColumnInfo2 ci = (ColumnInfo2) tc.getItem(i);
        columns.add(ColumnInfo2.copy(ci, i, ci.getCatalogName(), ci.getSchemaName(), ci.getTableName(), ci.getBaseTableName(),
            ci.getColumnName(), ci.getBaseColumnName(), ci.getDataType(), 0, ci.getColumnSize(), ci.getPrecision(), ci.getScale(),
            false, false, false, true, false, false, false, ci.getDescription(), null));
      }
    }
    return new QueryStats(columns.toArray(new ColumnInfo2[columns.size()]));
  }

  /**
   * Keys are lowercased; a null value removes the key instead of storing it.
   */
  private static void putProperty(Hashtable ht, String propertyName, String propertyValue) {
    String key = propertyName.toLowerCase();
    if (propertyValue == null) {
      if (ht.containsKey(key)) {
        ht.remove(key);
      }
    } else {
      ht.put(key, propertyValue);
    }
  }

  /**
   * True for Logfile, Verbosity, schemacacheduration and other, compared ignoring case.
   */
  private static boolean isDefaultCacheKeyProperty(String property) {
    initCacheKeyDefaults();
    for (int i = 0; i < defaultCacheKeyProperties.length; i++) {
      if (StringUtils2.equalsIgnoreCase(defaultCacheKeyProperties[i], property))
        return true;
    }
    return false;
  }

  private static void initCacheKeyDefaults() {
    if (defaultCacheKeyProperties == null)
      defaultCacheKeyProperties = new String[] { "Logfile", "Verbosity", "schemacacheduration", "other" };
  }

  /**
   * AtomicLong makes ids unique across threads; each id is a decimal string.
   */
  static String nextId() {
    return idCounter.incrementAndGet() + "";
  }

  /**
   * Case-insensitive; a null array gives -1.
   */
  private static int indexOf(String[] arr, String val) {
    if (arr != null) {
      for (int i = 0; i < arr.length; i++) {
        if (StringUtils2.equalsIgnoreCase(arr[i], val))
          return i;
      }
    }
    return -1;
  }

  // Kinds 2, 3, 4 and 6 are pattern filters that must be applied after the query.
  private static boolean isWildcardFilter(WildcardPattern value) {
    return (value.kind == 4 || value.kind == 2 || value.kind == 3 || value.kind == 6);
  }

  /**
   * The user-view catalogs as the catalog lookups return them.
   */
  private static NameList[] toNameLists(Catalog[] catalogs) {
    NameList[] result = new NameList[catalogs.length];
    for (int i = 0; i < catalogs.length; i++) {
      result[i] = new NameList(catalogs[i].getName(), null);
    }
    return result;
  }

  /**
   * The user-view schemas as the schema lookups return them.
   */
  private static SchemaDescriptor[] toSchemaSpecs(Schema[] schemas) {
    SchemaDescriptor[] result = new SchemaDescriptor[schemas.length];
    for (int i = 0; i < schemas.length; i++) {
      result[i] = new SchemaDescriptor(schemas[i].getCatalog(), schemas[i].getSchema(), null);
    }
    return result;
  }

  /**
   * Renders a property table as a connection string. Flag bits select entries: 0x1 sorts keys;
   * 0x100 drops '_' keys, 0x200 non-cache-key properties, 0x400 license keys, 0x800 OAuth
   * properties, 0x1000 hidden properties and 0x2000 non-string values; 0x10 and 0x20 replace
   * sensitive and password values with *****.
   */
  final class ConnectionStringBuilder {
    public static final int FLAG_SORT = 1;

    /**
     * Bit 16 makes appendEntry mask the values of properties that isSensitiveProperty reports.
     */
    public static final int FLAG_MASK_PASSWORDS = 16;

    /**
     * Bit 32 makes appendEntry mask the values of properties that isPasswordProperty reports.
     */
    public static final int FLAG_MASK_SENSITIVE = 32;

    public static final int FLAG_SKIP_UNDERSCORE = 256;

    /**
     * Bit 512 drops the properties that isNonCacheKeyProperty lists.
     */
    public static final int FLAG_SKIP_CACHE_KEY = 512;

    /**
     * Bit 1024 drops rtk and oemkey, the names isLicenseProperty reports.
     */
    public static final int FLAG_SKIP_OEM = 1024;

    public static final int FLAG_SKIP_OAUTH = 2048;

    public static final int FLAG_SKIP_HIDDEN = 4096;

    public static final int FLAG_SKIP_NON_STRING = 8192;

    private static final String MASK = "*****";

    private ProviderConnection owner;

    private Hashtable<String, Object> properties;

    private List<String> includedKeys;

    private int flags;

    /**
     * Takes the owner's table as it is at construction, so build reflects its entries at the time
     * build runs.
     */
    public ConnectionStringBuilder(ProviderConnection owner) {
      this.owner = owner;
      this.properties = owner.properties;
    }

    /**
     * Renders a given connection string instead, parsed into its own table.
     */
    public ConnectionStringBuilder(ProviderConnection owner, String connectionString) {
      this.owner = owner;
      this.properties = parseProperties(connectionString);
    }

    /**
     * Used for nested values, which inherit the parent's flags.
     */
    private ConnectionStringBuilder(ProviderConnection owner, Hashtable<String, Object> properties, int flags) {
      this.owner = owner;
      this.properties = properties;
      this.flags = flags;
    }

    public void setFlags(int flags) {
      this.flags = flags;
    }

    /**
     * Included keys are appended whatever the flags say.
     */
    public void addIncludedKey(String key) {
      if (this.includedKeys == null) {
        this.includedKeys = new ArrayList<>();
      }
      this.includedKeys.add(key);
    }

    /**
     * Collects the keys, sorts them when bit 1 is set, and appends each key that passes every skip
     * bit through appendEntry.
     */
    public String build() {
      // Fully qualified because this inner class shares its simple name with the package-level
      // builder it writes to.
      WelveVex.ConnectionStringBuilder sb = new WelveVex.ConnectionStringBuilder();
      Vector<String> sortedKeys = new Vector<>();
      Enumeration keys = this.properties.keys();
      while (keys.hasMoreElements()) {
        sortedKeys.add((String) keys.nextElement());
      }
      if ((this.flags & 0x1) > 0) {
        Collections.sort(sortedKeys);
      }
      for (int i = 0; i < sortedKeys.size(); i++) {
        String iKey = sortedKeys.elementAt(i);
        if (this.includedKeys != null) {
          for (String includedKey : this.includedKeys) {
            if (StringUtils2.equalsIgnoreCase(includedKey, iKey)) {
              appendEntry(sb, iKey);
            }
          }
        }
        if (((this.flags & 0x100) <= 0 || !this.owner.isInternalProperty(iKey))
            && ((this.flags & 0x200) <= 0 || !this.owner.isNonCacheKeyProperty(iKey))
            && ((this.flags & 0x400) <= 0 || !this.owner.isLicenseProperty(iKey))
            && ((this.flags & 0x800) <= 0 || !this.owner.isOAuthProperty(iKey))
            && ((this.flags & 0x1000) <= 0 || !this.owner.isHiddenProperty(iKey))) {
          appendEntry(sb, iKey);
        }
      }
      return sb.build();
    }

    private void appendEntry(WelveVex.ConnectionStringBuilder sb, String iKey) {
      // connectionobject is never written, whatever the flags.
      if (iKey.equals("connectionobject"))
        return;
      Object iObject = this.properties.get(iKey);
      String iValue;
      // Non-string values are skipped under 0x2000; otherwise their hashCode, as a decimal string,
      // is written in their place.
      if (!(iObject instanceof String)) {
        if ((this.flags & 0x2000) > 0)
          return;
        iValue = "" + iObject.hashCode();
      } else {
        iValue = (String) iObject;
      }
      if ((this.flags & 0x10) > 0 && this.owner.isSensitiveProperty(iKey))
        iValue = "*****";
      if ((this.flags & 0x20) > 0 && this.owner.isPasswordProperty(iKey))
        iValue = "*****";
      // cacheconnection and other hold connection strings of their own; they are reparsed and
      // rebuilt with the same flags, so masking and skipping reach the entries inside them.
      if (StringUtils2.equalsIgnoreCase("cacheconnection", iKey) || StringUtils2.equalsIgnoreCase("other", iKey)) {
        iValue = new ConnectionStringBuilder(this.owner, parseProperties(iValue), this.flags).build();
      }
      sb.append(iKey, iValue);
    }

    /**
     * The key comes from the pair's second field and the value from its third; a parse error stops
     * parsing and keeps the pairs read so far.
     */
    private Hashtable<String, Object> parseProperties(String s) {
      Hashtable ht = new Hashtable<>();
      try {
        ConnectionStringParser tk = new ConnectionStringParser(s);
        UrlPair kvp;
        while ((kvp = tk.nextEntry()) != null) {
          ht.put(kvp.second, kvp.third);
        }
      } catch (Exception ignore) {}
      return ht;
    }
  }

  /**
   * Slots filled by loadExtensions at open; a null slot means that extension is absent.
   */
  class ExtensionHolder {
    public KeyProvider providerOptions;
    public ColumnMetadataProvider dataTypes;
    public RewriteOptions functionResolver;
    public ColumnProvider bulkInfoColumns;
    public NameSplitter capabilities;
    public ColumnNames tableTypes;
  }

  /**
   * Snapshot of settings read from properties and the environment, loaded on demand and reread
   * after invalidate. The boxed fields stay null when their value is unset or fails to parse.
   */
  class CachedSettings {
    public Integer defaultColumnSize;
    public Integer defaultDecimalPrecision;
    public Integer defaultDecimalScale;
    public Integer defaultTimestampScale;
    public Integer booleanColumnSize;
    public Integer datetimeColumnSize;
    public Integer timeColumnSize;
    public Integer dateColumnSize;
    public String logFile;
    public String logModules;
    public Integer verbosity;
    public Integer maxPrecision;
    public Integer maxKeyColumnSize;
    public Boolean offline;
    public Boolean queryPassthrough;
    public Boolean disableTelemetry;
    public boolean returnCatalog;
    public boolean returnSchema;
    public boolean returnViewsAsTables;
    public String browsableSchemas;
    public String tables;
    public String views;
    public boolean upperCaseIdentifiers;
    public boolean convertDateTimeToGmt;
    private boolean loaded = false;

    public CachedSettings() {}

    /**
     * The flag is checked again under the lock, so callers that wait for the lock do not load a
     * second time.
     */
    public void load(ProviderConnection connection) {
      if (!this.loaded) {
        synchronized (this) {
          if (!this.loaded) {
            this.defaultColumnSize = intSetting(connection, "defaultcolumnsize");
            this.defaultDecimalPrecision = intSetting(connection, "defaultdecimalprecision");
            this.defaultDecimalScale = intSetting(connection, "defaultdecimalscale");
            this.defaultTimestampScale = intSetting(connection, "defaulttimestampscale");
            this.booleanColumnSize = intSetting(connection, "booleancolumnsize");
            this.datetimeColumnSize = intSetting(connection, "datetimecolumnsize");
            this.dateColumnSize = intSetting(connection, "datecolumnsize");
            this.timeColumnSize = intSetting(connection, "timecolumnsize");
            this.logFile = getLogFile(connection);
            this.logModules = getLogModules(connection);
            this.verbosity = getVerbosity(connection);
            this.maxPrecision = intSetting(connection, "maxprecision");
            this.maxKeyColumnSize = intSetting(connection, "MaxKeyColumnSize");
            this.offline = booleanSetting(connection, "offline");
            // The name of the passthrough property can be changed through the global
            // QueryPassthroughAlternativeName option.
            this.queryPassthrough = booleanSetting(connection, ConnectionFactory.defaultProperties.getString(ConnectorProperty.QueryPassthroughAlternativeName, "QueryPassthrough"));
            this.disableTelemetry = booleanSetting(connection, "DisableTelemetry");
            // When the connection does not set DisableTelemetry, a system setting of that name is
            // consulted.
            if (this.disableTelemetry == null) {
              this.disableTelemetry = booleanSetting("DisableTelemetry");
            }
            this.returnCatalog = connection.getBoolean("ReturnCatalog", true);
            this.returnSchema = connection.getBoolean("ReturnSchema", true);
            this.returnViewsAsTables = connection.getBoolean("ReturnViewsAsTables", false);
            this.browsableSchemas = connection.getProperty("BrowsAbleSchemas");
            this.tables = connection.getProperty("Tables");
            this.views = connection.getProperty("Views");
            this.upperCaseIdentifiers = connection.getBoolean("UpperCaseIdentifiers", false);
            this.convertDateTimeToGmt = connection.getBoolean("convertdatetimetogmt", false);
            // Set last, so an exception during loading leaves the snapshot unloaded and the next
            // call tries again.
            this.loaded = true;
          }
        }
      }
    }

    /**
     * The next load rereads every field.
     */
    public void invalidate() {
      this.loaded = false;
    }

    private String getLogModules(ProviderConnection connection) {
      return connection.getProperty("Logmodules");
    }

    /**
     * LOG_FILE_ENV overrides the Logfile property. A relative path with no :// is joined to the
     * working directory, so log.txt with Location /data becomes combinePath(/data, log.txt); if
     * that fails, the path stays relative.
     */
    private String getLogFile(ProviderConnection connection) {
      String s = Converters.getEnvironmentVariable("CDATA_LOG_FILE", (String) null, (ConnectionLog) null);
      if (StringUtils2.isNullOrEmpty(s)) {
        s = connection.getProperty("Logfile");
      }
      if (s != null && s.length() > 0 && !StringUtils2.isAbsolutePath(s) && s.indexOf("://") < 0) {
        try {
          s = StringUtils2.combinePath(connection.getWorkingDirectory(), s);
        } catch (Exception ign) {}
      }
      return s;
    }

    /**
     * LOG_VERBOSITY_ENV overrides the Verbosity property; when parsing it throws, the property is
     * used instead.
     */
    private Integer getVerbosity(ProviderConnection connection) {
      String s = Converters.getEnvironmentVariable("CDATA_LOG_VERBOSITY", (String) null, (ConnectionLog) null);
      if (!StringUtils2.isNullOrEmpty(s)) {
        try {
          return Integer.valueOf(StringUtils2.parseInt(s, 0));
        } catch (Exception ign) {}
      }
      return intSetting(connection, "Verbosity");
    }

    /**
     * Empty or unparsable values give null, so callers can tell unset from zero.
     */
    private Integer intSetting(ProviderConnection connection, String propertyName) {
      String s = connection.getProperty(propertyName);
      if (!StringUtils2.isNullOrEmpty(s)) {
        try {
          return Integer.valueOf(StringUtils2.parseInt(s, 0));
        } catch (Exception ign) {
          return null;
        }
      }
      return null;
    }

    private Boolean booleanSetting(ProviderConnection connection, String propertyName) {
      String s = connection.getProperty(propertyName);
      if (!StringUtils2.isNullOrEmpty(s)) {
        try {
          return Boolean.valueOf(StringUtils2.parseBoolean(s, false));
        } catch (Exception ign) {
          return null;
        }
      }
      return null;
    }

    /**
     * Same parse, over StringUtils2.getSystemSetting instead of a property.
     */
    private Boolean booleanSetting(String propertyName) {
      String s = StringUtils2.getSystemSetting(propertyName, null);
      if (!StringUtils2.isNullOrEmpty(s)) {
        try {
          return Boolean.valueOf(StringUtils2.parseBoolean(s, false));
        } catch (Exception ign) {
          return null;
        }
      }
      return null;
    }
  }

  /**
   * Innermost wrapper of the metadata chain. Each lookup logs its start at level 2 and its result
   * count and elapsed milliseconds at level 1, and logs any error before rethrowing it. It
   * reshapes results by ReturnCatalog, ReturnSchema and UpperCaseIdentifiers; table lookups also
   * apply the Tables, Views and ReturnViewsAsTables settings.
   */
  class LoggingMetadataSource extends DelegatingConnection2 implements DirectoryProvider {

    private ProviderConnection owner;

    public LoggingMetadataSource(ConnectionFacade connection, ProviderConnection owner) {
      super(owner, connection);
      this.owner = owner;
    }

    @Override
    public NameList[] getCatalogs2() throws Exception {
      this.owner.log(LogMessages.format("Executing catalog query"), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        NameList[] n = getParent3().getCatalogs2();
        // ReturnCatalog false turns a non-null result into an empty list.
        if (n != null) {
          CachedSettings cachedSettings = this.owner.getCachedSettings();
          if (!cachedSettings.returnCatalog) {
            n = new NameList[0];
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] { LogMessages.format("Executed  catalog query"), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((n == null) ? 0 : n.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return n;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  catalog query"), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public SchemaDescriptor[] getTables2(String catalog) throws Exception {
      this.owner.log(LogMessages.format("Executing schema query: [{0}]", new Object[] { (catalog == null) ? "<NULL>" : catalog }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        SchemaDescriptor[] schemas = getParent3().getTables2(catalog);
        if (schemas != null) {
          CachedSettings cachedSettings = this.owner.getCachedSettings();
          // Entries are copied into a new array; only entries that a setting changes are replaced,
          // and unchanged ones are reused.
          if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema) {
            SchemaDescriptor[] newSchemas = new SchemaDescriptor[schemas.length];
            for (int i = 0; i < schemas.length; i++) {
              SchemaDescriptor info = schemas[i];
              String ctlgStr = info.getCatalogName();
              String schStr = info.getSchemaName();
              boolean changed = false;
              if (!cachedSettings.returnCatalog && ctlgStr != null) {
                ctlgStr = null;
                changed = true;
              }
              if (!cachedSettings.returnSchema && schStr != null) {
                schStr = null;
                changed = true;
              }
              if (cachedSettings.upperCaseIdentifiers) {
                ctlgStr = StringUtils2.toUpper(ctlgStr);
                schStr = StringUtils2.toUpper(schStr);
                changed = true;
              }
              if (changed) {
                newSchemas[i] = SchemaDescriptor.copy(info, ctlgStr, schStr);
              } else {
                newSchemas[i] = info;
              }
            }
            schemas = newSchemas;
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  schema query: [{0}]", new Object[] { (catalog == null) ? "<NULL>" : catalog }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((schemas == null) ? 0 : schemas.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return schemas;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  schema query: [{0}]", new Object[] { (catalog == null) ? "<NULL>" : catalog }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
      this.owner.log(LogMessages.format("Executing table schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        TableInfo2[] objects = getTableRowsInternal(catalog, schema, table, types);
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  table schema query: Table: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((objects == null) ? 0 : objects.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return objects;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  table schema query: Table: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
      this.owner.log(LogMessages.format("Executing column schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        ColumnInfo2[] columns = getParent3().getColumns2(catalog, schema, table);
        CachedSettings cachedSettings = this.owner.getCachedSettings();
        // With Columns in QueryFullMetadata, ordinals are renumbered from 0 within each table,
        // starting again when the table, schema or catalog differs from the previous entry:
        // columns of A at 1 and 2 followed by B at 1 become 0, 1 and 0.
        boolean returnFullSchemaKeys = (ProviderConnection.indexOf((String[]) this.owner.getOption(ConnectorProperty.QueryFullMetadata), "Columns") > -1);
        // The parent's array is modified in place.
        if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema || returnFullSchemaKeys) {
          int position = 0;
          for (int i = 0; i < columns.length; i++) {
            ColumnInfo2 info = columns[i];
            String ctlgStr = info.getCatalogName();
            String schStr = info.getSchemaName();
            String tableStr = info.getTableName();
            String columnStr = info.getColumnName();
            int ordinal = info.getOrdinal();
            boolean changed = false;
            if (!cachedSettings.returnCatalog && ctlgStr != null) {
              ctlgStr = null;
              changed = true;
            }
            if (!cachedSettings.returnSchema && schStr != null) {
              schStr = null;
              changed = true;
            }
            if (cachedSettings.upperCaseIdentifiers) {
              ctlgStr = StringUtils2.toUpper(ctlgStr);
              schStr = StringUtils2.toUpper(schStr);
              tableStr = StringUtils2.toUpper(tableStr);
              columnStr = StringUtils2.toUpper(columnStr);
              changed = true;
            }
            if (returnFullSchemaKeys) {
              if (i > 0) {
                ColumnInfo2 previous = columns[i - 1];
                if (!StringUtils2.equalsIgnoreCase(tableStr, previous.getTableName())
                    || !StringUtils2.equalsIgnoreCase(schStr, previous.getSchemaName())
                    || !StringUtils2.equalsIgnoreCase(ctlgStr, previous.getCatalogName())) {
                  position = 0;
                }
              }
              if (ordinal != position) {
                ordinal = position;
                changed = true;
              }
              position++;
            }
            if (changed) {
              // The base table and base column names are set to the rewritten table and column
              // names.
              columns[i] = ColumnInfo2.copy(info, ordinal, ctlgStr, schStr, tableStr, tableStr, columnStr, columnStr,
                  info.getDataType(), info.getTypeCode(), info.getColumnSize(), info.getPrecision(), info.getScale(),
                  info.isNullable(), info.isAutoIncrement(), info.isUnique(), info.isReadOnly(), info.isHidden(), info.isPrimaryKey(), info.isGenerated(),
                  info.getDescription(), info.getReference());
            }
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  column schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((columns == null) ? 0 : columns.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return columns;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  column schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception {
      this.owner.log(LogMessages.format("Executing procedure schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        LookupSpec[] objects = getParent3().fetchProcedures(catalog, schema, table);
        if (objects != null) {
          CachedSettings cachedSettings = this.owner.getCachedSettings();
          if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema) {
            int length = objects.length;
            for (int i = 0; i < length; i++) {
              LookupSpec info = objects[i];
              // Here getName is handled as the catalog, getSchema as the schema and getTable as
              // the procedure name.
              String ctlgStr = info.getName();
              String schStr = info.getSchema();
              String procStr = info.getTable();
              boolean changed = false;
              if (!cachedSettings.returnCatalog && ctlgStr != null) {
                ctlgStr = null;
                changed = true;
              }
              if (!cachedSettings.returnSchema && schStr != null) {
                schStr = null;
                changed = true;
              }
              if (cachedSettings.upperCaseIdentifiers) {
                ctlgStr = StringUtils2.toUpper(ctlgStr);
                schStr = StringUtils2.toUpper(schStr);
                procStr = StringUtils2.toUpper(procStr);
                changed = true;
              }
              if (changed) {
                objects[i] = LookupSpec.withOverrides(info, ctlgStr, schStr, procStr, info.getColumn(), info.isCaseSensitive(), info.getAlias());
              }
            }
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  procedure schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((objects == null) ? 0 : objects.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return objects;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  procedure schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
      this.owner.log(LogMessages.format("Executing procedure parameters schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        ProcedureParamInfo[] params = getParent3().fetchProcedureParameters(catalog, schema, table);
        if (params != null) {
          CachedSettings cachedSettings = this.owner.getCachedSettings();
          if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema) {
            for (int i = 0; i < params.length; i++) {
              ProcedureParamInfo info = params[i];
              String ctlgStr = info.getCatalogName();
              String schStr = info.getSchemaName();
              String procStr = info.getProcedureName();
              String paramStr = info.getParameterName();
              boolean changed = false;
              if (!cachedSettings.returnCatalog && ctlgStr != null) {
                ctlgStr = null;
                changed = true;
              }
              if (!cachedSettings.returnSchema && schStr != null) {
                schStr = null;
                changed = true;
              }
              if (cachedSettings.upperCaseIdentifiers) {
                ctlgStr = StringUtils2.toUpper(ctlgStr);
                schStr = StringUtils2.toUpper(schStr);
                procStr = StringUtils2.toUpper(procStr);
                paramStr = StringUtils2.toUpper(paramStr);
                changed = true;
              }
              if (changed) {
                params[i] = ProcedureParamInfo.copy(info, info.getOrdinal(), info.getDirection(), ctlgStr, schStr, procStr, paramStr,
                    info.getDataType(), info.getTypeCode(), info.getLength(), info.getPrecision(), info.getScale(),
                    info.getNullable(), info.getDescription(), info.getDefaultValue(), info.isRequired());
              }
            }
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  procedure parameters schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((params == null) ? 0 : params.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return params;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  procedure parameters schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
      this.owner.log(LogMessages.format("Executing indexes schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), 2, "META", "Schema");
      long startTime = System.currentTimeMillis();
      try {
        ImmutableCatalogEntry[] summary = getParent3().getPrimaryKeys2(catalog, schema, table);
        if (summary != null) {
          CachedSettings cachedSettings = this.owner.getCachedSettings();
          if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema) {
            for (int i = 0; i < summary.length; i++) {
              ImmutableCatalogEntry summaryRow = summary[i];
              // Here getKey, getValue, getType, getTarget and getSource are handled as catalog,
              // schema, table, column and index name.
              String ctlgStr = summaryRow.getKey();
              String schStr = summaryRow.getValue();
              String tableStr = summaryRow.getType();
              String columnStr = summaryRow.getTarget();
              String indexStr = summaryRow.getSource();
              boolean changed = false;
              if (!cachedSettings.returnCatalog && ctlgStr != null) {
                ctlgStr = null;
                changed = true;
              }
              if (!cachedSettings.returnSchema && schStr != null) {
                schStr = null;
                changed = true;
              }
              if (cachedSettings.upperCaseIdentifiers) {
                ctlgStr = StringUtils2.toUpper(ctlgStr);
                schStr = StringUtils2.toUpper(schStr);
                tableStr = StringUtils2.toUpper(tableStr);
                columnStr = StringUtils2.toUpper(columnStr);
                indexStr = StringUtils2.toUpper(indexStr);
                changed = true;
              }
              if (changed) {
                summary[i] = ImmutableCatalogEntry.copy(summaryRow, ctlgStr, schStr, tableStr, indexStr, columnStr, summaryRow.isEnabled(),
                    summaryRow.isHidden(), summaryRow.getWeight(), summaryRow.getLabel(), summaryRow.getPriority());
              }
            }
          }
        }
        long endTime = System.currentTimeMillis();
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  indexes schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Success: {0} results ({1} ms)", new Object[] {
                Integer.valueOf((summary == null) ? 0 : summary.length), Long.valueOf(endTime - startTime) }) }), 1, "META", "Schema");
        return summary;
      } catch (ParameterException e) {
        // A ParameterException is logged through logMessage as a level-2 warning rather than as an
        // error, and then rethrown.
        this.owner.logMessage(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  indexes schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Warning: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 2);
        throw e;
      } catch (Exception e) {
        this.owner.log(StringUtils2.formatMessage("{0}{1}{2}", new String[] {
            LogMessages.format("Executed  indexes schema query: [{0}]", new Object[] { (table == null) ? "<NULL>" : table }), " ",
            LogMessages.format("Error: {0}", new Object[] { StringUtils2.getMessage(e) }) }), 1, "META", "Schema");
        throw e;
      }
    }

    /**
     * Directory calls pass through to the wrapped connection only when it is a DirectoryProvider;
     * otherwise they return null or do nothing.
     */
    @Override
    public ResultSet2 openDirectory(String searchQuery) throws Exception {
      if (this.delegate instanceof DirectoryProvider) {
        return ((DirectoryProvider) this.delegate).openDirectory(searchQuery);
      }
      return null;
    }

    @Override
    public ResultSet2 openFile(String text) throws Exception {
      if (this.delegate instanceof DirectoryProvider) {
        return ((DirectoryProvider) this.delegate).openFile(text);
      }
      return null;
    }

    @Override
    public void remove(String catalog) throws Exception {
      if (this.delegate instanceof DirectoryProvider) {
        ((DirectoryProvider) this.delegate).remove(catalog);
      }
    }

    /**
     * Passed through without logging or reshaping.
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int scope) throws Exception {
      return getParent3().getForeignKeys2(catalog, schema, table, scope);
    }

    /**
     * Applies the Tables and Views settings. When neither applies to the requested types, the
     * source answers directly. Otherwise, for each configured group, the real objects are fetched
     * and the configured names decide the result. With *, it is all real ones plus any configured
     * names not found. Without *, it is only the configured names, using the real entry when one
     * matches and a new one otherwise. Example: Tables set to orders,archive over real orders and
     * items gives orders (real) and archive (a new TABLE).
     */
    private TableInfo2[] getTableRowsInternal(String catalog, String schema, String table, String[] types) throws Exception {
      // The snapshot is loaded before its fields are read.
      this.owner.cachedSettings.load(this.owner);
      CachedSettings cachedSettings = this.owner.cachedSettings;
      String tablesSchema = null;
      String viewsSchema = null;
      if (types == null) {
        tablesSchema = cachedSettings.tables;
        viewsSchema = cachedSettings.views;
      } else {
        if (StringUtils2.contains(types, "TABLE")) {
          tablesSchema = cachedSettings.tables;
        }
        if (StringUtils2.contains(types, "VIEW")) {
          viewsSchema = cachedSettings.views;
        }
      }
      TableList objects = new TableList();
      ConnectionFacade connection = getParent3();
      if (StringUtils2.isNullOrEmpty(tablesSchema) && StringUtils2.isNullOrEmpty(viewsSchema)) {
        objects.addAll(connection.getProcedures2(catalog, schema, table, types));
      } else {
        if (!StringUtils2.isNullOrEmpty(tablesSchema)) {
          TableList tablesList = new TableList(connection.getProcedures2(catalog, schema, table, this.owner.getTableTypes().getKeyNames()));
          TableList newObjects = new TableList();
          boolean allMode = addConfiguredTables(tablesSchema, newObjects, true, catalog, schema);
          if (allMode) {
            objects.addAll(tablesList.buildNameIndex());
          }
          for (TableInfo2 nri : newObjects.buildNameIndex()) {
            int idx = tablesList.findTableIndex(nri.getCatalogName(), nri.getSchemaName(), nri.getTableName());
            if (idx > -1) {
              if (!allMode) {
                objects.add(tablesList.getItem(idx));
              }
              continue;
            }
            objects.add(nri);
          }
        }
        if (!StringUtils2.isNullOrEmpty(viewsSchema)) {
          TableList viewsList = new TableList(connection.getProcedures2(catalog, schema, table, this.owner.getTableTypes().getValueNames()));
          TableList newObjects = new TableList();
          boolean allMode = addConfiguredTables(viewsSchema, newObjects, false, catalog, schema);
          if (allMode) {
            objects.addAll(viewsList.buildNameIndex());
          }
          for (TableInfo2 nri : newObjects.buildNameIndex()) {
            int idx = viewsList.findTableIndex(nri.getCatalogName(), nri.getSchemaName(), nri.getTableName());
            if (idx > -1) {
              if (!allMode) {
                objects.add(viewsList.getItem(idx));
              }
              continue;
            }
            objects.add(nri);
          }
        }
      }

      // Reshaping as in the other lookups; ReturnViewsAsTables also relabels view types as TABLE.
      if (cachedSettings.upperCaseIdentifiers || !cachedSettings.returnCatalog || !cachedSettings.returnSchema || cachedSettings.returnViewsAsTables) {
        int count = objects.count();
        for (int i = 0; i < count; i++) {
          TableInfo2 ri = (TableInfo2) objects.getItem(i);
          String ctlgStr = ri.getCatalogName();
          String schStr = ri.getSchemaName();
          String atStr = ri.getTableName();
          String typeStr = ri.getTableType();
          boolean changed = false;
          if (!cachedSettings.returnCatalog && ctlgStr != null) {
            ctlgStr = null;
            changed = true;
          }
          if (!cachedSettings.returnSchema && schStr != null) {
            schStr = null;
            changed = true;
          }
          if (cachedSettings.upperCaseIdentifiers) {
            ctlgStr = StringUtils2.toUpper(ctlgStr);
            schStr = StringUtils2.toUpper(schStr);
            atStr = StringUtils2.toUpper(atStr);
            changed = true;
          }
          if (cachedSettings.returnViewsAsTables && StringUtils2.contains(this.owner.getTableTypes().getValueNames(), typeStr)) {
            typeStr = "TABLE";
            changed = true;
          }
          if (changed) {
            objects.set(i, TableInfo2.copy(ri, ctlgStr, schStr, atStr, typeStr, ri.getDescription(), ri.getRemarks(), ri.isReadOnly()));
          }
        }
      }

      // A request for exactly TABLE under ReturnViewsAsTables also gets the views, through a
      // second pass over the view types.
      if (cachedSettings.returnViewsAsTables && types != null && types.length == 1 && StringUtils2.equalsIgnoreCase("TABLE", types[0])) {
        objects.addAll(getTableRowsInternal(catalog, schema, table, this.owner.getTableTypes().getValueNames()));
      }
      return objects.buildNameIndex();
    }

    /**
     * Adds an entry for each configured name that fits the requested catalog and schema, and
     * returns whether * was listed. Names are comma-separated and may be qualified.
     */
    private boolean addConfiguredTables(String uds, TableList resultData, boolean type, String qualifiedCatalog, String qualifiedSchema) throws Exception {
      if (StringUtils2.isNullOrEmpty(uds))
        return false;
      boolean onlyCatalogOrSchema = this.owner.getOptionBoolean(ConnectorProperty.SupportsOnlyCatalogOrSchema, false);
      boolean multipleCatalogSupported = this.owner.getOptionBoolean(ConnectorProperty.SupportsMultipleCatalogs, false);
      boolean multipleSchemaSupported = this.owner.getOptionBoolean(ConnectorProperty.SupportsMultipleSchemas, false);
      String defaultCatalog = this.owner.getCatalog();
      String defaultSchema = this.owner.getSchema();
      // The effective catalog is the requested one for multi-catalog providers when one is given,
      // and otherwise the current one; the schema is chosen the same way.
      String catlgStr = multipleCatalogSupported && !StringUtils2.isNullOrEmpty(qualifiedCatalog) ? qualifiedCatalog : defaultCatalog;
      String schStr = multipleSchemaSupported && !StringUtils2.isNullOrEmpty(qualifiedSchema) ? qualifiedSchema : defaultSchema;
      boolean allMode = false;
      for (String udt : StringUtils2.split(uds, true, ',', true, true)) {
        if (udt.equals("*")) {
          allMode = true;
        } else {
          TableReference ci = ExpressionParser.parseTable(new TokenStream(udt));
          String cStr = ci.getCatalog();
          String sStr = ci.getSchema();
          // With SupportsOnlyCatalogOrSchema, the single qualifier counts as the catalog for
          // multi-catalog providers, and the catalog part is dropped for multi-schema ones.
          if (onlyCatalogOrSchema && multipleCatalogSupported) {
            cStr = sStr;
            sStr = null;
          } else if (onlyCatalogOrSchema && multipleSchemaSupported) {
            cStr = null;
          }
          // A multi-catalog or multi-schema provider with no current value needs that qualifier in
          // the entry, or it throws.
          if (multipleCatalogSupported && StringUtils2.isNullOrEmpty(cStr) && StringUtils2.isNullOrEmpty(this.owner.getCatalog())) {
            throw new NonReportableException("Core", "The catalog needs to be specified in the TABLE or VIEW property.", null);
          }
          if (multipleSchemaSupported && StringUtils2.isNullOrEmpty(sStr) && StringUtils2.isNullOrEmpty(this.owner.getSchema())) {
            throw new NonReportableException("Core", "The schema needs to be specified in the TABLE or VIEW property.", null);
          }
          // An entry is kept when each of its qualifiers is empty on either side or equals the
          // effective value ignoring case: sales.orders fits an effective schema sales, but not
          // hr.
          if ((cStr == null || StringUtils2.isNullOrEmpty(catlgStr) || StringUtils2.equalsIgnoreCase(cStr, catlgStr))
              && (sStr == null || StringUtils2.isNullOrEmpty(schStr) || StringUtils2.equalsIgnoreCase(sStr, schStr))) {
            // Missing parts come from the effective values; the name is uppercased under
            // UpperCaseIdentifiers, and the type is TABLE or VIEW according to the type flag.
            String rowCatalog = (cStr == null) ? catlgStr : cStr;
            String rowSchema = (sStr == null) ? schStr : sStr;
            String atStr = this.owner.cachedSettings.upperCaseIdentifiers ? StringUtils2.toUpper(ci.getName()) : ci.getName();
            resultData.add(new TableInfo2(rowCatalog, rowSchema, atStr, type ? "TABLE" : "VIEW", null, null, false, null));
          }
        }
      }
      return allMode;
    }
  }
}
