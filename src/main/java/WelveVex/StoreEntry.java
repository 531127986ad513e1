package WelveVex;

/**
 * One stored entry of a key store or blob store: its name, type, comment, path and data, and,
 * for certificates and keys, the alias, subject, issuer, key size, version, format and whether it
 * is valid.
 */
class StoreEntry {
    private String name;
    private int type;
    private String comment;
    private String path;
    private byte[] bytes;
    private String alias;
    private boolean valid;
    private String subject;
    private String issuer;
    private int keySize;
    private int version;
    private String format;

    public StoreEntry(String name, int type, String comment, String path, byte[] bytes, String alias,
            boolean valid, String subject, String issuer, int keySize, int version, String format) {
        this.name = name == null ? "" : name;
        this.type = type;
        this.comment = comment == null ? "" : comment;
        this.path = path == null ? "" : path;
        this.bytes = bytes;
        this.alias = alias == null ? "" : alias;
        this.valid = valid;
        this.subject = subject == null ? "" : subject;
        this.issuer = issuer == null ? "" : issuer;
        this.keySize = keySize;
        this.version = version;
        this.format = format == null ? "" : format;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * Answers the session the entry serves with a reply code and its text (a warning about a
     * listed entry, for one); the replies are noted, a line each, in the comment.
     */
    public void reply(int code, String text) {
        String line = code + " " + (text == null ? "" : text);
        this.comment = this.comment.length() == 0 ? line : this.comment + "\r\n" + line;
    }

    public String getPath() {
        return this.path;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    /**
     * The stored data itself, not a copy; callers that keep it must copy it.
     */
    public byte[] getContent() {
        return this.bytes;
    }

    /**
     * Replaces the data; the array is kept as given.
     */
    public void setBytes(byte[] data) {
        this.bytes = data;
    }

    public String getAlias() {
        return this.alias;
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getIssuer() {
        return this.issuer;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public int getVersion() {
        return this.version;
    }

    public String getFormat() {
        return this.format;
    }
}
