package WelveVex;

import java.util.Hashtable;

/**
 * The parent is ULong 0x10 and the type is 0xc0. Getters read elements by position: 2 is window
 * size, 3 is priority, 4 is stream id, 9 is options.
 */
class OpenFrame extends AmqpValue {
    public OpenFrame() {
        super();

        setParent(ofULong(0x10));
        setType(0xc0);
    }

    /**
     * An absent element reads as the unsigned 32-bit maximum, 4294967295.
     */
    public long getWindowSize() {
        return getULongOr(getElement(2), 4294967295L);
    }

    /**
     * An absent element reads as 65535.
     */
    public int getPriority() {
        return getUShortOr(getElement(3), 65535);
    }

    public long getStreamId() {
        return getULongOr(getElement(4), 0L);
    }

    public Hashtable getOptions() {
        return getMapOr(getElement(9));
    }

    public void setName(String name) {
        setElement(ofString(name), 0);
    }

    public void setLabel(String label) {
        setElement(ofString(label), 1);
    }

    public void setWindowSize(long windowSize) {
        setElement(ofUInt(windowSize), 2);
    }

    public void setPriority(int priority) {
        setElement(ofUShort(priority), 3);
    }

    public void setStreamId(long streamId) {
        setElement(ofUInt(streamId), 4);
    }
}
