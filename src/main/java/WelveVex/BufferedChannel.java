package WelveVex;

/**
 * 
 * 缓冲通道连接
 * 
 * 
 */
abstract class BufferedChannel extends ServerConnection {

    private ByteBuilder3 readBuffer = new ByteBuilder3();
    private ByteBuilder3 writeBuffer = new ByteBuilder3();

    /**
     * Back-pressure limit in bytes for both buffers: 0x1000000 is 16,777,216 (16 MiB).
     */
    private int threshold = 0x1000000;
    private int timeout = 60;
    /**
     * Guards flushWrites against re-entry while transmit is still running.
     */
    private boolean flushing = false;
    private boolean writeEnabled = true;
    private boolean readEnabled = true;

    // 1 = active, 0 = inactive
    private int state = 0;

    public BufferedChannel(Object protocol, Object comp)
    {
        super(protocol, comp);
    }

    public void setActive(boolean flag)
    {
        if (flag)
        {
            state = 1;
        }
        else
        {
            state = 0;
        }
    }

    public boolean isActive()
    {
        return state == 1;
    }

    public void setThreshold(int value)
    {
        this.threshold = value;
    }

    @Override
    public int getTimeout()
    {
        return this.timeout;
    }

    @Override
    public void setTimeout(int value)
    {
        this.timeout = value;
    }

    /**
     * enable/disable reading
     * 
     * @param value
     */
    public void setReadEnabled(boolean value)
    {
        synchronized (dispatchLock)
        {
            this.readEnabled = value;
        }
    }

    /**
     * enable/disable writing
     * 
     * @param value
     */
    public void setWriteEnabled(boolean value)
    {
        this.writeEnabled = value;
    }

    /**
     * insert the corresponding data to write buffer
     * 
     * @param buff
     */
    private void writeToBuffer(byte[] buff)
    {
        // lock write buffer
        synchronized (writeBuffer)
        {
            writeBuffer.appendBytes(buff);
        }
    }

    /**
     * append the incoming data to read buffer
     * 
     * @param buff
     */
    private void appendToReadBuffer(byte[] buff)
    {
        // lock read buffer
        synchronized (readBuffer)
        {
            readBuffer.appendBytes(buff);
        }

    }

    /**
     * process the outgoing data from write buffer to channel
     */
    protected void flushWrites()
    {
        // A nested call (for example from a callback during transmit) returns at once, so the same
        // snapshot is never sent twice.
        if (flushing)
        {
            return;
        }

        if (!isConnected() || !writeEnabled)
        {
            return;
        }

        flushing = true;

        byte[] data = null;

        // lock write buffer
        synchronized (writeBuffer)
        {
            // Works on a snapshot so send() can keep appending while transmit runs outside the
            // lock.
            data = writeBuffer.toByteArray();
        }

        try
        {
            // buffer may be empty
            if ((data != null) && (data.length > 0))
            {
                transmit(data);
            }
        }
        catch (ApiException ex)
        {
            // Only code 135 is absorbed, and it stops further flushes until reset() turns writing
            // back on. Any other code propagates.
            if (ex.getErrorCode() != 135)
            {
                throw ex;
            }
            // stream is blocked
            writeEnabled = false;
        }
        finally
        {
            flushing = false;
        }

        // get the actual number of bytes transfered
        int count = getBytesWritten();

        // lock write buffer
        synchronized (writeBuffer)
        {
            // Whole buffer sent. Clearing it directly avoids a range removal.
            if (count == writeBuffer.size())
            {
                writeBuffer.reset();
            }
            // remove this many bytes from buffer's beginning only.
            else
            {
                writeBuffer.removeRange(0, count);
            }
        }

        // report whether the pending data is below the threshold
        onWritable(writeBuffer.size() < threshold);
    }

    protected void processReads()
    {
        if (!readEnabled)
        {
            return;
        }

        byte[] data = null;
        // Stays -1 only if the snapshot is never taken.
        int length = -1;

        try
        {
            // lock read buffer
            synchronized (readBuffer)
            {
                // Bytes that arrive after this snapshot stay in the buffer for the next pass.
                data = readBuffer.toByteArray();
                length = data.length;
            }

            if ((data != null) && (data.length > 0))
            {
                processData(data);
            }
        }
        catch (ApiException ex)
        {
            if (ex.getErrorCode() != 135)
            {
                throw ex;
            }
            // Stops later reads until setReadEnabled(true). The snapshot is still removed below.
            readEnabled = false;
        }

        // lock read buffer
        synchronized (readBuffer)
        {
            // remove the processed bytes from buffer's beginning only.
            readBuffer.removeRange(0, length);
        }

        // resume reading
        if (readBuffer.size() < threshold && isConnected() && (!isReceiving()))
        {
            setReceiving(true);
        }
    }

    public void flush()
    {
        // write the data which is too much
        if (writeBuffer.size() > readBuffer.size())
        {
            flushWrites();

            processReads();
        }
        // read the data which is too much
        else
        {
            processReads();

            flushWrites();
        }
    }

    /**
     * queues the data in the write buffer if connected or connecting
     * 
     * @param buff
     */
    public void send(byte[] buff)
    {
        // Data sent while neither connected nor connecting is dropped silently.
        if ((!isConnected()) && !isConnecting())
        {
            return;
        }

        writeToBuffer(buff);

        // inform about the pending unwritten bytes
        onWritable(writeBuffer.size() < threshold);
    }

    /**
     * returns true if there is nothing in the buffer to write
     * 
     * @return
     */
    public boolean isWriteEmpty()
    {
        return (writeBuffer.size() == 0);
    }

    /**
     * return true if there is nothing in the read buffer
     * 
     * @return
     */
    public boolean isReadEmpty()
    {
        return (readBuffer.size() == 0);
    }

    // incoming data is put into the read buffer before it is passed on.
    @Override
    public void receive(byte[] buff, boolean filtered)
    {
        // put the data to buffer
        appendToReadBuffer(buff);

        // data is too much, turn off the reads
        if (readBuffer.size() > threshold && isConnected() && isReceiving())
        {
            setReceiving(false);
        }

        super.receive(buff, filtered);
    }

    @Override
    public void reset()
    {
        // Clears a write block left by a blocked stream before the base reset runs.
        setWriteEnabled(true);
        super.reset();
    }

    /**
     * called with whether the pending write data is below the threshold
     * 
     * @param writeEmpty
     */
    protected abstract void onWritable(boolean writeEmpty);

    /**
     * handles the data taken from the read buffer
     * 
     * @param data
     */
    protected abstract void processData(byte[] data);

    @Override
    void onIdle(int ticks) throws ApiException
    {
        super.onIdle(ticks);

        // process the buffered data
        flush();
    }

}
