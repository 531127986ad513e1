/*
 * Aggregate registered under COUNT_BIG_NAME, passing the code -5 to its base.
 */
package WelveVex;

class CountBigAggregate extends AggregateFunction
{
 public CountBigAggregate()
 {
  super(COUNT_BIG_NAME, -5);
 }
}
