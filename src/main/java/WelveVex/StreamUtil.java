/*
 * Three static helpers with no shared state: splitting a dotted string into a list, copying an
 * input stream into a TextBuffer, and building a CertificateKey from a certificate.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility
 * 
 *
 */
class StreamUtil
{

    public static void forEachToken(String source, StringList consumer)
    {
        LineReader tokenizer = new LineReader();
        tokenizer.setText(source, ".");
        // Empty pieces between consecutive dots are kept rather than skipped.
        tokenizer.setSkipEmpty(false);
        while (tokenizer.hasNext())
            consumer.add(tokenizer.next());
    }

    
    public static void copyStream(InputStream input, TextBuffer output) throws ApiException
    {
        byte[] buffer = new byte[128 * 1024];
        int byteCopied = 0;

        try
        {
            // Reads up to 128K at a time until read returns no bytes; the input stream is left
            // open for the caller.
            while ((byteCopied = input.read(buffer)) > 0)
                output.add(buffer, byteCopied);
        }
        catch (IOException e)
        {
            throw new ApiException(113, "An I/O exception has occurred: " + ApiException.getMessageText(e));
        }
    }
    
	public static CertificateKey createFromBuffer(CertificateHolder x509) {
		CertificateKey key = new CertificateKey();
		key.setKey( EcdsaCryptoProcessor.getKeyFromCertificate(x509), true);
		return key;
	}    
    

}
