/*
 * Holds a decimal as the digits of an unscaled BigInteger, a power-of-ten scale and a separate
 * sign flag, so the value is unscaled times ten to the scale with the sign applied afterwards: 123
 * with scale 2 is 12300 and with scale -2 is 1.23. format renders it in exponent, plain or
 * scientific notation, and toString uses the exponent form. toBigDecimal either parses that form
 * directly or, when getPrecision reports more digits than requested, first builds a truncated
 * plain string.
 */
package WelveVex;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DecimalNumber {
    /**
     * Any mode other than plain or scientific selects the exponent form.
     */
    public static int MODE_DEFAULT = 0, MODE_PLAIN = 1, MODE_SCIENTIFIC = 2;

    private BigInteger unscaled;
    private int scale;
    /**
     * The sign is kept apart from the digits; every format branch prepends the minus itself.
     */
    private boolean positive;

    public DecimalNumber(String unscaled, int scale, boolean positive) {
        this(new BigInteger(unscaled), scale, positive);
    }

    /**
     * Instantiates a <tt>DecimalNumber</tt>
     *
     * @param unscaled an unscaled integer
     * @param scale    a scale
     * @param positive a sign
     */
    public DecimalNumber(BigInteger unscaled, int scale, boolean positive) {
        this.unscaled = unscaled;
        this.scale = scale;
        this.positive = positive;
    }

    /**
     * @return the scale of this <tt>DecimalNumber</tt>
     */
    public int getScale() {
        return scale;
    }

    /**
     * @return the precision of this <tt>DecimalNumber</tt>
     */
    public int getPrecision() {
        // Examples: 123 with scale 2 gives 5 (12300), with scale -5 gives 5 (0.00123, counted from
        // the point), with scale -2 gives 3.
        int unscaledOriginalPrecision = unscaled.toString().length();
        if (scale < 0) {
            if (-scale > unscaledOriginalPrecision) {
                return -scale;
            } else {
                return unscaledOriginalPrecision;
            }
        } else {
            return unscaledOriginalPrecision + scale;
        }
    }

    /**
     * @return the sign of this <tt>DecimalNumber</tt>
     */
    public boolean isPositive() {
        return positive;
    }

    /**
     * @param singificantDigits a number of significant digits
     * @return the value of this <tt>DecimalNumber</tt> as a new instance of
     * <tt>BigDecimal</tt> with the specified number of significant digits
     */
    public BigDecimal toBigDecimal(int singificantDigits) {
        // Zero or a negative count of digits yields zero.
        if (singificantDigits <= 0)
            return BigDecimal.valueOf(0);

        if (getPrecision() > singificantDigits) {
            String unscaledString = unscaled.toString();
            int precision = unscaledString.length();
            // actualScale is the count of digits left of the point; zero or less means that many
            // zeros follow the point before the digits start.
            int actualScale = precision + getScale();
            String whole;
            String fraction;
            // Example: 123 with scale -5 gives actualScale -2; asking for 3 digits reaches the
            // last branch, fraction "00" plus "1", so 0.001, because leading zeros count toward
            // the digits requested.
            if (actualScale <= 0) {
                whole = "0";
                if (singificantDigits <= -actualScale) {
                    fraction = "0";
                } else if (singificantDigits >= unscaledString.length() + (-actualScale)) {
                    fraction = repeatZeros(-actualScale) + unscaledString;
                } else {
                    fraction = repeatZeros(-actualScale) + unscaledString.substring(0, singificantDigits - (-actualScale));
                }
            } else if (actualScale >= unscaledString.length()) {
                fraction = "0";
                if (singificantDigits <= unscaledString.length()) {
                    whole = (unscaledString.length() == singificantDigits ? unscaledString : unscaledString.substring(0, singificantDigits))
                            + repeatZeros(actualScale - singificantDigits);
                } else if (singificantDigits >= actualScale) {
                    whole = actualScale == unscaledString.length() ? unscaledString :
                            unscaledString + repeatZeros(actualScale - unscaledString.length());
                } else {
                    whole = unscaledString + repeatZeros(actualScale - unscaledString.length());
                }
            } else {
                // Example: 12345 with scale -2 (123.45) and 4 digits gives actualScale 3, whole
                // "123" and fraction "4", so 123.4; extra digits are dropped, not rounded.
                if (singificantDigits <= actualScale) {
                    whole = unscaledString.substring(0, actualScale == singificantDigits ? actualScale : singificantDigits)
                            + repeatZeros(actualScale - singificantDigits);
                    fraction = "0";
                } else if (singificantDigits >= unscaledString.length()) {
                    whole = unscaledString.substring(0, actualScale);
                    fraction = unscaledString.substring(actualScale, unscaledString.length());
                } else {
                    whole = unscaledString.substring(0, actualScale);
                    fraction = unscaledString.substring(actualScale, singificantDigits);
                }
            }
            String fullString = (isPositive() ? "" : "-") + whole + "." + fraction;
            return new BigDecimal(fullString);
        } else {
            // The exponent form, such as "12345E-2", is accepted by the BigDecimal(String)
            // constructor.
            String fullString = toString();
            return new BigDecimal(fullString);
        }
    }

    /**
     * Formats the decimal number
     *
     * @param mode a formatting mode (default, plain or scientific)
     * @return the formatted string
     */
    public String format(int mode) {
        String unscaledString = unscaled.toString();
        if (mode == MODE_PLAIN) {
            int actualScale = scale;
            // Trailing zeros move into the scale, so "1200" with scale 0 becomes "12" with scale 2
            // and is rendered as 1200 again.
            int decreaseScale = countTrailingZeros(unscaledString);
            if (decreaseScale > 0) {
                unscaledString = unscaledString.substring(0, unscaledString.length() - decreaseScale);
                actualScale += decreaseScale;
            }
            StringBuilder sb = new StringBuilder();
            if (actualScale == 0) {
                if (!positive)
                    sb.append("-");
                sb.append(unscaledString);
            } else if (actualScale > 0) {
                if (!positive)
                    sb.append("-");
                sb.append(unscaledString);
                sb.append(repeatZeros(actualScale));
            } else {
                // left is the count of digits before the point: 12345 with scale -2 gives 3 and
                // "123.45", scale -5 gives 0 and "0.12345", scale -7 gives -2 and "0.0012345".
                int left = unscaledString.length() - (-actualScale);
                if (left == 0) {
                    sb.insert(0, "0.");
                    sb.append(unscaledString);
                } else if (left > 0) {
                    sb.append(unscaledString);
                    sb.insert(left, ".");
                } else {
                    sb.append(unscaledString);
                    sb.insert(0, repeatZeros(-left));
                    sb.insert(0, "0.");
                }
                if (!positive)
                    sb.insert(0, "-");
            }
            return sb.toString();
        } else if (mode == MODE_SCIENTIFIC) {
            int actualScale = scale;
            int decreaseScale = countTrailingZeros(unscaledString);
            if (decreaseScale > 0) {
                unscaledString = unscaledString.substring(0, unscaledString.length() - decreaseScale);
                actualScale += decreaseScale;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(unscaledString);
            // One digit goes before the point and a single digit gets ".0"; the exponent is digit
            // count minus one plus scale and is omitted when zero: 12345 with scale -2 gives
            // "1.2345E+2", 5 with scale -3 gives "5.0E-3", 12 with scale -1 gives "1.2".
            sb.insert(1, ".");
            if (unscaledString.length() == 1) {
                sb.append("0");
            }
            if (actualScale >= 0) {
                int moveLeft = unscaledString.length() - 1 + actualScale;
                if (moveLeft > 0) {
                    sb.append("E+");
                    sb.append(moveLeft);
                }
            } else {
                int moveLeft = unscaledString.length() - 1 - (-actualScale);
                if (moveLeft > 0) {
                    sb.append("E+");
                    sb.append(moveLeft);
                } else if (moveLeft < 0) {
                    sb.append("E-");
                    sb.append(-moveLeft);
                }
            }
            if (!positive)
                sb.insert(0, "-");
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            if (!positive)
                sb.append("-");
            sb.append(unscaledString);
            // Produces forms such as "12345E-2" or "-7E+3", and just the digits when the scale is
            // zero.
            if (scale != 0) {
                if (scale > 0) {
                    sb.append("E+");
                    sb.append(scale);
                } else {
                    sb.append("E-");
                    sb.append(-scale);
                }
            }
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        return format(MODE_DEFAULT);
    }

    private String repeatZeros(int times) {
        StringBuilder sb = new StringBuilder();
        // A count of zero or less yields an empty string.
        while (times-- > 0) {
            sb.append('0');
        }
        return sb.toString();
    }

    private int countTrailingZeros(String strNumber) {
        int charCount = 0;
        // The loop stops before index 1, so the first two characters are never counted: "1000"
        // gives 2, "100" gives 1, "10" gives 0.
        for (int i = strNumber.length() - 1; i > 1 && strNumber.charAt(i) == '0'; i--) {
            charCount++;
        }
        return charCount;
    }
}
