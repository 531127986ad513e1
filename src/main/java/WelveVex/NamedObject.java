package WelveVex;

/**
 * A ColumnValue where the rawValue is the same object as the value.
 *
 */
class NamedObject extends ColumnValue
{
  /**
   * creates a new ColumnValue with the same raw and value objects.
   * @param value the value to set the raw and value object to.
   */
  public NamedObject(String value)
  {
    // The same string is passed as both the raw and the converted value.
    super(value, value);
  }
}
