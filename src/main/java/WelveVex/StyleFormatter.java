/*
 * Wraps an attribute's string in an HTML span carrying a caller-supplied style, and describes that
 * one required parameter in its getXmlInfo metadata.
 */
package WelveVex;

public class StyleFormatter extends AttributeFormatter2 implements ConfigResolver {
   @Override
   public String getXmlInfo() {
      return "<rsb:info title='[rss:attr | " + StringUtils2.getClassName((Object) this) + "(style)]' desc='Adds style to the string represented by the attribute value.'>" + "<ns prefix=HTML             name=http://www.formatters.example/formatters/html />" + "<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' /><output desc='The string after the style was added.' />" + "</rsb:info>";
   }

   @Override
   public String formatSingle(String in, String[] args) throws DatabaseException {
      // Only args[0] is used and extra arguments are ignored: "Hi" with "color:red" gives <span
      // style="color:red">Hi</span>.
      if (args.length < 1) {
         throw new DatabaseException(StringUtils2.getClassName((Object) this), "You must set one parameter.");
      } else {
         // Neither the style nor the input is escaped; the style is quoted so spaces stay
         // within the attribute.
         return "<span style=\"" + args[0] + "\">" + in + "</span>";
      }
   }
}
