package WelveVex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Reads url-encoded form data ("name=value&name2=value2") of a POST request. A name given more than
 * once keeps its first value; a name without "=" has the value "".
 */
class PostDataParser {

    private Hashtable values = new Hashtable();

    public PostDataParser(String data) {
        if (data == null) return;
        String[] pairs = data.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0) continue;
            int eq = pairs[i].indexOf('=');
            String name = decode(eq == -1 ? pairs[i] : pairs[i].substring(0, eq));
            String value = eq == -1 ? "" : decode(pairs[i].substring(eq + 1));
            if (!values.containsKey(name)) values.put(name, value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            // Text that is not valid url-encoding is taken as it is.
            return text;
        }
    }

    /**
     * The value of the named field, or null when the data has no such field.
     */
    public String getValue(String name) {
        return (String) values.get(name);
    }
}
