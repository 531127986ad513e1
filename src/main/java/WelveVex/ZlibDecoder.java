/*
 * Wraps an Inflater for raw deflate data. Callers give input with setInput, pull output with
 * inflate, and then read getRemaining, which depends on the count from the last inflate.
 */
package WelveVex;

import java.util.zip.Inflater;

class ZlibDecoder {
	private int lastCount = 0;
	private Inflater inflater;

    public ZlibDecoder()
    {
    	// Passing true means no zlib header or checksum is expected in the input.
    	inflater = new Inflater(true);
    }

    public void setInput(byte[] input, int offset,int count)
    {
    	inflater.setInput(input, offset, count);
    }

    public int inflate(byte[] decompressedBuf, int offset,int count)
    {
        int res = 0;
        // Reset first, so a failed call leaves lastCount at 0.
        lastCount = 0;

        try 
        {
            lastCount = inflater.inflate(decompressedBuf, offset, count);
            res = lastCount;
        } 
        catch (Exception ex)
        {
          // Any inflate error is passed on to the caller rather than reported as 0 bytes.
          throw new IllegalStateException("Inflate failed", ex);
        }

        return res;
    }

    public int getRemaining()
    {
        // Reports 0 once the stream has ended or when the last inflate produced nothing, even if
        // input bytes are still unconsumed.
        if (inflater.finished() || lastCount == 0)
        {
            return 0;
        }
        else
        { 
            return inflater.getRemaining();
        }
    }
}
