package WelveVex;

import java.util.Random;

/**
 * The RAND function: returns a random double, optionally from a given seed.
 */
public class RandFunction extends BaseFunction {

  /**
   * Constructor of the RandFunction class
   */
  public RandFunction() {
    // Accepts 0 or 1 arguments.
    super("RAND", 8, 0, 1);
  }

  /**
 * Invoke the function
 * @param context the runtime context
 * @param params the function arguments
 * @return the result of execution
 */
@Override
public Object invoke(FunctionCallContext context, Object[] params) throws Exception {
    double res = 0;
    checkArgumentCount(params);
    if( params.length == 0 )
        res = randomFromClock();
    else
        res = randomFromSeed(registry.toLong(params[0], 0));

    return res;
  }

  /**
   * Returns a flag telling if the result should be cached by metadata or data providers when its used in queries.
   * Only functions that always return the same result should be cacheable.
   *
   * @return false, since the result differs between calls
   */
  @Override
  public boolean isCacheable()
  {
    // false, because results change between calls.
    return false;
  }

  /**
   * Gets a random value from a generator with a distinct seed per call
   *
   * @return   The random value
   */
  private double randomFromClock()
  {
    // Each new generator gets a distinct seed, even within the same millisecond.
    return new Random().nextDouble();
  }

  /**
   * Gets a random value from the given seed
   *
   * @param    seed  a  long
   *
   * @return   The random value
   */
  private double randomFromSeed( long seed )
  {
    Random rand = new Random( seed );
    double randomValue = rand.nextDouble();

    return randomValue;
  }
}
