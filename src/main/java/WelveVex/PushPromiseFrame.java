/*
 * Builds and parses an HTTP/2 PUSH_PROMISE frame on top of Http2Frame. The payload is an optional
 * pad-length byte, a four-byte promised stream id, the header block, and padding.
 */
package WelveVex;

import java.util.Vector;

// PushPromise defines a packet for pushing resources to the client, in advance of them asking
class PushPromiseFrame extends Http2Frame
{
    // PushPromise fields
    private int paddingLength = 0;
    private int promisedStreamId = 0;
    private byte[] headerBlock = null;
    private Vector values = new Vector();
    private ConnectionContext context = null;

    // Getters
    public Vector getValues() { return values; }

    public boolean isEndHeaders()
    {
        // Flag bit 4 is END_HEADERS in HTTP/2.
        return (getFlags() & 4) == 4;
    }

    public PushPromiseFrame(ConnectionContext context)
    {
        this.context = context;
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
            // The PADDED flag, bit 8, is set only when padding is written, so the receiver knows
            // to read the pad-length byte.
            setFlags(getFlags() | 8); // padded flag
        }
        pb.writeInt(promisedStreamId);
        pb.writeBytes(headerBlock);

        if (paddingLength > 0)
        {
            pb.writeBytes(new byte[paddingLength]);
        }
        // Frame type 5 is PUSH_PROMISE.
        setType(5);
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

        // Starts from the full payload length and subtracts the pad-length byte, the padding and
        // the four-byte stream id, leaving the header block length. For example, a length of 20
        // with padding 3 gives 20 - 4 = 16, then 16 - 4 = 12 header bytes.
        int totalPad = getLength();

        if ((getFlags() & 8) == 8)
        {
            paddingLength = pb.readByte() & 0xFF;
            totalPad -= (paddingLength + 1);
        }
        promisedStreamId = pb.readInt4();

        headerBlock = pb.readBytes(totalPad - 4);
        // Header entries are decoded against the shared ConnectionContext passed in at
        // construction.
        values = HeadersFrame.decodeHeaders(headerBlock, 0, headerBlock.length, context);
    }
}
