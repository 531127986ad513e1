package WelveVex;

class VarpAggregateFunction extends AvgAggregateFunction
{
  /**
   * Uses the shared default format inherited from AvgAggregateFunction unchanged.
   */
  public VarpAggregateFunction()
  {
    // defaultFormat is the static value inherited from AvgAggregateFunction
    super(defaultFormat);
  }
}
