/*
 * Serializes a record as type, data length, data, flags, extra length, extra, tail length and
 * tail, in that order. A null or empty array writes length 0 and no bytes, so the two encode
 * identically. For example, 3 data bytes with null extra and tail give type, 3, the three bytes,
 * flags, 0, 0.
 */
package WelveVex;

class TlvRecord {
   public int type = 0;
   public byte[] data;
   public int flags = 0;
   public byte[] extra;
   public byte[] tail;

   public byte[] toBytes() {
      ByteArrayStream ms = new ByteArrayStream();
      ms.writeInt(this.type);
      int len = this.data == null ? 0 : this.data.length;
      ms.writeInt(len);
      if (len > 0) {
         ms.writeBytes(this.data);
      }

      ms.writeInt(this.flags);
      len = this.extra == null ? 0 : this.extra.length;
      ms.writeInt(len);
      if (len > 0) {
         ms.writeBytes(this.extra);
      }

      len = this.tail == null ? 0 : this.tail.length;
      ms.writeInt(len);
      if (len > 0) {
         ms.writeBytes(this.tail);
      }

      return ms.toByteArray();
   }
}
