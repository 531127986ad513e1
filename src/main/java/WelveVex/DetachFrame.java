package WelveVex;

/**
 * Fixed record with parent 22 and type 192; element 0 holds the handle and element 1 the closed flag.
 */
class DetachFrame extends AmqpValue {

	public long getHandle() {
		return getULongOr(getElement(0), 0L);
	}

	public AmqpError getError() {
		return AmqpError.fromValue(getElement(2));
	}

    public void setHandle(long handle) {
        setElement(ofUInt(handle),  0);
    }

	public void setClosed(boolean closed) {
		setElement(ofBoolean(closed), 1);
	}

    
    public DetachFrame() {
        setParent(ofULong(22L));
        setType(192);
    }
}
