/*
 * Collects the raw text of every EncryptedData and EncryptedKey element in the xmlenc namespace
 * from the parse events handed to emitEvent. Each event's text is appended to a per-element buffer
 * while the matching flag is set. When the element's end tag arrives, the buffer is stored as one
 * string and then cleared. An EncryptedKey nested inside EncryptedData is stored on its own and
 * also stays inside the EncryptedData text. collectNamespaces resets all of this state, runs the
 * pass, and copies the results out to the caller's lists.
 */
package WelveVex;

class EncryptedElementFinder extends NamespaceScope
{

    public EncryptedElementFinder()
    {
        super(null, new Object());
        encryptedDataNodes = new StringList();
        encryptedKeyNodes = new StringList();
        s_encryptedDataBuffer = new TextBuffer();
        s_encryptedKeyBuffer = new TextBuffer();
        inEncryptedData = false;
        inEncryptedKey = false;
    }

    /**
     * Both caller lists are cleared first, so anything they held before is lost. Entries appear in
     * the order their end tags were seen, so a nested key is listed before the data element that
     * holds it.
     */
    public void collectNamespaces(StringList encryptedDataNodesParam, StringList encryptedKeyNodesParam)
    {
        notifyInfo("Finding all <EncryptedData> and <EncryptedKey> elements.");
        s_encryptedDataBuffer.clear();
        s_encryptedKeyBuffer.clear();
        encryptedDataNodes.clear();
        encryptedKeyNodes.clear();
        inEncryptedData = false;
        inEncryptedKey = false;
        encryptedDataNodesParam.clear();
        encryptedKeyNodesParam.clear();
        recordRange(0, 0);
        // The buffers, lists and flags must be reset before this call, because emitEvent appends
        // into them; a flag left over from an earlier run would pull unrelated text into the next
        // element.
        flushPending();
        recordRange(100, 0);
        notifyInfo(formatIndex("Found {0} <EncryptedData> elements.", encryptedDataNodes.size()));
        for(int i = 0; i < encryptedDataNodes.size(); i++)
        {
            encryptedDataNodesParam.add(encryptedDataNodes.get(i));
            notifyInfo(formatIndex("Encrypted Data {0}:", i));
            notifyInfo(encryptedDataNodes.get(i));
        }
        notifyInfo(formatIndex("Found {0} <EncryptedKey> elements.", encryptedKeyNodes.size()));
        for(int i = 0; i < encryptedKeyNodes.size(); i++)
        {
            encryptedKeyNodesParam.add(encryptedKeyNodes.get(i));
            notifyInfo(formatIndex("Encrypted Key {0}:", i));
            notifyInfo(encryptedKeyNodes.get(i));
        }
        notifyInfo("Finished finding all <EncryptedData> and <EncryptedKey> elements.");
    }

    // i: 1 = start tag, 2 = end tag, 0 = other content
    @Override
    protected void emitEvent(int i, String s, String s1, String s2, String s3)
    {
        // Every event advances the counter by its UTF-8 byte length, not its character count:
        // "<a>" adds 3, while a two-byte character counts 2.
        advanceAndRecord((long)TextCodec.stringToUtf8Bytes(s).length, 0);
        if(i == 2)
        {
            // On the EncryptedData end tag the buffer is closed, stored and cleared. The return
            // keeps the general append below from adding the end tag a second time.
            if(matchesNamespace(s2, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#"))
            {
                inEncryptedData = false;
                s_encryptedDataBuffer.append(s);
                encryptedDataNodes.add(s_encryptedDataBuffer.getValue());
                s_encryptedDataBuffer.clear();
                return;
            }
            if(matchesNamespace(s2, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#"))
            {
                inEncryptedKey = false;
                s_encryptedKeyBuffer.append(s);
                encryptedKeyNodes.add(s_encryptedKeyBuffer.getValue());
                s_encryptedKeyBuffer.clear();
                // A key nested in EncryptedData belongs to the data element's text too, so its end
                // tag is copied into the data buffer as well.
                if(inEncryptedData)
                    s_encryptedDataBuffer.append(s);
                return;
            }
        }
        if(i == 1)
        {
            // Start tags are matched on s2 against the xmlenc namespace. Each matching start tag
            // opens its own buffer, and a key start tag inside data goes into both buffers; the
            // return then stops the general append from doubling it.
            boolean flag = matchesNamespace(s2, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#");
            boolean flag1 = matchesNamespace(s2, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#");
            if(flag)
            {
                inEncryptedData = true;
                s_encryptedDataBuffer.append(s);
            }
            if(flag1)
            {
                inEncryptedKey = true;
                s_encryptedKeyBuffer.append(s);
                if(inEncryptedData)
                    s_encryptedDataBuffer.append(s);
            }
            if(flag || flag1)
                return;
        }
        // For events that are not a matching start or end tag, the innermost scope frame's text
        // decides whether the event lies inside a CipherValue.
        NamespaceFrame stackentry = currentScope();
        String s5 = "";
        if(stackentry != null)
            s5 = stackentry.getText();
        boolean flag2 = false;
        // Character content directly inside a CipherValue of EncryptedData, outside any key, is
        // left out of the data buffer. The stored EncryptedData keeps the CipherValue tags but not
        // the cipher text; content inside a key is still copied to both buffers.
        if(inEncryptedData && !inEncryptedKey && i == 0 && matchesNamespace(s5, "CipherValue", "http://www.w3.org/2001/04/xmlenc#"))
            flag2 = true;
        if(inEncryptedData && !flag2)
            s_encryptedDataBuffer.append(s);
        if(inEncryptedKey)
            s_encryptedKeyBuffer.append(s);
    }

    private StringList encryptedDataNodes;
    private StringList encryptedKeyNodes;
    private TextBuffer s_encryptedDataBuffer;
    private TextBuffer s_encryptedKeyBuffer;
    /**
     * The two flags are independent, so while a key nested in data is open both are true and each
     * event is appended to both buffers.
     */
    private boolean inEncryptedData;
    private boolean inEncryptedKey;
}
