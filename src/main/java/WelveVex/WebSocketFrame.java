package WelveVex;

import java.util.Vector;

/**	Wraps and unwraps frames to the WebSocket protocol.
	*/
class WebSocketFrame extends ResultBase {
	private int state = 0;
	private boolean fin = false, rsv1 = false, rsv2 = false, rsv3 = false;
	private int opcode = 0;
	private boolean masked = false;
	private long payloadLength = 0;
	private byte[] maskKey = EMPTY_BYTES;
	private byte[] payload = EMPTY_BYTES;
	private Vector frames = new Vector(); // WebSocketFrame
	private int version = 13;

	/** Creates an empty WebSocket frame. **/
	public WebSocketFrame() {

	}

	/**	Wraps a frame to the WebSocket Frame specification.
		@param opcode			The opcode to determine the type of frame. Must be between 0 and 10.
		@param masked			Whether we should mask the frame.
		@param data				The data...
		@param offset			The offset within the data...
		@param length			The length within the data...
		@param chunkSize		The maximum size of a single frame.
		*/
	public WebSocketFrame(int version, int opcode, boolean masked, byte[] data, int offset, int length, int chunkSize) {
		// Flags 0x5 include 0x4, so the last frame of the message is marked final, and omit 0x2,
		// so the first frame keeps its opcode.
		this(version, opcode, masked, data, offset, length, chunkSize, 0x5);
	}

	/**	Wraps a frame to the WebSocket Frame specification.
		@param opcode			The opcode to determine the type of frame. Must be between 0 and 10.
		@param masked			Whether we should mask the frame.
		@param data				The data...
		@param offset			The offset within the data...
		@param length			The length within the data...
		@param chunkSize		The maximum size of a single frame.
		@param flags			The flag value. 0x2 = the first frame is a continuation frame. 0x4 = the last frame is marked as final.
		*/
	public WebSocketFrame(int version, int opcode, boolean masked, byte[] data, int offset, int length, int chunkSize, int flags) {
		this.version = version;
		this.opcode = opcode;

		// Version 0 keeps the whole slice as a single payload, with no chunking, mask or length
		// header.
		if (this.version == 0) {
			payload = StringUtil.copySlice(data, offset, length);
		} else {
			// Set the first frame...
			int size = (chunkSize > 0) ? Math.min(length, chunkSize) : length;

			payload = StringUtil.copySlice(data, offset, size);

			// Update the lengths...
			payloadLength = size;
			offset += size;
			length -= size;

			this.masked = masked;

			// Populate the mask...
			if (this.masked) {
				maskKey = CryptoFactory.randomBytes(4);
			}

			// Build up the remaining payloads...
			if (this.opcode != 0) {
				// Chained frames are built only for a nonzero opcode; each one is created with
				// opcode 0 so it is sent as a continuation.
				this.fin = (length <= 0);

				WebSocketFrame nx = null;

				while (length > 0) {
					size = (chunkSize > 0) ? Math.min(length, chunkSize) : length;

					nx = new WebSocketFrame(this.version, 0, this.masked, data, offset, size, chunkSize, flags);
					frames.add(nx);

					offset += size;
					length -= size;
				}

				// Update the last frame as FINished...
				if (nx != null) nx.fin = true;

				// Leave the message unfinished unless the flags ask to finish it...
				if ((flags & 0x4) != 0x4) {
					// Without flag 0x4 no frame in the chain is final, so the caller can still
					// append more of the same message.
					if (nx != null) nx.fin = false;
					this.fin = false;
				}
			}

			// Turn the first frame into a continuation frame using the flags...
			if ((flags & 0x2) == 0x2) {
				// With flag 0x2 this frame continues an earlier message, so its own opcode is
				// replaced by 0.
				this.opcode = 0;
			}
		}
	}

	/** Clears the defined contents within the frame. **/
	public void reset() {
		state = 0;
		fin = false;
		rsv1 = rsv2 = rsv3 = false;
		opcode = 0;
		masked = false;
		payloadLength = 0;
		maskKey = EMPTY_BYTES;
		payload = EMPTY_BYTES;
		frames.clear();
	}

	/** Removes the payload from the frame. **/
	public void clearPayload() {
		payload = EMPTY_BYTES;

		if (getFrameCount() > 0)
			getFrame(getFrameCount() - 1).clearPayload();
	}

	/**	Sets whether this is the last frame.
		**/
	public void setFin(boolean value) {
		// The FIN bit belongs to the last frame of the chain, so it is set there whenever chained
		// frames exist.
		if (frames.size() > 0) {
			((WebSocketFrame)frames.elementAt(frames.size() - 1)).fin = value;
		} else {
			fin = value;
		}
	}

	public boolean hasPayload() {
		if (isDone()) return true;
		// State 5 means this frame's payload is read and chained frames are still being parsed;
		// any partial data at that point counts as a payload.
		if ((state == 5) && 
			((payload != null && payload.length > 0) || (getFrameCount() > 0 && getFrame(getFrameCount() - 1).hasPayload())))
			return true;
		return false;
	}

	/**	Returns true if the payload has been completely read.
		*/
	public boolean isDone() {
		return (state == 6);
	}

	/**	Gets the opcode. The opcode can have the following values:
		<table>
			<tr><td>0</td><td>A continuation frame.</td></tr>
			<tr><td>1</td><td>A text string frame.</td></tr>
			<tr><td>2</td><td>A binary data frame.</td></tr>
			<tr><td>3</td><td>Reserved for further non-control frames.</td></tr>
			<tr><td>4</td><td>Reserved for further non-control frames.</td></tr>
			<tr><td>5</td><td>Reserved for further non-control frames.</td></tr>
			<tr><td>6</td><td>Reserved for further non-control frames.</td></tr>
			<tr><td>7</td><td>Reserved for further  non-control frames.</td></tr>
			<tr><td>8</td><td>A close frame.</td></tr>
			<tr><td>9</td><td>A ping frame.</td></tr>
			<tr><td>10</td><td>A pong frame.</td></tr>
		</table>
		*/
	public int getOpcode() {
		return opcode;
	}

	/**	Returns the number of frames chained to this frame.
		*/
	public int getFrameCount() {
		return frames.size();
	}

	/**	Returns the frame at index.
		@param index		The index of the frame.
		*/
	public WebSocketFrame getFrame(int index) {
		return (WebSocketFrame)frames.get(index);
	}

	public byte[] getPayloadBytes() {
		ByteBuilder builder = new ByteBuilder();

		builder.appendBytes(payload);

		for (int i = 0; i < frames.size(); i++) {
			builder.appendBytes(((WebSocketFrame)frames.get(i)).getPayloadBytes());
		}
		return builder.toByteArray();
	}

	public byte[] getLastFrameBytes() {
		ByteBuilder builder = new ByteBuilder();

		builder.appendBytes(payload);

		if (getFrameCount() > 0) {
			builder.appendBytes(getFrame(getFrameCount() - 1).getPayloadBytes());
		}
		return builder.toByteArray();
	}

	/**	Encodes this frame using the lower-version format.
		*/
	private byte[] encodeRaw() {
		if (opcode == 8) {
			// In version 0, a close is the two bytes 0xFF 0x00 and carries no payload.
			return new byte[]{(byte)0xff, (byte)0x00};
		}

		ByteBuilder builder = new ByteBuilder();

		// Version 0 text frames are the payload placed between a 0x00 and a 0xFF byte.
		builder.appendByte((byte)0x00);
		builder.appendBytes(payload);
		builder.appendByte((byte)0xFF);

		return builder.toByteArray();
	}

	/**	Encodes the header and payload of this frame.
		*/
	public byte[] encode() {
		if (version == 0) return encodeRaw();

		ByteBuilder builder = new ByteBuilder();

		byte b = 0;

		if (fin) b |= 0x80;
		if (rsv1) b |= 0x40;
		if (rsv2) b |= 0x20;
		if (rsv3) b |= 0x10;

		b |= (byte)(opcode & 0xF);

		builder.appendByte(b);

		byte[] header = null;

		b = 0;

		if (masked) b |= 0x80;

		// The length field uses 7 bits up to 125, marker 126 with a 2-byte length up to 65535, and
		// marker 127 with an 8-byte length beyond that. For example, 300 encodes as 126 followed
		// by 0x01 0x2C.
		if (payloadLength > 0xFFFF) {
			// 64-bit Payload Length
			b |= 0x7F;
			header = new byte[8];
			putLong(payloadLength, header, 0, header.length);
		} else if (payloadLength >= 0x7E) {
			// 16-bit Payload Length
			b |= 0x7E;
			header = new byte[2];
			putLong(payloadLength, header, 0, header.length);
		} else {
			// 7-bit Payload Length
			b |= (byte)(payloadLength & 0x7F);
		}

		builder.appendByte(b);

		if (header != null) {
			builder.appendBytes(header);
		}

		if (masked) {
			// Set the Mask Key...
			builder.appendBytes(maskKey);

			// Mask the data...
			int size2 = maskKey.length;

			// Masking XORs the payload in place, so calling encode twice on a masked frame unmasks
			// it again.
			for (int i = 0; i < payload.length; i++) 
				payload[i] = (byte)(payload[i] ^ maskKey[i % size2]);
		}

		// Add the payload...
		builder.appendBytes(payload);

		return builder.toByteArray();
	}

	/**	Parses the buffer using the lower-version.
		*/
	private int parseVersion0(byte[] buf, int offset) {
		int b;

		if (state == 0) {
			// Each state returns the current offset when the buffer is too short, and parsing
			// resumes from this state on the next call with more data.
			if (buf.length - offset < 1) return offset;

			b = (int)buf[offset++];

			fin = !getBit((byte)b, 7);

			// A leading 0x00 starts a text frame ending at 0xFF; a leading 0xFF must be exactly
			// 0xFF and is followed by a length.
			if ((fin && b != 0) || (!fin && (b & 0xFF) != 0xFF)) 
				throw new ApiException(4003, "Invalid data packet.");

			opcode = 0x1;
			masked = false;

			state = (fin) ? 4 : 2;
		}

		if (state == 2) {
			if (buf.length - offset < 1) return offset;

			payloadLength = 0;

			b = (int)buf[offset++];
			int value = b;

			if (b != 0) {
				int next = offset - 1;

				do {
					// On a short buffer the returned offset is the one before the length bytes, so
					// they are read again next time, since payloadLength restarts at zero.
					if (next >= buf.length) return offset - 1;

					value = (int)buf[next++];

					// The length is read seven bits per byte, high bits first, while bit 7 of a
					// byte is set. For example, 0x81 0x00 gives 128.
					payloadLength = (payloadLength * 0x80) + (value & 0x7F);

				} while (getBit((byte)value, 7));

				offset = next;
			}

			state = 4;
		}

		if (state == 4) {
			if (payloadLength > 0) {
				if (buf.length - offset < payloadLength) return offset;

				payload = StringUtil.copySlice(buf, offset, (int)payloadLength);
				offset += payloadLength;

				state = 6;
			} else if (!fin) {
				opcode = 8;
				state = 6;
			} else {
				ByteBuilder builder = new ByteBuilder();
				builder.appendBytes(payload);

				// Bytes are gathered up to the 0xFF terminator; the data gathered so far is kept
				// across calls because earlier payload is appended first.
				while (offset < buf.length && state == 4) {
					if ((buf[offset] & 0xFF) != 0xFF) 
						builder.appendByte(buf[offset]);
					else
						state = 6;

					offset++;
				}

				payload = builder.toByteArray();
				payloadLength = builder.size();
			}
		}
		return offset;
	}

	/**	Parses the buffer, and advances the state of this frame. Returns the new offset.
		*/
	public int parse(byte[] buf, int offset) {
		// An empty or null buffer returns 0, not the given offset.
		if (buf == null || buf.length <= 0) return 0;
		if (version == 0) return parseVersion0(buf, offset);

		int b;

		// Parse the Header Status
		if (state == 0) {
			if (buf.length - offset < 1) return offset;

			b = (int)buf[offset++];

			fin = getBit((byte)b, 7);
			rsv1 = getBit((byte)b, 6);
			rsv2 = getBit((byte)b, 5);
			rsv3 = getBit((byte)b, 4);

			opcode = b & 0xF;

			state = 1;
		}

		// Parse the Payload Length
		if (state == 1) {
			if (buf.length - offset < 1) return offset;

			b = (int)buf[offset++];

			masked = getBit((byte)b, 7);
			payloadLength = b & 0x7f;

			state = 2;
		}

		// Parse the Extended Payload Length
		if (state == 2) {
			if (payloadLength >= 0x7E) {
				// The 7-bit marker 127 means an 8-byte length follows and 126 means a 2-byte
				// length follows.
				int size = (payloadLength >= 0x7F) ? 8 : 2;

				if (buf.length - offset < size) return offset;

				payloadLength = readLong(buf, offset, size);
				offset += size;
			}

			if (masked) {
				state = 3;
			} else {
				state = 4;
			}
		}

		// Parse the Masking Key
		if (state == 3) {
			if (buf.length - offset < 4) return offset;

			this.maskKey = StringUtil.copySlice(buf, offset, 4);
			offset += 4;

			state = 4;
		}

		// Parse the Payload Data...
		if (state == 4) {
			// The payload is taken only when it has fully arrived; a partial payload leaves the
			// state at 4.
			if (buf.length - offset < payloadLength) return offset;

			this.payload = StringUtil.copySlice(buf, offset, (int)payloadLength);
			offset += payloadLength;

			// Unmask the data...
			int size = maskKey.length;

			if (masked) {
				for (int i = 0; i < payload.length; i++) {
					payload[i] = (byte)(payload[i] ^ maskKey[i % size]);
				}
			}

			// A frame that is final, or is itself a continuation, completes here; otherwise
			// continuation frames are parsed into the chain.
			if (fin || opcode == 0) {
				state = 6;
			} else {
				state = 5;
			}
		}

		if (state == 5) {
			WebSocketFrame frame = null;

			if (frames.size() <= 0) {
				frames.add(frame = new WebSocketFrame());
			} else {
				frame = (WebSocketFrame)frames.get(frames.size() - 1);
				// A new chained frame starts only after the previous one has finished parsing.
				if (frame.isDone()) frames.add(frame = new WebSocketFrame());
			}

			offset = frame.parse(buf, offset);

			if (frame.isDone()) {
				// The chain completes only when a finished continuation frame carries FIN.
				if (frame.fin) state = 6;
			}
		}

		return offset;
	}

	/**	Retuns the close message for the specified code.
		@param code			The code to lookup.
		*/
	public static String getCloseMessage(int code) {
		switch (code) {
			case 1000: return "Normal Closure";
			case 1001: return "Going Away";
			case 1002: return "Protocol Error";
			case 1003: return "Unsupported Data";
			case 1005: return "No Status Received";
			case 1006: return "Abnormal Closure";
			case 1007: return "Invalid Frame Payload Data";
			case 1008: return "Policy Violation";
			case 1009: return "Message Too Big";
			case 1010: return "Mandatory Extension Missing";
			case 1011: return "Internal Server Error";
			case 1015: return "TLS Handshake Error";
			default: return "";
		}
	}

	/**	Creates a new close frame.
		@param closeCode			The close code to send...
		@param closeMessage		The close message to send...
		@param masked				Whether the frame is masked.
		*/
	public static WebSocketFrame createClose(int version, int closeCode, String closeMessage, boolean masked) {
		ByteBuilder builder = new ByteBuilder();

		byte[] temp = new byte[2];
		// The close code is written as two big-endian bytes ahead of the UTF-8 reason text.
		putLong(closeCode, temp, 0, temp.length);

		builder.appendBytes(temp);

		temp = StringUtil.stringToUtf8Bytes(closeMessage);
		builder.appendBytes(temp);

		// A chunkSize of -1 keeps the close frame in one piece.
		return new WebSocketFrame(version, 8, masked, builder.toByteArray(), 0, builder.size(), -1);
	}

	/** Writes the value into the bytes at the offset using the specified size. **/
	public static void putLong(long value, byte[] bytes, int offset, int size) {
		StringUtil.writeLongBigEndian(value, bytes, offset, size);
	}

	/** Parses a long that existed at the offset with a specified size.**/
	public static long readLong(byte[] bytes, int offset, int size) {
		return StringUtil.readLongBigEndianBounded(bytes, offset, size);
	}

	/** Gets the value of the offset bit...*/
	private static boolean getBit(byte value, int offset) {
		return ((value & (1 << offset)) != 0);
	}

	/**	Returns whether the bytes in the range are unchanged by a UTF-8 round trip.
		@param data			The data buffer to check.
		@param offset		The offset to start checking at.
		@param length		The length to check.
		*/
	public static boolean matches(byte[] data, int offset, int length) {
		byte[] str = StringUtil.stringToUtf8Bytes(StringUtil.bytesToUtf8String(data, offset, length));
		return ByteBuilder.regionMatches(data, offset, str, 0, length);
	}
}
