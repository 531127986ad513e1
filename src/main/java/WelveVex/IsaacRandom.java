/*
 * Produces a stream of pseudo-random 32-bit ints from a 256-word internal state, refilling a
 * 256-entry results buffer one batch at a time. The constructor mixes a fixed start state through
 * initState and runs one batch; nextValue hands results out from the top of the buffer down and
 * calls generate for a new batch when the buffer runs out. seed folds caller words into the state
 * and regenerates, while encodeBytes and update convert between bytes and int words on the way in
 * and out. Every call changes instance state, so all callers of one instance draw from one
 * sequence.
 */
package WelveVex;

public class IsaacRandom {
   /**
    * Index of the next result to hand out, counting down; reaching zero triggers a new batch.
    */
   private int count;
   private int[] results;
   private int[] memory = new int[256];
   /**
    * accumA, accumB and counter carry mixing state from one generate call to the next.
    */
   private int accumA;
   private int accumB;
   private int counter;

   public IsaacRandom() {
      this.results = new int[256];
      this.initState(false);
   }

   public int nextValue() {
      // Post-decrement means the check sees the old value: after initState sets 256, the first
      // call returns results[255] and the 256th returns results[0]; the next call finds 0,
      // regenerates and starts again at results[255].
      if (this.count-- == 0) {
         this.generate();
         this.count = 255;
      }

      return this.results[this.count];
   }

   public void seed(int[] signature) {
      // Signatures longer than 256 words wrap, so word 256 is XORed into memory[0] on top of word
      // 0; an empty array changes nothing but still triggers a new batch.
      for(int i = 0; i < signature.length; ++i) {
         this.memory[i % 256] ^= signature[i];
      }

      this.generate();
      // count is 255 here rather than initState's 256, so the next call decrements to 254 and
      // returns results[254].
      this.count = 255;
   }

   /**
    * With flag false, the eight words are mixed and written straight into memory; with true, two
    * passes first add results and then memory back in before writing. The constructor passes
    * false.
    */
   private void initState(boolean flag) {
      // All eight words start from one constant, and the four rounds below spread it before any
      // memory is written.
      int a = -1640531527;
      int b = -1640531527;
      int c = -1640531527;
      int d = -1640531527;
      int e = -1640531527;
      int f = -1640531527;
      int g = -1640531527;
      int h = -1640531527;

      // scramble the eight state words
      for(int i = 0; i < 4; ++i) {
         a ^= b << 11;
         d += a;
         b += c;
         b ^= c >>> 2;
         e += b;
         c += d;
         c ^= d << 8;
         f += c;
         d += e;
         d ^= e >>> 16;
         g += d;
         e += f;
         e ^= f << 10;
         h += e;
         f += g;
         f ^= g >>> 4;
         a += f;
         g += h;
         g ^= h << 8;
         b += g;
         h += a;
         h ^= a >>> 9;
         c += h;
         a += b;
      }

      if (flag) {
         // Each pass takes the array in blocks of eight words, one per local variable, and writes
         // the mixed block back into memory at the same offsets.
         for(int i = 0; i < 256; i += 8) {
            a += this.results[i];
            b += this.results[i + 1];
            c += this.results[i + 2];
            d += this.results[i + 3];
            e += this.results[i + 4];
            f += this.results[i + 5];
            g += this.results[i + 6];
            h += this.results[i + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            this.memory[i] = a;
            this.memory[i + 1] = b;
            this.memory[i + 2] = c;
            this.memory[i + 3] = d;
            this.memory[i + 4] = e;
            this.memory[i + 5] = f;
            this.memory[i + 6] = g;
            this.memory[i + 7] = h;
         }

         for(int i = 0; i < 256; i += 8) {
            a += this.memory[i];
            b += this.memory[i + 1];
            c += this.memory[i + 2];
            d += this.memory[i + 3];
            e += this.memory[i + 4];
            f += this.memory[i + 5];
            g += this.memory[i + 6];
            h += this.memory[i + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            this.memory[i] = a;
            this.memory[i + 1] = b;
            this.memory[i + 2] = c;
            this.memory[i + 3] = d;
            this.memory[i + 4] = e;
            this.memory[i + 5] = f;
            this.memory[i + 6] = g;
            this.memory[i + 7] = h;
         }
      } else {
         for(int i = 0; i < 256; i += 8) {
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            this.memory[i] = a;
            this.memory[i + 1] = b;
            this.memory[i + 2] = c;
            this.memory[i + 3] = d;
            this.memory[i + 4] = e;
            this.memory[i + 5] = f;
            this.memory[i + 6] = g;
            this.memory[i + 7] = h;
         }
      }

      this.generate();
      // With 256, the first nextValue call returns results[255] without regenerating.
      this.count = 256;
   }

   private void generate() {
      // 1020 is 255 × 4, so (x & 1020) >>> 2 keeps bits 2 to 9 of x and always gives an index from
      // 0 to 255; for example, x = 0x404 masks to 4, which shifts to 1.
      int mask = 1020;
      // counter rises once per batch and is added into accumB, so each batch starts accumB from a
      // different offset.
      this.counter++;
      this.accumB += this.counter;
      int i = 0;
      int j = 128;

      // first half of memory, mixed with the second half
      for(; i < 128; i++) {
         // Each loop pass handles four consecutive words, with i advanced three times inside and
         // once by the loop header; accumA is shifted left 13, right 6, left 2 and right 16 in
         // turn, and word i is paired with word j from the upper half.
         int x = this.memory[i];
         this.accumA ^= this.accumA << 13;
         this.accumA += this.memory[j];
         j++;
         // y replaces memory[i] with an indexed lookup plus both accumulators, and the new accumB,
         // looked up through bits 10 to 17 of y, is the output for slot i.
         int y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA >>> 6;
         this.accumA += this.memory[j];
         j++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA << 2;
         this.accumA += this.memory[j];
         j++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA >>> 16;
         this.accumA += this.memory[j];
         j++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
      }

      // second half of memory, mixed with the first half
      int k = 0;
      // On entry i is 128, so this pass updates the upper half while k walks the lower half, which
      // was already rewritten above; together the two loops cover all 256 words.
      while(k < 128) {
         int x = this.memory[i];
         this.accumA ^= this.accumA << 13;
         this.accumA += this.memory[k];
         k++;
         int y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA >>> 6;
         this.accumA += this.memory[k];
         k++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA << 2;
         this.accumA += this.memory[k];
         k++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
         x = this.memory[i];
         this.accumA ^= this.accumA >>> 16;
         this.accumA += this.memory[k];
         k++;
         y = this.memory[(x & mask) >>> 2] + this.accumA + this.accumB;
         this.memory[i] = y;
         this.accumB = this.memory[(y >>> 8 & mask) >>> 2] + x;
         this.results[i] = this.accumB;
         i++;
      }
   }

   /**
    * Seeds the generator with bytes, read four at a time as little-endian words; a last partial
    * word is padded with zero bytes.
    */
   public void encodeBytes(byte[] seed) {
      // (length + 3) / 4 rounds up, so 5 bytes give 2 words, with the fifth byte alone in
      // words[1].
      int[] words = new int[(seed.length + 3) / 4];
      for(int i = 0; i < seed.length; ++i) {
         // Masking with 0xFF stops sign extension, so the byte -1 contributes 255 rather than all
         // ones.
         words[i / 4] |= (seed[i] & 0xFF) << (8 * (i % 4));
      }
      this.seed(words);
   }

   /**
    * Fills the array with generated bytes, four from each word, low byte first.
    */
   public void update(byte[] bytes) {
      int word = 0;
      for(int i = 0; i < bytes.length; ++i) {
         // A new word is drawn every fourth byte; when the length is not a multiple of four, the
         // unused high bytes of the last word are dropped.
         if (i % 4 == 0) {
            word = this.nextValue();
         }
         // The unsigned shift and the cast keep byte i % 4 of the word, so the third byte takes
         // bits 16 to 23.
         bytes[i] = (byte)(word >>> (8 * (i % 4)));
      }
   }

   /**
    * Returns the same sequence as nextValue; both advance the one shared buffer.
    */
   public int nextInt() {
      return this.nextValue();
   }
}
