/*
 * Writes an XML service document. The first call to handle or handleError runs initBaseUrl, which
 * fixes xml:base, writes the opening service and workspace elements and flushes. After that, an
 * item of kind entityset becomes a collection link and, from OData 4.0 on, a singleton becomes a
 * metadata:singleton link. handleError writes the closing tags. initBaseUrl sets
 * useAlternateFormat, which keeps the header from being written twice.
 */
package WelveVex;

public class ServiceDocumentWriter extends ODataResponseWriter
{
    protected String baseUrl = "";

    public ServiceDocumentWriter() {
    }

    @Override
    public void handleError(ScriptExecutionContext connection) throws DatabaseException {
        if (!this.useAlternateFormat) {
            this.initBaseUrl(connection);
        }

        this.writeServiceFooter();
        this.flushOutput(connection);
    }

    @Override
    public void handle(ScriptExecutionContext connection, Appender item) throws DatabaseException {
        if (!this.useAlternateFormat) {
            this.initBaseUrl(connection);
        }

        // The kind is compared after lower-casing, so 'EntitySet' also matches. Items with no kind
        // or name, or with another kind, add nothing, but the output is still flushed.
        if (item != null && !StringUtils2.isNullOrEmpty(item.getValue("odata:kind")) && !StringUtils2.isNullOrEmpty(item.getValue("odata:name")) && item.getValue("odata:kind").toLowerCase().equals("entityset")) {
            this.writeCollection(item.getValue("odata:name"));
        } else if (item != null && !StringUtils2.isNullOrEmpty(item.getValue("odata:kind")) && !StringUtils2.isNullOrEmpty(item.getValue("odata:name")) && item.getValue("odata:kind").toLowerCase().equals("singleton") && this.odataVersion >= 4.0) {
            this.writeLink("metadata:singleton", item.getValue("odata:name"));
        }

        this.flushOutput(connection);
    }

    protected void writeServiceHeader(String title) {
        this.body.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
        this.body.append("<service xml:base=\"");
        // A null title is written as 'Default'.
        if (title == null) {
            title = "Default";
        }

        this.body.append(this.baseUrl);
        this.body.append("\" ");
        this.body.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
        this.body.append("xmlns:app=\"http://www.w3.org/2007/app\" ");
        // OData 4.0 and later add the metadata namespace and a $metadata context attribute.
        if (this.odataVersion >= 4.0) {
            this.body.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
            this.body.append("metadata:context=\"$metadata\" ");
        }

        this.body.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
        this.body.append(INDENT_UNIT + "<workspace>\r\n");
        this.body.append(INDENT_2 + "<atom:title>" + title + "</atom:title>\r\n");
    }

    protected void writeCollection(String name) {
        this.writeLink("collection", name);
    }

    /**
     * Writes one link element whose href and atom:title both hold the XML-escaped name, so 'A&B'
     * appears as 'A&amp;B'.
     */
    protected void writeLink(String elementName, String name) {
        this.body.append(INDENT_2 + "<" + elementName + " href=\"");
        this.body.append(TextUtil.escapeXml(name));
        this.body.append("\">\r\n");
        this.body.append(INDENT_3 + "<atom:title>");
        this.body.append(TextUtil.escapeXml(name));
        this.body.append("</atom:title>\r\n");
        this.body.append(INDENT_2 + "</" + elementName + ">\r\n");
    }

    protected void writeServiceFooter() {
        this.body.append(INDENT_UNIT + "</workspace>\r\n</service>\r\n");
    }

    /**
     * Runs once per writer because it sets useAlternateFormat. baseUrl starts from rss:link and is
     * replaced by odata:link when that value exists.
     */
    protected void initBaseUrl(ScriptExecutionContext connection) throws DatabaseException {
        this.useAlternateFormat = true;
        Metadata item = connection.getDataItem();
        this.baseUrl = item.getValue("rss:link");
        if (item != null && item.getValue("odata:link") != null) {
            this.baseUrl = item.getValue("odata:link");
            if (this.baseUrl == null) {
                this.baseUrl = "";
            }

            // keep the URL only up to and including the ".rsc" segment
            int rscIndex = this.baseUrl.indexOf(".rsc");
            if (rscIndex > -1) {
                // For example, 'svc/api.rsc/People' becomes 'svc/api.rsc/', and a realm 'r1' then
                // makes it 'svc/api.rsc/@r1/'.
                this.baseUrl = this.baseUrl.substring(0, rscIndex + 4) + "/";
            }

            String realm = RestrictKeyword.extractRealm(SessionContextHolder.get());
            if (!StringUtils2.isNullOrEmpty(realm)) {
                this.baseUrl = this.baseUrl + "@" + realm + "/";
            }
        }

        // The header uses the title field and is flushed at once, before any item output.
        this.writeServiceHeader(this.title);
        this.flushOutput(connection);
    }

    @Override
    protected String contentType(ScriptExecutionContext connection) throws DatabaseException {
        // An explicit odata:format of 'xml' or 'application/atom+xml', in any case, selects
        // application/xml. Any other format selects application/atomsvc+xml.
        String format = connection.getDataItem().getValue("odata:format");
        if (TextUtil.isNullOrEmpty(format)) {
            // Without a format, the Accept header decides. If it contains application/xml or
            // application/atom+xml (a case-sensitive search), the result is application/xml; a
            // missing or other header gives application/atomsvc+xml.
            Metadata headers = connection.getItemOrNull("_httpheaders");
            String accept = headers != null ? headers.getValue("Accept") : null;
            return !TextUtil.isNullOrEmpty(accept) ? (accept.indexOf("application/xml") <= -1 && accept.indexOf("application/atom+xml") <= -1 ? "application/atomsvc+xml;charset=utf-8" : "application/xml;charset=utf-8") : "application/atomsvc+xml;charset=utf-8";
        } else {
            return !format.equalsIgnoreCase("xml") && !format.equalsIgnoreCase("application/atom+xml") ? "application/atomsvc+xml;charset=utf-8" : "application/xml;charset=utf-8";
        }
    }
}
