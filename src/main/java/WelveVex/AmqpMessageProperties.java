package WelveVex;

/**
 * Record of thirteen positional elements; each setter stores null for an empty string or negative
 * number, so the matching getter then returns its default ("" or -1).
 */
class AmqpMessageProperties extends AmqpValue {
	public AmqpMessageProperties() {
		setParent(ofULong(115L));
		setType(192);
	}

	/**
	 * Element 0 as text: empty when unset or of type 64, the raw string for types 161 and 177,
	 * JSON for any other type.
	 */
	public String typeName(boolean basic) {
		AmqpValue item = getElement(0);
		if (item == null || item.getType() == 64) {
			return "";
		}

		int itemType = item.getType();
		if (itemType == 161 || itemType == 177) {
			return item.asString();
		}
		return item.toJson(basic);
	}

	public String encodeHeader() {
		return getStringOr(getElement(2), "");
	}

	public String encodeBody() {
		return getStringOr(getElement(3), "");
	}

	public String encodeScalar() {
		return getStringOr(getElement(4), "");
	}

	public String encodeList() {
		return getStringOr(getElement(5), "");
	}

	public String encodeArray() {
		// Elements 6 and 7 are stored as symbols, not strings, so they are read back with
		// getSymbolOr.
		return getSymbolOr(getElement(6), "");
	}

	public String getZone() {
		return getSymbolOr(getElement(7), "");
	}

	public long getLowerBound() {
		return getTimestampOr(getElement(8), -1);
	}

	public long getUpperBound() {
		return getTimestampOr(getElement(9), -1);
	}

	public String getLabel() {
		return getStringOr(getElement(10), "");
	}

	public long getOrdinal() {
		return getULongOr(getElement(11), -1);
	}

	public String getCode() {
		return getStringOr(getElement(12), "");
	}

	// значение
	//
	public String getRawValue() {
		// Element 1 is unset or of type 64 gives "", text (types 161 and 177) is returned as is,
		// otherwise its binary content is read one byte per character.
		if (getElement(1) == null || getElement(1).getType() == 64) {
			return "";
		}
		if (getElement(1).getType() == 161 || getElement(1).getType() == 177) {
			return getElement(1).asString();
		}

		return TextCodec.bytesToLatin1String(getBinaryOr(getElement(1)));
	}

	public void unescapeJson(String value) {
		// Writes element 0, the same slot typeName reads.
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 0);
	}

	public void setRawValue(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 1);
	}

	public void setName(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 2);
	}

	public void setTitle(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 3);
	}

	public void setOwner(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 4);
	}

	public void setGroup(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 5);
	}

	public void setLocale(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofSymbol(value), 6);
	}

	public void setZone(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofSymbol(value), 7);
	}

	public void setLowerBound(long value) {
		// Negative values clear the slot, so -1 from the getter means unset.
		setElement(value < 0 ? null : ofTimestamp(value), 8);
	}

	public void setUpperBound(long value) {
		setElement(value < 0 ? null : ofTimestamp(value), 9);
	}

	public void setLabel(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 10);
	}

	public void setOrdinal(long value) {
		// The ordinal must fit an unsigned 32-bit value; 4294967295 is accepted, 4294967296
		// throws.
		if (value > 4294967295L) {
			throw new SqlException(202, "The maximum valid GroupSequence is 4294967295.");
		}
		// A negative ordinal clears the slot rather than failing.
		if (value < 0) {
			setElement(null, 11);
		} else {
			setElement(ofUInt(value), 11);
		}
	}

	public void setCode(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 12);
	}
}
