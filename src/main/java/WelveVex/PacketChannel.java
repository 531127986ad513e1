/*
 * Channel that writes and reads ItemList6 headers and reports its current item and state.
 */
package WelveVex;

interface PacketChannel {
    void write(ItemList6 header) throws Exception;
    void read(ItemList6 header) throws Exception;
    ItemList6 current();
    int state();
    void close();
}
