/*
 * Decides whether to accept a server certificate by comparing its type, group, host and parsed
 * subject with expected values, and keeps a CRLF-terminated log of header messages. writeEntry
 * first records the latest certificate details, then sets accept[0] only when every non-empty
 * expected value matches.
 */
package WelveVex;

public class CertificateMatcher
  implements ByteSink3
{
  private StringBuffer buffer = new StringBuffer();
  private byte[] data;
  private String expectedGroup = "";
  private String expectedHost = "";
  private String expectedType = "";
  private String expectedSubject = "";
  private String lastGroup = "";
  private String lastHost = "";
  private String lastType = "";
  private String lastName = "";

  public void clearLog() {
    this.buffer = new StringBuffer();
  }

  @Override
  public void writeEntry(byte[] certificate, String type, String group, String host, boolean[] accept)
  {
    this.data = certificate;
    this.lastType = type; this.lastGroup = group; this.lastHost = host;
    // An acceptance already set by an earlier handler is kept as is.
    if (accept[0]) {
      return;
    }

    // With every expected value empty there is nothing to match, so the certificate stays
    // unaccepted.
    if ((this.expectedGroup.length() == 0) && (this.expectedHost.length() == 0) && (this.expectedType.length() == 0) && (this.expectedSubject.length() == 0))
    {
      return;
    }if ((this.expectedType.length() != 0) && (!this.expectedType.equals(type)))
      return;
    if ((this.expectedGroup.length() != 0) && (!this.expectedGroup.equals(group)))
      return;
    if ((this.expectedHost.length() != 0) && (!this.expectedHost.equals(host)))
      return;
    if (this.expectedSubject.length() != 0) {
      // A subject that cannot be parsed counts as a mismatch.
      try {
        CertificateInfo info = new CertificateInfo(certificate);
        if (!this.expectedSubject.equals(info.getSubject()))
          return;
      } catch (ApiException e) {
        return;
      }
    }
    accept[0] = true;
  }

  @Override
  public void writeHeader(String message)
  {
    this.buffer.append(message + "\r\n");
  }
}
