package WelveVex;

/**
 * Fixed record with parent 22 and type 192; element 0 holds the size and element 1 a boolean.
 */
class DetachFrame extends XValue {

	public long encodeHeader() {
		return getULongOr(getElement(0), 0L);
	}

	public DataRecord encodeBody() {
		return DataRecord.fromValue(getElement(2));
	}

    public void setSize(long size) {
        setElement(ofUInt(size),  0);
    }

	public void typeName(boolean typeName) {
		setElement(ofBoolean(typeName), 1);
	}

    
    public DetachFrame() {
        setParent(ofULong(22L));
        setType(192);
    }
}
