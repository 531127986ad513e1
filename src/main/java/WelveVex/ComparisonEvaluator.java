/*
 * Evaluates a comparison operator between two loosely typed operands. matches sends each operator
 * to a helper, and the negated operators invert that helper's result. Most helpers first ask
 * commonType which kind both operands are compared as. They then convert both operands through the
 * shared converter and compare the converted values. A null operand generally makes a comparison
 * false, and IN reuses the equality helper for each list element.
 */
package WelveVex;

final class ComparisonEvaluator implements Matcher2
{

	private static final int	TYPE_NONE	= 0;
	private static final int	TYPE_STRING	= 1;
	private static final int	TYPE_LONG	= 2;
	private static final int	TYPE_DOUBLE	= 3;
	private static final int	TYPE_DATE	= 4;

	/**
	 * Shared by all helpers; each convert call passes a fallback default such as "" or 0L, and the
	 * type of that default selects the overload and so the result type.
	 */
	private final ValueConverter converter;

	public ComparisonEvaluator(ValueConverter2 formatter)
	{
		this.converter = new ValueConverter3(formatter);
	}

	@Override
	public boolean matches(Object value, Object value2, CompareOperator operator)
		throws Exception
	{
		switch (operator)
		{
		case EQUAL:
			return equalTo(value, value2);
		case NOT_EQUAL:
			// NOT_EQUAL inverts equalTo, so a null right operand, which makes equalTo false, makes
			// NOT_EQUAL true.
			return !equalTo(value, value2);
		case BIGGER:
			return greaterThan(value, value2, false);
		case BIGGER_EQUAL:
			return greaterThan(value, value2, true);
		case SMALLER:
			return lessThan(value, value2, false);
		case SMALLER_EQUAL:
			return lessThan(value, value2, true);
		case IN:
			return inList(value, value2);
		case NOT_IN:
			return !inList(value, value2);
		case CONTAINS:
			return containsText(value, value2);
		case LIKE:
			return like(value, value2);
		case IS:
			return isOperator(value, value2);
		case IS_NOT:
			return !isOperator(value, value2);
		default:
		}
		// Operators not handled above never match.
		return false;
	}
	
	/**
	 * Picks the kind by a fixed precedence over either operand: Boolean first, then date, then
	 * floating, then integral, else text. Example: Integer 3 and Double 3.0 give TYPE_DOUBLE and
	 * compare as 3.0 == 3.0, while true and "1" give TYPE_LONG.
	 */
	private int commonType(Object value, Object value2)
	{
		if (isBoolean(value) || isBoolean(value2))
		{
			return TYPE_LONG;
		}
		else
		{
			if (isDate(value) || isDate(value2))
			{
				return TYPE_DATE;
			}
			else if (isFloating(value) || isFloating(value2))
			{
				return TYPE_DOUBLE;
			}
			else if (isIntegral(value) || isIntegral(value2))
			{
				return TYPE_LONG;
			}
		}
		return TYPE_STRING;
	}

	private boolean isIntegral(Object value)
	{
		return (value instanceof Long) 
				|| (value instanceof Integer)
				|| (value instanceof Short)
				|| (value instanceof Byte);
	}

	private boolean isFloating(Object value)
	{
		return (value instanceof Double) || (value instanceof Float);
	}

	private boolean isDate(Object value)
	{
		return value instanceof DateTimeValue;
	}


	private boolean isBoolean(Object value)
	{
		return value instanceof Boolean;
	}

	private boolean equalTo(Object value, Object value2) throws Exception {
		int commonType = commonType(value, value2);
		// A null right operand never equals anything, even a null left operand, since null with
		// null falls through to TYPE_STRING.
		if (commonType == TYPE_STRING)
		{
			if (value2 == null)
			{
				return false;
			}

			return StringUtil.textEquals(this.converter.convert(value, ""), this.converter.convert(value2, ""));
		}
		else if (commonType == TYPE_LONG)
		{
			if (value2 == null)
			{
				return false;
			}

			// Boolean operands land here too and are compared after conversion to long.
			return this.converter.convert(value, 0L) == this.converter.convert(value2, 0L);
		}
		else if (commonType == TYPE_DOUBLE)
		{
			if (value2 == null)
			{
				return false;
			}

			return this.converter.convert(value, 0.0D) == this.converter.convert(value2, 0.0D);
		}
		if (commonType == TYPE_DATE)
		{
			if (value2 == null)
			{
				return false;
			}
			
			DateTimeValue d1 = this.converter.convert(value, (DateTimeValue)null);
			DateTimeValue d2 = this.converter.convert(value2, (DateTimeValue)null);
			// An operand that converts to null never matches.
			if (d1 == null || d2 == null)
			{
				return false;
			}

			// Dates match only when their tick counts are identical.
			return d1.getTicks() == d2.getTicks();
		}
		return value == value2;
	}
	
	private boolean  greaterThan (Object value, Object value2, boolean orEqual)
	throws Exception
	{
		// If either operand is null, the ordering is false.
		if (value != null && value2 != null)
		{
			int commonType = commonType(value, value2);
			if (commonType == TYPE_STRING) 
			{
				String s1 = this.converter.convert(value, "");
				String s2 = this.converter.convert(value2, "");
				// Text is ordered by String.compareTo, which is case-sensitive and compares UTF-16
				// code units.
				return (orEqual) ? s1.compareTo(s2) >= 0 : s1.compareTo(s2) > 0; 
			}
			else if (commonType == TYPE_LONG) 
			{
				long l1 = this.converter.convert(value, 0L);
				long l2 = this.converter.convert(value2, 0L);
				return (orEqual) ? l1 >= l2 : l1 > l2;
			}
			else if (commonType == TYPE_DOUBLE) 
			{
				double d1 = this.converter.convert(value, 0.0D);
				double d2 = this.converter.convert(value2, 0.0D);
				return (orEqual) ? d1 >= d2 : d1 > d2; 
			}
			else if (commonType == TYPE_DATE) 
			{
				DateTimeValue d1 = this.converter.convert(value, (DateTimeValue)null);
				DateTimeValue d2 = this.converter.convert(value2, (DateTimeValue)null);
				if (d1 == null || d2 == null)
				{
					return false;
				}

				long t1 = d1.getTicks();
				long t2 = d2.getTicks();
				return (orEqual) ? t1 >= t2 : t1 > t2; 
			}
			else // Unknown type
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * increment means or-equal, the same role orEqual has in greaterThan.
	 */
	private boolean lessThan(Object value, Object value2, boolean increment)
		throws Exception
	{
		if (value != null && value2 != null)
		{
			int commonType = commonType(value, value2);
			if (commonType == TYPE_STRING)
			{
				String s1 = this.converter.convert(value, "");
				String s2 = this.converter.convert(value2, "");
				return increment ? s1.compareTo(s2) <= 0 : s1.compareTo(s2) < 0;
			}
			if (commonType == TYPE_LONG)
			{
				long l1 = this.converter.convert(value, 0L);
				long l2 = this.converter.convert(value2, 0L);
				return increment ? l1 <= l2 : l1 < l2;
			}
			if (commonType == TYPE_DOUBLE)
			{
				double d1 = this.converter.convert(value, 0.0D);
				double d2 = this.converter.convert(value2, 0.0D);
				return increment ? d1 <= d2 : d1 < d2;
			}
			if (commonType == TYPE_DATE)
			{
				DateTimeValue d1 = this.converter.convert(value, (DateTimeValue)null);
				DateTimeValue d2 = this.converter.convert(value2, (DateTimeValue)null);
				if ((d1 == null) || (d2 == null))
				{
					return false;
				}

				long t1 = d1.getTicks();
				long t2 = d2.getTicks();
				return increment ? t1 <= t2 : t1 < t2;
			}

			return false;
		}

		return false;
	}

	private boolean containsText(Object value, Object value2)
		throws Exception
	{
		// Applies only when neither operand is a Boolean, a date or a number; for example, "abc"
		// against 5 is TYPE_LONG and gives false.
		if (commonType(value, value2) == TYPE_STRING)
		{
			return this.converter.convert(value, "").contains(this.converter.convert(value2, ""));
		}
		return false;
	}

	private boolean like(Object source, Object what)
		throws Exception
	{
		if (commonType(source, what) == TYPE_STRING)
		{
			// The right operand is turned into a pattern by StringUtil.toPattern, and the left
			// operand's text is then wildcard-matched against it.
			return WildcardMatcher.matchesOptionalCase(this.converter.convert(source, ""), StringUtil.toPattern(this.converter.convert(what, "")), true);
		}
		return false;
	}

	private boolean inList(Object value, Object where)
		throws Exception
	{
		// A right operand that is not an Object[] gives false; elements are matched under
		// equalTo's rules, so a null element never matches.
		if ((where instanceof Object[]))
		{
			Object[] values = (Object[])where;
			for (int i = 0; i < values.length; i++)
			{
				if (equalTo(value, values[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean isOperator(Object value, Object value2)
		throws Exception
	{
		// IS null is true only for a null left operand.
		if (value2 == null)
		{
			return value == null; 
		}

		// With a Boolean on the right, both sides are converted to boolean, with false as the
		// fallback; any other right operand gives false.
		if ((value2 instanceof Boolean))
		{
			return this.converter.convert(value, false) == this.converter.convert(value2, false);
		}

		// Not allowed
		return false;
	}
}
