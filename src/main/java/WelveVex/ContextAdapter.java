package WelveVex;

/**
 * Adds nothing to its parent class; it only passes the parent node to the superclass constructor.
 */
final class ContextAdapter extends ResultColumnResolver
{
  /**
   * Constructor of this class.
   *
   * @param parent   the parent node
   */
  public ContextAdapter(FieldRef parent)
  {
    super(parent);
  }
}
