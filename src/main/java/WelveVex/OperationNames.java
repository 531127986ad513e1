package WelveVex;

/**
 * Maps the names scripts call operations by to the class names the operations are registered
 * under: a name qualified with its namespace, "ns:name", is the class "nsops.name" (for example
 * "core:pseudoTableSelect" is "coreops.pseudoTableSelect", registered as
 * RSSBUS.COREOPS.PSEUDOTABLESELECT).
 */
final class OperationNames {

  public static final String OPS_SUFFIX = "ops";

  private OperationNames() {
  }

  /**
   * The ops class name of the operation, or null when the name has no namespace.
   */
  public static String toOpsClassName(String name) {
    if (name == null) {
      return null;
    }
    int colon = name.indexOf(':');
    // A name that starts or ends with the colon has no namespace or no operation.
    if (colon <= 0 || colon == name.length() - 1) {
      return null;
    }
    return name.substring(0, colon) + OPS_SUFFIX + "." + name.substring(colon + 1);
  }
}
