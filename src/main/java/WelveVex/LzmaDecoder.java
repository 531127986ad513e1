/*
 * Decodes an LZMA stream into a SlidingWindow, reading each bit from a RangeDecoder with adaptive
 * probabilities from LzmaStateBase. Each step of decode yields one of three things: a literal
 * byte, a match with a freshly decoded distance, or a repeat of one of the four recent distances
 * kept in reps. Each choice updates the shared state held in lenDecoder. reset restores every
 * probability table.
 */
package WelveVex;

import java.io.IOException;

public final class LzmaDecoder extends LzmaStateBase {

	/****************************************************************************
	 * DECODER
	 ***************************************************************************/

	public final SlidingWindow input;
	public final RangeDecoder rangeDecoder;
	private final LiteralDecoder literalDecoder;
	private final LengthDecoder lenDecoder2 = new LengthDecoder();
	private final LengthDecoder repLenDecoder = new LengthDecoder();

	public LzmaDecoder(SlidingWindow input, RangeDecoder rangeDecoder, int lc, int lp, int pb) {
		super(pb);
		this.input = input;
		this.rangeDecoder = rangeDecoder;
		this.literalDecoder = new LiteralDecoder(lc, lp);
		reset();
	}

	@Override
	public void reset() {
		super.reset();
		literalDecoder.resetAll();
		lenDecoder2.reset();
		repLenDecoder.reset();
	}

	/**
	 * Decodes until the window reaches its limit; the caller checks at the chunk's end that the
	 * range decoder ended exactly there.
	 */
	public void decode() throws IOException
	{
		input.flushPending();
		while (input.hasSpace()) {
			// The low bits of the window position, picked out by posMask, select the
			// position-dependent probability sets.
			int posState = input.available() & posMask;

			if (rangeDecoder.decodeBit(isMatch[lenDecoder.getState()], posState) == 0) {
				literalDecoder.decodeByte();
			} else {
				int len = rangeDecoder.decodeBit(isRep, lenDecoder.getState()) == 0 ?
						decodeDistance(posState) : decodeRep(posState);
				input.copyMatch(reps[0], len);
			}
		}
		rangeDecoder.normalize();
	}

	private int decodeDistance(int posState) throws IOException {
		lenDecoder.updateMatch();
		// The history shifts down before the new distance overwrites reps[0], so the oldest entry
		// is dropped.
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];
		int len = lenDecoder2.decodeLength(posState);
		int slot = rangeDecoder.decodeBitTree(posSlot[getLenToPosState(len)]);
		// Slots 0 to 3 are the value itself; higher slots give a base and a count of extra bits.
		// Example: slot 6 gives 2 bits on base 8, read through a reverse tree. Slot 14 gives 6
		// bits on base 128: the top 2 are read directly and the low 4 through align.
		if (slot < 4) {
			reps[0] = slot;
		} else {
			int numDirectBits = (slot >> 1) - 1;
			reps[0] = (2 | (slot & 1)) << numDirectBits;
			if (slot < 14) {
				reps[0] |= rangeDecoder.decodeReverseBitTree(posDecoders[slot - 4]);
			} else {
				reps[0] |= rangeDecoder.decodeDirectBits(numDirectBits - 4) << 4;
				reps[0] |= rangeDecoder.decodeReverseBitTree(align);
			}
		}
		return len;
	}

	private int decodeRep(int posState) throws IOException {
		int rep;
		// A 0 on isRepG0 reuses reps[0]. If isRep0Long then also gives 0, it is a one-byte short
		// rep that decodes no length and leaves reps unchanged.
		if (rangeDecoder.decodeBit(isRepG0, lenDecoder.getState()) == 0) {
			if (rangeDecoder.decodeBit(isRep0Long[lenDecoder.getState()], posState) == 0) {
				lenDecoder.updateShortRep();
				return 1;
			}
		} else {
			// Otherwise reps[1], reps[2] or reps[3] is chosen and moved to the front, and the
			// entries ahead of it shift down one place.
			if (rangeDecoder.decodeBit(isRepG1, lenDecoder.getState()) == 0) {
				rep = reps[1];
			} else {
				if (rangeDecoder.decodeBit(isRepG2, lenDecoder.getState()) == 0) {
					rep = reps[2];
				} else {
					rep = reps[3];
					reps[3] = reps[2];
				}
				reps[2] = reps[1];
			}
			reps[1] = reps[0];
			reps[0] = rep;
		}
		lenDecoder.updateRep();
		return repLenDecoder.decodeLength(posState);
	}

	/****************************************************************************
	 * LITERAL DECODING
	 ***************************************************************************/

	class LiteralDecoder extends LzmaStateBase.LiteralDecoder {
		LiteralSubdecoder[] subcoders;

		LiteralDecoder(int lc, int lp) {
			super(lc, lp);
			subcoders = new LiteralSubdecoder[1 << (lc + lp)];
			for (int i = 0; i < subcoders.length; ++i)
				subcoders[i] = new LiteralSubdecoder();
		}

		void resetAll() {
			for (int i = 0; i < subcoders.length; ++i)
				subcoders[i].reset();
		}

		void decodeByte() throws IOException
		{
			int subIndex = getSubcoderIndex(input.getByte(0), input.available());
			subcoders[subIndex].decodeBits();
		}

		class LiteralSubdecoder extends LzmaStateBase.LiteralDecoder.LiteralProbs {
			void decodeBits() throws IOException {
				// symbol starts at 1 as a marker; eight decoded bits push it to 0x100 or above,
				// and the byte cast drops the marker.
				int symbol = 1;
				if (lenDecoder.isLiteralState()) {
					do {
						symbol = (symbol << 1) | rangeDecoder.decodeBit(probs, symbol);
					} while (symbol < 0x100);
				} else {
					// After a match, the byte at distance reps[0] steers the probabilities. offs
					// stays 0x100 while the decoded bits equal that byte's bits; on the first
					// mismatch it drops to 0, and from then on indexing uses symbol alone.
					int matchByte = input.getByte(reps[0]);
					int offs = 0x100;
					do {
						matchByte <<= 1;
						int matchBit = matchByte & offs;
						int bit = rangeDecoder.decodeBit(probs, offs + matchBit + symbol);
						symbol = (symbol << 1) | bit;
						offs &= ~matchBit ^ -bit;
					} while (symbol < 0x100);
				}
				input.putByte((byte) symbol);
				lenDecoder.updateLiteral();
			}
		}
	}

	/****************************************************************************
	 * LENGTH DECODING
	 ***************************************************************************/

	class LengthDecoder extends LzmaStateBase.LenDecoder {
		int decodeLength(int posState) throws IOException {
			// Two choice bits in probsLow pick a range: 0 gives 2 plus the probsMid value, 1 then
			// 0 gives 10 plus probsHigh, and otherwise it is 18 plus choice.
			if (rangeDecoder.decodeBit(probsLow, 0) == 0) {
				return rangeDecoder.decodeBitTree(probsMid[posState]) + 2;
			}
			if (rangeDecoder.decodeBit(probsLow, 1) == 0) {
				return rangeDecoder.decodeBitTree(probsHigh[posState])
						+ 2 + 8;
			}
			return rangeDecoder.decodeBitTree(choice)
					+ 2 + 8 + 8;
		}
	}
}
