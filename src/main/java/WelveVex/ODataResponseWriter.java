/*
 * Abstract base for writers that turn script results into OData responses in JSON or Atom/XML,
 * with the output shape chosen by a negotiated protocol version. handleWarning prepares each
 * response: it calls negotiateVersion, sets the HTTP headers, and records the title, container and
 * current operation. Subclasses supply handle and handleError, and the JSON property helpers,
 * error writer and flushOutput here all append to or drain the shared body buffer. The negotiated
 * odataVersion then picks the namespaces, date formats and error layout.
 */
package WelveVex;

import java.io.OutputStream;

abstract class ODataResponseWriter implements ErrorListener2{

    /**
     * Versions are held as doubles and compared by threshold, so a parsed value such as 2.5 falls
     * between the named constants and is handled by whichever range check it passes.
     */
    public static final double VERSION_1_0 = 1.0;
    public static final double VERSION_2_0 = 2.0;
    public static final double VERSION_3_0 = 3.0;
    public static final double VERSION_4_0 = 4.0;

    protected static String EDM_STRING_TYPE = "Edm.String";
    protected static String EDM_DATETIME_TYPE = "Edm.DateTime";
    protected static String EDM_INT32_TYPE = "Edm.Int32";
    protected static String EDM_BOOLEAN_TYPE = "Edm.Boolean";
    protected static String EDM_DOUBLE_TYPE = "Edm.Double";
    protected static String EDM_DECIMAL_TYPE = "Edm.Decimal";
    protected static String EDM_BINARY_TYPE = "Edm.Binary";
    protected static String EDM_GUID_TYPE = "Edm.Guid";

    protected static String STRING_TYPE = "String";
    protected static String DATETIME_OFFSET_TYPE = "DateTimeOffset";
    protected static String DATE_TYPE = "Date";
    protected static String INT32_TYPE = "Int32";
    protected static String BOOLEAN_TYPE = "Boolean";
    protected static String DOUBLE_TYPE = "Double";
    protected static String DECIMAL_TYPE = "Decimal";
    protected static String BINARY_TYPE = "Binary";
    protected static String GUID_TYPE = "Guid";

    /**
     * Each INDENT_n is n copies of the two-space unit, so INDENT_5 is ten spaces; these depend on
     * the fields above them, so their declaration order must stay as it is.
     */
    protected static String INDENT_UNIT = "  ";
    protected static String INDENT_2 = (INDENT_UNIT + INDENT_UNIT);
    protected static String INDENT_3 = (INDENT_2 + INDENT_UNIT);
    protected static String INDENT_4 = (INDENT_3 + INDENT_UNIT);
    protected static String INDENT_5 = (INDENT_4 + INDENT_UNIT);

    /**
     * The namespaces come in pairs; metadataNamespace, dataNamespace and schemeNamespace pick the
     * first form of a pair for version 3.0 and below and the second form above it.
     */
    protected static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    protected static final String DATA_SERVICES_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    protected static final String ODATA_DATA_NAMESPACE = "http://docs.oasis-open.org/odata/ns/data";
    protected static final String DATA_SERVICES_METADATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    protected static final String ODATA_METADATA_NAMESPACE = "http://docs.oasis-open.org/odata/ns/metadata";
    protected static final String APP_NAMESPACE = "http://www.w3.org/2007/app";
    protected static final String DATA_SERVICES_SCHEME_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
    protected static final String ODATA_SCHEME_NAMESPACE = "http://docs.oasis-open.org/odata/ns/scheme";

    /**
     * handleErrorWithCause compares against HTTP_BAD_REQUEST and picks 500 or 400 as the fallback
     * error status.
     */
    protected static final int HTTP_INTERNAL_ERROR        = 500;
    protected static final int HTTP_BAD_REQUEST              = 400;
    protected static final int HTTP_NO_CONTENT               = 204;
    protected static final int HTTP_OK                       = 200;

    /**
     * Row keys that handleWarning reads into title and containerName on every call.
     */
    protected static final String TITLE_ATTRIBUTE = "odata:title";
    protected static final String CONTAINER_ATTRIBUTE = "odata:container";

    /**
     * Placed between JSON properties by appendSeparator and appendSeparatorTo.
     */
    protected static final String SEPARATOR = ", ";
    /**
     * formatDateValue subtracts this from parsed ticks and then divides by 10 and by 1000, a
     * combined divisor of 10,000.
     */
    private static final long EPOCH_TICKS = 621355968000000000L;

    /**
     * DATETIME_FORMAT is the starting value of dateTimeFormat, which a non-empty
     * odata:datetimeformat can replace; DATE_FORMAT is used only for "date" values at version 4.0
     * and above.
     */
    protected static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";
    protected static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * flushOutput writes here when this is set and otherwise falls back to the context's stream.
     */
    public OutputStream outputStream = null;
    /**
     * Starts at 4.0 and keeps whatever the last negotiateVersion call left, so values carry over
     * between calls on the same instance.
     */
    protected double odataVersion = VERSION_4_0;
    /**
     * Empty until negotiateVersion sets it to one of "1.0", "2.0", "3.0" or "4.0".
     */
    protected String versionString = "";
    /**
     * Shared response buffer; flushOutput empties it after each write, so each flush sends only
     * what was appended since the previous one.
     */
    protected StringBuffer body = new StringBuffer();
    protected boolean useAlternateFormat = false;
    /**
     * When true, the fallback error status is 500 instead of 400.
     */
    protected boolean internalErrorStatus = false;
    protected String containerName = "ExampleDB";
    protected String title = "";
    protected OperationInfo currentResource = null;
    private String dateTimeFormat = DATETIME_FORMAT;

    /**
     * Prepares per-response state. The version has to be negotiated first, because the version
     * header written below reads versionString.
     */
    @Override
    public void handleWarning(ScriptExecutionContext context) throws DatabaseException {

        negotiateVersion(context);
        Appender currentRow = context.getDataItem();

        // An empty or missing format keeps the format already held.
        if (!StringUtils2.isNullOrEmpty(currentRow.getString("odata:datetimeformat", true)))
            dateTimeFormat = currentRow.getString("odata:datetimeformat", true);

        // No header is set unless the _httpheaders item exists, but title, container and resource
        // are still recorded.
        if (context.getItem("_httpheaders") != null) {

            // The X-Powered-By header is written only when context flag 7 is set; toBoolean is
            // given true as its fallback.
            if (context.hasFlag(7)) {
                if(StringUtils2.toBoolean(currentRow.getString("odata:isfreelicense", true), true))
                    context.getItem("_httpheaders").setValue("X-Powered-By", "Example Gateway - Free License");
                else {
                    String appName = currentRow.getString("odata:appname", true);
                    // A case-insensitive match on the app name sends the fixed product text; any
                    // other name is sent as it stands.
                    if(StringUtils2.equalsIgnoreCase("ExampleGateway", appName))
                        context.getItem("_httpheaders").setValue("X-Powered-By", "Example Gateway");
                    else
                        context.getItem("_httpheaders").setValue("X-Powered-By", appName);
                }
            }

            context.getItem("_httpheaders").setValue("Content-Type", contentType(context));
            context.getItem("_httpheaders").setValue("X-DateTime-Format", dateTimeFormat);

            // Version 4.0 goes in OData-Version and 1.0 to 3.0 in DataServiceVersion, each with a
            // trailing semicolon; for example version 3.0 gives "DataServiceVersion: 3.0;".
            if (StringUtils2.isNullOrEmpty(versionString) || versionString.equals("4.0"))
                context.getItem("_httpheaders").setValue("OData-Version", versionString + ";");
            else
                context.getItem("_httpheaders").setValue("DataServiceVersion", versionString + ";");
        }

        // Both are overwritten from the row on each call, whatever getValue returns.
        title = currentRow.getValue(TITLE_ATTRIBUTE);
        containerName = currentRow.getValue(CONTAINER_ATTRIBUTE);

        // The top of the operation stack is preferred. With an empty stack the resource is looked
        // up by _opname in the option properties, and if neither applies currentResource keeps its
        // earlier value.
        if (context.script.operationStack.size() > 0) {
            ScriptOperation operation = (ScriptOperation)context.script.operationStack.peek();
            if(operation != null)
                currentResource = operation.getInfo();
        } else {
            String currentOp = currentRow.getString("_opname", false);
            if(currentOp != null)
                currentResource = (OperationInfo)context.options.properties.get(currentOp);
        }

        return;
    }

    @Override
    public abstract void handleError(ScriptExecutionContext context) throws DatabaseException;

    /**
     * The status is changed only while it is below 400, so an error status that is already set is
     * kept. For example, a status of 200 with internalErrorStatus false and no error:statusCode
     * gives 400. The body is written even without a session, and exceptions from setting the
     * status are ignored.
     */
    @Override
    public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) throws DatabaseException{

        SessionContext2 session = SessionContextHolder.get();
        if (session != null) {
            try {
                if(session.getResponse().getStatusCode() < HTTP_BAD_REQUEST) {
                    int primaryCode = (internalErrorStatus ? HTTP_INTERNAL_ERROR : HTTP_BAD_REQUEST);
                    int code = StringUtils2.parseInt(context.getDataItem().getValue("error:statusCode"), primaryCode);
                    session.getResponse().setStatusCode(code);
                }
            } catch (Exception e) {}
        }

        writeErrorBody(context, error);

        return;
    }

    @Override
    public abstract void handle(ScriptExecutionContext context, Appender entity) throws DatabaseException;

    /**
     * Returns false here; a subclass that overrides it switches the content type and error body to
     * JSON.
     */
    protected boolean isJsonFormat() {
        return false;
    }

    /**
     * JSON or Atom, both declared as UTF-8, matching the bytes produced in flushOutput.
     */
    protected String contentType(ScriptExecutionContext context) throws DatabaseException{

        if (isJsonFormat())
            return "application/json;charset=utf-8";

        return "application/atom+xml;charset=utf-8";
    }

    protected String metadataNamespace() {
        return odataVersion <= VERSION_3_0? DATA_SERVICES_METADATA_NAMESPACE : ODATA_METADATA_NAMESPACE;
    }

    protected String dataNamespace() {
        return odataVersion <= VERSION_3_0? DATA_SERVICES_NAMESPACE : ODATA_DATA_NAMESPACE;
    }

    protected String schemeNamespace() {
        return odataVersion <= VERSION_3_0? DATA_SERVICES_SCHEME_NAMESPACE : ODATA_SCHEME_NAMESPACE;
    }

    /**
     * Element name for an import: FunctionImport up to 3.0, ActionImport from 4.0.
     */
    protected String actionImportName() {
        return odataVersion <= VERSION_3_0? "FunctionImport" : "ActionImport";
    }

    protected String getDateTimeFormat() {
        return this.dateTimeFormat;
    }

    /**
     * An empty body still flushes the stream. The buffer is cleared even when no stream is found,
     * which drops its content, and any write failure is rethrown as a DatabaseException.
     */
    protected void flushOutput(ScriptExecutionContext context) throws DatabaseException {

        try{
            OutputStream out = outputStream;
            byte [] bytes = ByteStrings.getBytes(body.toString());

            if (out == null) {
                if (context.outputStream != null)
                    out = context.outputStream;
            }

            if (out != null) {
                if (bytes != null && bytes.length > 0) {
                    out.write(bytes);
                }
                out.flush();
            }
            body.setLength(0);
        } catch (Exception e) {
                throw new DatabaseException("rsb:ds_response", "Unable to write an ATOM feed to the response stream." +
                       "The write failed because of the following error." + SqlException2.messageOf(e));
        }
    }

    /**
     * Writes the error as JSON or XML and flushes it; any exception here is discarded, so the
     * caller gets no error from a failed write.
     */
    protected void writeErrorBody(ScriptExecutionContext context, DatabaseException error) throws DatabaseException{

        String str;

        try {
            if(isJsonFormat())
            {
                String code = JsonEscaper.escape(error.getSqlState());
                String errorMessage = JsonEscaper.escape(error.getMessage());

                body.append("{\r\n");
                // Only an exact 3.0 uses the "odata.error" wrapper; 1.0, 2.0 and 4.0 all use
                // "error".
                if(odataVersion == VERSION_3_0)
                    body.append("\"odata.error\": {\r\n");
                else
                    body.append("\"error\": {\r\n");

                writeStringProperty("code", code);
                appendSeparator();

                /* Write Message.Value for 3.0,2.0  or message for 4.0. */
                if(odataVersion >= VERSION_4_0)
                {
                    writeStringProperty("message", errorMessage);
                }
                else
                {
                    // Below 4.0 the message is a nested object with lang and value, and the line
                    // after closes it.
                    body.append("\"message\": {\r\n");
                    writeStringProperty("lang", "en-US");
                    appendSeparator();
                    writeStringProperty("value", errorMessage);
                    str = "\r\n" + "}";
                    body.append(str);
                }

                // Closes the error object first and then the outer object.
                str = "\r\n" + "}";
                body.append(str);

                str = "\r\n" + "}";
                body.append(str);

            } else {
                // The XML error is sent as application/xml instead of the Atom type unless option
                // flag 0 is set. The header is set only when the _httpheaders item is present.
                if (!ConnectionOptions.isFlag(0) && context.getItem("_httpheaders") != null)
                    context.getItem("_httpheaders").setValue("Content-Type", "application/xml");

                // The xml:lang attribute on message is added only for version 3.0 and below.
                body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
                body.append("<error xmlns=\"" + metadataNamespace() + "\">\r\n");
                body.append("<code>").append(TextUtil.escapeXml(error.getSqlState())).append("</code>\r\n");
                body.append("<message");
                if(odataVersion <= VERSION_3_0) {
                    body.append(" xml:lang=\"en-US\"");
                }
                body.append(">").append(TextUtil.escapeXml(error.getMessage())).append("</message>\r\n");
                body.append("</error>");
            }

            flushOutput(context);
        } catch (Exception e) {}
    }

    /**
     * Appends only the comma and space, with no line break.
     */
    protected void appendSeparatorTo(final StringBuffer sb) {
        sb.append(SEPARATOR);
    }

    protected void appendSeparator() {
        appendSeparatorTo(body);
    }

    protected void writeStringProperty(String name, String value) throws DatabaseException
    {
        writeProperty(name, "string", value);
    }

    protected void writeProperty(String name, String type, String value) throws DatabaseException
    {
        writePropertyTo(name, type, value, body);
    }

    /**
     * Appends a JSON name and value to sb, choosing the value's form from the lower-cased type,
     * with an empty type treated as string. A null name writes nothing. For example
     * ("n","int","5") gives "n": 5, ("s","","a") gives "s": "a", and ("n","int","") gives "n":
     * null, because an empty value of a non-string type becomes null.
     */
    protected void writePropertyTo(String name, String type, String value, final StringBuffer sb)
            throws DatabaseException
    {
        String str;

        if (TextUtil.isEmpty(type))
            type = "string";

        String Ltype = StringUtils2.toLowerCase(type);

        if (name != null) {

            sb.append("\"").append(name).append("\": ");
            if ("".equals(value) && !Ltype.equals("string"))
                value = null;

            if (value == null)
                str = "null";
            else if (Ltype.equals("datetime") || Ltype.equals("date")) {
                // Dates are quoted after formatDateValue applies the negotiated version and the
                // held format.
                str = "\"" + formatDateValue(value, Ltype, odataVersion, getDateTimeFormat()) + "\"";
            } else if ((Ltype.equals("int")) ||
                    (Ltype.equals("int16")) ||
                    (Ltype.equals("int32")) ||
                    (Ltype.equals("int64")) ||
                    (Ltype.equals("integer")) ||
                    (Ltype.equals("long")))
                str = value;
            else if ((Ltype.equals("bool")) || (Ltype.equals("boolean"))) {
                str = StringUtils2.parseBoolean(value, false) ? "true" : "false";
            } else if ((Ltype.equals("decimal")) || (Ltype.equals("double"))) {
                // Decimal and double values are escaped but not quoted, and the method returns
                // here because the value is already in sb.
                JsonEscaper.escapeTo(value, sb);
                return;
            } else if ((Ltype.equals("binary")) || (Ltype.equals("base64binary")) || (Ltype.equals("hexbinary")))
                str = "\"" + value + "\"";
            else {
                // Other types are escaped between quotes, with the closing quote appended below.
                sb.append("\"");
                JsonEscaper.escapeTo(value, sb);
                str = "\"";
            }
            sb.append(str);
        }
    }

    /**
     * Starts from odata:defaultversion when present, then takes the first non-empty header in the
     * order OData-MaxVersion, MaxDataServiceVersion, OData-Version, DataServiceVersion. The result
     * is then bucketed into versionString; for example a header of "2.5" gives odataVersion 2.5
     * and versionString "2.0".
     */
    public void negotiateVersion(ScriptExecutionContext context) throws DatabaseException{

        Appender httpHeaders = context.getItem("_httpheaders");

        if (!StringUtils2.isNullOrEmpty(context.getDataItem().getString("odata:defaultversion", true)))
            odataVersion = parseVersion(context.getDataItem().getString("odata:defaultversion", true), VERSION_4_0);

        if (httpHeaders != null) {
            if (!StringUtils2.isNullOrEmpty(httpHeaders.getValue("OData-MaxVersion")))
                odataVersion = parseVersion(httpHeaders.getValue("OData-MaxVersion"), odataVersion);
            else if (!StringUtils2.isNullOrEmpty(httpHeaders.getValue("MaxDataServiceVersion")))
                odataVersion = parseVersion(httpHeaders.getValue("MaxDataServiceVersion"), odataVersion);
            else if (!StringUtils2.isNullOrEmpty(httpHeaders.getValue("OData-Version")))
                odataVersion = parseVersion(httpHeaders.getValue("OData-Version"), odataVersion);
            else if (!StringUtils2.isNullOrEmpty(httpHeaders.getValue("DataServiceVersion")))
                odataVersion = parseVersion(httpHeaders.getValue("DataServiceVersion"), odataVersion);
        }

        if (odataVersion >= VERSION_4_0)
            versionString = "4.0";
        else if (odataVersion >= VERSION_3_0)
            versionString = "3.0";
        else if (odataVersion >= VERSION_2_0)
            versionString = "2.0";
        else
            versionString = "1.0";

        return;
    }

    /**
     * Returns true when any output attribute is named "*", and false for a null resource or one
     * with no outputs.
     */
    public static boolean hasWildcard(OperationInfo currentResource)
    {
        if(currentResource == null)
            return false;

        for(int i = 0; i < currentResource.outputs.size(); i++)
        {
            if(((AttributeInfo)currentResource.outputs.get(i)).name.equals("*"))
                return true;
        }
        return false;
    }

    /**
     * Version 2.0 and below gives the escaped \/Date(n)\/ form. A value whose ticks exceed
     * EPOCH_TICKS by 10,000 gives n = 1, and a parse failure gives n = 0. Version 3.0 and up
     * formats with dateTimeFormat, using DATE_FORMAT for "date" at 4.0 and up. A version between
     * 2.0 and 3.0, or a failed parse at 3.0 and up, returns the value unchanged.
     */
    public static String formatDateValue(String value, String type, double odataVersion, String dateTimeFormat)
    {
        if (odataVersion <= VERSION_2_0)
        {
            long ticks = 0;

            try {
                ticks = (DateTimeValue.parse(value).getTicks() - EPOCH_TICKS) / 10 / 1000;
            } catch (Exception e) {}

            return "\\/Date(" + ticks + ")\\/";

        } else if (odataVersion >= VERSION_3_0){
            try {
                String format = dateTimeFormat;
                if(odataVersion >= VERSION_4_0)
                    if(type.equals("date"))
                        format = DATE_FORMAT;
                return DateTimeValue.parse(value).format(format);
            } catch (Exception e) {}
        }

        return value;
    }

    /***
     * Maps an OData version header value to the version number to use.
     * @param headerValue the value of the version header
     * @param defaultVersion default version to return if the value cannot be parsed
     * @throws DatabaseException
     */
    private double parseVersion(String headerValue, double defaultVersion) throws DatabaseException
    {
        // Every NetFx form maps to 3.0, so "2.0;NetFx" gives 3.0 while "2.0;" gives 2.0. Any other
        // value is parsed as a number, falling back to defaultVersion.
        final String _1_0 = "1.0;NetFx";
        final String _2_0 = "2.0;NetFx";
        final String _3_0 = "3.0;NetFx";
        final String _4_0 = "4.0;";

        if (_1_0.equals(headerValue) || _2_0.equals(headerValue) || _3_0.equals(headerValue))
            return VERSION_3_0;

        if (_4_0.equals(headerValue))
            return VERSION_4_0;

        if ("3.0;".equals(headerValue))
            return VERSION_3_0;

        if ("2.0;".equals(headerValue))
            return VERSION_2_0;

        return StringUtils2.parseDouble(headerValue, defaultVersion, StringUtils2.DEFAULT_NUMBER_FORMAT);
    }
}
