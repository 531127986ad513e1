/*
 * Builds an MQTT SUBSCRIBE packet from a separator-delimited topic string and a comma-delimited
 * QoS string, and reads one back. The constructor writes only the packet id; toByteArray then
 * appends an optional property block and each validated topic with its option byte, and caches the
 * split topics and QoS levels for the getters, which return null until then. readPayload skips the
 * packet id and any property block and keeps the rest as raw bytes.
 */
package WelveVex;

import java.util.Vector;

public class SubscribeRequest extends MqttPacket
{
    private int qos = 0;
    private boolean isV5 = false;
    private String qosList = "";
    private String topicFilters = "", separator = ",";
    private String[] topicArray = null;
    private int[] qosLevels = null;
    private byte[] payloadBytes = null;
    private boolean hasSubscriptionId = false;
    private int subscriptionId = 0;
    private byte[] options = Constants.DEFAULT_OPTIONS;

    public SubscribeRequest(int _version, int _packetId, String _topicFilters, String _qosLevels, String _separator)
    {
        super(_version);
        // Sets the fixed-header QoS to 1, which gives the flag bits 0010 that the MQTT standard
        // requires for SUBSCRIBE.
        super.setQos(1);
        super.setPacketId(_packetId);
        super.writeShort(_packetId);
        separator = _separator;
        // Only a version value of 10 counts as v5 here; in that mode no per-topic option bytes are
        // written.
        isV5 = (_version == 10);

        qosList = _qosLevels;
        topicFilters = _topicFilters;
    }

    public String getTopicFilters()
    {
        return topicFilters;
    }

    public String[] getTopicArray()
    {
        return topicArray;
    }

    public int[] getQosLevels()
    {
        return qosLevels;
    }

    public byte[] getPayload()
    {
        return payloadBytes;
    }

    public void setHasSubscriptionId(boolean _enabled)
    {
        hasSubscriptionId = _enabled;
    }

    public void setSubscriptionId(int _id)
    {
        subscriptionId = _id;
    }

    public void setOptions(byte[] _bo)
    {
        options = _bo;
    }

    public void readPayload(MqttPacket _packet)
    {
        int length = _packet.getRemainingLength();

        _packet.readUnsignedShort();

        length -= 2;

        if ( hasSubscriptionId )
        {
            // The change in getBufferLength across reading the property length and its bytes is
            // taken off length, so the payload read at the end excludes the property block.
            int index = _packet.getBufferLength();
            int propLen = _packet.readRemainingLength();

            if ( propLen > 0 )
                _packet.readBytes(propLen);
            length -= _packet.getBufferLength() - index;
        }

        payloadBytes = _packet.readBytes(length);
    }

    public void readFrom(MqttPacket _packet)
    {
        readPayload(_packet);
    }

    private String[] splitAndValidate(final String _topicFilter, final String _separator)
    {
        if (null == _topicFilter || 0 == _topicFilter.length())
            throw new SqlException(503, "Must supply at least one topic filter.");

        final String[] topicFilters = splitTopics(_topicFilter, _separator);
        for(int ix = 0; ix < topicFilters.length; ix++)
            validateTopicFilter(topicFilters[ix]);

        return topicFilters;

    }

    private int[] parseQos(final String _qosLevel)
    {
        // QoS values are always split on a comma, whatever separator the topics use. Each must
        // parse to 0, 1 or 2, so "0,2" gives [0, 2] and "3" throws 505.
        String[] splits = StringUtil.splitString(_qosLevel, ",", true, false);
        int[] values = new int[splits.length];

        for ( int i = 0; i < values.length; i++ )
        {
            values[i] = StringUtil.parseInteger(splits[i]);
            if ( values[i] > 2 || values[i] < 0 )
                throw new SqlException(505, "Invalid QoS '" + values[i] + "' in '" + _qosLevel + "'; must be 0, 1, or 2.");
        }

        return values;
    }

    private String[] splitTopics(final String _topics, final String _separator)
    {
        int index;
        String topics = _topics;
        Vector parts = new Vector();
        // Empty pieces are dropped. For "a,,b" the first pass adds "a" and cuts to ",b"; the next
        // pass finds the separator at index 0, cuts it, and "b" is added after the loop.
        while ( (index = topics.indexOf(_separator)) >= 0 )
        {
            if ( index > 0 )
            {
                parts.add(topics.substring(0, index));
                topics = topics.substring(index);
            }
            topics = topics.substring(_separator.length());
        }

        if ( topics.length() > 0 )
            parts.add(topics);

        return (String[])parts.toArray(new String[0]);
    }

    private void validateTopicFilter(final String _topicFilter)
    {
        int byteLength = StringUtil.stringToUtf8Bytes(_topicFilter).length;

        // The limit counts UTF-8 bytes, not characters, so 40000 three-byte characters are
        // rejected.
        if (byteLength < 1 || byteLength > 65535)
            throw new SqlException(503, "Topic filter must be between '1' and '65535' characters long.");

        if (_topicFilter.contains("#"))
        {
            if (1 == _topicFilter.length())
                return;

            int pos = _topicFilter.indexOf("#");
            // Only the first '#' is checked: it must be last and follow a '/', so "a/#" passes and
            // "a#" fails. A leading '#' in a longer filter fails the length test first, so
            // charAt(-1) is never reached.
            if (_topicFilter.length() - 1 != pos || _topicFilter.charAt(pos - 1) != '/')
                throw new SqlException(503, "Invalid usage of '#' wildcard in topic filter.");
        }

        char[] chars = _topicFilter.toCharArray();

        char ch, prev, next;
        int length = chars.length;
        for (int ix = 0; ix < length; ix++)
        {
            ch = chars[ix];

            prev = (ix - 1 >= 0) ? chars[ix - 1] : 0;
            next = (ix + 1 < length) ? chars[ix + 1] : 0;

            // A '+' needs a '/' or the filter's start or end on both sides, with 0 standing for a
            // boundary: "a/+/b" and "+" pass, but "a+/b" fails.
            if (ch == '+' && ((prev != '/' && prev != 0) || (next != '/' && next != 0)))
                throw new SqlException(503, "Invalid usage of '+' wildcard in topic filter.");
        }
    }

    @Override
    public byte[] toByteArray()
    {
        // The body is appended only while getRemainingLength is negative; otherwise the bytes
        // already held are returned unchanged.
        if ( getRemainingLength() < 0 )
        {
            int idx = 0;
            boolean appendLen = ! isV5;

            if ( hasSubscriptionId )
            {
                PacketBuffer out = new PacketBuffer();
                StringList keys = new StringList();
                StringList vals = new StringList();

                if ( subscriptionId > 0 )
                {
                    keys.add("SubscriptionIdentifier");
                    vals.addInt(subscriptionId);
                }

                MqttClientCore.writeProperties(out, keys, vals);
                super.writeBytes(out.toByteArray());
            }

            topicArray = splitAndValidate(topicFilters, separator);
            qosLevels = parseQos(qosList);

            // One QoS value is copied to every topic, so "a,b,c" with "1" gives [1, 1, 1], while
            // "0,1" for three topics throws 202.
            if ( appendLen && topicArray.length != qosLevels.length )
            {
                if ( qosLevels.length != 1 )
                    throw new SqlException(202, "Topic filter count must match requested topic QoS value count.");

                int qos0 = qosLevels[0];
                qosLevels = new int[topicArray.length];

                for ( idx = 0; idx < topicArray.length; idx++ )
                    qosLevels[idx] = qos0;
            }

            if ( hasSubscriptionId && appendLen && options.length > 0 && options.length != topicArray.length )
                throw new SqlException(202, "Subscription options count must match topic filters count.");

            for ( idx = 0; idx < topicArray.length; idx++ )
            {
                super.writeString(topicArray[ idx ]);

                if ( appendLen )
                {
                    // Only the QoS's low two bits are kept: option 0x04 with QoS 2 gives 0x06, and
                    // topics past the end of options get the bare QoS.
                    if ( options.length > idx )
                        super.writeByte(options[idx] | (qosLevels[idx] & 0x03));
                    else
                        super.writeByte(qosLevels[idx] & 0x03);
                }
            }
        }

        return super.toByteArray();
    }


    /**
     * MQTT 5 packets carry a property block, with the subscription identifier when one is set.
     */
    public void setMqtt5(boolean _enabled)
    {
        // Only the property-block flag changes; isV5 still comes from the constructor's version.
        setHasSubscriptionId(_enabled);
    }
}
