package WelveVex;

/**
* <b>Purpose:</b> Abstract cloneable base class.
*/
public abstract class AbstractValue implements Cloneable {

  /**
  * Basic constructor.
  */
  AbstractValue() {}
}
