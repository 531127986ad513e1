/*
 * Holds one value of a binary type-coded encoding, either a scalar with raw body bytes or a list,
 * map or array of child values, plus an optional descriptor value kept in parent. decode reads a
 * header (optional descriptor, then a one- or two-byte type code) and then a body whose layout
 * follows the code's high nibble. encodeValue reverses this. The of* factories choose the most
 * compact code for a value, and the as* accessors check the code before reading the bytes. toJson
 * and parseJson map the same tree to and from JSON objects with type, value and descriptor
 * properties.
 */
package WelveVex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.Vector;

public class AmqpValue {

	/**
	 * Descriptor value written before this value's own type code. It is null when there is none.
	 * Array items share the header's descriptor object rather than copies of it.
	 */
	private AmqpValue parent = null;
	/**
	 * Type code: one byte, or two bytes (first byte shifted left 8 plus the second) when the first
	 * byte's low nibble is 0xf. -1 means unset.
	 */
	private int type = -1;
	/**
	 * Body bytes with no length prefix. encodeScalar adds the prefix for variable-width codes. It
	 * is null for zero-width codes such as null, true, false and the zero forms.
	 */
	private byte[] data = null;
	/**
	 * Child values of a list, map or array, in order. setElement can leave null slots, which
	 * encodeList writes as a null byte.
	 */
	private Vector elements = null;

	public AmqpValue() {
		// nothing
	}

	public AmqpValue(int type, byte[] data) {
		this.parent = null;
		this.type = type;
		this.data = data;
		this.elements = null;

	}

	/**
	 * The high nibble of the first type byte picks the body layout. For a two-byte code 0xAF01
	 * (44801), (0xAF01 & 0xf000) >> 8 gives 0xA0 = 160, the same family as the one-byte code 0xAF
	 * would give.
	 */
	public int getTypeFamily() {
		if (type > 255) {
			return (type & 0xf000) >> 8;
		} else {
			return type & 0xf0;
		}
	}

	public boolean isArray() {
		if (getTypeFamily() == 224 || getTypeFamily() == 240) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Map codes 193 and 209 fall in families 192 and 208, so maps also pass this test and are
	 * decoded and encoded as lists.
	 */
	public boolean isList() {
		if (getTypeFamily() == 192 || getTypeFamily() == 208) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMap() {
		if (type == 193 || type == 209) {
			return true;
		} else {
			return false;
		}
	}

	public int getElementCount() {
		return ((this.elements == null) ? 0 : this.elements.size());
	}

	public int getType() {
		return this.type;
	}

	public byte[] getData() {
		return this.data;
	}

	public AmqpValue getParent() {
		return this.parent;
	}

	public AmqpValue getElement(int i) {
		if (this.elements != null) {
			if (i < this.elements.size()) {
				return (AmqpValue) this.elements.get(i);
			}
		}
		return null;
	}

	/**
	 * True only when the slot exists and holds a value whose type is not null (64).
	 */
	public boolean hasElement(int i) {
		return (getElement(i) != null) ? !getElement(i).isNull() : false;
	}

	/**
	 * Measures by fully encoding the value. For lists and arrays, encoding also rewrites type to
	 * the small or large code that fits.
	 */
	public long getEncodedLength() {
		return encodeValue().length;
	}

	public void reset() {
		this.parent = null;
		this.type = -1;
		this.data = null;
		this.elements = null;

	}

	/**
	 * Pads with null slots up to index i. For example, setElement(v, 3) on an empty value gives
	 * [null, null, null, v].
	 */
	public void setElement(AmqpValue value, int i) {
		if (this.elements == null) {
			this.elements = new Vector();
		}
		while (this.elements.size() <= i) {
			this.elements.add(null);
		}
		this.elements.setElementAt(value, i);
	}

	public void setParent(AmqpValue value) {
		this.parent = value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isNull() {
		return this.type == 64;
	}

	/**
	 * Codes 65 and 66 carry the boolean in the code itself. Code 86 stores it as one byte, where 1
	 * means true; this is the form arrayItem produces for array items.
	 */
	public boolean asBoolean() {
		if (this.type == 65) {
			return true;
		}
		if (this.type == 66) {
			return false;
		}
		if (this.type == 86) {
			return this.data[0] == 1;
		}
		throw new SqlException(604, "Cannot convert to boolean.");
	}

	public int asUByte() {
		if (this.type == 80) {
			return this.data[0] & 0xff;
		}
		throw new SqlException(604, "Cannot convert to ubyte.");
	}

	public int asUShort() {
		if (this.type == 96) {
			return TextCodec.readIntBigEndian(this.data, 0, 2) & 0xffff;
		}
		throw new SqlException(604, "Cannot convert to ushort.");
	}

	/**
	 * Three encodings of the same unsigned range: 67 is zero with no body, 82 is one unsigned
	 * byte, and 112 is four bytes masked to an unsigned long.
	 */
	public long asUInt() {
		if (this.type == 67) {
			return 0;
		}
		if (this.type == 82) {
			return this.data[0] & 0xff;
		}
		if (this.type == 112) {
			return TextCodec.readIntBigEndian(this.data, 0, 4) & 0xffffffffL;
		}
		throw new SqlException(604, "Cannot convert to uint.");
	}

	/**
	 * Code 128 is read as a signed 64-bit long, so values at or above 2^63 come back negative.
	 */
	public long asULong() {
		if (this.type == 68) {
			return 0;
		}
		if (this.type == 83) {
			return this.data[0] & 0xff;
		} else if (this.type == 128) {
			return TextCodec.readLongBigEndian(this.data, 0, 8);
		} else {
			throw new SqlException(604, "Cannot converter to ulong.");
		}
	}

	public byte asByte() {
		if (this.type == 81) {
			return this.data[0];
		}
		throw new SqlException(604, "Cannot convert to byte.");
	}

	public short asShort() {
		if (this.type == 97) {
			return (short) TextCodec.readIntBigEndian(this.data, 0, 2);
		}
		throw new SqlException(604, "Cannot convert to short.");
	}

	/**
	 * Code 84 keeps the byte's sign, so a stored 0xFF reads as -1. Code 113 reads four bytes.
	 */
	public int asInt() {

		if (this.type == 84) {
			return this.data[0];
		}
		if (this.type == 113) {
			return TextCodec.readIntBigEndian(this.data, 0, 4);
		}
		throw new SqlException(604, "Cannot convert to int.");
	}

	public long asLong() {

		if (this.type == 85) {
			return this.data[0];
		}
		if (this.type == 129) {
			return TextCodec.readLongBigEndian(this.data, 0, 8);
		}
		throw new SqlException(604, "Cannot convert to long.");
	}

	public float asFloat() {
		if (this.type == 114) {
			return bytesToFloat(this.data);
		}
		throw new SqlException(604, "Cannot convert to float.");
	}

	public double asDouble() {
		if (this.type == 130) {
			return bytesToDouble(this.data);
		}
		throw new SqlException(604, "Cannot convert to double.");
	}

	/**
	 * Both the byte length and the code must match one of the three decimal widths. The stored
	 * array is returned as it is, not copied.
	 */
	public byte[] asDecimal() {
		if (this.data.length == 4 || this.data.length == 8 || this.data.length == 16) {
			if (this.type == 116 || this.type == 132 || this.type == 148) {
				return this.data;
			}
		}
		throw new SqlException(604, "Cannot convert to decimal.");
	}

	public char asChar() {
		if (this.type == 115) {
			return bytesToChar(this.data);
		}
		throw new SqlException(604, "Cannot convert to char.");
	}

	public String asUuid() {
		if (this.type == 152) {
			return TextCodec.bytesToBase8Text(this.data);
		}
		throw new SqlException(604, "Cannot convert to UUID.");
	}

	public byte[] asBinary() {
		if (this.type == 160 || this.type == 176) {
			return this.data;
		}
		throw new SqlException(604, "Cannot convert to binary.");
	}

	public String asString() {
		if (this.type == 161 || this.type == 177) {
			return TextCodec.bytesToStringTrimNul(this.data);
		}
		throw new SqlException(604, "Cannot convert to string.");
	}

	public String asSymbol() {
		if (this.type == 163 || this.type == 179) {
			return TextCodec.bytesToStringTrimNul(this.data);
		}
		throw new SqlException(604, "Cannot convert to symbol.");
	}

	/**
	 * A null value gives null. A single non-array value gives a one-element array. Otherwise each
	 * element must be a symbol, or asSymbol throws.
	 */
	public String[] asStringArray() {
		if (this.isNull()) {
			return null;
		}
		if (!this.isArray()) {
			return new String[] { asSymbol() };
		}
		String[] v = new String[this.getElementCount()];
		for (int i = 0; i < this.getElementCount(); i++) {
			v[i] = this.getElement(i).asSymbol();
		}
		return v;
	}

	/**
	 * Reads alternating key and value elements. Keys must be symbols and values strings here,
	 * while asStringMap expects symbols for both. An odd element count, or a value outside the
	 * list family, fails with 604.
	 */
	public Hashtable asMap() {
		if (this.isNull()) {
			return null;
		}
		if (!this.isList() || this.getElementCount() % 2 != 0) {
			throw new SqlException(604, "Parse Map Failed.");
		}
		Hashtable ret = new Hashtable();
		for (int i = 0; i < this.getElementCount(); i = i + 2) {
			CoreUtils.mapPut(ret, this.getElement(i).asSymbol(), this.getElement(i + 1).asString());
		}
		return ret;

	}

	public Hashtable asStringMap() {
		if (this.isNull()) {
			return null;
		}
		if (!this.isList() || this.getElementCount() % 2 != 0) {
			throw new SqlException(604, "Parse Map Failed.");
		}

		Hashtable ret = new Hashtable();
		for (int i = 0; i < this.getElementCount(); i = i + 2) {
			CoreUtils.mapPut(ret, this.getElement(i).asSymbol(), this.getElement(i + 1).asSymbol());
		}
		return ret;
	}

	public long asTimestamp() {
		if (this.type == 131) {
			return TextCodec.readLongBigEndian(this.data, 0, 8);
		}
		throw new SqlException(604, "Cannot convert to timestamp.");
	}

	/**
	 * Reads the descriptor as an unsigned long and returns 0 when there is none. A descriptor of
	 * any other type makes asULong throw.
	 */
	public long getParentId() {
		if (this.parent != null) {
			return this.parent.asULong();
		}
		return 0;
	}

	public static AmqpValue nullValue() {
		return new AmqpValue(64, null);
	}

	public static AmqpValue ofBoolean(boolean value) {
		return new AmqpValue(value ? 65 : 66, null);
	}

	public static AmqpValue ofUByte(int value) {
		return new AmqpValue(80, new byte[] { (byte) (value & 0xff) });
	}

	public static AmqpValue ofUShort(int value) {
		return new AmqpValue(96, toBytes(value & 0xffff, 2));
	}

	/**
	 * 0 uses the bodyless code 67. Values 1 to 255 take one byte (code 82), for example 200
	 * becomes {0xC8}. Anything else takes four bytes (code 112).
	 */
	public static AmqpValue ofUInt(long value) {
		if (value == 0) {
			return new AmqpValue(67, null);
		}
		if (value <= 255 && value > 0) {
			return new AmqpValue(82, new byte[] { (byte) (value & 0xff) });
		} else {
			return new AmqpValue(112, toBytes(value & 0xffffffff, 4));
		}
	}

	public static AmqpValue ofULong(long value) {
		if (value == 0) {
			return new AmqpValue(68, null);
		}
		if (value <= 255 && value > 0) {
			return new AmqpValue(83, new byte[] { (byte) (value & 0xff) });
		} else {
			return new AmqpValue(128, toBytes(value, 8));
		}

	}

	public static AmqpValue ofByte(byte value) {
		return new AmqpValue(81, new byte[] { value });
	}

	public static AmqpValue ofShort(short value) {
		return new AmqpValue(97, toBytes(value, 2));
	}

	/**
	 * Values from -126 to 127 take the one-byte code 84, for example 100 becomes {100}. Other
	 * values, including -127 and -128, take four bytes under code 113.
	 */
	public static AmqpValue ofInt(int value) {
		if (value > -127 && value < 128) {
			return new AmqpValue(84, new byte[] { (byte) value });
		}
		return new AmqpValue(113, toBytes(value, 4));
	}

	public static AmqpValue ofLong(long value) {
		if (value > -127 && value < 128) {
			return new AmqpValue(85, new byte[] { (byte) value });
		}
		return new AmqpValue(129, toBytes(value, 8));
	}

	public static AmqpValue ofFloat(float value) {
		return new AmqpValue(114, floatToBytes(value));
	}

	public static AmqpValue ofDouble(double value) {
		return new AmqpValue(130, doubleToBytes(value));
	}

	/**
	 * Only widths of 4, 8 or 16 bytes map to a code. Any other length returns null instead of
	 * throwing.
	 */
	public static AmqpValue ofDecimal(byte[] value) {
		if (value.length == 4) {
			return new AmqpValue(116, value);
		}
		if (value.length == 8) {
			return new AmqpValue(132, value);
		}
		if (value.length == 16) {
			return new AmqpValue(148, value);
		}
		return null;
	}

	public static AmqpValue ofChar(char value) {
		return new AmqpValue(115, charToBytes(value));
	}

	public static AmqpValue ofTimestamp(long value) {
		return new AmqpValue(131, toBytes(value, 8));
	}

	/**
	 * Dashes are removed before the remaining text is converted to bytes, so hyphenated and plain
	 * forms give the same data.
	 */
	public static AmqpValue ofUuid(String value) {
		TextBuffer sb = new TextBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) != '-') {
				sb.append(value.charAt(i) + "");
			}
		}
		return new AmqpValue(152, TextCodec.stringToBase8Bytes(sb.getText()));
	}

	public static AmqpValue ofBinary(byte[] value) {
		// The 255 threshold picks between the one-byte length prefix (160) and the four-byte one
		// (176) that encodeScalar writes later.
		if (value.length < 255) {
			return new AmqpValue(160, value);
		}
		return new AmqpValue(176, value);
	}

	/**
	 * The threshold is tested on the UTF-8 byte count, not the character count, because that count
	 * is what goes into the length prefix.
	 */
	public static AmqpValue ofString(String value) {
		byte[] bytes = TextCodec.stringToUtf8Bytes(value);
		if (bytes.length < 255) {
			return new AmqpValue(161, bytes);
		}
		return new AmqpValue(177, bytes);
	}

	/**
	 * Unlike ofString, the threshold is tested on the character count of value.
	 */
	public static AmqpValue ofSymbol(String value) {
		if (value.length() < 255) {
			return new AmqpValue(163, TextCodec.stringToLatin1Bytes(value));
		}
		return new AmqpValue(179, TextCodec.stringToLatin1Bytes(value));
	}

	/**
	 * These helpers read only their argument, never this instance. A missing argument, or one of
	 * the null type 64, yields the default; otherwise the matching as* conversion runs and may
	 * throw on a type mismatch.
	 */
	public String getStringOr(AmqpValue value, String defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asString();
	}

	public long getULongOr(AmqpValue value, long defaultValue) {
		// The conversion used is asUInt, so the argument must hold one of codes 67, 82 or 112.
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asUInt();
	}

	public int getUShortOr(AmqpValue value, int defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asUShort();
	}

	public String[] getStringArrayOr(AmqpValue value) {
		return ((value == null) || (value.getType() == 64)) ? null : value.asStringArray();
	}

	public Hashtable getMapOr(AmqpValue value) {
		return ((value == null) || (value.getType() == 64)) ? null : value.asMap();
	}

	public Hashtable getStringMapOr(AmqpValue value) {
		return ((value == null) || (value.getType() == 64)) ? null : value.asStringMap();
	}

	public boolean getBooleanOr(AmqpValue value, boolean defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asBoolean();
	}

	public int getUByteOr(AmqpValue value) {
		return ((value == null) || (value.getType() == 64)) ? 0 : value.asUByte();
	}

	public long getULongOrDefault(AmqpValue value, long defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asULong();
	}

	public byte[] getBinaryOr(AmqpValue value) {
		return ((value == null) || (value.getType() == 64)) ? null : value.asBinary();
	}

	public String getSymbolOr(AmqpValue value, String defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asSymbol();
	}

	public long getTimestampOr(AmqpValue value, long defaultValue) {
		return ((value == null) || (value.getType() == 64)) ? defaultValue : value.asTimestamp();
	}

	/**
	 * Copies the parent and the elements recursively, keeping null slots as null, while the data
	 * array itself is shared. A parent when the source has none, and elements beyond the source's
	 * count, keep their old values; copy() avoids this by calling it on a new instance.
	 */
	public void copyFrom(AmqpValue value) {
		setData(value.getData());
		setType(value.getType());
		if (value.getParent() != null) {
			this.setParent(new AmqpValue());
			this.getParent().copyFrom(value.getParent());
		}
		for (int i = 0; i < value.getElementCount(); i++) {
			AmqpValue element = new AmqpValue();
			if (value.getElement(i) == null) {
				element = null;
			} else {
				element.copyFrom(value.getElement(i));
			}
			this.setElement(element, i);
		}
	}

	/**
	 * The body is encoded before the header on purpose: encodeList and encodeArray may switch type
	 * between its small and large codes, and the header must carry the updated code.
	 */
	public byte[] encodeValue() {
		PacketBuffer bufferWriter = new PacketBuffer();
		byte[] data = encodeBody();
		bufferWriter.writeBytes(encodeHeader());
		if (data != null) {
			bufferWriter.writeBytes(data);
		}

		return bufferWriter.toByteArray();
	}

	private String typeName(boolean omitValueType) {
		// null, booleans and strings can be written as plain JSON values
		if (omitValueType && (type == 64 || type == 86 || type == 66 || type == 65
				|| type == 177 || type == 161)) {
			return "";
		}

		// Several codes share one name, so parseJson later picks the compact code again from the
		// value rather than restoring the exact one. For example, "uint" with value 5 comes back
		// as code 82.
		switch (type) {
		case 116:
		case 132:
		case 148:
			return "decimal";
		case 80:
			return "ubyte";
		case 112:
		case 82:
		case 67:
			return "uint";
		case 96:
			return "ushort";
		case 68:
		case 83:
		case 128:
			return "ulong";
		case 81:
			return "byte";
		case 113:
		case 84:
			return "int";
		case 97:
			return "short";
		case 129:
		case 85:
			return "long";
		case 163:
		case 179:
			return "symbol";
		case 131:
			return "timestamp";
		case 152:
			return "uuid";
		case 160:
		case 176:
			return "binary";
		case 161:
		case 177:
			return "string";
		case 64:
			return "null";
		case 65:
		case 66:
		case 86:
			return "boolean";
		case 115:
			return "char";
		case 114:
			return "float";
		case 130:
			return "double";
		case 69:
		case 192:
		case 208:
			return "list";
		case 224:
		case 240:
			return "array";
		case 193:
		case 209:
			return "map";
		default:
			break;
		}
		return "";

	}

	/**
	 * Returns the value as text and stores in vtype[0] the kind code that writeJson passes to the
	 * writer: 4 for booleans, 3 for numbers and timestamps, 2 for text-like values, 5 for null and
	 * 1 for containers.
	 */
	private String toText(boolean omitValueType, int[] vtype) {
		switch (type) {
		case 86:
		case 65:
		case 66:
			vtype[0] = 4;
			return asBoolean() + "";

		case 80:
			vtype[0] = 3;
			return asUByte() + "";
		case 112:
		case 82:
		case 67:

			vtype[0] = 3;
			return asUInt() + "";
		case 96:
			vtype[0] = 3;
			return asUShort() + "";
		case 128:
		case 83:
		case 68:
			vtype[0] = 3;
			return asULong() + "";
		case 81:
			vtype[0] = 3;
			return asByte() + "";
		case 113:
		case 84:
			vtype[0] = 3;
			return asInt() + "";
		case 97:
			vtype[0] = 3;
			return asShort() + "";
		case 129:
		case 85:
			vtype[0] = 3;
			return asLong() + "";
		case 161:
		case 177:
			vtype[0] = 2;
			return asString();

		case 163:
		case 179:
			vtype[0] = 2;
			return asSymbol();

		case 160:

		case 176:

			vtype[0] = 2;
			return TextCodec.bytesToBase8Text(asBinary());

		case 152:
			vtype[0] = 2;
			return asUuid();

		case 131:
			vtype[0] = 3;
			return asTimestamp() + "";

		case 114:
			vtype[0] = 3;
			return asFloat() + "";

		case 130:
			vtype[0] = 3;
			return asDouble() + "";

		case 115:
			vtype[0] = 2;
			return asChar() + "";
		case 116:
		case 132:
		case 148:

			vtype[0] = 2;
			return TextCodec.bytesToBase8Text(asDecimal());
		case 64:
			vtype[0] = 5;
			return "null";
		case 69:
		case 192:
		case 193:
		case 208:
		case 209:
		case 224:
		// Containers become a JSON array. Each element is written as its own toJson text, so
		// nested values keep their type and descriptor wrappers, and null slots are written with
		// kind 5.
		case 240: {
			vtype[0] = 1;
			JsonStreamWriter jv = new JsonStreamWriter(null, new Object());
			jv.writeStartArray();
			for (int i = 0; i < this.getElementCount(); i++) {
				if (this.getElement(i) == null) {
					jv.writeValue(null, 5);
				} else {
					jv.writeString(this.getElement(i).toJson(omitValueType));
				}
			}
			jv.writeEndArray();
			return jv.getOutput();
		}
		default:
			break;
		}

		return "";
	}

	/**
	 * Without a descriptor, a typed value is wrapped in its own object holding type and value
	 * properties. With a descriptor, toJson has already opened the enclosing object, so only
	 * properties are written here.
	 */
	private void writeJson(JsonStreamWriter jsonWriter, boolean omitValueType) {
		String jsonType = typeName(omitValueType);
		int[] jvType = new int[1];
		String jsonValue = toText(omitValueType, jvType);

		if (this.parent == null && !TextCodec.isNullOrEmpty(jsonType)) {
			jsonWriter.writeStartObject();
		}

		// An empty name occurs only when omitValueType suppresses it (null, booleans, strings) or
		// for an unknown code. At the top level the bare JSON value is written alone.
		if (TextCodec.isNullOrEmpty(jsonType)) {
			if (this.parent == null) {
				jsonWriter.writeValue(jsonValue, jvType[0]);
				return;
			} else {
				jsonWriter.writePropertyValue("value", jsonValue, jvType[0]);
			}
		} else {
			jsonWriter.writePropertyValue("type", jsonType, 2);
			jsonWriter.writePropertyValue("value", jsonValue, jvType[0]);
		}
		if (this.parent == null && !TextCodec.isNullOrEmpty(jsonType)) {
			jsonWriter.writeEndObject();

		}

	}

	/**
	 * A value with a descriptor becomes an object whose descriptor property holds the parent's
	 * JSON, written with kind 6, followed by this value's type and value properties.
	 */
	public String toJson(boolean omitValueType) {
		JsonStreamWriter writer = new JsonStreamWriter(null, new Object());
		if (this.parent == null) {
			writeJson(writer, omitValueType);
		}

		if (this.parent != null) {
			writer.writeStartObject();
			writer.writeName2("descriptor");
			writer.writeValue(this.parent.toJson(omitValueType), 6);
			writeJson(writer, omitValueType);
			writer.writeEndObject();
		}
		return writer.getOutput();
	}

	/**
	 * Builds a DOM from the input and reads the paths /json/type, /json/value and
	 * /json/descriptor. Exactly one of the two branches below runs, because both test the same
	 * descriptor path on an unchanged DOM.
	 */
	public void parseJson(String input) {
		JsonStreamWriter jsonVariant = new JsonStreamWriter(null, new Object());
		jsonVariant.config("ShowXTextForComplexElement=true");

		jsonVariant.setBuildDom(true);
		jsonVariant.setCurrentName(input);
		jsonVariant.readInput();
		if (!this.hasDescriptor(jsonVariant)) {
			this.readJsonValue(jsonVariant);
		}

		if (this.hasDescriptor(jsonVariant)) {

			// The descriptor's raw JSON text is parsed recursively into a new parent before this
			// value's own type and value are read from the same DOM.
			this.parent = new AmqpValue();
			this.parent.parseJson(this.readJsonString(jsonVariant, "/json/descriptor"));
			this.readJsonValue(jsonVariant);
		}
	}

	private void readJsonValue(JsonStreamWriter jsonVariant) {
		// Handles three input shapes: an object with a type property, an object with only a value
		// property (untyped null, boolean or string), and a bare JSON value at the root.
		if (jsonVariant.isValidName("/json/type")) {
			jsonVariant.setRootName("/json/type");
			String jsonType = this.unescapeJson(jsonVariant.getErrorText());
			jsonVariant.setRootName("/json/value");

			// Child paths are one-based, so element i is read from /json/value/[i+1], and each
			// child is parsed as a complete JSON value of its own.
			if (jsonType.equals("list") || jsonType.equals("map") || jsonType.equals("array")) {
				Vector list = jsonVariant.getNameStack();
				for (int i = 0; i < list.size(); i++) {
					AmqpValue e = new AmqpValue();
					e.parseJson(this.readJsonString(jsonVariant, "/json/value/[" + (i + 1) + "]"));
					this.setElement(e, i);
				}
				// Containers with fewer than 255 elements and an encoding under 255 bytes get the
				// small code (192, 193 or 224), and all others get the large code.
				boolean isSmall = this.getElementCount() < 255 && this.getEncodedLength() < 255;
				if (jsonType.equals("list")) {
					this.type = isSmall ? 192 : 208;
				}

				if (jsonType.equals("map")) {
					this.type = isSmall ? 193 : 209;
				}
				if (jsonType.equals("array")) {
					this.type = isSmall ? 224 : 240;
				}
			} else {
				String jsonValue = this.unescapeJson(jsonVariant.getErrorText());
				// ubyte and byte are masked to 8 bits, ushort and short to 16 bits. For example,
				// "300" as ubyte stores 300 & 0xff = 44.
				if ("ubyte".equals(jsonType)) {
					this.type = 80;
					this.data = new byte[] { (byte) (TextCodec.parseInteger(jsonValue) & 0xff) };
				} else if ("byte".equals(jsonType)) {
					this.type = 81;
					this.data = new byte[] { (byte) (TextCodec.parseInteger(jsonValue) & 0xff) };
				} else if ("ushort".equals(jsonType)) {
					this.type = 96;
					this.data = AmqpValue.toBytes(TextCodec.parseInteger(jsonValue) & 0xffff, 2);

				} else if ("short".equals(jsonType)) {
					this.type = 97;
					this.data = AmqpValue.toBytes(TextCodec.parseInteger(jsonValue) & 0xffff, 2);
				} else if ("uint".equals(jsonType)) {
					// The integer kinds go through the factories so the compact code is chosen.
					// copyFrom leaves a parent that was already set from a descriptor in place,
					// because the factory values have no parent.
					this.copyFrom(AmqpValue.ofUInt(Long.parseLong(jsonValue)));

				} else if ("int".equals(jsonType)) {
					// The long is cast to int, so text outside the int range keeps only its low 32
					// bits.
					this.copyFrom(AmqpValue.ofInt((int) Long.parseLong(jsonValue)));

				} else if ("ulong".equals(jsonType)) {
					this.copyFrom(AmqpValue.ofULong(Long.parseLong(jsonValue)));

				} else if ("long".equals(jsonType)) {
					this.copyFrom(AmqpValue.ofLong(Long.parseLong(jsonValue)));

				} else if ("timestamp".equals(jsonType)) {
					long ts = Long.parseLong(jsonValue);
					this.type = 131;
					this.data = AmqpValue.toBytes(ts, 8);
				} else if ("binary".equals(jsonType)) {
					this.data = TextCodec.stringToBase8Bytes(jsonValue);
					this.type = this.data.length < 255 ? 160 : 176;
				} else if ("symbol".equals(jsonType)) {
					this.data = TextCodec.stringToLatin1Bytes(jsonValue);
					this.type = this.data.length < 255 ? 163 : 179;
				} else if ("null".equals(jsonType)) {
					this.data = null;
					this.type = 64;
				} else if ("boolean".equals(jsonType)) {
					this.data = null;
					this.type = jsonValue.equals("true") ? 65 : 66;
				} else if ("string".equals(jsonType)) {
					this.data = TextCodec.stringToUtf8Bytes(jsonValue);
					this.type = this.data.length < 255 ? 161 : 177;
				} else if ("float".equals(jsonType)) {
					this.data = AmqpValue.floatToBytes(Float.parseFloat(jsonValue));
					this.type = 114;
				} else if ("double".equals(jsonType)) {
					this.data = AmqpValue.doubleToBytes(Double.parseDouble(jsonValue));
					this.type = 130;
				} else if ("decimal".equals(jsonType)) {
					// Only 4, 8 or 16 decoded bytes set a decimal code. Any other length stores
					// the bytes but leaves type unchanged.
					this.data = TextCodec.stringToBase8Bytes(jsonValue);
					if (this.data.length == 4) {
						this.type = 116;
					} else if (this.data.length == 8) {
						this.type = 132;
					} else if (this.data.length == 16) {
						this.type = 148;
					}
				} else if ("char".equals(jsonType)) {
					// Only the first character of the text is kept.
					this.data = AmqpValue.charToBytes(jsonValue.charAt(0));
					this.type = 115;
				} else if ("uuid".equals(jsonType)) {
					this.data = TextCodec.stringToBase8Bytes(jsonValue);
					this.type = 152;
				} else {
					throw new SqlException(202, "Unsupported json type.");
				}
			}
		} else if (jsonVariant.isValidName("/json/value")) {
			jsonVariant.setRootName("/json/value");
			int pos = jsonVariant.getPosition();
			if (pos == 5) {
				this.type = 64;
			} else if (pos == 4) {
				this.type = jsonVariant.getErrorText().equals("true") ? 65 : 66;
			} else if (pos == 2) {
				this.data = TextCodec.stringToUtf8Bytes(this.unescapeJson(jsonVariant.getErrorText()));
				this.type = this.data.length < 255 ? 161 : 177;
			} else {
				throw new SqlException(202, "Unsupported json type.");
			}
		} else {
			jsonVariant.setRootName("/");
			int pos = jsonVariant.getPosition();
			if (pos == 5) {
				this.type = 64;
			} else if (pos == 4) {
				this.type = jsonVariant.getErrorText().equals("true") ? 65 : 66;
			} else if (pos == 2) {
				this.data = TextCodec.stringToUtf8Bytes(this.unescapeJson(jsonVariant.getErrorText()));
				this.type = this.data.length < 255 ? 161 : 177;
			} else {
				throw new SqlException(202, "Unsupported json type.");
			}
		}
	}

	private boolean hasDescriptor(JsonStreamWriter jsonVariant) {
		return jsonVariant.isValidName("/json/descriptor");
	}

	private String readJsonString(JsonStreamWriter jsonVariant, String field) {
		jsonVariant.setRootName(field);
		return jsonVariant.getErrorText();

	}

	/**
	 * Text wrapped in double quotes is unquoted and its backslash escapes are decoded. Any other
	 * text, including an empty string, is returned unchanged.
	 */
	private String unescapeJson(String text) {
		int start = 0;
		int end = text.length();
		// Requiring quotes at both ends keeps numbers and literals such as true from being
		// altered.
		if (start < end && text.charAt(start) == '"' && text.charAt(end - 1) == '"') {
			start++;
			end--;
			if (end - start < 1) {
				return "";
			}
			int posBs = text.indexOf('\\', start);
			if (posBs < 0) {
				return TextCodec.substringRange(text, start, end);
			}

			StringBuffer sb = new StringBuffer();
			while (posBs >= 0) {
				if (start < posBs) {
					sb.append(TextCodec.substringRange(text, start, posBs));
				}
				// posBs moves to the character after the backslash, and start marks where plain
				// copying resumes after that escape.
				posBs++;
				start = posBs + 1;
				// A backslash just before the closing quote has nothing to escape, so it is kept
				// as a literal backslash.
				if (posBs >= end) {
					sb.append('\\');
					break;
				}
				char c = text.charAt(posBs);
				switch (c) {
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u': {
					if (posBs + 4 < end) {
						byte[] bb = new byte[2];
						bb[0] = (byte) (Integer.parseInt(TextCodec.substringRange(text, posBs + 1, posBs + 3), 16)
								& 0xFF);
						bb[1] = (byte) (Integer.parseInt(TextCodec.substringRange(text, posBs + 3, posBs + 5), 16)
								& 0xFF);
						sb.append((char) (((bb[0] & 0xFF) << 8) | (bb[1] & 0xFF)));
						start = start + 4;
						break;
					}
				}
				default:
					sb.append('\\');
					sb.append(c);
					break;
				}
				posBs = text.indexOf('\\', start);
			}
			if (start < end) {
				sb.append(TextCodec.substringRange(text, start, end));
			}
			return sb.toString();
		} else {
			return text;
		}
	}

	public void decode(PacketBuffer bufferReader) {
		readHeader(bufferReader);
		readBody(bufferReader);
	}

	/**
	 * A descriptor is recursive: its full value, which may have its own descriptor, is decoded
	 * before the real type byte is read.
	 */
	private void readHeader(PacketBuffer bufferReader) {
		int b1 = bufferReader.readByte() & 255;
		// a leading marker byte introduces a descriptor value
		if (b1 == AmqpValue.SPECIAL_MARKER) {
			this.parent = new AmqpValue();
			this.parent.decode(bufferReader);
			b1 = bufferReader.readByte() & 255;
		}

		// A low nibble of 0xf marks a two-byte code, for example bytes 0xAF 0x01 give type 0xAF01.
		// encodeHeader writes codes above 255 as a short to match.
		if ((b1 & 0xf) == 0xf) {
			int b2 = bufferReader.readByte() & 255;
			this.type = (b1 << 8) + b2;
		} else {
			this.type = b1;
		}
	}

	/**
	 * Families 64 to 176 are scalars, 192 and 208 are lists (maps included), and 224 and 240 are
	 * arrays. Any other family, such as an unset -1 (family 240 aside), is rejected as malformed.
	 */
	private void readBody(PacketBuffer bufferReader) {
		int vc = this.getTypeFamily();
		if (vc >= 64 && vc <= 176) {
			readScalar(bufferReader);
		} else if (vc == 192 || vc == 208) {
			readList(bufferReader);
		} else if (vc == 224 || vc == 240) {
			readArray(bufferReader);
		} else {
			throw new SqlException(604, "Malformed data");
		}
	}

	/**
	 * The declared size covers the count field and the element bytes. The consumed bytes are
	 * checked against it, so a count that does not match the bytes fails with 604.
	 */
	private void readList(PacketBuffer bufferReader) {
		int length = 0;
		int count = 0;
		int vc = this.getTypeFamily();

		this.elements = new Vector();

		if (vc == 192) {
			length = bufferReader.readByte() & 255;
			count = bufferReader.readByte() & 255;
			// The small form's size byte includes the one-byte count. For two one-byte ubyte
			// elements, the body is 4 bytes, the size byte is 5, and 5 - 1 = 4 bytes must be
			// consumed.
			length--;
		} else if (vc == 208) {
			length = bufferReader.readInt4();
			count = bufferReader.readInt4();
			// The large form's size includes its four-byte count field, so four is subtracted to
			// leave only the element bytes.
			length -= 4;
		} else {
			throw new SqlException(604, "Malformed data.");
		}

		int startOffset = bufferReader.getPosition();

		for (int i = 0; i < count; i++) {
			AmqpValue element = new AmqpValue();
			element.decode(bufferReader);
			this.elements.add(element);
		}
		int endOffset = bufferReader.getPosition();
		if (endOffset - startOffset != length) {
			throw new SqlException(604, "Malformed data.");
		}

	}

	/**
	 * The fixed widths follow the family: 0, 1, 2, 4, 8 or 16 bytes. Family 160 reads a one-byte
	 * length and family 176 a four-byte length before the bytes.
	 */
	private void readScalar(PacketBuffer bufferReader) {
		switch (this.getTypeFamily()) {
		case 64:
			this.data = null;
			break;
		case 80:
			this.data = bufferReader.readBytes(1);
			break;
		case 96:
			this.data = bufferReader.readBytes(2);
			break;
		case 112:
			this.data = bufferReader.readBytes(4);
			break;
		case 128:
			this.data = bufferReader.readBytes(8);
			break;
		case 144:
			this.data = bufferReader.readBytes(16);
			break;
		case 160:
			this.data = bufferReader.readBytes(bufferReader.readByte() & 255);
			break;
		case 176:
			this.data = bufferReader.readBytes(bufferReader.readInt4());
			break;
		default:
			throw new SqlException(604, "Malformed data.");
		}
	}

	/**
	 * Same size and count checks as readList, but the element constructor (with any descriptor)
	 * appears once, right after the count, instead of before each item.
	 */
	private void readArray(PacketBuffer bufferReader) {
		int length = 0;
		int itemCount = 0;
		int vc = this.getTypeFamily();

		this.elements = new Vector();

		if (vc == 224) {
			length = bufferReader.readByte() & 255;
			itemCount = bufferReader.readByte() & 255;
			length--;
		} else if (vc == 240) {
			length = bufferReader.readInt4();
			itemCount = bufferReader.readInt4();
			length -= 4;
		} else {
			throw new SqlException(604, "Malformed data.");
		}

		int startOffset = bufferReader.getPosition();

		// all items of an array share a single header
		AmqpValue elementHeader = new AmqpValue();
		elementHeader.readHeader(bufferReader);

		for (int i = 0; i < itemCount; i++) {

			AmqpValue item = new AmqpValue();
			// Each item reuses the shared header's type and its single parent object, then reads
			// only its body.
			item.setType(elementHeader.getType());
			item.setParent(elementHeader.getParent());
			item.readBody(bufferReader);
			this.elements.add(item);
		}

		int endOffset = bufferReader.getPosition();
		if (endOffset - startOffset != length) {
			throw new SqlException(604, "Malformed data.");
		}
	}

	/**
	 * The marker byte 0 followed by the descriptor's full encoding comes first, which is the order
	 * readHeader expects.
	 */
	private byte[] encodeHeader() {
		PacketBuffer bufferWriter = new PacketBuffer();
		if (this.parent != null) {
			bufferWriter.writeByteInt(AmqpValue.SPECIAL_MARKER);
			bufferWriter.writeBytes(this.parent.encodeValue());
		}
		if (this.type > 255) {
			bufferWriter.writeShortInt(this.type);
		} else {
			bufferWriter.writeByteInt(this.type & 0xff);
		}
		return bufferWriter.toByteArray();
	}

	private byte[] encodeBody() {
		int vc = this.getTypeFamily();
		if (vc >= 64 && vc <= 176) {
			return encodeScalar();
		} else if (vc == 192 || vc == 208) {
			return encodeList();
		} else if (vc == 224 || vc == 240) {
			return encodeArray();
		} else {
			throw new SqlException(604, "Malformed data");
		}
	}

	/**
	 * Families 80 to 144 hold fixed-width bodies and are written unchanged. Families 160 and 176
	 * get a 1- or 4-byte length prefix. Zero-width family 64 returns null, so encodeValue writes
	 * only the header.
	 */
	private byte[] encodeScalar() {

		int vc = this.getTypeFamily();
		if (vc == 64) {
			return null;
		} else if (vc > 64 && vc <= 144) {
			return this.data;
		} else if (vc == 160 || vc == 176) {

			PacketBuffer bufferWriter = new PacketBuffer();
			// The prefix width follows the current code, so the code must already match the data
			// length. The of* factories and parseJson set it that way.
			bufferWriter.writeBytes(AmqpValue.toBytes(this.data.length, (vc == 160) ? 1 : 4));
			bufferWriter.writeBytes(this.data);
			return bufferWriter.toByteArray();

		} else {

			throw new SqlException(604, "Malformed data");
		}
	}

	/**
	 * Element encodings are collected first, because the total length decides between the one-byte
	 * and four-byte size fields.
	 */
	private byte[] encodeList() {
		if (!this.isList()) {
			throw new SqlException(604, "Malformed data");
		}
		PacketBuffer bufferWriter = new PacketBuffer();
		PacketBuffer body = new PacketBuffer();

		for (int i = 0; i < this.getElementCount(); i++) {
			AmqpValue item = (AmqpValue) this.elements.get(i);
			if (item == null) {
				body.writeByteInt(64);
			} else {
				body.writeBytes(item.encodeValue());
			}
		}

		if (body.getLength() < 255 && this.getElementCount() <= 255) {
			// The low nibble is kept, so a map (193 or 209) stays a map when it switches between
			// small and large codes. For example, 209 becomes 193 once the map fits the small
			// form.
			this.type = 192 | (this.type & 0x0f);
			bufferWriter.writeByteInt(body.getLength() + 1);
			bufferWriter.writeByteInt(this.getElementCount());
			bufferWriter.writeBytes(body.toByteArray());
		} else {
			// The size counts the four-byte count field, matching the subtraction in readList.
			this.type = 208 | (this.type & 0x0f);
			bufferWriter.writeInt(body.getLength() + 4);
			bufferWriter.writeInt(this.getElementCount());
			bufferWriter.writeBytes(body.toByteArray());
		}
		return bufferWriter.toByteArray();

	}

	/**
	 * One constructor, taken from the first element after widening, is written for all items, so
	 * every element is expected to widen to that same code. An empty array writes the null
	 * constructor 64 with no items.
	 */
	private byte[] encodeArray() {
		if (!this.isArray()) {
			throw new SqlException(604, "Malformed data");
		}
		PacketBuffer bufferWriter = new PacketBuffer();
		PacketBuffer body = new PacketBuffer();
		byte[] bytes = (this.getElementCount() == 0) ? AmqpValue.nullValue().encodeHeader()
				: arrayItem((AmqpValue) this.elements.get(0)).encodeHeader();
		body.writeBytes(bytes);

		for (int i = 0; i < this.getElementCount(); i++) {
			bytes = arrayItem((AmqpValue) this.elements.get(i)).encodeBody();
			if (bytes != null) {
				body.writeBytes(bytes);
			}
		}

		// Unlike encodeList, the low nibble is not kept here, so the code becomes exactly 224 or
		// 240.
		if (body.getLength() < 255 && this.getElementCount() <= 255) {
			this.type = 224;
			bufferWriter.writeByteInt(body.getLength() + 1);
			bufferWriter.writeByteInt(this.getElementCount());
			bufferWriter.writeBytes(body.toByteArray());
		} else {
			this.type = 240;
			bufferWriter.writeInt(body.getLength() + 4);
			bufferWriter.writeInt(this.getElementCount());
			bufferWriter.writeBytes(body.toByteArray());
		}
		return bufferWriter.toByteArray();

	}

	/**
	 * Array items share one constructor, so compact forms whose body width depends on the value
	 * are widened to their fixed-width codes. For example, uint 5 (code 82) becomes code 112 with
	 * four bytes, and true becomes code 86 with the byte 1. The original descriptor is carried
	 * over.
	 */
	private static AmqpValue arrayItem(AmqpValue item) {
		AmqpValue wide;
		switch (item.getType()) {
		case 65:
		case 66:
			wide = new AmqpValue(86, new byte[] { (byte) (item.getType() == 65 ? 1 : 0) });
			break;
		case 67:
		case 82:
			wide = new AmqpValue(112, toBytes(item.asUInt(), 4));
			break;
		case 68:
		case 83:
			wide = new AmqpValue(128, toBytes(item.asULong(), 8));
			break;
		case 84:
			wide = new AmqpValue(113, toBytes(item.asInt(), 4));
			break;
		case 85:
			wide = new AmqpValue(129, toBytes(item.asLong(), 8));
			break;
		default:
			return item;
		}
		wide.setParent(item.getParent());
		return wide;
	}

	private static byte[] toBytes(long value, int svValueSize) {
		return TextCodec.longToBytes(value, svValueSize);
	}

	/**
	 * Encodes the value as 4-byte big-endian IEEE 754 through ByteBuffer. doubleToBytes does the
	 * same with 8 bytes.
	 */
	private static byte[] floatToBytes(float value) {
		return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putFloat(value).array();
	}

	private static byte[] doubleToBytes(double value) {
		return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putDouble(value).array();
	}

	/**
	 * The array must hold exactly 4 bytes, or the call fails with 202 before ByteBuffer reads it.
	 */
	private static float bytesToFloat(byte[] bytes) {
		if (bytes == null || bytes.length != 4) {
			throw new SqlException(202, "The byte array cannot be converted to float.");
		}
		return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getFloat();
	}

	private static double bytesToDouble(byte[] bytes) {
		if (bytes == null || bytes.length != 8) {
			throw new SqlException(202, "The byte array cannot be converted to float.");
		}
		return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).getDouble();
	}

	/**
	 * UTF-32BE gives four bytes for an ordinary character. The catch wraps the checked exception
	 * that the charset-name overload of getBytes declares.
	 */
	private static byte[] charToBytes(char c) {
		try {
			return (c + "").getBytes("UTF-32BE");
		} catch (Exception ex) {
			throw new SqlException(ex);
		}

	}

	/**
	 * Decodes the four bytes back as UTF-32BE and keeps the first char of the result.
	 */
	private static char bytesToChar(byte[] data) {
		try {
			return (new String(data, "UTF-32BE")).charAt(0);
		} catch (Exception ex) {
			throw new SqlException(ex);
		}
	}

	/**
	 * Deep copy through copyFrom on a new instance. Parent and elements are new objects, while
	 * data byte arrays are shared with the source.
	 */
	public AmqpValue copy() {
		AmqpValue value = new AmqpValue();
		value.copyFrom(this);
		return value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Byte value that readHeader and encodeHeader use to introduce a descriptor value before the
	 * type code.
	 */
	private final static int SPECIAL_MARKER = 0;

}
