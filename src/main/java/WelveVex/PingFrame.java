package WelveVex;

class PingFrame extends Http2Frame
{
    private byte[] opaqueData = null;

    public void setOpaqueData(byte[] _payload)
    {
        opaqueData = _payload;
    }

    public byte[] getOpaqueData()
    {
        return opaqueData;
    }

    /**
     * Bit 0 of the flags; other bits are left untouched by setAck.
     */
    public boolean isAck()
    {
        return ((getFlags() & 0x01) == 0x01);
    }

    public void setAck()
    {
        setFlags(getFlags() | 0x01);
    }

    @Override
    public byte[] encode()
    {
        // The payload is wrapped through a buffer and the type is set to 6 before the header
        // encodes, so the header always sees the current payload.
        PacketBuffer bufferOut = new PacketBuffer();
        bufferOut.writeBytes(opaqueData);
        setType(6);
        setPayload(bufferOut.toByteArray());

        return super.encode();
    }

    @Override
    public void decode(byte[] _data)
    {
        super.decode(_data);

        // Everything after the header is taken as payload; an empty remainder gives an empty
        // array.
        PacketBuffer buffer = new PacketBuffer(getPayload());
        opaqueData = buffer.readRemainingBytes();
    }


}
