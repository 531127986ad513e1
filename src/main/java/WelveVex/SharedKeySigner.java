package WelveVex;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the requests of the file share client with the storage account's shared key: the
 * Authorization header of a request ("SharedKey account:signature") and the signature of a shared
 * access signature (SAS), each an HMAC-SHA256 of a string to sign, keyed with the base64-decoded
 * account key. The query values and headers are NameValuePair lists, as the client keeps them.
 */
public class SharedKeySigner
{
    /** The standard headers that the string to sign of a request holds, in its order. */
    private static final String[] SIGNED_HEADERS = { "Content-Encoding", "Content-Language", "Content-Length",
        "Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match",
        "If-Unmodified-Since", "Range" };

    /** The values of a SAS that its string to sign holds, after the resource, in its order. */
    private static final String[] SAS_FIELDS = { "si", "sip", "spr", "sv", "rscc", "rscd", "rsce", "rscl", "rsct" };

    private String account = "";
    private String accessKey = "";
    private long contentLength;
    private String lastStringToSign = "";

    /** Creates a signer for the component that owns the client (its context). */
    public SharedKeySigner(final Object context) {
        reset();
    }

    public void reset() {
        this.account = "";
        this.accessKey = "";
        this.contentLength = 0;
        this.lastStringToSign = "";
    }

    /** The last string that was signed. */
    public String getLastStringToSign()
        { return this.lastStringToSign; }

    public void setCredentials(final String account, final String accessKey) {
        this.account = (account == null) ? "" : account;
        this.accessKey = (accessKey == null) ? "" : accessKey;
    }

    /** The length of the body of the next request signed; 0 signs none. */
    public void setContentLength(final long length)
        { this.contentLength = length; }

    /**
     * Adds the x-ms-date header to headers and writes the Authorization value of a request of the
     * given method to the URL (with its query) into result; with no access key, result is left
     * empty and the request goes unsigned (a SAS in the URL authorizes it).
     */
    public void signRequest(final String method, final String url, final Vector query, final Vector headers,
        final TextBuffer result)
    {
        result.clear();

        if (valueOf(headers, "x-ms-date") == null)
            headers.add(new NameValuePair("x-ms-date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))));

        final long length = this.contentLength;
        this.contentLength = 0;

        if (this.accessKey.length() == 0)
            return;

        final StringBuilder text = new StringBuilder();
        text.append(method.toUpperCase()).append('\n');

        for (final String name : SIGNED_HEADERS) {
            String value = valueOf(headers, name);

            if (name.equals("Content-Length"))
                value = (length > 0) ? Long.toString(length) : "";

            text.append((value == null) ? "" : value).append('\n');
        }

        // The x-ms- headers, by lower-case name; the values of a name repeated are joined by commas.
        final TreeMap<String, String> msHeaders = new TreeMap<String, String>();

        for (int i = 0; i < headers.size(); i++) {
            final NameValuePair header = (NameValuePair) headers.get(i);
            final String name = header.getName().trim().toLowerCase();

            if (name.startsWith("x-ms-")) {
                final String value = header.getValue().trim().replaceAll("\\s+", " ");
                msHeaders.put(name, msHeaders.containsKey(name) ? msHeaders.get(name) + "," + value : value);
            }
        }

        for (final String name : msHeaders.keySet())
            text.append(name).append(':').append(msHeaders.get(name)).append('\n');

        text.append('/').append(this.account).append(pathOf(url));

        // The query values, by lower-case name; the values of a name are sorted and joined by commas.
        final TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();

        for (int i = 0; i < query.size(); i++) {
            final NameValuePair param = (NameValuePair) query.get(i);
            final String name = param.getName().toLowerCase();

            if (!params.containsKey(name))
                params.put(name, new ArrayList<String>());

            params.get(name).add(param.getValue());
        }

        for (final String name : params.keySet()) {
            final List<String> values = params.get(name);
            Collections.sort(values);
            text.append('\n').append(name).append(':').append(String.join(",", values));
        }

        result.set("SharedKey " + this.account + ":" + sign(text.toString()));
    }

    /**
     * Writes the signature of a service SAS into result: of the permissions, start and expiry
     * times, the resource (of the service, the account and resourcePath: the share, then the path
     * of a file) and the other SAS values that query holds.
     */
    public void signSasRequest(final String service, final String resourcePath, final Vector query,
        final TextBuffer result)
    {
        final StringBuilder text = new StringBuilder();
        text.append(valueOrEmpty(query, "sp")).append('\n');
        text.append(valueOrEmpty(query, "st")).append('\n');
        text.append(valueOrEmpty(query, "se")).append('\n');
        text.append('/').append(service).append('/').append(this.account).append('/').append(resourcePath);

        for (final String name : SAS_FIELDS)
            text.append('\n').append(valueOrEmpty(query, name));

        result.set(sign(text.toString()));
    }

    /** Appends a path URL-encoded, each part between slashes on its own; the slashes stay. */
    public static void appendEncoded(final String path, final TextBuffer result) {
        int start = 0;

        while (true) {
            final int slash = path.indexOf('/', start);
            result.appendEncoded((slash < 0) ? path.substring(start) : path.substring(start, slash));

            if (slash < 0)
                break;

            result.append('/');
            start = slash + 1;
        }
    }

    private String sign(final String text) {
        this.lastStringToSign = text;

        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(this.accessKey), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));

        } catch (IllegalArgumentException e) {
            throw new SqlException(e, 603, "The AccessKey is not a valid base64 value.");

        } catch (java.security.GeneralSecurityException e) {
            throw new SqlException(e, 600, "Cannot sign the request: " + e.getMessage());
        }
    }

    /** The path of a URL, as it stands in the URL (encoded). */
    private static String pathOf(final String url) {
        try {
            final String path = new URI(url).getRawPath();
            return ((path == null) || (path.length() == 0)) ? "/" : path;

        } catch (java.net.URISyntaxException e) {
            throw new SqlException(e, 202, "Invalid URL: " + url);
        }
    }

    /** The value of the first entry named name (without regard to case), or null. */
    private static String valueOf(final Vector list, final String name) {
        for (int i = 0; i < list.size(); i++) {
            final NameValuePair entry = (NameValuePair) list.get(i);

            if (entry.getName().equalsIgnoreCase(name))
                return entry.getValue();
        }

        return null;
    }

    private static String valueOrEmpty(final Vector list, final String name) {
        final String value = valueOf(list, name);
        return (value == null) ? "" : value;
    }
}
