/*
 * Adds no members of its own to ResultListener4.
 */
package WelveVex;

public interface DataSource3 extends ResultListener4
{

}
