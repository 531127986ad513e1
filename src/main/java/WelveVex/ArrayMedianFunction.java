package WelveVex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;

/**
 * The median of all arguments as BigDecimal: the middle value once sorted, or the mean of the two
 * middle values for an even count. Values that cannot be parsed count as zero, and no arguments
 * give zero.
 */
public class ArrayMedianFunction implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | arraymedian()]' desc='Returns the median of the attribute array elements.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<output desc='A double value.'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] values, String[] params) throws DatabaseException {
		if (values.length == 0)
			return StringUtil2.formatDecimal(BigDecimal.ZERO);
		BigDecimal[] sorted = new BigDecimal[values.length];
		for (int i = 0; i < values.length; i++)
			sorted[i] = StringUtil2.toDecimal(values[i], BigDecimal.ZERO);
		Arrays.sort(sorted);
		int middle = sorted.length / 2;
		BigDecimal median = sorted[middle];
		if (sorted.length % 2 == 0)
			median = median.add(sorted[middle - 1]).divide(BigDecimal.valueOf(2), MathContext.DECIMAL64);
		return StringUtil2.formatDecimal(median);
	}
}
