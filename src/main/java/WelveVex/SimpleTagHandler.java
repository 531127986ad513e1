package WelveVex;

/**
 * The node of the SubSelect level: like the Union level it builds no query of its own.
 */
class SimpleTagHandler extends BaseTagHandler {
  
  public SimpleTagHandler(ClauseTracker parent) {
    // No behaviour is added to BaseTagHandler.
    super(parent);
  }
}
