/*
 * Configures a DoubleByteDecoder whose shared single-byte table is filled by CharMapBuilder.fill
 * with skipChar, passing fixed 0.5 and 1.0 factors along with the caller's replacement table.
 */
package WelveVex;

import java.nio.charset.Charset;

class AlphabetCodec extends DoubleByteDecoder
{

    /** Lookup table for single-byte characters. */
    static final char[] ALPHABET = new char[256];
    static {
        CharMapBuilder.fill(ALPHABET, CharMapBuilder.skipChar);
    }

    AlphabetCodec(Charset thisCharset, char[][] replTab, char[] save,
                  int minUnumberdebyte, int colstype) {
        super(thisCharset, 0.5f, 1.0f,
               replTab, ALPHABET, minUnumberdebyte, colstype);
    }
}
