package WelveVex;

import java.math.BigDecimal;

/**
 * The mode of all arguments: the value that occurs most often, compared as BigDecimal so that 1
 * and 1.0 are the same value. Of values that occur equally often the first in the array wins.
 * Values that cannot be parsed count as zero, and no arguments give zero.
 */
public class ModeFormatter implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | arraymode()]' desc='Returns the most frequent value of the attribute array elements.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<output desc='A double value.'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] values, String[] params) throws DatabaseException {
		BigDecimal mode = BigDecimal.ZERO;
		int best = 0;
		for (int i = 0; i < values.length; i++) {
			BigDecimal value = StringUtil2.toDecimal(values[i], BigDecimal.ZERO);
			int count = 0;
			for (int j = 0; j < values.length; j++) {
				if (StringUtil2.toDecimal(values[j], BigDecimal.ZERO).compareTo(value) == 0)
					count++;
			}
			if (count > best) {
				best = count;
				mode = value;
			}
		}
		return StringUtil2.formatDecimal(mode);
	}
}
