package WelveVex;

class SimpleTagHandler extends BaseTagHandler {
  
  public SimpleTagHandler(ClauseTracker parent) {
    // No behaviour is added to BaseTagHandler.
    super(parent);
  }
}
