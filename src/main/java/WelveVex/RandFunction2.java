/*
 * Formats RAND results as text. With no arguments it gives an unseeded random number, and with
 * arguments it parses the first one as an integer seed.
 */
package WelveVex;

/** Returns a pseudo random float value from 0 through 1, exclusive. */
public class RandFunction2 extends FunctionBase implements ConfigResolver {
	/** Implements ConfigResolver::getDocumentation(). */
	@Override
	public String getDocumentation() {
		return "<rsb:info title='RAND ( [ integer_seed ] )' desc='Returns a pseudorandom float value from 0 through 1, exclusive.'><ns prefix=SqlMath"
				+ "        name=http://www.vendor.example/formatters/string /><input name='seed'"
				+ " desc='The optional integer expression that specifies the seed value. If seed is not specified, a seed value at random will be assigned.' /><output desc="
				+ "'The random number generated.' xs:type='double'/></rsb:info>";
	}

	/** Implements FunctionBase::format3(String []). */
	@Override
	public String format3(final String[] args) throws DatabaseException {
		if (args.length == 0) {
			return "" + NumberUtil.currentRandom();
		}
		// The one-element array lets tryParseInt hand back the parsed seed. Only args[0] is read,
		// so any extra arguments are ignored.
		int[] seed = new int[1];
		if (!NumberUtil.tryParseInt(args[0], seed)) {
			// A seed such as "abc" that does not parse as an int is reported as a cast error for
			// RAND.
			NumberUtil.throwCastToIntegerError("RAND", args[0]);
		}
		return "" + NumberUtil.randomFromSeed(seed[0]);
	}
}
