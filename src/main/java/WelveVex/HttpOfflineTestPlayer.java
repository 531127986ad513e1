package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

// $codepro.audit.disable exceptionThrown, debuggingCode
public class HttpOfflineTestPlayer {

    public static final String REQUEST_HEADERS_PREFIX = "HttpOfflineTestRequestHeaders:";
    public static final String RESPONSE_HEADERS_PREFIX = "HttpOfflineTestResponseHeaders:";

    /**
     * Shared by every instance, so successive requests against the same test file walk through its
     * NextData sections in order. syncSource and the failure paths reset it to 0.
     */
    private static int nextDataCount = 0;
    private int workingLine;
    private boolean interrupted;

    /**
     * Holds the test data used by the previous syncSource call. A different source restarts the
     * NextData walk at section 0.
     */
    private static String lastTestData = "";

    private final HttpRequest2 component;
    private final String testData;

    /**
     * Creates a new instance of this class.
     *
     * @param component The component that is executing the sending request.
     */
    public HttpOfflineTestPlayer(HttpRequest2 component) {
        this.component = component;
        testData = component.getTestData();
    }

    /**
     * Makes sure the test data is appropriate given the most recently used test data. If the test data differs from
     * the last one used, the test is restarted at the beginning.
     */
    public void syncSource() {
        // Reset only when the source changes, so repeated requests against one file keep advancing
        // through its sections.
        if (!testData.equals(lastTestData)) {
            resetNextData();
        }

        lastTestData = testData;
    }

    /**
     * Retrieves a verifier from the test data for use in OAuth transactions. The return value is the "verifier" field
     * in the response.
     *
     * @param component The component that is executing this code.
     * @param url The url that can generate a verifier.
     * @param expectedLocalAddress The local address that the test data must contain.
     * @param expectedLocalPort The local port that the test data must contain.
     * @return A verifier.
     * @throws DatabaseException If anything goes wrong.
     */
    public static String getVerifier(HttpRequest2 component, String url, String expectedLocalAddress,
            int expectedLocalPort) throws DatabaseException {

        try {
            // Set the url on the component.
            component.setUrl(url);

            // Set up the request context.
            RequestContext requestContext = new RequestContext(component);

            // Build the http connector.
            ByteChunkHandler connector = new ByteChunkHandler();

            // Go get the job done.
            String jsonResult = connector.request(requestContext, "POST");

            // Parse the result.
            JsonReader connectionProperties = new JsonReader();
            connectionProperties.setJson(jsonResult);

            // The JSON response must have children at its root. Their lowercase names are matched
            // to the localhost, localport and verifier fields, and double quotes are removed from
            // the values.
            connectionProperties.setXPath("/");

            if (connectionProperties.getChildCount() == 0) {
                throw new DatabaseException("", "There is a problem with the test file.");
            } else {
                // Collect the properties by their lowercase names.
                Hashtable subNodes = new Hashtable();
                for (int i = 0; i < connectionProperties.getChildCount(); i++) {
                    subNodes.put(connectionProperties.getChildName(i).toLowerCase(),
                            StringUtil2.replace(connectionProperties.getChildValue(i),
                                    "\"", ""));
                }

                String expectedIp = (String) subNodes.get("localhost");
                // A missing or unparsable localport becomes 0, which never matches a real port.
                int expectedPort = StringUtil2.toInt(
                        (String) subNodes.get("localport"), 0);

                if ("localhost".equals(expectedLocalAddress)) {
                    expectedLocalAddress = "127.0.0.1";
                }
                if ("localhost".equals(expectedIp)) {
                    expectedIp = "127.0.0.1";
                }
                // Confirm the ip address and port.
                if (!expectedLocalAddress.equals(expectedIp)) {
                    throw new DatabaseException("",
                            "A different localhost was expected");
                }
                if (expectedLocalPort != expectedPort) {
                    throw new DatabaseException("",
                            "A different port was expected");
                }

                // Extract the verifier.
                return (String) subNodes.get("verifier");
            }

        } catch (DatabaseException ex) {
            // Reset the next data.
            resetNextData();
            // Any failure restarts NextData at section 0 and is reported again with only its
            // message text.
            throw new DatabaseException("", StringUtil2.getErrorMessage(ex));
        }
    }

    /**
     * Resets the next data to use the first section of text.
     */
    public static void resetNextData() {
        nextDataCount = 0;
    }

    /**
     * Marks the connection as interrupted.
     */
    public void interrupt() {
        interrupted = true;
    }

    /**
     * The method that takes the stored component and manipulates it to provide response data as if it had actually
     * contacted the server. This method will provide cookies, headers, the status code and response data taken from
     * the test data, and validates the submitted request against it.
     *
     * @param listener ClientListener acquired via the component.
     * @param method The http method that will be used for this request.
     * @param osOrASCIIString A byte array or a string that was submitted as post data.
     * @throws DatabaseException If a problem occurs.
     */
    public void execute(ClientListener listener, String method, Object
            osOrASCIIString) throws DatabaseException {

        // Clear the interrupted flag.
        interrupted = false;

        // Get the user-specified character-set encoding.
        String charset = component.getCharset();

        // Load the test data independent of newlines.
        String testText;
        if (!StringUtil2.startsWith(testData, "base64://", true)) {
            testText = StringUtil2.readFile(testData, "utf-8");
        } else {
            testText = StringUtil2.bytesToString(StringUtil2.decodeBase64(testData.substring(9)));
        }

        String newline = "\r\n";
        // In raw mode the separator stays "\r\n". Otherwise the file's own newline style is
        // detected. Text with no newline at all gets an empty separator, and then no directives
        // are parsed.
        if (!component.isRawMode()) {
            if (testText.contains("\r\n")) {
                newline = "\r\n";
            } else if (testText.contains("\n")) {
                newline = "\n";
            } else {
                newline = "";
            }
        }

        TestData data = new TestData();

        // Split the testdata into lines.
        data.lines = StringUtil2.splitLines(testText, false, newline, false);

        try {
            // With no line separator there is no directive line, so every range stays unset and
            // only defaults apply.
            if (newline.length() > 0) {
                // Parse out the directives.
                parseDirectives(data, advanceLines(data.lines));
            }

            String requestLines = "";
            String responseLines = "";
            FileInputStream stream = null;

            // Validate the url if ValidateUrl is set.
            if (!StringUtil2.isEmpty(data.validateUrl)) {
                this.validateUrl(data);
            }

            // validate the method if ValidateHttpMethod is set.
            String validateHttpMethod = data.getMethod();
            if (!StringUtil2.isEmpty(validateHttpMethod) && !validateHttpMethod.equalsIgnoreCase(method)) {
                throw new CryptoException("The submitted method does not match "
                        + "the expected method. Submitted " + method + ". "
                        + "Expected " + validateHttpMethod + ".\r\n"
                        + "Lines: " + data.requestLinesStart + "-" + data.responseLinesStart);
            }

            if (data.hasRequestHeaders()) {
                this.validateRequestHeaders(data, listener);
            }

            if (data.hasRequestLines()) {
                requestLines = this.extractRequestLines(data);
            }

            // Set the status code.
            if (!StringUtil2.isEmpty(data.statusCode)) {
                // The status code, status line, headers and second count event are sent to the
                // listener in this fixed order. The disconnect and reset checks sit between them,
                // so those failures happen after the first event only.
                listener.onCount(0);
            }

            // Trigger the disconnect error event if specified.
            if (data.fireDisconnect) {
                // The listener is told about the disconnect before the exception, so error-event
                // handlers run just as they would for a real drop.
                listener.onColumnLabel(1, "Disconnect error");
                throw new CryptoException("Disconnect error");
            }

            // Throw an exception if SSL error was enabled.
            if (data.resetConnection) {
                throw new CryptoException("Cannot conclude ssl handshake. Cause: Connection reset.");
            }

            // Set the status string if it was set.
            if (!StringUtil2.isEmpty(data.statusCode)) {
                listener.onNamedIndex("1.1", StringUtil2.toInt(data.statusCode, 200), "");
            }

            // Load the response headers.
            if (data.hasResponseHeaders()) {
                this.applyResponseHeaders(data, listener);
            }

            // Set the response code.
            if (!StringUtil2.isEmpty(data.statusCode)) {
                listener.onCount(1);
            }

            // Get the response lines if they exist.
            if (data.hasResponseLines()) {
                responseLines = this.extractResponseLines(data);
            } else if (!StringUtil2.isEmpty(data.streamResponse)) {
                // Use a fileinputstream on the file.
                try {
                    stream = new FileInputStream(data.streamResponse);
                } catch (Exception ex) {
                    throw new DatabaseException("HttpOfflineTestReader",
                            "Could not access " + data.streamResponse + ": "
                            + StringUtil2.getErrorMessage(ex), ex);
                }
            }

            // Attempt to write data to the stacked output streams.
            try {
                // If request lines exist then send them to the postdata object.
                if (!StringUtil2.isEmpty(requestLines)) {
                    this.validatePostData(requestLines, osOrASCIIString, data);
                    // The expected request lines are echoed to the listener under index 0 with no
                    // output stream. The response below uses index 1 and the component's output
                    // stream, if it has one.
                    this.writeBytes(listener, data.encodeRequest ? StringUtil2.decodeBase64Bytes(requestLines)
                            : StringUtil2.getBytes(requestLines, charset), null,
                            0, component.getBufferSize());
                }

                // use the response data (responseLines or stream) to respond.
                if (stream == null) {
                    writeBytes(listener, data.encodeResponse ? StringUtil2.decodeBase64Bytes(responseLines)
                            : StringUtil2.getBytes(responseLines, charset),
                            component.getOutputStream(), 1, component.getBufferSize());
                } else {
                    // Stream the response object.
                    streamBody(listener, stream, component.getOutputStream(), 1, component.getBufferSize());
                }
            } catch (Exception e) {
                throw new DatabaseException("HttpOfflineTestReader",
                        StringUtil2.getErrorMessage(e), e);
            }

            // Throw an exception if interrupted is specified.
            if (data.interrupted) {
                // If the interrupt flag was not set, throw an exception.
                if (!interrupted) {
                    throw new DatabaseException("HttpOfflineTestReader",
                            "Expected the connection to be interrupted, but "
                            + "interrupt() was not called");
                }

                throw new CryptoException("Interrupted.");
            }
        } catch (HttpError e) {
            // Just rethrow HttpErrors.
            throw e;
        } catch (DatabaseException e) {
            // Reset the next data.
            resetNextData();
            throw e;
        }
    }

    /**
     * Advances the lines of data by checking the NextData parameter.
     *
     * @param lines The lines to advance.
     * @return A list of directives.
     * @throws DatabaseException If an error occurs.
     */
    private String[] advanceLines(String[] lines) throws DatabaseException {
        int skipped = 0;
        workingLine = 0;
        String[] directives;

        // Skip preceding data until it is time to read subsequent data.
        while (true) {
            // Each pass jumps ahead by the NextData offset of the current line, once per earlier
            // call that used this file. For example, with nextDataCount 2, a first NextData=10 at
            // line 0 and NextData=5 at line 10 land the directives on line 15. An offset that
            // points past the end of the file ends here with an exception.
            if (workingLine >= lines.length) {
                throw new CryptoException("The working line: " + workingLine
                        + " is greater than file lines.");
            }

            // Split the comments out of the directives. Substitute the pipe
            // for %7C because that character is a delimiter character.
            directives = StringUtil2.split(lines[workingLine], "|");
            for (int j = 0; j < directives.length; j++) {
                // Unescape the pipe character.
                directives[j] = StringUtil2.replace(directives[j], "%7C",
                        "|");
                // Remove the space before equal signs.
                directives[j] = StringUtil2.replace(directives[j], " =",
                        "=").trim();
            }

            // Stop skipping on the first call (count 0), once as many jumps have been made as
            // earlier calls, or when the current line has no NextData directive to follow.
            if (nextDataCount <= 0 || skipped == nextDataCount
                    || !lines[workingLine].toLowerCase().contains("nextdata=")) {
                break;
            }

            // Look for the nextdata directive.
            for (String directive : directives) {
                if (directive.toLowerCase().startsWith("nextdata=")) {
                    // Skip lines that aren't for this time through.
                    workingLine += StringUtil2.parseInt(
                            directive.substring(9));
                    skipped++;
                    break;
                }
            }
        }

        // If the line that was reached still carries a NextData directive, the next call skips one
        // section further. Otherwise the counter goes back to 0, so the next call starts again at
        // the first section.
        if (skipped == nextDataCount && lines[workingLine].toLowerCase().contains(
                "nextdata=")) {
            nextDataCount++;
        } else {
            // Reset the next data to 0 since this is an unreferenced or
            // the last nextdata referenced in subsequent reads.
            resetNextData();
        }

        return directives;
    }

    /**
     * Parses out the test data directives and fills the data object with the directive values.
     *
     * @param data The object to contain parsed data.
     * @param directives A list of lines beginning with directive values.
     * @throws DatabaseException If an error occurs.
     */
    private void parseDirectives(TestData data, String[] directives)
            throws DatabaseException {

        // Load the directives into the object.
        for (String directive : directives) {
            directive = directive.trim();
            String lowercaseDirective = directive.toLowerCase();

            // If the text is requestheaders, start loading the validate
            // request headers.
            if (lowercaseDirective.startsWith("requestheaders=")) {
                // The prefix "requestheaders=" is 15 characters long. The range is written as
                // "start,end", and a value with no comma, or with the comma first, leaves both
                // bounds unset.
                String numbers = directive.substring(15);
                if (numbers.indexOf(",") > 0) {
                    // Offset by workingLine to handle processing advancements.
                    data.requestHeadersStart = StringUtil2.parseInt(numbers.substring(0,
                            numbers.indexOf(",")).trim());
                    // Line numbers in the directive count from the line after the directive line.
                    // For example, with workingLine 4, RequestHeaders=1,3 becomes lines 6 to 8,
                    // and the 1-based values are later used as array indexes minus one. A value of
                    // -1, or one that would not come out positive, stays as written.
                    if (data.requestHeadersStart != -1 && data.requestHeadersStart + workingLine + 1 > 0) {
                        data.requestHeadersStart += (workingLine + 1);
                    }
                    data.requestHeadersEnd = StringUtil2.parseInt(numbers.substring(
                            numbers.indexOf(",") + 1).trim());
                    if (data.requestHeadersEnd != -1 && data.requestHeadersEnd + workingLine + 1 > 0) {
                        data.requestHeadersEnd += (workingLine + 1);
                    }
                }
            } else if (lowercaseDirective.startsWith("requestlines=")) {
                // If the text is RequestLines, start loading the request
                // lines.
                String numbers = directive.substring(13);
                // The same "start,end" parsing and workingLine offset as RequestHeaders, applied
                // to the request body lines.
                if (numbers.indexOf(",") > 0) {
                    // Offset by workingLine to handle processing advancements.
                    data.requestLinesStart = StringUtil2.parseInt(numbers.substring(0,
                            numbers.indexOf(",")).trim());
                    if (data.requestLinesStart != -1 && data.requestLinesStart + workingLine + 1 > 0) {
                        data.requestLinesStart += (workingLine + 1);
                    }
                    data.requestLinesEnd = StringUtil2.parseInt(numbers.substring(
                            numbers.indexOf(",") + 1).trim());
                    if (data.requestLinesEnd != -1 && data.requestLinesEnd + workingLine + 1 > 0) {
                        data.requestLinesEnd += (workingLine + 1);
                    }
                }
            } else if (lowercaseDirective.startsWith("responselines=")) {
                // If the text is ResponseLines, start loading the
                // response lines.
                String numbers = directive.substring(14);
                // The same parsing and offset, applied to the response body lines.
                if (numbers.indexOf(",") > 0) {
                    // Offset by workingLine to handle processing advancements.
                    data.responseLinesStart = StringUtil2.parseInt(numbers.substring(0,
                            numbers.indexOf(",")).trim());
                    if (data.responseLinesStart != -1 && data.responseLinesStart + workingLine + 1 > 0) {
                        data.responseLinesStart += (workingLine + 1);
                    }
                    data.responseLinesEnd = StringUtil2.parseInt(numbers.substring(
                            numbers.indexOf(",") + 1).trim());
                    if (data.responseLinesEnd != -1 && data.responseLinesEnd + workingLine + 1 > 0) {
                        data.responseLinesEnd += (workingLine + 1);
                    }
                }
            } else if (lowercaseDirective.startsWith("responseheaders=")) {
                // If the text is ResponseHeaders, start loading the
                // response headers.
                String numbers = directive.substring(16);
                // The same parsing and offset, applied to the response header lines.
                if (numbers.indexOf(",") > 0) {
                    // Offset by workingLine to handle processing advancements.
                    data.responseHeadersStart = StringUtil2.parseInt(numbers.substring(0,
                            numbers.indexOf(",")).trim());
                    if (data.responseHeadersStart != -1 && data.responseHeadersStart + workingLine + 1 > 0) {
                        data.responseHeadersStart += (workingLine + 1);
                    }
                    data.responseHeadersEnd = StringUtil2.parseInt(numbers.substring(
                            numbers.indexOf(",") + 1).trim());
                    if (data.responseHeadersEnd != -1 && data.responseHeadersEnd + workingLine + 1 > 0) {
                        data.responseHeadersEnd += (workingLine + 1);
                    }
                }
            } else if (lowercaseDirective.startsWith("validaterequest=")) {
                data.validateRequest = directive.substring(16).trim();
            } else if (lowercaseDirective.equals("caseinsensitive")) {
                data.caseSensitive = false;
            } else if (lowercaseDirective.equals("ignoreorder")) {
                data.ignoreOrder = true;
            } else if (lowercaseDirective.equals("validaterequestheaders")) {
                data.validateRequestHeaders = true;
            } else if (lowercaseDirective.equals("encoderequest")) {
                data.encodeRequest = true;
            } else if (lowercaseDirective.equals("encoderesponse")) {
                data.encodeResponse = true;
            } else if (lowercaseDirective.startsWith("statuscode=")) {
                data.statusCode = directive.substring(11).trim();
            } else if (lowercaseDirective.startsWith("validateurl=")) {
                data.validateUrl = directive.substring(12).trim();
            } else if (lowercaseDirective.startsWith("validatehttpmethod=")) {
                data.setMethod(directive.substring(19).trim());
            } else if (lowercaseDirective.equals("firedisconnect")) {
                data.fireDisconnect = true;
            } else if (lowercaseDirective.equals("normalizenewlines")) {
                data.normalizeNewlines = true;
            } else if (lowercaseDirective.equals("ressetconnection")) {
                data.resetConnection = true;
            } else if (lowercaseDirective.equals("interrupted")) {
                data.interrupted = true;
            } else if (lowercaseDirective.startsWith("skipheaders=")) {
                // Header names are compared in lowercase against this list, so the list itself is
                // split from the lowercased directive.
                data.skipHeaders = StringUtil2.split(lowercaseDirective.substring(12),
                        ",");
            } else if (lowercaseDirective.startsWith("skipurlparameters=")) {
                data.skipUrlParameters = StringUtil2.split(lowercaseDirective.substring(18), "+");
            } else if (lowercaseDirective.startsWith("skiprequestelements=")) {
                data.skipRequestElements = StringUtil2.split(lowercaseDirective.substring(20), "+");
            } else if (lowercaseDirective.startsWith("streamresponse=")) {
                String streamFile = directive.substring(15);
                // The response file needs to be resolved to the path of the
                // test data.
                data.streamResponse = StringUtil2.combinePath(StringUtil2.getDirectory(testData), streamFile);
            }
        }
    }

    /**
     * Compares the request url of the component to the set validateurl entry.
     *
     * @param data The object containing validateUrl.
     * @throws DatabaseException If an error occurs.
     */
    private void validateUrl(TestData data)
            throws DatabaseException {

        validateUrlMatch(data, data.validateUrl,
                component.getUrl());
    }

    /**
     * Compares the requesturls, if any, to the set validateurl entries.
     *
     * @param data The object containing validateUrl.
     * @param expectedUrl The url that was set (or not set) by the user.
     * @param submittedUrl The url that was set as the real url.
     * @throws DatabaseException If an error occurs.
     */
    public static void validateUrlMatch(Object data, String expectedUrl,
            String submittedUrl)
            throws DatabaseException {

        // The data argument may be null. Skip lists and line references are then not used.
        TestData testOptions = (TestData) data;

        // Compare the uri without the parameter part; the parameters are
        // compared independent of order.
        Vector pVector1 = new Vector();
        Vector pVector2 = new Vector();

        String s1 = expectedUrl;
        String s2 = submittedUrl;

        // Now check to see if any of the values in the string are parameters.
        if (expectedUrl.indexOf('?') > 0
                && expectedUrl.length() > expectedUrl.indexOf('?')) {
            // The string is the part beyond the question mark.
            pVector2 = StringUtil2.toVector(StringUtil2.split(
                    expectedUrl.substring(expectedUrl.indexOf('?')
                    + 1), "&"));
            for (int i = 0; i < pVector2.size(); i++) {
                if (StringUtil2.isEmpty((String) pVector2.get(i))
                        || (testOptions != null
                        && HttpOfflineTestPlayer.matchesAny(testOptions.skipUrlParameters,
                                        (String) pVector2.get(i)))) {
                    // Remove blank or skipped parameters.
                    pVector2.remove(i--);
                } else {
                    pVector2.set(i, StringUtil2.normalizeUrl(
                            (String) pVector2.get(i)));
                }
            }
            s1 = expectedUrl.substring(0, expectedUrl.indexOf('?'));
        }

        if (submittedUrl.indexOf('?') > 0
                && submittedUrl.length() > submittedUrl.indexOf('?')) {
            pVector1 = StringUtil2.toVector(StringUtil2.split(
                    submittedUrl.substring(submittedUrl.indexOf('?')
                    + 1), "&"));
            for (int i = 0; i < pVector1.size(); i++) {
                if (StringUtil2.isEmpty((String) pVector1.get(i))
                        || (testOptions != null
                        && HttpOfflineTestPlayer.matchesAny(testOptions.skipUrlParameters,
                                        (String) pVector1.get(i)))) {
                    // Remove blank or skipped parameters.
                    pVector1.remove(i--);
                } else {
                    pVector1.set(i, StringUtil2.normalizeUrl(
                            (String) pVector1.get(i)));
                }
            }
            s2 = submittedUrl.substring(0, submittedUrl.indexOf('?'));
        }

        // Compare the uri using equals for case-sensitivity.
        if (!StringUtil2.normalizeUrl(s2).equals(
                StringUtil2.normalizeUrl(s1))) {
            throw new CryptoException("The submitted url does not match "
                    + "the expected url.\r\n"
                    + "Submitted " + submittedUrl + ".\r\n"
                    + "Expected " + expectedUrl
                    + (testOptions != null ? ".\r\n"
                    + "Lines: " + testOptions.requestLinesStart + "-" + testOptions.responseLinesStart
                    : ""));
        }

        // The counts are compared first. The containment check below only looks for expected items
        // among the submitted ones, so without the count check, extra or duplicated submitted
        // parameters would go unnoticed.
        if (pVector1.size() != pVector2.size()) {
            throw new CryptoException("The number of submitted parameters does "
                    + "not match the expected parameters.\r\n"
                    + "Submitted " + submittedUrl
                    + (testOptions != null ? ".\r\n"
                    + "Expected " + expectedUrl + ".\r\n"
                    + "Lines: " + testOptions.requestLinesStart + "-" + testOptions.responseLinesStart
                    : ""));
        }

        // Compare each expected parameter to make sure it was submitted.
        StringBuilder message = new StringBuilder();
        for (Object p2 : pVector2) {
            if (!pVector1.contains(p2)) {
                message.append(message.length() > 0 ? "&" : "").append((String) p2);
            }
        }

        if (message.length() > 0) {
            throw new CryptoException("The submitted parameters do not match "
                    + "the expected parameters.\r\n"
                    + "Missing parameters include " + message.toString()
                    + (testOptions != null ? ".\r\n"
                    + "Lines: " + testOptions.requestLinesStart + "-" + testOptions.responseLinesStart
                    : ""));
        }
    }

    /**
     * Looks through a collection of possible prefixes and returns true if value starts with any of the strings in the
     * array, ignoring case.
     *
     * @param collection A list of strings.
     * @param value A specific string.
     * @return True if at least one comparison against the value yields true.
     */
    private static boolean matchesAny(String[] collection, String value) {
        // This is a case-insensitive prefix match, so a skip entry of "oauth" also skips
        // "oauth_token". A null collection is not allowed here.
        for (String collection1 : collection) {
            if (StringUtil2.startsWith(value, collection1, true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the expected request headers to headers set by the component.
     *
     * @param data The object containing requestLineStart/EndLines.
     * @param listener The listener to use for headers cookies.
     * @throws DatabaseException If an error occurs.
     */
    private void validateRequestHeaders(TestData data, ClientListener listener)
            throws DatabaseException {

        // Use a counter to determine when you got them all.
        int i;

        int userRequestLines = 0;

        // First make sure all setRequestLines elements exist.
        if (data.requestHeadersEnd > data.requestHeadersEnd - 1
                && data.requestHeadersEnd - 1 > -1 && data.requestHeadersEnd <= data.lines.length) {
            // Get headers from the component.
            Hashtable headers = component.getRequestHeaders();
            int numHeaders = 0;

            int iStart = data.requestHeadersStart - 1;
            int iEnd = data.requestHeadersEnd;
            // Get the set request header count, not counting the request line.
            int totalExpectedHeaders = iEnd - data.requestHeadersStart;

            for (i = iStart; i < iEnd; i++) {
                // End validation if you already got all the headers.
                if (totalExpectedHeaders == 0) {
                    return;
                }

                String header = data.lines[i];

                // Skip lines starting with a colon.
                if (header.startsWith(":")) {
                    continue;
                } else if (header.indexOf(':') < 0) {
                    // Allow the request line, which contains HTTP.
                    if (!header.contains("HTTP")) {
                        throw new CryptoException("The request header "
                                + "(" + header + ") is not "
                                + "valid.");
                    }
                    continue;
                }

                String headerName = header.substring(0, header.indexOf(":"));
                String headerValue = header.substring(header.indexOf(":")
                        + 1).trim();

                // Store this header on the listener under its lowercase name.
                listener.setHeader(REQUEST_HEADERS_PREFIX
                        + headerName.toLowerCase(), headerValue);

                // Check to see if the header name is in the SkipHeaders list.
                if (StringUtil2.contains(data.skipHeaders,
                        headerName.toLowerCase())) {
                    // A skipped header lowers the number of headers required instead of counting
                    // as matched.
                    totalExpectedHeaders--;
                } else if (StringUtil2.equalsIgnoreCase(headerName, "Host")
                        || StringUtil2.equalsIgnoreCase(headerName, "User-Agent")
                        || StringUtil2.equalsIgnoreCase(headerName, "Content-Length")) {
                    // The Host, User-Agent, and Content-Length headers are
                    // accepted without comparing their values.
                    numHeaders++;
                } else if (StringUtil2.equalsIgnoreCase(headerName,
                        "Accept-Encoding") && StringUtil2.equalsIgnoreCase(headerValue,
                        "gzip, deflate")) {
                    // Hard coded test for accept-encoding.
                    numHeaders++;
                } else if (headers.containsKey(headerName)) {
                    String expectedValue = (String) headers.get(headerName);
                    // OAuth generates different oauth_timestamp, oauth_nonce,
                    // and oauth_signature parameters on every request, so
                    // these values are replaced with constants before the
                    // comparison.
                    if (headerName.equals("Authorization")
                            && headerValue.contains("OAuth")) {
                        headerValue = stripOauthParams(headerValue);
                        expectedValue = stripOauthParams(expectedValue);
                    } else if (StringUtil2.equalsIgnoreCase((String) headers.get("Authorization"), headerValue)) {
                        // Accept a value equal to the Authorization header independent of case.
                        numHeaders++;
                        continue;
                    }

                    if (!expectedValue.equals(headerValue)) {
                        throw new CryptoException("The request header "
                                + "(" + headerName + ") value does not match: "
                                + "\r\nExpected: " + headerValue
                                + "\r\nActual: " + expectedValue);
                    }

                    numHeaders++;
                }
            }

            // This fails when fewer headers were matched or accepted than the test lists after
            // skips.
            if (numHeaders < totalExpectedHeaders) {
                throw new CryptoException("There is a problem with the test. "
                        + "Please make sure all the RequestHeaders are set "
                        + "properly.");
            }
        } else {
            throw new CryptoException("There is a problem with the test. "
                    + "Please make sure the RequestHeaders are set properly.");
        }
    }

    /**
     * Extracts the requestLines according to its start and end line.
     *
     * @param data The object containing requestLineStart/EndLines.
     * @return User's request.
     * @throws DatabaseException If an error occurs.
     */
    private String extractRequestLines(TestData data)
            throws DatabaseException {

        StringBuilder testRequestLines = new StringBuilder();

        // First make sure all setRequestLines elements exist.
        if (data.requestLinesEnd > data.requestLinesStart - 1
                && data.requestLinesStart - 1 > -1 && data.requestLinesEnd <= data.lines.length) {
            // Load all the requestLines to compare all the data. Later
            // compare.
            int iStart = data.requestLinesStart - 1;
            int iEnd = data.requestLinesEnd;

            for (int i = iStart; i < iEnd; i++) {
                testRequestLines.append(data.lines[i]);

                // Append a newline so the users original data can
                // later be compared to the test data. This ensures
                // that newline encodings are consistent.
                if (!component.isRawMode()) {
                    testRequestLines.append("\r\n");
                }
            }

            return testRequestLines.toString();
        } else {
            throw new CryptoException("There is a problem with the test. "
                    + "Please make sure the RequestLines are set properly.");
        }
    }

    /**
     * Extracts response headers and passes them to the listener.
     *
     * @param data The object containing requestLineStart/EndLines.
     * @param listener The listener to use for headers cookies.
     * @throws DatabaseException If an error occurs.
     */
    private void applyResponseHeaders(TestData data, ClientListener listener)
            throws DatabaseException {

        // Read all the headers beginning with ResponseHeaders.
        String separator = ": ";

        // First make sure all response headers elements exist.
        if (data.responseHeadersEnd > data.responseHeadersStart - 1
                && data.responseHeadersStart - 1 > -1 && data.responseHeadersEnd <= data.lines.length) {
            // Set each response header on the listener.
            String header;
            for (int i = data.responseHeadersStart - 1; i < data.responseHeadersEnd; i++) {
                header = data.lines[i];

                if (header.startsWith(":")) {
                    // Check for the separator directive.
                    separator = ":";
                } else {
                    try {
                        // Split the header into name and value.
                        String headerName = header.substring(0, header.
                                indexOf(separator));
                        String headerValue = header.substring(header.
                                indexOf(separator) + separator.length());

                        // Check for cookies handle them differently.
                        if (StringUtil2.equalsIgnoreCase(headerName, "Set-Cookie")) {
                            // A Set-Cookie value with no '=' throws out of substring and is
                            // reported as a malformed ResponseHeaders entry.
                            int equalsPos = headerValue.indexOf("=");

                            // Add the cookie to the component.
                            listener.addCookie(headerValue.
                                    substring(0, equalsPos), headerValue.
                                    substring(equalsPos + 1), null, null, null,
                                    false);
                        }

                        // Store this header on the listener under its lowercase name.
                        listener.setHeader(RESPONSE_HEADERS_PREFIX
                                + headerName.toLowerCase(), headerValue);
                    } catch (Exception ex) {
                        throw new CryptoException("There is a problem with "
                                + "the test. Please make sure the ResponseHeaders "
                                + "are specified properly.");
                    }
                }
            }
        } else {
            throw new CryptoException("There is a problem with the test. "
                    + "Please make sure the ResponseHeaders are set properly.");
        }
    }

    /**
     * Extracts response lines according to the response line start and end point.
     *
     * @param data The object containing requestLineStart/EndLines.
     * @return The lines to use as the server response.
     * @throws DatabaseException If an error occurs.
     */
    private String extractResponseLines(TestData data)
            throws DatabaseException {

        // Check if the lines exist in the file.
        StringBuilder responseLines = new StringBuilder();

        // First make sure all response lines elements exist.
        if (data.responseLinesEnd > data.responseLinesStart - 1
                && data.responseLinesStart - 1 > -1 && data.responseLinesEnd <= data.lines.length) {
            for (int i = data.responseLinesStart - 1; i < data.responseLinesEnd; i++) {
                responseLines.append(data.lines[i]);

                // Appended a newline so the users original data can
                // later be compared to the test data. This ensures
                // that newline encodings are consistent.
                if (!component.isRawMode()) {
                    responseLines.append("\r\n");
                }
            }
        } else {
            throw new CryptoException("There is a problem with the test. "
                    + "Please make sure the ResponseLines are set properly.");
        }

        return responseLines.toString();
    }

    /**
     * Extracts the request from an expected source and compares it to postData that was set.
     *
     * @param expectedRequest The request obtained from the testdata.
     * @param osOrASCIIString A byte array or a string.
     * @param data The TestData parameters.
     * @throws DatabaseException If an error occurs.
     */
    private void validatePostData(String expectedRequest,
            Object osOrASCIIString, TestData data)
            throws DatabaseException {

        // Make sure that the component submitted postData.
        if (osOrASCIIString == null) {
            throw new CryptoException("Component failed to submit postdata "
                    + "when postdata was expected.");
        } else {
            // Extract the string of postData.
            byte[] submittedData = null;
            if (osOrASCIIString instanceof byte[]) {
                submittedData = (byte[]) osOrASCIIString;
            }
            String submittedRequest = osOrASCIIString instanceof String
                    ? (String) osOrASCIIString : StringUtil2.bytesToString(
                    submittedData);

            // Compare the request according to its type.
            String type = data.validateRequest.toLowerCase();
            if (type.equals("url")) {
                // Compare the body as url parameters.
                validateUrlMatch(data, "URL?" + (data.encodeRequest
                        ? StringUtil2.bytesToString(StringUtil2.decodeBase64(expectedRequest)).trim()
                        : expectedRequest.trim()), "URL?" + submittedRequest.trim());
            } else if (type.equals("xml")) {
                // Compare the submitted and expected xml.
                // Create the connectionpropertieswrappers.
                ConnectionPropertiesWrapper testResult
                        = new ConnectionPropertiesWrapper();
                ConnectionPropertiesWrapper expectedResult
                        = new ConnectionPropertiesWrapper();

                // Do not resolve the xpath when it is set.
                testResult.config(
                        "ResolveXPathOnSet=false");
                expectedResult.config(
                        "ResolveXPathOnSet=false");

                // Set the xml on the component
                testResult.setXml(submittedRequest);
                expectedResult.setXml(expectedRequest);

                // point to root element.
                testResult.setXPath("/[1]");
                expectedResult.setXPath("/[1]");

                try {
                    // Validate the xml.
                    validateXml(testResult, expectedResult,
                            data.caseSensitive, data.ignoreOrder, data.skipRequestElements);
                } catch (DatabaseException fActex) {
                    throw new DatabaseException("",
                            fActex.getMessage() + " Lines: "
                            + data.requestLinesStart + "-" + data.responseLinesStart + ".");
                }
            } else if (type.equals("json")) {
                // Create the json readers.
                JsonReader testResult = new JsonReader();
                JsonReader expectedResult = new JsonReader();

                // Set the json on the reader objects.
                testResult.setJson(
                        submittedRequest);
                expectedResult.setJson(
                        expectedRequest);

                // point to root element.
                testResult.setXPath("/");
                expectedResult.setXPath("/");

                try {
                    // Validate the request.
                    validateJson(testResult, expectedResult,
                            data.caseSensitive, data.ignoreOrder, data.skipRequestElements);
                } catch (DatabaseException fActex) {
                    throw new DatabaseException("",
                            fActex.getMessage() + " Lines: "
                            + data.requestLinesStart + "-" + data.responseLinesStart + ".");
                }
            } else if (type.equals("ndjson") || type.equals("ldjson")
                    || type.equals("jsonlines") || type.equals("jsonl")) {

                // Split both the submitted and expected data using newlines.
                String[] jsonTestResult = StringUtil2.splitText(
                        submittedRequest, true, "\n");
                String[] expectedResult = StringUtil2.splitText(
                        expectedRequest, true, "\n");

                // Validate the number of lines.
                if (jsonTestResult.length != expectedResult.length) {
                    throw new CryptoException("Unable to validate " + data.validateRequest
                            + " request.  The number of submitted lines "
                            + "does not match the number of lines in the "
                            + "file.");
                } else {
                    // Validate each line.
                    for (int i = 0; i < jsonTestResult.length; i++) {
                        // Create the json readers.
                        JsonReader testResult = new JsonReader();
                        JsonReader jsonResult = new JsonReader();

                        // Set the json on the reader objects.
                        testResult.setJson(jsonTestResult[i]);
                        jsonResult.setJson(expectedResult[i]);

                        // Point to the root element.
                        testResult.setXPath("/");
                        jsonResult.setXPath("/");

                        try {
                            // Validate the request.
                            validateJson(testResult, jsonResult,
                                    data.caseSensitive, data.ignoreOrder, data.skipRequestElements);
                        } catch (DatabaseException fActex) {
                            throw new DatabaseException("",
                                    fActex.getMessage() + " Lines: "
                                    + data.requestLinesStart + "-" + data.responseLinesStart + "; Index: " + i
                                    + ".");
                        }
                    }
                }
            } else if (type.equals("text")) {
                // Compare the submitted text to the expected text.
                String testdata = null;

                // Get the user result data.
                if (data.encodeRequest) {
                    // Encode the request so it can be compared to the encoded file data.
                    if (submittedData != null) {
                        testdata = StringUtil2.encodeBase64(
                                submittedData);
                    } else {
                        testdata = StringUtil2.encodeBase64Text(
                                submittedRequest.trim());
                    }
                } else {
                    // Decode the submitted bytes using the charset, or use
                    // the submitted string instead.
                    testdata = StringUtil2.decodeBytes(submittedData,
                            component.getCharset());

                    // When the bytes are missing or decode to nothing, the submitted string is
                    // used instead.
                    if (StringUtil2.isEmpty(testdata)) {
                        testdata = submittedRequest.trim();
                    }
                }

                String expectedText = expectedRequest;
                if (!component.isRawMode()) {
                    expectedText = expectedText.trim();
                }

                // If normalize newlines is set, we'll perform this comparison
                // independent of newline conentions: \r\n or \n.
                if (data.normalizeNewlines) {
                    // The expected text is trimmed only outside raw mode. The submitted text is
                    // trimmed here only when NormalizeNewlines is on.
                    testdata = testdata.replace("\r\n", "\n");
                    expectedText = expectedText.replace("\r\n",
                            "\n");
                    testdata = testdata.trim();
                }

                // Now compare case-sensitively or caseinsensitively.
                boolean isTrue = (data.caseSensitive && expectedText.equals(
                        testdata)) || (!data.caseSensitive && StringUtil2.equalsIgnoreCase(
                        expectedText, testdata));

                if (!isTrue) {
                    throw new CryptoException("The submitted request text "
                            + "does not match the expected request text.\r\n"
                            + "Submitted: " + testdata + ".\r\n"
                            + "Expected: " + expectedRequest.trim());
                }
            } else {
                throw new CryptoException("Unable to validate a request of "
                        + "type " + data.validateRequest + ". Only XML, JSON, NDJSON, "
                        + "URL and TEXT are currently supported.");
            }
        }
    }

    /**
     * Validates the xml and verifies the submitted xml against the expected xml. Throws a DatabaseException if the xmls
     * don't match.
     *
     * @param providerxml The connectionpropertieswrapper with the submitted xml to check.
     * @param clientxml The expected connectionpropertieswrapper xml to match.
     * @param ignoreCaseSensitiveValues True if names are compared case-sensitively.
     * @param ignoreOrder True if element order can be ignored.
     * @param skipelementsWithTheseNames Specific element names whose values are not compared.
     * @throws DatabaseException If the xml don't match.
     */
    private void validateXml(ConnectionPropertiesWrapper
            providerxml, ConnectionPropertiesWrapper
            clientxml, boolean ignoreCaseSensitiveValues, boolean ignoreOrder,
            String[] skipelementsWithTheseNames)
            throws DatabaseException {

        // Verify the elements match.
        if ((!ignoreCaseSensitiveValues
                && !clientxml.getElementName().toLowerCase().equals(providerxml.
                getElementName().toLowerCase())) || (ignoreCaseSensitiveValues
                && !clientxml.getElementName().equals(providerxml.getElementName()))) {
            throw new CryptoException("Element names do not match. "
                    + "Expected " + clientxml.getElementName()
                    + " but found " + providerxml.getElementName());
        }

        // Verify the prefixes match.
        if ((!ignoreCaseSensitiveValues && !clientxml.getPrefix()
                .toLowerCase().equals(providerxml.getPrefix()
                .toLowerCase())) || (ignoreCaseSensitiveValues && !clientxml.getPrefix()
                .equals(providerxml.getPrefix()))) {
            throw new CryptoException("Prefixes do not match. For element "
                    + clientxml.getElementName() + " expected prefix "
                    + clientxml.getPrefix() + " but found "
                    + providerxml.getPrefix());
        }

        // Verify the children count.
        if (clientxml.getChildCount() != providerxml.getChildCount()) {
            throw new CryptoException("Children count does not match for "
                    + "element " + clientxml.getElementName() + ".");
        }

        // Verify the attribute count.
        if (clientxml.getAttrCount() != providerxml.getAttrCount()) {
            throw new CryptoException("Attribute count does not match for "
                    + "element " + clientxml.getElementName() + ".");
        }

        // Now walk each attribute in clientxml to verify a match in
        // providerxml.
        for (int i = 0; i < clientxml.getAttrCount(); i++) {
            String matchingAttributeName = clientxml.getAttrName(i);
            String matchingAttributeNamespace = clientxml.getAttrPrefix(i);
            String matchingAttributeValue = clientxml.getAttrValue(i);
            String foundAttributeName = null;
            String foundAttributeNamespace = null;
            String foundAttributeValue = null;

            // Find the equivalent attribute in providerxml.
            for (int j = 0; j < providerxml.getAttrCount(); j++) {
                // To be considered a match, name and space must match.
                if (StringUtil2.equalsIgnoreCase(matchingAttributeName,
                        providerxml.getAttrName(j)) && StringUtil2.equalsIgnoreCase(
                        matchingAttributeNamespace, providerxml.getAttrPrefix(
                        j))) {
                    // We found a matching attribute.
                    foundAttributeName = providerxml.getAttrName(j);
                    foundAttributeNamespace = providerxml.getAttrPrefix(j);
                    foundAttributeValue = providerxml.getAttrValue(j);
                    break;
                }
            }

            // If this attribute wasn't found throw an error.
            if (foundAttributeName == null) {
                throw new CryptoException("Provider missing attribute "
                        + "[" + matchingAttributeName + "] "
                        + "for element [" + clientxml.getElementName() + "]");
            }

            if ((ignoreCaseSensitiveValues
                    && !matchingAttributeName.equals(foundAttributeName))) {
                throw new CryptoException("Attributes do not match for "
                        + "element " + clientxml.getElementName() + ". "
                        + "Expected attribute named " + clientxml.
                        getAttrName(i) + " but instead found "
                        + providerxml.getAttrName(i) + ".");
            }

            if ((ignoreCaseSensitiveValues && !matchingAttributeNamespace
                    .equals(foundAttributeNamespace))
                    || (!ignoreCaseSensitiveValues && !StringUtil2.equalsIgnoreCase(
                    matchingAttributeNamespace,
                    foundAttributeNamespace))) {
                throw new CryptoException("Attribute prefixes do not match for "
                        + "element " + clientxml.getElementName() + " attribute "
                        + clientxml.getAttrName(i) + ". "
                        + "Expected prefix " + clientxml.getAttrPrefix(i) + " but "
                        + "instead found " + providerxml.getAttrPrefix(i) + ".");
            }

            if (!matchingAttributeValue.equals(foundAttributeValue)) {
                throw new CryptoException("Attribute values do not match for "
                        + "element " + clientxml.getElementName() + " attribute "
                        + clientxml.getAttrName(i) + ". "
                        + "Expected value " + clientxml.getAttrValue(i) + " but "
                        + "instead found " + providerxml.getAttrValue(i) + ".");
            }
        }

        // Validate the value. An expected value of "*" matches any value.
        if (!matchesAny(skipelementsWithTheseNames,
                clientxml.getElementName()) && (!clientxml.getValue()
                .equals("*") && !clientxml.getValue().
                equals(providerxml.getValue()))) {
            throw new CryptoException("Element values do not match. "
                    + "Expected element " + clientxml.getElementName()
                    + " to have value " + clientxml.getValue()
                    + ", but instead found " + providerxml.getValue() + ".");
        }

        // Validate each child node.
        int numchildren = clientxml.getChildCount();

        String xmlSelectString;
        String backupXmlSelectString;

        // Children are paired by position. Both xpaths are saved first and restored after each
        // recursive call, so the walk leaves both readers where it found them.
        for (int i = 0; i < numchildren; i++) {
            xmlSelectString = clientxml.getXPath();
            backupXmlSelectString = providerxml.getXPath();

            clientxml.setXPath(xmlSelectString + "/[" + (i + 1) + "]");

            int providerchildren = providerxml.getChildCount();
            providerxml.setXPath(backupXmlSelectString + "/[" + (i + 1) + "]");

            // With IgnoreOrder set, a name mismatch at this position makes the search look at each
            // submitted child for the first one with the same name. The provider xpath is left on
            // that child.
            if (ignoreOrder && !StringUtil2.equalsIgnoreCase(providerxml.getElementName(),
                    clientxml.getElementName())) {
                boolean elementNameFound = false;

                for (int j = 0; j < providerchildren; j++) {
                    providerxml.setXPath(backupXmlSelectString + "/["
                            + (j + 1) + "]");

                    if (StringUtil2.equalsIgnoreCase(providerxml.getElementName(), clientxml.getElementName())) {
                        // Use the submitted element with the same name.
                        elementNameFound = true;
                        break;
                    }
                }

                if (!elementNameFound) {
                    throw new CryptoException("Element name not found in submitted "
                            + "xml. Expected " + clientxml.getElementName()
                            + " but could not find it.");
                }
            }

            validateXml(providerxml, clientxml,
                    ignoreCaseSensitiveValues, ignoreOrder,
                    skipelementsWithTheseNames);

            clientxml.setXPath(xmlSelectString);
            providerxml.setXPath(backupXmlSelectString);
        }
    }

    /**
     * Validates the json and verifies the submitted json against the expected json. Throws a DatabaseException if the
     * json don't match.
     *
     * @param expectedJson The json reader with the submitted json to check.
     * @param actualJson The json reader with the expected json to match.
     * @param ignoreCaseSensitiveValues True if names are compared case-sensitively.
     * @param ignoreOrder True if element order can be ignored.
     * @param skipelementsWithTheseNames Specific element names whose values are not compared.
     * @throws DatabaseException If the json don't match.
     */
    private void validateJson(JsonReader expectedJson,
            JsonReader actualJson, boolean ignoreCaseSensitiveValues,
            boolean ignoreOrder, String[] skipelementsWithTheseNames)
            throws DatabaseException {

        // Verify the elements match.
        if ((!ignoreCaseSensitiveValues
                && !actualJson.getElementName().toLowerCase().equals(
                expectedJson.getElementName().toLowerCase()))
                || (ignoreCaseSensitiveValues
                && !actualJson.getElementName().equals(
                expectedJson.getElementName()))) {
            throw new CryptoException("Element names do not match. "
                    + "Expected " + actualJson.getElementName()
                    + " but found " + expectedJson.getElementName());
        }

        // Verify the children count.
        if (actualJson.getChildCount() != expectedJson.getChildCount()) {
            throw new CryptoException("Children count does not match for "
                    + "element " + actualJson.getElementName() + ".");
        }

        // Validate the value.
        if (!matchesAny(skipelementsWithTheseNames,
                actualJson.getElementName()) && !actualJson.getValue().
                equals(expectedJson.getValue())) {
            throw new CryptoException("Element values do not match. "
                    + "Expected element " + actualJson.getElementName()
                    + " to have value " + actualJson.getValue()
                    + ", but instead found " + expectedJson.getValue() + ".");
        }

        // Validate each child node.
        int numchildren = actualJson.getChildCount();
        String xmlSelectString;

        for (int i = 0; i < numchildren; i++) {
            // One xpath string is used for both readers. Both trees are walked in the same way, so
            // their paths stay alike.
            xmlSelectString = actualJson.getXPath();
            actualJson.setXPath(xmlSelectString + "/["
                    + (i + 1) + "]");
            expectedJson.setXPath(
                    xmlSelectString + "/[" + (i + 1)
                    + "]");

            // If the names differ, or both are unnamed with different
            // values, look for the matching submitted child.
            if (ignoreOrder && (!expectedJson.getElementName().equalsIgnoreCase(actualJson.getElementName())
                    || (expectedJson.getElementName().equals("") && actualJson.getElementName().equals("")
                    && !StringUtil2.equalsIgnoreCase(expectedJson.getValue(),
                            actualJson.getValue())))) {
                expectedJson.setXPath(xmlSelectString);
                int providerchildren = expectedJson.getChildCount();

                for (int j = 0; j < providerchildren; j++) {
                    expectedJson.setXPath(xmlSelectString + "/["
                            + (j + 1) + "]");

                    if (expectedJson.getElementName().equalsIgnoreCase(actualJson.getElementName())) {
                        // Throw an error if the element name matches
                        // but the value differs.
                        if (!matchesAny(
                                skipelementsWithTheseNames,
                                actualJson.getElementName()) && !StringUtil2.equalsIgnoreCase(
                                expectedJson.getValue(), actualJson.getValue())) {
                            throw new CryptoException("Element values do not match. "
                                    + "Expected element " + actualJson.getElementName()
                                    + " to have value " + actualJson.getValue()
                                    + ", but instead found " + expectedJson.getValue() + ".");
                        }
                        break;
                    }

                    // After a miss the reader is moved back to the parent so the next child index
                    // can be read. After a hit it stays on the matching child for the recursive
                    // call.
                    expectedJson.setXPath(xmlSelectString);
                }
            }

            validateJson(expectedJson, actualJson,
                    ignoreCaseSensitiveValues, ignoreOrder,
                    skipelementsWithTheseNames);

            // Restore the select string.
            actualJson.setXPath(xmlSelectString);
            expectedJson.setXPath(
                    xmlSelectString);
        }
    }

    /**
     * Strip the OAuth param which are variable but are not relevant to this test.
     *
     * @param s The string to cleanse.
     * @return A modified string.
     */
    private String stripOauthParams(String s) {
        // The timestamp pattern matches only digits. The nonce and signature patterns stop at the
        // first closing quote.
        s = StringUtil2.replaceRegex(s, "oauth_timestamp=\"\\d*?\"",
                "oauth_timestamp=\"TIMESTAMP\"");
        s = StringUtil2.replaceRegex(s, "oauth_nonce=\".*?\"",
                "oauth_nonce=\"NONCE\"");
        s = StringUtil2.replaceRegex(s, "oauth_signature=\".*?\"",
                "oauth_signature=\"CONSTANT_SIGNATURE\"");

        return s;
    }

    /**
     * Takes the contents of a server response and writes the specified content to a single outputstream link.
     *
     * @param listener The listener that the response will be sent to.
     * @param bytes The data to send to the outputstream.
     * @param fileLinkInfo File
     * @param index Count.
     * @param bufferSize Buffer size.
     * @throws Exception If writing to the destination fails.
     */
    private void writeBytes(ClientListener listener, byte[] bytes,
            OutputStream fileLinkInfo, int index, int bufferSize)
            throws Exception {

        // Send the data.
        if (bytes == null) {
            streamBody(listener, (InputStream) null, fileLinkInfo,
                    index, bufferSize);
        } else {
            streamBody(listener, new ByteArrayInputStream(bytes),
                    fileLinkInfo, index, bufferSize);
        }
    }

    /**
     * Takes the contents of a server response and streams the bytes to the given output stream, or to the listener if
     * there is none.
     *
     * @param listener ClientListener acquired via the component.
     * @param response The data to write as the server response.
     * @param fileLinkInfo The file or outputstream to send the data to.
     * @param index Count.
     * @param bufferSize Buffer size.
     * @throws Exception If the parent function errors somewhere along the way.
     */
    private void streamBody(ClientListener listener, InputStream response,
            OutputStream fileLinkInfo, int index, int bufferSize)
            throws Exception {

        try {
            if (response != null) {
                // A buffer size below 1 falls back to 100 KB.
                if (bufferSize < 1) {
                    bufferSize = 100 * 1024;
                }
                byte[] readBuffer = new byte[bufferSize];
                int size;

                // Write the data to the output stream or the listener.
                while ((size = response.read(readBuffer)) != -1) {
                    // Write the data to the specified fileLink
                    // if necessary.
                    if (fileLinkInfo != null) {
                        fileLinkInfo.write(readBuffer, 0, size);
                    } else {
                        // This is an array of bytes that should be
                        // sent to the content.
                        byte[] postedData = readBuffer;
                        // Make sure the array is trimmed so you only
                        // send the contents actually read.
                        if (size < readBuffer.length) {
                            postedData = new byte[size];
                            System.arraycopy(readBuffer, 0,
                                    postedData, 0, size);
                        }

                        // Pass the chunk of data to the listener.
                        listener.onData(index, size, 10,
                                postedData);
                    }

                }
            }

            // Signal the listener that the data is complete.
            listener.onDataEnd(index);
        } finally {
            // Close the streams even if writing failed.
            if (response != null) {
                response.close();
            }
            if (fileLinkInfo != null) {
                fileLinkInfo.close();
            }
        }
    }
}
