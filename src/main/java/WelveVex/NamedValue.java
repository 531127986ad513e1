package WelveVex;

/**
 * Class file for the NamedValue object.  This class
 * represents a named value.
 */
public class NamedValue extends AbstractTaggedValue {
   /**
    * Instance variables.
    */

   private final String value;

   /**
    * Public constructor.
    *
    * @param value The value.
    */
   public NamedValue(String value) {
      this.value = value;
   }

   /**
    * Always returns false for a named value.
    *
    * @return FALSE.
    */
   @Override
   public boolean isConstructed() {
      return false;
   }

   /**
    * A fixed value.  In this case, a null.
    *
    * @return The null value.
    */
   @Override
   public Value getTagValue() {
      // Named values carry no tag value, so the null value is returned whatever the name.
      return Value.nullValue();
   }

   /**
    * Return a clone of this object.
    *
    * @return The cloned object.
    */
   @Override
   public Object clone() {
      return new NamedValue(this.value);
   }

   /**
    * Nothing to copy from the given object.
    *
    * @param source The source object.
    */
   @Override
   protected void copyFrom(AbstractTaggedValue source) {
   }

   /**
    * Return the value of this named value.
    *
    * @return The value.
    */
   public String getValue() {
      return this.value;
   }
}
