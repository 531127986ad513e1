/*
 * A TextBuffer subclass carrying one private boolean flag that starts as true.
 */
package WelveVex;

public class LenientSettings extends TextBuffer
{
    private boolean enabled = true;
}
