/*
 * Static pass-throughs over the servlet request and response methods, plus two helpers that write
 * a string or copy an input stream into the response body.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ServletHelper
{
    public static InputStream getRequestStream(final HttpServletRequest req) throws IOException {
        return req.getInputStream();
    }
    
    public static Enumeration getHeaderNames(final HttpServletRequest req) {
        return req.getHeaderNames();
    }
    
    public static String getHeader(final HttpServletRequest req, final String header) {
        return req.getHeader(header);
    }
    
    public static void addHeader(final HttpServletResponse resp, final String name, final String value) {
        resp.addHeader(name, value);
    }
    
    public static void setContentLength(final HttpServletResponse resp, final int cb) {
        resp.setContentLength(cb);
    }
    
    public static void setStatus(final HttpServletResponse resp, final int status) {
        resp.setStatus(status);
    }
    
    /**
     * useWriter selects the response writer, which encodes text with the response's own character
     * encoding; otherwise the text is sent as UTF-8 bytes. A response allows only one of getWriter
     * and getOutputStream.
     */
    public static void writeResponse(final HttpServletResponse resp, final String content, final boolean useWriter) throws IOException {
        if (useWriter) {
            final PrintWriter writer = resp.getWriter();
            writer.write(content);
            writer.flush();
        }
        else {
            final OutputStream stm = resp.getOutputStream();
            stm.write(TextCodec.stringToUtf8Bytes(content));
            stm.flush();
        }
    }
    
    /**
     * Copies in 4096-byte chunks until a read returns no bytes. The output is flushed, but neither
     * stream is closed, so closing is left to the caller.
     */
    public static void writeStream(final HttpServletResponse resp, final InputStream data) throws IOException {
        final OutputStream stm = resp.getOutputStream();
        final byte[] buffer = new byte[4096];
        int cb;
        while ((cb = data.read(buffer)) > 0) {
            stm.write(buffer, 0, cb);
        }
        stm.flush();
    }
}
