package WelveVex;

/**
 * The directives of one recorded HTTP exchange that HttpOfflineTestPlayer plays back: the lines
 * of the test file, the 1-based line ranges of the request and response parts in them (-1 when a
 * range is not given), and the checks and actions the directives ask for.
 */
class TestData {
    /** The lines of the test file. */
    String[] lines = new String[0];

    int requestHeadersStart = -1;
    int requestHeadersEnd = -1;
    int requestLinesStart = -1;
    int requestLinesEnd = -1;
    int responseHeadersStart = -1;
    int responseHeadersEnd = -1;
    int responseLinesStart = -1;
    int responseLinesEnd = -1;

    /** How the request body is compared ("xml", "json", "url", ...); null when it is not. */
    String validateRequest = null;
    /** The url the request must be sent to; null when it is not checked. */
    String validateUrl = null;
    /** The status code of the response; null when none is given. */
    String statusCode = null;
    /** The file the response body is read from, when it is not in the test file. */
    String streamResponse = null;

    boolean caseSensitive = true;
    boolean ignoreOrder = false;
    boolean validateRequestHeaders = false;
    boolean encodeRequest = false;
    boolean encodeResponse = false;
    boolean fireDisconnect = false;
    boolean normalizeNewlines = false;
    boolean resetConnection = false;
    boolean interrupted = false;

    /** Lowercase names of the request headers that are not compared. */
    String[] skipHeaders = new String[0];
    /** Lowercase names of the url parameters that are not compared. */
    String[] skipUrlParameters = new String[0];
    /** Lowercase names of the request elements whose values are not compared. */
    String[] skipRequestElements = new String[0];

    /** The HTTP method the request must use; null when it is not checked. */
    private String method = null;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Whether the request headers are to be checked: asked for by ValidateRequestHeaders, with a
     * RequestHeaders range given.
     */
    public boolean hasRequestHeaders() {
        return validateRequestHeaders && isRange(requestHeadersStart, requestHeadersEnd);
    }

    public boolean hasRequestLines() {
        return isRange(requestLinesStart, requestLinesEnd);
    }

    public boolean hasResponseHeaders() {
        return isRange(responseHeadersStart, responseHeadersEnd);
    }

    public boolean hasResponseLines() {
        return isRange(responseLinesStart, responseLinesEnd);
    }

    private static boolean isRange(int start, int end) {
        return start != -1 && end != -1;
    }
}
