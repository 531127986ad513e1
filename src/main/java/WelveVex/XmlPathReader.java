package WelveVex;

/**
 * The XML parser under its earlier name; see XmlParser.
 */
public class XmlPathReader extends XmlParser
{
  public XmlPathReader(Object eventHandler, Object extras)
  {
    super(eventHandler, extras);
  }
}
