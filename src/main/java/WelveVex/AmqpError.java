/*
 * Models an AMQP error as an AmqpValue whose parent is the unsigned long 29 and whose type code is
 * 192, with typed access by position to its three elements. fromValue turns another non-null
 * AmqpValue into one by copying its contents.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * The AMQP error (descriptor 29, type 192). Element 0 holds the
 * name, element 1 the description and element 2 the attributes.
 */
class AmqpError extends AmqpValue {

          public AmqpError() {
                 this.setParent(ofULong(29L));
                 this.setType(192);
          }

          /**
           * Sets the same parent and type as the empty constructor, then writes name as a symbol
           * and notes as a string; the attributes element is left unset.
           */
          public AmqpError(String name, String notes) {
                 this.setParent(ofULong(29L));
                 this.setType(192);
                 this.setName(name);
                 this.setDescription(notes);
          }

          public  String getName() {
                  // The second argument is null here but the empty string in getDescription, so an
                  // absent name and an absent description read differently.
                  return this.getSymbolOr(this.getElement(0), null);
          }

          public  String getDescription() {
                  return this.getStringOr(this.getElement(1), "");
          }

          public  Hashtable getAttributes() {
                  return this.getStringMapOr(this.getElement(2));
          }

          public  boolean hasDescription() {
                  boolean flag = true;
                  // The initial true is overwritten at once; only hasElement(1) decides the
                  // result.
                  flag = this.hasElement(1);
                  return flag;
          }

          public  boolean hasAttributes() {
                  boolean flag = true;
                  flag = this.hasElement(2);
                  return flag;
          }

          public  void setName(String name) {
                  this.setElement(ofSymbol(name), 0);
          }

          public  void setDescription(String notes) {
                  this.setElement(ofString(notes), 1);
          }

          /**
           * Returns null for both a null value and a null-valued AmqpValue; otherwise the contents
           * are copied into a new record.
           */
          public static AmqpError fromValue(AmqpValue value) {
                           if (value != null && !value.isNull())  {
                               AmqpError result = new AmqpError();
                               result.copyFrom(value);
                               return result;
                           }
                  return null;
          }
}
