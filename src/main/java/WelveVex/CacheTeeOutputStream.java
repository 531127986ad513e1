package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a cache keyword: everything written goes on to the output of the script and
 * into the cache entry. The cache entry is kept only when closeCache is called; then the script's
 * output goes back to the original stream.
 */
class CacheTeeOutputStream extends OutputStream
{
    private OutputStream output;
    private ServiceFileOutputStream cache;
    private ScriptRunContext context;

    /**
     * @param output the script output, may be null when the script writes no bytes
     * @param cache the cache entry being written
     * @param context the connection whose output this stream replaces
     */
    public CacheTeeOutputStream(OutputStream output, ServiceFileOutputStream cache, ScriptRunContext context)
    {
        this.output = output;
        this.cache = cache;
        this.context = context;
    }

    public ServiceFileOutputStream getCache()
    {
        return cache;
    }

    @Override
    public void write(int b) throws IOException
    {
        if (output != null)
            output.write(b);
        cache.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (output != null)
            output.write(b, off, len);
        cache.write(b, off, len);
    }

    @Override
    public void flush() throws IOException
    {
        if (output != null)
            output.flush();
        cache.flush();
    }

    /**
     * Closes the script output only; the cache entry is closed by closeCache.
     */
    @Override
    public void close() throws IOException
    {
        if (output != null)
            output.close();
    }

    /**
     * Stores the cache entry and gives the connection its original output back.
     */
    public void closeCache() throws IOException
    {
        if (context != null && context.getStream() == this)
            context.assignOutputStream(output);
        cache.close();
    }
}
