package WelveVex;

/**
 * Holder whose value subclasses may change; others can only read it.
 */
abstract class ValueHolder3<ValueType>  {

  private ValueType value = null;

  /**
   * Constructs a holder for the specified value
   */
  protected ValueHolder3(ValueType v) { this.value = v; }

  /**
   * Returns the value currently stored in the receiver
   *
   * @return the value currently stored in the receiver
   */
  public ValueType getValue() { return(this.value); }

  /**
   * Sets the value of the receiver
   * @param v value with which to update the value of the receiver
   */
  protected void setValue(ValueType v) { this.value = v; }

}
