package WelveVex;

/**
 * Access to the parameters used in queries and to their values.
 */
public interface ParameterAccess {

  /**
   * Get an array of all possible parameters used in queries.
   */
  public ColumnDescriptor[] getParameterDefs();

  /**
   * Resolves the value for the given tag name and parameter tag.
   */
  public Object resolve(String tagName, int parameterTag) throws Exception;

  /**
   * Returns the value at the given position; how the position is counted depends on the
   * implementation.
   */
  public Object fetch(int index)
      throws Exception;

}
