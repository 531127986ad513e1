package WelveVex;

class OracleDefaultFormat extends ColumnInfoFunction
{
  /**
   * Uses the shared default format inherited from ColumnInfoFunction unchanged.
   */
  public OracleDefaultFormat()
  {
    // defaultFormat is the static value inherited from ColumnInfoFunction
    super(defaultFormat);
  }
}
