package WelveVex;

/**
 * A message built from files (Codecs.toArchive): its header block and its body.
 */
public class ArchiveWriter3
{
  private String header = "";
  private byte[] body = new byte[0];

  public void setHeader(String header)
  {
    this.header = header != null ? header : "";
  }

  public void setBody(byte[] body)
  {
    this.body = body != null ? body : new byte[0];
  }
}
