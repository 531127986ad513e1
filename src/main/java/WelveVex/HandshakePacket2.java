/*
 * Serializes a handshake message as one ASN.1 sequence: a flag, the username, the session key,
 * then the optional hash data.
 */
package WelveVex;

class HandshakePacket2 extends BerDecoder
{  
  String username;  
  byte sessionKey[];  
  byte hashData[];
  
	public HandshakePacket2() {
		tag = 48;
	}
  @Override
  public void writeTo(AsnOutput out) throws SqlException
  {
    boolean hasData = this.hashData != null && hashData.length > 0;
    boolean hasSessionKey = hasData;
    // Encodes into a separate buffer, then writes the finished bytes to out in one raw write.
    AsnOutput m = new AsnOutput();
    m.beginSequence();
    // The flag is 1 only when hashData is non-null and non-empty.
    m.writeInteger(hasSessionKey ? 1 : 0);
    m.beginSequence();
    m.writeString(this.username);
    m.endSequence();
    m.beginConstructed(4);
    m.writeTagged(this.sessionKey, 4);
    m.endConstructed();
    if (hasData)
    {      
      m.writeTagged(this.hashData, 0x81);
    }
    m.endSequence();
    out.writeRaw(m.toByteArray());
  }
  
}
