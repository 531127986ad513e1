/*
 * JSON_MIN function: finds the smallest number among JSON values. With a JsonReader as first
 * argument it reads numbers at a path, where each [x] expands over array indexes, and returns 0
 * when none is found or null after logging an error. Otherwise it collects values from the string
 * arguments and returns the smallest, or null when every value is empty.
 */
package WelveVex;

import java.util.Vector;

public class JsonMinFunction extends Function {
	public static final String FUNCTION_NAME = "JSON_MIN";

	/**
	 * Placeholder in a path that stands for every array index.
	 */
	public static final String WILDCARD = "[x]";

	public JsonMinFunction() {
		super(FUNCTION_NAME, 8, 1, 2);
	}

	@Override
	public Object invoke(FunctionCallContext context, Object[] parameters) throws Exception {
		// Prüfe Argumentanzahl
		checkArgumentCount(parameters);
		// Slot 0 stays null when the first argument is a reader; only the other arguments are
		// converted to strings.
		String[] parameterStr = new String[parameters.length];
		JsonReader reader = null;
		for (int i = 0; i < parameters.length; i++) {
			Object oVal = parameters[i];
			if (i == 0 && oVal instanceof JsonReader) {
				reader = (JsonReader) oVal;
			} else {
				parameterStr[i] = registry.getString(oVal, null);
			}
		}
		double min = 0;
		if (reader != null) {
			// With a reader, the second argument, when given, is used as the path.
			String path = JsonPathUtil.normalize(parameterStr.length >= 2 ? parameterStr[1] : "");

			try {
				min = readMin(reader, path);
			} catch (Exception exc) {
				ConnectionProperties config = context.getConnectionConfig();
				if (config != null) {
					ErrorSink logger = config.getLogger();
					if (logger != null)
						logger.log(3, "[2|Q-Id]\t[FUNC|Errmsg] ", "{0}: {1}", new String[] { FUNCTION_NAME, StringUtil2.messageOf(exc) });
				}
				return null;
			}
		} else {
			Vector jsonValues = JsonSumFunction.collectJsonValues(parameterStr);

			Double parmValue = null;
			for (String value : (Vector<String>) jsonValues) {
				// Ignore empty data
				if (StringUtil2.isEmpty(value))
					continue;
				try {
					double parmNumValue = registry.getDouble(value, 0.0);
					// The first non-empty value seeds the minimum; later ones replace it only when
					// strictly smaller.
					if (parmValue == null) {
						parmValue = Double.valueOf(parmNumValue);
					} else if (parmNumValue < parmValue.doubleValue()) {
						parmValue = Double.valueOf(parmNumValue);
					}
				} catch (Exception exc) {
					// Any value that cannot be read as a double aborts the whole call with an
					// error naming that value.
					throw ErrorFactory4.newError("Function", ErrorFactory4.format("The value {0} is not a numeric.", new Object[] { value }), new Object[0]);
				}
			}
			return parmValue;
		}

		return Double.valueOf(min);
	}

	/**
	 * Read the min value of elements in a specified path of the JSON reader.
	 * 
	 * @param reader
	 * @param path
	 * @return the min value or 0 if nothing is found
	 */
	private static double readMin(JsonReader reader, String path) throws Exception {
		Object obj = findMin(reader, path);
		if (obj == null)
			return 0;
		else
			return ((Double) obj).doubleValue();
	}

	private static Object findMin(JsonReader reader, String path) throws Exception {
		Object rc = null;
		// Without a wildcard the path is read directly; a missing path or a non-numeric value
		// gives null.
		if (!path.contains(WILDCARD)) {
			if (!reader.hasPath(path))
				return rc;
			reader.moveTo(path);
			if (StringUtil2.isNumeric(reader.getValue()))
				rc = StringUtil2.toDouble(reader.getValue(), 0.0);
			return rc;
		}

		int pLen = path.length();
		// Splits at the first [x] only; the remainder may hold more and is expanded by the
		// recursive calls, so a.b[x].c over three elements tries a.b[0].c, a.b[1].c and a.b[2].c.
		int iTag = path.indexOf(WILDCARD);
		String sRight = path.substring(0, iTag);
		String sLeft = path.substring(iTag + WILDCARD.length(), pLen);
		reader.moveTo(sRight);
		int iArraySize = reader.getCount();
		for (int i = 0; i < iArraySize; i++) {
			StringBuilder sb = new StringBuilder();
			sb.append(sRight).append('[').append(i).append(']').append(sLeft);
			String subPath = sb.toString();
			Object o2 = findMin(reader, subPath);
			if (o2 != null) {
				if (rc == null)
					rc = o2;
				else if (((Double) o2).doubleValue() < ((Double) rc).doubleValue())
					rc = o2;
			}
		}
		return rc;
	}
}
