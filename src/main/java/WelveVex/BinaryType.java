package WelveVex;

class BinaryType extends AmqpValue {
    public DataRecord getError() {
        // Wraps the first element's value.
        return DataRecord.fromValue(getElement(0));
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
