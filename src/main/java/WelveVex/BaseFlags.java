package WelveVex;

import java.io.IOException;

/**
 * Base of the objects that a MySQL protocol packet is read into. beginRead consumes the 4-byte
 * packet header (3-byte little-endian payload length and the sequence id), so the reader stands at
 * the first payload byte.
 */
public abstract class BaseFlags {
    private int payloadLength;
    private int sequenceId;

    public void beginRead(PacketReader reader) throws IOException {
        this.payloadLength = reader.readUnsignedInt24();
        this.sequenceId = reader.readUnsignedByte();
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public int getSequenceId() {
        return sequenceId;
    }
}
