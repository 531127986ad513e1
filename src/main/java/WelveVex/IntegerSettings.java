package WelveVex;

class IntegerSettings
  extends TypedValue3
{
  public IntegerSettings()
  {
    setTypedInt(19, 4);
  }
}
