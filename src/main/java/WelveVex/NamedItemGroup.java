package WelveVex;

/**
 * A named group of files: the files read from one message (Codecs.readArchive) and its name.
 */
public class NamedItemGroup
{
  private FileData[] items = new FileData[0];
  private String name = "";

  public void setItems(FileData[] items)
  {
    this.items = items != null ? items : new FileData[0];
  }

  public void setName(String name)
  {
    this.name = name != null ? name : "";
  }
}
