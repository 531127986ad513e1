package WelveVex;

import java.util.Vector;

/**
 * Carries an encoded header block. decode splits it into items with the shared ConnectionContext.
 */
class ContinuationFrame extends Http2Frame
{
  private byte[] headerBlock = null;
  private Vector items = new Vector();
  private ConnectionContext context = null;
  
  public Vector getItems() {
    return items;
  }
  
  public boolean isEndHeaders() {
    // Bit 0x4 of the flags marks the end of the header block.
    return (getFlags() & 4) == 4;
  }
  
  public ContinuationFrame(ConnectionContext context) {
    this.context = context;
  }
  
  @Override
  public byte[] encode() {
    PacketBuffer buffer = new PacketBuffer();
    buffer.writeBytes(headerBlock);
    // The type is fixed at 0x09, whatever the decoded packet carried.
    setType(0x09);
    setPayload(buffer.toByteArray());
    return super.encode();
  }

  @Override
  public void decode(byte[] payload) {
    super.decode(payload);
    headerBlock = new PacketBuffer(getPayload()).readRemainingBytes();

    // Decodes getLength() bytes from offset 0 of the remaining payload, and replaces the item
    // list.
    items = HeadersFrame.decodeHeaders(headerBlock, 0, getLength(), context);
  }
}
