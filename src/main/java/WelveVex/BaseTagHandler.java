package WelveVex;

/**
 * The node of the Union level: a select rewriter that adds nothing to its parent type.
 */
class BaseTagHandler extends SelectRewriter {
    public BaseTagHandler(ClauseTracker parent) {
        super(parent);
    }    
}
