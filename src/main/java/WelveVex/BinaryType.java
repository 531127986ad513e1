package WelveVex;

class BinaryType extends XValue {
    public ByteArrayValue encodeHeader() {
        // Wraps the first element's value.
        return ByteArrayValue.from(getElement(0));
    }

    /**
     * Create BinaryType instance.
     */
    public BinaryType() {
        super();

        // Sets the parent and the type code for this value.
        setParent(ofULong(23L));
        setType(192);
    }
}
