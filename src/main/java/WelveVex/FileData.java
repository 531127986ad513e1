/*
 * Holds data and metadata about a file: name, description, extension, encoding, URL, size, length,
 * comment, checksum and content. Most members are plain getters and setters with no checks or
 * relations between them. The content is the only exception: if none was set, getContent lazily
 * reads it from filePath and caches it.
 */
package WelveVex;

import java.io.FileInputStream;

/**
 * 文件数据对象
 */
public class FileData {
    /**
     * Type codes defined for file content, which the shown class itself never stores or checks.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BLOB = 1;
    public static final int TYPE_CLOB = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_BINARY = 4;

    /**
     * 文件名称
     */
    private String name;
    /**
     * 文件描述
     */
    private String description;
    private String extension;
    private String encoding;

    private String url;
    /**
     * Size and length are set independently of each other, and neither is derived from the
     * content.
     */
    private int size;
    /**
     * 文件路径，内容未设置时从此路径读取
     */
    private String filePath;
    /**
     * 整个文件内容
     */
    private byte[] content;
    private int length;
    /**
     * 文件注释
     */
    private String comment;
    private String checksum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The file is read only when no content is cached, the path is non-empty and the file exists.
     * The bytes are then kept, so later calls and later changes to filePath do not reread it. Any
     * read error is swallowed and null is returned, so callers must handle null.
     */
    public byte[] getContent() {
        if (content == null) {
            if (!StringUtils2.isEmpty(filePath) && StringUtils2.fileExists(filePath)) {
                try {
                    FileInputStream input = new FileInputStream(filePath);
                    content = StringUtils2.readBytes(input);
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return content;
    }

    /**
     * Setting null clears the cache, so the next getContent will try filePath again.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
