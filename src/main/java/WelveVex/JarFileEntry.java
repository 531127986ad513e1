package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An entry of a jar archive. Besides a file or a stream, its data can be given as bytes (or as
 * text, held as UTF-8 bytes); such data is what gets written for the entry.
 */
public class JarFileEntry extends ConnectionProperties4 {
	private byte[] data = null;

	public JarFileEntry() {
		super();
	}

	public JarFileEntry(String name) {
		super(name);
	}

	public JarFileEntry(String name, String fileName) {
		super(name, fileName);
	}

	public JarFileEntry(String name, InputStream stream) {
		super(name, stream);
	}

	/**
	 * The name of the entry inside the archive.
	 */
	public String getName() {
		return getCompressedName();
	}

	public void setName(String name) {
		setCompressedName(name);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * The data as UTF-8 text, empty when there is none.
	 */
	public String getContent() {
		if (data == null) {
			return "";
		}
		return StringUtil.toStringCharset(data, "UTF-8");
	}

	public void setContent(String content) {
		data = (content == null) ? null : StringUtil.getBytesCharset(content, "UTF-8");
	}

	public InputStream getStream() {
		return super.getInputStream();
	}

	public void setStream(InputStream stream) {
		setInputStream(stream);
	}

	/**
	 * The data given as bytes, when there is any, else the stream set on the entry.
	 */
	@Override
	public InputStream getInputStream() {
		if (data != null && data.length > 0) {
			return new ByteArrayInputStream(data);
		}
		return super.getInputStream();
	}

	public long getSize() {
		return getUncompressedSize();
	}

	public void setTime(long time) {
		setModifiedTime(time);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		JarFileEntry c = new JarFileEntry(getCompressedName(), super.getInputStream());
		copyTo(c);
		c.setData(data);
		return c;
	}
}
