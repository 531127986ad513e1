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
    private long incomingWindow;
    private long outgoingWindow;
    private long remoteIncomingWindow;
    private long remoteOutgoingWindow;
    private String label;
    private long nextIncomingId;
    private long nextOutgoingId;
    private long handleMax;
    private int state;
    private int remoteChannel;
    private int localChannel;
    private long nextPacketId;
    private Vector packets;
    private Vector links;

    /**
     * Constructor of the class.
     * 
     */
    public SessionState()
    {
        // These are placeholders; reset right after sets the real starting values.
        incomingWindow = -1L;
        outgoingWindow = -1L;
        remoteIncomingWindow = -1L;
        remoteOutgoingWindow = -1L;
        label = "";
        nextIncomingId = -1L;
        nextOutgoingId = -1L;
        handleMax = -1L;
        state = -1;
        remoteChannel = -1;
        localChannel = -1;
        nextPacketId = 0L;
        packets = new Vector();
        links = new Vector();
        reset();
    }

    /**
     * Return incoming window size.
     * 
     * @return
     * 	incoming window size.
     * 
     */
    public long getIncomingWindow()
    {
        return incomingWindow;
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
     * Return outgoing window size.
     * 
     * @return
     * 	outgoing window size
     * 
     */
    public long getOutgoingWindow()
    {
        return outgoingWindow;
    }

    /**
     * Return local channel.
     * 
     * @return
     * 	local channel.
     * 
     */
    public int getLocalChannel()
    {
        return localChannel;
    }

    /**
     * Return the next incoming transfer id.
     * 
     * @return
     * 	next incoming transfer id.
     * 
     */
    public long getNextIncomingId()
    {
        return nextIncomingId;
    }

    /**
     * Return the next outgoing transfer id.
     * 
     * @return
     * 	next outgoing transfer id.
     * 
     */
    public long getNextOutgoingId()
    {
        return nextOutgoingId;
    }

    /**
     * Return the highest link handle allowed.
     * 
     * @return
     * 	highest link handle allowed.
     * 
     */
    public long getHandleMax()
    {
        return handleMax;
    }

    /**
     * Return the remote incoming window.
     * 
     * @return
     * 	remote incoming window.
     * 
     */

    public long getRemoteIncomingWindow()
    {
        return remoteIncomingWindow;
    }

    /**
     * Return session state.
     * 
     * @return
     * 	session state.
     * 
     */
    public int getState()
    {
        return state;
    }

    /**
     * Return remote channel.
     * 
     * @return
     * 	remote channel.
     * 
     */

    public int getRemoteChannel()
    {
        return remoteChannel;
    }

    /**
     * Set incoming window size
     * 
     * @param value
     * 	incoming window size.
     * 
     */
    public void setIncomingWindow(long value)
    {
        incomingWindow = value;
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
     * Set outgoing window size.
     * 
     * @param value
     * 	outgoing window size.
     * 
     */

    public void setOutgoingWindow(long value)
    {
        outgoingWindow = value;
    }

    /**
     * Set local channel.
     * 
     * @param value
     * 	local channel.
     * 
     */

    public void setLocalChannel(int value)
    {
        localChannel = value;
    }

    /**
     * set next incoming transfer id.
     * 
     * @param value
     * 	next incoming transfer id.
     * 
     */

    public void setNextIncomingId(long value)
    {
        nextIncomingId = value;
    }

    /**
     * Set the highest link handle allowed.
     * 
     * @param value
     * 	highest link handle allowed.
     * 
     */

    public void setHandleMax(long value)
    {
        handleMax = value;
    }

    /**
     * Set remote incoming window.
     * 
     * @param value
     * 	 	remote incoming window.
     * 
     */

    public void setRemoteIncomingWindow(long value)
    {
        remoteIncomingWindow = value;
    }

    /**
     * Set the remote outgoing window.
     * 
     * @param value
     *		 	 remote outgoing window.
     * 
     */

    public void setRemoteOutgoingWindow(long value)
    {
        remoteOutgoingWindow = value;
    }

    /**
     * Set session state.
     * 
     * @param value
     * 	 	session state.
     * 
     */

    public void setState(int value)
    {
        state = value;
    }

    /**
     * Set remote channel.
     * 
     * @param value
     * 	 	remote channel.
     * 
     */

    public void setRemoteChannel(int value)
    {
        remoteChannel = value;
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
        incomingWindow = other.incomingWindow;
        outgoingWindow = other.outgoingWindow;
        remoteIncomingWindow = other.remoteIncomingWindow;
        remoteOutgoingWindow = other.remoteOutgoingWindow;
        label = other.label;
        nextIncomingId = other.nextIncomingId;
        nextOutgoingId = other.nextOutgoingId;
        handleMax = other.handleMax;
        state = other.state;
        remoteChannel = other.remoteChannel;
        localChannel = other.localChannel;
    }

    /**
     * Reset all session state elements and information.
     * 
     */

    public void reset()
    {
        // Both windows begin at 2014 and the handle maximum at 0x40000 (262144). The -1 values stay
        // as "unset".
        incomingWindow = 2014L;
        outgoingWindow = 2014L;
        remoteIncomingWindow = -1L;
        remoteOutgoingWindow = -1L;
        label = "";
        nextIncomingId = 0L;
        nextOutgoingId = 0L;
        handleMax = 0x40000L;
        state = -1;
        remoteChannel = -1;
        localChannel = -1;
        nextPacketId = 0L;
        // Clearing drops every tracked packet and link as well as the counters.
        packets.clear();
        links.clear();
    }

    /**
     * Logically Tick state.
     * 
     */

    public void tick()
    {
        remoteIncomingWindow--;
        outgoingWindow--;
        nextOutgoingId++;
        // Once the remote incoming window reaches zero or goes negative, every tick updates all links again. With
        // the -1 from reset, this happens on the very first tick.
        if(remoteIncomingWindow <= 0L)
        {
            for(int index = 0; index < links.size(); index++)
            {
                LinkState link = getLink(index);
                link.updateState(1);
            }

        }
    }

    /**
     * Indicate that one element has been consumed.
     * 
     */
    public void consumeOne()
    {
        incomingWindow--;
        nextIncomingId++;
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
     * Add link to session state.
     * 
     * @param link
     *           link state.
     */
    public void addLink(LinkState link)
    {
        links.add(link);
    }

    /**
     * Remove link from the session state.
     * 
     * @param link
     *           link state to be removed.
     */
    public void removeLink(LinkState link)
    {
        links.remove(link);
    }

    /**
     * Return number of links in the session state.
     * 
     * @return
     *           number of links.
     */
    public int linkCount()
    {
        return links.size();
    }

    /**
     * Get link by index.
     * 
     * @param index
     *           index of the link.
     * @return
     *           link state.
     */
    public LinkState getLink(int index)
    {
        return (LinkState)links.get(index);
    }

    /**
     * Find link by identifier.
     * 
     * @param id
     *           remote handle of the link.
     * @return
     *           link state.
     */
    public LinkState findLink(long id)
    {
        for(int index = 0; index < links.size(); index++)
        {
            LinkState link = (LinkState)links.get(index);
            // Links are matched by their remote handle.
            if(link.getRemoteHandle() == id)
                return link;
        }

        return null;
    }
}
