package WelveVex;

/**
 * A structure carried inside a packet body that reads and writes its own bytes (for example an
 * S2K specifier); PgpPacket.readNested and writeNested hand the body to it.
 */
interface NestedPacket {
    /**
     * Reads the structure from data, starting at offset.
     *
     * @return the number of bytes read
     */
    int parse(byte[] data, int offset) throws ApiException;

    void writeTo(TextBuffer buffer) throws ApiException;
}
