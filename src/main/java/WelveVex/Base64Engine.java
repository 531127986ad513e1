/*
 * Converts data between raw bytes and a set of text encodings, and computes digests and HMACs of
 * it. The encodings are uuencode, Base64 and its URL form, quoted-printable, URL escaping,
 * ISO-2022-JP, yEnc, hex, XML entities, modified UTF-7, Base32 and Punycode. A caller supplies
 * data as byte arrays, file names or streams, picks a format with setOperation, and calls decode
 * or encode. runOperation then opens the endpoints, dispatches on operation to one worker method,
 * and stores an in-memory result back into a byte array. The workers share the input and output
 * stream fields, readBuffer and writeBuffer, the cursor fields and the progress counters, so
 * runState lets only one run proceed per instance at a time. Decoding reads the input-side data
 * and writes the output side, while encoding does the reverse: it reads outputFileName or
 * outputBytes and writes to inputFileName or inputBytes.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Engine extends BaseControl {
	/**
	 * Raw key bytes for generateHmac; setHmacKey fills it either from the text's bytes or, for a
	 * "0x" prefix, from the hex digits that follow.
	 */
	private byte[] hmacKey = EMPTY_BYTES;
	private String hmacAlgorithm = "SHA1";

	/**
	 * Zero while idle, otherwise the mode (1 decode, 2 encode) of the running call; runOperation
	 * sets it under SYNC_LOCK and clears it in its finally block.
	 */
	private int runState = 0;

	/**
	 * Streams the current run reads and writes: either the caller's streams or ones runOperation
	 * opened, and closeStreams nulls both after every run.
	 */
	InputStream input = null;
	OutputStream output = null;
	/**
	 * progressStep is the percentage granularity of progress events, and 0 disables them;
	 * progressLevel is the multiple to report next; inputAvailable is the stream's available()
	 * count when the run began, the base for every percentage.
	 */
	private int progressStep = 1;
	private int progressLevel = 1;
	private int inputAvailable = 0;
	private boolean handleProgress = true;

	private boolean overwrite = false;
	/**
	 * Selects the format; the switches in runOperation map 0 uuencode, 1 Base64, 2
	 * quoted-printable, 3 URL, 4 ISO-2022-JP, 5 yEnc, 8 hex, 9 XML entities, 12 UTF-7, 13 Base32,
	 * 14 Base64 URL and 16 Punycode, with 6, 7, 10 and 15 as encode-only digests and HMAC.
	 */
	protected int operation = 0;
	private String fileName = "";
	/**
	 * Written into the uuencode "begin" line; readUuHeader replaces it with the value found in a
	 * header it decodes.
	 */
	private String permissions = "755";
	private byte[] inputBytes = EMPTY_BYTES;
	private byte[] outputBytes = EMPTY_BYTES;
	private String inputFileName = "";
	private String outputFileName = "";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean closeInput = false;
	private boolean closeOutput = false;
	/**
	 * True while the run writes to a file that runOperation itself opened; encodeUuencode uses it
	 * to fall back on inputFileName for the header name.
	 */
	private boolean usingFile = false;
	/**
	 * encodeStream adds CRLF when its per-line count, which grows by 4 per group, equals this
	 * value exactly; 76 gives 19 groups per line, and a value that is not a multiple of 4 never
	 * matches.
	 */
	private int base64LineLength = 76;
	@SuppressWarnings("unused")
	private boolean lineBreakPending = false;
	/**
	 * Passed to SplitFileOutputStream when encoding to a named file.
	 */
	private long maxFileSize = 0;
	/**
	 * Selects which of the two lineBuffers writeBuffer is; flushQuotedPrintableLine flips it
	 * between 0 and 1.
	 */
	int lineIndex = 0;
	/**
	 * Read and write cursors that the uuencode and quoted-printable workers share through fields;
	 * -1 when no run has set them.
	 */
	int bufferPos = -1, outPos = -1;
	/**
	 * Two line buffers; quoted-printable writes one while the text carried past a line break is
	 * moved into the other.
	 */
	byte[][] lineBuffers = null;
	/**
	 * readBuffer is the 63-byte window that readChunk, readUuHeader and both uuencode workers use;
	 * writeBuffer is the line being built for output.
	 */
	byte[] readBuffer = null, writeBuffer = null;
	/**
	 * yEnc encoding splits the input into parts of partSize bytes when partSize is positive and
	 * smaller than the input; partLineSize is the number of encoded bytes per data line.
	 */
	private long partSize = 0;
	private int partLineSize = 128;
	/**
	 * yEnc CRC policy: 0 computes and checks no file CRC, 1 checks the final crc32 only when the
	 * trailer carries one, and any other value always requires and checks it.
	 */
	private int crcMode = 2;

	/**
	 * After decoding through NumberedFileInputStream this holds its sequence, and after encoding
	 * through SplitFileOutputStream it holds its file index.
	 */
	private int resultCount  = 0;
	private boolean useModifiedUtf7 = false;
	private boolean useExtendedHexBase32 = false;
	private boolean requireBase64Chars = true;
	private boolean encodeHash = true;
	private String urlUnreservedChars = "";
	/**
	 * Set only when the constructor receives a ProgressListener2; otherwise notifyProgress does
	 * nothing.
	 */
	private ProgressListener2 progressListener = null;

	/**
	 * Restores the fields listed here to their defaults and allocates fresh buffers;
	 * base64LineBreak, base64Padding, uppercaseHex, encodeHash, encoding and unreservedTable are
	 * not touched and keep their values.
	 */
	public void reset() {
		hmacKey = EMPTY_BYTES;
		hmacAlgorithm = "SHA1";
		runState = 0;
		input = null;
		output = null;
		progressStep = 1;
		progressLevel = 1;
		inputAvailable = 0;
		handleProgress = true;
		overwrite = false;
		operation = 0;
		fileName = "";
		permissions = "755";
		inputBytes = EMPTY_BYTES;
		outputBytes = EMPTY_BYTES;
		inputFileName = "";
		outputFileName = "";
		inputStream = null;
		outputStream = null;
		closeInput = false;
		closeOutput = false;
		usingFile = false;
		base64LineLength = 76;
		lineBreakPending = false;
		maxFileSize = 0;
		lineIndex = 0;

		bufferPos = -1;
		outPos = -1;

		lineBuffers = null;
		readBuffer = null;
		writeBuffer = null;

		partSize = 0;
		partLineSize = 128;
		crcMode = 2;
		resultCount = 0;
		useModifiedUtf7 = false;
		useExtendedHexBase32 = false;
		requireBase64Chars = true;
		urlUnreservedChars = "";

		// 100 bytes hold a quoted-printable line of at most 79 pending characters plus "=" and
		// CRLF, and a uuencode line of 1 length byte, 60 characters and CRLF.
		lineBuffers = new byte[2][];
		lineBuffers[0] = new byte[100];
		lineBuffers[1] = new byte[100];

		// 63 bytes is one full uuencode line of 1 + 60 + 2 bytes; decodeUuencode expects each line
		// to fit in this window.
		readBuffer = new byte[63];
		// lineIndex was just set to 0, so quoted-printable output starts in the first line buffer.
		writeBuffer = lineBuffers[lineIndex];

		// Refills the static tables that every instance shares; the values written are the same on
		// each call.
		initTables();

		// Adds '*' to the characters encodeUrl leaves unescaped, on top of unreservedTable.
		this.setUrlUnreservedChars("*");
	}

	/**
	 * The listener is kept only if it is a ProgressListener2; reset runs last so the tables and
	 * buffers exist before any other call.
	 */
	public Base64Engine(Object progressListener, Object application) {
		super(application);
		if (progressListener instanceof ProgressListener2)
			this.progressListener = (ProgressListener2) progressListener;
		reset();
	}

	public void resetToDefaults() {
		reset();
	}

	/**
	 * A request without a value reads the named option as text; a request with a value sets it and
	 * leaves the returned string empty; any other name goes to the base class.
	 */
	@Override
	protected String getOption(PropertyRequest request) throws SqlException {
		String value = "";
		if (request.matchesName("MaxFileSize"))
			if (request.isValueless())
				value = "" + this.getMaxFileSize();
			else
				this.setMaxFileSize(request.getLongValue());
		else if (request.matchesName("HMACKey"))
			if (request.isValueless())
				value = this.getHmacKey();
			else
				this.setHmacKey(request.getValue());
		else if (request.matchesName("HMACAlgorithm"))
			if (request.isValueless())
				value = this.getHmacAlgorithm();
			else
				this.setHmacAlgorithm(request.getValue());
		else if (request.matchesName("Base64LineLength"))
			if (request.isValueless())
				value = "" + this.getBase64LineLength();
			else
				this.setBase64LineLength(request.getIntegerValue());
		else if (request.matchesName("Base64LineBreak"))
			if (request.isValueless())
				value = "" + this.isBase64LineBreak();
			else
				this.setBase64LineBreak(request.getBooleanValue());
		else if (request.matchesName("UseModifiedUTF7"))
			if (request.isValueless())
				value = "" + this.isUseModifiedUtf7();
			else
				this.setUseModifiedUtf7(request.getBooleanValue());
		else if (request.matchesName("UseExtendedHexBase32"))
			if (request.isValueless())
				value = "" + this.isUseExtendedHexBase32();
			else
				this.setUseExtendedHexBase32(request.getBooleanValue());
		else if (request.matchesName("RequireBase64Chars"))
			if (request.isValueless())
				value = "" + this.isRequireBase64Chars();
			else
				this.setRequireBase64Chars(request.getBooleanValue());
		else if (request.matchesName("HandleProgress"))
			if (request.isValueless())
				value = "" + this.handleProgress;
			else
				this.handleProgress = request.getBooleanValue();
		else if (request.matchesName("URLUnreservedChars"))
			if (request.isValueless())
				value = this.getUrlUnreservedChars();
			else
				this.setUrlUnreservedChars(request.getValue());
		else if (request.matchesName("EncodeHash"))
			if (request.isValueless())
				value = "" + this.encodeHash;
			else
				this.encodeHash = request.getBooleanValue();
		else
			value = super.getOption(request);

		return value;
	}

	/**
	 * Drops the caller's streams, byte arrays and file names without closing the streams, so the
	 * next run falls back on empty in-memory data.
	 */
	public void clearStreams() {
		this.inputStream = null;
		this.outputStream = null;
		this.inputBytes = this.outputBytes = EMPTY_BYTES;
		this.outputFileName = "";
		this.inputFileName = "";
	}

	/**
	 * Reads inputStream, inputFileName or inputBytes and writes outputStream, outputFileName, a
	 * header-named file or outputBytes.
	 */
	public void decode() throws SqlException {
		this.process(1);
	}

	/**
	 * Reads outputStream-side data (outputFileName or outputBytes) and writes to inputFileName or
	 * inputBytes, the reverse of decode.
	 */
	public void encode() throws SqlException {
		this.process(2);
	}

	public int getProgressStep() {
		return progressStep;
	}

	/**
	 * Negative values become 0, which turns off progress events for the next run.
	 */
	public void setProgressStep(int value) {
		this.progressStep = value > -1 ? value : 0;
	}

	public void setHandleProgress(boolean value) {
		this.handleProgress = value;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		this.fileName = value != null ? value : "";
	}

	/**
	 * Sets the bytes that encode reads and that decode into memory replaces.
	 */
	public void setOutputData(byte[] value) {
		byte[] bytes = TextCodec.orEmpty(value);
		this.setOutputRange(bytes, 0, bytes.length);
	}

	public void setOutputRange(byte[] value, int offset, int length) {
		outputBytes = TextCodec.copySlice(value, offset, length);
	}

	public byte[] getOutputData() {
		return outputBytes;
	}

	/**
	 * Sets the bytes that decode reads and that encode into memory replaces.
	 */
	public void setInputData(byte[] value) {
		byte[] bytes = TextCodec.orEmpty(value);
		this.setInputRange(bytes, 0, bytes.length);
	}

	public void setInputRange(byte[] value, int offset, int length) {
		inputBytes = TextCodec.copySlice(value, offset, length);
	}

	public byte[] getInputData() {
		return inputBytes;
	}

	public void setOutputFileName(String value) {
		outputFileName = value;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setInputFileName(String value) {
		inputFileName = value;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputStream(InputStream value) {
		inputStream = value;
	}

	public void setOutputStream(OutputStream value) {
		outputStream = value;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean value) {
		overwrite = value;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int value) {
		operation = value;
	}

	public int getBase64LineLength() {
		return base64LineLength;
	}

	public void setBase64LineLength(int value) {
		base64LineLength = value;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	/**
	 * Takes effect only when encoding to inputFileName, where it is handed to
	 * SplitFileOutputStream.
	 */
	public void setMaxFileSize(long value) throws SqlException {
		maxFileSize = value;
	}

	public String getHmacKey() {
		return TextCodec.bytesToString(hmacKey);
	}

	/**
	 * Null or empty text clears the key. Text starting "0x" or "0X" with more characters after it
	 * is read as hex, so "0x4142" gives the two bytes 0x41 and 0x42. Any other text becomes the
	 * bytes that TextCodec.stringToPlatformBytes returns.
	 */
	public void setHmacKey(String value) {
		if (value == null || value.length() == 0)
			hmacKey = EMPTY_BYTES;
		else {
			hmacKey = TextCodec.stringToPlatformBytes(value);
			if (hmacKey.length > 2 && hmacKey[0] == '0' && (hmacKey[1] == 'x' || hmacKey[1] == 'X'))
				hmacKey = decodeHexBytes(hmacKey, 2, hmacKey.length - 2);
		}
	}

	public String getHmacAlgorithm() {
		return hmacAlgorithm;
	}

	public void setHmacAlgorithm(String value) {
		hmacAlgorithm = value;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String value) {
		permissions = value != null ? value : "";
	}

	public boolean isUseModifiedUtf7() {
		return useModifiedUtf7;
	}

	public void setUseModifiedUtf7(boolean value) {
		useModifiedUtf7 = value;
	}

	public boolean isUseExtendedHexBase32() {
		return useExtendedHexBase32;
	}

	public void setUseExtendedHexBase32(boolean value) {
		useExtendedHexBase32 = value;
	}

	public boolean isRequireBase64Chars() {
		return requireBase64Chars;
	}

	public void setRequireBase64Chars(boolean value) {
		requireBase64Chars = value;
	}

	public void setEncodeHash(boolean value) {
		encodeHash = value;
	}

	/**
	 * Moves the len bytes at off to the front of readBuffer, tops the window up from input to at
	 * most 63 bytes and returns it as a string. At end of input nothing is added, so a returned
	 * length equal to len tells readUuHeader that nothing new was read. Example: off 10 and len 5
	 * keep bytes 10 to 14 as 0 to 4 and read up to 58 more.
	 */
	private String readChunk(int off, int len) throws IOException, SqlException {
		System.arraycopy(readBuffer, off, readBuffer, 0, len);
		int count = input.read(readBuffer, len, 63 - len);
		if (count == -1)
			count = 0;
		return TextCodec.bytesToLatin1StringRange(readBuffer, 0, count + len);
	}

	/**
	 * Searches input for "begin <permissions> <name>" through the sliding readChunk window, stores
	 * the permissions and returns the resulting file name. It leaves readBuffer starting at the
	 * first byte after the header line, which decodeUuencode reads first, so it must run before
	 * decodeUuencode.
	 */
	String readUuHeader() throws IOException, SqlException {
		String chunk = "";
		StringBuffer name = null;
		final int STATE_FIND_BEGIN = 1, STATE_SET_PERMISSIONS = 2, STATE_READ_NAME = 3;
		int state = STATE_FIND_BEGIN;
		int markerIndex, newLineIndex, skipSize;
		chunk = readChunk(0, 0);

		while (true) {
			switch (state) {
			case STATE_FIND_BEGIN:
				// Everything through "begin " is dropped from the window and the search continues
				// on the rest.
				if ((markerIndex = chunk.indexOf("begin ")) != -1) {
					state = STATE_SET_PERMISSIONS;
					chunk = readChunk(markerIndex + 6, chunk.length() - (markerIndex + 6));
				} else {
					// Keeping the last five characters lets a "begin " marker split across two
					// reads still be found; getting back only those five means the input ended
					// without a header.
					chunk = readChunk(chunk.length() - 5, 5);
					if (chunk.length() == 5)
						throw new SqlException(1, "Protocol error.");
				}
				break;

			case STATE_SET_PERMISSIONS:
				// The permissions text runs from after "begin " up to the next space.
				if ((markerIndex = chunk.indexOf(" ")) != -1) {
					permissions = chunk.substring(0, markerIndex);
					state = STATE_READ_NAME;
					skipSize = chunk.length() - (markerIndex + 1);
					name = new StringBuffer();
					chunk = readChunk(markerIndex + 1, skipSize);
				} else
					state = STATE_FIND_BEGIN;
				break;

			case STATE_READ_NAME:
				if ((newLineIndex = chunk.indexOf("\n")) != -1) {
					// This call only shifts the bytes after the newline to the front of readBuffer
					// for decodeUuencode; chunk still holds the earlier window, which the next
					// lines use.
					readChunk(newLineIndex + 1, chunk.length() - (newLineIndex + 1));
					// When a CR sits right before the newline, the name stops before it, so
					// "a.txt\r\n" yields "a.txt".
					if (chunk.indexOf("\r\n") + 1 == newLineIndex)
						newLineIndex--;
					String newChunk = name.toString() + chunk.substring(0, newLineIndex);
					// A fileName ending in PATH_SEPARATOR acts as a target folder and the header
					// name is appended to it; otherwise the header name replaces fileName.
					if (fileName.endsWith(PATH_SEPARATOR))
						fileName += newChunk;
					else
						fileName = newChunk;
					return fileName;
				} else {
					// Without a newline yet, all but the last character go into the name, and that
					// last character stays in the window for the next read; if it comes back
					// alone, the input ended mid-name.
					int oldSize = chunk.length();
					name.append(chunk.substring(0, oldSize - 1));
					chunk = readChunk(oldSize - 1, 1);
					if (chunk.length() == 1)
						throw new SqlException(1, "Protocol error.");
				}
				break;
			}
		}
	}

	/**
	 * Refuses an existing file unless overwrite is set, creates missing parent folders, and then
	 * reports error 4 if an existing file can't be opened or error 3 if a new one can't be
	 * created.
	 */
	private void openOutputFile(String outputFileName) throws SqlException {
		File file;
		file = new File(outputFileName);
		if (!overwrite && file.exists())
			throw new SqlException(8, "File \"" + outputFileName + "\" exists and Overwrite is set to false.");
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null)
				parent.mkdirs();
		}
		try {
			output = new BufferedOutputStream(new FileOutputStream(outputFileName));
		} catch (IOException e) {
			if (file.exists())
				throw new SqlException(4, "Cannot open file \"" + outputFileName + "\".");
			throw new SqlException(3, "Cannot create file \"" + outputFileName + "\".");
		}
	}

	/**
	 * Compares canonical paths and returns true only when name resolves below folder, or below the
	 * current directory when folder is empty. A separator is appended to the base, so folder
	 * "/a/b" accepts "/a/b/x" but not "/a/bc/x". A path that can't be resolved counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder.length() > 0 ? folder : ".").getCanonicalPath();
			String path = new File(name).getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Encode output to a named file goes through SplitFileOutputStream with the size limit and
	 * overwrite flag.
	 */
	private void openNamedOutput(String outputFileName) throws SqlException {
		output = new SplitFileOutputStream(outputFileName, maxFileSize, overwrite);
	}

	/**
	 * Closes only the streams runOperation opened itself, ignoring close errors, and then nulls
	 * both fields so no stream is kept between runs.
	 */
	private void closeStreams() {
		try {
			if (closeInput && input != null)
				input.close();
		} catch (IOException e) {
		}

		try {
			if (closeOutput && output != null)
				output.close();
		} catch (IOException e) {
		}

		input = null;
		output = null;
	}

	public int getResultCount() {
		return resultCount;
	}

	/**
	 * Direction used by the parameterless process(): true encodes and false decodes.
	 */
	private boolean encoding = true;

	/** The format process works in, as setOperation: 1 Base64, 8 hex, ... */
	public void setFormat(int value) {
		setOperation(value);
	}

	/** Whether process encodes (true) or decodes (false). */
	public void setEncode(boolean value) {
		encoding = value;
	}

	public void setEncodeMode(boolean value) {
		setEncode(value);
	}

	/**
	 * Same as setInputData: the data decode reads.
	 */
	public void setInput(byte[] value) {
		setInputData(value);
	}

	/**
	 * Returns outputBytes, which only a decode into memory fills; an encode into memory leaves its
	 * result in getInputData.
	 */
	public byte[] getOutput() {
		return getOutputData();
	}

	/** Encodes or decodes the input, as setEncode chose. */
	public void process() throws SqlException {
		process(encoding ? 2 : 1);
	}

	/**
	 * Modes other than 1 and 2 only mark the instance busy, send the 0 percent event and return.
	 */
	public void process(int mode) throws SqlException {
		runOperation(mode);
	}

	// mode 1 decodes and mode 2 encodes; the format is taken from operation
	private void runOperation(int mode) throws SqlException {
		// The busy check and the claim of runState happen together under SYNC_LOCK, so a second
		// caller on the same instance gets error 9 instead of sharing the buffers.
		synchronized (SYNC_LOCK) {
			if (runState != 0)
				throw new SqlException(9, "Control is busy.");
			runState = mode;
		}
		// A 0 percent event goes out before any work, and progressLevel restarts so the next event
		// is at progressStep percent.
		if (progressStep != 0)
			notifyProgress(0);
		progressLevel = 1;

		try {
			// Streams set by the caller take priority; anything opened below is marked for closing
			// in closeStreams.
			input = inputStream;
			output = outputStream;
			closeOutput = false;
			closeInput = false;

			switch (mode) {
			case 1: {
				if (input == null) {
					// Without a caller stream, decode reads inputFileName through
					// NumberedFileInputStream, or otherwise inputBytes.
					if (inputFileName.length() > 0)
						input = new NumberedFileInputStream(inputFileName);
					else
						input = new ByteArrayInputStream(inputBytes);
					closeInput = true;
				}

				// The target folder is captured before readUuHeader rewrites fileName; when
				// fileName is not a folder it is empty, and isInsideFolder then checks against the
				// current directory.
				String headerFolder = fileName.endsWith(PATH_SEPARATOR) ? fileName : "";
				// uuencode reads its header first, so fileName and permissions are known before
				// the output is chosen and readBuffer already holds the start of the data.
				if (operation == 0)
					fileName = readUuHeader();

				if (output == null) {
					// Output priority is the caller stream, then outputFileName, then (for
					// uuencode) the header's name if it resolves inside headerFolder, and
					// otherwise an in-memory buffer.
					if (outputFileName.length() > 0) {
						openOutputFile(outputFileName);
						usingFile = true;
					} else if (operation == 0 && fileName.length() > 0) {
						if (!isInsideFolder(headerFolder, fileName))
							throw new SqlException(3, "Cannot create file \"" + fileName + "\".");
						openOutputFile(fileName);
						usingFile = true;
					} else
						output = new ByteArrayOutputStream();
					closeOutput = true;
				}

				// available() at the start is the base for progress percentages; a stream that
				// fails it triggers notice 20, and inputAvailable 0 makes reportProgress stay
				// silent.
				if (progressStep != 0) {
					try {
						inputAvailable = input.available();
					} catch (Exception e) {
						this.notifyListener(20, "The specified stream does not support Available().");
						inputAvailable = 0;
					}
				}

				// Only the formats with a decoder are listed; any other operation, including the
				// digest and HMAC values 6, 7, 10 and 15, raises error 19.
				switch (operation) {
				case 0:
					decodeUuencode();
					break;
				case 1:
					decodeBase64();
					break;
				case 2:
					decodeQuotedPrintable();
					break;
				case 3:
					decodeUrl();
					break;
				case 4:
					decodeIso2022Jp();
					break;
				case 5:
					decodeYenc();
					break;
				case 8:
					decodeHex();
					break;
				case 9:
					decodeXmlEntities();
					break;
				case 12:
					decodeModifiedUtf7(null);
					break;
				case 13:
					decodeBase32();
					break;
				case 14:
					decodeBase64Url();
					break;
				case 16:
					decodePunycode();
					break;
				default:
					throw new SqlException(19, "The current format does not support decoding.");
				}

				// NumberedFileInputStream reports a sequence value, which becomes the decode's
				// result count.
				if (input instanceof NumberedFileInputStream)
					resultCount = ((NumberedFileInputStream) input).getSequence();

				// An in-memory decode result replaces outputBytes.
				if (output instanceof ByteArrayOutputStream)
					outputBytes = ((ByteArrayOutputStream) output).toByteArray();

				break;
			}

			case 2: {
				// Encode reads the output side: outputFileName when that file exists, otherwise
				// outputBytes.
				if (input == null) {
					if (outputFileName.length() > 0 && new File(outputFileName).exists())
						try {
							input = new BufferedInputStream(new FileInputStream(outputFileName));
						} catch (FileNotFoundException e) {
							throw new SqlException(4, "Cannot open file \"" + outputFileName + "\".");
						}
					else
						input = new ByteArrayInputStream(outputBytes);
					closeInput = true;
				}

				// Encode writes to inputFileName through SplitFileOutputStream, with resultCount
				// zeroed first, or otherwise to memory, whose bytes then replace inputBytes.
				if (output == null) {
					if (inputFileName.length() > 0) {
						resultCount = 0;
						openNamedOutput(inputFileName);
						usingFile = true;
					} else
						output = new ByteArrayOutputStream();
					closeOutput = true;
				}
				if (progressStep != 0) {
					try {
						inputAvailable = input.available();
					} catch (Exception e) {
						this.notifyListener(20, "The specified stream does not support Available().");
						inputAvailable = 0;
					}
				}
				switch (operation) {
				case 0:
					// The header name defaults to inputFileName only when runOperation opened the
					// output file; for caller streams or memory output, an empty fileName is error
					// 7.
					if (usingFile && fileName.length() == 0)
						fileName = inputFileName;
					else if (!usingFile && fileName.length() == 0)
						throw new SqlException(7, "No FileName is provided.");
					encodeUuencode();
					break;
				case 1:
					encodeBase64();
					break;
				case 2:
					encodeQuotedPrintable();
					break;
				case 3:
					encodeUrl();
					break;
				case 4:
					encodeIso2022Jp();
					break;
				case 5:
					encodeYenc();
					break;
				case 6:
					digestStream("MD5");
					break;
				case 7:
					digestStream("SHA1");
					break;
				case 8:
					encodeHex();
					break;
				case 9:
					encodeXmlEntities();
					break;
				case 10:
					generateHmac();
					break;
				case 12:
					encodeModifiedUtf7(null);
					break;
				case 13:
					encodeBase32();
					break;
				case 14:
					encodeBase64Url();
					break;
				case 15:
					digestStream("SHA-256");
					break;
				case 16:
					encodePunycode();
					break;
				// An operation with no encoder writes nothing and raises no error, unlike the
				// decode switch.
				default:
					break;
				}

				if (output instanceof SplitFileOutputStream)
					resultCount = ((SplitFileOutputStream) output).getFileIndex();

				if (output instanceof ByteArrayOutputStream)
					inputBytes = ((ByteArrayOutputStream) output).toByteArray();

				break;
			}
			default:
				break;
			}
		} catch (IOException e) {
			throw new SqlException(e);
		} finally {
			closeStreams();
			runState = 0;
			usingFile = false;
		}
	}

	/**
	 * Turns the drop in input.available() since the start into a percentage and emits one event
	 * per crossed multiple of progressStep. Example: step 10, a base of 1000 and 350 bytes
	 * consumed give 35 percent, so with progressLevel 1 it emits 10, 20 and 30 and leaves the next
	 * event at 40. A stream whose available() never shrinks produces no events.
	 */
	private void reportProgress() throws SqlException {
		if (!handleProgress || progressStep == 0 || inputAvailable == 0)
			return;
		try {
			long bytesRead = inputAvailable - input.available();
			long percentRead = ((bytesRead) * 100) / inputAvailable;
			while (percentRead >= (progressStep * progressLevel)) {
				notifyProgress(progressStep * progressLevel);
				progressLevel++;
			}
		} catch (IOException e) {
			throw new SqlException(5, "Cannot read from input stream.");
		}
	}

	/**
	 * The 64 Base64 characters indexed by 6-bit value; toBase64Char swaps the last two for the URL
	 * form.
	 */
	static private final char[] BASE64_ALPHABET = new char[64];
	/**
	 * Two 32-character Base32 alphabets back to back: indexes 0 to 31 for the standard one and 32
	 * to 63 for the extended hex one, chosen by the offset in encodeBase32.
	 */
	static private final char[] BASE32_ALPHABET = new char[64];
	/**
	 * Decode tables indexed by character code. A negative entry marks a character the decoders
	 * reject or skip, and 99 marks padding. The Base32 table holds two 128-entry halves, with the
	 * second half selected by offset 128.
	 */
	static private final byte[] BASE64_DECODE_TABLE = new byte[128],
			BASE32_DECODE_TABLE = new byte[256];
	static private final int BASE64_DECODE_TABLE_LENGTH = BASE64_DECODE_TABLE.length,
			BASE32_DECODE_TABLE_LENGTH = BASE32_DECODE_TABLE.length;
	/**
	 * Controls CRLF insertion in encodeBase64; the URL form never breaks lines.
	 */
	private boolean base64LineBreak = true;
	/**
	 * Controls '=' padding in encodeBase64; encodeBase64Url and flushUtf7Buffer always pass false.
	 */
	private boolean base64Padding = true;

	/**
	 * Fills the static alphabets and decode tables in order with a running index; every instance
	 * writes the same values into the shared arrays.
	 */
	void initTables() {
		int index = 0;
		BASE64_ALPHABET[index++] = 'A';
		BASE64_ALPHABET[index++] = 'B';
		BASE64_ALPHABET[index++] = 'C';
		BASE64_ALPHABET[index++] = 'D';
		BASE64_ALPHABET[index++] = 'E';
		BASE64_ALPHABET[index++] = 'F';
		BASE64_ALPHABET[index++] = 'G';
		BASE64_ALPHABET[index++] = 'H';
		BASE64_ALPHABET[index++] = 'I';
		BASE64_ALPHABET[index++] = 'J';
		BASE64_ALPHABET[index++] = 'K';
		BASE64_ALPHABET[index++] = 'L';
		BASE64_ALPHABET[index++] = 'M';
		BASE64_ALPHABET[index++] = 'N';
		BASE64_ALPHABET[index++] = 'O';
		BASE64_ALPHABET[index++] = 'P';
		BASE64_ALPHABET[index++] = 'Q';
		BASE64_ALPHABET[index++] = 'R';
		BASE64_ALPHABET[index++] = 'S';
		BASE64_ALPHABET[index++] = 'T';
		BASE64_ALPHABET[index++] = 'U';
		BASE64_ALPHABET[index++] = 'V';
		BASE64_ALPHABET[index++] = 'W';
		BASE64_ALPHABET[index++] = 'X';
		BASE64_ALPHABET[index++] = 'Y';
		BASE64_ALPHABET[index++] = 'Z';
		BASE64_ALPHABET[index++] = 'a';
		BASE64_ALPHABET[index++] = 'b';
		BASE64_ALPHABET[index++] = 'c';
		BASE64_ALPHABET[index++] = 'd';
		BASE64_ALPHABET[index++] = 'e';
		BASE64_ALPHABET[index++] = 'f';
		BASE64_ALPHABET[index++] = 'g';
		BASE64_ALPHABET[index++] = 'h';
		BASE64_ALPHABET[index++] = 'i';
		BASE64_ALPHABET[index++] = 'j';
		BASE64_ALPHABET[index++] = 'k';
		BASE64_ALPHABET[index++] = 'l';
		BASE64_ALPHABET[index++] = 'm';
		BASE64_ALPHABET[index++] = 'n';
		BASE64_ALPHABET[index++] = 'o';
		BASE64_ALPHABET[index++] = 'p';
		BASE64_ALPHABET[index++] = 'q';
		BASE64_ALPHABET[index++] = 'r';
		BASE64_ALPHABET[index++] = 's';
		BASE64_ALPHABET[index++] = 't';
		BASE64_ALPHABET[index++] = 'u';
		BASE64_ALPHABET[index++] = 'v';
		BASE64_ALPHABET[index++] = 'w';
		BASE64_ALPHABET[index++] = 'x';
		BASE64_ALPHABET[index++] = 'y';
		BASE64_ALPHABET[index++] = 'z';
		BASE64_ALPHABET[index++] = '0';
		BASE64_ALPHABET[index++] = '1';
		BASE64_ALPHABET[index++] = '2';
		BASE64_ALPHABET[index++] = '3';
		BASE64_ALPHABET[index++] = '4';
		BASE64_ALPHABET[index++] = '5';
		BASE64_ALPHABET[index++] = '6';
		BASE64_ALPHABET[index++] = '7';
		BASE64_ALPHABET[index++] = '8';
		BASE64_ALPHABET[index++] = '9';
		BASE64_ALPHABET[index++] = '+';
		BASE64_ALPHABET[index++] = '/';
		// The Base64 decode table is written in character-code order starting from code 0.
		index = 0;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = 62;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = 63;
		BASE64_DECODE_TABLE[index++] = 52;
		BASE64_DECODE_TABLE[index++] = 53;
		BASE64_DECODE_TABLE[index++] = 54;
		BASE64_DECODE_TABLE[index++] = 55;
		BASE64_DECODE_TABLE[index++] = 56;
		BASE64_DECODE_TABLE[index++] = 57;
		BASE64_DECODE_TABLE[index++] = 58;
		BASE64_DECODE_TABLE[index++] = 59;
		BASE64_DECODE_TABLE[index++] = 60;
		BASE64_DECODE_TABLE[index++] = 61;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = 99;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = 0;
		BASE64_DECODE_TABLE[index++] = 1;
		BASE64_DECODE_TABLE[index++] = 2;
		BASE64_DECODE_TABLE[index++] = 3;
		BASE64_DECODE_TABLE[index++] = 4;
		BASE64_DECODE_TABLE[index++] = 5;
		BASE64_DECODE_TABLE[index++] = 6;
		BASE64_DECODE_TABLE[index++] = 7;
		BASE64_DECODE_TABLE[index++] = 8;
		BASE64_DECODE_TABLE[index++] = 9;
		BASE64_DECODE_TABLE[index++] = 10;
		BASE64_DECODE_TABLE[index++] = 11;
		BASE64_DECODE_TABLE[index++] = 12;
		BASE64_DECODE_TABLE[index++] = 13;
		BASE64_DECODE_TABLE[index++] = 14;
		BASE64_DECODE_TABLE[index++] = 15;
		BASE64_DECODE_TABLE[index++] = 16;
		BASE64_DECODE_TABLE[index++] = 17;
		BASE64_DECODE_TABLE[index++] = 18;
		BASE64_DECODE_TABLE[index++] = 19;
		BASE64_DECODE_TABLE[index++] = 20;
		BASE64_DECODE_TABLE[index++] = 21;
		BASE64_DECODE_TABLE[index++] = 22;
		BASE64_DECODE_TABLE[index++] = 23;
		BASE64_DECODE_TABLE[index++] = 24;
		BASE64_DECODE_TABLE[index++] = 25;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = -1;
		BASE64_DECODE_TABLE[index++] = 26;
		BASE64_DECODE_TABLE[index++] = 27;
		BASE64_DECODE_TABLE[index++] = 28;
		BASE64_DECODE_TABLE[index++] = 29;
		BASE64_DECODE_TABLE[index++] = 30;
		BASE64_DECODE_TABLE[index++] = 31;
		BASE64_DECODE_TABLE[index++] = 32;
		BASE64_DECODE_TABLE[index++] = 33;
		BASE64_DECODE_TABLE[index++] = 34;
		BASE64_DECODE_TABLE[index++] = 35;
		BASE64_DECODE_TABLE[index++] = 36;
		BASE64_DECODE_TABLE[index++] = 37;
		BASE64_DECODE_TABLE[index++] = 38;
		BASE64_DECODE_TABLE[index++] = 39;
		BASE64_DECODE_TABLE[index++] = 40;
		BASE64_DECODE_TABLE[index++] = 41;
		BASE64_DECODE_TABLE[index++] = 42;
		BASE64_DECODE_TABLE[index++] = 43;
		BASE64_DECODE_TABLE[index++] = 44;
		BASE64_DECODE_TABLE[index++] = 45;
		BASE64_DECODE_TABLE[index++] = 46;
		BASE64_DECODE_TABLE[index++] = 47;
		BASE64_DECODE_TABLE[index++] = 48;
		BASE64_DECODE_TABLE[index++] = 49;
		BASE64_DECODE_TABLE[index++] = 50;
		BASE64_DECODE_TABLE[index++] = 51;
		// The standard Base32 alphabet is written first, then the extended hex one at index 32.
		index = 0;
		BASE32_ALPHABET[index++] = 'A';
		BASE32_ALPHABET[index++] = 'B';
		BASE32_ALPHABET[index++] = 'C';
		BASE32_ALPHABET[index++] = 'D';
		BASE32_ALPHABET[index++] = 'E';
		BASE32_ALPHABET[index++] = 'F';
		BASE32_ALPHABET[index++] = 'G';
		BASE32_ALPHABET[index++] = 'H';
		BASE32_ALPHABET[index++] = 'I';
		BASE32_ALPHABET[index++] = 'J';
		BASE32_ALPHABET[index++] = 'K';
		BASE32_ALPHABET[index++] = 'L';
		BASE32_ALPHABET[index++] = 'M';
		BASE32_ALPHABET[index++] = 'N';
		BASE32_ALPHABET[index++] = 'O';
		BASE32_ALPHABET[index++] = 'P';
		BASE32_ALPHABET[index++] = 'Q';
		BASE32_ALPHABET[index++] = 'R';
		BASE32_ALPHABET[index++] = 'S';
		BASE32_ALPHABET[index++] = 'T';
		BASE32_ALPHABET[index++] = 'U';
		BASE32_ALPHABET[index++] = 'V';
		BASE32_ALPHABET[index++] = 'W';
		BASE32_ALPHABET[index++] = 'X';
		BASE32_ALPHABET[index++] = 'Y';
		BASE32_ALPHABET[index++] = 'Z';
		BASE32_ALPHABET[index++] = '2';
		BASE32_ALPHABET[index++] = '3';
		BASE32_ALPHABET[index++] = '4';
		BASE32_ALPHABET[index++] = '5';
		BASE32_ALPHABET[index++] = '6';
		BASE32_ALPHABET[index++] = '7';
		BASE32_ALPHABET[index++] = '0';
		BASE32_ALPHABET[index++] = '1';
		BASE32_ALPHABET[index++] = '2';
		BASE32_ALPHABET[index++] = '3';
		BASE32_ALPHABET[index++] = '4';
		BASE32_ALPHABET[index++] = '5';
		BASE32_ALPHABET[index++] = '6';
		BASE32_ALPHABET[index++] = '7';
		BASE32_ALPHABET[index++] = '8';
		BASE32_ALPHABET[index++] = '9';
		BASE32_ALPHABET[index++] = 'A';
		BASE32_ALPHABET[index++] = 'B';
		BASE32_ALPHABET[index++] = 'C';
		BASE32_ALPHABET[index++] = 'D';
		BASE32_ALPHABET[index++] = 'E';
		BASE32_ALPHABET[index++] = 'F';
		BASE32_ALPHABET[index++] = 'G';
		BASE32_ALPHABET[index++] = 'H';
		BASE32_ALPHABET[index++] = 'I';
		BASE32_ALPHABET[index++] = 'J';
		BASE32_ALPHABET[index++] = 'K';
		BASE32_ALPHABET[index++] = 'L';
		BASE32_ALPHABET[index++] = 'M';
		BASE32_ALPHABET[index++] = 'N';
		BASE32_ALPHABET[index++] = 'O';
		BASE32_ALPHABET[index++] = 'P';
		BASE32_ALPHABET[index++] = 'Q';
		BASE32_ALPHABET[index++] = 'R';
		BASE32_ALPHABET[index++] = 'S';
		BASE32_ALPHABET[index++] = 'T';
		BASE32_ALPHABET[index++] = 'U';
		BASE32_ALPHABET[index++] = 'V';
		// The Base32 decode table is written as two runs of 128 character codes: the first for the
		// standard alphabet, the second for the extended hex one.
		index = 0;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 26;
		BASE32_DECODE_TABLE[index++] = 27;
		BASE32_DECODE_TABLE[index++] = 28;
		BASE32_DECODE_TABLE[index++] = 29;
		BASE32_DECODE_TABLE[index++] = 30;
		BASE32_DECODE_TABLE[index++] = 31;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 99;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 0;
		BASE32_DECODE_TABLE[index++] = 1;
		BASE32_DECODE_TABLE[index++] = 2;
		BASE32_DECODE_TABLE[index++] = 3;
		BASE32_DECODE_TABLE[index++] = 4;
		BASE32_DECODE_TABLE[index++] = 5;
		BASE32_DECODE_TABLE[index++] = 6;
		BASE32_DECODE_TABLE[index++] = 7;
		BASE32_DECODE_TABLE[index++] = 8;
		BASE32_DECODE_TABLE[index++] = 9;
		BASE32_DECODE_TABLE[index++] = 10;
		BASE32_DECODE_TABLE[index++] = 11;
		BASE32_DECODE_TABLE[index++] = 12;
		BASE32_DECODE_TABLE[index++] = 13;
		BASE32_DECODE_TABLE[index++] = 14;
		BASE32_DECODE_TABLE[index++] = 15;
		BASE32_DECODE_TABLE[index++] = 16;
		BASE32_DECODE_TABLE[index++] = 17;
		BASE32_DECODE_TABLE[index++] = 18;
		BASE32_DECODE_TABLE[index++] = 19;
		BASE32_DECODE_TABLE[index++] = 20;
		BASE32_DECODE_TABLE[index++] = 21;
		BASE32_DECODE_TABLE[index++] = 22;
		BASE32_DECODE_TABLE[index++] = 23;
		BASE32_DECODE_TABLE[index++] = 24;
		BASE32_DECODE_TABLE[index++] = 25;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 0;
		BASE32_DECODE_TABLE[index++] = 1;
		BASE32_DECODE_TABLE[index++] = 2;
		BASE32_DECODE_TABLE[index++] = 3;
		BASE32_DECODE_TABLE[index++] = 4;
		BASE32_DECODE_TABLE[index++] = 5;
		BASE32_DECODE_TABLE[index++] = 6;
		BASE32_DECODE_TABLE[index++] = 7;
		BASE32_DECODE_TABLE[index++] = 8;
		BASE32_DECODE_TABLE[index++] = 9;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 99;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = 10;
		BASE32_DECODE_TABLE[index++] = 11;
		BASE32_DECODE_TABLE[index++] = 12;
		BASE32_DECODE_TABLE[index++] = 13;
		BASE32_DECODE_TABLE[index++] = 14;
		BASE32_DECODE_TABLE[index++] = 15;
		BASE32_DECODE_TABLE[index++] = 16;
		BASE32_DECODE_TABLE[index++] = 17;
		BASE32_DECODE_TABLE[index++] = 18;
		BASE32_DECODE_TABLE[index++] = 19;
		BASE32_DECODE_TABLE[index++] = 20;
		BASE32_DECODE_TABLE[index++] = 21;
		BASE32_DECODE_TABLE[index++] = 22;
		BASE32_DECODE_TABLE[index++] = 23;
		BASE32_DECODE_TABLE[index++] = 24;
		BASE32_DECODE_TABLE[index++] = 25;
		BASE32_DECODE_TABLE[index++] = 26;
		BASE32_DECODE_TABLE[index++] = 27;
		BASE32_DECODE_TABLE[index++] = 28;
		BASE32_DECODE_TABLE[index++] = 29;
		BASE32_DECODE_TABLE[index++] = 30;
		BASE32_DECODE_TABLE[index++] = 31;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
		BASE32_DECODE_TABLE[index++] = -1;
	}

	public boolean isBase64LineBreak() {
		return base64LineBreak;
	}

	/**
	 * Read by encodeBase64 only.
	 */
	public void setBase64LineBreak(boolean base64LineBreak) {
		this.base64LineBreak = base64LineBreak;
	}

	/**
	 * Whether Base64 output is padded with '=' to a multiple of 4; Base64 URL output never is.
	 */
	public void setPadding(boolean value) {
		this.base64Padding = value;
	}

	/**
	 * encodeStream ignores both padding and line breaks when url is true, so URL output is one
	 * unpadded run.
	 */
	void encodeBase64Url() throws IOException {
		encodeStream(input, output, base64LineBreak, false, true);
	}

	void encodeBase64() throws IOException {
		encodeStream(input, output, base64LineBreak, base64Padding, false);
	}

	/**
	 * In the URL form, values 62 and 63 become '-' and '_'; every other value uses the shared
	 * alphabet.
	 */
	private static char toBase64Char(int code, boolean url) {
		if (url) {
			if (code == 62)
				return '-';
			if (code == 63)
				return '_';
		}
		return BASE64_ALPHABET[code];
	}

	/**
	 * Each read of up to 3 bytes becomes one group: 3 bytes give 4 characters, while 2 or 1 bytes
	 * give 3 or 2 characters plus '=' for each missing one when padding. Example: "Ma" (0x4D 0x61)
	 * gives indexes 19, 22 and 4, written as "TWE=". Each read is encoded as its own group.
	 */
	private void encodeStream(InputStream input, OutputStream output, boolean lineBreak, boolean pad, boolean url) throws IOException {
		byte[] bytes = new byte[3];
		int count, lineLen = 0;

		while (true) {
			count = input.read(bytes);
			// Progress is reported only for the instance's own streams, because flushUtf7Buffer
			// also calls this method with in-memory streams.
			if (input == this.input && output == this.output)
				reportProgress();
			switch (count) {
			case -1:
				return;
			case 1:
				// The masks after each shift remove the sign bits Java adds when a negative byte
				// is widened to int.
				output.write(toBase64Char((bytes[0] >>> 2) & 63, url));
				output.write(toBase64Char(((bytes[0] << 4) & 48), url));
				if (pad && !url) {
					output.write(61);
					output.write(61);
				}
				break;
			case 2:
				output.write(toBase64Char((bytes[0] >>> 2) & 63, url));
				output.write(toBase64Char((((bytes[0] << 4) & 48) + ((bytes[1] >>> 4) & 15)), url));
				output.write(toBase64Char(((bytes[1] << 2) & 60), url));
				if (pad && !url)
					output.write(61);
				break;
			case 3:
				output.write(toBase64Char((bytes[0] >>> 2) & 63, url));
				output.write(toBase64Char((((bytes[0] << 4) & 48) + ((bytes[1] >>> 4) & 15)), url));
				output.write(toBase64Char((((bytes[1] << 2) & 60) + ((bytes[2] >>> 6) & 3)), url));
				output.write(toBase64Char(bytes[2] & 63, url));
				break;
			}
			// Each group adds 4 to the line count, and CRLF goes out when the count equals
			// base64LineLength exactly.
			if (lineBreak && !url) {
				lineLen += 4;
				if (lineLen == base64LineLength) {
					output.write(CR);
					output.write(LF);
					lineLen = 0;
				}
			}
		}

	}

	/**
	 * The URL decoder also accepts '-' and '_' and accepts a final group without padding.
	 */
	void decodeBase64Url() throws IOException {
		decodeStream(input, output, true);
	}

	void decodeBase64() throws IOException {
		decodeStream(input, output, false);
	}

	/**
	 * Collects four 6-bit values per group from 64 KB reads, skipping CR, LF, space and tab. Any
	 * other invalid byte raises error 26 when requireBase64Chars is set, and is otherwise skipped.
	 * Padding values of 99 in the third or fourth slot cut the group to one or two bytes. Example:
	 * "TWE=" gives 19, 22, 4 and 99, which yields 0x4D 0x61, that is "Ma".
	 */
	private void decodeStream(InputStream input, OutputStream output, boolean url) throws IOException {
		byte[] quad = new byte[4];
		byte[] buf = new byte[65536];
		int index, bufCount;
		index = bufCount = 0;

		do {
			int count = 0;
			while (count < 4) {
				if (index >= bufCount) {
					index = 0;
					bufCount = input.read(buf);
				}
				if (input == this.input && output == this.output)
					reportProgress();
				if (bufCount > 0) {
					byte c = buf[index++];
					// Bytes above 127 are negative as Java bytes, so the c >= 0 check keeps them
					// out of the table lookup.
					if (c >= 0 && c < BASE64_DECODE_TABLE_LENGTH && BASE64_DECODE_TABLE[c] >= 0)
						quad[count++] = BASE64_DECODE_TABLE[c];
					else if (url && (c == 45 || c == 95)) {
						if (c == 45)
							quad[count++] = 62;
						else
							quad[count++] = 63;
					} else if (isRequireBase64Chars() && c != 13 && c != 10 && c != 32 && c != 9)
						throw new SqlException(26, "Invalid character in base64 data.");
				} else {
					// At end of input, the standard form drops an incomplete group and stops. The
					// URL form fills a partial group with the padding marker, so "TWE" still
					// decodes to "Ma".
					if (!url || count <= 0)
						return;
					while (count < 4)
						quad[count++] = 99;
					break;
				}
			}
			// A marker in slot 3 alone leaves 2 bytes, markers in slots 2 and 3 leave 1 byte, and
			// no marker gives all 3.
			switch (quad[3] == 99 ? (quad[2] == 99 ? 1 : 2) : 3) {
			case 1:
				output.write(((quad[0] << 2 | quad[1] >>> 4) & 255));
				break;
			case 2:
				output.write(((quad[0] << 2 | quad[1] >>> 4) & 255));
				output.write(((quad[1] << 4 | quad[2] >>> 2) & 255));
				break;
			case 3:
				output.write(((quad[0] << 2 | quad[1] >>> 4) & 255));
				output.write(((quad[1] << 4 | quad[2] >>> 2) & 255));
				output.write(((quad[2] << 6 | quad[3]) & 255));
				break;
			}
		} while (bufCount >= 0);

	}

	/**
	 * Turns each read of up to 5 bytes into 8 characters, padded with '=' to 8. Example: "f"
	 * (0x66) gives indexes 12 and 24 and six '=', written as "MY======". Offset 32 selects the
	 * extended hex alphabet.
	 */
	void encodeBase32() throws IOException {
		byte[] bytes = new byte[5];
		int count;
		int offset = isUseExtendedHexBase32() ? 32 : 0;
		while (true) {
			count = input.read(bytes);
			reportProgress();

			switch (count) {
			case -1:
				return;
			case 1:
				output.write(BASE32_ALPHABET[((bytes[0] >>> 3) & 31) + offset]);
				output.write(BASE32_ALPHABET[((bytes[0] << 2) & 28) + offset]);
				output.write(61);
				output.write(61);
				output.write(61);
				output.write(61);
				output.write(61);
				output.write(61);
				break;
			case 2:
				output.write(BASE32_ALPHABET[((bytes[0] >>> 3) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[0] << 2) & 28) + ((bytes[1] >>> 6) & 3)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[1] >>> 1) & 31) + offset]);
				output.write(BASE32_ALPHABET[((bytes[1] << 4) & 16) + offset]);
				output.write(61);
				output.write(61);
				output.write(61);
				output.write(61);
				break;
			case 3:
				output.write(BASE32_ALPHABET[((bytes[0] >>> 3) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[0] << 2) & 28) + ((bytes[1] >>> 6) & 3)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[1] >>> 1) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[1] << 4) & 16) + ((bytes[2] >>> 4) & 15)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[2] << 1) & 30) + offset]);
				output.write(61);
				output.write(61);
				output.write(61);
				break;

			case 4:
				output.write(BASE32_ALPHABET[((bytes[0] >>> 3) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[0] << 2) & 28) + ((bytes[1] >>> 6) & 3)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[1] >>> 1) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[1] << 4) & 16) + ((bytes[2] >>> 4) & 15)) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[2] << 1) & 30) + ((bytes[3] >>> 7) & 1)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[3] >>> 2) & 31) + offset]);
				output.write(BASE32_ALPHABET[((bytes[3] << 3) & 24) + offset]);
				output.write(61);
				break;

			case 5:
				output.write(BASE32_ALPHABET[((bytes[0] >>> 3) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[0] << 2) & 28) + ((bytes[1] >>> 6) & 3)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[1] >>> 1) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[1] << 4) & 16) + ((bytes[2] >>> 4) & 15)) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[2] << 1) & 30) + ((bytes[3] >>> 7) & 1)) + offset]);
				output.write(BASE32_ALPHABET[((bytes[3] >>> 2) & 31) + offset]);
				output.write(BASE32_ALPHABET[(((bytes[3] << 3) & 24) + ((bytes[4] >>> 5) & 7)) + offset]);
				output.write(BASE32_ALPHABET[(bytes[4] & 31) + offset]);
				break;
			}
		}

	}

	/**
	 * Collects eight values per group and skips any byte not in the selected half of the table,
	 * without raising an error. Trailing padding markers set the byte count: 2 characters give 1
	 * byte, 4 give 2, 5 give 3, 7 give 4 and 8 give 5, and other counts write nothing. Example:
	 * "MY======" gives 12 and 24, which yields 0x66. An incomplete group at end of input is
	 * dropped.
	 */
	void decodeBase32() throws IOException {
		byte[] quad = new byte[8];
		int index = 0, byteCount;
		int offset = 0;
		offset = isUseExtendedHexBase32() ? 128 : 0;
		byte[] buf = new byte[65536];
		int bufCount = 0;
		while (true) {
			int count = 0;
			while (count < 8) {
				if (index >= bufCount) {
					index = 0;
					bufCount = input.read(buf);
				}
				reportProgress();
				if (bufCount > 0) {
					byte c = buf[index++];
					// Only codes below 128 are looked up; offset 128 moves the lookup into the
					// extended hex half.
					if (c >= 0 && c < BASE32_DECODE_TABLE_LENGTH / 2 && BASE32_DECODE_TABLE[c + offset] >= 0)
						quad[count++] = BASE32_DECODE_TABLE[offset + c];
				} else
					return;
			}
			byteCount = 8;
			while (quad[byteCount - 1] == 99)
				byteCount--;
			switch (byteCount) {
			case 2:
				output.write((quad[0] << 3 | quad[1] >>> 2) & 255);
				break;
			case 4:
				output.write((quad[0] << 3 | quad[1] >>> 2) & 255);
				output.write((quad[1] << 6 | quad[2] << 1 | quad[3] >>> 4) & 255);
				break;
			case 5:
				output.write((quad[0] << 3 | quad[1] >>> 2) & 255);
				output.write((quad[1] << 6 | quad[2] << 1 | quad[3] >>> 4) & 255);
				output.write((quad[3] << 4 | quad[4] >>> 1) & 255);
				break;
			case 7:
				output.write((quad[0] << 3 | quad[1] >>> 2) & 255);
				output.write((quad[1] << 6 | quad[2] << 1 | quad[3] >>> 4) & 255);
				output.write((quad[3] << 4 | quad[4] >>> 1) & 255);
				output.write((quad[4] << 7 | quad[5] << 2 | quad[6] >> 3) & 255);
				break;
			case 8:
				output.write((quad[0] << 3 | quad[1] >>> 2) & 255);
				output.write((quad[1] << 6 | quad[2] << 1 | quad[3] >>> 4) & 255);
				output.write((quad[3] << 4 | quad[4] >>> 1) & 255);
				output.write((quad[4] << 7 | quad[5] << 2 | quad[6] >> 3) & 255);
				output.write((quad[6] << 5 | quad[7]) & 255);
				break;
			default:
			}
		}

	}

	/**
	 * Digit tables for hex output, chosen by uppercaseHex; the quoted-printable escapes always use
	 * the uppercase one.
	 */
	static final private char[] HEX_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	static final private char[] HEX_UPPER = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	// index is the character code minus 32; true means the character is written unescaped
	boolean[] unreservedTable = {false, false, false, false, false, false, false, false, false, false, false, false, false, true,
			true, false, true, true, true, true, true, true, true, true, true, true, false, false, false, false, false,
			false, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true, true, false, false, false, false, true, false,
			true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, false, false, false, true, false};

	public String getUrlUnreservedChars() {
		return urlUnreservedChars;
	}

	/**
	 * Extra characters that encodeUrl leaves unescaped in a run; they are merged into a copy and
	 * never written into unreservedTable.
	 */
	public void setUrlUnreservedChars(String value) {
		urlUnreservedChars = value;
	}

	/**
	 * Characters outside 32 to 127 have no slot in the table and are ignored.
	 */
	void setUnreservedChar(char c, boolean unreserved) {
		if (c >= 32 && c < 128)
			unreservedTable[c - 32] = unreserved;
	}

	/**
	 * The given array is used as it is; encodeUrl indexes it by character code minus 32.
	 */
	void setUnreservedTable(boolean[] value) {
		unreservedTable = value;
	}

	/**
	 * Works on a copy of unreservedTable with urlUnreservedChars added, so the extras affect only
	 * this run. Marked bytes pass through; every other byte, including bytes above 127 (negative
	 * here), becomes '%' and two hex digits. Example: space becomes "%20", and byte 0xE9 becomes
	 * "%e9" unless uppercaseHex is set.
	 */
	void encodeUrl() throws IOException, SqlException {
		boolean[] table = new boolean[unreservedTable.length];
		System.arraycopy(unreservedTable, 0, table, 0, table.length);
		for (int i = 0; i < urlUnreservedChars.length(); i++) {
			char c = urlUnreservedChars.charAt(i);
			if (c >= 32 && c < 128)
				table[c - 32] = true;
		}
		char[] hexTable = uppercaseHex ? HEX_UPPER : HEX_LOWER;
		byte[] buf = new byte[4096];
		byte[] hexPrefix = new byte[3];
		// 37 is the code of '%'; only the two digit slots change per escaped byte.
		hexPrefix[0] = 37;
		int count;

		while ((count = input.read(buf, 0, buf.length)) > 0) {
			for (int i = 0; i < count; i++) {
				byte b = buf[i];
				if (b >= 32 && b < 128 && table[b - 32])
					output.write(b);
				else {
					hexPrefix[1] = (byte) hexTable[(b >> 4) & 15];
					hexPrefix[2] = (byte) hexTable[b & 15];
					output.write(hexPrefix, 0, 3);
				}
			}
			reportProgress();
		}

	}

	/**
	 * Loads the whole input first and then scans it as a string built by bytesToLatin1String. "%"
	 * followed by two hex digits becomes that byte and '+' becomes a space, while a '%' that
	 * doesn't parse is written as is. Example: "a%41+b" gives "aA b".
	 */
	void decodeUrl() throws IOException, SqlException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}

		String s = TextCodec.bytesToLatin1String(bb.toByteArray());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int b = c;
			if (c == '%') {
				try {
					b = Integer.parseInt(s.substring(i + 1, i + 3), 16);
					i += 2;
				} catch (Exception e) {
				}
			} else if (c == '+')
				b = 32;
			output.write(b);
		}
	}

	/**
	 * The whole input is turned into text by TextCodec.bytesToString before being re-encoded with
	 * the ISO-2022-JP charset.
	 */
	void encodeIso2022Jp() throws IOException, SqlException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}
		output.write(TextCodec.getBytesCharset(TextCodec.bytesToString(bb.toByteArray()), "ISO-2022-JP"));
	}

	/**
	 * Reads the whole input as ISO-2022-JP and writes the text through
	 * TextCodec.stringToPlatformBytes.
	 */
	void decodeIso2022Jp() throws IOException, SqlException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}
		output.write(TextCodec.stringToPlatformBytes(TextCodec.toStringCharset(bb.toByteArray(), "ISO-2022-JP")));
	}

	/**
	 * Writes a "begin" line from permissions and fileName, then one line per read of up to 45
	 * bytes, then a "`" line and "end". Each line holds a length character (count + 32), four
	 * characters per 3 bytes (a 6-bit value of 0 is written as 96 rather than 32) and CRLF.
	 * Example: 45 bytes give length character 77 followed by 60 characters.
	 */
	void encodeUuencode() throws IOException, SqlException {
		int numBytes;
		output.write(TextCodec.stringToPlatformBytes("begin " + permissions + " " + fileName + "\r\n"));

		while ((numBytes = input.read(readBuffer, 0, 45)) != -1) {
			reportProgress();
			byte[] h = readBuffer;
			// The two bytes after the data are zeroed, so a final group of 1 or 2 bytes encodes
			// zeros in its missing positions.
			readBuffer[numBytes + 1] = 0;
			h[numBytes] = 0;
			writeBuffer[0] = (byte)(numBytes + 32);
			bufferPos = 0;
			outPos = 1;
			int t;
			while (bufferPos < numBytes) {
				t = (readBuffer[bufferPos] & 0xff) >>> 2;
				writeBuffer[outPos++] = (byte)(t == 0 ? 96 : t + 32);
				t = ((readBuffer[bufferPos] & 3) << 4) | ((readBuffer[bufferPos + 1] & 0xff) >>> 4);
				writeBuffer[outPos++] = (byte)(t == 0 ? 96 : t + 32);
				t = ((readBuffer[bufferPos + 1] & 15) << 2) | ((readBuffer[bufferPos + 2] & 0xff) >>> 6);
				writeBuffer[outPos++] = (byte)(t == 0 ? 96 : t + 32);
				t = (readBuffer[bufferPos + 2] & 63);
				writeBuffer[outPos++] = (byte)(t == 0 ? 96 : t + 32);
				bufferPos += 3;
			}

			writeBuffer[outPos++] = 13;
			writeBuffer[outPos++] = 10;
			output.write(writeBuffer, 0, outPos);
		}

		output.write(TextCodec.stringToPlatformBytes("`\r\nend\r\n"));
	}

	/**
	 * Decodes lines from readBuffer, which readUuHeader left starting at the first data line. A
	 * line's length character minus 32 gives its byte count; each four characters give 3 bytes,
	 * and only that many bytes are written. The loop stops at a line starting with 96 or by the
	 * end-of-input rule below. Anything that runs past the buffers becomes protocol error 1.
	 */
	void decodeUuencode() throws IOException, SqlException {
		int lineLen, smallestLineLen = 32767, t, headerCount = 0;
		try {
			while (readBuffer[0] != 96) {
				lineLen = readBuffer[0] - 32;

				// The first line's length is recorded; any later, shorter line sets headerCount,
				// which lets the next empty read end decoding.
				if (lineLen < smallestLineLen) {
					if (smallestLineLen == 32767)
						smallestLineLen = lineLen;
					else
						headerCount = 1;
				}
				bufferPos = 1;
				outPos = 0;
				while (outPos < lineLen) {
					byte c = readBuffer[bufferPos++];
					t = c == 96 ? 0 : c - 32;
					c = readBuffer[bufferPos++];
					writeBuffer[outPos++] = (byte)((t << 2) + (((c == 96 ? 0 : c - 32)) >>> 4));
					t = c == 96 ? 0 : c - 32;
					c = readBuffer[bufferPos++];
					writeBuffer[outPos++] = (byte)((t << 4) + (((c == 96 ? 0 : c - 32)) >>> 2));
					t = c == 96 ? 0 : c - 32;
					c = readBuffer[bufferPos++];
					writeBuffer[outPos++] = (byte)((t << 6) + (c == 96 ? 0 : c - 32));
				}
				// Groups always produce 3 bytes, but only lineLen of them are written, dropping
				// the filler of the last group.
				output.write(writeBuffer, 0, lineLen);

				// Skips a LF or CRLF line end so the next line starts at bufferPos.
				if (readBuffer[bufferPos] == 10)
					bufferPos++;
				else if (readBuffer[bufferPos] == 13 && readBuffer[bufferPos + 1] == 10)
					bufferPos += 2;

				// The unread rest moves to the front, and the read refills exactly the bufferPos
				// bytes freed at the end.
				if (bufferPos < 63)
					System.arraycopy(readBuffer, bufferPos, readBuffer, 0, 63 - bufferPos);
				lineLen = input.read(readBuffer, 63 - bufferPos, bufferPos);
				reportProgress();
				// At end of input, decoding stops if headerCount is set; otherwise headerCount is
				// set, so the next empty read stops it.
				if (lineLen <= 0)
					if (headerCount != 0)
						return;
					else
						headerCount = 1;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SqlException(1, "Protocol error.");
		}

	}

	/**
	 * True for printable ASCII other than '=' (61), and for tab; every other byte is escaped.
	 */
	private static boolean isQuotedPrintableSafe(int c) {
		return c >= 32 && c <= 60 || c >= 62 && c <= 126 || c == 9;
	}

	/**
	 * Ends the pending line. With more than 76 characters pending, it breaks at 75, or earlier at
	 * an '=' found from index 73, so an "=XX" escape is never split. The rest moves to the other
	 * buffer and this line ends with a soft break "=". Otherwise the whole line is written, with a
	 * trailing space or tab escaped, followed by CRLF. Example: 78 pending characters with '=' at
	 * 74 write 74 characters, "=" and CRLF, and carry 4 characters over.
	 */
	private void flushQuotedPrintableLine() throws IOException {
		int len = 75;
		// Flipping lineIndex picks the other buffer to receive the carried text; writeBuffer
		// switches to it only after this line is written.
		lineIndex = 1 - lineIndex;
		byte[] newBuffer = lineBuffers[lineIndex];

		if (outPos > 76) {
			for (int i = 73; i < (outPos - 2); i++)
				if (writeBuffer[i] == 61) {
					len = i;
					break;
				}

			// outPos becomes the number of carried characters, which is where the next line
			// continues in the new buffer.
			outPos -= len;
			System.arraycopy(writeBuffer, len, newBuffer, 0, outPos);
			writeBuffer[len++] = 61;
		} else if (outPos > 0) {
			len = outPos;
			outPos = 0;
			byte last = writeBuffer[len - 1];
			// A trailing space or tab is replaced by its "=XX" escape, which adds two characters
			// to the line.
			if (last == ' ' || last == '\t') {
				writeBuffer[len - 1] = 61;
				writeBuffer[len++] = (byte)HEX_UPPER[(last >> 4) & 15];
				writeBuffer[len++] = (byte)HEX_UPPER[last & 15];
			}
		} else
			len = 0;

		writeBuffer[len++] = 13;
		writeBuffer[len++] = 10;
		output.write(writeBuffer, 0, len);
		writeBuffer = newBuffer;
	}

	/**
	 * Reads one byte at a time. A CR LF pair ends a line through flushQuotedPrintableLine. A lone
	 * CR is escaped, and the byte read after it is held in lookahead to be processed next;
	 * lookahead 10 means no byte is held. Example: "a=b" becomes "a=3Db". The last line goes out
	 * without CRLF.
	 */
	void encodeQuotedPrintable() throws IOException, SqlException {
		int read = input.read(), lookahead = 10;
		outPos = 0;
		while (read != -1) {
			if (read == 13 && (lookahead = input.read()) == 10) {
				reportProgress();
				flushQuotedPrintableLine();
				read = input.read();
				reportProgress();
				continue;
			}

			if (isQuotedPrintableSafe(read))
				writeBuffer[outPos++] = (byte)read;
			else {
				writeBuffer[outPos++] = 61;
				writeBuffer[outPos++] = (byte)HEX_UPPER[(read >> 4) & 15];
				writeBuffer[outPos++] = (byte)HEX_UPPER[read & 15];
			}
			// A line past 76 characters is broken at once; the carried part keeps its place in the
			// next line.
			if (outPos > 76)
				flushQuotedPrintableLine();

			read = lookahead == 10 ? input.read() : lookahead;
			reportProgress();
			lookahead = 10;
		}
		if (outPos > 0)
			output.write(writeBuffer, 0, outPos);
	}

	void decodeQuotedPrintable() throws IOException, SqlException {
		decodeQuotedPrintableBody(false);
	}

	/**
	 * Copies bytes other than '=' as they are. "=XX" with two hex digits becomes one byte, and '='
	 * before CRLF is a soft break that is dropped. "==" must be followed by CRLF and a byte that
	 * starts the escape. With tolerant false, malformed sequences raise protocol error 1; with
	 * tolerant true, they are copied through. Example: "=3D" gives '='.
	 */
	void decodeQuotedPrintableBody(boolean tolerant) throws IOException, SqlException {
		byte[] buffer = new byte[2];
		int read;
		while ((read = input.read()) != -1) {
			reportProgress();

			if (read != 61) {
				output.write(read);
				continue;
			}

			int next;
			if ((next = input.read()) == -1)
				break;
			reportProgress();
			if (next == 61) {
				int secRead = input.read(buffer);
				reportProgress();
				try {
					if (secRead != 2)
						throw new SqlException(1, "Protocol error.");
					if (buffer[0] != 13 || buffer[1] != 10)
						throw new SqlException(1, "Protocol error.");
					if ((next = input.read()) == -1)
						throw new SqlException(1, "Protocol error.");
					reportProgress();
				} catch (SqlException e) {
					if (tolerant && e.getErrorCode() == 1) {
						output.write(read);
						output.write(next);
						output.write(buffer, 0, secRead);
						continue;
					}
					throw e;
				}
			}

			buffer[0] = (byte) next;
			int last;
			if ((last = input.read()) != -1) {
				buffer[1] = (byte) last;
				reportProgress();
				if (buffer[0] == 13 && buffer[1] == 10)
					continue;

				if ((buffer[0] >= '0' && buffer[0] <= '9' || buffer[0] >= 'A' && buffer[0] <= 'F' || buffer[0] >= 'a' && buffer[0] <= 'f') &&
						(buffer[1] >= '0' && buffer[1] <= '9' || buffer[1] >= 'A' && buffer[1] <= 'F' || buffer[1] >= 'a' && buffer[1] <= 'f')) {
					// The digit value comes from subtracting 87 for lowercase, 55 for uppercase
					// and 48 for digits; "3D" gives 3 and 13, that is 48 | 13 = 61.
					byte b = (byte)((buffer[0] - (buffer[0] > 96 ? 87 : (buffer[0] > 64 ? 55 : 48)) << 4) & 240);
					output.write(b | (byte)(buffer[1] - (buffer[1] > 96 ? 87 : (buffer[1] > 64 ? 55 : 48)) & 15));
					continue;
				}

				if (tolerant) {
					output.write(TextCodec.stringToLatin1Bytes("="));
					output.write(buffer);
					continue;
				}
				throw new SqlException(1, "Protocol error.");
			}

			// '=' followed by a single byte and then end of input is malformed; in tolerant mode
			// both are written and decoding stops.
			if (!tolerant)
				throw new SqlException(1, "Protocol error.");
			output.write(TextCodec.stringToLatin1Bytes("="));
			output.write(buffer, 0, 1);
			break;
		}
	}

	/**
	 * Hashes the whole input with CryptoUtil2.createMac, then writes hex text in the case
	 * uppercaseHex sets, or the raw hash when encodeHash is false. Example: SHA-256 gives 32
	 * bytes, written as 64 hex characters. Any failure becomes a SqlException.
	 */
	void digestStream(String hashAlgorithm) throws SqlException {
		try {
			byte[] hash = CryptoUtil2.createMac(hashAlgorithm).digestStream(input);

			if (encodeHash) {
				byte[] hex;
				hex = encodeHexBytes(hash, uppercaseHex);
				output.write(hex, 0, hex.length);
			} else
				output.write(hash, 0, hash.length);

		} catch (Exception e) {
			throw new SqlException(e);
		}

	}

	/**
	 * Chooses the hex digit case for hex encoding, URL escapes, digests and yEnc CRC values.
	 */
	private boolean uppercaseHex = false;

	public void setUppercaseHex(boolean value) {
		uppercaseHex = value;
	}

	/**
	 * Encodes 4096-byte chunks into a buffer twice that size, so each chunk fits in full.
	 */
	private void encodeHex() throws SqlException {
		try {
			byte[] bytes = new byte[4096];
			byte[] hexBuffer = new byte[bytes.length * 2];
			int bytesRead;
			while ((bytesRead = input.read(bytes, 0, bytes.length)) > 0) {
				reportProgress();
				int encodedCount = encodeHexInto(bytes, 0, hexBuffer, 0, bytesRead, uppercaseHex);
				output.write(hexBuffer, 0, encodedCount);
			}
		} catch (Exception e) {
			throw new SqlException(e);
		}
	}

	static public byte[] encodeHexBytes(byte[] buf, boolean uppercase) {
		return encodeHexRange(buf, 0, buf.length, uppercase);
	}

	/**
	 * A range past the end of buf is cut back to the array's end.
	 */
	static public byte[] encodeHexRange(byte[] buf, int index, int len, boolean uppercase) {
		if (index + len > buf.length)
			len = buf.length - index;

		byte[] hexBuffer = new byte[len * 2];
		encodeHexInto(buf, index, hexBuffer, 0, len, uppercase);
		return hexBuffer;
	}

	/**
	 * Cuts len so the source stays in bounds and the destination has room for whole pairs, then
	 * writes two digits per byte and returns the number of characters written. Example: byte 0xAB
	 * gives "ab", or "AB" with uppercase. The & 15 masks keep the sign of negative bytes out of
	 * the index.
	 */
	static public int encodeHexInto(byte[] buf, int index, byte[] hexBuffer, int hexIndex, int len, boolean uppercase) {
		if (index + len > buf.length)
			len = buf.length - index;
		if (hexIndex + len * 2 > hexBuffer.length)
			len = (hexBuffer.length - hexIndex) / 2;
		char[] segments = uppercase ? HEX_UPPER : HEX_LOWER;

		for (int i = index, count = index + len; i < count; i++) {
			int in = buf[i];
			hexBuffer[hexIndex++] = (byte)segments[(in >> 4) & 15];
			hexBuffer[hexIndex++] = (byte)segments[in & 15];
		}
		return len * 2;
	}

	private void decodeHex() throws SqlException {
		decodeHexStream(input, output, this);
	}

	/**
	 * Used by setHmacKey for "0x" keys; it runs without progress reporting.
	 */
	static public byte[] decodeHexBytes(byte[] buf, int index, int len) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ByteArrayInputStream bi = new ByteArrayInputStream(buf, index, len);
		try {
			decodeHexStream(bi, bo, null);
			return bo.toByteArray();
		} finally {
			try {
				bo.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each read of up to 4096 characters must have an even length, or error 1 is raised; each pair
	 * becomes one byte. A null progressControl skips progress, which is how static callers use it.
	 * Any exception, including one from the streams, becomes a SqlException.
	 */
	static public void decodeHexStream(InputStream input, OutputStream output, Base64Engine progressControl) {
		try {
			byte[] bytes = new byte[4096];
			byte[] hexBuffer = new byte[bytes.length / 2];
			int bytesRead;

			while ((bytesRead = input.read(bytes)) > 0) {
				if (bytesRead % 2 != 0)
					throw new SqlException(1, "Invalid HEX-encoded data.");

				if (progressControl != null)
					progressControl.reportProgress();

				output.write(hexBuffer, 0, decodeHexInto(bytes, 0, hexBuffer, 0, bytesRead));
			}

		} catch (Exception e) {
			throw new SqlException(e);
		}
	}

	/**
	 * Writes bytesRead / 2 bytes using the same digit arithmetic as quoted-printable; "4f" gives
	 * (52 - 48) << 4 | (102 - 87) = 79.
	 */
	static private int decodeHexInto(byte[] bytes, int byteIndex, byte[] hexBuffer, int hexIndex, int bytesRead) {

		int hexCount = 0;
		for (int i = 0; i < bytesRead; i += 2, hexCount++) {
			hexBuffer[hexIndex + hexCount] = (byte)((bytes[byteIndex + i] - (bytes[byteIndex + i] > 96 ? 87 : (bytes[byteIndex +
					i] > 64 ? 55 : 48)) << 4) & 240);
			hexBuffer[hexIndex + hexCount] |= (byte)(bytes[byteIndex + i + 1] - (bytes[byteIndex + i + 1] > 96 ? 87 : (bytes[byteIndex +
					i + 1] > 64 ? 55 : 48)) & 15);
		}
		return hexCount;
	}

	/**
	 * Decodes the two characters at index into one byte.
	 */
	static public byte decodeHexByte(byte[] buf, int index) {
		byte[] hexBuffer = new byte[1];
		decodeHexInto(buf, index, hexBuffer, 0, 2);
		return hexBuffer[0];
	}

	/**
	 * Loads the whole input and copies characters outside "&...;" runs, turning numeric references
	 * into their code points. Example: "&#65;&lt;" gives "A<". A numeric reference that
	 * Integer.parseInt rejects throws NumberFormatException. The result is written through
	 * ByteEncoder.toBytes.
	 */
	private void decodeXmlEntities() throws IOException, SqlException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}

		boolean inEntity = false;
		String s = TextCodec.bytesToLatin1String(bb.toByteArray());
		StringBuffer sb = new StringBuffer();
		StringBuffer entity = new StringBuffer();
		// Only decimal and hexadecimal numeric references and the five named entities are decoded.
		// Any other name between '&' and ';' produces no output.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (inEntity)
				if (c == ';') {
					String ent = entity.toString();
					if (ent.startsWith("#x") || ent.startsWith("#X"))
						sb.append(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
					else if (ent.startsWith("#"))
						sb.append(Character.toChars(Integer.parseInt(ent.substring(1))));
					else if (ent.equalsIgnoreCase("lt"))
						sb.append('<');
					else if (ent.equalsIgnoreCase("gt"))
						sb.append('>');
					else if (ent.equalsIgnoreCase("apos"))
						sb.append('\'');
					else if (ent.equalsIgnoreCase("quot"))
						sb.append('"');
					else if (ent.equalsIgnoreCase("amp"))
						sb.append('&');
					else if (ent.equalsIgnoreCase("gt"))
						sb.append('>');
					inEntity = false;
					entity.setLength(0);
					continue;
				} else {
					entity.append(c);
					continue;
				}
			if (c == '&') {
				inEntity = true;
				continue;
			}
			sb.append(c);
		}

		// A run still open at the end of the text is appended without its '&'.
		if (entity.length() > 0)
			sb.append(entity.toString());
		output.write(ByteEncoder.toBytes(sb.toString()));
	}

	/**
	 * Reads the whole input and turns it into text with ByteEncoder.toText; a null result writes
	 * nothing. Tab, CR and LF are kept, other control characters are copied unchanged, and the
	 * five markup characters become named entities. The result is written through
	 * TextCodec.stringToPlatformBytes.
	 */
	private void encodeXmlEntities() throws IOException, SqlException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}

		String s = ByteEncoder.toText(bb.toByteArray());
		if (s == null)
			return;

		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters above 127 become decimal references, and a surrogate pair becomes one
			// reference to its code point. Example: "é" becomes "&#233;".
			if (c > 127)
				if (c < 256 || i >= s.length() - 1)
					sb.append("&#" + (int) c + ";");
				else {
					// A character at 256 or above that is not the first half of a surrogate pair
					// is written as a reference to its own UTF-16 value.
					if (i < s.length() - 1) {
						char nextChar = s.charAt(i + 1);
						if (Character.isSurrogatePair(c, nextChar)) {
							sb.append("&#" + Character.toCodePoint(c, nextChar) + ";");
							i++;
						} else
							sb.append("&#" + (int) c + ";");
					}
				}
			else if (c < 32 && (c == 9 || c == 10 || c == 13))
				sb.append(c);
			else
				switch (c) {
				case '"':
					sb.append("&quot;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				default:
					sb.append(c);
				}
		}
		output.write(TextCodec.stringToPlatformBytes(sb.toString()));
	}

	/**
	 * Converts the whole input, read as text through ByteEncoder.toText, in one call; a null text
	 * writes nothing.
	 */
	private void encodePunycode() throws IOException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}

		String input = ByteEncoder.toText(bb.toByteArray());
		if (input == null)
			return;
		String newSent = punycodeEncode(input);
		output.write(ByteEncoder.toBytes(newSent));
	}

	/**
	 * Same whole-input pattern as encodePunycode, with punycodeDecode in place of the encoder.
	 */
	private void decodePunycode() throws IOException {
		ByteBuilder3 bb = new ByteBuilder3();
		byte[] buf = new byte[1000];
		int count;
		while ((count = input.read(buf)) != -1) {
			reportProgress();
			bb.appendRange(buf, 0, count);
		}

		String input = ByteEncoder.toText(bb.toByteArray());
		if (input == null)
			return;
		String newSent = punycodeDecode(input);
		output.write(ByteEncoder.toBytes(newSent));
	}

	/**
	 * Parameters shared by punycodeEncode, punycodeDecode and punycodeAdapt.
	 */
	private final static int PUNYCODE_BASE = 36;
	private final static int PUNYCODE_TMIN = 1;
	private final static int PUNYCODE_TMAX = 26;
	private final static int PUNYCODE_SKEW = 38;
	private final static int PUNYCODE_DAMP = 700;
	private final static int PUNYCODE_INITIAL_BIAS = 72;
	private final static int PUNYCODE_INITIAL_N = 128;
	private final static int PUNYCODE_DELIMITER = '-';

	/**
	 * Copies characters below 128 first and adds '-' if there were any. Then it handles the
	 * remaining values in rising order, writing each as a variable-length base-36 delta that
	 * counts the insertion positions passed so far. Example: "bücher" gives "bcher-kva". The delta
	 * for 'ü' is (252 - 128) × 6 + 1 = 745, which is written as digits 10, 21 and 0, that is
	 * "kva". It works on UTF-16 chars, so a supplementary character is handled as its two
	 * surrogates.
	 */
	public static String punycodeEncode(String value) {
		if (TextCodec.isNullOrEmpty(value))
			return "";
		TextBuffer output = new TextBuffer();
		int n = PUNYCODE_INITIAL_N;
		int delta = 0;
		int bias = PUNYCODE_INITIAL_BIAS;
		for (int j = 0; j < value.length(); j++)
			if (value.charAt(j) < PUNYCODE_INITIAL_N)
				output.append(value.charAt(j));
		int b;
		int h = b = output.length();
		if (b > 0)
			output.append('-');
		while (h < value.length()) {
			int m = Integer.MAX_VALUE;
			for (int j = 0; j < value.length(); j++)
				if ((value.charAt(j) >= n) && (value.charAt(j) < m))
					m = value.charAt(j);
			// Checks before adding that (m - n) × (h + 1) still fits in an int; otherwise it
			// raises error 202.
			if ((m - n) > ((Integer.MAX_VALUE - delta) / (h + 1)))
				throw new SqlException(202, "Punycode overflow");
			delta += (m - n) * (h + 1);
			n = m;
			for (int j = 0; j < value.length(); j++) {
				// Every character below n, basic or already handled, adds one position to delta.
				if (value.charAt(j) < n)
					if (++delta == 0)
						throw new SqlException(202, "Punycode overflow");
				if (value.charAt(j) == n) {
					int q = delta;
					for (int k = PUNYCODE_BASE;; k += PUNYCODE_BASE) {
						// The threshold t is 1 while k ≤ bias, 26 once k ≥ bias + 26, and k - bias
						// in between; a digit below t ends the number.
						int t = k <= bias ? PUNYCODE_TMIN : (k >= (bias + PUNYCODE_TMAX) ? PUNYCODE_TMAX : k - bias);
						if (q < t)
							break;
						output.append(punycodeDigitChar(t + ((q - t) % (PUNYCODE_BASE - t))));
						q = (q - t) / (PUNYCODE_BASE - t);
					}
					output.append(punycodeDigitChar(q));
					// Bias adapts after each inserted character; the first adaptation uses the
					// damping divisor because h still equals b.
					bias = punycodeAdapt(delta, h + 1, h == b);
					delta = 0;
					h++;
				}
			}
			// Moving past n accounts for the one position at the end of the string before the next
			// value is searched.
			delta++;
			n++;
		}
		return output.getText();
	}

	/**
	 * The last '-' separates the basic prefix, which is copied and must be below 128, from the
	 * digits. Each digit group decodes a number i; n advances by i / (length + 1) and the
	 * character is inserted at i % (length + 1). Example: "bcher-kva" gives i = 10 + 21 × 35 =
	 * 745, n = 128 + 124 = 252 and position 1, producing "bücher".
	 */
	public static String punycodeDecode(String sent) throws SqlException {
		if (TextCodec.isNullOrEmpty(sent))
			return "";
		StringBuffer val = new StringBuffer();
		int n = PUNYCODE_INITIAL_N;
		int i = 0;
		int bias = PUNYCODE_INITIAL_BIAS;
		int b = 0;
		for (int j = 0; j < sent.length(); j++)
			if (sent.charAt(j) == PUNYCODE_DELIMITER)
				b = j;
		for (int j = 0; j < b; j++) {
			if (sent.charAt(j) >= 128)
				throw new SqlException(202, "Invalid input.");
			val.append(sent.charAt(j));
		}
		// Decoding starts after the delimiter, or at the start when there is no basic prefix.
		int out = b > 0 ? b + 1 : 0;
		while (out < sent.length()) {
			int oldI = i;
			int w = 1;
			for (int k = PUNYCODE_BASE;; k += PUNYCODE_BASE) {
				if (out >= sent.length())
					throw new SqlException(202, "Invalid input.");
				int digit = punycodeDigitValue(sent.charAt(out++));
				if (digit >= PUNYCODE_BASE)
					throw new SqlException(202, "Invalid input.");
				// Overflow checks keep i + digit × w and the next weight within an int; otherwise
				// they raise error 202.
				if (digit > ((Integer.MAX_VALUE - i) / w))
					throw new SqlException(202, "Punycode overflow");
				i += digit * w;
				int t = k <= bias ? PUNYCODE_TMIN : (k >= (bias + PUNYCODE_TMAX) ? PUNYCODE_TMAX : k - bias);
				if (digit < t)
					break;
				if (w > (Integer.MAX_VALUE / (PUNYCODE_BASE - t)))
					throw new SqlException(202, "Punycode overflow");
				w *= (PUNYCODE_BASE - t);
			}
			// Adapts bias from the delta just decoded, damping only the first delta.
			bias = punycodeAdapt(i - oldI, val.length() + 1, oldI == 0);
			if (i / (val.length() + 1) > (Integer.MAX_VALUE - n))
				throw new SqlException(202, "Punycode overflow");
			n += i / (val.length() + 1);
			i %= (val.length() + 1);
			val.insert(i, (char) n);
			i++;
		}
		return val.toString();
	}

	/**
	 * Digits 0 to 9 map to 26 to 35 and letters of either case to 0 to 25; any other character
	 * gives 36, which punycodeDecode rejects.
	 */
	private static int punycodeDigitValue(int code) {
		if (code >= 48 && code <= 57)
			return (code - 48) + 26;
		if (code >= 'a' && code <= 'z')
			return code - 97;
		if (code >= 'A' && code <= 'Z')
			return code - 65;
		return PUNYCODE_BASE;
	}

	/**
	 * Values 0 to 25 become lowercase letters and 26 to 35 become digits, so encoded output is
	 * always lowercase.
	 */
	private static char punycodeDigitChar(int num) {
		if (num > 25)
			return (char)(num - 26 + 48);
		return (char)(num + 97);
	}

	/**
	 * Scales delta down (by 700 the first time, by half afterwards), adds delta / numPoints, then
	 * divides by 35 while the value exceeds 455, adding 36 to k each time. Example: delta 745 over
	 * 6 points on the first call gives 1, then (36 × 1) / (1 + 38) = 0, so the new bias is 0.
	 */
	private static int punycodeAdapt(int delta, int numPoints, boolean first) {
		int division = first ? delta / PUNYCODE_DAMP : delta >> 1;
		division += division / numPoints;
		int k = 0;
		while (division > ((PUNYCODE_BASE - PUNYCODE_TMIN) * PUNYCODE_TMAX) / 2) {
			division /= PUNYCODE_BASE - PUNYCODE_TMIN;
			k += PUNYCODE_BASE;
		}
		return k + (((PUNYCODE_BASE - PUNYCODE_TMIN + 1) * division) / (division + PUNYCODE_SKEW));
	}

	/**
	 * '+' (or '&' with useModifiedUtf7) opens a run and '-' closes it. The run's characters are
	 * Base64 (',' read as '/' in the modified form), padded with '=' to a multiple of four,
	 * decoded by decodeStream and read as big-endian 16-bit characters. Example: "&AOk-" gives
	 * 0x00 0xE9, that is "é". An empty run such as "&-" gives the opener itself. With null
	 * inputData it streams input to output and returns an empty string; otherwise it returns the
	 * decoded text.
	 */
	String decodeModifiedUtf7(String inputData) throws IOException {
		byte[] markers = { '+', '-' };
		if (useModifiedUtf7)
			markers[0] = '&';
		StringBuffer chars = new StringBuffer();
		ByteBuilder3 bytes = new ByteBuilder3();
		int read;
		boolean inUnicode = false;
		ByteArrayOutputStream out16 = new ByteArrayOutputStream();
		InputStream inputStream = input;
		boolean stream = true;
		if (inputData != null) {
			stream = false;
			inputStream = new ByteArrayInputStream(TextCodec.stringToPlatformBytes(inputData));
		}
		while (true) {
			if (stream)
				reportProgress();
			read = inputStream.read();
			if (read < 0)
				return chars.toString();
			// Each byte is cut to 7 bits before it is compared or stored.
			byte b = (byte)(read & 127);
			if (inUnicode == false && b == markers[0]) {
				inUnicode = true;
				bytes.clear();
			} else if (inUnicode && b == markers[1]) {
				inUnicode = false;
				if (bytes.size() == 0) {
					if (stream)
						output.write(markers[0]);
					else
						chars.append((char) (markers[0] & 255));
					continue;
				}
				while ((bytes.size() % 4) != 0)
					bytes.appendInt(61);

				ByteArrayInputStream b64In = new ByteArrayInputStream(bytes.toByteArray());
				out16.reset();
				// The run's Base64 bytes are decoded into out16, which is reset first, using
				// decodeStream with in-memory streams, so no progress is reported and
				// requireBase64Chars still applies.
				decodeStream(b64In, out16, false);
				byte[] byte16 = out16.toByteArray();
				StringBuffer sb = new StringBuffer();
				// Pairs of bytes become one character, high byte first; an odd final byte would
				// fall outside the array.
				for (int i = 0; i < byte16.length; i += 2)
					sb.append((char)(((byte16[i] & 255) << 8) | (byte16[i + 1] & 255)));
				if (stream)
					output.write(TextCodec.stringToPlatformBytes(sb.toString()));
				else
					chars.append(sb.toString());
			} else if (inUnicode) {
				if (useModifiedUtf7 && b == ',')
					b = '/';
				bytes.appendInt(b);
			} else if (stream)
				output.write(b);
			else
				chars.append((char) (b & 255));
		}
	}

	/**
	 * Splits each UTF-16 char into a high and a low byte. Chars with a non-zero high byte, and
	 * ASCII the form doesn't allow directly, build up a pending run. Allowed characters first
	 * flush the run through flushUtf7Buffer and are then written as is. The opener itself becomes
	 * opener plus '-'. Example: with useModifiedUtf7, "é" becomes "&AOk-". With null inputData it
	 * streams to output; otherwise it returns the text built in bytesOut.
	 */
	String encodeModifiedUtf7(String inputData) throws IOException {
		ByteBuilder3 bb = new ByteBuilder3();
		ByteBuilder3 bytesOut = new ByteBuilder3();
		String s = "";
		boolean stream = false;
		if (inputData != null)
			s = inputData;
		else {
			byte[] buf = new byte[1000];
			int count;
			stream = true;
			while ((count = input.read(buf)) != -1) {
				reportProgress();
				bb.appendRange(buf, 0, count);
			}
			s = ByteEncoder.toText(bb.toByteArray());
		}

		if (s == null)
			return bytesOut.toString();

		byte[] markers = { '+', '-' };
		if (useModifiedUtf7)
			markers[0] = '&';
		byte[] pairs = new byte[2];
		ByteBuilder3 unicodeBytes = new ByteBuilder3();

		for (int i = 0; i < s.length(); i++) {
			// A char with high byte 0 but a low byte of 128 or more is negative in pairs[1], fails
			// every range below and joins the run.
			pairs[0] = (byte)(s.charAt(i) >> 8);
			pairs[1] = (byte)(s.charAt(i));
			if (pairs[0] != 0) {
				unicodeBytes.appendBytes(pairs);
				continue;
			}

			if (pairs[1] == markers[0]) {
				if (stream) {
					output.write(flushUtf7Buffer(unicodeBytes, markers));
					output.write(markers);
				} else {
					bytesOut.appendBytes(flushUtf7Buffer(unicodeBytes, markers));
					bytesOut.appendBytes(markers);
				}
				continue;
			} else if (useModifiedUtf7) {
				// The modified form writes every printable ASCII character directly.
				if (pairs[1] >= 32 && pairs[1] <= 126) {
					if (stream) {
						output.write(flushUtf7Buffer(unicodeBytes, markers));
						output.write((pairs[1]));
					} else {
						bytesOut.appendBytes(flushUtf7Buffer(unicodeBytes, markers));
						bytesOut.appendInt((char)(pairs[1] & 255));
					}
					continue;
				}
			} else if (pairs[1] >= 39 && pairs[1] <= 41 || pairs[1] >= 44 && pairs[1] <= 58 || pairs[1] == 63 || pairs[1] >= 65 &&
					pairs[1] <= 90 || pairs[1] >= 97 && pairs[1] <= 122) {
				if (stream) {
					output.write(flushUtf7Buffer(unicodeBytes, markers));
					output.write((pairs[1]));
				} else {
					bytesOut.appendBytes(flushUtf7Buffer(unicodeBytes, markers));
					bytesOut.appendInt((char)(pairs[1] & 255));
				}
				continue;
			} else if (pairs[1] == 32 || pairs[1] == 9 || pairs[1] == 13 || pairs[1] == 10) {
				if (stream) {
					output.write(flushUtf7Buffer(unicodeBytes, markers));
					output.write((pairs[1]));
				} else {
					bytesOut.appendBytes(flushUtf7Buffer(unicodeBytes, markers));
					bytesOut.appendInt((char)(pairs[1] & 255));
				}
				continue;
			}

			// Anything not written directly joins the pending Base64 run as two bytes.
			unicodeBytes.appendBytes(pairs);
		}

		// A run still pending at the end is closed here.
		if (stream)
			output.write(flushUtf7Buffer(unicodeBytes, markers));
		else
			bytesOut.appendBytes(flushUtf7Buffer(unicodeBytes, markers));
		return bytesOut.toString();
	}

	/**
	 * Returns an empty array when no run is pending. Otherwise it returns opener, unpadded Base64
	 * without line breaks and closer, and clears the builder so the next run starts fresh. The
	 * modified form then swaps '/' for ','.
	 */
	private byte[] flushUtf7Buffer(ByteBuilder3 unicodeBytes, byte[] markers) throws IOException {
		if (unicodeBytes != null && unicodeBytes.size() > 0) {
			ByteArrayInputStream b64In = new ByteArrayInputStream(unicodeBytes.toByteArray());
			ByteArrayOutputStream b64Out = new ByteArrayOutputStream();

			b64Out.write(markers[0]);
			encodeStream(b64In, b64Out, false, false, false);
			b64Out.write(markers[1]);
			byte[] byteOut = b64Out.toByteArray();
			if (useModifiedUtf7)
				for (int i = 0; i < byteOut.length; i++)
					if (byteOut[i] == '/')
						byteOut[i] = ',';

			unicodeBytes.clear();
			return byteOut;
		}

		return EMPTY_BYTES;
	}

	/**
	 * Splits hmacAlgorithm on '-' and accepts "SHA1", "MD5", "RIPEMD160" or "SHA" followed by 224,
	 * 256, 384 or 512. An optional last part is a bit length that shortens the output. Example:
	 * "SHA-256-128" computes HMACSHA256 and writes 16 of its 32 bytes; "SHA1-80" writes 10 bytes.
	 * Any failure becomes error 19 carrying the original message.
	 */
	private void generateHmac() {
		try {
			String[] words = TextCodec.splitStringTrim(hmacAlgorithm, "-", true);
			String algorithm = null;
			int pos = 1;

			if (TextCodec.equalsIgnoreCaseStr("SHA1", words[0]))
				algorithm = "HMACSHA1";
			else if (TextCodec.equalsIgnoreCaseStr("MD5", words[0]))
				algorithm = "HMACMD5";
			else if (TextCodec.equalsIgnoreCaseStr("RIPEMD160", words[0]))
				algorithm = "HMACRIPEMD160";
			else if (TextCodec.equalsIgnoreCaseStr("SHA", words[0]) && words.length >= 2) {
				pos = 2;
				if (TextCodec.equalsIgnoreCaseStr("224", words[1]))
					algorithm = "HMACSHA224";
				else if (TextCodec.equalsIgnoreCaseStr("256", words[1]))
					algorithm = "HMACSHA256";
				else if (TextCodec.equalsIgnoreCaseStr("384", words[1]))
					algorithm = "HMACSHA384";
				else if (TextCodec.equalsIgnoreCaseStr("512", words[1]))
					algorithm = "HMACSHA512";
			}

			if (algorithm == null)
				throw new SqlException(19, "HMAC algorithm \"" + words[0] + "\" is not supported.");

			byte[] buf = computeHmac(algorithm);
			int length = buf.length;
			// Math.min keeps a bit length larger than the MAC from growing the output.
			if (words.length > pos)
				length = Math.min(length, Integer.parseInt(words[pos]) / 8);
			output.write(buf, 0, length);
		} catch (Exception e) {
			throw new SqlException(19, SqlException.getMessageText(e));
		}
	}

	/**
	 * Keys the digest with hmacKey and consumes the whole input stream.
	 */
	private byte[] computeHmac(String algorithm) throws ProviderException, IOException {
		KeyedDigest blockModeProvider = CryptoUtil2.createBlockCipherMode(algorithm);
		CryptoUtil2.setCipherKey(blockModeProvider, hmacKey);
		return blockModeProvider.digestStream(input);
	}

	private String buildYencBeginLine(int partNumber, int lineSize, long fileSize, String fileName) {
		StringBuffer sb = new StringBuffer();
		sb.append("=ybegin");
		if (partNumber > 0)
			sb.append(" part=" + partNumber);
		sb.append(" line=" + lineSize);
		sb.append(" size=" + fileSize);
		if (fileName.length() > 0)
			sb.append(" name=" + fileName);
		return sb.toString();
	}

	/**
	 * Without a CRC, only the size appears; the value is formatted by
	 * TextCodec.longToHexStringFlag in the case uppercaseHex sets.
	 */
	private String buildYencEndLine(long size, Crc322 crc) {
		String line = "=yend size=" + size;
		if (crc != null)
			line += " crc32=" + TextCodec.longToHexStringFlag(crc.getValue(), 4, uppercaseHex);

		return line;
	}

	/**
	 * Ranges are 1-based and inclusive: begin 0 with size 100 gives "begin=1 end=100".
	 */
	private String buildYencPartLine(long begin, long size) {
		return "=ypart begin=" + (begin + 1) + " end=" + (begin + size);
	}

	/**
	 * pcrc32 covers this part; crc32 is added only when fileCrc is given, which encodeYenc does
	 * for the last part.
	 */
	private String buildYencPartEndLine(long partNumber, long size, Crc322 localCrc, Crc322 fileCrc) {
		String line = "=yend size=" + size + " part=" + partNumber + " pcrc32=" + TextCodec.longToHexStringFlag(localCrc.getValue(), 4, uppercaseHex);
		if (fileCrc != null)
			line += " crc32=" + TextCodec.longToHexStringFlag(fileCrc.getValue(), 4, uppercaseHex);
		return line;
	}

	/**
	 * Reads exactly size bytes, updating both CRCs with each raw byte, and writes byte + 42.
	 * Results of 0, 10, 13 or 61 become '=' followed by the value + 64. Example: byte 214 gives 0,
	 * which is written as '=' and 64. A line goes out with CRLF once it holds partLineSize bytes,
	 * so an escape can make it one byte longer, which the extra slot in buf allows.
	 */
	private void writeYencData(long size, Crc322 localCrc, Crc322 fileCrc) throws Exception {
		byte[] buf = new byte[partLineSize + 1];
		int crcByte;
		byte escByte;
		long index;

		int i = 0;
		for (index = 0; index < size; index++) {
			crcByte = input.read();
			reportProgress();
			// Input ending before size bytes throws a bare Exception, which encodeYenc wraps.
			if (crcByte == -1)
				throw new Exception();
			if (localCrc != null)
				localCrc.update(crcByte);
			if (fileCrc != null)
				fileCrc.update(crcByte);
			escByte = (byte) (crcByte + 42);
			if (escByte != 0 && escByte != 10 && escByte != 13 && escByte != 61)
				buf[i++] = escByte;
			else {
				buf[i++] = 61;
				buf[i++] = (byte) (escByte + 64);
			}
			if (i < partLineSize)
				continue;
			output.write(buf, 0, i);
			output.write(CRLF);
			i = 0;
		}

		// A final partial line is written only if it holds data.
		if (i <= 0)
			return;

		output.write(buf, 0, i);
		output.write(CRLF);
	}

	void encodeYenc() throws SqlException {
		try {
			// The size in the headers comes from input.available() at the start, and exactly that
			// many bytes are encoded.
			long size = input.available();
			String line;
			// With crcMode 0 no file CRC is computed or written; part CRCs are always written.
			Crc322 fileCrc = crcMode == 0 ? null : new Crc322();
			// Example: size 250 with partSize 100 gives parts of 100, 100 and 50 bytes, covering
			// ranges 1-100, 101-200 and 201-250.
			if (size > partSize && partSize > 0) {
				long index = 0;
				long currentLineCount;
				int partNumber = 1;
				for (index = 0, partNumber = 1; index < size; partNumber++) {
					Crc322 partCrc = new Crc322();
					line = buildYencBeginLine(partNumber, partLineSize, size, fileName) + "\r\n";
					output.write(ByteEncoder.toBytes(line));
					// The last part takes whatever remains when fewer than partSize bytes are
					// left.
					currentLineCount = index + partSize <= size ? partSize : size - index;
					line = buildYencPartLine(index, currentLineCount) + "\r\n";
					output.write(ByteEncoder.toBytes(line));
					writeYencData(currentLineCount, partCrc, fileCrc);
					line = buildYencPartEndLine(partNumber, currentLineCount, partCrc, index + currentLineCount == size ? fileCrc :
							null) + "\r\n";
					output.write(ByteEncoder.toBytes(line));
					index += currentLineCount;
				}
			} else {
				// A single part has no "part=" or "=ypart" line, and its end line is written
				// without CRLF.
				line = buildYencBeginLine(0, partLineSize, size, fileName) + "\r\n";
				output.write(ByteEncoder.toBytes(line));
				writeYencData(size, null, fileCrc);
				line = buildYencEndLine(size, fileCrc);
				output.write(ByteEncoder.toBytes(line));
			}
		} catch (Exception e) {
			throw new SqlException(e);
		}
	}

	/**
	 * A line without the expected prefix is protocol error 1, naming the label.
	 */
	private void requireLinePrefix(String line, String label) throws SqlException {
		if (!line.startsWith(label))
			throw new SqlException(1, "Protocol error. " + label + " not found.");
	}

	/**
	 * Takes the text after label up to the next space, else the next tab, else the end of the
	 * line, and parses it with TextCodec.parseHexLong cut to int. Example: " crc32=1a2b3c4d" gives
	 * 0x1a2b3c4d. A missing label or an unparsable value is protocol error 1.
	 */
	private int parseTrailerInt(String line, String label) throws SqlException {
		int markerPos = line.indexOf(label);
		if (markerPos == -1)
			throw new SqlException(1, "Protocol error. Trailer line does not contain a " + label + " value.");
		try {
			int endPos = line.indexOf(" ", markerPos + label.length());
			if (endPos == -1)
				endPos = line.indexOf("\t", markerPos + label.length());
			if (endPos == -1)
				endPos = line.length();
			return (int) TextCodec.parseHexLong(line.substring(markerPos + label.length(), endPos));
		} catch (Exception e) {
			throw new SqlException(1, "Protocol error. Trailer line contains an invalid " + label + " value.");
		}
	}

	private void verifyTrailerCrc(String line, String label, Crc322 crc) throws SqlException {
		// Both sides are cast to int, so the comparison holds for values with the top bit set.
		if (parseTrailerInt(line, label) != (int) crc.getValue())
			throw new SqlException(1, "Protocol error. Failed CRC32 verification.");
	}

	/**
	 * '=' takes the next byte minus 64, and 42 is then subtracted. output.write keeps the low 8
	 * bits, so the signed byte -86 decodes to -128, written as 0x80. Both CRCs receive the decoded
	 * value, and partCrc may be null.
	 */
	private void decodeYencData(byte[] buf, int dataLength, Crc322 overallCrc, Crc322 partCrc) throws SqlException {
		int b2, c, bufIndex, b = 0;
		for (bufIndex = 0; bufIndex < dataLength; bufIndex++) {
			b = buf[bufIndex];
			if (b == 61) {
				bufIndex++;
				c = buf[bufIndex] - 64;
			} else
				c = b;

			try {
				b2 = (c - 42);
				output.write(b2);
				overallCrc.update(b2);
				if (partCrc != null)
					partCrc.update(b2);
			} catch (Exception e) {
				throw new SqlException(e);
			}
		}

	}

	/**
	 * Reads byte by byte, building lines that end at CR or LF, and skips empty lines. It expects
	 * "=ybegin ", then "=ypart " if the begin line has part=, then data lines until "=yend ".
	 * After a trailer it expects "=ybegin " again, so consecutive parts decode into one output. At
	 * end of input the last line or trailer is checked for crc32 according to crcMode.
	 */
	void decodeYenc() throws SqlException {
		final int DECODE_YBEGIN = 1, DECODE_PART = 2, DECODE_DATA = 3;
		byte[] buf = new byte[4096];
		int state = DECODE_YBEGIN;
		String line = null;
		String trailer = "";
		int bufIndex = 0, b = 0;
		// overallCrc covers only the current part and is checked against pcrc32; partCrc
		// accumulates every decoded byte and is checked against the final crc32.
		Crc322 overallCrc = new Crc322();
		Crc322 partCrc = crcMode == 0 ? null : new Crc322();

		while (true) {

			try {
				b = input.read();
				reportProgress();
			} catch (IOException e) {
				throw new SqlException(e);
			}

			if (b == -1) {
				// An unterminated last line is checked as the trailer; otherwise the last "=yend"
				// line is used.
				line = bufIndex > 0 ? TextCodec.bytesToLatin1StringRange(buf, 0, bufIndex) : trailer;
				// Mode 0 ends without checking, and mode 1 ends without checking when the trailer
				// has no crc32 value; every other case falls through to the check.
				switch (crcMode) {
				case 0:
					return;
				case 1:
					// verify only when the trailer carries a crc32 value
					try {
						parseTrailerInt(line, " crc32=");
						break;
					} catch (Exception e) {
						return;
					}
				default:
					break;
				}
				verifyTrailerCrc(line, " crc32=", partCrc);
				return;
			}

			if (b == 13 || b == 10) {
				if (bufIndex != 0) {
					line = TextCodec.bytesToLatin1StringRange(buf, 0, bufIndex);
					switch (state) {
					case DECODE_YBEGIN:
						requireLinePrefix(line, "=ybegin ");
						int markerPos = line.indexOf(" name=");
						// The name runs to the end of the line, so "name=my file.txt" keeps its
						// space.
						fileName = markerPos == -1 ? "" : line.substring(markerPos + 6);
						state = line.indexOf(" part=") != -1 ? DECODE_PART : DECODE_DATA;
						break;
					case DECODE_PART:
						requireLinePrefix(line, "=ypart ");
						state = DECODE_DATA;
						break;
					case DECODE_DATA:
						if (line.startsWith("=yend ")) {
							// Only trailers with part= are checked against pcrc32; overallCrc then
							// restarts for the next part.
							if (line.indexOf(" part=") != -1)
								verifyTrailerCrc(line, " pcrc32=", overallCrc);
							trailer = line;
							overallCrc = new Crc322();
							line = null;
							state = DECODE_YBEGIN;
						} else
							decodeYencData(buf, bufIndex, overallCrc, partCrc);
						break;
					}
					bufIndex = 0;
				}
				continue;
			}
			buf[bufIndex++] = (byte)b;
		}
	}

	/**
	 * Forwards the percentage to the listener if the constructor received one.
	 */
	public void notifyProgress(int percent) {
		if (progressListener != null)
			progressListener.onProgress(percent);
	}

}
