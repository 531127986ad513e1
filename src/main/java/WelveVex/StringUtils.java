/*
 * Null-tolerant string comparison helpers; a null on either side always compares as -1.
 */
package WelveVex;

public class StringUtils
{
   public static int compareIgnoreCase(String a, String b)
   {
      // A null on either side gives -1, including when both are null, so equalsIgnoreCase(null,
      // null) returns false.
      return a == null ? -1 :
          (b == null ? -1 : String.CASE_INSENSITIVE_ORDER.compare(a, b));
   }

   public static int compareNullSafe(String a, String b)
   {
      return a == null ? -1 : (b == null ? -1 : a.compareTo(b));
   }

   public static boolean equalsIgnoreCase(String a, String b)
   {
      return compareIgnoreCase(a, b) == 0;
   }

   /**
    * Treats null and "" the same way.
    */
   public static boolean isEmpty(String value)
   {
      return value == null || value.length() == 0;
   }
}
