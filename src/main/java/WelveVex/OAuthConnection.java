/*
 * Wraps the inherited delegate connection so that most calls first bring the OAuth token up to
 * date through authenticate. When a call fails with a DatabaseException caused by QueryException
 * while the authenticator is enabled, expires-in is forced to 1 and the call is made again. Token
 * data lives in session properties. synchronizeToken loads persisted credentials from the
 * dialect's token store, classifies them with getTokenState, and on the store path takes a lease
 * on the store before requesting or refreshing a token and writing the credentials back. SYNC_LOCK
 * makes every instance in the JVM run that sequence one at a time.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class OAuthConnection extends BaseMetaData implements RowHandler2 {

  /**
   * The object that waitOn blocks on during the lease wait in synchronizeToken.
   */
  private static final Object SLEEP_MONITOR = new Object();

  public final static String CREDENTIALS_KEY = "credentials";
  public final static String TOKEN_KEY = "credentialstoken";
  public final static String EXPIRES_IN_KEY = "credentialsexpiresin";
  public final static String LOCATION_KEY = "credentialslocation";

  /**
   * Keys prefixed this way hold the copies of the token fields that buildPersistString writes to
   * the store and that applyResponse fills from a response.
   */
  public final static String PERSIST_PREFIX = "_persist_";
  public final static String PERSIST_TOKEN_KEY = PERSIST_PREFIX + TOKEN_KEY;
  public final static String PERSIST_EXPIRES_IN_KEY = PERSIST_PREFIX
    + "expiresin";
  public final static String PERSIST_TIMESTAMP_KEY = PERSIST_PREFIX
    + CREDENTIALS_KEY + "_timestamp";

  public final static Hashtable<String, String> PERSIST_ALIASES = new Hashtable<String, String>();

  /**
   * Read as the wait time in milliseconds before a token request on the store path; if it is
   * missing or not numeric, DEFAULT_LEASE_MS applies.
   */
  public final static String LEASE_TIME_PROPERTY = "CredentialFileLeaseTime";

  //default file lease is 2 seconds.
  private final static int DEFAULT_LEASE_MS = 2000;

  /**
   * Static, so synchronizeToken calls from all connections are serialized, not just calls on this
   * instance.
   */
  private final static Object SYNC_LOCK = new Object();


  /**
   * Produced by getTokenState: NotFound when there is no persisted token, Unknown when a token
   * exists but expires-in or the timestamp is missing, and otherwise Valid, Expiring or Expired
   * depending on elapsed lifetime.
   */
  public enum TokenStatus {
    Valid,
    Expired,
    Expiring,
    Unknown,
    NotFound
  }

  /**
   * Maps each persisted session key to the response field that feeds it. buildPersistString and
   * applyResponse both iterate over it, so adding an entry changes both what is stored and what is
   * read from responses. The timestamp key maps to itself.
   */
  protected Hashtable<String, String> persistKeyMap;
  /**
   * When true, store read and write errors are wrapped in CredentialFileException; when false,
   * they are dropped, and a failed read leaves the session unchanged.
   */
  private boolean throwOnFileError = true;
  /**
   * Set from EncryptOAuthSettings, default true; writeCredentials also encrypts whenever an
   * OAuthEncryptKey is set, even if this is false.
   */
  private boolean encryptSettings = true; //default value
  private OAuthProvider authenticator = null;

  /**
   * db must be a SessionContext or the cast throws ClassCastException.
   */
  public OAuthConnection(ConnectionProperties db, ConnectionFacade facade,
    OAuthProvider auth) {
    super((SessionContext) db, facade);
    authenticator = auth;

    encryptSettings = session.getBooleanProperty("EncryptOAuthSettings", true);

    persistKeyMap = new Hashtable<String, String>();
    persistKeyMap.put(PERSIST_TOKEN_KEY, TOKEN_KEY);
    persistKeyMap.put(PERSIST_EXPIRES_IN_KEY, EXPIRES_IN_KEY);
    persistKeyMap.put(PERSIST_TIMESTAMP_KEY, PERSIST_TIMESTAMP_KEY);
  }

  /**
   * Returns true when there is no delegate. On a QueryException-caused failure, the recursive call
   * below repeats the whole method, including authenticate.
   */
  @Override
  public boolean isClosed() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate == null) {
        return true;
      }

      return delegate.isClosed();
    } catch (DatabaseException ex) {
      if (!(StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session))) {
        throw ex;
      }

      // An expires-in of "1" gives a 1000 ms lease, so the remaining time is always under 10000
      // ms. The state becomes Expiring, or Expired once 3000 ms (lease plus 2000) have passed
      // since the timestamp, which makes the next synchronizeToken request or refresh the token.
      // Only Unknown, meaning no timestamp or expires-in, stops the retry.
      session.setProperty(EXPIRES_IN_KEY, "1");
      if (getTokenState() == TokenStatus.Unknown) {
        throw ex;
      }
    }
    return isClosed();
  }

  @Override
  public void setAutoCommit(boolean value) throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        delegate.setAutoCommit(value);
      }

    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          // The retry is a fresh call, so authenticate runs again with the shortened expiry before
          // the delegate is used.
          setAutoCommit(value);
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void flush() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        delegate.flush();
      }

    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          flush();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void open() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        delegate.open();
      }

    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          open();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void disconnect() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        delegate.disconnect();
      }

    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          disconnect();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public int getTransactionIsolation() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.getTransactionIsolation();
      }
      // -1 is returned when there is no delegate.
      return -1;
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return getTransactionIsolation();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void setTransactionIsolation(int level) throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        delegate.setTransactionIsolation(level);
      }

    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          setTransactionIsolation(level);
      }
      else {
        throw ex;
      }
    }
  }

  /**
   * Leaves the delegate open; nothing is released here.
   */
  @Override
  public void close() throws Exception {
    // nop
  }

  /**
   * Authenticates but has no retry, so any DatabaseException reaches the caller; with no delegate
   * the result is an empty array.
   */
  @Override
  public NameList[] getCatalogs2() throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    if (delegate != null) {
      return delegate.getCatalogs2();
    }
    return new NameList[] {};
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalog)
    throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    if (delegate != null) {
      return delegate.getTables2(catalog);
    }

    return new SchemaDescriptor[] {};
  }

  @Override
  public TableInfo2[] getProcedures2(String s, String s1, String s2, String[] types)
    throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.getProcedures2(s, s1, s2, types);
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return getProcedures2(s, s1, s2, types);
      }
      else {
        throw ex;
      }
    }

    return new TableInfo2[] {};
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table)
    throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.getColumns2(catalog, schema, table);
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return getColumns2(catalog, schema, table);
      }
      else {
        throw ex;
      }
    }

    return new ColumnInfo2[] {};
  }

  /**
   * Neither this method nor getForeignKeys2 calls authenticate; both return null, not an empty
   * array, when there is no delegate.
   */
  @Override
  public PrimaryKeyInfo[] getIndexes3(String schema, String table,
    String direction) throws Exception {
    if (delegate != null) {
      return delegate.getIndexes3(schema, table, direction);
    }

    return null;
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String schema,
    String table, String names, int major) throws Exception {
    if (delegate != null) {
      return delegate.getForeignKeys2(schema, table, names, major);
    }

    return null;
  }

  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String schema, String table,
    String names) throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.getPrimaryKeys2(schema, table, names);
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return getPrimaryKeys2(schema, table, names);
      }
      else {
        throw ex;
      }
    }

    return new ImmutableCatalogEntry[] {};
  }

  @Override
  public LookupSpec[] fetchProcedures(String schema,
    String table, String name) throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.fetchProcedures(schema, table, name);
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return fetchProcedures(schema, table, name);
      }
      else {
        throw ex;
      }
    }

    return new LookupSpec[] {};
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String schema,
    String table, String name) throws Exception {
    authenticate(CallType.CALL_TABLE_META);
    try {
      if (delegate != null) {
        return delegate.fetchProcedureParameters(schema, table, name);
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          return fetchProcedureParameters(schema, table, name);
      }
      else {
        throw ex;
      }
    }
    return new ProcedureParamInfo[] {};
  }

  /**
   * Data calls authenticate with CALL_TABLE_DATA. The cursor gets this object as its listener, so
   * handle runs on its callbacks. Null is returned when there is no delegate.
   */
  @Override
  public ResultSet2 executeStatement(CdcReader input,
    ParamList params, int recordCount) throws Exception {
    authenticate(CallType.CALL_TABLE_DATA);
    try {
      if (delegate == null) return null;

      ResultSet2 cursor = delegate.executeStatement(input, params,
        recordCount);
      cursor.setListener(this);
      return cursor;

    } catch (DatabaseException ex) {
      if (!(StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session))) {
        throw ex;
      }

      session.setProperty(EXPIRES_IN_KEY, "1");
      if (getTokenState() == TokenStatus.Unknown) {
        throw ex;
      }
    }
    return executeStatement(input, params, recordCount);
  }

  @Override
  public void begin() throws Exception {
    authenticate(CallType.CALL_TABLE_DATA);
    try {
      if (delegate != null) {
        delegate.begin();
      }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          begin();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void commit() throws Exception {
    // ensureAuthenticated gives the same result as authenticate with any call type other than
    // CALL_DISCONNECT.
    ensureAuthenticated();
    try {
    if (delegate != null) {
      delegate.commit();
    }
    } catch (DatabaseException ex) {
      if (StringUtil2.hasCause(ex,
        QueryException.class)
        && authenticator.isEnabled(session)) {
          session.setProperty(EXPIRES_IN_KEY, "1");
          if (getTokenState() == TokenStatus.Unknown) {
            throw ex;
          }
          commit();
      }
      else {
        throw ex;
      }
    }
  }

  @Override
  public void rollback() throws Exception {
    // Passes straight to the delegate with no authentication and no retry.
    if (delegate != null) {
      delegate.rollback();
    }
  }

  public void ensureAuthenticated() throws Exception {
      if (needsRefresh()) {
        synchronizeToken();
      }
  }

  /**
   * Runs the full synchronizeToken on every callback while the authenticator is enabled, including
   * the store read and, when the token is not valid, the lease.
   */
  @Override
  public void handle(Object output) throws Exception {
    super.handle(output);

    // update access_token and expires_in if they
    // have changed

    if (authenticator.isEnabled(session)) {
      synchronizeToken();
    }
  }

  @Override
  public void handleRow(NamedValue2 row) throws Exception {
  }

  /**
   * Only CALL_DISCONNECT skips the refresh. Token validity is judged inside synchronizeToken, so
   * every other call makes the full check while the authenticator is enabled.
   */
  public void authenticate(CallType callType) throws Exception {
    if (callType != CallType.CALL_DISCONNECT && needsRefresh()) {
          synchronizeToken();
    }
  }

  /**
   * Protected so that subclasses can narrow when a sync happens; here it depends only on the
   * authenticator being enabled.
   */
  protected boolean needsRefresh() throws Exception {
    return authenticator.isEnabled(session);
  }

  /**
   * Does nothing if the store is null or has no credentials entry. Decoded pairs are copied into
   * the session and overwrite existing values with the same key.
   */
  private void readCredentials(PropertyStore2 store) throws Exception {

    if (store == null || !store.hasProperty(CREDENTIALS_KEY)) {
      return;
    }

    String tokenString = null;

    try {
      long startTime = System.currentTimeMillis();
      tokenString = store.getProperty(CREDENTIALS_KEY);
      long endTime = System.currentTimeMillis();

      session.log("readToken operation took " + (endTime - startTime) + " ms",
        4, "AUTH", "Messag");
    } catch (Exception ex) {
      if (throwOnFileError) {
        throw Messages3.createException("CredentialFileException", "An error was encountered when reading the credentials file: [{0}]", ex, new Object[] { StringUtil2.getMessage(ex) });
      }
    }

    if (StringUtil2.isNullOrEmpty(tokenString)) {
      return;
    }
    
    Hashtable<String, String> tokenData = SettingsEncryption.decodeSettings(tokenString, readSetting("OAuthEncryptKey"), new String[1]);
    for (Enumeration<String> e = tokenData.keys(); e.hasMoreElements();) {
      String key = e.nextElement();
      session.setProperty(key, tokenData.get(key));
    }
  }

  /**
   * The encrypted form is "encrypted:", the scheme name, a colon, then the ciphertext. The scheme
   * is reset in finally even if encrypt throws. Nothing is written only when there is no scheme
   * and the persist string is empty.
   */
  private void writeCredentials(PropertyStore2 store) throws Exception {
    
    if (store == null || !store.hasProperty(CREDENTIALS_KEY)) {
      return;
    }

    String key = readSetting("OAuthEncryptKey");
    EncryptionScheme scheme = null;
    if (encryptSettings || !StringUtil2.isNullOrEmpty(key)) {
      scheme = SettingsEncryption.createScheme("AES256PKNEW", key);
    }

    String tokenData = buildPersistString();

    if (scheme != null) {
      try {
        tokenData = "encrypted:" + scheme.getName() + ":" + scheme.encrypt(tokenData);
      } finally {
        scheme.reset();
      }
    }
    // Write out data to the credential store
    try {
      if (tokenData.length() > 0) {
        long startTime = System.currentTimeMillis();
        store.setProperty(CREDENTIALS_KEY, tokenData);
        long endTime = System.currentTimeMillis();

        session.log("writeToken operation took " + (endTime - startTime) + " ms",
          4, "AUTH", "Messag");
      }
    } catch (Exception ex) {
      if (throwOnFileError) {
        throw Messages3.createException("CredentialFileException", "An error was encountered when writing the credentials file to disk: [{0}]", ex, new Object[] { StringUtil2.getMessage(ex) });
      }
    }
  }

  /**
   * Writes one key=value line per non-empty persisted setting, ending each with the system line
   * separator, or "\r\n" if that is unset; for example, "_persist_expiresin=3600". Line order
   * follows Hashtable enumeration, not insertion order.
   */
  private String buildPersistString() {
    StringBuilder persistenceString = new StringBuilder();
    String newLine = StringUtil2.getSystemProperty("line.separator", "\r\n");
    for (Enumeration<String> e = persistKeyMap.keys(); e.hasMoreElements();) {
      String key = e.nextElement();
      if (!StringUtil2.isNullOrEmpty(readSetting(key))) {
        persistenceString.append(key).append("=").append(readSetting(key)).append(newLine);
      }
    }

    return persistenceString.toString();
  }

  public void synchronizeToken() throws Exception {
    synchronized (SYNC_LOCK) {
      PropertyStore2 store = session.getDialect().getTokenStore();
      readCredentials(store);

      TokenStatus tokenStatus = getTokenState();

      // If the store holds credentials, writing the lease value to the credentials key locks the
      // store. The credentials are then re-read so that anything stored by an earlier lease holder
      // is used instead of making another request.
      if (tokenStatus != TokenStatus.Valid) {
        if (store != null && store.hasProperty(CREDENTIALS_KEY)) {
          // A session timeout of 30 seconds gives a lease of 30000.
          int leaseTime = session.getTimeout() * 1000;
          int maxWait = StringUtil2.toInt(readSetting(LEASE_TIME_PROPERTY), DEFAULT_LEASE_MS);

          // Lock the store
          long startTime = System.currentTimeMillis();
          store.setIntProperty(CREDENTIALS_KEY, leaseTime);
          long endTime = System.currentTimeMillis();
          session.log("acquireLock operation took " + (endTime - startTime) + " ms",
            4, "AUTH", "Messag");

          try {
            readCredentials(store);
            TokenStatus secondTS = getTokenState();

            // Waits in 50 ms slices until maxWait has passed, about 40 slices at the 2000 ms
            // default. secondTS is not recomputed after the wait.
            if (secondTS == TokenStatus.Expiring || secondTS == TokenStatus.Unknown) {
              if (maxWait > 0) {
                startTime = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTime < maxWait) {
                  StringUtil2.waitOn(SLEEP_MONITOR, 50, true);
                }
              }
            }

            if (secondTS != TokenStatus.Valid) {
              handleTokenState(secondTS, store);
            }
          } finally {
            // The lease is removed in finally, so the store is released even when handling the
            // token throws.
            startTime = System.currentTimeMillis();
            store.removeProperty(CREDENTIALS_KEY);
            endTime = System.currentTimeMillis();
            session.log("releaseLock operation took " + (endTime - startTime) + " ms",
              4, "AUTH", "Messag");
          }
        } else {
          // Without a store, the state is handled directly and the method returns, so the split
          // below runs only on the store path or when the first read was already Valid.
          handleTokenState(tokenStatus, store);
          return;
        }
      }

      // The persisted token is a ';'-separated list of key=value pairs, each split at its first
      // '='. For example, "a=b=c" sets a to "b=c", while a pair with no '=' throws
      // StringIndexOutOfBoundsException.
      String token = readSetting(PERSIST_TOKEN_KEY);
      if (token.length() > 0) {
        for (String t : StringUtil2.split(token, true, ';')) {
          String key = t.substring(0, t.indexOf('='));
          String value = t.substring(t.indexOf('=') + 1);
          session.setProperty(key, value);
        }
      }
    }
  }

  /**
   * NotFound requests a new token. Expired or Expiring refreshes when a refresh request exists and
   * requests a new token otherwise. Unknown returns without writing. Valid requests nothing but
   * still writes the credentials back.
   */
  private void handleTokenState(TokenStatus tokenStatus, PropertyStore2 store) throws Exception {
    // The token is invalid, try to retrieve a new token
    if (tokenStatus == TokenStatus.NotFound) {
      loadNewToken();
    } else if (tokenStatus == TokenStatus.Expired || tokenStatus == TokenStatus.Expiring) {
      if (authenticator.getRefreshRequest() != null) {
        refreshAccessToken();
      } else {
        loadNewToken();
      }
    } else if (tokenStatus == TokenStatus.Unknown) {
      return;
    }

    writeCredentials(store);
  }

  /**
   * Any refresh failure is logged at level 1 and falls back to a new token request; a failure
   * there propagates.
   */
  private void refreshAccessToken() throws Exception {
    try {
      refreshToken();
    } catch (Exception ex) {
      session.logException(ex,1);
      session.log("Failed refreshing access token, attempting to get a new token.", 1, "AUTH",
        "Messag");
      loadNewToken();
    }
  }

  private String getCredentialsLocation() {
    return readSetting("CredentialsLocation");
  }

  private String getPersistedToken() {
    return readSetting(PERSIST_TOKEN_KEY);
  }

  /**
   * When the live expires-in is empty, the persisted value is copied into the session so later
   * reads take the first branch. The method declares no checked exceptions, so the
   * DatabaseException is rethrown wrapped in SqlException.
   */
  private String getExpiresIn() {
    String expiresIn = readSetting(EXPIRES_IN_KEY);
    if (expiresIn.length() <= 0) {
      expiresIn = readSetting(PERSIST_EXPIRES_IN_KEY);

      try {
        session.setProperty(EXPIRES_IN_KEY, expiresIn);
      } catch (DatabaseException e) {
        throw new SqlException(e, e.getMessage());
      }
    }

    return expiresIn;
  }

  /**
   * Returns "" for a missing property, so callers test length rather than null.
   */
  private String readSetting(String key) {
    String setting = session.getProperty(key);

    return (setting == null) ? "" : setting;
  }

  private void loadNewToken() throws Exception {
    requestToken(authenticator.getTokenRequest());
  }

  private void refreshToken() throws Exception {
    requestToken(authenticator.getRefreshRequest());
  }

  /**
   * The timestamp is set before the request, so the token's lifetime is counted from when the
   * request starts. Only the first result row is applied.
   */
  private void requestToken(Visitable2 node)
    throws Exception {
    Object userCtx = null;

    // Set timestamp property to current time.
    session.setProperty(PERSIST_TIMESTAMP_KEY, System.currentTimeMillis()+"");

    List result =
      this.executeRequest(null, null, null, 0, node, new Hashtable<>(), 0, CallType.CALL_TABLE_DATA);

    if (result.size() > 0) {
      MetadataTable input = (MetadataTable) result.get(0);

      // update access_token and expires_in if they
      // are in the retrieved data

      applyResponse(input);
    }
  }

  /**
   * Stand-in for sending the token request to the OAuth identity service. Signing in to an
   * identity service is not part of this build: no request is sent, and a token that has to be
   * fetched or refreshed is an error, so a current OAuthAccessToken must be supplied.
   */
  private List executeRequest(Object reader, Object command, Object parent, int flags, Visitable2 request,
    Hashtable<Object, Object> inputs, int options, CallType callType) throws DatabaseException {
    throw new DatabaseException("OAuth", "Getting or refreshing the OAuth access token is not supported; set a current OAuthAccessToken.");
  }

  /**
   * Each non-empty response field updates its persisted key. Fields other than the token are also
   * set under their own name, while the token is split into its key=value pairs. A response
   * timestamp overwrites the one requestToken set.
   */
  private void applyResponse(
    MetadataTable input) throws DatabaseException {
    String aValue;

    for (Enumeration<String> e = persistKeyMap.keys(); e.hasMoreElements();) {
      String persistFieldName = e.nextElement();
      String keyFieldName = persistKeyMap.get(persistFieldName);
      aValue = input.getRaw(keyFieldName);

      if (!StringUtil2.isNullOrEmpty(aValue)) {
        // Need to update the persisted field
        session.setProperty(persistFieldName, aValue);

        if (!TOKEN_KEY.equals(keyFieldName)) {
          // no need to translate the persisted value for non-token keys
          session.setProperty(keyFieldName, aValue);
          continue;
        }

        // Translate the fields to the in memory representation or authentication
        for (String t : StringUtil2.split(aValue, true, ';')) {
          String key = t.substring(0, t.indexOf('='));
          String value = t.substring(t.indexOf('=') + 1);
          session.setProperty(key, value);
        }
      }
    }
  }

  /**
   * With expires-in 3600 the lease is 3600000 ms: the state is Expiring once more than 3240000 ms
   * (90%) have elapsed, and Expired from 3602000 ms. With 60 s the under-10000-ms rule applies
   * first, after 50000 ms. An expires-in of -1 means always Valid, and non-numeric values throw
   * NumberFormatException.
   */
  protected TokenStatus getTokenState() {
    TokenStatus tokenState = TokenStatus.NotFound;

    if (getPersistedToken().length() > 0) {
      tokenState = TokenStatus.Unknown;

      String expiresInS = getExpiresIn();
      String tsString = readSetting(PERSIST_TIMESTAMP_KEY);

      if (expiresInS.length() > 0 && tsString.length() > 0) {
        tokenState = TokenStatus.Valid;

        long expiresIn = Long.parseLong(expiresInS);
        if (expiresIn == -1L) {
          return tokenState;
        }

        long timeStamp = Long.parseLong(tsString);

        long now = System.currentTimeMillis(), lease = expiresIn * 1000, timeElapsed = now - timeStamp;

        //the token is treated as expiring once 90% of its lifetime has elapsed
        //or less than 10 seconds of it remain
        if (timeElapsed > (lease * 0.9) || (lease - timeElapsed) < 10000) {
          tokenState = (timeElapsed >= (lease + DEFAULT_LEASE_MS)) ? TokenStatus.Expired : TokenStatus.Expiring;
        }
      }
    }
    return tokenState;
  }
}
