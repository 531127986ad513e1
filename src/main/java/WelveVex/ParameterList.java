/*
 * Pairs a name, empty by default, with a Vector of values; getValues returns that same Vector, not
 * a copy.
 */
package WelveVex;

import java.util.Vector;

class ParameterList extends AbstractOptions {

   public String name = "";
   public Vector values = new Vector();

   public ParameterList() {
   }

   public ParameterList(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public Vector getValues() {
      return this.values;
   }
}
