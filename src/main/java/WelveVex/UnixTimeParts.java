package WelveVex;

/**
 * A TIMESTAMP value of a binlog row: the seconds since 1970-01-01 00:00:00 UTC and the
 * milliseconds past them.
 */
class UnixTimeParts
{
  public long seconds;
  public long millis;

  public UnixTimeParts(long seconds, long millis)
  {
    this.seconds = seconds;
    this.millis = millis;
  }
}
