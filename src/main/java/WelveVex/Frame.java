package WelveVex;

/** Represents a single AMQP 1.0 frame.
 *
 * <pre>
 *   Frame layout:
 *   - 4 bytes: frame size
 *   - 1 byte:  header length in 4-byte units
 *   - 1 byte:  flags (the AMQP frame type: 0 AMQP, 1 SASL)
 *   - 2 bytes: frame type (the channel)
 *   - extended header (header length * 4 - 8 bytes)
 *   - optional extension value
 *   - payload (remaining bytes)
 * </pre>
 */

public class Frame {


  /**
   * Holds the first four bytes of the frame, which toBytes overwrites with the total frame size.
   */
  private int size;
  private int headerLength;
  private int frameType = 0;
  private int channel;
  private byte[] extendedHeader;
  private AmqpValue extension;
  private byte[] payload;
  private LinkState frameHandler;
  private AmqpDelivery frameListener;
  private SessionState frameWriter;
  private int tag = 0;



  /**
   * Basic constructor
   */
  public Frame() {
  }  // END: constructor






  /**
   * Frame constructor that decodes data from byte array
   */
  public Frame(byte[] bytes) {
    // Decodes one complete frame. The array must hold exactly one frame, because every byte left
    // after the header and extension becomes the payload.
    PacketBuffer packetBuffer;
    packetBuffer = new PacketBuffer(bytes);
    this.size = packetBuffer.readInt4();
    this.headerLength = packetBuffer.readByte() & 0xFF;
    this.frameType = packetBuffer.readByte() & 0xFF;
    this.channel = packetBuffer.readShort() & 0xFFFF;
    // A header length of 2 units (8 bytes) is the minimum, which means no extended header. A
    // larger length must still fit in the bytes remaining; for example, 4 units needs 8 extended
    // bytes.
    if(this.headerLength < 2 || this.headerLength * 4 - 8 > packetBuffer.getRemaining()) {
      throw new SqlException(601, "Malformed frame; invalid header length.");
    }
    this.extendedHeader = packetBuffer.readBytes(this.headerLength * 4 - 8);
    // Any bytes after the extended header are decoded first as an extension value, so a frame with
    // a payload but no extension would be read as an extension.
    if(packetBuffer.getRemaining() > 0) {
      this.extension = readExtension(packetBuffer);
    }

    this.payload = packetBuffer.readBytes(packetBuffer.length - packetBuffer.position);

  }   // END: constructor


  public int getChannel() {
    return this.channel;
  }

  public byte[] getPayload() {
    return this.payload;
  }



  /** Gets the extension value decoded from the frame, or null if none. */
  public AmqpValue getExtension() {
    return this.extension;
  }

  /**
   * Gives 0 when there is no extension.
   */
  public long getExtensionValue() {
    if(this.extension == null) {
      return 0;
    }

    return this.extension.getParentId();
  }

  /** Sets the frame type in the header: 0 AMQP, 1 SASL */
  public void setFrameType(int frameType) {
    this.frameType = frameType;
  }


  /** Sets the extension value written after the extended header. */
  public void setExtension(AmqpValue extension) {
    this.extension = extension;
  }


  /** Sets the channel
   *
   * It holds the channel the frame is sent on.
   */
  public void setChannel(int channel) {
    this.channel = channel;
  }

  /** Sets frame payload */
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  /** Sets frame writer */
  public void setFrameWriter(SessionState frameWriter) {
    this.frameWriter = frameWriter;
  }

  public void setFrameHandler(LinkState frameHandler) {
    this.frameHandler = frameHandler;
  }


  public void setFrameListener(AmqpDelivery frameListener) {
    this.frameListener = frameListener;
  }


  public int getTag() {
    return tag;
  }


  public void setTag(int newTag) {
    tag = newTag;
  }


  /** Method that converts the frame to byte array
   * @return byte array representation of frame structure
   */
  public byte[] toBytes() {
    PacketBuffer packetBuffer;

    packetBuffer = new PacketBuffer();
    packetBuffer.writeInt(0);    //To be overwritten by frame size
    // Counts in 4-byte units and rounds down, so an extended header whose length is not a multiple
    // of 4 gives a header length that does not match what is written.
    this.headerLength = (8 + (this.extendedHeader == null ? 0 : this.extendedHeader.length)) / 4;

    // The header length must fit in one byte: at most 255 units, which is 1020 bytes including the
    // fixed 8.
    if(this.headerLength > 0xFF) {  //Header is too big
      throw new SqlException(601, "Malformed frame; extended header is to large.");
    } else {
      packetBuffer.writeByteInt(this.headerLength);
      packetBuffer.writeByteInt(this.frameType);
      packetBuffer.writeShortInt(this.channel & 0xFFFF);
    }

    if(this.extendedHeader != null) {
      packetBuffer.writeBytes(this.extendedHeader);
    }

    if(this.extension != null) {
      packetBuffer.writeBytes(this.extension.encodeValue());
    }

    if(this.payload != null) {
      packetBuffer.writeBytes(this.payload);
    }

    // The size is patched in last so that it covers everything written, its own 4 bytes included.
    packetBuffer.writeIntAt(0, packetBuffer.length);    //Insert frame size

    return packetBuffer.toByteArray();
  }   // END: toBytes


  /**
   * Takes one frame from the front of the buffer when it is complete and removes its bytes.
   * Returns null, leaving the buffer unchanged, when fewer than 8 bytes or fewer than the declared
   * size are present.
   */
  public static Frame parse(ByteBuilder3 buffer) {
    // Too small data in output buffer
    if(buffer.size() < 8) {
      return null;
    }

    // Check declared frame size
    int size = TextCodec.readIntBigEndian(buffer.copyRange(0, 4), 0, 4);
    // A size below 8 cannot hold the fixed header, so it is rejected before waiting for more data.
    if(size < 8) {
      throw new SqlException(601, "Malformed frame; invalid frame size.");
    }

    // Not enough data in buffer
    if(buffer.size() < size) {
      return null;
    }

    // Convert bytes to frame
    Frame frame = new Frame(buffer.copyRange(0, size));
    // Remove frame from buffer
    buffer.removeRange(0, size);

    return frame;
  }




  /** Reads the extension value being part of frame and converts it to
   * the specific type given by its parent value.
   *
   * @param packetBuffer Frame data
   *
   * @return Object decoded from Frame
   */
  private AmqpValue readExtension(PacketBuffer packetBuffer) {
    // AmqpValue instance to be created
    AmqpValue value = new AmqpValue();
    value.decode(packetBuffer);
    long type = value.getParent().asULong();

    AmqpValue typedValue;
    if(type == 16L) {
      typedValue = new OpenFrame();
    } else if(type == 17L) {
      typedValue = new BeginFrame();
    } else if(type == 18L) {
      typedValue = new AttachFrame();
    } else if(type == 19L) {
      typedValue = new FlowFrame();
    } else if(type == 20L) {
      typedValue = new TransferFrame();
    } else if(type == 21L) {
      typedValue = new DispositionFrame();
    } else if(type == 22L) {
      typedValue = new DetachFrame();
    } else if(type == 23L) {
      typedValue = new EndFrame();
    } else if(type == 24L) {
      typedValue = new CloseFrame();
    } else if(type == 64L) {
      typedValue = new SaslMechanismsFrame();
    } else if(type == 65L) {
      typedValue = new SaslInitFrame();
    } else if(type == 68L) {
      typedValue = new SaslOutcomeFrame();
    } else {
      return value;
    }

    // The typed instance takes its decoded content from the generic value through copyFrom.
    typedValue.copyFrom(value);
    return typedValue;
  }   // END: readExtension

}   // END: Frame
