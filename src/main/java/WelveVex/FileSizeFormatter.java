/*
 * Turns a byte count given as text into a readable size, scaled by powers of 1024 into GB, MB, KB
 * or plain bytes. describe() returns the markup that documents its one optional argument.
 */
package WelveVex;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizeFormatter extends AttributeFormatter2 implements Function2 {
    public String describe() {
        return "<rsb:info title='[rss:attr | " + StringUtil2.getClassName(this) + "([bytes])]' " +
                "desc='Returns a readable, formatted size.'>" +
                "  <input name='bytes' desc='The optional size in bytes.'/>" +
                "  <output desc='The formatted size.'/>" +
                "</rsb:info>";
    }

    /**
     * Input is parsed as a double, so decimal and exponent forms are accepted; unparsable input
     * becomes a DatabaseException.
     */
    public String formatSingle(String input, String[] args) throws DatabaseException {
        String result = "";
        try {
            double val = Double.parseDouble(input);
            // Thresholds are 2^30, 2^20 and 2^10. For example, "1536" is below 1048576 but at
            // least 1024, so it becomes 1536 / 1024 = 1.5, giving "1.5 KB".
            if (val >= 0x40000000) {
                //GB
                NumberFormat formatter = new DecimalFormat("##.##");
                result = formatter.format((val / 1073741824)) + " GB";
            } else if (val >= 0x100000) {
                //MB
                NumberFormat formatter = new DecimalFormat("##.##");
                result = formatter.format((val / 1048576)) + " MB";
            } else if (val >= 0x400) {
                //KB
                NumberFormat formatter = new DecimalFormat("##.##");
                result = formatter.format((val / 1024)) + " KB";
            } else {
                //Bytes
                NumberFormat formatter = new DecimalFormat("##");
                // Values under 1024, negatives included, land here. The "##" pattern drops the
                // fraction, so "512.7" prints as "513 Bytes".
                result = formatter.format(val) + " Bytes";
            }

        } catch (Exception ex) {
            // Both an unparsable string and a null input end here, and the parser's message is
            // passed on.
            throw new DatabaseException("GetFileSize", ex.getMessage());
        }

        return result;
    }
}
