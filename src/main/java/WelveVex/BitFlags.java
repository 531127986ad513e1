/*
 * Four single-bit byte masks, 1, 2, 4 and 8, for combining with bitwise OR.
 */
package WelveVex;

class BitFlags {

    public static final byte BIT_1 = 1;

    public static final byte BIT_2 = 2;

    public static final byte BIT_3 = 4;

    public static final byte BIT_4 = 8;

}
