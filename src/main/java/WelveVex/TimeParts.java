package WelveVex;

/**
 * A TIME value of a binlog row: hours (which may pass 23, and are negative for a negative time),
 * minutes, seconds and the fraction of the second in milliseconds.
 */
class TimeParts
{
  public int hours;
  public int minutes;
  public int seconds;
  public int fraction;

  public TimeParts(int hours, int minutes, int seconds, int fraction)
  {
    this.hours = hours;
    this.minutes = minutes;
    this.seconds = seconds;
    this.fraction = fraction;
  }
}
