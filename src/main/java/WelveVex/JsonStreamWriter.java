/*
 * Writes JSON text token by token, and also feeds JSON input to a JsonEncoder, whose settings it
 * exposes as properties. Every write call ends in emit. emit checks the move against the
 * ContextStack state, adds commas and optional pretty-print spacing, and sends the text through
 * writeRawText to an output stream or the in-memory buffer. The first token of a document opens
 * the output. Completing the top-level value sets state 4, and endOutput then flushes the stream
 * and closes it if owned. Encoder events come back through the TextSink3 methods and go on to an
 * optional MessageSink5 listener.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class JsonStreamWriter extends BaseControl implements TextSink3
{
  /**
   * Parses input and holds the XPath and name stack; most getters here delegate to it.
   */
  private JsonEncoder writer;
  /**
   * When no input stream or input file is given, readInput parses this string itself as the JSON
   * text.
   */
  private String currentName = "";
  /**
   * Collects output whenever no output stream is open; beginOutput empties it at the start of each
   * document.
   */
  private StringBuilder buffer = new StringBuilder();

  private String inputFile = "";
  private String outputFile = "";
  private boolean returnRawString;
  /**
   * Whether the stream in use is closed after use. Streams opened here from a file are always
   * owned; for a caller's stream the value comes from the close settings below.
   */
  private boolean ownsInput = false;
  private boolean ownsOutput = false;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  private boolean closeInputAfterProcess = true;
  private boolean closeOutputAfterProcess = true;

  /**
   * Adds CRLF line breaks and two spaces per nesting level; reset leaves this and the two escape
   * flags unchanged.
   */
  private boolean prettyPrint = false;
  private String separator = "";
  private boolean ignoreExtraChars = true;
  private boolean escape8BitAscii = true;
  private boolean escapeForwardSlashes = true;
  /**
   * emit uses these states: 0 nothing written yet, 1 inside an object awaiting a name, 2 after a
   * name awaiting its value, 3 a state that refuses EndObject and names, and 4 top-level value
   * complete.
   */
  private ContextStack state = new ContextStack();
  private MessageSink5 listener;

  /**
   * The listener is kept only if the first argument implements MessageSink5; otherwise events are
   * dropped. An ApiException from the initial reset is ignored.
   */
  public JsonStreamWriter(Object paramObject1, Object paramObject2)
  {
    super(paramObject2);

    if ((paramObject1 instanceof MessageSink5)) {
      this.listener = ((MessageSink5)paramObject1);
    }

    this.writer = new JsonEncoder(this, this.context);
    setEncoding("UTF-8");
    try
    {
      reset();
    }
    catch (ApiException localApiException)
    {
    }
  }

  public boolean isBuildDom()
  {
    return this.writer.isBuildDom();
  }

  public void setBuildDom(boolean paramBoolean) { this.writer.setBuildDom(paramBoolean); }

  public String getCurrentName()
  {
    return this.currentName;
  }

  public void setCurrentName(String paramString) {
    this.currentName = paramString;
  }

  public String getOutput() {
    return this.buffer.toString();
  }

  /**
   * Passing true also empties the buffer, so the next call returns only text written after it.
   */
  public String takeOutput(boolean paramBoolean) {
    String str = this.buffer.toString();

    if (paramBoolean) {
      this.buffer.setLength(0);
    }

    return str;
  }

  /**
   * Later text is appended after this string until beginOutput empties the buffer at the next
   * document start.
   */
  public void setOutput(String paramString) {
    this.buffer = new StringBuilder();
    this.buffer.append(paramString);
  }

  public String getInputFile() {
    return this.inputFile;
  }

  public void setInputFile(String paramString) {
    this.inputFile = paramString;
  }

  public String getOutputFile() {
    return this.outputFile;
  }

  public void setOutputFile(String paramString) {
    this.outputFile = paramString;
  }

  public boolean isReturnRawString() {
    return this.returnRawString;
  }

  public void setReturnRawString(boolean paramBoolean) {
    this.returnRawString = paramBoolean;
  }

  public boolean isIgnoreExtraChars() {
    return this.ignoreExtraChars;
  }

  public void setIgnoreExtraChars(boolean paramBoolean) {
    this.ignoreExtraChars = paramBoolean;
  }

  public Vector getNameStack() {
    return this.writer.getNameStack();
  }

  public int getDepth() {
    return this.writer.getDepth();
  }

  public String getCurrentElement() {
    return this.writer.getCurrentElement();
  }

  /**
   * Throws code 702 for any argument that StringUtil.isNullOrEmpty rejects, and does nothing
   * otherwise.
   */
  public void ensureNotSupported(String paramString) {
    if (!StringUtil.isNullOrEmpty(paramString)) {
      throw new ApiException(702, "Not yet implemented.");
    }
  }

  /** The node at the XPath, with its children; the document's root until an XPath is set. */
  public PathNode getRootNode()
  {
    return this.writer.current != null ? this.writer.current : this.writer.rootNode; } 
  public int getPosition() { return this.writer.getPosition(); }

  public String getSeparator()
  {
    return this.separator;
  }

  public void setSeparator(String paramString) {
    this.separator = paramString;
  }

  public String getCurrentPath() {
    return this.writer.getCurrentPath();
  }

  public String getLastElementName() {
    return this.writer.getLastElementName();
  }

  public void setRootName(String paramString) throws ApiException { this.writer.setRootName(paramString); }

  public String getLastName()
  {
    return this.writer.getLastName(); } 
  public String getErrorText() { return this.writer.getErrorText(); }

  public void ensureNotSupportedOption(String paramString)
  {
    if (!StringUtil.isNullOrEmpty(paramString))
      throw new ApiException(702, "Not yet implemented.");
  }

  public int getIndentLevel()
  {
    return this.writer.getIndentLevel(); } 
  public boolean isComplexText() { return this.writer.isComplexText(); }

  public void setStackNameMode(int paramInt)
  {
    this.writer.setStackNameMode(paramInt);
  }
  public void setTrackNameStack(boolean paramBoolean) { this.writer.setTrackNameStack(paramBoolean); }

  /**
   * The encoder and state stack go back to their start, so the next write begins a new document in
   * state 0. Streams, the close settings, pretty printing and the escape flags are kept.
   */
  public void reset()
    throws ApiException
  {
    this.separator = "";
    this.currentName = "";
    this.buffer = new StringBuilder();
    this.inputFile = "";
    this.outputFile = "";
    this.returnRawString = false;
    this.ignoreExtraChars = true;
    this.ownsInput = false;
    this.ownsOutput = false;
    this.writer.reset();
    this.state.reset();
  }

  /** Set by the owning document while it sets this session up. */
  public boolean initializing;

  /** Turns the CacheContent option on or off. */
  public void setCaching(boolean paramBoolean) { this.writer.setCacheContent(paramBoolean); }

  /** The name of the element at the XPath (XElement). */
  public String getFireEventsOnBrackets() { return this.writer.getCurrentElement(); }

  /** Resolves a setting, "Name" or "Name=Value", to its current value. */
  public String resolveString(String paramString) throws ApiException { return config(paramString); }

  /** Ends reading: pending text is handed on and the session is marked finished. */
  public void endMessage() throws ApiException {
    this.writer.flushPending();
    finish();
  }

  /**
   * Throws 202 if BuildDom is set while InputFormat is not 0, before any input is touched.
   */
  public void readInput() throws ApiException {
    if ((this.writer.getInputFormat() != 0) && (isBuildDom())) {
      throw new ApiException(202, "When InputFormat is not SINGLE(0), BuildDOM should be set to false.");
    }

    // If there is no stream and the input file's length is not positive, the currentName text is
    // parsed in one call.
    if ((this.inputStream == null) && (fileLength(this.inputFile) <= 0L))
    {
      this.writer.processText(this.currentName);
    }
    else
    {
      try
      {
        // The encoder is reset first so that no state from an earlier parse carries into this one.
        this.writer.reset();

        // A file with positive length takes the place of any stream that was set. A caller's
        // stream is closed only if CloseInputStreamAfterProcess is set.
        if (fileLength(this.inputFile) > 0L) {
          this.inputStream = new FileInputStream(this.inputFile);
          this.ownsInput = true;
        }
        else {
          this.ownsInput = this.closeInputAfterProcess;
        }

        BufferedReader localBufferedReader = PlatformUtils.openReader(this.inputStream, this.encoder.getEncoding());
        // Input goes to the encoder in chunks of up to 131072 chars, in the order they are read.
        char[] arrayOfChar = new char[131072];
        int i = 0;

        while ((i = localBufferedReader.read(arrayOfChar, 0, arrayOfChar.length)) > 0)
        {
          // A chunk starting with a byte order mark is passed on without it.
          if (arrayOfChar[0] == 65279)
            this.writer.writeChars(arrayOfChar, 1, i - 1);
          else
            this.writer.writeChars(arrayOfChar, 0, i);
        }
      }
      catch (IOException localIOException)
      {
        throw new ApiException(305, "Can't read file \"" + this.inputFile + "\": " + ApiException.getMessageText(localIOException));
      }
      finally
      {
        // Runs on failure too. The stream is nulled so that a later read cannot reuse a closed
        // stream.
        if ((this.ownsInput) && (this.inputStream != null)) {
          try { this.inputStream.close();
          } catch (IOException localIOException1) {
          }
          this.inputStream = null;
        }
      }
    }

    if ((this.separator.length() > 0) && (this.writer.isValidName(this.separator))) {
      this.writer.setRootName(this.separator);
      throw new ApiException(0, this.writer.getErrorText());
    }
  }

  /**
   * Hands pending text to the encoder first. Flushing is allowed only before anything is written
   * or after the top-level value is complete; after a lone "{" the state is 1, so it throws 10232.
   */
  public void flush() throws ApiException
  {
    this.writer.flushPending();
    if ((!this.state.isEmpty()) && (this.state.getState() != 4))
      throw new ApiException(10232, "Invalid Action: Flush operation is not permitted in the current state.");
    if (this.outputStream != null)
      try
      {
        this.outputStream.flush(); } catch (IOException localIOException) {
        throw new ApiException(304, ApiException.getMessageText(localIOException));
      }
  }

  public void writeChars(char[] paramArrayOfChar, int paramInt1, int paramInt2)
  {
    this.writer.writeChars(paramArrayOfChar, paramInt1, paramInt2);
  }

  /**
   * Goes around emit, so no state checks run and the state is unchanged; the output is opened and
   * closed around this single write.
   */
  public void writeEmptyValue() throws ApiException {
    beginOutput();
    writeRawText(this.prettyPrint ? this.writer.getPrettyEmpty() : this.writer.getEmptyValue());
    endOutput();
  }

  public void writeStartObject() throws ApiException {
    emit("{", 0);
  }

  public void writeEndObject() throws ApiException {
    emit("}", 1);
  }

  public void writeStartArray() throws ApiException {
    emit("[", 2);
  }

  public void writeEndArray() throws ApiException {
    emit("]", 3);
  }

  public void writeName2(String paramString) throws ApiException {
    emit(paramString, 4);
  }

  /** The names the REST clients build their request bodies with. */
  public void beginObject() throws ApiException { writeStartObject(); }

  public void endObject() throws ApiException { writeEndObject(); }

  public void writeKey(String name) throws ApiException { writeName2(name); }

  /** The text written so far. */
  public String build() { return getOutput(); }

  public String toText() { return getOutput(); }

  /** Writes the name of the value that follows, an object or an array. */
  public void beginNamed(String name) throws ApiException { writeName2(name); }

  /**
   * Maps the caller's type code to a token kind: 2 becomes a quoted string (5), 3 goes through
   * formatRawValue (6), 4 becomes a bool (7) after lower-casing and trimming, and 5 becomes null
   * (8). Codes 0, 1, 6 and any other code are written as given (9).
   */
  public void writeValue(String paramString, int paramInt) throws ApiException
  {
    int i = 9;
    switch (paramInt)
    {
    case 0:
      i = 9;
      break;
    case 5:
      i = 8;
      break;
    case 2:
      i = 5;
      break;
    case 3:
      i = 6;
      break;
    case 1:
      i = 9;
      break;
    case 6:
      i = 9;
      break;
    case 4:
      i = 7;
      paramString = paramString.toLowerCase().trim();
    }

    emit(paramString, i);
  }

  /**
   * For example, ("ok", "TRUE ", 4) writes "ok": and then the value becomes "true", so the output
   * is "ok":true.
   */
  public void writePropertyValue(String paramString1, String paramString2, int paramInt) throws ApiException
  {
    writeName2(paramString1);
    writeValue(paramString2, paramInt);
  }

  public void writeString(String paramString) throws ApiException {
    writeValue(paramString, 2);
  }

  public void endDocument2() throws ApiException {
    this.writer.endDocument(); } 
  public void writeRaw(String paramString) { this.writer.writeRaw(paramString); } 
  public void writeToken(String paramString, int paramInt) { this.writer.writeToken(paramString, paramInt); } 
  public void writeChunk(String paramString, int paramInt1, int paramInt2) { this.writer.writeChunk(paramString, paramInt1, paramInt2); } 
  public void writeElement(String paramString1, String paramString2, int paramInt1, int paramInt2) { this.writer.writeElement(paramString1, paramString2, paramInt1, paramInt2); }

  public void writeUnsupported(String paramString)
    throws ApiException
  {
    throw new ApiException(702, "Not yet implemented.");
  }

  public void setInputStream(InputStream paramInputStream) {
    this.inputStream = paramInputStream; } 
  public void setOutputStream(OutputStream paramOutputStream) { this.outputStream = paramOutputStream; } 
  /** Whether an element exists at the XPath; the XPath stays where it is. */
  public boolean isValidName(String paramString) { return this.writer.findElement(paramString) != null; } 
  public boolean isValidPath(String paramString) { return this.writer.isValidPath(paramString); }

  public int getStackIndex(int paramInt)
  {
    return this.writer.nameStack().getIndex(paramInt); } 
  public String getStackName(int paramInt) { return this.writer.nameStack().getName(paramInt); } 
  public int getStackSize() { return this.writer.nameStack().size(); }

  /**
   * Each setting is queried when the parser has no value: its current value is returned as a
   * string. When a value is given it is stored and "" is returned. Names not matched here go to
   * the base class.
   */
  @Override
  protected String handleProperty(AttributeParser paramAttributeParser)
    throws ApiException
  {
    String str = "";
    if (paramAttributeParser.matchesName("CacheContent")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.isCacheContent(); else
        this.writer.setCacheContent(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("ReturnRawString")) {
      // The encoder keeps this setting inverted: setting true stores false, and a query negates it
      // back.
      if (paramAttributeParser.isValueless()) str = "" + (!this.writer.isReturnRawString()); else
        this.writer.setReturnRawString(!paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("IgnoreExtraChars")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getIgnoreExtraChars(); else
        this.writer.setIgnoreExtraChars(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("FireEventsOnBrackets")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getFireEventsOnBrackets(); else
        this.writer.setFireEventsOnBrackets(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("XPathZeroBased")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.isXPathZeroBased(); else
        this.writer.setXPathZeroBased(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("TrackNameStackIndexes")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getTrackNameStack(); else
        this.writer.setTrackNameIndexes(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("FireEndElementBeforeStackUpdate")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getFireEndElementBeforeStackUpdate(); else
        this.writer.setFireEndElementBeforeStackUpdate(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("StringProcessingOptions")) {
      if (paramAttributeParser.isValueless()) str = "" + getIndentLevel(); else
        setStackNameMode(paramAttributeParser.getIntegerValue());
    }
    else if (paramAttributeParser.matchesName("XpathNotation")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getXPathNotation(); else
        this.writer.setXPathNotation(paramAttributeParser.getIntegerValue());
    }
    else if (paramAttributeParser.matchesName("CloseInputStreamAfterProcess")) {
      if (paramAttributeParser.isValueless()) str = "" + this.closeInputAfterProcess; else
        this.closeInputAfterProcess = paramAttributeParser.getBooleanValue();
    }
    else if (paramAttributeParser.matchesName("CloseOutputStreamAfterProcess")) {
      if (paramAttributeParser.isValueless()) str = "" + this.closeOutputAfterProcess; else
        this.closeOutputAfterProcess = paramAttributeParser.getBooleanValue();
    }
    else if (paramAttributeParser.matchesName("Escape8BitASCII")) {
      if (paramAttributeParser.isValueless()) str = "" + this.escape8BitAscii; else
        this.escape8BitAscii = paramAttributeParser.getBooleanValue();
    }
    else if (paramAttributeParser.matchesName("ShowXTextForComplexElement")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.isComplexText(); else
        this.writer.setTrackNameStack(paramAttributeParser.getBooleanValue());
    }
    else if (paramAttributeParser.matchesName("RecordStartDelimiter")) {
      if (paramAttributeParser.isValueless()) str = this.writer.getRecordStart(); else
        this.writer.setRecordStart(paramAttributeParser.getRawValue());
    }
    else if (paramAttributeParser.matchesName("RecordEndDelimiter")) {
      if (paramAttributeParser.isValueless()) str = this.writer.getRecordEnd(); else
        this.writer.setRecordEnd(paramAttributeParser.getRawValue());
    }
    else if (paramAttributeParser.matchesName("InputFormat")) {
      if (paramAttributeParser.isValueless()) str = "" + this.writer.getInputFormat(); else
        this.writer.setInputFormat(paramAttributeParser.getIntegerValue());
    }
    else if (paramAttributeParser.matchesName("PrettyPrint")) {
      if (paramAttributeParser.isValueless()) str = "" + this.prettyPrint; else
        this.prettyPrint = paramAttributeParser.getBooleanValue();
    }
    else if (paramAttributeParser.matchesName("EscapeForwardSlashes")) {
      if (paramAttributeParser.isValueless()) str = "" + this.escapeForwardSlashes; else
        this.escapeForwardSlashes = paramAttributeParser.getBooleanValue();
    } else {
      // ElementXPath can only be read; given a value it goes to the base class. Setting
      // FireEventsForXML also sets FireEventsOnBrackets to the same value.
      if ((!paramAttributeParser.matchesName("ElementXPath")) || (!paramAttributeParser.isValueless())) {
        if (paramAttributeParser.matchesName("FireEventsForXML")) {
          if (paramAttributeParser.isValueless()) str = "" + this.writer.isFireEventsForXml(); else {
            this.writer.setFireEventsOnBrackets(paramAttributeParser.getBooleanValue());
            this.writer.setFireEventsForXml(paramAttributeParser.getBooleanValue());
          }
        } else return super.handleProperty(paramAttributeParser);
      }
      else str = this.writer.getElementXPath();
    }
    return str;
  }

  @Override
  public void setActive(boolean paramBoolean) {
    // The null check covers a call made before the constructor assigns writer.
    if (this.writer != null) this.writer.clearCache();
    super.setActive(paramBoolean);
  }

  /**
   * Each encoder callback is passed to a differently named listener method: writeAt goes to
   * onError, writeText to onStart, writeComment to onText, writeName to onAttribute, writeValue to
   * onElement, startDocument to onOpen and endDocument to onClose. With no listener, all of them
   * do nothing.
   */
  @Override
  public void writeAt(int paramInt, String paramString)
  {
    if (this.listener != null)
      this.listener.onError(paramInt, paramString);
  }

  @Override
  public void writeText(String paramString)
  {
    if (this.listener != null)
      this.listener.onStart(paramString);
  }

  @Override
  public void writeComment(String paramString)
  {
    if (this.listener != null)
      this.listener.onText(paramString);
  }

  @Override
  public void writeName(String paramString)
  {
    if (this.listener != null)
      this.listener.onAttribute(paramString);
  }

  @Override
  public void writeValue(String paramString)
  {
    if (this.listener != null)
      this.listener.onElement(paramString);
  }

  /**
   * writeRawText calls this for every piece of output, so the listener sees all written text
   * through onEnd.
   */
  public void notifyEnd(String paramString)
  {
    if (this.listener != null)
      this.listener.onEnd(paramString);
  }

  @Override
  public void startDocument()
  {
    if (this.listener != null)
      this.listener.onOpen();
  }

  @Override
  public void endDocument()
  {
    if (this.listener != null)
      this.listener.onClose();
  }

  private void emit(String paramString, int paramInt)
    throws ApiException
  {
    // Token kinds 5..9 are scalar values.
    int i = (paramInt >= 5) && (paramInt <= 9) ? 1 : 0;

    // j is the state before this token. The checks below use j, while the later transitions read
    // the updated state.
    int j = this.state.getState();

    checkState(j, paramInt);

    if (j == 0) {
      beginOutput();
    }
    // A comma goes before a name in an object with members, and before a value, "{" or "[" in
    // state 3 with members. For example, after {"a":1 the count is 1, so the name "b" is written
    // as ,"b":.
    if (((j == 1) && (paramInt == 4) && (this.state.getCount() > 0)) || ((j == 3) && ((i != 0) || (paramInt == 0) || (paramInt == 2)) && (this.state.getCount() > 0)))
    {
      writeRawText(",");
    }

    switch (paramInt) {
    case 0:
      // The enclosing container counts the new object or array as one member before the push.
      // Object level 0 then waits for a name in state 1.
      if (this.state.hasCurrent()) this.state.incrementCount();
      this.state.push(0);
      this.state.setState(1);
      break;
    case 2:
      if (this.state.hasCurrent()) this.state.incrementCount();
      this.state.push(1);
      break;
    case 1:
    case 3:
      // checkState lets "}" through only in state 1 and "]" only in state 3, so the pop ends the
      // matching container.
      this.state.pop();
      break;
    case 4:
      // Names and string values are escaped using both escape settings; a name also gets a
      // trailing colon.
      paramString = "\"" + JsonEncoder.escapeString(paramString, this.escape8BitAscii, this.escapeForwardSlashes) + "\":";
      break;
    case 5:
      paramString = "\"" + JsonEncoder.escapeString(paramString, this.escape8BitAscii, this.escapeForwardSlashes) + "\"";
      break;
    case 6:
      // Kind 6 goes through formatRawValue, while kind 9 falls through unchanged.
      paramString = JsonEncoder.formatRawValue(paramString);
      break;
    case 7:
      // Only exact lowercase values pass here; writeValue has already lower-cased and trimmed code
      // 4.
      if ((!paramString.equals("true")) && (!paramString.equals("false")))
        throw new ApiException(10232, "Bool values must be either 'true' or 'false'.");
      break;
    case 8:
      paramString = "null";
    }

    // A value after a name gets a single space. Any other token is indented two spaces per depth,
    // one level fewer for "{" and "[" because their level is already pushed. At depth 1 a name "a"
    // becomes CRLF + two spaces + "a":, and then its value 1 is written as a space followed by 1.
    if (this.prettyPrint)
    {
      if (j != 2) {
        String str = "";
        int k = this.state.getDepth();
        if ((paramInt == 0) || (paramInt == 2)) k--;

        for (int m = 0; m < k; m++) str = str + "  ";

        paramString = str + paramString;
      }
      else {
        paramString = " " + paramString;
      }

      if ((j != 0) && (j != 2)) {
        paramString = "\r\n" + paramString;
      }
    }

    writeRawText(paramString);

    // When a scalar or a closing bracket leaves the stack empty, the document is done (state 4).
    // Inside an object, a name's completed value returns the state to 1 for the next name.
    if ((i != 0) || (paramInt == 1) || (paramInt == 3)) {
      if (!this.state.hasCurrent()) this.state.setState(4);
      else if (this.state.getState() == 2) this.state.setState(1);
    }
    if (paramInt == 4) this.state.setState(2);

    // Scalars are counted here after writing; objects and arrays were counted before their push.
    if ((this.state.hasCurrent()) && (i != 0)) this.state.incrementCount();

    if (this.state.getState() == 4)
      endOutput();
  }

  /**
   * State 0 and state 2 refuse "}", "]" and names. State 3 refuses "}" and names. State 1 allows
   * only names and "}". State 4 refuses everything.
   */
  private void checkState(int paramInt1, int paramInt2)
    throws ApiException
  {
    switch (paramInt1)
    {
    case 0:
      if ((paramInt2 == 1) || (paramInt2 == 3) || (paramInt2 == 4))
        throw new ApiException(10232, "Invalid Action: EndObject, EndArray and Property operations are not permitted in the current state.");
      break;
    case 2:
      if ((paramInt2 == 1) || (paramInt2 == 3) || (paramInt2 == 4))
        throw new ApiException(10232, "Invalid Action: EndObject, EndArray and Property operations are not allowed in the current state.");
      break;
    case 3:
      if ((paramInt2 == 1) || (paramInt2 == 4))
        throw new ApiException(10232, "Invalid Action: EndObject and Property operations are not allowed in the current state.");
      break;
    case 4:
      throw new ApiException(10232, "Invalid Action: Data cannot be written in the current state.");
    case 1:
      if ((paramInt2 != 4) && (paramInt2 != 1)) {
        throw new ApiException(10232, "Invalid Action: Only properties may be written in the current state.");
      }
      break;
    }
  }

  /**
   * With no stream and an output file whose length is not positive, output goes to the emptied
   * buffer. Otherwise a file with positive length replaces any stream with a new FileOutputStream
   * owned here, and a caller's stream is owned only if CloseOutputStreamAfterProcess is set.
   */
  void beginOutput()
  {
    if ((this.outputStream == null) && (fileLength(this.outputFile) <= 0L)) {
      this.buffer.setLength(0);
    }
    else try {
        if (fileLength(this.outputFile) > 0L) {
          this.outputStream = new FileOutputStream(this.outputFile);
          this.ownsOutput = true;
        }
        else {
          this.ownsOutput = this.closeOutputAfterProcess;
        }
      } catch (IOException localIOException) {
        throw new ApiException(305, "Cannot write file \"" + this.outputFile + "\": " + ApiException.getMessageText(localIOException));
      }
  }

  /**
   * Text is encoded with the encoder's encoding when a stream is open; otherwise it is appended to
   * the buffer.
   */
  private void writeRawText(String paramString)
  {
    notifyEnd(paramString);
    if (this.outputStream != null) try {
        this.outputStream.write(StringUtil.getBytesCharset(paramString, this.encoder.getEncoding())); } catch (IOException localIOException) {
        throw new ApiException(305, "Cannot write file \"" + this.outputFile + "\": " + ApiException.getMessageText(localIOException));
      }
    else
      this.buffer.append(paramString);
  }

  /**
   * Flush errors are ignored. An owned stream is closed and nulled, so the next document's
   * beginOutput decides again where output goes.
   */
  void endOutput()
  {
    if (this.outputStream != null) {
      try { this.outputStream.flush();
      } catch (IOException localIOException1) {
      }
    }
    if ((this.ownsOutput) && (this.outputStream != null)) {
      try { this.outputStream.close();
      } catch (IOException localIOException2) {
      }
      this.outputStream = null;
    }
  }
}
