/*
 * Holds the fields of a virtual-file command and moves them between object and wire form.
 * parseHeader reads the layout that writeHeader emits after a leading E, and parseReason reads the
 * one that writeReason emits after a leading N. Both parsers first reset every field through
 * initialize and then read fixed-offset Latin-1 fields. In version 3, both writers append a
 * two-byte length with user data, then a two-byte length with signature bytes, and they may
 * produce that signature by signing toBytes.
 */
package WelveVex;

class VirtualFileHeader {
	private String virtualFileName;
	private String fileDate;
	private String fileTime;
	private String reserved;
	private String destination;
	private String originator;
	private byte[] userDataBytes;
	private byte[] reasonBytes;
	private String creator;
	private String reasonText;
	/**
	 * 0 means unset: setReasonCodeIfUnset overwrites only 0, and toBytes writes the creator only
	 * for a nonzero code.
	 */
	private int reasonCode;
	private boolean hasCreator;

	public VirtualFileHeader() {
		initialize();
	}

	/**
	 * Resets every field to its empty default, so a parse keeps nothing from an earlier one;
	 * hasCreator starts true.
	 */
	private void initialize() {
		virtualFileName = "";
		fileDate = "";
		fileTime = "";
		reserved = "";
		destination = "";
		originator = "";
		userDataBytes = new byte[0];
		reasonBytes = new byte[0];
		creator = "";
		reasonText = "";
		reasonCode = 0;
		hasCreator = true;
	}

	public String getVirtualFileName() {
		return virtualFileName;
	}

	public String formatDateTime(String format) {
		return VirtualFileRecord.formatDateTime(this.fileDate, this.fileTime, format);
	}

	public String getDestination() {
		return destination;
	}

	public String getOriginator() {
		return originator;
	}

	public byte[] getUserData() {
		return userDataBytes;
	}

	public String getUserDataString() {
		if (userDataBytes.length == 0)
			return "";
		else
			return StringUtil.encodeBase64String(userDataBytes);
	}

	public byte[] getReasonBytes() {
		return reasonBytes;
	}

	public String getReasonString() {
		if (reasonBytes.length == 0)
			return "";
		else
			return StringUtil.encodeBase64String(reasonBytes);
	}

	public String getCreator() {
		return creator;
	}

	public String getReasonText() {
		return reasonText;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public boolean hasCreatorFlag() {
		return hasCreator;
	}

	public void setVirtualFileName(String virtualFileName) {
		this.virtualFileName = virtualFileName;
	}

	public void setDateTime(String dateTime, int formatVersion) {
		// Splits by position: from version 2 the first 8 characters are the date, below it the
		// first 6, and the rest is the time. An 18-character string in version 2 gives 8 and 10,
		// matching the field widths, while a string shorter than the date width makes substring
		// throw StringIndexOutOfBoundsException.
		String s = VirtualFileRecord.normalizeDateTime(dateTime, formatVersion);
		if (formatVersion >= 2) {
			this.fileDate = s.substring(0, 8);
			this.fileTime = s.substring(8);
		} else {
			this.fileDate = s.substring(0, 6);
			this.fileTime = s.substring(6);
		}
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public void setUserData(String userData) {
		if (userData == null || userData.length() == 0)
			userDataBytes = new byte[0];
		userDataBytes = StringUtil.decodeBase64Latin1(userData);
	}

	public void setReasonBytes(String reasonBytes) {
		if (reasonBytes == null || reasonBytes.length() == 0)
			this.reasonBytes = new byte[0];
		this.reasonBytes = StringUtil.decodeBase64Latin1(reasonBytes);
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setReasonTextIfEmpty(String reasonText) {
		if (this.reasonText == null || this.reasonText.length() == 0)
			this.reasonText = reasonText;
	}

	public void setReasonText(String reasonText) {
		this.reasonText = reasonText;
	}

	public void setReasonCodeIfUnset(int reasonCode) {
		if (this.reasonCode == 0)
			this.reasonCode = reasonCode;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setHasCreator(boolean value) {
		hasCreator = value;
	}

	/**
	 * Builds the bytes that the writers sign: padded name, date, time, destination and originator,
	 * the creator only when reasonCode is nonzero and hasCreator is set, then the raw user data.
	 * It adds no command letter, reserved fields or length prefixes. Version 2 with code 0 and 20
	 * user bytes gives 26+8+10+25+25+20 = 114 bytes.
	 */
	public byte[] toBytes(int formatVersion) {
		OftpCommandBuilder writer = new OftpCommandBuilder(false);
		writer.writePaddedString(virtualFileName, 26, "Virtual File Name");
		if (formatVersion >= 2) {
			writer.writePaddedString(fileDate, 8, "Virtual File Date");
			writer.writePaddedString(fileTime, 10, "Virtual File Time");
		} else {
			writer.writePaddedString(fileDate, 6, "Virtual File Date");
			writer.writePaddedString(fileTime, 6, "Virtual File Time");
		}
		writer.writePaddedString(destination, 25, "Destination");
		writer.writePaddedString(originator, 25, "Originator");
		if (reasonCode != 0 && hasCreator)
			writer.writePaddedString(creator, 25, "Creator");
		writer.writeBytes(userDataBytes);
		return writer.toByteArray();
	}

	public void parseHeader(byte[] data, int offset, int formatVersion) {
		initialize();

		// Byte 0 is the command letter, so the name starts at offset+1. The reserved padding
		// before the date is skipped: nine bytes below version 2, three from version 2 on, and
		// both layouts end the time at offset+48.
		virtualFileName = StringUtil.bytesToLatin1StringRange(data, offset + 1, 26).trim();
		if (formatVersion < 2) {
			fileDate = StringUtil.bytesToLatin1StringRange(data, offset + 36, 6);
			fileTime = StringUtil.bytesToLatin1StringRange(data, offset + 42, 6);
		} else {
			fileDate = StringUtil.bytesToLatin1StringRange(data, offset + 30, 8);
			fileTime = StringUtil.bytesToLatin1StringRange(data, offset + 38, 10);
		}
		reserved = StringUtil.bytesToLatin1StringRange(data, offset + 48, 8).trim();
		destination = StringUtil.bytesToLatin1StringRange(data, offset + 56, 25).trim();
		originator = StringUtil.bytesToLatin1StringRange(data, offset + 81, 25).trim();

		// The first length pair sits at offset+106 and +107. With 20 user data bytes, those bytes
		// span +108 to +127, offset moves to +128, and the signature length pair is read there.
		if (formatVersion == 3 && data[offset + 107] != 0) {
			// Read the user data.
			int userDataSize = OftpCommandBuilder.toUnsignedShort(data[offset + 106], data[offset + 107]);
			userDataBytes = StringUtil.copySlice(data, offset + 108, userDataSize);
			offset += 108 + userDataSize;
			// Read the reason data.
			int reasonDataSize = OftpCommandBuilder.toUnsignedShort(data[offset], data[offset + 1]);
			reasonBytes = StringUtil.copySlice(data, offset + 2, reasonDataSize);
		}
	}

	public void parseReason(byte[] data, int offset, int formatVersion) {
		initialize();

		// The offsets here do not depend on formatVersion: six reserved bytes follow the name, an
		// 8-character date starts at 33 and a 10-character time at 41.
		virtualFileName = StringUtil.bytesToLatin1StringRange(data, offset + 1, 26).trim();
		fileDate = StringUtil.bytesToLatin1StringRange(data, offset + 33, 8);
		fileTime = StringUtil.bytesToLatin1StringRange(data, offset + 41, 10);
		destination = StringUtil.bytesToLatin1StringRange(data, offset + 51, 25).trim();
		originator = StringUtil.bytesToLatin1StringRange(data, offset + 76, 25).trim();
		creator = StringUtil.bytesToLatin1StringRange(data, offset + 101, 25).trim();
		// Integer.parseInt throws NumberFormatException if the code or length field holds any
		// non-digit, a space included.
		int reasonCode = Integer.parseInt(StringUtil.bytesToLatin1StringRange(data, offset + 126, 2));
		this.reasonCode = reasonCode;
		int reasonTextSize = Integer.parseInt(StringUtil.bytesToLatin1StringRange(data, offset + 128, 3));
		reasonText = StringUtil.bytesToLatin1StringRange(data, offset + 131, reasonTextSize);

		// The check reads the second byte of the user data length pair. With a 10-byte reason
		// text, the pair sits at offset+141 and +142 and the user data starts at +143.
		if (formatVersion == 3 && data[offset + 131 + reasonTextSize + 1] != 0) {
			// Read the user data.
			offset += 131 + reasonTextSize;
			int userDataSize = OftpCommandBuilder.toUnsignedShort(data[offset], data[offset + 1]);
			userDataBytes = StringUtil.copySlice(data, offset + 2, userDataSize);
			offset += 2 + userDataSize;
			// Read the reason data.
			int reasonDataSize = OftpCommandBuilder.toUnsignedShort(data[offset], data[offset + 1]);
			reasonBytes = StringUtil.copySlice(data, offset + 2, reasonDataSize);
		}
	}

	/**
	 * Destination and originator are swapped; the record's user data string goes into reserved,
	 * and creator, the reason fields and reasonBytes keep their values.
	 */
	public void copyFrom(VirtualFileRecord vfr) {
		virtualFileName = vfr.getVirtualFileName();
		fileDate = vfr.getFileDate();
		fileTime = vfr.getFileTime();
		reserved = vfr.getUserData();
		destination = vfr.getOriginator();
		originator = vfr.getDestination();
		userDataBytes = vfr.getData();
	}

	public void writeHeader(OftpCommandBuilder writer, int version, CertificateInfo certificate, Object writerCallback, boolean hasSignature) {
		// The fields mirror parseHeader's offsets: letter, 26-byte name, 3 reserved bytes (9 below
		// version 2), date, time, an 8-byte blank field, destination and originator, ending at
		// byte 106.
		writer.writeString("E");
		writer.writePaddedString(virtualFileName, 26, "Virtual File Name");
		if (version >= 2) {
			writer.writePaddedString("", 3, "Reserved");
			writer.writePaddedString(fileDate, 8, "Virtual File Date");
			writer.writePaddedString(fileTime, 10, "Virtual File Time");
		} else {
			writer.writePaddedString("", 9, "Reserved");
			writer.writePaddedString(fileDate, 6, "Virtual File Date");
			writer.writePaddedString(fileTime, 6, "Virtual File Time");
		}
		writer.writePaddedString("", 8, "User Data");
		writer.writePaddedString(destination, 25, "Destination");
		writer.writePaddedString(originator, 25, "Originator");
		if (version == 3) {
			// Each length is written high byte first, so 300 bytes become 0x01 then 0x2C.
			if (hasSignature) {
				byte[] userData = this.userDataBytes;
				byte[] signature = this.reasonBytes;
				writer.writeByteValue((userData.length >> 8) & 0xff);
				writer.writeByteValue(userData.length & 0xff);
				writer.writeBytes(userData);
				writer.writeByteValue((signature.length >> 8) & 0xff);
				writer.writeByteValue(signature.length & 0xff);
				writer.writeBytes(signature);
			} else if (certificate != null) {
				byte[] userData = this.userDataBytes;
				// Signs toBytes(version) without a timestamp, headers or transfer encoding, and
				// keeps the signature in reasonBytes so getReasonBytes returns what was sent.
				SmimeMessage smimeMessage = new SmimeMessage(null, writerCallback);
				smimeMessage.config("GenerateSignatureTimestamp=false");
				smimeMessage.config("IncludeHeaders=false");
				smimeMessage.config("IncludeInternalHeaders=false");
				smimeMessage.setSigningId(certificate);
				smimeMessage.setInputBytes(toBytes(version));
				smimeMessage.setUseTransferEncoding(false);
				smimeMessage.sign();
				byte[] signature = smimeMessage.getResultBytes();
				writer.writeByteValue((userData.length >> 8) & 0xff);
				writer.writeByteValue(userData.length & 0xff);
				writer.writeBytes(userData);
				writer.writeByteValue((signature.length >> 8) & 0xff);
				writer.writeByteValue(signature.length & 0xff);
				writer.writeBytes(signature);
				reasonBytes = signature;
			} else {
				// Four zero bytes stand for two empty length pairs, and both arrays are cleared to
				// match.
				writer.writeBytes(new byte[4]);
				userDataBytes = new byte[0];
				reasonBytes = new byte[0];
			}
		} else {
			userDataBytes = new byte[0];
			reasonBytes = new byte[0];
		}
	}

	public void writeReason(OftpCommandBuilder writer, int version, CertificateInfo certificate, Object writerCallback, boolean hasSignature) {
		// An empty creator falls back to the originator and a null text to an empty one before
		// either is written.
		if (creator.length() == 0)
			creator = originator;
		if (reasonText == null)
			reasonText = "";
		// The length field counts UTF-8 bytes, not characters: a 10-character text holding one
		// two-byte character gives a length of 11.
		byte[] reasonTextBytes = StringUtil.stringToUtf8Bytes(reasonText);
		writer.writeString("N");
		writer.writePaddedString(virtualFileName, 26, "Virtual File Name");
		if (version >= 2) {
			// The reserved padding is 6 bytes here against 3 in writeHeader, so the date starts at
			// byte 33, where parseReason reads it.
			writer.writePaddedString("", 6, "Reserved");
			writer.writePaddedString(fileDate, 8, "Virtual File Date");
			writer.writePaddedString(fileTime, 10, "Virtual File Time");
		} else {
			writer.writePaddedString("", 9, "Reserved");
			writer.writePaddedString(fileDate, 6, "Virtual File Date");
			writer.writePaddedString(fileTime, 6, "Virtual File Time");
		}
		writer.writePaddedString(destination, 25, "Destination");
		writer.writePaddedString(originator, 25, "Originator");
		writer.writePaddedString(creator, 25, "Creator");
		writer.writePaddedNumber(reasonCode, 2, "Reason code");
		writer.writePaddedNumber(reasonTextBytes.length, 3, "Reason text length");
		writer.writeBytes(reasonTextBytes);
		if (version == 3) {
			if (hasSignature) {
				byte[] userData = this.userDataBytes;
				byte[] signature = this.reasonBytes;
				writer.writeByteValue((userData.length >> 8) & 0xff);
				writer.writeByteValue(userData.length & 0xff);
				writer.writeBytes(userData);
				writer.writeByteValue((signature.length >> 8) & 0xff);
				writer.writeByteValue(signature.length & 0xff);
				writer.writeBytes(signature);
			} else if (certificate != null) {
				byte[] userData = this.userDataBytes;
				SmimeMessage smimeMessage = new SmimeMessage(null, writerCallback);
				smimeMessage.config("GenerateSignatureTimestamp=false");
				smimeMessage.config("IncludeHeaders=false");
				smimeMessage.config("IncludeInternalHeaders=false");
				smimeMessage.setSigningId(certificate);
				smimeMessage.setInputBytes(toBytes(version));
				smimeMessage.setUseTransferEncoding(false);
				smimeMessage.sign();
				byte[] signature = smimeMessage.getResultBytes();
				writer.writeByteValue((userData.length >> 8) & 0xff);
				writer.writeByteValue(userData.length & 0xff);
				writer.writeBytes(userData);
				writer.writeByteValue((signature.length >> 8) & 0xff);
				writer.writeByteValue(signature.length & 0xff);
				writer.writeBytes(signature);
				reasonBytes = signature;
			} else {
				writer.writeBytes(new byte[4]);
				userDataBytes = new byte[0];
				reasonBytes = new byte[0];
			}
		} else {
			userDataBytes = new byte[0];
			reasonBytes = new byte[0];
		}
	}
}
