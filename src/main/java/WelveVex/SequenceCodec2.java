/*
 * BER SEQUENCE (tag 48) of two FixedIntField values, written and parsed in that order.
 */
package WelveVex;

class SequenceCodec2 extends BerDecoder {
   FixedIntField firstField = new FixedIntField();
   FixedIntField secondField = new FixedIntField();

   public SequenceCodec2() {
      this.tag = 48;
   }

   @Override
   public void writeTo(AsnOutput output) throws SqlException {
      // Both fields are encoded into a separate buffer first; the tag is then written on that
      // buffer before its bytes are copied out.
      AsnOutput content = new AsnOutput();
      this.firstField.writeTo(content);
      this.secondField.writeTo(content);
      content.writeTag(this.tag);
      output.writeBytes(content.toBytes());
   }

   @Override
   protected int parseContent(byte[] data, int offset) {
      // Returns the offset reached. skipEnd runs only once both fields report done.
      int afterFirst = this.firstField.parse(data, offset);
      if (!this.firstField.done) {
         return afterFirst;
      } else {
         int afterSecond = this.secondField.parse(data, afterFirst);
         return !this.secondField.done ? afterSecond : this.skipEnd(data, afterSecond);
      }
   }
}
