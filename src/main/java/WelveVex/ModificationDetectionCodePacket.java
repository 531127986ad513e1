package WelveVex;

class ModificationDetectionCodePacket
  extends TypedSubpacket
{
  public ModificationDetectionCodePacket()
  {
    setTypedInt(19, 4);
  }
}
