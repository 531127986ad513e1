/*
 * Produces PPMd-compressed output through the decode method of DecodingInputStream, driven by a
 * small state machine. The first call writes a two-byte header packing order and memory size,
 * builds the model, then runs one encoding step. Later calls run one step each and copy the
 * buffered bits to the caller, and a step status of 1 or the closing state 1 moves to state 2,
 * which returns 0.
 */
package WelveVex;

class PpmdEncoder extends DecodingInputStream
{

	private boolean headerWritten = false;

	private PpmdModel model;

	private int order = 16;

	private int memorySize = 64;

	public PpmdEncoder(int order_, int memorySize_)
	{
		order = order_;
		memorySize = memorySize_;
		codec = new BitWriter();
		state = 0;
		totalRead = 0L;
		scratch = new byte[65535];
		scratchPos = 0;
		scratchLen = 0;
		reset();
	}

	@Override
	public int decode(byte[] output, int offset, int len) throws SqlException
	{
		try {
			switch (state) {
			case 0:
			{
				int explainIndent;
				// Order minus one fills the low four bits and memory size minus one the bits
				// above. Example: order 16 and memory 64 give 15 | 63 << 4 = 1023, written as
				// bytes 0xFF then 0x03.
				explainIndent = 0xFFFF & (order - 1 | ((memorySize - 1) << 4));
				codec.writeBits(explainIndent & 0xff, 8);
				codec.writeBits((explainIndent >>> 8) & 0xff, 8);
				model = new PpmdModel(order, memorySize);
				if (model.init(0) == false)
				{
					throw new SqlException(153, "Memory allocation for PPMd failed!");
				}
				state = 3;
				break;
			}
			// State 1 writes the header only if no step has run yet, creates the model if it is
			// missing, and runs a final step built without this stream before ending in state 2.
			case 1:
			{
				if (!headerWritten)
				{
					int explainIndent;
					explainIndent = 0xFFFF & (order - 1 | ((memorySize - 1) << 4));
					codec.writeBits(explainIndent & 0xff, 8);
					codec.writeBits((explainIndent >>> 8) & 0xff, 8);
				}
				if (model == null)
				{
					model = new PpmdModel(order, memorySize);
					if (model.init(0) == false)
					{
						throw new SqlException(153,
								"Memory allocation for PPMd failed!");
					}
				}
				PpmdModel.EncodeStep encodeStep = new PpmdModel().new EncodeStep();
				model.process(encodeStep, codec);
				int r = readCounted(output, offset, len);
				state = 2;
				headerWritten = false;
				return r;
			}
			case 3:
				break;
			default:
				return 0;
			}
			headerWritten = true;
			PpmdModel.EncodeStep encodeStep = new PpmdModel().new EncodeStep(this);
			int stepstatus = model.process(encodeStep, codec);
			int r = readCounted(output, offset, len);
			if (stepstatus == 1)
			{
				state = 2;
			}
			return r;
		} catch (Exception e) {
			throw new SqlException(101, "Error encoding data.");
		}
	}
}
