package WelveVex;

import java.util.Hashtable;

/**
 * The parent is ULong 0x10 and the type is 0xc0. Getters read elements by position: 2 is
 * max-frame-size, 3 is channel-max, 4 is idle-time-out, 9 is properties.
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
    public long getMaxFrameSize() {
        return getULongOr(getElement(2), 4294967295L);
    }

    /**
     * An absent element reads as 65535.
     */
    public int getChannelMax() {
        return getUShortOr(getElement(3), 65535);
    }

    public long getIdleTimeOut() {
        return getULongOr(getElement(4), 0L);
    }

    public Hashtable getProperties() {
        return getMapOr(getElement(9));
    }

    public void setContainerId(String containerId) {
        setElement(ofString(containerId), 0);
    }

    public void setHostname(String hostname) {
        setElement(ofString(hostname), 1);
    }

    public void setMaxFrameSize(long maxFrameSize) {
        setElement(ofUInt(maxFrameSize), 2);
    }

    public void setChannelMax(int channelMax) {
        setElement(ofUShort(channelMax), 3);
    }

    public void setIdleTimeOut(long idleTimeOut) {
        setElement(ofUInt(idleTimeOut), 4);
    }
}
