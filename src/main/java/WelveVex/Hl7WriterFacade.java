/*
 * Adapts an Hl7Writer behind a facade of int-coded settings, name-based enum accessors and writing
 * operations, each of which forwards to one delegate call. The constructor creates the writer with
 * this facade as its first argument. Unless another object is supplied, the facade is also its
 * second argument. The constructor then applies default settings. Every checked ApiException
 * raised by the delegate or by the name conversions is rethrown as ConnectionClosedException,
 * which no method declares, so callers see unchecked failures. Calls to onMessage, onBlob and
 * onRecord are relayed to the current LineWriter listener, which may be null or replaced at any
 * time.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps an Hl7Writer and forwards its events to a LineWriter.
 */
public class Hl7WriterFacade implements DataSource3 
{
  /**
   * File modes accepted by setMode; getModeName and setModeName translate these three codes to and
   * from CREATE, OVERWRITE and APPEND.
   */
  static public final int MODE_CREATE=0;
  static public final int MODE_OVERWRITE=1;
  static public final int MODE_APPEND=2;

  /**
   * Schema format codes; 0 through 6 are the only values getFormatName can name, and any other
   * code read back from the writer makes it throw.
   */
  static public final int FORMAT_AUTOMATIC = 0;
  static public final int FORMAT_BINARY = 1;
  static public final int FORMAT_BIZ_TALK = 2;
  static public final int FORMAT_SEF = 3;
  static public final int FORMAT_BOTS = 4;
  static public final int FORMAT_ALTOVA = 5;
  static public final int FORMAT_JSON = 6;

  /**
   * Line ending codes, read and written through the writer's suffix setting.
   */
  static public final int LINE_END_NONE=0;
  static public final int LINE_END_CR=1;
  static public final int LINE_END_LF=2;
  static public final int LINE_END_CRLF=3;

  /**
   * Created once in the constructor and not reassigned afterward; every operation below forwards
   * to it.
   */
  private Hl7Writer delegate = null;
  /**
   * Receives relayed events; while it is null, events are dropped.
   */
  private LineWriter listener = null;
  public Hl7WriterFacade()
  {
    // Chains down to the three-argument constructor with no listener, so events are discarded
    // until setListener is called.
    this(null);
  }
  public Hl7WriterFacade(LineWriter lineWriter)
  {
    this(lineWriter, null);
  }
  public Hl7WriterFacade(
    LineWriter lineWriter,
    Object objectToUse)
  {
    // The listener is stored before the writer is created, so an event raised while the defaults
    // below are applied can already reach it.
    listener = lineWriter;
    try
    {
      // When objectToUse is null, the facade itself fills the writer's second argument as well as
      // its first.
      delegate = new Hl7Writer(
          this, objectToUse == null? this : objectToUse);
      // The initializing flag is set around the default settings so the writer can treat them as
      // setup rather than user changes.
      delegate.initializing = true;
      // Starting settings are inactive, MODE_CREATE, an empty output file name and
      // FORMAT_AUTOMATIC, unless one of these calls throws.
      delegate.setActive(false);
      delegate.setFileMode(Hl7WriterFacade.MODE_CREATE);
      delegate.setOutputFile("");
      delegate.setSchemaFormat(FORMAT_AUTOMATIC);
    }
    catch(ApiException e)
    {
    }
    // Cleared outside the try, so a failure in one of the default setters above, whose exception
    // is discarded, still leaves the writer out of its initializing state.
    delegate.initializing = false;
  }
  public void setListener(LineWriter listener)
  {
    // Takes effect for the next relayed event; earlier events are not replayed.
    this.listener = listener;
  }
  public int getMode()
  {
     return delegate.getFileMode();
  }
  public String getModeName()
  {
    try
    {
      // Example: a file mode of 2 maps to APPEND, while an unknown code such as 5 throws an
      // ApiException that the catch below rewraps as ConnectionClosedException.
      int value = getMode();
      switch(value)
      {

        case MODE_CREATE:
          return "CREATE";

        case MODE_OVERWRITE:
          return "OVERWRITE";

        case MODE_APPEND:
          return "APPEND";

        default:
          throw new ApiException("The Enum value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

 
  public void setMode(int value)
  {
    try
    {
       // No range check is done here, so a code outside 0 to 2 reaches the writer as is.
       delegate.setFileMode(value);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setModeName(String value)
  {
    try
    {
      // Matching ignores case, so "append" selects MODE_APPEND through setMode; null or an unknown
      // name surfaces as ConnectionClosedException, the same as a writer failure.
      if( value == null )
      {
        throw new ApiException("The Enum string value can't be null.");
      }
      else if(value.equalsIgnoreCase("CREATE") ) 
      {
        setMode(MODE_CREATE);
      }
      else if(value.equalsIgnoreCase("OVERWRITE") ) 
      {
        setMode(MODE_OVERWRITE);
      }
      else if(value.equalsIgnoreCase("APPEND") ) 
      {
        setMode(MODE_APPEND);
      }
      else
      {
        throw new ApiException("The Enum string value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public byte[] getContent()
  {
     // Returns the byte array from the writer's output data getter; no copy is made here.
     return delegate.getOutputData();
  }

  public String getEncoding()
  {
     // Reads the writer's output file setting, which the constructor starts as an empty string and
     // setEncoding overwrites.
     return delegate.getOutputFile();
  }

  public void setEncoding(String value)
  {
    try
    {
       delegate.setOutputFile(value);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public int getFormat()
  {
     return delegate.getSchemaFormat();
  }
  public String getFormatName()
  {
    try
    {
      // Example: a format of 6 yields JSON; codes outside 0 to 6 throw and are rewrapped below.
      int value = getFormat();
      switch(value)
      {

        case FORMAT_AUTOMATIC:
          return "AUTOMATIC";

        case FORMAT_BINARY:
          return "BINARY";

        case FORMAT_BIZ_TALK:
          return "BIZ_TALK";

        case FORMAT_SEF:
          return "SEF";

        case FORMAT_BOTS:
          return "BOTS";

        case FORMAT_ALTOVA:
          return "ALTOVA";

        case FORMAT_JSON:
          return "JSON";

        default:
          throw new ApiException("The Enum value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

 
  public void setFormat(int value)
  {
    try
    {
       // Passed through without a range check, as with setMode.
       delegate.setSchemaFormat(value);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setFormatName(String value)
  {
    try
    {
      // Names follow the constant suffixes, so BIZ_TALK needs its underscore; matching ignores
      // case.
      if( value == null )
      {
        throw new ApiException("The Enum string value can't be null.");
      }
      else if(value.equalsIgnoreCase("AUTOMATIC") ) 
      {
        setFormat(FORMAT_AUTOMATIC);
      }
      else if(value.equalsIgnoreCase("BINARY") ) 
      {
        setFormat(FORMAT_BINARY);
      }
      else if(value.equalsIgnoreCase("BIZ_TALK") ) 
      {
        setFormat(FORMAT_BIZ_TALK);
      }
      else if(value.equalsIgnoreCase("SEF") ) 
      {
        setFormat(FORMAT_SEF);
      }
      else if(value.equalsIgnoreCase("BOTS") ) 
      {
        setFormat(FORMAT_BOTS);
      }
      else if(value.equalsIgnoreCase("ALTOVA") ) 
      {
        setFormat(FORMAT_ALTOVA);
      }
      else if(value.equalsIgnoreCase("JSON") ) 
      {
        setFormat(FORMAT_JSON);
      }
      else
      {
        throw new ApiException("The Enum string value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public int getLineEnding()
  {
     // The line ending is stored in the writer's suffix setting; a value of 3 reads back as CRLF.
     return delegate.getSuffix();
  }
  public String getLineEndingName()
  {
    try
    {
      int value = getLineEnding();
      switch(value)
      {

        case LINE_END_NONE:
          return "NONE";

        case LINE_END_CR:
          return "CR";

        case LINE_END_LF:
          return "LF";

        case LINE_END_CRLF:
          return "CRLF";

        default:
          throw new ApiException("The Enum value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

 
  public void setLineEnding(int value)
  {
    try
    {
       delegate.setSuffix(value);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setLineEndingName(String value)
  {
    try
    {
      // NONE, CR, LF and CRLF map to codes 0 to 3 through setLineEnding; any other text, including
      // null, is rejected.
      if( value == null )
      {
        throw new ApiException("The Enum string value can't be null.");
      }
      else if(value.equalsIgnoreCase("NONE") ) 
      {
        setLineEnding(LINE_END_NONE);
      }
      else if(value.equalsIgnoreCase("CR") ) 
      {
        setLineEnding(LINE_END_CR);
      }
      else if(value.equalsIgnoreCase("LF") ) 
      {
        setLineEnding(LINE_END_LF);
      }
      else if(value.equalsIgnoreCase("CRLF") ) 
      {
        setLineEnding(LINE_END_CRLF);
      }
      else
      {
        throw new ApiException("The Enum string value '"+value+"' is invalid.");
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setProperty(String propertyName, String value)
  {
    try
    {
       // Hands the property name and value to the writer's compileSchema call.
       delegate.compileSchema(propertyName,value);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public String getProperty(String propertyName)
  {
    try
    {
      // Looks the property up through the writer's config call and returns its string result.
      return delegate.config(propertyName);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void beginWriting()
  {
    try
    {
       // Each write-phase method keeps no state here and forwards to one writer call: beginWriting
       // calls endLoop, endWriting calls flushGroup and beginRecord calls endTransaction.
       delegate.endLoop();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void endWriting()
  {
    try
    {
       delegate.flushGroup();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void beginRecord()
  {
    try
    {
       delegate.endTransaction();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public String getText()
  {
    try
    {
      // Returns the writer's schema info string.
      return delegate.getSchemaInfo();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void writeHeader()
  {
    try
    {
       // writeHeader, writeRecord and writeFooter map to endComposite, endElement and flushOutput
       // on the writer.
       delegate.endComposite();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void writeRecord()
  {
    try
    {
       delegate.endElement();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void writeFooter()
  {
    try
    {
       delegate.flushOutput();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setTemplate(String templateText)
  {
    try
    {
       // setTemplate and readFrom both feed loadSchema, one with text and one with a stream; the
       // stream is passed on and not closed here.
       delegate.loadSchema(templateText);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void readFrom(InputStream inputStream)
  {
    try
    {
       delegate.loadSchema(inputStream);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void flushOutput()
  {
    try
    {
       // Forwards to the writer's resetWriter, not to its flushOutput, which writeFooter uses.
       delegate.resetWriter();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void closeOutput()
  {
    try
    {
       delegate.closeOutput();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void  writeTo(OutputStream outputStream)
  {
    try
    {
       // Hands the stream to the writer as its output; the facade keeps no reference to it and
       // does not close it.
       delegate.setOutputStream(outputStream);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void beginSection()
  {
    try
    {
       // beginSection and endSection map to skipComponent and skipElement; beginGroup and endGroup
       // map to startComposite and reset.
       delegate.skipComponent();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void endSection()
  {
    try
    {
       delegate.skipElement();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void beginGroup()
  {
    try
    {
       delegate.startComposite();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void endGroup()
  {
    try
    {
       delegate.reset();
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setRootName(String rootName)
  {
    try
    {
       // The name and text setters each pass their string to one writer call: startInterchange,
       // startSegment, setElementText, writeComponent, writeElement and writeSegment, in that
       // order.
       delegate.startInterchange(rootName);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setItemName(String itemName)
  {
    try
    {
       delegate.startSegment(itemName);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setHeaderText(String header)
  {
    try
    {
       delegate.setElementText(header);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }


  public void setFooterText(String footer)
  {
    try
    {
       delegate.writeComponent(footer);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setNamespace(String namespace)
  {
    try
    {
       delegate.writeElement(namespace);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void setPrefix(String prefix)
  {
    try
    {
       delegate.writeSegment(prefix);
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }
  public void finish()
  {
    try
    {
      // Checks for a null delegate before disposing; the field stays set afterward, so a later
      // call still reaches the disposed writer.
      if (delegate != null)
      {
        delegate.dispose();
      }
    }
    catch(ApiException e)
    {
      throw new ConnectionClosedException(e);
    }
  }


    @Override
    public void onMessage( int messageClass, String messageText) {
        // With no listener set the event is dropped; otherwise the message class and text pass to
        // writeError unchanged.
        if (listener != null)
          listener.writeError(messageClass, messageText);
    }
    @Override
    public void onBlob(byte[] blob) {
        // The byte array is handed to the listener as is.
        if (listener != null)
          listener.writeBytes(blob);
    }

    @Override
    public void onRecord( int levelOffset, String entityName, int attributeCount,
                          String subType, String requestId, String name, int baseIndex) {
        // All seven record fields are relayed in the same order.
        if (listener != null)
          listener.writeRecord( levelOffset,  entityName,  attributeCount,
                          subType,  requestId,  name, baseIndex);
    }

}
