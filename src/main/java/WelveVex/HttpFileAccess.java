package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads files served over http or https, as the file service reads local ones.
 */
class HttpFileAccess
{
  /**
   * Opens the resource at the URL for reading; the options and the text flag are not used, since
   * the bytes are read as they come.
   */
  public InputStream openInputStream(String url, String options, boolean ascii)
      throws IOException {
    URLConnection connection = new URL(url).openConnection();
    return connection.getInputStream();
  }
}
