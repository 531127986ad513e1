/*
 * Formatter that returns a substring counted from the right end of the value.
 */
package WelveVex;

public class SubstringFunction4 extends AttributeFormatter2 implements ConfigResolver {
   @Override
   public String getDescription() {
      return "<rsb:info title=\'[rss:attr | substring(integer_index[, integer_length])]\' desc=\'Returns a substring of the attribute value; starts at the index specified by the parameter and counts to the right.\'><ns prefix=String         name=http://www.feedhub.example/formatters/string /><input name=\'index\' desc=\'The zero-based index at which the substring starts from the right.\' required=\'true\' /><input name=\'length\' desc=\'The optional length of characters from the start index. The substring to the end is returned if length is not specified.\'/><output desc=\'The substring.\'/></rsb:info>";
   }

   /**
    * The index counts from the right end, and an index below zero or at least the length returns
    * the value unchanged. Without a length, everything left of the index is returned: "abcdef"
    * with index 2 gives "abcd". With length 3 and index 1, end = min(6, 4) = 4, and substring(2,
    * 5) gives "cde". Unparsable arguments fall back to index 0 and no length.
    */
   @Override
   public String formatSingle(String value, String[] args) throws DatabaseException {
      if(args.length < 1) {
         throw new DatabaseException(StringUtils2.nameOf(this), "You must set one parameter.");
      } else {
         int index = StringUtils2.parseIntOr(args[0], 0);
         int length = args.length > 1?StringUtils2.parseIntOr(args[1], -1):-1;
         if(index < 0 || value.length() <= index) {
            return value;
         } else {
            if(length < 0) {
               value = value.substring(0, value.length() - index);
            } else {
               int end = Math.min(value.length(), index + length);
               value = value.substring(value.length() - end, value.length() - index);
            }

            return value;
         }
      }
   }
}
