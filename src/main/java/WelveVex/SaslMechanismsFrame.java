package WelveVex;

/**
 * Mechanisms record with parent 64 and type 192: element 0 holds the mechanism names the server
 * offers, one or an array of them.
 */
class SaslMechanismsFrame extends AmqpValue {

    public SaslMechanismsFrame() {
        setParent(ofULong(64L));
        setType(192);
    }

    /**
     * The offered mechanism names; null when the element is absent.
     */
    public String[] getMechanisms() {
        return getStringArrayOr(getElement(0));
    }
}
