package WelveVex;

/**
 * Clause handler that adds nothing to its parent type.
 */
class BaseTagHandler extends ClauseHandler {
    public BaseTagHandler(ClauseTracker parent) {
        super(parent);
    }    
}
