package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A cache entry being written by a cache keyword. The bytes are collected while the script runs
 * and written to the cache file (the remote path, through the connection's file service) when the
 * stream is closed, so a failing script leaves the old entry in place. A data cache entry is named
 * by its key (the file name) and has no cache file unless the script sets one
 * (_rsb.templateCacheFile).
 */
class ServiceFileOutputStream extends OutputStream
{
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String fileName;
    private String remotePath;
    private ScriptRunContext context;
    private boolean closed = false;

    /**
     * A data cache entry under the given key. The engine keeps no data cache (FeedCache's lookup
     * finds nothing), so the duration, priority and dependencies have no effect.
     */
    public ServiceFileOutputStream(String key, int durationMinutes, String priority, String dependencies, boolean recurseDependencies)
    {
        this.fileName = key;
    }

    /**
     * A cache file at the given path.
     */
    public ServiceFileOutputStream(String path, ScriptRunContext context)
    {
        this.remotePath = path;
        this.context = context;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getRemotePath()
    {
        return remotePath;
    }

    public void setRemotePath(String remotePath)
    {
        this.remotePath = remotePath;
    }

    @Override
    public void write(int b) throws IOException
    {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        buffer.write(b, off, len);
    }

    /**
     * Writes the collected bytes to the cache file, creating its folder ("f"); without a cache
     * file nothing is written.
     */
    @Override
    public void close() throws IOException
    {
        if (closed)
            return;
        closed = true;
        if (remotePath == null)
            return;
        OutputStream out;
        try
        {
            RemoteFileSystem files = context == null ? null : (RemoteFileSystem) context.createService("file.service");
            out = files == null ? new FileRouter(null).openOutputStream(remotePath, "f", false)
                : files.openOutputStream(remotePath, "f", false);
        }
        catch (DatabaseException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
        try
        {
            buffer.writeTo(out);
        }
        finally
        {
            out.close();
        }
    }
}
