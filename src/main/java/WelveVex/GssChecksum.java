/*
 * Builds and checks the checksum part of a GSS token, keeping token header, wrap header,
 * confounder, checksum and an 8-byte sequence block as fields. Sending runs computeChecksum, which
 * checksums the wrap header bytes plus data and stores as confounder the cipher's verifyChecksum
 * result over checksum and sequence block; writeTo then serialises header, body, confounder and
 * checksum. Receiving parses a token in the byte-array constructor, then verifyChecksum recomputes
 * and compares the checksum and recovers the sequence block that getSequenceNumber reads.
 */
package WelveVex;

abstract class GssChecksum {
	public static final int CKSUM_MD5 = 0x00000000;
	public static final int SGN_RC4 = 0x00000100;
	public static final int SEAL_RC4 = 0x00000200;
	public static final int SEAL_UNSUPPORTED = 0x00000400;
	public static final int SEAL_FLAGS = 0x00001100;
	public static final int MASK_ALL = 0x0000FFFF;
	public static final int SEAL_NONE = 0x00000000;
	public static final int SEAL_RC4_HDR = SEAL_RC4;
	public static final int SEAL_AES_PAD = 0x00001000;

	public static final int USAGE_SIGN = 22;
	public static final int KEY_RC4 = 23;
	public static final int USAGE_SEAL = 24;
	public static final int ENC_AES = 15;
	
	public static final int CONFOUNDER_SIZE = 8;
	public static final byte[] ZERO_BLOCK = new byte[CONFOUNDER_SIZE];
    public static final int MASK_16 = 0x0000FFFF;
	public static final int HEADER_SIZE = 16;
	public GssTokenHeader header = null;
	public GssWrapTokenHeader body = null;
	public ApRepInfo params;
	public LimitState keyUsage = null;
	public int flags = 0;
	public byte[] checksum = null;
	public byte[] confounder = null;
	public byte[] sequence = null;
	private boolean initiator = true;
	/** Sequence number counter */
	protected int seqNumber;
	
	protected KerberosCipher crypto;
	/**
	 * Sending-side constructor: initiator role, cipher and starting sequence number all come from
	 * params2, and header, body, checksum and confounder stay null until computeChecksum runs.
	 */
	protected GssChecksum(int flags2, ApRepInfo params2,
			LimitState keyUsage2) {
		this.flags = flags2;
		this.keyUsage = keyUsage2;
		this.params = params2;
		this.initiator = params2.isInitiator();
		this.crypto = params2.getCipher();
		this.seqNumber  = params2.getSequenceNumber();
	}

	/**
	 * Receiving-side constructor: parses the token in order header, body, 8 confounder bytes, then
	 * a checksum whose length depends on the encryption type. The params field is set from paramsDef.
	 */
	protected GssChecksum(byte[] tc, ApRepInfo paramsDef,
			LimitState keyUsage2) throws Exception {
		this.keyUsage = keyUsage2;
		this.params = paramsDef;
		crypto = paramsDef.getCipher();
		ByteArrayRowReader2 reader = new ByteArrayRowReader2(tc);
		this.header = new GssTokenHeader(reader);

		if (!this.initiator) {
			this.keyUsage.setEnabled(false);
		}
		this.body = new GssWrapTokenHeader(reader, this.keyUsage);
		this.confounder = reader.readBytes(8);
		this.checksum = reader.readBytes(KerberosCipher.getKeySize(paramsDef.getEncryptionType()));
	}
	public void writeTo(ByteArrayBuffer buffer) throws Exception {
		// The length given to the token header is getTokenHeaderLength plus the subclass's
		// confounder length.
		GssTokenHeader tokenHeader = new GssTokenHeader(getTokenHeaderLength() + getConfounderLength());
		// The wrap header is rebuilt with type 513 on every write; confounder and checksum are
		// written as they stand, so they must already be set by computeChecksum or by the parsing
		// constructor.
		this.body = new GssWrapTokenHeader(513, this.keyUsage, this.crypto);
		tokenHeader.write(buffer);
		body.writeTo(buffer);
		buffer.write(this.confounder);
		buffer.write(this.checksum);
	}
	protected abstract int getConfounderLength();
	
	protected int getTokenHeaderLength() {
		return HEADER_SIZE + KerberosCipher.getKeySize(params.getEncryptionType());
	}
	
	public int getSequenceNumber() throws Exception {
		// Encryption type 23 reads the sequence big-endian and every other type reads it
		// little-endian, which is the reverse of the byte order computeChecksum writes it in; the
		// RC4 wrap writes the number back big-endian, so its key comes from the token's own bytes.
		int m = (params.getEncryptionType() == 23) ? ByteArrayRowReader2.getInt(sequence, 0) : ByteArrayRowReader2.intLittleEndianAt(sequence, 0);
		return m;
	}
	
	protected boolean verifyChecksum(byte[] data, byte[] encHeader, int offset, int len, byte[] confounder) throws Exception {
		byte[] computed = buildChecksumInput(data, encHeader, offset, len, confounder);
		// Throws IllegalArgumentException on any mismatch, so sequence is only set for a token
		// whose checksum matches.
		if (!KerberosCipher.arraysEqual(computed, this.checksum)) {
			throw new IllegalArgumentException("GSS Checksum verify failed.");
		}
		// The recomputed checksum and the first 8 bytes of the received confounder go into the
		// cipher's computeChecksum, and its result becomes the sequence block.
		this.sequence = crypto.computeChecksum(computed, this.confounder, 0, 8);
		int allOnes = 0xFFFFFFFF;
		// A byte 0xFF equals the int -1 held in allOnes, so this returns true only when bytes 4 to
		// 7 of the sequence block are all 0xFF; any other value returns false without throwing.
		if (sequence[4] == allOnes
			&& sequence[5] == allOnes
			&& sequence[6] == allOnes
			&& sequence[7] == allOnes) {
			return true;
		}
		return false;
	}
	
	protected void computeChecksum(byte[] data, byte[] encHeader, int offset, int len, byte[] confounder) throws Exception {
		this.keyUsage.setCount(0);
		if(!this.initiator){
		      this.keyUsage.setEnabled(false);
		}
		this.body = new GssWrapTokenHeader(513, this.keyUsage, this.crypto);
		this.checksum = buildChecksumInput(data, encHeader, offset, len, confounder);
		this.sequence = new byte[8];
	    if (this.params.getEncryptionType() == 23) {
	        ByteArrayBuffer.putIntLittleEndian(this.sequence, 0, this.seqNumber);
	      } else {
	        ByteArrayBuffer.putInt(this.sequence, 0, this.seqNumber);
	      }
	    this.confounder = this.crypto.verifyChecksum(this.checksum, this.sequence, 0, 8);
	}

	private byte[] buildChecksumInput(byte[] data, byte[] encHeader, int offset,
			int len, byte[] confounder) throws Exception {
		// Without data the wrap header bytes alone are checksummed; with data they are followed by
		// it, e.g. a 16-byte header and 20 bytes of data give a 36-byte input.
		byte[] toBeChecksummed = body.bytes;
		if (data != null) {
			toBeChecksummed = new byte[body.bytes.length + data.length];
			System.arraycopy(body.bytes, 0, toBeChecksummed, 0,
					body.bytes.length);
			System.arraycopy(data, 0, toBeChecksummed, body.bytes.length,
					data.length);
		}
		byte[] computedChecksum = calculateChecksum(body.type, toBeChecksummed,
				confounder, encHeader, offset, len, body.messageId);
		return computedChecksum;
	}

	/**
	 * Calculates the checksum of the given type over the header bytes, the
	 * data slice and the optional confounder.
	 */
	private byte[] calculateChecksum(int type, byte[] ab, byte[] confounder,
			byte[] data, int start, int len, int messageType) throws Exception {
		byte[] cKsm = null;
		switch (type) {
		case CKSUM_MD5:
			ByteArrayBuffer cKsmInput = new ByteArrayBuffer();
			cKsmInput.write(ab);
			cKsmInput.write(data, start, len);
			if (confounder != null) {
				cKsmInput.write(confounder);
			}
			cKsm = Converters.digest(cKsmInput.toByteArray());
			cKsmInput = null;
			break;
		case SEAL_RC4:
		case SEAL_UNSUPPORTED: {
			ByteArrayBuffer buffer = new ByteArrayBuffer();
			buffer.writeInt(type);
			throw new IllegalArgumentException(
					"Deprecate encrypt type. (SGN ALG ["
							+ StringUtil2.toHex(buffer.toByteArray()) + "])");
		}
		case SEAL_FLAGS:
			byte[] dataToEncrypt = null;
			int offset = 0;
			int length = len;
			// When header or confounder is present the pieces are copied into one array and the
			// HMAC reads it from offset 0; e.g. an 8-byte header, len 20 and an 8-byte confounder
			// give length 36. Otherwise the data array is used in place from start for len bytes.
			if (ab != null || confounder != null) {
				length = 
						((ab == null) ? 0 : ab.length) 
						+ len 
						+ ((confounder == null) ? 0 : confounder.length);
				dataToEncrypt = new byte[length];
				int dtep = 0;
				if (ab != null) {
					System.arraycopy(ab, 0, dataToEncrypt, 0, ab.length);
					dtep = ab.length;
				}
				System.arraycopy(data, start, dataToEncrypt, dtep, len);
				dtep += len;
				if (confounder != null) {
					System.arraycopy(confounder, 0, dataToEncrypt, dtep,
							confounder.length);
				}
			} else {
				dataToEncrypt = data;
				offset = start;
			}
			// Usage 23 is the default and 15 is used for message type 257; intToLeBytes later maps
			// 23 to 13 and leaves 15 as is. Only the first 8 bytes of the HMAC result are kept
			// below.
			int usage = 23;
			if(messageType == 257) {
				usage = 15;
			}
			byte[] checksumKsm = computeRc4Hmac( this.params.getKey(),
					usage, dataToEncrypt,
					offset, length);
			cKsm = new byte[8];
			System.arraycopy(checksumKsm, 0, cKsm, 0, cKsm.length);
			break;
		default:
			cKsm = data;
			break;
		}
		return cKsm;
	}

	private byte[] computeRc4Hmac(byte[] aKey,
			int keyUsage, 
			byte[] dataToEncrypt, 
			int offset, 
			int length) throws Exception {
		byte[] checkSum = null;
		byte[] signKey = null;
		try {
			// The sign key is HMAC-MD5 of the session key over the bytes of signaturekey followed
			// by one extra byte, left at its default 0.
			byte[] signConstant = StringUtil2.getBytes("signaturekey");
			byte[] signConstantWithZeroByte = new byte[signConstant.length + 1];
			System.arraycopy(signConstant, 0, signConstantWithZeroByte, 0,
					signConstant.length);
			signKey = Converters.hmac("HMACMD5", aKey, signConstantWithZeroByte);
		} catch (Exception e) {
			throw new IllegalArgumentException("Calculate rc4hmac Checkum Failed!",
					e);
		}
		// The checksum is HMAC-MD5 under the sign key of the Converters.digest value of the 4
		// usage bytes followed by the data slice.
		byte[] keyUsageBytes = intToLeBytes(keyUsage);
		ByteArrayBuffer  buffer = new ByteArrayBuffer();
		buffer.write(keyUsageBytes);
		buffer.write(dataToEncrypt, offset, length);
		byte[] md5Checksum = Converters.digest(
				buffer.toByteArray());
		checkSum = Converters
				.hmac("HMACMD5", signKey, md5Checksum);
		int expectedLength = 16;
		// Exactly 16 bytes are returned as is, longer results are cut to 16, and shorter ones
		// throw.
		switch (checkSum.length) {
		case 16:
			return checkSum;
		default:
			if (checkSum.length > 16) {
				byte[] hmacFix = new byte[16];
				System.arraycopy(checkSum, 0, hmacFix, 0, hmacFix.length);
				return hmacFix;
			} else {
				throw new IllegalArgumentException("rc4hmac: checksum size too short: "
						+ checkSum.length + "; expecting : " + expectedLength);
			}
		}
	}

	private byte[] intToLeBytes(int value) {
		// The usage number is remapped by keyUsageFor before encoding, so 23 becomes 13 and is
		// written as 0D 00 00 00, lowest byte first.
		value = keyUsageFor(value);
		byte[] b = new byte[4];
		b[0] = (byte) ((value) & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		b[2] = (byte) ((value >> 16) & 0xFF);
		b[3] = (byte) ((value >> 24) & 0xFF);
		return b;
	}

	// Maps a token type to the key usage number used for the checksum
	private int keyUsageFor(int value) {
		// Values 3 and 9 both map to 8, 23 maps to 13, and every other value is returned
		// unchanged.
		switch (value) {
		case 3:
			return 0x00000008;
		case 0x00000009:
			return 0x00000008;
		case 23:
			return 13;
		default:
			return value;
		}
	}
	
}
