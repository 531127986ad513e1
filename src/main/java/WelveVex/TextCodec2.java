/*
 * Converts bytes to and from uuencode, base64 (plain and URL-safe), base32, quoted-printable,
 * percent escapes, hex, XML entities, UTF-7, yEnc and ISO-2022-JP, and computes MD5, SHA and HMAC
 * values. Callers set data, file names or streams and options, pick a format with
 * initImplementation, then call decode() or encode(). Both run execute(), which claims the busy
 * state under syncLock, opens the streams, runs one coder method and finally closes only the
 * streams it opened. Decode reads the input side and writes the output side, and encode does the
 * reverse. The coders share the stream fields, the scratch buffers made by clearState, and
 * reportProgress.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * EMPTY_BYTES, the CR and LF byte constants and syncLock used below are inherited through
 * ExpectOptions, which also handles any property name this class does not recognise.
 */
public class TextCodec2 extends ExpectOptions {

	// formats
	static final int FORMAT_UUENCODE = 0;
	/**
	 * Format codes select the coder in execute: decode accepts uuencode, base64, quoted-printable,
	 * URL, ISO-2022-JP, yEnc, hex, XML, UTF-7, base32 and base64url, while the digest and HMAC
	 * codes work only with encode.
	 */
	static final int FORMAT_BASE64 = 1;
	static final int FORMAT_QUOTED_PRINTABLE = 2;
	static final int FORMAT_URL = 3;
	static final int FORMAT_ISO2022JP = 4;
	static final int FORMAT_YENCODE = 5;
	static final int FORMAT_MD5 = 6;
	static final int FORMAT_SHA1 = 7;
	static final int FORMAT_HEX = 8;
	public static final int FORMAT_XML = 9;
	static final int FORMAT_HMAC = 10;
	/**
	 * No branch of execute handles code 11: decode rejects it with ERR_NOT_SUPPORTED, and encode
	 * finishes without writing anything.
	 */
	static final int FORMAT_RESERVED = 11;
	static final int FORMAT_UTF7 = 12;
	static final int FORMAT_BASE32 = 13;
	static final int FORMAT_BASE64URL = 14;
	static final int FORMAT_SHA256 = 15;
	/**
	 * One past the highest format code, 15.
	 */
	static final int FORMAT_COUNT = 16;
	
	// operations
	static final int OP_ENCODE = 0;
	static final int OP_DECODE = 1;
	static final int OP_HMAC = 2;
	
	// error codes
	public static final int ERR_PROTOCOL = 1;
	/**
	 * These codes travel in ErrorCodeException or go with warnings to the listener;
	 * ERR_AVAILABLE_NOT_SUPPORTED is only ever a warning, raised when available() fails at the
	 * start of a run.
	 */
	public static final int ERR_CANNOT_CREATE_FILE = 3;
	public static final int ERR_CANNOT_OPEN_FILE = 4;
	public static final int ERR_CANNOT_READ = 5;
	public static final int ERR_INVALID_ARGUMENT = 6;
	public static final int ERR_NO_FILE_NAME = 7;
	public static final int ERR_FILE_EXISTS = 8;
	public static final int ERR_BUSY = 9;
	public static final int ERR_NOT_CONNECTED = 10;
	public static final int ERR_NOT_SUPPORTED = 19;
	public static final int ERR_AVAILABLE_NOT_SUPPORTED = 20;
	public static final int ERR_INVALID_CHAR = 26;		// invalid character
	// A file name ending in it names a folder to decode into.
	private static final String PATH_SEPARATOR = File.separator;
	
	// exec modes
	private static final int MODE_FORWARD = 1;
	/**
	 * decode() runs MODE_FORWARD and encode() runs MODE_REVERSE; execute stores the mode in
	 * busyState, so getState returns 1 or 2 while a run is active and 0 otherwise.
	 */
	private static final int MODE_REVERSE = 2;
	/**
	 * process accepts any int; for this mode or any unknown one, execute has no branch, so it only
	 * sends the 0% progress, takes and releases the busy state, and opens nothing.
	 */
	private static final int MODE_OTHER = 3;
	
	// hash algorithm strings
	private static final String ALG_MD5 = "MD5";
	/**
	 * Also used as the MessageDigest name for FORMAT_SHA1, and matched without regard to case
	 * against the first part of the HMAC algorithm name.
	 */
	private static final String ALG_SHA1 = "SHA1";
	private static final String ALG_SHA256 = "SHA-256";
	/**
	 * Matched only when the HMAC name has a second dash-separated part giving the size, as in
	 * "SHA-256".
	 */
	private static final String ALG_SHA = "SHA";
	private static final String ALG_RIPEMD160 = "RIPEMD160";
	// states
	private static final int STATE_IDLE = 0;
	/**
	 * readUuHeader's state machine uses these two states plus the literal 3 for reading the file
	 * name; STATE_IDLE is also the value busyState holds between runs.
	 */
	private static final int STATE_FIND_BEGIN = 1;
	private static final int STATE_READ_MODE = 2;
	
	// yEnc decoder phases
	private static final int YENC_PHASE_BEGIN = 1;
	/**
	 * decodeYenc moves from BEGIN to PART only when the =ybegin line carries " part=", otherwise
	 * straight to DATA, and it returns to BEGIN after each =yend line.
	 */
	private static final int YENC_PHASE_PART = 2;
	private static final int YENC_PHASE_DATA = 3;
	
	// internal
	private byte[] hmacKey = EMPTY_BYTES;
	private String hmacAlgorithm = ALG_SHA1;	// default to sha-1
	/**
	 * STATE_IDLE between runs, otherwise the running mode; it is checked and set under syncLock,
	 * so a second concurrent run fails with ERR_BUSY.
	 */
	private int busyState = STATE_IDLE;
	/**
	 * Streams of the current run only: execute sets them from the caller's streams or opens its
	 * own, and closeStreams nulls them when the run ends.
	 */
	InputStream inputStream = null;
	OutputStream outputStream = null;
	/**
	 * Percent step between progress notifications; 0 turns progress off.
	 */
	private int progressStep = 1;
	/**
	 * The next threshold to report is progressStep * progressCount; reportProgress raises this
	 * after each notification so that each threshold is sent once, and execute resets it to 1 per
	 * run.
	 */
	private int progressCount = 1;
	/**
	 * Bytes available when the run started; reportProgress measures percentages against this count
	 * and stays silent while it is 0.
	 */
	private int totalAvailable = 0;
	private boolean handleProgress = true;
	// if set to false, progress is not reported while coding
	private boolean overwrite = false;
	/**
	 * Format code chosen through initImplementation; clearState puts it back to uuencode.
	 */
	protected int format = FORMAT_UUENCODE;
	private String fileName = ""; // stored in or read from uuencoded and yEnc data
	private String permissions = "755"; // for uuencoding
	/**
	 * In-memory sides of the conversion: decode reads inputData and fills outputData, and encode
	 * reads outputData and fills inputData, each only when no stream or file takes its place.
	 */
	private byte[] inputData = EMPTY_BYTES;
	private byte[] outputData = EMPTY_BYTES;
	private String inputFileName = "";
	private String outputFileName = "";
	/**
	 * Caller-supplied streams take precedence over file names and arrays in both directions;
	 * inputStreamSetting is the source whichever direction runs, and this class closes neither
	 * stream.
	 */
	private InputStream inputStreamSetting = null;
	private OutputStream outputStreamSetting = null;
	/**
	 * True only for streams that execute opened itself, so closeStreams closes those and leaves
	 * the caller's streams open.
	 */
	private boolean closeInputStream = false;
	private boolean closeOutputStream = false;
	/**
	 * Set when execute opened a file for the output; encodeUuencode then lets fileName default to
	 * inputFileName. It is reset at the end of every run.
	 */
	private boolean outputIsFile = false; // indicates whether an output file
														// was opened internally
	private int lineLength = 76;
	private boolean optionFlag = false;
	/**
	 * Passed to RotatingFileOutputStream when encode writes to inputFileName; it has no effect on
	 * the other outputs.
	 */
	private long maxFileSize = 0; // maximum filesize in bytes
	/**
	 * Which of the two lineBuffers lineOut currently is; flushQuotedPrintableLine flips it between
	 * 0 and 1.
	 */
	int bufferIndex = 0;
	/**
	 * Cursors shared by the uuencode and quoted-printable coders: lineStart indexes readBuffer,
	 * and lineLengthCount counts the bytes placed in lineOut.
	 */
	int lineStart = -1;
	int lineLengthCount = -1;
	/**
	 * The quoted-printable encoder alternates between the two buffers so that the tail of an
	 * overlong line can move to the other buffer; its longest written line is 76 characters plus
	 * an escaped trailing space and CRLF, 80 bytes, which fits the 100 allocated.
	 */
	byte[][] lineBuffers = (byte[][]) null;
	/**
	 * Window onto the uuencoded input for readUuHeader and decodeUuencode, and the staging area
	 * for each chunk of up to 45 bytes in encodeUuencode.
	 */
	byte[] readBuffer = null;
	byte[] lineOut = null;
	/**
	 * Bytes per yEnc part; 0 keeps the output in one part.
	 */
	private long splitSize = 0; // for yencoding
	private int yencLineLength = 128; // for yencoding
	private int crcMode = 2; // default to 2 (compute and check the CRC)
	/**
	 * After a decode it holds the getSequence value of a NumberedFileInputStream source, and after
	 * an encode to a file the getFileIndex value of the RotatingFileOutputStream; other runs leave
	 * it as it was.
	 */
	private int crcValue = 0; // file index reached during coding
	private boolean useModifiedUtf7 = false; // use modified utf-7
	private boolean useExtendedHex = false; // use extended hex option with
														// base32
	private boolean requireBase64Chars = true;
	/**
	 * Digests are written as hex text when true and as raw bytes when false; HMAC output is always
	 * raw. clearState does not reset this flag.
	 */
	private boolean encodeHash = true;
	/**
	 * Extra characters that encodePercent leaves unescaped, on top of safeCharTable; clearState
	 * sets it to "*".
	 */
	private String urlUnreservedChars = "";
	private StatusListener3 progressListener = null;
	/**
	 * Static tables shared by every instance; initTables refills them with the same contents on
	 * each clearState.
	 */
	private static final char[] base64EncodeTable = new char[64];
	private static final char[] base32EncodeTable = new char[64];
	
	private static final byte[] base64DecodeTable = new byte[128];
	/**
	 * 256 entries: decodeBase32 looks up standard characters at their code, and with
	 * useExtendedHex at their code plus 128.
	 */
	private static final byte[] base32DecodeTable = new byte[256];
	private static final int base64DecodeTableLength = base64DecodeTable.length;
	private static final int base32DecodeTableLength = base32DecodeTable.length;
	/**
	 * Only the standard base64 encoder breaks lines; the URL-safe encoder ignores this flag.
	 * clearState does not reset it.
	 */
	private boolean lineBreaks = true; // include lineBreaks in the output
	
	/**
	 * Indexed by character code minus 32 for codes 32 to 127; true means encodePercent writes the
	 * character unchanged. By default letters, digits, '-', '.', '_' and '~' are set. The table
	 * belongs to the instance, is changed by setSafeChar or replaced by setSafeTable, and is not
	 * restored by clearState.
	 */
	boolean[] safeCharTable = {
			false, false, false, false, false, false, false, false, false, false, false, false, false, true, true, false, // 32-47  !"#$%&'()*+,-./
			true, true, true, true, true, true, true, true, true, true, false, false, false, false, false, false, // 48-63  0123456789:;<=>?
			false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, // 64-79  @ABCDEFGHIJKLMNO
			true, true, true, true, true, true, true, true, true, true, true, false, false, false, false, true, // 80-95  PQRSTUVWXYZ[\]^_
			false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, // 96-111 `abcdefghijklmno
			true, true, true, true, true, true, true, true, true, true, true, false, false, false, true, false, // 112-127
		
	}; // default
	
	/**
	 * Selects lower- or upper-case digits for percent escapes, hex output, hex digests and yEnc
	 * CRC values; quoted-printable escapes always use upper case. clearState does not reset it.
	 */
	private boolean upperCaseHex = false;
	private static final char[] hexLowerDigits = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
		
	};
	private static final char[] hexUpperDigits = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
		
	};
	
	//
	// structors
	//
	public TextCodec2(Object statusListener, Object caller) {
		super(caller);
		// Only a StatusListener3 is kept; any other object leaves progress and warnings
		// unreported.
		if (statusListener instanceof StatusListener3) {
			this.progressListener = (StatusListener3) statusListener;
		} // if
		// Creates the scratch buffers and lookup tables that every coder relies on, so the object
		// can be used straight after construction.
		clearState();
	}// constructor
	
	//
	// reset
	//
	public void clearState() {
		// Returns the settings listed here to their defaults; encodeHash, upperCaseHex,
		// lineBreaks, safeCharTable and the listener keep their current values.
		hmacKey = EMPTY_BYTES;
		hmacAlgorithm = ALG_SHA1; // default to sha-1
		busyState = STATE_IDLE;
		inputStream = null;
		outputStream = null;
		progressStep = 1;
		progressCount = 1;
		totalAvailable = 0;
		handleProgress = true;
		overwrite = false;
		format = FORMAT_UUENCODE;
		fileName = "";
		permissions = "755"; // for uuencoding
		inputData = EMPTY_BYTES;
		outputData = EMPTY_BYTES;
		inputFileName = "";
		outputFileName = "";
		inputStreamSetting = null;
		outputStreamSetting = null;
		closeInputStream = false;
		closeOutputStream = false;
		outputIsFile = false;
		lineLength = 76;
		optionFlag = false;
		maxFileSize = 0; // maximum filesize in bytes
		bufferIndex = 0;
		lineStart = -1;
		lineLengthCount = -1;
		lineBuffers = (byte[][]) null;
		readBuffer = null;
		lineOut = null;
		splitSize = 0; // for yencoding
		yencLineLength = 128; // for yencoding
		crcMode = 2;
		crcValue = 0;
		useModifiedUtf7 = false;
		useExtendedHex = false;
		requireBase64Chars = true;
		urlUnreservedChars = "";
		
		// buffer handler
		lineBuffers = new byte[2][];
		lineBuffers[0] = new byte[100];
		lineBuffers[1] = new byte[100];
		// 63 bytes is the longest uuencoded line: one length character, 60 data characters for 45
		// bytes, and CRLF.
		readBuffer = new byte[63]; // num chars to require from an uuencoded line.
		
		// bufferIndex was reset to 0 above, so lineOut starts as the first buffer.
		lineOut = lineBuffers[bufferIndex];
		initTables();
		// Overrides the "" assigned above, so after any reset '*' also passes through percent
		// encoding unescaped.
		setUrlUnreservedChars("*");
	}// reset
	
	public void reset() {
		clearState();
	}// reset
	
	//
	// apply property
	//
	@Override
	protected String applyProperty(PropertyEntry option) throws ErrorCodeException {
		// Each known name works both ways: without a value it returns the current setting as a
		// string, and with a value it applies the value and returns ""; unknown names go to the
		// superclass.
		if (option.nameMatches("MaxFileSize")) {
			if (option.isNoValue()) {
				return("" + getMaxFileSize());
			} else {
				setMaxFileSize(option.getLongValue());
			}
		} else if (option.nameMatches("HMACKey")) {
			if (option.isNoValue()) {
				return(getHMACKey());
			} else {
				// The getter returns the stored key bytes as a string, so after a "0x..." value
				// was hex-decoded it returns the decoded bytes rather than the hex text.
				setHMACKey(option.getValue());
			}
		} else if (option.nameMatches("HMACAlgorithm")) {
			if (option.isNoValue()) {
				return(getHMACAlgorithm());
			} else {
				setHMACAlgorithm(option.getValue());
			}
		} else if (option.nameMatches("Base64LineLength")) {
			if (option.isNoValue()) {
				return("" + getBase64LineLength());
			} else {
				setBase64LineLength(option.getIntValue());
			}
		} else if (option.nameMatches("Base64LineBreak")) {
			if (option.isNoValue()) {
				return("" + isLineBreaks());
			} else {
				setLineBreaks(option.getBooleanValue());
			}
		} else if (option.nameMatches("UseModifiedUTF7")) {
			if (option.isNoValue()) {
				return("" + isUseModifiedUtf7());
			} else {
				setUseModifiedUtf7(option.getBooleanValue());
			}
		} else if (option.nameMatches("UseExtendedHexBase32")) {
			if (option.isNoValue()) {
				return("" + isUseExtendedHex());
			} else {
				setUseExtendedHex(option.getBooleanValue());
			}
		} else if (option.nameMatches("RequireBase64Chars")) {
			if (option.isNoValue()) {
				return("" + isRequireBase64Chars());
			} else {
				setRequireBase64Chars(option.getBooleanValue());
			}
		} else if (option.nameMatches("HandleProgress")) {
			if (option.isNoValue()) {
				return("" + handleProgress);
			} else {
				// This flag only gates reportProgress; the 0% notification at the start of a run
				// depends on progressStep alone.
				handleProgress = option.getBooleanValue();
			}
		} else if (option.nameMatches("URLUnreservedChars")) {
			if (option.isNoValue()) {
				return(getUrlUnreservedChars());
			} else {
				setUrlUnreservedChars(option.getValue());
			}
		} else if (option.nameMatches("EncodeHash")) {
			if (option.isNoValue()) {
				return("" + encodeHash);
			} else {
				encodeHash = option.getBooleanValue();
			}
		} else {
			return(super.applyProperty(option));
		}
		return("");
	}// apply property
	
	public void clearStreams() {
		// Drops the caller streams and both data arrays and file names, so the next run falls back
		// to empty arrays; format, options and busy state are untouched.
		this.inputStreamSetting = null;
		this.outputStreamSetting = null;
		this.outputData = inputData = EMPTY_BYTES;
		this.outputFileName = inputFileName = "";
	}// clear Streams
	
	//
	// encode
	//
	public void encode() throws ErrorCodeException {
		// Reads the file named by outputFileName when that file exists, otherwise outputData, and
		// writes the encoded result to inputFileName or inputData, unless streams were set.
		process(MODE_REVERSE);
	}// encode
	
	//
	// decode
	//
	public void decode() throws ErrorCodeException {
		// Reads inputFileName or inputData and writes to outputFileName, the uuencoded name, or
		// outputData, unless streams were set.
		process(MODE_FORWARD);
	}// decode
	
	//
	// progress step
	//
	public int getProgressStep() {
		return progressStep;
	}// progress step
	
	/**
	 * Sets progressStep; a negative percent becomes 0, which disables progress notifications.
	 */
	public void isJdkSupported(int percent) {
		// set
		progressStep = ((percent > -1) ? percent : 0);
	}
	
	//
	// handle Progress
	//
	public boolean isHandleProgress() {
		return handleProgress;
	}// handle Progress
	
	public void setHandleProgress(boolean setting) {
		this.handleProgress = setting;
	}// handle Progress
	
	//
	// file name
	// name stored in the coded data (uuencode, yEnc)
	//
	public String getFileName() {
		return fileName;
	}// file name
	
	public void setFileName(String value) {
		// null becomes "". For uudecoding, a value ending in the platform separator is used as the
		// folder that the decoded name goes into, and the value is then replaced by the name read
		// from the data.
		fileName = ((value != null) ? value : "");
	}
	
	//
	// Output Text
	//
	public void setOutputText(byte[] value) {
		// null becomes an empty array, and the whole array is then stored through setOutputData.
		byte[] nullEmpty = CodecUtil.nullToEmptyBytes(value);
		setOutputData(nullEmpty, 0, nullEmpty.length);
	}// Output Text
	
	public void setOutputData(byte[] data, int offset, int length) {
		outputData = CodecUtil.copyRange(data, offset, length);
	}
	
	public byte[] getOutputData() {
		// Returns the stored array itself, so changes to it change what the next encode reads.
		return outputData;
	}
	
	//
	// input Text
	//
	public void setInputText(byte[] value) {
		byte[] nullEmpty = CodecUtil.nullToEmptyBytes(value);
		setInputData(nullEmpty, 0, nullEmpty.length);
	}// input Text
	
	public void setInputData(byte[] data, int offset, int length) {
		inputData = CodecUtil.copyRange(data, offset, length);
	}
	
	public byte[] getInputData() {
		return inputData;
	}
	
	//
	// output file name
	//
	public void setOutputFileName(String value) {
		// For decode, the file to write, which takes precedence over a uuencoded name; for encode,
		// the file to read, used only when it exists.
		outputFileName = value;
	}// output file name
	
	public String getOutputFileName() {
		return outputFileName;
	}
	
	//
	// input file name
	//
	public void setInputFileName(String value) {
		// For decode, the source opened through NumberedFileInputStream; for encode, the target
		// handed to RotatingFileOutputStream together with maxFileSize and overwrite.
		inputFileName = value;
	}// input file name
	
	public String getInputFileName() {
		return inputFileName;
	}
	
	//
	// Set Input Stream
	//
	public void setInputStream(InputStream value) {
		// A stream set here is read in both directions in place of any file or array, and it stays
		// open after the run.
		this.inputStreamSetting = value;
	}// Set Input Stream
	
	//
	// Set Output Stream
	//
	public void setOutputStream(OutputStream value) {
		// A stream set here receives the result in both directions, so outputData and inputData
		// are not filled, and it stays open after the run.
		this.outputStreamSetting = value;
	}// Set Output Stream
	
	//
	// overwrite
	//
	public boolean isOverwrite() {
		return overwrite;
	}// overwrite
	
	public void setOverwrite(boolean newValue) {
		overwrite = newValue;
	}
	
	//
	// option flag
	//
	public boolean isOptionFlag() {
		return optionFlag;
	}// option flag
	
	public void setOptionFlag(boolean newVal) throws ErrorCodeException {
		optionFlag = newVal;
	}
	
	//
	// Format
	//
	public int getFormat() {
		return format;
	}// Format
	
	//
	// Initialize Implementation
	//
	public void initImplementation(int value) {
		// Stores the code without checking it; see FORMAT_RESERVED for what an unhandled code
		// does.
		format = value;
	}// Initialize Implementation
	
	//
	// Base 64 Line Length
	//
	public int getBase64LineLength() {
		return lineLength;
	}// Base 64 Line Length
	
	public void setBase64LineLength(int newValue) {
		// Not validated; see lineLength for how the value decides where breaks fall.
		lineLength = newValue;
	}
	
	//
	// Max File Size
	//
	public long getMaxFileSize() {
		return maxFileSize;
	}// Max File Size
	
	public void setMaxFileSize(long newValue) throws ErrorCodeException {
		// Stored as is; see maxFileSize for where it applies.
		maxFileSize = newValue;
	}
	
	//
	// HMAC Key
	//
	public String getHMACKey() {
		return CodecUtil.bytesToStringDefault(hmacKey);
	}// HMAC Key
	
	public void setHMACKey(String val) {
		// null or "" gives an empty key.
		if(val == null || val.length() == 0) {
			hmacKey = EMPTY_BYTES;
			return;
		} // if
		hmacKey = CodecUtil.stringToBytes(val);
		// if value is "0x" followed by hex chars, decode the key
		if(hmacKey.length > 2 && hmacKey[0] == '0' && (hmacKey[1] == 'x' || hmacKey[1] == 'X')) {
			// "0x0a1b" becomes the two bytes 0x0A and 0x1B, while "0x" alone is too short and
			// stays as its two text bytes. An odd digit count makes hexDecodeStream throw
			// ErrorCodeException, which needs no throws clause here because it is unchecked.
			hmacKey = hexDecodeRange(hmacKey, 2, hmacKey.length - 2);
		}
	}
	
	//
	// HMAC Algorithm
	//
	public String getHMACAlgorithm() {
		return hmacAlgorithm;
	}// HMAC Algorithm
	
	public void setHMACAlgorithm(String value) {
		// Parsed only when computeHmac runs: a name such as "SHA1", "MD5", "RIPEMD160" or
		// "SHA-256", optionally followed by "-bits" to shorten the output.
		this.hmacAlgorithm = value;
	}
	
	//
	// Permissions
	//
	public String getPermissions() {
		return permissions;
	}// Permissions
	
	public void setPermissions(String newValue) {
		// Written verbatim after "begin" in the uuencode header; decoding a uuencoded header
		// replaces it with the mode read there.
		permissions = (newValue != null) ? newValue : "";
	}
	
	//
	// CRC Mode
	//
	// crc modes
	// 0 - don't bother to compute the crc
	// 1 - check the CRC only if the trailer contains one
	// other - compute and check the CRC
	public int getCrcMode() {
		return crcMode;
	}// CRC Mode
	
	public void setCrcMode(int newValue) {
		// This setting also applies to encoding: 0 leaves the crc32 value out of the yEnc
		// trailers. While decoding, the part pcrc32 checks run in every mode.
		crcMode = newValue;
	}
	
	//
	// Split Size
	//
	public long getSplitSize() {
		return splitSize;
	}// Split Size
	
	public void setSplitSize(long newValue) {
		// Negative sizes are stored as 0, which means no splitting.
		splitSize = (newValue >= 0 ? newValue : 0);
	}
	
	//
	// Yenc Line Length
	//
	public int getYencLineLength() {
		return yencLineLength;
	}// Yenc Line Length
	
	public void setYencLineLength(int newValue) {
		// Zero or a negative value falls back to 128.
		yencLineLength = (newValue > 0 ? newValue : 128);
	}
	
	//
	// Use Modified UTF7
	//
	public boolean isUseModifiedUtf7() {
		return useModifiedUtf7;
	}// Use Modified UTF7
	
	public void setUseModifiedUtf7(boolean newValue) {
		useModifiedUtf7 = newValue;
	}
	
	//
	// Use Extended Hex
	//
	public boolean isUseExtendedHex() {
		return useExtendedHex;
	}// Use Extended Hex
	
	public void setUseExtendedHex(boolean newValue) {
		useExtendedHex = newValue;
	}
	
	//
	// Require Base 64 Chars
	//
	public boolean isRequireBase64Chars() {
		return requireBase64Chars;
	}// Require Base 64 Chars
	
	public void setRequireBase64Chars(boolean newValue) {
		requireBase64Chars = newValue;
	}
	
	//
	// encode Hash
	//
	public boolean isEncodeHash() {
		return encodeHash;
	}// encode Hash
	
	public void setEncodeHash(boolean value) {
		encodeHash = value;
	}
	
	//
	// fill Line
	//
	private String fillLine(int offset, int len) throws IOException, ErrorCodeException {
		// keep len bytes starting at offset, then refill the rest of the buffer
		System.arraycopy(readBuffer, offset, readBuffer, 0, len);
		// One read fills the space after the kept bytes, up to the 63-byte window; it may return
		// fewer bytes than asked for.
		int read = inputStream.read(readBuffer, len, 63 - len);
		// End of stream counts as no new bytes, so the result is just the kept text; callers
		// detect exhausted input by the length not growing.
		if (read == -1) {
			read = 0;
		}
		// Latin-1 maps each byte to one character, so string offsets equal buffer offsets and
		// callers can pass them back into fillLine.
		return CodecUtil.bytesToLatin1Range(readBuffer, 0, len + read);
	}// fill Line
	
	//
	// read Uu Header
	//
	String readUuHeader() throws IOException, ErrorCodeException {
		// Scans the readBuffer window in three states: find "begin ", read the mode up to the next
		// space, then read the file name up to LF. For "begin 644 a.txt\r\n...", permissions
		// become "644" and the name "a.txt". On return, readBuffer holds the data after the header
		// line at index 0, which decodeUuencode reads next.
		StringBuffer filename = null;
		int state = STATE_FIND_BEGIN;
		String line = fillLine(0, 0);
		
		while (true) {
			switch (state) {
				case STATE_FIND_BEGIN: {
					int startpos = line.indexOf("begin ");
					if (startpos != -1) {
						state = STATE_READ_MODE;
						// Keeps only the text after the 6 characters of "begin ".
						line = fillLine(startpos + 6, line.length() - (startpos + 6));
					} else {
						// keep the tail in case "begin " is split between two reads
						line = fillLine(line.length() - 5, 5);
						// Only the 5 kept characters came back, so the stream ended without a
						// "begin " line.
						if (line.length() == 5) {
							throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
						}
					}
					break;
				}
				case STATE_READ_MODE: {
					// If the window holds no space, the search goes back to looking for "begin "
					// in the same text.
					int startpos = line.indexOf(" ");
					if (startpos != -1) {
						permissions = line.substring(0, startpos);
						// 3 is the file-name state.
						state = 3; // read the file name
						int filenamelen = line.length() - (startpos + 1);
						filename = new StringBuffer();
						// Keeps the text after the space; filename collects the pieces of a name
						// that spans several windows.
						line = fillLine(startpos + 1, filenamelen);
					} else {
						state = STATE_FIND_BEGIN;
					}
					break;
				}
				case 3: {
					int crpos = line.indexOf("\n");
					if (crpos != -1) {
						// keep the rest of the line; data may follow right after the header
						fillLine(crpos + 1, line.length() - (crpos + 1));
						// A CR directly before this LF is dropped as well: the index of the first
						// CRLF plus one equals crpos only when that CRLF ends at this LF.
						if (line.indexOf("\r\n") + 1 == crpos) {
							crpos--; // strip carriage return as well.
						}
						// line still holds the window read before the refill above, and the name
						// is cut from that text.
						String tmpstr2 = filename.toString() + line.substring(0, crpos);
						// With fileName "out/" and header name "a.txt" the result is "out/a.txt";
						// otherwise the header name is used alone.
						if (fileName.endsWith(PATH_SEPARATOR)) {
							fileName = fileName + tmpstr2;
						} else {
							fileName = tmpstr2;
						}
						return(fileName);
					}
					// No LF yet: all but the last character join the name, and the last character
					// is kept for the next window.
					int filenamelen = line.length();
					filename.append(line.substring(0, filenamelen - 1));
					line = fillLine(filenamelen - 1, 1);
					// Nothing new arrived after the kept character, so the name line never ends.
					if (line.length() == 1) {
						throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
					}
					break;
				}
				default:
					break;
			}// switch
		}// while
	}// read Uu Header
	
	//
	// open Output File
	//
	private void openOutputFile(String fname) throws ErrorCodeException {
		// Refuses an existing file unless overwrite is set.
		File foutputobj = new File(fname);
		if (overwrite == false && foutputobj.exists() == true) {
			throw new ErrorCodeException(ERR_FILE_EXISTS, "File \"" + fname + "\" exists and Overwrite is set to false.");
		}
		
		// Missing parent folders are created; a failure to create them shows up when the file is
		// opened below.
		if (foutputobj.exists() == false) {
			// create the missing parent folders
			File parent = foutputobj.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		} // if
		try {
			// FileOutputStream truncates an existing file.
			outputStream = new FileOutputStream(foutputobj.getCanonicalPath());
		} catch (IOException ioe) {
			// The exception code tells apart an existing file that could not be opened from a new
			// file that could not be created.
			if (foutputobj.exists()) {
				throw new ErrorCodeException(ERR_CANNOT_OPEN_FILE, "Cannot open file \"" + fname + "\".");
			}
			throw new ErrorCodeException(ERR_CANNOT_CREATE_FILE, "Cannot create file \"" + fname + "\".");
		}
	}// open Output File
	
	//
	// check Uu Output Path
	// the name from the uuencode header must stay inside the base folder
	//
	private static String checkUuOutputPath(String baseFolder, String path) throws ErrorCodeException {
		// Both paths are made canonical, which resolves "." and ".." against the working
		// directory, before they are compared.
		File base;
		File target;
		try {
			// An empty base means the working directory, so when no folder is given a header name
			// must resolve inside that directory.
			base = new File(baseFolder.length() > 0 ? baseFolder : ".").getCanonicalFile();
			target = new File(path).getCanonicalFile();
		} catch (IOException ioe) {
			throw new ErrorCodeException(ERR_INVALID_ARGUMENT, "Invalid file name \"" + path + "\".");
		}
		// Path.startsWith compares whole name elements, so "/data2/x" does not count as inside
		// "/data"; the base itself is rejected too. A header name "../x" under base "out/"
		// resolves outside the base and fails with ERR_INVALID_ARGUMENT.
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new ErrorCodeException(ERR_INVALID_ARGUMENT, "Invalid file name \"" + path + "\".");
		}
		// The path is returned as given, not in its canonical form.
		return path;
	}// check Uu Output Path
	
	//
	// open Target File
	//
	private void openTargetFile(String filename) throws ErrorCodeException {
		outputStream = new RotatingFileOutputStream(filename, maxFileSize, overwrite);
	}// open Target File
	
	//
	// close Streams
	//
	private void closeStreams() {
		// Only streams this object opened are closed, and close errors are ignored.
		try {
			if(closeInputStream && inputStream != null) inputStream.close();
		} catch(IOException e) {
			// ignore
		} // try
		try {
			if(closeOutputStream && outputStream != null) outputStream.close();
		} catch(IOException e) {
			// ignore
		} // try
		// Both fields are cleared in every case, so the next run never sees this run's streams.
		inputStream = null;
		outputStream = null;
	}// close Streams
	
	//
	// get Crc Value
	//
	public int getCrcValue() {
		return crcValue;
	}// get Crc Value
	
	//
	// is Idle
	//
	public boolean isIdle() {
		return busyState == STATE_IDLE;
	}// is Idle
	
	//
	// get State
	//
	public int getState() {
		return busyState;
	}// get State
	
	/**
	 * Public entry used by encode and decode; see MODE_OTHER for other values.
	 */
	public void process(int mode) throws ErrorCodeException {
		execute(mode);
	}

	//
	// execute
	//
	private void execute(int mode) throws ErrorCodeException {
		
		// Only the check-and-set of busyState is locked; the run itself proceeds outside the lock,
		// and other callers fail at once with ERR_BUSY.
		synchronized (syncLock) {
			// check if busy
			if (busyState != STATE_IDLE) {
				// Thrown before the try below, so a rejected call never reaches the finally block
				// and leaves the running call's state alone.
				throw new ErrorCodeException(ERR_BUSY, "Control is busy.");
			}
			// From here until the finally block resets it, isIdle returns false.
			busyState = mode;
		} // synchronized
		
		// dispatch initial progress
		if (progressStep != 0) {
			// Sent before any stream is opened, so the listener sees 0% even for runs that fail.
			notifyProgress(0);
		}
		// The first threshold reported during the run is progressStep itself.
		progressCount = 1;
		
		try {
			
			// prepare the streams
			inputStream = inputStreamSetting;
			outputStream = outputStreamSetting;
			closeOutputStream = false;
			closeInputStream = false;
			switch (mode) {
				case MODE_FORWARD: {
					
					if (inputStream == null) {
						// open input stream
						if (inputFileName.length() > 0) {
							// NumberedFileInputStream opens inputFileName.
							inputStream = new NumberedFileInputStream(inputFileName);
						} else {
							inputStream = new ByteArrayInputStream(inputData);
						}
						// Marked for closing because execute opened it.
						closeInputStream = true;
					}
					
					// read the file name from the uuencode header
					String uuBaseFolder = "";
					if (format == FORMAT_UUENCODE) {
						uuBaseFolder = fileName.endsWith(PATH_SEPARATOR) ? fileName : "";
						// Reads and consumes the header even when a caller stream is the source;
						// decoding below starts from the data left in readBuffer.
						fileName = readUuHeader();
					}
					
					if (outputStream == null) {
						// open output stream
						if (outputFileName.length() > 0) {
							// An explicit output file takes precedence over the name in the
							// uuencode header.
							openOutputFile(outputFileName);
							outputIsFile = true;
						} else if (format == FORMAT_UUENCODE && fileName.length() > 0) {
							// The header name is opened only after it passes checkUuOutputPath.
							openOutputFile(checkUuOutputPath(uuBaseFolder, fileName));
							outputIsFile = true;
						} else {
							// Without a file target the result is collected in memory and copied
							// to outputData after the coder returns.
							outputStream = new ByteArrayOutputStream();
						}
						closeOutputStream = true;
					}
					
					// find out available data
					if (progressStep != 0) {
						try {
							// Sampled once as the base for progress percentages; a failure only
							// raises a warning and leaves percentages off.
							totalAvailable = inputStream.available();
						} catch (Exception x) {
							fireWarning(ERR_AVAILABLE_NOT_SUPPORTED, "The specified stream does not support Available().");
							totalAvailable = 0;
						}
					}
					
					switch (format) {
						case FORMAT_UUENCODE:
							decodeUuencode();
							break;
						case FORMAT_BASE64:
							decodeBase64();
							break;
						case FORMAT_QUOTED_PRINTABLE:
							decodeQuotedPrintable();
							break;
						case FORMAT_URL:
							decodePercent();
							break;
						case FORMAT_ISO2022JP:
							// In this direction the ISO-2022-JP code runs encodeIso2022, which
							// reads the input as ISO-2022-JP text.
							encodeIso2022();
							break;
						case FORMAT_YENCODE:
							decodeYenc();
							break;
						case FORMAT_HEX:
							decodeHex();
							break;
						case FORMAT_XML:
							decodeXml();
							break;
						case FORMAT_UTF7:
							// The null argument makes the UTF-7 decoder read inputStream and write
							// outputStream.
							decodeModifiedUtf7(null);
							break;
						case FORMAT_BASE32:
							decodeBase32();
							break;
						case FORMAT_BASE64URL:
							decodeBase64Url();
							break;
						default:
							// Digest and HMAC formats and unhandled codes cannot be decoded.
							throw new ErrorCodeException(ERR_NOT_SUPPORTED, "The current format does not support decoding.");
					}// switch
					
					// crcValue takes the input stream's getSequence value.
					if (inputStream instanceof NumberedFileInputStream) {
						crcValue = ((NumberedFileInputStream) inputStream).getSequence();
					}
					// Only a memory target is copied back; file and caller-stream targets leave
					// outputData as it was.
					if (outputStream instanceof ByteArrayOutputStream) {
						outputData = ((ByteArrayOutputStream) outputStream).toByteArray();
					}
					break;
				}
				case MODE_REVERSE: {
					
					// The source file is used only if it exists; an empty outputFileName names no
					// existing file, so outputData is read instead.
					if (inputStream == null) {
						// open input stream
						if (new File(outputFileName).exists()) {
							try {
								inputStream = new FileInputStream(outputFileName);
							} catch (FileNotFoundException e) {
								throw new ErrorCodeException(ERR_CANNOT_OPEN_FILE, "Cannot open file \"" + outputFileName + "\".");
							}
						} else {
							inputStream = new ByteArrayInputStream(outputData);
						}
						closeInputStream = true;
					}
					
					if (outputStream == null) {
						// open output stream
						if (inputFileName.length() > 0) {
							// Cleared before the rotating target is opened, and set from
							// getFileIndex after coding.
							crcValue = 0;
							openTargetFile(inputFileName);
							outputIsFile = true;
						} else {
							outputStream = new ByteArrayOutputStream();
						}
						closeOutputStream = true;
					}
					
					// find out available data
					if (progressStep != 0) {
						try {
							totalAvailable = inputStream.available();
						} catch (Exception x) {
							fireWarning(ERR_AVAILABLE_NOT_SUPPORTED, "The specified stream does not support Available().");
							totalAvailable = 0;
						} // try
					}
					
					switch (format) {
						case FORMAT_UUENCODE:
							// The uuencode header needs a name: with a file target it falls back
							// to inputFileName, and with a memory or caller-stream target a
							// missing name is an error.
							if (outputIsFile && fileName.length() == 0) {
								fileName = inputFileName;
							} else if (outputIsFile == false && fileName.length() == 0) {
								throw new ErrorCodeException(ERR_NO_FILE_NAME, "No FileName is provided.");
							}
							encodeUuencode();
							break;
						case FORMAT_BASE64:
							encodeBase64();
							break;
						case FORMAT_QUOTED_PRINTABLE:
							encodeQuotedPrintable();
							break;
						case FORMAT_URL:
							encodePercent();
							break;
						case FORMAT_ISO2022JP:
							// In this direction the ISO-2022-JP code runs decodeIso2022, which
							// writes the input text as ISO-2022-JP bytes.
							decodeIso2022();
							break;
						case FORMAT_YENCODE:
							encodeYenc();
							break;
						case FORMAT_MD5:
							computeDigest(ALG_MD5);
							break;
						case FORMAT_SHA1:
							computeDigest(ALG_SHA1);
							break;
						case FORMAT_HEX:
							encodeHex();
							break;
						case FORMAT_XML:
							encodeXml();
							break;
						case FORMAT_HMAC:
							computeHmac();
							break;
						case FORMAT_UTF7:
							encodeModifiedUtf7(null);
							break;
						case FORMAT_BASE32:
							encodeBase32();
							break;
						case FORMAT_BASE64URL:
							encodeBase64Url();
							break;
						case FORMAT_SHA256:
							computeDigest(ALG_SHA256);
							break;
						default:
							// Unhandled codes, including 11, write nothing and raise no error.
							break;
					} // switch
					
					// crcValue takes the rotating stream's getFileIndex value.
					if (outputStream instanceof RotatingFileOutputStream) {
						crcValue = ((RotatingFileOutputStream) outputStream).getFileIndex();
					} // if
					if (outputStream instanceof ByteArrayOutputStream) {
						// The encoded memory result goes to inputData.
						inputData = ((ByteArrayOutputStream) outputStream).toByteArray();
					} // if
					
					break;
				}
				default:
					break;
			} // switch
			
		} catch (IOException ioEx) {
			// I/O failures leave as ErrorCodeException, and the finally block still runs.
			throw new ErrorCodeException(ioEx);
		} finally {
			// end busy state
			closeStreams();
			// Runs on success and failure alike, so the object is idle again and outputIsFile is
			// clear for the next run.
			busyState = STATE_IDLE;
			outputIsFile = false;
		} // try
	}// execute
	
	//
	// dispatch Progress
	//
	private void reportProgress() throws ErrorCodeException {
		
		// Silent when progress is turned off or no size is known.
		if (handleProgress == false || progressStep == 0 || totalAvailable == 0) {
			return;
		}
		
		// check how many bytes are left
		try {
			// Bytes left, compared with the count at the start; a source that grew could make the
			// share negative, which reports nothing.
			int avail = inputStream.available();
			// Consumed share in percent: with 1000 bytes at the start and 250 left, the result is
			// 75.
			int percent = ((totalAvailable - avail) * 100) / totalAvailable;
			
			// Reports every threshold passed so far: with a step of 10 and progressCount 1, a jump
			// to 75% sends 10 through 70 and leaves progressCount at 8.
			while (percent >= progressStep * progressCount) {
				notifyProgress(progressStep * progressCount);
				progressCount += 1;
			} // while
			
		} catch (IOException e) {
			throw new ErrorCodeException(ERR_CANNOT_READ, "Cannot read from input stream.");
		} // try
		
	}// dispatch Progress
	
	void initTables() {
		
		// Fills the four static tables from scratch; this runs on every clearState.
		int i = 0;
		base64EncodeTable[i++] = 'A';
		base64EncodeTable[i++] = 'B';
		base64EncodeTable[i++] = 'C';
		base64EncodeTable[i++] = 'D';
		base64EncodeTable[i++] = 'E';
		base64EncodeTable[i++] = 'F';
		base64EncodeTable[i++] = 'G';
		base64EncodeTable[i++] = 'H';
		base64EncodeTable[i++] = 'I';
		base64EncodeTable[i++] = 'J';
		base64EncodeTable[i++] = 'K';
		base64EncodeTable[i++] = 'L';
		base64EncodeTable[i++] = 'M';
		base64EncodeTable[i++] = 'N';
		base64EncodeTable[i++] = 'O';
		base64EncodeTable[i++] = 'P';
		base64EncodeTable[i++] = 'Q';
		base64EncodeTable[i++] = 'R';
		base64EncodeTable[i++] = 'S';
		base64EncodeTable[i++] = 'T';
		base64EncodeTable[i++] = 'U';
		base64EncodeTable[i++] = 'V';
		base64EncodeTable[i++] = 'W';
		base64EncodeTable[i++] = 'X';
		base64EncodeTable[i++] = 'Y';
		base64EncodeTable[i++] = 'Z';
		base64EncodeTable[i++] = 'a';
		base64EncodeTable[i++] = 'b';
		base64EncodeTable[i++] = 'c';
		base64EncodeTable[i++] = 'd';
		base64EncodeTable[i++] = 'e';
		base64EncodeTable[i++] = 'f';
		base64EncodeTable[i++] = 'g';
		base64EncodeTable[i++] = 'h';
		base64EncodeTable[i++] = 'i';
		base64EncodeTable[i++] = 'j';
		base64EncodeTable[i++] = 'k';
		base64EncodeTable[i++] = 'l';
		base64EncodeTable[i++] = 'm';
		base64EncodeTable[i++] = 'n';
		base64EncodeTable[i++] = 'o';
		base64EncodeTable[i++] = 'p';
		base64EncodeTable[i++] = 'q';
		base64EncodeTable[i++] = 'r';
		base64EncodeTable[i++] = 's';
		base64EncodeTable[i++] = 't';
		base64EncodeTable[i++] = 'u';
		base64EncodeTable[i++] = 'v';
		base64EncodeTable[i++] = 'w';
		base64EncodeTable[i++] = 'x';
		base64EncodeTable[i++] = 'y';
		base64EncodeTable[i++] = 'z';
		base64EncodeTable[i++] = '0';
		base64EncodeTable[i++] = '1';
		base64EncodeTable[i++] = '2';
		base64EncodeTable[i++] = '3';
		base64EncodeTable[i++] = '4';
		base64EncodeTable[i++] = '5';
		base64EncodeTable[i++] = '6';
		base64EncodeTable[i++] = '7';
		base64EncodeTable[i++] = '8';
		base64EncodeTable[i++] = '9';
		base64EncodeTable[i++] = '+';
		base64EncodeTable[i++] = '/';
		
		// Indexed by character code below 128: a value of 0 or more is the 6-bit digit, -1 marks a
		// character outside the alphabet, and 99 marks padding, which decodeBase64Stream uses to
		// find where the data ends.
		i = 0;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = 62;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = 63;
		base64DecodeTable[i++] = 52;
		base64DecodeTable[i++] = 53;
		base64DecodeTable[i++] = 54;
		base64DecodeTable[i++] = 55;
		base64DecodeTable[i++] = 56;
		base64DecodeTable[i++] = 57;
		base64DecodeTable[i++] = 58;
		base64DecodeTable[i++] = 59;
		base64DecodeTable[i++] = 60;
		base64DecodeTable[i++] = 61;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = 99; // padding '='
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = 0;
		base64DecodeTable[i++] = 1;
		base64DecodeTable[i++] = 2;
		base64DecodeTable[i++] = 3;
		base64DecodeTable[i++] = 4;
		base64DecodeTable[i++] = 5;
		base64DecodeTable[i++] = 6;
		base64DecodeTable[i++] = 7;
		base64DecodeTable[i++] = 8;
		base64DecodeTable[i++] = 9;
		base64DecodeTable[i++] = 10;
		base64DecodeTable[i++] = 11;
		base64DecodeTable[i++] = 12;
		base64DecodeTable[i++] = 13;
		base64DecodeTable[i++] = 14;
		base64DecodeTable[i++] = 15;
		base64DecodeTable[i++] = 16;
		base64DecodeTable[i++] = 17;
		base64DecodeTable[i++] = 18;
		base64DecodeTable[i++] = 19;
		base64DecodeTable[i++] = 20;
		base64DecodeTable[i++] = 21;
		base64DecodeTable[i++] = 22;
		base64DecodeTable[i++] = 23;
		base64DecodeTable[i++] = 24;
		base64DecodeTable[i++] = 25;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = -1;
		base64DecodeTable[i++] = 26;
		base64DecodeTable[i++] = 27;
		base64DecodeTable[i++] = 28;
		base64DecodeTable[i++] = 29;
		base64DecodeTable[i++] = 30;
		base64DecodeTable[i++] = 31;
		base64DecodeTable[i++] = 32;
		base64DecodeTable[i++] = 33;
		base64DecodeTable[i++] = 34;
		base64DecodeTable[i++] = 35;
		base64DecodeTable[i++] = 36;
		base64DecodeTable[i++] = 37;
		base64DecodeTable[i++] = 38;
		base64DecodeTable[i++] = 39;
		base64DecodeTable[i++] = 40;
		base64DecodeTable[i++] = 41;
		base64DecodeTable[i++] = 42;
		base64DecodeTable[i++] = 43;
		base64DecodeTable[i++] = 44;
		base64DecodeTable[i++] = 45;
		base64DecodeTable[i++] = 46;
		base64DecodeTable[i++] = 47;
		base64DecodeTable[i++] = 48;
		base64DecodeTable[i++] = 49;
		base64DecodeTable[i++] = 50;
		base64DecodeTable[i++] = 51;
		
		// Entries 0 to 31 are the standard base32 alphabet and entries 32 to 63 the extended hex
		// alphabet; encodeBase32 adds 32 to reach the second half.
		i = 0;
		base32EncodeTable[i++] = 'A';
		base32EncodeTable[i++] = 'B';
		base32EncodeTable[i++] = 'C';
		base32EncodeTable[i++] = 'D';
		base32EncodeTable[i++] = 'E';
		base32EncodeTable[i++] = 'F';
		base32EncodeTable[i++] = 'G';
		base32EncodeTable[i++] = 'H';
		base32EncodeTable[i++] = 'I';
		base32EncodeTable[i++] = 'J';
		base32EncodeTable[i++] = 'K';
		base32EncodeTable[i++] = 'L';
		base32EncodeTable[i++] = 'M';
		base32EncodeTable[i++] = 'N';
		base32EncodeTable[i++] = 'O';
		base32EncodeTable[i++] = 'P';
		base32EncodeTable[i++] = 'Q';
		base32EncodeTable[i++] = 'R';
		base32EncodeTable[i++] = 'S';
		base32EncodeTable[i++] = 'T';
		base32EncodeTable[i++] = 'U';
		base32EncodeTable[i++] = 'V';
		base32EncodeTable[i++] = 'W';
		base32EncodeTable[i++] = 'X';
		base32EncodeTable[i++] = 'Y';
		base32EncodeTable[i++] = 'Z';
		base32EncodeTable[i++] = '2';
		base32EncodeTable[i++] = '3';
		base32EncodeTable[i++] = '4';
		base32EncodeTable[i++] = '5';
		base32EncodeTable[i++] = '6';
		base32EncodeTable[i++] = '7';
		base32EncodeTable[i++] = '0';
		base32EncodeTable[i++] = '1';
		base32EncodeTable[i++] = '2';
		base32EncodeTable[i++] = '3';
		base32EncodeTable[i++] = '4';
		base32EncodeTable[i++] = '5';
		base32EncodeTable[i++] = '6';
		base32EncodeTable[i++] = '7';
		base32EncodeTable[i++] = '8';
		base32EncodeTable[i++] = '9';
		base32EncodeTable[i++] = 'A';
		base32EncodeTable[i++] = 'B';
		base32EncodeTable[i++] = 'C';
		base32EncodeTable[i++] = 'D';
		base32EncodeTable[i++] = 'E';
		base32EncodeTable[i++] = 'F';
		base32EncodeTable[i++] = 'G';
		base32EncodeTable[i++] = 'H';
		base32EncodeTable[i++] = 'I';
		base32EncodeTable[i++] = 'J';
		base32EncodeTable[i++] = 'K';
		base32EncodeTable[i++] = 'L';
		base32EncodeTable[i++] = 'M';
		base32EncodeTable[i++] = 'N';
		base32EncodeTable[i++] = 'O';
		base32EncodeTable[i++] = 'P';
		base32EncodeTable[i++] = 'Q';
		base32EncodeTable[i++] = 'R';
		base32EncodeTable[i++] = 'S';
		base32EncodeTable[i++] = 'T';
		base32EncodeTable[i++] = 'U';
		base32EncodeTable[i++] = 'V';
		
		// decodeBase32 skips characters whose entry is negative and treats 99 as padding; the
		// lower half serves the standard alphabet, and with useExtendedHex the lookups are shifted
		// by 128.
		i = 0;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 26;
		base32DecodeTable[i++] = 27;
		base32DecodeTable[i++] = 28;
		base32DecodeTable[i++] = 29;
		base32DecodeTable[i++] = 30;
		base32DecodeTable[i++] = 31;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 99; // padding '='
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 0;
		base32DecodeTable[i++] = 1;
		base32DecodeTable[i++] = 2;
		base32DecodeTable[i++] = 3;
		base32DecodeTable[i++] = 4;
		base32DecodeTable[i++] = 5;
		base32DecodeTable[i++] = 6;
		base32DecodeTable[i++] = 7;
		base32DecodeTable[i++] = 8;
		base32DecodeTable[i++] = 9;
		base32DecodeTable[i++] = 10;
		base32DecodeTable[i++] = 11;
		base32DecodeTable[i++] = 12;
		base32DecodeTable[i++] = 13;
		base32DecodeTable[i++] = 14;
		base32DecodeTable[i++] = 15;
		base32DecodeTable[i++] = 16;
		base32DecodeTable[i++] = 17;
		base32DecodeTable[i++] = 18;
		base32DecodeTable[i++] = 19;
		base32DecodeTable[i++] = 20;
		base32DecodeTable[i++] = 21;
		base32DecodeTable[i++] = 22;
		base32DecodeTable[i++] = 23;
		base32DecodeTable[i++] = 24;
		base32DecodeTable[i++] = 25;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 0;
		base32DecodeTable[i++] = 1;
		base32DecodeTable[i++] = 2;
		base32DecodeTable[i++] = 3;
		base32DecodeTable[i++] = 4;
		base32DecodeTable[i++] = 5;
		base32DecodeTable[i++] = 6;
		base32DecodeTable[i++] = 7;
		base32DecodeTable[i++] = 8;
		base32DecodeTable[i++] = 9;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 99; // padding '='
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = 10;
		base32DecodeTable[i++] = 11;
		base32DecodeTable[i++] = 12;
		base32DecodeTable[i++] = 13;
		base32DecodeTable[i++] = 14;
		base32DecodeTable[i++] = 15;
		base32DecodeTable[i++] = 16;
		base32DecodeTable[i++] = 17;
		base32DecodeTable[i++] = 18;
		base32DecodeTable[i++] = 19;
		base32DecodeTable[i++] = 20;
		base32DecodeTable[i++] = 21;
		base32DecodeTable[i++] = 22;
		base32DecodeTable[i++] = 23;
		base32DecodeTable[i++] = 24;
		base32DecodeTable[i++] = 25;
		base32DecodeTable[i++] = 26;
		base32DecodeTable[i++] = 27;
		base32DecodeTable[i++] = 28;
		base32DecodeTable[i++] = 29;
		base32DecodeTable[i++] = 30;
		base32DecodeTable[i++] = 31;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		base32DecodeTable[i++] = -1;
		
	}// init Tables
	
	//
	// line breaks in the output
	//
	public boolean isLineBreaks() {
		return lineBreaks;
	}
	
	public void setLineBreaks(boolean value) {
		lineBreaks = value;
	}
	
	//
	// encode Base64 Url
	//
	void encodeBase64Url() throws IOException {
		encodeBase64Stream(inputStream, outputStream, lineBreaks, false, true);
	}// encode Base64 Url
	
	//
	// encode Base64
	//
	void encodeBase64() throws IOException {
		encodeBase64Stream(inputStream, outputStream, lineBreaks, true, false);
	}// encode Base64
	
	private static char base64CharAt(int index, boolean useUrlSafeChars) {
		// The URL-safe form differs only in digits 62 and 63, which are written as '-' and '_'
		// instead of '+' and '/'.
		if(useUrlSafeChars) {
			if(index == 62) { return '-'; }
			if(index == 63) { return '_'; }
		} // if
		return base64EncodeTable[index];
	} // base64 Char at
	
	//
	// encode Base 64
	//
	private void encodeBase64Stream(InputStream inputStream, OutputStream outputStream, boolean lineBreaks, boolean usePadding, boolean useUrlSafeChars) throws IOException {
		
		// Three input bytes make four output characters; the size of each group is whatever one
		// read returned.
		byte[] inputbuffer = new byte[3];
		int bytes_read = 0;
		
		int curlinelen = 0;      // keeps track of the line length we're currently using
		
		while(true) {
			// read data
			bytes_read = inputStream.read(inputbuffer);
			// progress
			if(inputStream == this.inputStream && outputStream == this.outputStream) {
				reportProgress();
			} // if
			// handle
			switch(bytes_read) {
				case -1:
					return;
				case 3:
					// For "Man" (0x4D 0x61 0x6E) the digits are 19, 22, 5 and 46, giving "TWFu".
					outputStream.write(base64CharAt((inputbuffer[0] >>> 2) & 0x3f, useUrlSafeChars));
					outputStream.write(base64CharAt(((inputbuffer[0] << 4) & 0x30) + ((inputbuffer[1] >>> 4) & 0xf), useUrlSafeChars));
					outputStream.write(base64CharAt(((inputbuffer[1] << 2) & 0x3c) + ((inputbuffer[2] >>> 6) & 3), useUrlSafeChars));
					outputStream.write(base64CharAt(inputbuffer[2] & 0x3f, useUrlSafeChars));
					break;
				case 2:
					outputStream.write(base64CharAt((inputbuffer[0] >>> 2) & 0x3f, useUrlSafeChars));
					outputStream.write(base64CharAt(((inputbuffer[0] << 4) & 0x30) + ((inputbuffer[1] >>> 4) & 0xf), useUrlSafeChars));
					outputStream.write(base64CharAt((inputbuffer[1] << 2) & 0x3c, useUrlSafeChars));
					// A 2-byte group gets one '=' and a 1-byte group gets two, but only when
					// padding is requested and the standard alphabet is used; the UTF-7 coder asks
					// for no padding.
					if(usePadding && useUrlSafeChars == false) {
						outputStream.write('=');
					} // if
					break;
				case 1:
					outputStream.write(base64CharAt((inputbuffer[0] >>> 2) & 0x3f, useUrlSafeChars));
					outputStream.write(base64CharAt((inputbuffer[0] << 4) & 0x30, useUrlSafeChars));
					if(usePadding && useUrlSafeChars == false) {
						outputStream.write('=');
						outputStream.write('=');
					} // if
					break;
				default:
					break;
			} // switch
			// Counts four characters per group, even for a short final group, and writes CRLF when
			// the count reaches lineLength; no CRLF follows a final partial line.
			if(lineBreaks && useUrlSafeChars == false) {
				curlinelen += 4;
				if (curlinelen == lineLength) {
					outputStream.write(CR_BYTES);
					outputStream.write(LF_BYTES);
					curlinelen = 0;
				} // if
			} //if
		} // while
	} // encode Base 64 Stream
	
	//
	// decode Base64 Url
	//
	void decodeBase64Url() throws IOException {
		decodeBase64Stream(inputStream, outputStream, true);
	} // decode Base64 Url
	
	//
	// decode Base64
	//
	void decodeBase64() throws IOException {
		decodeBase64Stream(inputStream, outputStream, false);
	} // decode Base64
	
	//
	// decode Base64 Stream
	//
	private void decodeBase64Stream(InputStream inputStream, OutputStream outputStream, boolean useUrlSafeChars) throws IOException {
		
		// Holds four 6-bit values, or 99 for padding, before they become up to three bytes.
		byte[] inputbuffer = new byte[4];
		
		// Large read buffer, refilled only when fully consumed.
		byte[] readbuffer = new byte[65536];
		int readbufferIndex = 0;
		int readbufferLen = 0;
		
		// keep reading data from the input stream until it runs out
		do {
			
			int inputbufferIndex = 0;
			
			// repeat until the input buffer is filled
			while(inputbufferIndex < 4) {
				
				// A read returning 0 or -1 leaves readbufferLen not positive, which is handled
				// below as the end of the data.
				if(readbufferIndex >= readbufferLen) {
					readbufferIndex = 0;
					readbufferLen = inputStream.read(readbuffer);
				} // if
				
				// progress
				if(inputStream == this.inputStream && outputStream == this.outputStream) {
					reportProgress();
				} // if
				
				if(readbufferLen > 0) {
					
					byte readchar = readbuffer[readbufferIndex++];
					
					// Java bytes above 127 are negative and fail this test, as do table entries of
					// -1; '=' passes as the 99 padding marker.
					if (readchar >= 0 && readchar < base64DecodeTableLength && base64DecodeTable[readchar] >= 0) {
						// got a valid char. store it in the input buffer
						inputbuffer[inputbufferIndex++] = base64DecodeTable[readchar];
						continue;
					}
					// In URL-safe mode, '-' and '_' map to 62 and 63; '+' and '/' still decode
					// through the table.
					if (useUrlSafeChars && (readchar == '-' || readchar == '_')) {
						if (readchar == '-') {
							inputbuffer[inputbufferIndex++] = 62;
							continue;
						}
						inputbuffer[inputbufferIndex++] = 63;
						continue;
					}
					// CR, LF, space and tab are always skipped; see requireBase64Chars for other
					// characters.
					if (isRequireBase64Chars() && readchar != '\r' && readchar != '\n' && readchar != ' ' && readchar != '\t') {
						throw new ErrorCodeException(ERR_INVALID_CHAR, "Invalid character in base64 data."); // unknown character
					} // if
					continue;
				} // if
				
				// no more data. url-safe data may end without padding
				if(!useUrlSafeChars || inputbufferIndex <= 0) {
					// In standard mode a partial group at the end is dropped; in URL-safe mode it
					// is filled with padding markers, so unpadded "TWE" decodes like "TWE=" to
					// "Ma".
					return;
				}
				while(inputbufferIndex < 4) {
					inputbuffer[inputbufferIndex++] = 99;
				} // while
				break;
				
			} // while inputbufferIndex < 4
			
			// compute the triad count
			int triadcount;
			// The padding markers decide the byte count: "TQ==" holds 19, 16, 99, 99 and yields
			// one byte, 'M'.
			if (inputbuffer[3] != 99) {
				triadcount = 3;
			} else if (inputbuffer[2] != 99) {
				triadcount = 2;
			} else {
				triadcount = 1;
			} // if
			
			switch(triadcount) {
				case 1:
					outputStream.write(((inputbuffer[0] << 2) | (inputbuffer[1] >>> 4)) & 0xff);
					break;
				case 2:
					outputStream.write(((inputbuffer[0] << 2) | (inputbuffer[1] >>> 4)) & 0xff);
					outputStream.write(((inputbuffer[1] << 4) | (inputbuffer[2] >>> 2)) & 0xff);
					break;
				case 3:
					outputStream.write(((inputbuffer[0] << 2) | (inputbuffer[1] >>> 4)) & 0xff);
					outputStream.write(((inputbuffer[1] << 4) | (inputbuffer[2] >>> 2)) & 0xff);
					outputStream.write(((inputbuffer[2] << 6) | inputbuffer[3]) & 0xff);
					break;
				default:
					break;
			} // switch
			
		} while(readbufferLen >= 0);
		
	}// decode Base 64
	
	//
	// encode Base32
	//
	void encodeBase32() throws IOException {
		
		// Five bytes make eight characters, and shorter groups are padded with '=' to eight, so
		// "f" becomes "MY======". Lines are never broken.
		byte[] inputbuffer = new byte[5];
		
		// the extended hex alphabet starts at index 32
		int pad = isUseExtendedHex() ? 32 : 0;
		
		while (true) {
			
			// Each read result is treated as one group.
			int bytes_read = inputStream.read(inputbuffer);
			// Always this object's own streams, so progress is reported without the check made in
			// the base64 coder.
			reportProgress();
			
			switch (bytes_read) {
				
				case -1:
					return;
					
				case 1:
					outputStream.write(base32EncodeTable[((inputbuffer[0] >>> 3) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[0] << 2) & 0x1c) + pad]);
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					break;
					
				case 2:
					outputStream.write(base32EncodeTable[((inputbuffer[0] >>> 3) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[0] << 2) & 0x1c) + ((inputbuffer[1] >>> 6) & 3) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] >>> 1) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] << 4) & 0x10) + pad]);
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					break;
					
				case 3:
					outputStream.write(base32EncodeTable[((inputbuffer[0] >>> 3) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[0] << 2) & 0x1c) + ((inputbuffer[1] >>> 6) & 3) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] >>> 1) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] << 4) & 0x10) + ((inputbuffer[2] >>> 4) & 0xf) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[2] << 1) & 0x1e) + pad]);
					outputStream.write('=');
					outputStream.write('=');
					outputStream.write('=');
					break;
					
				case 4:
					outputStream.write(base32EncodeTable[((inputbuffer[0] >>> 3) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[0] << 2) & 0x1c) + ((inputbuffer[1] >>> 6) & 3) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] >>> 1) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] << 4) & 0x10) + ((inputbuffer[2] >>> 4) & 0xf) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[2] << 1) & 0x1e) + ((inputbuffer[3] >>> 7) & 1) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[3] >>> 2) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[3] << 3) & 0x18) + pad]);
					outputStream.write('=');
					break;
					
				case 5:
					outputStream.write(base32EncodeTable[((inputbuffer[0] >>> 3) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[0] << 2) & 0x1c) + ((inputbuffer[1] >>> 6) & 3) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] >>> 1) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[1] << 4) & 0x10) + ((inputbuffer[2] >>> 4) & 0xf) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[2] << 1) & 0x1e) + ((inputbuffer[3] >>> 7) & 1) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[3] >>> 2) & 0x1f) + pad]);
					outputStream.write(base32EncodeTable[((inputbuffer[3] << 3) & 0x18) + ((inputbuffer[4] >>> 5) & 7) + pad]);
					outputStream.write(base32EncodeTable[(inputbuffer[4] & 0x1f) + pad]);
					break;
					
				default:
					break;
			} // switch
			
		} // while
		
	} // encode Base 32
	
	//
	// decode Base32
	//
	void decodeBase32() throws IOException {
		
		// Collects eight 5-bit values, or 99 for padding, per group.
		byte[] inputbuffer = new byte[8];
		// the extended hex alphabet lives in the upper half of the table
		int pad = isUseExtendedHex() ? 128 : 0;
		
		byte[] readbuffer = new byte[65536];
		int readbufferIndex = 0;
		int readbufferLen = 0;
		
		while (true) {
			
			int inputbufferIndex = 0;
			
			// repeat until the input buffer is filled
			while(inputbufferIndex < 8) {
				
				if(readbufferIndex >= readbufferLen) {
					readbufferIndex = 0;
					readbufferLen = inputStream.read(readbuffer);
				} // if
				
				reportProgress();    // progress
				
				// no more data. an incomplete group is dropped
				if(readbufferLen <= 0) {
					return;
				} // if
				
				byte readchar = readbuffer[readbufferIndex++];
				
				// characters outside the alphabet (eg. newline chars) are skipped
				if (readchar >= 0 && readchar < base32DecodeTableLength / 2 && base32DecodeTable[readchar + pad] >= 0) {
					// Characters with a negative table entry, such as newlines, are skipped
					// without error, whatever requireBase64Chars says.
					inputbuffer[inputbufferIndex++] = base32DecodeTable[pad + readchar];
				} // if
				
			} // while inputbufferIndex < 8
			
			// count the chars before the padding
			int triadcount;
			// Counts the values from the end that are not padding: "MY======" gives 2, and (12 <<
			// 3) | (24 >>> 2) is 102, 'f'.
			for(triadcount = 8; inputbuffer[triadcount - 1] == 99; triadcount--) {
			} // for
			
			switch (triadcount) {
				
				// Only counts of 2, 4, 5, 7 and 8 produce bytes; other counts write nothing for
				// the group.
				case 2:
					outputStream.write(((inputbuffer[0] << 3) | (inputbuffer[1] >>> 2)) & 0xff);
					break;
					
				case 4:
					outputStream.write(((inputbuffer[0] << 3) | (inputbuffer[1] >>> 2)) & 0xff);
					outputStream.write(((inputbuffer[1] << 6) | (inputbuffer[2] << 1) | (inputbuffer[3] >>> 4)) & 0xff);
					break;
					
				case 5:
					outputStream.write(((inputbuffer[0] << 3) | (inputbuffer[1] >>> 2)) & 0xff);
					outputStream.write(((inputbuffer[1] << 6) | (inputbuffer[2] << 1) | (inputbuffer[3] >>> 4)) & 0xff);
					outputStream.write(((inputbuffer[3] << 4) | (inputbuffer[4] >>> 1)) & 0xff);
					break;
					
				case 7:
					outputStream.write(((inputbuffer[0] << 3) | (inputbuffer[1] >>> 2)) & 0xff);
					outputStream.write(((inputbuffer[1] << 6) | (inputbuffer[2] << 1) | (inputbuffer[3] >>> 4)) & 0xff);
					outputStream.write(((inputbuffer[3] << 4) | (inputbuffer[4] >>> 1)) & 0xff);
					outputStream.write(((inputbuffer[4] << 7) | (inputbuffer[5] << 2) | (inputbuffer[6] >> 3)) & 0xff);
					break;
					
				case 8:
					outputStream.write(((inputbuffer[0] << 3) | (inputbuffer[1] >>> 2)) & 0xff);
					outputStream.write(((inputbuffer[1] << 6) | (inputbuffer[2] << 1) | (inputbuffer[3] >>> 4)) & 0xff);
					outputStream.write(((inputbuffer[3] << 4) | (inputbuffer[4] >>> 1)) & 0xff);
					outputStream.write(((inputbuffer[4] << 7) | (inputbuffer[5] << 2) | (inputbuffer[6] >> 3)) & 0xff);
					outputStream.write(((inputbuffer[6] << 5) | inputbuffer[7]) & 0xff);
					break;
					
				default:
					break;
			} // switch
			
		} // while
		
	}// decode Base 32

	//
	// Url Unreserved Chars
	//
	public String getUrlUnreservedChars() {
		return urlUnreservedChars;
	}// Url Unreserved Chars
	
	public void setUrlUnreservedChars(String newValue) {
		urlUnreservedChars = newValue;
	}
	
	//
	// set Safe Char
	//
	void setSafeChar(char ch, boolean safe) {
		// Codes outside 32 to 127 are ignored.
		if (ch >= 32 && ch < 128) {
			safeCharTable[ch - 32] = safe;
		}
	}// set Safe Char
	
	//
	// set Safe Table
	//
	void setSafeTable(boolean[] table) {
		// encodePercent indexes the table with codes 32 to 127 minus 32, so the table needs at
		// least 96 entries.
		safeCharTable = table;
	}// set Safe Table
	
	//
	// encode Percent
	//
	void encodePercent() throws IOException, ErrorCodeException {
		
		// Works on a copy, so urlUnreservedChars only widens this run's table and safeCharTable
		// stays unchanged.
		boolean[] tabelle = new boolean[safeCharTable.length];
		System.arraycopy(safeCharTable, 0, tabelle, 0, tabelle.length);
		
		for (int i = 0; i < urlUnreservedChars.length(); i++) {
			char c = urlUnreservedChars.charAt(i);
			if (c >= 32 && c < 128) {
				tabelle[c - 32] = true;
			}
		}
		
		// Escapes use lower case unless upperCaseHex is set.
		char[] digits = upperCaseHex ? hexUpperDigits : hexLowerDigits;
		
		byte[] xin = new byte[4096];
		byte[] xout = new byte[3];
		xout[0] = '%';
		
		int bytes_read;
		
		while((bytes_read = inputStream.read(xin, 0, xin.length)) > 0) {
			for(int i = 0; i < bytes_read; i++) {
				byte b = xin[i];
				// Bytes above 127 are negative in Java and are always escaped: 0xE9 becomes "%e9",
				// and a space becomes "%20", never '+'.
				if(b >= 32 && b < 128 && tabelle[b - 32] == true) {
					outputStream.write(b);
				} else {
					xout[1] = (byte) digits[(b >> 4) & 0xf];
					xout[2] = (byte) digits[b & 0xf];
					outputStream.write(xout, 0, 3);
				} // if
			} // for
			// Progress is reported after each chunk of up to 4096 bytes.
			reportProgress();  // progress
		} // while
		
	} // encode Percent
	
	//
	// decode Percent
	//
	void decodePercent() throws IOException, ErrorCodeException {
		// The whole input is buffered before decoding starts.
		ByteBuilder2 chars = new ByteBuilder2();
		int r;
		int iCh;
		String chLatin1;
		char ch;
		byte[] b = new byte[1000];
		while((r = inputStream.read(b)) != -1) {
			reportProgress();    // progress
			chars.appendRange(b, 0, r);
		} // while
		// Latin-1 gives one character per byte, so writing a character back writes the original
		// byte value.
		chLatin1 = CodecUtil.bytesToLatin1(chars.toByteArray());
		
		for(int i = 0; i < chLatin1.length(); i++) {
			ch = chLatin1.charAt(i);
			iCh = ch;
			if(ch == '%') {
				try {
					// "%41" becomes 0x41, and i skips the two digits; a malformed or truncated
					// escape, such as "%4" at the end, leaves the '%' to be written as is, and
					// decoding continues after it.
					iCh = Integer.parseInt(chLatin1.substring(i + 1, i + 3), 16);
					i += 2;
				} catch(Exception e) {
					// not a valid escape; write the '%' as is
				} // try
			} else if(ch == '+') {
				// '+' decodes to a space.
				iCh = 32;
			} // if
			outputStream.write(iCh);
		} // for
		
	} // decode Percent

	//
	// decode Iso 2022
	//
	void decodeIso2022() throws IOException, ErrorCodeException {
		// Reads everything, turns the bytes into text with CodecUtil.bytesToStringDefault, and
		// writes that text encoded as ISO-2022-JP.
		ByteBuilder2 encodedString = new ByteBuilder2();
		int r;
		byte[] b = new byte[1000];
		
		while ((r = inputStream.read(b)) != -1) {
			reportProgress();    // progress
			encodedString.appendRange(b, 0, r);
		}
		outputStream.write(CodecUtil.getBytesCharset(CodecUtil.bytesToStringDefault(encodedString.toByteArray()), "ISO-2022-JP"));
	}// decode Iso 2022

	//
	// encode Iso 2022
	//
	void encodeIso2022() throws IOException, ErrorCodeException {
		// Reads everything, decodes it as ISO-2022-JP text, and writes the text through
		// CodecUtil.stringToBytes.
		ByteBuilder2 encodedString = new ByteBuilder2();
		int r;
		byte[] b = new byte[1000];
		
		while ((r = inputStream.read(b)) != -1) {
			reportProgress();    // progress
			encodedString.appendRange(b, 0, r);
		}
		outputStream.write(CodecUtil.stringToBytes(CodecUtil.decodeCharsetAll(encodedString.toByteArray(), "ISO-2022-JP")));
	}// encode Iso 2022

	//
	// encode Uuencode
	//
	void encodeUuencode() throws IOException, ErrorCodeException {

		// Header line "begin <permissions> <fileName>" ended by CRLF.
		outputStream.write(CodecUtil.stringToBytes("begin " + permissions + " " + fileName + "\r\n"));
		
		int numread;
		int c1, c2, c3, c4;
		// Up to 45 bytes per line, and every read result becomes one line.
		while((numread = inputStream.read(readBuffer, 0, 45)) != -1) {
			reportProgress();    // progress
			// makes sure that an incomplete last group is padded with NULs
			readBuffer[numread + 1] = 0;
			// readBuffer's 63 bytes leave room for both zero bytes even after a full 45-byte read.
			readBuffer[numread] = 0;
			// The length character is the byte count plus 32: 45 gives 'M', and 3 gives '#'.
			lineOut[0] = (byte) (numread + 32);
			lineStart = 0;
			lineLengthCount = 1;
			while(lineStart < numread) {
				// Each 6-bit value c is written as c + 32, except 0, which is written as 96 ('`')
				// instead of a space: "Cat" (0x43 0x61 0x74) becomes "0V%T".
				c1 = (readBuffer[lineStart] & 0xff) >>> 2;
				lineOut[lineLengthCount++] = (byte) (c1 == 0 ? 96 : c1 + 32);
				c2 = ((readBuffer[lineStart] & 3) << 4) | ((readBuffer[lineStart + 1] & 0xff) >>> 4);
				lineOut[lineLengthCount++] = (byte) (c2 == 0 ? 96 : c2 + 32);
				c3 = ((readBuffer[lineStart + 1] & 0xf) << 2) | ((readBuffer[lineStart + 2] & 0xff) >>> 6);
				lineOut[lineLengthCount++] = (byte) (c3 == 0 ? 96 : c3 + 32);
				c4 = (readBuffer[lineStart + 2] & 0x3f);
				lineOut[lineLengthCount++] = (byte) (c4 == 0 ? 96 : c4 + 32);
				lineStart += 3;
			}
			lineOut[lineLengthCount++] = '\r';
			lineOut[lineLengthCount++] = '\n';
			outputStream.write(lineOut, 0, lineLengthCount);
		}
		// A line holding only '`' marks zero bytes, and "end" follows.
		outputStream.write(CodecUtil.stringToBytes("`\r\nend\r\n"));
	}// encode Uuencode

	//
	// decode Uuencode
	//
	void decodeUuencode() throws IOException, ErrorCodeException {
		
		// Expects readUuHeader to have left the first data line at readBuffer[0], and decodes line
		// by line until a line starts with '`'.
		int minlen = 32767;
		// Set by a line shorter than the first one, or by the first read that returns nothing;
		// once it is set, the next read returning nothing ends decoding without the '`' line.
		boolean warnshortlines = false;
		
		try {
			
			int c1, c2, c3, c4;
			int numchar;
			
			while(readBuffer[0] != '`') {
				
				// the line length indicator byte
				numchar = readBuffer[0] - 32;
				
				// The first line's count is stored in minlen; later shorter lines only set the
				// flag.
				if(numchar < minlen) {
					if(minlen == 32767) {
						minlen = numchar;
					} else {
						warnshortlines = true;
					}
				}
				
				// Data starts after the length character.
				lineStart = 1;
				lineLengthCount = 0;
				
				while(lineLengthCount < numchar) {
					
					// decode the next 4 chars.
					byte b1 = readBuffer[lineStart++];
					// 96 ('`') and space both decode to 0.
					c1 = (b1 == 96 ? 0 : b1 - 32);
					byte b2 = readBuffer[lineStart++];
					c2 = (b2 == 96 ? 0 : b2 - 32);
					// Groups of four characters give three bytes until at least numchar bytes
					// exist; extra bytes from the last group are not written.
					lineOut[lineLengthCount++] = (byte) ((c1 << 2) + (c2 >>> 4));
					byte b3 = readBuffer[lineStart++];
					c3 = (b3 == 96 ? 0 : b3 - 32);
					lineOut[lineLengthCount++] = (byte) ((c2 << 4) + (c3 >>> 2));
					byte b4 = readBuffer[lineStart++];
					c4 = (b4 == 96 ? 0 : b4 - 32);
					lineOut[lineLengthCount++] = (byte) ((c3 << 6) + c4);
					
				}// while
				
				// write decoded data to the output stream
				outputStream.write(lineOut, 0, numchar);
				
				// skip over line terminator
				if(readBuffer[lineStart] == '\n') {
					// LF or CRLF after the data is skipped; any other character stays and starts
					// the next line.
					++lineStart;
				} else if(readBuffer[lineStart] == '\r' && readBuffer[lineStart + 1] == '\n') {
					lineStart += 2;
				} // if
				
				// move the rest to the start of the buffer and refill it
				if(lineStart < 63) {
					// The unread rest moves to the front, and the freed tail is refilled below.
					System.arraycopy(readBuffer, lineStart, readBuffer, 0, 63 - lineStart);
				}
				// Asks for exactly lineStart bytes, the number just consumed.
				int br = inputStream.read(readBuffer, 63 - lineStart, lineStart);
				
				// progress
				reportProgress();
				
				if(br <= 0) {
					if(warnshortlines)
						return;
					warnshortlines = true;
				} // if readbytes
				
			} // while beginning of line != '`'
			
		} catch(ArrayIndexOutOfBoundsException aioobe) {
			// Out-of-range indexes, from malformed line lengths or from a count too large for the
			// buffers, become a protocol error.
			throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
		} // try
		
	} // decode Uuencode

	//
	// is Safe Char
	//
	private static boolean isSafeChar(int byteToCheck) {
		// Printable ASCII 32 to 126 except '=' (61), plus tab, is written unescaped.
		return((byteToCheck >= 32 && byteToCheck <= 60) || (byteToCheck >= 62 && byteToCheck <= 126) || (byteToCheck == '\t'));
	}

	//
	// flush Quoted Printable Buffers
	//
	private void flushQuotedPrintableLine() throws IOException {
		// if the line is too long, chars from the split position move to the next line
		int splitpos = 75;
		// Flips the buffers first, so nextLineBuffer is the other buffer and can receive the tail
		// of this line.
		bufferIndex = 1 - bufferIndex;
		byte[] nextLineBuffer = lineBuffers[bufferIndex];
		
		// With 79 characters and an '=' at position 74, characters 74 to 78 move to the next
		// buffer, and 74 data characters are written followed by '=' and CRLF.
		if(lineLengthCount > 76) {
			// split before an escape sequence if one starts from position 73 on
			for(int i = 73; i < lineLengthCount - 2; i++) {
				if(lineOut[i] == 61) {
					splitpos = i;
					break;
				} // if
			} // for
			
			// The moved tail becomes the start of the next line's count.
			lineLengthCount = lineLengthCount - splitpos;
			System.arraycopy(lineOut, splitpos, nextLineBuffer, 0, lineLengthCount);
			// soft line break
			lineOut[splitpos++] = '=';
		} else if(lineLengthCount > 0) {
			// dispatch the current line and reset the char indicator
			splitpos = lineLengthCount;
			// The line fits, and the count restarts at 0.
			lineLengthCount = 0;
			// check whether the last char was a space or TAB. if yes, replace it by '=xx'
			byte xSplit = lineOut[splitpos - 1];
			// A trailing space or tab is written as an escape, as quoted-printable requires: "ab "
			// becomes "ab=20".
			if(xSplit == 32 || xSplit == 9) {
				lineOut[splitpos - 1] = '=';
				lineOut[splitpos++] = (byte) hexUpperDigits[(xSplit >> 4) & 0xf];
				lineOut[splitpos++] = (byte) hexUpperDigits[xSplit & 0xf];
			} // if
		} else {
			// An empty line is written as CRLF alone.
			splitpos = 0;
		} // if
		
		lineOut[splitpos++] = '\r';
		lineOut[splitpos++] = '\n';
		outputStream.write(lineOut, 0, splitpos);
		// lineOut now points at the other buffer, which holds any carried tail at its start.
		lineOut = nextLineBuffer;
		
	} // flush Quoted Printable Buffers

	//
	// encode Quoted Printable
	//
	void encodeQuotedPrintable() throws IOException, ErrorCodeException {
		
		// Reads one byte at a time; nextChar holds a lookahead byte only after a CR.
		int yChar = inputStream.read();
		// '\n' here means that no lookahead is pending.
		int nextChar = '\n';
		lineLengthCount = 0;

		while(yChar != -1) {

			// Only CRLF in the input ends an encoded line: a lone LF is escaped as "=0A", and a CR
			// followed by anything else is escaped as "=0D", with the byte read after it kept for
			// the next turn.
			if(yChar == 13 && (nextChar = inputStream.read()) == 10) {
				// end of a line read. dispatch progress
				reportProgress();
				// write out the line and read the next char.
				flushQuotedPrintableLine();
				yChar = inputStream.read();
				reportProgress();
				continue;
			} // if
			
			if(isSafeChar(yChar) == true) {
				lineOut[lineLengthCount++] = (byte) yChar;
			} else {
				// 0xE9 becomes "=E9", and '=' becomes "=3D".
				lineOut[lineLengthCount++] = '=';
				lineOut[lineLengthCount++] = (byte) hexUpperDigits[(yChar >> 4) & 0xf];
				lineOut[lineLengthCount++] = (byte) hexUpperDigits[yChar & 0xf];
			} // if
			
			// don't allow line length to be > 76
			if(lineLengthCount > 76) {
				// Called as soon as the line passes 76, so lineOut never holds more than 79
				// characters.
				flushQuotedPrintableLine();
			} // if
			
			// a CR that was not followed by LF: the char read after it is processed next
			if(nextChar == 10) {
				yChar = inputStream.read();
			} else {
				yChar = nextChar;
			}
			reportProgress();
			
			nextChar = '\n';
			
		} // while
		
		// dispatch any remaining char left in the buffer
		if(lineLengthCount > 0) {
			// A last line that did not end in CRLF is written as is, with no CRLF and no
			// trailing-space escaping.
			outputStream.write(lineOut, 0, lineLengthCount);
		} // if
		
	}// encode Quoted Printable

	//
	// decode Quoted Printable
	//
	void decodeQuotedPrintable() throws IOException, ErrorCodeException {
		// Strict decoding: malformed escapes raise ERR_PROTOCOL.
		decodeQuotedPrintableBody(false);
	}

	//
	// decode Quoted Printable Body
	//
	// if isBinhex is set, invalid sequences are written out as they are instead of failing
	void decodeQuotedPrintableBody(boolean isBinhex) throws IOException, ErrorCodeException {
		
		int inputByte;
		int nextByte;
		
		// Holds the two bytes after '='.
		byte[] buffer = new byte[2];
		
		while((inputByte = inputStream.read()) != -1) {
			reportProgress();    // progress
			if(inputByte != '=') { // is this really a coded char
				// Everything except '=' passes through unchanged, CR and LF included.
				outputStream.write(inputByte);
				continue;
			}
			
			// A '=' at the end of the data is dropped.
			if((nextByte = inputStream.read()) == -1)
				break;
			reportProgress();    // progress
			// "==" followed by CRLF
			if(nextByte == 61) {
				// Here the CRLF is dropped and the escape's two digits come from the next line, so
				// "==\r\n41" yields 'A'.
				int buflen = inputStream.read(buffer);
				reportProgress();
				
				try {
					if(buflen != 2)
						throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
					if(buffer[0] != 13 || buffer[1] != 10)
						throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
					if((nextByte = inputStream.read()) == -1)
						throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
					reportProgress();
				} catch(ErrorCodeException ndf) {
					// In binhex mode the malformed bytes are written back as read, and decoding
					// continues.
					if(isBinhex && ndf.getCode() == ERR_PROTOCOL) {
						outputStream.write(inputByte);
						outputStream.write(nextByte);
						outputStream.write(buffer, 0, buflen);
						continue;
					}
					throw ndf;
				} // try
				
			} // if
			
			buffer[0] = (byte) nextByte;
			int secondByte;
			// A single character after '=' at the end of the data is an error in both modes.
			if((secondByte = inputStream.read()) == -1) {
				throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
			} // if
			buffer[1] = (byte) secondByte;
			reportProgress();
			
			// "=" followed by CRLF is a soft line break
			if(buffer[0] == 13 && buffer[1] == 10)
				continue;
			
			// check if the bytes in buffer represent a valid hex value
			if(((buffer[0] >= 48 && buffer[0] <= 57) || (buffer[0] >= 65 && buffer[0] <= 70) || (buffer[0] >= 97 && buffer[0] <= 102))
				&& ((buffer[1] >= 48 && buffer[1] <= 57) || (buffer[1] >= 65 && buffer[1] <= 70) || (buffer[1] >= 97 && buffer[1] <= 102))) {
				
				// A hex digit's value is the character minus 87 for 'a'-'f', 55 for 'A'-'F' or 48
				// for digits: "=4f" gives 0x40 | 0x0F.
				byte x0 = (byte) (((buffer[0] - (buffer[0] > 96 ? 87 : (buffer[0] > 64 ? 55 : 48))) << 4) & 0xf0);
				byte x1 = (byte) ((buffer[1] - (buffer[1] > 96 ? 87 : (buffer[1] > 64 ? 55 : 48))) & 0xf);
				
				outputStream.write(x0 | x1);
				continue;
			}
			
			// Any other pair, such as "=ZZ", is an error except in binhex mode, where '=' and both
			// bytes are written back.
			if(isBinhex == false) {
				throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error.");
			}
			outputStream.write(CodecUtil.latin1ToBytes("="));
			outputStream.write(buffer);
			
		} // while

	} // decode Quoted Printable Body

	//
	// compute Digest
	//
	void computeDigest(String hashAlg) throws ErrorCodeException {
		
		try {
			
			// Unknown names throw, and the catch below wraps every exception, I/O included, in
			// ErrorCodeException.
			MessageDigest hashAlgObj = MessageDigest.getInstance(hashAlg);
			
			// read data from the inputstream and feed it to the algorithm
			byte[] buffer = new byte[2048];
			int bytes_read;
			
			while((bytes_read = inputStream.read(buffer)) != -1) {
				reportProgress();    // progress
				hashAlgObj.update(buffer, 0, bytes_read);
			} // while
			
			// compute the hash value and write it to the output
			byte[] digest = hashAlgObj.digest();
			
			// Hex doubles the length: MD5 gives 32 characters, SHA-1 40 and SHA-256 64, instead of
			// 16, 20 or 32 raw bytes.
			if(encodeHash == true) {
				outputStream.write(hexEncode(digest, upperCaseHex));
			} else {
				outputStream.write(digest);
			}

		} catch(Exception e) {
			throw new ErrorCodeException(e);
		} // try
		
	} // compute Digest

	//
	// upper Case Hex
	//
	public void setUpperCaseHex(boolean value) {
		// clearState does not reset this setting.
		upperCaseHex = value;
	}
	
	//
	// encode Hex
	//
	private void encodeHex() throws ErrorCodeException {
		try {
			// The output buffer is twice the input size, so a full chunk always fits.
			byte[] ch_in = new byte[4096];
			byte[] ch_out = new byte[ch_in.length * 2];
			int bytes_read;
			
			while((bytes_read = inputStream.read(ch_in, 0, ch_in.length)) > 0) {
				// progress
				reportProgress();
				// Each byte becomes two characters: 0xAB gives "ab" by default.
				int encodedLength = hexEncodeInto(ch_in, 0, ch_out, 0, bytes_read, upperCaseHex);
				outputStream.write(ch_out, 0, encodedLength);
			} // while
		} catch(Exception eool) {
			throw new ErrorCodeException(eool);
		} // try
	}// encode Hex

	//
	// hex Encode
	//
	public static byte[] hexEncode(byte[] data, boolean upperCase) {
		// Encodes the whole array; see hexEncodeRange.
		return hexEncodeRange(data, 0, data.length, upperCase);
	}
	
	public static byte[] hexEncodeRange(byte[] data, int offset, int len, boolean upperCase) {
		// A length running past the end of the array is cut to that end.
		if(offset + len > data.length) {
			len = data.length - offset;
		} // if
		byte[] out = new byte[len * 2];
		hexEncodeInto(data, offset, out, 0, len, upperCase);
		return out;
	}// hex Encode
	
	//
	// hex Encode Into
	//
	public static int hexEncodeInto(byte[] data, int offset, byte[] out, int outOffset, int len, boolean upperCase) {
		// len is cut first to the source and then to the room left in out, so neither array is
		// overrun; 5 bytes of room give len 2 and 4 characters written.
		if(offset + len > data.length) {
			len = data.length - offset;
		} // if
		if(outOffset + len * 2 > out.length) {
			len = (out.length - outOffset) / 2;
		} // if
		char[] digits = upperCase ? hexUpperDigits : hexLowerDigits;
		for(int stop = offset + len, idx = offset; idx < stop; idx++) {
			byte b = data[idx];
			// (b >> 4) & 0xf gives the high nibble even for negative bytes: -1 gives "ff".
			out[outOffset++] = (byte) digits[(b >> 4) & 0xf];
			out[outOffset++] = (byte) digits[b & 0xf];
		} // for
		return len * 2;
	}// hex Encode Into

	//
	// decode Hex
	//
	private void decodeHex() throws ErrorCodeException {
		// Passes this object so that the static decoder can report progress.
		hexDecodeStream(inputStream, outputStream, this);
	}// decode Hex

	//
	// hex Decode
	//
	public static byte[] hexDecodeBytes(byte[] data) {
		// Decodes the whole array; see hexDecodeRange.
		return hexDecodeRange(data, 0, data.length);
	}
	
	public static byte[] hexDecodeRange(byte[] data, int offset, int length) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads only the given range and reports no progress; decoding errors arrive as
		// ErrorCodeException.
		ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, length);
		try {
			hexDecodeStream(bais, baos, null);
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (IOException ioe) {
				// do nothing
			} // try
		} // try finally
		
	}// hex Decode
	
	//
	// hex Decode Stream
	//
	public static void hexDecodeStream(InputStream inputStream, OutputStream outputStream, TextCodec2 textCodec) {
		
		try {
			
			// Each read must return an even count; an odd count, even from a read that split a
			// digit pair, ends with "Invalid HEX-encoded data".
			byte[] buffer = new byte[4096];
			byte[] out = new byte[buffer.length / 2];
			int bytes_read;
			
			while((bytes_read = inputStream.read(buffer)) > 0) {
				if(bytes_read % 2 != 0) {
					throw new ErrorCodeException(ERR_PROTOCOL, "Invalid HEX-encoded data.");
				}
				// progress
				if(textCodec != null) {
					// Only set when called through decodeHex.
					textCodec.reportProgress();
				}
				outputStream.write(out, 0, hexDecodeInto(buffer, 0, out, 0, bytes_read));
			} // while
			
		} catch(Exception e) {
			throw new ErrorCodeException(e);
		} // try
		
	} // hex Decode Stream
	
	//
	// hex Decode Into
	//
	private static int hexDecodeInto(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
		// Turns len characters into len / 2 bytes, two characters per byte, and returns the byte
		// count.
		int i = 0;
		int srcIdx, destIdx = 0;
		while(i < len) {
			srcIdx = srcOffset + i;
			destIdx = destOffset + (i >>> 1);
			byte b = src[srcIdx];
			// Uses the same digit arithmetic as the quoted-printable decoder: '4' gives 4 << 4,
			// and 'f' gives 15.
			dest[destIdx] = (byte) ((b - (b > 96 ? 87 : (b > 64 ? 55 : 48))) << 4 & 0xf0);
			b = src[srcIdx + 1];
			dest[destIdx] |= (byte) (b - (b > 96 ? 87 : (b > 64 ? 55 : 48)) & 0xf);
			i += 2;
		} // while
		return i >>> 1;
	} // hex Decode Into
	
	//
	// hex Decode Byte
	//
	public static byte hexDecodeByte(byte[] src, int offset) {
		// Decodes the two characters at offset: "ff" gives -1 as a byte.
		byte[] dest = new byte[1];
		hexDecodeInto(src, offset, dest, 0, 2);
		return dest[0];
	}// hex Decode Byte

	//
	// decode Xml
	//
	private void decodeXml() throws IOException, ErrorCodeException {
		
		// Buffers the whole input, reads it as Latin-1, replaces entities and writes the result as
		// UTF-8, so an input byte 0xE9 comes out as two bytes.
		String entity;
		boolean inentity = false;
		ByteBuilder2 encodedString = new ByteBuilder2();
		StringBuffer xml = new StringBuffer();
		StringBuffer tmpentity = new StringBuffer();
		int bytes_read;
		byte[] b = new byte[1000];
		
		while((bytes_read = inputStream.read(b)) != -1) {
			// dispatch progress
			reportProgress();
			encodedString.appendRange(b, 0, bytes_read);
		} // while
		
		entity = CodecUtil.bytesToLatin1(encodedString.toByteArray());
		
		for(int i = 0; i < entity.length(); i++) {
			
			char c = entity.charAt(i);
			
			// Characters after '&' are collected until ';'.
			if(inentity) {
				if(c == ';') {
					String tmp = tmpentity.toString();
					if(tmp.startsWith("#")) {
						// The part after '#' is read as a decimal number; Character.toChars gives
						// two characters for code points above 0xFFFF.
						int charPoint = Integer.parseInt(tmp.substring(1));
						xml.append(Character.toChars(charPoint));
					} else {
						// Names are matched without regard to case; an unknown name such as "nbsp"
						// is dropped together with its '&' and ';'.
						if(tmp.equalsIgnoreCase("lt"))
							xml.append('<');
						else if(tmp.equalsIgnoreCase("gt"))
							xml.append('>');
						else if(tmp.equalsIgnoreCase("apos"))
							xml.append('\'');
						else if(tmp.equalsIgnoreCase("quot"))
							xml.append('"');
						else if(tmp.equalsIgnoreCase("amp"))
							xml.append('&');
						else if(tmp.equalsIgnoreCase("gt"))
							xml.append('>');
					} // if
					inentity = false;
					tmpentity.setLength(0);
				} else {
					// still in an entity -- it can be a named entity or a numeric entity
					tmpentity.append(c);
				} // if
			} else if(c == '&') {
				// The '&' itself is never copied.
				inentity = true;
			} else {
				xml.append(c);
			} // if
			
		} // for
		
		// unterminated entity
		if(tmpentity.length() > 0)
			xml.append(tmpentity.toString());

		// An unterminated entity is kept without its '&', so "a&b" gives "ab"; the result is
		// written as UTF-8.
		outputStream.write(CodecUtil.utf8ToBytes(xml.toString()));
		
	}// decode Xml

	//
	// encode Xml
	//
	private void encodeXml() throws IOException, ErrorCodeException {
		
		// Reads the whole input and decodes it as UTF-8; if that gives null, nothing is written.
		ByteBuilder2 bb = new ByteBuilder2();
		int numread;
		byte[] b = new byte[1000];
		
		while((numread = inputStream.read(b)) != -1) {
			// dispatch progress
			reportProgress();
			bb.appendRange(b, 0, numread);
		} // while
		
		String str = CodecUtil.bytesToUtf8(bb.toByteArray());
		if(str == null) {
			return;
		} // if
		StringBuffer dest = new StringBuffer(str.length());

		// characters > 127 become numeric entities
		for(int i = 0; i < str.length(); i++) {
			char currentChar = str.charAt(i);
			// Characters above 127 become decimal character references; a surrogate pair is joined
			// first, so U+1F600 becomes "&#128512;".
			if(currentChar > 127) {
				// Characters from 128 to 255, and a character from 256 up that is the last one in
				// the text, take the else branch below and are written as their own reference.
				if(currentChar >= 256 && i < str.length() - 1) {
					if(i < str.length() - 1) {
						char nextChar = str.charAt(i + 1);
						if(Character.isSurrogatePair(currentChar, nextChar)) {
							int codePoint = Character.toCodePoint(currentChar, nextChar);
							dest.append("&#" + codePoint + ";");
							// the pair was consumed
							i++;
						} else {
							dest.append("&#" + (int) currentChar + ";");
						}
					} // if
				} else {
					dest.append("&#" + (int) currentChar + ";");
				} // if
			} else if(currentChar < 32 && (currentChar == 9 || currentChar == 10 || currentChar == 13)) {
				// tab, lf, cr are allowed chars per the xml spec
				dest.append(currentChar);
			} else {
				// check whether the char is one of the "un-safe" chars
				switch(currentChar) {
					// The five markup characters become the predefined entities; control
					// characters other than tab, LF and CR reach the default branch and are copied
					// unchanged.
					case '&':
						dest.append("&amp;");
						break;
					case '<':
						dest.append("&lt;");
						break;
					case '>':
						dest.append("&gt;");
						break;
					case '"':
						dest.append("&quot;");
						break;
					case '\'':
						dest.append("&apos;");
						break;
					default:
						dest.append(currentChar);
						break;
				} // switch
			} // if
		} // for
		
		// Every character above 127 has been replaced by now, so the text written is plain ASCII.
		outputStream.write(CodecUtil.stringToBytes(dest.toString()));
		
	}// encode Xml

	//
	// decode Modified Utf 7
	//
	String decodeModifiedUtf7(String encodedString) throws IOException {
		// decodes UTF-7; in the modified form (RFC-3501) the escape character is '&' instead of '+'
		// and ',' is used instead of '/'.
		// with a null argument, the input stream is decoded into the output stream.
		
		byte[] escape = { '+', '-' }; // default to utf7
		// state 0 copies characters directly, and state 1 collects the base64 characters of an
		// escaped segment.
		byte rawByte;
		int state = 0;
		int readbyte;
		// True in stream mode, where output goes to outputStream and the returned string stays
		// empty; false when a string is passed, in which case the decoded text is returned.
		boolean readfromfile = true;
		StringBuffer ansiDecodedString = new StringBuffer();
		ByteBuilder2 utf7decodedString = new ByteBuilder2();
		ByteArrayOutputStream decodedOutputStream = new ByteArrayOutputStream();
		byte[] decodeUtf8String;
		InputStream xInputStream = inputStream;
		
		if(useModifiedUtf7)
			escape[0] = '&';
		
		// A passed string is read through a temporary stream, so no progress is reported.
		if(encodedString != null) {
			readfromfile = false;
			xInputStream = new ByteArrayInputStream(CodecUtil.stringToBytes(encodedString));
		} // if
		
		while(true) {
			if(readfromfile)
				reportProgress();
			readbyte = xInputStream.read();
			if(readbyte < 0)
				return ansiDecodedString.toString();
			// The high bit is cleared, so the input is treated as 7-bit.
			rawByte = (byte) (readbyte & 0x7f);
			// Any byte equal to the escape character starts a segment.
			if(state == 0 && rawByte == escape[0]) {
				state = 1;
				utf7decodedString.reset();
				continue;
			} else if (state != 0 && rawByte == escape[1]) {
				state = 0;
				// Only '-' ends a segment; every other byte until then, spaces included, is
				// collected as base64 data.
				if(utf7decodedString.length() == 0) {
					// escape char followed by '-' stands for the escape char itself
					if(readfromfile) {
						outputStream.write(escape[0]);
					} else {
						ansiDecodedString.append((char) (escape[0] & 0xff));
					} // if
					continue;
				} // if
				
				// pad the base64 data to a multiple of 4
				while(utf7decodedString.length() % 4 != 0) {
					// Pads with '=' (61) to a multiple of four: "AGEAYg" becomes "AGEAYg==".
					utf7decodedString.appendInt(61);
				} // while
				
				InputStream xByteStream = new ByteArrayInputStream(utf7decodedString.toByteArray());
				decodedOutputStream.reset();
				// Decodes through temporary streams, so no progress is reported there, but
				// requireBase64Chars still applies.
				decodeBase64Stream(xByteStream, decodedOutputStream, false);
				
				// the decoded data holds big-endian 16-bit chars
				decodeUtf8String = decodedOutputStream.toByteArray();
				
				StringBuffer decodedChars = new StringBuffer();
				for(int i = 0; i < decodeUtf8String.length; i += 2) {
					// Pairs of decoded bytes form big-endian UTF-16 characters: 00 61 00 62 gives
					// "ab".
					int utf8Val = ((decodeUtf8String[i] & 0xff) << 8) | (decodeUtf8String[i + 1] & 0xff);
					decodedChars.append((char) utf8Val);
				}
				
				if(readfromfile) {
					// In stream mode the characters are written through CodecUtil.stringToBytes.
					outputStream.write(CodecUtil.stringToBytes(decodedChars.toString()));
				} else {
					ansiDecodedString.append(decodedChars.toString());
				} // if
				
				continue;
			} else if(state == 0) {
				if(readfromfile) {
					outputStream.write(rawByte);
				} else {
					ansiDecodedString.append((char) (rawByte & 0xff));
				} // if
				continue;
				
			} else {
				if(useModifiedUtf7 && rawByte == ',')
					rawByte = '/';    // replace ',' with '/'
				// Segment bytes are stored as read, except that ',' is mapped back to '/' in the
				// modified form.
				utf7decodedString.appendInt(rawByte);
			}
			
		}
	}// decode Modified Utf 7

	//
	// encode Modified Utf 7
	//
	String encodeModifiedUtf7(String decodedString) throws IOException {
		// encodes UTF-7; in the modified form (RFC-3501) the escape character is '&' instead of '+',
		// ',' is used instead of '/' and chars 0x20..0x7e pass through.
		//
		// if the string is passed in as null, the input stream is encoded into the output stream.
		ByteBuilder2 encodedString = new ByteBuilder2();
		// ansiEncodedString collects the result only when a string is passed; in stream mode it
		// stays empty.
		ByteBuilder2 ansiEncodedString = new ByteBuilder2();
		String inStr;
		boolean usingStreams = false;
		int bytesRead;
		// A local buffer that hides the readBuffer field, so the uuencode window is left
		// untouched.
		byte[] readBuffer = new byte[1000];
		
		if(decodedString != null) {
			inStr = decodedString;
		} else {
			usingStreams = true;
			// read the entire dataset from the stream
			while((bytesRead = inputStream.read(readBuffer)) != -1) {
				// dispatch progress
				reportProgress();
				encodedString.appendRange(readBuffer, 0, bytesRead);
			}
			// Stream input is decoded as UTF-8; a null result returns at once with nothing
			// written.
			inStr = CodecUtil.bytesToUtf8(encodedString.toByteArray());
		}
		if(inStr == null) {
			return ansiEncodedString.toString();
		}
		
		byte[] escape = { '+', '-' }; // default
		if(useModifiedUtf7) {
			escape[0] = '&';
		}
		
		byte[] assembleBuffer = new byte[2];
		int i;
		char currentChar;
		ByteBuilder2 preEscape = new ByteBuilder2();
		
		// chars that need escaping are collected in preEscape and written out as one base64 segment
		for(i = 0; i < inStr.length(); i++) {
			currentChar = inStr.charAt(i);
			// Each UTF-16 character is split into its high byte and its low byte.
			assembleBuffer[0] = (byte) (currentChar >> 8);
			assembleBuffer[1] = (byte) inStr.charAt(i);
			// A non-zero high byte means the character lies outside Latin-1, and such a character
			// always goes into the base64 segment.
			if(assembleBuffer[0] != 0) {
				// buffer the data into the preEscape buffer
				preEscape.appendBytes(assembleBuffer);
			} else if(assembleBuffer[1] == escape[0]) {
				// the escape char itself is written as escape char followed by '-'
				if(usingStreams) {
					// Any pending segment is written before the direct character so the order is
					// kept: "+" alone gives "+-", and "&" gives "&-" in the modified form.
					outputStream.write(flushUtf7Segment(preEscape, escape));
					outputStream.write(escape);
				} else {
					ansiEncodedString.appendBytes(flushUtf7Segment(preEscape, escape));
					ansiEncodedString.appendBytes(escape);
				} // if
			} else if(useModifiedUtf7 && (assembleBuffer[1] >= 0x20 && assembleBuffer[1] <= 0x7e)) {
				// The modified form writes printable ASCII 0x20 to 0x7e directly; Latin-1
				// characters above 0x7f are negative bytes here and are escaped, so "ä" gives
				// "&AOQ-".
				if(usingStreams) {
					outputStream.write(flushUtf7Segment(preEscape, escape));
					outputStream.write(assembleBuffer[1]);
				} else {
					ansiEncodedString.appendBytes(flushUtf7Segment(preEscape, escape));
					ansiEncodedString.appendByte((byte) (assembleBuffer[1] & 0xff));
				} // if
			} else if(useModifiedUtf7 == false && ((assembleBuffer[1] >= 0x27 && assembleBuffer[1] <= 0x29) || (assembleBuffer[1] >= 0x2c && assembleBuffer[1] <= 0x3a) || assembleBuffer[1] == 0x3f || (assembleBuffer[1] >= 0x41 && assembleBuffer[1] <= 0x5a) || (assembleBuffer[1] >= 0x61 && assembleBuffer[1] <= 0x7a))) {
				// directly encoded characters
				if(usingStreams) {
					// The standard form writes letters, digits and ' ( ) , - . / : ? directly.
					outputStream.write(flushUtf7Segment(preEscape, escape));
					outputStream.write(assembleBuffer[1]);
				} else {
					ansiEncodedString.appendBytes(flushUtf7Segment(preEscape, escape));
					ansiEncodedString.appendByte((byte) (assembleBuffer[1] & 0xff));
				} // if
			} else if (useModifiedUtf7 == false && (assembleBuffer[1] == 0x20 || assembleBuffer[1] == 0x09 || assembleBuffer[1] == 0x0d || assembleBuffer[1] == 0x0a)) {
				// The standard form also passes space, tab, CR and LF unchanged.
				if(usingStreams) {
					outputStream.write(flushUtf7Segment(preEscape, escape));
					outputStream.write(assembleBuffer[1]);
				} else {
					ansiEncodedString.appendBytes(flushUtf7Segment(preEscape, escape));
					ansiEncodedString.appendByte((byte) (assembleBuffer[1] & 0xff));
				} // if
			} else {
				// anything else needs to be escaped
				preEscape.appendBytes(assembleBuffer);
			} // if
		} //for
		
		// flush whatever is left in the buffer
		if(usingStreams) {
			outputStream.write(flushUtf7Segment(preEscape, escape));    // writes out nothing if there is no data in the buffer
		} else {
			ansiEncodedString.appendBytes(flushUtf7Segment(preEscape, escape));    // writes out nothing if there is no data in the buffer
		} // if
		
		// In stream mode this is the empty builder, because all output went to outputStream.
		return ansiEncodedString.toString();
		
	}// encode Modified Utf 7

	//
	// flush Utf 7 Segment
	//
	private byte[] flushUtf7Segment(ByteBuilder2 memoryIn, byte[] escape) throws IOException {
		
		// encodes the buffered chars as an escaped base64 segment and clears the buffer.
		// returns an empty array if there is nothing buffered.
		ByteArrayInputStream inputStream1 = null;
		ByteArrayOutputStream outputStream1 = null;
		byte[] buffer = EMPTY_BYTES;
		
		// If nothing is buffered, EMPTY_BYTES is returned.
		if(memoryIn != null && memoryIn.length() > 0) {
			
			inputStream1 = new ByteArrayInputStream(memoryIn.toByteArray());
			outputStream1 = new ByteArrayOutputStream();
			
			outputStream1.write(escape[0]);
			
			// no line breaks or padding within the coded stream
			encodeBase64Stream(inputStream1, outputStream1, false, false, false);
			
			// write out the terminating escape char
			outputStream1.write(escape[1]);
			
			buffer = outputStream1.toByteArray();
			// The modified form writes ',' in place of '/' inside the segment.
			if(useModifiedUtf7) {
				for(int i = 0; i < buffer.length; i++) {
					if(buffer[i] == '/')
						buffer[i] = ',';
				}
			}
			
			// Cleared so that the next segment starts empty.
			memoryIn.reset();
			
		}
		
		return buffer;
		
	}// flush Utf 7 Segment

	//
	// compute Hmac
	//
	private void computeHmac() {
		try {
			// The output is raw bytes, whatever encodeHash says.
			Hasher hasher = new Hasher();
			hasher.setHex(false);
			
			// split the algorithm name, e.g. "SHA-256" or "SHA1-96"
			String[] travElement = CodecUtil.splitStringTrim(hmacAlgorithm, "-", true);
			
			// index of the optional output length in bits
			int absIndex = 1;
			// "SHA1-96" splits into "SHA1" and "96", and "SHA-256" into "SHA" and "256".
			if (CodecUtil.equalsIgnoreCaseStr(ALG_SHA1, travElement[0])) {
				hasher.setAlgorithm(11);
			} else if (CodecUtil.equalsIgnoreCaseStr(ALG_MD5, travElement[0])) {
				hasher.setAlgorithm(10);
			} else if (CodecUtil.equalsIgnoreCaseStr(ALG_RIPEMD160, travElement[0])) {
				hasher.setAlgorithm(16);
			} else if (CodecUtil.equalsIgnoreCaseStr(ALG_SHA, travElement[0]) && travElement.length >= 2) {
				// For "SHA-size" names the optional bit count is the third part, as in
				// "SHA-256-128".
				absIndex = 2;
				if (CodecUtil.equalsIgnoreCaseStr("224", travElement[1])) {
					hasher.setAlgorithm(12);
				} else if (CodecUtil.equalsIgnoreCaseStr("256", travElement[1])) {
					hasher.setAlgorithm(13);
				} else if (CodecUtil.equalsIgnoreCaseStr("384", travElement[1])) {
					hasher.setAlgorithm(14);
				} else if (CodecUtil.equalsIgnoreCaseStr("512", travElement[1])) {
					hasher.setAlgorithm(15);
				} else {
					// Unknown sizes, and "SHA" without a size, end in the not-supported error.
					hasher = null;
				}
			} else {
				hasher = null;
			}
			// hasher is null only for an unmatched name.
			if(hasher == null) {
				throw new ErrorCodeException(ERR_NOT_SUPPORTED, "HMAC algorithm \"" + travElement[0] + "\" is not supported.");
			} // if 

			hasher.setKey(hmacKey);
			// read data from the inputstream and update the hasher with that data
			hasher.updateStream(inputStream);
			
			// close the digest and retrieve the hash
			hasher.reset();
			byte[] hashValue = hasher.getDigest();
			
			int keepSize = hashValue.length;
			
			// A bit count cuts the output to count / 8 bytes: "SHA1-96" keeps 12 of 20; a count
			// above the digest size keeps the whole digest.
			if(travElement.length > absIndex) {
				keepSize = Math.min(keepSize, Integer.parseInt(travElement[absIndex]) / 8);
			}
			
			outputStream.write(hashValue, 0, keepSize);
		} catch(Exception ndf) {
			// Every failure here, including the not-supported error above and a non-numeric bit
			// count, is reported as ERR_NOT_SUPPORTED with the original message.
			throw new ErrorCodeException(ERR_NOT_SUPPORTED, ErrorCodeException.messageOf(ndf));
		} // try
		
	}// compute Hmac
	
	//
	// build Yenc Begin Header
	//
	private String buildYencBeginHeader(int partnum, int linelen, long size, String filename) {
		
		// Gives, for example, "=ybegin line=128 size=1000 name=a.bin"; a part number above 0
		// inserts " part=N", and size is always the size of the whole file.
		StringBuffer stringBuilder = new StringBuffer("=ybegin");
		if (partnum > 0) {
			stringBuilder.append(" part=" + partnum);
		}
		stringBuilder.append(" line=" + linelen);
		stringBuilder.append(" size=" + size);
		if (filename.length() > 0) {
			stringBuilder.append(" name=" + filename);
		} // if
		
		return stringBuilder.toString();
		
	}// build Yenc Begin Header

	//
	// build Yenc End Trailer
	//
	private String buildYencEndTrailer(long bytessize, Crc322 crc32) {
		
		// The crc32 field appears only when a CRC was computed, that is, when crcMode is not 0.
		String returnstr = "=yend size=" + bytessize;
		if (crc32 != null) {
			returnstr += " crc32=" + CodecUtil.longToHexFlag(crc32.getValue(), 4, upperCaseHex);
		} // if
		return returnstr;
		
	}// build Yenc End Trailer

	//
	// build Yenc Part Header
	//
	private String buildYencPartHeader(long beginOffset, long partSize) {
		// Offsets are 1-based and inclusive: offset 0 and size 500 give "begin=1 end=500".
		return "=ypart begin=" + (beginOffset + 1) + " end=" + (beginOffset + partSize);
	}// build Yenc Part Header

	//
	// build Yenc Part Trailer
	//
	private String buildYencPartTrailer(long partnum, long partsize, Crc322 partCrc, Crc322 crc32) {
		
		// pcrc32 is always present; crc32 appears only on the last part.
		String returnStr = "=yend size=" + partsize + " part=" + partnum + " pcrc32=" + CodecUtil.longToHexFlag(partCrc.getValue(), 4, upperCaseHex);
		if (crc32 != null) {
			returnStr += " crc32=" + CodecUtil.longToHexFlag(crc32.getValue(), 4, upperCaseHex);
		} // if
		
		return returnStr;
		
	}// build Yenc Part Trailer

	//
	// encode Yenc Body
	//
	private void encodeYencBody(long partsize, Crc322 partCrc, Crc322 totalCrc) throws Exception {
		
		// One extra byte because an escape adds two characters and the length check runs after
		// both are stored, so a line can run to yencLineLength + 1.
		byte[] outputbuffer = new byte[yencLineLength + 1];
		int currentcharcount = 0;
		
		int tempchar;
		byte outputchar;
		
		// Reads exactly partsize bytes.
		while(partsize > 0) {
			
			// read a char
			tempchar = inputStream.read();
			// dispatch progress
			reportProgress();
			
			// the data ended before the expected end of the part
			if(tempchar == -1) {
				// A plain Exception, which encodeYenc wraps into ErrorCodeException.
				throw new Exception();
			} // if
			
			// update the CRC32 if necessary
			if(partCrc != null) {
				// The CRCs cover the raw bytes, before encoding.
				partCrc.update(tempchar);
			} // if
			if(totalCrc != null) {
				totalCrc.update(tempchar);
			} // if

			// encode and output
			outputchar = (byte) (tempchar + 42);
			
			// NUL, LF, CR and '=' are written as '=' followed by the value plus 64: an encoded
			// value of 0 becomes "=@", and 13 becomes "=M".
			if (outputchar == 0 || outputchar == 10 || outputchar == 13 || outputchar == '=') {
				// escape char needed
				outputbuffer[currentcharcount++] = '=';
				outputchar += 64;
			} // if
			
			outputbuffer[currentcharcount++] = outputchar;
			
			// Lines end with CRLF.
			if(currentcharcount >= yencLineLength) {
				outputStream.write(outputbuffer, 0, currentcharcount);
				outputStream.write(CRLF_BYTES);
				currentcharcount = 0;
			} // if
			
			partsize -= 1;
			
		} // while partsize > 0
		
		// last line
		if (currentcharcount > 0) {
			outputStream.write(outputbuffer, 0, currentcharcount);
			outputStream.write(CRLF_BYTES);
		} // if
		
	}// encode Yenc Body

	//
	// encode Yenc
	//
	void encodeYenc() throws ErrorCodeException {
		try {
			// One available() call fixes both the size written in the headers and the number of
			// bytes encoded; bytes beyond that count are not read.
			long totalBytesSize = inputStream.available();
			Crc322 totalCRC32 = null;
			
			// crcMode 0 leaves the total CRC out.
			if (crcMode != 0) {
				totalCRC32 = new Crc322();
			} // if
			
			// split into several parts only if a split size is set and exceeded
			if (totalBytesSize <= splitSize || splitSize <= 0) {
				
				// single part operation. the part header is disabled in this mode.
				String begin = buildYencBeginHeader(0, yencLineLength, totalBytesSize, fileName) + "\r\n";
				// Single part when the size fits within splitSize or splitSize is 0: a begin line
				// without a part number, then the body, then the end trailer with no final CRLF.
				outputStream.write(CodecUtil.utf8ToBytes(begin));
				
				encodeYencBody(totalBytesSize, null, totalCRC32);
				
				String end = buildYencEndTrailer(totalBytesSize, totalCRC32);
				
				outputStream.write(CodecUtil.utf8ToBytes(end));
				
			} else {
				
				Crc322 partCRC32;
				
				long offset = 0;
				int partnumber = 1;
				long partsize;
				
				// With 2500 bytes and a splitSize of 1000, the parts hold 1000, 1000 and 500
				// bytes, covering 1-1000, 1001-2000 and 2001-2500, and are numbered 1 to 3.
				while(offset < totalBytesSize) {
					
					// A fresh per-part CRC, while the total CRC keeps running across parts.
					partCRC32 = new Crc322();    // per part crc32 of the body
					
					String begin = buildYencBeginHeader(partnumber, yencLineLength, totalBytesSize, fileName) + "\r\n";
					outputStream.write(CodecUtil.utf8ToBytes(begin));
					
					// The last part takes whatever remains.
					partsize = (offset + splitSize > totalBytesSize) ? totalBytesSize - offset : splitSize;

					String part = buildYencPartHeader(offset, partsize) + "\r\n";
					outputStream.write(CodecUtil.utf8ToBytes(part));

					encodeYencBody(partsize, partCRC32, totalCRC32);
					
					// for the last part, append the totalCRC32 value
					String partTrailer = buildYencPartTrailer(partnumber, partsize, partCRC32, offset + partsize == totalBytesSize ? totalCRC32 : null) + "\r\n";
					outputStream.write(CodecUtil.utf8ToBytes(partTrailer));
					
					// set the offset to the next position and increase the part number
					offset += partsize;
					partnumber += 1;
					
				} // while offset < totalBytesSize
				
			} // if
			
		} catch(Exception ndf) {
			// Any failure, including a source shorter than announced, leaves as
			// ErrorCodeException.
			throw new ErrorCodeException(ndf);
		} // try
		
	} // encode Yenc

	//
	// expect Prefix
	//
	private void expectPrefix(String infoLine, String prefix) throws ErrorCodeException {
		// A missing prefix is a protocol error that names it.
		if(infoLine.startsWith(prefix) == false)
			throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error. " + prefix + " not found.");
	}// expect Prefix

	//
	// parse Trailer Value
	//
	private int parseTrailerValue(String infoLine, String name) throws ErrorCodeException {
		// parses the hex value following the setting name (eg. " crc32=")
		int idx = infoLine.indexOf(name);
		// The value ends at the next space, else at the next tab, else at the end of the line:
		// "=yend size=10 crc32=1a2b3c4d" gives 0x1a2b3c4d.
		if(idx != -1) {
			int idx2;
			try {
				idx2 = infoLine.indexOf(" ", idx + name.length());
				if(idx2 == -1)
					idx2 = infoLine.indexOf("\t", idx + name.length());
				if(idx2 == -1)
					idx2 = infoLine.length();
				// Cast to int so that it compares with the low 32 bits of the CRC.
				return (int) CodecUtil.parseHexLong(infoLine.substring(idx + name.length(), idx2));
			} catch(Exception ndf) {
				throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error. Trailer line contains an invalid " + name + " value.");
			} // try
		} // if
		// A missing field is an error; decodeYenc relies on this to tell whether a trailer carries
		// a CRC.
		throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error. Trailer line does not contain a " + name + " value.");
	}// parse Trailer Value

	//
	// verify Crc
	//
	private void verifyCrc(String infoLine, String crcSetting, Crc322 crc32) throws ErrorCodeException {
		
		// Callers pass names with a leading space, so " crc32=" does not match inside " pcrc32=".
		if(parseTrailerValue(infoLine, crcSetting) != (int) crc32.getValue())
			throw new ErrorCodeException(ERR_PROTOCOL, "Protocol error. Failed CRC32 verification.");
		
	}// verify Crc

	//
	// decode Yenc Bytes
	//
	private void decodeYencBytes(byte[] src, int len, Crc322 partCrc, Crc322 totalCrc) throws ErrorCodeException {
		
		// Decodes one data line: each byte minus 42, or for '=' the next byte minus 64 and then
		// minus 42.
		int databytes = len;
		int idx = 0;
		int tmpchar = 0;
		
		while (idx < databytes) {
			// escape?
			if (src[idx] == '=') {
				++idx;
				// "=@" gives 64 - 64 - 42 = -42, which write() stores as 214.
				tmpchar = src[idx] - 64;
			} else {
				tmpchar = src[idx];
			} // if
			try {
				
				tmpchar -= 42;
				
				// write(int) keeps the low 8 bits, so negative results wrap into the range 0 to
				// 255.
				outputStream.write(tmpchar);
				// compute the crc32
				partCrc.update(tmpchar);
				// totalCrc is null when crcMode is 0; partCrc, updated just above, is always
				// supplied by decodeYenc.
				if(totalCrc != null) {
					totalCrc.update(tmpchar);
				} // if
				
			} catch(Exception e) {
				throw new ErrorCodeException(e);
			} // try
			++idx;
		} // while
		
	}// decode Yenc Bytes

	//
	// decode Yenc
	//
	void decodeYenc() throws ErrorCodeException {
		
		// Line-based decoder: each CR or LF ends a line, which is then handled according to the
		// phase, and the end of input triggers the final CRC check.
		int phase = YENC_PHASE_BEGIN;
		int newchar;
		// Holds one line, collected here byte by byte.
		byte[] buffer = new byte[4096];    // buffer for the current line
		int bufferlen = 0;
		String currentLine = null;
		// Kept for the end-of-input check when the data ends with a line break after the last
		// "=yend" line.
		String trailer = "";    // the last "=yend" line read
		
		// The part CRC is computed in every crcMode, because pcrc32 is always checked.
		Crc322 partCRC32 = new Crc322(); // per part crc32 of the body
		Crc322 totalCRC32 = null;
		
		if (crcMode != 0) {
			totalCRC32 = new Crc322();
		}
		
		while (true) {
			
			try {
				newchar = inputStream.read();
				// dispatch progress
				reportProgress();
			} catch(IOException xcp) {
				throw new ErrorCodeException(xcp);
			} // try
			
			if(newchar == -1) {
				
				// the last line holds the trailer; after a final line break, the last "=yend" line does
				currentLine = bufferlen > 0 ? CodecUtil.bytesToLatin1Range(buffer, 0, bufferlen) : trailer;
				
				// crcMode 0 skips the final check, 1 checks only when the trailer has a crc32
				// field, and any other value always checks and fails when the field is missing.
				switch(crcMode) {
					case 0:
						// do not check the CRC
						return;
					case 1:
						// check the CRC only if the trailer contains one
						try {
							// break leaves the switch and goes on to the verification below.
							parseTrailerValue(currentLine, " crc32=");
							break;
						} catch(Exception ndf) {
							return;
						} // try
					default:
						break;
				} // switch
				
				verifyCrc(currentLine, " crc32=", totalCRC32);
				return;
				
			} else if (newchar == '\r' || newchar == '\n') {
				
				// skip empty lines
				if(bufferlen == 0)
					continue;
				
				// Latin-1 keeps string offsets equal to byte offsets.
				currentLine = CodecUtil.bytesToLatin1Range(buffer, 0, bufferlen);
				
				switch(phase) {
					
					case YENC_PHASE_BEGIN: {
						// After an "=yend", every further non-empty line must start a new part, so
						// trailing text after the last part is a protocol error.
						expectPrefix(currentLine, "=ybegin ");
						
						// the name runs to the end of the line
						int idx = currentLine.indexOf(" name=");
						// The name runs to the end of the line, spaces included: "name=my
						// file.bin" gives "my file.bin".
						fileName = (idx == -1 ? "" : currentLine.substring(idx + 6));
						
						// a "part=" setting announces a "=ypart" line
						phase = (currentLine.indexOf(" part=") != -1 ? YENC_PHASE_PART : YENC_PHASE_DATA);
						break;
					}
						
					case YENC_PHASE_PART:
						// A part header must follow the begin line.
						expectPrefix(currentLine, "=ypart ");
						phase = YENC_PHASE_DATA;
						break;
						
					case YENC_PHASE_DATA:
						// In the data phase, a line starting with "=yend " closes the part, and
						// every other line is data.
						if(currentLine.startsWith("=yend ")) {
							
							// check the crc of this part
							if(currentLine.indexOf(" part=") != -1)
								verifyCrc(currentLine, " pcrc32=", partCRC32);
							// The last trailer is remembered for the final check.
							trailer = currentLine;
							
							// A new part CRC for the next part, while the total CRC continues.
							partCRC32 = new Crc322();
							
							// expect the next "=ybegin" line
							phase = YENC_PHASE_BEGIN;
							
						} else {
							
							// regular data line
							decodeYencBytes(buffer, bufferlen, partCRC32, totalCRC32);
							
						} // if
						break;
						
					default:
						break;
				} // switch
				
				// The line has been handled; collecting the next one starts here.
				bufferlen = 0;
				
			} else {
				
				// a regular character (not a newline character). store it in the buffer
				buffer[bufferlen++] = (byte) newchar;
				
			} // if
			
		} // while
		
	}// decode Yenc

	//
	// Notify Progress
	//
	public void notifyProgress(int percentDone) {
		// Sends the percent to the listener's onStatusCode; without a listener nothing happens.
		if (progressListener != null) {
			progressListener.onStatusCode(percentDone);
		} // if
	}// Notify Progress

	//
	// Warnings go to the listener's status text, with their code.
	//
	private void fireWarning(int code, String message) {
		if (progressListener != null) {
			progressListener.onStatusText(code, message);
		} // if
	}// fire Warning

}// TextCodec2
