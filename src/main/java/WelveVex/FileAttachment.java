/*
 * Models a MIME attachment whose content comes from a byte array, a stream, or a file read by
 * loadFromFile. Every convenience constructor except the one taking flag and container chains to
 * the five-argument one. That constructor sets data, name, description, file name and local path,
 * then encoding 2 and disposition "attachment". setName keeps the part name and its file-name
 * parameter equal. prepareFile saves the content to a file once, optionally moves it into
 * outputDirectory, and then defers to the base class; getStoredPath goes straight to the base
 * class.
 */
package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAttachment extends MimeBodyPart {
	/**
	 * Kept only by this class's getter and setter, apart from the filename parameter that setName
	 * writes.
	 */
	private String fileName = "";
	private String localPath = "";
	private String outputDirectory = "";

	public FileAttachment(boolean flag, MimeContainer container) {
		super(flag, container);
	}

	public FileAttachment() {
		this(defaultBytes, "", "", "", "");
	}

	public FileAttachment(String name) {
		this(defaultBytes, name, "", "", "");
	}

	public FileAttachment(String name, String path) {
		this(defaultBytes, name, path, "", "");
	}

	public FileAttachment(String name, String path, String file) {
		this(defaultBytes, name, path, file, "");
	}

	public FileAttachment(String name, String path, String file, String description) {
		this(defaultBytes, name, path, file, description);
	}

	public FileAttachment(byte[] data) {
		this(data, "", "", "", "");
	}

	public FileAttachment(byte[] data, String name, String path, String file, String description) {
		setData(data);
		setName(name);
		setDescription(description);
		setFileName(file);
		setLocalPath(path);
		setEncoding(2);
		setDisposition("attachment");
		setName(name);
	}

	public void setData(byte[] data) {
		this.setContent(data);
	}

	public byte[] getData() {
		return this.getContent();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Each name change is mirrored into the file-name parameter, so the two never differ after a
	 * call.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		this.setFileNameParameter(name);
	}

	/**
	 * Reads the file into the data; a missing or unreadable file is error 1224 when required is
	 * set, and leaves the data as it was otherwise.
	 */
	public void loadFromFile(String path, boolean required) {
		try {
			setData(java.nio.file.Files.readAllBytes(new File(path).toPath()));
		} catch (java.io.IOException e) {
			if (required) {
				throw new ApiException(e, 1224, "Cannot read the file " + path + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Calls the base preparation directly, skipping the save-and-move step of the override below.
	 */
	public String getStoredPath() {
		return super.prepareFile();
	}

	@Override
	public String prepareFile() {
		// Saving only happens while fileWritten is false, so a second call goes straight to the
		// base class.
		if (!this.fileWritten) {
			String savedPath = this.saveContentToFile();
			// An explicit filePath is kept; the saved location is used only when none was set.
			if (filePath.length() == 0) {
				filePath = savedPath;
			}
			// Move the saved file into the output directory when one is set
			if (outputDirectory.length() > 0) {
				// The target is the output directory joined with the last segment of filePath. For
				// example, "out" and "/tmp/a.txt" resolve "a.txt" inside "out", and filePath then
				// becomes that target's absolute path.
				File source = new File(savedPath);
				File target = new File(PathUtils2.resolvePath(outputDirectory, new File(filePath).getName()));
				CoreUtils.renameFile(source, target);
				filePath = target.getAbsolutePath();
			}
		}

		return super.prepareFile();
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return this.localPath;
	}

	public void setInputStream(InputStream stream) {
		this.setContentStream(stream);
	}

	public InputStream getInputStream() {
		return this.getContentStream();
	}

	public void setDescription(String description) {
		this.setContentDescription(description);
	}

	public String getDescription() {
		return this.getContentDescription();
	}

	public String getOutputDirectory() {
		return this.outputDirectory;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public void setOutputStream(OutputStream stream) {
		this.setContentOutputStream(stream);
	}

	public OutputStream getOutputStream() {
		return this.getContentOutputStream();
	}
}
