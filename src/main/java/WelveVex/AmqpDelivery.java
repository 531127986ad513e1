package WelveVex;

import java.util.Vector;

/**
 * A message delivery on a link: the message, the transfer frames that carry it and its
 * settlement. An outgoing delivery (direction 1) encodes its message into properties and body
 * sections and hands them out block by block; an incoming delivery (direction 2) collects the
 * payloads of its transfer frames and decodes the message from them when assembled.
 */
public class AmqpDelivery {

	private long deliveryId = -1L;
	private String messageId = "";
	private String contentType = "";
	private String contentEncoding = "";
	private int valueType = MVT_BINARY;
	private AmqpValue value = null;
	private SessionState session = null;
	private LinkState link = null;
	private Object owner = null;
	private int direction = 0;
	private int state = 0;
	private boolean settled = false;
	private boolean preSettled = false;
	private boolean aborted = false;
	private Vector frames = new Vector();
	private byte[] data = null;
	private int sendOffset = 0;

	public AmqpDelivery() {
		reset();
	}

	/**
	 * Gets the delivery id, which is also the id of the delivery within its session.
	 */
	public long getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(long value) {
		deliveryId = value;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String value) {
		messageId = value == null ? "" : value;
		// The encoded message no longer matches.
		data = null;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	/**
	 * Gets the type of the message body; 16 is binary data.
	 */
	public int getValueType() {
		return valueType;
	}

	public SessionState getSession() {
		return session;
	}

	public void setSession(SessionState value) {
		session = value;
	}

	public LinkState getLink() {
		return link;
	}

	public void setLink(LinkState value) {
		link = value;
	}

	/**
	 * Sets the connection that owns this delivery.
	 */
	public void setOwner(Object value) {
		owner = value;
	}

	/**
	 * Sets the direction: 1 for an outgoing delivery, 2 for an incoming one.
	 */
	public void setDirection(int value) {
		direction = value;
	}

	/**
	 * Sets the state: 1 once all transfers are sent, 2 once the peer has settled it.
	 */
	public void setState(int value) {
		state = value;
	}

	/**
	 * Whether the delivery is settled: a transfer carried the settled flag, or the peer settled it.
	 */
	public boolean isSettled() {
		return settled || state == STATE_SETTLED;
	}

	public void setReceivedSettled(boolean value) {
		settled = value;
	}

	/**
	 * Whether the message is sent already settled when the link leaves settlement to each
	 * delivery.
	 */
	public boolean isPreSettled() {
		return preSettled;
	}

	public void setAborted(boolean value) {
		aborted = value;
	}

	/**
	 * Adds a transfer frame of this delivery. A transfer with the settled flag settles the delivery.
	 */
	public void addFrame(Frame frame) {
		frames.add(frame);

		AmqpValue transfer = frame.getExtension();
		if (transfer != null && transfer.getParentId() == TRANSFER &&
				transfer.getBooleanOr(transfer.getElement(4), false)) {
			settled = true;
		}
	}

	public Frame getFrame(int index) {
		return (Frame) frames.get(index);
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * Gets the encoded message. An outgoing message is encoded on first use; an incoming one holds
	 * the payloads joined by assemble.
	 */
	public byte[] getData() {
		if (data == null) {
			data = (direction == DIRECTION_IN) ? new byte[0] : encodeMessage();
		}
		return data;
	}

	/**
	 * Gets the number of bytes of the message already handed out by readBlock.
	 */
	public int getSendOffset() {
		return sendOffset;
	}

	public long getRemainingBytes() {
		return getData().length - sendOffset;
	}

	/**
	 * Copies the next bytes of the message into block, at most blockSize and at most the bytes
	 * remaining, and moves past them.
	 */
	public void readBlock(byte[] block, int blockSize) {
		byte[] bytes = getData();
		int count = Math.min(Math.min(blockSize, block.length), bytes.length - sendOffset);
		if (count <= 0) {
			return;
		}
		System.arraycopy(bytes, sendOffset, block, 0, count);
		sendOffset += count;
	}

	/**
	 * Joins the payloads of the received transfers and decodes the message sections. An aborted
	 * delivery carries no message.
	 */
	public void assemble() {
		PacketBuffer joined = new PacketBuffer();
		if (!aborted) {
			for (int i = 0; i < frames.size(); i++) {
				byte[] payload = ((Frame) frames.get(i)).getPayload();
				if (payload != null) {
					joined.writeBytes(payload);
				}
			}
		}
		data = joined.toByteArray();

		messageId = "";
		contentType = "";
		contentEncoding = "";
		valueType = MVT_BINARY;
		value = null;

		PacketBuffer reader = new PacketBuffer(data);
		PacketBuffer body = null;
		while (reader.getRemaining() > 0) {
			AmqpValue section = new AmqpValue();
			section.decode(reader);
			long descriptor = section.getParentId();

			if (descriptor == SECTION_PROPERTIES) {
				messageId = idText(section.getElement(0));
				contentType = section.getSymbolOr(section.getElement(6), "");
				contentEncoding = section.getSymbolOr(section.getElement(7), "");
			} else if (descriptor == SECTION_DATA) {
				// Several data sections make up one binary body.
				if (body == null) {
					body = new PacketBuffer();
				}
				body.writeBytes(section.asBinary());
			} else if (descriptor == SECTION_SEQUENCE || descriptor == SECTION_VALUE) {
				value = section.copy();
				value.setParent(null);
				valueType = (descriptor == SECTION_SEQUENCE) ? MVT_LIST : valueTypeOf(value);
			}
		}

		if (body != null) {
			value = AmqpValue.ofBinary(body.toByteArray());
			valueType = MVT_BINARY;
		}
	}

	/**
	 * Copies the message and its send options from another delivery; the session, link, frames and
	 * state stay this delivery's own.
	 */
	public void copyFrom(AmqpDelivery other) {
		messageId = other.messageId;
		contentType = other.contentType;
		contentEncoding = other.contentEncoding;
		valueType = other.valueType;
		value = (other.value == null) ? null : other.value.copy();
		preSettled = other.preSettled;
		owner = other.owner;
		data = null;
		sendOffset = 0;
	}

	/**
	 * Clears the message, the frames and the state.
	 */
	public void reset() {
		deliveryId = -1L;
		messageId = "";
		contentType = "";
		contentEncoding = "";
		valueType = MVT_BINARY;
		value = null;
		session = null;
		link = null;
		owner = null;
		direction = 0;
		state = 0;
		settled = false;
		preSettled = false;
		aborted = false;
		frames.clear();
		data = null;
		sendOffset = 0;
	}

	/**
	 * Encodes the message: a properties section when it has a message id, content type or content
	 * encoding, then the body as a data section (binary) or a value section (any other type).
	 */
	private byte[] encodeMessage() {
		PacketBuffer writer = new PacketBuffer();

		if (!TextCodec.isEmpty(messageId) || !TextCodec.isEmpty(contentType) || !TextCodec.isEmpty(contentEncoding)) {
			AmqpValue properties = new AmqpValue();
			properties.setParent(AmqpValue.ofULong(SECTION_PROPERTIES));
			properties.setType(192);
			properties.setElement(TextCodec.isEmpty(messageId) ? AmqpValue.nullValue() : AmqpValue.ofString(messageId), 0);
			if (!TextCodec.isEmpty(contentType) || !TextCodec.isEmpty(contentEncoding)) {
				properties.setElement(TextCodec.isEmpty(contentType) ? AmqpValue.nullValue() : AmqpValue.ofSymbol(contentType), 6);
				properties.setElement(TextCodec.isEmpty(contentEncoding) ? AmqpValue.nullValue() : AmqpValue.ofSymbol(contentEncoding), 7);
			}
			writer.writeBytes(properties.encodeValue());
		}

		AmqpValue section;
		if (value == null || valueType == MVT_BINARY) {
			section = AmqpValue.ofBinary(value == null ? new byte[0] : value.asBinary());
			section.setParent(AmqpValue.ofULong(SECTION_DATA));
		} else {
			section = value.copy();
			section.setParent(AmqpValue.ofULong(SECTION_VALUE));
		}
		writer.writeBytes(section.encodeValue());

		return writer.toByteArray();
	}

	/**
	 * Gives a message id as text, whatever type it was sent as.
	 */
	private static String idText(AmqpValue id) {
		if (id == null || id.isNull()) {
			return "";
		}
		switch (id.getType()) {
		case 161:
		case 177:
			return id.asString();
		case 163:
		case 179:
			return id.asSymbol();
		case 152:
			return id.asUuid();
		case 160:
		case 176:
			return TextCodec.bytesToBase8Text(id.asBinary());
		default:
			return String.valueOf(id.asULong());
		}
	}

	/**
	 * Maps the type code of a body value to the message value type: null 0, boolean 1, ubyte 2,
	 * ushort 3, uint 4, ulong 5, byte 6, short 7, int 8, long 9, float 10, double 11, decimal 12,
	 * char 13, timestamp 14, uuid 15, binary 16, string 17, symbol 18, list 19, map 20, array 21.
	 */
	private static int valueTypeOf(AmqpValue v) {
		switch (v.getType()) {
		case 64:
			return 0;
		case 65:
		case 66:
		case 86:
			return 1;
		case 80:
			return 2;
		case 96:
			return 3;
		case 67:
		case 82:
		case 112:
			return 4;
		case 68:
		case 83:
		case 128:
			return 5;
		case 81:
			return 6;
		case 97:
			return 7;
		case 84:
		case 113:
			return 8;
		case 85:
		case 129:
			return 9;
		case 114:
			return 10;
		case 130:
			return 11;
		case 116:
		case 132:
		case 148:
			return 12;
		case 115:
			return 13;
		case 131:
			return 14;
		case 152:
			return 15;
		case 160:
		case 176:
			return MVT_BINARY;
		case 161:
		case 177:
			return 17;
		case 163:
		case 179:
			return 18;
		case 69:
		case 192:
		case 208:
			return MVT_LIST;
		case 193:
		case 209:
			return 20;
		default:
			return 21;
		}
	}

	private static final int DIRECTION_IN = 2;
	private static final int STATE_SETTLED = 2;
	private static final int MVT_BINARY = 16;
	private static final int MVT_LIST = 19;

	private static final long TRANSFER = 20L;
	private static final long SECTION_PROPERTIES = 115L;
	private static final long SECTION_DATA = 117L;
	private static final long SECTION_SEQUENCE = 118L;
	private static final long SECTION_VALUE = 119L;
}
