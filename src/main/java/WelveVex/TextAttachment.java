/*
 * Holds a named attachment whose content is kept in a ByteBuilder3 set to UTF8, with an optional
 * content type; text goes in through the constructors or write and comes back through getText, or
 * as a byte range through getBytes.
 */
package WelveVex;

public class TextAttachment extends AbstractOptions {
   private String name;
   private ByteBuilder3 buffer = new ByteBuilder3();
   private String contentType;

   public TextAttachment() {
      this("", "", "");
   }

   public TextAttachment(String name, String text) {
      this(name, text, "");
   }

   public TextAttachment(String name, String text, String contentType) {
      this.name = name;
      this.buffer.setCharset("UTF8");
      this.buffer.assignString(text);
      this.contentType = contentType;
   }

   /**
    * Takes raw data with its length and leaves contentType null, unlike the text constructors,
    * which default it to an empty string.
    */
   public TextAttachment(String name, byte[] data, int length) {
      this.name = name;
      this.buffer.setCharset("UTF8");
      this.buffer.assignPrefix(data, length);
   }

   public String getName() {
      return this.name;
   }

   public String getText() {
      return this.buffer.decode();
   }

   public byte[] getBytes(int offset, int length) {
      return this.buffer.copyRange(offset, offset + length);
   }

   public int getLength() {
      return this.buffer.size();
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void write(String text) {
      this.buffer.assignString(text);
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      TextAttachment copy = (TextAttachment) super.clone();
      // The buffer is rebuilt from a copy of all its bytes so the clone does not share the buffer
      // object with this one.
      int size = this.buffer.size();
      copy.buffer = new ByteBuilder3();
      copy.buffer.setCharset("UTF8");
      copy.buffer.assignPrefix(this.buffer.copyRange(0, size), size);
      return copy;
   }
}
