package WelveVex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Core implementation of the MQTT client protocol.
 *
 * This class inherits basic socket-handling functionality from the
 * {@link ServerConnection} class and implements the MQTT protocol on top of it.
 * A ws:// or wss:// server address routes the traffic through a WebSocket adapter instead.
 */
public class MqttClientCore extends ServerConnection {
	/* Names of the message states, indexed by state. */
	private static final String[] STATE_NAMES = {
			"OUTGOING_WAIT_PUBACK", "OUTGOING_WAIT_PUBREC", "OUTGOING_SEND_PUBREL",
			"OUTGOING_WAIT_PUBCOMP", "OUTGOING_SEND_FINISH", "INCOMING_SEND_PUBACK",
			"INCOMING_SEND_PUBREC", "INCOMING_WAIT_PUBREL", "INCOMING_SEND_PUBCOMP",
			"INCOMING_RECV_FINISH" };

	private ByteBuilder inputBuffer = new ByteBuilder();        // Data received from the broker that we haven't parsed yet.
	private ByteBuilder pendingOutput = new ByteBuilder();      // Data that we haven't sent to the broker yet.
	private Vector outgoingMessages = new Vector();             // Outgoing messages that have not yet been acknowledged by the broker.
	private Vector incomingMessages = new Vector();             // Incoming messages that have not yet been acknowledged by us.
	private Vector subscriptionPackets = new Vector();          // Subscribe and Unsubscribe packets that have not yet been acknowledged by the broker.
	private Vector pendingQueue = new Vector();                 // Unused queue; only cleared on reset.
	private PublishPacket lastIncomingPublish = new PublishPacket(false, 0, false, "", 0, DEFAULT_PAYLOAD);// The most recently received PUBLISH packet.
	private PublishPacket outgoingPublishTemplate = new PublishPacket(false, 0, false, "", 0, DEFAULT_PAYLOAD);// Holds the user properties added to outgoing PUBLISH packets.
	private int nextPacketId = 1;                   // The next packet ID that will be assigned to a packet with an outgoing message.
	private int connectionState = 0;                // Current connection state. 0=Disconnected, 1=Connecting, 2=Connected.
	private int pendingWriteState = 0;              // Write state of the MQTT layered code. 0=Can write, 1=Must check for full data being written, 2=Should write pending data ASAP.
	private boolean retain = false;                 // Determines whether outgoing messages will be retained. Reverts to False as soon as the message is sent.
	private boolean duplicate = false;              // Determines whether outgoing messages will be marked as duplicates. Reverts to False as soon as the message is sent.
	private boolean sessionPresent = false;         // True if the server reported a present session in CONNACK.
	private String topicDelimiter = ",";            // Delimiter used to separate topics in the Subscribe and Unsubscribe methods.
	private String topicQosList = "";               // QoS levels for topics, used once by the next Subscribe call.
	private long lastReceivedTime = 0;              // Timestamp that is updated each time an MQTT packet is received.
	private long lastSentTime = 0;                  // Timestamp that is updated each time an MQTT packet is sent.
	private long pingRequestTime = 0;               // Timestamp that is set to indicate that PINGREQ has been sent and a PINGRESP is expected, or zero if the client is not waiting for a PINGRESP.
	private boolean autoReconnect = false;          // True if the client will automatically attempt to reconnect after being disconnected; otherwise, False.
	private boolean connectionEstablished = false;  // True if the client has already successfully connected and reconnection makes sense.
	private String sessionStateFile = "";           // File name in which session information will be stored.
	private int republishInterval = 60;             // How long, in seconds, to wait for a message to be acknowledged before re-publishing it (not used with MQTT 5).
	private int lastOutgoingPacketId = -1;          // The packet ID of the most recently published message, or -1 for QoS 0.
	private String clientId = "";                   // Client ID used to connect to the broker.
	private String username = "";                   // Username used to connect to the broker.
	private String password = "";                   // Password used to connect to the broker.
	private String willTopic = "";                  // Optional topic on which the will message will be published. Empty string indicates that will messages are disabled.
	private String willMessage = "";                // Message that will be sent if the session ends abnormally.
	private int connectFlags = 2;                   // Flags sent in the connect packet. Defaults to clean session.
	private int keepAliveInterval = 0;              // Defaults to 0, which disables keep-alive functionality.
	private int protocolVersion = 4;                // MQTT protocol level, either 4 for v3.1.1 or 5 for v5.
	private MqttClientAdapter webSocket = null;     // Adapter used for WebSocket connections.
	private boolean useWebSocket = false;           // True if we are using WebSockets; otherwise, we're using a raw TCP socket.
	private String brokerUri = "";                  // Broker URI setting, also passed to the base connection.
	private String serverAddress = "";              // Address of the broker we're connecting to.
	private StringList connectPropertyNames = new StringList(); // MQTT 5 connect properties names.
	private StringList connectPropertyValues = new StringList(); // MQTT 5 connect properties values.
	private StringList willPropertyNames = new StringList(); // MQTT 5 will properties names.
	private StringList willPropertyValues = new StringList(); // MQTT 5 will properties values.
	private StringList connAckPropertyNames = new StringList(); // MQTT 5 connAck properties names.
	private StringList connAckPropertyValues = new StringList(); // MQTT 5 connAck properties values.
	private StringList disconnectPropertyNames = new StringList(); // MQTT 5 disconnect properties names.
	private StringList disconnectPropertyValues = new StringList(); // MQTT 5 disconnect properties values.
	private StringList outgoingPropertyNames = new StringList(); // MQTT 5 outgoing message properties names.
	private StringList outgoingPropertyValues = new StringList(); // MQTT 5 outgoing message properties values.
	private int disconnectReasonCode = 0;           // MQTT 5 disconnect reason code.
	private int subscriptionIdentifier = 0;         // MQTT 5 subscription identifier.
	private String topicRetainAsPublishedArray = "";// MQTT 5 retain-as-published option value array for topics to subscribe.
	private String topicNoLocalArray = "";          // MQTT 5 no-local option value array for topics to subscribe.
	private String topicRetainHandlingArray = "";   // MQTT 5 retain handling option value array for topics to subscribe.
	private EventSink2 callback = null;         // Handler for the MQTT events raised by this component.
	private DeferredCall actionDispatcher = null;    // Defers event calls made outside the IO thread.


	public MqttClientCore(Object owner, Object config) {
		super(owner, config);

		if (owner instanceof EventSink2) {
			callback = (EventSink2)owner;
		}

		actionDispatcher = new DeferredCall(this);
		webSocket = new MqttClientAdapter(this);

		setEncoding("UTF-8");
		setRemotePort(1883);
	}


	/**
	 * Whether the client is currently connected to the broker.
	 */
	@Override
	public boolean isConnected() {
		// Both the MQTT state, which CONNACK sets to 2, and the underlying link must be up.
		return connectionState == 2 && isLinkConnected();
	}

	/**
	 * Connects to or disconnects from the broker.
	 */
	@Override
	public void setNetworkConnected(boolean value) {
		if (value) {
			connect(getServerAddress(), getRemotePort());
		}
		else if (isConnected()) {
			sendDisconnect();
		}
	}

	/**
	 * Broker URI setting.
	 */
	@Override
	public String getBrokerUri() {
		return brokerUri;
	}

	@Override
	public void setBrokerUri(String value) {
		brokerUri = value;
		super.setBrokerUri(brokerUri);
	}

	/**
	 * Address of the broker; a ws:// or wss:// address selects the WebSocket transport.
	 */
	@Override
	public void setServerAddress(String value) {
		// The check is case-insensitive. The transport choice is fixed when the address is set and
		// is consulted by every IO helper below.
		useWebSocket = value.toLowerCase().startsWith("ws://") || value.toLowerCase().startsWith("wss://");
		serverAddress = value;
	}

	/**
	 * Address of the broker.
	 */
	@Override
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * ClientId property - Specifies the ClientId provided to broker.
	 * Default is empty string ("").
	 */
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String value) {
		clientId = value;
	}

	/**
	 * KeepAliveInterval property - The keep alive interval in seconds.
	 * Default is 0.
	 */
	@Override
	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	@Override
	public void setKeepAliveInterval(int value) {
		if (connectionState != 0)
			throw new ApiException(212, "Cannot change KeepAliveInterval when already connected.");

		keepAliveInterval = value;
	}

	/**
	 * WillTopic property - The will topic for the MQTT session.
	 * Default is empty string ("").
	 */
	public String getWillTopic() {
		return willTopic;
	}

	public void setWillTopic(String value) {
		if (connectionState != 0)
			throw new ApiException(212, "You cannot change WillTopic when already connected.");

		if (value == null || value.length() == 0) {
			// Bit 0x4 is the will flag. Clearing it with the topic keeps the CONNECT flags
			// consistent with the fields that are written.
			connectFlags &= (~0x4);
			willTopic = "";
		} else {
			connectFlags |= 0x4;
			willTopic = value;
		}
	}

	/**
	 * Password property - the password used when connecting to MQTT broker.
	 * Default is empty string ("").
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String s) {
		if (s == null || s.length() == 0) {
			// Bit 0x40 is the password flag. buildConnectPacket writes the password only when it
			// is non-empty, which is also when the flag is set.
			connectFlags &= (~0x40);
			password = "";
		} else {
			connectFlags |= 0x40;
			password = s;
		}
	}

	/**
	 * Username property - the username used when connecting to MQTT broker.
	 * Default is empty string ("").
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String s) {
		if (s == null || s.length() == 0) {
			// Bit 0x80 is the username flag, kept in step with the username field in the same way.
			connectFlags &= (~0x80);
			username = "";
		} else {
			connectFlags |= 0x80;
			username = s;
		}
	}

	/**
	 * WillMessage property - The will message for the MQTT session.
	 * Default is empty string ("").
	 */
	public String getWillMessage() {
		return willMessage;
	}

	public void setWillMessage(String value) {
		if (connectionState != 0)
			throw new ApiException(212, "You cannot change WillMessage when already connected.");

		willMessage = value;
	}

	/**
	 * CleanSession property - Specifies if the connection starts a new session
	 * or is a persistent session. (Default is true.)
	 */
	public boolean isCleanSession() {
		return (connectFlags & 0x2) != 0;
	}

	public void setCleanSession(boolean value) {
		if (value)
			connectFlags |= 0x2;
		else
			connectFlags &= (~0x2);
	}

	/**
	 * WillRetain property - True if the will message is to be retained; otherwise, False.
	 */
	public boolean isWillRetain() {
		return (connectFlags & 0x20) != 0;
	}

	public void setWillRetain(boolean value) {
		if (connectionState != 0)
			throw new ApiException(212, "You cannot change WillRetain when already connected.");

		if (value)
			connectFlags |= 0x20;
		else
			connectFlags &= (~0x20);
	}

	/**
	 * WillQoS property - How many times the will message will be delivered.
	 */
	public int getWillQoS() {
		// Will QoS occupies bits 3–4 of the connect flags. Example: flags 0x16 give (0x16 & 0x18)
		// >> 3 = 2.
		return (connectFlags & 0x18) >> 3;
	}

	public void setWillQoS(int value) {
		if (connectionState != 0)
			throw new ApiException(212, "You cannot change WillQoS when already connected.");
		validateQoS(value);

		// The old QoS bits are cleared before the new value is set. validateQoS has already
		// limited the value to 0–2.
		connectFlags &= ~0x18;
		if (value > 0) {
			connectFlags |= (value << 3);
		}
	}

	/**
	 * Vector containing all outbound packets that are waiting for
	 * acknowledgement from the broker.
	 */
	public Vector getOutgoingMessages() {
		return outgoingMessages;
	}

	/**
	 * Vector containing all inbound packets that are waiting
	 * for acknowledgement from us.
	 */
	public Vector getIncomingMessages() {
		return incomingMessages;
	}

	/**
	 * True if all data that has been queued for sending has actually
	 * been written to the network stream.
	 */
	@Override
	public boolean isIdle() {
		// The client is idle only when the transport has drained and none of this layer's leftover
		// bytes remain.
		return isWriteReady() && pendingOutput.size() == 0;
	}

	/**
	 * MQTT protocol version used.<br>
	 * 0: MQTT v3.1.1<br>
	 * 1: MQTT v5.0
	 */
	public int getVersionIndex() {
		return (protocolVersion == 4) ? 0 : 1;
	}
	public void setVersionIndex(int value) {
		if (value == 0) {
			protocolVersion = 4;
		} else if (value == 1) {
			protocolVersion = 5;
		}
		else {
			throw new ApiException(202, "Invalid MQTT version value. Valid version value is : MQTTv3 or MQTTv5");
		}
	}

	public boolean isMqtt5() {
		return protocolVersion == 5;
	}

	/**
	 * Handles a property set/get operation.
	 */
	@Override
	protected String handleProperty(PropertyRequest request) {
		if (request.matchesName("ProtocolVersion")) {
			if (request.isValueless()) {
				return "" + protocolVersion;
			}
		}
		else if (request.matchesName("WillQoS")) {
			if (request.isValueless()) {
				return "" + getWillQoS();
			} else {
				setWillQoS(request.getIntegerValue());
			}
		}
		else if (request.matchesName("WillRetain")) {
			if (request.isValueless()) {
				return "" + isWillRetain();
			} else {
				setWillRetain(request.getBooleanValue());
			}
		}
		else if (request.matchesName("Retain")) {
			if (request.isValueless()) {
				return "" + retain;
			} else {
				retain = request.getBooleanValue();
			}
		}
		else if (request.matchesName("Duplicate")) {
			if (request.isValueless()) {
				return "" + duplicate;
			} else {
				duplicate = request.getBooleanValue();
			}
		}
		else if (request.matchesName("SessionPresent")) {
			if (request.isValueless() && isConnected()) {
				return "" + sessionPresent;
			}
		}
		else if (request.matchesName("TopicDelimiter")) {
			if (request.isValueless()) {
				return "" + topicDelimiter;
			}
			else {
				topicDelimiter = request.getRawValue();
			}
		}
		else if (request.matchesName("TopicQoSArray")) {
			if (request.isValueless()) {
				return "" + topicQosList;
			} else {
				topicQosList = request.getRawValue();
			}
		}
		else if (request.matchesName("LogLevel")) {
			if (request.isValueless()) {
				return "" + getLogLevel();
			} else {
				setLogLevel(request.getIntegerValue());
			}
		}
		else if (request.matchesName("AutoReconnect")) {
			if (request.isValueless()) {
				return "" + autoReconnect;
			} else {
				autoReconnect = request.getBooleanValue();
			}
		}
		else if (request.matchesName("SessionStateFile")) {
			if (request.isValueless()) {
				return "" + sessionStateFile;
			} else {
				sessionStateFile = request.getRawValue();
			}
		}
		else if (request.matchesName("RepublishInterval")) {
			if (request.isValueless()) {
				return "" + republishInterval;
			} else {
				republishInterval = request.getIntegerValue();
				// Negative values are clamped to 0, which disables republishing.
				if (republishInterval < 0) republishInterval = 0;
			}
		}
		else if (request.matchesName("SendCustomPacket")) {
			if (!request.isValueless()) {
				byte[] data = StringUtil.stringToBase8Bytes(request.getValue());
				sendPacket(new MqttPacket(data));
			}
		}
		else if (request.matchesName("OutgoingPacketId") && request.isValueless()) {
			return "" + lastOutgoingPacketId;
		}
		else if (request.matchesName("ConnectProperties")) {
			if (request.isValueless()) {
				return propertiesToJson(connectPropertyNames, connectPropertyValues);
			} else {
				parseJsonProperties(request.getRawValue(), connectPropertyNames, connectPropertyValues);
			}
		}
		else if (request.matchesName("ConnAckProperties") && request.isValueless()) {
			return propertiesToJson(connAckPropertyNames, connAckPropertyValues);
		}
		else if (request.matchesName("DisconnectProperties")) {
			if (request.isValueless()) {
				return propertiesToJson(disconnectPropertyNames, disconnectPropertyValues);
			} else {
				parseJsonProperties(request.getRawValue(), disconnectPropertyNames, disconnectPropertyValues);
			}
		}
		else if (request.matchesName("DisconnectReasonCode")) {
			if (request.isValueless()) {
				return disconnectReasonCode + "";
			} else {
				disconnectReasonCode = request.getIntegerValue();
			}
		}
		else if (request.matchesName("WillProperties")) {
			if (request.isValueless()) {
				return propertiesToJson(willPropertyNames, willPropertyValues);
			} else {
				parseJsonProperties(request.getRawValue(), willPropertyNames, willPropertyValues);
			}
		}
		else if (request.matchesName("SubscriptionIdentifier")) {
			if (request.isValueless()) {
				return subscriptionIdentifier + "";
			} else {
				subscriptionIdentifier = request.getIntegerValue();
			}
		}
		else if (request.matchesName("TopicNLArray")) {
			if (request.isValueless()) {
				return topicNoLocalArray;
			} else {
				topicNoLocalArray = request.getRawValue();
			}
		}
		else if (request.matchesName("TopicRAPArray")) {
			if (request.isValueless()) {
				return topicRetainAsPublishedArray;
			} else {
				topicRetainAsPublishedArray = request.getRawValue();
			}
		}
		else if (request.matchesName("TopicRHArray")) {
			if (request.isValueless()) {
				return topicRetainHandlingArray;
			} else {
				topicRetainHandlingArray = request.getRawValue();
			}
		}
		else if (request.matchesName("OutgoingMessageProperties")) {
			if (request.isValueless()) {
				return propertiesToJson(outgoingPropertyNames, outgoingPropertyValues);
			} else {
				parseJsonProperties(request.getRawValue(), outgoingPropertyNames, outgoingPropertyValues);
			}
		}
		else if (request.matchesName("ClientTopicAliasMax")) {
			if (request.isValueless()) {
				int i = indexOfProperty(connectPropertyNames, "ClientTopicAliasMax");
				return i >= 0 ? connectPropertyValues.get(i) : "0";
			}
			else {
				putProperty(connectPropertyNames, connectPropertyValues, "ClientTopicAliasMax", request.getIntegerValue() + "");
			}
		}
		else if (request.matchesName("ServerTopicAliasMax")) {
			if (request.isValueless()) {
				int i = indexOfProperty(connAckPropertyNames, "ServerTopicAliasMax");
				return i >= 0 ? connAckPropertyValues.get(i) : "0";
			}
			else {
				putProperty(connAckPropertyNames, connAckPropertyValues, "ServerTopicAliasMax", request.getIntegerValue() + "");
			}
		}
		else if (request.matchesName("ResponseTopic")) {
			if (request.isValueless()) {
				int i = indexOfProperty(outgoingPropertyNames, "ResponseTopic");
				return i >= 0 ? outgoingPropertyValues.get(i) : "";
			}
			else {
				putProperty(outgoingPropertyNames, outgoingPropertyValues, "ResponseTopic", request.getRawValue());
			}
		}
		else if (request.matchesName("SessionExpInterval")) {
			if (request.isValueless()) {
				int i = indexOfProperty(connectPropertyNames, "SessionExpInterval");
				return i >= 0 ? connectPropertyValues.get(i) : "";
			}
			else {
				putProperty(connectPropertyNames, connectPropertyValues, "SessionExpInterval", request.getIntegerValue() + "");
			}
		}
		else if (request.matchesName("TopicAlias")) {
			if (request.isValueless()) {
				int i = indexOfProperty(outgoingPropertyNames, "TopicAlias");
				return i >= 0 ? outgoingPropertyValues.get(i) : "0";
			}
			else {
				putProperty(outgoingPropertyNames, outgoingPropertyValues, "TopicAlias", request.getIntegerValue() + "");
			}
		}
		else if (request.matchesName("OutgoingUserPropCount")) {
			StringList name = new StringList(), value = new StringList();

			outgoingPublishTemplate.fillUserProperties(name, value);
			if (request.isValueless()) {
				return name.size() + "";
			}
			// Resizing the user-property lists changes how many user properties outgoing messages
			// carry.
			name.resize(request.getIntegerValue());
			value.resize(request.getIntegerValue());
			outgoingPublishTemplate.replaceUserProperties(name, value);
		}
		else if (request.matchesName("OutgoingUserPropName")) {
			StringList name = new StringList(), value = new StringList();

			outgoingPublishTemplate.fillUserProperties(name, value);
			if (request.isValueless()) {
				return name.get(request.getIntValue());
			}

			name.set(request.getIntValue(), request.getRawValue());
			outgoingPublishTemplate.replaceUserProperties(name, value);
		}
		else if (request.matchesName("OutgoingUserPropValue")) {
			StringList name = new StringList(), value = new StringList();

			outgoingPublishTemplate.fillUserProperties(name, value);
			if (request.isValueless()) {
				return value.get(request.getIntValue());
			}

			value.set(request.getIntValue(), request.getRawValue());
			outgoingPublishTemplate.replaceUserProperties(name, value);
		}
		else if (request.matchesName("IncomingUserPropCount") && request.isValueless()) {
			StringList name = new StringList(), value = new StringList();
			lastIncomingPublish.fillUserProperties(name, value);
			return name.size()+"";
		}
		else if (request.matchesName("IncomingUserPropName") && request.isValueless()) {
			StringList name = new StringList(), value = new StringList();
			lastIncomingPublish.fillUserProperties(name, value);
			return name.get(request.getIntValue());
		}
		else if (request.matchesName("IncomingUserPropValue") && request.isValueless()) {
			StringList name = new StringList(), value = new StringList();
			lastIncomingPublish.fillUserProperties(name, value);
			return value.get(request.getIntValue());
		}
		else {
			// Names not handled here fall through to whichever transport is active.
			if (useWebSocket) {
				return webSocket.handleProperty(request);
			} else {
				return super.handleProperty(request);
			}
		}
		return "";
	}

	@Override
	public void resetState() {
		super.resetState();

		connectFlags = 0x2;
		keepAliveInterval = 0;
		protocolVersion = 4;
		clientId = "";
		username = "";
		password = "";
		willTopic = "";
		willMessage = "";
		nextPacketId = 1;
		retain = false;
		duplicate = false;
		topicDelimiter = ",";
		topicQosList = "";
		outgoingMessages.clear();
		incomingMessages.clear();
		subscriptionPackets.clear();
		pendingQueue.clear();
		autoReconnect = false;
		sessionStateFile = "";
		useWebSocket = false;
		// A new adapter replaces the old one so that no WebSocket state survives a reset.
		webSocket = new MqttClientAdapter(this);
		republishInterval = 60;
		brokerUri = "";
		serverAddress = "";
		setEncoding("UTF-8");
		lastOutgoingPacketId = -1;
		setRemotePort(1883);
		connectPropertyNames.clear();
		connectPropertyValues.clear();
		willPropertyNames.clear();
		willPropertyValues.clear();
		connAckPropertyNames.clear();
		connAckPropertyValues.clear();
		disconnectPropertyNames.clear();
		disconnectPropertyValues.clear();
		outgoingPropertyNames.clear();
		outgoingPropertyValues.clear();
		disconnectReasonCode = 0;
		subscriptionIdentifier = 0;
		topicRetainAsPublishedArray = "";
		topicNoLocalArray = "";
		topicRetainHandlingArray = "";

		resetConnectionState();
	}

	/**
	 * Resets all state related to the current connection.
	 */
	private void resetConnectionState() {
		sessionPresent = false;
		connectionState = 0;
		inputBuffer.clear();
		lastReceivedTime = 0;
		lastSentTime = 0;
		pingRequestTime = 0;
		connectionEstablished = false;
		pendingOutput.clear();
		pendingWriteState = 0;
	}

	/**
	 * Disconnects from the broker, ignoring any error, and closes the connection.
	 */
	@Override
	public void closeConnection() throws ApiException {
		// Any protocol error during the disconnect attempt is ignored, so the socket is always
		// closed.
		synchronized (ioLock) {
			try {
				setNetworkConnected(false);
			} catch (ApiException ex) {
				// Ignore this exception, since the user is just trying to close the connection anyway.
			}
			closeSocket();
		}
	}

	/**
	 * Establishes a connection to the specified MQTT server.
	 */
	@Override
	public void connect(String serverAddress, int port) {
		connectionEstablished = false;  // Set only once the connection is complete.
		setServerAddress(serverAddress);
		setRemotePort(port);
		executeAction(0, buildConnectPacket());
	}

	/**
	 * Disconnects from the current MQTT server.
	 */
	@Override
	public void sendDisconnect() throws ApiException {
		connectionEstablished = false;
		executeAction(4, buildDisconnectPacket());
	}

	/**
	 * Subscribes to a topic or set of topics on the current MQTT server.
	 */
	public void subscribe(String topicArray, int topicQoS) {
		executeAction(2, buildSubscribePacket(8, topicArray, topicQosList.length() > 0 ? topicQosList : topicQoS + ""));
		topicQosList = "";
	}

	/**
	 * Unsubscribes from a topic or set of topics on the current MQTT server.
	 */
	public void unsubscribe(String topicArray) {
		executeAction(3, buildSubscribePacket(10, topicArray, ""));
	}

	/**
	 * Attempts to publish the specified message.
	 */
	public void publish(String topicString, int qos, String message) {
		publish(topicString, qos, StringUtil.stringToUtf8Bytes(message));
	}

	/**
	 * Attempts to publish the specified message.
	 */
	public void publish(String topic, int qos, byte[] messageBytes) {
		// The topic is validated unless it is empty and a TopicAlias is set, since an alias allows
		// an empty topic.
		if (!StringUtil.isNullOrEmpty(topic) || outgoingPropertyNames.indexOf("TopicAlias") < 0) {
			validateTopic(topic);
		}
		validateQoS(qos);
		try {
			executeAction(1, buildPublishPacket(topic, qos, messageBytes));
		} finally {
			// Retain and Duplicate apply to a single publish and reset afterwards, even if the publish
			// threw.
			this.duplicate = false;
			this.retain = false;
		}
	}

	/**
	 * Saves the current session state to a string and, optionally, a file.
	 */
	public String saveSession() {
		TextBuffer writer = new TextBuffer();

		logWarning("Saving session data...", "Session");
		synchronized (ioLock) {
			logDebug("Outgoing messages count: " + outgoingMessages.size(), "Session");

			for (int i = 0; i < outgoingMessages.size(); i++) {
				PublishPacket packet = (PublishPacket)outgoingMessages.get(i);
				// Each line holds the state name and the packet bytes in Base8 text, separated by
				// '|'. restoreSession uses the name to choose which queue the packet goes into.
				String line = STATE_NAMES[packet.getState()] + '|' + StringUtil.bytesToBase8Text(packet.getBytes());
				writer.append(line + "\r\n");
			}

			// A whitespace-only line separates the incoming entries. restoreSession skips blank
			// lines and sorts entries by state instead.
			if (incomingMessages.size() > 0) {
				writer.append(" \r\n");
			}

			logDebug("Incoming messages count: " + incomingMessages.size(), "Session");

			for (int i = 0; i < incomingMessages.size(); i++) {
				PublishPacket packet = (PublishPacket)incomingMessages.get(i);
				// Incoming QoS 1 messages are skipped because they are acknowledged and removed as
				// soon as they arrive.
				if (packet.getQos() != 1) {
					String line = STATE_NAMES[packet.getState()] + '|' + StringUtil.bytesToBase8Text(packet.getBytes());
					writer.append(line + "\r\n");
				}
			}
		}

		if (sessionStateFile.length() > 0) {
			logWarning("Saving session data to file '" + sessionStateFile + "'...", "Session");

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(sessionStateFile);
				out.write(writer.toByteArray());
				out.flush();
			} catch (IOException ex) {
				throw new ApiException(305, "Failed to save session data to file '" + sessionStateFile + "': " + ApiException.getMessageText(ex));
			} finally {
				if (out != null) {
					try { out.close(); } catch (Exception ex) {}
				}
			}
		}

		logWarning("Successfully saved session data.", "Session");

		return writer.getText();
	}

	/**
	 * Restores state that was previously saved using the SaveSession method.
	 */
	public void restoreSession(String sessionData) {
		if (sessionStateFile.length() > 0) {
			logWarning("Restoring session data from file '" + sessionStateFile + "'...", "Session");

			FileInputStream in = null;
			try {
				in = new FileInputStream(sessionStateFile);
				byte[] content = new byte[in.available()];
				in.read(content, 0, content.length);
				sessionData = StringUtil.bytesToLatin1String(content);
			} catch (IOException ex) {
				throw new ApiException(305, "Failed to restore session data from file '" + sessionStateFile + "': " + ApiException.getMessageText(ex));
			} finally {
				if (in != null) {
					try { in.close(); } catch (Exception ex) {}
				}
			}
		} else {
			logWarning("Restoring session data...", "Session");
		}

		/* Read state saved from a previous session. */
		int messageState = -1;
		String line = null;

		try {
			String[] textVector = StringUtil.splitStringDefault(sessionData, "\r\n");
			for (int i = 0; i < textVector.length; i++) {
				line = textVector[i];

				if (line.trim().length() == 0) {
					continue;
				}

				String[] nameValue = StringUtil.splitStringDefault(line, "|");

				if (nameValue.length < 2) {
					throw new ApiException(504, "The state data entry is malformed.");
				}

				String name = nameValue[0].trim();
				String value = nameValue[1].trim();

				messageState = indexOfState(name);
				if (messageState == -1) {
					throw new ApiException(504, "The message state is invalid.");
				}

				PublishPacket packet = (PublishPacket)MqttPacket.parse(new ByteBuilder(StringUtil.stringToBase8Bytes(value)));

				if (packet == null) {
					throw new ApiException(504, "The message data is malformed.");
				}

				packet.setState(messageState);

				// States 0 to 4 are OUTGOING_* names; all other states go to the incoming queue.
				if (messageState >= 0 && messageState <= 4) {
					outgoingMessages.add(packet);
				} else {
					incomingMessages.add(packet);
				}
			}
		} catch (ApiException ex) {
			// Any parse failure is reported as the same malformed-data error, and entries added
			// before the failure stay in the queues.
			throw new ApiException(504, "The message data is malformed.");
		}

		// The restored queues are useful only if the broker keeps the session, so the next connect
		// requests a persistent session.
		setCleanSession(false);

		logWarning("Successfully restored session data.", "Session");
	}

	/**
	 * Updates the default port number if the current port number is the default for a non-secure connection when TLS is enabled, or vice versa.
	 */
	@Override
	public void updateDefaultPort() {
		if (isSslEnabled() && getRemotePort() == 1883) setRemotePort(8883);
		if (!isSslEnabled() && getRemotePort() == 8883) setRemotePort(1883);
	}


	/**
	 * Receives incoming byte data from the network and processes every complete packet.
	 */
	@Override
	public void receiveBytes(byte[] data, boolean datagram) {
		MqttPacket packet;
		inputBuffer.appendBytes(data);

		do {
			packet = MqttPacket.parse(inputBuffer);
			if (packet != null) {
				processPacket(packet);
			}
		} while (packet != null);
	}

	/**
	 * Indicates the result of an asynchronous action.
	 */
	@Override
	public void onOperationResult(int result, String description) {
		if (callback != null) {
			// A successful result is only reported once the connection is complete.
			if (result == 0 && description.equals("OK") && !isConnected())
				return;

			callback.onMessage(result, description);
		}
	}

	/**
	 * Raises the connection status message event.
	 */
	@Override
	public void onMessageArrived(String message, int i, String s2, String s) {
		if (callback != null) {
			callback.onRecord(message, i, s2);
		}
	}

	/**
	 * Indicates that the connection to the remote computer has been lost.
	 */
	@Override
	public void onConnectionLost(int errorCode, String errorMessage) {
		resetConnectionState();
		if (callback != null) {
			callback.onStatus(errorCode, errorMessage);
		}
	}

	/**
	 * Indicates that an unsolicited network error has occurred.
	 */
	@Override
	public void onError(int errorCode, String errorDescription) {
		if (callback != null) {
			callback.onNotice(errorCode, errorDescription);
		}
	}

	/**
	 * Called when the network stream has finished writing its current buffer.
	 */
	@Override
	public void onWriteComplete() {
		if (pendingOutput.size() > 0) {
			// When leftover bytes remain from a partial write, state 1 is promoted to 2 so the
			// next serviceConnection pass retries them. onFlush is raised only after the buffer is
			// empty.
			if (pendingWriteState == 1) pendingWriteState = 2;
			return;
		}

		if (callback != null) {
			callback.onFlush();
		}
	}

	/**
	 * Passes a log message with the specified log level and category to the callback.
	 */
	@Override
	public void onLog(int level, String message, String category) {
		if (callback != null) {
			callback.onDetail(level, message, category);
		}
	}

	/**
	 * Raises the event for a received message, deferring it when called outside the IO thread.
	 */
	public void publishMessage(int i, String s, int bytesValue, byte[] bytesArray, boolean b, boolean b2) {
		// When the caller is not on the IO thread, the event is queued and the caller blocks in
		// waitForIo until the dispatcher drains it or an error is recorded.
		if (ioThread != null && PlatformUtils.currentThread() != ioThread) {
			actionDispatcher.deferInsert(i, s, bytesValue, bytesArray, b, b2);
			waitForIo();
		} else {
			if (callback != null) {
				callback.onPacket(i, s, bytesValue, bytesArray, b, b2);
			}
		}
	}

	/**
	 * Raises the subscribe result event for a topic, deferring it when called outside the IO thread.
	 */
	public void notifyDelivery(String topicString, int qos, int messageId) {
		if (ioThread != null && PlatformUtils.currentThread() != ioThread) {
			actionDispatcher.deferNamedCall(topicString, qos, messageId);
			waitForIo();
		} else {
			if (callback != null) {
				callback.onRange(topicString, qos, messageId);
			}
		}
	}

	/**
	 * Raises the unsubscribe result event, deferring it when called outside the IO thread.
	 */
	public void notifyTopic(String topicList, int qosList) {
		if (ioThread != null && PlatformUtils.currentThread() != ioThread) {
			actionDispatcher.deferKeyCall(topicList, qosList);
			waitForIo();
		} else {
			if (callback != null) {
				callback.onCount(topicList, qosList);
			}
		}
	}

	/**
	 * Raises the acknowledgement event for a message, deferring it when called outside the IO thread.
	 */
	public void notifyAck(int messageId, int qos, int bytesValue, int bytesIndex) {
		if (ioThread != null && PlatformUtils.currentThread() != ioThread) {
			actionDispatcher.deferBounds(messageId, qos, bytesValue, bytesIndex);
			waitForIo();
		} else {
			if (callback != null) {
				callback.onPosition(messageId, qos, bytesValue, bytesIndex);
			}
		}
	}

	/**
	 * Raises the event for a completed outgoing message, deferring it when called outside the IO thread.
	 */
	public void notifyDelivered(int i, String s, int bytesValue, byte[] bytesArray, boolean b, boolean b2) {
		if (ioThread != null && PlatformUtils.currentThread() != ioThread) {
			actionDispatcher.deferUpdate(i, s, bytesValue, bytesArray, b, b2);
			waitForIo();
		} else {
			if (callback != null) {
				callback.onPacketChunk(i, s, bytesValue, bytesArray, b, b2);
			}
		}
	}

	/**
	 * Wakes the IO thread and waits until the dispatcher is idle or an error has been recorded.
	 */
	@Override
	protected void waitForIo() {
		PlatformUtils.notifyAllOn(ioLock);

		// The wait polls every 20 ms and exits early once lastError is set, so a failed IO thread
		// cannot leave the caller blocked forever.
		while (lastError == null && !actionDispatcher.isIdle()) {
			PlatformUtils.waitOn(ioLock, 20);
		}
	}

	/**
	 * Serves the connection by processing data and timeouts.
	 */
	@Override
	void serviceConnection(int timeoutMillis) throws ApiException {
		try {
			serviceIo(timeoutMillis);
		} catch (ApiException ex) {
			// Errors are rethrown unless a connection had already been established and
			// auto-reconnect is enabled. Only in that case are they reported through onError and
			// followed by a reconnect loop.
			if (!connectionEstablished || !autoReconnect) throw ex;

			onError(ex.getErrorCode(), ex.getMessage());
			reconnect();
		} finally {
			// Run deferred procedures, but only if we are running within the IO thread.
			if (PlatformUtils.currentThread() == ioThread) {
				actionDispatcher.runDeferred();
			}
		}

		synchronized (ioLock) {
			if (isConnected()) {
				boolean tcpWouldBlock = false;

				// Retry data left over from writes that would have blocked.
				if (this.pendingWriteState == 2) {
					try {
						sendLeftoverBytes();
					} catch (Exception ex) {
						tcpWouldBlock = true;
					}

					if (!tcpWouldBlock) {
						// We can write again.
						onWriteComplete();
						this.pendingWriteState = 0;
					}
				}

				// Keep-alive handling.
				if (getKeepAliveInterval() > 0 && !tcpWouldBlock) {
					long now = System.currentTimeMillis();

					// Send a PINGREQ when nothing was received (and no ping is pending) or nothing was sent within the interval.
					boolean mustSendPingRequest = (pingRequestTime == 0 && now - lastReceivedTime > getKeepAliveInterval() * 1000) ||
							now - lastSentTime > getKeepAliveInterval() * 1000;
					if (mustSendPingRequest) {
						sendPacket(new MqttPacket(12));
						if (pingRequestTime == 0) pingRequestTime = now;
					}

					// If no PINGRESP arrived within the keep-alive interval, disconnect.
					if (pingRequestTime > 0 && now - pingRequestTime > getKeepAliveInterval() * 1000) {
						sendDisconnect();
						throw new ApiException(201, "MQTT server failed to send PINGRESP within " +
								getKeepAliveInterval() + " seconds.");
					}
				}

				// If a RepublishInterval was specified, find outgoing messages that have timed out.
				if (republishInterval > 0 && !tcpWouldBlock && !isMqtt5()) {
					// Republish applies only to MQTT 3.1.1 connections. Example: with an interval
					// of 60, a message whose sent time is more than 60000 ms old is resent.
					long expiryTime = System.currentTimeMillis() - (republishInterval * 1000);

					for (int i = 0; i < outgoingMessages.size(); i++) {
						PublishPacket packet = (PublishPacket)outgoingMessages.get(i);

						if (expiryTime > packet.getSentTime()) {
							resendMessage(packet, "RepublishInterval expired: ");
						}
					}
				}
			}
		}
	}

	/**
	 * Executes a command.
	 */
	private void executeAction(int action, MqttPacket packet) {
		synchronized (ioLock) {
			prepareIo();

			switch (action) {
				case 0: // Connect
					if (connectionState == 2) {
						throw new ApiException(104, "Already connected. To reconnect, close the current connection first.");
					}
					// While connecting, the framework timeout is replaced by the connect timeout,
					// or by 60 when both are zero. The finally block always restores the saved
					// value.
					int savedKeepAlive = getIdleTimeout();
					if (getConnectTimeout() > 0) {
						// Use the connect timeout while connecting.
						setKeepAliveTimeout(getConnectTimeout());
					} else if (getIdleTimeout() == 0) {
						setKeepAliveTimeout(60);
					}
					try {
						configureTransport(true);
						connectionState = 1;

						sendPacket(packet);

						// The connection counts as complete only after CONNACK moves
						// connectionState to 2. If the link drops first, the loop ends with error
						// 1120 instead of spinning.
						while (!isConnected()) {
							pollOnce();
							if (!isLinkConnected()) {
								throw new ApiException(1120, "Connection dropped by remote host.");
							}
						}

						onMessageArrived("Connected to MQTT server.", 0, "OK", "");
						onOperationResult(0, "OK");

						connectionEstablished = true;
						setKeepAliveTimeout(savedKeepAlive);  // Restore the framework timeout.

						// Resend any pending outgoing messages.
						resendOutgoing();
					} catch (ApiException ex) {
						connectionState = 0;
						onMessageArrived("Disconnected from MQTT server.", ex.getErrorCode(), ex.getMessage(), "");
						throw ex;
					} finally {
						setKeepAliveTimeout(savedKeepAlive);  // Restore the framework timeout.
					}
					break;
				case 1: // Publish
					if (!isConnected())
						throw new ApiException(1117, "Action impossible while not connected.");

					sendPacket(packet);

					if (packet.getQos() > 0) {
						((PublishPacket)packet).setState(packet.getQos() == 2 ? 1 : 0);
						outgoingMessages.add(packet);
						lastOutgoingPacketId = packet.getPacketId();  // Used by the OutgoingPacketId property.

						// If the framework timeout is set, keep processing network I/O until our publish gives a response.
						if (getIdleTimeout() > 0) {
							// With a nonzero timeout this waits for every outgoing message to be
							// acknowledged, not only the one just published.
							while (outgoingMessages.size() > 0) {
								pollOnce();
							}
						}
					} else {
						// Don't bother waiting for a response if QoS = 0, because no ack packet will be sent.
						PublishPacket pkt = (PublishPacket)packet;
						lastOutgoingPacketId = -1; // Used by the OutgoingPacketId property.
						// A QoS 0 publish is reported as delivered as soon as it is written, with
						// ID -1, because the broker sends no acknowledgement for it.
						notifyDelivered(-1, pkt.getTopic(), pkt.getQos(), pkt.getPayload(), pkt.isRetain(), pkt.isDuplicate());
					}

					break;
				case 2: // Subscribe
				case 3: // Unsubscribe
					if (!isConnected())
						throw new ApiException(1117, "Action impossible while not connected.");

					sendPacket(packet);

					// Queue for acknowledgement.
					subscriptionPackets.add(packet);
					// If the framework timeout is set, keep processing network I/O until the request is acknowledged.
					if (getIdleTimeout() > 0) {
						// As with publish, a nonzero timeout blocks until every queued subscribe
						// and unsubscribe packet has been acknowledged.
						while (subscriptionPackets.size() > 0) {
							pollOnce();
						}
					}

					break;
				case 4: // Disconnect
					if (isConnected()) {
						sendPacket(packet);
						configureTransport(false);
						connectionState = 0;

						onMessageArrived("Disconnected from MQTT server.", 0, "OK", "");
					}
					break;
			}
		}
	}

	/**
	 * Writes an MQTT packet to the network.
	 */
	private void sendPacket(MqttPacket packet) {
		synchronized (ioLock) {
			if (pendingOutput.size() > 0) {
				sendLeftoverBytes();
			}

			if (isMqtt5()) {
				checkServerLimits(packet);
			}

			try {
				writeBytes(packet.getBytes());
			} catch (ApiException ex) {
				// Error 135 together with a nonzero partial count means the write stopped partway
				// through. Only the unsent tail is queued, and the state is set to 1 so that
				// onWriteComplete will request a flush.
				if (ex.getErrorCode() == 135 && getWriteSpace() > 0) {
					// TCP buffer would block. Save what we've written so far.
					pendingOutput.appendBytes(packet.getBytes(), getWriteSpace(), packet.getBytes().length);
					logInfo("TCP would block. " + getWriteSpace() + " out of " + packet.getBytes().length + " bytes sent successfully.");

					// Leftover bytes remain to be sent.
					pendingWriteState = 1;
				} else {
					logDebug("Failed to send packet.", "Packet");
					throw ex;
				}
			}

			if (getKeepAliveInterval() > 0) {
				lastSentTime = System.currentTimeMillis();
			}

			logPacket(packet, true);
		}
	}

	/**
	 * Parses an incoming MQTT packet, updates internal state, and fires the specified events.
	 */
	private void processPacket(MqttPacket inPacket) {
		if (getKeepAliveInterval() > 0) {
			lastReceivedTime = System.currentTimeMillis();
		}

		logPacket(inPacket, false);

		synchronized (ioLock) {
			try {
				if (isMqtt5()) {
					checkClientLimits(inPacket);
				}
				switch (inPacket.getType()) {
					case 2: // CONNACK
						if (connectionState == 1) {
							// CONNACK is handled only while connecting. Bit 0 of the first byte is
							// the session-present flag, and any nonzero return code aborts with a
							// description that depends on the protocol version.
							sessionPresent = (inPacket.readByte() & 0x1) == 1;
							int connectReturnCode = inPacket.readByte() & 0xFF;
							if (connectReturnCode != 0) {
								connectionState = 0;
								throw new ApiException(500, isMqtt5() ?
										describeConnectReason(connectReturnCode) : describeConnectReturnCode(connectReturnCode));
							}
							if (isMqtt5()) {
								readProperties(inPacket.readBytes(inPacket.readVariableLength()),
										connAckPropertyNames, connAckPropertyValues);

								// Store the server's topic alias maximum under the name used by the ServerTopicAliasMax property.
								int i = indexOfProperty(connAckPropertyNames, "TopicAliasMaximum");
								if (i >= 0) {
									connAckPropertyNames.set(i, "ServerTopicAliasMax");
								}

								// if client does not provide ClientId property, save the assigned clientId in CONNACK
								// to be used in later messages
								if (clientId.length() == 0 && connAckPropertyNames.indexOf("AssignedClientIdentifier") >= 0) {
									// The assigned identifier replaces the empty ClientId for
									// good.
									clientId = connAckPropertyValues.get(connAckPropertyNames.indexOf("AssignedClientIdentifier"));
								}
							}
							// We are fully connected now.
							connectionState = 2;
						} else {
							throw new ApiException(500, "Already connected, but received a CONNACK packet.");
						}
						break;
					case 3: // PUBLISH
						PublishPacket publishPacket = (PublishPacket)inPacket;
						if (isMqtt5()) {
							publishPacket.setMqtt5(true);
							// determine Properties length and populate the PUBLISH properties by parsing those properties
							int proLen = publishPacket.readVariableLength();
							StringList name = new StringList();
							StringList value = new StringList();
							readProperties(publishPacket.readBytes(proLen), name, value);
							publishPacket.setProperties(name, value);
						}
						lastIncomingPublish = publishPacket;

						// A duplicate replaces any queued incoming message with the same packet ID.
						if (publishPacket.isDuplicate()) {
							int index = indexOfPacketId(incomingMessages, publishPacket.getPacketId());
							if (index >= 0) {
								incomingMessages.removeElementAt(index);
							}
						}

						switch (publishPacket.getQos()) {
							case 0: // AtMostOnce
								publishMessage(-1, publishPacket.getTopic(), publishPacket.getQos(), publishPacket.getPayload(), publishPacket.isRetain(), publishPacket.isDuplicate());
								break;
							case 1: // AtLeastOnce
								publishPacket.setState(5);
								incomingMessages.add(publishPacket);

								// Acknowledge receipt of publish packet.
								MqttPacket ackPacket = createPacket(4, publishPacket.getPacketId());
								sendPacket(ackPacket);

								// The QoS 1 message is added to the queue only for the duration of
								// the ack event, so the event can report its index. It is then
								// removed before the message event is raised.
								notifyAck(publishPacket.getPacketId(), 1, incomingMessages.size() - 1, 0);
								incomingMessages.removeElementAt(incomingMessages.size() - 1);  // Raise the event before removing.
								publishMessage(publishPacket.getPacketId(), publishPacket.getTopic(), publishPacket.getQos(), publishPacket.getPayload(), publishPacket.isRetain(), publishPacket.isDuplicate());
								break;
							case 2: // ExactlyOnce
								// QoS 2 moves from INCOMING_SEND_PUBREC to INCOMING_WAIT_PUBREL
								// once PUBREC is sent. The message event is raised only when
								// PUBREL arrives.
								publishPacket.setState(6);
								incomingMessages.add(publishPacket);

								MqttPacket responsePacket = createPacket(5, publishPacket.getPacketId());
								sendPacket(responsePacket);

								publishPacket.setState(7);
								break;
						}
						break;
					case 4: // PUBACK
						int index = indexOfPacketId(outgoingMessages, inPacket.getPacketId());

						// An acknowledgement for an unknown ID is reported through onError and the
						// packet is dropped. The early return also skips the notifyAll at the end
						// of the method.
						if (index < 0) {
							onError(500, "No unacknowledged packet found in OutgoingMessages queue with Id '" + inPacket.getPacketId() + "'.");
							return;
						}

						PublishPacket outPacket = (PublishPacket)outgoingMessages.get(index);

						if (outPacket.getQos() != 1) {
							throw new ApiException(500, "Sent a PUBLISH packet with QoS=2, but received a PUBACK packet.");
						}

						int publishReturnCode = 0;
						if (isMqtt5()) {
							// In MQTT 5 a reason code is present only when the remaining length is
							// over 2 bytes. Without it, success (0) is assumed.
							if (inPacket.getRemainingLength() > 2) {
								//indicate success if Reason Code is not present
								inPacket.skipPacketId();
								publishReturnCode = inPacket.readByte() & 0xFF;
								// Reason 16 (no matching subscribers) is reported through onError
								// but still counts as a delivered message.
								if (publishReturnCode == 16) {
									onError(publishReturnCode, describePublishReason(publishReturnCode));
								}
								if (publishReturnCode >= 128 && getIdleTimeout() > 0) {
									throw new ApiException(500, describePublishReason(publishReturnCode));
								}
							}

						}

						notifyAck(outPacket.getPacketId(), 0, index, publishReturnCode);
						// Acknowledgement received, so remove the packet from the queue.
						outgoingMessages.removeElementAt(index);
						notifyDelivered(outPacket.getPacketId(), outPacket.getTopic(), outPacket.getQos(), outPacket.getPayload(), outPacket.isRetain(), outPacket.isDuplicate());
						break;
					case 5: // PUBREC
						index = indexOfPacketId(outgoingMessages, inPacket.getPacketId());

						if (index < 0) {
							onError(500, "No unacknowledged packet found in OutgoingMessages queue with Id '" + inPacket.getPacketId() + "'.");
							return;
						}

						outPacket = (PublishPacket)outgoingMessages.get(index);

						if (outPacket.getQos() != 2) {
							throw new ApiException(500, "Sent a PUBLISH packet with QoS=1, but received a PUBREC packet.");
						}

						if (isMqtt5()) {
							if (inPacket.getRemainingLength() > 2) {
								inPacket.skipPacketId();
								publishReturnCode = inPacket.readByte() & 0xFF;
								if (publishReturnCode == 16) {
									onError(publishReturnCode, describePublishReason(publishReturnCode));
								}
								// Without a timeout, a failure in PUBREC is reported only through
								// the ack event, and the message stays in the outgoing queue.
								if (publishReturnCode >= 128) {
									// Report the failure as an error only when a timeout is set.
									if (getIdleTimeout() > 0) {
										throw new ApiException(500, describePublishReason(publishReturnCode));
									}
									notifyAck(outPacket.getPacketId(), 0, index, publishReturnCode);
									return;
								}
							}
						}

						// Moves through OUTGOING_SEND_PUBREL to OUTGOING_WAIT_PUBCOMP around
						// sending PUBREL. resendMessage repeats PUBREL for packets left in state
						// 3.
						outPacket.setState(2);

						// Send a PUBREL packet.
						MqttPacket pub = createPacket(6, outPacket.getPacketId());
						sendPacket(pub);

						outPacket.setState(3);
						break;
					case 6: // PUBREL
						index = indexOfPacketId(incomingMessages, inPacket.getPacketId());

						if (index < 0) {
							onError(500, "No unacknowledged packet found in IncomingMessages queue with Id '" + inPacket.getPacketId() + "'.");
							return;
						}

						publishPacket = (PublishPacket)incomingMessages.get(index);

						if (publishPacket.getQos() != 2) {
							throw new ApiException(500, "Sent a PUBLISH packet with QoS=1, but received a PUBCOMP packet.");
						}

						if (isMqtt5()) {
							if (inPacket.getRemainingLength() > 2) {
								inPacket.skipPacketId();
								publishReturnCode = inPacket.readByte() & 0xFF;

								if (publishReturnCode >= 128) {
									// Report the failure as an error only when a timeout is set.
									if (getIdleTimeout() > 0) {
										throw new ApiException(500, describePublishReason(publishReturnCode));
									}
									notifyAck(publishPacket.getPacketId(), 0, index, publishReturnCode);
									return;
								}
							}
						}

						// The response to PUBREL is PUBCOMP (type 7). The variable name pubRel
						// does not match the packet it holds.
						publishPacket.setState(8);

						MqttPacket pubRel = createPacket(7, publishPacket.getPacketId());
						sendPacket(pubRel);

						notifyAck(inPacket.getPacketId(), 1, index, 0);

						incomingMessages.removeElementAt(index);
						publishMessage(publishPacket.getPacketId(), publishPacket.getTopic(), publishPacket.getQos(), publishPacket.getPayload(), publishPacket.isRetain(), publishPacket.isDuplicate());
						break;
					case 7: // PUBCOMP
						index = indexOfPacketId(outgoingMessages, inPacket.getPacketId());

						if (index < 0) {
							onError(500, "No unacknowledged packet found in OutgoingMessages queue with Id '" + inPacket.getPacketId() + "'.");
							return;
						}

						outPacket = (PublishPacket)outgoingMessages.get(index);

						if (outPacket.getQos() != 2) {
							throw new ApiException(500, "Sent a PUBLISH packet with QoS=1, but received a PUBCOMP packet.");
						}

						publishReturnCode = 0;
						if (isMqtt5()) {
							if (inPacket.getRemainingLength() > 2) {
								// indicate success if Reason Code is not present
								inPacket.skipPacketId();
								publishReturnCode = inPacket.readByte() & 0xFF;
								if (publishReturnCode >= 128 && getIdleTimeout() > 0) {
									// Report the failure as an error only when a timeout is set.
									throw new ApiException(500, describePublishReason(publishReturnCode));
								}
							}
						}
						notifyAck(outPacket.getPacketId(), 0, index, publishReturnCode);
						// Acknowledgement received, so remove the packet from the queue.
						outgoingMessages.removeElementAt(index);
						notifyDelivered(outPacket.getPacketId(), outPacket.getTopic(), outPacket.getQos(), outPacket.getPayload(), outPacket.isRetain(), outPacket.isDuplicate());
						break;
					case 9: // SUBACK
						index = indexOfPacketId(subscriptionPackets, inPacket.getPacketId());

						if (index < 0) {
							// Unlike publish acknowledgements, an unknown SUBACK or UNSUBACK ID is
							// thrown as an error rather than ignored.
							throw new ApiException(500, "No unacknowledged packet found in SubUnsubPackets queue with Id '" + inPacket.getPacketId() + "'.");
						}

						SubscribeRequest subscribePacket = (SubscribeRequest)subscriptionPackets.get(index);

						subscribePacket.readPayload(inPacket);

						String[] topicArray = subscribePacket.getTopicArray();
						int[] qosArray = subscribePacket.getQosLevels();
						byte[] returnCodes = subscribePacket.getPayload();

						for (int i = 0; i < returnCodes.length; i++) {
							if (isMqtt5()) {
								// Return codes of 0x80 and above are failures. They are thrown
								// only when a timeout is set; otherwise each topic's code is still
								// passed to the event.
								if ((returnCodes[i] & 0xFF) >= 0x80 && getIdleTimeout() > 0) {
									throw new ApiException(500,
											"Error occurs for topic " + topicArray[i] + ": " + describeSubscribeReason(returnCodes[i]));
								}
							}
							notifyDelivery(topicArray[i], qosArray[i], returnCodes[i]);
						}

						subscriptionPackets.removeElementAt(index);
						break;
					case 11: // UNSUBACK
						index = indexOfPacketId(subscriptionPackets, inPacket.getPacketId());

						if (index < 0) {
							throw new ApiException(500, "No unacknowledged packet found in SubUnsubPackets queue with Id '" + inPacket.getPacketId() + "'.");
						}

						if (isMqtt5()) {
							subscribePacket = (SubscribeRequest)subscriptionPackets.get(index);

							subscribePacket.readFrom(inPacket);

							topicArray = subscribePacket.getTopicArray();
							returnCodes = subscribePacket.getPayload();

							for (int i = 0; i < returnCodes.length; i++) {
								if ((returnCodes[i] & 0xFF) >= 0x80 && getIdleTimeout() > 0) {
									throw new ApiException(500,
											"Error occurs for topic " + topicArray[i] + ": " + describeSubscribeReason(returnCodes[i]));
								}
								notifyTopic(topicArray[i], returnCodes[i]);
							}
						} else {
							// MQTT 3.1.1 UNSUBACK carries no per-topic codes, so a single event
							// reports the whole topic filter string with code 0.
							notifyTopic(((SubscribeRequest)subscriptionPackets.get(index)).getTopicFilters(), 0);
						}

						subscriptionPackets.removeElementAt(index);
						break;
					case 13: // PINGRESP
						pingRequestTime = 0;
						break;
					case 14: // DISCONNECT
						if (isMqtt5()) {
							// An MQTT 5 DISCONNECT from the server is always turned into an error
							// that carries the reason code and any reason string. For 3.1.1 the
							// packet is ignored.
							disconnectReasonCode = inPacket.readByte();
							readProperties(inPacket.readBytes(inPacket.readVariableLength()),
									disconnectPropertyNames, disconnectPropertyValues);
							String serverReference = "";
							if (disconnectPropertyNames.indexOf("ServerReference") >= 0) {
								serverReference = disconnectPropertyValues.get(disconnectPropertyNames.indexOf("ServerReference"));
							}
							String msg = "reason code: " + disconnectReasonCode + ", description: "
									+ describeDisconnectReason(disconnectReasonCode);
							if (disconnectPropertyNames.indexOf("ReasonString") >= 0) {
								msg += ", reason string: " + disconnectPropertyValues.get(disconnectPropertyNames.indexOf("ReasonString"));
							}

							throw new ApiException(500, msg);
						}

						break;
					default:
						break;
				}

				// Wake threads waiting on the lock.
				PlatformUtils.notifyAllOn(ioLock);
			} catch (ApiException ex) {
				reportException(ex);
			}
		}
	}

	/**
	 * Sends any bytes that we couldn't send earlier during a non-blocking write operation.
	 */
	private void sendLeftoverBytes() {
		if (pendingOutput.size() == 0) {
			return;
		}

		// Without a timeout, report a would-block error if the transport is not ready.
		if (getIdleTimeout() == 0 && !isWriteReady()) {
			throw new ApiException(135, "Operation would block.");
		}

		// Clear the buffer before writing so more data can be added in case of failure.
		byte[] outgoing = pendingOutput.toByteArray();
		pendingOutput.clear();

		try {
			writeBytes(outgoing);
			logInfo("Successfully sent all " + outgoing.length + " leftover bytes.");
		} catch (ApiException ex) {
			if (ex.getErrorCode() == 135 && getWriteSpace() > 0) {  // TCP WOULD_BLOCK error.
				// Example: with 100 leftover bytes and a partial count of 40, the last 60 bytes
				// are requeued. The exception is rethrown in every case so that callers can see
				// the would-block.
				pendingOutput.appendRange(outgoing, getWriteSpace(), outgoing.length - getWriteSpace());
				logInfo("Successfully sent " + getWriteSpace() + " leftover bytes; " + pendingOutput.size() + " bytes still remain.");
				pendingWriteState = 1;
			}
			throw ex;
		}
	}

	/**
	 * Resends any outgoing messages and waits until they have been acknowledged by the broker.
	 */
	private void resendOutgoing() {
		logInfo("Connected. Resending outgoing messages...");

		for (int i = 0; i < outgoingMessages.size(); i++) {
			resendMessage((PublishPacket)outgoingMessages.get(i), "");
		}

		while (outgoingMessages.size() > 0) {
			pollOnce();
		}

		logInfo("Successfully resent outgoing messages.");
	}

	/**
	 * Resends a PUBLISH or PUBREL packet that has timed out.
	 */
	private void resendMessage(PublishPacket packet, String prefix) {
		// States 0 and 1 resend the PUBLISH with the DUP flag set. State 3 resends only PUBREL.
		// Messages in other states are left alone.
		if (packet.getState() == 0 || packet.getState() == 1) {
			logInfo(prefix + "Resending message with Id " + packet.getPacketId() + ".");
			packet.setDuplicate(true);
			sendPacket(packet);
			packet.setState(packet.getQos() == 1 ? 0 : 1);
		} else if (packet.getState() == 3) {
			logInfo(prefix + "Resending PUBREL for message with Id " + packet.getPacketId() + ".");
			MqttPacket outPacket = createPacket(6, packet.getPacketId());
			sendPacket(outPacket);
			packet.setState(3);
		}
	}

	/**
	 * Returns the index for the message state corresponding to the string. Returns -1 if there is no such message state.
	 */
	private int indexOfState(String name) {
		for (int i = 0; i < STATE_NAMES.length; i++) {
			if (STATE_NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Disconnects and reconnects to the broker, retrying every five seconds until connected.
	 */
	private void reconnect() {
		connectionEstablished = false;
		closeTransport(false, false);

		// Retries until connected. Each failed attempt is followed by 5000 ms of IO servicing, so
		// the connection stays serviced between attempts.
		while (!isConnected()) {
			try {
				connectionState = 0;
				pingRequestTime = 0;
				pendingOutput.clear();
				logWarning("Starting reconnection...", "Reconnect");

				executeAction(0, buildConnectPacket());
				logWarning("Successfully reconnected.", "Reconnect");
			} catch (Exception ex) {
				onError(0, "Error while reconnecting: " + ApiException.getMessageText(ex));
				logWarning("Failed to reconnect: " + ApiException.getMessageText(ex), "Reconnect");
				long endTime = System.currentTimeMillis() + 5000;
				while (System.currentTimeMillis() < endTime) {
					try { serviceIo(50); } catch (Exception ignore) {}
				}
			}
		}
	}

	/**
	 * Returns the next packet ID to use for a packet with an outgoing message. If all IDs are already in use, an exception is thrown.
	 */
	private int nextPacketIdValue() {
		int timesLooped = 0;

		// Scans forward for an ID that is not held by an unacknowledged publish or subscribe
		// packet. IDs wrap from 65535 back to 1, so 0 is never handed out.
		while (isPacketIdInUse(nextPacketId) && timesLooped < 65535) {
			nextPacketId++;
			timesLooped++;
			if (nextPacketId > 65535) nextPacketId = 1; // Looped around
		}

		// The loop stops once timesLooped reaches 65535, so this check is only true if timesLooped
		// goes past that value.
		if (timesLooped > 65535) {
			throw new ApiException(501, "No more packet Ids are available.");
		} else {
			// The ID after the one returned becomes the start of the next search, so IDs rotate
			// instead of reusing the lowest free value.
			int result = nextPacketId;  // Save the ID to return.
			nextPacketId++;  // Move the pointer to the next ID.

			if (nextPacketId > 65535) nextPacketId = 1; // Looped around
			return result;
		}
	}

	/**
	 * Generates a response packet with the given control type and packet ID.
	 */
	private MqttPacket createPacket(int controlType, int packetId) {
		MqttPacket pkt = new MqttPacket(controlType);
		// PUBREL (type 6) must carry fixed-header flags 0010, which setting QoS 1 produces.
		if (controlType == 6) {
			pkt.setQos(1);
		}
		pkt.writeShort(packetId);

		// MQTT 5 acknowledgements get a trailing byte here, so they are always one byte longer
		// than the 3.1.1 form.
		if (isMqtt5()) {
			pkt.writeByte(0);
		}

		return pkt;
	}

	/**
	 * Generates a CONNECT packet based on the current property values.
	 */
	private MqttPacket buildConnectPacket() {
		MqttPacket cp = new MqttPacket(1);

		cp.writeString("MQTT");
		cp.writeByte(protocolVersion);

		int connFlags = connectFlags;

		// If the will topic is empty, clear will flags.
		if (willTopic.length() == 0) {
			// Without a will topic, will retain and will QoS are cleared from the copy sent. The
			// stored connectFlags are left unchanged.
			connFlags &= ~0x20 & ~0x18;
		}

		cp.writeByte(connFlags);
		cp.writeShort(keepAliveInterval);

		if (isMqtt5()) {
			PacketBuffer properties = new PacketBuffer();
			writeProperties(properties, connectPropertyNames, connectPropertyValues);
			cp.writeRaw(properties.toByteArray());
		} else {
			// MQTT 3.1.1 allows an empty ClientId only with a clean session. In that case one is
			// generated and kept, so later reconnects reuse it.
			if (clientId.length() == 0) {
				if (!isCleanSession()) {
					throw new ApiException(202, "Must specify a ClientId when not using a clean session.");
				} else {
					clientId = generateClientId();
				}
			}
		}
		cp.writeString(clientId);

		// The will fields are written only when the will flag (0x4) is set, since setWillTopic
		// sets that flag exactly when the topic is non-empty.
		if (willTopic.length() > 0) {
			if (isMqtt5()) {
				PacketBuffer wp = new PacketBuffer();
				writeProperties(wp, willPropertyNames, willPropertyValues);
				cp.writeRaw(wp.toByteArray());
			}
			cp.writeString(willTopic);
			cp.writeString(willMessage);
		}

		if (username.length() > 0)
			cp.writeString(username);

		if (password.length() > 0)
			cp.writeString(password);

		return cp;
	}

	/**
	 * Generates a DISCONNECT packet.
	 */
	private MqttPacket buildDisconnectPacket() {
		MqttPacket pkt = new MqttPacket(14);
		if (isMqtt5()) {
			pkt.writeByte(disconnectReasonCode);
			PacketBuffer properties = new PacketBuffer();
			writeProperties(properties, disconnectPropertyNames, disconnectPropertyValues);
			pkt.writeRaw(properties.toByteArray());
		}
		return pkt;
	}

	/**
	 * Generates a SUBSCRIBE or UNSUBSCRIBE packet based on the specified
	 * topic string and QoS setting.
	 */
	private MqttPacket buildSubscribePacket(int packetType, String topicName, String qos) {
		String[] topics, retainHandlingArray, retainAsPublishedArray, noLocalArray;
		byte[] options;
		SubscribeRequest packet = new SubscribeRequest(packetType, nextPacketIdValue(), topicName, qos, topicDelimiter);
		if (isMqtt5()) {
			packet.setMqtt5(true);

			// set Subscription Identifier
			packet.setSubscriptionId(subscriptionIdentifier);

			noLocalArray = StringUtil.splitString(topicNoLocalArray, ",", true, false);
			retainAsPublishedArray = StringUtil.splitString(topicRetainAsPublishedArray, ",", true, false);
			retainHandlingArray = StringUtil.splitString(topicRetainHandlingArray, ",", true, false);
			// When no per-topic option lists are set, the packet is returned without option bytes.
			if (noLocalArray.length == 0 && retainAsPublishedArray.length == 0 && retainHandlingArray.length == 0) {
				return packet;
			}

			topics = StringUtil.splitStringDefault(topicName, topicDelimiter);
			options = new byte[topics.length];
			for (int i = 0; i < topics.length; i++) {
				if (noLocalArray.length > 0) {
					// A list shorter than the topic list repeats its last entry. Example: "true"
					// with three topics applies no-local to all three.
					int index = i < noLocalArray.length ? i : noLocalArray.length - 1;
					options[i] |= Boolean.parseBoolean(noLocalArray[index])? 0x4 : 0;
				}
				if (retainAsPublishedArray.length > 0) {
					int index = i < retainAsPublishedArray.length ? i : retainAsPublishedArray.length - 1;
					options[i] |= Boolean.parseBoolean(retainAsPublishedArray[index]) ? 0x8 : 0;
				}
				if (retainHandlingArray.length > 0) {
					int index = i < retainHandlingArray.length ? i : retainHandlingArray.length - 1;
					int value = (int) StringUtil.parseDecimalLong(retainHandlingArray[index]);
					// Retain handling occupies bits 4–5. Example: a value of 2 becomes 0x20.
					options[i] |= (value & 0x3) << 4;
				}
			}
			packet.setOptions(options);
		}
		return packet;
	}

	/**
	 * Generates a PUBLISH packet based on the specified topic string, QoS setting, and message.
	 */
	private MqttPacket buildPublishPacket(String topicString, int qos, byte[] messageBytes) {
		/* The publish packet includes the topic string, message, QoS, and retained flag. */
		PublishPacket publishPacket = new PublishPacket(
				duplicate,
				qos,
				retain,
				topicString,
				qos > 0 ? nextPacketIdValue() : 0,
				messageBytes);
		if (isMqtt5()) {
			publishPacket.setMqtt5(true);
			publishPacket.setProperties(outgoingPropertyNames, outgoingPropertyValues);
			StringList name = new StringList();
			StringList value = new StringList();
			outgoingPublishTemplate.fillUserProperties(name, value);
			if (name.size() > 0) {
				publishPacket.replaceUserProperties(name, value);
			}
		}
		return publishPacket;
	}

	/**
	 * Converts an integer into an MQTT variable-length integer.
	 */
	public static byte[] encodeVariableInt(int value ) {
		/* At most four bytes are written. */
		byte[] bytes = new byte[4];
		int index = 0;

		do {
			byte val = (byte)(value % 128);
			value /= 128;

			// Example: 321 encodes as 0xC1 0x02, because 321 % 128 = 65, 65 | 128 = 0xC1, and the
			// remaining 321 / 128 = 2 fits in the second byte without the continuation bit.
			if (value > 0) val |= 128;  // Set the continuation bit.
			bytes[index++] = val;
		} while (value > 0 && index < 4);
		return StringUtil.copySlice(bytes, 0, index);
	}

	/**
	 * Writes binary data preceded by its two-byte length.
	 */
	private static void writeBinary(PacketBuffer packetBuilder, byte[] data) {
		packetBuilder.writeLength(data.length);
		packetBuilder.writeBytes(data);
	}

	/**
	 * Reads binary data preceded by its two-byte length.
	 */
	private static byte[] readBinary(PacketBuffer packetBuilder) {
		int len = packetBuilder.readShort();

		return packetBuilder.readBytes(len);
	}

	/**
	 * Writes properties, preceded by their total length, to the stream.
	 */
	public static void writeProperties(PacketBuffer propertySegment, StringList name, StringList value) {
		propertySegment.reset();
		PacketBuffer tempBuffer = new PacketBuffer();
		for (int i = 0; i < name.size(); i++) {
			String prop = name.get(i);
			String val = value.get(i);
			if (StringUtil.equalsIgnoreCaseStr(prop, "PayloadFormatIndicator")) {
				// A value of -1 means the numeric property is unset and it is not written.
				// Flag-type properties, by contrast, are always written.
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(1);
					tempBuffer.writeByte((byte) (value.getInt(i) & 0xFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "MessageExpInterval")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(2);
					tempBuffer.writeInt(value.getInt(i));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ContentType")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(3);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ResponseTopic")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(8);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "CorrelationData")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(9);
					writeBinary(tempBuffer, StringUtil.stringToBase8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "SubscriptionIdentifier")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(11);
					tempBuffer.writeBytes(encodeVariableInt(value.getInt(i)));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "SessionExpInterval")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(17);
					tempBuffer.writeInt(value.getInt(i));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "AssignedClientIdentifier")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(18);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ServerKeepAlive")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(19);
					tempBuffer.writeShort((short)(value.getInt(i) & 0xFFFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "AuthenticationMethod")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(21);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "AuthenticationData")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(22);
					writeBinary(tempBuffer, StringUtil.stringToBase8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "RequestProblemInformation")) {
				tempBuffer.putByte(23);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "WillDelayInterval")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(24);
					tempBuffer.writeInt(value.getInt(i));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "RequestResponseInformation")) {
				tempBuffer.putByte(25);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ResponseInformation")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(26);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ServerReference")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(28);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ReasonString")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(31);
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(val));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ReceiveMaximum")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(33);
					tempBuffer.writeShort((short)(value.getInt(i) & 0xFFFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "ClientTopicAliasMax")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(34);
					tempBuffer.writeShort((short)(value.getInt(i) & 0xFFFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "TopicAlias")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(35);
					tempBuffer.writeShort((short)(value.getInt(i) & 0xFFFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "MaximumQoS")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(36);
					tempBuffer.writeByte((byte)(value.getInt(i) & 0xFF));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "RetainAvailable")) {
				tempBuffer.putByte(37);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "UserProperty")) {
				if (!StringUtil.isNullOrEmpty(val)) {
					tempBuffer.putByte(38);
					// User properties are stored as "name:value", so a name or value containing
					// ':' is rejected.
					String[] nameValue = StringUtil.splitStringDefault(val, ":");
					if (nameValue.length != 2) {
						throw new ApiException(202, "Invalid User Property value(" + val + ").");
					}
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(nameValue[0]));
					writeBinary(tempBuffer, StringUtil.stringToUtf8Bytes(nameValue[1]));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "MaximumPacketSize")) {
				if (value.getInt(i) != -1) {
					tempBuffer.putByte(39);
					tempBuffer.writeInt(value.getInt(i));
				}
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "WildcardSubscriptionAvailable")) {
				tempBuffer.putByte(40);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "SubscriptionIdentifierAvailable")) {
				tempBuffer.putByte(41);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else if (StringUtil.equalsIgnoreCaseStr(prop, "SharedSubscriptionAvailable")) {
				tempBuffer.putByte(42);
				tempBuffer.putByte(StringUtil.equalsIgnoreCaseStr(value.get(i), "TRUE") ? 1 : 0);
			} else {
				// An unknown property name fails the whole write.
				throw new ApiException(202, "Unsupported property name(" + prop + ").");
			}
		}
		// The property block is prefixed with its length as a variable integer. Example: 5 bytes
		// of properties are preceded by 0x05.
		propertySegment.writeBytes(MqttClientCore.encodeVariableInt(tempBuffer.size()));
		propertySegment.writeBytes(tempBuffer.toByteArray());
	}

	/**
	 * Extracts properties from the stream.
	 */
	public static void readProperties(byte[] properties, StringList name, StringList value) {
		PacketBuffer propertySegment = new PacketBuffer(properties);
		while ( propertySegment.remaining() > 0 ) {
			int id = propertySegment.readByte();
			switch (id) {
				case 1:
					name.add("PayloadFormatIndicator");
					value.addInt(propertySegment.readByte());
					break;
				case 2:
					name.add("MessageExpInterval");
					value.addInt(propertySegment.readInt());
					break;
				case 3:
					name.add("ContentType");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 8:
					name.add("ResponseTopic");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 9:
					name.add("CorrelationData");
					value.add(StringUtil.bytesToBase8Text(readBinary(propertySegment)));
					break;
				case 11:
					name.add("SubscriptionIdentifier");
					value.addInt(MqttPacket.readVariableInt(propertySegment, null));
					break;
				case 17:
					name.add("SessionExpInterval");
					value.addInt(propertySegment.readInt());
					break;
				case 18:
					name.add("AssignedClientIdentifier");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 19:
					name.add("ServerKeepAlive");
					value.addInt(propertySegment.readShort());
					break;
				case 21:
					name.add("AuthenticationMethod");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 22:
					name.add("AuthenticationData");
					value.add(StringUtil.bytesToBase8Text(readBinary(propertySegment)));
					break;
				case 23:
					name.add("RequestProblemInformation");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				case 24:
					name.add("WillDelayInterval");
					value.addInt(propertySegment.readInt());
					break;
				case 25:
					name.add("RequestResponseInformation");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				case 26:
					name.add("ResponseInformation");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 28:
					name.add("ServerReference");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 31:
					name.add("ReasonString");
					value.add(StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 33:
					name.add("ReceiveMaximum");
					value.addInt(propertySegment.readShort());
					break;
				case 34:
					name.add("TopicAliasMaximum");
					value.addInt(propertySegment.readShort());
					break;
				case 35:
					name.add("TopicAlias");
					value.addInt(propertySegment.readShort());
					break;
				case 36:
					name.add("MaximumQoS");
					value.addInt(propertySegment.readByte());
					break;
				case 37:
					name.add("RetainAvailable");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				case 38:
					name.add("UserProperty");
					String key = StringUtil.bytesToString(readBinary(propertySegment));
					value.add(key + ":" + StringUtil.bytesToString(readBinary(propertySegment)));
					break;
				case 39:
					name.add("MaximumPacketSize");
					value.addInt(propertySegment.readInt());
					break;
				case 40:
					name.add("WildcardSubscriptionAvailable");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				case 41:
					name.add("SubscriptionIdentifierAvailable");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				case 42:
					name.add("SharedSubscriptionAvailable");
					value.add(propertySegment.readByte() == 1 ? "True" : "False");
					break;
				// Unknown property IDs are skipped without consuming a value, so any later bytes
				// in the block will be misread.
				default:
					break;

			}
		}
	}

	/**
	 * Generates json string with properties
	 */
	private static String propertiesToJson(StringList name, StringList value) {
		JsonStreamWriter jsonWriter = new JsonStreamWriter(null, new Object());
		jsonWriter.beginOutput();
		for (int i = 0; i < name.size(); i++) {
			jsonWriter.writePropertyValue(name.get(i), value.get(i), 2);
		}
		jsonWriter.endOutput();
		return jsonWriter.getOutput();
	}

	/**
	 * Parses json string and add properties
	 */
	private static void parseJsonProperties(String propertyString, StringList name, StringList value) {
		name.clear();
		value.clear();
		if (StringUtil.isNullOrEmpty(propertyString)) {
			return;
		}
		JsonStreamWriter jsonReader = new JsonStreamWriter(null, new Object());
		jsonReader.setStackNameMode(1);
		jsonReader.setBuildDom(true);
		jsonReader.setCurrentName(propertyString);
		jsonReader.readInput();
		// move the json nodes to name/value lists
		jsonReader.setRootName("/json");
		Vector names = jsonReader.getNameStack();
		for (int i = 0; i < names.size(); i++) {
			PathNode node = (PathNode)names.get(i);
			name.add(node.getName());
			value.add(node.getText());
		}
	}

	/**
	 * Generates a ClientId from the current time and this object's hash code.
	 */
	private String generateClientId() {
		return System.currentTimeMillis() + "" + this.hashCode();
	}

	/**
	 * Validates a topic string to make sure it is the correct length and
	 * does not contain invalid characters.
	 */
	private void validateTopic(String topicString) {
		int length = StringUtil.stringToUtf8Bytes(topicString).length;

		// The encoded topic must be between 1 and 65535 bytes long.
		if (length < 1 || length > 65535) {
			throw new ApiException(502, "Topic name must be between '1' and '65535' characters long.");
		}

		// Wildcards and NUL characters are rejected because they are allowed only in subscription
		// filters, not in publish topics.
		if (topicString.contains("#") || topicString.contains("+") || topicString.contains("\0")) {
			throw new ApiException(502, "Topic name must not contain any wildcard or null characters (#, +, \\0).");
		}
	}

	/**
	 * Whether the specified packet ID is currently in use.
	 */
	private boolean isPacketIdInUse(int packetId) {
		return indexOfPacketId(outgoingMessages, packetId) >= 0 || indexOfPacketId(subscriptionPackets, packetId) >= 0;
	}

	/**
	 * Returns the first index of the specified packet identifier. If
	 * the packet is not found, -1 is returned.
	 */
	private int indexOfPacketId(Vector list, int packetId) {
		for (int i = 0; i < list.size(); i++) {
			if (((MqttPacket)list.get(i)).getPacketId() == packetId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Validates a QoS level.
	 */
	private void validateQoS(int qos) {
		if (qos > 2 || qos < 0) {
			throw new ApiException(505, "Invalid QoS; must be 0, 1, or 2.");
		}
	}

	/**
	 * Check against CONNACK limits.
	 */
	private void checkServerLimits(MqttPacket packet) {
		int pos = connAckPropertyNames.indexOf("ReceiveMaximum");
		// The Receive Maximum from CONNACK limits how many unacknowledged publishes may be queued.
		// The packet being sent has not been added to the queue yet.
		if (pos >= 0 && packet.getType() == 3 && packet.getQos() > 0 && !outgoingMessages.contains(packet)
				&& connAckPropertyValues.getInt(pos) <= outgoingMessages.size()) {
			throw new ApiException(500, "The number of QoS 1 and QoS 2 unacked publications exceeds Server's Receive Maximum limitation");
		}
		pos = connAckPropertyNames.indexOf("MaximumQoS");
		if (packet.getType() == 3 && pos >= 0) {
			int qos = connAckPropertyValues.getInt(pos);
			if (packet.getQos() > qos) {
				throw new ApiException(500, "The QoS level of the current publications exceeds Server's Maximin QoS limitation");
			}
		}
		pos = connAckPropertyNames.indexOf("MaximumPacketSize");
		if (pos >= 0 && connAckPropertyValues.getInt(pos) < packet.getBytes().length) {
			throw new ApiException(500, "The size of the current packet Server's Maximin Packet Size limitation");
		}
	}

	/**
	 * Check against CONNECT limits.
	 */
	private void checkClientLimits(MqttPacket packet) {
		int pos = connectPropertyNames.indexOf("ReceiveMaximum");
		// This is checked against the incoming queue before the new packet is queued.
		if (pos >= 0 && connectPropertyValues.getInt(pos) < incomingMessages.size()) {
			throw new ApiException(500, "The number of QoS 1 and QoS 2 unacked publications exceeds Client's Receive Maximum limitation");
		}
		pos = connectPropertyNames.indexOf("MaximumPacketSize");
		if (pos >= 0 && connectPropertyValues.getInt(pos) < packet.getBytes().length) {
			throw new ApiException(500, "The size of the current packet Client's Maximin Packet Size limitation");
		}
	}



	private String describeConnectReturnCode(int code) {

		if (code == 2) {
			return "The Client identifier is correct UTF-8 but not allowed by the Server";
		} else if (code == 1) {
			return "The Server does not support the level of the MQTT protocol requested by the Client";
		} else if (code == 3) {
			return "The Network Connection has been made but the MQTT service is unavailable";
		} else if (code == 4) {
			return "The data in the user name or password is malformed";
		} else if (code == 5) {
			return "The Client is not authorized to connect";
		} else {
			return "Unknown connection return code";
		}
	}

	public static String describeConnectReason(int code) {
		if (code == 128) {
			return "(0x80)The Server does not wish to reveal the reason for the failure, or none of the other Reason Codes apply.";
		} else if (code == 129) {
			return "(0x81)Data within the CONNECT packet could not be correctly parsed.";
		} else if (code == 130) {
			return "(0x82)Data in the CONNECT packet does not conform to this specification.";
		} else if (code == 131) {
			return "(0x83)The CONNECT is valid but is not accepted by this Server.";
		} else if (code == 132) {
			return "(0x84)The Server does not support the version of the MQTT protocol requested by the Client.";
		} else if (code == 133) {
			return "(0x85)The Client Identifier is a valid string but is not allowed by the Server.";
		} else if (code == 134) {
			return "(0x86)The Server does not accept the User Name or Password specified by the Client.";
		} else if (code == 135) {
			return "(0x87)The Client is not authorized to connect.";
		} else if (code == 136) {
			return "(0x88)The MQTT Server is not available.";
		} else if (code == 137) {
			return "(0x89)The Server is busy. Try again later.";
		} else if (code == 138) {
			return "(0x8A)This Client has been banned by administrative action. Contact the server administrator.";
		} else if (code == 140) {
			return "(0x8C)The authentication method is not supported or does not match the authentication method currently in use.";
		} else if (code == 144) {
			return "(0x90)The Will Topic Name is not malformed, but is not accepted by this Server.";
		} else if (code == 149) {
			return "(0x95)The CONNECT packet exceeded the maximum permissible size.";
		} else if (code == 151) {
			return "(0x97)An implementation or administrative imposed limit has been exceeded.";
		} else if (code == 153) {
			return "(0x99)The Will Payload does not match the specified Payload Format Indicator.";
		} else if (code == 154) {
			return "(0x9A)The Server does not support retained messages, and Will Retain was set to 1.";
		} else if (code == 155) {
			return "(0x9B)The Server does not support the QoS set in Will QoS.";
		} else if (code == 156) {
			return "(0x9C)The Client should temporarily use another server.";
		} else if (code == 157) {
			return "(0x9D)The Client should permanently use another server.";
		} else if (code == 159) {
			return "(0x9F)The connection rate limit has been exceeded.";
		} else {
			return "(" + code + ")Unknown reason code.";
		}
	}

	public static String describeDisconnectReason(int code) {
		if (code == 128) {
			return "(0x80)The Connection is closed but the sender either does not wish to reveal the reason, or none of the other Reason Codes apply.";
		} else if (code == 129) {
			return "(0x81)The received packet does not conform to this specification.";
		} else if (code == 130) {
			return "(0x82)An unexpected or out of order packet was received.";
		} else if (code == 131) {
			return "(0x83)The packet received is valid but cannot be processed by this implementation.";
		} else if (code == 135) {
			return "(0x87)The request is not authorized.";
		} else if (code == 137) {
			return "(0x89)The Server is busy and cannot continue processing requests from this Client.";
		} else if (code == 139) {
			return "(0x8B)The Server is shutting down.";
		} else if (code == 141) {
			return "(0x8D)The Connection is closed because no packet has been received for 1.5 times the Keepalive time.";
		} else if (code == 142) {
			return "(0x8E)Another Connection using the same ClientID has connected causing this Connection to be closed.";
		} else if (code == 143) {
			return "(0x8F)The Topic Filter is correctly formed, but is not accepted by this Sever.";
		} else if (code == 144) {
			return "(0x90)The Topic Name is correctly formed, but is not accepted by Server.";
		} else if (code == 147) {
			return "(0x93)The Server has received more than Receive Maximum publication for which it has not sent PUBACK or PUBCOMP.";
		} else if (code == 148) {
			return "(0x94)The Server has received a PUBLISH packet containing a Topic Alias which is greater than the Maximum Topic Alias it sent in the CONNECT or CONNACK packet.";
		} else if (code == 149) {
			return "(0x95)The packet size is greater than Maximum Packet Size for Server.";
		} else if (code == 150) {
			return "(0x96)The received data rate is too high.";
		} else if (code == 151) {
			return "(0x97)An implementation or administrative imposed limit has been exceeded.";
		} else if (code == 152) {
			return "(0x98)The Connection is closed due to an administrative action.";
		} else if (code == 153) {
			return "(0x99)The payload format does not match the one specified by the Payload Format Indicator.";
		} else if (code == 154) {
			return "(0x9A)The Server has does not support retained messages.";
		} else if (code == 155) {
			return "(0x9B)The Server has does not support retained messages.";
		} else if (code == 156) {
			return "(0x9C)The Client should temporarily change its Server.";
		} else if (code == 157) {
			return "(0x9D)The Server is moved and the Client should permanently change its server location.";
		} else if (code == 158) {
			return "(0x9E)The Server does not support Shared Subscriptions.";
		} else if (code == 159) {
			return "(0x9F)This connection is closed because the connection rate is too high.";
		} else if (code == 160) {
			return "(0xA0)The maximum connection time authorized for this connection has been exceeded.";
		} else if (code == 161) {
			return "(0xA1)The Server does not support Subscription Identifiers; the subscription is not accepted.";
		} else if (code == 162) {
			return "(0xA2)The Server does not support Wildcard Subscriptions; the subscription is not accepted.";
		} else {
			return "(" + code + ")Unknown disconnect reason code.";
		}
	}

	public static String describePublishReason(int code) {
		if (code == 16) {
			return "(0x10)No matching subscribers.";
		} else if (code == 128) {
			return "(0x80)Unspecified error.";
		} else if (code == 131) {
			return "(0x83)Implementation specific error.";
		} else if (code == 135) {
			return "(0x87)Not authorized.";
		} else if (code == 144) {
			return "(0x90)Topic Name invalid.";
		} else if (code == 145) {
			return "(0x91)Packet Identifier in use.";
		} else if (code == 146) {
			return "(0x92)Packet Identifier not found.";
		} else if (code == 151) {
			return "(0x97)Quota exceeded.";
		} else if (code == 153) {
			return "(0x99)Payload format invalid.";
		} else {
			return "(" + code + ")Unknown reason code.";
		}
	}

	private String describeSubscribeReason(int code) {
		if (code == 0) {
			return "(0x00)Granted QoS 0.";
		} else if (code == 1) {
			return "(0x01)Granted QoS 1.";
		} else if (code == 2) {
			return "(0x02)Granted QoS 2.";
		} else if (code == 17) {
			return "(0x11)(0x11)No subscription existed.";
		} else if (code == 128) {
			return "(0x80)Unspecified error.";
		} else if (code == 131) {
			return "(0x83)Implementation specific error.";
		} else if (code == 135) {
			return "(0x87)Not authorized.";
		} else if (code == 143) {
			return "(0x8F)Topic Filter invalid.";
		} else if (code == 145) {
			return "(0x91)Packet Identifier in use.";
		} else if (code == 151) {
			return "(0x97)Quota exceeded.";
		} else if (code == 158) {
			return "(0x9E)Shared Subscriptions not supported.";
		} else if (code == 161) {
			return "(0xA1)Subscription Identifiers not supported.";
		} else if (code == 162) {
			return "(0xA2)Wildcard Subscriptions not supported.";
		} else {
			return "(" + code + ")Unknown reason code.";
		}
	}

	/**
	 * Returns the index of the property name, ignoring case, or -1.
	 */
	private int indexOfProperty(StringList name, String property) {
		for (int i = 0; i < name.size(); i++) {
			if (StringUtil.equalsIgnoreCaseStr(name.get(i), property)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Add or set new property
	 */
	private void putProperty(StringList name, StringList value, String property, String propertyValue) {
		int pos = indexOfProperty(name, property);
		if (pos < 0) {
			name.add(property);
			value.add(propertyValue);
		}
		else {
			value.set(pos, propertyValue);
		}
	}

	private void serviceIo(int timeoutMillis) {
		if (useWebSocket) {
			webSocket.serviceConnection(timeoutMillis);
		} else {
			super.serviceConnection(timeoutMillis);
		}
	}

	private boolean isLinkConnected() {
		return useWebSocket ? webSocket.isConnected() : super.isConnected();
	}

	private boolean isWriteReady() {
		return useWebSocket ? webSocket.isIdle() : super.isIdle();
	}

	private void closeTransport(boolean abort, boolean discardData) {
		if (useWebSocket)
			webSocket.shutdown(abort, discardData);
		else
			super.shutdown(abort, discardData);
	}

	/**
	 * Returns how many bytes of the last write were sent before the
	 * transport reported that it would block.
	 */
	private int getWriteSpace() {
		return useWebSocket ? webSocket.getPartialSendCount() : super.getPartialSendCount();
	}

	private void configureTransport(boolean connecting) {
		if (useWebSocket) {
			if (connecting) {
				webSocket.setBrokerUri(getBrokerUri());
				webSocket.setPort(getPort());
				webSocket.setRemoteHost(getServerAddress());

				if (getRemotePort() > 0)
					webSocket.setRemotePort(getRemotePort());

				webSocket.setFirewall(getFirewall());
				webSocket.setSslCert(getSslCert());
				webSocket.setSslServerCert(getSslServerCert());
				webSocket.setKeepAliveTimeout(getIdleTimeout());

				webSocket.setSocketOptions(getSocketOptions());
				webSocket.setNetworkConnected(true);
			}
			else {
				webSocket.sendDisconnect();
			}
		} else {
			if (connecting) {
				super.setServerAddress(getServerAddress());
			}
			super.setNetworkConnected(connecting);
		}
	}

	private void writeBytes(byte[] data) {
		if (useWebSocket) {
			webSocket.sendBytes(data);
		} else {
			super.sendBytes(data);
		}
	}

	private void reportException(Exception ex) {
		if (useWebSocket) {
			webSocket.handleException(ex);
		} else {
			super.handleException(ex);
		}
	}

	private void prepareIo() {
		if (useWebSocket) {
			webSocket.startOperation();
		} else {
			super.startOperation();
		}
	}

	private void logPacket(MqttPacket packet, boolean isOutgoing) {
		if (getLogLevel() < 3) return;

		TextBuffer builder = new TextBuffer();
		byte[] bytes = packet.getBytes();
		// The upper nibble of the first byte is the packet type. Example: 0x32 is type 3, PUBLISH.
		int packetType = (bytes[0] >> 4) & 0xF;

		builder.appendFormat("[MQTT] %s packet type (%d) %s.\r\n",
				isOutgoing ? "Outgoing" : "Incoming",
				packetType, MqttPacket.typeName(packetType));
		builder.appendHex(bytes);

		onLog(3, builder.getText(), "Packet");
	}

	private void logInfo(String message) {
		log(1, message, "Info");
	}

	private void logWarning(String message, String category) {
		log(2, message, category);
	}

	private void logDebug(String message, String category) {
		log(3, message, category);
	}

	private void log(int level, String message, String category) {
		if (level > getLogLevel()) return;

		onLog(level, message, category);
	}

	//--------------------------------------------------------------------------
	// The members the messaging client (MessagingClient) calls on its engine.

	/** True while the client applies its defaults; setters then make no log entries. */
	public boolean inConstructor = false;

	private CertificateInfo clientCertificate = new CertificateInfo();   // Certificate and key presented to the broker in TLS.
	private CertificateInfo acceptedCertificate = new CertificateInfo();    // Certificate the broker must present, when one is set.
	private CertificateInfo certificate = new CertificateInfo();  // Certificate the broker presented in the last TLS handshake.

	/**
	 * Whether the client connects again when the link drops after a completed connection (the
	 * AutoReconnect setting).
	 */
	public void setAutoReconnect(boolean value) {
		autoReconnect = value;
		if (!inConstructor) logDebug("AutoReconnect set to " + value + ".", "Info");
	}

	/**
	 * The proxy settings passed to the WebSocket transport; created with their defaults on first
	 * use.
	 */
	public FirewallSettings getProxy() {
		if (getFirewall() == null) {
			setFirewall(new FirewallSettings());
		}
		return getFirewall();
	}

	/** Null removes the proxy settings; the next getProxy then starts from the defaults. */
	public void setProxy(FirewallSettings value) {
		if (connectionState != 0)
			throw new ApiException(212, "Cannot change the proxy settings when already connected.");
		setFirewall(value);
	}

	/** The charset of the text the client converts, as the Encoding setting (UTF-8 by default). */
	public String getCharsetName() {
		return encoder.getEncoding();
	}

	/**
	 * The number of outgoing messages with a QoS above 0 that wait for the broker's
	 * acknowledgement, and are therefore published again after RepublishInterval.
	 */
	public int getRetryCount() {
		int count = 0;
		synchronized (ioLock) {
			for (int i = 0; i < outgoingMessages.size(); i++) {
				if (((PublishPacket)outgoingMessages.get(i)).getQos() > 0) count++;
			}
		}
		return count;
	}

	/** The RepublishInterval: the seconds to wait for an acknowledgement before publishing again. */
	public int getRetryCountValue() {
		return republishInterval;
	}

	/** Sets the RepublishInterval in seconds; a negative value is taken as 0 (never). */
	public void setTimeoutValue(int value) {
		republishInterval = value < 0 ? 0 : value;
	}

	/** True once the broker has accepted the CONNECT packet, with its credentials, in CONNACK. */
	public boolean isAuthenticated() {
		return connectionState == 2;
	}

	/** The file the session state is saved to and restored from (the SessionStateFile setting). */
	public String getLogFile() {
		return sessionStateFile;
	}

	public void setLogFile(String value) {
		sessionStateFile = value == null ? "" : value;
	}

	/** The MQTT 5 authentication method sent in the CONNECT properties; "" when none is sent. */
	public String getAuthMethod() {
		int i = indexOfProperty(connectPropertyNames, "AuthenticationMethod");
		return i < 0 ? "" : connectPropertyValues.get(i);
	}

	public void setAuthMethod(String value) {
		if (connectionState != 0)
			throw new ApiException(212, "Cannot change AuthMethod when already connected.");
		int i = indexOfProperty(connectPropertyNames, "AuthenticationMethod");
		if (value == null || value.length() == 0) {
			if (i >= 0) {
				connectPropertyNames.remove(i);
				connectPropertyValues.remove(i);
			}
		} else {
			putProperty(connectPropertyNames, connectPropertyValues, "AuthenticationMethod", value);
		}
	}

	/**
	 * Connects to the server address and remote port; with no server address set, to the remote
	 * host. Port 0 selects the MQTT default: 1883, or 8883 with TLS.
	 */
	public void connect() {
		String address = getServerAddress();
		int port = getRemotePort();
		if (port == 0) {
			port = isSslEnabled() ? 8883 : 1883;
		}
		connect(address.length() > 0 ? address : getRemoteHost(), port);
	}

	/**
	 * Logs in again with the current user name, password and authentication method. MQTT sends
	 * the credentials only in CONNECT, so an open connection is closed with DISCONNECT first.
	 */
	public void authenticate() {
		if (isConnected()) {
			setNetworkConnected(false);
		}
		connect();
	}

	/** The certificate and private key the client presents to the broker in TLS. */
	public CertificateInfo getPrivateKey() {
		return clientCertificate;
	}

	/** Null removes the client certificate. */
	public void setPrivateKey(CertificateInfo value) {
		clientCertificate = value == null ? new CertificateInfo() : value;
	}

	/**
	 * The certificate the broker must present. While one is set, a TLS connection to a broker that
	 * presents another is refused.
	 */
	public CertificateInfo getPublicKey() {
		return acceptedCertificate;
	}

	public void setPublicKey(CertificateInfo value) {
		acceptedCertificate = value == null ? new CertificateInfo() : value;
	}

	/** The certificate the broker presented in the last TLS handshake; empty before one. */
	public CertificateInfo getCertificate() {
		return certificate;
	}

	/**
	 * Starts TLS with the client certificate set, then checks the broker's certificate against the
	 * one set with setPublicKey and reports it to the callback, which can refuse it.
	 */
	@Override
	public void startSsl() throws IOException {
		setCertificate(clientCertificate);
		super.startSsl();
		java.security.cert.X509Certificate server = getSslServerCert();
		byte[] encoded = new byte[0];
		try {
			if (server != null) encoded = server.getEncoded();
		} catch (java.security.cert.CertificateEncodingException ex) {
			throw new IOException("Cannot read the server certificate: " + ex.getMessage(), ex);
		}
		certificate = new CertificateInfo(encoded);
		String status = "OK";
		boolean[] accept = { true };
		if (!acceptedCertificate.isEmpty() && !java.util.Arrays.equals(acceptedCertificate.getEncoded(), encoded)) {
			status = "The server certificate does not match the accepted certificate.";
			accept[0] = false;
		}
		if (callback != null) {
			callback.writeEntry(encoded, certificate.getSubject(), certificate.getIssuer(), status, accept);
			callback.writeHeader("TLS negotiated: " + getSslNegotiatedValue("SSLNegotiatedVersion") + ", " + getSslNegotiatedValue("SSLNegotiatedCipher"));
		}
		if (!accept[0]) {
			closeSocket();
			throw new IOException(status);
		}
	}
}
