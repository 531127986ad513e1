/*
 * Mutable public fields that describe one column's type, name, length, scale and data bytes.
 */
package WelveVex;

class FormatDescriptionEvent extends BoundedCursor {
    public int type;
    public String name;
    public int length;
    public int scale;
    public byte[] data;

    public FormatDescriptionEvent() {
        super(15);
    }
}
