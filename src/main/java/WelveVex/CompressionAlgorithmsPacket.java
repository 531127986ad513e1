package WelveVex;

/**
 * The constructor fixes the type to 22, with 4 as the second setting. The output is indented at
 * level 3.
 */
class CompressionAlgorithmsPacket extends TypedSubpacket
{
  public CompressionAlgorithmsPacket()
  {
    setTypedIntWithFlag(22, 4, false);
    this.indentLevel = 3;
  }

  @Override
  public String toString()
  {
    // super.toString() fills output. Each of the first getBytesLength() values is then appended
    // after ", " through PgpUtil.getCompressionName.
    super.toString();
    byte[] values = getBytes();
    for (int i = 0; i < getBytesLength(); i++) {
      this.output.append(", ");
      this.output.append(PgpUtil.getCompressionName(values[i]));
    }
    return this.output.getString();
  }
}
