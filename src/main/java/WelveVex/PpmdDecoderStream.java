/*
 * Decodes a PPMd stream as a state machine driven by repeated decodeBlock calls: state 0 reads a
 * 16-bit header and builds the model, state 1 decodes, and state 7 marks the end. The caller must
 * supply the memory size. throwEarlyEnd moves to state 14, where the next call decodes once in end
 * mode and then finishes.
 */
package WelveVex;

/*******************
 * PPMd inflater.
 * PLEASE NOTE: you have to provide the memory size as it is unknown by the decoder!
 *******************
 */

class PpmdDecoderStream extends Inflater2
{
    private long memorySize = 0L;
    private PpmdModel model;

    public PpmdDecoderStream(final long memorySize)
    {
	    this.memorySize = memorySize;
    }

    @Override
    protected boolean decodeBlock()
    {
	    try
	    {

	        switch (state)
	        {
		        case 7: return false; // end of stream

		        case 0: // initial state
		            int word = input.getBits(16);
    		        // Running out of input throws code 130, which the catch turns into false with
    		        // the state still 0, so a later call reads the header again.
    		        if (word == -1)
    		            throw new SqlException(130, "Out of input.");
                    // Example: header 0x1235 gives order 5 + 1 = 6 and allocation size 0x23 + 1 =
                    // 36.
                    final int order = (word & 0xF) + 1;
                    final int allocSize = ((word >> 4) & 0xFF) + 1;

                    // check if parameters are valid
                    if (order < 2 || order > 16)
                        throw new SqlException( 101, "Bad model order.");

                    if (allocSize < 1 || allocSize > 256)
                        throw new SqlException( 101, "Bad allocation size.");

                    // allocate PPMd model
                    model = new PpmdModel(order, allocSize);
                    // The model gets two bytes less than the caller's memory size.
                    if (!model.allocate(memorySize - 2))
                        throw new SqlException(153, "Memory allocation for PPMd failed!");
                    state = 1;
                    // fall thru

		        case 1: // model already allocated
                    // A result of 1 ends the stream; any other result returns false with the state
                    // left at 1, so the next call continues decoding.
                    if (model.decode(input, output) == 1) {
                        state = 7;
                        return true;
                    }
                    return false;

		        case 14: // end of stream requested
		            model.setEndMode(0);
                    model.decode(input, output);
                    state = 7;
                    return true;

		        default: throw new SqlException(199, "End of case statement!");
	        }
	    }
	    catch (SqlException e)
	    {
	        if (e.getErrorCode() == 130)
		        return false;
	        else
		        throw e;
	    }
	    catch (Exception e)
	    {
	        throw new SqlException(101, "Error decoding compressed data.");
	    }
    }

    @Override
    public void throwEarlyEnd()
    {
        state = 14;
    }
}
