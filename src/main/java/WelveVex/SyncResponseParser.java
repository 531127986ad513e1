/*
 * Reads a sync document, held as a string and parsed as XML text, into a list of SyncBlock objects
 * through SAX-style callbacks. A small state machine tracks the position in the document. A sync
 * element opens a block, before and after open or reuse a SyncStatementBuilder, the next element
 * names the table, and each child of that element becomes a SyncParameter with its text and type
 * attribute. The first problem is stored in error, every later start or end callback is then
 * skipped, and fetchSyncBlocks throws the error after parsing ends.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class SyncResponseParser
  implements ParserListener
{
  private static final int STATE_IDLE = 0;
  private static final int STATE_BEFORE = 1;
  private static final int STATE_AFTER = 2;
  private static final int STATE_FIELD = 3;
  private static final int STATE_SYNC = 4;
  private static final String UPSERT_ATTR = "isupsert";
  /**
   * Holds one of the STATE values: 0 outside any sync, 4 directly inside sync, 1 or 2 inside
   * before or after, and 3 once the table element has opened.
   */
  private int state;
  private XmlParser2 attributes;
  private Exception error;
  private String url = null;
  private String currentElement = "";
  /**
   * Gathers text only in state 3. It is cleared at every end tag, so it holds the text seen since
   * the previous end tag.
   */
  private StringBuilder textBuffer;
  private String currentType = "";
  private List<SyncBlock> syncBlocks;
  /**
   * The before or after column list of the current builder; it is null until a table element is
   * reached and is reset to null when the sync ends.
   */
  private List<SyncParameter> currentRows;
  private SyncBlock currentSync = null;

  public SyncResponseParser(String url)
  {
    this.syncBlocks = new ArrayList();

    // The parser reports its events to this object, and the attributes of the current start tag
    // are read back from the parser.
    this.attributes = new XmlParser2(this, new Object());
    this.attributes.reset();
    this.attributes.config("CacheContent=false");

    this.state = 0;
    this.url = url;
    this.textBuffer = new StringBuilder();
  }

  public SyncBlock[] fetchSyncBlocks()
    throws Exception
  {
    // The stored string is passed to parseString, so it is read as document text.
    this.attributes.parseString(this.url);

    if (this.error != null) {
      throw this.error;
    }
    // Blocks come back in the order their sync elements appeared.
    return this.syncBlocks.toArray(new SyncBlock[0]);
  }

  @Override
  public void onCharacters(String data)
  {
    if (this.state == 3)
    {
      if (this.textBuffer == null) {
        this.textBuffer = new StringBuilder();
      }
      this.textBuffer.append(StringUtils2.normalize(data));
    }
  }

  @Override
  public void onComment(String data)
  {
  }

  @Override
  public void onEndElement(String ns, String elementName, String fullName, boolean isBlockItem)
  {
    if (this.error != null) {
      return;
    }
    String element = localName(elementName);
    // The end of a field element records its name, its collected text (empty when none arrived)
    // and its type attribute.
    if ((this.state == 3) && (element.equalsIgnoreCase(this.currentElement)))
    {
      if (this.currentRows != null)
        this.currentRows.add(new SyncParameter(this.currentElement, this.textBuffer == null ? "" : this.textBuffer.toString(), this.currentType));
    }
    else if (element.equalsIgnoreCase("after"))
    {
      if (this.currentSync != null) {
        // Clearing current ends a before/after pair, so the next after starts a new builder
        // instead of reusing this one.
        this.currentSync.current = null;
      }
      this.state = 2;
    }
    else if (element.equalsIgnoreCase("before"))
    {
      // Closing before returns to state 1 with the builder kept, so a following after fills the
      // same builder.
      this.state = 1;
    }
    else if (element.equalsIgnoreCase("sync"))
    {
      this.currentSync = null;
      this.currentRows = null;
      this.state = 0;
    }
    this.textBuffer = null;
  }

  @Override
  public void onEndPrefixMapping(String data)
  {
  }

  @Override
  public void onError(int ch, String data)
  {
  }

  @Override
  public void onEvalEntity(String data, String[] pis)
  {
  }

  @Override
  public void onIgnorableWhitespace(String data)
  {
  }

  @Override
  public void onMeta(String data)
  {
  }

  @Override
  public void onProcessingInstruction(String data)
  {
  }

  @Override
  public void onSpecialSection(String data, String extra)
  {
  }

  @Override
  public void onStartElement(String ns, String elementName, String fullName, boolean isBlockItem)
  {
    if (this.error != null) {
      return;
    }
    String element = localName(elementName);
    if (element.equalsIgnoreCase("after"))
    {
      // An after that directly follows a before reuses that builder, while a lone after gets a new
      // one.
      if (this.currentSync.current == null) {
        this.currentSync.current = this.currentSync.add();
      }
      this.state = 2;

      if (!this.currentSync.current.descending) {
        for (int idx = 0; idx < this.attributes.getAttributeCount(); idx++)
          try {
            // An isupsert attribute that normalizes to true marks the builder as descending.
            // Exceptions while reading attributes are ignored.
            if ((StringUtils2.equalsIgnoreCase(unescapeValue(this.attributes.getAttributeName(idx)), "isupsert")) && (StringUtils2.toBoolean(StringUtils2.normalize(this.attributes.getAttributeValue(idx)), false)))
            {
              this.currentSync.current.descending = true;
              return;
            }
          }
          catch (Exception e)
          {
          }
      }
    }
    else
    {
      boolean firstRow;
      if (element.equalsIgnoreCase("before"))
      {
        // Each before always starts a new builder in the current block.
        this.currentSync.current = this.currentSync.add();
        this.state = 1;
      }
      else if (element.equalsIgnoreCase("sync"))
      {
        this.currentSync = new SyncBlock();
        this.syncBlocks.add(this.currentSync);
        this.state = 4;
      }
      else if ((this.state == 2) || (this.state == 1))
      {
        if (this.currentSync.current == null) {
          // A table element reached with no current builder records an error, which stops further
          // handling.
          this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + this.attributes.lineCount + "," + this.attributes.getCharCount() + ").");

          return;
        }

        firstRow = false;
        SyncStatementBuilder currentRow = this.currentSync.current;
        String currentTableName = currentRow.table;

        if ("table".equals(element))
        {
          // The qualified form needs exactly three attributes named catalog, schema and name, in
          // that order, for example table catalog="c" schema="s" name="t".
          if (this.attributes.getAttributeCount() == 3)
          {
            if (("catalog".equals(unescapeValue(this.attributes.getAttributeName(0)))) && ("schema".equals(unescapeValue(this.attributes.getAttributeName(1)))) && ("name".equals(unescapeValue(this.attributes.getAttributeName(2)))))
            {
              firstRow = true;
            }
          }

        }

        if (firstRow)
        {
          currentRow.catalog = StringUtils2.normalize(this.attributes.getAttributeValue(0));
          currentRow.schema = StringUtils2.normalize(this.attributes.getAttributeValue(1));
          currentRow.table = StringUtils2.normalize(this.attributes.getAttributeValue(2));
          currentRow.qualified = true;
        }
        else {
          // The first plain element name sets the table, and later ones in the same builder must
          // match it, ignoring case.
          if (currentTableName.length() == 0)
            currentRow.table = element;
          else if (!currentTableName.equalsIgnoreCase(element)) {
            this.error = new Exception("The table name does not match. Expected: [" + currentTableName + "]. Error Position: (" + this.attributes.lineCount + "," + this.attributes.getCharCount() + ").");
          }

        }

        this.currentRows = (this.state == 2 ? currentRow.afterColumns : currentRow.beforeColumns);

        if (!firstRow) {
          // In the plain form, each attribute of the table element becomes a column with an empty
          // type.
          for (int idx = 0; idx < this.attributes.getAttributeCount(); idx++)
            this.currentRows.add(new SyncParameter(unescapeValue(this.attributes.getAttributeName(idx)), StringUtils2.normalize(this.attributes.getAttributeValue(idx)), ""));
        }
        this.state = 3;
      }
      else if (this.state == 3)
      {
        this.currentElement = element;

        this.currentType = this.attributes.findAttributeValue("type");
      }
      else if (this.state != 0)
      {
        // Directly inside sync, only before and after are allowed, while unknown elements in state
        // 0 are ignored.
        this.error = new Exception("Unexpected element encountered: [" + elementName + "]");
      }
    }
  }

  @Override
  public void onStartPrefixMapping(String data, String extra)
  {
  }

  // Strips a namespace prefix ("ns:name" -> "name").
  private static String localName(String name)
  {
    String local = name;
    int colon;
    if ((colon = local.indexOf(58)) > -1) {
      local = name.substring(colon + 1);
    }
    return local;
  }

  private static String unescapeName(String name)
  {
    return name;
  }

  private static String unescapeValue(String name)
  {
    return name;
  }
}
