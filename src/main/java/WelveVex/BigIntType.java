package WelveVex;

/**
 * A BIGINT-typed aggregate; -5 is the java.sql.Types code for BIGINT.
 */
class BigIntType extends AggregateFunction
{
 public BigIntType()
 {
  super(COUNT_BIG_NAME, -5);
 }
}
