package WelveVex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MLLP client connection. An outgoing message is sent as the start byte, the payload, then the end
 * byte and EOL. In version 2 the sender waits for a 4-byte ACK or NAK frame.
 */
public class MllpConnection extends ServerConnection 

{

    private String                outputFilePath = "";

    private OutputStream             outputStream    = null;

    private  ByteBuffer2    outputBuffer = new ByteBuffer2();



    private OutputStream             fileStream    = null;

    private  ByteBuffer2    pendingBuffer  = new ByteBuffer2();



    private String             inputFilePath = "";

    private InputStream             inputStream    = null;

    /**
     * Used when no input stream or input file path is set. reset() restores the default data.
     */
    private byte[]                  inputData      = DEFAULT_DATA;



    private int             version = 2;

    private byte       startBlockChar = (byte)0x0B;

    private byte         endBlockChar = (byte)0x1C;

    private byte           eolChar = (byte)0x0D;

    private byte             ackChar= (byte)0x06;

    private byte            nakChar = (byte)0x15;

    private boolean        commitAck = false;

    private boolean       commitNak = false;


    /**
     * 0 = waiting for the start byte, 1 = classifying the frame, 2 = reading payload, 3 =
     * expecting EOL after the end byte.
     */
    private int            parseState = 0;

    private int           blockLength   = -1;



    /**
     * Absolute time in milliseconds. -1 means no deadline is active.
     */
    private long             receiveDeadline = -1;

    /**
     * Timeout in seconds. Each incoming chunk restarts the deadline when this is above 0.
     */
    private int            receiveTimeout = 0;



    private int              logLevel = 1;



    /**
     * The raw configured text is kept so that reading the setting returns exactly what was set.
     */
    private String  startBlockCharText = "0x0B";

    private String    endBlockCharText = "0x1C";

    private String      eolCharText = "0x0D";

    private String        ackCharText = "0x06";

    private String       nakCharText  = "0x15";



    private MllpTransferListener listener = null;

    /** True while the owner applies its defaults. */
    public boolean constructing = false;

    /** The server certificate accepted besides the ones the system trusts (SSLAcceptServerCert). */
    private CertificateInfo primaryCertificate = new CertificateInfo();

    /** The client certificate TLS presents (SSLCert). */
    private CertificateInfo secondaryCertificate = new CertificateInfo();



    public MllpConnection(Object owner, Object handle) 

    {

        super(owner, handle);

        if (owner instanceof MllpTransferListener)

            listener = (MllpTransferListener)owner;

        else if (owner instanceof MllpConnectionListener)

            listener = new MllpConnectionListener.Events((MllpConnectionListener)owner);

    }



    /**
     * The character set text sent as input data is encoded in.
     */
    public String getCharset()
    {
        return encoder.getEncoding();
    }

    public CertificateInfo getPrimaryCertificate()
    {
        return primaryCertificate;
    }

    /**
     * The server certificate accepted besides the ones the system trusts; null accepts none.
     */
    public void setPrimaryCertificate(CertificateInfo value)
    {
        primaryCertificate = value != null ? value : new CertificateInfo();
    }

    public CertificateInfo getSecondaryCertificate()
    {
        return secondaryCertificate;
    }

    /**
     * The client certificate TLS presents; its private key and certificate become the key store
     * the TLS layer uses. Null presents none.
     */
    public void setSecondaryCertificate(CertificateInfo value)
    {
        secondaryCertificate = value != null ? value : new CertificateInfo();
        java.security.cert.X509Certificate cert = null;
        try
        {
            cert = secondaryCertificate.getX509Certificate();
        }
        catch (ApiException e)
        {
            // an empty certificate names none
        }
        if (cert == null || !secondaryCertificate.hasPrivateKey())
        {
            setCertificate((java.security.KeyStore) null);
            return;
        }
        try
        {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("client", secondaryCertificate.getPrivateKey(), new char[0], new java.security.cert.Certificate[] { cert });
            setSslCertStorePassword("");
            setCertificate(ks);
        }
        catch (java.io.IOException | java.security.GeneralSecurityException e)
        {
            throw new ApiException(e, 271, "Cannot use the certificate: " + e.getMessage());
        }
    }

    /**
     * The certificate the server presented (SSLServerCert); empty while none did.
     */
    public CertificateInfo getTertiaryCertificate()
    {
        java.security.cert.X509Certificate cert = getSslServerCert();
        try
        {
            return new CertificateInfo(cert == null ? null : cert.getEncoded());
        }
        catch (java.security.cert.CertificateEncodingException e)
        {
            throw new ApiException(e, 271, "Cannot read the server certificate: " + e.getMessage());
        }
    }

    /**

     * Gets the file to which received data should be written.

     */

    public String getOutputFilePath() 

    {

        return outputFilePath;

    }



    /**

     * Sets the file to which received data should be written.

     */

    public void setOutputFilePath(String value)

    {

        outputFilePath = value;

    }



    /**

     * Gets the stream to which received data should be written.

     */

    public OutputStream getOutputStream() 

    {

        return outputStream;

    }



    /**

     * Sets the stream to which received data should be written.

     */

    public void setOutputStream(OutputStream value)

    {

        outputStream = value;

    }



    /**

     * Gets a buffer containing data received during the most recent receive operation.

     */

    public byte[] getOutputData() 

    {

        return outputBuffer.toByteArray();

    }



    /**

     * Gets the file from which data will be sent. This property is ignored by the receive operation.

     */

    public String getInputFilePath() 

    {

        return inputFilePath;

    }



    /**

     * Sets the file from which data should be sent. This property applies to the send operation and is ignored by the receive operation.

     */

    public void setInputFilePath(String value)

    {

        inputFilePath = value;

    }

    

    /**

     * Gets the stream from which data will be sent. This property is ignored by the receive operation.

     */

    public InputStream getInputStream() 

    {

        return inputStream;

    }



    /**

     * Sets the stream from which data should be sent. This property applies to the send operation and is ignored by the receive operation.

     */

    public void setInputStream(InputStream value)

    {

        inputStream = value;

    }



    /**

     * Gets the data to send. This property is ignored for the receive operation.

     */

    public byte[] getInputData() 

    {

        return inputData;

    }



    /**

     * Sets the data to send.

     */

    public void setInputData(byte[] value)

    {

        inputData = value;

    }



    /**

     * Gets whether the MLLP protocol version is Version 1 or Version 2. Version 2 requires the recipient to acknowledge the receipt of a message block. Version 1 only requires the sender to send and the receiver to receive.

     */

    public int getVersion() 

    {

        return version;

    }



    /**

     * Sets whether the MLLP protocol version is Version 1 or Version 2.

     * @param value 1 or 2.

     */

    public void setVersion(int value) 

    {

        if (value!= 1 && value!= 2) 
            throw new ApiException(202, "Invalid value for Version; must be 1 (Version 1) or 2 (Version 2).");



        this.version = value;

    }



    public long getReceiveDeadline() { return receiveDeadline; }

    /**

     * Sets the deadline by which the current incoming transfer must complete.

     * @param value The number of seconds from now.

     */

    public void setReceiveTimeout(long value)

    {

        // Seconds are converted to milliseconds, e.g. a value of 30 gives a deadline 30000 ms from
        // now.
        receiveDeadline = System.currentTimeMillis() +(value* 1000);

    }



    @Override
    protected String configure(PropertyRequest info)

    {

        if (info.matchesName("StartBlockChar"))

        {

            if (info.isValueless()) 
                return startBlockCharText;

            else
            {

                // Only the low byte is kept, e.g. 0x10B gives 0x0B.
                startBlockChar = (byte)(info.getIntegerValue() & 0xFF);
                startBlockCharText = info.getRawValue();

            }

        }

        else if (info.matchesName("EndBlockChar"))

        {

            if (info.isValueless()) 
                return endBlockCharText;

            else

            {

                endBlockChar = (byte)(info.getIntegerValue() & 0xFF);
                endBlockCharText = info.getRawValue();

            }

        }

        else if (info.matchesName("EOLChar"))

        {

            if (info.isValueless()) 
                return eolCharText;

            else

            {

                eolChar = (byte)(info.getIntegerValue() & 0xFF);
                eolCharText = info.getRawValue();

            }

        }

        else if (info.matchesName("ACKChar"))

        {

            if (info.isValueless()) 
                return ackCharText;

            else

            {

                ackChar = (byte)(info.getIntegerValue() & 0xFF);
                ackCharText = info.getRawValue();

            }

        }

        else if (info.matchesName("NAKChar"))

        {

            if (info.isValueless()) 
                return nakCharText;

            else

            {

                nakChar = (byte)(info.getIntegerValue() & 0xFF);
                nakCharText = info.getRawValue();

            }

        }

        else if (info.matchesName("ReceiveTimeout"))

        {

            if (info.isValueless()) 
                return receiveTimeout+ "";

            else

                receiveTimeout = info.getIntegerValue();

        }

        else if (info.matchesName("LogLevel"))

        {

            if (info.isValueless()) 
                return logLevel+ "";

            else

                logLevel = info.getIntegerValue();

        }

        else

            return super.configure(info);



        // Setting a value returns an empty string here.
        return "";

    }



    /**

     * Clears cached data and property values.

     */
    @Override
    public void reset()

    {

        super.reset();



        inputStream = null;

        inputFilePath = "";

        inputData  = DEFAULT_DATA;



        version = 2;

        startBlockChar = (byte)0x0B;

        endBlockChar = (byte)0x1C;

        eolChar = (byte)0x0D;

        ackChar = (byte)0x06;

        nakChar = (byte)0x15;

        commitAck = false;

        commitNak = false;

        startBlockCharText = "0x0B";

        endBlockCharText = "0x1C";

        eolCharText = "0x0D";

        ackCharText = "0x06";

        nakCharText = "0x15";



        outputStream = null;

        outputFilePath = "";

        outputBuffer.clear();



        parseState = 0;

        blockLength   = -1;



        receiveTimeout = 0;

        receiveDeadline = -1;



        logLevel = 1;

    }



    /**

     * Sets the stream from which data should be sent. This method has the same effect as setting the input stream property.

     * @param input The input stream containing data to send.

     */

    public void useInputStream(InputStream input)

    {

        setInputStream(input);

    }



    /**

     * Sets the stream to which received data should be written. This method has the same effect as setting the output stream property.

     * @param output The stream to store the received data.

     */

    public void useOutputStream(OutputStream output)

    {

        setOutputStream(output);

    }



    /**

     * Sends data from the input stream, the input file, or the input data. With version 2, this function also waits for the server to confirm receipt of the sent data and throws if a negative confirmation is received.

     */

    public void sendData() 

    {

        if (! isConnected())
            throw new ApiException(1117, "Action impossible while not connected.");



        // The flags are cleared before the send, so a reply left over from an earlier transfer
        // cannot end the wait early.
        commitNak = false;

        commitAck = false;



        synchronized(syncLock)

        {

            resetTransfer();

            pendingBuffer.clear();



            logInfo("Beginning outgoing data transfer.");



            sendBytes(new byte[]{startBlockChar});



            // The data source is chosen in this order: input stream, then input file path, then
            // inputData.
            if (getInputStream() != null)

            {

                logVerbose("Sending data from the input stream.");

                sendStream(getInputStream());

            }

            else

                if (getInputFilePath().length() > 0)

                {

                    logVerbose("Sending data from the input file \"" + getInputFilePath() + "\".");

                    sendFile(getInputFilePath());

                }

                else

                {

                    logVerbose("Sending data from InputData (" + inputData.length + " bytes).");

                    sendBytes(getInputData());

                }



            sendBytes(new byte[]{endBlockChar, eolChar});



            if (version == 2)

            {

                logInfo("MLLP version 2 protocol in use; must wait for a commit acknowledgement.");



                // Pumps events until parseIncoming sees an ACK or NAK frame. There is no timeout
                // here, so the wait ends only on a reply or a dropped connection.
                while (! commitAck && ! commitNak)

                {

                    if (! isConnected()) 
                        throw new ApiException(1120, "Connection dropped by remote host.");



                    doEvents();

                }



                logInfo(commitAck ? "Received a positive commit acknowledgement (ACK)." : "Received a negative commit acknowledgement (NAK).");



                if (commitNak) 
                    throw new ApiException(670, "Negative commit acknowledgement (NAK) received from server.");

            }



            logInfo("Sent data successfully.");

        }

    }



    @Override
    protected void processEvents(int timeout) throws ApiException

    {

        super.processEvents(timeout);



        // When the deadline passes, the partial block is dropped by resetting to state 0. The
        // deadline is cleared and any open output file is closed.
        if (getReceiveDeadline() > 0 && System.currentTimeMillis() > getReceiveDeadline())

        {

            onError(671, "Receive Timeout. Server failed to send full data block; data received as part of the current incoming transfer may be invalid and will be ignored.");

            parseState = 0;

            receiveDeadline = -1;

            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch(Exception e)
                {}
                finally
                {
                    fileStream = null;
                }
            }

        }

    }



    @Override
    public void onDataIn(byte[] buffer, boolean urgent)

    {

        try

        {

            if (receiveTimeout > 0)
                setReceiveTimeout(receiveTimeout);



            parseIncoming(buffer);

        }

        catch (Exception exc)

        {

            onException(exc);

        }

    }



    /**
     * A state machine that carries its state across calls, so a frame may be split over any number
     * of chunks.
     */
    private void parseIncoming (byte[] buffer) throws Exception

    {

        int    index = -1;

        byte[] pendingData = null;

        logVerbose("Receiving " + buffer.length + " bytes of data.");



        for (int i = 0; i < buffer.length;)

        {

            switch (parseState)

            {

                case 0: // start block state (if not receiving data)

                    // find the start block character

                    index = indexOfByte(buffer, startBlockChar, i);



                    // Bytes before the start character are reported and dropped. With no start
                    // character at all, the whole chunk is discarded.
                    if (index != i)

                    {

                        pendingData = (index < 0)? StringUtil.copySlice(buffer, i, buffer.length - i) : StringUtil.copySlice(buffer, i, index - i);

                        onError(671, "Data received prior to receiving a start block character; ignoring..." + " (HexEncoded Data: " + StringUtil.bytesToBase8Text(pendingData) + ").");

                        logInfo("Data received prior to receiving a start block character; ignoring..." + " (HexEncoded Data: " + StringUtil.bytesToBase8Text(pendingData) + ").");



                        if (index < 0) 
                            return;

                    }



                    logVerbose("Received a start block character.");

                    blockLength = 0;

                    outputBuffer.clear();

                    // i is set to the start byte itself, not past it. State 1 reads the 4 bytes
                    // from there, and the data branch skips the byte.
                    i = index;

                    parseState = 1;



                    break;



                case 1: // ACK, NAK, or data block start (if not receiving data)

                    // ACK and NAK frames are 4 bytes long, so fewer than 4 available bytes are
                    // held in pendingBuffer until more arrive.
                    if (pendingBuffer.length() + (buffer.length -i) < 4) // wait for all four command bytes

                    {

                        pendingBuffer.append(StringUtil.copySlice(buffer, i, buffer.length -i));

                        i = buffer.length;



                        break;

                    }

                    else

                    {

                        if (pendingBuffer.length() > 0)

                        {

                            pendingBuffer.append(StringUtil.copySlice(buffer, i, buffer.length -i));

                            // The held bytes and the new chunk are joined into one working buffer,
                            // and i is rewound to its start.
                            buffer = pendingBuffer.toByteArray();

                            pendingBuffer.clear();



                            i = 0;

                        }

                    }



                    pendingData = StringUtil.copySlice(buffer, i, 4);



                    if (StringUtil.bytesEqual(pendingData, ackFrame()))

                    {

                        commitAck = true;

                        parseState = 0;

                        fireCommitResult(true);



                        i += 4;

                    }

                    else

                        if (StringUtil.bytesEqual(pendingData, nakFrame()))

                        {

                            commitNak = true;

                            parseState = 0;

                            fireCommitResult(false);



                            i += 4;

                        }

                        else
                        {

                            // Anything other than an ACK or NAK frame starts a data block. Only
                            // the start byte is consumed, so the other 3 bytes are read as
                            // payload.
                            fireBlockStart();



                            // A new file is opened for each block. It replaces any existing file
                            // at that path.
                            if (getOutputFilePath().length() > 0) fileStream = new FileOutputStream(getOutputFilePath());



                            i += 1; // skip the start block character

                            parseState = 2;

                        }



                    break;



                case 2: // parsing data bytes

                    index = indexOfByte(buffer, endBlockChar, i);



                    // Without an end byte, the rest of the chunk is taken as payload and the state
                    // stays at 2.
                    int processedLength = (index < 0)? buffer.length -i : (index -i);

                    pendingData = StringUtil.copySlice(buffer, i, processedLength);



                    blockLength += processedLength;

                    logVerbose("Received " + processedLength + " bytes of data.");



                    fireBlockData(blockLength, pendingData);



                    writeReceivedData(pendingData, (index >= 0));



                    if (index >= 0)

                    {

                        logVerbose("Received an end block character.");

                        parseState = 3;

                    }



                    // i moves one past the end byte, so state 3 looks at the next byte, which may
                    // arrive in the next chunk.
                    i = (index >= 0)? (index + 1) : buffer.length;



                    break;



                case 3: // looking for the EOL byte (receiving data)

                    boolean[] ack = new boolean[]{true};



                    // A missing EOL byte is not consumed, so that byte is parsed again in state 0.
                    // The block is still completed, but with a NAK.
                    if (buffer[i] != eolChar)

                    {

                        onError(671, "An EOL character was not received immediately after the end block character.");

                        logInfo("An EOL character was not received immediately after the end block character.");



                        ack = new boolean[]{false};

                    }

                    else

                    {

                        logVerbose("Received an EOL character.");

                        i += 1;

                    }



                    fireBlockComplete();



                    if (this.version == 2)

                    {

                        // The listener may change ack[0] before the reply is chosen, and so decide
                        // between ACK and NAK.
                        fireAckSent(ack);



                        if (ack[0])
                        {

                            logInfo("MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
                            queueBytes(new byte [] { startBlockChar, ackChar, endBlockChar, eolChar });

                        }

                        else
                        {

                            logInfo("MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
                            queueBytes(new byte [] { startBlockChar, nakChar, endBlockChar, eolChar });

                        }

                    }



                    logInfo("Received data successfully.");

                    parseState = 0;



                    break;

            }

        }



        // The deadline is cleared only between frames. A frame that is only partly received keeps
        // it running.
        if (parseState == 0)
            receiveDeadline = -1;

    }



    /**
     * Output goes to the output stream if set, otherwise to the per-block file, otherwise to the
     * in-memory buffer. The file is closed when the block ends or when a write fails.
     */
    private void writeReceivedData(byte[] data, boolean completeBlock) throws Exception

    {

        if (getOutputStream() != null)

        {

            logInfo("Writing received data to the output stream.");

            getOutputStream().write(data);

        }

        else if (fileStream != null)

            try

            {
                logInfo("Writing received data to the output file \"" + getOutputFilePath() + "\".");

                fileStream.write(data);

            }

            catch (Exception e)

            {

                try
                {
                    fileStream.close();
                }
                catch(Exception e1)
                {}
                finally
                {

                    fileStream = null;

                }

                throw e;

            }

            finally

            {

                if (completeBlock && fileStream != null)
                    try
                    {
                        fileStream.close();
                    }
                    catch(Exception e)
                    {}
                    finally
                    {

                        fileStream = null;

                    }

            }

        else
        {

            logInfo("Writing received data to OutputData.");

            outputBuffer.append(data);

        }

    }



    @Override
    public void onConnect(int errorCode, String errorDescription)

    {

        logInfo("Remote host connected.");



        if (listener != null)
            listener.onConnected(errorCode, errorDescription);

    }



    @Override
    public void onConnectionStatus(String host, int port, String errorDescription, String nativeError)

    {

        if (listener != null)
            listener.onConnectionStatus(host, port, errorDescription);

    }



    @Override
    public void onError(int errorCode, String errorDescription)

    {

        if (listener != null)
            listener.onError(errorCode, errorDescription);

    }



    @Override
    public void onDisconnect(int errorCode, String errorDescription)

    {

        super.onDisconnect(errorCode, errorDescription);



        logInfo("Remote host disconnected.");



        // A file left open by an unfinished block is closed when the link drops, and the partial
        // block is reported.
        if (parseState != 0 && fileStream != null)

        {

            onError(672, "A network interruption forced the closure of the file stream.");



            try

            {

                fileStream.close();

            }

            catch(Exception e)

            {}

            finally

            {

                fileStream = null;

            }

        }



        if (listener != null)
            listener.onDisconnected(errorCode, errorDescription);

    }



    @Override
    public void onLog(int logLevel, String message, String messageType)

    {

        if (listener != null)
            listener.onLog(logLevel, message, messageType);

    }



    public void fireCommitResult(boolean wasAccepted)

    {

        if (listener != null)
            listener.onCommitResult(wasAccepted);

    }



    public void fireAckSent(boolean[] wasSuccessful)

    {

        if (listener != null)
            listener.onAcknowledge(wasSuccessful);

    }



    public void fireBlockStart()

    {

        if (listener != null)
            listener.onBlockStart();

    }



    public void fireBlockData(long dataSize, byte[] receivedData)

    {

        if (listener != null)
            listener.onBlockData(dataSize, receivedData);

    }



    public void fireBlockComplete()

    {

        if (listener != null)
            listener.onBlockComplete();

    }



    /**
     * Returns the first index at or after startIndex that holds value. Returns -1 when there is
     * none, or for a null, empty or out-of-range start.
     */
    private int indexOfByte (byte[] buffer, byte value, int startIndex)
    {

        int index = -1;



        if (buffer == null || buffer.length == 0 || startIndex >= buffer.length)
            return index;



        for (int i = startIndex; i < buffer.length; i++)
            if (buffer[i] == value)
            {

                index = i;
                break;

            }



        return index;

    }



    /**
     * The ACK frame: start byte, ACK byte, end byte, EOL, each using the configured values.
     */
    private byte[] ackFrame ()
    {

        return new byte[]{startBlockChar, ackChar, endBlockChar, eolChar};

    }



    private byte[] nakFrame ()
    {

        return new byte[]{startBlockChar, nakChar, endBlockChar, eolChar};

    }



    

    private void logInfo(String message)

    {

        log(1, message, "INFO");

    }



    

    private void logVerbose(String message)

    {

        log(2, message, "VERBOSE");

    }



    

    /**
     * Messages above the configured level are dropped. Level 1 is INFO and level 2 is VERBOSE.
     */
    private void log(int level, String message, String messageType)

    {

        if (level > logLevel) return;



        onLog(level, message, messageType);

    }

}
