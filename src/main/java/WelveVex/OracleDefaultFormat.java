package WelveVex;

class OracleDefaultFormat extends AvgAggregateFunction
{
  /**
   * Uses the shared default format inherited from AvgAggregateFunction unchanged.
   */
  public OracleDefaultFormat()
  {
    // defaultFormat is the static value inherited from AvgAggregateFunction
    super(defaultFormat);
  }
}
