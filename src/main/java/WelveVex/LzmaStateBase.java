package WelveVex;

/**
 * The probability model shared by LZMA coding: the state machine, the four rep distances, the
 * match and rep flags, the distance slots and the literal and length models that the decoder
 * extends.
 */
public abstract class LzmaStateBase {

	static final int STATES = 12;
	static final int LITERAL_STATES = 7;
	static final int POS_STATES_MAX = 1 << 4;
	static final int DIST_STATES = 4;
	static final int DIST_SLOTS = 1 << 6;
	static final int MATCH_LEN_MIN = 2;

	final int posMask;

	final int[] reps = new int[4];
	final LzmaState lenDecoder = new LzmaState();

	final short[][] isMatch = new short[STATES][POS_STATES_MAX];
	final short[] isRep = new short[STATES];
	final short[] isRepG0 = new short[STATES];
	final short[] isRepG1 = new short[STATES];
	final short[] isRepG2 = new short[STATES];
	final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
	final short[][] posSlot = new short[DIST_STATES][DIST_SLOTS];
	// Slots 4 to 13 take all their low bits from a reverse bit tree of (slot / 2 - 1) bits.
	final short[][] posDecoders = new short[10][];
	// The last 4 bits of distances from slot 14 on.
	final short[] align = new short[1 << 4];

	LzmaStateBase(int pb) {
		posMask = (1 << pb) - 1;
		for (int i = 0; i < posDecoders.length; ++i)
			posDecoders[i] = new short[1 << (((i + 4) >>> 1) - 1)];
	}

	/**
	 * Lengths 2, 3 and 4 each have their own distance-slot model; longer ones share the last.
	 */
	static final int getLenToPosState(int len) {
		return len < DIST_STATES + MATCH_LEN_MIN ? len - MATCH_LEN_MIN : DIST_STATES - 1;
	}

	public void reset() {
		reps[0] = 0;
		reps[1] = 0;
		reps[2] = 0;
		reps[3] = 0;
		lenDecoder.reset();

		for (int i = 0; i < isMatch.length; ++i)
			LzmaUtil.fillProbabilities(isMatch[i]);
		LzmaUtil.fillProbabilities(isRep);
		LzmaUtil.fillProbabilities(isRepG0);
		LzmaUtil.fillProbabilities(isRepG1);
		LzmaUtil.fillProbabilities(isRepG2);
		for (int i = 0; i < isRep0Long.length; ++i)
			LzmaUtil.fillProbabilities(isRep0Long[i]);
		for (int i = 0; i < posSlot.length; ++i)
			LzmaUtil.fillProbabilities(posSlot[i]);
		for (int i = 0; i < posDecoders.length; ++i)
			LzmaUtil.fillProbabilities(posDecoders[i]);
		LzmaUtil.fillProbabilities(align);
	}

	/****************************************************************************
	 * STATE
	 ***************************************************************************/

	/**
	 * The twelve coder states: 0 to 6 follow a literal, 7 to 11 follow a match, a rep or a short
	 * rep.
	 */
	static final class LzmaState {
		private int state;

		void reset() {
			state = 0;
		}

		int getState() {
			return state;
		}

		boolean isLiteralState() {
			return state < LITERAL_STATES;
		}

		void updateLiteral() {
			if (state <= 3)
				state = 0;
			else if (state <= 9)
				state -= 3;
			else
				state -= 6;
		}

		void updateMatch() {
			state = state < LITERAL_STATES ? 7 : 10;
		}

		void updateRep() {
			state = state < LITERAL_STATES ? 8 : 11;
		}

		void updateShortRep() {
			state = state < LITERAL_STATES ? 9 : 11;
		}
	}

	/****************************************************************************
	 * LITERALS
	 ***************************************************************************/

	abstract class LiteralDecoder {
		private final int lc;
		private final int lpMask;

		LiteralDecoder(int lc, int lp) {
			this.lc = lc;
			this.lpMask = (1 << lp) - 1;
		}

		/**
		 * The high lc bits of the previous byte and the low lp bits of the position pick the
		 * literal model.
		 */
		final int getSubcoderIndex(int prevByte, int pos) {
			return ((pos & lpMask) << lc) + (prevByte >> (8 - lc));
		}

		abstract class LiteralProbs {
			// 0x100 entries for a plain literal, 0x200 more for one coded against the match byte.
			final short[] probs = new short[0x300];

			void reset() {
				LzmaUtil.fillProbabilities(probs);
			}
		}
	}

	/****************************************************************************
	 * LENGTHS
	 ***************************************************************************/

	abstract class LenDecoder {
		// Two choice bits: [0] picks lengths 2-9, [1] picks 10-17 over 18 and up.
		final short[] probsLow = new short[2];
		final short[][] probsMid = new short[POS_STATES_MAX][1 << 3];
		final short[][] probsHigh = new short[POS_STATES_MAX][1 << 3];
		final short[] choice = new short[1 << 8];

		void reset() {
			LzmaUtil.fillProbabilities(probsLow);
			for (int i = 0; i < probsMid.length; ++i)
				LzmaUtil.fillProbabilities(probsMid[i]);
			for (int i = 0; i < probsHigh.length; ++i)
				LzmaUtil.fillProbabilities(probsHigh[i]);
			LzmaUtil.fillProbabilities(choice);
		}
	}
}
