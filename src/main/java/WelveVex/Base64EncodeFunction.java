package WelveVex;

/**
 * Converts a string to a Base 64 encoded string.
 */
public class Base64EncodeFunction extends AttributeFormatter2 implements Function2 {
    
    /**
     * The Base64Encode describe method.
     * @return A XML describing this function.
     */
    @Override
    public String describe() {
        return "<rsb:info title = '[rss:attr | base64encode()]' desc='Converts the attribute value to a base 64 encoded string.'><ns prefix=String         name=http://www.formatlib.example/formatters/string /><output desc='The result of base 64 encoding.'/></rsb:info>";
    }
    
    /**
     * The Base64Encode formatSingle method.  This method will take the submitted string parameter and return the string as
     * a base 64 encoded string.
     * @return A single string of the value supplied as a base 64 encoded string.
     */
    @Override
    public String formatSingle(String str, String[] args) throws DatabaseException {
        // Null and empty input both give an empty string rather than an error.
        if (StringUtils2.isNullOrEmpty(str)) {
            return "";
        }
        return StringUtils2.base64Encode(str);
    }
}
