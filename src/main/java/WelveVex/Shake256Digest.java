package WelveVex;

/**
 * A sponge digest with a 256-bit output.
 */
public class Shake256Digest extends SpongeDigest {
    /**
     * Initializes the digest.
     */
    public Shake256Digest() {
        // The capacity is twice the 256-bit output, and rate 136 bytes is 1600 minus 512 bits,
        // divided by 8.
        capacity = 512;
        rate = 136;
        outputLength = 256;
    }
}
