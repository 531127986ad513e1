/*
 * Plain mutable holder for a minimum, a maximum and a total, all longs.
 */
package WelveVex;

class RowStatistics {
  public long minimum;
  public long maximum;
  public long total;
}
