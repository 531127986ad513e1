/*
 * A marker type that adds no members to ResultListener4.
 */
package WelveVex;

public interface RandomSourceType extends ResultListener4
{
}
