/*
 * Formatter function that reports whether a file exists at the given path. It returns the caller's
 * ifexist or ifnotexist string, or true and false when those arguments are absent.
 */
package WelveVex;

public class FileExistsFormatter extends AttributeFormatter2 implements Function2 {

    @Override
    public String getDocumentation() {
        return "<rsb:info title='[rss:attr | fileexists([ifexist][, ifnotexist])]' " +
            "desc='Returns true (or ifexist) if the file exists, false (or ifnotexist) otherwise.'>" +
            "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
            "<input name='ifexist' desc='The optional value returned if the file exists.' default= 'true' />" +
            "<input name='ifnotexist' desc='The optional value returned if the file does not exist.' default= 'false' />" +
            "<output desc='The string true/false or ifexist/ifnotexist as described.'/>" +
            "</rsb:info>";
    }


    @Override
    public String formatSingle(String path, String[] args) throws DatabaseException {
        // Example: with args yes and no, an existing file gives yes and a missing one gives no. A
        // blank path never reaches the existence check and also gives the second value.
        String value = "true";
        if (args != null && args.length > 0) {
            value = args[0];
        }
        String nonexistvalue = "false";
        if (args != null && args.length > 1) {
            nonexistvalue = args[1];
        }
        if (!StringUtils2.isBlank(path)) {
            if (StringUtils2.fileExists(path)) {
                return value;
            }
        }
        return nonexistvalue;
    }

}
