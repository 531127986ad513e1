package WelveVex;

/**
 * Reports whether a value is present and returns that value.
 */
interface Valued2 {
  /**
   * Indicates if the underlying value is present
   *
   * @return True if a value is present, false otherwise.
   */
  boolean isPresent();

  /**
   * Gets the underlying value.
   */
  Object getValue();
}
