/*
 * Receives segment callbacks from an EdifactParser tokenizer that it feeds one character at a time
 * from a stream, a file or a string, and forwards each callback as an event to an optional
 * EdiEventListener. Unless scope is 3, the same callbacks also grow an XPathNode tree. handleOpen,
 * handleRead and handleSeek push envelope nodes, and their closing callbacks rewind buildNode past
 * them; setHost and finish push and pop loop nodes. After a parse the path "/" is selected, and
 * selectNode moves the selection that the getCurrent* getters, getElements and getXmlOutput read.
 * openFlags records which envelope levels are open, and busy rejects a second parse while one is
 * running.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Turns tokenizer callbacks into listener events and, unless scope is 3, into an XPathNode tree
 * that XPath selection and XML output read from.
 */
public class EdiParser extends EdiSchemaSettings implements RequestListener {
   /**
    * Charset name used to decode file and stream input; it defaults to "ASCII" and is read and
    * written through the Encoding property.
    */
   private String encoding;
   /**
    * Tree-building scope, kept within 0..3 by setScope; 3 turns off the XPathNode tree and leaves
    * only listener events.
    */
   private int scope;
   /**
    * Characters fed to the tokenizer since the last resetDocument; parseString adds to this count
    * without resetting it.
    */
   private long charsRead;
   /**
    * Bit set of open envelopes: 1 between handleOpen and handleClose, 2 between handleRead and
    * handleWrite, 4 between handleSeek and handleFlush.
    */
   private int openFlags;
   /**
    * When true, selectNode stores the selected node's own path in currentPath instead of the path
    * text given. resetDocument clears it, so a value set before parseFile or parseStream is back
    * to false once the parse begins.
    */
   private boolean resolveXPathOnSet;
   /**
    * Set for the duration of a parse so that checkNotBusy rejects re-entry, for example a listener
    * callback that starts another parse.
    */
   private boolean busy;
   private String inputData;
   private String filePath;
   /**
    * Path of the last successful selection; "" after a reset.
    */
   private String currentPath;
   private EdifactParser tokenizer;
   /**
    * Segment passed to the latest callback; the getters fall back to it only in scope 3, when
    * there is no tree.
    */
   private Segment currentSegment;
   /**
    * Root of the built tree, created lazily by the first handleOpen; while it is null, selection
    * throws 1013.
    */
   private XPathNode domRoot;
   /**
    * Node chosen by the last successful selectNode; relative paths are resolved from here.
    */
   private XPathNode xpathNode;
   /**
    * Insertion point while building: callbacks that open a level move it down, and closing
    * callbacks move it back up to a parent.
    */
   private XPathNode buildNode;
   private TreeNodeFactory nodeFactory;
   private boolean useSchemaId;
   private boolean preserveWhitespace;
   /**
    * Copy of the tokenizer setting, kept so resetDocument can reapply it after tokenizer.reset().
    */
   private boolean allowShortIsa;
   /**
    * Copy of the tokenizer's release-character setting, reapplied by resetDocument after each
    * tokenizer reset.
    */
   private String isaDelimiter;
   /**
    * When true, the delimiter setters refuse a change unless an interchange is open.
    */
   private boolean changeDelimiterCheck;
   private InputStream inputStream;
   /**
    * Shared empty result that getElements returns when no segment is current.
    */
   private static Vector emptyVector;
   /**
    * Null unless the constructor's listener argument is an EdiEventListener; every report method
    * is then a no-op.
    */
   private EdiEventListener listener;

   public EdiParser(Object listener, Object owner) {
      super(owner);
      this.nodeFactory = new TreeNodeFactory();
      this.inputStream = null;
      if (listener != null && listener instanceof EdiEventListener) {
         this.listener = (EdiEventListener)listener;
      }

      // The tokenizer must exist before resetState runs, because resetDocument calls
      // tokenizer.reset() and pushes settings into it.
      this.tokenizer = new EdifactParser(this);
      this.tokenizer.setErrorReporter(this);
      this.resetState();
      // Runs last because setMode hands the chosen syntax to the tokenizer.
      this.setMode(0);
   }

   /**
    * Restores every option to its default and then clears per-document state; reset() calls this,
    * so a reset also drops AllowShortISA and ISADelimiter.
    */
   private void resetState() {
      this.scope = 0;
      this.useSchemaId = false;
      this.preserveWhitespace = false;
      this.allowShortIsa = false;
      this.isaDelimiter = "";
      this.inputStream = null;
      this.inputData = "";
      this.filePath = "";
      this.encoding = "ASCII";
      this.changeDelimiterCheck = true;
      this.resetDocument();
   }

   /**
    * Clears what a single parse builds (the tree, the selection, the flags and the character
    * count) but keeps the options.
    */
   private void resetDocument() {
      this.charsRead = 0L;
      this.resolveXPathOnSet = false;
      this.busy = false;
      this.openFlags = 0;
      this.currentSegment = null;
      this.xpathNode = null;
      this.domRoot = null;
      this.buildNode = null;
      this.tokenizer.reset();
      this.currentPath = "";
      // Reapplied after tokenizer.reset() so the tokenizer runs with the stored AllowShortISA and
      // ISADelimiter values.
      this.tokenizer.setSkipUnknown(this.allowShortIsa);
      this.tokenizer.setReleaseCharacters(this.isaDelimiter);
   }

   @Override
   public void setMode(int mode) {
      super.setMode(mode);
      EdiSyntax syntax = this.getParser();
      // A syntax that reports a field count of 2 is treated as XmlSyntax and receives the
      // PreserveWhitespace value held at this moment; a later change to that option reaches the
      // syntax only on the next setMode.
      if (syntax.getFieldCount() == 2) {
         ((XmlSyntax)syntax).setPreserveWhitespace(this.preserveWhitespace);
      }

      this.tokenizer.setSyntax(this.getParser());
   }

   /**
    * Getter behind the Encoding property; the value is the charset name used by the next file or
    * stream parse.
    */
   public String buildSchemaTree() {
      return this.encoding;
   }

   /**
    * Setter behind the Encoding property; it takes effect only when the next parseFile or
    * parseStream opens its reader.
    */
   public void setErrorLevelByName(String v) {
      this.encoding = v;
   }

   public int getScope() {
      return this.scope;
   }

   public void setScope(int v) {
      this.scope = v;
      // Any value outside 0..3 becomes 3, for example setScope(7) or setScope(-1), and that
      // disables tree building.
      if (this.scope < 0 || this.scope > 3) {
         this.scope = 3;
      }

   }

   public long getCharsRead() {
      return this.charsRead;
   }

   public String getInputData() {
      return this.inputData;
   }

   public void setInputData(String v) {
      this.inputData = v;
   }

   public String getFilePath() {
      return this.filePath;
   }

   public void setFilePath(String v) {
      this.filePath = v;
   }

   private boolean isResolveXPathOnSet() {
      return this.resolveXPathOnSet;
   }

   public void setResolveXPathOnSet(boolean v) {
      this.resolveXPathOnSet = v;
   }

   /**
    * Text the tokenizer still holds for a segment that has no terminator yet; validateComplete
    * treats non-blank leftovers as an error.
    */
   public String getRemainingData() {
      return this.tokenizer.getSegmentText();
   }

   /**
    * Walks from the selected node up through its parents to the nearest node created by handleSeek
    * (type 5), then returns the syntax's cell text for that node's segment. It returns "" when
    * nothing is selected or no ancestor has that type.
    */
   public String getCurrentValue() {
      if (this.xpathNode != null) {
         XPathNode node = this.xpathNode;
         EdiSyntax syntax = this.getParser();

         while(node != null) {
            if (node.getType() == 5) {
               return syntax.getCellText(node.getNamespace());
            }

            node = node.getParent();
         }
      }

      return "";
   }

   /**
    * With a tree selection the answer comes from the node; otherwise it comes from the last
    * callback segment, and only in scope 3. Failing both, the result is "".
    */
   public String getCurrentName() {
      if (this.xpathNode != null) {
         return this.xpathNode.getName();
      } else {
         return !this.isBuilding() && this.currentSegment != null ? this.currentSegment.getDisplayName() : "";
      }
   }

   /**
    * A selected node whose getNamespace is null yields 0, as does scope 0..2 with nothing
    * selected.
    */
   public int getCurrentElementCount() {
      if (this.xpathNode != null) {
         Segment segment = this.xpathNode.getNamespace();
         if (segment != null) {
            return segment.getElementCount();
         }
      } else if (!this.isBuilding() && this.currentSegment != null) {
         return this.currentSegment.getElementCount();
      }

      return 0;
   }

   public String getCurrentText() {
      if (this.xpathNode != null) {
         return this.xpathNode.getValue();
      } else {
         return !this.isBuilding() && this.currentSegment != null ? this.currentSegment.getSegmentName() : "";
      }
   }

   /**
    * 0 when nothing is selected; unlike the other getters, there is no scope-3 fallback.
    */
   public int getCurrentIndex() {
      return this.xpathNode != null ? this.xpathNode.getPosition() : 0;
   }

   /**
    * Node types are translated by mapNodeType; in scope 3 the segment tag is classified by
    * mapElementType instead.
    */
   public int getCurrentType() {
      if (this.xpathNode != null) {
         return this.mapNodeType(this.xpathNode);
      } else {
         return !this.isBuilding() && this.currentSegment != null ? this.mapElementType(this.currentSegment) : 0;
      }
   }

   public String getCurrentPath() {
      return this.currentPath;
   }

   /**
    * Null, empty and "." leave the selection unchanged; any other path that matches nothing throws
    * 1012, and a missing tree throws 1013 from selectNode.
    */
   public void setXPath(String v) throws SqlException {
      if (v != null && v.length() != 0) {
         if (!v.equals(".")) {
            if (!this.selectNode(v)) {
               throw new SqlException(1012, "Invalid XPath.");
            }
         }
      }
   }

   public Vector getElements() {
      Vector elements = null;
      if (this.getCurrentElement() != null) {
         elements = this.getCurrentElement().getElements();
      } else if (!this.isBuilding() && this.currentSegment != null) {
         elements = this.currentSegment.getElements();
      }

      if (elements == null) {
         elements = emptyVector;
      }

      // Each returned field has its nilled flag set to the PreserveWhitespace option before the
      // vector is handed out.
      for(int i = 0; i < elements.size(); ++i) {
         ((RepeatingField)elements.elementAt(i)).setNilled(this.preserveWhitespace);
      }

      return elements;
   }

   public void validateComplete() throws SqlException {
      this.checkNotBusy();
      // Checks run from the innermost level outward: leftover text, then an open transaction set,
      // group and interchange. For example, openFlags 7 reports the open transaction set.
      if (this.tokenizer.getSegmentText().trim().length() > 0) {
         throw new SqlException(1014, "Invalid input: Document contains incomplete segments.");
      } else if ((this.openFlags & 4) != 0) {
         throw new SqlException(1015, "Invalid input: Document contains an open transaction set.");
      } else if ((this.openFlags & 2) != 0) {
         throw new SqlException(1015, "Invalid input: Document contains an open functional group.");
      } else if ((this.openFlags & 1) != 0) {
         throw new SqlException(1015, "Invalid input: Document contains an open interchange.");
      }
   }

   public void setInputStream(InputStream v) {
      this.inputStream = v;
   }

   /**
    * Source precedence is a set InputStream, then a non-empty file path, then the inputData
    * string.
    */
   public void parse() throws SqlException {
      if (this.inputStream != null) {
         this.parseStream(this.inputStream);
      } else if (this.filePath != null && this.filePath.length() > 0) {
         this.parseFile(this.filePath);
      } else {
         this.parseString(this.inputData);
      }

   }

   public void reset() {
      this.resetState();
   }

   /**
    * Returns false instead of throwing when the path is null, empty or ".", or when no tree
    * exists; otherwise it moves the selection the way setXPath does and reports whether a node
    * matched.
    */
   public boolean trySetXPath(String path) {
      if (path != null && !StringUtil3.equalsNullSafe(path, "") && !StringUtil3.equalsNullSafe(path, ".")) {
         return this.domRoot == null ? false : this.selectNode(path);
      } else {
         return false;
      }
   }

   public boolean hasXPath(String path) throws SqlException {
      return this.hasNode(path);
   }

   /**
    * Concatenates the rendering of each top-level child of the root at depth 0; "" when no tree
    * was built.
    */
   public String getXmlOutput() {
      String output = "";
      if (this.domRoot != null) {
         for(XPathNode child = this.domRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
            output = output + this.renderNode(child, 0);
         }
      }

      return output;
   }

   public String getXmlDocument() {
      throw new SqlException(702, "This functionality is not yet implemented.");
   }

   @Override
   protected String handleProperty(AttributeParser property) throws SqlException {
      String result;
      if (property.matchesName("Encoding")) {
         if (property.isValueless()) {
            return this.buildSchemaTree();
         } else {
            this.setErrorLevelByName(property.getValue());
            return "";
         }
      } else if (property.matchesName("CrossFieldValidationEnabled")) {
         if (property.isValueless()) {
            return this.isCrossFieldValidation() + "";
         } else {
            this.setCrossFieldValidation(property.getBooleanValue());
            return "";
         }
      } else if (property.matchesName("FieldDatatypeValidationEnabled")) {
         if (property.isValueless()) {
            return this.isFieldDatatypeValidation() + "";
         } else {
            this.setFieldDatatypeValidation(property.getBooleanValue());
            return "";
         }
      } else if (property.matchesName("ResolveXPathOnSet")) {
         if (property.isValueless()) {
            return this.isResolveXPathOnSet() + "";
         } else {
            this.setResolveXPathOnSet(property.getBooleanValue());
            return "";
         }
      } else if (property.matchesName("ElementDelimiter")) {
         if (property.isValueless()) {
            return this.getElementDelimiter() + "";
         } else {
            this.setElementDelimiter(this.readChar(property));
            return "";
         }
      } else if (property.matchesName("SegmentDelimiter")) {
         if (property.isValueless()) {
            return this.getSegmentDelimiter() + "";
         } else {
            this.setSegmentDelimiter(this.readChar(property));
            return "";
         }
      } else if (property.matchesName("ComponentDelimiter")) {
         if (property.isValueless()) {
            return this.getComponentDelimiter() + "";
         } else {
            this.setComponentDelimiter(this.readChar(property));
            return "";
         }
      } else if (property.matchesName("ChangeDelimiterCheck")) {
         if (property.isValueless()) {
            return this.changeDelimiterCheck + "";
         } else {
            this.changeDelimiterCheck = property.getBooleanValue();
            return "";
         }
      } else if (property.matchesName("ReleaseChar")) {
         if (property.isValueless()) {
            return this.getReleaseChar() + "";
         } else {
            this.setReleaseChar(this.readChar(property));
            return "";
         }
      } else if (property.matchesName("ConvertToXML")) {
         // Without a value ConvertToXML returns ""; with one, the raw text is translated in a
         // separate translator and the XML is returned.
         if (property.isValueless()) {
            return "";
         } else {
            result = this.convertToXml(property.getRawValue());
            return result;
         }
      } else if (property.matchesName("HasXPath") && !property.isValueless()) {
         result = this.hasNode(property.getValue()) + "";
         return result;
      } else if (!property.matchesName("PrintXElements") && !property.matchesName("PrintXML") || !property.isValueless()) {
         if (property.matchesName("AllowShortISA")) {
            if (property.isValueless()) {
               return this.isAllowShortIsa() + "";
            } else {
               this.setAllowShortIsa(property.getBooleanValue());
               return "";
            }
         } else if (property.matchesName("ISADelimiter")) {
            if (property.isValueless()) {
               return "" + this.getIsaDelimiter();
            } else {
               this.setIsaDelimiter(property.getValue());
               return "";
            }
         } else if (property.matchesName("AllowTrailingSeparator")) {
            if (property.isValueless()) {
               return this.isAllowTrailingSeparator() + "";
            } else {
               this.setAllowTrailingSeparator(property.getBooleanValue());
               return "";
            }
         } else if (property.matchesName("UseSchemaId")) {
            if (property.isValueless()) {
               return this.useSchemaId + "";
            } else {
               this.useSchemaId = property.getBooleanValue();
               return "";
            }
         } else if (property.matchesName("PreserveWhitespace")) {
            if (property.isValueless()) {
               return this.preserveWhitespace + "";
            } else {
               this.preserveWhitespace = property.getBooleanValue();
               return "";
            }
         } else if (property.matchesName("ExtraData") && property.isValueless()) {
            return this.getRemainingData();
         } else {
            result = super.handleProperty(property);
            return result;
         }
      } else {
         return this.getXmlOutput();
      }
   }

   /**
    * Continues from the tokenizer's current state: unlike parseFile and parseStream, it does not
    * reset the document, start an interchange, process events or close envelopes.
    */
   protected void parseString(String data) throws SqlException {
      this.checkNotBusy();
      this.busy = true;

      try {
         int length = data.length();

         for(int i = 0; i < length; ++i) {
            this.tokenizer.acceptCharacter(data.charAt(i));
            ++this.charsRead;
         }
      } finally {
         this.busy = false;
      }

   }

   protected void parseFile(String path) throws SqlException {
      FileInputStream fileStream = null;
      BufferedReader reader = null;
      this.checkNotBusy();
      // Clearing first discards the previous tree, selection and open flags, so the file starts a
      // fresh document.
      this.resetDocument();
      this.busy = true;

      try {
         fileStream = new FileInputStream(path);
         // Decoding uses the encoding field, so Encoding has to be set before parsing.
         reader = CoreUtils.openReader(fileStream, this.encoding);

         char[] buffer = new char[10000];
         this.tokenizer.startInterchange();
         int read;
         // Reads up to 10000 characters per pass, and the loop's update step calls
         // processEvents(0) after each chunk; a read returning 0 or -1 ends the input.
         for(; (read = reader.read(buffer, 0, 10000)) > 0; this.processEvents(0)) {
            for(int i = 0; i < read; ++i) {
               ++this.charsRead;
               this.tokenizer.acceptCharacter(buffer[i]);
            }
         }

         // Asks the tokenizer to close envelopes still open at the end of input before the tree is
         // selected.
         this.tokenizer.closeOpenEnvelopes();
         // Selects the absolute path "/" so the getters start from the tree. When building but no
         // interchange was seen, domRoot is null and selectNode throws 1013.
         if (this.isBuilding()) {
            this.setXPath("/");
         }
      } catch (IOException e) {
         // Read failures become SqlException 303, which carries the original cause.
         throw new SqlException(e, 303, "Could not parse EDI file: " + SqlException.getMessageText(e));
      } finally {
         // busy is cleared on every exit path, including exceptions, so the component can parse
         // again.
         this.busy = false;
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException ignored) {
            }
         }

      }

   }

   /**
    * Follows the same sequence as parseFile but decodes with InputStreamReader; the stream is left
    * open for the caller to close.
    */
   public void parseStream(InputStream stream) throws SqlException {
      this.checkNotBusy();
      this.resetDocument();
      this.busy = true;
      InputStreamReader reader = null;

      try {
         reader = new InputStreamReader(stream, this.encoding);
         char[] buffer = new char[10000];
         this.tokenizer.startInterchange();

         int read;
         for(; (read = reader.read(buffer, 0, buffer.length)) > 0; this.processEvents(0)) {
            for(int i = 0; i < read; ++i) {
               ++this.charsRead;
               this.tokenizer.acceptCharacter(buffer[i]);
            }
         }

         this.tokenizer.closeOpenEnvelopes();
         if (this.isBuilding()) {
            this.setXPath("/");
         }
      } catch (UnsupportedEncodingException e) {
         // An unknown charset name maps to the same code 303 as a read error.
         throw new SqlException(e, 303, SqlException.getMessageText(e));
      } catch (IOException e) {
         throw new SqlException(e, 303, SqlException.getMessageText(e));
      } finally {
         this.busy = false;
      }

   }

   private char getComponentDelimiter() {
      return this.getParserRule().getElementSeparator();
   }

   /**
    * All four delimiter setters share this guard: while ChangeDelimiterCheck is on, a change is
    * accepted only while an interchange is open, that is, after handleOpen and before handleClose.
    */
   private void setComponentDelimiter(char delimiter) {
      if (this.changeDelimiterCheck && (this.openFlags & 1) == 0) {
         throw new SqlException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
      } else {
         this.getParserRule().setElementSeparator(delimiter);
      }
   }

   private char getElementDelimiter() {
      return this.getParserRule().getReleaseChar();
   }

   /**
    * Same open-interchange guard as setComponentDelimiter.
    */
   private void setElementDelimiter(char delimiter) {
      if (this.changeDelimiterCheck && (this.openFlags & 1) == 0) {
         throw new SqlException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
      } else {
         this.getParserRule().setReleaseChar(delimiter);
      }
   }

   private char getSegmentDelimiter() {
      return this.getParserRule().getSegmentTerminator();
   }

   /**
    * Same open-interchange guard as setComponentDelimiter.
    */
   private void setSegmentDelimiter(char delimiter) {
      if (this.changeDelimiterCheck && (this.openFlags & 1) == 0) {
         throw new SqlException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
      } else {
         this.getParserRule().setSegmentTerminator(delimiter);
      }
   }

   private char getReleaseChar() {
      return this.getParserRule().getRepetitionSeparator();
   }

   /**
    * Same open-interchange guard as setComponentDelimiter.
    */
   private void setReleaseChar(char releaseChar) {
      if (this.changeDelimiterCheck && (this.openFlags & 1) == 0) {
         throw new SqlException(1100, "Cannot change delimiter before the 'StartInterchange' event is fired.");
      } else {
         this.getParserRule().setRepetitionSeparator(releaseChar);
      }
   }

   /**
    * Segment that getElements reads: the selected node's segment or, in scope 3 only, the last
    * callback segment.
    */
   protected Segment getCurrentElement() {
      if (this.xpathNode != null) {
         return this.xpathNode.getNamespace();
      } else {
         return !this.isBuilding() && this.currentSegment != null ? this.currentSegment : null;
      }
   }

   public boolean isCrossFieldValidation() {
      return this.tokenizer.isReportErrors();
   }

   public void setCrossFieldValidation(boolean enabled) {
      this.tokenizer.setReportErrors(enabled);
   }

   private boolean isFieldDatatypeValidation() {
      return this.tokenizer.isIncludeSchema();
   }

   protected void setFieldDatatypeValidation(boolean enabled) {
      this.tokenizer.setIncludeSchema(enabled);
   }

   private boolean isAllowTrailingSeparator() {
      return this.tokenizer.isValidateFlag();
   }

   protected void setAllowTrailingSeparator(boolean allowed) {
      this.tokenizer.setValidateFlag(allowed);
   }

   private boolean isAllowShortIsa() {
      return this.tokenizer.isSkipUnknown();
   }

   /**
    * The field copy lets resetDocument restore this value after each tokenizer.reset().
    */
   protected void setAllowShortIsa(boolean allowed) {
      this.allowShortIsa = allowed;
      this.tokenizer.setSkipUnknown(allowed);
   }

   private String getIsaDelimiter() {
      return this.tokenizer.getReleaseCharacters();
   }

   /**
    * Kept in a field as well, so the value survives the tokenizer reset at the start of each
    * parse.
    */
   private void setIsaDelimiter(String delimiter) {
      this.isaDelimiter = delimiter;
      this.tokenizer.setReleaseCharacters(delimiter);
   }

   /**
    * On a match it moves the selection, clears the segment's occurrence state and records the
    * path; a failed match leaves both the selection and currentPath unchanged.
    */
   private boolean selectNode(String path) throws SqlException {
      if (path != null && path.length() != 0) {
         if (path.equals(".")) {
            return false;
         } else if (this.domRoot == null) {
            throw new SqlException(1013, "DOM tree unavailable (set BuildDOM and reparse).");
         } else {
            XPathNode node = this.findNode(path);
            if (node != null) {
               this.xpathNode = node;
               Segment segment = this.xpathNode.getNamespace();
               if (segment != null) {
                  segment.clearOccurrences();
               }

               this.currentPath = path;
               if (this.resolveXPathOnSet) {
                  // With ResolveXPathOnSet, a relative path is stored as the node's full path
                  // instead of the text that was passed.
                  this.currentPath = node.getPath();
               }
            }

            return node != null;
         }
      } else {
         return false;
      }
   }

   /**
    * Uses the same lookup and errors as selectNode but never moves the selection.
    */
   private boolean hasNode(String path) throws SqlException {
      if (path != null && path.length() != 0) {
         if (path.equals(".")) {
            return false;
         } else if (this.domRoot == null) {
            throw new SqlException(1013, "DOM tree unavailable (set BuildDOM and reparse).");
         } else {
            return this.findNode(path) != null;
         }
      } else {
         return false;
      }
   }

   /**
    * Level passed to addChild for group and transaction nodes: 1 only in scope 2, otherwise 0.
    */
   private int getOpenLevel() {
      // Scope 3 lands in the default branch, but no node is inserted in that scope because
      // isBuilding is false.
      switch(this.getScope()) {
      case 0:
         return 0;
      case 1:
         return 0;
      case 2:
         return 1;
      default:
         return 0;
      }
   }

   /**
    * Level passed to addChild for interchange nodes under the root: 1 in scope 1 and 2, otherwise
    * 0.
    */
   private int getCloseLevel() {
      switch(this.getScope()) {
      case 0:
         return 0;
      case 1:
         return 1;
      case 2:
         return 1;
      default:
         return 0;
      }
   }

   /**
    * Scope 3 produces events only; scopes 0, 1 and 2 build a tree.
    */
   private boolean isBuilding() {
      return this.getScope() != 3;
   }

   /**
    * Moves buildNode up to the nearest interchange node at or above it, passing over any group,
    * transaction or loop still open; the caller then steps to its parent.
    */
   private void rewindToInterchange() {
      while(this.buildNode != null && this.buildNode.getType() != 3) {
         this.buildNode = this.buildNode.getParent();
      }

   }

   /**
    * Same upward walk, stopping at the nearest transaction node (type 5) so that loops left open
    * inside it are closed.
    */
   private void rewindToTransaction() {
      while(this.buildNode != null && this.buildNode.getType() != 5) {
         this.buildNode = this.buildNode.getParent();
      }

   }

   /**
    * Same upward walk, stopping at the nearest group node (type 4).
    */
   private void rewindToGroup() {
      while(this.buildNode != null && this.buildNode.getType() != 4) {
         this.buildNode = this.buildNode.getParent();
      }

   }

   /**
    * Parses the first field into the count passed to the listener when a group or transaction
    * closes; 0 when the segment has no elements.
    */
   private int parseControlNumber(Segment segment) {
      return segment.getElementCount() <= 0 ? 0 : StringUtil3.parseInt(segment.getField(0).getText());
   }

   private XPathNode findNode(String path) {
      boolean absolute = false;
      // An absolute path such as "/a/b" becomes "root/a/b" and is resolved from domRoot; a
      // relative path starts at the current selection, or at the root when nothing is selected.
      if (path.startsWith("/")) {
         absolute = true;
         path = "root" + path;
      }

      XPathNode node = null;
      if (!absolute && this.xpathNode != null) {
         node = this.xpathNode;
      } else {
         node = this.domRoot;
      }

      LineReader tokens = new LineReader(path, "/");
      // Empty steps are skipped, so "a//b" is read as "a/b".
      tokens.setIgnoreEmpty(true);
      if (tokens.hasMoreTokens() && node != null) {
         node = node.select(tokens, absolute);
      }

      return node;
   }

   private void checkNotBusy() throws SqlException {
      if (this.busy) {
         throw new SqlException(1100, "Component is busy.");
      }
   }

   /**
    * Translates internal node types into the public type codes: 1→7, 3→1, 4→2, 5→3, 2→8, and
    * anything else, such as the root's 6, to 0.
    */
   private int mapNodeType(XPathNode node) {
      if (node.getType() == 1) {
         return 7;
      } else if (node.getType() == 3) {
         return 1;
      } else if (node.getType() == 4) {
         return 2;
      } else if (node.getType() == 5) {
         return 3;
      } else {
         return node.getType() == 2 ? 8 : 0;
      }
   }

   /**
    * Tests the tag against the syntax settings in a fixed order, and the first match wins; a null
    * syntax or no match yields 7.
    */
   private int mapElementType(Segment segment) {
      String tag = segment.getSegmentName();
      EdiSyntax syntax = this.getParser();
      if (syntax == null) {
         return 7;
      } else if (syntax.matchesSetting0(tag)) {
         return 4;
      } else if (syntax.matchesSetting5(tag)) {
         return 11;
      } else if (syntax.matchesSetting1(tag)) {
         return 5;
      } else if (syntax.matchesSetting4(tag)) {
         return 10;
      } else if (syntax.matchesSetting2(tag)) {
         return 6;
      } else {
         return syntax.matchesSetting3(tag) ? 9 : 7;
      }
   }

   /**
    * The translator is a separate instance that shares only the schema loader. Mode 0 maps to
    * component type 1, 1 to 0, 3 to 2, 4 to 3 and 5 to 4; any other mode keeps the translator's
    * own defaults.
    */
   private String convertToXml(String data) {
      EdiTranslator writer = new EdiTranslator(null, new Object());
      writer.setSchemaLoader(this.getSchemaLoader());
      writer.setInputText(data);
      if (this.getMode() == 0) {
         writer.setComponentType(1);
         writer.setInputFormat(0);
      } else if (this.getMode() == 1) {
         writer.setComponentType(0);
         writer.setInputFormat(0);
      } else if (this.getMode() == 3) {
         writer.setComponentType(2);
         writer.setInputFormat(0);
      } else if (this.getMode() == 4) {
         writer.setComponentType(3);
         writer.setInputFormat(0);
      } else if (this.getMode() == 5) {
         writer.setComponentType(4);
         writer.setInputFormat(0);
      }

      writer.translate();
      return writer.getOutputText();
   }

   /**
    * Indents two spaces per depth level, so depth 2 gives four spaces. It writes the node value as
    * a tag attribute when non-empty, then one attribute per segment element, and either
    * self-closes or recurses into the children; lines end with CRLF.
    */
   private String renderNode(XPathNode node, int depth) {
      StringBuilder builder = new StringBuilder();
      String indent = "";

      for(int i = 0; i < depth; ++i) {
         indent = indent + "  ";
      }

      builder.append(indent);
      builder.append("<");
      builder.append(node.getName());
      if (!StringUtil3.isEmpty(node.getValue())) {
         builder.append(" tag=\"");
         builder.append(node.getValue());
         builder.append("\"");
      }

      Segment segment = node.getNamespace();
      if (segment != null) {
         for(int i = 0; i < segment.getElementCount(); ++i) {
            RepeatingField field = segment.getField(i);
            builder.append(" ");
            builder.append(field.getDisplayName());
            builder.append("=\"");
            XmlSyntax.appendEscaped(field.currentValue(), builder);
            builder.append("\"");
         }
      }

      XPathNode child = node.getFirstChild();
      if (child == null) {
         builder.append("/>\r\n");
      } else {
         builder.append(">\r\n");

         while(child != null) {
            builder.append(this.renderNode(child, depth + 1));
            child = child.getNextSibling();
         }

         builder.append(indent);
         builder.append("</");
         builder.append(node.getName());
         builder.append(">\r\n");
      }

      return builder.toString();
   }

   @Override
   public void handleOpen(Segment segment) {
      this.currentSegment = segment;
      // Marking the interchange open also unlocks the delimiter setters.
      this.openFlags |= 1;
      if (this.isBuilding()) {
         this.buildNode = this.nodeFactory.createNode(3, segment);
         // The root is created lazily on the first interchange, so every interchange in a document
         // is inserted under the same root.
         if (this.domRoot == null) {
            this.domRoot = this.nodeFactory.createRootNode(6);
         }

         this.domRoot.insertAt(this.buildNode, this.getCloseLevel());
      }

      String controlNumber = "";
      EdiSyntax syntax = this.getParser();

      // Any exception from the control-number lookup is reported as error 10 at the position just
      // past the last element, and the event still fires with an empty control number.
      try {
         controlNumber = syntax.getCatalogName(segment);
      } catch (Exception e) {
         this.onError(10, "IX Control Number is missing.", segment.getElementCount(), segment.getSegmentName(), "000", "8", "1", segment.getElementCount() + 1, segment.getElementLine(segment.getElementCount() + 1), segment.getElementColumn(segment.getElementCount() + 1));
      }

      this.reportSegment(segment.getSegmentName(), controlNumber, this.tokenizer.getSegmentText());
   }

   @Override
   public void handleClose(Segment segment) {
      this.currentSegment = segment;
      // -2 clears only bit 1, leaving the group and transaction bits as they were.
      this.openFlags &= -2;
      if (this.isBuilding()) {
         // Rewinding to the interchange node and then taking its parent leaves buildNode at the
         // root.
         this.rewindToInterchange();
         this.buildNode = this.buildNode.getParent();
      }

      String controlNumber = "";
      EdiSyntax syntax = this.getParser();

      try {
         controlNumber = syntax.getCellDisplay(segment);
      } catch (SqlException e) {
         this.onError(10, "IX End Control Number is missing.", segment.getElementCount(), segment.getSegmentName(), "000", "8", "1", segment.getElementCount() + 1, segment.getElementLine(segment.getElementCount() + 1), segment.getElementColumn(segment.getElementCount() + 1));
      }

      this.reportElementValue(segment.getSegmentName(), controlNumber, this.tokenizer.getSegmentText());
   }

   @Override
   public void handleRead(Segment segment) {
      this.currentSegment = segment;
      this.openFlags |= 2;
      if (this.isBuilding()) {
         XPathNode node = this.nodeFactory.createNode(4, segment);
         // The group node goes under the current build node at getOpenLevel and becomes the new
         // insertion point.
         this.buildNode.insertAt(node, this.getOpenLevel());
         this.buildNode = node;
      }

      String controlNumber = "";
      EdiSyntax syntax = this.getParser();

      try {
         controlNumber = syntax.getSchemaName(segment);
      } catch (SqlException e) {
         // Only error 1011 is downgraded to a reported error; any other SqlException ends the
         // parse.
         if (e.getErrorCode() != 1011) {
            throw e;
         }

         this.onError(10, SqlException.getMessageText(e), segment.getElementCount(), segment.getSegmentName(), "024", "8", "1", segment.getElementCount() + 1, segment.getElementLine(segment.getElementCount() + 1), segment.getElementColumn(segment.getElementCount() + 1));
      }

      this.reportGroup(segment.getSegmentName(), controlNumber, this.tokenizer.getSegmentText());
   }

   @Override
   public void handleWrite(Segment segment) {
      this.currentSegment = segment;
      // -3 clears only bit 2.
      this.openFlags &= -3;
      if (this.isBuilding()) {
         this.rewindToGroup();
         this.buildNode = this.buildNode.getParent();
      }

      String controlNumber = "";
      EdiSyntax syntax = this.getParser();

      try {
         controlNumber = syntax.getCellDisplay(segment);
      } catch (SqlException e) {
         this.onError(10, "GS End Control Number is missing.", segment.getElementCount(), segment.getSegmentName(), "000", "8", "1", segment.getElementCount() + 1, segment.getElementLine(segment.getElementCount() + 1), segment.getElementColumn(segment.getElementCount() + 1));
      }

      // The count comes from parseControlNumber, that is, the closing segment's first field.
      this.reportComposite(segment.getSegmentName(), controlNumber, this.parseControlNumber(segment), this.tokenizer.getSegmentText());
   }

   @Override
   public void handleSeek(Segment segment) {
      this.currentSegment = segment;
      // Sets bit 4, which validateComplete checks first.
      this.openFlags |= 4;
      if (this.isBuilding()) {
         XPathNode node = this.nodeFactory.createNode(5, segment);
         this.buildNode.insertAt(node, this.getOpenLevel());
         this.buildNode = node;
      }

      EdiSyntax syntax = this.getParser();
      // This lookup has no try: a failure to read the control number or set code propagates out of
      // the callback.
      String controlNumber = syntax.getColumnName(segment);
      String setCode = syntax.getCellText(segment);
      this.reportTransaction(segment.getSegmentName(), controlNumber, setCode, this.tokenizer.getSegmentText());
   }

   @Override
   public void handleFlush(Segment segment) {
      this.currentSegment = segment;
      // -5 clears only bit 4.
      this.openFlags &= -5;
      if (this.isBuilding()) {
         this.rewindToTransaction();
         this.buildNode = this.buildNode.getParent();
      }

      String controlNumber = "";
      EdiSyntax syntax = this.getParser();

      try {
         controlNumber = syntax.getCellDisplay(segment);
      } catch (SqlException e) {
         this.onError(10, "TX End Control Number is missing.", segment.getElementCount(), segment.getSegmentName(), "000", "8", "1", segment.getElementCount() + 1, segment.getElementLine(segment.getElementCount() + 1), segment.getElementColumn(segment.getElementCount() + 1));
      }

      this.reportElement(segment.getSegmentName(), controlNumber, this.parseControlNumber(segment), this.tokenizer.getSegmentText());
   }

   @Override
   public void setHost(String name) {
      if (this.isBuilding()) {
         // Opens a loop level named by the callback; each setHost must be balanced by a finish,
         // which moves buildNode back up one level.
         XPathNode node = this.nodeFactory.createLoopNode(2, name);
         this.buildNode.appendLast(node);
         this.buildNode = node;
      }

      this.reportSegmentName(name);
   }

   @Override
   public void finish() {
      if (this.isBuilding()) {
         this.buildNode = this.buildNode.getParent();
      }

      this.reportSegmentEnd();
   }

   @Override
   public void handleError(Segment segment) {
      this.currentSegment = segment;
      if (this.isBuilding()) {
         // Added as a leaf, so buildNode does not move.
         XPathNode node = this.nodeFactory.createNode(1, segment);
         this.buildNode.appendLast(node);
      }

      this.reportSubElement(segment.getSegmentName(), segment.getDisplayName(), segment.getText(), this.tokenizer.getSegmentText());
   }

   @Override
   public void setPassword(String v) {
   }

   @Override
   public void handleComplete(Segment segment) {
   }

   @Override
   public void handleResult(EdiSyntax syntax, String transactionSet) {
      EdiTransactionDef schema = this.findSchema(transactionSet);
      // A missing schema first triggers an info event to the listener and then a second lookup; if
      // it is still missing, error 1005 is reported and the tokenizer receives null.
      if (schema == null) {
         this.reportInfo(transactionSet, this.getSummary());
         schema = this.findSchema(transactionSet);
      }

      if (schema == null) {
         this.onError(1005, "Could not find schema for transaction set " + transactionSet);
      }

      this.tokenizer.setSchema(schema);
   }

   @Override
   public void onError(int code, String message) {
      // This method and the report methods below all do nothing when no listener was supplied.
      if (this.listener != null) {
         this.listener.reportError(code, message);
      }

   }

   public void reportInfo(String name, String value) {
      if (this.listener != null) {
         this.listener.reportInfo(name, value);
      }

   }

   @Override
   public void emitError(int code, String message, int position, String tag, String errorCode, String category, String count, int element, int component, int repetition) {
      if (this.listener != null) {
         // The component and repetition arguments are not forwarded.
         this.listener.reportSyntaxError(code, message, position, tag, errorCode, category, count, element);
      }

   }

   public void reportSegment(String tag, String controlNumber, String data) {
      if (this.listener != null) {
         this.listener.reportSegment(tag, controlNumber, data);
      }

   }

   public void reportGroup(String tag, String controlNumber, String data) {
      if (this.listener != null) {
         this.listener.reportGroup(tag, controlNumber, data);
      }

   }

   public void reportTransaction(String tag, String controlNumber, String setCode, String data) {
      if (this.listener != null) {
         this.listener.reportTransaction(tag, controlNumber, setCode, data);
      }

   }

   public void reportSegmentName(String name) {
      if (this.listener != null) {
         this.listener.reportSegmentName(name);
      }

   }

   public void reportSegmentEnd() {
      if (this.listener != null) {
         this.listener.reportSegmentEnd();
      }

   }

   public void reportElement(String tag, String controlNumber, int count, String data) {
      if (this.listener != null) {
         this.listener.reportElement(tag, controlNumber, count, data);
      }

   }

   public void reportComposite(String tag, String controlNumber, int count, String data) {
      if (this.listener != null) {
         this.listener.reportComposite(tag, controlNumber, count, data);
      }

   }

   public void reportElementValue(String tag, String controlNumber, String data) {
      if (this.listener != null) {
         this.listener.reportElementValue(tag, controlNumber, data);
      }

   }

   public void reportSubElement(String tag, String name, String value, String data) {
      if (this.listener != null) {
         this.listener.reportSubElement(tag, name, value, data);
      }

   }

   static {
      // Single shared instance returned by getElements whenever there are no elements.
      emptyVector = new Vector();
   }
}
