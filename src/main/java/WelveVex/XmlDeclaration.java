package WelveVex;

/**
 * The header for an XML document.
 */
public class XmlDeclaration extends ResultBase {
    /**
     * These defaults must stay in step with reset(), which restores the same three values.
     */
    private String version = "1.0";
    private String encoding = "utf-8";
    private boolean standalone = true;

    public XmlDeclaration() {
    }

    /**
     * Unlike the setters, this constructor stores nulls as given, so a null version here makes
     * isVersionEmpty throw.
     */
    public XmlDeclaration(String version, String encoding, boolean standalone) {
        this.version = version;
        this.encoding = encoding;
        this.standalone = standalone;
    }

    public void reset() {
        version = "1.0";
        encoding = "utf-8";
        standalone = true;
    }

    /**
     * Retrieves the version of the document.
     *
     * @return A string containing the version of the XML document.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String s) {
        // Null is stored as an empty string, which isVersionEmpty then reports as empty.
        version = (s == null) ? "" : s;
    }

    /**
     * Retrieves the encoding of the document.
     *
     * @return A string containing the encoding of the XML document.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String s) {
        encoding = (s == null) ? "" : s;
    }

    /**
     * Indicates whether the XML document is standalone.
     *
     * @return Whether the XML document is standalone
     */
    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean b) {
        standalone = b;
    }

    /**
     * True only for an empty version, which the setter also produces from null.
     */
    public boolean isVersionEmpty() {
        return (version.length() <= 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
