package WelveVex;

/**
 * This class encapsulates a less verbose buffer API for reading and
 * writing packet data. Integers are encoded and decoded through a codec
 * supplied by {@link #createCodec()}.
 * 
 * NOT THREAD SAFE!!
 * 
 */
public class PacketBuffer {
    /**
     * A direct access to this buffer. Use with extreme
     * care as it affects packet positioning.
     */
    protected byte[] buffer = Constants.EMPTY_BYTES;
    /**
     * Number of valid bytes in 'buffer'.
     */
    protected int length = 0;
	/**
	 * This is the codec used to read and write
	 * integers with this buffer.
	 */
    protected IntegerCodec integerCodec = null;
    /**
     * The current position to read or write data to the
     * buffer.
     */
    protected int position = 0;
	/**
	 * If true, the buffer grows with 50% extra room when it
	 * is expanded; otherwise it grows to the exact size needed.
	 * Defaults to false.
	 */
	protected boolean growable = false;

    /****************************************************************
     * Creates an empty packet buffer.
     ****************************************************************/
    PacketBuffer() {
        // Subclasses can override createCodec to change integer byte order.
        this.integerCodec = createCodec();
    }  // public PacketBuffer()
    /****************************************************************
     * This constructor wraps a packet around a range of a
     * received buffer.
     * @param buffer The buffer that contains the packet's data
     * @param offset The starting offset of the data.
     * @param length The number of bytes of the data.
     ****************************************************************/
    PacketBuffer(byte [] buffer, int offset, int length) {
        this();
        setBufferRange(buffer, offset, length);
    }
    /****************************************************************
     * This constructor wraps a packet around an entire
     * received buffer.
     * @param buffer The buffer that contains the packet's data
     ****************************************************************/
    PacketBuffer(byte [] buffer) {
        // With offset 0 and the full length, setBufferRange takes the array without copying, so
        // later writes by the caller are seen here.
        this(buffer, 0, buffer.length);
    }
    /****************************************************************
     * This constructor can be used to create a new packet for writing.
     * It initializes the buffer's size to the given size.
     * @param size The buffer's size
     ****************************************************************/
    PacketBuffer(int size) {
        this(new byte[size]);
        // The array is kept at its full size but the valid length is reset to 0, so writes start
        // from an empty packet.
        this.length = 0;
    } // public PacketBuffer(int)
	/**************************************************************
	 * This is the default implementation of the codec we will use 
	 * to read and write integers with this buffer.
	 * 
	 * @return Reference to the codec to use
	 ********************************************************/
	protected IntegerCodec createCodec() {
		return new BigEndianIntegerCodec();
	}
    /*****************************************************
     * This function sets this buffer's reference.
     * 
     * @param buffer The new buffer.
     *****************************************************/
    public void setBuffer(byte [] buffer) {
        this.buffer = buffer;
        length = buffer.length;
    } // public void setBuffer(byte [])
    /*****************************************************
     * This function sets a portion of memory as this buffer's reference.
     * 
     * @param source The buffer containing the required range.
     * @param offset The starting offset to copy from.
     * @param length The number of bytes to copy.
     *****************************************************/
    public void setBufferRange(byte [] source, int offset, int length) {
        // The caller's array is shared only when the whole of it is wrapped; any sub-range is
        // copied.
        if(0 == offset && length == source.length) {
            setBuffer(source);
        } else {
            setBuffer(TextCodec.copyRange(source, offset, length));
        }
    }
    /*****************************************************
     * This function writes the specified byte to a given
     * position.
     * 
     * @param index The absolute position to write this byte to.
     * @param value The value to write.
     *****************************************************/
    public void writeByteAt(int index, byte value) {
        buffer[ index] = value;
    } // public void writeByteAt(int, byte)
    /*****************************************************
     * This function reads a byte from a given position.
     * 
     * @param index The absolute position to read this byte from.
     * 
     * @return The value read.
     *****************************************************/
    public byte readByteAt(int index) {
        return buffer[index];
    } // readByteAt(int)
    /*****************************************************
     * This function writes the specified 2 byte value to a 
     * given position.
     * 
     * @param index The absolute position to write this 
     *        value to.
     * @param value The value to write.
     *****************************************************/
    public void writeShortAt(int index, long value) {
        integerCodec.write(value, buffer, index, 2);
    } // public void writeShortAt(int, long)
    /*****************************************************
     * This function reads a signed 2 byte short from a 
     * given position.
     * 
     * @param index The absolute position to read this 
     *        value from.
     * 
     * @return The sign-extended value read.
     *****************************************************/
    public int readShortAt(int index) {
        // The cast to short sign-extends, so 0xFFFF reads as -1.
        return (short) integerCodec.read(buffer, index, 2);
    }
    /*****************************************************
     * This function writes the specified 4 byte value to a 
     * given position.
     * 
     * @param index The absolute position to write this 
     *        value to.
     * @param value The value to write.
     *****************************************************/
    public void writeIntAt(int index, long value) {
        integerCodec.write(value, buffer, index, 4);
    } // public void writeIntAt(int, long)
    /*****************************************************
     * This function reads a 4 byte integer from a 
     * given position.
     * 
     * @param index The absolute position to read this 
     *        value from.
     *****************************************************/
    public int readIntAt(int index) {
        return (int)integerCodec.read(buffer, index, 4);
    }
    /*****************************************************
     * This function writes the specified 3 byte value to a 
     * given position.
     * 
     * @param index The absolute position to write this 
     *        value to.
     * @param value The value to write.
     *****************************************************/
    public void write3ByteAt(int index, int value) {
        integerCodec.write(value, buffer, index, 3);
    }
    /*****************************************************
     * This function reads a 3 byte value from a 
     * given position.
     * 
     * @param index The absolute position to read this 
     *        value from.
     *****************************************************/
    public int read3ByteAt(int index) {
        return (int)integerCodec.read(buffer, index, 3);
    }
    /*****************************************************
     * This function returns a copy of a part of the 
     * buffer.
     * 
     * @param index The offset in the buffer to start.
     * @param length The number of bytes to copy.
     *****************************************************/
    public byte[] copyBytesAt(int index, int length) {
        return TextCodec.copyRange(buffer, index, length);
    } // public byte[] copyBytesAt(int, int)
    /****************************************************************
     * @return The number of valid bytes in the buffer.
     ****************************************************************/
    public int getLength() {
        return length;
    }
    /*****************************************************
     * This function copies a part of the buffer into the
     * target array, limited by the valid bytes and the
     * space in the target.
     * 
     * @param offset The offset in the buffer to start.
     * @param length The number of bytes to copy.
     * @param target The target array.
     * @param targetOffset The offset in the target array.
     *****************************************************/
    public void copyTo(int offset, int length, byte[] target, int targetOffset) {
        // The copy is clamped both to the valid bytes and to the room in the target. Example:
        // length 10, offset 8, length 5 copies 2 bytes.
        int bytesToCopy = Math.min(this.length - offset, length);
        int availableTargetSpace = Math.min(target.length-targetOffset, bytesToCopy);
        System.arraycopy(this.buffer, offset, target, targetOffset, availableTargetSpace);
    }
    /*****************************************************
     * This function returns the current read or write 
     * position.
     *****************************************************/
    public int getPosition() {
        return position;
    } // public int getPosition()
    /*****************************************************
     * This function sets the current read or write 
     * position.
     * 
     * @param position The new position in the buffer.
     *****************************************************/
    public void setPosition(int position) {
        this.position = position;
    } // public void setPosition(int)

    /*****************************************************
     * This function moves position by a certain amount.
     * 
     * @param count The number of bytes to move.
     *****************************************************/
    public void skip(int count) {
        this.position += count;
    }
    /****************************************************************
     * This clears the buffer contents.
     ****************************************************************/
    public void clear() {
        buffer = Constants.EMPTY_BYTES;
        length = 0;
        position = 0;
    }
    /****************************************************************
     * This resets the position to the start of the buffer.
     ****************************************************************/
    public void resetPosition() {
        this.position = 0;
    }
    /*****************************************************
     * This functions returns the number of unparsed, 
     * remaining bytes in the buffer (from the current 
     * position to the end of the used buffer).
     *****************************************************/
    public int getRemaining(){
        return (getLength() - getPosition());
    }
	/*****************************************************
	 * This functions returns the buffer's content
	 * starting from offset 0 to the end of the used
	 * buffer. Returns the buffer itself if it is
	 * entirely used.
	 *****************************************************/
	public byte[] toByteArray() {
	    // When the array is fully used, the internal array itself is returned without a copy.
	    if (this.length == buffer.length) {
	        return buffer;
	    } else {
	        return TextCodec.copyRange(buffer, 0, length);
	    }
	}
	/****************************************************************
	 * This returns a reference to the buffer. The array may be 
	 * larger than its valid contents. Use at your own risk.
	 * 
	 * @return A reference to this buffer.
	 ****************************************************************/
	public byte[] getBuffer() {
        return buffer;
	}
    /*****************************************************
     * This function returns a copy of the bytes from the
     * given start to the end of the used buffer.
     * 
     * @param start The offset in the buffer to start.
     *****************************************************/
    public byte[] copyFrom(int start){
        return TextCodec.copyRange(buffer, start, length - start);
    }
    /*****************************************************
     * This method ensures that there is enough space to 
     * add the additional bytes to the buffer.
     * 
     * @param additional The number of bytes to ensure 
     *        writable.
     *****************************************************/
    protected void ensureCapacity(int additional) {
		// Space is measured from position, not from length, so writing after setPosition can grow
		// the buffer less than expected.
		int completeLength = position + additional;
		int missing = completeLength - buffer.length;
		if(missing > 0) {
			byte[] temp;
			if (growable) {
				// guarantee capacity and 50%
				temp = new byte[(buffer.length + missing) + ((buffer.length + missing) / 2)];
			} else {
				temp = new byte[buffer.length + missing];
			}
			// Only the bytes before position are copied into the new array.
			System.arraycopy(buffer, 0, temp, 0, position);
			buffer = temp;
		}
    } // protected void ensureCapacity(int)
    /*****************************************************
     * This function writes a byte array to the buffer.
     * 
     * @param buffer The byte array to write to 
     *        the buffer.
     *****************************************************/
    public void writeBytes(byte [] buffer) {
        writeBytesRange(buffer, 0, buffer.length);
    } // public void writeBytes(byte[])
    /*****************************************************
     * This function writes a byte array to the buffer.
     * 
     * @param buffer The byte array to write to 
     *        the buffer.
     * @param offset Start offset
     * @param length Number of bytes
     *****************************************************/
    public void writeBytesRange(byte [] buffer, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(buffer, offset, this.buffer, position, length);
        position += length;
        // adjust the packet length
        this.length += length;
    }
    /*****************************************************
     * This function writes a string to the buffer up to
     * its first zero byte, followed by a zero terminator
     * if the string contains none.
     * 
     * @param value String value to write to the buffer
     *****************************************************/
    public void writeNullTerminatedString(String value) {
        byte[] temp = TextCodec.getBytes(value);
        int length;
        // A string is cut at its first zero byte, and a terminator is added only if it has none.
        // When a zero is found, that zero byte is not written either.
        for(length=0; length<temp.length;length++) {
            if (temp[length] == 0) {
                break;
            }
        }
        writeBytesRange(temp, 0, length);
        if(length == temp.length){
            writeByteInt(0);
        }
    }
    /*****************************************************
     * This method writes a boolean value to the buffer.
     * 
     * @param value boolean to be written to the buffer
     *****************************************************/
    public void writeBoolean(boolean value) {
        byte result = 0;
        if (value) {
            result = 1;
        }
        writeByte(result);
    } // public void writeBoolean(boolean)
    /*****************************************************
     * This function writes the low byte of an int to the
     * buffer.
     * 
     * @param value The byte whose value will be written
     *****************************************************/
    public void writeByteInt(int value) {
        writeByte((byte)value);
    } // public void writeByteInt(int)
    /*****************************************************
     * This function writes a byte to the buffer.  If
     * the buffer is not large enough, the buffer is 
     * expanded.
     * 
     * @param value	The value we will write
     *****************************************************/
    public void writeByte(byte value) {
        ensureCapacity(1);
        buffer[ position] = value;
        position++;
        length++;
    } // public void writeByte(byte)
    /*****************************************************
     * This function writes a 2 byte number to the buffer.
     * 
     * @param value	The value we will write
     *****************************************************/
    public void writeShortInt(int value) {
        writeInteger(value, 2);
    } // public void writeShortInt(int)

    /*****************************************************
     * This function writes a short to the buffer.
     * 
     * @param value	The value we will write
     *****************************************************/
    public void writeShort(short value) {
        writeInteger(value, 2);
    } // public void writeShort(short)
    /*****************************************************
     * This function writes a 3 byte number to
     * the buffer.
     * 
     * @param value The value we will write
     *****************************************************/
    public void write3Byte(int value) {
        writeInteger(value, 3);
    } // public void write3Byte(int)
    /*****************************************************
     * This function writes a 4 byte number to
     * the buffer.
     * 
     * @param value The value we will write
     *****************************************************/
    public void writeInt(int value) {
        writeInteger(value, 4);
    } // public void writeInt(int)
    /*****************************************************
     * This function writes a 4 byte number to
     * the buffer.
     * 
     * @param value The value we will write
     *****************************************************/
    public void writeInt32(long value) {
        writeInteger(value, 4);
    } // public void writeInt32(long)
    /*****************************************************
     * This function writes an 8 byte number to
     * the buffer.
     * 
     * @param value The value we will write
     *****************************************************/
    public void writeInt64(long value) {
        writeInteger(value, 8);
    } // public void writeInt64(long)
    /*****************************************************
     * @param value The value we will write
     * @param size The number of bytes to write
     *****************************************************/
    private void writeInteger(long value, int size) {
        ensureCapacity(size);
        integerCodec.write(value, buffer, position, size);
        position += size;
        length += size;
    }
    /*****************************************************
     * This function writes a length prefixed string
     * encoded with the given charset.
     * 
     * @param value The string to write.
     * @param encoding The charset name.
     *****************************************************/
    public void writeStringWithCharset(String value, String encoding) {
        writeLengthPrefixedBytes(TextCodec.getBytesWithCharset(value, encoding));
    }
    /*****************************************************
     * This function writes a length prefixed String to 
     * the buffer.
     * 
     * @param value String value to write to the buffer
     *****************************************************/
    public void writeLengthPrefixedString(String value) {
        writeLengthPrefixedBytes(TextCodec.getBytes(value));
    } // public void writeLengthPrefixedString(String)
    /*****************************************************
     * This function writes a length prefixed byte[] to the buffer.
     * 
     * @param buffer The byte array to write to 
     *        the buffer.
     *****************************************************/
    public void writeLengthPrefixedBytes(byte [] buffer) {
        writeLengthPrefixedBytesRange(buffer, 0, buffer.length);
    } // public void writeLengthPrefixedBytes(byte [])
    /****************************************************
     * This function writes a 4 byte length followed by
     * the given bytes to the buffer.
     * 
     * @param buffer The byte array to write to 
     *        the buffer.
     * @param offset Start offset
     * @param length Number of bytes
     *****************************************************/
    public void writeLengthPrefixedBytesRange(byte [] buffer, int offset, int length) {
        // The prefix is a 4-byte integer length.
        ensureCapacity(4 + length);
        writeInt(length);
        writeBytesRange(buffer, offset, length);
    } // public void writeLengthPrefixedBytesRange(byte [], int, int)
    /*****************************************************
     * This function writes the given number of zero
     * bytes to the buffer.
     * 
     * @param length Number of bytes to write into the buffer.
     *****************************************************/
    public void writeZeros(int length) {
        ensureCapacity(length);
        CryptoUtil2.fillZeros(buffer, position, length);
        position += length;
        this.length += length;
    }
    /*****************************************************
     * This function writes a length encoded byte[]
     * to the buffer. Only differs from length prefixed 
     * byte strings in that it checks the leading bit 
     * of the first byte.  If the leading bit is set, the
     * data is prefixed with a zero (0) byte.
     * 
     * @param value The byte array to write to the
     *        buffer.
     * @param start Starting index for the buffer
     * @param length Length of the buffer to write.
     *****************************************************/
    public void writeLengthEncodedBytes(byte[] value, int start, int length) {
        // A first byte of 0x80 or above gets a leading zero, and the length prefix counts that
        // zero. This reads value[start], so length 0 still needs one readable byte.
        if((value[start] &0xFF) < 128 ) {
            writeLengthPrefixedBytesRange(value, start, length);
        } else {
            ensureCapacity(length +1);
            writeInt(length+1);
            writeByteInt(0); //data must be prefixed with zero
            writeBytesRange(value, start, length);
        }
    }
    /*****************************************************
     * This is an internal function that ensures that
     * the given number of bytes can be read from the 
     * buffer. If it cannot be read, an exception is 
     * thrown.
     * 
     * @param length Number of bytes, starting at the 
     *        current position that need to be checked.
     * @throws SqlException If there are not length number of 
     *         bytes available
     *****************************************************/
    protected void ensureAvailable(int length) {
        // Checks against the valid length, not the size of the array.
        if(position + length > this.length) {
            throw new SqlException(0, "Packet too short.");
        }
    } // protected void ensureAvailable(int)
    /*****************************************************
     * This function reads up to length bytes from the
     * current position into the given array.
     * 
     * @param buffer The target array.
     * @param offset The offset in the target array.
     * @param length The maximum number of bytes to read.
     * @return The number of bytes read.
     *****************************************************/
    public int readBytesInto(byte [] buffer, int offset, int length) {
        // Unlike readBytes, this clamps to the bytes left and does not throw.
        length = Math.min(this.length - this.position, length);
        System.arraycopy(this.buffer, this.position, buffer, offset, length);
        this.position += length;
        return length;
    } // public int readBytesInto(byte[], int, int)
    /*****************************************************
     * This function reads length bytes from the buffer.
     * Default routine returns a new buffer that is an
     * exact fit of the requested value.
     *    
     * @param length Number of bytes to read.
     * @throws SqlException If there are not length number of 
     *        bytes available
     *****************************************************/
    public byte[] readBytes(int length) {
        ensureAvailable(length);
        byte [] results = new byte[length];
        readBytesInto(results, 0, length);
        return results;
    } // public byte[] readBytes(int)
    /*****************************************************
     * This function reads the remaining bytes from the 
     * buffer.
     *****************************************************/
    public byte[] readRemainingBytes() {
        return readBytes(this.length - this.position);
    } // public byte[] readRemainingBytes()
    /*****************************************************
     * This functions reads a null terminated string and
     * returns it in a Java String.
     * 
     * @return The Java String decoded from the current
	 *         position.
     *****************************************************/
    public String readNullTerminatedString() {
		int start = this.position; 
		while ((this.position < this.length) && (buffer[this.position] != 0)) {
			this.position++;
		}
		// This test is never true. A missing terminator instead reads up to length and still steps
		// past it.
		if (this.position > this.length) {
			throw new SqlException(0,
					"Could not find null terminator for string.");
		}
		String results = TextCodec.getString(this.buffer, start, this.position - start);
		this.position++;
		return results;
	} // public String readNullTerminatedString()
    /*****************************************************
     * This method reads a boolean value from the buffer.
     * 
     * @return boolean The value read from the buffer
     * @throws SqlException if there is no more data to read
     *****************************************************/
    public boolean readBoolean() {
        return (readByte() != 0);
    } // public boolean readBoolean()
    /*****************************************************
     * This function reads a 1 byte number.
     * 
     * @return The value read from the buffer
     * @throws SqlException if there is no more data to read
     *****************************************************/
    public byte readByte() {
        ensureAvailable(1);
        return buffer[position++];
    } // public byte readByte()
    /*****************************************************
     * This method reads an integer of the given number
     * of bytes.
     * 
     * @param length The number of bytes to read.
     *****************************************************/
    public long readInteger(int length) {
        ensureAvailable(length);
        long results = integerCodec.read(buffer, position, length);
        position += length;
        return results;
    } // public long readInteger(int)
    /*****************************************************
     * This method reads a 2 byte number.
     *****************************************************/
    public short readShort() {
        return (short)readInteger(2);
    }
    /*****************************************************
     * This method reads a 3 byte number.
     *****************************************************/
    public int readInt3() {
        return (int)readInteger(3);
    }
    /*****************************************************
     * This method reads a 4 byte number.
     *****************************************************/
    public int readInt4() {
        return (int)readInteger(4);
    }
    /*****************************************************
     * This method reads an 8 byte number.
     *****************************************************/
    public long readInt8() {
        return readInteger(8);
    }
    /*****************************************************
     * This method reads a length prefixed string decoded
     * with the given charset.
     *****************************************************/
    public String readStringWithCharset(String charsetName) {
        return TextCodec.getStringWithCharset(readLengthPrefixedBytes(), 
                charsetName);    
    }
    /*****************************************************
     * This method reads a length prefixed string.
     *****************************************************/
    public String readLengthPrefixedString() {
        return TextCodec.newString(readLengthPrefixedBytes());
    }
    /*****************************************************
     * This method reads a 4 byte length followed by that
     * many bytes.
     *****************************************************/
    public byte[] readLengthPrefixedBytes() {
        // A negative length makes ensureAvailable pass but new byte[] then throws.
        int length = readInt4();
        return readBytes(length);        
    }
    /*****************************************************
     * This method reads a 4 byte bit count followed by
     * the bytes holding those bits.
     *****************************************************/
    public byte[] readBitBytes() {
        int length = readInt4();
        // Rounds bit counts up to whole bytes; 9 bits read 2 bytes.
        return readBytes((length+7)/8);        
    }
    /*****************************************************
     * The names the MQTT client uses: putByte writes one
     * byte, size is the length, remaining the unread
     * count, reset clears the contents, readInt reads a
     * 4 byte number and writeLength a 2 byte length.
     *****************************************************/
    public void putByte(int value) {
        writeByteInt(value);
    }
    public int size() {
        return getLength();
    }
    public int remaining() {
        return getRemaining();
    }
    public void reset() {
        clear();
    }
    public int readInt() {
        return readInt4();
    }
    public void writeLength(int value) {
        writeShortInt(value);
    }
} // public class PacketBuffer
