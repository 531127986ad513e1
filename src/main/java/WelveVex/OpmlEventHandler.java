package WelveVex;

/**
 * Receives what OpmlParser reads from an OPML document: each entry of the head, then each OUTLINE
 * element with its depth and attributes.
 */
public interface OpmlEventHandler
{
  void onHeadEntry(String key, String value);

  void onOutline(int level, String text, String type, String title,
                 String url, String xmlUrl, String htmlUrl,
                 String created, String description,
                 String attributes);
}
