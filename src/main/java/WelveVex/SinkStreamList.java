/*
 * Typed list whose getItem casts stored entries to SinkStream.
 */
package WelveVex;

class SinkStreamList extends ObjectList {
    public SinkStream getItem(int i) {
        return (SinkStream) items.get(i);
    }
}
