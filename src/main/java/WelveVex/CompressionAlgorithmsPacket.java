package WelveVex;

/**
 * The constructor fixes the type to 22, with 4 as the second setting. The output is indented at
 * level 3.
 */
class CompressionAlgorithmsPacket extends TypedValue3
{
  public CompressionAlgorithmsPacket()
  {
    a(22, 4, false);
    this.indentLevel = 3;
  }

  @Override
  public String toString()
  {
    // super.toString() fills f. Each of the first h() values is then appended after ", " through
    // PacketUtil.r.
    super.toString();
    byte[] values = g();
    for (int i = 0; i < h(); i++) {
      this.f.a(", ");
      this.f.a(PacketUtil.r(values[i]));
    }
    return this.f.b();
  }
}
