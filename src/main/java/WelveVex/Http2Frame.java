package WelveVex;

/**
 * An HTTP/2 frame: the 9-byte frame header (24-bit payload length, 8-bit type, 8-bit flags and a
 * 31-bit stream identifier, all big-endian) followed by the payload. Subclasses build the payload
 * before calling encode, and read it after calling decode.
 */
abstract class Http2Frame
{
    private int length = 0;
    private int type = 0;
    private int flags = 0;
    private int streamId = 0;
    private byte[] payload = new byte[0];

    /** The frame type. */
    public void setType(int type)
    {
        this.type = type & 0xff;
    }

    /** The flag bits of the frame. */
    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags & 0xff;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload == null ? new byte[0] : payload;
        this.length = this.payload.length;
    }

    /** The payload length the frame header gives. */
    public int getLength()
    {
        return length;
    }

    /** The frame header followed by the payload. */
    public byte[] encode()
    {
        byte[] frame = new byte[9 + payload.length];
        frame[0] = (byte) (payload.length >>> 16);
        frame[1] = (byte) (payload.length >>> 8);
        frame[2] = (byte) payload.length;
        frame[3] = (byte) type;
        frame[4] = (byte) flags;
        frame[5] = (byte) ((streamId >>> 24) & 0x7f);
        frame[6] = (byte) (streamId >>> 16);
        frame[7] = (byte) (streamId >>> 8);
        frame[8] = (byte) streamId;
        System.arraycopy(payload, 0, frame, 9, payload.length);
        return frame;
    }

    /** Reads the frame header from data and takes the payload it announces. */
    public void decode(byte[] data)
    {
        if (data == null || data.length < 9)
        {
            throw new SqlException(6, "FRAME_SIZE_ERROR: Received frame is shorter than the frame header");
        }
        length = ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
        type = data[3] & 0xff;
        flags = data[4] & 0xff;
        streamId = ((data[5] & 0x7f) << 24) | ((data[6] & 0xff) << 16) | ((data[7] & 0xff) << 8) | (data[8] & 0xff);
        if (data.length - 9 < length)
        {
            throw new SqlException(6, "FRAME_SIZE_ERROR: Received frame is shorter than its length");
        }
        payload = new byte[length];
        System.arraycopy(data, 9, payload, 0, length);
    }
}
