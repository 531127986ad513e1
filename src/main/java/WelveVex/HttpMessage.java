package WelveVex;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request a servlet received: its header lines (also as a map from name to values) and
 * its body (the transferred data), with bare CR and LF line breaks made CRLF when asked.
 */
public class HttpMessage
{
  private MultiValueMap headerMap = new MultiValueMap();
  private Vector transferredHeaders = new Vector();
  private byte[] transferredData = new byte[0];
  private boolean requestRead = false;

  public HttpMessage()
  {
  }

  /**
   * Reads the headers and the whole body of the request.
   */
  public void readRequest(HttpServletRequest request, boolean normalizeCrlf)
    throws SqlException
  {
    RequestReader reader = new RequestReader(request);
    Vector headers = new Vector();
    MimeHeaders.parseHeaderLines(headers, reader.getHeaders());
    setTransferredHeaders(headers);
    byte[] body = reader.getBody();
    setTransferredData(normalizeCrlf ? toCrlf(body) : body);
    requestRead = true;
  }

  public boolean isRequestRead()
  {
    return requestRead;
  }

  /** The headers of the request; names are matched without regard to case. */
  public MultiValueMap getHeaderMap()
  {
    return headerMap;
  }

  /** The body of the request. */
  public byte[] getBody()
  {
    return transferredData;
  }

  public byte[] getTransferredData()
  {
    return transferredData;
  }

  public void setTransferredData(byte[] data)
  {
    transferredData = data == null ? new byte[0] : data;
  }

  /** The header lines, as NamedText entries. */
  public Vector getTransferredHeaders()
  {
    return transferredHeaders;
  }

  public void setTransferredHeaders(Vector headers)
  {
    transferredHeaders = headers == null ? new Vector() : headers;
    headerMap.clearAll();
    for (int i = 0; i < transferredHeaders.size(); i++)
    {
      NamedText header = (NamedText) transferredHeaders.elementAt(i);
      headerMap.addValue(header.getName(), header.getText());
    }
  }

  // every line break (CRLF, a lone CR or a lone LF) becomes CRLF
  private static byte[] toCrlf(byte[] data)
  {
    ByteBuilder3 out = new ByteBuilder3();
    for (int i = 0; i < data.length; i++)
    {
      if (data[i] == '\r')
      {
        if (i + 1 < data.length && data[i + 1] == '\n')
        {
          i++;
        }
        out.appendBytes(CRLF);
      }
      else if (data[i] == '\n')
      {
        out.appendBytes(CRLF);
      }
      else
      {
        out.appendRange(data, i, 1);
      }
    }
    return out.toByteArray();
  }

  private static final byte[] CRLF = { 13, 10 };
}
