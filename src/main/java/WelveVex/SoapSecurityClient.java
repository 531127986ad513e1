package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SOAP message security client of the attachment profiles.
 */
class SoapSecurityClient {

    /**
     * Reads the body of a decrypted attachment, which follows its headers in the stream, into the
     * part's work buffer.
     */
    static void readMimePart(MimePart part, InputStream in, TextBuffer errors) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            part.writeBodyBytes(buffer, 0, n);
        }
    }
}
