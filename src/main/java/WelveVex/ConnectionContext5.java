/*
 * Binds a session, its scoped settings, an output sink and a connection listener to a Channel, and
 * derives character sets from the client, results and connection charset variables in the
 * settings' local store. Each getter reads the variable again on every call, so changes to the
 * store take effect at once. When CharsetMapping2 finds no mapping, the charset getters fall back
 * to LATIN1_CHARSET and the id getters to 8.
 */
package WelveVex;

import java.nio.charset.Charset;

final class ConnectionContext5 extends Channel {

  private final SchemaPair session;

  private final ScopeConfig settings;

  private final ByteSink options;

  private final ConnectionListener locator;

  public ConnectionContext5(SchemaPair session, ScopeConfig settings, String moduleName, AbstractServer database, ByteSink options, ConnectionListener locator) {
    // The channel is named after the session's constraint.
    super(session.constraint.getName(), moduleName, database);
    this.session = session;
    this.settings = settings;
    this.options = options;
    this.locator = locator;
  }

  @Override
  public Charset getCharset() {
    CharsetMapping2 charMap = CharsetMapping2.findByName(settings.localStore.get(ServerVariables.characterSetClient));
    return null == charMap ? CharsetMapping2.LATIN1_CHARSET : charMap.getCharset();
  }

  @Override
  public int getCharsetWidth() {
    CharsetMapping2 charMap = CharsetMapping2.findByName(settings.localStore.get(ServerVariables.characterSetClient));
    return null == charMap ? 8 : charMap.getId();
  }

  @Override
  public Charset getStringCharset() {
    String encoding = settings.localStore.get(ServerVariables.characterSetResults);

    // The results charset takes precedence; a null or empty value falls back to the connection
    // charset.
    if (StringUtils2.isNullOrEmpty(encoding)) {
      encoding = settings.localStore.get(ServerVariables.characterSetConnection);
    }

    CharsetMapping2 charMap = CharsetMapping2.findByName(encoding);
    return null == charMap ? CharsetMapping2.LATIN1_CHARSET : charMap.getCharset();
  }

  @Override
  public int getStringCharsetWidth() {
    String encoding = settings.localStore.get(ServerVariables.characterSetResults);

    if (StringUtils2.isNullOrEmpty(encoding)) {
      encoding = settings.localStore.get(ServerVariables.characterSetConnection);
    }

    CharsetMapping2 charMap = CharsetMapping2.findByName(encoding);
    return null == charMap ? 8 : charMap.getId();
  }

  @Override
  public ByteSink getOutput() {
    return options;
  }

  @Override
  public SchemaPair getSession() {
    return session;
  }

  @Override
  public ScopeConfig getSettings() {
    return settings;
  }

  @Override
  public ConnectionListener getLocator() {
    return locator;
  }
}
