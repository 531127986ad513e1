package WelveVex;

/**
 * Armors a whole buffer in one call (see ArmorEncoder for the types: 1 public key block, 2 private
 * key block, ...).
 */
class ArmorCodec {

    /**
     * Appends the ASCII armored form of the first length bytes of data to out.
     */
    public static void encode(TextBuffer out, byte[] data, int length, int type) throws ApiException {
        ArmorEncoder armor = new ArmorEncoder();
        armor.setType(type);
        armor.setData(data, length);
        armor.writeTo(out);
    }
}
