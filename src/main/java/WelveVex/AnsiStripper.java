/*
 * Removes terminal escape sequences from a byte stream and passes every other byte through. filter
 * copies bytes outside sequences to its result; on byte 27 it starts collecting the following
 * bytes in buffer. processByte runs on each collected byte and decides from the buffer so far
 * whether the sequence has ended. buffer, inEscape and inQuotes persist across filter calls, so a
 * sequence split between two chunks is still dropped.
 */
package WelveVex;

class AnsiStripper implements TerminalEscapeFilter {
	private ByteBuilder buffer = new ByteBuilder();
	private boolean inEscape = false;
	private int escapeStart = 0;

	private boolean inQuotes = false;
	private static final byte[] titleSetPrefix0 = new byte[] { 93, 48, 59 };
	private static final byte[] titleSetPrefix2 = new byte[] { 93, 50, 59 };

	public AnsiStripper() {
		super();
	}

	public byte[] filter(byte[] data) {
		ByteBuilder out = new ByteBuilder();
		// Reset on each call because it indexes into the current data array, while the escape
		// state itself carries over.
		escapeStart = 0;

		for (int i = 0; i < data.length; i++) {
			if (this.inEscape) {
				this.buffer.appendByte(data[i]);
				// Byte 27 itself is never added, so the buffer holds only what follows it, which
				// is why matchesSequence compares against strings such as "[2J".
				if (this.processByte(data[i])) {
					escapeStart = i + 1;
					this.setInEscape(false);
				}

			} else if (data[i] == 27) {
				// Flushes the plain bytes from the last sequence end up to the start byte.
				// Example: for 'a', 'b', 27, '[', '2', 'J', 'c', 'd' this copies "ab", the
				// sequence ends at 'J' as Erase Screen, and the tail copy adds "cd", giving
				// "abcd".
				out.appendBytes(data, escapeStart, i);
				this.setInEscape(true);
			}
		}

		// While a sequence is still open, the bytes after its start stay out of this result
		// because they belong to the pending sequence.
		if (!this.inEscape) {
			out.appendBytes(data, escapeStart, data.length);
		}

		return out.toByteArray();
	}

	private boolean processByte(byte ch) {
		String sequenceType = "";

		if (ch == 34) {
			// A quote byte toggles quoting, and while quoting is on, processByte returns false, so
			// no byte can end the sequence before the closing quote.
			this.inQuotes = !this.inQuotes;
		}

		if (!this.inQuotes) {

			// Sequences starting with either titleSetPrefix run until byte 7, whatever comes
			// between.
			if (this.buffer.hasPrefix(titleSetPrefix0)
					|| this.buffer.hasPrefix(titleSetPrefix2))
				return ch == 7;

			// A character-set designation ends at the byte after '(' or ')'.
			if (this.buffer.size() == 2) {
				byte first = this.buffer.toByteArray()[0];
				if (first == 40 || first == 41) {
					this.reportSequence(first == 40 ? "Font Set G0" : "Font Set G1");
					return true;
				}
			}

			// Each listed final byte ends the sequence even when no known text matches;
			// sequenceType then stays empty and the sequence is reported as unknown. Only the '7'
			// and '8' branches return false when unmatched, and a lone '(' or ')' returns false.
			if (ch == 99) {
			
				if (matchesSequence("c"))
					sequenceType = "Reset Device";
				
				else if (matchesSequence("[c"))
					sequenceType = "Query Device Code";
				
				else if (hasValidParams())
					sequenceType = "Report Device Code";
				
			} else if (ch == 110) {
			
				if (matchesSequence("[5n"))
					sequenceType = "Query Device Status";
				
				if (matchesSequence("[0n"))
					sequenceType = "Report Device OK";
				
				if (matchesSequence("[3n"))
					sequenceType = "Report Device Failure";
				
				if (matchesSequence("[6n"))
					sequenceType = "Query Cursor Position";
				
			} else if (ch == 82) {
			
				if (hasValidParams())
					sequenceType = "Report Cursor Position";
				
			} else if (ch == 104) {
			
				if ((matchesSequence("[7h")))
					sequenceType = "Enable Line Wrap";
				
				else if ((matchesSequence("[?12h")))
					sequenceType = "Text Cursor Enable Blinking";
				
				else if ((matchesSequence("[?25h")))
					sequenceType = "Text Cursor Enable Mode Show";
				
			} else if (ch == 108) {
			
				if ((matchesSequence("[7l")))
					sequenceType = "Disable Line Wrap";
				
				else if ((matchesSequence("[?12l")))
					sequenceType = "Text Cursor Disable Blinking";
				
				else if ((matchesSequence("[?25l")))
					sequenceType = "Text Cursor Enable Mode Hide";
				
			} else if (ch == 40) {
			
				// Returning false here means the next byte arrives with a buffer of size 2 and
				// ends the sequence in the check above.
				if (matchesSequence("("))
					return false;
				
			} else if (ch == 41) {
			
				if ((matchesSequence(")")))
					return false;
				
			} else if (ch == 72) {
				if (matchesSequence("H"))
					sequenceType = "Set Tab";
				else if (hasValidParams()) {
					sequenceType = "Cursor Home";
				}
			} else if (ch == 65) {
				if (hasValidParams())
					sequenceType = "Cursor Up";
				
			} else if (ch == 66) {
			
				if (hasValidParams())
					sequenceType = "Cursor Down";
				
			} else if (ch == 67) {
			
				if (hasValidParams())
					sequenceType = "Cursor Forward";
				
			} else if (ch == 68) {
			
				if (matchesSequence("D"))
					sequenceType = "Scroll Down";
				else if (hasValidParams())
					sequenceType = "Cursor Backward";
				
			} else if (ch == 102) {
			
				if (hasValidParams())
					sequenceType = "Force Cursor Position";
				
			} else if (ch == 115) {
			
				if (matchesSequence("[s"))
					sequenceType = "Save Cursor";
				
			} else if (ch == 117) {
			
				if (matchesSequence("[u"))
					sequenceType = "Unsave Cursor";
				
			} else if (ch == 55) {
			
				if ((matchesSequence("7")))
					sequenceType = "Save Cursor & Attrs";
				else
					return false;
				
			} else if (ch == 56) {
			
				if ((matchesSequence("8")))
				
					sequenceType = "Restore Cursor & Attrs";
				else
					return false;
				
			} else if (ch == 114) {
			
				if (matchesSequence("[r"))
					sequenceType = "Scroll Screen";
				else if (hasValidParams())
					sequenceType = "Scroll Screen";
				
			} else if (ch == 77) {
			
				if (matchesSequence("M"))
					sequenceType = "Scroll Up";
				
			} else if (ch == 103) {
			
				if (matchesSequence("[g"))
					sequenceType = "Clear Tab";
				else if (matchesSequence("[3g"))
					sequenceType = "Clear All Tabs";
				
			} else if (ch == 75) {
			
				if (matchesSequence("[K"))
					sequenceType = "Erase End of Line";
				else if (matchesSequence("[1K"))
					sequenceType = "Erase Start of Line";
				else if (matchesSequence("[2K"))
					sequenceType = "Erase Line";
				
			} else if (ch == 74) {
			
				if (matchesSequence("[J"))
					sequenceType = "Erase Down";
				else if (matchesSequence("[1J"))
					sequenceType = "Erase Up";
				else if (matchesSequence("[2J"))
					sequenceType = "Erase Screen";
				
			} else if (ch == 105) {
			
				if (matchesSequence("[i"))
					sequenceType = "Print Screen";
				else if (matchesSequence("[1i"))
					sequenceType = "Print Line";
				else if (matchesSequence("[4i"))
					sequenceType = "Stop Print Log";
				else if (matchesSequence("[5i"))
					sequenceType = "Start Print Log";
				
			} else if (ch == 112) {
				
			} else if (ch == 109) {
			
				if (hasValidParams())
					sequenceType = "Set Attribute Mode";
				
			} else if (ch == 88) {
			
				if (hasValidParams())
					sequenceType = "Erase Character";
				
			} else {
			
				// A CSI sequence ends at any byte from '@' to '~', and keypad mode at '=' or '>';
				// any other byte keeps the sequence open.
				return (this.buffer.size() > 1 && this.buffer.toByteArray()[0] == 91 && ch >= 64 && ch <= 126)
						|| (this.buffer.size() == 1 && (ch == 61 || ch == 62));
			}

			// Example: "[1p" reaches the empty branch for 'p' and is reported as unknown, whereas
			// "[9z" has no branch for 'z' and ends through the range rule above without a report.
			if (sequenceType.length() == 0)
				sequenceType = "Unknown Escape sequence \'" + this.buffer.decode()
						+ "\'";
			
			this.reportSequence(sequenceType);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts a buffer whose first byte is 91, the same byte the range rule tests, when splitting
	 * its remaining text on ';' gives at least one part.
	 */
	private boolean hasValidParams() {
		byte[] arr = this.buffer.toByteArray();

		if (arr[0] != 91)
			return false;
		
		String paramStr = StringUtil.bytesToLatin1StringRange(arr, 1, arr.length - 1);
		String[] arr2 = StringUtil.splitStringDefault(paramStr, ";");
		if (arr2.length <= 0)
			return false;
		
		for (int i = 0; i < arr2.length; i++) {
		}

		return true;
	}

	private void reportSequence(String s) {

	}

	private boolean matchesSequence(String s) {
		// The length is checked first, so a prefix never matches; the bytes are compared against
		// the Latin-1 encoding of s.
		if (this.buffer.size() != s.length())
			return false;
		
		return StringUtil.bytesEqual(this.buffer.toByteArray(),
				StringUtil.stringToLatin1Bytes(s));
	}

	private void setInEscape(boolean newVal) {
		// Clearing buffer and inQuotes both on entering and on leaving a sequence keeps state from
		// one sequence from leaking into the next.
		this.buffer.reset();
		this.inEscape = newVal;
		this.inQuotes = false;
	}
}
