package WelveVex;

/**
 * An <i>internal</i> exception thrown when the target column is not in a
 * result set.
 */
final class ColumnNotFoundException extends Exception {

  /**
   * The argument is the column name, placed into the standard message.
   */
  public ColumnNotFoundException(String message) {
    super(Messages3.format(
        "The column [{0}] does not exist.",
        new Object[] { message }));
  }
}
