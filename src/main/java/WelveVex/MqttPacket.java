package WelveVex;

/**
 * An MQTT control packet. The fixed header is one byte of type and flags, followed by a remaining
 * length of 1 to 4 bytes.
 */
public class MqttPacket
    extends AbstractOptions {

    private static final String[] PACKET_NAMES =
        { "", "CONNECT", "CONNACK", "PUBLISH", "PUBACK", "PUBREC", "PUBREL", "PUBCOMP", "SUBSCRIBE", "SUBACK",
            "UNSUBSCRIBE", "UNSUBACK", "PINGREQ", "PINGRESP", "DISCONNECT" };

    private PacketBuffer buffer = null; // Full packet bytes
    private int type = 0;             // 1-byte header: packet type.
    private int flags = 0;            // 1-byte header: flags.
    private int remainingLength = -1; // 1-4 byte header: packet length.
    private int headerLength = 0;     // Length of the 'remaining length' header field.
    private int packetId = -1;        // Optional read-ahead: 2-byte Id of the packet.

    /**
     * Read-ahead parsing constructor. Extracts packet properties such as
     * type, flags and length from the source packet bytes.
     */
    public MqttPacket(byte[] source) {
        // The type is taken from the high nibble and the flags from the low nibble. For example,
        // 0x32 gives type 3 and flags 2.
        buffer = new PacketBuffer(source);
        type = (source[0] & 0xF0) >> 4;
        flags = source[0] & 0x0F;

        int lenBytes[] = { 0 };
        remainingLength = peekRemainingLength(source, lenBytes);
        headerLength = lenBytes[0];
        // Moves the read position past the fixed header, so that later reads start at the variable
        // header.
        advanceReadPosition();

        // Packet types PUBACK, PUBREC, PUBREL, PUBCOMP, SUBACK and UNSUBACK
        // carry the Packet ID right after the fixed header
        if (type == 4 || type == 5 || type == 6 || type == 7 || type == 9 || type == 11) {
            packetId = readUnsignedShort();
            advanceReadPosition();
        }
    }

    /**
     * Builds an outgoing packet that holds only its first byte. A remaining length of -1 makes
     * toByteArray encode the length header later.
     */
    public MqttPacket(int packetType) {
        this.type = packetType;
        this.flags = 0;
        this.remainingLength = -1;
        this.headerLength = 0;
        this.buffer = new PacketBuffer();
        this.buffer.writeByteInt((this.type << 4 | this.flags) & 0xFF);
    }

    public int getType() {
        return type;
    }

    public boolean isDup() {
        return (flags & 0x08) != 0;
    }

    public boolean isRetain() {
        return (flags & 0x01) != 0;
    }

    public int getQos() {
        // QoS occupies flag bits 1 and 2. For example, flags 0x04 give QoS 2.
        return (flags & 0x06) >> 1;
    }

    public int getRemainingLength() {
        return remainingLength;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setDup(boolean dup) {
        if (dup)
            flags |= 0x08;
        else
            flags &= ~0x08;
        // Every flag setter rewrites byte 0 so that the buffer stays in step with the flags field.
        buffer.writeByteAt(0, (byte)((type << 4 | flags) & 0xFF));
    }

    public void setRetain(boolean retain) {
        if (retain)
            flags |= 0x01;
        else
            flags &= ~0x01;
        buffer.writeByteAt(0, (byte)((type << 4 | flags) & 0xFF));
    }

    public void setQos(int qos) {
        flags &= ~0x06;
        // A QoS value is shifted into bits 1 and 2. A value above 3 would also set bit 3, which is
        // the DUP bit.
        if (qos > 0)
            flags |= (qos << 1);
        buffer.writeByteAt(0, (byte)((type << 4 | flags) & 0xFF));
    }

    public void setPacketId(int id) {
        packetId = id;
    }

    /// <summary>
    /// Write: Bytes (without length prefix).
    /// </summary>
    public void writeBytes(byte[] value) {
        buffer.writeBytes(value);
    }

    /// <summary>
    /// Write: String (UTF-8 with 2-byte length prefix).
    /// </summary>
    public void writeString(String value) {
        byte bytes[] = StringUtil.stringToUtf8Bytes(value);
        buffer.writeShortInt(bytes.length);
        buffer.writeBytes(bytes);
    }

    /// <summary>
    /// Write: 1-byte Integer.
    /// </summary>
    public void writeByte(int value) {
        buffer.writeByteInt(value);
    }

    /// <summary>
    /// Write: 2-byte Integer.
    /// </summary>
    public void writeShort(int value) {
        buffer.writeShortInt(value);
    }

    /// <summary>
    /// Serialize the packet to a byte array. If the remaining length is not
    /// known yet, the 'length remaining' header is encoded first.
    /// </summary>
    public byte[] toByteArray() {
        // The length header is encoded only once. After that remainingLength is no longer
        // negative, so bytes written later are not reflected in it.
        if (remainingLength < 0) reencodeRemainingLength();
        return buffer.toByteArray();
    }

    /// <summary>
    /// Set the read position to just after the packet header length (type,
    /// flags, remaining length)
    /// </summary>
    public void advanceReadPosition() {
        buffer.setPosition(headerLength + 1);
    }

    /// <summary>
    /// Read: 1-byte Integer
    /// </summary>
    public byte readByte() {
        return buffer.readByte();
    }

    /// <summary>
    /// Read: String (UTF-8 with 2-byte length prefix)
    /// </summary>
    public String readString() {
        // Masking with 0xFFFF keeps lengths of 32768 and above from becoming negative.
        int stringLength = buffer.readShort() & 0xFFFF;
        return StringUtil.bytesToStringTrimNul(buffer.readBytes(stringLength));
    }

    /// <summary>
    /// Read: 2-byte Integer
    /// </summary>
    public int readUnsignedShort() {
        return buffer.readShort() & 0xFFFF;
    }

    /// <summary>
    /// Read: Bytes (with specified length)
    /// </summary>
    public byte[] readBytes(int count) {
        return buffer.readBytes(count);
    }

    /// <summary>
    /// Gets the current position of the packet buffer.
    /// </summary>
    public int getBufferLength() {
        return buffer.position;
    }

    /// <summary>
    /// Decodes the packet length from the buffer, advances the reader past the length bytes.
    /// </summary>
    public int readRemainingLength() {
        return decodeRemainingLength(buffer, null);
    }

    /// <summary>
    /// Decodes the packet length from the buffer.
    /// </summary>
    public static int decodeRemainingLength(PacketBuffer source, int bytesUsed[]) {
        // Each byte carries 7 bits of the length, lowest group first, and the high bit means
        // another byte follows. For example, 0xC1 0x02 gives 65 + 2*128 = 321.
        int len = 0, byteCount = 0, multiplier = 1;
        byte b;
        do {
            // The remaining length is encoded in at most 4 bytes
            if (byteCount >= 4)
                return -1;
            b = source.readByte();
            byteCount++;
            len += (b & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((b & 0x80) != 0);
        if (bytesUsed != null)
            bytesUsed[0] = byteCount;
        return len;
    }

    /// <summary>
    /// Gets a MQTT packet type name for the given type code
    /// </summary>
    public static String typeName(int type) {
        // Codes outside 1 to 14 give "UNKNOWN", so index 0 is never returned.
        return (type < 1 || type > 14) ? "UNKNOWN" : PACKET_NAMES[type];
    }

    /// <summary>
    /// Parse and remove the first packet from the given source
    /// </summary>
    public static MqttPacket parse(ByteBuilder source) {

        // Stream should contain at least 1 typecode + 1 length byte
        if (source.size() < 2)
            return null;

        // At most 5 bytes are needed, one for type and flags and up to four for the length.
        byte[] header =
            source.size() > 5 ? source.copyRange(0, 5) : source.toByteArray();
        int lenBytes[] = new int[1];
        int remaining = peekRemainingLength(header, lenBytes);
        // A -1 here means either an incomplete length header or more than 4 length bytes. In both
        // cases the source is left untouched.
        if (remaining == -1)
            return null;

        // Determine length of the packet. The packet type is not
        // important as the packet length is encoded in the same way
        // across all packets.
        int totalPacketLength =
            1 +  // Packet type + flags
                lenBytes[0] + // Number of length bytes
                remaining;    // Remaining byte payload + default headers

        // If the whole packet has not arrived yet, this returns null and keeps the bytes so a
        // later call can try again.
        if (totalPacketLength > source.size())
            return null;
        MqttPacket packet = null;

        // Packet type is encoded in the 4 high-order bits of the first byte
        int packetType = header[0] >> 4;
        if (packetType == 3) {
            packet = new PublishPacket(source.copyRange(0, totalPacketLength));
        } else {
            packet = new MqttPacket(source.copyRange(0, totalPacketLength));
        }
        // Consumed bytes are removed only after the packet has been built, so any failure before
        // this point leaves the stream intact.
        source.removeRange(0, totalPacketLength);
        return packet;
    }

    /// <summary>
    /// Read-ahead: Decodes the packet length from the source, without
    /// advancing the read position.
    /// </summary>
    private static int peekRemainingLength(byte[] source, int bytesUsed[]) {
        int len = 0, byteCount = 0, multiplier = 1;
        byte b;
        do {
            // The remaining length is encoded in at most 4 bytes
            if (byteCount >= 4 || 1 + byteCount >= source.length)
                return -1;
            b = source[1 + byteCount++];
            len += (b & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((b & 0x80) != 0);
        if (bytesUsed != null)
            bytesUsed[0] = byteCount;
        return len;
    }

    protected void reencodeRemainingLength() {
        // Get the remaining length
        remainingLength = buffer.getLength() - 1;

        // Keep the first byte and the payload
        byte typeAndFlags = buffer.readByteAt(0);
        byte[] payloadData =
            buffer.copyBytesAt(
                1,
                remainingLength);

        // Encode the remaining length
        headerLength = 0;
        byte digit;
        byte[] lenBuf = new byte[4];
        long x = remainingLength;
        do {
            digit = (byte)(x % 128);
            x /= 128;
            if (x > 0)
                digit |= 0x80;
            lenBuf[headerLength++] = digit;
        } while (x > 0 && headerLength < 4);

        // Rewrite the packet
        buffer.clear();
        buffer.writeByte(typeAndFlags);
        buffer.writeBytesRange(lenBuf, 0, headerLength);
        buffer.writeBytes(payloadData);
    }


    /// <summary>
    /// The packet bytes, under the name the client uses: see toByteArray.
    /// </summary>
    public byte[] getBytes() {
        return toByteArray();
    }

    /// <summary>
    /// Write: Bytes as they are, without a length prefix.
    /// </summary>
    public void writeRaw(byte[] value) {
        writeBytes(value);
    }

    /// <summary>
    /// Read: a variable byte integer, such as the length of a property block.
    /// </summary>
    public int readVariableLength() {
        return readRemainingLength();
    }

    /// <summary>
    /// Read past the 2-byte Packet ID; the constructor already took its value.
    /// </summary>
    public void skipPacketId() {
        readUnsignedShort();
    }

    public boolean isDuplicate() {
        return isDup();
    }

    public void setDuplicate(boolean dup) {
        setDup(dup);
    }

    /// <summary>
    /// Decodes a variable byte integer from the buffer: see decodeRemainingLength.
    /// </summary>
    public static int readVariableInt(PacketBuffer source, int bytesUsed[]) {
        return decodeRemainingLength(source, bytesUsed);
    }
}
