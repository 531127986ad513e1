/*
 * Sets the sponge parameters: capacity 256, rate 168 and output length 128.
 */
package WelveVex;

public class Shake128Digest extends SpongeDigest {
   public Shake128Digest() {
      this.capacity = 256;
      this.rate = 168;
      this.outputLength = 128;
   }
}
