/*
 * Encodes a list of children under tag 49. Each child writes itself into a scratch output, the
 * whole output is tagged, and its bytes are appended to the caller's output.
 */
package WelveVex;

class ExtendedCertificatesSequence extends ChainedParser
{
   public ExtendedCertificatesSequence()
   {
      tag = 49;
   }

   @Override
   public void writeTo(AsnOutput output) throws SqlException
   {
      AsnOutput output2 = new AsnOutput();

      // Children are encoded in list order. A child that is not a BerDecoder stops the write with
      // a type validation error.
      for (int x = 0; x < children.size(); x++) {
         if (children.get(x) instanceof BerDecoder) {
            ((Asn1Object)children.get(x)).writeTo(output2);
         }
         else {
            throw new SqlException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
         }
      }

      output2.setTag(tag);
      output.append(output2.toBytes());
   }

   @Override
   protected BerDecoder createChild()
   {
      // Decoded children are created as generic Asn1Object instances.
      return new Asn1Object();
   }
}
