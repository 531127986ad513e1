package WelveVex;

/**
 * A big-endian packet buffer for SSH encoded data such as terminal mode lists (opcode byte
 * followed by a 4 byte value, ended by opcode 0) and channel request payloads. All reading and
 * writing comes from PacketBuffer.
 */
class SshPacketBuffer extends PacketBuffer {

    /**
     * Creates an empty list for writing.
     */
    SshPacketBuffer() {
        super();
    }

    /**
     * Wraps received encoded data for reading; the array is not copied.
     */
    SshPacketBuffer(byte[] data) {
        super(data);
    }
}
