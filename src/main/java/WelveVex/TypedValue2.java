/*
 * A read-only view of a value with its name and type.
 */
package WelveVex;

public interface TypedValue2
{
   Object getValue();
   Object getName();
   Object getType();
}
