/*
 * Writing encodes each child into a buffer, which is then tagged and copied out. Parsing keeps the
 * raw content bytes and lets the ChainedParser base read the members, each one created through
 * createChild.
 */
package WelveVex;

/**
 * BER SET (tag 49) of Asn1Attribute attribute values.
 */
class SetOfAttributeValues extends ChainedParser {
   public SetOfAttributeValues() {
      this.tag = 49;
   }

   @Override
   public void writeTo(AsnOutput output) throws SqlException {
      AsnOutput content = new AsnOutput();

      for (int index = 0; index < this.children.size(); ++index) {
         // Only Asn1Attribute children can be encoded.
         if (!(this.children.get(index) instanceof Asn1Attribute)) {
            throw new SqlException(222, "Type validation error in SetOfAttributeValues.");
         }

         ((Asn1Attribute)this.children.get(index)).writeTo(content);
      }

      content.writeTag(this.tag);
      output.writeBytes(content.toBytes());
   }

   @Override
   protected int parseContent(byte[] data, int offset) {
      // Keeps a copy of this.length bytes from offset as the raw content, before the base parses
      // the members from the same offset.
      this.data = StringUtil.copySlice(data, offset, this.length);
      return super.parseContent(data, offset);
   }

   @Override
   protected BerDecoder createChild() {
      return new Asn1Attribute();
   }
}
