/*
 * Evaluates a comparison operator between two loosely typed values. compare hands each operator to
 * a helper. The equality and ordering helpers first pick a common kind with commonKind, convert
 * both sides to that kind through one static ValueConverter3 shared by all instances, and compare
 * the converted values. IN, CONTAINS, LIKE and IS follow their own rules, and an operator with no
 * case returns false.
 */
package WelveVex;

public class ValueComparator
{

    private static final int KIND_NULL = 0;

    private static final int KIND_STRING = 1;

    private static final int KIND_INTEGER = 2;

    private static final int KIND_DECIMAL = 3;

    private static final int KIND_OBJECT = 4;

    /**
     * Shared by every instance and every call. The class keeps no other state.
     */
    private static ValueConverter3 converter = new ValueConverter3();


    public boolean compare(Object left, Object right, CompareOperator op)
        throws Exception
    {
        // NOT_EQUAL, NOT_IN and IS_NOT are plain negations of their pairs. A null right side makes
        // EQUAL false, so it makes NOT_EQUAL true.
        switch(op)
        {
        case EQUAL:
            return equalTo(left, right);

        case NOT_EQUAL:
            return !equalTo(left, right);

        case BIGGER:
            return greaterThan(left, right, false);

        case BIGGER_EQUAL:
            return greaterThan(left, right, true);

        case SMALLER:
            return lessThan(left, right, false);

        case SMALLER_EQUAL:
            return lessThan(left, right, true);

        case IN:
            return isIn(left, right);

        case NOT_IN:
            return !isIn(left, right);

        case CONTAINS:
            return containsString(left, right);

        case LIKE:
            return matchesLike(left, right);

        case IS:
            return isSame(left, right);

        case IS_NOT:
            return !isSame(left, right);
        }
        return false;
    }

    // Booleans are compared as integers; anything that is not a number, boolean or date is compared as a string.
    private static int commonKind(Object left, Object right)
    {
        // The order of these tests sets precedence: a boolean on either side wins even against a
        // date, then dates, then floating types, then integer types. For example, Integer 5
        // against Double 5.0 is compared as 5.0 == 5.0, and null against null falls through to the
        // string kind.
        if(isBoolean(left) || isBoolean(right))
            return KIND_INTEGER; // 2
        if(isObject(left) || isObject(right))
            return KIND_OBJECT; // 4
        if(isDecimal(left) || isDecimal(right))
            return KIND_DECIMAL; // 3
        if(isInteger(left) || isInteger(right))
            return KIND_INTEGER; // 2
        else
            return KIND_STRING; // 1
    }


    /**
     * Only these four boxed types count. Other Number types, such as BigInteger or BigDecimal,
     * fall to the string kind unless the other side decides the kind.
     */
    private static boolean isInteger(Object obj)
    {
        return (obj instanceof Long) || (obj instanceof Integer) || (obj instanceof Short) || (obj instanceof Byte);
    }


    private static boolean isDecimal(Object obj)
    {
        return (obj instanceof Double) || (obj instanceof Float);
    }


    private static boolean isObject(Object obj)
    {
        return obj instanceof DateTimeValue;
    }


    private static boolean isBoolean(Object obj)
    {
        return obj instanceof Boolean;
    }


    /**
     * A null right side is never equal, even to a null left side, so use IS for null tests.
     * Strings are compared with StringUtils2.equalsString after conversion, and numbers with == on
     * the converted long or double.
     */
    private static boolean equalTo(Object left, Object right)
        throws Exception
    {
        int kind = commonKind(left, right);
        if(kind == KIND_STRING)// 1
        {
            if(right == null)
                return false;
            else
                return StringUtils2.equalsString(converter.convert(left, ""), converter.convert(right, ""));
        }
        if(kind == KIND_INTEGER) // 2
        {
            if(right == null)
                return false;
            else
                return converter.convert(left, 0L) == converter.convert(right, 0L);
        }
        if(kind == KIND_DECIMAL) // 3
        {
            if(right == null)
                return false;
            else
                return converter.convert(left, 0.0D) == converter.convert(right, 0.0D);
        }
        if(kind == KIND_OBJECT)
        {
            if(right == null)
                return false;
            // If either side converts to null, the result is false rather than an exception.
            DateTimeValue oleft = converter.convert(left, (DateTimeValue)null);
            DateTimeValue oright = converter.convert(right, (DateTimeValue)null);
            if(oleft == null || oright == null)
                return false;
            else
                return oleft.getTicks() == oright.getTicks();
        } else
        {
            return left == right;
        }
    }


    private static boolean greaterThan(Object left, Object right, boolean canequal)
        throws Exception
    {
        int kind = commonKind(left, right);
        // Strings are ordered by String.compareTo, which compares character by character and is
        // case-sensitive. So "10" is less than "9" when both are strings, while a number on either
        // side switches to numeric order.
        if(kind == KIND_STRING)// 1
        {
            if(right == null)
                return false;
            String sleft = converter.convert(left, "");
            String sright = converter.convert(right, "");
            return canequal ? sleft.compareTo(sright) >= 0 : sleft.compareTo(sright) > 0;
        }
        if(kind == KIND_INTEGER) // 2
        {
            if(right == null)
                return false;
            long ileft = converter.convert(left, 0L);
            long iright = converter.convert(right, 0L);
            return canequal ? ileft >= iright : ileft > iright;
        }
        if(kind == KIND_DECIMAL) // 3
        {
            if(right == null)
                return false;
            double dleft = converter.convert(left, 0.0D);
            double dright = converter.convert(right, 0.0D);
            return canequal ? dleft >= dright : dleft > dright;
        }
        // Null sides are handled here through conversion: a side that converts to null makes the
        // result false.
        if(kind == KIND_OBJECT)
        {
            DateTimeValue dleft = converter.convert(left, (DateTimeValue)null);
            DateTimeValue dright = converter.convert(right, (DateTimeValue)null);
            if(dleft == null || dright == null)
                return false;
            long ileft = dleft.getTicks();
            long iright = dright.getTicks();
            return canequal ? ileft >= iright : ileft > iright;
        } else
        {
            return false;
        }
    }


    /**
     * Mirrors greaterThan with the comparisons reversed, and canequal adds equality in the same
     * way.
     */
    private static boolean lessThan(Object left, Object right, boolean canequal)
        throws Exception
    {
        int kind = commonKind(left, right);
        if(kind == KIND_STRING)// 1
        {
            if(right == null)
                return false;
            String sleft = converter.convert(left, "");
            String sright = converter.convert(right, "");
            return canequal ? sleft.compareTo(sright) <= 0 : sleft.compareTo(sright) < 0;
        }
        if(kind == KIND_INTEGER) // 2
        {
            if(right == null)
                return false;
            long ileft = converter.convert(left, 0L);
            long iright = converter.convert(right, 0L);
            return canequal ? ileft <= iright : ileft < iright;
        }
        if(kind == KIND_DECIMAL) // 3
        {
            if(right == null)
                return false;
            double dleft = converter.convert(left, 0.0D);
            double dright = converter.convert(right, 0.0D);
            return canequal ? dleft <= dright : dleft < dright;
        }
        if(kind == KIND_OBJECT)
        {
            DateTimeValue dleft = converter.convert(left, (DateTimeValue)null);
            DateTimeValue dright = converter.convert(right, (DateTimeValue)null);
            if(dleft == null || dright == null)
                return false;
            long ileft = dleft.getTicks();
            long iright = dright.getTicks();
            return canequal ? ileft <= iright : ileft < iright;
        } else
        {
            return false;
        }
    }


    /**
     * Applies only when neither side is a number, boolean or date. For example, Integer 123
     * CONTAINS "2" is false, because the kind becomes integer.
     */
    private static boolean containsString(Object left, Object right)
        throws Exception
    {
        if(commonKind(left, right) == KIND_STRING)//1
            return converter.convert(left, "").contains(converter.convert(right, ""));
        else
            return false;
    }


    /**
     * The right side is turned into a pattern by StringUtils2.toLikePattern and matched ignoring
     * case. Non-string kinds give false, as with CONTAINS.
     */
    private static boolean matchesLike(Object left, Object right)
        throws Exception
    {
        if(commonKind(left, right) == KIND_STRING)//1
            return WildcardMatcher3.matchIgnoreCase(converter.convert(left, ""), StringUtils2.toLikePattern(converter.convert(right, "")));
        else
            return false;
    }


    /**
     * The right side must be an Object[]. A collection or a single value gives false, which makes
     * NOT_IN true. Each element is tested with equalTo, so a null element never matches.
     */
    private static boolean isIn(Object left, Object right)
        throws Exception
    {
        if(right instanceof Object[])
        {
            Object vals[] = (Object[])right;
            for(int idx = 0; idx < vals.length; idx++)
            {
                Object test = vals[idx];
                if(equalTo(left, test))
                    return true;
            }

        }
        return false;
    }


    /**
     * A null right side tests whether left is null, and a Boolean right side compares both sides
     * as booleans. Any other right side, such as the string "true", gives false.
     */
    private static boolean isSame(Object left, Object right)
        throws Exception
    {
        if(right == null)
            return left == null;
        if(right instanceof Boolean)
            return converter.convert(left, false) == converter.convert(right, false);
        else
            return false;
    }
}
