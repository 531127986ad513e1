package WelveVex;

class IntegerSettings
  extends TypedSubpacket
{
  public IntegerSettings()
  {
    setTypedInt(19, 4);
  }
}
