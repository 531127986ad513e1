package WelveVex;

public class FileNameFunction extends AttributeFormatter2 implements ConfigResolver {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " +
      StringUtil2.nameOf(this) +
      "()]' " +
      "desc='Returns the file name from the path represented by the attribute value.'>" +
      "<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />" +
      "<output desc='The file name, with its extension.'/>" +
      "</rsb:info>";
  }

  @Override
  public String formatSingle(String attributeValue, String[] formatInfo) throws DatabaseException {
    // Null or empty input yields an empty string rather than an error.
    if (StringUtil2.isNullOrEmpty(attributeValue)) {
      return "";
    }
    // The name is what follows the last separator, either slash; a path without one is a name.
    int separator = Math.max(attributeValue.lastIndexOf("\\"), attributeValue.lastIndexOf("/"));
    return attributeValue.substring(separator + 1);
  }
}
