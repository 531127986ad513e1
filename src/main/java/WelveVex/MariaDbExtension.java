/*
 * Adds no members, and all behaviour is inherited from FileNameFunction.
 */
package WelveVex;

public class MariaDbExtension extends FileNameFunction {

   public MariaDbExtension() {
   }
}
