/*
 * Pairs a name with an action that is applied to a ValueHolder and may throw any exception.
 */
package WelveVex;

public interface NamedTask {
  String getName();
  
  void apply(ValueHolder value) throws Exception;
}
