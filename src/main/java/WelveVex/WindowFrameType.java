/*
 * Two window frame kinds, ROWS and RANGE, with no extra state.
 */
package WelveVex;

public enum WindowFrameType
{
    ROWS, RANGE
}
