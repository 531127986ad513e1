/*
 * Builds and checks GSS-API message tokens, using a KerberosAuthenticator for some steps and local
 * hashing and cipher helpers for the rest. unwrapToken reads the first byte and, for tag 0x60, the
 * two algorithm bytes at offset 15. It then hands the token to buildApRepToken, unwrapMechToken or
 * wrapMechToken, each of which returns a newly built reply token. Checksums flow through
 * computeMic, computeChecksum and deriveKey, which chain keyed and plain Hasher digests, while
 * encryptSequence and decryptSequence run an 8-byte sequence block through RC4 under a key hashed
 * from the session key and a checksum. parseApRep instead passes the reply body to the
 * authenticator and reads its results back as config values.
 */
package WelveVex;

import java.io.IOException;

public final class GssApiTokens {
	/**
	 * Size of the fixed header in buildApRepToken: the payload starts here and both headers it
	 * builds are this long (2+1+1+4+8 and 2+1+1+2+2+8 bytes).
	 */
	private static final int headerLength = 16;
	private static final byte[] zeroBlock = new byte[8];
	/**
	 * First-byte value that routes a token to buildApRepToken.
	 */
	private static final short tokenTagWrap = 0x5;
	private static final byte[] noFiller = new byte[] {-1,-1};
	private static final byte[] signAlgHmac = new byte[] {0,0};
	private static final byte tokenTagApReq = 0x60;
	private static final int tokenTypeOffset = 13;
	private static final byte[] seqDirection = new byte[] {1, 0, 0, 0};
	private static final int tokenFlagNone = 0x0;
	private static final int tokenFlag = 0x2;  // GSS_TOKEN_FLAG_SEALED;
	private static final byte[] tokenTypeId = new byte[] {2, 1};
	/**
	 * Id that buildApRepToken requires in the incoming token and writes at the start of both
	 * headers it builds; its high byte equals tokenTagWrap.
	 */
	private static final short tokenId = 0x0504;
	private static final int flagsOffset = 17;
	/**
	 * Offset of the two algorithm bytes tested by unwrapToken, and the base body offset in
	 * parseApRep before any long-form length bytes are added.
	 */
	private static final int headerOffset = 15;
	/**
	 * Eight-byte header made of tokenTypeId, sealAlgId and noFiller twice; computeMic puts it
	 * before every checksummed message, and wrapMechToken writes the same bytes into its reply.
	 */
	private static final byte[] signHeader = {tokenTypeId[0], tokenTypeId[1], 0x11, 0, noFiller[0], noFiller[1],noFiller[0], noFiller[1]};
	private static final byte[] sealAlgNone = {0, 0};
	private static final byte[] sealAlgId = {0x11,0};
	/**
	 * Key usage number sent with the checksum request in buildApRepToken.
	 */
	private static final int keyUsageSign = 24;
	private static final byte[] filler = new byte[] {-1,-1};  // 0xFFFF
	private static final int keyLength = 16;
	/**
	 * Key usage fed to deriveKey; intToLeBytes maps it through mapEncType to 13 before use.
	 */
	private static final int signKeyUsage = 23;
	private static final byte[] krb5Oid = new byte[] {0x06, 0x09, 0x2A,(byte)  0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x12, 0x01, 0x02, 0x02};
	private static final String signatureKeyLabel = "signaturekey";
	/**
	 * Entry n holds n bytes of value n. Callers pick 8 - (len % 8), which lies in 1..8, so the
	 * null at index 0 is never chosen, and a length that is already a multiple of 8 gets a full
	 * block of eights.
	 */
	private static final byte[][] paddingTable = new byte[][] {null,
		new byte[] { 1 },
		new byte[] { 2, 2 },
		new byte[] { 3, 3, 3 },
		new byte[] { 4, 4, 4, 4 },
		new byte[] { 5, 5, 5, 5, 5 },
		new byte[] { 6, 6, 6, 6, 6, 6 },
		new byte[] { 7, 7, 7, 7, 7, 7, 7 },
		new byte[] { 8, 8, 8, 8, 8, 8, 8, 8 } };
	 /**
	   * unwrap token
	   */
	public static byte[] unwrapToken(byte[] rawToken, byte[] apReq, byte[] sessKey, KerberosAuthenticator authen, String gssfillData) throws ErrorCodeException {
		// Dispatch on the first byte: 0x05 goes to buildApRepToken, and 0x60 goes on to bytes
		// 15-16, where {0,0} selects unwrapMechToken and {0x11,0} selects wrapMechToken. Any
		// exception, including one from a too-short array, is rethrown as an ErrorCodeException.
		try {
			if(rawToken[0] == GssApiTokens.tokenTagWrap) {
				return buildApRepToken(rawToken, authen, gssfillData);
			} else if(rawToken[0] == GssApiTokens.tokenTagApReq) {
				// 解析GSS_Checksum
				if(rawToken[headerOffset] == GssApiTokens.signAlgHmac[0] && rawToken[headerOffset + 1] == GssApiTokens.signAlgHmac[1]) {
					return unwrapMechToken(rawToken, apReq, sessKey);
				} else if (rawToken[headerOffset] == GssApiTokens.sealAlgId[0] && rawToken[headerOffset + 1] == GssApiTokens.sealAlgId[1]) {
					return wrapMechToken(rawToken, apReq, sessKey);
				}
			}
		} catch (Exception ex) {
			throw new ErrorCodeException(ex);
		}
		// Reached for any other first byte or algorithm pair; the caller gets an empty array, not
		// an error.
		return new byte[] {};
	}
	public static byte[] unwrapTokenDefault(byte[] rawToken, byte[] apReq, byte[] sessKey,KerberosAuthenticator authen) throws ErrorCodeException {
		// Passes no fill data, so buildApRepToken appends nothing after the payload.
		return unwrapToken(rawToken, apReq, sessKey, authen, null);
	}
	/**
	   * 解析AP-REP
	   */
	public static ApRepInfo parseApRep(byte[] rawApRep, KerberosAuthenticator authen, String fillData, int cafeBabe, Logger3 logger) throws Exception {
		// Only the tag and first length byte are read. When that byte is 0x80 or more, its low
		// four bits give the count of extra length bytes to skip; for example, 0x82 gives padlen 2
		// and offset 17, and the body is copied from byte 17 to the end.
		BinaryReader br = new ByteArrayRowReader2(rawApRep);
		br.readUnsignedByte(); // Tag
		int avalen = br.readUnsignedByte();
		int padlen = avalen >= 0x80 ? (avalen & 0xf) : 0;
		int offset = GssApiTokens.headerOffset + padlen;
		byte[] gssRespData = GssApiTokens.copyOfRange(rawApRep, offset, rawApRep.length - offset);
		try {
			// Passes the body as hex to the authenticator before the three config lookups below
			// are read.
			authen.getConfigValue("ParseAPRep=" + StringUtil2.toHexString(gssRespData));
		} catch (WrappedDriverException ex1) {
			// Only the message of the WrappedDriverException is carried over.
			throw new Exception(ex1.getMessage());
		}
		byte[] Base64SubKey = StringUtil2.decodeBase64(authen.getConfigValue("Base64SubKey"));
		// Both integers fall back to the default 0 given to parseIntOrDefault.
		int APEType = StringUtil2.parseIntOrDefault(authen.getConfigValue("APEType"), 0);
		int ApReqSequenceNumber = StringUtil2.parseIntOrDefault(authen.getConfigValue("ApReqSequenceNumber"), 0);
		return new ApRepInfo(APEType, Base64SubKey, ApReqSequenceNumber, fillData,cafeBabe, logger);
	}
	/**
	 * Build ApRepToken
	 */
	private static byte[] buildApRepToken(byte[] data, KerberosAuthenticator authen, String gssfillData) throws Exception {
		try {
			BinaryReader br = new ByteArrayRowReader2(data);
			// Reads the two-byte id, then tests bit 0x2 of the next byte; a token with another id
			// or with that bit set is rejected.
			int typeId = br.readUnsignedShort();
			int flag = (br.readUnsignedByte() & GssApiTokens.tokenFlag);
			boolean sealed = (flag == GssApiTokens.tokenFlag);
			if(typeId != GssApiTokens.tokenId || sealed) {
				throw new ErrorCodeException("Unsupported GSS Token Type : [" + typeId + "]");
			}
			br.readUnsignedByte(); // skip FLAGS
			// hash is the count of trailing bytes after the payload; the next short is only
			// skipped, and bytes 8-15 are not read at all.
			int hash = br.readUnsignedShort();
			br.readUnsignedShort();
			// Payload length is everything after the 16-byte header minus the trailing hash bytes;
			// for example, a 60-byte token with hash 12 gives 32 bytes starting at byte 16.
			int offset = data.length - GssApiTokens.headerLength - hash;
			ByteArrayBuffer mbb = new ByteArrayBuffer();
			mbb.write(data, GssApiTokens.headerLength, offset);
			byte[] gssFillData = new byte[] {};
			if(gssfillData != null && gssfillData.length() > 0) {
				gssFillData = StringUtil2.getBytes(gssfillData, "utf-8");
			}
			// Fill data, UTF-8 encoded, follows the payload and is counted in offset so that it is
			// also copied into the final token; with fill "ab", the example grows to 34.
			mbb.writeBytes(gssFillData);
			offset += gssFillData.length;
			// Appends a header whose four zero bytes sit where the final token carries the
			// checksum length, plus the timestamp, so that the checksum covers payload, fill and
			// this header.
			mbb.writeShort(GssApiTokens.tokenId);
			mbb.writeByte(0);
			mbb.writeByte(0xff);
			mbb.writeInt(0);
			long currentTimeMillis = System.currentTimeMillis();
			mbb.writeLong(currentTimeMillis);
			byte[] hash1 = mbb.toByteArray();
			// The checksum is requested from the authenticator with key usage 24 and the encoded
			// bytes, and comes back as a Base64 string.
			String gssChecksum = authen.getConfigValue("GSSCalcChecksum="+ GssApiTokens.keyUsageSign + "," + StringUtil2.convertToString(ByteEncoder.encode(hash1, false), "utf-8"));
			byte[] sig = StringUtil.decodeBase64Bytes(StringUtil2.getBytes(gssChecksum, "utf-8"));
			// Rebuilds the token with the same header but sig.length and a zero short in place of
			// the int, and with the same timestamp as the checksummed header.
			mbb.reset();
			mbb.writeShort(GssApiTokens.tokenId);
			mbb.writeByte(0);
			mbb.writeByte(0xff);
			mbb.writeShort(sig.length);
			mbb.writeShort(0);
			mbb.writeLong(currentTimeMillis);
			// Only the first offset bytes of hash1 are copied, which drops the header that was
			// appended just for checksumming.
			mbb.write(hash1, 0, offset);
			mbb.writeBytes(sig);
			return mbb.toByteArray();
		} catch (IOException ex) {
			throw new ErrorCodeException(ex);
		}
	}
	/**
	 * Verifies the checksum at bytes 29-36 of a 0x60 token against one recomputed over the header
	 * and payload, then returns a new 0x60 token carrying random bytes, a processed sequence block
	 * and a fresh checksum.
	 */
	private static byte[] unwrapMechToken(byte[] data, byte[] apReq, byte[] sessionKey) throws Exception {
		// check length field
		if(data[1] != data.length - 2) {
			// Only a one-byte length is accepted, and data[1] is signed, so any token longer than
			// 129 bytes fails here.
			throw new ErrorCodeException("GSSAPI: Incorrect GSS Mechanism token data length : " + (data.length - 2));
		}
		// check token tag and token type
		if (data[0] != tokenTagApReq) {
			throw new ErrorCodeException("GSSAPI: Incorrect token identifiers : " + data[0]);
		}
		if(data[13] != tokenTypeId[0] || data[14] != tokenTypeId[1]) {
			throw new ErrorCodeException("GSSAPI: Unsupported GSS token type : [" + data[13] + "][" + data[14] + "]");
		}
		// check checksum algorithm
		if(data[15] != signAlgHmac[0] || data[16] != signAlgHmac[1]) {
			throw new ErrorCodeException("GSSAPI: Unsupported checksum algorithm : [" + data[15] + "][" + data[16] + "]");
		}
		// check if encrypted payload used
		boolean hasPayload = false;
		// Bytes 17-18 select the payload mode: {-1,-1} uses the payload as received, {0,0}
		// deciphers it first, and any other pair is treated like {-1,-1}.
		if(data[17] == noFiller[0] && data[18] == noFiller[1]) {
			hasPayload = false;
		} else if(data[17] == sealAlgNone[0] && data[18] == sealAlgNone[1]) {
			hasPayload =  true;
		}
		// Process bytes 21-28 with bytes 29-36 as IV
		SessionCipher cryp = new SessionCipher("DES");
		cryp.setMode(0);
		cryp.setPadding(2);
		cryp.setKey(sessionKey);
		cryp.setIv (new byte[] {data[29],data[30],data[31],data[32],data[33],data[34],data[35],data[36]});
		cryp.update(data, 21, 8);
		cryp.finish();
		byte[] checksum = cryp.getOutput();
		// Only the first four bytes of this result are kept; this block is processed again just
		// before the reply is assembled.
		checksum[4] = 0;
		checksum[5] = 0;
		checksum[6] = 0;
		checksum[7] = 0;
		byte[] output = null;
		int offset = 37;
		// length remains the count of bytes after offset 37 in the received token, even when
		// output is replaced by the deciphered copy.
		int length = data.length - offset;
		if(hasPayload) {
			// process payload data with a key derived from the session key
			byte[] ekey = new byte[sessionKey.length];
			for(int i = 0; i < sessionKey.length; i++) {
				// Each byte of the session key is XORed with 0xF0; for example, 0x12 becomes 0xE2.
				ekey[i] = (byte)(sessionKey[i] ^ 0xf0);
			}
			cryp.setKey(ekey);
			cryp.setIv (zeroBlock);
			output = new byte[data.length - offset];
			System.arraycopy(data, offset, output, 0, output.length);
			offset = 0;
			cryp.update(output, offset, output.length);
			cryp.finish();
			output = cryp.getOutput();
			offset = 0;
		} else {
			// When the payload is not deciphered, the token itself is used, so offset stays 37 for
			// the write below.
			output = data;
		}
		// The digest input is the header bytes {2,1,0,0,-1,-1,-1,-1} followed by the payload.
		ByteArrayBuffer mbb = new ByteArrayBuffer();
		mbb.writeBytes(tokenTypeId);
		mbb.writeBytes(signAlgHmac);
		mbb.writeBytes(noFiller);
		mbb.writeBytes(filler);
		mbb.write(output, offset, length);
		byte[] bytesOfMessageToDigest = mbb.toByteArray();
		byte[] theDigest = hashRange(bytesOfMessageToDigest, 0, bytesOfMessageToDigest.length);
		// Calculate the MIC using 'sessionKey' as key
		cryp.setKey(sessionKey);
		cryp.setIv (zeroBlock);
		cryp.update(theDigest, 0, theDigest.length);
		cryp.flush();
		byte[] expectedChecksum = cryp.getOutput();
		// verify checksum
		if(BinaryReader.longAt(data, 29) != BinaryReader.longAt(expectedChecksum, 8)) {
			throw new ErrorCodeException("GSSAPI : CheckSum check error.");
		}
		// Build new WRAP token.
		mbb = new ByteArrayBuffer();
		mbb.writeBytes(tokenTypeId);
		mbb.writeBytes(signAlgHmac);
		mbb.writeBytes(noFiller);
		mbb.writeBytes(filler);
		byte[] digest_message = Converters.randomBytes(8);
		mbb.writeBytes(digest_message);
		mbb.writeBytes(seqDirection);
		// hashLength leaves out the eight header bytes, which does not change the padding choice.
		// For example, without apReq it is 12, and 12 % 8 = 4 adds four bytes of 4, giving a
		// 24-byte buffer.
		int hashLength = digest_message.length + seqDirection.length;
		if(apReq != null && apReq.length != 0) {
			mbb.writeBytes(apReq);
			hashLength += apReq.length;
		}
		mbb.writeBytes(paddingTable[8 - (hashLength % 8)]);
		byte[] hash_ap_rep_token = mbb.toByteArray();
		byte[] cksum_data = hashRange(hash_ap_rep_token,0,hash_ap_rep_token.length);
		// Encryption
		cryp.update(cksum_data, 0, cksum_data.length);
		cryp.flush();
		byte[] cksum = cryp.getOutput();
		// copyOfRange takes a start and a length, so this yields bytes 8 to 15.
		cksum = GssApiTokens.copyOfRange(cksum, 8, 8);
		// 2. Process the value taken from bytes 21-28
		cryp.update(checksum, 0, checksum.length);
		cryp.flush();
		// 3. Build GSS Token
		mbb = new ByteArrayBuffer();
		mbb.writeByte(tokenTagApReq);
		// 27 counts the 11 krb5Oid bytes plus the two 8-byte blocks (cipher output and cksum) that
		// the checksummed buffer lacks. Without apReq this gives 27 + 24 = 51, which fits in one
		// length byte.
		int tokenLen = 27 + hash_ap_rep_token.length;
		// Lengths above 0x7F use 0x81 with one byte, and lengths above 0xFF use 0x82 with two
		// big-endian bytes; for example, 300 is written 0x82 0x01 0x2C.
		if(tokenLen > 0xff) {
			mbb.writeByte(0x82);
			mbb.writeByte(tokenLen >> 8);
			mbb.writeByte(tokenLen);
		} else if(tokenLen > 0x7f) {
			mbb.writeByte(0x81);
			mbb.writeByte(tokenLen);
		} else {
			mbb.writeByte(tokenLen);
		}
		mbb.writeBytes(krb5Oid);
		mbb.writeBytes(tokenTypeId);   // 2 bytes
		mbb.writeBytes(signAlgHmac);  // sign alg
		mbb.writeBytes(noFiller);
		mbb.writeBytes(filler);
		mbb.writeBytes(cryp.getOutput());
		mbb.writeBytes(cksum);
		mbb.writeBytes(digest_message);
		mbb.writeBytes(seqDirection);
		if(apReq != null && apReq.length != 0) {
			mbb.writeBytes(apReq);
		}
		mbb.writeBytes(paddingTable[8 - (hashLength % 8)]);
		return mbb.toByteArray();
	}
	/**
	 * Checks the MIC and sequence block of a 0x60 token with algorithm {0x11,0}, recovers the
	 * sequence value, and returns a token of the same layout carrying a timestamp, seqDirection
	 * and apReq under a fresh MIC.
	 */
	private static byte[] wrapMechToken(byte[] data, byte[] apReq, byte[] sessionKey) throws Exception {
		BinaryReader b = new ByteArrayRowReader2(data);
		// The reads assume a single length byte: tag, length, 11 OID bytes and four two-byte
		// fields end at byte 21. That places the sequence at bytes 21-28, the checksum at 29-36,
		// the confounder at 37-44 and the message in the rest.
		byte[] tok_id = b.readBytes(1);
		b.readBytes(1);
		b.readBytes(11);
		b.readBytes(2);
		b.readBytes(2);
		b.readBytes(2);
		b.readBytes(2);
		byte[] encryptedSeq = b.readBytes(8);
		byte[] hmac = b.readBytes(8);
		byte[] confounder = b.readBytes(8);
		byte[] message = b.readBytes(data.length - 45);
		verifyMic(confounder, message, 0, message.length, null, encryptedSeq, hmac, sessionKey);
		// The received sequence value is recovered through the same transform used in the check;
		// its last four bytes are then cleared for the reply.
		byte[] decryptedSeq = encryptSequence(hmac, encryptedSeq, sessionKey);
		decryptedSeq[4] = 0x00;
		decryptedSeq[5] = 0x00;
		decryptedSeq[6] = 0x00;
		decryptedSeq[7] = 0x00;
		// The current time in milliseconds, as eight bytes, takes the confounder position in the
		// reply and in its MIC.
		byte[] digest_message = CodecUtil.longToBytesLen(System.currentTimeMillis(), 8);
		byte[] hashdata = seqDirection;
		int hashLength = seqDirection.length;
		if(apReq != null && apReq.length != 0) {
			hashdata = new byte[hashLength + apReq.length];
			System.arraycopy(seqDirection, 0, hashdata, 0,hashLength);
			System.arraycopy(apReq, 0, hashdata, hashLength,apReq.length);
		}
		// The MIC covers signHeader, the timestamp, seqDirection with apReq, and the padding byte
		// 1 given as inHash, which is also the last byte written.
		byte[] cksum = computeMic(digest_message, hashdata, 0, hashdata.length, paddingTable[1], sessionKey);
		// The sequence block is enciphered under a key built from the new MIC, so cksum has to be
		// computed first.
		byte[] confounder_data = decryptSequence(cksum, decryptedSeq, sessionKey);
		// 43 covers the 11 OID bytes, four two-byte fields and three eight-byte blocks; adding
		// seqDirection and the padding byte gives 48 without apReq.
		int headerlen = 43 + seqDirection.length + 1;
		if(apReq != null && apReq.length != 0) {
			headerlen += apReq.length;
		}
		OutputStream2 writer = new ByteArrayBuffer();
		writer.writeBytes(tok_id);
		writer.writeByte(headerlen);
		writer.writeBytes(krb5Oid);
		writer.writeBytes(tokenTypeId);
		writer.writeBytes(sealAlgId);
		writer.writeBytes(noFiller);
		writer.writeBytes(filler);
		writer.writeBytes(confounder_data);
		writer.writeBytes(cksum);
		writer.writeBytes(digest_message);
		writer.writeBytes(seqDirection);
		if(apReq != null && apReq.length != 0) {
			writer.writeBytes(apReq);
		}
		writer.writeBytes(paddingTable[1]);
		return writer.toByteArray();
	}
	/**
	 * Compares the first eight bytes of the recomputed MIC with cksum, then runs seqNo through
	 * encryptSequence keyed by cksum and requires bytes 4-7 of the result to be 0xFF.
	 */
	private static void verifyMic(byte[] confounder, byte[] msg, int start, int size, byte[] inHash, byte[] seqNo, byte[] cksum, byte[] sessionKey) throws Exception {
		byte[] newCksum = computeMic(confounder, msg, start, size, inHash, sessionKey);
		long temp1 = BinaryReader.longAt(newCksum, 0);
		long temp2 = BinaryReader.longAt(cksum, 0);
		if(temp1 != temp2) {
			throw new ErrorCodeException("GSSAPI : CheckSum check error.");
		}
		byte[] actualSeqNo = encryptSequence(cksum, seqNo, sessionKey);
		if(!(actualSeqNo[4] == -1 && actualSeqNo[5] == -1 && actualSeqNo[6] == -1 && actualSeqNo[7] == -1)) {
			throw new ErrorCodeException("GSSAPI : Sequence number check error.");
		}
	}
	/**
	 * The third argument is a length, not an end index.
	 */
	private static byte[] copyOfRange(byte[] rawData, int offset, int len) {
		byte[] ntermircdata = new byte[len];
		System.arraycopy(rawData, offset, ntermircdata, 0, len);
		return ntermircdata;
	}
	/**
	 * signHeader is used alone when confounder is null; otherwise a new array holds signHeader
	 * followed by the confounder, so the shared constant is left unchanged.
	 */
	private static byte[] computeMic (byte[] confounder, byte[] msg, int start, int size, byte[] inHash, byte[] sessionKey) throws Exception {
		byte [] header = signHeader;
		if (confounder != null) {
			header = new byte[signHeader.length + confounder.length];
			System.arraycopy(signHeader, 0, header, 0, signHeader.length);
			System.arraycopy(confounder, 0, header, signHeader.length, confounder.length);
		}
		return computeChecksum(header, inHash, msg, start, size, sessionKey);
	}
	/**
	 * Joins first, then size bytes of third starting at start, then second; for example, an 8-byte
	 * first, 5 message bytes and a 1-byte second make 14 bytes. When first and second are both
	 * null, the whole of third is used and start and size are not read.
	 */
	private static byte[] computeChecksum(byte[] first, byte[] second, byte[] third, int start, int size, byte[] sessionKey) throws Exception {
		byte[] concatenation;
		if (first == null && second == null) {
			concatenation = third;
		} else {
			concatenation = new byte[(first != null ? first.length : 0)
					+ size
					+ (second != null ? second.length : 0)];
			int cpos = 0;
			if (first != null) {
				System.arraycopy(first, 0, concatenation, cpos, first.length);
				cpos = first.length;
			}
			System.arraycopy(third, start, concatenation, cpos, size);
			cpos += size;
			if (second != null) {
				System.arraycopy(second, 0, concatenation, cpos, second.length);
			}
		}
		try {
			// The first eight bytes of the deriveKey result are returned as the checksum.
			byte[] de = deriveKey(concatenation, sessionKey);
			byte[] newDigest = new byte[8];
			System.arraycopy(de, 0, newDigest, 0, newDigest.length);
			return newDigest;
		} catch (Exception ex) {
			throw ex;
		}
	}
	/**
	 * T2 keys the session key over the label, T3 hashes the usage bytes together with the input,
	 * and Derived keys T2 over T3. A 16-byte result is returned as is, a longer one is cut to 16
	 * bytes, and a shorter one yields an empty array.
	 */
	private static byte[] deriveKey(byte[] inHash, byte[] sessionKey) throws Exception {
		byte[] ksign = new byte[] {};
		byte[] labelnull = StringUtil2.getBytes(GssApiTokens.signatureKeyLabel, "utf-8"); // Note: trailing NULL byte
		byte[] gssKeyLabel = new byte[labelnull.length + 1];
		System.arraycopy(labelnull, 0, gssKeyLabel, 0, labelnull.length);
		byte[] T2 = hashWithKey(sessionKey, gssKeyLabel);
		// signKeyUsage 23 maps to 13, so the usage bytes are {13,0,0,0}.
		byte[] KeyUsage0 = GssApiTokens.intToLeBytes(GssApiTokens.signKeyUsage);
		byte[] T3 = truncatedHash(KeyUsage0, inHash);
		byte[] Derived = hashWithKey(T2, T3);
		if(Derived.length == GssApiTokens.keyLength) {
			ksign = Derived;
		} else if(Derived.length > GssApiTokens.keyLength) {
			ksign = new byte[GssApiTokens.keyLength];
			System.arraycopy(Derived, 0, ksign, 0, ksign.length);
		}
		return ksign;
	}
	/**
	 * Uses only the first eight bytes of hashedKey. The RC4 key is the session key keyed over four
	 * zero bytes, then that result keyed over the eight checksum bytes.
	 */
	private static byte[] encryptSequence(byte[] hashedKey, byte[] encryptedData, byte[] sessionKey) throws Exception {
		byte[] hashedKeyData = null;
		if(hashedKey.length == 8) {
			hashedKeyData = hashedKey;
		} else {
			hashedKeyData = new byte[8];
			System.arraycopy(hashedKey, 0, hashedKeyData, 0, 8);
		}
		byte[] newSessionKey = new byte[4];
		byte[] out0 = hashWithKey(sessionKey, newSessionKey);
		byte[] out1 = hashWithKey(out0, hashedKeyData);
		byte[] out2 = encryptBlock(encryptedData, out1);
		return out2;
	}
	/**
	 * Builds the RC4 key in the same way as encryptSequence, but runs the cipher in the decrypt
	 * direction.
	 */
	private static byte[] decryptSequence(byte[] cksum, byte[] cksum_data_org, byte[] sessionKey) throws Exception {
		byte[] _cksum = null;
		if(cksum.length == 8) {
			_cksum = cksum;
		} else {
			_cksum = new byte[8];
			System.arraycopy(cksum, 0, _cksum, 0, 8);
		}
		byte[] confounder_data_long42 = new byte[4];
		byte[] out0 = hashWithKey(sessionKey, confounder_data_long42);
		byte[] out1 = hashWithKey(out0, _cksum);
		byte[] out2 = hmacDigest(cksum_data_org, out1);
		return out2;
	}
	/**
	 * Returns the raw keyed digest from Hasher algorithm 10 over all of hashRaw.
	 */
	private static byte[] hashWithKey(byte[] hashKey, byte[] hashRaw) throws Exception {
		Hasher hasher = new Hasher();
		hasher.setAlgorithm(10);
		hasher.setKey(hashKey);
		hasher.updateBytesRange(hashRaw, 0, hashRaw.length);
		hasher.setHex(false);
		hasher.reset();
		byte[] digest = hasher.getDigest();
		return digest;
	}
	/**
	 * Unkeyed Hasher algorithm 7 digest of len bytes starting at offset.
	 */
	private static byte[] hashRange(byte[] rawData, int offset, int len) {
		Hasher hashProvider = null;
		hashProvider = new Hasher();
		hashProvider.setAlgorithm(7);
		hashProvider.updateBytesRange (rawData, offset, len);
		hashProvider.setHex(false);
		hashProvider.reset();
		byte[] digest = hashProvider.getDigest();
		return digest;
	}
	/**
	 * Hashes t0 followed by t1 with algorithm 7; when t1 is null, the input is empty and t0 is not
	 * read.
	 */
	private static byte[] truncatedHash(byte[] t0, byte[] t1) throws Exception {
		byte[] header2 = new byte[] {};
		if(t1 != null) {
			header2 = new byte[t0.length + t1.length];
			System.arraycopy(t0, 0, header2, 0, t0.length);
			System.arraycopy(t1, 0, header2, t0.length, t1.length);
		}
		Hasher hashProvider = new Hasher();
		hashProvider.setAlgorithm(7);
		hashProvider.setHex(false);
		hashProvider.updateBytes (header2);
		hashProvider.reset();
		byte[] digest = hashProvider.getDigest();
		String digestSize = hashProvider.hashText("HashSize");
		int hashSize = StringUtil2.parseIntOrDefault(digestSize, 0);
		// The digest is cut to the size the hasher reports as HashSize; if that text does not
		// parse, hashSize is 0 and the result is empty.
		return copyOfRange(digest, 0, digest.length <= hashSize ? digest.length  : hashSize);
	}
	/**
	 * RC4 decryption of hashRaw under hashKey with an empty IV; decryptSequence uses it for the
	 * reply's sequence block.
	 */
	private static byte[] hmacDigest(byte[] hashRaw, byte[] hashKey) {
		SessionCipher _blob = new SessionCipher("RC4");
		_blob.setKey(hashKey);
		_blob.setIv(new byte[] {});
		_blob.setInput(hashRaw);
		_blob.decrypt();
		byte[] digest = _blob.getOutput();
		return digest;
	}
	/**
	 * RC4 encryption of hashData under rawKey with an empty IV; encryptSequence uses it on
	 * received sequence blocks.
	 */
	private static byte[] encryptBlock(byte[] hashData, byte[] rawKey) {
		SessionCipher _blob = new SessionCipher("RC4");
		_blob.setKey(rawKey);
		_blob.setIv(new byte[] {});
		_blob.setInput(hashData);
		_blob.encrypt();
		byte[] crypted = _blob.getOutput();
		return crypted;
	}
	/**
	 * The value goes through mapEncType and is then written little-endian, so 23 becomes 13 and
	 * produces {13,0,0,0}.
	 */
	private static byte[] intToLeBytes(int header0) {
		int result = mapEncType(header0);
		byte[] bs = new byte[4];
		bs[0] = (byte)(result & 0xFF);
		bs[1] = (byte)((result >> 8) & 0xFF);
		bs[2] = (byte)((result >> 16) & 0xFF);
		bs[3] = (byte)((result >> 24) & 0xFF);
		return bs;
	}
	/**
	 * 3 and 9 map to 8, 23 maps to 13, and every other value is returned unchanged.
	 */
	private static int mapEncType(int n) {
		switch (n) {
		case 3 :
		case 9 : n = 8;break;
		case 23 : n = 13; break;
		default:
			break;
		}
		return n;
	}
}
