/*
 * Streams records and errors as a JSON document of the form {"items":[{...},{...}]}, wrapped in
 * parentheses when the "addparen" option is present. beginResponse writes the opening and sets a
 * Content-Disposition header, but only when the jsonp value is not true. writeRecord and
 * writeError each append one object, and endResponse closes the array and the object. After each
 * of these three steps, loadColumnInfo sends the buffered text to the response stream as UTF-8 and
 * empties the buffer, so the opening is sent together with the first object.
 */
package WelveVex;

import java.util.Vector;

public class JsonResponseWriter extends AbstractODataWriter {

    public static final String CONTENT_TYPE = "application/json;charset=utf-8";
    /**
     * Set when the options contain "ex_non_rss"; writeColumns then skips columns whose parsed
     * prefix is "rss".
     */
    private boolean excludeRss=false;
    /**
     * Empty before the first object and ",\n" afterwards, so objects are joined by commas without
     * a leading comma.
     */
    private String separator = "";
    private Vector columnNames2;
    protected StringBuffer output = new StringBuffer();

    /**
     * Takes the column list from getColumns when selectEnabled is set, and otherwise takes every
     * name in the descriptor. Names that fail to parse are skipped. When selectedColumns is
     * non-empty, a column is kept only if its name is in it or "*" is.
     */
    private void writeColumns(Appender descriptor) throws DatabaseException {
        boolean firstCol = true;
        if (selectEnabled)
            columnNames2 = getColumns();
        else
            columnNames2 = descriptor.getNames((String) null, false);
        for (int i = 0; i < columnNames2.size(); i++) {
            String nameAndIds = (String) columnNames2.elementAt(i);
            QueryParams colNameAndType = Utils.parseItemName(nameAndIds);
            if (colNameAndType == null)
                continue;
            if(colNameAndType.prefix!=null && colNameAndType.prefix.equals("rss") && excludeRss)
                continue;
            if (selectedColumns.size() > 0 && 
                 !selectedColumns.containsKey(colNameAndType.name) && 
                 !selectedColumns.containsKey("*"))
                continue;
            if (!firstCol)
                output.append(",");
            else
                firstCol = false;
            // The key is the display name from getColumnName, or the raw column name when that
            // display name is empty.
            output.append("\"" + escapeJson(StringUtil2.ifEmpty(getColumnName(colNameAndType.name), nameAndIds)) + "\":");
            // Every value is written as a JSON string. One value gives "col":"a", two give
            // "col":["a","b"], and an empty list gives "col":[].
            Vector columnValues = descriptor.getValues(nameAndIds, true);
            if (columnValues == null)
                output.append("null");
            else if (columnValues.size() == 1)
                output.append("\"" + escapeJson((String) columnValues.elementAt(0)) + "\"");
            else {
                output.append("[");
                for (int j = 0; j < columnValues.size(); j++) {
                    if (j != 0)
                        output.append(",");
                    output.append("\"" + escapeJson((String) columnValues.elementAt(j)) + "\"");
                }
                output.append("]");
            }
        }
    }

    @Override
    public void writeRecord(ScriptExecutionContext context, Appender descriptor) throws DatabaseException {
        output.append(separator + "{");
        writeColumns(descriptor);
        output.append("}");
        separator = ",\n";
        // Each record is sent to the response as soon as it is built instead of building up in
        // memory.
        loadColumnInfo(context);
    }

    @Override
    public void endResponse(ScriptExecutionContext context)
            throws DatabaseException {
        // Must match beginResponse, which opens with "({" under the same option.
        if (Utils.containsLogText("addparen", context.options))
            output.append("]})");
        else
            output.append("]}");
        loadColumnInfo(context);
    }

    
    /**
     * Whether or not a response stream exists, the buffer is cleared, so text written with no
     * stream is dropped. Any failure during encoding or writing is rethrown as a
     * DatabaseException.
     */
    protected void loadColumnInfo(ScriptRunContext context) throws DatabaseException {
        try {
            byte[] data = ByteStrings.getUtf8Bytes(output.toString());
            if (context.responseStream != null) {
                context.responseStream.write(data);
                context.responseStream.flush();
            }
            output.setLength(0);
        } catch (Exception xex) {
            throw new DatabaseException("rsb:json_repsonse", 
                "Unable to write JSON to the response." + 
                    "The write failed because of the following error." + SqlException2.messageOf(xex));
        }
    }
    

    @Override
    public void writeError(ScriptExecutionContext context,
            DatabaseException ne)
            throws DatabaseException {
        // Writes the error as an object with rsb:ecode and rsb:emessage; rsb:edetails is added
        // only when the full message is not empty.
        output.append(separator + "{");
        output.append("\"" + escapeJson("rsb:ecode") + "\":\"" + escapeJson(ne.getSqlState()) + "\",");
        output.append("\"" + escapeJson("rsb:emessage") + "\":\"" + escapeJson(StringUtil2.getMessage(ne)) + "\"");
        if (!StringUtils2.isNullOrEmpty(ne.getFullMessage()))
            output.append(",\"" + escapeJson("rsb:edetails") + "\":\"" + escapeJson(ne.getFullMessage()) + "\"");
        output.append("}");
        separator = ",\n";
        loadColumnInfo(context);
    }

    protected String escapeJson(String input) {
        if ((input == null) || (input.length() <= 0))
            return "";
        // Starts at 0, so the first character never counts as following a '<'.
        char current = 0;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char prev = current;
            current = input.charAt(i);
            switch (current) {
                case '"':
                case '\\':
                    result.append('\\').append(current);
                    break;
                case '/':
                    // escape "</" so the output is safe inside HTML script blocks
                    if (prev == '<')
                        result.append('\\');
                    result.append(current);
                    break;
                case '\b':
                    result.append("\\b");
                    break;
                case '\f':
                    result.append("\\f");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                default:
                    if (current < 32 || (current >= 128 && current < 160)
                            || (current >= '\u2000' && current < '\u2100')) {
                        String hexStr = "000" + StringUtils2.toHex(ByteStrings.toBytes(current, 4));
                        // Prepending "000" and keeping the last four characters pads a short hex
                        // string to exactly four digits.
                        result.append("\\u" + hexStr.substring(hexStr.length() - 4));
                    } else {
                        result.append(current);
                    }
            }
        }
        return result.toString();
    }

    @Override
    public void beginResponse(ScriptExecutionContext context) throws DatabaseException {
        // When jsonp is true, only the base setup runs: no header, and no opening brace or array
        // name.
        if (StringUtil2.toBoolean(context.getDataItem().getValue("jsonp"), false)) {
            super.beginResponse(context);
        } else {
            super.beginResponse(context);
            if(Utils.containsLogText("ex_non_rss", context.options))
                this.excludeRss = true;
            String fileName = "rssbus.json";
            String odataTitle = context.getDataItem().getValue("rss:title");
            if (odataTitle != null)
                fileName = odataTitle.replaceAll("[\\x00-\\x1f\\x7f]", "") + ".json";
            if (context.getItemOrNull("_httpheaders") != null)
                context.getItemOrNull("_httpheaders").setHeader("Content-Disposition", "attachment; filename=" + fileName);
            String arrayName = context.getDataItem().getValue("odata:jsonarrayname");
            if (StringUtil2.isNullOrEmpty(arrayName))
                arrayName = "items";
            // The array name is escaped because it is placed inside quotes as a JSON key.
            arrayName = escapeJson(arrayName);
            if (Utils.containsLogText("addparen", context.options))
                output.append("({\"" + arrayName + "\":[");
            else
                output.append("{\"" + arrayName + "\":[");
        }
    }
}
