package WelveVex;

/**
 * Source of a link, with parent 40 and type 192: element 0 holds the address and 1 the terminus
 * durability.
 */
class SourceTerminus extends AmqpValue {

    public SourceTerminus() {
        setParent(ofULong(40L));
        setType(192);
    }

    public void setAddress(String address) {
        setElement(ofString(address), 0);
    }

    public void setDurable(long durable) {
        setElement(ofUInt(durable), 1);
    }
}
