/*
 * Builds a canonical Huffman decoding table from per-symbol code lengths and decodes symbols from
 * an InputBitBuffer. A 512-entry primary table is indexed by the next 9 input bits. Codes longer
 * than 9 bits go through subtables appended after index 512, reached by a negative primary entry.
 * Each entry packs symbol << 4 | length, and a pointer entry packs -offset << 4 | width. Two
 * factories build the fixed literal and distance trees.
 */
package WelveVex;

class HuffmanTree
{
  private short[] codeTable;

  static HuffmanTree fixedLiteralTree()
  {
    try
    {
      // Lengths 8/9/7/8 fill the code space exactly: 144<<8 + 112<<7 + 24<<9 + 8<<8 = 65536 = 1 <<
      // 16.
      byte[] lengths = new byte[288];

      for(int i=   0; i< 144; i++) lengths[i] = 8;
      for(int i= 144; i< 256; i++) lengths[i] = 9;
      for(int i= 256; i< 280; i++) lengths[i] = 7;
      for(int i= 280; i< 288; i++) lengths[i] = 8;
      
      return new HuffmanTree(lengths);
    }
    catch(ApiException ex)
    {
      // Error 101 means the lengths do not add up; callers get null instead.
      if(ex.getErrorCode() == 101) return null;
      throw ex;
    }
  }

  static HuffmanTree fixedDistanceTree()
  {
    try
    {
      byte[] lengths = new byte[32];
      
      // 32 codes of 5 bits give 32 << 11 = 65536, a complete set.
      for(int i=   0; i< 32; i++) lengths[i] = 5;
      
      return new HuffmanTree(lengths);
    }
    catch(ApiException ex)
    {
      if(ex.getErrorCode() == 101) return null;
      throw ex;
    }
  }

  HuffmanTree(byte[] lengths) throws ApiException
  {
    buildTable(lengths);
  }

  // builds a 9-bit lookup table with subtables for longer codes
  private void buildTable(byte[] lengths) throws ApiException
  {   
    int[] blCount = new int[16];
    for(int i=  0; i< 16; i++) blCount[i] = 0;
  
    int[] nextCode = new int[16];
    for(int i= 0; i< 16; i++) nextCode[i] = 0;
    
    for(int i= 0; i< lengths.length; i++)
    {
      if(lengths[i] > 0) blCount[lengths[i]]++;
    }
    
    int code = 0;
    int tableSize = 512;
    
    for(int bits= 1; bits <= 15; bits++)
    {
      nextCode[bits] = code;
      // Codes are counted left-aligned in 16 bits, so a complete set ends with code equal to 1 <<
      // 16.
      code += blCount[bits] << (16 - bits);
      
      if(bits >= (HuffmanTree.tableBits+1))
      {
        // For lengths over 9 bits, each new 9-bit prefix adds a subtable of 2^(bits-9) slots; the
        // fixed trees have none and keep tableSize 512.
        int bits2 = code & 0x1ff80;
        int bits3 = nextCode[bits] & 0x1ff80;
        tableSize += (bits2-bits3) >> (16-bits);
      }
    }
    
    // Rejects over-subscribed and incomplete length sets, other than an all-zero set or a single
    // 1-bit code (RFC 1951 allows one distance code of one bit), with error 101, the code that the
    // fixed-tree factories turn into null.
    if(code != (1 << 16) && code != 0 && !(code == 1 << 15 && blCount[1] == 1)) throw new ApiException(101, "Code lengths don't add up ");
    codeTable = new short[tableSize];
    
    int tableFilled = 512;
    
    for(int bits= 15; bits >= (HuffmanTree.tableBits+1); bits--)
    {
      int end = code & 0x1ff80;
      code -= blCount[bits] << (16 - bits);
      int start = code & 0x1ff80;
      
      for(int i= start; i< end; i+= 1 << 7)
      {
        int revcode = CompressorBase.reverseBits(i);
        // A negative primary entry points at subtable offset tableFilled; its low 4 bits give the
        // lookup width.
        codeTable[revcode] = (short)((- tableFilled << 4) | bits);
        tableFilled += 1 << (bits - HuffmanTree.tableBits);
      }
    }
    
    for(int i= 0; i< lengths.length; i++)
    {
      int bits= lengths[i];
      if(bits == 0) continue;
      int revcode = CompressorBase.reverseBits(nextCode[bits]);
      
      if(bits <= HuffmanTree.tableBits)
      {
        // A short code fills every index whose low bits match it, every 2^bits steps; a 7-bit code
        // fills 4 of the 512 slots.
        do
        {
          codeTable[revcode] = (short)((i << 4) | bits);
          revcode += 1 << bits;
        }
        while(revcode < 512);
      }
      else
      {
        int subTree = codeTable[revcode & 511];
        int treeLen = 1 << (subTree & 15);
        subTree = - (subTree >> 4);
        
        do
        {
          codeTable[subTree | (revcode >> HuffmanTree.tableBits)] = (short)((i << 4) | bits); 
          
          revcode+= 1 << bits;
        }
        
        while(revcode < treeLen);
      }
      
      // Moves to the next canonical code of this length.
      nextCode[bits]+= 1 << (16 - bits);
    }
  }

  protected static final int tableBits= 9;

  public int decodeSymbol(InputBitBuffer input)
  {
    int lookahead;
    int symbol;
    
    // Negative when fewer than 9 bits are buffered; the tail cases then decode from the available
    // bits.
    if((lookahead = input.peekBits(tableBits)) >= 0)
    {
      if((symbol = codeTable[lookahead]) >= 0)
      {
        input.dropBits(symbol & 15);
        return symbol >> 4;
      }
      
      int subtree = -(symbol >> 4);
      int bitLen = symbol & 15;
      
      if((lookahead = input.peekBits(bitLen)) >= 0)
      {
        int bits = lookahead >> tableBits;
        symbol = codeTable[subtree | bits];
        input.dropBits(symbol & 15);
        return symbol >> 4;
      }
      else
      {
        int bits= input.bitsAvailable();
        lookahead= input.peekBits(bits);
        symbol= codeTable[subtree | lookahead >> tableBits];
        
        // Returns -1 when the matched code is longer than the bits available, leaving the input
        // untouched.
        if((symbol & 15) <= bits)
        {
          input.dropBits(symbol & 15);
          return symbol >> 4;
        }
        else return -1;
      }
    }
    else
    {
      int bits= input.bitsAvailable();
      lookahead= input.peekBits(bits);
      symbol= codeTable[lookahead];
      
      if(symbol >= 0 && (symbol & 15) <= bits)
      {
        input.dropBits(symbol & 15);
        return symbol >> 4;
      }
      else return -1;
    }
  }
}
