/*
 * Subpacket that renders its stored bytes as symmetric algorithm names: toString takes the base
 * text, then appends a comma and the name for each of the first getBytesLength bytes.
 */
package WelveVex;

class SymmetricAlgorithmsPacket extends TypedSubpacket {
  public SymmetricAlgorithmsPacket() {
    setTypedIntWithFlag(11, 4, false);
    this.indentLevel = 3;
  }
  
  @Override
  public String toString() {
    super.toString();
    byte[] algorithms = getBytes();
    for (int i = 0; i < getBytesLength(); i++) {
      this.output.append(", ");
      this.output.append(PgpUtil.getSymmetricName(algorithms[i]));
    } 
    return this.output.getString();
  }
}
