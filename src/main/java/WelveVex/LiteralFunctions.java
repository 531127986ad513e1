/*
 * Builds one shared list of date-literal functions on first use and resolves calls whose name
 * starts with L_ against it. initFunctions uses a volatile field with a check under a lock, so the
 * list is published once; findFunction calls it before every lookup. In this class the list is
 * built only when the AllowDateLiterals option is "All". Any other non-empty value leaves it null,
 * and lookups return null.
 */
package WelveVex;

import java.util.ArrayList;

class LiteralFunctions {
	private static Object lock = new Object();

	protected static volatile ArrayList<FunctionBase4> functions;

	protected static void initFunctions(Connection2 conn) {
		// Fast path with no locking once the list has been published.
		if (functions != null) {
			return;
		}

		String allowDateLiterals = ConnectionFactory.defaultProperties
				.getStringOption(ConnectorProperty.AllowDateLiterals, "All");

		if (StringUtil2.isNullOrEmpty(allowDateLiterals)) {
			return;
		}

		synchronized (LiteralFunctions.lock) {
			// Rechecked under the lock so that concurrent first callers build the list only once.
			if (!(functions == null && StringUtil2.equals("All", allowDateLiterals))) {
				return;
			}

			ArrayList<FunctionBase4> list = new ArrayList<FunctionBase4>();

			// add by Day
			list.add(new YesterdayFunction(conn));
			list.add(new TodayRange(conn));
			list.add(new TomorrowStart(conn));

			// add by Week
			list.add(new LastWeekPeriod(conn));
			list.add(new ThisWeekRange(conn));
			list.add(new NextWeekRange(conn));

			// add by Month
			list.add(new LastMonthStart(conn));
			list.add(new ThisMonthRange(conn));
			list.add(new NextMonthFunction(conn));

			// add by Quarter
			list.add(new LastQuarterRange(conn));
			list.add(new ThisQuarterRange(conn));
			list.add(new NextQuarterFunction(conn));

			// add by Year
			list.add(new LastYearFunction2(conn));
			list.add(new ThisYearRange(conn));
			list.add(new NextYearFunction(conn));

			// add by N Days
			list.add(new Last90DaysRange(conn));
			list.add(new Next90DaysFunction(conn));
			list.add(new LastNDaysFunction(conn));
			list.add(new NextNDaysFunction(conn));

			// add by N Weeks
			list.add(new LastNWeeksRange(conn));
			list.add(new NextNWeeks(conn));

			// add by N Months
			list.add(new LastNMonthsRange(conn));
			list.add(new NextNMonthsFunction(conn));

			// add by N Quarters
			list.add(new LastQuartersRange(conn));
			list.add(new LastNQuartersFunction(conn));

			// add by N Years
			list.add(new LastNYearsRange(conn));
			list.add(new NextNYearsFunction(conn));

			// Assigned only after every entry is added, so readers of the volatile field never see
			// a partly filled list.
			functions = list;
		}
	}

	protected static FunctionBase4 findFunction(FunctionExpression call, Connection2 conn) throws Exception {
		if (call == null || call.getName() == null) {
			return null;
		}

		String name = call.getName();
		if (!StringUtil2.startsWith(name, "L_")) {
			return null;
		}

		// Strips the two-character prefix, e.g. "L_X" becomes "X", before comparing with each
		// function's getName.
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
						// A parameter is accepted only as exactly one value with SQL type code 4
						// whose getInt(0) is positive; anything else throws with the call name in
						// the message.
						if (pList.size() != 1 || oP.getSqlType() != 4 || oP.getInt(0) <= 0) {
							throw new Exception(String.format(
									Messages3.getMessage("Invalid parameter in literal '{0}'"), call.getName()));
						}
						// The shared function instance is changed here, so the index stays set for
						// later lookups of the same function.
						fn.setIndex(oP.getInt(1));
					}

					return fn;
				}
			}
		}
		return null;
	}
}
