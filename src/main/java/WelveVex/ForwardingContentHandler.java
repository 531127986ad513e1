/*
 * Passes write4, write and flush straight to the wrapped CharWriter, so output can be shared
 * without handing over control of the wrapped writer's lifetime.
 */
package WelveVex;

public class ForwardingContentHandler
        implements CharWriter
{
    public ForwardingContentHandler(CharWriter sh)
    {
        // No null check is made here; with a null writer, any forwarded call throws
        // NullPointerException.
        target = sh;
    }

    @Override
    public void write4(char ac[], int i, int j)
        throws Exception
    {
        target.write4(ac, i, j);
    }

    @Override
    public void write(char ac[])
        throws Exception
    {
        target.write(ac);
    }

    @Override
    public void flush()
    {
        target.flush();
    }

    // Closing is not forwarded to the wrapped writer.
    @Override
    public void close()
        throws Exception
    {
    }

    private CharWriter target;
}
