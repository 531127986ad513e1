package WelveVex;

/**
 * A character buffer that uses an offset instead of start index 0.
 */
class OffsetCharBuffer {
	private char[] buffer;

    /**
     * Offsets passed to every read and write are absolute, and this value is subtracted to reach
     * the array index.
     */
    public static int baseOffset = 5439552;
   
    private int position;
   
    public OffsetCharBuffer(int capacity) {      
        // Reserves 24 extra chars past capacity, so both cursors' start positions fall inside the
        // array.
        this.buffer = new char[capacity + 12 + 12];
        this.position = capacity;
    }
   
    public PageCursor createPageCursor() {
      // The page cursor starts at capacity, shifted into the absolute offset space.
      return new PageCursor(this, this.position + baseOffset);
    }
   
    public TextCursor createTextCursor() {
        // The text cursor starts 12 chars after the page cursor.
        return new TextCursor(this, this.position + baseOffset + 12);
    }
   
    //Returns the characters in the specified range as a new array. 
    public char[] readChars(int offset, int length) {
      char[] retval = new char[length];

      for(int i = 0; i < length; ++i) {
         // An offset below baseOffset, or past the array end, throws
         // ArrayIndexOutOfBoundsException.
         retval[i] = this.buffer[offset + i - baseOffset];
      }

      return retval;
    }
   
    //Writes the specified characters to the specified offset.
    public void writeChars(int offset, char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         this.buffer[offset + i - baseOffset] = chars[i];
      }

    }
   
    //Returns the character at the specified offset.
    public char readChar(int offset) {
      return this.buffer[offset - baseOffset];
    }
   
    //Writes a character to the buffer.
    public void writeChar(int offset, char b) {
      this.buffer[offset - baseOffset] = b;
    }   
   
    //Reads a 4-byte unsigned integer from the buffer.
    public long readUInt32(int offset) {
        
      char b0 = readChar(offset);
      char b1 = readChar(offset + 1);
      char b2 = readChar(offset + 2);
      char b3 = readChar(offset + 3);
      
      // Little-endian: b0 is the low byte. For example, chars 0x01,0x00,0x00,0x00 give 1. Each
      // char is assumed to hold one byte value.
      long result = (((b3 << 24) + (b2 << 16) + (b1 << 8) + (b0)) & 0xFFFFFFFFL);
      
     
      return result;
    }
   
    //Writes a 4-byte unsigned integer to the buffer.
    public void writeUInt32(int offset, long i ) {
        
    	// Only the low 32 bits of i are stored; higher bits are dropped.
    	char b3 = (char) ((i >>> 24) & 0xFF);
        char b2 = (char) ((i >>> 16) & 0xFF);
        char b1 = (char) ((i >>> 8) & 0xFF);
        char b0 = (char) ((i >>> 0) & 0xFF);
      
        this.writeChar(offset, b0);
        this.writeChar(offset + 1, b1);
        this.writeChar(offset + 2, b2);
        this.writeChar(offset + 3, b3);

    }
   
    //Reads a 2-byte unsigned integer
    public int readUInt16(int offset) {
      char b0 = readChar(offset);
      char b1 = readChar(offset + 1);
      
      // Little-endian: chars 0x34,0x12 give 0x1234.
      return ((b1 << 8) + b0) & 0xFFFF;
    }
   
    //Writes a 2-byte integer
    public void writeUInt16(int offset, int n) {
    	char b1 = (char) ((n >>> 8) & 0xFF);
    	char b0 = (char) ((n >>> 0) & 0xFF);
      
    	this.writeChar(offset, b0);
    	this.writeChar(offset + 1, b1);
    }

}
