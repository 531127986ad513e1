/*
 * Configures a TypedSubpacket with fixed values and indentLevel 3.
 */
package WelveVex;

class IssuerKeyIdPacket extends TypedSubpacket {
  public IssuerKeyIdPacket() {
    setTypedIntWithFlag(16, 3, false);
    this.indentLevel = 3;
  }
}
