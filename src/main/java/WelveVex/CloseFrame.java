package WelveVex;

/**
 * The AMQP close frame (descriptor 24, type 192); its error sits in element 0.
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
