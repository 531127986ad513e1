package WelveVex;

import java.util.Vector;

/**
 * Reads and writes sequences of OpenPGP packets (RFC 4880 section 4.2). Each packet is a header
 * byte holding the tag, a body length and the body. New-format headers (bit 6 set) carry a 6-bit
 * tag and one, two or five length bytes, or partial body lengths whose chunks are joined here;
 * old-format headers carry a 4-bit tag and a 1, 2 or 4 byte length, or no length (the packet runs
 * to the end of the data). The header format read is kept in the packet's ready flag, so a packet
 * is written back in the format it came in.
 */
class PgpPacketCodec {

    /**
     * True when the packet is missing or has no body, as a packet that was reset and never loaded.
     */
    public static boolean isEmpty(PgpPacket packet) {
        return packet == null || packet.getBodyLength() <= 0;
    }

    public static boolean isEmptyPayload(PgpPacket packet) {
        return isEmpty(packet);
    }

    /**
     * Parses every packet in the first length bytes of data and adds them to packets in order.
     * Truncated or malformed data throws ApiException 105.
     */
    public static void readMessages(Vector packets, byte[] data, int length) throws ApiException {
        int pos = 0;
        if (data == null) {
            return;
        }
        if (length > data.length) {
            length = data.length;
        }
        while (pos < length) {
            byte header = data[pos++];
            // Bit 7 must be set in every packet header.
            if ((header & 0x80) == 0) {
                throw new ApiException(105, PgpUtil.getErrorMessage(105));
            }
            boolean newFormat = (header & 0x40) != 0;
            int tag = PgpUtil.getPacketTag(header);
            TextBuffer body = new TextBuffer();
            if (newFormat) {
                boolean partial = true;
                while (partial) {
                    checkAvailable(pos, 1, length);
                    int first = data[pos] & 0xFF;
                    int size;
                    partial = false;
                    if (first < 192) {
                        size = first;
                        pos += 1;
                    } else if (first <= 223) {
                        checkAvailable(pos, 2, length);
                        size = ((first - 192) << 8) + (data[pos + 1] & 0xFF) + 192;
                        pos += 2;
                    } else if (first == 255) {
                        checkAvailable(pos, 5, length);
                        size = PgpUtil.digestBytes(data, pos + 1, 4);
                        pos += 5;
                    } else {
                        // A partial body length: 1 << (first & 0x1F) bytes, then another length.
                        size = 1 << (first & 0x1F);
                        partial = true;
                        pos += 1;
                    }
                    checkAvailable(pos, size, length);
                    body.append(data, pos, size);
                    pos += size;
                }
            } else {
                int lengthType = header & 3;
                int size;
                if (lengthType == 3) {
                    // Indeterminate length: the packet takes the rest of the data.
                    size = length - pos;
                } else {
                    int count = lengthType == 0 ? 1 : (lengthType == 1 ? 2 : 4);
                    checkAvailable(pos, count, length);
                    size = PgpUtil.digestBytes(data, pos, count);
                    pos += count;
                }
                checkAvailable(pos, size, length);
                body.append(data, pos, size);
                pos += size;
            }
            PgpPacket packet = createPacket(tag);
            packet.setReady(newFormat);
            packet.appendBody(body.getBytes(), body.length());
            packets.add(packet);
        }
    }

    /**
     * Reads the next packet from the source and adds it to packets; at the end of the data nothing
     * is added. Compressed, encrypted and literal data packets keep the source and read their body
     * as it is used, through the packet's length or its partial body lengths; only their leading
     * fields are read here. Every other packet is read whole.
     */
    public static void readMessage(ByteSource source, Vector packets) throws ApiException {
        int header = source.readValue();
        if (header < 0) {
            return;
        }
        if ((header & 0x80) == 0) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        }
        boolean newFormat = (header & 0x40) != 0;
        // New-format lengths start at the byte after the header, old-format ones in the header.
        byte[] length = new byte[5];
        length[0] = newFormat ? (byte) readByte(source) : (byte) header;
        int extra = PgpPacket.getLengthFromHeader(length, newFormat, true);
        for (int i = 0; i < extra; i++) {
            length[1 + i] = (byte) readByte(source);
        }
        int size = extra < 0 ? -1 : PgpPacket.getLengthFromHeader(length, newFormat, false);
        PgpPacket packet = createPacket(PgpUtil.getPacketTag((byte) header));
        packet.setReady(newFormat);
        if (packet instanceof ChunkedBufferedStream) {
            ChunkedBufferedStream stream = (ChunkedBufferedStream) packet;
            stream.setDownstream(source);
            stream.setLimit(size);
            stream.setChunked(newFormat && PgpPacket.isPartialLength(length[0]));
            TextBuffer head = new TextBuffer();
            readHead(stream, head, stream.getStreamType());
            if (packet instanceof LiteralDataPacket) {
                readHead(stream, head, ((LiteralDataPacket) packet).getPacketLength(head.getBytes()));
            }
            packet.appendBody(head.getBytes(), head.length());
        } else {
            TextBuffer body = new TextBuffer();
            boolean partial = newFormat && PgpPacket.isPartialLength(length[0]);
            while (true) {
                readBody(source, body, size);
                if (!partial) {
                    break;
                }
                // Each partial chunk is followed by the length of the next one.
                length[0] = (byte) readByte(source);
                extra = PgpPacket.getLengthFromHeader(length, true, true);
                for (int i = 0; i < extra; i++) {
                    length[1 + i] = (byte) readByte(source);
                }
                size = PgpPacket.getLengthFromHeader(length, true, false);
                partial = PgpPacket.isPartialLength(length[0]);
            }
            packet.appendBody(body.getBytes(), body.length());
        }
        packets.add(packet);
    }

    private static int readByte(ByteSource source) throws ApiException {
        int value = source.readValue();
        if (value < 0) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        }
        return value;
    }

    /**
     * Reads size bytes of the source into body; a size of -1 reads to the end of the data.
     */
    private static void readBody(ByteSource source, TextBuffer body, int size) throws ApiException {
        byte[] chunk = new byte[8192];
        while (size != 0) {
            int count = source.readBytes(chunk, size < 0 ? chunk.length : Math.min(size, chunk.length));
            if (count <= 0) {
                if (size < 0) {
                    return;
                }
                throw new ApiException(105, PgpUtil.getErrorMessage(105));
            }
            body.append(chunk, count);
            if (size > 0) {
                size -= count;
            }
        }
    }

    /**
     * Reads the count leading bytes of a streamed packet, which come before its streamed data.
     */
    private static void readHead(ChunkedBufferedStream stream, TextBuffer head, int count) throws ApiException {
        byte[] chunk = new byte[Math.max(count, 1)];
        while (count > 0) {
            int read = stream.readDownstream(chunk, count);
            if (read <= 0) {
                throw new ApiException(105, PgpUtil.getErrorMessage(105));
            }
            head.append(chunk, read);
            count -= read;
        }
    }

    /**
     * Writes each packet of the vector as header and body, one after the other.
     */
    public static void writeMessages(Vector packets, TextBuffer out) throws ApiException {
        for (int i = 0; packets != null && i < packets.size(); i++) {
            PgpPacket packet = (PgpPacket) packets.get(i);
            byte[] body = packet.getBody();
            int size = packet.getBodyLength();
            int tag = packet.getTag();
            if (packet.isReady() || tag > 15) {
                out.appendByte((byte) (0xC0 | (tag & 0x3F)));
                PgpPacket.writeLength(out, size, false);
            } else if (size < 0x100) {
                out.appendByte((byte) (0x80 | ((tag & 0x0F) << 2)));
                PgpUtil.appendBigEndian(out, size, 1);
            } else if (size < 0x10000) {
                out.appendByte((byte) (0x80 | ((tag & 0x0F) << 2) | 1));
                PgpUtil.appendBigEndian(out, size, 2);
            } else {
                out.appendByte((byte) (0x80 | ((tag & 0x0F) << 2) | 2));
                PgpUtil.appendBigEndian(out, size, 4);
            }
            out.append(body, size);
        }
    }

    /**
     * The packet class for a tag; a tag without a class of its own gives a plain packet that keeps
     * the tag and the body bytes as they are.
     */
    static PgpPacket createPacket(int tag) {
        switch (tag) {
            case 1:
                return new PublicKeyEncryptedSessionKey();
            case 2:
                return new SignaturePacket();
            case 3:
                return new SymmetricKeyEncryptedSessionKeyPacket();
            case 4:
                return new OnePassSignaturePacket();
            case 5:
                return new SecretKeyPacket();
            case 6:
                return new PgpPublicKeyPacket();
            case 7:
                return new SubkeyPacket();
            case 8:
                return new CompressedData();
            case 9:
                return new SymmetricEncryptedDataPacket();
            case 10:
                return new MarkerPacket();
            case 11:
                return new LiteralDataPacket();
            case 12:
                return new TrustPacket();
            case 13:
                return new UserIdPacket();
            case 14:
                return new PublicSubkeyPacket();
            case 17:
                return new AttributePacket();
            case 18:
                return new IntegrityDataPacket();
            case 19:
                return new ModificationDetectionCodePacket();
            default:
                PgpPacket packet = new PgpPacket();
                packet.setTag(tag);
                return packet;
        }
    }

    private static void checkAvailable(int pos, int count, int length) throws ApiException {
        if (count < 0 || pos + count > length || pos + count < pos) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        }
    }
}
