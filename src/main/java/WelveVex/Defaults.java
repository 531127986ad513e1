package WelveVex;

class Defaults extends TypedSubpacket {
  public Defaults() {
    // The meaning of 12 and 4 is defined by TypedSubpacket.
    setTypedInt(12, 4);
  }
}
