/*
 * Hashes the text produced by the last processor of a canonicalization pipe and stores the hash,
 * Base64 encoded, as the pipe's output. setAlgorithm must choose SHA1, SHA256 or SHA512 first.
 * Each onMessage for the last processor feeds its UTF-8 bytes into the hash and adds their length
 * to a running byte count, and onState for that processor finishes the hash; messages and states
 * for other processors go to the base pipe. resetState logs the algorithm, the inputs and the
 * result only when a logger exists.
 */
package WelveVex;

class DigestPipe extends CanonicalizationPipe
{
    private TextBuffer algorithmName;
    private TextBuffer digestText;
    private HashEngine digester;
    private long byteCount;
    
    public DigestPipe()
    {
        this.algorithmName = new TextBuffer();
        this.digestText = new TextBuffer();
        this.digester = new HashEngine(null, new Object());
        this.digester.setKeyedOutput(false);
        this.byteCount = 0L;
    }
    
    /**
     * The names map to engine codes 0, 2 and 4; any other name throws SqlException 602 with the
     * name filled into the message.
     */
    public void setAlgorithm(final String algorithm)
    {
        this.algorithmName.setValue(algorithm);
        if (this.algorithmName.matches("SHA1"))
        {
            this.digester.setAlgorithm(0);
        }
        else if (this.algorithmName.matches("SHA256"))
        {
            this.digester.setAlgorithm(2);
        }
        else
        {
            if (!this.algorithmName.matches("SHA512"))
            {
                final TextBuffer sb = new TextBuffer();
                sb.setValue("The hash algorithm '{0}' is not supported.");
                sb.replace("{0}", algorithm);
                throw new SqlException(602, sb.getValue());
            }
            this.digester.setAlgorithm(4);
        }
    }
    
    public void setByteCount(final long byteCount)
    {
        this.byteCount = byteCount;
    }
    
    /**
     * Returns the byte total fed into the hash so far without resetting it; setByteCount sets the
     * starting total.
     */
    public long init()
    {
        return this.byteCount;
    }
    
    @Override
    public void onMessage(final int type, final String message)
    {
        // the last processor's output feeds the digest
        if (type == this.isUnescapedAllowed() - 1)
        {
            this.makeQName(message);
            final byte[] bytes = TextCodec.stringToUtf8Bytes(message);
            // Counts encoded bytes rather than characters, so a message "é" adds 2.
            this.byteCount += bytes.length;
            this.digester.update(bytes, false);
        }
        else
        {
            super.onMessage(type, message);
        }
    }
    
    @Override
    public void onState(final int state)
    {
        if (state == this.isUnescapedAllowed() - 1)
        {
            // An empty final update closes the hash, and only after it does getOutput hold the
            // value that is encoded into the output.
            this.digester.update(new byte[0], true);
            this.output.setValue(TextCodec.bytesToLatin1String(TextCodec.encodeBase64Mime(this.digester.getOutput())));
        }
        else
        {
            super.onState(state);
        }
    }
    
    @Override
    protected void resetState()
    {
        if (this.getLogger() == null)
        {
            return;
        }
        this.log(this.formatText("The digest method of the pipe is {0}.", this.algorithmName.getValue()));
        this.log(this.formatNumber("There are {0} XML processors.", this.processors.size()));
        for (int i = 0; i < this.processors.size(); ++i)
        {
            final NamespaceScope processor = (NamespaceScope) this.processors.get(i);
            this.log(this.formatNumber("Input for processor {0}:", i));
            this.log(processor.getInputText());
            // Each processor's captured input is cleared after logging, as digestText is at the
            // end, so the next run logs only its own text.
            processor.setInputText("");
        }
        this.logDetail("Output for the last processor:");
        this.logDetail(this.digestText.getValue());
        this.log("The digest value of the pipe:");
        this.log(this.output.getValue());
        this.digestText.clear();
    }
    
    private void makeQName(final String message)
    {
        if (this.getLogger() == null)
        {
            return;
        }
        // The hashed text is kept only at logger level 3, for the detail lines written by
        // resetState.
        if (this.getLogger().getLevel() == 3)
        {
            this.digestText.append(message);
        }
    }
}
