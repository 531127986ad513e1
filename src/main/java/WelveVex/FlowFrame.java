package WelveVex;

/**
 * Each accessor reads a fixed element slot. A missing numeric slot reads as 0 and a missing
 * boolean as false. The has* methods only test whether a slot is present, whatever it holds.
 */
class FlowFrame
  extends AmqpValue
{
  public long getNextIncomingId() {
    return getULongOr(getElement(0), 0L);
  }


  
  public long getIncomingWindow() {
    return getULongOr(getElement(1), 0L);
  }


  
  public long getNextOutgoingId() {
    return getULongOr(getElement(2), 0L);
  }


  
  public long getOutgoingWindow() {
    return getULongOr(getElement(3), 0L);
  }


  
  public long getHandle() {
    return getULongOr(getElement(4), 0L);
  }


  
  public long getDeliveryCount() {
    return getULongOr(getElement(5), 0L);
  }


  
  public long getLinkCredit() {
    return getULongOr(getElement(6), 0L);
  }


  
  public long getAvailable() {
    return getULongOr(getElement(7), 0L);
  }


  
  /**
   * Slot 8 is read as a boolean; setDrain writes the same slot.
   */
  public boolean isDrain() {
    return getBooleanOr(getElement(8), false);
  }


  
  /**
   * hasNextIncomingId is true whenever slot 0 holds any value, so setNextIncomingId also makes it true.
   */
  public boolean hasNextIncomingId() {
    return hasElement(0);
  }


  
  public boolean hasNextOutgoingId() {
    return hasElement(2);
  }


  
  public boolean hasOutgoingWindow() {
    return hasElement(3);
  }


  
  public boolean hasDeliveryCount() {
    return hasElement(5);
  }


  
  public boolean hasLinkCredit() {
    return hasElement(6);
  }


  
  public boolean hasAvailable() {
    return hasElement(7);
  }


  
  public void setNextIncomingId(long value) {
    setElement(ofUInt(value), 0);
  }


  
  public void setIncomingWindow(long value) {
    setElement(ofUInt(value), 1);
  }


  
  public void setNextOutgoingId(long value) {
    setElement(ofUInt(value), 2);
  }


  
  public void setOutgoingWindow(long value) {
    setElement(ofUInt(value), 3);
  }


  
  public void setHandle(long value) {
    setElement(ofUInt(value), 4);
  }


  
  public void setDeliveryCount(long value) {
    setElement(ofUInt(value), 5);
  }


  
  public void setLinkCredit(long value) {
    setElement(ofUInt(value), 6);
  }


  
  public void setDrain(boolean value) {
    setElement(ofBoolean(value), 8);
  }

  
  /**
   * The parent tag is set to 19 and the type to 192.
   */
  public FlowFrame() {
    setParent(ofULong(19L));
    setType(192);
  }
}
