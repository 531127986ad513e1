/*
 * Declares three operations: a reset, a getter for a ConfigSource, and a handler mapping a
 * ConnectorProperty to an Object.
 */
package WelveVex;

public interface KeyProvider {
   void reset();

   ConfigSource getKeyTask();

   Object handleRequest(ConnectorProperty option);
}
