/*
 * Models an MQTT publish packet in two ways: it parses received bytes (the topic, then a packet
 * identifier when qos is above 0), or it builds a packet to send from flags, topic, identifier and
 * payload. Properties are kept as parallel key and value string lists, and user properties are
 * stored under the key "UserProperty" as "key:value". toByteArray appends the property block (when
 * enabled) and then the payload, while readBody gets the payload back from received bytes by
 * skipping the header fields. The packet type doubles as a delivery state, and each change to it
 * records the current time.
 */
package WelveVex;

public class PublishPacket extends MqttPacket {
   private String topic;
   private int packetType;
   /**
    * Set only by setPacketType, so it stays 0 until the first type change.
    */
   private long timestamp;
   private byte[] payload;
   /**
    * When true, toByteArray writes a property block and readBody skips one.
    */
   private boolean propertiesEnabled;
   /**
    * Parallel to propertyValues: entry i of one pairs with entry i of the other, and a key may
    * repeat, as SubscriptionIdentifier and UserProperty can.
    */
   private StringList propertyKeys;
   private StringList propertyValues;

   public PublishPacket(byte[] data) {
      super(data);
      this.payload = CryptoConstants.EMPTY_BYTES;
      this.propertiesEnabled = false;
      this.propertyKeys = new StringList();
      this.propertyValues = new StringList();
      this.topic = super.readString();
      // A packet identifier follows the topic only when qos is above 0, the same layout readBody
      // skips over.
      if (this.getQos() > 0) {
         super.setPacketId(super.readUnsignedShort());
      }

      // A received packet gets type 6 at qos 2 and type 5 at any other qos.
      this.packetType = this.getQos() == 2 ? 6 : 5;
   }

   public PublishPacket(boolean dup, int qos, boolean retain, String topic, int packetId, byte[] payload) {
      super(3);
      this.payload = CryptoConstants.EMPTY_BYTES;
      this.propertiesEnabled = false;
      this.propertyKeys = new StringList();
      this.propertyValues = new StringList();
      // Dup is forced to false at qos 0, whatever the argument says.
      super.setDup(qos != 0 && dup);
      super.setQos(qos);
      super.setRetain(retain);
      // Only the topic and, for qos above 0, the identifier go into the base buffer here;
      // properties and payload are added later by toByteArray.
      super.writeString(topic);
      if (qos > 0) {
         super.writeShort(packetId);
      }

      this.payload = payload;
      // The identifier is recorded even at qos 0, where it is not written.
      super.setPacketId(packetId);
      this.topic = topic;
      // An outgoing packet starts at -1 until setPacketType assigns a type.
      this.packetType = -1;
   }

   public String getTopic() {
      return this.topic;
   }

   public int getPacketType() {
      return this.packetType;
   }

   public boolean isDup2() {
      return super.isDup();
   }

   public boolean isRetain2() {
      return super.isRetain();
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public int getPayloadFormatIndicator() {
      // indexOf gives -1 when the key is absent, so these getters fall back to 0 or an empty
      // string, and they read only the first occurrence.
      int index = this.propertyKeys.indexOf("PayloadFormatIndicator");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public String getContentType() {
      int index = this.propertyKeys.indexOf("ContentType");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public String getResponseTopic() {
      int index = this.propertyKeys.indexOf("ResponseTopic");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public String getCorrelationData() {
      int index = this.propertyKeys.indexOf("CorrelationData");
      return index >= 0 ? this.propertyValues.get(index) : "";
   }

   public int getMessageExpiryInterval() {
      int index = this.propertyKeys.indexOf("MessageExpInterval");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public String getSubscriptionIdentifiers() {
      int index = this.propertyKeys.indexOf("SubscriptionIdentifier");
      String ids = "";

      // Visits every occurrence by restarting the search one past the last hit; for example,
      // values 3 and 7 give "3,7", and no entries give an empty string.
      while(index >= 0) {
         ids = ids + this.propertyValues.getInt(index) + ",";
         index = this.propertyKeys.indexOf("SubscriptionIdentifier", index + 1);
      }

      if (ids.endsWith(",")) {
         ids = StringUtil.substringRange(ids, 0, ids.length() - 1);
      }

      return ids;
   }

   public int getTopicAlias() {
      int index = this.propertyKeys.indexOf("TopicAlias");
      return index >= 0 ? this.propertyValues.getInt(index) : 0;
   }

   public void fillUserProperties(StringList keys, StringList values) {
      keys.clear();
      values.clear();

      for(int i = 0; i < this.propertyKeys.size(); ++i) {
         if (StringUtil.equalsIgnoreCaseStr(this.propertyKeys.get(i), "UserProperty")) {
            // For example, the value "color:red" gives key "color" and value "red"; a missing
            // second token becomes an empty value.
            String[] tokens = StringUtil.splitString(this.propertyValues.get(i), ":", true, false);
            keys.add(tokens.length > 0 ? tokens[0] : "");
            values.add(tokens.length > 1 ? tokens[1] : "");
         }
      }
   }

   public byte[] readBody() {
      super.advanceReadPosition();
      // Counts down from the remaining length: with 20 remaining, a 3-byte topic takes 5 (its
      // 2-byte length plus text) and a qos 1 identifier takes 2 more, which leaves 13 payload
      // bytes.
      int remaining = this.getRemainingLength();
      int topicLength = super.readUnsignedShort();
      super.readBytes(topicLength);
      remaining -= topicLength + 2;
      if (this.getQos() > 0) {
         super.readUnsignedShort();
         remaining -= 2;
      }

      if (this.propertiesEnabled) {
         // The property block is read and discarded, and the change in buffer length around that
         // read is subtracted.
         int lengthBefore = super.getBufferLength();
         int length = super.readRemainingLength();
         super.readBytes(length);
         remaining -= super.getBufferLength() - lengthBefore;
      }

      return super.readBytes(remaining);
   }

   public void setPacketType(int type) {
      // Every type change also records the current time, which getSentTime reports.
      this.packetType = type;
      this.timestamp = System.currentTimeMillis();
   }

   public void setPropertiesEnabled(boolean enabled) {
      this.propertiesEnabled = enabled;
   }

   public void setUserProperties(StringList keys, StringList values) {
      // Replaces all stored properties, not only user ones; a null list on either side leaves them
      // empty, and values must hold at least as many entries as keys.
      this.propertyKeys.clear();
      this.propertyValues.clear();
      if (keys != null && values != null) {
         for(int i = 0; i < keys.size(); ++i) {
            this.propertyKeys.add(keys.get(i));
            this.propertyValues.add(values.get(i));
         }
      }
   }

   public void replaceUserProperties(StringList keys, StringList values) {
      // Removes entries from the end so that deleting one does not shift the indexes still to be
      // visited; other properties stay.
      for(int i = this.propertyKeys.size() - 1; i >= 0; --i) {
         if (StringUtil.equalsIgnoreCaseStr(this.propertyKeys.get(i), "UserProperty")) {
            this.propertyKeys.remove(i);
            this.propertyValues.remove(i);
         }
      }

      for(int i = 0; i < keys.size(); ++i) {
         // Each pair becomes one entry; for example, key "a" with value "1" is stored as "a:1",
         // the form fillUserProperties splits again.
         this.propertyKeys.add("UserProperty");
         this.propertyValues.add(keys.get(i) + ":" + values.get(i));
      }
   }

   @Override
   public byte[] toByteArray() {
      // The property block and payload are appended only while the remaining length is negative;
      // otherwise the base bytes are returned as they stand.
      if (this.getRemainingLength() < 0) {
         if (this.propertiesEnabled) {
            SshPacketBuffer buffer = new SshPacketBuffer();
            // Properties are encoded into a separate buffer and written before the payload, the
            // order MQTT 5 requires.
            MqttClientCore.writeProperties(buffer, this.propertyKeys, this.propertyValues);
            super.writeBytes(buffer.toByteArray());
         }

         super.writeBytes(this.payload);
      }

      return super.toByteArray();
   }

   /**
    * The delivery state of the message, kept in the packet type: see setPacketType.
    */
   public int getState() {
      return getPacketType();
   }

   public void setState(int state) {
      setPacketType(state);
   }

   /**
    * The time of the last state change, when the packet was last sent or answered.
    */
   public long getSentTime() {
      return getTimestamp();
   }

   /**
    * The payload: the one given to a packet built for sending, else the one read from the
    * received bytes.
    */
   public byte[] getPayload() {
      if (this.payload.length > 0 || this.getRemainingLength() < 0) {
         return this.payload;
      }
      // A received packet keeps an empty payload field, so every call parses the body again.
      return readBody();
   }

   /**
    * MQTT 5 packets carry a property block.
    */
   public void setMqtt5(boolean enabled) {
      setPropertiesEnabled(enabled);
   }

   public void setProperties(StringList keys, StringList values) {
      setUserProperties(keys, values);
   }
}
