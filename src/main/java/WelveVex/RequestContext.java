package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request made from the settings of an HttpRequest2 (URL, headers, authorization, proxy,
 * timeout, redirects, body stream), with form fields and headers of its own. The session listener
 * is told of the response: onNamedIndex with the HTTP version, status code and reason, onKeyValue
 * for each header, and onLongBlock on channel 1 for each block of the body. A status of 400 or
 * more is thrown as a DatabaseException with the body text.
 */
class RequestContext {
    private static final int BODY_CHANNEL = 1;

    private final HttpRequest2 request;
    private final boolean includeRequestParams;
    private final Map<String, String> formFields = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private SessionListener listener;
    private EntryWriter secondaryListener;
    private HttpURLConnection connection;
    private String requestBody;

    public RequestContext(HttpRequest2 request) {
        this(request, true);
    }

    /**
     * @param includeRequestParams whether the post parameters set on the request are sent as form
     *     fields too; false sends only those added with addFormField
     */
    public RequestContext(HttpRequest2 request, boolean includeRequestParams) {
        this.request = request;
        this.includeRequestParams = includeRequestParams;
    }

    public void addFormField(String name, String value) {
        this.formFields.put(name, value == null ? "" : value);
    }

    /** A request header; it replaces a header of the same name that the request gives. */
    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    /**
     * A body text sent as it is (in the request's charset) in place of the form fields and the
     * request's body stream; null drops it.
     */
    public void setRequestBody(String body) {
        this.requestBody = body;
    }

    /**
     * The content type the request is sent with: a Content-Type header set here, else the one of
     * the HttpRequest2, else application/x-www-form-urlencoded when form fields are sent; "" when
     * there is none.
     */
    public String getContentType() {
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        if (this.request.getContentType() != null && this.request.getContentType().length() > 0) {
            return this.request.getContentType();
        }
        boolean form = !this.formFields.isEmpty() || (this.includeRequestParams && this.request.getPostParams() != null && !this.request.getPostParams().isEmpty());
        return this.requestBody == null && form ? "application/x-www-form-urlencoded" : "";
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * A second listener told of the response as well: setNamedIndex with the HTTP version, status
     * code and reason, setNamedString for each header and writeBytes on channel 1 for each block of
     * the body.
     */
    public void setSecondaryListener(EntryWriter listener) {
        this.secondaryListener = listener;
    }

    /** Drops the form fields, the headers, the body and the listeners, and ends an open connection. */
    public void reset() {
        this.formFields.clear();
        this.headers.clear();
        this.requestBody = null;
        this.listener = null;
        this.secondaryListener = null;
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    /**
     * Sends the request with the given method (GET when null or empty) and passes the response to
     * the session listener.
     */
    public void sendRequest(String method) throws DatabaseException {
        String verb = method == null || method.length() == 0 ? "GET" : method.toUpperCase();
        try {
            HttpURLConnection conn = open();
            this.connection = conn;
            conn.setRequestMethod(verb);
            conn.setInstanceFollowRedirects(this.request.isFollowRedirects());
            int timeout = this.request.getTimeout() * 1000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            Hashtable all = this.request.getAllHeaders();
            for (Enumeration e = all.keys(); e.hasMoreElements();) {
                String name = (String)e.nextElement();
                if (!this.headers.containsKey(name)) {
                    conn.setRequestProperty(name, String.valueOf(all.get(name)));
                }
            }
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (conn.getRequestProperty("Authorization") == null && "BASIC".equalsIgnoreCase(this.request.getAuthScheme())
                    && this.request.getUser() != null && this.request.getUser().length() > 0) {
                String credentials = this.request.getUser() + ":" + (this.request.getPassword() == null ? "" : this.request.getPassword());
                conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }

            writeBody(conn, verb);

            int status = conn.getResponseCode();
            if (this.listener != null) {
                this.listener.onNamedIndex("1.1", status, conn.getResponseMessage() == null ? "" : conn.getResponseMessage());
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if (header.getKey() == null) {
                        continue;
                    }
                    for (String value : header.getValue()) {
                        this.listener.onKeyValue(header.getKey(), value);
                    }
                }
            }
            if (this.secondaryListener != null) {
                this.secondaryListener.setNamedIndex("1.1", status, conn.getResponseMessage() == null ? "" : conn.getResponseMessage());
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if (header.getKey() == null) {
                        continue;
                    }
                    for (String value : header.getValue()) {
                        this.secondaryListener.setNamedString(header.getKey(), value);
                    }
                }
            }

            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream errorText = status >= 400 ? new ByteArrayOutputStream() : null;
            if (body != null) {
                try {
                    byte[] buffer = new byte[16384];
                    long offset = 0;
                    int n;
                    while ((n = body.read(buffer)) >= 0) {
                        if (n == 0) {
                            continue;
                        }
                        byte[] block = new byte[n];
                        System.arraycopy(buffer, 0, block, 0, n);
                        if (errorText != null) {
                            errorText.write(block);
                        } else {
                            if (this.listener != null) {
                                this.listener.onLongBlock(BODY_CHANNEL, offset, 0, block);
                            }
                            if (this.secondaryListener != null) {
                                this.secondaryListener.writeBytes(BODY_CHANNEL, block, 0, n);
                            }
                        }
                        offset += n;
                    }
                } finally {
                    body.close();
                }
            }
            if (errorText != null) {
                throw new DatabaseException(String.valueOf(status), "HTTP protocol error. " + status + " "
                    + (conn.getResponseMessage() == null ? "" : conn.getResponseMessage()) + ". "
                    + new String(errorText.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            throw new DatabaseException("HTTP", ex.getMessage() == null ? ex.toString() : ex.getMessage(), ex);
        }
    }

    private HttpURLConnection open() throws IOException {
        URL url = new URL(this.request.getUrl());
        String proxyServer = this.request.getProxyServer();
        if (proxyServer != null && proxyServer.length() > 0) {
            int port = this.request.getProxyPort() > 0 ? this.request.getProxyPort() : 80;
            return (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, port)));
        }
        return (HttpURLConnection)url.openConnection();
    }

    /**
     * A body text set with setRequestBody is sent as it is; else the form fields (and the request's
     * post parameters when they are included) go as an application/x-www-form-urlencoded body;
     * without any, the request's body stream is sent.
     */
    private void writeBody(HttpURLConnection conn, String verb) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (this.includeRequestParams && this.request.getPostParams() != null) {
            fields.putAll(this.request.getPostParams());
        }
        fields.putAll(this.formFields);

        byte[] data = null;
        InputStream stream = null;
        if (this.requestBody != null) {
            String charset = this.request.getCharset() == null || this.request.getCharset().length() == 0 ? "UTF-8" : this.request.getCharset();
            data = this.requestBody.getBytes(charset);
        } else if (!fields.isEmpty()) {
            String charset = this.request.getCharset() == null || this.request.getCharset().length() == 0 ? "UTF-8" : this.request.getCharset();
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), charset)).append('=').append(URLEncoder.encode(field.getValue(), charset));
            }
            data = form.toString().getBytes(charset);
            if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
        } else if (this.request.getInputStream() != null) {
            stream = this.request.getInputStream();
        }
        if (data == null && stream == null) {
            return;
        }

        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            if (data != null) {
                out.write(data);
            } else {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = stream.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            out.close();
        }
    }
}
