package WelveVex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes RSS response.
 */
public class RssResponseWriter implements ErrorListener2
{
    /**
     * Passed as the status code to sendError when an error is reported before the header.
     */
    public static final int DEFAULT_PORT = 501;

    /** Identifies the name of this generation tool */
    public static final String RSS_GENERATOR = "FeedHub - http://www.feedhub.example";

    public static final String RSS_CONTENT_TYPE = "application/xml";

    private boolean headerWritten = false;

    public Metadata channel = null;

    /** The stream that this writer writes to */
    public OutputStream stream = null;

    private OperationInfo currentOp = null;
    private NamespaceEntry namespaces = new NamespaceEntry();
    private Hashtable prefixes = new Hashtable();

    /**
     * Output builds up here and is written and replaced on each flush, so every call sends only
     * its own text.
     */
    private StringBuffer buffer = new StringBuffer();

    private void writeListInfo(Appender row)
    {
        if (row == null) return;

        buffer.append("<ls:treatAs>list</ls:treatAs>\n");
        buffer.append("<ls:listinfo>\n");

        Vector cols = row.getColumnNames("*", false);

        for (int i = 0; i < cols.size(); i++) {
            String col = (String) cols.elementAt(i);
            int colIndex = col.indexOf(':');
            // Columns without a prefix are never listed as sort fields.
            if (colIndex == -1) continue;
            String prefix = row.getNamespaceUri(col.substring(0, colIndex));
            // if there is no prefix, then we'll have to skip this column..
            if (prefix == null) continue;
            col = col.substring(colIndex + 1);
            buffer.append("<ls:sort ns=\"" + prefix + "\" label=\"" + col + "\" RSBCXMLElement=\"" + col + "\"/>\n");
        }

        buffer.append("</ls:listinfo>\n");
    }

    /**
     * Writes RSS header.
     *
     * @param conn RSS connection which contains RSS header data
     */
    private void writeHeader(ScriptExecutionContext conn, Appender row) throws DatabaseException
    {
        // Set first so later calls never write a second header.
        headerWritten = true;

        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<rss version=\"2.0\" ");
        buffer.append("xmlns:rsb=\"http://www.feedhub.example/ns?FeedOps/v2/\" ");
        buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");
        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
        prefixes.put("rsb", "xmlns:rsb=\"http://www.feedhub.example/ns?FeedOps/v2/\"");
        buffer.append("xmlns:x=\"http://www.feedhub.example/ns?FeedOps/v2/anonymous/\" ");
        prefixes.put("x", "xmlns:x=\"http://www.feedhub.example/ns?FeedOps/v2/anonymous/\"");
        // This stored declaration has no closing quote, unlike the text written to the buffer
        // above.
        prefixes.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005");
        prefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

        // The connection's data item is taken only when no channel was set earlier.
        if ((conn != null) && (channel == null))
          channel = conn.getDataItem();

        // the generator for this RSS doc
        if (channel != null) {
          channel.addValue("rss:generator", Utils.escapeXml(RSS_GENERATOR));
          HashMap namespaces = channel.getNamespaceMap();

          Enumeration iter = Utils.keysEnumeration(namespaces);
          while (iter.hasMoreElements())
          {
            String uri = (String) iter.nextElement();
            String prefix = (String) namespaces.get(uri);
            this.namespaces.set(uri, prefix);
            // if this has not been already used, output..
            if (prefixes.get(uri) == null)
            {
              prefixes.put(uri, this.namespaces.declaration);
              buffer.append(" " + this.namespaces.declaration);
            }
          }
          buffer.append(Utils.buildNamespaceDeclarations(channel, prefixes, false));
        }

        if (row != null)
        {
          buffer.append(Utils.buildNamespaceDeclarations(row, prefixes, false));
        }

        buffer.append(">");

        // now setup the channel
        buffer.append("<channel>\n");

        // The list-info block is written when treatas is absent or set to "list"; the value is
        // then cleared so it is not sent as a channel element.
        if ((channel != null) && (channel.findItem("rss:treatas", false) != null))
        {
          if (channel.getValue("rss:treatas", false).equals("list"))
          {
            writeListInfo(row);
          }
          channel.replaceValue("rss:treatas", (String) null);
        }
        else {
          writeListInfo(row);
        }
        // output additional information
        if (currentOp != null) {
          buffer.append(currentOp.toFullXml());
        }

        if (channel != null) {
          XmlFragment frag = new XmlFragment(prefixes, true, channel);
          frag.wrapElements = false;
          buffer.append(frag.toXml());
        }
        else
        {
          buffer.append("<generator>" + Utils.escapeXml(RSS_GENERATOR) + "</generator>");
        }

    }

    /**
     * Writes the given row as an RSS item, writing the header first if needed.
     *
     * @param conn the current RSS connection.
     * @param row the row to write.
     */
    @Override
    public void handle(ScriptExecutionContext conn, Appender row) throws DatabaseException
    {
        // if header is not written, we still need to write it...
        if (!headerWritten) {
          writeHeader(conn, row);
          headerWritten = true;
        }

        XmlFragment frag = new XmlFragment(prefixes, false, row);
        if (conn != null) {
          // Items are unwrapped only when the connection asks for it; with no connection they stay
          // wrapped.
          if (!conn.options.wrapItems) {
            frag.wrapElements = false;
          }
        }
        buffer.append(frag.toXml());

        flush(conn);
    }

    @Override
    public void handleError(ScriptExecutionContext conn) throws DatabaseException
    {
        // if header is not written, we still need to write it...
        if (!headerWritten) {
          writeHeader(conn, null);
          headerWritten = true;
        }

        // Closes the document; the header is written first, so an empty result is still a complete
        // feed.
        buffer.append("</channel>\n");
        buffer.append("</rss>\n");

        flush(conn);
    }

    private void flush(ScriptExecutionContext conn) throws DatabaseException
    {
      try
      {
        byte[] b = null;

        OutputStream out = stream;

        b = ByteStrings.getUtf8Bytes(buffer.toString());

        // An explicit stream takes priority over the connection's response stream; with neither,
        // the text is dropped but the buffer still cleared.
        if (out == null) {
          if ((conn != null) && (conn.responseStream != null))
          {
            out = conn.responseStream;
          }
        }

        if (out != null) {
          out.write(b);
          out.flush();
        }

        // reset the buffer
        buffer = new StringBuffer();

      }
      catch(Exception ex) {
        throw new DatabaseException("rsb:rss_repsonse",
          "Unable to write RSS to the response." +
          "The write failed because of the following error." + SqlException2.messageOf(ex)
        );
      }

    }

    /**
     * Writes the given error into the RSS output.
     */
    @Override
    public void handleErrorWithCause(ScriptExecutionContext conn, DatabaseException ex) throws DatabaseException
    {
        // Concatenation turns a null message into the text "null".
        String msg = "" + ex.getMessage();

        // if header is not written, we still need to write it...
        if (!headerWritten) {

          boolean isControlConn = false;

          SessionContext2 sessn = SessionContextHolder.get();

          // isControlConn is always false here, so this block never runs.
          if (sessn != null && isControlConn) {
            try {
              sessn.getCookies().sendError(RssResponseWriter.DEFAULT_PORT, msg);
            }
            catch (Exception e1) {
              // the status is optional; ignore failures
            }
          }

          if (conn != null)
          {
            if (channel == null) {
              channel = conn.getDataItem();
            }
          }

          // Skipped when neither an earlier channel nor a connection supplies
          // one.
          if (channel != null) {
            channel.setValue("rss:title", "Error: " + msg);

            channel.setValue("rss:description", "Error Code: " + ex.getSqlState() + " -- " +
              "Error Description: " + msg);
          }

          writeHeader(conn, null);

          headerWritten = true;
        }

        // The error code and message are added after the header, as elements inside the channel.
        buffer.append("<rsb:ecode>" + Utils.escapeXml(ex.getSqlState()) + "</rsb:ecode>");
        buffer.append("<rsb:emessage>" + Utils.escapeXml(msg) + "</rsb:emessage>");

        flush(conn);
    }

    /**
     * Picks up the channel metadata and the operation info of the current request.
     */
    @Override
    public void handleWarning(ScriptExecutionContext conn) throws DatabaseException
    {
      // Needs a non-null connection; an operation on the stack wins over the _opname lookup.
      if (channel == null)
        channel = conn.getDataItem();

      if (conn.options.savedStates.size() > 0) {

        ScriptOperation op = (ScriptOperation) conn.options.savedStates.peek();
        if (op != null)
          currentOp = op.getInfo();
      }
      else
      {
        String opname = channel.getValue("_opname", false);
        if (opname != null) {
          currentOp = (OperationInfo) conn.options.properties.get(opname);
        }
      }
    }
}
