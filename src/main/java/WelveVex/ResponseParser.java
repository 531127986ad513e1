package WelveVex;

import java.util.Hashtable;

/**
 * Turns an XML response into items of the record store: the elements under the path given to
 * addPath make the columns of one item each, as XmlStream emits them.
 */
public class ResponseParser extends XmlStream {

  public ResponseParser(RecordStore context) throws DatabaseException {
    super(context);
  }

  /**
   * Whether text made of whitespace only is kept as a value.
   */
  public void setIncludeEmpty(boolean include) {
    setPreserveWhitespace(include);
  }

  /**
   * The columns mapped by their paths (none when the map is empty) and the path of the element
   * that makes one item.
   */
  public void addPath(Hashtable map, String path, boolean useXPath) throws DatabaseException {
    buildPathMap(map, useXPath);
    startPath(path);
  }

  public void parse(String xml) throws DatabaseException {
    writeXml(xml);
  }

  /**
   * Emits the item still open and resets the parser.
   */
  public void finish() throws DatabaseException {
    flushItem();
    finishParsing();
  }
}
