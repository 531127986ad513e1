package WelveVex;

class ExportableCertificationPacket extends TypedSubpacket {

  public ExportableCertificationPacket() {
    super();
    // Fixed settings for this subpacket type, applied at construction.
    setTypedIntWithFlag(4, 5, false);
    indentLevel = 3;
  }
}
