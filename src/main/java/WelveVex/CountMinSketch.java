package WelveVex;

import java.util.Random;

public class CountMinSketch
{
    /**
     * The hashes are taken modulo 2^31-1, which is the largest int.
     */
    final static int MODULUS = Integer.MAX_VALUE;

    /** width of count-min sketch */
    private int width;

    /** depth of count-min sketch */
    private int depth;

    /** count-min sketch table */
    private int[][] table;

    /** Hash functions */
    private long[] hashMultipliers;
    private long[] hashOffsets;

    /** Murmur3 string hash function */
    private Murmur3Hasher hasher;
    private int seed;

    /**
     * Constructs a CountMinSketch. The width is derived from epsilon and
     * the depth from delta.
     *
     * @param delta
     *            determines the depth of the sketch
     * @param epsilon
     *            determines the width of the sketch
     */
    public CountMinSketch(double delta, double epsilon) {
        // Width is e/epsilon rounded up: epsilon 0.01 gives 272.
        width = (int)Math.ceil(Math.exp(1) / epsilon);
        // Depth is ln(1/delta) rounded up: delta 0.01 gives 5.
        depth = (int)Math.ceil(Math.log(1 / delta));
        // initialize multipliers and offsets
        initHashes();

        // initialize murmur3 hasher
        this.hasher = new Murmur3Hasher();

        // initialize count-min sketch table
        table = new int[depth][width];
    }

    public void add(String value) {
        // Math.abs(Integer.MIN_VALUE) stays negative, which would make a negative bucket index.
        int valueHash = Math.abs(hash(value));
        for (int row = 0; row < depth; row++) {
            int bucketIndex = bucketIndex(row, valueHash);
            table[row][bucketIndex]++;
        }
    }

    public int estimate(String value) {
        // A depth of 0, when delta is at least 1, returns Integer.MAX_VALUE.
        int estimated = Integer.MAX_VALUE;
        int valueHash = Math.abs(hash(value));
        for (int row = 0; row < depth; row++) {
            int bucketIndex = bucketIndex(row, valueHash);
            estimated = Math.min(table[row][bucketIndex], estimated);
        }
        return estimated;
    }

    private int hash(String value)
    {
        return hasher.hashString(value, seed);
    }

    private int bucketIndex(int hashIndex, int value)
    {
        // The product is computed in long and both factors are below 2^31, so it does not
        // overflow.
        return (int)(((hashMultipliers[hashIndex] * value + hashOffsets[hashIndex]) % MODULUS) % width);
    }

    private void initHashes()
    {
        this.hashMultipliers = new long[depth];
        this.hashOffsets = new long[depth];

        // The seed is unseeded, so counts from different instances cannot be compared or merged.
        Random rand = new Random();
        this.seed = rand.nextInt(Integer.MAX_VALUE);

        for (int i = 0; i < depth; i++)
        {
            this.hashMultipliers[i] = (long)(rand.nextDouble() * (MODULUS - 1));
            this.hashOffsets[i] = (long)(rand.nextDouble() * (MODULUS - 1));
        }
    }
}
