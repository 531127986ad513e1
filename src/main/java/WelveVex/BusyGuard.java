/*
 * Lets only one caller per key string through at a time. Every instance with the same key shares
 * one Gate from a static table. setFetchSize takes the gate, waiting up to timeout milliseconds if
 * another caller holds it. execute frees the gate and wakes one waiter, so each caller must call
 * the two in that order.
 */
package WelveVex;

import java.util.Hashtable;

class BusyGuard extends RequestHandler2 {
   private static final Object lock = new Object();
   private static final Hashtable<String, BusyGuard.Gate> gates = new Hashtable<>();
   private String key;

   public BusyGuard(String type) throws DatabaseException {
      this.key = type;
   }

   @Override
   public void setFetchSize(int timeout) throws Exception {
      BusyGuard.Gate gate = null;
      synchronized(lock) {
         if (gates.containsKey(this.key)) {
            gate = gates.get(this.key);
         } else {
            gate = new BusyGuard.Gate();
            gates.put(this.key, gate);
         }

         synchronized(gate) {
            if (gate.free) {
               gate.free = false;
               return;
            }
         }
      }

      synchronized(gate) {
         try {
            // With timeout 500 and 600 ms spent waiting, left is -100 and the busy exception is
            // thrown. A timeout of zero or less never expires and waits until notified.
            long deadline = System.currentTimeMillis() + timeout;
            while (!gate.free) {
               long left = deadline - System.currentTimeMillis();
               if (timeout > 0 && left <= 0) {
                  throw new StreamException2("Replicate is busy.");
               }
               waitOn(gate, timeout > 0 ? (int) left : 0);
            }
            gate.free = false;
         } catch (Exception e) {
            throw new StreamException2("Replicate is busy.");
         }
      }
   }

   @Override
   public void execute() throws Exception {
      synchronized(lock) {
         String k = this.key;
         if (gates.containsKey(k)) {
            BusyGuard.Gate gate = gates.get(this.key);
            gate.free = true;
            synchronized(gate) {
               notifyOn(gate);
            }
         }

      }
   }

   private static void waitOn(Object sync, int timeout) throws Exception {
      try {
         sync.wait(timeout);
      } catch (InterruptedException e) {
      }

   }

   private static void notifyOn(Object sync) throws Exception {
      sync.notify();
   }

   class Gate {
      public Object monitor = new Object();
      public boolean free = true;
   }
}
