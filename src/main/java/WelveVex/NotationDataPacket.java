package WelveVex;

/**
 * Subpacket holding flags, a name and a value.
 */
class NotationDataPacket extends PgpPacket {
   /**
    * Private members
    */

   private int flags;

   private TextBuffer name = new TextBuffer();

   private TextBuffer value = new TextBuffer();

   /**
    * Constructors for the class.
    */

   public NotationDataPacket() {
      // Marks this record as subpacket type 20.
      setSubpacketType(20, false);

      this.flags = 0;
   }

   /**
    * Flags of the packet.
    *
    * @return Value of the Flags.
    */
   public int getFlags() {
      parseIfReady();

      return this.flags;
   }

   /**
    * Name string, preceeded with name length, variable length octets.
    *
    * @return The name string
    */
   public String getName() {
      parseIfReady();

      return this.name.getString();
   }

   /**
    * Value string, preceeded with value length, variable length octets.
    *
    * @return The value string
    */
   public String getValue() {
      parseIfReady();

      return this.value.getString();
   }

   /**
    * Writes the packet body.
    *
    * @param to The output buffer
    * @throws SqlException Thrown on error
    */
   @Override
   protected void writeContent(TextBuffer to) throws SqlException {
      // Both strings are encoded first so their byte lengths are known before the header is
      // written.
      TextBuffer temp1 = new TextBuffer();

      writeString(temp1, this.name.getString());

      TextBuffer temp2 = new TextBuffer();

      writeString(temp2, this.value.getString());

      // Write the actual data.
      writeUnsigned(to, this.flags, 4);

      // A 2-byte length limits each string to 65535 encoded bytes.
      writeUnsigned(to, temp1.length(), 2);

      writeUnsigned(to, temp2.length(), 2);

      to.write(temp1.getBytes(), temp1.length());

      to.write(temp2.getBytes(), temp2.length());
   }

   /**
    * Build a field from the buffer data.
    *
    * @throws SqlException Thrown on error
    */
   @Override
   protected void parseContent() throws SqlException {
      this.flags = this.readUnsigned(4);

      int nameLen = this.readUnsigned(2);

      int valueLen = this.readUnsigned(2);

      // Buffers are cleared before reading so a repeated parse does not append to old content.
      this.name.clear();

      this.readBytesInto(this.name, nameLen);

      this.value.clear();

      this.readBytesInto(this.value, valueLen);
   }

   /**
    * This method returns a textual representation
    * of the data contained in this object.
    *
    * @return A string representation of the object
    */
   @Override
   public String toString() {
      // The base call fills the shared output buffer with the common header before these fields
      // are appended.
      super.toString();

      this.output.append("\r\n\t\t\tFlags: ");

      this.output.append(this.getFlags());

      this.output.append("\r\n\t\t\tName: ");

      this.output.append(this.getName());

      this.output.append("\r\n\t\t\tValue: ");

      this.output.append(this.getValue());

      return this.output.getString();
   }
}
