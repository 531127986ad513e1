package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * DNS over HTTPS (RFC 8484) for a DnsResolver: each query goes to the resolver's DoH URL, by POST
 * of the wire-format message (DoH method 0), by GET with the message in the dns parameter (1), or
 * by GET of the JSON form with the name and type as parameters (2). The answer's body is handed to
 * the resolver as a received packet; errors go to its listener. The JDK's HttpURLConnection does
 * the HTTP work.
 */
class DohHandler {
    private final ResultHandler2 listener;
    private final Object lock;
    private final DnsResolver resolver;
    private boolean connected = false;
    private HttpURLConnection request = null;

    /** How long processEvents waits for an answer that another thread delivers, in milliseconds. */
    private static final int WAIT_MILLIS = 100;

    public DohHandler(ResultHandler2 listener, Object lock, DnsResolver resolver) {
        this.listener = listener;
        this.lock = lock == null ? this : lock;
        this.resolver = resolver;
    }

    public boolean isConnected() {
        return connected;
    }

    /** HTTPS needs no lasting connection: connecting readies the handler, disconnecting drops it. */
    public void setConnected(boolean value) {
        if (!value) {
            shutdown();
        }
        connected = value;
    }

    /** Ends a request that is still open from the last send. */
    public void prepareSend() {
        closeRequest();
    }

    /** Sends the first length bytes of a DNS query and hands the answer to the resolver. */
    public void send(byte[] packet, int length) {
        byte[] query = StringUtil.copyRange(packet, 0, length);
        String url = resolver.getDohUrl();
        if (url == null || url.length() == 0) {
            throw new ApiException(224, "No DNS over HTTPS URL is set.");
        }
        int method = resolver.getDohMethod();
        try {
            String separator = url.indexOf('?') < 0 ? "?" : "&";
            if (method == 1) {
                url += separator + "dns=" + Base64.getUrlEncoder().withoutPadding().encodeToString(query);
            } else if (method == 2) {
                int type = resolver.getQueryType() == 100 ? 12 : resolver.getQueryType();
                url += separator + "name=" + URLEncoder.encode(resolver.getQueryName(), "UTF-8") + "&type=" + type;
            }
            request = (HttpURLConnection) new URL(url).openConnection();
            request.setRequestProperty("Accept", method == 2 ? "application/dns-json" : "application/dns-message");
            int timeout = resolver.getTimeout() * 1000;
            request.setConnectTimeout(timeout);
            request.setReadTimeout(timeout);
            if (method == 0) {
                request.setRequestMethod("POST");
                request.setDoOutput(true);
                request.setRequestProperty("Content-Type", "application/dns-message");
                OutputStream out = request.getOutputStream();
                out.write(query);
                out.close();
            }
            int status = request.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String message = "The DNS over HTTPS server answered " + status + " " + request.getResponseMessage() + ".";
                if (listener != null) {
                    listener.onStatus(status, message);
                }
                throw new ApiException(status, message);
            }
            byte[] answer = readAll(request.getInputStream());
            URL target = request.getURL();
            resolver.onDataReceived(answer, target.getHost(), target.getPort() < 0 ? target.getDefaultPort() : target.getPort());
        } catch (IOException ex) {
            throw new ApiException(ex, 301, "DNS over HTTPS request failed: " + ex.getMessage());
        } finally {
            closeRequest();
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /** Waits a moment for an answer that another thread is delivering. */
    public void processEvents() {
        synchronized (lock) {
            try {
                lock.wait(WAIT_MILLIS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Drops the open request, if any, and marks the handler not connected. */
    public void shutdown() {
        closeRequest();
        connected = false;
    }

    private void closeRequest() {
        if (request != null) {
            request.disconnect();
            request = null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
