/*
 * Feeds an enveloped CMS message, raw or Base-64 armored, into an incremental parser and reports
 * each recipient once the recipient list has been parsed. decrypt reads the input in 4096-byte
 * chunks, decides whether to Base-64 decode, and passes the bytes to bufferChunk. bufferChunk
 * keeps the bytes the parser leaves unconsumed in pending between calls. After each chunk decrypt
 * inspects the parser's content tree; once the recipient infos are done, processRecipients sends
 * each recipient's issuer text, serial number, certificate text and the content algorithm to the
 * event sink. Reading stops there, so the input after the recipients is never read.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

// Cryptographic message syntax envelope reader
class EnvelopedMessageReader
{
    private EventSink8 source = null;

    private CmsParser decryptor = null;
    /**
     * Bytes from earlier chunks that the parser has not yet consumed; they are placed ahead of the
     * next chunk.
     */
    private byte[] pending = new byte[0];

    /**
     * Maps attribute OIDs to the short labels used in issuer strings; OIDs not in the table are
     * printed as they are.
     */
    protected Hashtable oidNames = new Hashtable();

    // Used for detection of Base-64 encoded binary content.
    private ArmorDetector buffer = new ArmorDetector();

    /**
     * When set, the raw algorithm OID is reported instead of the normalized name.
     */
    private boolean lenient = false;

    EnvelopedMessageReader(EventSink8 source)
    {
        super();
        this.source = source;
        this.decryptor = new CmsParser();

        PlatformUtils.mapPut(oidNames, "1.2.840.113549.1.9.1", "E");
        PlatformUtils.mapPut(oidNames, "2.5.4.3", "CN");
        PlatformUtils.mapPut(oidNames, "2.5.4.6", "C");
        PlatformUtils.mapPut(oidNames, "2.5.4.7", "L");
        PlatformUtils.mapPut(oidNames, "2.5.4.8", "S");
        PlatformUtils.mapPut(oidNames, "2.5.4.9", "STREET");
        PlatformUtils.mapPut(oidNames, "2.5.4.10", "O");
        PlatformUtils.mapPut(oidNames, "2.5.4.11", "OU");
        PlatformUtils.mapPut(oidNames, "2.5.4.12", "T");
        PlatformUtils.mapPut(oidNames, "2.5.4.17", "PostalCode");
    }

    public void setLenient(boolean value)
    {
        this.lenient = value;
    }

    // Reads an enveloped-data object from the stream and reports its
    // recipients once the recipient infos are complete.
    public void decrypt(String path, InputStream content)
    {
        Base64Decoder decoder = null;
        byte[] r = new byte[4096];
        byte[] b;
        int l, o = 0;
        boolean first = true;

        try
        {
            // The loop ends at end of stream or on a zero-length read; if the recipients never
            // complete, decrypt returns without reporting anything.
            while( 0 < (l = content.read(r)) )
            {
                b = r;
                o = 0;
                // Detects armor-encoded (Base-64) content and switches to
                // decoding it.
                if( this.buffer.feed(b, 0, l) )
                {
                    // When the detector reports armor, its own buffer, offset and length replace
                    // the raw chunk for this pass.
                    b = this.buffer.getBuffer();
                    o = this.buffer.getOffset();
                    l = this.buffer.getLength();

                    // A PEM detection selects Base-64 decoding and clears first, so the textual
                    // sniffing below is skipped.
                    if( decoder == null && this.buffer.isPem() )
                    {
                        first = false;
                        decoder = new Base64Decoder();
                    }
                }

                // Only the first pass sniffs the bytes: if they look textual, the whole stream is
                // treated as Base-64, and later passes change this only through the PEM check
                // above.
                if( first )
                {
                    if( SmimeDecoder.isTextual(b, o, l) )
                        decoder = new Base64Decoder();
                    first = false;
                }

                if( decoder != null )
                {
                    b = decoder.decode(b, o, l);
                    l = b.length;
                    o = 0;
                }

                // The decoded output starts at index 0; otherwise the offset given by the
                // detector applies here.
                this.bufferChunk(b, o, l);

                // This check runs after every chunk, so recipients are reported as soon as their
                // list is complete, even while the encrypted content is still unread.
                if( this.decryptor.content.child instanceof
                    CmsEnvelopedData )
                {
                    CmsEnvelopedData pkcs7 = (CmsEnvelopedData)
                        this.decryptor.content.child;

                    if( pkcs7.recipientInfos.done )
                    {
                        this.processRecipients();
                        return;
                    }
                }
            }
        }
        catch( IOException ex )
        {
            throw new ApiException(ex);
        }
    }

    private void processRecipients()
    {
        try
        {
            CmsEnvelopedData envelopedData =
                (CmsEnvelopedData) this.decryptor.content.child;

            // Only one encrypted content type OID is accepted; any other raises an error with code
            // D, which the catch below rewraps.
            if( !envelopedData.encryptedContentInfo.contentType.oid.equals(
                    "1.2.840.113549.1.7.1") )
                throw new ApiException(OffsetConstants.CODE_D,
                    "Unrecognized encrypted content type.");

            // An empty recipient list is treated as an error rather than reported as nothing.
            if( envelopedData.recipientInfos.childCount() == 0 )
                throw new ApiException(OffsetConstants.CODE_C,
                    "No RecipientInfos specified!");

            for( int i = 0; i < envelopedData.recipientInfos.childCount(); i++ )
            {
                // Every recipient is cast to the key-transport decoder, so any other kind fails
                // the cast and ends in the SessionException below.
                KeyTransRecipientDecoder entry =
                    (KeyTransRecipientDecoder)envelopedData.recipientInfos.childAt(i);

                byte[] certificate = entry.mapCodec.data;
                // The serial number bytes are converted with bytesToBase8Text and upper-cased; the
                // certificate bytes get the same treatment when they are reported.
                String serialNumber = StringUtil.bytesToBase8Text(
                    entry.listCodec.vbuffer.data).toUpperCase();

                Vector RDNs = entry.listCodec.kbuffer.buffer.children;

                String issuer = "";
                for( int j = 0; j < RDNs.size(); j++ )
                {
                    Vector pairs = ((RdnSequence3)RDNs.get(j)).children;

                    for( int k = 0; k < pairs.size(); k++ )
                    {
                        SequenceEncoder s = (SequenceEncoder)pairs.get(k);

                        String oid = s.header.oid;
                        String value = "";

                        // Values with tag 30 are read as UTF-16BE, values with tag 12 with NULs
                        // trimmed, and all others with the default byte conversion.
                        if( s.body.tag == 30 )
                            value = StringUtil.toStringCharset(
                                s.body.data, "UTF-16BE");
                        else if( s.body.tag == 12 )
                            value = StringUtil.bytesToStringTrimNul(s.body.data);
                        else
                            value = StringUtil.bytesToString(s.body.data);

                        if( PlatformUtils.mapGet(this.oidNames, oid) != null )
                            oid = (String) PlatformUtils.mapGet(this.oidNames, oid);

                        // Each pair is prepended, so the issuer lists attributes last to first,
                        // separated by CRLF: pairs C=US then CN=Root give CN=Root, CRLF, C=US.
                        issuer = oid + "=" + value +
                            (issuer.length() > 0 ? "\r\n" + issuer : issuer);
                    }
                }

                String algorithm =
                    envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.oidReader.oid;

                if( !this.lenient )
                {
                    BerDecoder params =
                        envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.params;

                    // If we have RC2 parameters, their key size is passed on.
                    int size = 0;
                    // The key size comes only from complete RC2 parameters; otherwise 0 is passed
                    // to normalizeAlgorithm.
                    if( params.isComplete() && params instanceof RC2Params )
                        size = ((RC2Params)params).getKeySize();
                    algorithm = SmimeDecoder.normalizeAlgorithm(
                        envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.oidReader.oid, size);
                }

                this.source.onRecord(
                    issuer, serialNumber, StringUtil.bytesToBase8Text(
                        certificate).toUpperCase(), algorithm);
            }
        }
        catch( Exception ex )
        {
            // Every failure, including the ApiExceptions thrown above, is rewrapped as a
            // SessionException with code C; the original code survives only in the message text.
            String message = "Unable to decrypt message: get recipient info";
            message += " - " + ApiException.getMessageText(ex);
            if( ex instanceof ApiException )
                message += " (Code " + ((ApiException)ex).getErrorCode() + ")";

            throw new SessionException(OffsetConstants.CODE_C, message);
        }
    }

    // Adds the specified chunk to the current buffer and deserializes any
    // complete objects contained within the buffer.
    private int bufferChunk(byte[] b, int offset, int length)
    {
        // Example: with 10 pending bytes and a 4096-byte chunk, temp holds 4106 bytes; if parse
        // consumes 4000, the last 106 become the new pending.
        byte[] temp = new byte[this.pending.length + length];

        System.arraycopy(this.pending, 0, temp, 0, this.pending.length);
        System.arraycopy(b, offset, temp, this.pending.length, length);

        // Decode the temporary buffer and store the remaining data in the
        // pending field.
        int used = this.decryptor.parse(temp, 0);
        this.pending = new byte[temp.length - used];
        System.arraycopy(temp, used, this.pending, 0, temp.length - used);

        return used;
    }
}
