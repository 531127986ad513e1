package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The XML parser the components use. It reads a document as a stream of events (fireStartElement,
 * fireText and so on, which subclasses override) and, with BuildDOM, into a tree that the XPath
 * calls (hasPath, selectPathStrict, getCurrentTextBuffer and the others) move through. It stood
 * under the name XmlPathReader, which remains as a subclass.
 */
public class XmlParser extends CryptoConstants
{

  private byte[] charFlagTable;
  private int state;
  private StringPool textSlicer;
  private String elementName;
  private String attrName;
  protected StringBuilder inputBuffer;
  private boolean namespaceAware;
  private boolean buildDom;
  private boolean cacheContent;
  private boolean validateLessThan;
  private boolean allowReservedChars;
  private boolean sawMarkup;
  private boolean htmlComments;
  protected Vector openElements;
  private ScopeStack namespaces;
  protected Vector namespaceList;
  private boolean addNamespaceDecls;
  private String currentXPath;
  private boolean resolveXPath;
  protected Vector attributes;
  protected XmlElement rootNode;
  protected XmlElement currentNode;
  private String extraNameChars;
  private String extraWhitespaceChars;
  private XmlElement lastPathNode;
  private String lastPath;
  private int parseOptions;
  private EntryCollector rowHandler = null;
  private boolean normalizeNewlines;
  private boolean inScript;
  private boolean preserveWhitespace;
  private boolean errorOnEmptyAttr;
  private int position;
  private int segmentStart;
  private int tagStart;
  private int bufferOffset;
  private int textStart;
  private int textEnd;
  private int tokenStart;
  private int tokenEnd;
  private int entityStart;
  private int entityEnd;
  private StringBuffer accumulator;
  private boolean accumulating;
  private int elementStart;
  private DdlWriter listener;
  private boolean checkPendingException;
  private boolean allowLeadingDigit;
  private boolean treatEntityAsText;
  private boolean useFullNames;
  private boolean disableEvalEntityEvent;
  private boolean collectAttributes;
  private int stringProcessingMode;
  private String encoding;
  private Stack<ResourceLocation> elementStack;
  private static PatternHelper attrPattern;
  // Per-character flags: 1 = whitespace, 2 = name start character, 4 = name character
  public static final byte charFlags[];

  static boolean isNameStartChar(char c)
  {
    return (charFlags[c] & 2) != 0;
  }

  static boolean isNameChar(char c)
  {
    return (charFlags[c] & 4) != 0;
  }

  public XmlParser(Object eventHandler, Object extras)
  {
    super(extras);
    charFlagTable = charFlags;
    state = 0;
    textSlicer = null;
    elementName = null;
    attrName = null;
    inputBuffer = null;
    namespaceAware = false;
    buildDom = false;
    cacheContent = true;
    validateLessThan = true;
    allowReservedChars = false;
    sawMarkup = false;
    htmlComments = false;
    openElements = null;
    namespaces = null;
    namespaceList = null;
    addNamespaceDecls = true;
    currentXPath = "";
    resolveXPath = true;
    attributes = null;
    rootNode = null;
    currentNode = null;
    parseOptions = 3;
    normalizeNewlines = true;
    inScript = false;
    preserveWhitespace = false;
    errorOnEmptyAttr = false;
    position = 0;
    accumulator = new StringBuffer();
    accumulating = false;
    listener = null;
    checkPendingException = true;
    allowLeadingDigit = false;
    treatEntityAsText = false;
    useFullNames = true;
    disableEvalEntityEvent = false;
    collectAttributes = false;
    stringProcessingMode = 0;
    encoding = "";
    elementStack = new Stack<ResourceLocation>();
    if(eventHandler instanceof DdlWriter)
      listener = (DdlWriter)eventHandler;
    init();
  }

  /**
   * A parser with no event handler, for the given context.
   */
  public XmlParser(Object context)
  {
    this(null, context);
  }

  @Override
  public void release(boolean fullClean)
  {
    openElements = null;
    namespaces = null;
    attributes = null;
    namespaceList = null;
    textSlicer = null;
    rootNode = null;
    currentNode = null;
    inputBuffer = null;
    super.release(fullClean);
  }

  public void setRoot(XmlElement root)
  {
    rootNode = root;
  }

  @Override
  protected String handleProperty(PropertyRequest req)
    throws ApiException
  {
    if(req.matchesName("IgnoreBadAttributePrefixes"))
    {
      if(req.isValueless())
        return "" + isIgnoreBadAttributePrefixes();
      setIgnoreBadAttributePrefixes(req.getBooleanValue());
      return "";
    }
    if(req.matchesName("IgnoreBadElementPrefixes"))
    {
      if(req.isValueless())
        return "" + isIgnoreBadElementPrefixes();
      setIgnoreBadElementPrefixes(req.getBooleanValue());
      return "";
    }
    if(req.matchesName("CacheContent"))
    {
      if(req.isValueless())
        return "" + isCacheContent();
      setCacheContent(req.getBooleanValue());
      return "";
    }
    if(req.matchesName("DisableEvalEntityEvent"))
    {
      if(req.isValueless())
        return "" + isDisableEvalEntityEvent();
      setDisableEvalEntityEvent(req.getBooleanValue());
      return "";
    }
    if(req.matchesName("HTMLComments"))
    {
      if(req.isValueless())
        return "" + htmlComments;
      htmlComments = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("ResolveXPathOnSet"))
    {
      if(req.isValueless())
        return "" + resolveXPath;
      resolveXPath = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("CustomNamespace"))
    {
      if(req.isValueless())
        return "";
      addNamespace(req.getValue());
      return "";
    }
    if(req.matchesName("PreserveWhitespace"))
    {
      if(req.isValueless())
        return "" + preserveWhitespace;
      preserveWhitespace = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("ErrorOnEmptyAttr"))
    {
      if(req.isValueless())
        return "" + errorOnEmptyAttr;
      errorOnEmptyAttr = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("HasXPath") && !req.isValueless())
      return "" + hasPath(req.getValue());
    if(req.matchesName("CheckPendingException"))
    {
      if(req.isValueless())
        return "" + checkPendingException;
      checkPendingException = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("AllowLeadingDigit"))
    {
      if(req.isValueless())
        return "" + isAllowLeadingDigit();
      setAllowLeadingDigit(req.getBooleanValue());
      return "";
    }
    if(req.matchesName("XContents") && req.isValueless())
      return getCurrentContent();
    if(req.matchesName("RawText") && req.isValueless())
      return getRawText();
    if(req.matchesName("StringProcessingOptions"))
    {
      if(req.isValueless())
        return "" + getStringProcessingMode();
      setStringProcessingMode(req.getIntegerValue());
      return "";
    }
    // Offsets are relative to the buffer, so when content is not cached the dropped characters are
    // added back to get an absolute offset.
    if(req.matchesName("CurrentElementOffset") && req.isValueless())
      if(!cacheContent)
        return "" + (bufferOffset + elementStart);
      else
        return "" + elementStart;
    if(req.matchesName("ValidateLessThanSign"))
    {
      if(req.isValueless())
        return "" + validateLessThan;
      validateLessThan = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("AllowReservedCharacters"))
    {
      if(req.isValueless())
        return allowReservedChars ? "True" : "False";
      allowReservedChars = req.getBooleanValue();
      return "";
    }
    if(req.matchesName("TreatEntityAsText"))
    {
      if(req.isValueless())
        return "" + isTreatEntityAsText();
      setTreatEntityAsText(req.getBooleanValue());
      return "";
    } else
    {
      return super.handleProperty(req);
    }
  }

  protected boolean isPreserveWhitespace()
  {
    return preserveWhitespace;
  }

  protected void setPreserveWhitespace(boolean newVal)
  {
    preserveWhitespace = newVal;
  }

  protected boolean isTreatEntityAsText()
  {
    return treatEntityAsText;
  }

  protected void setTreatEntityAsText(boolean newVal)
  {
    treatEntityAsText = newVal;
  }

  protected boolean isUseFullNames()
  {
    return useFullNames;
  }

  protected void setUseFullNames(boolean newVal)
  {
    useFullNames = newVal;
  }

  protected boolean isDisableEvalEntityEvent()
  {
    return disableEvalEntityEvent;
  }

  protected void setDisableEvalEntityEvent(boolean newVal)
  {
    disableEvalEntityEvent = newVal;
  }

  protected boolean isCollectAttributes()
  {
    return collectAttributes;
  }

  protected void setCollectAttributes(boolean newVal)
  {
    collectAttributes = newVal;
  }

  protected int getStringProcessingMode()
  {
    return stringProcessingMode;
  }

  protected void setStringProcessingMode(int newVal)
  {
    stringProcessingMode = newVal;
  }

  /**
   * The argument has the form "prefix:uri", split at the first ':'. Input without a colon is
   * ignored.
   */
  public void addNamespace(String prefixUrl)
  {
    int colonPos = prefixUrl.indexOf(":");
    if(colonPos <= -1)
      return;
    String prefix = prefixUrl.substring(0, colonPos);
    String uri = prefixUrl.substring(colonPos + 1);
    XmlNamespace entry = new XmlNamespace(uri, prefix);
    if(addNamespaceDecls)
      namespaceList.add(entry);
    // While elements are open, the prefix only fills in the URI of stacked element names that have
    // this prefix and no URI yet. At top level it is added to the namespace scope.
    int stackSize = elementStack.size();
    if(stackSize > 0)
    {
      for(int i = 0; i < stackSize; i++)
      {
        ResourceLocation nt = elementStack.get(i);
        if(nt.namespace.equals(prefix) && nt.baseUri.equals(""))
          nt.baseUri = uri;
      }

    } else
    {
      namespaces.add(entry);
    }
  }

  public boolean isResolveXPath()
  {
    return resolveXPath;
  }

  public void setResolveXPath(boolean newVal)
  {
    resolveXPath = newVal;
  }

  public void onUnusedHook(String param)
  {
  }

  public void setIgnoreBadAttributePrefixes(boolean newVal)
  {
    if(newVal)
      parseOptions |= 1;
    else
      parseOptions &= 0xfffffffe;
  }

  public boolean isIgnoreBadAttributePrefixes()
  {
    return (parseOptions & 1) != 0;
  }

  public void setIgnoreBadElementPrefixes(boolean newVal)
  {
    if(newVal)
      parseOptions |= 2;
    else
      parseOptions &= 0xfffffffd;
  }

  public boolean isIgnoreBadElementPrefixes()
  {
    return (parseOptions & 2) != 0;
  }

  public void setAddNamespaceDecls(boolean newVal)
  {
    addNamespaceDecls = newVal;
  }

  public String getRawText()
  {
    return StringUtil.substringBuilder(inputBuffer, segmentStart, tagStart);
  }

  public String getTextValue()
  {
    if(textEnd <= textStart)
      return "";
    else
      return StringUtil.substringBuilder(inputBuffer, textStart, textEnd);
  }

  public String getTokenText()
  {
    return StringUtil.substringBuilder(inputBuffer, tokenStart, tokenEnd);
  }

  /**
   * While an entity was decoded in the value, the result is the accumulator plus the text still
   * pending after the last entity.
   */
  public String getAttrValue()
  {
    if(accumulating)
    {
      if(tokenStart < tokenEnd)
        accumulator.append(StringUtil.substringBuilder(inputBuffer, tokenStart, tokenEnd));
      return accumulator.toString();
    } else
    {
      if(tokenEnd <= tokenStart)
        return "";
      else
        return StringUtil.substringBuilder(inputBuffer, tokenStart, tokenEnd);
    }
  }

  public String getInputSlice(int start, int end)
  {
    return StringUtil.substringBuilder(inputBuffer, start, end);
  }

  private void init()
  {
    openElements = new Vector();
    namespaces = new ScopeStack();
    attributes = new Vector();
    namespaceList = new Vector();
    resetState();
  }

  private void resetState()
  {
    state = 0;
    inScript = false;
    elementName = "";
    attrName = "";
    position = 0;
    segmentStart = 0;
    tagStart = 0;
    bufferOffset = 0;
    textStart = 0;
    textEnd = 0;
    tokenStart = 0;
    tokenEnd = 0;
    elementStart = 0;
    entityStart = 0;
    entityEnd = 0;
    openElements.clear();
    namespaces.reset();
    rootNode = null;
    currentNode = null;
    attributes.clear();
    namespaceList.clear();
    textSlicer = new StringPool();
    inputBuffer = new StringBuilder();
    setEncoding("utf-8");
  }

  int getAttributeCount()
    throws ApiException
  {
    return attributes.size();
  }

  String getAttributeName(int i)
    throws ApiException
  {
    return ((QualifiedAttribute)attributes.elementAt(i)).getLocalName();
  }

  String getAttributeValueAt(int i)
    throws ApiException
  {
    return ((QualifiedAttribute)attributes.elementAt(i)).getValue();
  }

  /**
   * The first attribute with this local name wins. A missing one gives "" unless ErrorOnEmptyAttr
   * is set.
   */
  String findAttributeValue(String attrId)
    throws ApiException
  {
    for(int i = 0; i < attributes.size(); i++)
    {
      QualifiedAttribute nt = (QualifiedAttribute)attributes.elementAt(i);
      if(nt.getLocalName().equals(attrId))
        return nt.getValue();
    }

    if(errorOnEmptyAttr)
      throw new ApiException(107, "Attribute does not exist.");
    else
      return "";
  }

  String findAttributeValueCase(String attrId, boolean ignoreCase)
    throws ApiException
  {
    if(!ignoreCase)
      return findAttributeValue(attrId);
    for(int i = 0; i < attributes.size(); i++)
    {
      QualifiedAttribute nt = (QualifiedAttribute)attributes.elementAt(i);
      if(StringUtil.equalsIgnoreCaseStr(nt.getLocalName(), attrId))
        return nt.getValue();
    }

    if(errorOnEmptyAttr)
      throw new ApiException(107, "Attribute does not exist.");
    else
      return "";
  }

  /**
   * With clear set, the current node is detached from its parent and the parent becomes current.
   * Without it, only the node's contents are cleared. The path cache is dropped either way.
   */
  public void moveUp(boolean clear)
  {
    if(buildDom && currentNode != null)
    {
      if(clear)
      {
        if(currentNode.getParent() == null)
        {
          currentNode = null;
        } else
        {
          XmlElement cn = currentNode.getParent();
          cn.removeChild(currentNode);
          currentNode = cn;
        }
      } else
      {
        currentNode.clear();
      }
      lastPathNode = null;
      lastPath = "";
    } else
    {
      throw new ApiException(210, "BuildDOM must have been enabled when parsing the file");
    }
  }

  public String getAttributeValue(String attr)
    throws ApiException
  {
    return findAttributeValue(attr);
  }

  public void endDocument()
    throws ApiException
  {
    finishParse(true);
  }

  public void feedString(String content)
    throws ApiException
  {
    appendInput(content);
  }

  public void feedChars(char content[], int offset, int len)
    throws ApiException
  {
    appendChars(content, offset, len);
  }

  /**
   * Reads the byte order mark or the first bytes of the XML declaration to choose a charset. It
   * then decodes the bytes up to the first '>' and feeds them as input, so the rest of the stream
   * is read as characters from there.
   */
  private void detectEncoding(InputStream is)
    throws IOException
  {
    encoding = "";
    int nSkip = 0;
    ByteBuilder buf = new ByteBuilder();
    int b1 = is.read() & 0xff;
    int b2 = is.read() & 0xff;
    int b3 = is.read() & 0xff;
    // EF BB BF is the UTF-8 byte order mark. It is consumed and nothing is appended.
    if(b1 == 239 && b2 == 187 && b3 == 191)
    {
      encoding = "UTF-8";
      return;
    }
    int b4 = is.read() & 0xff;
    if(b1 == 0 && b2 == 0 && b3 == 254 && b4 == 255)
      encoding = "UTF-32BE";
    else
    if(b1 == 255 && b2 == 254 && b3 == 0 && b4 == 0)
      encoding = "UTF-32LE";
    else
    if(b1 == 254 && b2 == 255)
    {
      encoding = "UTF-16BE";
      nSkip = 1;
    } else
    if(b1 == 255 && b2 == 254)
    {
      encoding = "UTF-16LE";
      nSkip = 1;
    }
    if(!StringUtil.isNullOrEmpty(encoding))
    {
      // The UTF-32 marks use all four bytes, so nothing is left over.
      if(nSkip == 0)
        return;
      buf.appendBytes(new byte[] {
        (byte)b3, (byte)b4
      });
    } else
    {
      // Without a mark, "<?" encoded in UTF-16 appears as 00 3C 00 3F (big endian) or 3C 00 3F 00
      // (little endian). Anything else is read as UTF-8.
      if(b1 == 0 && b2 == 60 && b3 == 0 && b4 == 63)
        encoding = "UTF-16BE";
      else
      if(b1 == 60 && b2 == 0 && b3 == 63 && b4 == 0)
        encoding = "UTF-16LE";
      else
        encoding = "UTF-8";
      buf.appendBytes(new byte[] {
        (byte)b1, (byte)b2, (byte)b3, (byte)b4
      });
    }
    byte b = 0;
    // Reads byte by byte up to '>', so the rest of the stream can go through a character decoder.
    do
    {
      b = (byte)(is.read() & 0xff);
      buf.appendByte(b);
    } while(b != 62 && is.available() > 0);
    String decl = StringUtil.newStringCharset(buf.toArray(), encoding);
    // In multibyte charsets the '>' byte can end before the full character. Reading continues
    // until the decoded text ends with '>'.
    while(!decl.endsWith(">") && is.available() > 0) 
    {
      buf.appendByte((byte)(is.read() & 0xff));
      decl = StringUtil.newStringCharset(buf.toArray(), encoding);
    }
    appendInput(decl);
  }

  /**
   * Detection consumes the start of the stream and feeds it as input. The rest is then decoded
   * with the detected charset, in 4096-character blocks.
   */
  public void parseStream(InputStream is)
  {
    try
    {
      detectEncoding(is);
      setEncoding(encoding);
      InputStreamReader decReader = new InputStreamReader(is, getEncoding());
      char tprsrBuffer[] = new char[4096];
      int charsRead = 0;
      while((charsRead = decReader.read(tprsrBuffer, 0, tprsrBuffer.length)) > 0) 
        appendChars(tprsrBuffer, 0, charsRead);
    }
    catch(IOException ioex)
    {
      throw new ApiException(ioex, 305, ApiException.getMessageText(ioex));
    }
  }

  public void parseFile(String filepath)
    throws ApiException
  {
    InputStream stream = null;
    BufferedReader reader = null;
    lastPath = "";
    try
    {
      stream = new FileInputStream(filepath);
      detectEncoding(stream);
      setEncoding(encoding);
      reader = PlatformUtils.openReader(new BufferedInputStream(stream), getEncoding());
      char xprsrBuffer[] = new char[10000];
      int charsRead = 0;
      while((charsRead = reader.read(xprsrBuffer, 0, xprsrBuffer.length)) > 0) 
      {
        // Without cached content, the buffer is compacted before each append, so it holds only the
        // current segment.
        if(cacheContent)
          inputBuffer.append(xprsrBuffer, 0, charsRead);
        else
        {
          compactBuffer();
          inputBuffer.append(xprsrBuffer, 0, charsRead);
        }
        scanUpTo(position + charsRead);
        if(checkPendingException)
          throwPendingException();
      }
      // After a full file is parsed into a DOM, the root becomes the current node.
      if(rootNode != null)
        selectPathStrict("/");
    }
    catch(IOException e)
    {
      throw new ApiException(e, 303, "Could not parse XML file: " + ApiException.getMessageText(e));
    }
    finally
    {
      try
      {
        if(reader != null)
          reader.close();
      }
      catch(IOException _ex) { }
      // Closing the reader closes the stream it wraps. The stream is closed directly only when no
      // reader was created.
      if(reader == null && stream != null)
        try
        {
          stream.close();
        }
        catch(Exception _ex) { }
    }
  }

  public void resetParser()
    throws ApiException
  {
    resetParse();
  }

  public void parseResource(String resname)
    throws ApiException
  {
    BinaryDocumentReader reader = new BinaryDocumentReader();
    reader.readFile(this, resname);
  }

  public void parseSource(InputStream in)
    throws ApiException
  {
    BinaryDocumentReader reader = new BinaryDocumentReader();
    reader.readStream(this, in, false);
  }

  public boolean exists2(String path)
    throws ApiException
  {
    return hasPath(path);
  }

  public boolean exists(String path)
  {
    if(path == null || path.equals("") || path.equals("."))
      return false;
    if(rootNode == null)
      return false;
    else
      return selectNode(path);
  }

  public void writeDom(String filepath)
    throws ApiException
  {
    if(buildDom && rootNode != null)
    {
      ArchiveWriter2 writer = new ArchiveWriter2();
      writer.writeToFile(this, filepath);
    } else
    {
      throw new ApiException(210, "BuildDOM must have been enabled when parsing the file");
    }
  }

  public void setCacheContent(boolean cacheFlag)
  {
    cacheContent = cacheFlag;
  }

  public boolean isCacheContent()
  {
    return cacheContent;
  }

  public Vector getAttributes()
  {
    return attributes;
  }

  void addAttribute(String localName, String uri, String prefix, String value)
  {
    attributes.add(new QualifiedAttribute(localName, uri, prefix, value));
  }

  public XmlElement getElementAt(int nodeIndex)
    throws ApiException
  {
    checkElementIndex(nodeIndex);
    return currentNode.getChildAt(nodeIndex);
  }

  void checkElementIndex(int index)
    throws ApiException
  {
    if(index < 0 || index >= currentNode.getChildCount())
      throw new ApiException(202, "Invalid ElementIndex.");
    else
      return;
  }

  public Vector getChildren()
  {
    if(currentNode == null)
      return new Vector();
    else
      return currentNode.getChildren();
  }

  public XmlNamespace getNamespaceAt(int i)
    throws ApiException
  {
    checkNamespaceIndex(i);
    return (XmlNamespace)namespaceList.elementAt(i);
  }

  void checkNamespaceIndex(int i)
    throws ApiException
  {
    if(i < 0 || i >= namespaceList.size())
      throw new ApiException(202, "Invalid NamespaceIndex.");
    else
      return;
  }

  public Vector getNamespaces()
  {
    return namespaceList;
  }

  public int getNamespaceCount()
  {
    return namespaceList.size();
  }

  public String getExtraNameChars()
  {
    if(extraNameChars == null)
      return "";
    else
      return extraNameChars;
  }

  public void setExtraNameChars(String extraChars)
  {
    if(extraChars == null || extraChars.length() == 0)
    {
      return;
    } else
    {
      copyCharTable();
      // Flag 6 makes each character both a name start and a name character. The table is indexed
      // by char, so every char value is a valid index.
      for(int i = 0; i < extraChars.length(); i++)
        charFlagTable[extraChars.charAt(i)] |= 6;

      extraNameChars = extraChars;
      return;
    }
  }

  public String getExtraWhitespaceChars()
  {
    if(extraWhitespaceChars == null)
      return "";
    else
      return extraWhitespaceChars;
  }

  public void setExtraWhitespaceChars(String extraChars)
  {
    if(extraChars == null || extraChars.length() == 0)
    {
      return;
    } else
    {
      copyCharTable();
      for(int i = 0; i < extraChars.length(); i++)
        charFlagTable[extraChars.charAt(i)] |= 1;

      extraWhitespaceChars = extraChars;
      return;
    }
  }

  public boolean isAllowLeadingDigit()
  {
    return allowLeadingDigit;
  }

  public void setAllowLeadingDigit(boolean allowLeadingDigit)
  {
    if(allowLeadingDigit)
    {
      copyCharTable();
      // Marks '0'..'9' as name start characters. Turning the option off does not clear these flags
      // again.
      for(int i = 48; i < 58; i++)
        charFlagTable[i] |= 2;
    }

    this.allowLeadingDigit = allowLeadingDigit;
  }

  public boolean isNormalizeNewlines()
  {
    return normalizeNewlines;
  }

  public void setNormalizeNewlines(boolean flag)
  {
    normalizeNewlines = flag;
  }

  public boolean isBuildDom()
  {
    return buildDom;
  }

  /**
   * Building a DOM requires cached content and namespace tracking. Turning it off also disables
   * caching.
   */
  public void setBuildDom(boolean newValue)
  {
    buildDom = newValue;
    if(newValue)
    {
      namespaceAware = true;
      cacheContent = true;
    } else
    {
      cacheContent = false;
    }
  }

  public boolean isNamespaceAware()
  {
    return namespaceAware;
  }

  public void setNamespaceAware(boolean newValue)
  {
    namespaceAware = newValue;
  }

  public int getPosition()
  {
    return position;
  }

  public void parseFragment(String markup, boolean checkRoot)
    throws ApiException
  {
    boolean resetEverything = true;
    parseContent(markup, checkRoot, resetEverything);
  }

  /**
   * Always builds a DOM, which also turns on namespace awareness and content caching. After
   * parsing, the root is selected.
   */
  public void parseContent(String markup, boolean checkRoot, boolean reset)
    throws ApiException
  {
    if(reset)
      resetParse();
    setBuildDom(true);
    appendInput(markup);
    finishParse(checkRoot);
    selectPathStrict("/");
  }

  public void appendInput(String markup)
    throws ApiException
  {
    lastPath = "";
    if(cacheContent)
    {
      inputBuffer.append(markup);
    } else
    {
      compactBuffer();
      inputBuffer.append(markup);
    }
    int oldPosition = position;
    int markupLen = markup.length();
    scanUpTo(oldPosition + markupLen);
  }

  /**
   * A negative offset or a null array is ignored. A length past the array end is cut to what is
   * left.
   */
  public void appendChars(char markup[], int offset, int len)
    throws ApiException
  {
    if(markup == null || offset < 0)
      return;
    lastPath = "";
    if(offset + len > markup.length)
      len = markup.length - offset;
    if(cacheContent)
      inputBuffer.append(markup, offset, len);
    else
    {
      compactBuffer();
      inputBuffer.append(markup, offset, len);
    }
    lastPath = "";
    int oldPosition = position;
    scanUpTo(oldPosition + len);
  }

  public void resetParse()
  {
    // Text pending at the end of a text state is closed at the current position so that onState(0)
    // can flush it before the reset.
    if(textStart >= textEnd && (state == 8 || state == 0 || state == 14))
      textEnd = position;
    onState(0);
    resetState();
    currentXPath = "";
    lastPath = "";
    lastPathNode = null;
    setPendingException((Exception)null);
    sawMarkup = false;
  }

  /**
   * Flushes remaining text and checks that the document ended cleanly. sawMarkup is cleared, so
   * the next document must contain markup again.
   */
  void finishParse(boolean requireRoot)
    throws ApiException
  {
    tagStart = position;
    if(textStart >= textEnd && (state == 8 || state == 0 || state == 14))
      textEnd = position;
    onState(2);
    if(namespaceAware && openElements.size() > 0)
      throw new ApiException(206, "Document contains unbalanced elements.");
    if(buildDom && requireRoot && currentNode == null)
      throw new ApiException(210, "DOM tree unavailable: no XML markup was found in input text.");
    // Only text (0) or after-tag (8) are valid end states. Input that stops inside a tag, value or
    // comment fails here.
    if(state != 0 && state != 8)
      throw new ApiException(205, "Invalid end state for parser.");
    if(namespaceAware && !sawMarkup)
    {
      throw new ApiException(205, "no XML markup was found in input text.");
    } else
    {
      sawMarkup = false;
      return;
    }
  }

  public String getCurrentTag()
  {
    if(currentNode == null || !cacheContent)
      return "";
    else
      return getRawSlice(currentNode.position, currentNode.level);
  }

  public String getCurrentContent()
  {
    if(currentNode == null || !cacheContent)
      return "";
    else
      return getRawSlice(currentNode.maxCount, currentNode.flags);
  }

  public String getRawSlice(int start, int end)
  {
    return StringUtil.substringBuilder(inputBuffer, start, end);
  }

  public String getCurrentText()
  {
    if(currentNode == null)
      return "";
    else
      return currentNode.getPrefix();
  }

  public String getCurrentLocalName()
  {
    if(currentNode == null)
      return "";
    else
      return currentNode.getSymbol();
  }

  public String getCurrentPrefix()
  {
    if(currentNode == null)
      return "";
    else
      return currentNode.getUri();
  }

  public String getParentText()
  {
    if(currentNode == null || currentNode.getParent() == null)
      return "";
    else
      return currentNode.getParent().getPrefix();
  }

  public int getNodeIndex()
  {
    if(currentNode == null)
      return 0;
    else
      return currentNode.getSize();
  }

  public String getCurrentNamespace()
  {
    if(currentNode == null)
      return "";
    else
      return currentNode.getLocalName();
  }

  public String getCurrentTextBuffer()
  {
    if(currentNode == null)
      return "";
    else
      return currentNode.text.toString();
  }

  public String getCurrentXPath()
  {
    return currentXPath;
  }

  public boolean hasPath(String xpath)
  {
    if(xpath == null || xpath.equals("") || xpath.equals("."))
      return false;
    if(rootNode == null)
      return false;
    XmlElement nt = evaluatePath(xpath);
    return nt != null;
  }

  public XmlElement getCurrentNode()
  {
    return currentNode;
  }

  /**
   * An absolute path equal to the last one returns the cached node. Appending input clears
   * lastPath, so the cache does not outlive a change to the tree.
   */
  public XmlElement evaluatePath(String xpath)
  {
    if(xpath.equals(lastPath) && lastPath.startsWith("/"))
      return lastPathNode;
    lastPath = xpath;
    boolean isAbsolute = false;
    if(xpath.startsWith("/"))
    {
      isAbsolute = true;
      xpath = xpath.substring(1);
    }
    XmlElement ctxNode = null;
    // Relative paths start from the current node, or from the root when there is none.
    if(!isAbsolute && currentNode != null)
      ctxNode = currentNode;
    else
      ctxNode = rootNode;
    StringTokenizer stok = new StringTokenizer(xpath, "/");
    if(stok.hasMoreTokens() && ctxNode != null)
      ctxNode = ctxNode.selectStep(stok, isAbsolute);
    lastPathNode = ctxNode;
    return ctxNode;
  }

  public void selectPathStrict(String xpath)
    throws ApiException
  {
    if(xpath == null || xpath.equals("") || xpath.equals("."))
      return;
    boolean selectResult = selectNode(xpath);
    if(!selectResult)
      throw new ApiException(207, "Invalid XPath.");
    else
      return;
  }

  /**
   * On success the current node, its attributes and namespaces become the reader's current state.
   * With ResolveXPathOnSet, the path shown is the node's canonical path.
   */
  public boolean selectNode(String xpath)
  {
    if(xpath == null || xpath.equals("") || xpath.equals("."))
      return false;
    if(rootNode == null)
      throw new ApiException(210, "DOM tree unavailable (set BuildDOM to true and reparse).");
    XmlElement ctxNode = evaluatePath(xpath);
    if(ctxNode != null)
    {
      currentNode = ctxNode;
      attributes = currentNode.attributes;
      namespaceList = currentNode.namespaces;
      if(resolveXPath)
        xpath = ctxNode.getPath();
      currentXPath = xpath;
    }
    return ctxNode != null;
  }

  public void readAttribute(String xpath, String property, TextBuffer textbuffer)
  {
    try
    {
      textbuffer.clear();
      if(hasPath(xpath))
      {
        selectPathStrict(xpath);
        textbuffer.append(findAttributeValue(property));
      }
    }
    catch(Exception _ex) { }
  }

  public void readNodeText(String xpath, TextBuffer textbuffer)
  {
    try
    {
      textbuffer.clear();
      if(hasPath(xpath))
      {
        selectPathStrict(xpath);
        textbuffer.append(getCurrentTextBuffer());
      }
    }
    catch(Exception _ex) { }
  }

  protected boolean isWhitespaceChar(char testChar)
  {
    return (charFlagTable[testChar] & 1) != 0;
  }

  private boolean isUnescapedAllowed()
  {
    return !namespaceAware || allowReservedChars;
  }

  private void appendText(String textVal)
  {
    if(textVal.length() <= 0)
      return;
    fireText(textVal);
    if(buildDom && currentNode != null)
      currentNode.text = (new StringBuilder()).append(currentNode.text).append(textVal).toString();
    segmentStart = tagStart;
    textStart = textEnd;
  }

  /**
   * Flushes the text range [textStart, textEnd) to the listener and the DOM. Action 0 sends it as
   * text, 1 as whitespace, 2 splits it into text and trailing whitespace, and 3 sends trimmed text
   * and leaves the trailing whitespace pending.
   */
  private void onState(int action)
  {
    // With nothing pending, the text start is moved to the current position. Right after a tag
    // (state 8) it is not moved unless whitespace is preserved, so that leading whitespace can
    // still be reported.
    if(textStart >= textEnd)
    {
      if(preserveWhitespace || state != 8)
        textStart = position;
      return;
    }
    switch(action)
    {
    case 0:
      String currentText = getTextValue();
      fireText(currentText);
      if(buildDom && currentNode != null)
        currentNode.text = (new StringBuilder()).append(currentNode.text).append(currentText).toString();
      break;

    case 3:
      int skipEnd = textEnd;
      for(; skipEnd > textStart && (charFlagTable[inputBuffer.charAt(skipEnd - 1)] & 1) != 0; skipEnd--);
      if(skipEnd > textStart)
      {
        String textVal = StringUtil.substringBuilder(inputBuffer, textStart, skipEnd);
        fireText(textVal);
        segmentStart = tagStart;
        if(buildDom && currentNode != null)
          currentNode.text = (new StringBuilder()).append(currentNode.text).append(textVal).toString();
      }
      // Trailing whitespace is not dropped. textStart stays at it, so it joins the next flush.
      textStart = skipEnd;
      return;

    case 1:
      fireWhitespace(getTextValue());
      break;

    case 2:
      int wsStart = textEnd;
      // With PreserveWhitespace on, the whole range is sent as text and no whitespace event is
      // fired.
      if(!preserveWhitespace)
      {
        for(; wsStart > textStart && (charFlagTable[inputBuffer.charAt(wsStart - 1)] & 1) != 0; wsStart--);
      }
      if(wsStart > textStart)
      {
        String textVal = StringUtil.substringBuilder(inputBuffer, textStart, wsStart);
        fireText(textVal);
        if(buildDom && currentNode != null)
          currentNode.text = (new StringBuilder()).append(currentNode.text).append(textVal).toString();
      }
      if(wsStart < textEnd)
        fireWhitespace(StringUtil.substringBuilder(inputBuffer, wsStart, textEnd));
      break;
    }
    segmentStart = tagStart;
    textStart = textEnd;
  }

  /**
   * Decodes the five predefined entities and numeric references. Other names and unparsable
   * numbers leave output empty.
   */
  private void decodeEntity(StringBuilder buffer, int start, int end, StringBuffer output)
  {
    int len = end - start;
    if(len == 2 && buffer.charAt(start) == 'l' && buffer.charAt(start + 1) == 't')
      output.append('<');
    else
    if(len == 2 && buffer.charAt(start) == 'g' && buffer.charAt(start + 1) == 't')
      output.append('>');
    else
    if(len == 3 && buffer.charAt(start) == 'a' && buffer.charAt(start + 1) == 'm' && buffer.charAt(start + 2) == 'p')
      output.append('&');
    else
    if(len == 4 && buffer.charAt(start) == 'a' && buffer.charAt(start + 1) == 'p' && buffer.charAt(start + 2) == 'o' && buffer.charAt(start + 3) == 's')
      output.append('\'');
    else
    if(len == 4 && buffer.charAt(start) == 'q' && buffer.charAt(start + 1) == 'u' && buffer.charAt(start + 2) == 'o' && buffer.charAt(start + 3) == 't')
      output.append('"');
    else
    if(len > 0 && buffer.charAt(start) == '#')
      try
      {
        if(buffer.charAt(start + 1) == 'x')
        {
          long value = StringUtil.parseHexInt(StringUtil.substringBuilder(buffer, start + 2, end));
          // The value is cut to a single UTF-16 unit, so code points above 0xFFFF are not kept
          // whole.
          output.append((char)(int)value);
        } else
        {
          output.append((char)Integer.parseInt(StringUtil.substringBuilder(buffer, start + 1, end)));
        }
      }
      catch(Exception _ex) { }
  }

  /**
   * Entities are decoded only when building a DOM or with string mode 1. Otherwise, or when
   * decoding fails, the raw "&name" is kept, with ';' added back only if it ended the reference.
   */
  private String readEntity(char terminator)
  {
    StringBuffer entBuff = new StringBuffer(16);
    if(buildDom || stringProcessingMode == 1)
      decodeEntity(inputBuffer, entityStart, entityEnd, entBuff);
    if(entBuff.length() == 0)
    {
      String entText = getInputSlice(entityStart, entityEnd);
      // In strict mode an '&' with no name after it is rejected.
      if(!isUnescapedAllowed() && StringUtil.isNullOrEmpty(entText))
        throw new ApiException(204, "Unescaped character " + inputBuffer.charAt(entityStart - 1) + " in the XML");
      entBuff.append('&');
      entBuff.append(entText);
      if(terminator == ';')
        entBuff.append(terminator);
    }
    if(!disableEvalEntityEvent)
      fireEntity(getInputSlice(entityStart, entityEnd), entBuff);
    return entBuff.toString();
  }

  private void beginStartTag()
  {
    elementName = textSlicer.intern(inputBuffer, tokenStart, tokenEnd);
    tokenStart = position;
    attrName = "";
    if(namespaceAware)
    {
      namespaces.push();
      openElements.addElement(elementName);
    }
  }

  private void readAttrName()
  {
    attrName = textSlicer.intern(inputBuffer, tokenStart, tokenEnd);
    tokenStart = position;
  }

  /**
   * An attribute whose name starts with "xmlns" declares a namespace when namespace-aware. Plain
   * "xmlns" gives the empty prefix.
   */
  private void finishAttribute()
  {
    if(namespaceAware && attrName.startsWith("xmlns"))
    {
      String namespaceKey = "";
      int colonPos = attrName.indexOf(":");
      if(colonPos > 0)
        namespaceKey = StringUtil.substringFrom(attrName, colonPos + 1);
      String namespaceValue = getTokenText();
      XmlNamespace entry = new XmlNamespace(namespaceValue, namespaceKey);
      if(addNamespaceDecls)
        namespaceList.add(entry);
      namespaces.add(entry);
      // Attributes read earlier in the same tag with this prefix get the URI, so declaration order
      // within a tag does not matter.
      for(int i = 0; i < attributes.size(); i++)
      {
        QualifiedAttribute nt = (QualifiedAttribute)attributes.get(i);
        if(nt != null && namespaceKey.equals(nt.getPrefix()))
          nt.setNamespaceUri(namespaceValue);
      }

      fireNamespaceStart(namespaceKey, namespaceValue);
    } else
    if(collectAttributes)
      onAttrPair(attrName, getAttrValue());
    else
    {
      ResourceLocation st;
      try
      {
        st = splitAttrQName(attrName);
      }
      catch(ApiException _ex)
      {
        st = new ResourceLocation(attrName);
      }
      addAttribute(st.name, st.baseUri, st.namespace, getAttrValue());
    }
    attrName = "";
    tokenStart = position;
    // The accumulator ends with the attribute, so the next value starts empty.
    accumulating = false;
  }

  private void emitEmptyElement()
    throws ApiException
  {
    openElement(true);
    closeElement(true);
  }

  private void openElement(boolean isEmpty)
    throws ApiException
  {
    // Only a six-letter name is compared, to cut string comparisons. Matching is case-insensitive.
    if(elementName.length() == 6)
      if(StringUtil.equalsIgnoreCaseStr("SCRIPT", elementName))
        inScript = true;
    if(!buildDom && !namespaceAware)
    {
      String base = "";
      String name = elementName;
      if(!useFullNames)
        name = stripPrefix(name);
      fireStartElement(base, name, elementName, isEmpty);
    } else
    {
      ResourceLocation st;
      if(namespaceAware)
        st = matchElement(elementName, true);
      else
        st = new ResourceLocation(useFullNames ? elementName : stripPrefix(elementName));
      fireStartElement(st.baseUri, st.name, elementName, isEmpty);
      if(buildDom)
      {
        // The tag start is stored when the node is created, in position for getCurrentTag (level
        // becomes the end when the element closes); the content start goes to maxCount below.
        currentNode = new XmlElement(currentNode, st, attributes, namespaceList, elementStart, elementStart);
        // the content starts here; getCurrentContent reads it from maxCount
        currentNode.maxCount = position;
        if(currentNode.getParent() == null)
          rootNode = currentNode;
        else
          currentNode.getParent().appendChild(currentNode);
        // A failed path lookup is forgotten once the tree grows, so the same path is evaluated
        // again.
        if(lastPathNode == null && lastPath != null && lastPath.length() > 0)
          lastPath = "";
      }
    }
    segmentStart = tagStart;
  }

  private void closeElement(boolean isEmpty)
    throws ApiException
  {
    onState(0);
    // An empty element reuses the start tag name. A close tag uses the token just scanned.
    String elementFullname = isEmpty ? elementName : textSlicer.intern(inputBuffer, tokenStart, tokenEnd);
    if(inScript && elementFullname.equalsIgnoreCase("SCRIPT"))
      inScript = false;
    if(!buildDom && !namespaceAware)
    {
      String base = "";
      String name = elementFullname;
      if(!useFullNames)
        name = stripPrefix(name);
      fireEndElement(base, name, elementFullname, isEmpty);
    } else
    {
      ResourceLocation st;
      if(namespaceAware)
        st = matchElement(elementFullname, false);
      else
        st = new ResourceLocation(useFullNames ? elementFullname : stripPrefix(elementFullname));
      if(buildDom)
      {
        if(currentNode != null)
        {
          currentNode.level = position;
          // An empty element's content ends where it begins, which gives an empty slice.
          if(isEmpty)
            currentNode.flags = currentNode.maxCount;
          else
            currentNode.flags = elementStart;
          // With PreserveWhitespace on, an element whose content is only whitespace keeps that
          // whitespace as its text.
          if(preserveWhitespace && currentNode.getText().length() == 0 && currentNode.flags > currentNode.maxCount)
          {
            boolean isWhitespace = true;
            int idx = currentNode.maxCount;
            while(isWhitespace && idx < currentNode.flags) 
            {
              if((charFlagTable[inputBuffer.charAt(idx)] & 1) == 0)
                isWhitespace = false;
              idx++;
            }
            String txt = getRawSlice(currentNode.maxCount, currentNode.flags);
            if(isWhitespace)
              currentNode.setText(txt);
          }
        }
      }
      // The parent is taken before the end event, and the current node moves up only when there is
      // a parent, so after the root closes the root stays current.
      XmlElement parentNode = currentNode == null ? null : currentNode.getParent();
      fireEndElement(st.baseUri, st.name, elementFullname, isEmpty);
      if(buildDom && parentNode != null)
        currentNode = parentNode;
      if(namespaceAware)
      {
        if(!openElements.isEmpty() && elementFullname.equals(openElements.lastElement()))
        {
          openElements.removeElementAt(openElements.size() - 1);
          // Ends every namespace declared on this element before its scope is popped.
          List scopeItems = namespaces.getCurrent();
          if(scopeItems != null)
            for(int i = 0; i < scopeItems.size(); i++)
            {
              XmlNamespace nItem = (XmlNamespace)scopeItems.get(i);
              fireNamespaceEnd(nItem.getUri());
            }

          namespaces.pop();
        } else
        {
          throw new ApiException(201, "Unbalanced element tag: " + elementFullname);
        }
      }
    }
    tokenStart = position;
    segmentStart = tagStart;
  }

  private void emitComment()
  {
    onState(0);
    fireComment(getTokenText());
    segmentStart = tagStart;
  }

  /**
   * Reads name=value pairs from the text after the first space in a PI. An encoding pair updates
   * the recorded encoding. Pairs are added to the attributes and cleared again after the event.
   */
  private void emitXmlDecl()
  {
    onState(0);
    String xmlDecl = "";
    if(tokenStart < tokenEnd)
      xmlDecl = getInputSlice(tokenStart, tokenEnd);
    int spacePos = xmlDecl.indexOf(" ");
    if(spacePos > -1)
    {
      String declVals = xmlDecl.substring(spacePos + 1);
      RegexCursor matcher = attrPattern.matcher(declVals);
      if(matcher.hasMatch())
      {
        do
        {
          String localName = matcher.group(1);
          String attrValue = matcher.group(3);
          if(localName.equalsIgnoreCase("encoding"))
            encoding = attrValue;
          if(collectAttributes)
            onAttrPair(localName, attrValue);
          else
            attributes.add(new QualifiedAttribute(localName, "", "", attrValue));
        } while(matcher.find());
      }

    }
    fireXmlDecl(xmlDecl);
    if(!collectAttributes)
      attributes.clear();
    segmentStart = tagStart;
    tokenStart = position;
  }

  private void emitDoctype()
  {
    onState(0);
    fireDoctype(getTokenText());
    segmentStart = tagStart;
  }

  /**
   * Fires the section as a processing instruction. Only a section named CDATA is added to the
   * node's text.
   */
  private void emitCdata()
  {
    String declname = getTokenText();
    String cdata = "";
    if(textEnd > textStart)
      cdata = getTextValue();
    firePI(declname.trim(), cdata);
    if(buildDom && declname.equals("CDATA") && currentNode != null)
      currentNode.text = (new StringBuilder()).append(currentNode.text).append(cdata).toString();
    segmentStart = tagStart;
    textStart = position;
    tokenStart = position;
  }

  /**
   * Start tags push their qualified name. A close tag that matches the top pops it. A mismatched
   * close tag is resolved fresh and leaves the stack unchanged, and the namespace-aware
   * open-element check reports the imbalance.
   */
  private ResourceLocation matchElement(String elementBuffer, boolean isStartTag)
    throws ApiException
  {
    ResourceLocation qname;
    if(isStartTag)
    {
      ResourceLocation st = makeQName(elementBuffer);
      elementStack.push(st);
      return st;
    }
    try
    {
      qname = elementStack.peek();
    }
    catch(Exception _ex)
    {
      throw new ApiException(201, "Unbalanced element tag: " + elementBuffer);
    }
    if(qname.fullName.equals(elementBuffer))
      elementStack.pop();
    else
      qname = makeQName(elementBuffer);
    return qname;
  }

  private ResourceLocation makeQName(String qname)
    throws ApiException
  {
    String fname = qname;
    int colonPos = fname.indexOf(':');
    String name;
    String prefix;
    if(colonPos > 0)
    {
      name = fname.substring(colonPos + 1);
      prefix = fname.substring(0, colonPos);
    } else
    {
      name = fname;
      prefix = "";
    }
    String uri = resolveElementNamespace(prefix);
    return new ResourceLocation(prefix, name, uri, qname);
  }

  /**
   * An unknown prefix throws unless IgnoreBadElementPrefixes is set. Then the error is only
   * reported and the URI is "".
   */
  private String resolveElementNamespace(String prefix)
  {
    XmlNamespace ns = namespaces.find(prefix);
    String nsname = "";
    if(ns == null && prefix.length() > 0)
    {
      String message = "Unknown element prefix (can't find namespace).";
      if(!isIgnoreBadElementPrefixes())
        throw new ApiException(202, message);
      reportError(202, message);
    } else if(ns != null)
    {
      nsname = ns.getUri();
    }
    return nsname;
  }

  private String resolveAttrNamespace(String key)
  {
    if(key == null || key.length() == 0)
      return "";
    XmlNamespace ns = namespaces.find(key);
    String nsname = "";
    if(ns == null)
    {
      String message = "Unknown attribute prefix (can't find namespace).";
      if(!isIgnoreBadAttributePrefixes())
        throw new ApiException(203, message);
      reportError(203, message);
    } else
    {
      nsname = ns.getUri();
    }
    return nsname;
  }

  private String stripPrefix(String name)
  {
    int colonPos = name.indexOf(':');
    if(colonPos > 0)
      return name.substring(colonPos + 1);
    else
      return name;
  }

  /**
   * When content is not cached, text before the oldest offset still needed is removed from the
   * buffer. bufferOffset records how many characters were dropped, for absolute offsets.
   */
  private void compactBuffer()
  {
    // In text state with pending text that starts before segmentStart, only the text before
    // textStart is dropped, so the pending text stays.
    if(state == 0 && textStart < segmentStart)
    {
      inputBuffer.delete(0, textStart);
      segmentStart = textStart;
      bufferOffset += textStart;
    } else
    if(segmentStart > 0)
    {
      int bufferLength = inputBuffer.length();
      int offset = segmentStart >= bufferLength ? bufferLength : segmentStart;
      inputBuffer.delete(0, offset);
      bufferOffset += offset;
    }
    if(segmentStart > 0)
    {
      // Every saved index is shifted left by the same amount. An index that pointed into the
      // removed part is clamped to 0. For segmentStart 100 and tokenStart 130, tokenStart becomes
      // 30.
      tokenStart = tokenStart < segmentStart ? 0 : tokenStart - segmentStart;
      tokenEnd = tokenEnd < segmentStart ? 0 : tokenEnd - segmentStart;
      textStart = textStart < segmentStart ? 0 : textStart - segmentStart;
      textEnd = textEnd < segmentStart ? 0 : textEnd - segmentStart;
      tagStart = tagStart < segmentStart ? 0 : tagStart - segmentStart;
      position = position < segmentStart ? 0 : position - segmentStart;
      elementStart = elementStart < segmentStart ? 0 : elementStart - segmentStart;
      entityStart = entityStart < segmentStart ? 0 : entityStart - segmentStart;
      entityEnd = entityEnd < segmentStart ? 0 : entityEnd - segmentStart;
      // Only the content start of a node that is still open (flags 0) is shifted. It feeds the
      // whitespace-only text check in closeElement.
      if(preserveWhitespace && buildDom && currentNode != null && currentNode.flags == 0 && currentNode.maxCount >= segmentStart)
        currentNode.maxCount -= segmentStart;
      segmentStart = 0;
    }
  }

  private ResourceLocation splitAttrQName(String key)
    throws ApiException
  {
    String qname = key;
    String name = "";
    String prefix = "";
    String uri = "";
    int colonPos = key.indexOf(':');
    if(colonPos > 0)
    {
      prefix = key.substring(0, colonPos);
      if(prefix.equals("xml"))
        uri = "http://www.w3.org/XML/1998/namespace";
      name = key.substring(colonPos + 1);
    } else
    {
      name = key;
    }
    uri = resolveAttrNamespace(prefix);
    return new ResourceLocation(prefix, name, uri, qname);
  }

  private void scanUpTo(int end)
    throws ApiException
  {
    scanStateMachine(end);
    if(checkPendingException)
      throwPendingException();
  }

  // Incremental scanner: consumes buffered input up to end, resuming from the saved state.
  private void scanStateMachine(int end)
    throws ApiException
  {
    // Each pass reads one character and advances position before dispatching on state. A state
    // that must rescan the current character steps position back by one, and when position reaches
    // end the method returns with state kept so the next feed resumes exactly there.
    while(position != end) 
    {
      char current = inputBuffer.charAt(position);
      position++;
      switch(state)
      {
      case 0:
        break;

      case 2:
        // Entered after '<' and one more character, so the tag begins two characters back. For
        // "<a" read to position 7, elementStart is 5.
        elementStart = position - 2;
        // A '<' followed by something that cannot start a name, a close tag, a declaration or a PI
        // is treated as text. Scanning rewinds to state 0 with the '<' included in the text.
        if((charFlagTable[current] & 2) == 0 && current != '/' && current != '?' && current != '!')
        {
          textStart = position - 2;
          state = 0;
          position--;
          // In strict mode (namespace-aware without AllowReservedCharacters) a bare '<' in text is
          // rejected unless ValidateLessThanSign is off.
          if(!isUnescapedAllowed() && validateLessThan && inputBuffer.charAt(position - 1) == '<')
            throw new ApiException(204, "Unescaped character < in the XML");
          continue;
        }
        state = 1;
        // fall through

      case 1:
        while(state == 1) 
        {
          // Name characters are consumed without leaving the loop. Returning at end keeps state 1,
          // so a name split across two feeds is still read as one token.
          if((charFlagTable[current] & 4) != 0)
          {
            if(position == end)
              return;
            current = inputBuffer.charAt(position++);
            continue;
          }
          tagStart = position;
          switch(current)
          {
          case 33: // '!'
            tokenStart = position;
            onState(0);
            state = 22;
            continue;

          case 47: // '/'
            // A '/' right after '<' starts a close tag. A '/' anywhere else in the name falls
            // through and ends the name, as in "<a/>".
            if(inputBuffer.charAt(position - 2) == '<')
            {
              state = 13;
              tokenStart = position;
              continue;
            }
            break;

          case 63: // '?'
            tokenStart = position;
            onState(0);
            state = 21;
            continue;
          }
          // Inside a SCRIPT element, tags other than a close tag are kept as text: textStart is
          // moved back over the '<' and the character is rescanned in state 0.
          if(inScript)
          {
            textStart--;
            state = 0;
            position--;
            continue;
          }
          // The name runs up to, but not including, the character that ended it.
          tokenEnd = position - 1;
          beginStartTag();
          if(current == '>')
          {
            textStart = position;
            // The character before '>' tells an empty element "<a/>" from a start tag.
            if(inputBuffer.charAt(position - 2) == '/')
              emitEmptyElement();
            else
              openElement(false);
            state = 8;
            continue;
          }
          state = 3;
        }
        continue;

      case 3:
        // A '/' is skipped like whitespace here so that "<a x='1' />" reaches '>' and is then
        // checked as self-closing.
        while((charFlagTable[current] & 1) != 0 || current == '/') 
        {
          textStart = position;
          if(position == end)
            return;
          else
            current = inputBuffer.charAt(position++);
        }
        if(current == '>')
        {
          tagStart = position;
          textStart = position;
          if(inputBuffer.charAt(position - 2) == '/')
            emitEmptyElement();
          else
            openElement(false);
          state = 8;
          continue;
        }
        // In strict mode the first attribute name character must be a name start character.
        // Otherwise any character is accepted.
        if(!isUnescapedAllowed() && (charFlagTable[current] & 2) == 0)
          throw new ApiException(204, (new StringBuilder()).append("Invalid character ").append(current).append(" used as the Attribute Name").toString());
        tokenStart = position - 1;
        state = 4;
        continue;

      case 4:
        while(state == 4) 
        {
          boolean isSpace = (charFlagTable[current] & 1) != 0;
          boolean isClose = current == '>';
          boolean isEquals = current == '=';
          if(!isSpace && !isClose && !isEquals && current != '/')
          {
            if(!isUnescapedAllowed() && (charFlagTable[current] & 4) == 0)
              throw new ApiException(204, (new StringBuilder()).append("Invalid character ").append(current).append(" used as the Attribute Name").toString());
            if(position == end)
              return;
            current = inputBuffer.charAt(position++);
            continue;
          }
          // The attribute name ends at a space, '=', '/' or '>'. A name with no value, such as "<a
          // b>", is finished right away with an empty value.
          tokenEnd = position - 1;
          readAttrName();
          if(isSpace)
          {
            state = 5;
            tokenStart = position;
            continue;
          }
          if(isEquals)
          {
            state = 6;
            continue;
          }
          tokenEnd = position - 1;
          finishAttribute();
          if(isClose)
          {
            textStart = position;
            if(inputBuffer.charAt(position - 2) == '/')
              emitEmptyElement();
            else
              openElement(false);
            state = 8;
            continue;
          }
          state = 5;
        }
        continue;

      case 5:
        while((charFlagTable[current] & 1) != 0) 
          if(position != end)
            current = inputBuffer.charAt(position++);
          else
            return;
        // After the whitespace that follows an attribute name, anything other than '=' or '>'
        // starts a new attribute, so the previous one is kept with an empty value.
        tokenStart = position - 1;
        switch(current)
        {
        case 61: // '='
          state = 6;
          continue;

        case 62: // '>'
          tagStart = position;
          tokenEnd = position - 1;
          finishAttribute();
          if(inputBuffer.charAt(position - 2) == '/')
            emitEmptyElement();
          else
            openElement(false);
          state = 8;
          continue;
        }
        tokenEnd = position - 1;
        finishAttribute();
        tokenStart = position - 1;
        state = 4;
        continue;

      case 6:
        while((charFlagTable[current] & 1) != 0) 
          if(position != end)
            current = inputBuffer.charAt(position++);
          else
            return;
        switch(current)
        {
        case 34: // '"'
          state = 12;
          tokenStart = position;
          continue;

        // An unquoted value that begins with '&' goes straight to entity reading, and the
        // accumulator collects the decoded pieces.
        case 38: // '&'
          state = 15;
          entityStart = position;
          accumulating = true;
          accumulator.setLength(0);
          continue;

        case 39: // '\''
          state = 11;
          tokenStart = position;
          continue;

        // "<a b=>" is accepted only when not namespace-aware.
        case 62: // '>'
          if(namespaceAware)
            throw new ApiException(204, "Invalid XML markup.");
          tagStart = position;
          tokenEnd = position - 1;
          finishAttribute();
          if(inputBuffer.charAt(position - 2) == '/')
            emitEmptyElement();
          else
            openElement(false);
          state = 8;
          continue;
        }
        // Any other character starts an unquoted value, which runs until whitespace or '>'.
        tokenStart = position - 1;
        state = 7;
        continue;

      case 7:
        while(state == 7) 
        {
          boolean isClose = current == '>';
          if(current == '&')
          {
            state = 15;
            entityStart = position;
            continue;
          }
          if((charFlagTable[current] & 1) == 0 && !isClose)
          {
            if(position == end)
              return;
            current = inputBuffer.charAt(position++);
            continue;
          }
          tokenEnd = position - 1;
          // For an unquoted value that closes a self-closing tag, as in "<a b=c/>", the '/' is cut
          // from the value.
          boolean selfClosingTag = inputBuffer.charAt(position - 2) == '/';
          if(isClose && selfClosingTag)
            tokenEnd = position - 2;
          tagStart = position;
          finishAttribute();
          if(isClose)
          {
            textStart = position;
            if(selfClosingTag)
              emitEmptyElement();
            else
              openElement(false);
            state = 8;
            continue;
          }
          state = 3;
        }
        continue;

      case 8:
        while((charFlagTable[current] & 1) != 0) 
          if(position != end)
            current = inputBuffer.charAt(position++);
          else
            return;
        // Whitespace after a tag is reported as ignorable only when the next character is '<', or
        // when whitespace is not preserved. Otherwise it stays part of the following text.
        if(current == '<' || !preserveWhitespace)
        {
          tagStart = position - 1;
          textEnd = position - 1;
          tokenStart = position - 1;
          onState(1);
        }
        // Falls through to the text loop below, which sees the first non-whitespace character.
        state = 0;
        break;

      case 11:
        while(state == 11) 
        {
          switch(current)
          {
          case 38: // '&'
            // With TreatEntityAsText on, '&' inside a quoted value is kept as a literal character.
            if(!treatEntityAsText)
            {
              if(!accumulating)
              {
                accumulating = true;
                accumulator.setLength(0);
              }
              // Text read before the entity is marked so that it can be added to the accumulator
              // ahead of the decoded entity.
              tokenEnd = position - 1;
              entityStart = position;
              state = 16;
              continue;
            }
            break;

          case 39: // '\''
            tokenEnd = position - 1;
            finishAttribute();
            state = 3;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 12:
        while(state == 12) 
        {
          switch(current)
          {
          case 34: // '"'
            tokenEnd = position - 1;
            finishAttribute();
            state = 3;
            continue;

          case 38: // '&'
            if(!treatEntityAsText)
            {
              if(!accumulating)
              {
                accumulating = true;
                accumulator.setLength(0);
              }
              tokenEnd = position - 1;
              entityStart = position;
              state = 17;
              continue;
            }
            break;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 13:
        // "</" not followed by a name start character is text again, with the "</" kept in it.
        if(inputBuffer.charAt(position - 2) == '/' && (charFlagTable[current] & 2) == 0)
        {
          textStart--;
          state = 0;
          position--;
          continue;
        }
        while((charFlagTable[current] & 4) != 0) 
          if(position != end)
            current = inputBuffer.charAt(position++);
          else
            return;
        // State 29 skips whitespace between a close tag name and '>'. Any other character after
        // the name goes to state 18, which is an error when namespace-aware.
        state = 29;
        tokenEnd = position - 1;
        // fall through

      case 29:
        if((charFlagTable[current] & 1) == 0)
        {
          tagStart = position;
          closeElement(false);
          state = current != '>' ? 18 : 8;
        }
        continue;

      case 14:
        while(state == 14) 
        {
          // The entity name ends at the first character that is neither a name character nor '#'.
          // That character is passed as the terminator, and only ';' is consumed.
          if((charFlagTable[current] & 4) == 0 && current != '#')
          {
            tagStart = position;
            entityEnd = position - 1;
            onState(0);
            String entContent = readEntity(current);
            textEnd = position;
            appendText(entContent);
            state = 0;
            // When the terminator is not ';', position and textStart step back so the character is
            // scanned again as text.
            if(current != ';')
            {
              textStart--;
              position--;
              break;
            }
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 15:
        while(state == 15) 
        {
          if((charFlagTable[current] & 4) == 0 && current != '#')
          {
            tagStart = position;
            entityEnd = position - 1;
            String entContent = readEntity(current);
            // Used for an unquoted value. Text read so far is flushed into the accumulator before
            // the decoded entity.
            if(tokenEnd > tokenStart)
              accumulator.append(getInputSlice(tokenStart, tokenEnd));
            accumulator.append(entContent);
            state = 7;
            if(current != ';')
            {
              position--;
              break;
            }
            tokenStart = position;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 16:
        while(state == 16) 
        {
          if((charFlagTable[current] & 4) == 0 && current != '#')
          {
            tagStart = position;
            entityEnd = position - 1;
            String entContent = readEntity(current);
            accumulator.append(getInputSlice(tokenStart, tokenEnd));
            accumulator.append(entContent);
            // Both token bounds are set to the entity end, so the following text slice starts
            // after the entity. When the terminator is ';', tokenStart then moves past it.
            tokenStart = tokenEnd = entityEnd;
            state = 11;
            if(current != ';')
            {
              position--;
              break;
            }
            tokenStart = position;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 17:
        while(state == 17) 
        {
          if((charFlagTable[current] & 4) == 0 && current != '#')
          {
            tagStart = position;
            entityEnd = position - 1;
            String entContent = readEntity(current);
            accumulator.append(getInputSlice(tokenStart, tokenEnd));
            accumulator.append(entContent);
            tokenStart = tokenEnd = entityEnd;
            state = 12;
            if(current != ';')
            {
              position--;
              break;
            }
            tokenStart = position;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 18:
        if(namespaceAware)
          throw new ApiException(204, "Invalid XML markup.");
        if(current == '>')
          state = 0;
        continue;

      case 19:
        // "<!-" followed by '-' opens a comment, and the comment text starts after "<!--". Any
        // other "<!-..." is read as a declaration.
        if(current == '-')
        {
          tokenStart = position;
          state = 20;
          continue;
        }
        state = 23;
        continue;

      case 20:
        while(state == 20) 
        {
          if(current == '-')
          {
            // One '-' inside a comment leads to state 30, and a second leads to state 31. Only
            // "--" followed by '>' closes the comment.
            state = 30;
            break;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 21:
        while(state == 21) 
        {
          // A PI ends only at "?>". tokenEnd excludes the '?', so emitXmlDecl receives the text
          // between "<?" and "?>".
          if(current == '>' && inputBuffer.charAt(position - 2) == '?')
          {
            tagStart = position;
            tokenEnd = position - 2;
            emitXmlDecl();
            state = 8;
            break;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      // After "<!": '-' may begin a comment, '>' closes an empty declaration, '[' starts a
      // CDATA-like section, and anything else is read as a DOCTYPE.
      case 22:
        switch(current)
        {
        case 45: // '-'
          state = 19;
          continue;

        case 62: // '>'
          textStart = position;
          state = 8;
          continue;

        case 91: // '['
          tokenStart = position;
          state = 25;
          continue;

        default:
          state = 23;
          continue;
        }

      case 23:
        while(state == 23) 
        {
          // Quoted strings and an internal subset in '[' ... ']' are skipped, so a '>' inside them
          // does not end the DOCTYPE.
          switch(current)
          {
          case 34: // '"'
            state = 27;
            continue;

          case 39: // '\''
            state = 26;
            continue;

          case 62: // '>'
            tagStart = position;
            tokenEnd = position - 1;
            emitDoctype();
            state = 8;
            continue;

          case 91: // '['
            state = 28;
            continue;

          default:
            if(position == end)
              return;
            current = inputBuffer.charAt(position++);
            continue;
          }
        }
        continue;

      case 24:
        while(state == 24) 
        {
          // A section ends at "]]>". The text excludes the "]]".
          if(current == '>' && inputBuffer.charAt(position - 2) == ']' && inputBuffer.charAt(position - 3) == ']')
          {
            tagStart = position;
            textEnd = position - 3;
            emitCdata();
            state = 0;
            break;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 25:
        while(state == 25) 
        {
          // In "<![CDATA[x]]>" the token is "CDATA", taken between the two '[', and the text
          // starts after the second '['.
          if(current == '[')
          {
            state = 24;
            textStart = position;
            tokenEnd = position - 1;
            break;
          }
          // "<![name]>" with no second '[' is emitted with an empty body.
          if(current == '>' && inputBuffer.charAt(position - 2) == ']')
          {
            tagStart = position;
            tokenEnd = position - 2;
            emitCdata();
            state = 0;
            break;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 26:
        while(state == 26) 
        {
          if(current == '\'')
          {
            state = 23;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 27:
        while(state == 27) 
        {
          if(current == '"')
          {
            state = 23;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 28:
        while(state == 28) 
        {
          if(current == ']')
          {
            state = 23;
            continue;
          }
          if(position == end)
            return;
          current = inputBuffer.charAt(position++);
        }
        continue;

      case 30:
        if(current == '-')
        {
          state = 31;
          continue;
        }
        state = 20;
        continue;

      case 31:
        // With HTMLComments on, a further '-' keeps the comment open, and "--" followed by
        // whitespace closes it without a '>'.
        if(htmlComments)
        {
          if(current == '-')
          {
            state = 19;
            continue;
          }
          if(Character.isWhitespace(current))
          {
            if(inputBuffer.charAt(position - 3) == '-' && inputBuffer.charAt(position - 2) == '-')
            {
              tagStart = position;
              tokenEnd = position - 3;
              emitComment();
            }
            continue;
          }
        }
        // Without HTMLComments, "--" must be followed directly by '>'.
        if(current != '>')
          throw new ApiException(204, "Invalid XML: extra characters in comment declaration.");
        tagStart = position;
        // tokenEnd excludes the "--" before '>'.
        tokenEnd = position - 3;
        emitComment();
        textStart = position;
        state = 8;
        continue;

      default:
        continue;
      }
      // Character data between markup
      while(state == 0) 
      {
        switch(current)
        {
        case 10: // '\n'
          // Each newline flushes the text read so far with trailing whitespace trimmed (action 3).
          // Text therefore reaches the listener line by line.
          if(normalizeNewlines)
          {
            tagStart = position;
            textEnd = position;
            onState(3);
          }
          break;

        case 38: // '&'
          if(!treatEntityAsText)
          {
            textEnd = position - 1;
            entityStart = position;
            state = 14;
            continue;
          }
          break;

        case 60: // '<'
          tagStart = position - 1;
          textEnd = position - 1;
          tokenStart = position;
          onState(2);
          state = 2;
          sawMarkup = true;
          // A fresh vector is used for each tag. A DOM node built for the previous tag keeps its
          // own attribute list.
          if(!collectAttributes)
            attributes = new Vector();
          continue;
        }
        if(position == end)
          return;
        current = inputBuffer.charAt(position++);
      }
    }
  }

  /**
   * Copy-on-write. The shared static table is cloned before the first per-instance change, so
   * extra name or whitespace characters never reach other readers.
   */
  private void copyCharTable()
  {
    if(charFlagTable == charFlags)
    {
      charFlagTable = new byte[charFlags.length];
      System.arraycopy(charFlags, 0, charFlagTable, 0, charFlags.length);
    }
  }

  public void fireText(String text)
  {
    if(listener != null)
      listener.dropObject(text);
  }

  public void fireNamespaceStart(String prefix, String uri)
  {
    if(listener != null)
      listener.setDefault(prefix, uri);
  }

  public void fireNamespaceEnd(String uri)
  {
    if(listener != null)
      listener.renameObject(uri);
  }

  public void fireWhitespace(String text)
  {
    if(listener != null)
      listener.setSchema(text);
  }

  /**
   * The listener can replace the entity text in the one-element array, and its value overwrites
   * the buffer that goes on to the output.
   */
  public void fireEntity(String outValue, StringBuffer inValue)
  {
    if(listener != null)
    {
      String values[] = {
        inValue.toString()
      };
      listener.addIndex(outValue, values);
      inValue.setLength(0);
      inValue.append(values[0]);
    }
  }

  public void fireStartElement(String uri, String name, String rawName, boolean isEmptyElement)
  {
    if(listener != null)
      listener.alterColumn(uri, name, rawName, isEmptyElement);
  }

  public void fireEndElement(String uri, String name, String rawName, boolean isEmptyElement)
  {
    if(listener != null)
      listener.addColumn(uri, name, rawName, isEmptyElement);
  }

  public void onAttrPair(String name, String value)
  {
    if(listener != null)
      ;
  }

  public void fireXmlDecl(String attrAsString)
  {
    if(listener != null)
      listener.setCharset(attrAsString);
  }

  public void fireComment(String comment)
  {
    if(listener != null)
      listener.createObject(comment);
  }

  public void firePI(String targetName, String instruction)
  {
    if(listener != null)
      listener.setOption(targetName, instruction);
  }

  public void fireDoctype(String name)
  {
    if(listener != null)
      listener.setComment(name);
  }

  @Override
  public void reportError(int code, String description)
  {
    if(listener != null)
      listener.setKeyName(code, description);
  }

  static 
  {
    attrPattern = new PatternHelper("(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
    // One byte per UTF-16 code unit, with bits 1 = whitespace, 2 = name start and 4 = name
    // character. Flag 6 sets both name bits.
    charFlags = new byte[65536];
    charFlags[32] |= 1;
    charFlags[9] |= 1;
    charFlags[10] |= 1;
    charFlags[13] |= 1;
    charFlags[12] |= 1;
    charFlags[58] |= 6;
    charFlags[95] |= 6;
    for(int c = 65; c <= 90; c++)
      charFlags[c] |= 6;

    for(int c = 97; c <= 122; c++)
      charFlags[c] |= 6;

    for(int c = 192; c <= 214; c++)
      charFlags[c] |= 6;

    for(int c = 216; c <= 246; c++)
      charFlags[c] |= 6;

    for(int c = 248; c <= 767; c++)
      charFlags[c] |= 6;

    for(int c = 880; c <= 893; c++)
      charFlags[c] |= 6;

    for(int c = 895; c <= 8191; c++)
      charFlags[c] |= 6;

    for(int c = 8204; c <= 8205; c++)
      charFlags[c] |= 6;

    for(int c = 8304; c <= 8591; c++)
      charFlags[c] |= 6;

    for(int c = 11264; c <= 12271; c++)
      charFlags[c] |= 6;

    for(int c = 12289; c <= 55295; c++)
      charFlags[c] |= 6;

    for(int c = 63744; c <= 64975; c++)
      charFlags[c] |= 6;

    for(int c = 65008; c <= 65533; c++)
      charFlags[c] |= 6;

    // These characters are only name characters and can never start a name.
    charFlags[45] |= 4;
    charFlags[46] |= 4;
    charFlags[183] |= 4;
    for(int c = 48; c <= 57; c++)
      charFlags[c] |= 4;

    for(int c = 768; c <= 879; c++)
      charFlags[c] |= 4;

    for(int c = 8255; c <= 8256; c++)
      charFlags[c] |= 4;

  }

  /**
   * Applies a configuration setting, "Name=Value", or asks for one with "Name".
   */
  public String config(String setting)
  {
    return handleProperty(new PropertyRequest(setting));
  }

  /**
   * Applies each setting of a list ("Name=Value", separated by commas or line breaks) as config
   * does.
   */
  public void setRuntimeOptions(String options)
  {
    if(options == null)
      return;
    String[] entries = options.split("[,\r\n]+");
    for(int i = 0; i < entries.length; i++)
    {
      if(entries[i].trim().length() > 0)
        config(entries[i].trim());
    }
  }

  public String handleProperty(AttributeParser setting)
  {
    return handleProperty(setting instanceof PropertyRequest ? (PropertyRequest) setting
        : new PropertyRequest(setting.toString()));
  }

  /**
   * Parses a whole document into the DOM and selects its root.
   */
  public void parse(String xml)
  {
    parseContent(xml, true, true);
  }

  /**
   * Drops the parse state and the DOM, so a new document can be parsed.
   */
  public void reset()
  {
    resetParse();
  }

  /**
   * Stops the parse in progress; the input read so far is dropped.
   */
  public void interrupt()
  {
    resetParse();
  }

  public void dispose()
  {
    release(true);
  }

  /**
   * With prefixes ignored, paths name elements by their local names, and prefixes that are not
   * declared (as in a header fragment cut out of its envelope) are accepted.
   */
  public void setIgnorePrefixes(boolean ignore)
  {
    setNamespaceAware(ignore);
    setIgnoreBadElementPrefixes(ignore);
    setIgnoreBadAttributePrefixes(ignore);
  }

  public void selectPath(String xpath)
  {
    selectPathStrict(xpath);
  }

  /**
   * Selects the node when the path exists; returns whether it did.
   */
  public boolean trySelectPath(String xpath)
  {
    return hasPath(xpath) && selectNode(xpath);
  }

  public XmlElement getElement(String xpath)
  {
    return evaluatePath(xpath);
  }

  /**
   * The text of the current node.
   */
  public String getText()
  {
    return getCurrentTextBuffer();
  }

  /**
   * The namespace prefix of the current node.
   */
  public String getPrefix()
  {
    return getCurrentPrefix();
  }

  public String getAttribute(String name, boolean ignoreCase)
  {
    return findAttributeValueCase(name, ignoreCase);
  }

  /**
   * Whether the current node has a child element of this name.
   */
  public boolean hasChild(String name)
  {
    return hasPath(name);
  }

  public void selectChild(String name)
  {
    selectPathStrict(name);
  }

  /**
   * The markup inside the current node.
   */
  public String readContent()
  {
    return getCurrentContent();
  }

  /**
   * The text of the current node.
   */
  public String readValue()
  {
    return getCurrentTextBuffer();
  }

  /**
   * Whether the text is a legal XML name: a name start character followed by name characters.
   */
  public boolean isValidName(String name)
  {
    if (name == null || name.length() == 0 || !isNameStartChar(name.charAt(0)))
    {
      return false;
    }
    for (int i = 1; i < name.length(); i++)
    {
      if (!isNameChar(name.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * A lenient parse accepts markup that is not namespace-correct: prefixes need no declaration.
   */
  public void setLenient(boolean lenient)
  {
    setNamespaceAware(!lenient);
    setIgnoreBadElementPrefixes(lenient);
    setIgnoreBadAttributePrefixes(lenient);
  }

  public void setStrict(boolean strict)
  {
    setLenient(!strict);
  }

  public void loadXml(String xml)
  {
    parse(xml);
  }

  public void parseXml(String xml)
  {
    parse(xml);
  }

  public void moveTo(String xpath)
  {
    selectPathStrict(xpath);
  }

  /**
   * The number of children of the current node.
   */
  public int nodeCount()
  {
    return getNodeIndex();
  }

  public String currentText()
  {
    return getCurrentTextBuffer();
  }

  /**
   * The collector that parse(xml, rowPath) hands the rows to.
   */
  public void setHandler(EntryCollector handler)
  {
    rowHandler = handler;
  }

  /**
   * Parses the document and hands each element at the row path (the element and the elements of
   * the same name beside it) to the row handler as a row: one value per child element, named by
   * the child's local name and holding its text.
   */
  public void parse(String xml, String rowPath) throws DatabaseException
  {
    parse(xml);
    if (rowHandler == null || !hasPath(rowPath))
      return;
    for (int i = 1; trySelectPath(rowPath + "[" + i + "]"); i++)
    {
      String rowNode = rowPath + "[" + i + "]";
      RssItemWrapper row = new RssItemWrapper(new Appender(), true);
      int count = getNodeIndex();
      for (int c = 1; c <= count; c++)
      {
        selectPathStrict(rowNode + "/[" + c + "]");
        row.setValue(getCurrentLocalName(), getCurrentTextBuffer());
      }
      rowHandler.getEntries().add(row);
    }
  }

  /**
   * Ends the document: the remaining text is flushed and the end state checked.
   */
  public void finishParse()
  {
    finishParse(true);
  }

  /**
   * Drops the parse state and the DOM.
   */
  public void release()
  {
    release(true);
  }

  /**
   * Reports an error to the event handler, with the code the exception carries.
   */
  public void reportError(SqlException ex)
  {
    reportError(ex.getErrorCode(), ex.getMessage());
  }
}
