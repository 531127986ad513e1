package WelveVex;

/**
 * The only setup is the fixed f(7) in the constructor; everything else comes from SecretKeyPacket.
 */
class SubkeyPacket extends SecretKeyPacket
{
  public SubkeyPacket()
  {
    f(7);
  }
}
