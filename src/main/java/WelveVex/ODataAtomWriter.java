/*
 * Streams result rows as Atom XML into the inherited body buffer. handle writes the header before
 * the first row, appends one element per row and flushes in batches. handleError closes the root
 * element if a header was written, marks the response 204 when the resource has no attributes, and
 * flushes.
 */
package WelveVex;

import java.util.Vector;

public class ODataAtomWriter extends ODataResponseWriter {

    
        /**
         * started makes sure the header is written once and the footer only after a header.
         * entryCount counts the rows since the last flush.
         */
        protected boolean started = false;
        protected int entryCount = 0;

    
    @Override
    public void handleError(ScriptExecutionContext context) throws DatabaseException {
        if (started)
            writeFooter();

        // The status becomes 204 when there is no current resource or it has no attributes.
        // setStatus will not replace a status that is already 400 or above.
        if ((currentResource == null) || (currentResource.attributes.size() <= 0)) {
            setStatus(204);
        }

        flushOutput(context);
    }

        @Override
        public void handle(ScriptExecutionContext context, 
                Appender rowObject) throws DatabaseException {
        if (!started) {
            writeHeader();
            started = true;
        }

        writeEntry(rowObject);
        ++entryCount;

        // Rows 1 to 150 stay buffered, and the 151st row triggers a flush and resets the counter
        // to zero.
        if (entryCount > 150) {
            flushOutput(context);
            entryCount = 0;
        }
    }

    protected void writeHeader() {
        body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        body.append("<" + title + " xmlns=\"" + 
                "http://www.w3.org/2005/Atom" + "\" ");
        body.append("xmlns:m=\"" + metadataNamespace() + "\" >\r\n");
    }

    protected void writeEntry(Appender resultRow) throws DatabaseException {
        // For example, container "Svc" and title "Orders" give m:type="Svc.OrdersOutput".
        String schemaName = "\"" + containerName + "." + title + "Output\"";
        body.append(INDENT_UNIT + "<element m:type=" + schemaName + ">\r\n");

        // With a wildcard, the column names come from the row itself, and any name ending in
        // "@type" is skipped. A null value is written as a self-closing element marked
        // m:null="true".
        if (this.hasWildcard(currentResource)) {
            Vector columnNames = resultRow.getElementNames("*", false);
            int numProperties = 0;
            for (int i = 0; i < columnNames.size(); ++i) {
                String columnName = (String) columnNames.get(i);
                if (!columnName.endsWith("@type")) {
                    String value = resultRow.getPropertyValue(columnName);
                    if (value != null) {
                        body.append(INDENT_2 + "<" + columnName + ">");
                        // Values are XML-escaped before they are appended.
                        body.append(TextUtil.escapeXml(value));
                        body.append("</" + columnName + ">\r\n");
                    } else
                        body.append(INDENT_2 + "<" + columnName + " m:null=\"true\"/>\r\n");
                    ++numProperties;
                }
            }
        } else {
            // Without a wildcard, the order of the declared attributes is followed, and an
            // attribute whose row value is null becomes a null element.
            for (int i = 0; i < currentResource.attributes.size(); ++i) {
                AttributeInfo attribute = (AttributeInfo) currentResource.attributes.get(i);
                String columnName = attribute.name;
                String value = resultRow.getPropertyValue(columnName);

                if (value != null) {
                    body.append(INDENT_2 + "<" + columnName + ">");
                    body.append(TextUtil.escapeXml(value));
                    body.append("</" + columnName + ">\r\n");
                } else
                    body.append(INDENT_2 + "<" + columnName + " m:null=\"true\"/>\r\n");
            }
        }

        body.append(INDENT_UNIT + "</element>\r\n");
    }

    protected void writeFooter() {
        // Closes the root element that writeHeader opened with the same title.
        body.append("</" + title + ">");
    }

    protected void setStatus(int statusCode) {
        // If there is no session context the call does nothing, and an existing error status of
        // 400 or above is kept.
        SessionContext2 context = SessionContextHolder.get();
        if (context != null) {
            if (context.getCookies().getStatusCode() < 400)
                context.getCookies().setStatusCode(statusCode);
        }
    }
}
