package WelveVex;

/**
 * Each accessor reads a fixed element slot. A missing numeric slot reads as 0 and a missing
 * boolean as false. The is* methods only test whether a slot is present, whatever it holds.
 */
class FlowFrame
  extends AmqpValue
{
  public long encodeHeader() {
    return getULongOr(getElement(0), 0L);
  }


  
  public long encodeBody() {
    return getULongOr(getElement(1), 0L);
  }


  
  public long encodeScalar() {
    return getULongOr(getElement(2), 0L);
  }


  
  public long encodeList() {
    return getULongOr(getElement(3), 0L);
  }


  
  public long encodeArray() {
    return getULongOr(getElement(4), 0L);
  }


  
  public long getBufferSize() {
    return getULongOr(getElement(5), 0L);
  }


  
  public long getPacketSize() {
    return getULongOr(getElement(6), 0L);
  }


  
  public long getSendBuffer() {
    return getULongOr(getElement(7), 0L);
  }


  
  /**
   * Slot 8 is read as a boolean; typeName writes the same slot.
   */
  public boolean isCompressed() {
    return getBooleanOr(getElement(8), false);
  }


  
  /**
   * isAutoCommit is true whenever slot 0 holds any value, so setMaxRows also makes it true.
   */
  public boolean isAutoCommit() {
    return hasElement(0);
  }


  
  public boolean isKeepAlive() {
    return hasElement(2);
  }


  
  public boolean isStrictMode() {
    return hasElement(3);
  }


  
  public boolean isVerbose() {
    return hasElement(5);
  }


  
  public boolean isSecure() {
    return hasElement(6);
  }


  
  public boolean isCaching() {
    return hasElement(7);
  }


  
  public void setMaxRows(long value) {
    setElement(ofUInt(value), 0);
  }


  
  public void setFetchSize(long value) {
    setElement(ofUInt(value), 1);
  }


  
  public void setQueryTimeout(long value) {
    setElement(ofUInt(value), 2);
  }


  
  public void setRowLimit(long value) {
    setElement(ofUInt(value), 3);
  }


  
  public void setCacheSize(long value) {
    setElement(ofUInt(value), 4);
  }


  
  public void setBufferSize(long value) {
    setElement(ofUInt(value), 5);
  }


  
  public void setPacketSize(long value) {
    setElement(ofUInt(value), 6);
  }


  
  public void typeName(boolean value) {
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
