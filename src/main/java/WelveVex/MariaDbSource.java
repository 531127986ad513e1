/*
 * Adds no members, and all behaviour is inherited from BaseSource.
 */
package WelveVex;

public class MariaDbSource extends BaseSource {

   public MariaDbSource() {
   }
}
