/*
 * Five enum constants naming frame bounds, with ordinals in listed order.
 */
package WelveVex;

public enum WindowFrameBound
{
  UNBOUNDED_PRECEDING, UNBOUNDED_FOLLOWING, CURRENT_ROW, PRECEDING, FOLLOWING;
}
