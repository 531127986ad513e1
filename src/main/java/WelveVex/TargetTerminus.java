package WelveVex;

/**
 * Target of a link, with parent 41 and type 192: element 0 holds the address and 1 the terminus
 * durability.
 */
class TargetTerminus extends AmqpValue {

    public TargetTerminus() {
        setParent(ofULong(41L));
        setType(192);
    }

    public void setAddress(String address) {
        setElement(ofString(address), 0);
    }

    public void setDurable(long durable) {
        setElement(ofUInt(durable), 1);
    }
}
