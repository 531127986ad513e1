/*
 * Formats a number as text within a target width. The first argument is the number, the optional
 * second is the total width (default 10), and the optional third is the number of fraction digits,
 * capped at 16. A negative sign takes one place of the width. If the integer digits do not fit,
 * the result is a row of asterisks. Fraction digits are added only when at least two places remain
 * after the integer part.
 */
package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberToStringFunction extends BaseFunction {
   public NumberToStringFunction() {
      super("STR", 12, 1, 3);
   }

   @Override
   public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
      this.checkArgumentCount(args);

      double number;
      // Any failure converting the first argument is replaced by one user-facing error.
      try {
         number = this.registry.toDouble(args[0], 0.0D);
      } catch (Exception e) {
         throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must provide a number to convert."), new Object[0]);
      }

      int length = 10;
      if (args.length > 1) {
         length = this.registry.toInt(args[1], 0);
         if (length < 0) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must specify a positive number for the length."), new Object[0]);
         }
      }

      // A width of 0 yields null rather than an empty string.
      if (length == 0) {
         return null;
      } else {
         // -1 means no third argument was given, which leads to the integer-only return below, as
         // an explicit 0 does.
         int decimals = -1;
         if (args.length > 2) {
            decimals = this.registry.toInt(args[2], 0);
            if (decimals < 0) {
               throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must provide a positive number for the decimal parameter."), new Object[0]);
            }

            if (decimals > 16) {
               decimals = 16;
            }
         }

         String sign = "";
         if (number < 0.0D) {
            sign = "-";
            number = Math.abs(number);
            // The sign uses one place of the width: STR(-5, 1) leaves width 0, "5" does not fit,
            // and the star loop runs zero times, so an empty string is returned.
            --length;
         }

         long integerPart = toLongValue(Math.floor(number));
         String text;
         if (formatLong(integerPart).length() > length) {
            // the integer part does not fit: fill the whole width with stars
            text = "";

            // The star count is the width after the sign reduction, and no sign is added:
            // STR(-12345, 4) gives "***".
            while(length-- > 0) {
               text = text + "*";
            }

            return text;
         } else {
            text = formatLong(integerPart);
            int remaining = length - text.length();
            if (decimals <= 0) {
               return sign + text;
            } else if (remaining <= 1) {
               return sign + text;
            } else {
               // One place goes to the decimal point. For STR(-12.345, 7, 2): width 6 after the
               // sign, "12" leaves 4, minus the point leaves 3, min(3, 2) = 2 digits, giving
               // "-12.35".
               --remaining;
               int fractionDigits = Math.min(remaining, decimals);
               // round the whole value from its decimal form so a carry reaches the integer part
               return sign + BigDecimal.valueOf(number).setScale(fractionDigits, RoundingMode.HALF_UP).toPlainString();
            }
         }
      }
   }

   private static long toLongValue(double value) {
      return (new Double(value)).longValue();
   }

   private static String formatLong(long value) {
      return "" + value;
   }
}
