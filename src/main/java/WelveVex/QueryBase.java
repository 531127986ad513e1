/*
 * Adds no members; every behaviour comes from AddFunction.
 */
package WelveVex;

public class QueryBase extends AddFunction {
  

}
