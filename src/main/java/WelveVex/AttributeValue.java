package WelveVex;

public class AttributeValue extends ResultBase {

	private int modOp;
	private String name;
	private byte[] value;
	private String stringValue = null;
	private LdapConnection context;

	//==================================
	// // // CONSTRUCTORS  ///
	//==================================

	public AttributeValue() {
		// The empty default name makes decodeValue and encodeValue return the value unchanged.
		this("", "", 0);
	}

	public AttributeValue(String name) {
		this(name, EMPTY_BYTES, 0);
	}

	public AttributeValue(String name, String value) {
		this(name, value, 0);
	}

	public AttributeValue(String name, String value, int modOp) {
		// The string is kept so that getStringValue can return it; setValue clears it.
		this(name, StringUtil.stringToPlatformBytes(value), modOp);
		stringValue = value;
	}

	public AttributeValue(String name, byte[] value, int modOp) {
		this(null, name, value, modOp);
	}

	public AttributeValue(LdapConnection cx, String name, byte[] value, int modOp) {
		this.context = cx;
		this.modOp = modOp;
		this.name = name;
		this.value = value;
	}

	//=================
	// // // GETTERS  ///
	//=================

	public int getModOp() {
		return modOp;
	}

	public String getName() {
		return name;
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * Gets the value with GUIDs and SIDs converted to their friendly form when the context asks for it.
	 * @return The decoded bytes.
	 */
	public byte[] getDecodedValue() {
		return decodeValue(getValue());
	}

	/**
	 * Gets the original string value that was passed in during construction.
	 * @return The string value or null if not used.
	 */
	public String getStringValue() {
		return stringValue;
	}

	//=================
	// // // SETTERS  ///
	//=================

	public void setModOp(int modOp) throws SqlException  {
		// Only mod ops 0, 1 and 2 are accepted here; the constructors store any value.
		if (modOp < 0 || modOp > 2) throw new SqlException(202,"Invalid ModOp value.");
		this.modOp = modOp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(byte[] value){
		this.value = value;
		this.stringValue = null;
	}

	/**
	 * Sets the value from its friendly form, encoding GUIDs and SIDs when the context asks for it.
	 * @param value The raw bytes to encode.
	 */
	public void setEncodedValue(byte[] value) {
		setValue( encodeValue(value));
	}

	/**
	 * Sets the connection used for the encoding and the GUID and SID conversion.
	 * @param cx The connection to pull encoding information from.
	 */
	public void setContext(LdapConnection cx) {
		this.context = cx;
	}

	//=========================
	// // // UTILITY METHODS  ///
	//=========================

	/**
	 * Converts guids and sids into a better format when connection is set to do so.
	 * @param rawValue The raw LDAP data that is being read.
	 * @return The "friendly" value.
	 */
	private byte[] decodeValue(byte[] rawValue) {
		byte[] result = rawValue;
		try {
			// Without a context, a name or a non-empty value the raw bytes are returned unchanged.
			if (context != null && !StringUtil.isNullOrEmpty(name)  && rawValue != null && rawValue.length > 0 ) { 
				if (context.isFriendlyGuid() && name.endsWith("GUID")) { 
					result = context.encodeString(StringUtil.guidBytesToString(rawValue));
				} else if (context.isFriendlySid() && name.endsWith("Sid") && rawValue.length >= 28) { 
					int offset = 0;
					String sid = "S" + "-" + rawValue[(offset++)]; // SID Revision
					sid = sid + "-" + rawValue[(offset++)]; // Authority
					// Skips the remaining six authority bytes, so only the second byte of the
					// authority is shown.
					offset += 6;
					sid = sid + "-" + (StringUtil.readLongLittleEndian(rawValue, offset, 4));
					offset += 4;
					sid = sid + "-" + (StringUtil.readLongLittleEndian(rawValue, offset, 4));
					offset += 4;
					sid = sid + "-" + (StringUtil.readLongLittleEndian(rawValue, offset, 4));
					offset += 4;
					sid = sid + "-" + (StringUtil.readLongLittleEndian(rawValue, offset, 4));
					offset += 4;
					sid = sid + "-" + (StringUtil.readLongLittleEndian(rawValue, offset, 4));
					result = context.encodeString(sid);
				}
			}
		} catch (Exception e1) {
			// Any conversion failure leaves the raw value as it is.
			; 
		}
		return result;
	}

	/**
	 * Stores guids and sids in their original format while still allowing the Java user to pass in a nice human readable version.
	 * @param rawValue The user given value.
	 * @return The binary version.
	 */
	private byte[] encodeValue(byte[] rawValue) {
		byte[] result = rawValue;
		try {
			if (context != null && !StringUtil.isNullOrEmpty(name) && rawValue != null && rawValue.length > 0) {
				if (context.isFriendlyGuid() && name.endsWith("GUID")) {
					result = StringUtil.guidStringToBytes(context.decodeString(rawValue));
				} else if (context.isFriendlySid() && name.endsWith("Sid")) {
					String sid = context.decodeString(rawValue);
					String [] parts = StringUtil.splitString(sid, "-", true, true);
					// A value that is not "S" followed by at least seven parts keeps its raw
					// bytes.
					if (parts != null && parts.length >= 8 && parts[0].equals("S")) {
						int offset = 0;
						result = new byte[28];
						for (int i = 1; i < 8; i++) {
							if (i == 1) {
								result[(offset++)] = (byte)(((Integer.parseInt(parts[i]))) & 255); // revision
							} else if (i == 2) {
								result[(offset++)] = (byte)(((Integer.parseInt(parts[i]))) & 255); // authority
								// The authority is written into the second byte and again into the
								// eighth; bytes in between stay zero.
								offset += 5;
								result[(offset++)] = (byte)(((Integer.parseInt(parts[i]))) & 255); // authority
							} else {
								StringUtil.writeLongLittleEndian(Long.parseLong(parts[i]), result,offset,4);
								offset += 4;
							}
						}
					} 
				}
			}
		} catch (Exception e1) {
			// Any parse failure leaves the value as given.
			; 
		}
		return result;
	}

	//==========================
	// //  Object overrides  ///
	//==========================

	@Override
	public Object clone() throws CloneNotSupportedException  {
		return super.clone();
	}

	//==========================
	// //  ResultBase overrides  ///
	//==========================

	@Override
	public String getEncoding() {
		String result;
		// LDAP version 3 and later always use UTF8; older versions use the inherited encoding.
		if (context != null && context.getLdapVersion() >= 3) {
			result = "UTF8"; 
		} else {
			result = super.getEncoding();
		}
		return result;
	}
}
