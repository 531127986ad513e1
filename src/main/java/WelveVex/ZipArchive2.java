package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * ZIP component for creating, updating and extracting ZIP archives.
 */
public class ZipArchive2 extends BaseArchiver implements ArchiveInterface {

	protected ZipArchive archive;

	private byte[] archiveBytes = null;

	protected String comment = "";

	boolean markAsText = false;

	boolean enableStreamingEncryption = false; // Only used when writing

	private boolean ignoreVersion = false; // Only used when reading

	private boolean useFileModifiedByte = false;

	private String archivePassword = "";

	private int compressionMethod = 0; // Only used when writing
	
	private long startingOffset = 0; // Only used when writing

	private int encryptionStrength = 0; // Only used when writing

	private int subAllocSize = 64; // Only used when writing

	private int maximumModelOrder = 16; // Only used when writing

	private int blockSize = 9; // Only used when writing

	private static int MODE_DEFAULT = 0;

	private static int MODE_STREAMING = 1;

	private boolean closeArchiveAfterCompress = true;

	private int writeMode = MODE_DEFAULT;

	boolean aesGenerateUniqueKeys = false;

	private boolean forceZip64Format = false;

	private boolean enableDeleteFileEvents = false;

	private boolean useIbm437AsDefaultEncoding = false;

	private boolean usePlatformCompressionApi = defaultPlatformCompressionApi();

	private boolean inheritPermissions = false;

	private boolean archiveScanned = false;

	private boolean preloadCentralDirectory = false;

	ArchiveWriter writer = null;

	/**
	 * Whether deflated entries are read with the platform inflater (java.util.zip) by default:
	 * the system property "WelveVex.usePlatformCompressionApi" when set, else false.
	 */
	private static boolean defaultPlatformCompressionApi() {
		return Boolean.parseBoolean(System.getProperty("WelveVex.usePlatformCompressionApi", "false").trim());
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		writeChunk(buffer, length, filename, bytesProcessed);
	}

	/**
	 * Set the starting offset of the archive. This is the value at
	 * which the first file starts. Default value is 0.
	 * 
	 * @param startingOffset
	 *            The new offset.
	 */
	public void setStartingOffset(long startingOffset) throws ApiException {
		this.startingOffset = startingOffset;
	}

	public long getStartingOffset() {
		return startingOffset;
	}

	/**
	 * Whether permissions are inherited.
	 */
	public boolean isInheritPermissions() {
		return inheritPermissions;
	}

	public void extractEntries(boolean inheritPermissions) {
		this.inheritPermissions = inheritPermissions;
	}

	/**
	 * Password for encrypting and decrypting archive entries.
	 */
	public String getPassword() {
		return archivePassword;
	}

	public void withSeparator(String password) throws ApiException {
		// A null password is stored as empty, and the value is copied to every current entry.
		archivePassword = (password == null) ? "" : password;

		// Pass the password on to every entry
		for (int index = 0; index < entries.size(); index++) {
			((ConnectionProperties4) entries.get(index)).setPassword(archivePassword);
		}
	}

	/**
	 * Determines whether delete file events are enabled.
	 * 
	 * @return True if delete file events are enabled otherwise false.
	 */
	public boolean isEnableDeleteFileEvents() {
		return enableDeleteFileEvents;
	}

	/**
	 * Determines whether to close the archive after compression operation.
	 * 
	 * @return True or False. Close the archive (write central directory) after
	 *         compression operation.
	 */
	public boolean isCloseArchiveAfterCompress() {
		return closeArchiveAfterCompress;
	}

	public void setCloseArchiveAfterCompress(boolean closeArchiveAfterCompress) {
		this.closeArchiveAfterCompress = closeArchiveAfterCompress;
	}

	/**
	 * Compression method used when writing entries (0, 1 or 2).
	 */
	public int getCompressionMethod() {
		return compressionMethod;
	}

	public void setAttributes(int compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	/**
	 * Sub-allocator size passed to the compressor of compression method 1.
	 */
	public int getSubAllocSize() {
		return subAllocSize;
	}

	public void setSubAllocSize(int subAllocSize) {
		this.subAllocSize = subAllocSize;
	}

	/**
	 * Maximum model order passed to the compressor of compression method 1.
	 */
	public int getMaximumModelOrder() {
		return maximumModelOrder;
	}

	public void setMaximumModelOrder(int maximumModelOrder) {
		this.maximumModelOrder = maximumModelOrder;
	}

	/**
	 * Encryption strength used when the archive password is set.
	 */
	public int getEncryptionStrength() {
		return encryptionStrength;
	}

	public void setEncryptionStrength(int encryptionStrength) {
		this.encryptionStrength = encryptionStrength;
	}

	/**
	 * Comment that will be added to archive.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) throws ApiException {
		if (comment == null) {
			comment = "";
		}
		this.comment = comment;
	}

	@Override
	public Vector getEntries() {
		return entries;
	}

	@Override
	protected void addEntry() {
		entries.add(new ConnectionProperties4());
	}

	private byte[] parseAttributes(String password) throws ApiException {
		// An empty password gives an empty key; otherwise the component encoding converts it,
		// falling back to the platform charset when the encoding is empty.
		if (password.equals("")) {
			return new byte[0];
		} else if (this.encoding.equals("")) {
			return StringUtil.stringToPlatformBytes(password);
		} else {
			return StringUtil.getBytesCharset(password, this.encoding);
		}
	}

	/**
	 * Determines whether to mark file as text file when adding to the archive.
	 */
	public void setMarkAsText(boolean markAsText) {
		this.markAsText = markAsText;
	}

	public boolean isMarkAsText() {
		return markAsText;
	}

	public void setEnableStreamingEncryption(boolean enableStreamingEncryption) {
		this.enableStreamingEncryption = enableStreamingEncryption;
	}

	public boolean isEnableStreamingEncryption() {
		return enableStreamingEncryption;
	}

	/**
	 * Determines whether aes entries are added to archive with a different seed
	 * thus generating a unique key.
	 */
	public void setAesGenerateUniqueKeys(boolean aesGenerateUniqueKeys) {
		this.aesGenerateUniqueKeys = aesGenerateUniqueKeys;

		for (int index = 0; index < entries.size(); index++) {
			((ConnectionProperties4) entries.get(index)).setAesGenerateUniqueKeys(aesGenerateUniqueKeys);
		}
	}

	public boolean isAesGenerateUniqueKeys() {
		return aesGenerateUniqueKeys;
	}

	/**
	 * Name of archive file.
	 */
	@Override
	public void setFilename(String filename) throws ApiException {
		super.setFilename(filename);
		// A new file name drops any byte-array archive so the file is used instead.
		archiveBytes = null;
	}

	/**
	 * Use an archive file stored in a byte array.
	 */
	public void loadFromBytes(byte[] bytes) throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		try {
			resetEntries();
			closeAndReset();

			// The byte array is used as given, and the file name is cleared so initialize reads
			// from the bytes.
			this.archiveBytes = bytes;
			filename = "";
		} catch (IOException e) {
			throwException(e);
		}
	}

	public byte[] getArchiveBytes() {
		if (archiveBytes == null) {
			return EMPTY_BYTES;
		}
		return archiveBytes;
	}

	/**
	 * Called to get/set version specific attributes. Must call the super class
	 * methods for any unhandled attributes.
	 */
	@Override
	protected String handleAttribute(PropertyRequest request) throws ApiException {
		if (request.matchesName("StartingOffset")) {
			if (request.isValueless()) {
				return "" + getStartingOffset();
			} else {
				setStartingOffset(request.getLongValue());
			}
		}

		else if (request.matchesName("markastext")) {
			if (request.isValueless()) {
				return "" + isMarkAsText();
			} else {
				setMarkAsText(request.getBooleanValue());
			}
		} else if (request.matchesName("writetoprogressevent")) {
			if (request.isValueless()) {
				return "" + getStreamingMode();
			} else {
				setStreamingMode(request.getBooleanValue());
			}
		} else if (request.matchesName("enablestreamingencryption")) {
			if (request.isValueless()) {
				return "" + isEnableStreamingEncryption();
			} else {
				setEnableStreamingEncryption(request.getBooleanValue());
			}
		} else if (request.matchesName("aesgenerateuniquekeys")) {
			if (request.isValueless()) {
				return "" + isAesGenerateUniqueKeys();
			} else {
				setAesGenerateUniqueKeys(request.getBooleanValue());
			}
		} else if (request.matchesName("ignoreversion")) {
			if (request.isValueless()) {
				return "" + ignoreVersion;
			} else {
				ignoreVersion = request.getBooleanValue();
			}
		}
		
		else if (request.matchesName("Files.CompressionLevel")) {
			// A read with an index past the last entry falls through to the setter branch and uses
			// the same index.
			if (request.isValueless() && request.getIntValue() < entries.size()) {
				return "" + ((ConnectionProperties4) entries.get(request.getIntValue())).getCompressionLevel();
			} else {
				((ConnectionProperties4) entries.get(request.getIntValue())).setCompressionLevel(request.getIntegerValue());
			}
		} else if (request.matchesName("Files.Salt")) {
			if (request.isValueless() && request.getIntValue() < entries.size()) {
				return StringUtil.encodeBytes(StringUtil.truncateBytes(8,
						((ConnectionProperties4) entries.get(request.getIntValue())).getSalt()));
			} else {
				// The given salt is resized to 8 bytes before it is stored.
				byte[] salt = StringUtil.resizeBytes(8, StringUtil.decodeBytes(request.getRawValue()));
				((ConnectionProperties4) entries.get(request.getIntValue())).setSalt(salt);
			}
		} else if (request.matchesName("UseFileModifiedByte")) {
			if (request.isValueless()) {
				return "" + useFileModifiedByte;
			} else {
				useFileModifiedByte = request.getBooleanValue();
			}
		} else if (request.matchesName("InheritPermissions")) {
			if (request.isValueless()) {
				return "" + inheritPermissions;
			} else {
				inheritPermissions = request.getBooleanValue();
			}
		} else if (request.matchesName("CompressionMethod")) {
			if (request.isValueless()) {
				return "" + getCompressionMethod();
			} else {
				setAttributes(request.getIntegerValue());
			}
		} else if (request.matchesName("SubAllocSize")) {
			if (request.isValueless()) {
				return "" + getSubAllocSize();
			} else {
				setSubAllocSize(request.getIntegerValue());
			}
		} else if (request.matchesName("MaximumModelOrder")) {
			if (request.isValueless()) {
				return "" + getMaximumModelOrder();
			} else {
				setMaximumModelOrder(request.getIntegerValue());
			}
		} else if (request.matchesName("BlockSize")) {
			if (request.isValueless()) {
				return "" + blockSize;
			} else {
				blockSize = request.getIntegerValue();
			}
		} else if (request.matchesName("CloseArchiveAfterCompress")) {
			if (request.isValueless()) {
				return "" + isCloseArchiveAfterCompress();
			} else {
				setCloseArchiveAfterCompress(request.getBooleanValue());
			}
		} else if (request.matchesName("Files.FileHash")) {
			if (request.isValueless() && request.getIntValue() < entries.size()) {
				return ((ConnectionProperties4) entries
						.get(request.getIntValue())).getFileHash();
			}

		}

		else if (request.matchesName("forceZip64Format")) {
			if (request.isValueless()) {
				return "" + forceZip64Format;
			} else {
				forceZip64Format = request.getBooleanValue();
			}
		}

		else if (request.matchesName("usePlatformCompressionApi")) {
			if (request.isValueless()) {
				return "" + usePlatformCompressionApi;
			} else {
				usePlatformCompressionApi = request.getBooleanValue();
			}
		}

		else if (request.matchesName("EnableDeleteFileEvents")) {
			if (request.isValueless()) {
				return "" + enableDeleteFileEvents;
			} else {
				enableDeleteFileEvents = request.getBooleanValue();
			}
		}

		else if (request.matchesName("VerifyPassword")) {

			if (request.isValueless()) {

				int index = request.getIntValue();

				boolean valid = testEntry(index);

				return "" + valid;
			}

		} else if (request.matchesName("UseIBM437AsDefaultEncoding")) {

			if (request.isValueless()) {

				return "" + useIbm437AsDefaultEncoding;
			} else {
				useIbm437AsDefaultEncoding = request.getBooleanValue();
			}

		}
		
		else {
			return super.handleAttribute(request);
		}

		return "";

	}

	/**
	 * Create a ZipArchive2 component using the given parent.
	 */
	public ZipArchive2(Object listener, Object parent) {
		super(parent);

		if (listener instanceof ProgressListener10) {

			this.listener = (ProgressListener10) listener;
		}
	}

	/**
	 * Compute the CRC of the given file or stream. A stream is rewound
	 * afterwards.
	 */
	private long computeChecksum(String filename, InputStream is)
			throws IOException {
		if (is == null) {
			FileInputStream fis = new FileInputStream(filename);

			byte[] buffer = new byte[bufferSize];
			int count = 0;

			int length;
			Crc322 crc = new Crc322();
			while ((length = fis.read(buffer, 0, bufferSize)) != -1) {
				crc.update(buffer, 0, length);
			}

			fis.close();

			return crc.getValue();
		} else {
			if (is.markSupported()) {
				// The read limit is the bytes available plus one, so the mark stays valid through
				// a full read to end of stream and the following reset returns to the start.
				is.mark(is.available() + 1);

				byte[] buffer = new byte[bufferSize];
				int count = 0;

				int length;
				Crc322 crc = new Crc322();
				while ((length = is.read(buffer, 0, bufferSize)) != -1) {
					crc.update(buffer, 0, length);
				}

				is.reset();
				return crc.getValue();
			} else {
				long total = 0;

				byte[] buffer = new byte[bufferSize];
				int count = 0;

				int length;
				Crc322 crc = new Crc322();
				while ((length = is.read(buffer, 0, bufferSize)) != -1) {
					total += length;
					crc.update(buffer, 0, length);
				}

				// An unmarkable stream is rewound by skipping back over every byte read; if the
				// stream cannot skip backwards by exactly that count, the entry cannot be written
				// and error 106 is raised.
				if (Math.abs(is.skip(-total)) != total) {
					throw new ApiException(106,
							"The input stream does not support seeking. "
									+ "Please use a stream that supports seeking.");
				}

				return crc.getValue();
			}
		}
	}

	/**
	 * Write a single archive entry using the given context and compression
	 * details.
	 */
	public EntryHeader writeEntry(String entryName, String decompressedFilename,
			int attributes, String entryComment, InputStream is,
			long lastModFileTime, ArchiveWriter entryWriter, int strength,
			String password, boolean uniqueKeys, int level, boolean useFile,
			byte[] additionalData) throws IOException, ApiException {

		boolean reportProgress = false;
		if (entryWriter instanceof LocalHeaderWriter
				|| entryWriter instanceof RandomAccessFileStore) {
			reportProgress = true;
		}

		EntryHeader f = new EntryHeader(entryName);

		if ((is == null) && (useFile == true)) {
			f.setModifiedTime(new File(decompressedFilename).lastModified());
		} else {
			f.setModifiedTime(lastModFileTime);
		}

		f.setAttributes(attributes);

		f.setComment(entryComment);
		f.setText(isMarkAsText());
		// Directories, found either on disk or through attribute bit 0x10, are written as stored
		// entries with version 10 and zero sizes, and no data follows the header.
		if (isDirectory(decompressedFilename)
				|| (attributes & 0x10) == 0x10) {
			f.setMethod(0);
			f.setVersion(10);
			f.setCompressedSize(0L);
			f.setUncompressedSize(0L);
			entryWriter.putNextEntry(f);
		} else {
			// A negative level means the entry has no level of its own and the component level
			// applies.
			if (level < 0) {
				level = compressionLevel;
			}

			f.setCompressionLevel(level);
			// Level 0 stores the entry uncompressed; otherwise the method code follows the
			// component setting: 0 gives 8, 1 gives 98 and 2 gives 12. Any other setting leaves
			// the header method unchanged.
			if (level == 0) {
				f.setMethod(0);
				f.setVersion(10);
			} else {
				switch (compressionMethod) {
				case 0:
					f.setMethod(8);
					entryWriter.setCompressionLevel(level);
					break;

				case 1:
					f.setMethod(98);
					break;

				case 2:
					f.setMethod(12);

					break;

				default:
					break;
				}
			}
			// A non-empty archive password takes precedence over the entry password, unique-key
			// flag and strength; the entry values apply only when the archive password is empty.
			if (!archivePassword.equals("") || !password.equals("")) {
				f.setEncoding(encoding);
				f.setPassword(archivePassword.equals("") ? password : archivePassword);
				f.setEncrypted(true);
				f.setAesGenerateUniqueKeys((archivePassword.equals("") ? uniqueKeys : aesGenerateUniqueKeys));
				f.setSalt(additionalData);

				int c = (archivePassword.equals("") ? strength : encryptionStrength);

				// With strength 0 a checksum of the plain data is needed before writing, unless
				// the modified-byte option is on, in which case no pre-pass is made.
				if (c == 0) {
					if (!useFileModifiedByte) {
						f.setCrc(computeChecksum(decompressedFilename, is));
					} else {
						f.setUseModifiedByte(true);
					}
				} else {
					f.setEncryptionStrength(c);
				}

			}
			// Switch to Zip64 for large entries
			if (is != null && is.available() >= Integer.MAX_VALUE) {
				f.setZip64(true);
				entryWriter.setZip64(true);
			} else {
				long size = new File(decompressedFilename).length();
				if (size > 4200000000L) {
					f.setZip64(true);
				}
			}

			if (forceZip64Format) {
				f.setZip64(true);
			}

			entryWriter.putNextEntry(f);

			if ((is == null) && (useFile != false)) {
				is = new FileInputStream(decompressedFilename);
			}

			if (is != null) {
				AbstractDigest hasher = null;
				if (!StringUtil.isNullOrEmpty(getFileHashAlgorithm())) {
					try {
						hasher = CryptoFactory.createMac(getFileHashAlgorithm());
					} catch (ProviderException ex) {
						throw new ApiException(300,
								"Not supported hash algorithm:"
										+ getFileHashAlgorithm());
					}
				}

				byte[] buffer = new byte[bufferSize];
				int read = 0;
				try {
					byte[] hashResult = new byte[bufferSize];
					// The loop ends on end of stream or as soon as the aborted flag is set; an
					// aborted entry is not closed and null is returned.
					while (((read = is.read(buffer, 0, bufferSize)) != -1)
							&& !aborted) {
						bytesProcessed += read;

						if (reportProgress) {
							writeChunk(null, 0, filename, bytesProcessed);
						}

						// if there is data that was read, then
						// update the hash
						if (read > 0 && hasher != null) {
							try {
								hasher.encodeBlock(buffer, 0, read,
										hashResult, 0);
							} catch (ProviderException ex) {
								throw new ApiException(301,
										"Error computing hash:"
												+ ApiException
														.getMessageText(ex));
							}
						}

						entryWriter.write(buffer, 0, read);
						processEvents(0);
					}

					if (hasher != null) {
						try { // finalize hash
							hasher.decodeBlock(EMPTY_BYTES, 0, 0);
						} catch (ProviderException ex) {
							throw new ApiException(301,
									"Error computing hash:"
											+ ApiException
													.getMessageText(ex));
						}
						f.setFileHash(hasher.getDigest());
					}
				} finally {
					// The input stream is closed here whether it came from the caller or was
					// opened from the file above.
					is.close();
				}
			}

			if (aborted) {
				return null;
			}

			entryWriter.closeEntry();
		}

		return f;
	}

	/**
	 * Write the entry at the given index using the given writer.
	 */
	protected void writeEntryAt(int index, ArchiveWriter entryWriter)
			throws IOException, ApiException {
		// The cancel flag starts from the input-file check and the listener may change it before
		// the entry is skipped.
		boolean[] cancelled = { this
				.checkInputFile(((ConnectionProperties4) entries.elementAt(index)).getDecompressedName(), index) };

		notifyStateChange(index, cancelled);
		boolean cancel = cancelled[0];

		if (cancel) {
			return;
		}

		// Update file flags when attributes are not specified.
		if (((ConnectionProperties4) entries.elementAt(index)).getInputStream() == null
				&& isDirectory(((ConnectionProperties4) entries
						.elementAt(index)).getDecompressedName())) {
			int flags = getFileFlags(new File(
					((ConnectionProperties4) entries.elementAt(index))
							.getDecompressedName()), true);

			((ConnectionProperties4) entries.elementAt(index)).setAttributes(flags);
		}

		int attributes = ((ConnectionProperties4) entries.elementAt(index)).getAttributes();

		String password = ((ConnectionProperties4) entries.elementAt(index)).getPassword();
		if (password == null) {
			password = "";
		}

		// The listener may replace the password through the array; the replacement is used only
		// for this write and is not stored back on the entry.
		String[] passwords = { password };
		requestPassword(index, passwords);
		if (password.equals(passwords[0]) == false) {
			password = passwords[0];
		}

		EntryHeader header = writeEntry(
				((ConnectionProperties4) entries.elementAt(index))
						.getCompressedName(),
				((ConnectionProperties4) entries.elementAt(index))
						.getDecompressedName(),
				attributes,
				((ConnectionProperties4) entries.elementAt(index))
						.getComment(),
				((ConnectionProperties4) entries.elementAt(index))
						.getInputStream(),
				((ConnectionProperties4) entries.elementAt(index))
						.getModifiedTime(), entryWriter,
				((ConnectionProperties4) entries.elementAt(index))
						.getEncryptionStrength(), password,
				((ConnectionProperties4) entries.get(index)).isAesGenerateUniqueKeys(),
				((ConnectionProperties4) entries.get(index)).getCompressionLevel(),
				((ConnectionProperties4) entries.get(index)).isRegularFile(),
				((ConnectionProperties4) entries.get(index)).getSalt());

		// Sizes, checksum and hash are copied back only when the write completed; setStored marks
		// the entry as already written.
		if (!aborted) {

			((ConnectionProperties4) entries.get(index)).setCrc(header.getCrc());
			((ConnectionProperties4) entries.elementAt(index)).setCompressedSize(header.getCompressedSize());
			((ConnectionProperties4) entries.elementAt(index)).setUncompressedSize(header.getUncompressedSize());
			((ConnectionProperties4) entries.elementAt(index)).setStored(true);
			((ConnectionProperties4) entries.elementAt(index))
					.setFileHash(header.getFileHash());
			notifyStatus(index);
		}

	}

	/**
	 * Check to see if the given entry exists in the archive.
	 */
	public boolean hasEntry(String entryName) {
		for (int index = 0; index < entries.size(); index++) {
			if (((ConnectionProperties4) entries.elementAt(index)).getCompressedName()
					.equals(entryName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the configured entries to an existing zip archive. In-memory
	 * and streamed archives are not supported. For entries that already exist
	 * in the archive the listener decides whether they are renamed or
	 * replaced; otherwise a file error is reported.
	 */
	public void append() throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		// Append works only on an existing archive file; byte-array, stream and nameless archives
		// are refused.
		if (!(archiveBytes == null || archiveBytes.length == 0)) {
			throwError(121, "Append not supported for in-memory archives.");
		} else if (inputStream != null) {
			throwError(121, "Append not supported for streamed archives.");
		} else if (filename.length() == 0) {
			throwError(121, "Append not supported for in-memory archives.");
		} else if (!(new File(filename)).exists()) {
			throwError(119, "A valid archive filename must be specified.");
		}

		int closed = 0;
		try {
			ZipArchive2 dst = new ZipArchive2(listener, new Object());
			dst.extractEntries(isInheritPermissions());
			dst.setRecurse(getRecurse());
			// the destination reads the headers of the existing archive
			dst.setFilename(getFilename());

			if (isBusy()) {
				throwError(125, "Component is busy.");
			}

			if (state == 1
					&& !archive.isModified()) {
				archive = new RandomAccessFileStore(filename,
						createCompressor(), encoding, listener);
				// get the header information for the existing archive
				// to see what files exist in the archive
				dst.loadEntries(archive);
			} else {
				state = 1;
				archive = new RandomAccessFileStore(filename,
						createCompressor(), encoding, listener);
				// get the header information for the existing archive
				// to see what files exist in the archive
				dst.loadEntries(archive);
			}

			// resume marks the new entries to write; deleteFromSource marks the existing headers
			// that a replacing entry overwrites.
			boolean[] resume = new boolean[entries.size()];
			boolean[] deleteFromSource = new boolean[archive.entryCount];
			boolean conflicts = false;
			int nupdate = 0;
			totalSize = 0;
			bytesProcessed = 0;
			// for each entry to add, set whether
			// it is added and increment totalSize
			for (int index = 0; index < entries.size(); index++) {
				resume[index] = false;

				// skip entries that should not be added
				if (shouldSkipEntry(index)) {
					continue;
				}

				ConnectionProperties4 f = (ConnectionProperties4) entries.elementAt(index);

				// An entry without a file path or stream is a directory
				if ((!f.isSkipChecks()
						&& StringUtil.isNullOrEmpty(f.getDecompressedName()) && f
						.getInputStream() == null)) {
					f.setRegularFile(false);
					if (f.getCompressedName()
							.endsWith("/")
							|| f.getCompressedName().endsWith("\\")) {
						f.setAttributes(f
								.getAttributes()
								| 0x10);
					}

					// make sure a last mod. time is set
					if (f.getModifiedTime() == 0) {
						f.setModifiedTime(System
								.currentTimeMillis());
					}
				} else {
					// mark entry as a file
					f.setRegularFile(true);
				}

				// default to adding the entry unless it is already stored
				boolean addThisEntry = !f.isStored();

				// Only entries whose input check fails are compared with existing names; a name
				// clash is resolved by the listener renaming it or allowing replacement, else a
				// file error 133 is reported.
				if (!f.isSkipChecks()
						&& !checkInputFile(f.getDecompressedName(), index)) {
					if (!dst.hasEntry(f.getCompressedName())) // listed entry is new,
					{
						// add to archive
						addThisEntry = true;
					} else {
						// an entry in the archive exists with same
						// name as entry to be added; let the listener
						// rename it or allow overwriting
						String newname = f.getCompressedName();
						String[] newNames = { newname };
						boolean[] overwrite = { defaultOverwrite };
						notifyFilenames(newNames, overwrite);
						boolean renamed = (!newname.equals(newNames[0]));
						boolean replace = overwrite[0];

						if (replace || renamed) {
							if (renamed) {
								addThisEntry = true;
								f.setCompressedName(newNames[0]);
							} else if (replace) {
								// set to add entry since we are replacing
								addThisEntry = true;

								// mark the existing entry of the same name
								// for deletion
								for (int headerIndex = 0; headerIndex < archive.entryCount; headerIndex++) {
									if (newname
											.equals(archive
													.getFileHeader(headerIndex)
													.getName())) {
										deleteFromSource[headerIndex] = true;
										break;
									}
								}

								conflicts = true;
							}
						}
					}

					// entry not set for adding
					if (!addThisEntry) {
						handleFileError(
								"File already exists in the archive.",
								133, index,
								f.getCompressedName());
					}
				}

				if (addThisEntry) {
					resume[index] = true;
					// sum total entry sizes to add
					if (f.getInputStream() != null) {
						totalSize += f.getInputStream().available();
					} else {
						totalSize += f.getFileSize();
					}

					nupdate++; // increment # entries added
				}
			}

			// Replaced entries are deleted first and the file is reopened, so the following writes
			// append to the shortened archive.
			if (conflicts) {
				state = 2;

				// remove the replaced entries, then reopen the archive
				archive.deleteEntries(deleteFromSource, dst);

				flushReader();

				archive = new RandomAccessFileStore(filename,
						createCompressor(), encoding, listener);

				state = 1;
			}

			// Update if there is at least one entry to add
			if (nupdate > 0) {

				((RandomAccessFileStore) archive).setComment(getComment());

				// Set whether to use zip64 extensions if necessary
				if ((new File(filename).length() + totalSize) > 4200000000L) {
					((RandomAccessFileStore) archive).setZip64(true);
				}

				// Zip64 is also switched on once the count reaches 65,535 entries or more in
				// total, past the 16-bit entry count of the classic format.
				if ((archive.entryCount + entries.size()) > 65534) {
					((RandomAccessFileStore) archive).setZip64(true);
				}

				state = 2;

				for (int index = 0; index < entries.size(); index++) {
					if (!resume[index]) {
						continue;
					}

					boolean[] skipped = { false };
					notifyStateChange(index, skipped);
					boolean skipEntry = skipped[0];

					if (skipEntry) {
						continue;
					}

					ConnectionProperties4 f = (ConnectionProperties4) entries
							.elementAt(index);

					int e = f.getAttributes();
					writeEntry(f.getCompressedName(), f.getDecompressedName(), e, "", f
							.getInputStream(), f.getModifiedTime(),
							(RandomAccessFileStore) archive, f.getEncryptionStrength(), f.getPassword(),
							f.isAesGenerateUniqueKeys(), f.getCompressionLevel(), f.isRegularFile(),
							f.getSalt());

					if (!aborted) {
						// set to not add the entry now that it's added
						f.setStored(true);

						notifyStatus(index);
					}
				}

				// On abort the partly written additions are discarded instead of finishing the
				// central directory.
				if (aborted) {
					((RandomAccessFileStore) archive).discard();
				} else {
					((RandomAccessFileStore) archive).finish();
				}

			}

			// close archives
			flushReader();
			closed = 1;
			state = 0;
			if (!aborted) {
				initialize();
			}
			
			aborted = false;
		} catch (IOException ex) {
			throwException(ex);
		} finally {
			// Any state other than 1 is reset to idle whatever happened; streams are flushed here
			// only if the normal path did not reach that point.
			if (state != 1) {
				state = 0;
			}
			// close streams
			if (closed == 0) {
				try {
					flushReader();
				}catch (IOException ex) {
					throwException(ex);
				}
			}
		}
	}

	/**
	 * Delete the archive entries whose names match the given pattern.
	 */
	public void deleteFiles(String path) throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (!(archiveBytes == null || archiveBytes.length == 0)) {
			throwError(122, "Delete not supported for in-memory archives.");
		}

		try {
			initialize();

			archive.reloadIfChanged();
			state = 2;
			boolean[] resume = new boolean[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				// An entry is selected when its name matches the pattern but not the base folder,
				// so the base folder entry itself is kept.
				resume[i] = matchesAny(
						((ConnectionProperties4) entries.elementAt(i)).getCompressedName(), path, false)
						&& !matchesAny(
								((ConnectionProperties4) entries.elementAt(i)).getCompressedName(),
								baseDir, false);
			}
			archive.deleteEntries(resume, this);
			state = 1;
			
			if (!aborted) {
				initialize();
			}
			
			aborted = false;
		} catch (IOException e) {
			throwException(e);
		} finally {
			if (state == 2) {
				state = 0;
			}
		}
	}

	/**
	 * Update the archive entries whose names match the given pattern with the
	 * file and settings of the archive entry. The archive must be scanned
	 * before updating files.
	 */
	public void updateFiles(String path) throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (!(archiveBytes == null || archiveBytes.length == 0)) {
			throwError(122, "Delete not supported for in-memory archives.");
		}

		// Updating depends on the archive having been scanned, which loadEntries marks.
		if (!archiveScanned) {
			throwError(116, "Please scan the archive first before updating.");
		}

		try {
			// Copy the entries to a temporary vector because initialize()
			// clears the entry list
			Vector tempEntries = new Vector();
			for (int index = 0; index < entries.size(); index++) {
				try {
					tempEntries.add(((ConnectionProperties4) entries.get(index))
							.clone());
				} catch (Exception ex) {
					tempEntries.add((ConnectionProperties4) entries.get(index));
				}
			}
			initialize();

			archive.reloadIfChanged();
			state = 2;

			boolean[] resume = new boolean[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				resume[i] = matchesAny(
						((ConnectionProperties4) entries.elementAt(i)).getCompressedName(), path, false)
						&& !matchesAny(
								((ConnectionProperties4) entries.elementAt(i)).getCompressedName(),
								baseDir, false);
			}
			archive.replaceEntries(resume, tempEntries,
					this);
			state = 1;

			if (!aborted) {
				initialize();
			}
			
			aborted = false;
		} catch (IOException e) {
			throwException(e);
		} finally {
			if (state == 2) {
				state = 0;
			}
		}
	}

	/**
	 * Used for streaming input where this component is going to be used
	 */
	public void setInputStream(InputStream r) {
		inputStream = r;
	}

	/**
	 * Used for streaming output where this component is going to be used
	 */
	public void setOutputStream(OutputStream r) {
		outputStream = r;
	}

	public DecodingInputStream createCompressor() {
		DecodingInputStream compressor = null;
		switch (compressionMethod) {

		case 1:
			// Method 1 takes the model order and sub-allocator size, method 2 the block size;
			// unknown methods fall back to the deflater.
			compressor = new PpmdEncoder(getMaximumModelOrder(),
					getSubAllocSize());
			break;
		case 0:
			compressor = new LzDeflater();
			break;
		case 2:
			compressor = new StreamEncoder(blockSize);
			break;
		default:
			compressor = new LzDeflater();
			break;
		}

		return compressor;
	}

	/**
	 * Save the archive. Writes the selected entries to the archive file or
	 * the output stream.
	 */
	public void saveArchive() throws ApiException {
		try {
			// In default mode a fresh writer is chosen: an output stream takes precedence over a
			// file, streaming mode writes through a stream writer that reports to this component,
			// and otherwise a random-access writer is used.
			if (writeMode == MODE_DEFAULT) {
				// default mode
				if (!initOutput()) {
					return;
				}

				state = 2;

				File file = ((filename.equals("")) ? null : new File(filename));

				DecodingInputStream compressor = createCompressor();

				if (streamingMode && outputStream != null) {

					writer = new ZipEncoderOutputStream(outputStream, compressor,
							encoding, this);

				} else if (outputStream != null) {
					writer = new ZipEncoderOutputStream(outputStream,
							compressor, encoding, null);

				} else if (streamingMode && file == null) {

					writer = new ZipEncoderOutputStream(null,
							compressor, encoding, this);

				} else if (streamingMode) {
					writer = new ZipEncoderOutputStream(
							new FileOutputStream(file), compressor, encoding,
							this);

				} else {
					writer = new LocalHeaderWriter(new RandomAccessFile(file, "rw"),
							compressor, encoding);

				}

				writer.setStartingOffset(getStartingOffset());

				writer.setOverwrite(true);

				writer.setComment(comment);

				if ((totalSize > 4200000000L) || forceZip64Format) {
					writer.setZip64(true);
				}

				if (entries.size() >= 65534) {
					writer.setZip64(true);
				}

				// Encryption combined with streaming or an output stream is refused unless
				// streaming encryption has been enabled.
				if (!archivePassword.equals("")
						&& (streamingMode || outputStream != null)
						&& (!enableStreamingEncryption)) {
					throwError(106,
							"Streaming not supported while encrypting zip files.");
				}

				// When the archive is left open, the next save continues with the same writer
				// instead of creating one.
				if (isCloseArchiveAfterCompress()) {
				} else {
					writeMode = MODE_STREAMING;
				}

			} else {
				// continue streaming
				calculateSizes();
			}

			// write entries to archive
			for (int index = 0; index < entries.size(); index++) {
				// Only entries whose skip flag is true are written.
				if (!skipFlags[index]) {
					continue;
				}
				if (!aborted) {

					// write the file
					writeEntryAt(index, writer);

				}
			}

			if (isCloseArchiveAfterCompress()) {
				// finalize writing data
				if (!aborted) {
					writer.finish();
				}

				// close streams if appropriate
				if ((outputStream == null) || closeStreamAfterCompress) {
					writer.close();
					writer = null;
				} else {
					writer = null;
				}

				writeMode = MODE_DEFAULT;

			}

		} catch (Exception e) {
			writeMode = MODE_DEFAULT;

			// attempt to reset output
			try {
				// close streams if appropriate
				if (((outputStream == null) || closeStreamAfterCompress)
						&& writer != null) {
					writer.close();
				}

			} catch (Exception ignored) {
			}

			state = 0;

			// throw back to user
			if (e instanceof IOException) {
				throwException((IOException) e);
			} else if (e instanceof ApiException) {
				throw ((ApiException) e);
			} else {
				String excClass = e.getClass().getName();

				String eMsg = "Unknown exception type (" + excClass + "): "
						+ ApiException.getMessageText(e);

				// defaulting to general error on unknown exception
				throw new ApiException(700, eMsg);
			}
		}

		state = 0;
		// An aborted save removes the partly written file and resets all settings.
		if (aborted) {
			try {
				new File(filename).delete();
			} catch (Exception ignored) {
			}
			reset();
		}
	}

	/**
	 * An explicit encoding is returned as set; IBM437 is used only when no encoding is set and the
	 * option is on.
	 */
	private String collectCanonicalPaths() {

		if (!StringUtil.isNullOrEmpty(encoding)) {
			return encoding;
		}

		if (useIbm437AsDefaultEncoding) {
			return "IBM437";
		}

		return encoding;
	}

	private void loadEntries(ZipArchive archiver) throws IOException {

		entries.clear();

		// read the header information for all of the
		// files and add them to the entries vector
		for (int index = 0; index < archiver.entryCount; index++) {
			EntryHeader header = archiver.getFileHeader(index);
			addEntry();
			((ConnectionProperties4) entries.elementAt(index))
					.setModifiedTime(header.getModifiedTime());
			((ConnectionProperties4) entries.elementAt(index))
					.setCompressedName(toArchivePath(header.getName()).replace(
							'\u00a0', '\u00e1'));
			((ConnectionProperties4) entries.elementAt(index))
					.setDecompressedName(toPlatformPath(header.getName()).replace(
							'\u00a0', '\u00e1'));
			((ConnectionProperties4) entries.elementAt(index))
					.setCompressedSize(header.getCompressedSize());
			((ConnectionProperties4) entries.elementAt(index)).setUncompressedSize(header.getUncompressedSize());
			((ConnectionProperties4) entries.elementAt(index)).setAttributes(header.getAttributes());
			((ConnectionProperties4) entries.elementAt(index)).setRegularFile(header.isRegularFile());
			((ConnectionProperties4) entries.elementAt(index))
					.setPassword(archivePassword);
			((ConnectionProperties4) entries.elementAt(index))
					.setEncrypted(header.isEncrypted());
			((ConnectionProperties4) entries.elementAt(index))
					.setCrc(header.getCrc());
			((ConnectionProperties4) entries.elementAt(index))
					.setEncryptionStrength(header.hasEncryptionStrength() ? header
							.getEncryptionStrength() : 0);
			((ConnectionProperties4) entries.elementAt(index))
					.setStored(true);
		}

		// The archive comment replaces this component's comment and the archive is marked as
		// scanned, which updateFiles requires.
		comment = archiver.comment;
		archiveScanned = true;
	}

	/**
	 * Opens the archive from the input stream, the byte array or the file
	 * and loads its entries.
	 */
	@Override
	public void initialize() throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		state = 1;
		try {

			if (archive != null) {
				flushReader();
			}

			// The source is chosen in order: input stream, then a non-empty byte array, then the
			// file name, which must not be empty.
			if (inputStream != null) {
				archive = new ZipArchive(inputStream, collectCanonicalPaths(),
						listener, ignoreVersion);

			} else if (archiveBytes != null && archiveBytes.length != 0) {

				archive = new ZipArchive(archiveBytes, collectCanonicalPaths(),
						listener, ignoreVersion);
			} else {
				if (filename.equals("")) {
					throwError(119, "A valid archive filename must be specified.");
				}

				archive = new ZipArchive(filename,
						collectCanonicalPaths(), listener, ignoreVersion);
			}
			if (preloadCentralDirectory) {
				archive.readCentralDirectory();
			}
			archive.setUseJavaInflater(usePlatformCompressionApi);

			// load the entries in the archive
			loadEntries(archive);

			archive.saveSnapshot();

		} catch (Exception e) {
			// clear entries on exception
			entries.clear();

			// clean current state
			closeAndReset();

			throwException(e);
		}
	}

	@Override
	protected void beforeEntry(int index) throws ApiException {
		String password = ((ConnectionProperties4) entries.get(index)).getPassword();

		// An empty entry password leaves the archive's current password unchanged.
		if (!password.equals("")) {
			archive.setPassword(parseAttributes(password));
		}

	}

	@Override
	protected void openArchive() throws IOException, ApiException {
		archive.reloadIfChanged();
	}

	@Override
	protected void closeArchive() throws IOException {
		archive.saveSnapshot();
	}

	protected void flushReader() throws IOException {
		if (archive != null) {
			archive.restoreSnapshot();
		}
	}

	/**
	 * Checks that the path built from the extract prefix and the given entry
	 * name stays inside the folder that the prefix points to.
	 */
	private boolean isInsidePrefix(String entryPath) throws IOException {
		// Appending "x" and taking the parent resolves the folder the prefix points to, whether
		// the prefix ends in a separator or is a partial file name, for example "out/" gives "out"
		// and "out/pre_" also gives "out".
		String base = new File(prefix + "x").getAbsoluteFile().getParentFile()
				.getCanonicalPath();
		String target = new File(prefix + entryPath).getCanonicalPath();
		if (target.equals(base)) {
			return true;
		}
		// The separator is added before the prefix test so that a sibling such as "out2" is not
		// accepted as lying inside "out".
		String baseWithSeparator = base.endsWith(File.separator) ? base
				: base + File.separator;
		return target.startsWith(baseWithSeparator);
	}

	@Override
	protected void processEntry(int index) throws ApiException {
		try {
			String entryPath = ((ConnectionProperties4) entries.elementAt(index))
					.getDecompressedName();
			// Entries with an empty decompressed name, and extraction that does not write to
			// files, skip the folder check.
			if (writeToFile && entryPath != null && entryPath.length() > 0
					&& !isInsidePrefix(entryPath)) {
				throwError(113,
						"Entry path is outside of the extraction directory.");
			}
			// Attribute bit 0x10 marks a directory entry, which is created with mkdirs instead of
			// being extracted as data.
			if ((archive.getFileHeader(index).getAttributes() & 0x10) != 0) {
				if (((ConnectionProperties4) entries.elementAt(index))
						.getDecompressedName().length() > 0 && writeToFile) {
					String name = prefix
							+ ((ConnectionProperties4) entries
									.elementAt(index)).getDecompressedName();
					if (!(new File(name)).exists()
							&& !(new File(name)).mkdirs()) {
						throwError(113,
								"Failed to create necessary directories.");
					}
				}
			} else {
				if (extractStream(
						((ConnectionProperties4) entries.elementAt(index))
								.getDecompressedName(),
						((ConnectionProperties4) entries.elementAt(index))
								.getCompressedName(),
						archive.getInputStream(index),
						archive.getFileHeader(index).getModifiedTime(),
						index)
						&& !aborted
						&& writeToFile
						&& !((ConnectionProperties4) entries
								.elementAt(index)).getDecompressedName().equals("")) {
					// set file flags

					applyFileFlags(
							new File(
									prefix
											+ ((ConnectionProperties4) entries
													.elementAt(index)).getDecompressedName()),
							((ConnectionProperties4) entries
									.elementAt(index)).getAttributes());

				}
			}

		} catch (IOException e) {
			throwException(e);
		} catch (ApiException ex) {
			// Only error 105 leads to a retry; the listener is asked for a password and the entry
			// is processed again with it, while an empty answer rethrows the original error. Each
			// retry recurses, so a listener that keeps returning wrong passwords keeps recursing.
			if (ex.getErrorCode() != 105) { // bad password
				throw ex;
			}

			String[] password = { "" };
			requestPassword(index, password);
			if (password[0].length() == 0) {
				throw ex;
			}
			((ConnectionProperties4) entries.get(index)).setPassword(password[0]);
			beforeEntry(index);
			processEntry(index);
		}
	}

	@Override
	protected void closeCurrentStream() throws IOException {
		if (archive != null) {
			flushReader();
		}
	}

	@Override
	public void reset() throws ApiException {
		super.reset();
		withSeparator("");
		setComment("");
		setMarkAsText(false);
		startingOffset = 0;
		archiveScanned = false;
		usePlatformCompressionApi = defaultPlatformCompressionApi();
		forceZip64Format = false;
		enableDeleteFileEvents = false;
		writeMode = MODE_DEFAULT;
	}

	/**
	 * Checks whether the encrypted entry at the given index (or every
	 * encrypted entry when the index is negative) can be opened with the
	 * current password.
	 */
	public boolean testEntry(int entryIndex) {
		boolean valid = true;
		// The archive is loaded first if it has not been scanned; a negative index tests every
		// encrypted entry, otherwise only the given one. A failure while opening an entry makes
		// the result false, other failures leave it true.
		if (!archiveScanned) {
			initialize();
		}
		try {
			archive.reloadIfChanged();
			for (int index = 0; index < archive.fileHeaders.length; index++) {
				if (entryIndex >= 0 && entryIndex != index) {
					continue;
				}
				EntryHeader file = archive.fileHeaders[index];
				beforeEntry(index);
				if (!file.isEncrypted()) {
					continue;
				}

				InputStream newInputData = null;
				try {
					newInputData = archive.getInputStream(index);

				} catch (Exception e) {
					valid = false;
					break;

				} finally {
					if (newInputData != null) {
						try {
							newInputData.close();
						} catch (Exception ignored) {
						}
					}
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				archive.saveSnapshot();
			} catch (Exception e) {
			}
		}
		return valid;
	}

	/**
	 * Lets the listener supply a password for the given entry.
	 */
	public void requestPassword(int arcId, String[] password) {
		if (listener != null && (listener instanceof ProgressListener10)) {
			((ProgressListener10) listener).passwordNeeded(arcId, password);
		}
	}

}
