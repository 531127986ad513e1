package WelveVex;

class PlaceholderPacket extends TypedValue3 {
  
  public PlaceholderPacket() {
    // The meaning of these values is defined in TypedValue3.
    setTypedIntWithFlag(10, 4, false);
    this.indentLevel = 3;
  }
}
