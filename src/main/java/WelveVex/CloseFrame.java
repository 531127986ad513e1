package WelveVex;

/**
 * Field of type 192 whose parent is the unsigned length 24; its value sits in element 0.
 */
class CloseFrame extends AmqpValue {
    public CloseFrame() {
        this.setParent(ofULong(24L));
        this.setType(192);
    }

    public void setError(AmqpError value) {
        this.setElement(value, 0);
    }

    /**
     * Builds an AmqpError from the value held in element 0.
     */
    public AmqpError getError() {
        return AmqpError.fromValue(this.getElement(0));
    }
}
