package WelveVex;

import java.util.Vector;

/**
 * Session state.
 * <p>
 * This class is a logical representation of the session state. 
 * 
 */

public class SessionState extends AbstractOptions
{
    private long initialWindow;
    private long currentWindow;
    private long remainingCredit;
    private long sentBytes;
    private String label;
    private long receivedCount;
    private long sentCount;
    private long maxBufferSize;
    private int firstMode;
    private int secondMode;
    private int statusCode;
    private long nextPacketId;
    private Vector packets;
    private Vector channels;

    /**
     * Constructor of the class.
     * 
     */
    public SessionState()
    {
        // These are placeholders; reset right after sets the real starting values.
        initialWindow = -1L;
        currentWindow = -1L;
        remainingCredit = -1L;
        sentBytes = -1L;
        label = "";
        receivedCount = -1L;
        sentCount = -1L;
        maxBufferSize = -1L;
        firstMode = -1;
        secondMode = -1;
        statusCode = -1;
        nextPacketId = 0L;
        packets = new Vector();
        channels = new Vector();
        reset();
    }

    /**
     * Return initial window size.
     * 
     * @return
     * 	initial window size.
     * 
     */
    public long getInitialWindow()
    {
        return initialWindow;
    }

    /**
     * Return label.
     * 
     * @return
     * 	label.
     * 
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Return current window size.
     * 
     * @return
     * 	current window size
     * 
     */
    public long getCurrentWindow()
    {
        return currentWindow;
    }

    /**
     * Return status code.
     * 
     * @return
     * 	status code.
     * 
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Return the number of messages received.
     * 
     * @return
     * 	number of messages received.
     * 
     */
    public long getReceivedCount()
    {
        return receivedCount;
    }

    /**
     * Return the number of messages sent.
     * 
     * @return
     * 	number of messages sent.
     * 
     */
    public long getSentCount()
    {
        return sentCount;
    }

    /**
     * Return the maximum size of the message to be sent.
     * 
     * @return
     * 	maximum size of the message to be sent.
     * 
     */
    public long getMaxBufferSize()
    {
        return maxBufferSize;
    }

    /**
     * Return credit remaining.
     * 
     * @return
     * 	credit remaining.
     * 
     */

    public long getRemainingCredit()
    {
        return remainingCredit;
    }

    /**
     * Return first mode.
     * 
     * @return
     * 	first mode.
     * 
     */
    public int getFirstMode()
    {
        return firstMode;
    }

    /**
     * Return second mode.
     * 
     * @return
     * 	second mode.
     * 
     */

    public int getSecondMode()
    {
        return secondMode;
    }

    /**
     * Set initial window size
     * 
     * @param value
     * 	initial window size.
     * 
     */
    public void setInitialWindow(long value)
    {
        initialWindow = value;
    }

    /**
     * Set label.
     * 
     * @param value
     * 	label.
     */

    public void setLabel(String value)
    {
        label = value;
    }

    /**
     * Set window size.
     * 
     * @param value
     * 	window size.
     * 
     */

    public void setCurrentWindow(long value)
    {
        currentWindow = value;
    }

    /**
     * Set status code.
     * 
     * @param value
     * 	status code.
     * 
     */

    public void setStatusCode(int value)
    {
        statusCode = value;
    }

    /**
     * set number of messages received.
     * 
     * @param value
     * 	number of messages received.
     * 
     */

    public void setReceivedCount(long value)
    {
        receivedCount = value;
    }

    /**
     * Set the maximum size of buffer to be sent.
     * 
     * @param value
     * 	maximum size of buffer to be sent.
     * 
     */

    public void setMaxBufferSize(long value)
    {
        maxBufferSize = value;
    }

    /**
     * Set remaining credit.
     * 
     * @param value
     * 	 	remaining credit.
     * 
     */

    public void setRemainingCredit(long value)
    {
        remainingCredit = value;
    }

    /**
     * Set the size of bytes which have been sent;
     * 
     * @param value
     *		 	 size of bytes which have been sent.
     * 
     */

    public void setSentBytes(long value)
    {
        sentBytes = value;
    }

    /**
     * Set first mode.
     * 
     * @param value
     * 	 	first mode.
     * 
     */

    public void setFirstMode(int value)
    {
        firstMode = value;
    }

    /**
     * Set second mode.
     * 
     * @param value
     * 	 	second mode.
     * 
     */

    public void setSecondMode(int value)
    {
        secondMode = value;
    }

    /**
     * Set all session state elements.
     * 
     * @param other
     * 	 	Session state.
     * 
     */

    public void copyFrom(SessionState other)
    {
        initialWindow = other.initialWindow;
        currentWindow = other.currentWindow;
        remainingCredit = other.remainingCredit;
        sentBytes = other.sentBytes;
        label = other.label;
        receivedCount = other.receivedCount;
        sentCount = other.sentCount;
        maxBufferSize = other.maxBufferSize;
        firstMode = other.firstMode;
        secondMode = other.secondMode;
        statusCode = other.statusCode;
    }

    /**
     * Reset all session state elements and information.
     * 
     */

    public void reset()
    {
        // Both windows begin at 2014 and the buffer limit at 0x40000 (262144). The -1 values stay
        // as "unset".
        initialWindow = 2014L;
        currentWindow = 2014L;
        remainingCredit = -1L;
        sentBytes = -1L;
        label = "";
        receivedCount = 0L;
        sentCount = 0L;
        maxBufferSize = 0x40000L;
        firstMode = -1;
        secondMode = -1;
        statusCode = -1;
        nextPacketId = 0L;
        // Clearing drops every tracked packet and channel as well as the counters.
        packets.clear();
        channels.clear();
    }

    /**
     * Logically Tick state.
     * 
     */

    public void tick()
    {
        remainingCredit--;
        currentWindow--;
        sentCount++;
        // Once credit reaches zero or goes negative, every tick updates all channels again. With
        // the -1 from reset, this happens on the very first tick.
        if(remainingCredit <= 0L)
        {
            for(int index = 0; index < channels.size(); index++)
            {
                LinkState channel = getChannel(index);
                channel.updateState(1);
            }

        }
    }

    /**
     * Indicate that one element has been consumed.
     * 
     */
    public void consumeOne()
    {
        initialWindow--;
        receivedCount++;
    }

    /**
     * Return next packet id.
     * 
     * @return next packet id.
     * 
     */
    public long nextPacketId()
    {
        long current = nextPacketId;
        // Ids wrap to 0 after Long.MAX_VALUE, so they are unique only until the wrap.
        if(nextPacketId >= 0x7fffffffffffffffL)
            nextPacketId = 0L;
        else
            nextPacketId++;
        return current;
    }

    /**
     * Add packet to session state.
     * 
     * @param packet
     *             packet to be added.
     */
    public void addPacket(AmqpDelivery packet)
    {
        // Overwrites any id the packet already had.
        packet.setDeliveryId(nextPacketId());
        packets.add(packet);
    }

    /**
     * Remove packet by id.
     * 
     * @param id
     *           id of the packet to be removed.
     */
    public void removePacket(long id)
    {
        AmqpDelivery packet = findPacket(id);
        // Unknown ids are ignored.
        if(packet == null)
        {
            return;
        } else
        {
            packets.remove(packet);
            return;
        }
    }

    /**
     * Find packet by id.
     * 
     * @param id
     *           id of the packet to find.
     */
    public AmqpDelivery findPacket(long id)
    {
        // Linear scan; the first packet with the id wins.
        for(int index = 0; index < packets.size(); index++)
        {
            AmqpDelivery packet = (AmqpDelivery)packets.get(index);
            if(packet.getDeliveryId() == id)
                return packet;
        }

        return null;
    }
    /**
     * Add channel to session state.
     * 
     * @param channel
     *           link state.
     */
    public void addChannel(LinkState channel)
    {
        channels.add(channel);
    }

    /**
     * Remove channel from the session state.
     * 
     * @param channel
     *           link state (channel to be removed).
     */
    public void removeChannel(LinkState channel)
    {
        channels.remove(channel);
    }

    /**
     * Return number of channels in the session state.
     * 
     * @return
     *           number of channels.
     */
    public int channelCount()
    {
        return channels.size();
    }

    /**
     * Get channel by index.
     * 
     * @param index
     *           logical channel number.
     * @return
     *           link state.
     */
    public LinkState getChannel(int index)
    {
        return (LinkState)channels.get(index);
    }

    /**
     * Find channel by identifier.
     * 
     * @param id
     *           logical channel id.
     * @return
     *           link state.
     */
    public LinkState findChannel(long id)
    {
        for(int index = 0; index < channels.size(); index++)
        {
            LinkState channel = (LinkState)channels.get(index);
            // Channels are matched by their remote limit value.
            if(channel.getRemoteLimit() == id)
                return channel;
        }

        return null;
    }
}
