package WelveVex;

/**
 * A listener that a handler is configured with: it receives the handler's events, as BaseHandler
 * forwards them.
 */
public interface StorageConfigurable extends BaseListener
{
}
