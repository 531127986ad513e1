/*
 * Holds the settings for loading, exporting and printing EDI schemas, and keeps one syntax object,
 * `parser`, whose class follows `mode`. Each setter stores its value in a field and, when the
 * current mode's parser has a matching switch, also pushes it into that parser, so the field and
 * the live parser stay in step; setMode rebuilds the parser from the stored fields. handleProperty
 * is a name-keyed get/set entry point: with no value it returns the current setting as text, and
 * with a value it sets it and returns an empty string. loadSchema copies the naming fields into
 * the loader before each load, and buildSchemaTree prints the loaded schemas as an indented text
 * tree.
 */
package WelveVex;

import java.io.InputStream;
import java.util.Vector;

public class EdiSchemaSettings extends BaseControl implements ErrorReporter {
   /**
    * Raised by the component wrappers while they apply their defaults.
    */
   public boolean initializing = false;
   /**
    * Selects the parser class in setMode, where 0 through 7 each map to one syntax class; other
    * values are stored but leave the existing parser in place.
    */
   private int mode = 0;
   private int schemaFormat = 0;
   /**
    * 0 ignores reported errors, 1 passes them to emitError and 2 throws; see onError and
    * setErrorLevelByName.
    */
   private int errorLevel = 1;
   /**
    * Passed to the loader as its root name and to SchemaParser as its loop marker; read or changed
    * through the XsdLoopIdentifier property.
    */
   private String loopIdentifier = "Loop";
   private String rootElement = "";
   private String schemaVersion = "";
   private String schemaType = "";
   private String schemaDictionaryFile = "";
   /**
    * Shared across modes: in modes 0 and 2 it drives the repetition separator, and in mode 6 it
    * becomes the JSON compact switch.
    */
   private boolean repetitionSeparator = true;
   /**
    * Also shared: it is the space delimiter flag in modes 0 and 2 and the indentation switch in
    * mode 6.
    */
   private boolean allowSpaceDelimiter = true;
   /**
    * Copied into the active parser's retry-on-failure flag.
    */
   private boolean checkIsaQualifiers = true;
   /**
    * In mode 6 it is passed to the JSON parser's setUseValues.
    */
   private boolean outputCommentsToJson = true;
   private String jsonElementPrefix = "";
   /**
    * Holds 0 or 1 when set from a boolean value, or 2 when the property text is exactly "2".
    */
   private int useXmlComments = 0;

   private SchemaLoader2 schemaLoader = new SchemaLoader2();
   /**
    * Only setMode assigns this field, and every cast in the setters relies on it being an
    * X12Parser in mode 0, an XmlSyntax in mode 2 and a JsonSyntax in mode 6.
    */
   private EdiSyntax parser = new X12Parser();

   public EdiSchemaSettings(Object owner) {
      super(owner);
   }

   /**
    * Returns the active parser's token, so the value depends on the current mode.
    */
   public String getSummary() {
      return parser.getToken();
   }

   public int getMode() {
      return this.mode;
   }

   public void setMode(int mode) {
      this.mode = mode;

      // A new parser is built on each call, so properties loaded earlier through setParserRule
      // belong to the replaced instance and are not carried over.
      switch (this.mode) {
         case 0:
            // Mode 0 takes the repetition, space delimiter and retry flags from the stored fields,
            // so switching modes keeps earlier settings.
            parser = new X12Parser(this.repetitionSeparator);
            ((X12Parser)parser).setKeepSpaceDelimiter(this.allowSpaceDelimiter);
            parser.setRetryOnFailure(this.checkIsaQualifiers);
            break;
         case 1:
            parser = new EdifactSyntax();
            parser.setRetryOnFailure(this.checkIsaQualifiers);
            break;
         case 2:
            parser = new XmlSyntax(this.repetitionSeparator);
            ((XmlSyntax)parser).setKeepSpaceDelimiter(this.allowSpaceDelimiter);
            parser.setRetryOnFailure(this.checkIsaQualifiers);
            break;
         case 3:
            // Modes 3, 4, 5 and 7 build their parser with none of the stored flags applied.
            parser = new TradacomsSyntax();
            break;
         case 4:
            parser = new OdetteSyntax();
            break;
         case 5:
            parser = new Hl7Parser();
            break;
         case 6:
            // Mode 6 reads the same boolean fields under other meanings: compact from
            // repetitionSeparator, indented from allowSpaceDelimiter and values from
            // outputCommentsToJson.
            parser = new JsonSyntax();
            ((JsonSyntax)parser).setCompact(this.repetitionSeparator);
            ((JsonSyntax)parser).setIndented(this.allowSpaceDelimiter);
            ((JsonSyntax)parser).setTagPrefix(this.jsonElementPrefix);
            ((JsonSyntax)parser).setUseValues(this.outputCommentsToJson);
            parser.setRetryOnFailure(this.checkIsaQualifiers);
            break;
         case 7:
            parser = new DxsSegmentHandler();
            break;
         // An unknown mode keeps whichever parser was active before.
         default:
            break;
      }

   }

   public int getSchemaFormat() {
      return this.schemaFormat;
   }

   public void setSchemaFormat(int schemaFormat) {
      this.schemaFormat = schemaFormat;
   }

   public int getErrorLevel() {
      return this.errorLevel;
   }

   public void setErrorLevel(int errorLevel) {
      this.errorLevel = errorLevel;
   }

   public boolean isRepetitionSeparator() {
      return this.repetitionSeparator;
   }

   public void setRepetitionSeparator(boolean repetitionSeparator) {
      this.repetitionSeparator = repetitionSeparator;
      // Each block casts only when the mode fixes the parser's class; in other modes the value is
      // only stored, and it is applied on the next setMode into a mode that uses it.
      if (this.mode == 0) {
         ((X12Parser)this.parser).setUseRepetitionSeparator(repetitionSeparator);
      }

      if (this.mode == 2) {
         ((XmlSyntax)this.parser).setUseRepetitionSeparator(repetitionSeparator);
      }

      if (this.mode == 6) {
         ((JsonSyntax)this.parser).setCompact(repetitionSeparator);
      }

   }

   public boolean isAllowSpaceDelimiter() {
      return this.allowSpaceDelimiter;
   }

   public void setAllowSpaceDelimiter(boolean allowSpaceDelimiter) {
      this.allowSpaceDelimiter = allowSpaceDelimiter;
      if (this.mode == 0) {
         ((X12Parser)this.parser).setKeepSpaceDelimiter(allowSpaceDelimiter);
      }

      if (this.mode == 2) {
         ((XmlSyntax)this.parser).setKeepSpaceDelimiter(allowSpaceDelimiter);
      }

      if (this.mode == 6) {
         ((JsonSyntax)this.parser).setIndented(allowSpaceDelimiter);
      }

   }

   public String getJsonElementPrefix() {
      return this.jsonElementPrefix;
   }

   public void setJsonElementPrefix(String jsonElementPrefix) {
      this.jsonElementPrefix = jsonElementPrefix;
      if (this.mode == 6) {
         ((JsonSyntax)this.parser).setTagPrefix(jsonElementPrefix);
      }
   }

   public boolean isCheckIsaQualifiers() {
      return this.checkIsaQualifiers;
   }

   public void setCheckIsaQualifiers(boolean checkIsaQualifiers) {
      this.checkIsaQualifiers = checkIsaQualifiers;
      // Skips the call when the parser already holds the wanted value; it applies to whichever
      // parser is active, including modes whose setMode branch did not set it.
      if (this.parser != null && this.parser.isRetryOnFailure() != this.checkIsaQualifiers) {
         this.parser.setRetryOnFailure(this.checkIsaQualifiers);
      }

   }

   public int getUseXmlComments() {
      return this.useXmlComments;
   }

   public void setUseXmlComments(int useXmlComments) {
      this.useXmlComments = useXmlComments;
   }

   public boolean isOutputCommentsToJson() {
      return this.outputCommentsToJson;
   }

   public void setOutputCommentsToJson(boolean outputCommentsToJson) {
      this.outputCommentsToJson = outputCommentsToJson;
      if (this.mode == 6) {
         ((JsonSyntax)this.parser).setUseValues(outputCommentsToJson);
      }
   }

   public SchemaLoader2 getSchemaLoader() {
      return this.schemaLoader;
   }

   public void setSchemaLoader(SchemaLoader2 schemaLoader) {
      this.schemaLoader = schemaLoader;
   }

   protected DelimiterSet getParserRule() {
      return this.parser.getProperties();
   }

   /**
    * Loads into the current parser instance only; a later setMode replaces that instance.
    */
   protected void setParserRule(DelimiterSet ruleSet) {
      this.parser.loadProperties(ruleSet);
   }

   protected EdiSyntax getParser() {
      return this.parser;
   }

   public void loadSchema(String filename) throws SqlException {
      // The five naming fields are handed over right before loading, so the loader gets the values
      // current at call time; the field-to-setter pairing (loopIdentifier to setRootName,
      // rootElement to setNamespaceUri and so on) must stay the same as in the InputStream
      // overload.
      this.schemaLoader.setRootName(this.loopIdentifier);
      this.schemaLoader.setNamespaceUri(this.rootElement);
      this.schemaLoader.setTargetPrefix(this.schemaVersion);
      this.schemaLoader.setTargetNamespace(this.schemaType);
      this.schemaLoader.setDefaultNamespace(this.schemaDictionaryFile);
      // `schemaFormat` is handed to the loader on each load.
      this.schemaLoader.loadSchema(filename, this.schemaFormat);
   }

   /**
    * Builds a fresh SchemaParser whose local name hides the `parser` field; only loopIdentifier
    * and rootElement reach it, and the parsed result is written to xsdPath.
    */
   public void exportSchema(String format, String xsdPath) throws SqlException {
      SchemaParser parser = new SchemaParser();
      parser.setLoopMarker(this.loopIdentifier);
      parser.setRootElement(this.rootElement);
      parser.parse(format).createEmptyNode().writeDom(xsdPath);
   }

   public String getPrintedSchemas() {
      return this.buildSchemaTree();
   }

   /**
    * Same preparation as the filename overload, but the schema is read from the stream.
    */
   public void loadSchema(InputStream is) throws SqlException {
      this.schemaLoader.setRootName(this.loopIdentifier);
      this.schemaLoader.setNamespaceUri(this.rootElement);
      this.schemaLoader.setTargetPrefix(this.schemaVersion);
      this.schemaLoader.setTargetNamespace(this.schemaType);
      this.schemaLoader.setDefaultNamespace(this.schemaDictionaryFile);
      this.schemaLoader.loadStreamFormat(is, this.schemaFormat);
   }

   @Override
   protected String handleProperty(AttributeParser action) throws SqlException {
      // Every branch follows one pattern: with no value it returns the setting as text, and
      // otherwise it sets the setting and falls through to return an empty string.
      if (action.matchesName("XsdLoopIdentifier")) {
         if (action.isValueless()) {
            return this.loopIdentifier;
         }

         this.loopIdentifier = action.getValue();
      } else if (action.matchesName("XsdRootElement")) {
         if (action.isValueless()) {
            return this.rootElement;
         }

         this.rootElement = action.getValue();
      } else if (action.matchesName("ISA11IsRepetitionSeparator")) {
         if (action.isValueless()) {
            // Booleans read back as lowercase "true" or "false" through string concatenation.
            return this.isRepetitionSeparator() + "";
         }

         this.setRepetitionSeparator(action.getBooleanValue());
      } else if (action.matchesName("AllowSpaceCharAsComponentDelimiter")) {
         if (action.isValueless()) {
            return this.isAllowSpaceDelimiter() + "";
         }

         this.setAllowSpaceDelimiter(action.getBooleanValue());
      } else if (action.matchesName("CheckISAQualifiers")) {
         if (action.isValueless()) {
            return this.isCheckIsaQualifiers() + "";
         }

         this.setCheckIsaQualifiers(action.getBooleanValue());
      } else if (action.matchesName("printSchemas") && action.isValueless()) {
         // Reached only when no value is given; a printSchemas call that carries a value matches
         // no later branch and goes to the base class.
         return this.buildSchemaTree();
      } else if (action.matchesName("SchemaVersion")) {
         if (action.isValueless()) {
            return this.schemaVersion;
         }

         this.schemaVersion = action.getValue();
      } else if (action.matchesName("SchemaType")) {
         if (action.isValueless()) {
            return this.schemaType;
         }

         this.schemaType = action.getValue();
      } else if (action.matchesName("SchemaDictionaryFile")) {
         if (action.isValueless()) {
            return this.schemaDictionaryFile;
         }

         this.schemaDictionaryFile = action.getValue();
      } else if (action.matchesName("AddSchemaFilename") && !action.isValueless()) {
         // A value is required; without one the name falls through to the base class.
         this.schemaLoader.recordFileName(action.getValue());
      } else if (action.matchesName("UseXMLComments")) {
         if (action.isValueless()) {
            // Reads back "True" only for 1, so a stored 2 reads as "False".
            return this.getUseXmlComments() == 1 ? "True" : "False";
         }

         // The exact text "2" (after trimming) is stored as the number 2; any other value is read
         // as a boolean and stored as 1 or 0.
         if (action.getValue().trim().equals("2")) {
            this.setUseXmlComments(action.getIntegerValue());
         } else {
            this.setUseXmlComments(action.getBooleanValue() ? 1 : 0);
         }
      } else if (action.matchesName("OutputCommentsToJSON")) {
         if (action.isValueless()) {
            return "" + this.isOutputCommentsToJson();
         }

         this.setOutputCommentsToJson(action.getBooleanValue());
      } else if (action.matchesName("StrictSchemaValidation")) {
         if (action.isValueless()) {
            // Returns the number, e.g. "2", even when the level was set by a name such as "Fail".
            return "" + this.getErrorLevel();
         }

         this.setErrorLevelByName(action.getValue());
      } else if (action.matchesName("EDIStandard")) {
         if (action.isValueless()) {
            return "" + this.getMode();
         }

         this.setMode(action.getIntegerValue());
      } else if (action.matchesName("CacheJSONSchemas")) {
         if (action.isValueless()) {
            return "" + JsonSchemaCache.enabled;
         }

         // `enabled` is accessed on the class, not on this instance, so the switch affects every
         // settings object; turning it off also empties the cache.
         JsonSchemaCache.enabled = action.getBooleanValue();
         if (!action.getBooleanValue()) {
            JsonSchemaCache.clear();
         }
      } else if (action.matchesName("ClearSchemaCache")) {
         // Clears the cache on any call, with or without a value.
         JsonSchemaCache.clear();
      } else if (action.matchesName("JSONElementPrefix")) {
         if (action.isValueless()) {
            return "" + this.getJsonElementPrefix();
         }

         this.setJsonElementPrefix(action.getValue());
      } else {
         if (!action.matchesName("EDIStandard")) {
            // Names not handled above are passed to the base class, and its result is returned
            // unchanged.
            return super.handleProperty(action);
         }

         if (action.isValueless()) {
            return "" + this.getMode();
         }

         this.setMode(action.getIntegerValue());
      }

      return "";
   }

   @Override
   public void onError(int id, String code, int level, String severity, String propertyName, String propertyValue, String detail, int argCount, int m, int line) {
      // Level 1 forwards every detail to emitError, level 2 throws a SqlException built from 1099
      // and the reported code, and level 0 or any other value drops the error; onError declares no
      // checked exception, so SqlException is unchecked and leaves through whoever reported the
      // error.
      if (this.getErrorLevel() == 1) {
         this.emitError(id, code, level, severity, propertyName, propertyValue, detail, argCount, m, line);
      } else if (this.getErrorLevel() == 2) {
         throw new SqlException(1099, code);
      }

   }

   /**
    * Empty hook: level-1 errors have no effect unless a subclass overrides it.
    */
   public void emitError(int id, String code, int level, String severity, String propertyName, String propertyValue, String detail, int argCount, int m, int line) {
   }

   /**
    * Prints each transaction definition as its name followed by its loops, two spaces deeper per
    * nesting level, with a dashed line before every list entry after the first and CRLF line ends;
    * entries of other classes are skipped. For example, schema A with loop L[1,1] holding child
    * C[0,5] gives "A", then "  L[1,1]", then "    C[0,5]".
    */
   private String buildSchemaTree() {
      StringBuilder sb = new StringBuilder();
      Vector s = this.schemaLoader.getSchemas();

      for(int i = 0; i < s.size(); ++i) {
         Object o = s.get(i);
         if (o instanceof EdiTransactionDef) {
            EdiTransactionDef schema = (EdiTransactionDef)o;
            int level = 0;
            if (i > 0) {
               sb.append("\r\n------------------------------------------\r\n");
            }

            sb.append(schema.getName());
            sb.append("\r\n");
            level += 2;

            for(int index = 0; index < schema.getChildCount(); ++index) {
               EdiLoopItem child = ((EdiLoopItem)schema).getChild(index);
               if (child instanceof EdiLoopItem) {
                  this.appendTree(level, child, sb);
               }
            }
         }
      }

      return sb.toString();
   }

   /**
    * Writes `level` spaces, then the item name, then "[NOT USED]" for processed items or
    * "[min,max]" otherwise, and recurses into the children with level + 2; recursion depth equals
    * loop nesting depth.
    */
   private void appendTree(int level, EdiLoopItem s, StringBuilder sb) {
      for(int j = 0; j < level; ++j) {
         sb.append(" ");
      }

      sb.append(s.getName());
      if (s.isProcessed()) {
         sb.append("[NOT USED]");
      } else {
         sb.append("[");
         sb.append(s.getMinOccurs());
         sb.append(",");
         sb.append(s.getMaxOccurs());
         sb.append("]");
      }

      sb.append("\r\n");
      level += 2;

      for(int i = 0; i < s.getChildCount(); ++i) {
         EdiLoopItem child = s.getChild(i);
         if (child instanceof EdiLoopItem) {
            this.appendTree(level, child, sb);
         }
      }

   }

   /**
    * "Fail" or "2" gives 2, "Warn" or "1" gives 1, and every other text, such as "Off", "0" or
    * "3", gives 0; the names are matched case-insensitively and the digits only exactly, with no
    * trimming.
    */
   private void setErrorLevelByName(String s) {
      if (s.equalsIgnoreCase("Fail") || s.equals("2")) {
         this.errorLevel = 2;
      } else if (!s.equalsIgnoreCase("Warn") && !s.equals("1")) {
         this.errorLevel = 0;
      } else {
         this.errorLevel = 1;
      }

   }

   /**
    * Looks the schema up through the active parser, so the result can change after setMode.
    */
   EdiTransactionDef findSchema(String codepage) {
      return this.schemaLoader.findSchema(this.getParser(), codepage);
   }

   char readChar(AttributeParser action) throws SqlException {
      return this.readChar(action, false);
   }

   /**
    * A one-character value returns that character, e.g. "~" gives '~'; an empty value gives the
    * NUL character 0 only when allowNul is true; anything else, including "ab", throws with the
    * property name in the message.
    */
   char readChar(AttributeParser action, boolean allowNul) throws SqlException {
      String value = action.getValue();
      if (value.length() == 1) {
         return value.charAt(0);
      } else if (allowNul && value.length() == 0) {
         return 0;
      } else {
         throw new SqlException(0, "Invalid value for property: " + action.getName());
      }
   }
}
