package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebSocketConnection extends HttpUpgradeConnection {

  private WebSocketListener listener = null;
  
  /**
   * The WebSocket state: 0 connecting, 1 open, 2 closing, 3 closed.
   */
  protected int state = 3;

  /**
   * The WebSocket frame type. Text, binary, etc.
   * This is the type indicated by the application.
   */
  private int frameType = 0; // auto

  /**
   * The origin to specify for the WebSocket connection.
   */
  private String origin = "";

  /**
   * The subprotocols requested on the WebSocket connection.
   */
  private String subprotocol = "";

  /**
   * The maximum size of a data frame. Default is 128KB.
   */
  private int maxFrameSize = 128 * 1024;

  /**
   * The frame currently being parsed.
   */
  private WebSocketFrame frameBuilder = new WebSocketFrame();

  /**
   * Received bytes that have not been parsed yet.
   */
  private ByteBuilder3 frameReader = new ByteBuilder3();

  /**
   * Payload of the last pong received.
   */
  private byte[] emptyBuffer = Constants.EMPTY_BYTES;

  /**
   * True if in the process of sending data; false otherwise.
   */
  private boolean sending = false;

  /**
   * Status code for the disconnect.
   */
  private int closeCode = 1000;

  /**
   * The optional close reason.
   */
  private String closeReason = WebSocketFrame.getCloseMessage(1000);

  /**
   * Status code to send on the next disconnect; -1 for the default.
   */
  private int pendingCloseCode = -1;


  /**
   * The optional close reason.
   */
  private String pendingCloseReason = "";

  /**
   * Value of the Sec-WebSocket-Key header.
   */
  private String secWebSocketKey = "";


  /**
   * An output stream that receives incoming message data.
   */
  private OutputStream outputStream = null;

  /**
   * Specifies if to buffer incoming multi-frame messages before firing a full message event
   */
  private boolean bufferMessages = false;

  /**
   * Number of bytes sent by the last send operation.
   */
  private int bytesSent = 0;

  /**
   * The amount of time to wait during disconnect for the server to
   * close the connection and acknowledge. Units are seconds.
   */
  private int disconnectTimeout = 60;

  /**
   * Pending buffer to write.
   */
  private TextBuffer pendingWriteBuffer = new TextBuffer();

  /**
   * When set, outgoing data is split into messages of this many bytes;
   * messageOffset tracks the progress within the current message.
   */
  private int messageLength = 0, messageOffset = 0;

  /** Specifies whether we must notify the listener an onflushed event has occured */
  private boolean connectNotified = false;

  /**
   * Specifies whether to use the Connection: Keep-Alive header.
   */
  public boolean useKeepAlive = false;

  /**
   * Creates a new instance of WebSocketConnection.
   *
   * @param owner
   *          The owner of this connection.
   * @param settingsOwner
   *          Passed on to the base connection.
   */
  public WebSocketConnection(Object owner, Object settingsOwner) {
    super(owner, settingsOwner);

    // store reference to listener
    if (owner instanceof WebSocketListener) {
      listener = (WebSocketListener) owner;
    }

    // reset all other values
    resetSocketState();
  }

  /**
   * Resets all values for subclass.
   */
  private void resetSocketState() {
    // The same defaults as the field initialisers; these must be kept in step with them.
    state = 3;
    frameType = 0;
    origin = "";
    subprotocol = "";
    maxFrameSize = 128 * 1024;
    bytesSent = 0;
    messageLength = 0;
    messageOffset = 0;
    frameBuilder.reset();
    frameReader.reset();
    sending = false;
    closeCode = 1000;
    closeReason = WebSocketFrame.getCloseMessage(1000);
    pendingCloseCode = -1;
    pendingCloseReason = "";
    secWebSocketKey = "";
    outputStream = null;
    bufferMessages = false;
    disconnectTimeout = 60;
    setMode(1);
    plainScheme = "WS";
    defaultScheme = "WS";
    secureScheme = "WSS";
    setDefaultFlag(true);
  }

  /**
   * Returns the open status.
   */
  @Override
  public boolean isOpen() {
    // While connecting, only the transport has to be open; after that the state must also be 1.
    if (state == 0) {
      return super.isOpen();
    }
    return super.isOpen() && state == 1;
  }

  /**
   * Opens or closes the connection.
   */
  @Override
  public void setConnected(boolean value) throws SqlException {
    if (value) {
      // Cannot connect again.
      if (state == 1) {
        // Connecting is refused only in state 1, so a call made while closing still goes ahead.
        throw new SqlException(104, "Already connected. If you want to reconnect, close the current connection first.");
      }

      // Connect and wait for open response.
      bytesSent = 0;
      state = 0;
      connectNotified = true;
      setMode(1);
      setPhase(1);

      // Expecting 101 response.
      int httpStatus = Integer.parseInt(extractStatusCode(getStatusLine()));
      String description = extractStatusText(getStatusLine());
      if (httpStatus == 101) {
        // Validate handshake according to RFC6455.
        if (!validateHandshake()) {
          int statusCode = 1002;
          String statusText = WebSocketFrame.getCloseMessage(1002);
          // Send an error code.
          onStatus(4003, "Invalid handshake packet.");
          // notify of disconnect
          onDisconnect("Websocket connection broken.",
            statusCode, statusText, "");
          sendPacket(WebSocketFrame.createClose(
            13, statusCode, statusText, true));
          // On a handshake that fails validation, the close frame is sent and the connection is
          // closed.
          state = 3;
          closeTransport(false, false);
        }
        else {
          sendRequest(false, buildRequest());
          // fire event to inform of connection
          onDisconnect("Websocket connection complete.", 0, "OK", "");
          onConnected(0, "OK");
          // now change the state of the connection
          state = 1;
          // process any remaining bytes
          onData(receiveBuffer, false);
          setReady(true);
          // flush pending data and notify
          flushAndNotify();
        }
      }
      else {
        // fail
        state = 3;
        onDisconnect("Websocket connection broken.", httpStatus, description, "");
      }
    }
    else if (state != 3 && state != 2) {
      // Close the connection.
      try {
        // Read until connected.
        while (state == 0) {
          // A close requested during connecting first waits for the handshake to finish.
          readNext();
        }

        // Connection is open. Send a close request.
        if (state == 1) {
          state = 2;
          // Close code and reason set through the properties are used once and then cleared.
          closeCode = pendingCloseCode > -1 ? pendingCloseCode : 1000;
          closeReason = isEmpty(pendingCloseReason) ?
            WebSocketFrame.getCloseMessage(closeCode) : pendingCloseReason;
          pendingCloseCode = -1;
          pendingCloseReason = "";
          try {
            sendPacket(WebSocketFrame.createClose(
              13, closeCode, closeReason, true));
          }
          catch(SqlException ex) {
            throw new SqlException(4002, ex.getMessage());
          }
        }

        // If no socket timeout is set, use the disconnect timeout while
        // waiting for the server to acknowledge the close.
        int prevTimeout = getSocketTimeout();
        boolean turnOffTimeout = prevTimeout == 0
          && disconnectTimeout > 0;
        if (turnOffTimeout) {
          setSocketTimeout(disconnectTimeout);
          startReading();
        }

        try {
          // Read the response frames until the close completes.
          while (super.isOpen() && state == 2) {
            readNext();
            processPending();
          }
        }
        finally {
          // If we changed the socket timeout, turn it back.
          if (turnOffTimeout) {
            setSocketTimeout(prevTimeout);
          }
        }
      }
      finally {
        // always set the state
        state = 3;
      }
    }
  }

  /**
   * Sets the frame type.
   *
   * @param frameType
   *          The frame type.
   */
  public void setFrameType(int frameType) {
    this.frameType = frameType;
  }

  /**
   * Write the data to the connection.
   *
   * @param data
   *          The data to write.
   * @param offset
   *          Starting offset for the data.
   * @param length
   *          Length to write.
   */
  @Override
  public void write(byte[] data, int offset, int length) throws SqlException {
    sendFrame(data, offset, length, 5);
  }
  
  /**
   * Sends the data contained in data as a frame with the indicated length using the indicated frame type.
   * 
   * @param data
   *          The data to write.
   * @param offset
   *          Starting offset for the data.
   * @param length
   *          Length to write.
   * @param type
   *          The type of the websocket frame
   */
  public void sendFrame(byte[] data, int offset, int length, int type) throws SqlException {
    // Don't send if empty.
    if (data == null || data.length == 0) {
      return;
    }

    // Can only send in the CONNECTED state.
    if (state != 1) {
      throw new SqlException(1117, "Action impossible while not connected.");
    }

    synchronized (lock) {
      // In auto mode, send text frames for data detected as text and
      // binary frames otherwise; else use the configured frame type.
      int opcode;
      switch (this.frameType) {
      case 0:
        // In auto mode the opcode is text (1) when the data matches, otherwise binary (2).
        if (WebSocketFrame.matches(data, offset, length)) {
          opcode = 1;
        }
        else {
          opcode = 2;
        }
        break;
      case 1:
        opcode = 1;
        break;
      case 2:
        opcode = 2;
        break;
      default:
        opcode = this.frameType;
        break;
      }
      // Initialize some values.
      bytesSent = 0;

      // With a socket timeout, send the data as one packet;
      // otherwise split it into frames here.
      if (getSocketTimeout() > 0) {
        sendPacket(new WebSocketFrame(13, opcode,
          true, data, offset, length, maxFrameSize, type));  
        // Keep track of how many bytes were written.
        bytesSent = length;
      }
      else {
        do {
          // Calculate the length to write.
          int dataLength = Math.min(length, maxFrameSize);
          
          // If specified a message length, make sure this frame
          // doesn't exceed that length
          if (messageLength > messageOffset) {
            int msgLength = messageLength - messageOffset;
            if (msgLength < dataLength) {
              dataLength = msgLength;
            }
          }
  
          // Create a frame with the data right off the input.
          WebSocketFrame frame = new WebSocketFrame(
            13, messageOffset > 0 ? 0 : opcode,
            true, data, bytesSent + offset, dataLength, -1, type);
  
          // Keep track of how many bytes were written.
          bytesSent += dataLength;
          length -= dataLength;
          
          // With a message length, only the frame that completes
          // the message is final.
          if (messageLength > 0) {
            frame.setFin(false);
            
            messageOffset += dataLength;
            if (messageOffset >= messageLength) {
              // A wrap keeps any overflow: with messageLength 10 and offset 12 the offset becomes
              // 2.
              messageOffset %= messageLength;
              frame.setFin(true);
            }
          }
  
          byte[] frameBytes = frame.encode();
  
          // Write the data; may throw exception. This ensures that any
          // remaining data is also flushed to the socket.
          flushPending(frameBytes, 0, frameBytes.length);
        }
        while (length > 0);
        flushAndNotify();
      }
    }
  }

  /**
   * Sets the subprotocol to use.
   *
   * @param subprotocol
   *          The subprotocol.
   */
  public void setSubprotocol(String subprotocol) {
    this.subprotocol = subprotocol;
  }

  /**
   * Get the bytes sent for this operation.
   */
  @Override
  public int getBytesSent() {
    return bytesSent;
  }

  /**
   * Closes the connection.
   */
  @Override
  public void close() {
    setConnected(false);
  }

  /**
   * Sets the stream that receives incoming message data.
   */
  @Override
  public void setOutputStream(OutputStream os) throws SqlException {
    outputStream = os;
  }

  /**
   * Resets the component.
   */
  @Override
  public void reset() {
    super.reset();
    resetSocketState();
  }

  /**
   * Returns a property based on the property description.
   */
  @Override
  protected String getProperty(AttributeParser prop) throws SqlException {
    if (prop.matchesName("StatusLine")) {
      if (prop.isValueless()) {
        return getStatusLine();
      }
    }
    else if (prop.matchesName("TransferredData")) {
      if (prop.isValueless()) {
        return TextCodec.bytesToString(getTransferredData());
      }
    }
    else if (prop.matchesName("MaxFrameSize")) {
      if (prop.isValueless()) {
        return "" + maxFrameSize;
      }
      else {
        maxFrameSize = prop.getIntegerValue();
      }
    }
    else if (prop.matchesName("DisconnectStatusCode")) {
      if (prop.isValueless()) {
        return "" + pendingCloseCode;
      }
      else {
        pendingCloseCode = prop.getIntegerValue();
      }
    }
    else if (prop.matchesName("DisconnectStatusDescription")) {
      if (prop.isValueless()) {
        return pendingCloseReason;
      }
      else {
        pendingCloseReason = prop.getValue();
      }
    }
    else if (prop.matchesName("BufferMessage")) {
      if (prop.isValueless()) {
        return "" + bufferMessages;
      }
      else {
        bufferMessages = prop.getBooleanValue();
      }
    }
    else if (prop.matchesName("URL")) {
      if (prop.isValueless()) {
        return "" + getUrl();
      }
    }
    else if (prop.matchesName("DisconnectTimeout")) {
      if (prop.isValueless()) {
        return "" + disconnectTimeout;
      }
      else {
        disconnectTimeout = prop.getIntegerValue();
      }
    } else if (prop.matchesName("MessageLength")) {
      if (prop.isValueless()) {
        return "" + messageLength;
      } 
      else {
        // Resetting the offset means a new length always starts from a fresh message.
        messageLength = prop.getIntegerValue();
        messageOffset = 0;
      }
    }
    else {
      return super.getProperty(prop);
    }
    return "";
  }

  @Override
  protected void onReset() {
    super.onReset();
  }

  /**
   * Appends the headers to send to the server.
   */
  @Override
  protected void appendHandshakeHeaders(StringBuffer sb) {
    // Must include.
    sb.append("Upgrade: websocket").append("\r\n");
    if(useKeepAlive){
      sb.append("Connection: Upgrade,Keep-Alive").append("\r\n");
    }
    else{
      sb.append("Connection: Upgrade").append("\r\n");
    }
    // A new 16-byte random key is made for each handshake and kept, because validateHandshake
    // checks the reply against it.
    secWebSocketKey = TextCodec.encodeBase64String(
      CryptoUtil2.randomBytes(16));
    sb.append("Sec-WebSocket-Key: " + secWebSocketKey).append("\r\n");
    sb.append("Sec-WebSocket-Version: 13").append("\r\n");
    // Optional.
    if (!isEmpty(subprotocol)) {
      sb.append("Sec-WebSocket-Protocol: " + subprotocol).append("\r\n");
    }
    sb.append("Origin: " + (isEmpty(origin) ? "null" : origin)).
      append("\r\n");
  }

  /**
   * Handles incoming data. While connecting, handshake data goes to the
   * base connection; once open, the data is parsed into frames.
   *
   * @param readBytes
   *          The buffer of data.
   * @param doneReading
   *          True if all data was read; false otherwise.
   */
  @Override
  public void onData(byte[] readBytes, boolean doneReading) {
    // Handle generic data.
    try {
      switch (state) {
      case 0:
        // Once the headers are done, early bytes are held in frameReader until the state turns to
        // 1.
        if (stage == 3) {
          // Accumulate into the frame.
          frameReader.appendBytes(readBytes);
          if (doneReading) {
            frameReader.appendBytes(CRLF);
          }
        }
        else {
          // Accumulate headers.
          super.onData(readBytes, doneReading);
        }
        break;
      case 1:
      case 2:
        // Accumulate into the frame.
        int consumed = 0;
        frameReader.appendBytes(readBytes);
        do {
          // Read as much as we can.
          consumed = frameBuilder.parse(frameReader.toByteArray(), 0);

          // Remove consumed bytes.
          frameReader.removeRange(0, consumed);

          // Stop when the frame is incomplete and has no payload yet.
          if (!frameBuilder.isDone() && !frameBuilder.hasPayload()) {
            break;
          }

          // Handle the frame when it is complete, or when partial
          // payloads are not buffered.
          if (frameBuilder.isDone() || !bufferMessages) {
            // Handle all opcodes.
            switch (frameBuilder.getOpcode()) {
            default:
              // Use the whole payload of a complete frame, otherwise
              // the last fragment.
              byte[] messageBytes = null;
              if (frameBuilder.isDone()) {
                messageBytes = frameBuilder.getPayloadBytes();
              }
              else {
                messageBytes = frameBuilder.getLastFrameBytes();
              }

              // Pong payloads (opcode 10) are kept in place of being written to outputStream; the
              // listener is told about them either way.
              if (frameBuilder.getOpcode() != 10) {
                try {
                  if (outputStream != null) {
                    outputStream.write(messageBytes);
                  }
                }
                catch(Exception ex) {
                  handleError(ex);
                }
              }
              else {
                // Keep the pong payload.
                emptyBuffer = TextCodec.copyOf(messageBytes);
              }
              onMessage(frameBuilder.getOpcode(), messageBytes,
                frameBuilder.isDone());
              break;
            case 8:
              // If we are closing on this side, then this is the
              // server's reply to our close request.
              if (state == 2) {
                // Close the connection.
                onDisconnected(closeCode, closeReason);
                state = 3;
                closeTransport(false, false);
              }
              else {
                state = 2;

                // By default, use the default close code.
                closeCode = 1000;
                closeReason = WebSocketFrame.getCloseMessage(closeCode);

                // Read the close code and reason if one was sent.
                byte[] closeBytes = frameBuilder.getPayloadBytes();
                if (closeBytes != null && closeBytes.length > 0) {
                  // The first two payload bytes are the status code; the rest is read as a UTF-8
                  // reason.
                  closeCode = (int)WebSocketFrame.readLong(
                    closeBytes, 0, 2);
                  closeReason = TextCodec.bytesToUtf8String(closeBytes, 2,
                    closeBytes.length - 2);
                  // If presented but empty, use the default reason.
                  if (isEmpty(closeReason)) {
                    closeReason = WebSocketFrame.getCloseMessage(closeCode);
                  }
                }

                try {
                  // Answer with a close frame.
                  sendPacket(WebSocketFrame.createClose(
                    13, 1000, WebSocketFrame.getCloseMessage(1000), true));

                }
                catch (Exception ex) {
                  // What can we do but ignore the error?
                }
                finally {
                  onDisconnected(closeCode, closeReason);
                  
                  state = 3;
                  closeTransport(false, false);
                }
              }
              break;
            case 9:
              // Respond to ping by sending pong with same data.
              byte[] pingBytes = frameBuilder.getPayloadBytes();
              // The pong carries the same payload, as the protocol requires.
              sendPacket(new WebSocketFrame(13,
                10, true,
                pingBytes, 0, pingBytes.length, -1));
              break;
            }

            // Reset the frame or begin again, depending on opcode.
            if (frameBuilder.isDone()) {
              frameBuilder.reset();
            }
            else {
              // An unfinished frame keeps its header state and drops only the payload already
              // delivered.
              frameBuilder.clearPayload();
            }
          }
        }
        while (consumed > 0 && frameReader.size() > 0);
        break;
      default:
        super.onData(readBytes, doneReading);
        break;
      }
    }
    catch (Exception ex) {
      handleError(ex instanceof SqlException ? (SqlException)ex :
        new SqlException(ex));
    }
  }
  
  /**
  * A data transfer method used to send binary data in a stream across a channel,
  * optionally closing the stream once sent.
  * @param is An InputStream from which to read data
  * @param close True to close the stream after reading bytes, false to leave it open
  * @throws SqlException if the connection is not open or if the stream cannot be read
  */
  @Override
  public void sendStream(InputStream is, boolean close) throws SqlException {
    if (state != 1) throw new SqlException(1117, "Action impossible while not connected.");
    try {
      byte[] tempBuf = new byte[this.maxFrameSize];
      int bytesRead = -1;
      WebSocketFrame prevFrame = null;
      int prevLength = 0;
      // Text frames when the frame type is text, binary frames otherwise.
      int opcode = 2;
      switch (this.frameType) {
      case 0:
      case 2:
        opcode = 2;
        break;
      case 1:
        opcode = 1;
        break;
      default:
        break;
      }
      // Initialize some values.
      bytesSent = 0;

      // Each frame is sent only once the next read succeeds, so the last frame can be marked
      // final. tempBuf is reused by each read, so each frame holds its own copy of the data read.
      while ((bytesRead = is.read(tempBuf, 0, tempBuf.length)) > 0) {
        synchronized (lock) {
        if ( null != prevFrame ) {
          prevFrame.setFin(false);
          this.sendPacket(prevFrame);
          this.bytesSent += prevLength;
        }
        prevFrame = new WebSocketFrame(13, 
                   opcode, 
                   true, 
                   tempBuf, 
                   0, 
                   bytesRead, 
                   -1);
        prevLength = bytesRead;
        // Frames after the first are continuation frames.
        opcode = 0;
        }
      }
      if ( null != prevFrame ) {
        prevFrame.setFin(true);
        this.sendPacket(prevFrame);
        this.bytesSent += prevLength;
      }
    }
    catch (IOException ex) {
      throw new SqlException(305, "Cannot read from stream: " + SqlException.getMessageText(ex));
    }
    finally {
      try {
        if (close && is != null) {
          is.close();
        }
      }
      catch (IOException ex) {
      }
    }
  }

  @Override
  public void notifyClose(int statusCode, String statusText, String operation) {
    if (listener != null) {
      listener.notifyClose(statusCode, statusText, operation);
    }
  }
  
  private void flushPending(byte[] bytes, int offset, int length) {
    // Append the bytes if length.
    if (bytes != null && length > 0) {
      // Append the pending bytes.
      byte[] temp = TextCodec.copySlice(bytes, offset, length);
      pendingWriteBuffer.append(temp);
    }

    // If there is anything to write, write it in one shot.
    if (pendingWriteBuffer.size() > 0) {
      try {
        byte[] pendingBytes = pendingWriteBuffer.drain();

        // Throws SqlException if not connected.
        super.write(pendingBytes, 0, pendingBytes.length);
        pendingWriteBuffer.clear();
      } catch (SqlException ex) {
        // On a partial transmission, drop what was sent and keep the rest.
        if (ex.getErrorCode() == 135) {
          int bytesSent = super.getBytesSent();
          if (bytesSent > 0) {
            pendingWriteBuffer.truncate(bytesSent);
          }
          // notify the listener once the data is flushed
          connectNotified = true;
        }
        throw ex;
      }
    }
  }
  
  private boolean validateHandshake() {
    // handshake must be valid
    NamedText hdr = MimeHeaders.findHeader(responseHeaders, "Upgrade");
    if (hdr == null) {
      return false;
    }
    // upgrade must match the WebSocket protocol.
    if (hdr.getText().toLowerCase().indexOf("websocket") < 0) {
      return false;
    }

    // Connection must be present and include Upgrade.
    hdr = MimeHeaders.findHeader(responseHeaders, "Connection");
    if (hdr == null) {
      return false;
    }
    // Upgrade token.
    if (hdr.getText().toLowerCase().indexOf("upgrade") < 0) {
      return false;
    }

    // Validate "Sec-WebSocket-Accept".
    // This is calculated by concatenating the "Sec-WebSocket-Key" with
    // a fixed wellknown unique string, hashing it and then base64
    // encoding the hash.
    byte[] tempBytes = sha1(
      TextCodec.stringToPlatformBytes(secWebSocketKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"));
    hdr = MimeHeaders.findHeader(responseHeaders, "Sec-WebSocket-Accept");
    if (hdr == null) {
      return false;
    }
    if (hdr.getText().toLowerCase().indexOf(TextCodec.encodeBase64String(
      tempBytes).toLowerCase()) < 0) {
      return false;
    }

    // Validate Sec-Websocket-Protocol.
    hdr = MimeHeaders.findHeader(responseHeaders, "Sec-WebSocket-Protocol");
    if (hdr != null) {
      String value = hdr.getText().toLowerCase();
      // A protocol the server chooses must appear within what was requested; if none was
      // requested, any protocol sent fails the handshake.
      if (isEmpty(subprotocol) || subprotocol.toLowerCase().indexOf(value) < 0) {
        return false;
      }
      subprotocol = hdr.getText();
    }

    // okay
    return true;
  }
  
  private void sendPacket(WebSocketFrame frame) throws SqlException {
    // Handle null packet.
    if (frame == null) {
      return;
    }

    // If bytes are still pending, wait until they can be sent and
    // flush them first.
    if (pendingWriteBuffer.size() > 0) {
      startReading();
      while(isSendComplete() == false) {
        readNext();
      }
      flushPending(null, 0, 0);
    }
    
    // Wait for sending queue to finish.
    while (sending == true) {
      readNext();
    }
    synchronized (lock) {
      sending = true;
    }

    try {
      // Write the frame itself.
      synchronized (lock) {
        try {
          byte[] headerBytes = frame.encode();
          sendBytes(headerBytes, 1);
        }
        catch (Exception ex) {
          // Close the connection when sending fails.
          closeTransport(false, false);
          String message = "Error sending packet: " +
            SqlException.getMessageText(ex);
          throw new SqlException(ex, 4001, message);
        }
      }

      // Write each individual frame.
      for (int i = 0; i < frame.getFrameCount(); i++) {
        synchronized (lock) {
          try {
            byte[] frameBytes = frame.getFrame(i).encode();
            sendBytes(frameBytes, 1);
          }
          catch (Exception ex) {
            // Close the connection when sending fails.
            closeTransport(false, false);
            String message = "Error sending packet: " +
              SqlException.getMessageText(ex);
            throw new SqlException(ex, 4001, message);
          }
        }
      }
    }
    finally {
      // Indicate not sending and allow the reading callbacks to complete.
      sending = false;
    }
  }
  
  /**
   * Callback that is invoked when the connection has been established.
   * @param statusCode the status code
   * @param reason the description of the status code
   */
  public void onConnected(int statusCode, String reason){
    log("WebSocket Connection Complete", "Info");

    if(listener != null){
      listener.onConnected(statusCode,reason);
    }
  }

  /**
   * Callback that reports connection and disconnection events to the listener.
   * @param message the description of the event
   * @param statusCode the status code
   * @param statusText the description of the status code
   * @param source the caller or source of the event
   */
  @Override
  public void onDisconnect(String message, int statusCode , String statusText,String source){
    if(listener!=null)
      listener.onDisconnect(message,statusCode, statusText);
  }

  /**
   * Callback which fires when a new message is available to be processed.
   * @param type the opcode of the message received
   * @param message the payload of the message
   * @param done True if the message is to be provided in full
   */
  public void onMessage(int type, byte[] message, boolean done){
    if(listener!=null)
      listener.onMessage( type, message, done);
  }

  /** Callback that fires whenever the connection to the remote peer is closed.
   */
  public void onDisconnected(int status, String statusText){
    onDisconnect("Websocket disconnected.",status, statusText, "");
    log("WebSocket Connection Closed: " + statusText, "Info");
    if(listener != null)
      listener.onDisconnected(status, statusText);
  }

  /**
   * Callback invoked when the remote end has closed the connection.
   *
   * @param statusCode the status code
   * @param errorText a short description of the close event
   */
  @Override
  public void onRemoteClose(int statusCode, String errorText) {
    // Close the connection. Set state to closed.
    if (state == 2) {
      // A close started on this side reports its own code; otherwise a drop is reported as 1001.
      onDisconnected(closeCode, closeReason);
    }
    else if (state != 3) {
      onDisconnected(1001, WebSocketFrame.getCloseMessage(1001));
    }
    state = 3;
  }

  /**
   * Passes a status code and text to the listener.
   * @param statusCode the status code
   * @param statusText the description of the status
   */
 @Override
 public void onStatus(int statusCode, String statusText){
    if(listener != null)
      listener.onStatus(statusCode, statusText);
  }

 /**
  * Passes a string value to the listener.
  * @param key a value describing the content of the string
  * @param capture the string value
  */
  @Override
  public void notifyString(String key, String capture){
      if(listener != null){
          listener.notifyString(key, capture);
      }
  }

  /**
   * Flushes pending outgoing data and notifies the listener.
   */
  @Override
  public void flushAndNotify() {
    // Only while connected.
    if (state != 1) {
      return;
    }

    synchronized (lock) {
      if (pendingWriteBuffer != null && pendingWriteBuffer.size() > 0) {
        try {
          flushPending(null, 0, 0);
        } catch (SqlException ex) {
          // A partial send is left pending and listeners are not told; any other error goes to the
          // caller.
          if (ex.getErrorCode() == 135) {
           return;
          }
          throw ex;
        }
      }
    }

    // Notify.
    if(listener != null && connectNotified) {
      connectNotified = false;
      listener.onFlushed();
    }

  }

  /**
   * Delivers a series of booleans to the listener.
   * @param type the type of boolean flags that have been provided
   * @param enables an array of boolean flags
   */
  @Override
  public void notifyBooleans(String type, boolean[] enables){
   if(listener != null)
     listener.notifyBooleans( type, enables);
  }

  /**
   * Passes header details to the listener.
   * @param prefix1 the first prefix
   * @param prefix2 the second prefix
   * @param attribs1 the first set of attributes
   * @param attribs2 the second set of attributes
   * @param protocol the name of the protocol
   * @param isUniform a flag passed on to the listener
   */
  @Override
  public void notifyDetails(String prefix1, String prefix2, String attribs1, String attribs2, String protocol, boolean isUniform){
   if(listener != null)
     listener.notifyDetails( prefix1, prefix2, attribs1, attribs2, protocol, isUniform);
  }

  /** The SHA-1 digest of the data, as raw bytes. */
  private static byte[] sha1(byte[] data) {
    try {
      return java.security.MessageDigest.getInstance("SHA-1").digest(data);
    }
    catch (java.security.NoSuchAlgorithmException ex) {
      throw new SqlException(ex);
    }
  }

  private static boolean isEmpty(String value) {
    return value == null || value.length() <= 0;
  }

}
