package WelveVex;

/**
 * Marker type; adds nothing to BaseListener.
 */
public interface SessionListener extends BaseListener {

}
