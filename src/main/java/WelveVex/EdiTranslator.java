/*
 * Translates EDI interchanges to XML or JSON, and XML or JSON back to EDI, and writes an XSD or a
 * sample XML document for the loaded transaction schemas. translate chooses the input source in
 * this order: stream, then file name, then text. configureWriter sets the parser and writer modes,
 * and the EdifactParser then calls back the handle* methods, setHost and finish as it meets
 * interchanges, groups, transaction sets, segments and loops. Those callbacks track nesting in
 * openLevels and pathStack, forward each event to the optional EdiEventReceiver and drive the
 * EdiWriter, whose bytes come back through onBlob. The busy flag rejects a second translate,
 * exportSchema or saveRenamingRules while one of them runs.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

public class EdiTranslator extends EdiSchemaSettings implements RequestListener, ResultListener4 {
  private String inputText = "";
  private String inputFileName = "";
  private TextBuffer outputBuffer = new TextBuffer();
  private String outputFileName = "";
  private boolean overwrite;
  /**
   * Stored format codes are 0 EDI, 1 XML and 2 JSON; while mapStateCodes is set, the public
   * getters and setters translate to another numbering.
   */
  private int inputFormat;
  private int outputFormat;
  /**
   * Null means the delimiters are the defaults of the current componentType. The first delimiter
   * property that is set copies those defaults into this field, and later sets change this copy.
   */
  private DelimiterSet delimiters = null;
  /**
   * Renaming rules are kept as parallel lists: entry i of ruleFrom is renamed to entry i of
   * ruleTo. Every add, replace and clear touches both lists together.
   */
  private Vector ruleFrom = new Vector();
  private Vector ruleTo = new Vector();
  /**
   * Rule text in the form from:to with CRLF line ends. saveRenamingRules fills it when given an
   * empty file name, and loadRenamingRules reads it back when given an empty name; the
   * RenamingRulesData property reads and sets it directly.
   */
  private String renamingRulesData = "";
  private String encoding = "ASCII";
  private String outputEncoding = "";
  private String ixMetaXml = "";
  private String gsMetaXml = "";
  private String txMetaXml = "";
  private String namespace = "http://www.vendor.example";
  private boolean includeFooters;
  private boolean closeStreamAfterTranslate;
  private boolean crossFieldValidation;
  private boolean fieldDatatypeValidation;
  private boolean expandQualifierValues;
  /**
   * The selected rule for getCurrentRule and setCurrentRule. It may hold any value and is clamped
   * into range when read.
   */
  private int currentRuleIndex;
  private int componentType;
  private int indent;
  /**
   * Bit set of open envelopes: 1 is the interchange, 2 a functional group and 4 a transaction set.
   * The handle* callbacks set and clear these bits, and validateEnd reports any bit still set.
   */
  private int openLevels;
  private String isaDelimiter;
  /**
   * True once a delimiter property has been set. Only then do setMode and configureWriter pass the
   * custom delimiters to the parser and the writer.
   */
  private boolean delimitersChanged;
  private boolean useSchemaId;
  private boolean preserveWhitespace;
  private boolean allowShortIsa;
  private boolean alwaysOutputFunctionalGroup;
  private boolean outputDelimitersAttr;
  private boolean generateMeta;
  private boolean generateNullAttr;
  /**
   * Guards translate, exportSchema and saveRenamingRules so that none of them starts while another
   * runs.
   */
  private boolean busy;
  private EdifactParser ediParser;
  private EdiWriter writer;
  private Segment currentSegment;
  /**
   * Names of the loops entered through setHost and not yet left through finish, outermost first.
   * buildPath joins them into element paths.
   */
  private Vector pathStack = new Vector();
  /**
   * Schema-export state, cleared at the start of each writeDocument. lengthTypes holds one
   * StringLengthType per distinct length range, definedTypes holds the names of complex types
   * already written, and typeBuffer holds those type definitions.
   */
  private Vector lengthTypes = new Vector();
  private Vector definedTypes = new Vector();
  private TextBuffer typeBuffer = new TextBuffer();
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private EdiEventReceiver source;
  /**
   * When set, the public input and output format codes are mapped to the stored ones (see
   * setInputFormat), and translate also rejects equal input and output formats.
   */
  protected boolean mapStateCodes;


  /**
   * Wires the parser and the writer to this object and sets the option defaults. resetDelimiters
   * and resetState come last because resetState resets the parser and the writer, so both must
   * already exist.
   */
  public EdiTranslator(Object owner, Object parentComponent) {
    super(parentComponent);
    // Events are forwarded only when the owner implements EdiEventReceiver. Otherwise source stays
    // null and every notify and error method does nothing.
    if ((owner != null) && (owner instanceof EdiEventReceiver))
      source = (EdiEventReceiver) owner;
    ediParser = new EdifactParser(this);
    ediParser.setErrorReporter(this);
    writer = new EdiWriter(this, new Object());
    currentSegment = null;
    closeStreamAfterTranslate = true;
    crossFieldValidation = false;
    fieldDatatypeValidation = false;
    includeFooters = true;
    encoding = "ASCII";
    namespace = "http://www.vendor.example";
    mapStateCodes = true;
    outputDelimitersAttr = true;
    generateMeta = true;
    generateNullAttr = true;
    expandQualifierValues = false;
    resetDelimiters();
    resetState();
  }

  /**
   * Returns the per-job state to its defaults: EDI input to XML output, componentType 1, indent 3,
   * no streams or file names, no rules, and empty parser, writer and schema-export state. Option
   * flags such as includeFooters, the validation flags, the encodings and renamingRulesData are
   * kept.
   */
  private void resetState() {
    overwrite = false;
    inputFormat = 0;
    outputFormat = 1;
    inputText = "";
    inputFileName = "";
    outputBuffer.clear();
    outputFileName = "";
    componentType = 1;
    indent = 3;
    openLevels = 0;
    inputStream = null;
    outputStream = null;
    currentRuleIndex = -1;
    delimitersChanged = false;
    useSchemaId = false;
    preserveWhitespace = false;
    isaDelimiter = "";
    allowShortIsa = false;
    alwaysOutputFunctionalGroup = false;
    busy = false;
    currentSegment = null;
    pathStack.clear();
    ruleFrom.clear();
    ruleTo.clear();
    definedTypes.clear();
    ediParser.reset();
    writer.clearAll();
    lengthTypes.clear();
    typeBuffer.clear();
  }

  /* PUBLIC PROPERTIES */

  public String getInputText() {
    return inputText;
  }

  public void setInputText(String text) {
    inputText = text;
  }

  public String getInputFileName() {
    return inputFileName;
  }

  public void setInputFileName(String fileName) {
    inputFileName = fileName;
  }

  public String getOutputText() {
    return outputBuffer.getText();
  }

  public void setOutputText(String s) {
    outputBuffer.setText(s);
  }

  public String getOutputFileName() {
    return outputFileName;
  }

  public void setOutputFileName(String fileName) {
    outputFileName = fileName;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String value) {
    encoding = value;
  }

  public String getOutputEncoding() {
    return outputEncoding;
  }

  public void setOutputEncoding(String value) {
    outputEncoding = value;
  }

  public int getComponentType() {
    return componentType;
  }

  /**
   * Changing the standard discards custom delimiters, because they were copied from the old
   * standard's defaults. Setting the same type keeps them.
   */
  public void setComponentType(int type) {
    if (componentType != type) {
      componentType = type;
      resetDelimiters();
    }
  }

  /**
   * Maps the stored code to the public one. Stored 1 (XML) gives 0 and stored 2 (JSON) gives 1.
   * Stored 0 (EDI) gives 2 to 6 according to componentType, so componentType 1 with EDI input
   * returns 3.
   */
  public int getInputFormat() {
    if (mapStateCodes) {
      if (inputFormat == 1)
        return 0;
      else if (inputFormat == 2)
        return 1;
      else if (inputFormat == 0) {
        if (componentType == 0)
          return 2;
        else if (componentType == 1)
          return 3;
        else if (componentType == 2)
          return 4;
        else if (componentType == 3)
          return 5;
        else if (componentType == 4)
          return 6;
      }
      // Reached for a componentType outside 0 to 4 or an unknown stored code. The input side falls
      // back to 3, while getOutputFormat falls back to 0.
      return 3;
    } else
      return inputFormat;
  }

  /**
   * Inverse of getInputFormat. Public 2 to 6 select componentType 0 to 4 and store EDI, 0 stores
   * XML, and every other value stores JSON. For example, setInputFormat(4) sets componentType 2,
   * dropping custom delimiters if the type changed, and stores 0.
   */
  public void setInputFormat(int format) {
    if (mapStateCodes) {
      if (format == 2) {
        setComponentType(0);
        inputFormat = 0;
      } else if (format == 3) {
        setComponentType(1);
        inputFormat = 0;
      } else if (format == 4) {
        setComponentType(2);
        inputFormat = 0;
      } else if (format == 5) {
        setComponentType(3);
        inputFormat = 0;
      } else if (format == 6) {
        setComponentType(4);
        inputFormat = 0;
      } else if (format == 0)
        inputFormat = 1;
      else
        inputFormat = 2;
    }
    else
      inputFormat = format;
  }

  public int getOutputFormat() {
    if (mapStateCodes) {
      if (outputFormat == 1)
        return 0;
      else if (outputFormat == 2)
        return 1;
      else if (outputFormat == 0) {
        if (componentType == 0)
          return 2;
        else if (componentType == 1)
          return 3;
        else if (componentType == 2)
          return 4;
        else if (componentType == 3)
          return 5;
        else if (componentType == 4)
          return 6;
      }
      return 0;
    } else
      return outputFormat;
  }

  /**
   * Same mapping as setInputFormat, applied to the output side. An EDI output also sets
   * componentType, so the input and output sides share one standard.
   */
  public void setOutputFormat(int format) {
    if (mapStateCodes) {
      if (format == 2) {
        setComponentType(0);
        outputFormat = 0;
      } else if (format == 3) {
        setComponentType(1);
        outputFormat = 0;
      } else if (format == 4) {
        setComponentType(2);
        outputFormat = 0;
      } else if (format == 5) {
        setComponentType(3);
        outputFormat = 0;
      } else if (format == 6) {
        setComponentType(4);
        outputFormat = 0;
      } else if (format == 0)
        outputFormat = 1;
      else
        outputFormat = 2;
    } else
      outputFormat = format;
  }

  public int getRuleCount() {
    return ruleFrom.size();
  }

  /**
   * Clamps the stored index into range and keeps the clamped value. With 3 rules, 7 becomes 2 and
   * -1 becomes 0; with no rules the result is -1.
   */
  public int getCurrentRuleIndex() {
    if (getRuleCount() == 0)
      currentRuleIndex = -1;
    else if (currentRuleIndex >= getRuleCount())
      currentRuleIndex = getRuleCount() - 1;
    else if (currentRuleIndex < 0)
      currentRuleIndex = 0;
    return currentRuleIndex;
  }

  public void setCurrentRuleIndex(int index) {
    currentRuleIndex = index;
  }

  /**
   * Returns the selected rule joined by a colon, for example "ISA:Header", or an empty string when
   * there are no rules.
   */
  public String getCurrentRule() {
    if (getRuleCount() == 0)
      return "";

    int index = getCurrentRuleIndex();
    return (String) ruleFrom.get(index) + ':' + (String) ruleTo.get(index);
  }

  /**
   * Replaces the selected rule in both lists. It does nothing when no rule exists, when the text
   * is empty, or when splitRule rejects it, so new rules come only from addRule or
   * loadRenamingRules.
   */
  public void setCurrentRule(String s) {
    if ((getRuleCount() == 0) || StringUtil3.isEmpty(s))
      return;

    int index = getCurrentRuleIndex();
    String[] from = new String[1];
    String[] to = new String[1];
    if (splitRule(s, from, to)) {
      ruleFrom.setElementAt(from[0], index);
      ruleTo.setElementAt(to[0], index);
    }
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean value) {
    overwrite = value;
  }

  public boolean isUseSchemaId() {
    return useSchemaId;
  }

  public void setUseSchemaId(boolean value) {
    useSchemaId = value;
  }

  @Override
  public void setMode(int mode) {
    // Maps mode to componentType: 0 gives 1, 1 gives 0, 3 gives 2, 4 gives 3 and 5 gives 4. Other
    // modes, such as 2 and 6, keep the current type. configureWriter passes the mode that matches
    // the current componentType, so the type stays the same and custom delimiters survive.
    int type = componentType;
    switch (mode) {
      case 0: {
        type = 1;
        break;
      }
      case 1: {
        type = 0;
        break;
      }
      case 3: {
        type = 2;
        break;
      }
      case 4: {
        type = 3;
        break;
      }
      case 5: {
        type = 4;
        break;
      }
      default:
        break;
    }
    // The type is set before the base class switches the parser, so a changed standard has already
    // dropped its custom delimiters when the delimitersChanged check below runs.
    setComponentType(type);
    super.setMode(mode);
    EdiSyntax parser = getParser();
    // A getFieldCount of 2 marks an XmlSyntax parser. That parser receives the three meta XML
    // fragments and the comment and whitespace options.
    if (parser.getFieldCount() == 2) {
      XmlSyntax xmlSyntax = (XmlSyntax) parser;
      xmlSyntax.setIxMetaXml(ixMetaXml);
      xmlSyntax.setGsMetaXml(gsMetaXml);
      xmlSyntax.setTxMetaXml(txMetaXml);
      xmlSyntax.setUseXmlComments(getUseXmlComments());
      xmlSyntax.setPreserveWhitespace(preserveWhitespace);
    }
    // Custom delimiters replace the defaults the parser started with. The parser is then handed to
    // the EdifactParser, which reads through it.
    if (delimitersChanged)
      parser.loadProperties(getDelimiters());
    ediParser.setSyntax(parser);
  }

  /**
   * What the written EDI segments end with after their terminator: 0 nothing, 1 CR, 2 LF, 3 CRLF.
   */
  public int getSuffix() {
    return writer.getSuffix();
  }

  public void setSuffix(int value) {
    writer.setSuffix(value);
  }

  public int getIndent() {
    return indent;
  }

  public void setIndent(int value) {
    indent = value;
    writer.setIndent(value);
  }

  public boolean isExpandQualifierValues() {
    return expandQualifierValues;
  }

  public void setExpandQualifierValues(boolean value) {
    expandQualifierValues = value;
  }

  /* PUBLIC INVOCATION */

  public void translate() throws SqlException {
    // Runs one translation. Input comes from the stream set by setInputStream if there is one,
    // else from inputFileName, else from inputText. Output goes to the stream set by
    // setOutputStream, else to a file opened here for outputFileName, else through onBlob into the
    // text returned by getOutputText.
    checkNotBusy();
    // Rejects XML to JSON and JSON to XML. With mapStateCodes set, the next check also rejects
    // equal input and output formats, such as EDI to EDI.
    if (((inputFormat == 1) && (outputFormat == 2))
        || ((inputFormat == 2) && (outputFormat == 1)))
      throw new SqlException(1105, "Translation between JSON and XML is not supported.");
    if (mapStateCodes && (inputFormat == outputFormat))
      throw new SqlException(1105, "InputFormat and OutputFormat must be different.");
    // resetParser clears the parser, the writer, the open levels and the loop path before
    // configureWriter sets the modes, so nothing from an earlier run carries over.
    resetParser();
    configureWriter();
    outputBuffer.clear();
    busy = true;
    // A file opened here is always closed afterwards. A caller's stream is closed only when
    // CloseStreamAfterTranslate is true. After closing, the field is cleared so that the next run
    // does not reuse the closed stream.
    boolean closeStream = closeStreamAfterTranslate;
    try {
      if ((outputStream == null) && !StringUtil3.isEmpty(outputFileName)) {
        closeStream = true;
        outputStream = openOutput(outputFileName);
      }
      if (inputStream != null)
        parseStream(inputStream);
      else if (!StringUtil3.isEmpty(inputFileName))
        parseFile(inputFileName);
      else
        parseText(inputText);
      // Runs after all events have been delivered: leftover segment text or an envelope still open
      // turns the finished run into an error.
      validateEnd();
    } finally {
      busy = false;
      if (closeStream && (outputStream != null)) {
        try {
          outputStream.close();
          outputStream = null;
        } catch (IOException e) {
          // Ignore close errors.
        }
      }
    }
  }

  /**
   * Writes an XSD for every loaded schema to the named file. The writer is configured first
   * because writeDocument reads the writer's standard to find the trailer segments. Fails with
   * 1005 when no schema is loaded and with 304 when writing fails.
   */
  public void exportSchema(String fileName) throws SqlException {
    checkNotBusy();
    busy = true;
    OutputStream stream = null;
    try {
      stream = openOutput(fileName);
      resetParser();
      configureWriter();
      Vector schemas = getSchemaLoader().getSchemas();
      if (schemas.size() == 0)
        throw new SqlException(1005, "No schema.");
      StringBuilder builder = new StringBuilder();
      writeDocument(builder, schemas);
      try {
        byte[] bytes = TextCodec.stringToPlatformBytes(builder.toString());
        stream.write(bytes);
        stream.flush();
      } catch (Exception e) {
        throw new SqlException(304, "Failed to write bytes to output stream ("
            + SqlException.getMessageText(e) + ").");
      }
    } finally {
      busy = false;
      if (stream != null) {
        try {
          stream.close();
          stream = null;
        } catch (IOException e) {
          // Ignore close errors.
        }
      }
    }
  }

  /**
   * Unlike resetState, also clears the three meta XML fragments and restores the default
   * namespace.
   */
  public void reset() {
    ixMetaXml = "";
    gsMetaXml = "";
    txMetaXml = "";
    namespace = "http://www.vendor.example";
    resetState();
  }

  /**
   * Appends a rule given as from:to. Text that splitRule rejects is ignored.
   */
  public void addRule(String s) {
    String[] from = new String[1];
    String[] to = new String[1];
    if (splitRule(s, from, to)) {
      ruleFrom.add(from[0]);
      ruleTo.add(to[0]);
    }
  }

  @Override
  public void loadSchema(String s) throws SqlException {
    super.loadSchema(s);
    writer.loadSchema(s);
  }

  @Override
  public void setSchemaLoader(SchemaLoader2 loader) {
    super.setSchemaLoader(loader);
    writer.setSettings(loader);
  }

  /**
   * Replaces all rules. An empty name with stored RenamingRulesData parses that text; otherwise
   * the named file is read. Lines without a colon are dropped by addRule, so
   * "ISA:Header\r\n\r\nGS:Group" yields two rules. Any failure becomes SqlException 305.
   */
  public void loadRenamingRules(String s) {
    ruleFrom.clear();
    ruleTo.clear();
    int start = 0;
    int pos = 0;
    InputStream stream = null;
    try {
      byte[] bytes = new byte[0];
      if (StringUtil3.isEmpty(s) && (renamingRulesData.length() > 0))
        bytes = TextCodec.stringToUtf8Bytes(renamingRulesData);
      else {
        stream = new FileInputStream(s);
        bytes = new byte[stream.available()];
        stream.read(bytes, 0, bytes.length);
      }
      // Each CR or LF ends a rule line; empty lines are skipped.
      while (pos < bytes.length) {
        if ((bytes[pos] == 0x0D) || (bytes[pos] == 0x0A)) {
          if ((pos - start) > 0) {
            addRule(TextCodec.bytesToUtf8String(bytes, start, pos - start));
            pos++;
            start = pos;
          } else
            start = ++pos;
        } else
          pos++;
      }
      // The last line needs no line terminator to count.
      if ((pos - start) > 0)
        addRule(TextCodec.bytesToUtf8String(bytes, start, pos - start));
    } catch (Exception e) {
      throw new SqlException(305, "Failed to read renaming rules ("
          + SqlException.getMessageText(e) + ").");
    }
  }

  /**
   * Writes each rule as from:to followed by CRLF. With an empty name the text goes to memory and,
   * in the finally block, becomes renamingRulesData, so loadRenamingRules with an empty name reads
   * it back.
   */
  public void saveRenamingRules(String s) throws SqlException {
    checkNotBusy();
    busy = true;
    OutputStream stream = null;
    try {
      if (StringUtil3.isEmpty(s))
        stream = new ByteArrayOutputStream();
      else
        stream = openOutput(s);
    } catch (Exception e) {
      busy = false;
      if (stream != null) {
        try {
          stream.close();
          stream = null;
        } catch (IOException e1) {
          // Ignore close errors.
        }
      }
      throw new SqlException(e);
    }
    try {
      int size = ruleFrom.size();
      for (int i = 0; i < size; i++) {
        String from = (String) ruleFrom.get(i);
        String to = (String) ruleTo.get(i);
        stream.write(TextCodec.stringToUtf8Bytes(from + ":" + to + "\r\n"));
        stream.flush();
      }
    } catch (Exception e) {
      throw new SqlException(304, "Failed to save renaming rules ("
          + SqlException.getMessageText(e) + ").");
    } finally {
      busy = false;
      if (StringUtil3.isEmpty(s)) {
        ByteArrayOutputStream baos = (ByteArrayOutputStream) stream;
        renamingRulesData = TextCodec.bytesToStringTrimNul(baos.toByteArray());
      }
      if (stream != null) {
        try {
          stream.close();
          stream = null;
        } catch (IOException e) {
          // Ignore close errors.
        }
      }
    }
  }

  public void setInputStream(InputStream stream) {
    inputStream = stream;
  }

  public void setOutputStream(OutputStream stream) {
    outputStream = stream;
  }

  @Override
  public void loadSchema(InputStream stream) throws SqlException {
    super.loadSchema(stream);
    writer.setSettings(getSchemaLoader());
  }

  public String getXmlSchema() {
    throw new SqlException(702, "This functionality is not yet implemented.");
  }

  /* PROTECTED METHODS */

  @Override
  protected String handleProperty(AttributeParser attr) throws SqlException {
    // Reads or sets one named property. A valueless attribute asks for the current value as text;
    // an attribute with a value sets it, and the method then returns an empty string.
    // EDIStandardVersion, GenerateXMLEDI and GetFieldValue answer only valueless requests and
    // compute their result. Names not handled here go to the base class.
    if (attr.matchesName("Encoding")) {
      if (attr.isValueless())
        return getEncoding();
      else
        setEncoding(attr.getValue());
    }
    if (attr.matchesName("OutputEncoding")) {
      if (attr.isValueless())
        return getOutputEncoding();
      else
        setOutputEncoding(attr.getValue());
    } else if (attr.matchesName("CrossFieldValidationEnabled")) {
      if (attr.isValueless())
        return "" + crossFieldValidation;
      else
        crossFieldValidation = attr.getBooleanValue();
    } else if (attr.matchesName("FieldDatatypeValidationEnabled")) {
      if (attr.isValueless())
        return "" + fieldDatatypeValidation;
      else
        fieldDatatypeValidation = attr.getBooleanValue();
    } else if (attr.matchesName("RenamingRulesData")) {
      if (attr.isValueless())
        return renamingRulesData;
      else
        renamingRulesData = attr.getValue();
    } else if (attr.matchesName("CloseStreamAfterTranslate")) {
      if (attr.isValueless())
        return "" + closeStreamAfterTranslate;
      else
        closeStreamAfterTranslate = attr.getBooleanValue();
    } else if (attr.matchesName("ComponentType")) {
      if (attr.isValueless())
        return "" + getComponentType();
      else
        setComponentType(attr.getIntegerValue());
    } else if (attr.matchesName("IXMetaXML")) {
      if (attr.isValueless())
        return ixMetaXml;
      else
        ixMetaXml = attr.getValue();
    } else if (attr.matchesName("GSMetaXML")) {
      if (attr.isValueless())
        return gsMetaXml;
      else
        gsMetaXml = attr.getValue();
    } else if (attr.matchesName("TXMetaXML")) {
      if (attr.isValueless())
        return txMetaXml;
      else
        txMetaXml = attr.getValue();
    } else if (attr.matchesName("XsdLoopIdentifier")
        || attr.matchesName("XsdRootElement")
        || attr.matchesName("SchemaDictionaryFile")
        || attr.matchesName("UseXMLComments")) {
      // These names are handed to both the writer and the base class. The base class's reply
      // is returned.
      writer.handleProperty(attr);
      return super.handleProperty(attr);
    } else if (attr.matchesName("IncludeFooters")) {
      if (attr.isValueless())
        return "" + includeFooters;
      else
        includeFooters = attr.getBooleanValue();
    } else if (attr.matchesName("AllowShortISA")) {
      if (attr.isValueless())
        return "" + allowShortIsa;
      else
        allowShortIsa = attr.getBooleanValue();
    } else if (attr.matchesName("ISADelimiter")) {
      if (attr.isValueless())
        return "" + isaDelimiter;
      else
        isaDelimiter = attr.getValue();
    } else if (attr.matchesName("AllowTrailingSeparator")) {
      if (attr.isValueless())
        return "" + ediParser.isValidateFlag();
      else
        ediParser.setValidateFlag(attr.getBooleanValue());
    } else if (attr.isValueless() && attr.matchesName("EDIStandardVersion")) {
      return getSummary();
    } else if (attr.matchesName("ElementDelimiter")) {
      if (attr.isValueless())
        return "" + getDelimiters().getReleaseChar();
      else {
        delimiters = getDelimiters();
        delimiters.setReleaseChar(readChar(attr));
        delimitersChanged = true;
      }
    } else if (attr.matchesName("SegmentDelimiter")) {
      if (attr.isValueless())
        return "" + getDelimiters().getSegmentTerminator();
      else {
        delimiters = getDelimiters();
        delimiters.setSegmentTerminator(readChar(attr, true));
        delimitersChanged = true;
      }
    } else if (attr.matchesName("ComponentDelimiter")) {
      if (attr.isValueless())
        return "" + getDelimiters().getElementSeparator();
      else {
        delimiters = getDelimiters();
        delimiters.setElementSeparator(readChar(attr));
        delimitersChanged = true;
      }
    } else if (attr.matchesName("ReleaseChar")) {
      if (attr.isValueless())
        return "" + getDelimiters().getRepetitionSeparator();
      else {
        delimiters = getDelimiters();
        delimiters.setRepetitionSeparator(readChar(attr));
        delimitersChanged = true;
      }
    } else if (attr.matchesName("RepetitionChar")) {
      if (attr.isValueless())
        return "" + getDelimiters().getSubelementSeparator();
      else {
        delimiters = getDelimiters();
        delimiters.setSubelementSeparator(readChar(attr, true));
        delimitersChanged = true;
      }
    } else if (attr.matchesName("ExpandQualifierValues")) {
      if (attr.isValueless())
        return "" + isExpandQualifierValues();
      else {
        setExpandQualifierValues(attr.getBooleanValue());
        // The writer keeps its own copy of this flag, so both are set together.
        writer.setExpandQualifiers(isExpandQualifierValues());
      }
    } else if (attr.matchesName("IncludeUNA")
        || attr.matchesName("IncludeEmptyElements")) {
      // These two names are answered by the writer alone, for both reading and setting.
      return writer.handleProperty(attr);
    } else if (attr.matchesName("Namespace")) {
      if (attr.isValueless())
        return namespace;
      else
        namespace = attr.getValue();
    } else if (attr.matchesName("UseSchemaId")) {
      if (attr.isValueless())
        return "" + useSchemaId;
      else
        useSchemaId = attr.getBooleanValue();
    } else if (attr.matchesName("PreserveWhitespace")) {
      if (attr.isValueless())
        return "" + preserveWhitespace;
      else
        preserveWhitespace = attr.getBooleanValue();
    } else if (attr.matchesName("GenerateXMLEDI") && attr.isValueless()) {
      // Builds a sample XML document for the last loaded schema instead of returning a stored
      // value.
      return generateXmlEdi();
    } else if (attr.matchesName("GenerateXMLEDIIncludeMeta")) {
      if (attr.isValueless())
        return "" + generateMeta;
      else
        generateMeta = attr.getBooleanValue();
    } else if (attr.matchesName("GenerateXMLEDIIncludeNullAttr")) {
      if (attr.isValueless())
        return "" + generateNullAttr;
      else
        generateNullAttr = attr.getBooleanValue();
    } else if (attr.matchesName("GetFieldValue") && attr.isValueless()) {
      // The bracket content of the attribute is passed as the path to getFieldValue.
      return getFieldValue(attr.getBracketContent());
    } else if (attr.matchesName("AlwaysOutputFunctionalGroup")) {
      if (attr.isValueless())
        return "" + alwaysOutputFunctionalGroup;
      else
        alwaysOutputFunctionalGroup = attr.getBooleanValue();
    } else if (attr.matchesName("OutputDelimitersAttrInXML")) {
      if (attr.isValueless())
        return "" + outputDelimitersAttr;
      else
        outputDelimitersAttr = attr.getBooleanValue();
    } else if (attr.matchesName("LastIXControlNumber")) {
      // These two names can only be read. A value given for them is ignored, and an empty string
      // is returned.
      if (attr.isValueless())
        return "" + ediParser.getGroupControlNumber();
    } else if (attr.matchesName("LastTransactionControlNumber")) {
      if (attr.isValueless())
        return "" + ediParser.getMessageControlNumber();
    } else
      return super.handleProperty(attr);
    return "";
  }

  /* INTERNAL METHODS */

  private boolean splitRule(String rule, String[] from, String[] to) {
    // Splits at the first colon: "N1:Name" gives N1 and Name, "a:b:c" gives a and b:c, and text
    // without a colon gives two empty parts and false. A rule with an empty right side, such as
    // "REF:", is accepted. renameElement then returns an empty name, which removes that element
    // from the output and from exported schemas.
    int pos = rule.indexOf(":");
    if (pos >= 0) {
      from[0] = rule.substring(0, pos);
      to[0] = rule.substring(pos + 1);
    } else {
      from[0] = "";
      to[0] = "";
    }
    return (from[0].length() > 0) || (to[0].length() > 0);
  }

  private void resetDelimiters() {
    delimitersChanged = false;
    delimiters = null;
  }

  /**
   * Builds defaults from the syntax class for componentType: 0 EdifactSyntax, 1 X12Parser, 2
   * TradacomsSyntax, 3 OdetteSyntax and 4 Hl7Parser. The defaults are not stored, so while nothing
   * is customized each call returns a new set. Any other type leaves the set as constructed.
   */
  private DelimiterSet getDelimiters() {
    if (delimiters == null) {
      DelimiterSet defaults = new DelimiterSet();
      if (componentType == 0)
        new EdifactSyntax().initProperties(defaults);
      else if (componentType == 1)
        new X12Parser().initProperties(defaults);
      else if (componentType == 2)
        new TradacomsSyntax().initProperties(defaults);
      else if (componentType == 3)
        new OdetteSyntax().initProperties(defaults);
      else if (componentType == 4)
        new Hl7Parser().initProperties(defaults);
      return defaults;
    } else {
      return delimiters;
    }
  }

  /**
   * Reads the first element as a number, which is passed as the count in the group and transaction
   * trailer notifications. A trailer whose first element is "12" gives 12, and a segment with no
   * elements gives 0.
   */
  private int getControlCount(Segment segment) {
    if (segment.getElementCount() <= 0)
      return 0;
    return StringUtil3.parseInt(segment.getElement(0).getText());
  }

  private void checkNotBusy() throws SqlException {
    if (busy) {
      throw new SqlException(1100, "Component is busy.");
    }
  }

  /**
   * Feeds the text one character at a time between startInterchange and closeOpenEnvelopes, the
   * same framing used for streams and files.
   */
  private void parseText(String s) throws SqlException {
    ediParser.startInterchange();
    for (int i = 0; i < s.length(); i++)
      ediParser.acceptCharacter(s.charAt(i));
    ediParser.closeOpenEnvelopes();
  }

  /**
   * Decodes the stream with the configured input Encoding and does not close it. An unknown
   * encoding name and read errors both become SqlException 303.
   */
  private void parseStream(InputStream stream) throws SqlException {
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(stream, encoding);
      // Input is read in chunks of up to 10000 chars. Pending events are pumped after each chunk,
      // which gives progress for stream input only.
      char[] buffer = new char[10000];
      int count = 0;
      ediParser.startInterchange();
      while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
        for (int n = 0; n < count; n++)
          ediParser.acceptCharacter(buffer[n]);
        processEvents(0);
      }
      ediParser.closeOpenEnvelopes();
    } catch (UnsupportedEncodingException e) {
      throw new SqlException(e, 303, SqlException.getMessageText(e));
    } catch (IOException e) {
      throw new SqlException(e, 303, SqlException.getMessageText(e));
    }
  }

  /**
   * Works like parseStream but opens the file itself, closes the reader in the finally block, and
   * does not pump events between chunks.
   */
  private void parseFile(String s) throws SqlException {
    BufferedReader reader = null;
    try {
      reader = CoreUtils.openReader(new FileInputStream(s), encoding);
      char[] buffer = new char[10000];
      int count = 0;
      ediParser.startInterchange();
      while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
        for (int n = 0; n < count; n++)
          ediParser.acceptCharacter(buffer[n]);
      }
      ediParser.closeOpenEnvelopes();
    } catch (IOException e) {
      throw new SqlException(e, 303, "Could not parse EDI file: "
          + SqlException.getMessageText(e));
    } finally {
      if (reader != null) {
        try {
          reader.close();
          reader = null;
        } catch (IOException e) {
          // Ignore close errors.
        }
      }
    }
  }

  /**
   * Checks run from the innermost level outwards, so input missing both trailers is reported as an
   * open transaction set rather than an open interchange. Text left in the parser's segment
   * buffer, ignoring whitespace, is reported before any of them.
   */
  private void validateEnd() throws SqlException {
    if (ediParser.getSegmentText().trim().length() > 0)
      throw new SqlException(1014, "Invalid input: Document contains incomplete segments.");
    if ((openLevels & 4) != 0)
      throw new SqlException(1015, "Invalid input: Document contains an"
          + " open transaction set.");
    if ((openLevels & 2) != 0)
      throw new SqlException(1015, "Invalid input: Document contains an"
          + " open functional group.");
    if ((openLevels & 1) != 0)
      throw new SqlException(1015, "Invalid input: Document contains an open interchange.");
  }

  /**
   * Output is encoded with OutputEncoding when it is non-empty, else with the input Encoding.
   * Pretty printing follows the indent. Each componentType branch calls setMode for the parser and
   * writer.setMode for the output side, before the shared writer and parser options at the end are
   * applied.
   */
  private void configureWriter() {
    writer.setEncoding((outputEncoding.length() > 0) ? getOutputEncoding() : getEncoding());
    writer.setPrettyPrint(isPrettyPrint());
    // componentType selects the parser mode. Stored input 0 (EDI) uses that standard's mode.
    // Stored 1 uses mode 2 (the XmlSyntax path) and stored 2 uses mode 6 (JsonSyntax). The writer
    // gets the mirror image on the output side.
    if (componentType == 0) {
      if (inputFormat == 0) {
        setMode(1);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(1);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(1);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        setMode(2);
        writer.setMode(1);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(1);
        writer.setMode(1);
      }
    } else if (componentType == 1) {
      if (inputFormat == 0) {
        setMode(0);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(0);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(0);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        setMode(2);
        writer.setMode(0);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(0);
        writer.setMode(0);
      }
    } else if (componentType == 5) {
      if (inputFormat == 0) {
        setMode(7);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(7);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(7);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        setMode(2);
        writer.setMode(7);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(7);
        writer.setMode(7);
      }
    } else if (componentType == 2) {
      if (inputFormat == 0) {
        setMode(3);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(3);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(3);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        setMode(2);
        writer.setMode(3);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(3);
        writer.setMode(3);
      }
    } else if (componentType == 3) {
      if (inputFormat == 0) {
        setMode(4);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(4);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(4);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        // Only componentTypes 3 and 4 also set the XML parser's level when the input is XML.
        setMode(2);
        writer.setMode(4);
        ((XmlSyntax) getParser()).setLevel(4);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(4);
        writer.setMode(4);
      }
    } else if (componentType == 4) {
      if (inputFormat == 0) {
        setMode(5);
        if (outputFormat == 2) {
          writer.setMode(6);
          ((JsonSyntax) writer.getStandard()).createDelegate(5);
        } else if (outputFormat == 1) {
          writer.setMode(2);
          XmlSyntax xmlSyntax = (XmlSyntax) writer.getStandard();
          xmlSyntax.setLevel(5);
          xmlSyntax.setNamespace(namespace);
          xmlSyntax.setOutputDelimitersAttr(outputDelimitersAttr);
        }
      } else if (inputFormat == 1) {
        setMode(2);
        writer.setMode(5);
        ((XmlSyntax) getParser()).setLevel(5);
      } else if (inputFormat == 2) {
        setMode(6);
        ((JsonSyntax) getParser()).createDelegate(5);
        writer.setMode(5);
      }
    }
    // Custom delimiters go to the writer only when they were changed. Otherwise the writer keeps
    // its standard's defaults, or takes the input's delimiters later in onIxOpened.
    if (delimitersChanged)
      writer.setDelimiters(delimiters);
    writer.setIndent(indent);
    writer.setUseSchemaId(useSchemaId);
    writer.setEmitRoot(true);
    writer.setDepth(0);
    // Parser options: AllowShortISA becomes setSkipUnknown, ISADelimiter becomes
    // setReleaseCharacters, CrossFieldValidationEnabled becomes setReportErrors, and
    // FieldDatatypeValidationEnabled becomes setIncludeSchema.
    ediParser.setLevel(getErrorLevel());
    ediParser.setSkipUnknown(allowShortIsa);
    ediParser.setReleaseCharacters(isaDelimiter);
    ediParser.setReportErrors(crossFieldValidation);
    ediParser.setIncludeSchema(fieldDatatypeValidation);
  }

  /**
   * XML and JSON output are laid out on lines while an indent is set.
   */
  private boolean isPrettyPrint() {
    return indent > 0;
  }

  /**
   * The JSON element prefix, the one text option the writer's standard is built with.
   */
  private String getWriterOptions() {
    return getJsonElementPrefix();
  }

  /**
   * The flags the writer builds its standard with, the same ones setMode gives the parser: 1 ISA11
   * is the repetition separator, 2 space is allowed as component delimiter, 4 check ISA
   * qualifiers, 8 comments go to JSON.
   */
  private int getWriterFlags() {
    return (isRepetitionSeparator() ? 1 : 0) | (isAllowSpaceDelimiter() ? 2 : 0)
        | (isCheckIsaQualifiers() ? 4 : 0) | (isOutputCommentsToJson() ? 8 : 0);
  }

  /**
   * Clears the parser, the writer, the open levels and the loop path before a run, and gives the
   * cleared writer its text options and flags.
   */
  private void resetParser() {
    ediParser.reset();
    writer.clearAll();
    writer.setWriterOptions(getWriterOptions());
    writer.setWriterFlags(getWriterFlags());
    busy = false;
    openLevels = 0;
    pathStack.clear();
  }

  /**
   * Rules apply only to EDI input. The first rule whose from part equals the name exactly, case
   * included, wins. A name that matches no rule, or any name on XML or JSON input, is returned
   * unchanged.
   */
  private String renameElement(String s) {
    if (inputFormat == 0) {
      int size = ruleFrom.size();
      for (int i = 0; i < size; i++) {
        if (s.equals(ruleFrom.get(i)))
          return (String) ruleTo.get(i);
      }
    }
    return s;
  }

  /**
   * Joins the open loop names with slashes in front of the name. Loops "N1Loop" and "N3Loop" with
   * "N4" give "N1Loop/N3Loop/N4"; with no open loop the name is returned alone.
   */
  private String buildPath(String s) {
    int size = pathStack.size();
    if (size == 0)
      return s;
    String path = "";
    for (int i = 0; i < size; i++)
      path = path + (String) pathStack.get(i) + "/";
    return path + s;
  }

  /**
   * Refuses an empty name and, unless Overwrite is set, an existing file. Any failure to create
   * the stream becomes SqlException 304.
   */
  private OutputStream openOutput(String s) throws SqlException {
    if (StringUtil3.isEmpty(s))
      throw new SqlException(1000, "The file name cannot be empty.");
    if (!overwrite && StringUtil3.fileExists(s))
      throw new SqlException(304, "File exists and overwrite is set to false.");
    OutputStream stream = null;
    try {
      stream = new FileOutputStream(s);
    } catch (Exception e) {
      throw new SqlException(304, "Failed to create output stream for the file '"
          + s + "'.");
    }
    return stream;
  }

  /**
   * When the parser has seen a UNA segment and the writer reports pending, the interchange is
   * marked. Unless delimiters were customized, the writer's standard also loads the properties the
   * parser read, so EDI output keeps the input's delimiters.
   */
  private void onIxOpened(Segment segment) {
    EdiSyntax standard = writer.getStandard();
    if (ediParser.isUnaSeen() && writer.isPending()) {
      writer.markInterchange(true);
      if (!delimitersChanged)
        standard.loadProperties(getParser().getProperties());
    }
    writer.setSourceName("");
    // Interchange header fields are written only for output standards that report supportsFilter.
    if (standard.supportsFilter())
      emitFields(segment);
  }

  /**
   * Clears the UNA flag so that the next interchange in the same input is judged on its own.
   */
  private void onIxClosed(Segment segment) {
    if (ediParser.isUnaSeen())
      ediParser.setUnaSeen(false);
    EdiSyntax parser = getParser();
    EdiSyntax effective = (parser.getFallback() != null) ? parser.getFallback() : parser;
    // The trailer is written for EDI input when includeFooters is set and the parser supports
    // groups. It is also written whenever the parser's fallback syntax, or the parser itself when
    // it has no fallback, reports requiresQuoting for the segment.
    if ((parser.supportsGroup() && includeFooters && (inputFormat == 0))
        || effective.requiresQuoting(segment))
      emitSegment(segment, true);
    // flushGroup and setActive(false) end the writer's work for this interchange.
    writer.flushGroup();
    writer.setActive(false);
  }

  /**
   * A new group resets the writer before the group header fields are written.
   */
  private void afterGroupOpen(Segment segment) {
    writer.reset();
    emitFields(segment);
  }

  /**
   * The group trailer follows the same rule as the interchange trailer, but without the
   * supportsGroup test.
   */
  private void afterGroupClose(Segment segment) {
    EdiSyntax parser = getParser();
    EdiSyntax effective = (parser.getFallback() != null) ? parser.getFallback() : parser;
    if ((includeFooters && (inputFormat == 0)) || effective.requiresQuoting(segment))
      emitSegment(segment, true);
    writer.endLoop();
  }

  /**
   * Gives the output standard the parser's current token and the transaction's schema name as
   * element text. Header fields are written only when the output standard reports supportsJoin.
   */
  private void afterTxOpen(Segment segment) {
    EdiSyntax parser = getParser();
    EdiSyntax standard = writer.getStandard();
    String name = parser.getSchemaName(segment);
    standard.setToken(parser.getToken());
    writer.setElementText(name);
    if (standard.supportsJoin())
      emitFields(segment);
  }

  /**
   * The transaction trailer is written for EDI input with includeFooters set, and only when the
   * parser reports supportsLimit.
   */
  private void afterTxClose(Segment segment) {
    if (getParser().supportsLimit() && includeFooters && (inputFormat == 0))
      emitSegment(segment, true);
    writer.endTransaction();
  }

  private void pushLoop(String s) {
    writer.pushLoop(s);
  }

  private void popLoop() {
    writer.popLoop();
  }

  private void afterSegment(Segment segment) {
    emitSegment(segment, false);
  }

  /**
   * Writes one segment as an element. A segment with no definition that carries an error throws
   * that error and stops the run. A segment renamed to an empty name is left out together with its
   * fields. For EDI input the path uses the original name, and when compareText finds the names
   * different, both names go to beginElement.
   */
  private void emitSegment(Segment segment, boolean trailer) {
    if ((segment.getDefinition() == null) && (segment.getError() != null))
      throw segment.getError();
    String mapped = renameElement(segment.getDisplayName());
    if ((mapped != null) && (mapped.length() == 0))
      return;
    if (inputFormat == 0) {
      String path = buildPath(segment.getDisplayName());
      if (compareText(mapped, segment.getDisplayName()) == 0)
        writer.beginElement(path, null, null, trailer);
      else
        writer.beginElement(path, mapped, segment.getDisplayName(), trailer);
    } else {
      String path = buildPath(mapped);
      writer.beginElement(path, null, null, trailer);
    }
    emitFields(segment);
    writer.endElement();
  }

  /**
   * Writes each field under its renamed name. A field renamed to an empty name is skipped, while a
   * null name is still passed to writeField. Errors other than SqlException are wrapped, so
   * callers see only SqlException.
   */
  private void emitFields(Segment segment) {
    try {
      int count = segment.getElementCount();
      for (int i = 0; i < count; i++) {
        RepeatingField field = segment.getElement(i);
        String name = renameElement(field.getDisplayName());
        if ((name == null) || (name.length() != 0))
          writer.writeField(field, name);
      }
    } catch (Exception e) {
      // Errors while writing fields are passed on to the caller.
      if (e instanceof SqlException)
        throw (SqlException) e;
      throw new SqlException(e);
    }
  }

  /**
   * Assembles the XSD in this order: the Interchange element with a Meta block from the
   * interchange header, a choice of FunctionalGroup or TransactionSet, and the optional
   * interchange trailer; then the functionalgroup type; then the transaction types, the shared
   * complex types collected in typeBuffer, and the length-restricted string types.
   */
  private void writeDocument(StringBuilder sb, Vector schemas) {
    boolean isX12 = componentType == 1;
    definedTypes.clear();
    typeBuffer.clear();
    lengthTypes.clear();
    sb.append("<?xml version=\"1.0\"?>\r\n<xs:schema attributeFormDefault=\"unqualified\" "
        + "\r\n  elementFormDefault=\"qualified\"\r\n  xmlns:xs=\"http://www.w3.org/2001/"
        + "XMLSchema\"\r\n  targetNamespace=\"" + namespace + "\"\r\n"
        + "  xmlns=\"" + namespace + "\">\r\n");
    sb.append("  <xs:element name=\"Interchange\">\r\n"
        + "    <xs:complexType>\r\n" + "      <xs:sequence>\r\n"
        + "        <xs:element name=\"Meta\">\r\n"
        + "          <xs:complexType>\r\n" + "            <xs:sequence>\r\n");
    String ixPad = "              ";
    SequenceSegment ixHeader;
    SequenceSegment groupHeader;
    // componentType 1 takes the ISA and GS headers from X12Parser. Every other standard takes UNB
    // and UNG from EdifactSyntax. In both cases ExpandQualifierValues is passed as
    // setRetryOnFailure.
    if (isX12) {
      X12Parser x12 = new X12Parser();
      x12.setRetryOnFailure(isExpandQualifierValues());
      ixHeader = x12.resolveType("ISA");
      groupHeader = x12.resolveType("GS");
    } else {
      EdifactSyntax edifact = new EdifactSyntax();
      edifact.setRetryOnFailure(isExpandQualifierValues());
      ixHeader = edifact.resolveType("UNB");
      groupHeader = edifact.resolveType("UNG");
    }
    ColumnDescriptor column;
    for (int i = 0; i < ixHeader.getElementDefCount(); i++) {
      column = ixHeader.getElementDef(i);
      if (column.getKind() == 1)
        writeElementDef(sb, ixPad, (SchemaSimpleType) column, null);
      else if (column.getKind() == 2)
        writeCompositeDef(sb, ixPad, (ElementGroup) column, null);
    }
    sb.append("            </xs:sequence>\r\n"
        + "          </xs:complexType>\r\n" + "        </xs:element>\r\n"
        + "        <xs:choice>\r\n"
        + "          <xs:element name=\"FunctionalGroup\" type=\"functionalgroup\""
        + " minOccurs=\"0\" maxOccurs =\"unbounded\"></xs:element>\r\n"
        + "          <xs:element name=\"TransactionSet\" type=\"transactionset\""
        + " minOccurs=\"0\" maxOccurs =\"unbounded\"></xs:element>\r\n"
        + "        </xs:choice>\r\n");
    // For EDI input the trailer names come from the fallback of the writer's standard. A null
    // standard leaves out both trailers.
    EdiSyntax standard = writer.getStandard();
    if (inputFormat == 0)
      standard = standard.getFallback();
    if (standard != null) {
      SequenceSegment ixTrailer = standard.resolveType(standard.getSetting5());
      // Trailers are declared as optional single elements, with minOccurs 0 and maxOccurs 1, and
      // are left out entirely when IncludeFooters is off.
      if ((ixTrailer != null) && includeFooters) {
        String ixTrailerPad = "        ";
        ixTrailer.setMinOccurs(0);
        ixTrailer.setMaxOccurs(1);
        writeSegment(sb, ixTrailerPad, ixTrailer);
      }
    }
    sb.append("      </xs:sequence> \r\n      <xs:attribute name=\"Delimiters\" type=\"xs:string\"/>\r\n"
        + "    </xs:complexType>\r\n"
        + "  </xs:element>\r\n"
        + "  <xs:complexType name=\"functionalgroup\">\r\n"
        + "    <xs:sequence>\r\n"
        + "      <xs:element name=\"Meta\">\r\n"
        + "        <xs:complexType>\r\n"
        + "          <xs:sequence>\r\n");
    String groupPad = "            ";
    for (int i = 0; i < groupHeader.getElementDefCount(); i++) {
      column = groupHeader.getElementDef(i);
      if (column.getKind() == 1)
        writeElementDef(sb, groupPad, (SchemaSimpleType) column, null);
      else if (column.getKind() == 2)
        writeCompositeDef(sb, groupPad, (ElementGroup) column, null);
    }
    sb.append("          </xs:sequence>\r\n"
        + "        </xs:complexType>\r\n"
        + "      </xs:element>\r\n"
        + "      <xs:element name=\"TransactionSet\" type=\"transactionset\" minOccurs=\"0\" "
        + "maxOccurs =\"unbounded\"></xs:element>\r\n");
    if (standard != null) {
      SequenceSegment groupTrailer = standard.resolveType(standard.getSetting4());
      if ((groupTrailer != null) && includeFooters) {
        String groupTrailerPad = "      ";
        groupTrailer.setMinOccurs(0);
        groupTrailer.setMaxOccurs(1);
        writeSegment(sb, groupTrailerPad, groupTrailer);
      }
    }
    sb.append("    </xs:sequence>\r\n  </xs:complexType>\r\n");
    String typePad = "  ";
    writeTransactionSets(sb, typePad, schemas);
    // Type definitions collected while writing the structures are appended after them, so each
    // named type appears once at the top level of the schema.
    sb.append(typeBuffer.getText());
    for (int i = 0; i < lengthTypes.size(); i++)
      ((StringLengthType) lengthTypes.get(i)).writeSchema(sb, typePad);
    sb.append("</xs:schema>");
  }

  /**
   * Several schemas become a choice of transaction elements, and a single schema becomes a
   * sequence. Each element refers to a complex type named after it with "-Type" appended, so
   * element "X" gets type "X-Type"; those types are written afterwards.
   */
  private void writeTransactionSets(StringBuilder sb, String prefix, Vector schemas) {
    String pad = prefix;
    Vector typeNames = new Vector();
    sb.append(pad + "<xs:complexType name=\"transactionset\">\r\n");
    if (schemas.size() > 1)
      sb.append(pad + "  <xs:choice>\r\n");
    else
      sb.append(pad + "  <xs:sequence>\r\n");
    String name;
    String typeName;
    for (int i = 0; i < schemas.size(); i++) {
      name = XmlSyntax.elementNameOf2((EdiTransactionDef) schemas.get(i));
      typeName = name + "-Type";
      sb.append(pad + "    <xs:element name=\"" + name + "\" type=\""
          + typeName + "\"/>\r\n");
      typeNames.add(typeName);
    }
    if (schemas.size() > 1)
      sb.append(pad + "  </xs:choice>\r\n");
    else
      sb.append(pad + "  </xs:sequence>\r\n");
    sb.append(pad + "</xs:complexType>\r\n");
    for (int i = 0; i < schemas.size(); i++)
      writeTransactionType(sb, pad, (EdiTransactionDef) schemas.get(i),
          (String) typeNames.get(i));
  }

  /**
   * Child 0 of the schema is the header segment, written as the Meta block. The remaining children
   * are loops (type 2) or segments (type 1), written one indent level deeper.
   */
  private void writeTransactionType(StringBuilder sb, String prefix,
                                    EdiTransactionDef schema, String typeName) {
    String pad = prefix;
    sb.append(pad + "<xs:complexType name=\"" + typeName + "\">\r\n");
    sb.append(pad + "  <xs:sequence>\r\n");
    String metaName = "Meta";
    sb.append(pad + "    <xs:element name=\"" + metaName
        + "\" minOccurs=\"1\" maxOccurs=\"1\">\r\n");
    sb.append(pad + "      <xs:complexType>\r\n");
    sb.append(pad + "        <xs:sequence>\r\n");
    String fieldPad = pad + "          ";
    SequenceSegment header = (SequenceSegment) ((EdiLoopItem) schema).getChild(0);
    for (int i = 0; i < header.getElementDefCount(); i++) {
      ColumnDescriptor column = header.getElementDef(i);
      if (column.getKind() == 1)
        writeElementDef(sb, fieldPad, (SchemaSimpleType) column, null);
      else if (column.getKind() == 2)
        writeCompositeDef(sb, fieldPad, (ElementGroup) column, null);
    }
    sb.append(pad + "        </xs:sequence>\r\n");
    sb.append(pad + "      </xs:complexType>\r\n");
    sb.append(pad + "    </xs:element>\r\n");
    String childPad = pad + "    ";
    EdiSyntax standard = writer.getStandard();
    if (inputFormat == 0)
      standard = standard.getFallback();
    int count = schema.getChildCount();
    // Without footers the transaction trailer segment is left out.
    if (!includeFooters && (standard != null)) {
      if (standard.getSetting3().equals(((EdiLoopItem) schema).getChild(count - 1).getTagName()))
        --count;
    }
    for (int i = 1; i < count; i++) {
      EdiLoopItem node = ((EdiLoopItem) schema).getChild(i);
      if (node.getType() == 2)
        writeLoop(sb, childPad, (EdiLoopDef) node);
      else if (node.getType() == 1)
        writeSegment(sb, childPad, (SequenceSegment) node);
    }
    sb.append(pad + "  </xs:sequence>\r\n");
    String attrName = "type";
    sb.append(pad + "  <xs:attribute name=\"" + attrName
        + "\" type=\"xs:string\" fixed=\""
        + "TransactionSet" + "\"/>\r\n");
    sb.append(pad + "</xs:complexType>\r\n");
  }

  /**
   * Skips items already marked processed. Otherwise the loop becomes an element with its min and
   * max occurs, and its children are written recursively.
   */
  private void writeLoop(StringBuilder sb, String prefix,
                         EdiLoopDef loop) {
    if (loop.isProcessed())
      return;
    String pad = prefix;
    String name = loop.getName();
    sb.append(pad + "<xs:element name=\"" + name + "\" minOccurs=\""
        + loop.getMinOccurs() + "\" maxOccurs=\"" + occursText(loop)
        + "\">\r\n");
    sb.append(pad + "  <xs:complexType>\r\n");
    sb.append(pad + "    <xs:sequence>\r\n");
    String childPad = pad + "      ";
    for (int i = 0; i < loop.getChildCount(); i++) {
      EdiLoopItem node = loop.getChild(i);
      if (node.getType() == 2)
        writeLoop(sb, childPad, (EdiLoopDef) node);
      else if (node.getType() == 1)
        writeSegment(sb, childPad, (SequenceSegment) node);
    }
    sb.append(pad + "    </xs:sequence>\r\n");
    String attrName = "type";
    sb.append(pad + "    <xs:attribute name=\"" + attrName
        + "\" type=\"xs:string\" fixed=\"Loop\"/>\r\n");
    sb.append(pad + "  </xs:complexType>\r\n");
    sb.append(pad + "</xs:element>\r\n");
  }

  /**
   * -1 means no upper limit and prints as unbounded; any other value prints as its number, so 5
   * gives "5".
   */
  private String occursText(EdiLoopItem node) {
    if (node.getMaxOccurs() == -1)
      return "unbounded";
    else
      return "" + node.getMaxOccurs();
  }

  /**
   * Same rule for fields, whose maximum comes from getLevel.
   */
  private String occursText(ColumnDescriptor column) {
    if (column.getLevel() == -1)
      return "unbounded";
    else
      return "" + column.getLevel();
  }

  /**
   * An optional field with a minimum length above zero is marked nillable. Required fields, and
   * fields with minimum length 0, get no attribute.
   */
  private String nillableAttr(SchemaSimpleType element) {
    if (!element.isRequired() && (element.getMinLength() > 0))
      return "nillable=\"true\"";
    else
      return "";
  }

  /**
   * Writes a segment element for the schema, with min and max occurs from its definition. Each
   * field appears at most once under its name, and the type and desc attributes are always added.
   */
  private void writeSegment(StringBuilder sb, String prefix,
                            SequenceSegment segment) {
    if (segment.isProcessed())
      return;
    String pad = prefix;
    String name = renameElement(segment.getTagName());
    // A name whose length is 0 is left out of the schema entirely, and the same test
    // suppresses it in emitSegment and emitFields.
    if ((name != null) && (name.length() == 0))
      return;
    sb.append(pad + "<xs:element name=\"" + name + "\" minOccurs=\""
        + segment.getMinOccurs() + "\" maxOccurs=\"" + occursText(segment)
        + "\">\r\n");
    sb.append(pad + "  <xs:complexType>\r\n");
    sb.append(pad + "    <xs:sequence>\r\n");
    String fieldPad = pad + "      ";
    StringBuilder fields = new StringBuilder();
    ArrayList names = new ArrayList();
    String[] fieldName = new String[1];
    // Each field is rendered into its own buffer and kept only if its name is new. For fields A,
    // B, A, the names list gets A and B, two entries for three fields, so the kept A and B are
    // wrapped in the unbounded choice below. A field with an empty name adds its index instead, so
    // it counts without emitting anything.
    for (int i = 0; i < segment.getElementDefCount(); i++) {
      ColumnDescriptor column = segment.getElementDef(i);
      StringBuilder fieldXml = new StringBuilder();
      if (column.getKind() == 1)
        writeElementDef(fieldXml, fieldPad, (SchemaSimpleType) column, fieldName);
      else if (column.getKind() == 2)
        writeCompositeDef(fieldXml, fieldPad, (ElementGroup) column, fieldName);
      if ((fieldName[0] != null) && (fieldName[0].length() > 0)) {
        if (names.indexOf(fieldName[0]) < 0) {
          fields.append(fieldXml);
          names.add(fieldName[0]);
        }
      } else
        names.add(Integer.valueOf(i));
    }
    // Repeated field names are written once inside an unbounded choice.
    if (names.size() < segment.getElementDefCount())
      sb.append(pad + "      <xs:choice maxOccurs=\"unbounded\">\r\n");
    sb.append(fields);
    if (names.size() < segment.getElementDefCount())
      sb.append(pad + "      </xs:choice>\r\n");
    sb.append(pad + "    </xs:sequence>\r\n");
    String typeAttrName = "type";
    sb.append(pad + "    <xs:attribute name=\"" + typeAttrName
        + "\" type=\"xs:string\" fixed=\"Segment\" use=\"required\"/>\r\n");
    // A SegmentName attribute is fixed to the original tag. It is added only when the name was
    // mapped to another one.
    if (compareText(name, segment.getTagName()) != 0) {
      String segmentAttrName = "SegmentName";
      sb.append(pad + "    <xs:attribute name=\"" + segmentAttrName
          + "\" type=\"xs:string\" fixed=\"" + segment.getTagName()
          + "\" use=\"required\"/>\r\n");
    }
    String descAttrName = "desc";
    sb.append(pad + "    <xs:attribute name=\"" + descAttrName
        + "\" type=\"xs:string\"/>\r\n");
    sb.append(pad + "  </xs:complexType>\r\n");
    sb.append(pad + "</xs:element>\r\n");
  }

  /**
   * Writes one element reference and, the first time a name is seen, its complex type into
   * typeBuffer. The name is the alias when UseSchemaId is set and the alias is non-empty, else the
   * plain name; it is then renamed and turned into an identifier. nameOut receives the name even
   * when it is empty, so callers can count dropped fields.
   */
  private void writeElementDef(StringBuilder sb, String prefix,
                               SchemaSimpleType element, String[] nameOut) {
    String pad = prefix;
    String name = StringUtil3.toIdentifier(renameElement(useSchemaId
        && (element.getAlias().length() > 0)
        ? element.getAlias() : element.getName()));
    if ((nameOut != null) && (nameOut.length > 0))
      nameOut[0] = name;
    if (name.length() <= 0)
      return;
    sb.append(pad + "<xs:element name=\"" + name + "\" type=\""
        + name + "\" minOccurs=\"" + element.getOrder()
        + "\" maxOccurs=\"" + occursText(element) + "\" "
        + nillableAttr(element) + "/>\r\n");
    if (definedTypes.indexOf(name) < 0) {
      String typeXml;
      // With ExpandQualifierValues set and a code list present, the type is mixed, with optional
      // Code and Value children. Otherwise it is simple content of the length type plus a desc
      // attribute.
      if (isExpandQualifierValues() && element.hasEnumValues()) {
        typeXml = "  <xs:complexType name=\"" + name + "\" mixed=\"true\">\r\n"
            + "    <xs:sequence>\r\n" + "      <xs:element name=\"" + "Code"
            + "\" type=\"" + elementTypeName(element) + "\" minOccurs=\"0\" maxOccurs=\"1\" />\r\n"
            + "      <xs:element name=\"" + "Value" + "\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"1\" />\r\n"
            + "    </xs:sequence>\r\n"
            + "    <xs:attribute name=\"desc\" type=\"xs:string\"/>\r\n"
            + "  </xs:complexType>\r\n";
      } else {
        typeXml = "  <xs:complexType name=\"" + name + "\">\r\n"
            + "    <xs:simpleContent>\r\n" + "      <xs:extension base=\""
            + elementTypeName(element) + "\">\r\n"
            + "        <xs:attribute name=\"desc\" type=\"xs:string\"/>\r\n"
            + "      </xs:extension>\r\n" + "    </xs:simpleContent>\r\n"
            + "  </xs:complexType>\r\n";
      }
      definedTypes.add(name);
      typeBuffer.append(typeXml);
    }
  }

  /**
   * Follows the same pattern for composites: a reference here and, on first use, a complex type
   * listing its children, with repeated child names deduplicated inside an unbounded choice.
   * Children are indented a fixed six spaces because they go into a top-level type, and a nested
   * composite's type lands in typeBuffer before its parent's.
   */
  private void writeCompositeDef(StringBuilder sb, String prefix,
                                 ElementGroup group, String[] nameOut) {
    String name = StringUtil3.toIdentifier(renameElement(useSchemaId
        && (group.getAlias().length() > 0)
        ? group.getAlias() : group.getName()));
    if ((nameOut != null) && (nameOut.length > 0))
      nameOut[0] = name;
    if (name.length() <= 0)
      return;
    sb.append(prefix + "<xs:element name=\"" + name + "\" type=\"" + name
        + "\" minOccurs=\"" + group.getOrder() + "\" maxOccurs=\""
        + occursText(group) + "\" />\r\n");
    if (definedTypes.indexOf(name) < 0) {
      StringBuilder fields = new StringBuilder();
      ArrayList names = new ArrayList();
      String[] childName = new String[1];
      for (int i = 0; i < group.getChildCount(); i++) {
        ColumnDescriptor column = group.getChild(i);
        StringBuilder childXml = new StringBuilder();
        if (column.isComposite())
          writeCompositeDef(childXml, "      ", (ElementGroup) column, childName);
        else
          writeElementDef(childXml, "      ", (SchemaSimpleType) column, childName);
        if ((childName[0] != null) && (childName[0].length() > 0)) {
          if (names.indexOf(childName[0]) < 0) {
            fields.append(childXml);
            names.add(childName[0]);
          }
        } else
          names.add(Integer.valueOf(i));
      }
      typeBuffer.append("  <xs:complexType name=\"");
      typeBuffer.append(name);
      typeBuffer.append("\">\r\n");
      typeBuffer.append("    <xs:sequence>\r\n");
      if (names.size() < group.getChildCount())
        typeBuffer.append("      <xs:choice maxOccurs=\"unbounded\">\r\n");
      typeBuffer.append(fields.toString());
      if (names.size() < group.getChildCount())
        typeBuffer.append("      </xs:choice>\r\n");
      typeBuffer.append("    </xs:sequence>\r\n");
      typeBuffer.append("    <xs:attribute name=\"");
      typeBuffer.append("type");
      typeBuffer.append("\" type=\"xs:string\" fixed=\"");
      typeBuffer.append("Composite");
      typeBuffer.append("\"/>\r\n");
      typeBuffer.append("    <xs:attribute name=\"");
      typeBuffer.append("desc");
      typeBuffer.append("\" type=\"xs:string\"/>\r\n");
      typeBuffer.append("  </xs:complexType>\r\n");
      definedTypes.add(name);
    }
  }

  /**
   * Length limits become a named restricted string type, kept once per distinct range in
   * lengthTypes and written at the end of the schema. An unconstrained range uses xs:string.
   */
  private String elementTypeName(SchemaSimpleType element) {
    int i;
    StringLengthType type = new StringLengthType(element.getMinLength(),
        element.getMaxLength());
    if (!type.isUnconstrained()) {
      for (i = 0; i < lengthTypes.size(); i++) {
        if (type.isSameAs((StringLengthType) lengthTypes.get(i)))
          return type.getTypeName();
      }
      lengthTypes.add(type);
      return type.getTypeName();
    } else
      return "xs:string";
  }

  /**
   * Builds a sample instance for the last loaded schema from the current parser's header and group
   * header definitions: Interchange, an optional Meta, an optional FunctionalGroup, then one
   * TransactionSet. The TransactionSet keeps its two-step indent even when no group surrounds it.
   */
  private String generateXmlEdi() {
    Vector schemas = getSchemaLoader().getSchemas();
    if (schemas.size() == 0)
      throw new SqlException(1005, "No schema.");
    EdiTransactionDef schema = (EdiTransactionDef) schemas.get(schemas.size() - 1);
    EdiSyntax parser = getParser();
    parser.setRetryOnFailure(expandQualifierValues);
    SequenceSegment ixHeader = parser.resolveType(parser.getSetting0());
    SequenceSegment groupHeader = parser.resolveType(parser.getSetting1());
    StringBuilder sb = new StringBuilder();
    String step = "  ";
    String eol = "\r\n";
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    sb.append(eol);
    sb.append("<Interchange Delimiters=\"Delimiters1\" xmlns=\"" + namespace + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    sb.append(eol);
    // The interchange Meta appears only with GenerateXMLEDIIncludeMeta set and a parser that
    // reports supportsFilter. The group Meta checks only the first of these.
    if (generateMeta && parser.supportsFilter()) {
      sb.append(step);
      sb.append("<Meta>");
      sb.append(eol);
      writeSegmentXml(sb, step + step, step, eol, ixHeader, true);
      sb.append(step);
      sb.append("</Meta>");
      sb.append(eol);
    }
    if (alwaysOutputFunctionalGroup) {
      sb.append(step);
      sb.append("<FunctionalGroup>");
      sb.append(eol);
      if (generateMeta) {
        sb.append(step + step);
        sb.append("<Meta>");
        sb.append(eol);
        writeSegmentXml(sb, step + step + step, step, eol, groupHeader, true);
        sb.append(step + step);
        sb.append("</Meta>");
        sb.append(eol);
      }
    }
    sb.append(step + step);
    sb.append("<TransactionSet>");
    sb.append(eol);
    writeTransactionXml(sb, step + step + step, step, eol, schema);
    sb.append(step + step);
    sb.append("</TransactionSet>");
    sb.append(eol);
    if (alwaysOutputFunctionalGroup) {
      sb.append(step);
      sb.append("</FunctionalGroup>");
      sb.append(eol);
    }
    sb.append("</Interchange>");
    return sb.toString();
  }

  // Path is "element[,repeat[,component[,subcomponent]]]" within the current segment.
  private String getFieldValue(String path) {
    // Walks the path from the segment of the latest event, so "1,0,3" takes element 1, repeat 0
    // and component 3. Returns null when no segment is current, the segment has no elements, the
    // path has zero or more than four parts, or an index is out of range.
    Segment segment = currentSegment;
    if ((segment == null) || (segment.getElementCount() <= 0))
      return null;
    int index;
    String[] parts = TextCodec.splitStringTrim(path, ",", true);
    if ((parts.length <= 0) || (parts.length > 4))
      return null;
    index = TextCodec.parseInteger(parts[0]);
    if ((index < 0) || (index >= segment.getElementCount()))
      return null;
    RepeatingField field = segment.getElement(index);
    if (parts.length == 1)
      return field.getText();
    index = TextCodec.parseInteger(parts[1]);
    // Repeat 0 is always accepted, even for a field with no repeats; other repeats must be below
    // getRepeatCount. The accepted repeat is selected on the field itself before its text or
    // components are read.
    if ((index >= 0) && ((index <= 0) || (index < field.getRepeatCount())))
      field.setRepeatIndex(index);
    else
      return null;
    if (parts.length == 2)
      return field.getText();
    index = TextCodec.parseInteger(parts[2]);
    if ((index < 0) || (index >= field.getChildCount()))
      return null;
    DocumentNode component = field.getChild(index);
    if (parts.length == 3)
      return component.getValue();
    index = TextCodec.parseInteger(parts[3]);
    if ((index < 0) || (index >= component.getChildCount()))
      return null;
    return component.getChildValue(index);
  }

  /**
   * Writes the transaction element, its header fields in Meta, and then its children. A type 3
   * item with children is replaced by its first child; a childless one is skipped because it is
   * neither a loop nor a segment.
   */
  private void writeTransactionXml(StringBuilder sb, String prefix, String step,
                                   String eol, EdiTransactionDef schema) {
    String pad = prefix;
    sb.append(pad);
    sb.append("<" + XmlSyntax.elementNameOf2(schema) + " " + typeAttr("TransactionSet") + ">");
    sb.append(eol);
    SequenceSegment header = (SequenceSegment) ((EdiLoopItem) schema).getChild(0);
    sb.append(pad + step);
    sb.append("<Meta>");
    sb.append(eol);
    writeSegmentXml(sb, pad + step + step, step, eol, header, true);
    sb.append(pad + step);
    sb.append("</Meta>");
    sb.append(eol);
    for (int i = 1; i < schema.getChildCount(); i++) {
      EdiLoopItem node = ((EdiLoopItem) schema).getChild(i);
      if ((node.getType() == 3) && (node.getChildCount() > 0))
        node = node.getChild(0);
      if (node.getType() == 2)
        writeLoopXml(sb, pad + step, step, eol, (EdiLoopDef) node);
      else if (node.getType() == 1)
        writeSegmentXml(sb, pad + step, step, eol, (SequenceSegment) node, false);
    }
    sb.append(pad);
    sb.append("</" + XmlSyntax.elementNameOf2(schema) + ">");
    sb.append(eol);
  }

  /**
   * Writes a loop element in the sample, skipped when already processed, with the same type 3
   * substitution as writeTransactionXml.
   */
  private void writeLoopXml(StringBuilder sb, String prefix, String step,
                            String eol, EdiLoopDef loop) {
    if (loop.isProcessed())
      return;
    String pad = prefix;
    sb.append(pad);
    sb.append("<" + loop.getName() + " " + typeAttr("Loop") + ">");
    sb.append(eol);
    for (int i = 0; i < loop.getChildCount(); i++) {
      EdiLoopItem node = loop.getChild(i);
      if ((node.getType() == 3) && (node.getChildCount() > 0))
        node = node.getChild(0);
      if (node.getType() == 2)
        writeLoopXml(sb, pad + step, step, eol, (EdiLoopDef) node);
      else if (node.getType() == 1)
        writeSegmentXml(sb, pad + step, step, eol, (SequenceSegment) node, false);
    }
    sb.append(pad);
    sb.append("</" + loop.getName() + ">");
    sb.append(eol);
  }

  /**
   * Trailer segments are dropped when IncludeFooters is off. With metaOnly set, the fields are
   * written at the prefix level without a segment element, as the Meta blocks need.
   */
  private void writeSegmentXml(StringBuilder sb, String prefix, String step,
                               String eol, SequenceSegment segment, boolean metaOnly) {
    if (!includeFooters && getParser().isTrailerTag(segment.getName()))
      return;
    String fieldPad = (metaOnly) ? prefix : prefix + step;
    if (!metaOnly) {
      sb.append(prefix);
      sb.append("<" + segment.getTagName() + " " + typeAttr("Segment") + ">");
      sb.append(eol);
    }
    for (int i = 0; i < segment.getElementDefCount(); i++) {
      ColumnDescriptor column = segment.getElementDef(i);
      if (column.getKind() == 1)
        writeElementXml(sb, fieldPad, step, eol, (SchemaSimpleType) column);
      else if (column.getKind() == 2)
        writeCompositeXml(sb, fieldPad, step, eol, (ElementGroup) column);
    }
    if (!metaOnly) {
      sb.append(prefix);
      sb.append("</" + segment.getTagName() + ">");
      sb.append(eol);
    }
  }

  /**
   * Writes one field with sample content. desc="" is added when getUseXmlComments returns 0.
   * xsi:nil="false" is added when GenerateXMLEDIIncludeNullAttr is set, the field is nillable and
   * there is content. Empty sample content gives a self-closing tag.
   */
  private void writeElementXml(StringBuilder sb, String prefix, String step,
                               String eol, SchemaSimpleType element) {
    String name = StringUtil3.toIdentifier(renameElement(useSchemaId && (element.getAlias().length() > 0) ? element.getAlias() : element.getName()));
    if (name.length() <= 0)
      return;
    String content = elementContent(element);
    boolean nil = generateNullAttr && (nillableAttr(element).length() > 0);
    if (content.length() > 0) {
      sb.append(prefix);
      sb.append("<" + name + ((getUseXmlComments() == 0) ? " desc=\"\"" : "") + ((nil) ? " xsi:nil=\"false\"" : "") + ">");
      sb.append(content);
      sb.append("</" + name + ">");
    } else {
      sb.append(prefix);
      sb.append("<" + name + ((getUseXmlComments() == 0) ? " desc=\"\"" : "") + "/>");
    }
    sb.append(eol);
  }

  /**
   * Writes a composite element with the Composite type attribute; its children are indented one
   * more step, and nested composites recurse.
   */
  private void writeCompositeXml(StringBuilder sb, String prefix, String step,
                                 String eol, ElementGroup group) {
    String pad = prefix;
    String name = StringUtil3.toIdentifier(renameElement(useSchemaId && (group.getAlias().length() > 0) ? group.getAlias() : group.getName()));
    if (name.length() <= 0)
      return;
    sb.append(pad);
    sb.append("<" + name + " " + typeAttr("Composite") + ((getUseXmlComments() == 0) ? " desc=\"\"" : "") + ">");
    sb.append(eol);
    for (int i = 0; i < group.getChildCount(); i++) {
      ColumnDescriptor column = group.getChild(i);
      if (column.isComposite())
        writeCompositeXml(sb, pad + step, step, eol, (ElementGroup) column);
      else
        writeElementXml(sb, pad + step, step, eol, (SchemaSimpleType) column);
    }
    sb.append(pad);
    sb.append("</" + name + ">");
    sb.append(eol);
  }

  private String typeAttr(String type) {
    return "type=\"" + type + "\"";
  }

  // Sample value: "x" for each required character, "X" for each optional one.
  private String elementContent(SchemaSimpleType element) {
    // For min 2 and max 5 the sample is "xxXXX". When max exceeds min by 128 or more, such as min
    // 0 and max 500, the optional part is cut to sixteen X characters followed by "....(500)".
    // With ExpandQualifierValues and a code list, the 2-to-5 sample becomes
    // "<Code>xxXXX</Code><Value/>".
    int i;
    StringBuilder sb = new StringBuilder();
    for (i = 0; i < element.getMinLength(); i++)
      sb.append("x");
    if ((element.getMaxLength() - element.getMinLength()) < 128) {
      for (i = element.getMinLength(); i < element.getMaxLength(); i++)
        sb.append("X");
    } else
      sb.append("XXXXXXXXXXXXXXXX....(")
          .append(element.getMaxLength() - element.getMinLength()).append(")");
    if (expandQualifierValues && element.hasEnumValues()) {
      return new StringBuilder().append("<Code>").append(sb.toString())
          .append("</").append("Code").append("><").append("Value")
          .append("/>").toString();
    } else
      return sb.toString();
  }

  /* EVENT HANDLERS */

  @Override
  public void handleOpen(Segment segment) {
    // Interchange start: the segment becomes current for GetFieldValue, and bit 1 marks the
    // interchange as open.
    currentSegment = segment;
    openLevels |= 0x01;
    EdiSyntax standard = writer.getStandard();
    EdiSyntax parser = getParser();
    // The syntax version is copied across in whichever direction EDIFACT sits. getFieldCount
    // identifies the provider kind here: 1 is EdifactSyntax, 2 is XmlSyntax, 6 is JsonSyntax.
    if (parser.getFieldCount() == 1) {
      EdifactSyntax edifact = (EdifactSyntax) parser;
      if (standard.getFieldCount() == 2)
        ((XmlSyntax) standard).setSyntaxVersion(edifact.getSyntaxVersion());
      else if (standard.getFieldCount() == 6)
        ((JsonSyntax) standard).setLevel(edifact.getSyntaxVersion());
    } else if (standard.getFieldCount() == 1) {
      EdifactSyntax edifact = (EdifactSyntax) standard;
      if (parser.getFieldCount() == 2)
        edifact.setSyntaxVersion(((XmlSyntax) parser).getSyntaxVersion());
      else if (parser.getFieldCount() == 6)
        edifact.setSyntaxVersion(((JsonSyntax) parser).getLevel());
    }
    // The host receives the segment name, the parser's catalog name and the raw segment text
    // before the writer sees the header.
    String name = parser.getCatalogName(segment);
    notifyEvent(segment.getSegmentName(), name, ediParser.getSegmentText());
    onIxOpened(segment);
  }

  /**
   * Interchange end. A functional group still open while AlwaysOutputFunctionalGroup is set is
   * closed first, with the group trailer tag from getSetting4, an empty control number and a count
   * of 0.
   */
  @Override
  public void handleClose(Segment segment) {
    EdiSyntax parser = getParser();
    if (alwaysOutputFunctionalGroup && ((openLevels & 0x02) != 0)) {
      openLevels &= ~0x02;
      notifyIndexedAlt(parser.getSetting4(), "", 0, "");
      writer.setGroupMarker(false);
    }
    currentSegment = segment;
    openLevels &= ~0x01;
    String controlNumber = "";
    // A missing control number is reported as error 10 at the position after the last element and
    // replaced by an empty string, so processing continues.
    try {
      controlNumber = parser.getCellDisplay(segment);
    } catch (SqlException e) {
      onError(10, "IX End Control Number is missing.",
          segment.getOccurrence(), segment.getSegmentName(), "000",
          "8", "1", segment.getElementCount() + 1,
          segment.getElementLine(segment.getElementCount() + 1),
          segment.getElementColumn(segment.getElementCount() + 1));
      // Missing required trailer: Assume empty value.
    }
    notifyTriple(segment.getSegmentName(), controlNumber, ediParser.getSegmentText());
    onIxClosed(segment);
  }

  /**
   * Functional group start: sets bit 2, reports the group's cell text and writes the group header.
   */
  @Override
  public void handleRead(Segment segment) {
    currentSegment = segment;
    openLevels |= 0x02;
    String text = getParser().getCellText(segment);
    notifyEventAlt(segment.getSegmentName(), text, ediParser.getSegmentText());
    afterGroupOpen(segment);
  }

  /**
   * Functional group end: clears bit 2, then reports the control number and the count from the
   * trailer's first element.
   */
  @Override
  public void handleWrite(Segment segment) {
    currentSegment = segment;
    openLevels &= ~0x02;
    EdiSyntax parser = getParser();
    String controlNumber = "";
    // Handled the same way as the interchange trailer: error 10, an empty value, and processing
    // continues.
    try {
      controlNumber = parser.getCellDisplay(segment);
    } catch (SqlException e) {
      onError(10, "GS End Control Number is missing.",
          segment.getOccurrence(), segment.getSegmentName(), "000",
          "8", "1", segment.getElementCount() + 1,
          segment.getElementLine(segment.getElementCount() + 1),
          segment.getElementColumn(segment.getElementCount() + 1));
      // Missing required trailer: Assume empty value.
    }
    notifyIndexedAlt(segment.getSegmentName(), controlNumber, getControlCount(segment), ediParser.getSegmentText());
    afterGroupClose(segment);
  }

  /**
   * Transaction start. When AlwaysOutputFunctionalGroup is set and no group is open, a group is
   * opened first, with the tag from getSetting1 and empty values, and handleClose closes it at the
   * interchange end. An EDIFACT interchange with UNH messages but no UNG therefore gains one
   * FunctionalGroup around all of them.
   */
  @Override
  public void handleSeek(Segment segment) {
    EdiSyntax parser = getParser();
    if (alwaysOutputFunctionalGroup && ((openLevels & 0x02) == 0)) {
      openLevels |= 0x02;
      notifyEventAlt(parser.getSetting1(), "", "");
      writer.setGroupMarker(true);
    }
    currentSegment = segment;
    openLevels |= 0x04;
    String columnName;
    String schemaName;
    // For UNH the writer's control value is the fourth component of the second element when
    // present, and empty otherwise. For other tags it is left unchanged.
    if ("UNH".equals(segment.getSegmentName())) {
      writer.setControlValue("");
      if (segment.getElementCount() >= 2) {
        RepeatingField field = segment.getElement(1);
        if (field.getChildCount() >= 4) {
          DocumentNode component = field.getChild(3);
          writer.setControlValue(component.getValue());
        }
      }
    }
    columnName = parser.getColumnName(segment);
    schemaName = parser.getSchemaName(segment);
    notifyFull(segment.getSegmentName(), columnName, schemaName, ediParser.getSegmentText());
    afterTxOpen(segment);
  }

  /**
   * Transaction end: clears bit 4, reports the control number and the trailer's count, then writes
   * the trailer if it is due.
   */
  @Override
  public void handleFlush(Segment segment) {
    currentSegment = segment;
    openLevels &= ~0x04;
    EdiSyntax parser = getParser();
    String controlNumber = "";
    try {
      controlNumber = parser.getCellDisplay(segment);
    } catch (SqlException e) {
      onError(10, "TX End Control Number is missing.",
          segment.getOccurrence(), segment.getSegmentName(), "000",
          "8", "1", segment.getElementCount() + 1,
          segment.getElementLine(segment.getElementCount() + 1),
          segment.getElementColumn(segment.getElementCount() + 1));
      // Missing required trailer: Assume empty value.
    }
    notifyIndexed(segment.getSegmentName(), controlNumber, getControlCount(segment), ediParser.getSegmentText());
    afterTxClose(segment);
  }

  /**
   * Ordinary segment: reported with its display name and code, then written through emitSegment.
   */
  @Override
  public void handleComplete(Segment segment) {
    currentSegment = segment;
    notifyQuad(segment.getSegmentName(), segment.getDisplayName(),
        segment.getSegmentCode(), ediParser.getSegmentText());
    afterSegment(segment);
  }

  /**
   * Loop start: the name goes to the host, the writer and pathStack, so segments inside get paths
   * such as Loop/Segment. finish undoes all three, so the calls must nest.
   */
  @Override
  public void setHost(String s) {
    notifyText(s);
    pushLoop(s);
    pathStack.add(s);
  }

  @Override
  public void finish() {
    notifyEnd();
    popLoop();
    pathStack.removeElementAt(pathStack.size() - 1);
  }

  @Override
  public void setPassword(String s) {

  }

  @Override
  public void handleError(Segment segment) {

  }

  /**
   * Called with a transaction's schema name. An unknown name is reported to the host through
   * notifyStatus with the summary text and looked up again, and the parser gets the result, which
   * can still be null.
   */
  @Override
  public void handleResult(EdiSyntax syntax, String name) {
    EdiTransactionDef schema = findSchema(name);
    if (schema == null) {
      notifyStatus(name, getSummary());
      schema = findSchema(name);
    }
    ediParser.setSchema(schema);
  }

  /**
   * Receives writer output. Raw bytes go to the output stream when one is set; otherwise they are
   * decoded with the writer's output charset and appended to the text returned by getOutputText. A
   * write failure becomes SqlException 1000.
   */
  @Override
  public void onBlob(byte[] bytes) {
    if (outputStream != null) {
      try {
        outputStream.write(bytes);
      } catch (Exception e) {
        throw new SqlException(1000, "Failed to write output data to output stream.");
      }
    } else
      outputBuffer.append(TextCodec.toStringCharset(bytes, writer.getOutputCharset()));
  }

  @Override
  public void onMessage(int code, String message) {
    if (source != null)
      source.onMessage(code, message);
  }

  public void notifyStatus(String name, String version) {
    if (source != null)
      source.notifyStatus(name, version);
  }

  /**
   * Forwards the error without the line and column.
   */
  @Override
  public void emitError(int code, String message, int occurrence, String segmentName, String elementId,
                        String errorCode, String reason, int position, int line, int column) {
    if (source != null)
      source.emitError(code, message, occurrence, segmentName, elementId, errorCode, reason, position);
  }

  /**
   * Forwards the error with the element id "000".
   */
  @Override
  public void onRecord(int code, String message, int occurrence, String segmentName, String errorCode,
                       String reason, int position) {
    if (source != null)
      source.emitError(code, message, occurrence, segmentName, "000", errorCode, reason, position);
  }

  public void notifyEvent(String tag, String value, String rawText) {
    if (source != null)
      source.notifyEvent(tag, value, rawText);
  }

  public void notifyEventAlt(String tag, String value, String rawText) {
    if (source != null)
      source.notifyEventAlt(tag, value, rawText);
  }

  public void notifyFull(String tag, String value, String code, String rawText) {
    if (source != null)
      source.notifyFull(tag, value, code, rawText);
  }

  public void notifyText(String name) {
    if (source != null)
      source.notifyText(name);
  }

  public void notifyEnd() {
    if (source != null)
      source.notifyEnd();
  }

  public void notifyIndexed(String tag, String value, int count, String rawText) {
    if (source != null)
      source.notifyIndexed(tag, value, count, rawText);
  }

  public void notifyIndexedAlt(String tag, String value, int count, String rawText) {
    if (source != null)
      source.notifyIndexedAlt(tag, value, count, rawText);
  }

  public void notifyTriple(String tag, String value, String rawText) {
    if (source != null)
      source.notifyTriple(tag, value, rawText);
  }

  public void notifyQuad(String tag, String name, String code, String rawText) {
    if (source != null)
      source.notifyQuad(tag, name, code, rawText);
  }
}
