/*
 * Reads a servlet request's whole body and its headers once, during construction, and keeps them
 * as a byte array and a header string. readBody reads the input stream in 4096-byte chunks, then
 * builds the headers, then drops the request reference so the getters only return what was read.
 * Problems are reported as SqlException: 704 for a missing request or stream, and 703 for any
 * other error.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class RequestReader {
    private String headers = "";
    private byte[] body = new byte[0];
    HttpServletRequest request = null;

    public RequestReader(HttpServletRequest request) throws SqlException {
        if (request == null)
            throw new SqlException(704, "Invalid servlet request.");

        this.request = request;

        this.readBody();
    }

    public String getHeaders() {
        return this.headers;
    }

    public byte[] getBody() {
        return this.body;
    }

    private void readHeaders() {
        this.headers = "";
        for (Enumeration eTmp = this.request.getHeaderNames(); eTmp.hasMoreElements(); ) {
            String key = (String)eTmp.nextElement();
            // Each header becomes a "Name: value\r\n" line; getHeader gives one value per name.
            this.headers += key + ": " + this.request.getHeader(key) + "\r\n";
        }
    }

    public void readBody() throws SqlException {
        InputStream stream = null;
        try {
            stream = this.request.getInputStream();
            if (stream == null)
                throw new SqlException(704, "Cannot get request inputStream.");

            ByteBuilder3 buffer = new ByteBuilder3();
            byte[] bytes = new byte[4096];
            int read;
            // Ends when read returns 0 or -1; -1 marks the end of the stream.
            while ((read = stream.read(bytes, 0, bytes.length)) > 0)
                buffer.appendRange(bytes, 0, read);

            this.body = buffer.toByteArray();

            this.readHeaders();
        } catch (Exception xex) {
            // SqlExceptions thrown above are rethrown as they are, so the 704 code is not replaced
            // by 703.
            if (xex instanceof SqlException)
                throw (SqlException) xex;
            throw new SqlException(703, "System error: " + SqlException.getMessageText(xex));
        }
        // Reached only after a successful read; after a failure the request reference is kept.
        this.request = null;
    }
}
