package WelveVex;

class RevocablePacket
  extends TypedSubpacket
{
  public RevocablePacket()
  {
    // Fixed type settings for this subpacket; the arguments are passed through unchanged.
    setTypedIntWithFlag(7, 5, false);
    indentLevel = 3;
  }
}
