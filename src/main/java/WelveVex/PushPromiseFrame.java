package WelveVex;

import java.util.Vector;

// PushPromise defines a packet for pushing resources to the client, in advance of them asking
class PushPromiseFrame extends Http2Frame
{
    // PushPromise fields
    private int paddingLength = 0;
    private int sequenceId = 0;
    private byte[] payload5 = null;
    private Vector values = new Vector();
    private ConnectionContext converter = null;

    // Getters
    public Vector getValues() { return values; }

    public boolean hasExtraFlag()
    {
        return (getSecondFlag() & 4) == 4;
    }

    public PushPromiseFrame(ConnectionContext cvt)
    {
        this.converter = cvt;
    }

    // encode
    // Encode the PUSH_PROMISE frame
    @Override
    public byte[] encode()
    {
        PacketBuffer pb = new PacketBuffer();

        // Pad Length
        if (paddingLength > 0)
        {
            pb.writeByteInt(paddingLength);
            setSecondFlag(getSecondFlag() | 8); // padded flag
        }
        pb.writeInt(sequenceId);
        pb.writeBytes(payload5);

        if (paddingLength > 0)
        {
            pb.writeBytes(new byte[paddingLength]);
        }
        setFirstFlag(5);
        setPayload(pb.toByteArray());

        return super.encode();
    }

    // decode
    // Parse the PUSH_PROMISE frame
    @Override
    public void decode(byte[] buffer)
    {
        super.decode(buffer);

        PacketBuffer pb = new PacketBuffer(getPayload());

        int totalPad = getLength();

        if ((getSecondFlag() & 8) == 8)
        {
            paddingLength = pb.readByte() & 0xFF;
            totalPad -= (paddingLength + 1);
        }
        sequenceId = pb.readInt4();

        payload5 = pb.readBytes(totalPad - 4);
        values = HeadersFrame.decodeHeaders(payload5, 0, payload5.length, converter);
    }
}
