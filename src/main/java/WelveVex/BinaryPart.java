/*
 * Holds a named byte payload with a compressed flag. The no-argument constructor leaves an empty
 * name, an empty array and the flag false, and clone hands off to AbstractOptions.
 */
package WelveVex;

public class BinaryPart extends AbstractOptions
{
    private String name = "";
    private byte[] data = new byte[0];
    private boolean compressed = false;
    
    public BinaryPart()
    {
    }

    public BinaryPart(String name, byte[] data, boolean compressed)
    {
        this.name = name;
        this.data = data;
        this.compressed = compressed;
    }
    
    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public void setData(byte[] newData)
    {
        // Unlike the three-argument constructor, which keeps the caller's array, this stores
        // whatever TextCodec.copyOf returns for newData.
        data = TextCodec.copyOf(newData);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
