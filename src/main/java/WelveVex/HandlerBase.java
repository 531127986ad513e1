package WelveVex;

import java.util.Hashtable;

/**
* <b>Purpose:</b> Base for handlers that look up a property map by handler key.
*
*/
public abstract class HandlerBase implements Evaluator,
  KeyProvider {

  /** Connection context passed on init. */
  private ConnectionProperties context;

  /** Property maps by handler key. */
  private Hashtable<String, PropertyMap> handlers;

  /**
  * See {@link Evaluator#init(ConnectionProperties)}.
  */
  @Override
  public void init(ConnectionProperties context) {
    this.context = context;
    // The handler map is created only here, so findHandler and registerHandler throw a
    // NullPointerException before init. Calling init again discards every registered map.
    this.handlers = new Hashtable<String, PropertyMap>();
  }

  /**
  * Gets the property set representing the context for this handler.
  * @return The property set representing the context for this handler.
  */
  @Override
  public ConnectionProperties getContext() {
    return this.context;
  }

  /**
  * See {@link Evaluator#reset()}.
  */
  @Override
  public abstract void reset();

  /**
  * Gets the handler key identifier for this handler.
  * @return The handler key identifier for this handler.
  */
  protected abstract String getHandlerKey();

  /**
  * See {@link KeyProvider#getKeyTask()}.
  */
  @Override
  public ConfigSource getKeyTask() {
    // The key task is the context, which must then be a ConfigSource.
    return (ConfigSource) this.context;
  }

  /**
  * See {@link Evaluator#handleRequest(ConnectorProperty)}.
  */
  @Override
  public Object handleRequest(ConnectorProperty request) {
    return findHandler().getValue(request);
  }

  /**
  * Looks up the property map for the current handler key.
  * @return The registered property map; otherwise the default properties.
  */
  protected PropertyMap findHandler() {
    String key = getHandlerKey();
    // A null key or an unregistered key falls back to the global defaults, so a lookup never
    // returns a missing map.
    return (key != null && handlers.containsKey(key))
        ? handlers.get(key)
        : ConnectionFactory.defaultProperties;
  }

  /**
  * Stores a property map under a handler key.
  * @param key  The handler key.
  * @param value  The property map to store.
  */
  protected void registerHandler(String key, PropertyMap value) {
    // A second registration under the same key replaces the earlier map.
    handlers.put(key, value);
  }
}
