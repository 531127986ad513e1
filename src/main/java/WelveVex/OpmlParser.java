package WelveVex;

import java.util.Vector;

/**
 * Reads OPML.
 *
 * <PRE>
 * OpmlParser parser(Object handler, Object module); // creates a parser instance
 *          parser.parse(String sFileName);    // parses the OPML file. Throws an ApiException on error.
 *          parser.dispose(boolean);           // releases the parser
 *      </PRE>
 */
public class OpmlParser
    extends BaseControl
{

  /**
   * the API protocol event interface object
   */
  private OpmlEventHandler handler = null;
  private XmlPathReader reader = null;

  /**
   * Creates a new instance of the parser
   *
   * @param handlerObject the object receiving the parsed entries
   * @param module the module
   */
  public OpmlParser(Object handlerObject, Object module)
  {
    super(module);
    // A handler of any other type is ignored, and the head and outline events are then dropped.
    if(handlerObject instanceof OpmlEventHandler)
      this.handler = (OpmlEventHandler) handlerObject;
    reader = new XmlPathReader(null,module);
  }

  /**
   * the destructor method
   *
   * @param isFinalize true if the destructor is called from the GC, false by user
   */
  @Override
  public void dispose(boolean isFinalize)
  {
    if (reader != null)
      reader.release();
    super.dispose(isFinalize);
  }

  /**
   * Reads the OPML file.
   * While the OPML file is parsed, the onOutline() method is called for each outline.
   *
   * @param sFileName the OPML file name
   * @exception ApiException on error
   */
  public void parse(String sFileName) throws ApiException {
    // The reader is reset, with DOM building and content caching on, before the file is parsed.
    // readBody then walks the built DOM.
    readHeader();
    reader.setBuildDom(true);
    reader.parseFile(sFileName);
    readBody();
  }

  public String readText(String attributeName) throws ApiException {
    return reader.getAttributeValue(attributeName);
  }

  /**
   * Only resets the reader; nothing is parsed.
   */
  public void begin() throws ApiException {
    readHeader();
  }

  private void readHeader() throws ApiException {
    reader.resetParse();
    reader.setBuildDom(true);
    reader.setCacheContent(true);
  }

  private void readBody() throws ApiException {
    reader.selectPathStrict("/");
    // A document whose root is not opml fails with code 800.
    if (!isElement("opml")) {
      throw new ApiException(800, "Missing OPML root element.");
    }
    if (reader.hasPath("head")) {
      reader.selectPathStrict("head");
      // Each head child is reported with its prefix as key and its text as value.
      Vector elements = reader.getChildren();
      XmlElement entry;
      for (int i = 0; i < elements.size(); i++) {
        entry = (XmlElement) elements.get(i);
        onHeadEntry(entry.getPrefix(), entry.getText());
      }
      reader.selectPathStrict("..");
    }
    if (reader.hasPath("body")) {
      reader.selectPathStrict("body");
      // Child positions are 1-based. Every "[i]" selection is paired with "..", so the reader is
      // back on the parent before the next index is read.
      for (int i = 1; i <= reader.getChildren().size(); i++) {
        reader.selectPathStrict("[" + i + "]");
        if (isElement("outline")) {
          readOutline(0);
        }
        reader.selectPathStrict("..");
      }
      reader.selectPathStrict("..");
    }
  }

  /**
   * Reports each outline before its children, with nested outlines at level + 1; children that are
   * not outlines are skipped. Unset known attributes are passed as empty strings.
   */
  private void readOutline(int level) throws ApiException {
    StringBuffer attrs = new StringBuffer();
    String text = "", type = "", title = "", url = "";
    String xmlUrl = "", htmlUrl = "", created = "", description = "";
    QualifiedAttribute attr;
    for (int i = 0; i < reader.attributes.size(); i++) {
      attr = (QualifiedAttribute) reader.attributes.elementAt(i);
      if (attr.getLocalName().equals("text")) {
        text = attr.getValue();
      }
      else if (attr.getLocalName().equals("type")) {
        type = attr.getValue();
      }
      else if (attr.getLocalName().equals("title")) {
        title = attr.getValue();
      }
      else if (attr.getLocalName().equals("url")) {
        url = attr.getValue();
      }
      else if (attr.getLocalName().equals("xmlUrl")) {
        xmlUrl = attr.getValue();
      }
      else if (attr.getLocalName().equals("htmlUrl")) {
        htmlUrl = attr.getValue();
      }
      else if (attr.getLocalName().equals("created")) {
        created = attr.getValue();
      }
      else if (attr.getLocalName().equals("description")) {
        description = attr.getValue();
      }
      else {
        // Only the names of unknown attributes are kept, comma-separated, for example
        // "category,isComment".
        if (attrs.length() > 0)
          attrs.append(",");
        attrs.append(attr.getLocalName());
      }
    }
    onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, attrs.toString());
    for (int i = 1; i <= reader.getChildren().size(); i++) {
      reader.selectPathStrict("[" + i + "]");
      if (isElement("outline")) {
        readOutline(level + 1);
      }
      reader.selectPathStrict("..");
    }
  }

  private boolean isElement(String name) throws ApiException {
    return reader.getCurrentText().equals(name);
  }

/**
 * Fires the "head" entries from the OPML file
 *
 * @param key the entry name
 * @param value the entry value
 */
  protected void onHeadEntry(String key, String value) {
  if (handler != null)
      handler.onHeadEntry(key, value);
}

/**
 * Fires when an OUTLINE element is found.
 *
 * @param level the OUTLINE depth
 * @param text the OUTLINE text
 * @param type the OUTLINE type
 * @param title the OUTLINE title
 * @param url the OUTLINE url
 * @param xmlUrl the OUTLINE xml url
 * @param htmlUrl the OUTLINE html url
 * @param created the OUTLINE create date/date
 * @param description the OUTLINE description
 * @param attributes the enumeration of other attributes found in the OUTLINE element
 */
  protected void onOutline(int level, String text, String type, String title,
                           String url, String xmlUrl, String htmlUrl,
                           String created, String description,
                           String attributes) {
  if (handler != null)
      handler.onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, attributes);
}

}
