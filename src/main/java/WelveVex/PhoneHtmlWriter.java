/*
 * Renders script results as one jQuery Mobile HTML document and streams it to the response in
 * pieces. handleWarning opens the page and its list view, each handle call adds one list entry and
 * builds a matching detail page, handleErrorWithCause keeps an error block, and handleError closes
 * the list and appends the error block, all detail pages and the footer. The markup is only
 * complete when calls come in that order. Text waits in body until flushOutput writes and resets
 * it, while detailPages and errorHtml grow until the end.
 */
package WelveVex;

import java.util.Vector;

public class PhoneHtmlWriter
    implements ErrorListener2
{
    private static final String JQUERY_URL          = "http://code.jquery.com/jquery-1.4.4.min.js";
    private static final String JQUERY_MOBILE_JS_URL = "http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.js";
    private static final String JQUERY_MOBILE_CSS_URL = "http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.css";
    /**
     * Output not yet written; flushOutput sends it and replaces it with an empty buffer.
     */
    private StringBuffer body = new StringBuffer();
    /**
     * Detail pages for every row, held back until handleError because they must follow the closed
     * list page.
     */
    private StringBuffer detailPages = new StringBuffer();
    private StringBuffer errorHtml = new StringBuffer();
    private Appender feed = null;
    private OperationInfo operation = null;
    /**
     * Gives row ids item1, item2 and so on, shared by a list link and its detail page.
     */
    private int itemCounter = 1;
    /**
     * Set once the options contain ex_non_rss and never cleared, so rss-prefixed fields are left
     * off every later detail page.
     */
    private boolean skipRssItems = false;

    @Override
    public void handleWarning(ScriptExecutionContext context) throws DatabaseException 
    {
        if (Utils.containsLogText("ex_non_rss", context.options))
            skipRssItems = true;
       
        if (feed == null)
            feed = context.getDataItem();
        
        String title = "";
        // Prefers the operation on top of the saved-state stack; only when that stack is empty is
        // it looked up by the feed's _opname value, which also serves as the title until the
        // operation supplies one.
        if (context.options.savedStates.size() > 0)
        {
            ScriptOperation scriptOperation = (ScriptOperation)context.options.savedStates.peek();
            if (scriptOperation != null) operation = scriptOperation.getInfo();
        }
        else
        {
            title = feed.getFirstValue("_opname", false);
            if (title != null)
                operation = (OperationInfo)context.options.properties.get(title);
        }
        // A non-empty operation title overrides either source; operation keeps its earlier value
        // when neither lookup sets it.
        if (operation != null)
            if (!StringUtil.isEmpty(operation.title))
                title = operation.title;

        body.append(pageHeader(title));
        body.append("<div data-role=\"page\" id=\"items\">\n  <div data-role=\"header\">\n");
        body.append("    <h1>").append(StringUtil.escape(title)).append("</h1>\n");
        body.append("  </div>\n  <div data-role=\"content\">\n    <ul data-role=\"listview\" data-filter=\"true\">\n");

        flushOutput(context);
    }

    @Override
    public void handle(ScriptExecutionContext context, Appender row) 
        throws DatabaseException 
    {
        // Post-increment: the first row gets item1 and the counter moves to 2.
        String id = "item" + itemCounter++;
      
        // Escaped; a null or empty title list gives Untitled item1 for the first row.
        String title = joinValues(row.getValues("rss:title", true), "Untitled " + id, true);
        
        body.append("      <li>\n");       
        String infoUrl = joinValues(row.getValues("rsb:infourl", true));

        // With an info URL the heading leaves the app (rel=external); otherwise it jumps to this
        // row's own detail page by id.
        if (!StringUtil.isEmpty(infoUrl))
        {
          body.append("        <h3 class=\"ui-li-heading\"><a href=\"").append(infoUrl).append("\" rel=\"external\">").append(title).append("</a></h3>\n");      
        }
        else
          body.append("        <h3 class=\"ui-li-heading\"><a href=\"#").append(id).append("\">").append(title).append("</a></h3>\n");

        String shortDesc = joinValues(row.getValues("phone:shortdesc", true));

        if (!StringUtil.isEmpty(shortDesc))
          body.append("        <p class=\"ui-li-desc\">").append(shortDesc).append("</p>\n");

        body.append("      </li>\n");
        
        // Only the list entry is flushed; the detail page stays in detailPages.
        flushOutput(context);

        detailPages.append("<div data-role=\"page\" id=\"").append(id).append("\">\n");
        detailPages.append("  <div data-role=\"header\">\n");
        detailPages.append("    <h1>").append(title).append("</h1>\n");
        detailPages.append("  </div>\n  <div data-role=\"content\">\n");
        
        Vector names = row.getNames((String)null, false);

        if (names.size() > 0)
        {
        }
        
        // Fields other than title and description collect here and are appended after them, so
        // those two head each detail page whatever order getNames returns.
        StringBuffer rest = new StringBuffer();
        
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.elementAt(i);
            QueryParams param = Utils.parseItemName(name);

            if (param == null)
                continue;

            if (param.prefix != null && param.prefix.equals("rss") && 
                skipRssItems)
                    continue;

            StringBuffer target = rest;
            
            if (param.fullName.equals("rss:title") || param.fullName.equals("rss:description"))
            {
                target = detailPages;
            }

            target.append("<h4>").append(param.fullName).append("</h4>\n");           
            // Description values go out unescaped so markup in them renders; every other field is
            // escaped.
            String value = joinValues(row.getValues(name, true), 
                !param.fullName.equals("rss:description"));
            
            if (value.toLowerCase().startsWith("http://") || value.toLowerCase().startsWith("https://"))
                target.append("<a href=\"").append(value).append("\" rel=\"external\">").append(value).append("</a>");
            else
                target.append(value).append("\n");
        }

        detailPages.append(rest);
        detailPages.append("  </div>\n</div>\n");
    }

    @Override
    public void handleError(ScriptExecutionContext context) 
        throws DatabaseException 
    {   
        // Closes the listview and content divs opened by handleWarning; any error block goes
        // inside the items page before it closes.
        body.append("    </ul>\n  </div>\n");

        if (errorHtml.length() > 0)
            body.append(errorHtml);

        body.append("</div>\n");
        // Detail pages follow the items page so each #itemN link finds its target in the same
        // document.
        body.append(detailPages);
        body.append(pageFooter());

        flushOutput(context);
    }

    @Override
    public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) 
      throws DatabaseException
    {
        // Only buffers the block; it reaches the response when handleError runs, and several
        // errors append several blocks.
        errorHtml.append("<div data-role=\"content\" data-theme=\"e\">\n");
        errorHtml.append("<h3>Error Code</h3>\n");
        errorHtml.append("<p>").append(StringUtil.escape(error.getSqlState())).append("</p>\n");
        errorHtml.append("<h3>Error Description</h3>\n");             
        String message = error.getMessage();       
        if (message == null) message = "";
        errorHtml.append("<p>").append(StringUtil.escape(message)).append("</p>\n");
        errorHtml.append("</div>\n");        
    }

    /**
     * Builds the document head: escaped title, jQuery Mobile stylesheet, jQuery, a mobileinit
     * handler turning off Ajax form submission, then jQuery Mobile; the handler must be bound
     * before that last script loads, since jQuery Mobile fires mobileinit while loading.
     */
    public static String pageHeader(String title) 
    {
        StringBuffer html = new StringBuffer();

        html.append("<!DOCTYPE html>\n<html>\n  <head>\n");
        html.append("    <title>").append(StringUtil.escape(title)).append("</title>\n");
        html.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />\n").
          append("    <link rel=\"stylesheet\" href=\"").append(JQUERY_MOBILE_CSS_URL).append("\" />\n").
          append("    <script src=\"").append(JQUERY_URL).append("\"></script>\n");
        html.append("    <script language=javascript>\n").
          append("      $(document).bind(\"mobileinit\",function(){$.mobile.ajaxFormsEnabled=false;});\n").
          append("    </script>\n");
        html.append("    <script src=\"").append(JQUERY_MOBILE_JS_URL).append("\"></script>\n");
        html.append("  </head>\n<body>\n");

        return html.toString();
    }

    public static String pageFooter() 
    {
        return "</body>\n</html>";
    }

    /**
     * Builds one labelled field inside a fieldcontain div; null type, value and help become empty
     * strings, but name must not be null.
     */
    public static String formField(String name, String id, String type, String value, String help, Vector options)
    {
        if (type == null) type = "";
        if (value == null) value = "";
        if (help == null) help = "";

        StringBuffer html = new StringBuffer();
        html.append("    <div data-role=\"fieldcontain\">\n");
        html.append("      <label for=\"").append(id).append("\">").append(StringUtil.escape(name)).append(":</label>\n");

        // A non-empty option list wins over type and yields a select; the option equal to value is
        // marked selected.
        if (options != null && options.size() > 0)
        {
            html.append("    <select name=\"").append(name).append("\" id=\"").append(id).append("\">\n");
            for (int i = 0; i < options.size(); i++)
            {
                html.append("      <option value=\"").append(options.get(i)).append("\"");
                if (value.equals(options.get(i)))
                    html.append(" selected=\"true\"");
                html.append(">").append(StringUtil.escape((String)options.get(i))).append("</option>\n");
            }
            html.append("    </select>\n");
        }
        else  
        {
            // Any name containing password, in any case, forces a password input, even when type
            // asks for multiline.
            if (name.toLowerCase().indexOf("password") >= 0)
                type = "password";

            if (type.toLowerCase().equals("multiline") || type.toLowerCase().equals("multi-line"))
            {
                html.append("      <textarea cols=\"40\" rows=\"8\" name=\"").append(name);
                html.append("\" id=\"").append(id).append("\">");
                html.append(StringUtil.escape(value));
                html.append("</textarea>\n");
            }
            else
            {
                html.append("<input type=\"").append(type);

                html.append("\" name=\"").append(name);
                html.append("\" id=\"").append(id);
                html.append("\" value=\"");
                html.append(StringUtil.escape(value));
                html.append("\" />\n");
            }
        }

        html.append("<p>").append(StringUtil.escape(help)).append("</p>\n");

        html.append("    </div>\n");

        return html.toString();
    }

    /**
     * Encodes pending body text as UTF-8 and sends it; body is reset even without a response
     * stream, so that text is then dropped.
     */
    private void flushOutput(ScriptExecutionContext context) 
        throws DatabaseException 
    {
        try
        {
            byte[] bytes = ByteStrings.getUtf8Bytes(body.toString());
          
            if (context.responseStream != null)
            {
                context.responseStream.write(bytes);
                context.responseStream.flush();
            }

            body = new StringBuffer();
        }
        catch(Exception ex)
        {
            // On any write or flush failure body is not reset, so its text would be sent again by
            // the next flush.
            throw new DatabaseException ("rsb:iphone_repsonse", "Unable to write Phone HTML to the response."+
                "The write failed because of the following error."+StringUtil2.messageOf(ex));
        }
    }

    private static String joinValues(Vector values)
    {
        return joinValues(values, "", true);
    }

    private static String joinValues(Vector values, boolean escape)
    {
        return joinValues(values, "", escape);
    }

    /**
     * A null or empty list gives the fallback and a single value gives just that value; with an
     * empty fallback several values are joined by <br/>, each escaped when escape is true.
     */
    private static String joinValues(Vector values, String fallback, boolean escape)
    {
        String result = fallback;
        if (values != null)
        {
            if (values.size() == 1)
                result = escape ? StringUtil.escape((String) values.elementAt(0)) : (String) values.elementAt(0);
            else
                for (int i = 0; i < values.size(); i++)
                {
                    if (i != 0)
                        result += "<br/>";
                    result += escape ? StringUtil.escape((String) values.elementAt(i)) : (String) values.elementAt(i);
                }
        }
        return result;
    }
}
