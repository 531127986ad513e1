/*
 * Streams a row set to the response as comma- or tab-separated text, one record at a time.
 * beginResponse must run first: it picks the delimiter and download file name from the charset and
 * log-text options, and it can fix the column list. The first writeRecord builds the header row.
 * That step also fills headerColumns, the ordered list that every later row reads its cells from.
 * Each record and each error is appended to the buffer and flushed as UTF-8 straight away, so
 * endResponse has nothing left to write.
 */
package WelveVex;

import java.util.Vector;

/**
 *         CSV = Comma Separated Value
 */
public class CsvWriter extends AbstractODataWriter
{


    public final static String MIME_EXCEL = "application/vnd.ms-excel";
    public final static String MIME_TSV = "text/tsv";
    /**
     * beginResponse sets this to ',' for the csv format and to a tab for any other format;
     * escapeCsv quotes any cell that contains it.
     */
    private char delimiter = ',';
    private StringBuffer buffer = new StringBuffer();// output buffer
    private boolean excludeRss = false;
    /**
     * Stays null until beginResponse sets it from the columnnames option or the first header row
     * fills it in.
     */
    private Vector columns;                          // All column names
    /**
     * Null until the first record arrives; writeRecord uses this null state to tell that the
     * header has not been written yet.
     */
    private Vector headerColumns = null;                   // Columns written in the header row
    private String lineSeparator = "\r\n";
    /**
     * Counts the data rows written, so a line separator goes before every row except the first,
     * and before an error that follows any row.
     */
    private int rowCount = 0;

    /**
     * Also fills headerColumns, which decides the cells written by every later row; it must run
     * before the first buildRow.
     */
    private String buildHeaderRow(Appender rs) throws DatabaseException
    {
        StringBuilder sb = new StringBuilder();

        // A columnnames list from beginResponse takes precedence; otherwise the names come from
        // getColumns when select is enabled, or else from the row set itself.
        if (columns == null)
        {
            if (selectEnabled)
                columns = getColumns();
            else
                columns = rs.getColumnNames(null, false);
        }

        boolean firstCell = true;
        for (int c = 0; c < columns.size(); c++)
        {
            String field = (String)columns.elementAt(c);
            QueryParams fd = Utils.parseItemName(field);
            // A column is kept only when its name parses, it is not an rss-prefixed column while
            // excludeRss is on, and either no columns are selected, its name is selected, or '*'
            // is selected.
            if (fd != null &&
                    !(fd.prefix != null && fd.prefix.equals("rss") && excludeRss) &&
                    (selectedColumns.size() <= 0 || selectedColumns.containsKey(fd.name) || selectedColumns.containsKey("*")))
            {
                if (!firstCell)
                    sb.append(delimiter);
                else
                    firstCell = false;

                // The unparsed name is stored, because buildRow later uses it to read the values
                // from the row set.
                headerColumns.add(field);
                appendHeaderCell(sb, fd, c);
            }
        }
        // The header ends with its own separator, so the first data row needs none in front of it.
        sb.append(lineSeparator);

        return sb.toString();
    }

    private void appendHeaderCell(StringBuilder sb, QueryParams fd, int c)
    {
        String cellValue = fd.name;
        if (!singleEntity)
        {
            // For multi-entity output the name from getColumnName is preferred, with the parsed
            // name passed to coalesce as the fallback.
            String table = StringUtils2.coalesce(getColumnName(fd.name), cellValue);
            cellValue = table;
        }

        // Only the column at source index 0 is checked, so 'ID' or 'ID_ORDER' there becomes 'id'
        // or 'id_order'; the same names in other positions are left as they are.
        if (c == 0 && (cellValue.equals("ID") || cellValue.startsWith("ID_")))
        {
            cellValue = cellValue.toLowerCase();
        }

        sb.append(escapeCsv(cellValue));
    }

    private String buildRow(Appender rs) throws DatabaseException
    {
        StringBuilder buf = new StringBuilder();
        // Cells follow headerColumns exactly, so every row has as many cells as the header.
        for (int i = 0; i < headerColumns.size(); i++)
        {
            if (i != 0)
            {
                buf.append(delimiter);
            }
            buf.append(formatCell(rs, (String)headerColumns.elementAt(i)));
        }
        return buf.toString();
    }

    private String formatCell(Appender rs, String columnName) throws DatabaseException
    {
        String format = getColumnType(columnName);

        // A column with several values arrives here as one space-joined string.
        String s = joinValues(rs.getValues(columnName, true));

        // A format is applied only when both the column type and the value are non-empty.
        if (!Utils.isNullOrEmpty(format) && !Utils.isNullOrEmpty(s))
        {
            s = formatValue(s, format);
        }

        return escapeCsv(s);
    }

    /**
     * Wraps the value in double quotes when it contains the delimiter or a quote, doubles each
     * quote and drops every CR and LF, so a"b becomes "a""b". With a tab delimiter, a comma alone
     * does not cause quoting.
     */
    private String escapeCsv(String data)
    {
        String escapedString = "";
        boolean containsComma = false;
        boolean containsQuote = false;

        if (data.indexOf(delimiter) != -1)
            containsComma = true;
        if (data.indexOf('"') != -1)
            containsQuote = true;

        if (containsComma || containsQuote)
            escapedString += "\"";

        for (int i = 0; i < data.length(); i++)
        {
            char c = data.charAt(i);
            if (c == '"')
                escapedString += "\"\"";
            else if (c != '\r' && c != '\n')  // eliminate CR and LF
                escapedString += c;
        }

        if (containsComma || containsQuote)
            escapedString += "\"";

        return escapedString;
    }

    /**
     * Each record read from the rowset is appended here so we can write it.
     */
    @Override
    public void writeRecord(ScriptExecutionContext context, Appender rs) throws DatabaseException
    {
        // The separator goes before a row rather than after it, so the output never ends with a
        // line break.
        if (rowCount != 0)
            buffer.append(lineSeparator);

        if (headerColumns == null)
        {
            headerColumns = new Vector();
            buffer.append(buildHeaderRow(rs));
        }

        buffer.append(buildRow(rs));
        rowCount++;
        // Each record is flushed as soon as it is built, so nothing is held back for endResponse.
        flushBuffer(context);
    }

    /**
     * Records are written as they are appended, so nothing is left to do here.
     */
    @Override
    public void endResponse(ScriptExecutionContext context) throws DatabaseException
    {
    }

    protected void flushBuffer(ScriptExecutionContext context) throws DatabaseException
    {
        try
        {
            // The whole buffer is encoded as UTF-8 in one step before writing.
            byte[] bytes = ByteStrings.getUtf8Bytes(buffer.toString());

            // Without a response stream the text is dropped, because the buffer is still reset
            // below.
            if (context.responseStream != null)
            {
                context.responseStream.write(bytes);
                context.responseStream.flush();
            }

            buffer = new StringBuffer(); // reset buffer.
        }
        catch (Exception ex)
        {
            // Any write or encoding failure is rethrown as a DatabaseException that carries the
            // original message.
            throw new DatabaseException("rsb:console_repsonse",
                    "Unable to write csv/tsv to the response." +
                            "The write failed because of the following error." + SqlException2.messageOf(ex));
        }
    }

    /**
     * A null vector gives an empty string and a single value is returned as it is; several values
     * are joined with one space, so a, b, c gives "a b c".
     */
    private String joinValues(Vector vals)
    {
        String sv = "";
        if (vals != null)
        {
            if (vals.size() == 1)
            {
                sv = (String)vals.elementAt(0);
            }
            else
            {
                for (int i = 0; i < vals.size(); i++)
                {
                    if (i != 0)
                    {
                        sv += " ";
                    }
                    sv += (String)vals.elementAt(i);
                }
            }
        }
        return sv;
    }

    @Override
    public void writeError(ScriptExecutionContext context, DatabaseException ex) throws DatabaseException
    {
        if (rowCount != 0)
        {
            buffer.append(lineSeparator);
        }

        // An error is written as one line of two cells, the code and then the message, each
        // escaped the same way as data.
        buffer.append(escapeCsv("rsb:ecode:: " + ex.getSqlState()));
        buffer.append(delimiter);
        buffer.append(escapeCsv("rsb:emessage:: " + ex.getMessage()));
        flushBuffer(context);
    }

    @Override
    public void beginResponse(ScriptExecutionContext context) throws DatabaseException
    {
        super.beginResponse(context);

        String format = context.options.charset;

        // The ex_non_rss option turns on excludeRss, which drops rss-prefixed columns from the
        // header and therefore from every row.
        if (Utils.containsLogText("ex_non_rss", context.options))
            excludeRss = true;

        // Allow for a custom filename. &filename=filename.csv
        String newFilename = null;
        String table = null;
        if (Utils.containsLogText("filename", context.options))
        {
            String filter = context.options.logText;

            // The value starts one character past the option name, which skips its separator, and
            // runs to the next tab or to the end; filename=out.csv followed by a tab and more
            // options yields out.csv.
            int i = filter.indexOf("filename") + "filename".length() + 1;
            int j = filter.indexOf('\t', i);
            if (j > i)
                newFilename = filter.substring(i, j);
            else
                newFilename = filter.substring(i);
        }
        else
        {
            // The title of the data item is read only when no filename option was given.
            table = context.getDataItem().getProperty("rss:title");
        }

        // Any format other than csv is written as tab-separated.
        if (format.equals("csv"))
        {
            // The filename option comes first, then the title with a .csv extension, then the
            // default name.
            String fileName = "rssbus.csv";
            if (newFilename != null)
            {
                fileName = newFilename;
            }
            else if (table != null)
            {
                fileName = table + ".csv";
            }
            Metadata req = context.getItemOrNull("_httpheaders");
            // The download header is set only when the context holds an _httpheaders item.
            if (req != null)
                req.setHeader("Content-Disposition", "attachment; filename=" + fileName);
            delimiter = ',';
        }
        else
        {
            String fileName = "rssbus.tsv";
            if (newFilename != null)
            {
                fileName = newFilename;
            }
            else if (table != null)
            {
                fileName = table + ".tsv";
            }
            Metadata req = context.getItemOrNull("_httpheaders");
            if (req != null)
                req.setHeader("Content-Disposition", "attachment; filename=" + fileName);
            delimiter = '\t';
        }

        // Allow for a custom list of column names. &columnnames=a,b
        String sColumns = null;
        if (Utils.containsLogText("columnnames", context.options))
        {
            String filter = context.options.logText;

            int i = filter.indexOf("columnnames") + "columnnames".length() + 1;
            int j = filter.indexOf('\t', i);
            if (j > i)
                sColumns = filter.substring(i, j);
            else
                sColumns = filter.substring(i);
        }
        if (!StringUtils2.isEmpty(sColumns))
        {
            // A columnnames option replaces the column list with lower-cased names, so
            // buildHeaderRow does not look the columns up.
            String[] saColumns = StringUtils2.split(sColumns, true, ',');
            columns = new Vector();
            for (int j = 0; j < saColumns.length; j++)
            {
                columns.add(saColumns[j].toLowerCase());
            }
        }
    }
}
