package WelveVex;

/**
 * A namespace declaration: a prefix, the URI it stands for, and the declaration as XML writes it,
 * xmlns:prefix="uri". An entry whose prefix is null declares nothing.
 */
class NamespaceEntry {
    String prefix;
    String uri;
    String declaration;

    public NamespaceEntry() {
    }

    public NamespaceEntry(String prefix, String uri) {
        set(prefix, uri);
    }

    /**
     * Reads a declaration; see parse.
     */
    public NamespaceEntry(String text) {
        parse(text);
    }

    /**
     * Sets the prefix and the URI, and the declaration that goes with them.
     */
    public void set(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
        this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
    }

    /**
     * Reads "xmlns:prefix=uri" ("xmlns:" may be left out, and the URI may be quoted). Text without
     * a prefix or a URI leaves the prefix null.
     */
    public void parse(String text) {
        this.prefix = null;
        if (text == null) {
            return;
        }
        int eq = text.indexOf('=');
        if (eq < 0) {
            return;
        }
        String name = text.substring(0, eq).trim();
        String value = text.substring(eq + 1).trim();
        if (name.startsWith("xmlns:")) {
            name = name.substring("xmlns:".length());
        }
        if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.charAt(value.length() - 1) == value.charAt(0)) {
            value = value.substring(1, value.length() - 1);
        }
        validate(name, value);
    }

    /**
     * Takes the prefix and URI when both are given and the prefix is a plain name (no ':' or
     * space); otherwise the prefix is left null, so that the entry is not used.
     */
    public void validate(String prefix, String uri) {
        if (prefix == null || prefix.length() == 0 || uri == null || uri.length() == 0
                || prefix.indexOf(':') >= 0 || prefix.indexOf(' ') >= 0) {
            this.prefix = null;
            this.uri = uri;
            return;
        }
        set(prefix, uri);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        set(prefix, uri);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        set(prefix, uri);
    }
}
