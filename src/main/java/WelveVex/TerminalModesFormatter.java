package WelveVex;

/**
 * Renders encoded terminal modes (an opcode byte and a uint32 value each, ended by opcode 0, as in
 * a pty request) as log text.
 */
final class TerminalModesFormatter {

   private TerminalModesFormatter() {
   }

   /**
    * "Terminal modes: 53=0, 128=38400". With detail each mode is on a line of its own; verbose adds
    * the encoded bytes as hex. The encoding names the charset the text is logged in, and is part of
    * the heading.
    */
   static String format(SshPacketBuffer modes, boolean detail, boolean verbose, String encoding) {
      StringBuilder sb = new StringBuilder("Terminal modes");
      if (!StringUtil.isNullOrEmpty(encoding)) {
         sb.append(" (").append(encoding).append(")");
      }
      sb.append(":");
      int start = modes.getPosition();
      int count = 0;
      while (modes.getRemaining() >= 5) {
         int opcode = modes.readByte() & 0xFF;
         if (opcode == 0) {
            break;
         }
         long value = modes.readInt4() & 0xFFFFFFFFL;
         sb.append(detail ? "\n  " : (count == 0 ? " " : ", ")).append(opcode).append("=").append(value);
         count++;
      }
      if (count == 0) {
         sb.append(" none");
      }
      if (verbose) {
         byte[] encoded = modes.copyBytesAt(start, modes.getLength() - start);
         sb.append(detail ? "\n  " : " ").append("[").append(TextCodec.toHex(encoded)).append("]");
      }
      modes.setPosition(start);
      return sb.toString();
   }
}
