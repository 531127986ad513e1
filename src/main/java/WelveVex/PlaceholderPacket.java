package WelveVex;

class PlaceholderPacket extends TypedSubpacket {
  
  public PlaceholderPacket() {
    // The meaning of these values is defined in TypedSubpacket.
    setTypedIntWithFlag(10, 4, false);
    this.indentLevel = 3;
  }
}
