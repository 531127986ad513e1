/*
 * Returns the smallest of the argument strings read as doubles, formatted with
 * TextUtil.formatDouble. The first element seeds the running minimum, so all-positive input is not
 * pulled down to 0, and an empty array yields formatted 0.
 */
package WelveVex;

public class ArrayMinFunction implements Function2 {

	@Override
	public String getXmlDescriptor() {
		return "<rsb:info title='[rss:attr | arraymin()]' desc='Returns the minimum value of the attribute array elements.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A double value.'/></rsb:info>";
	}

	@Override
	public String format(String[] args, String[] arguments) throws DatabaseException {
		double value = 0;
		for (int i = 0; i < args.length; i++) {
			// Each element is parsed with 0.0 as its fallback value, so for example {"3", "-1.5",
			// "2"} yields -1.5.
			double x = TextUtil.parseDouble(args[i], 0.0);
			if (i == 0) {
				value = x;
			} else {
				value = Math.min(value, x);
			}
		}
		return TextUtil.formatDouble(value);
	}


}
