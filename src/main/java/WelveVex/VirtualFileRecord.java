/*
 * Holds the fields of a virtual file header and converts them between a received byte buffer
 * (parseHeader), an outgoing packet (writeHeader) and file-name templates (resolveTemplate). The
 * version argument selects the layout: below 2 the date and time take 6 digits each, from 2 on 8
 * and 10. Version 3 adds sizes, security level, cipher suite, compression, enveloping, a signed
 * flag and a UTF-8 description. A hash chosen by the cipher suite is driven through initCipher,
 * updateCipher and finishCipher in that order, which leaves the digest in data. A static lock and
 * last timestamp are shared by all instances, so no two %CurrentTime% substitutions get the same
 * value.
 */
package WelveVex;

class VirtualFileRecord {

	/**
	 * Guards lastTimestamp, which holds the most recent %CurrentTime% value handed out by any
	 * instance.
	 */
	private  static Object    LOCK          = new Object();
	private  static String    lastTimestamp = "";

	private String            virtualFileName;
	/**
	 * fileDate and fileTime hold the raw digit strings, split 6/6 or 8/10 by version.
	 */
	private String            fileDate;
	private String            fileTime;
	/**
	 * formattedDate caches the getFormattedDate result, and dateFormat is the format that cache is
	 * kept for.
	 */
	private String            formattedDate;
	private String            dateFormat;
	private String            userData;
	private String            originator;
	private String            destination;
	/**
	 * A single letter, U, T, F or V; see getFileFormatIndex and setFileFormat for its numeric
	 * form.
	 */
	private String            fileFormat;
	private String            description;
	/**
	 * Empty until finishCipher stores the digest.
	 */
	private byte              data[];
	private String            signedFlag;
	private int               maxRecordSize;
	private int               fileSize;
	private int               originalFileSize;
	private int               restartPosition;
	private int               securityLevel;
	private int               cipherSuite;
	private int               compressionAlgorithm;
	private int               envelopingFormat;
	/**
	 * Null until initCipher, and reset to null by reset.
	 */
	private Hasher2           cipher;



	public VirtualFileRecord() {
		reset();
	}

	/**
	 * Sizes, positions, security level, compression and enveloping keep their values here;
	 * cipherSuite is the only int cleared.
	 */
	public void reset() {
		virtualFileName      = "";
		fileDate             = "";
		fileTime             = "";
		formattedDate        = "";
		dateFormat           = "MM/dd/yyyy HH:mm:ss";
		userData             = "";
		originator           = "";
		destination          = "";
		fileFormat           = "U";
		description          = "";
		data                 = new byte[0];
		cipher               = null;
		signedFlag			 = "";
		cipherSuite			 = 0;
	}

	public String getVirtualFileName() {
		return virtualFileName;
	}

	public String getFileDate() {
		return fileDate;
	}

	public String getFileTime() {
		return fileTime;
	}

	public String getUserData() {
		return userData;
	}

	public String getOriginator() {
		return originator;
	}

	public String getDestination() {
		return destination;
	}

	public String getDescription() {
		return description;
	}

	public String getSignedFlag() {
		return signedFlag;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * An empty digest gives "" rather than an encoding of zero bytes.
	 */
	public String getDataString() {
		if (data.length == 0)
			return "";

		return StringUtil.encodeBytes(data);
	}

	/**
	 * Matches setFileFormat: U→0, T→1, F→2, V→3; any other letter also gives 0.
	 */
	public int getFileFormatIndex() {
		if (fileFormat.equals("U"))
			return 0;
		if (fileFormat.equals("T"))
			return 1;
		if (fileFormat.equals("V"))
			return 3;
		if (fileFormat.equals("F"))
			return 2;

		return 0;
	}

	public int getMaxRecordSize() {
		return maxRecordSize;
	}

	public int getRestartPosition() {
		return restartPosition;
	}

	public int getSecurityLevel() {
		return securityLevel;
	}

	public int getCipherSuite() {
		return cipherSuite;
	}

	/**
	 * The suites come in pairs per hash (1–2, 3–4, 5–6); any other value gives "", which
	 * initCipher hands to Hasher2 unchanged.
	 */
	public String getCipherName() {
		switch(cipherSuite) {
		case 1: case 2:
			return "sha1";

		case 3: case 4:
			return "sha256";

		case 5: case 6:
			return "sha512";
		}

		return "";
	}

	public int getCompressionAlgorithm() {
		return compressionAlgorithm;
	}

	public void setVirtualFileName(String virtualFileName) {
		this.virtualFileName = virtualFileName;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSignedFlag(String signedFlag) {
		this.signedFlag = signedFlag;
	}

	/**
	 * A value outside 0–3 leaves the current format letter in place.
	 */
	public void setFileFormat(int fileFormat) {
		switch(fileFormat) {
		case 0: this.fileFormat = "U"; break;
		case 1: this.fileFormat = "T"; break;
		case 2: this.fileFormat = "F"; break;
		case 3: this.fileFormat = "V"; break;
		}
	}

	public void setMaxRecordSize(int maxRecordSize) {
		this.maxRecordSize = maxRecordSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setOriginalFileSize(int originalFileSize) {
		this.originalFileSize = originalFileSize;
	}

	public void setRestartPosition(int restartPosition) {
		this.restartPosition = restartPosition;
	}

	public void setSecurityLevel(int securityLevel) {
		this.securityLevel = securityLevel;
	}

	public void setCipherSuite(int cipherSuite) {
		this.cipherSuite = cipherSuite;
	}

	public void setCompressionAlgorithm(int compressionAlgorithm) {
		this.compressionAlgorithm = compressionAlgorithm;
	}

	public void setEnvelopingFormat(int envelopingFormat) {
		this.envelopingFormat = envelopingFormat;
	}

	/**
	 * The cache is kept only when format equals dateFormat, by default "MM/dd/yyyy HH:mm:ss"; any
	 * other format is recomputed on each call.
	 */
	public String getFormattedDate(String format) {
		if (!format.equals(dateFormat))
			formattedDate = "";

		if (formattedDate.length() == 0)
			formattedDate = formatDateTime(fileDate, fileTime, format);

		return formattedDate;
	}


	/**
	 * Keeps letters, digits and the listed punctuation, 39 being the apostrophe, so "A/B:C.txt"
	 * becomes "ABC.txt".
	 */
	public String getSanitizedFileName() {
		String sanitized = "";
		for (int i = 0; i < virtualFileName.length(); i++) {
			char c = virtualFileName.charAt(i);
			if (c == '.' || c == '_' || c == '-' || c == '%' || c == '$' || c == '#' || c == '@' || c == ',' || c == ';' || c == ' ' ||
					c == '!' || c == '^' || c == '&' || c == '(' || c == ')' || c == '+' || c == '=' || c == '`' || c == '~' ||  c == '[' || c == ']' || c == '{' || c == '}' || c == 39)
				sanitized += c;
			else if (Character.isLetterOrDigit(c))
				sanitized += c;
		}

		return sanitized;
	}

	/**
	 * Placeholders match in any case. %VirtualFileDate% and %VirtualFileDate:fmt% do not clash,
	 * because the first needs '%' where the second has ':'.
	 */
	public String resolveTemplate(String template) {
		String result = template;

		result = replaceIgnoreCase(result, "%VirtualFileName%", getSanitizedFileName());
		result = replaceIgnoreCase(result, "%VirtualFileDate%", fileDate + fileTime);
		result = replaceIgnoreCase(result, "%Originator%", sanitizePart(originator));
		result = replaceIgnoreCase(result, "%Destination%", sanitizePart(destination));
		result = replaceIgnoreCase(result, "%UserData%", sanitizePart(userData));

		// The timestamp is checked inside the lock, so two calls in the same instant cannot both
		// read the old lastTimestamp.
		if (containsIgnoreCase(result, "%CurrentTime%")) {
			String timestamp = "";
			synchronized (LOCK) {
				timestamp = currentTimestamp();
				// Reads the clock again until it differs from the last value handed out.
				while (timestamp.equals(lastTimestamp))
					timestamp = currentTimestamp();
				lastTimestamp = timestamp;
			}
			result = replaceIgnoreCase(result, "%CurrentTime%", timestamp);
		}
		if (containsIgnoreCase(result, "%GUID%"))
			result = replaceIgnoreCase(result, "%GUID%", StringUtil.randomUuid().replace("-", "").toUpperCase());

		// Only the first %VirtualFileDate:fmt% is expanded, and the format runs up to the next
		// '%'.
		String searchVal = "%VirtualFileDate:";
		if (containsIgnoreCase(result, searchVal)) {
			int start = result.toLowerCase().indexOf(searchVal.toLowerCase()) + searchVal.length();
			int end = result.indexOf("%", start);
			if (end > start && start >= searchVal.length()) {
				String format = result.substring(start, end);
				String str = formatDateTime(fileDate, fileTime, format);
				// Cuts from the start of "%VirtualFileDate:" through the closing '%' and puts the
				// formatted date in its place.
				result = result.substring(0, start - searchVal.length()) + str + result.substring(end + 1);
			}
		}

		return result;
	}

	private static String currentTimestamp() {
		return new DateTimeUtil().format("yyyyMMddHHmmssSSSS");
	}

	/**
	 * Keeps the same characters as getSanitizedFileName.
	 */
	private static String sanitizePart(String value) {
		String sanitized = "";
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The same allowed set as getSanitizedFileName, written as a string, with the
			// apostrophe as a literal.
			if (Character.isLetterOrDigit(c) || "._-%$#@,; !^&()+=`~[]{}'".indexOf(c) >= 0)
				sanitized += c;
		}
		return sanitized;
	}

	private static boolean containsIgnoreCase(String s, String s2)
	{
		if(s == null || s2 == null)
			return false;
		else
			return s.toLowerCase().contains(s2.toLowerCase());
	}

    /**
     * Returns s unchanged if any input is null or empty, or if no match is found. Otherwise it
     * copies the text between case-insensitive matches and the replacement: for "a%X%b", "%x%",
     * "1" it appends "a", then "1", sets j to 4 and appends the tail "b", giving "a1b".
     */
    private static String replaceIgnoreCase(String s, String s2, String s3)
    {
        if(s == null)
            return s;
        if(s.length() == 0)
            return s;
        if(s2 == null)
            return s;
        if(s2.length() == 0)
            return s;
        if(s3 == null)
            return s;
        String s4 = s.toLowerCase();
        String s5 = s2.toLowerCase();
        int i = s4.indexOf(s5);
        if(i < 0)
            return s;
        int j = 0;
        StringBuilder stringbuilder = new StringBuilder();
        for(; i >= 0; i = s4.indexOf(s5, j))
        {
            if(i > j)
                stringbuilder.append(s.substring(j, i));
            stringbuilder.append(s3);
            j = i + s2.length();
        }

        // Appends the text after the last match; when a match ends the string there is no tail.
        if(j > 0 && j < s.length())
            stringbuilder.append(s.substring(j));
        return stringbuilder.toString();
    }


	/**
	 * Version 2 and up format 18 digits and split them 8/10; older versions use 12 digits split
	 * 6/6.
	 */
	public void setDateTime(DateTimeUtil dateTime, int version) {
		if (version >= 2) {
			String str = null;
			str = dateTime.format("yyyyMMddHHmmssSSSS");
			fileDate = str.substring(0, 8);
			fileTime = str.substring(8);
		}
		else {
			String str = null;
			str = dateTime.format("yyMMddHHmmss");
			fileDate = str.substring(0, 6);
			fileTime = str.substring(6);
		}
	}

	/**
	 * Expects digits already in the layout of the version; a shorter string makes substring throw.
	 */
	public void setDateTime(String dateTime, int version) {
		if (version >= 2) {
			fileDate = dateTime.substring(0, 8);
			fileTime = dateTime.substring(8);
		}
		else {
			fileDate = dateTime.substring(0, 6);
			fileTime = dateTime.substring(6);
		}
	}

	/**
	 * Any failure to build the hash becomes an SqlException with code CODE_P. This call must come
	 * before updateCipher, or cipher is still null.
	 */
	public void initCipher() throws SqlException {
		try {
			cipher = new Hasher2(getCipherName());
			cipher.reset();
		} catch (Exception e) {
			throw new SqlException(OffsetConstants.CODE_P, "Unknown crypto error: " + SqlException.getMessageText(e));
		}
	}

	public void updateCipher(byte[] data) throws SqlException {
		cipher.update(data);
	}

	/**
	 * A null digest becomes an empty array, so data is never null.
	 */
	public void finishCipher() throws SqlException{
		data = cipher.digest();
		if (data == null)
			data = new byte[0];
	}

	/**
	 * certificateCommandCode returns -1 for a name it does not recognise.
	 */
	public boolean isKnownFormat() {
		return OdetteHelper.certificateCommandCode(virtualFileName) != -1;
	}

	public int getFormatIndex() {
		return OdetteHelper.certificateCommandCode(virtualFileName);
	}

	public static String formatDateTime(String fileDate, String fileTime, String format) {
		try {
			String trimmedDate = fileDate + fileTime;

			// A 12-character value, 6-digit date plus 6-digit time, becomes 18 digits: "20" before
			// it and "0000" after.
			if (trimmedDate.length() == 12)
				trimmedDate = "20" + trimmedDate + "0000";

			// The 18-digit form is already the long layout, so it is returned without parsing.
			if (isLongDateFormat(format))
				return trimmedDate;

			// Any parse or format failure, including one from a null argument, is reported as
			// SqlException 680.
			return new DateTimeUtil(DateTimeUtil.parseDateAny(trimmedDate, false)).format(format);
		}
		catch (Exception e) {
			throw new SqlException(680, "Invalid date timestamp.");
		}
	}

	/**
	 * Returns "" for null or empty input. Otherwise version 2 and up give 18 digits and older
	 * versions give 12 (yyMMddHHmmss).
	 */
	public static String normalizeDateTime(String timestamp, int version) {
		if (timestamp == null || timestamp.length() == 0)
			return "";

		DateTimeUtil dt = new DateTimeUtil(DateTimeUtil.parseDateAny(timestamp, false));
		if (version >= 2) {
			String normalized = null;
			// A value accepted by isFullTimestamp is kept as trimmed text rather than reformatted.
			if (isFullTimestamp(timestamp))
				normalized = timestamp.trim();
			else
				normalized = dt.format("yyyyMMddHHmmssSSSS");
			return normalized;
		}
		else
			return dt.format("yyMMddHHmmss");
	}

	public static boolean isFullTimestamp(String timestamp) {
		String trimmed = timestamp.trim();
		// Anything that is not exactly 18 characters after trimming is rejected before the digit
		// check and the parse.
		if (trimmed.length() != 18)
			return false;

		for (int i = 0; i < trimmed.length(); i++)
			if (!Character.isDigit(trimmed.charAt(i)))
				return false;

		String reformatted = new DateTimeUtil(DateTimeUtil.parseDateAny(trimmed, false)).format("yyyyMMddHHmmssSSSS");

		return !reformatted.equals(trimmed);
	}

	/**
	 * The SSSS and ffff spellings both mean the raw 18-digit form that formatDateTime returns
	 * unparsed.
	 */
	public static boolean isLongDateFormat(String format) {
		String ft = format.trim();
		return ft.equals("yyyyMMddHHmmssSSSS") || ft.equals("yyyyMMddHHmmssffff");
	}

	public void setDateTime2(String timestamp, int version) {
		if (version >= 2) {
			fileDate = timestamp.substring(0, 8);
			fileTime = timestamp.substring(8);
		}
		else {
			// Only the first 12 characters are used, so longer input is cut down to the 6/6
			// layout.
			String temp = timestamp.substring(0, 12);
			fileDate = temp.substring(0, 6);
			fileTime = temp.substring(6);
		}
	}


	/**
	 * offset points at the command byte, so the name starts one byte later. Integer.parseInt
	 * throws NumberFormatException on any numeric field that holds more than an optional sign and
	 * digits.
	 */
	public void parseHeader(byte[] fileBuffer, int offset, int version) {

		// Clears the previous header first, so fields that a shorter version lacks, such as
		// description, come back empty.
		reset();

		virtualFileName   = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 1, 26).trim();
		// Both layouts end at offset 48: 36+6+6 for version 1 and 30+8+10 for version 2 and up, so
		// the fields after them share offsets.
		if (version < 2) {
			fileDate          = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 36, 6);
			fileTime          = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 42, 6);
		} else {
			fileDate          = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 30, 8);
			fileTime          = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 38, 10);
		}
		userData          = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 48, 8).trim();
		destination       = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 56, 25).trim();
		originator        = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 81, 25).trim();
		fileFormat        = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 106, 1);
	    maxRecordSize	  = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 107, 5));

	    // Only version 3 reads the extended fields; versions 1 and 2 share the 7-digit size and
	    // 9-digit restart layout.
	    if (version == 3) {
			fileSize          = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 112, 13));
			originalFileSize  = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 125, 13));
			restartPosition   = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 138, 17));
			securityLevel     = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 155, 2));
			cipherSuite       = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 157, 2));
			compressionAlgorithm = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 159, 1));
			envelopingFormat  = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 160, 1));
			signedFlag        = StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 161, 1);

			// A 3-digit byte count, followed by that many UTF-8 bytes at offset 165.
			int dataLength    = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 162, 3));
			description = dataLength > 0 ? StringUtil.bytesToUtf8String(fileBuffer, offset + 165, dataLength) : "";
		}
	    else {
			fileSize          = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 112, 7));
			restartPosition   = Integer.parseInt(StringUtil.bytesToLatin1StringRange(fileBuffer, offset + 119, 9));
	    }
	}


	/**
	 * Writes the same field widths that parseHeader reads, starting with the one-character command
	 * "H".
	 */
	public void writeHeader(OftpCommandBuilder packet, int version) {
		packet.writeString("H");
		packet.writePaddedString(virtualFileName, 26, "Virtual Filename");
		// 1+26+3+8+10 and 1+26+9+6+6 both come to 48, keeping user data at the offset parseHeader
		// expects.
		if (version >= 2) {
			packet.writePaddedString("", 3, "Reserved");
			packet.writePaddedString(fileDate, 8, "Viatual File Date");
			packet.writePaddedString(fileTime, 10, "Viatual File Time");
		}
		else {
			packet.writePaddedString("", 9, "Reserved");
			packet.writePaddedString(fileDate, 6, "Viatual File Date");
			packet.writePaddedString(fileTime, 6, "Viatual File Time");
		}

		packet.writePaddedString(userData, 8, "User Data");
		packet.writePaddedString(destination, 25, "Destination");
		packet.writePaddedString(originator, 25, "Originator");
		packet.writePaddedString(fileFormat, 1, "File Format");
		packet.writePaddedNumber(maxRecordSize, 5, "Maximum Record Size");

		// Versions below 3 write the short 7/9 layout; any higher version writes the extended one.
		if (version < 3) {
			packet.writePaddedNumber(fileSize, 7, "File Size, 1K blocks");
			packet.writePaddedNumber(restartPosition, 9, "Restart Position");
		}
		else {
			packet.writePaddedNumber(fileSize, 13, "File Size, 1K blocks");
			packet.writePaddedNumber(originalFileSize, 13, "Original File Size, 1K blocks");
			packet.writePaddedNumber(restartPosition, 17, "Restart Position");
			packet.writePaddedNumber(securityLevel, 2, "Security Level");
			packet.writePaddedNumber(cipherSuite, 2, "Cipher Suite Selection");
			packet.writePaddedNumber(compressionAlgorithm, 1, "File compression algorithm");
			packet.writePaddedNumber(envelopingFormat, 1, "File enveloping format.");
			packet.writePaddedString(signedFlag, 1, "Signed EERP request.");
			// The length field counts UTF-8 bytes, not characters, so "é" counts as 2.
			byte[] descArray = StringUtil.stringToUtf8Bytes(description);
			packet.writePaddedNumber(descArray.length, 3, "Virtual File Description Length");
			packet.writeBytes(descArray);
		}
	}

}
