/*
 * Wraps a TradacomsWriter engine in an API of settings and operations: int constants with name
 * conversions for file mode, schema format and newline suffix, plus one method per engine call.
 * Each facade method forwards to a single engine method and rethrows any SqlException as the
 * unchecked ConnectionClosedException, so callers never handle checked exceptions. The facade
 * registers itself as the engine's result listener and passes the engine's message, blob and
 * record callbacks on to an optional ErrorListener3. Many facade names differ from the engine
 * methods they call (commit calls startComposite, for example), so the engine method is what
 * decides each operation's effect.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Options and operations of a writer, delegated to the underlying engine.
 */
public class TradacomsWriterFacade implements ResultListener4
{
  // Mode values.

  public static final int MODE_CREATE = 0;
  public static final int MODE_OVERWRITE = 1;
  public static final int MODE_APPEND = 2;

  // Format values.

  public static final int FORMAT_AUTOMATIC = 0;
  public static final int FORMAT_BINARY = 1;
  public static final int FORMAT_BIZ_TALK = 2;
  public static final int FORMAT_SEF = 3;
  public static final int FORMAT_BOTS = 4;
  public static final int FORMAT_ALTOVA = 5;
  public static final int FORMAT_JSON = 6;

  // Newline values.

  public static final int NEWLINE_NONE = 0;
  public static final int NEWLINE_CR = 1;
  public static final int NEWLINE_LF = 2;
  public static final int NEWLINE_CRLF = 3;

  /**
   * Created once in the constructor and shared by every method; the engine receives this facade as
   * its listener.
   */
  private TradacomsWriter engine = null;

  /**
   * May be null, in which case engine callbacks are dropped silently. setListener can replace it
   * at any time.
   */
  private ErrorListener3 listener = null;

  public TradacomsWriterFacade()
  {
    this(null);
  }

  public TradacomsWriterFacade(ErrorListener3 listener)
  {
    this(listener, null);
  }

  public TradacomsWriterFacade(ErrorListener3 listener, Object ctx)
  {
    this.listener = listener;

    try
    {
      // When no context object is given, the facade itself is passed as the engine's context.
      engine = new TradacomsWriter(this, ctx != null ? ctx : this);
      // The defaults are applied with the initializing flag raised: inactive, file mode 0
      // (CREATE), empty output file and schema format 0 (AUTOMATIC). If one setter throws, the
      // catch swallows the error and the defaults after it are skipped.
      engine.initializing = true;
      engine.setActive(false);
      engine.setFileMode(0);
      engine.setOutputFile("");
      engine.setSchemaFormat(0);
    }
    catch(SqlException ex)
    {
      // Initialization errors are ignored.
    }

    engine.initializing = false;
  }

  public void setListener(ErrorListener3 listener)
  {
    this.listener = listener;
  }

  /**
   * Returns the engine's raw file mode, which the MODE_ constants number 0 to 2.
   */
  public int getMode()
  {
    return engine.getFileMode();
  }

  /**
   * Gets the name of the current mode.
   *
   * also see: getMode
   */
  public String getModeName()
  {
    try
    {
      // The codes map as 0 CREATE, 1 OVERWRITE, 2 APPEND. Any other value raises a SqlException
      // that is caught at once and rethrown as ConnectionClosedException, the same wrapping every
      // method here uses.
      switch(getMode())
      {
        case 2:
          return "APPEND";
        case 1:
          return "OVERWRITE";
        case 0:
          return "CREATE";
        default:
          throw new SqlException("The Enum value '" + getMode() + "' is invalid.");
      }
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setMode(int m)
  {
    try
    {
      // The value is not range-checked here; whatever the engine rejects surfaces as
      // ConnectionClosedException.
      engine.setFileMode(m);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Sets the mode from the string returned by getModeName.
   *
   * also see: setMode
   */
  public void setMode(String m)
  {
    try
    {
      if (m == null)
        throw new SqlException("The Enum string value can't be null.");

      // Matching ignores case, so "append" sets MODE_APPEND (2). Null and unknown names both end
      // as ConnectionClosedException.
      if (m.equalsIgnoreCase("CREATE"))
        setMode(MODE_CREATE);
      else if (m.equalsIgnoreCase("OVERWRITE"))
        setMode(MODE_OVERWRITE);
      else if (m.equalsIgnoreCase("APPEND"))
        setMode(MODE_APPEND);
      else
        throw new SqlException("The Enum string value '" + m + "' is invalid.");
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns whatever output data the engine currently holds.
   */
  public byte[] getBytes()
  {
    return engine.getOutputData();
  }

  public String getText()
  {
    return engine.getOutputFile();
  }

  public void setText(String _text)
  {
    try
    {
      // Text is routed to the engine's output-file setter, and getText reads the same property
      // back.
      engine.setOutputFile(_text);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public int getFormat()
  {
    // Returns the raw schema format code, 0 to 6 per the FORMAT_ constants.
    return engine.getSchemaFormat();
  }

  /**
   * Gets the name of the current format.
   *
   * also see: getFormat
   */
  public String getFormatName()
  {
    try
    {
      switch(getFormat())
      {
        // Codes run from 0 AUTOMATIC through 6 JSON in the same order as the FORMAT_ constants;
        // any other code becomes ConnectionClosedException.
        case 6:
          return "JSON";
        case 5:
          return "ALTOVA";
        case 4:
          return "BOTS";
        case 3:
          return "SEF";
        case 2:
          return "BIZ_TALK";
        case 1:
          return "BINARY";
        case 0:
          return "AUTOMATIC";
        default:
          throw new SqlException("The Enum value '" + getFormat() + "' is invalid.");
      }
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setFormat(int f)
  {
    try
    {
      engine.setSchemaFormat(f);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Sets the format from the string returned by getFormatName.
   *
   * also see: setFormat
   */
  public void setFormat(String f)
  {
    try
    {
      if (f == null)
        throw new SqlException("The Enum string value can't be null.");

      // Matching ignores case, so "json" sets FORMAT_JSON (6).
      if (f.equalsIgnoreCase("AUTOMATIC"))
        setFormat(FORMAT_AUTOMATIC);
      else if (f.equalsIgnoreCase("BINARY"))
        setFormat(FORMAT_BINARY);
      else if (f.equalsIgnoreCase("BIZ_TALK"))
        setFormat(FORMAT_BIZ_TALK);
      else if (f.equalsIgnoreCase("SEF"))
        setFormat(FORMAT_SEF);
      else if (f.equalsIgnoreCase("BOTS"))
        setFormat(FORMAT_BOTS);
      else if (f.equalsIgnoreCase("ALTOVA"))
        setFormat(FORMAT_ALTOVA);
      else if (f.equalsIgnoreCase("JSON"))
        setFormat(FORMAT_JSON);
      else
        throw new SqlException("The Enum string value '" + f + "' is invalid.");
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public int getNewline()
  {
    // The newline setting is the engine's suffix property.
    return engine.getSuffix();
  }

  /**
   * Gets the name of the current newline setting.
   *
   * also see: getNewline
   */
  public String getNewlineName()
  {
    try
    {
      switch(getNewline())
      {
        // The codes map as 0 NONE, 1 CR, 2 LF, 3 CRLF, matching the NEWLINE_ constants.
        case 3:
          return "CRLF";
        case 2:
          return "LF";
        case 1:
          return "CR";
        case 0:
          return "NONE";
        default:
          throw new SqlException("The Enum value '" + getNewline() + "' is invalid.");
      }
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setNewline(int n)
  {
    try
    {
      engine.setSuffix(n);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Sets the newline from the string returned by getNewlineName.
   *
   * also see: setNewline
   */
  public void setNewline(String n)
  {
    try
    {
      if (n == null)
        throw new SqlException("The Enum string value can't be null.");

      // Matching ignores case, so "crlf" sets NEWLINE_CRLF (3).
      if (n.equalsIgnoreCase("NONE"))
        setNewline(NEWLINE_NONE);
      else if (n.equalsIgnoreCase("CR"))
        setNewline(NEWLINE_CR);
      else if (n.equalsIgnoreCase("LF"))
        setNewline(NEWLINE_LF);
      else if (n.equalsIgnoreCase("CRLF"))
        setNewline(NEWLINE_CRLF);
      else
        throw new SqlException("The Enum string value '" + n + "' is invalid.");
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setProperty(String name, String value)
  {
    try
    {
      // Passes the name/value pair to the engine's compileSchema.
      engine.compileSchema(name, value);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public String getProperty(String name)
  {
    try
    {
      // Reads the value back through the engine's config call.
      return engine.config(name);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void reset()
  {
    try
    {
      // Calls the engine's endLoop.
      engine.endLoop();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void begin()
  {
    try
    {
      // Calls the engine's flushGroup.
      engine.flushGroup();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void end()
  {
    try
    {
      // Calls the engine's endTransaction.
      engine.endTransaction();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public String getString()
  {
    try
    {
      // Returns the engine's getSchemaInfo result.
      return engine.getSchemaInfo();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void flush()
  {
    try
    {
      // Calls the engine's endComposite.
      engine.endComposite();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void close()
  {
    try
    {
      // Calls the engine's endElement.
      engine.endElement();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void open()
  {
    try
    {
      // Calls the engine's flushOutput.
      engine.flushOutput();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setPath(String path)
  {
    try
    {
      // Passes the path to the engine's loadSchema overload for strings; readFrom uses the
      // overload for streams.
      engine.loadSchema(path);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void readFrom(InputStream in)
  {
    try
    {
      engine.loadSchema(in);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void start()
  {
    try
    {
      // Calls the engine's resetWriter.
      engine.resetWriter();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void finish()
  {
    try
    {
      // Calls the engine's closeOutput.
      engine.closeOutput();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void writeTo(OutputStream out)
  {
    try
    {
      // Hands the stream to the engine's setOutputStream.
      engine.setOutputStream(out);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void rewind()
  {
    try
    {
      // Calls the engine's skipComponent.
      engine.skipComponent();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void skip()
  {
    try
    {
      // Calls the engine's skipElement.
      engine.skipElement();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void commit()
  {
    try
    {
      // Calls the engine's startComposite.
      engine.startComposite();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void rollback()
  {
    try
    {
      // Calls the engine's reset.
      engine.reset();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setSource(String sourceId)
  {
    try
    {
      // Passes the identifier to the engine's startInterchange.
      engine.startInterchange(sourceId);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setTarget(String targetId)
  {
    try
    {
      // Passes the identifier to the engine's startSegment.
      engine.startSegment(targetId);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setEncoding(String encoding)
  {
    try
    {
      // Passes the encoding string to the engine's setElementText.
      engine.setElementText(encoding);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setSchema(String urn)
  {
    try
    {
      // Passes the URN to the engine's writeComponent.
      engine.writeComponent(urn);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setRoot(String rootName)
  {
    try
    {
      // Passes the name to the engine's writeElement; setName below likewise calls writeSegment.
      engine.writeElement(rootName);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void setName(String name)
  {
    try
    {
      engine.writeSegment(name);
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  public void flushEngine()
  {
    try
    {
      // This is the one method that checks the engine for null. After dispose the reference is
      // kept, so later calls still reach the same engine object.
      if (engine != null)
        engine.dispose();
    }
    catch(SqlException e)
    {
      throw new ConnectionClosedException(e);
    }
  }

  // Engine callbacks, forwarded to the listener.

  @Override
  public void onMessage(int code, String message)
  {
    // Engine messages arrive as the listener's onError with code and text unchanged.
    if (listener != null)
      listener.onError(code, message);
  }

  @Override
  public void onBlob(byte[] data)
  {
    // Binary data is relayed to the listener's onData.
    if (listener != null)
      listener.onData(data);
  }

  @Override
  public void onRecord(int code, String message, int index, String name, String value, String detail, int status)
  {
    // All seven record fields are passed in order to the listener's onErrorDetail.
    if (listener != null)
      listener.onErrorDetail(code, message, index, name, value, detail, status);
  }
}
