/*
 * Writes one record per captured HTTP exchange to settings.testFile. Each record is a line of
 * directives separated by " | ", followed by a block holding request headers, request body,
 * response headers and response body. captureTraffic and sendVerification copy the exchange into
 * the shared HttpTestOptions, and buildValidationString reads it back, counting each section's
 * lines so the directives can give its start and end positions. writeData collects response bytes
 * into settings.testContext, which buildValidationString decodes and then clears.
 */
package WelveVex;

public class ValidationTraceBuilder {
	private final HttpTestOptions settings;
	/**
	 * Set by interrupt and cleared after each captured exchange. It adds the Interrupted directive
	 * only when settings.interrupted is also true.
	 */
	private boolean interrupted;

	public ValidationTraceBuilder(HttpTestOptions settings) {
		this.settings = settings;
	}

    public static void sendVerification(
		HttpTestOptions settings, String uri, String verifier, String host, int port
    ) throws DatabaseException {
        // This text becomes the request header section, which then counts as one line.
        settings.sourceText = "User-Agent: Example Connector Runtime - www.vendor.example - Accepts: gzip";

		// The three-field JSON object becomes testContext, so the response-lines section writes it
		// as the body.
		String body = 
			"{\r\n  \"verifier\": \"" + verifier + "\",\r\n" +
			"  \"localhost\": \"" + host + "\",\r\n" + 
			"  \"localport\": " + port + "\r\n}";

        settings.testContext = new ByteStore(body);

        ValidationTraceBuilder validationTraceBuilder = new ValidationTraceBuilder(settings);
        // "Status 200" splits into two tokens, so the StatusCode directive gets "200".
        validationTraceBuilder.buildValidationString(
			uri, "POST", "Status 200", "application/json");
    }

    public void interrupt() {
        this.interrupted = true;
    }

    public void writeData(int dataFlow, byte[] buffer, int offset, int length) {
        // Only dataFlow 1 is buffered. An exception from append is ignored, and those bytes are
        // not kept.
        if (dataFlow == 1) {
            try {
                this.settings.testContext.append(buffer, offset, length);
            } catch (DatabaseException ex) {
            }
        }
    }

    public void captureTraffic(
		AtomFeedFacade http, HttpRequest2 request, String charset, int dataFlow, String respType
    ) {
        if (dataFlow == 1)
        {
            String headers = http.getNamedSection("SentHeaders");
            String result = http.getBodyText();

            // Line endings are rewritten to the configured separator, so splitLines later counts
            // them with that same separator.
            if (this.settings.lineSeparator.equals("\r\n") == false)
            {
                headers = StringUtils2.replaceAll(headers, "\r\n", this.settings.lineSeparator);
                result = StringUtils2.replaceAll(result, "\r\n", this.settings.lineSeparator);
            }

            String contentType = http.getContentType();

            this.settings.sourceText = headers.trim();
            this.settings.description = result.trim();
            // The encode flags are OR-ed in, so once a non-text content type sets one, it stays
            // set for later exchanges on the same settings.
            this.settings.encodeRequest = this.settings.encodeRequest || 
										 ! request.isTextContentType(contentType);
            this.settings.encodeResponse = this.settings.encodeResponse || 
										  ! request.isTextContentType(respType);

            try {
                if (this.settings.encodeRequest) {
                    this.settings.sourceName = StringUtils2.decodeUtf8(http.getBodyBytes());
                }
                else {
                    this.settings.sourceName = StringUtils2.toStringWithCharset(
						http.getBodyBytes(), charset);
                }
            }
            catch (RuntimeException ex) {
            }

            buildValidationString(request.getUrl(), http.getMethod(), http.getStatusLine(), contentType);

            // Cleared only after the record is written, so an earlier interrupt marks just this
            // record.
            this.interrupted = false;
        }
    }

	private void buildValidationString(String uri, String method, String status, String respType) {
        // A null or false flag keeps the section, and only true skips it.
        Boolean skipReqHeader = this.settings.nullableFlagA;
        Boolean skipResHeader = this.settings.nullableFlagB;

		StringBuilder sb = new StringBuilder();
        int start = 0;
        int last = start;
        StringBuilder headerSb = new StringBuilder();

        if (this.settings.validateHttpMethod) {
            sb.append("ValidateHTTPMethod=").append(method.toUpperCase());
        }
        if (this.settings.checkRequestHeaders && 
			(skipReqHeader == null || skipReqHeader.booleanValue() == false))
        {
	        // Each section begins two positions after the previous end, leaving one for the blank
	        // line that appendNewLine adds. With last 0 and three header lines, start is 2, last
	        // becomes 4, and the directive reads RequestHeaders=2,4.
	        start = last + 2;
            
            int num = StringUtils2.splitLines(
				this.settings.sourceText, this.settings.lineSeparator).length;

	        if (sb.length() > 0) sb.append(" | ");

	        last = start + num - 1;

	        sb.append("RequestHeaders=").append(start).append(",").append(last);

            start = last;

	        headerSb.append(this.settings.sourceText).append(this.settings.lineSeparator);

			appendNewLine(this.settings, headerSb);
        }

        if (this.settings.checkRequestLines && 
            StringUtils2.isNullOrEmpty(this.settings.sourceName) == false &&
			(skipReqHeader == null || skipReqHeader.booleanValue() == false))
        {
	        start = last + 2;
            
            int num = StringUtils2.splitLines(
				this.settings.sourceName, this.settings.lineSeparator).length;

	        if (sb.length() > 0) sb.append(" | ");

	        last = start + num - 1;

	        sb.append("RequestLines=").append(start).append(",").append(last);

            start = last;

            String type = "TEXT";
            String data = this.settings.sourceName.trim();

            // The body type is URL when respType is form-urlencoded. Otherwise it is XML for a
            // leading '<', JSON for '{' or '[', and TEXT for anything else.
            if (StringUtils2.isSameContentType(respType, 
				"application/x-www-form-urlencoded"))
            {
                type = "URL";
            }
            else if (data.startsWith("<"))
            {
                type = "XML";
            }
            else if (data.startsWith("{") || data.startsWith("["))
            {
                type = "JSON";
            }

            sb.append(" | ").append("ValidateRequest=").append(type);

            if (this.settings.encodeRequest) {
	            if (sb.length() > 0) sb.append(" | ");

				sb.append("EncodeRequest");
            }

	        headerSb.append(data.trim()).append(this.settings.lineSeparator);

			appendNewLine(this.settings, headerSb);
        }
        else {
	        // Written whenever the request body section is not produced, including when
	        // checkRequestLines is off.
	        if (sb.length() > 1) sb.append(" | ");

	        sb.append("RequestLines=-1,-1");
        }
        if (this.settings.checkStatusCode) {
            // The second space-separated token is taken as the code, so "HTTP/1.1 404 Not Found"
            // gives 404. With fewer than two tokens, nothing is added.
            String[] statusParts = StringUtils2.splitTokens(status, true, " ");

            if (statusParts.length >= 2) {
                if (sb.length() > 0) sb.append(" | ");

                sb.append("StatusCode=").append(statusParts[1]);
            }
		}

        if (this.settings.checkResponseHeaders && 
			StringUtils2.isNullOrEmpty(this.settings.description) == false &&
			(skipResHeader == null || skipResHeader.booleanValue() == false))
        {
            start = last + 2;

            int num = StringUtils2.splitLines(
				this.settings.description, this.settings.lineSeparator).length;

            if (sb.length() > 0) sb.append(" | ");

            last = start + num - 1;

            sb.append("ResponseHeaders=").append(start).append(",").append(last);

			start = last;

	        headerSb.append(this.settings.description).append(this.settings.lineSeparator);

			appendNewLine(this.settings, headerSb);
		}

        if (this.settings.checkResponseLines && 
			(skipResHeader == null || skipResHeader.booleanValue() == false))
        {
			String result = "";

            // testContext is decoded as UTF-8 when responses are encoded and as Latin-1 otherwise.
            // It is then cleared, so the next exchange starts with an empty buffer.
            if (this.settings.encodeResponse) {
                try {
                    result = StringUtils2.decodeUtf8(this.settings.testContext.toByteArray());
                }
                catch (RuntimeException ex) {
                }
            }
            else {
                result = StringUtils2.toLatin1String(this.settings.testContext.toByteArray());
            }

            this.settings.testContext.clear();

            if (this.settings.encodeResponse) {
                if (sb.length() > 0) sb.append(" | ");

				sb.append("EncodeResponse");
            }

            // A blank body yields ResponseLines=-1,-1 and adds nothing to the block.
            if (result.trim().equals("") == false)
            {
                start = last + 2;
                
				// Bare \n endings become \r\n before the lines are counted with the configured
				// separator.
				result = StringUtils2.replaceRegex(result, "(?<!\\r)\\n", "\r\n");

                int num = StringUtils2.splitLines(
					result, this.settings.lineSeparator).length;

                if (sb.length() > 0) sb.append(" | ");

                last = start + num - 1;

                sb.append("ResponseLines=").append(start).append(",").append(last);

	            headerSb.append(result.trim()).append(this.settings.lineSeparator);

				appendNewLine(this.settings, headerSb);
            }
            else {
                if (sb.length() > 0) sb.append(" | ");

                sb.append("ResponseLines=-1,-1");
            }
        }
        if (this.settings.ignoreOrder) {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("IgnoreOrder");
        }
        if (this.settings.validateRequestHeaders) {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("ValidateRequestHeaders");
        }
        if (this.settings.caseInsensitive) {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("CaseInsensitive");
        }
        if (this.settings.resetConnection) {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("RessetConnection");
        }
        if (this.settings.interrupted && this.interrupted) {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("Interrupted");
        }
        // add URL
        if (this.settings.validateUrl)
        {
            if (sb.length() > 0) sb.append(" | ");

			// '|' is percent-encoded so the URL cannot split the " | "-separated directive list.
			sb.append("ValidateURL=").append(StringUtils2.replaceAll(uri, "|", "%7C"));
        }
        if (StringUtils2.isNullOrEmpty(this.settings.skipUrlParameters) == false)
        {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("SkipURLParameters=").append(this.settings.skipUrlParameters);
        }
        if (StringUtils2.isNullOrEmpty(this.settings.skipRequestElements) == false)
        {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("SkipRequestElements=").append(this.settings.skipRequestElements);
        }
        if (StringUtils2.isNullOrEmpty(this.settings.skipHeaders) == false)
        {
            if (sb.length() > 0) sb.append(" | ");

			sb.append("SkipHeaders=").append(this.settings.skipHeaders);
        }

        if (sb.length() > 0) sb.append(" | ");

        // NextData is three past the last section end: 7 when the last section ended at 4, or 3
        // when no section was written.
        sb.append("NextData=").append(last + 3);

		sb.append(this.settings.lineSeparator);

        // Both strings are appended to the test file, directives first. An IOException is ignored.
        try {
            StringUtils2.writeText(
				sb.toString(), this.settings.testFile, true);
            StringUtils2.writeText(
				headerSb.toString(), this.settings.testFile, true);
        }
        catch (java.io.IOException ex) {
        }
    }

	/**
	 * Adds a second separator after a section, producing the blank line that the +2 offsets
	 * account for.
	 */
	private static void appendNewLine(HttpTestOptions settings, StringBuilder sb) {
		sb.append(settings.lineSeparator);
	}
}
