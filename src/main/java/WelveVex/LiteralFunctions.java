package WelveVex;

import java.util.ArrayList;

/**
 * Registry of "L_"-prefixed date-range literal functions, built lazily and once, only when
 * AllowDateLiterals is "All".
 */
class LiteralFunctions {
	private static Object lock = new Object();

	protected static ArrayList<FunctionBase4> functions;

	/**
	 * The outer null check skips locking on later calls; the recheck inside the lock keeps two
	 * threads from both building the list.
	 */
	protected static void initFunctions(Connection2 conn) {
		if (functions != null) {
			return;
		}

		String allowDateLiterals = ConnectionFactory.defaultProperties
				.getStringOption(ConnectorProperty.AllowDateLiterals, "All");

		// An empty option leaves the list null, so no literal will match.
		if (StringUtil2.isNullOrEmpty(allowDateLiterals)) {
			return;
		}

		synchronized (LiteralFunctions.lock) {
			if (!(functions == null && StringUtil2.equals("All", allowDateLiterals))) {
				return;
			}

			functions = new ArrayList<FunctionBase4>();

			// add by Day
			functions.add(new YesterdayFunction(conn));
			functions.add(new TodayRange(conn));
			functions.add(new TomorrowStart(conn));

			// add by Week
			functions.add(new LastWeekPeriod(conn));
			functions.add(new ThisWeekRange(conn));
			functions.add(new NextWeekRange(conn));

			// add by Month
			functions.add(new LastMonthStart(conn));
			functions.add(new ThisMonthRange(conn));
			functions.add(new NextMonthFunction(conn));

			// add by Quarter
			functions.add(new LastQuarterRange(conn));
			functions.add(new ThisQuarterRange(conn));
			functions.add(new NextQuarterFunction(conn));

			// add by Year
			functions.add(new LastYearFunction2(conn));
			functions.add(new ThisYearRange(conn));
			functions.add(new NextYearFunction(conn));

			// add by N Days
			functions.add(new Last90DaysRange(conn));
			functions.add(new Next90DaysFunction(conn));
			functions.add(new LastNDaysFunction(conn));
			functions.add(new NextNDaysFunction(conn));

			// add by N Weeks
			functions.add(new LastNWeeksRange(conn));
			functions.add(new NextNWeeks(conn));

			// add by N Months
			functions.add(new LastNMonthsRange(conn));
			functions.add(new NextNMonthsFunction(conn));

			// add by N Quarters
			functions.add(new LastQuartersRange(conn));
			functions.add(new LastNQuartersFunction(conn));

			// add by N Years
			functions.add(new LastNYearsRange(conn));
			functions.add(new NextNYearsFunction(conn));
		}
	}

	/**
	 * Returns null for names without "L_" or when no function matches. The match is made on the
	 * name with the prefix removed, for example "L_TODAY" is looked up as "TODAY".
	 */
	protected static FunctionBase4 findFunction(FunctionExpression call, Connection2 conn) throws Exception {
		if (call == null || call.getName() == null) {
			return null;
		}

		String name = call.getName();
		if (!StringUtil2.startsWith(name, "L_")) {
			return null;
		}

		name = name.substring(2, name.length());

		initFunctions(conn);

		if (functions != null) {
			for (int i = 0; i < functions.size(); i++) {
				FunctionBase4 fn = functions.get(i);
				if (StringUtil2.equals(name, fn.getName())) {
					// Check parameters.
					CloneableArrayList pList = call.getArgs();
					if (pList.size() > 0) {
						Value oP = ((AbstractTaggedValue) pList.get(0)).getTagValue();
						// Only one positive parameter of SQL type 4 (INTEGER) is accepted.
						if (pList.size() != 1 || oP.getSqlType() != 4 || oP.getInt(0) <= 0) {
							throw new Exception(String.format(
									Messages3.getMessage("Invalid parameter in literal '{0}'"), call.getName()));
						}
						// The returned instances are shared, so setIndex changes state that every
						// caller sees.
						fn.setIndex(oP.getInt(1));
					}

					return fn;
				}
			}
		}
		return null;
	}
}
