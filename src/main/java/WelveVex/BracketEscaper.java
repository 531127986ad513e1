/*
 * Rewrites the bracket characters of a string in one pass, reading each character together with
 * the next one and tracking how deep doubled brackets are nested.
 */
package WelveVex;

class BracketEscaper {
   // Collapses doubled brackets (keeping nested ones doubled) and escapes single brackets with a backslash.
   static String escapeBrackets(String value) {
      int index = 0;
      int depth = 0;

      String result;
      char current;
      for(result = ""; index < value.length() - 1; ++index) {
         current = value.charAt(index);
         char next = value.charAt(index + 1);
         if (current == '[') {
            if (next == '[') {
               result = result + next;
               // Example: "[[x]]" gives "[x]", while "[[[[x]]]]" gives "[[[x]]]" because the inner
               // pair, met at depth 1, is written twice.
               if (depth++ != 0) {
                  result = result + next;
               }

               ++index;
            } else {
               result = result + "\\";
               result = result + current;
            }
         } else if (current == ']') {
            if (next == ']') {
               result = result + next;
               if (depth-- != 1) {
                  result = result + next;
               }

               ++index;
            } else {
               result = result + "\\";
               result = result + current;
            }
         } else {
            result = result + current;
         }
      }

      // The loop stops before the last character, which is copied as is unless the final pair
      // already consumed it.
      if (index == value.length() - 1) {
         result = result + value.charAt(value.length() - 1);
      }

      return result;
   }
}
