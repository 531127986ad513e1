/*
 * Rewrites the 32-bit operand after each E8 or E9 opcode byte in x86 code, converting the target
 * between relative and absolute form in place. write passes the running totalProcessed so targets
 * use the stream position, adds the consumed count, and keeps prevMask between calls; flush clears
 * that mask. The finish flag selects the direction: true adds the position, false subtracts it.
 */
package WelveVex;

/**
 * x86 BCJ filter: converts the targets of relative CALL/JMP instructions.
 */
class X86BcjDecoder implements BinaryChannel
{
  int totalProcessed = 0;

  @Override
  public void flush ()
  {
    prevMask = 0;
  }

  @Override
  public int write (byte[] data, int len, boolean finish)
  {
    int result = convertBcj (data, len, totalProcessed, prevMask, finish);
    totalProcessed += result;
    return result;
  }

  @Override
  public byte[] readBuffer ()
  {
    return new byte[0];
  }

  @Override
  public void writeBuffer (byte[] inBuffer)
  {
    // does nothing.
  }

  private static boolean isSignByte (int t)
  {
    t = t & 0xff;
    return t == 0x00 || t == 0xff;
  }

  private int prevMask;

  private int convertBcj (byte[] buffer, int size, int nowPos, int prevMask_, boolean encode)
  {
    byte[] MASK_ALLOWED    = { 1, 1, 1, 0, 1, 0, 0, 0 };
    byte[] MASK_BIT_NUM = { 0, 1, 2, 2, 3, 3, 3, 3 };

    int i = 0;
    int prevMask = prevMask_ & 7;
    // Fewer than 5 bytes cannot hold an opcode plus its operand, so nothing is consumed and 0 is
    // returned.
    if (size < 5) return 0;

    // Targets are relative to the end of the 5-byte instruction, hence the added 5.
    nowPos += 5;

    int prevPos = -1;
    while (i < size - 4)
    {
      // Masking the low bit makes this test match both E8 and E9.
      if ((buffer [i] & 0xfe) != 0xe8)
        ++i;
      else
      {
        int d = i - prevPos;
        if (d > 3) prevMask = 0;
        else
        {
          prevMask = (prevMask << (d-1)) & 7;
          if (     prevMask              != 0
              && (   MASK_ALLOWED [prevMask] == 0
                  || isSignByte (buffer [i+4 - MASK_BIT_NUM [prevMask]])))
          {
            prevPos = i;
            prevMask = ((prevMask << 1) & 7) | 1;
            ++i; continue;
          }
        }

        prevPos = i;
        if (! isSignByte (buffer [i+4]))
        {
          prevMask = ((prevMask << 1) & 7) | 1;
          ++i;
        }
        else
        {
          int src
             = (  (buffer [i+4] << 24) & 0xff000000
                      | (buffer [i+3] << 16) & 0x00ff0000
                      | (buffer [i+2] << 8)  & 0x0000ff00
                      | (buffer [i+1])       & 0x000000ff);
          int dest;
          for (;;)
          {
            if (! encode) dest = (src - (nowPos + i));
            else          dest = (nowPos + i + src);

            if (prevMask == 0) break;
            int j = MASK_BIT_NUM [prevMask] * 8;
            if (! isSignByte ((dest >> (24 - j)) & 0xff)) break;
            src = dest ^ ((1 << (32 - j)) - 1);
          }
          // The top byte is rebuilt from bit 24 so it is always 0x00 or 0xFF, keeping the operand
          // sign-extended from 25 bits.
          buffer [i+4] =  (byte) (  (~(((dest>>24) & 0x01) - 1)) & 0xff);
          buffer [i+3] =  (byte) (  (dest>>16)                    & 0xff);
          buffer [i+2] =  (byte) (  (dest>>8)                     & 0xff);
          buffer [i+1] =  (byte) ((dest)                        & 0xff);
          i += 5;
        }
      }
    } // while
    int d = i - prevPos;
    // Saves the mask shifted by the distance since the last opcode, so the next buffer continues
    // in the same state; a gap of more than 3 resets it.
    this.prevMask = (d > 3) ? 0 : ((prevMask << (d-1)) & 7);
    // Returns the count of bytes fully handled; up to 4 trailing bytes stay unconverted for the
    // caller to pass again.
    return i;
  } // convertBcj()

} // class X86BcjDecoder
