package WelveVex;

/**
 * Sets fixed sponge sizes of 256, 168 and 128.
 */
public class TripleDesSettings extends SpongeDigest {
   public TripleDesSettings() {
      this.capacity = 256;
      this.rate = 168;
      this.outputLength = 128;
   }
}
