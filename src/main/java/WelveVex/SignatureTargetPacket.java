/*
 * Holds a public-key algorithm id, a hash algorithm id and a hash, which writeContent and
 * parseContent handle in that same order. Every getter calls parseIfReady first, so values that
 * come from encoded data are filled in before being returned, and toString formats them by name.
 */
package WelveVex;

class SignatureTargetPacket extends PgpPacket {
   private int publicKeyAlgorithm;
   private int hashAlgorithm;
   private TextBuffer hash = new TextBuffer();

   public SignatureTargetPacket() {
      this.setSubpacketType(31, false);
      this.publicKeyAlgorithm = 0;
      this.hashAlgorithm = 0;
   }

   public int getPublicKeyAlgorithm() {
      this.parseIfReady();
      return this.publicKeyAlgorithm;
   }

   public int getHashAlgorithm() {
      this.parseIfReady();
      return this.hashAlgorithm;
   }

   public byte[] getHash() {
      this.parseIfReady();
      return this.hash.toByteArray();
   }

   public int getHashLength() {
      this.parseIfReady();
      return this.hash.length();
   }

   @Override
   protected void writeContent(TextBuffer out) throws SqlException {
      // Each algorithm id takes one unsigned byte, and the hash bytes follow with no length
      // prefix.
      this.writeUnsigned(out, this.publicKeyAlgorithm, 1);
      this.writeUnsigned(out, this.hashAlgorithm, 1);
      out.append(this.hash.toByteArray(), this.hash.length());
   }

   @Override
   protected void parseContent() throws SqlException {
      this.publicKeyAlgorithm = this.readUnsigned(1);
      this.hashAlgorithm = this.readUnsigned(1);
      // Cleared first so a repeated parse does not append to an earlier hash.
      this.hash.clear();
      this.readBytes(this.hash, -1);
   }

   @Override
   public String toString() {
      // Its return value is discarded; the text returned comes from output.
      super.toString();
      this.output.append("\r\n\t\t\tPublic-key Algorithm: ");
      this.output.append(PgpUtil.getPublicKeyName(this.getPublicKeyAlgorithm()));
      this.output.append("\r\n\t\t\tHash Algorithm: ");
      this.output.append(PgpUtil.getHashName(this.getHashAlgorithm()));
      this.output.append("\r\n\t\t\tHash: ");
      PgpUtil.appendEncodedTime(this.getHash(), this.getHashLength(), this.output);
      return this.output.toText();
   }
}
