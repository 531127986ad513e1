package WelveVex;

/**
 * The only setup is the fixed tag 7 (secret subkey) in the constructor; everything else comes from SecretKeyPacket.
 */
class SubkeyPacket extends SecretKeyPacket
{
  public SubkeyPacket()
  {
    setTag(7);
  }
}
