/*
 * Gives named read and write access to slots 0 through 12 of a list value, and each getter reads
 * the same slot its setter writes. Getters return "" for unset text and -1 for unset times and
 * group sequence. Setters store null for null or empty text or a negative number, so a cleared
 * field reads back as that default.
 */
package WelveVex;

class AmqpMessageProperties extends AmqpValue {
	public AmqpMessageProperties() {
		setParent(ofULong(115L));
		setType(192);
	}

	/**
	 * Slot 0 unset or of type 64 gives "", and type 161 or 177 is returned as text. Any other type
	 * is rendered with toJson, with basic passed through.
	 */
	public String getMessageId(boolean basic) {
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

	public String getTo() {
		return getStringOr(getElement(2), "");
	}

	public String getSubject() {
		return getStringOr(getElement(3), "");
	}

	public String getReplyTo() {
		return getStringOr(getElement(4), "");
	}

	public String getCorrelationId() {
		return getStringOr(getElement(5), "");
	}

	/**
	 * Slots 6 and 7 are read as symbols, matching the ofSymbol calls in their setters, while the
	 * other text slots are read as strings.
	 */
	public String getContentType() {
		return getSymbolOr(getElement(6), "");
	}

	public String getContentEncoding() {
		return getSymbolOr(getElement(7), "");
	}

	/**
	 * -1 means an unset slot; the setters clear the slot on any negative value, so storing -5 also
	 * reads back as -1.
	 */
	public long getAbsoluteExpiryTime() {
		return getTimestampOr(getElement(8), -1);
	}

	public long getCreationTime() {
		return getTimestampOr(getElement(9), -1);
	}

	public String getGroupId() {
		return getStringOr(getElement(10), "");
	}

	/**
	 * Read as an unsigned long although setGroupSequence stores it with ofUInt.
	 */
	public long getGroupSequence() {
		return getULongOr(getElement(11), -1);
	}

	public String getReplyToGroupId() {
		return getStringOr(getElement(12), "");
	}

	// значение
	//
	public String getUserId() {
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

	public void setMessageId(String value) {
		// Writes element 0, the same slot getMessageId reads.
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 0);
	}

	/**
	 * The user id is always written as a string, even though getUserId can also read binary
	 * content.
	 */
	public void setUserId(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 1);
	}

	public void setTo(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 2);
	}

	public void setSubject(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 3);
	}

	public void setReplyTo(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 4);
	}

	public void setCorrelationId(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 5);
	}

	public void setContentType(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofSymbol(value), 6);
	}

	public void setContentEncoding(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofSymbol(value), 7);
	}

	/**
	 * Zero is stored as a real timestamp; only negative values clear the slot.
	 */
	public void setAbsoluteExpiryTime(long value) {
		setElement(value < 0 ? null : ofTimestamp(value), 8);
	}

	public void setCreationTime(long value) {
		setElement(value < 0 ? null : ofTimestamp(value), 9);
	}

	public void setGroupId(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 10);
	}

	public void setGroupSequence(long value) {
		// The group sequence must fit an unsigned 32-bit value; 4294967295 is accepted, 4294967296
		// throws.
		if (value > 4294967295L) {
			throw new SqlException(202, "The maximum valid GroupSequence is 4294967295.");
		}
		// A negative group sequence clears the slot rather than failing.
		if (value < 0) {
			setElement(null, 11);
		} else {
			setElement(ofUInt(value), 11);
		}
	}

	public void setReplyToGroupId(String value) {
		setElement(TextCodec.isNullOrEmpty(value) ? null : ofString(value), 12);
	}
}
