/*
 * Formats an attribute value, read as a file path, as that file's last modification time;
 * describe() builds the markup that documents the formatter, and formatSingle() converts one
 * value.
 */
package WelveVex;

import java.io.File;
import java.util.Date;

public class FileModifiedTimeFunction2 extends FunctionBase3 implements Function2 {

    @Override
    public String describe() {
        StringBuilder sbResp = new StringBuilder();
        sbResp.append("<rsb:info title='[rss:attr | ").append(StringUtil2.getFormatterName(this)).append("()]'");
        sbResp.append(" desc='Returns the last modification time of the file represented by the attribute value.'>");

        sbResp.append("<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />");

        sbResp.append("<output desc='The last modification time of a file.'/>");

        sbResp.append("</rsb:info>");
        return sbResp.toString();
    }

    @Override
    public String formatSingle(String value, String[] modifierArgs) throws DatabaseException {
        // Null or empty input returns an empty string before any file is touched.
        if (StringUtil2.isNullOrEmpty(value)) {
            return "";
        }
        File fl = new File(value);
        // File.lastModified() returns 0 for a missing or unreadable path, so such a value formats
        // as the 1970 epoch instead of failing.
        return new DateTimeValue(new Date(fl.lastModified())).format("s");
    }

}
