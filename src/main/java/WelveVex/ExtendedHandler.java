package WelveVex;

/**
 * Marker type: it adds no members to BaseHandler.
 */
public interface ExtendedHandler extends BaseHandler {
}
