package WelveVex;

/**
 * An inline image of an HTML message: its name (the file it is read from, or a generated name for
 * an image given as data), its content id, its media type and its data. The content id is null
 * until one is set; an image made from data takes its name as content id.
 */
public class BlobValue extends NamedRecord {
    private String contentId = null;
    private String type = "";
    private byte[] data = null;

    public BlobValue() {
        this("");
    }

    public BlobValue(String name) {
        super(name, "", "");
    }

    public BlobValue(String name, String contentId, String type) {
        super(name, "", "");
        this.contentId = contentId;
        this.type = type;
    }

    public BlobValue(byte[] data, String name, String type) {
        super(name, "", "");
        this.data = data;
        this.contentId = name;
        this.type = type;
    }

    /**
     * The file the image is read from when it has no data: its name.
     */
    public String getFileName() {
        return getName();
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * The media type, as "image/png".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
