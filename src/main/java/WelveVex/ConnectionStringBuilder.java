/*
 * Builds a semicolon-separated key=value connection string and quotes values as needed; clear
 * starts a fresh buffer.
 */
package WelveVex;

import java.util.regex.Pattern;

/**
 * A connection string builder.
 */
public class ConnectionStringBuilder {
    
    /**
     * Matches values with no quotes, equals signs, semicolons, whitespace or control characters;
     * because the pattern is anchored, find requires the whole value to qualify.
     */
    private static Pattern SAFE_VALUE_PATTERN = Pattern
            .compile("^[^\"'=;\\s\\p{Cc}]*$");
    
    private StringBuilder buffer = new StringBuilder();
    
    /**
     * Add a connection string pair.
     * 
     * @param key
     *            The key.
     * @param value
     *            The value.
     */
    public void append(String key, String value) {
        appendPair(buffer, key, value);
    }
    
    /**
     * Build connection string.
     * 
     * @return A connection string.
     */
    public String build() {
        return buffer.toString();
    }
    
    /**
     * Clear the underlying connection string.
     */
    public void clear() {
        buffer = new StringBuilder();
    }
    
    private static void appendPair(StringBuilder sb, String key, String value) {
        if (key == null)
            return;
        
        // A separator goes only between pairs and is never doubled after a trailing semicolon.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';')
            sb.append(";");
        
        // Equals signs in keys are doubled, so key a=b is written a==b. A null value writes key=
        // with nothing after it.
        sb.append(key.replaceAll("=", "=="));
        sb.append("=");
        if (value != null) {
            if (SAFE_VALUE_PATTERN.matcher(value).find()) {
                // An empty value becomes ''. A value with double but no single quotes is
                // single-quoted as is. Any other value is double-quoted with inner double quotes
                // doubled: it's "x" becomes "it's ""x""".
                sb.append(value.equals("") ? "''" : value);
            } else if (value.indexOf('"') > -1 && value.indexOf('\'') == -1) {
                sb.append('\'');
                sb.append(value);
                sb.append('\'');
            } else {
                sb.append('"');
                sb.append(value.replaceAll("\"", "\"\""));
                sb.append('"');
            }
        }
    }
}
