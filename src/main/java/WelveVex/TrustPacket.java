package WelveVex;

class TrustPacket extends TypedSubpacket {
  public TrustPacket() {
    // The meaning of 12 and 4 is defined by TypedSubpacket.
    setTypedInt(12, 4);
  }
}
