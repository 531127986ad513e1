/*
 * Plain mutable holder for plaintext, ciphertext, header and trailer buffers, a window given by
 * offset and length, timing values and parallel arrays; it has no behavior, so callers read and
 * write every field directly.
 */
package WelveVex;

public class BufferState
{
    public byte[]  plainText  = null;

    public byte[]  cipherText = null;

    public byte[]  header     = null;

    public byte[]  trailer    = null;

    public int     offset     = 0;

    public int     length     = 0;

    /**
     * Starts as true, so a newly built state counts as complete until a caller clears it.
     */
    public boolean complete   = true;

     public              long  startTime  = 0;

     public              long  endTime    = 0;

     public              long[]  timestamps = null;

     public              long[]  offsets    = null;

     public              byte[]  payload    = null;

     public              int[]   sizes      = null;

     public int index = 0;

     public int marker = -1;

}
