/*
 * Encodes an elliptic-curve private key as nested ASN.1. The outer sequence holds integer 0, then
 * an algorithm sequence of two object identifiers (a fixed one and the curve's), then tag 4
 * wrapping an inner sequence. That inner sequence holds integer 1 and the private scalar under tag
 * 4. When both point coordinates are non-empty, it also holds the encoded public point under
 * context tag 161 ([1]).
 */
package WelveVex;

class EcPrivateKeyEncoder extends BerDecoder {
   CurveKeyPair key;

   public EcPrivateKeyEncoder() {
      this.tag = 48;
   }

   @Override
   public void writeTo(AsnOutput v) throws ApiException {
      AsnOutput algoIdentifier = new AsnOutput();
      algoIdentifier.startSequence();
      algoIdentifier.writeOid("1.2.840.10045.2.1");
      algoIdentifier.writeOid(this.key.getCurveName());
      AsnOutput privateKeyInfo = new AsnOutput();
      privateKeyInfo.startSequence();
      privateKeyInfo.writeInt(1);
      privateKeyInfo.writeTagged(this.key.scalar, 4);
      if (this.key.pointX != null && this.key.pointY != null && this.key.pointX.length > 0 && this.key.pointY.length > 0) {
         byte[] pkBytes = this.key.encode(false);
         AsnOutput parameters = new AsnOutput();
         parameters.writeTag(161);
         parameters.writeBytes(pkBytes, 3);
         parameters.end();
         privateKeyInfo.append(parameters);
      }

      AsnOutput os = new AsnOutput();
      os.startSequence();
      os.writeInt(0);
      os.append(algoIdentifier.toBytes());
      os.writeTagged(privateKeyInfo.getEncoded(), 4);
      v.append(os.toBytes());
   }
}
