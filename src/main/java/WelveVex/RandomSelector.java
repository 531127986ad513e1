/*
 * Picks one replica at random from those filterAvailable keeps, ignoring the preferred replica.
 */
package WelveVex;

import java.util.ArrayList;

final class RandomSelector extends ExceptionAwareSelector {  

   @Override
   public RetryBackoff select(RetryBackoff[] replicas, RetryBackoff prefereredReplica) 
      throws Exception {

      ArrayList exceptionFreeReplicas = super.filterAvailable(replicas);
      // floor(random * size) gives an index from 0 to size - 1; an empty list makes get throw
      // IndexOutOfBoundsException.
      int selectedReplica = (int)Math.floor(Math.random() * exceptionFreeReplicas.size());
      return (RetryBackoff)exceptionFreeReplicas.get(selectedReplica);
   }
}
