/*
 * Wraps a TeaEngine and exposes its settings and operations as plain getters and setters, turning
 * each checked SqlException into an unchecked WrappedDriverException. The integer constants are
 * the algorithm, chain-mode and padding codes, and the *Name accessors map those codes to and from
 * case-insensitive strings. The class also serves as the engine's CipherEventListener and forwards
 * its messages and progress to an optional TransferListener, which can be replaced at any time.
 * Whole byte arrays given to the key, IV and salt setters are cloned before they reach the engine,
 * and the text variants are encoded with the engine's charset.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class CipherConfig implements CipherEventListener
{
    public static final int ALGORITHM_XXTEA = 0;

    public static final int ALGORITHM_XTEA = 1;

    public static final int ALGORITHM_TEA = 2;

    public static final int CHAIN_MODE_CBC = 0;

    public static final int CHAIN_MODE_ECB = 1;

    public static final int CHAIN_MODE_OFB = 2;

    public static final int CHAIN_MODE_CFB = 3;

    public static final int CHAIN_MODE_CTS = 4;

    public static final int CHAIN_MODE_OFB8 = 5;

    /**
     * The chain-mode codes skip 6, so getChainModeName rejects 6 as invalid.
     */
    public static final int CHAIN_MODE_CFB8 = 7;

    public static final int PADDING_PKCS7 = 0;

    public static final int PADDING_ZEROS = 1;

    public static final int PADDING_NONE = 2;

    public static final int PADDING_ANSIX923 = 3;

    public static final int PADDING_ISO10126 = 4;

    /**
     * Created once in the constructor, and every accessor and operation below delegates to it.
     */
    private TeaEngine cipher = null;
    /**
     * May be null, in which case onMessage and onProgress drop their events.
     */
    private TransferListener listener = null;

    public CipherConfig()
    {
        // Chains to the two-argument constructor with no context, so the engine's context becomes
        // this object.
        this ((TransferListener) null);
    }

    public CipherConfig (final TransferListener listen)
    {
        this (listen, (Object) null);
    }

    /**
     * The engine gets this object as its event listener, and gets context2 as its context or this
     * object when context2 is null. Defaults are then applied while the engine's initializing flag
     * is set: XXTEA (0), CBC (0), PKCS7 (0), empty key, IV and salt, empty encoding, hash
     * algorithm and padding text, and disabled.
     */
    public CipherConfig (final TransferListener listen, Object context2)
    {
        this.listener = listen;

        try
        {
            cipher = new TeaEngine (this, context2 != null ? context2 : this);
            cipher.initializing = true;
            cipher.setOption (false);
            cipher.setAlgorithm (0);
            cipher.setChainMode (0);
            cipher.setEncoding ("");
            cipher.setKeyBytes (new byte[0]);
            cipher.setIvBytes (new byte[0]);
            cipher.setSaltBytes (new byte[0]);
            cipher.setHashAlgorithm ("");
            cipher.setPaddingText ("");
            cipher.setEnabled (false);
            cipher.setPadding (0);
            cipher.setFlag (false);

        } catch (SqlException df) {
            // Ignore
        }
        // Cleared outside the try, so the flag is reset whether or not one of the default setters
        // threw.
        cipher.initializing = false;
    }

    /**
     * Takes effect for the next callback, because onMessage and onProgress read the field on each
     * call; null silences them.
     */
    public void setListener (final TransferListener listen)
    {
        this.listener = listen;
    }

    public int getAlgorithm()
    {
        return cipher.getAlgorithm();
    }

    /**
     * Maps the engine's code to its name, for example 1 gives "XTEA". An unknown code raises a
     * SqlException that the catch rethrows as WrappedDriverException.
     */
    public String getAlgorithmName()
    {
        try
        {
            int tmp_value = getAlgorithm();

            switch (tmp_value)
            {
                case (ALGORITHM_XXTEA):
                    return ("XXTEA");
                case (ALGORITHM_XTEA):
                    return ("XTEA");
                case (ALGORITHM_TEA):
                    return ("TEA");
            }

            throw new SqlException ("The Enum value '" + tmp_value + "' is invalid.");

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Any range check on v is left to the engine; its SqlException comes back wrapped.
     */
    public void setAlgorithm (final int v)
    {
        try
        {
            cipher.setAlgorithm (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Case-insensitive, so "xtea" sets code 1. A null or unknown name ends in a
     * WrappedDriverException.
     */
    public void setAlgorithmName (final String  v)
    {
        try
        {
            if (v == null)
            {
                throw new SqlException ("The Enum string value can't be null.");
            }
            if (v.equalsIgnoreCase ("XXTEA"))
            {
                this.setAlgorithm (ALGORITHM_XXTEA);

            } else if (v.equalsIgnoreCase ("XTEA")) {
                this.setAlgorithm (ALGORITHM_XTEA);

            } else if (v.equalsIgnoreCase ("TEA")) {
                this.setAlgorithm (ALGORITHM_TEA);

            } else
            {
                throw new SqlException ("The Enum string value '" + v + "' is invalid.");
            }

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public int getChainMode()
    {
        return cipher.getChainMode();
    }

    /**
     * Codes 5 and 7 are named "8OFB" and "8CFB", with the digit first.
     */
    public String getChainModeName()
    {
        try
        {
            int tmp_value = getChainMode();

            switch (tmp_value)
            {
                case (CHAIN_MODE_CBC):
                    return ("CBC");
                case (CHAIN_MODE_ECB):
                    return ("ECB");
                case (CHAIN_MODE_OFB):
                    return ("OFB");
                case (CHAIN_MODE_CFB):
                    return ("CFB");
                case (CHAIN_MODE_CTS):
                    return ("CTS");
                case (CHAIN_MODE_OFB8):
                    return ("8OFB");
                case (CHAIN_MODE_CFB8):
                    return ("8CFB");
            }

            throw new SqlException ("The Enum value '" + tmp_value + "' is invalid.");

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void setChainMode (final int v)
    {
        try
        {
            cipher.setChainMode (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Accepts the same spellings getChainModeName returns, ignoring case, so a name read back can
     * be set again.
     */
    public void setChainModeName (final String  v)
    {
        try
        {
            if (v == null)
            {
                throw new SqlException ("The Enum string value can't be null.");
            }
            if (v.equalsIgnoreCase ("CBC"))
            {
                this.setChainMode (CHAIN_MODE_CBC);

            } else if (v.equalsIgnoreCase ("ECB")) {
                this.setChainMode (CHAIN_MODE_ECB);

            } else if (v.equalsIgnoreCase ("OFB")) {
                this.setChainMode (CHAIN_MODE_OFB);

            } else if (v.equalsIgnoreCase ("CFB")) {
                this.setChainMode (CHAIN_MODE_CFB);

            } else if (v.equalsIgnoreCase ("CTS")) {
                this.setChainMode (CHAIN_MODE_CTS);

            } else if (v.equalsIgnoreCase ("8OFB")) {
                this.setChainMode (CHAIN_MODE_OFB8);

            } else if (v.equalsIgnoreCase ("8CFB")) {
                this.setChainMode (CHAIN_MODE_CFB8);

            } else
            {
                throw new SqlException ("The Enum string value '" + v + "' is invalid.");
            }

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public String getEncoding()
    {
        return cipher.getEncoding();
    }

    public void setEncoding (final String v)
    {
        try
        {
            cipher.setEncoding (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Returned as the engine gives it; unlike the setter, no clone is made at this level.
     */
    public byte[] getKeyBytes()
    {
        return cipher.getKeyBytes();
    }

    public void setKeyBytes (final byte[] v)
    {
        try
        {
            // The clone keeps later changes to the caller's array out of the engine's key; null is
            // passed on as null.
            cipher.setKeyBytes (v != null ? v.clone() : null);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }
    /**
     * Only len bytes starting at off are used; bounds handling is left to TextCodec.copySlice.
     */
    public void setKeyBytesRange (byte[] v, int off, int len)
    {
        try
        {
            cipher.setKeyBytes (TextCodec.copySlice (v, off, len));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * The text is encoded with cipher.getCharset() at call time, so the stored key bytes do not
     * change if the charset changes later.
     */
    public void setKeyText (final String v)
    {
        try
        {
            cipher.setKeyBytes(TextCodec.getBytesCharset (v, cipher.getCharset()));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public byte[] getIvBytes()
    {
        return cipher.getIvBytes();
    }

    public void setIvBytes (final byte[] v)
    {
        try
        {
            // Cloned for the same reason as the key; null passes through.
            cipher.setIvBytes (v != null ? v.clone() : null);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }
    public void setIvBytesRange (byte[] v, int off, int len)
    {
        try
        {
            cipher.setIvBytes (TextCodec.copySlice (v, off, len));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Encoded with the engine's charset as it is at call time, like setKeyText.
     */
    public void setIvText (final String v)
    {
        try
        {
            cipher.setIvBytes (TextCodec.getBytesCharset (v, cipher.getCharset()));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public byte[] getSaltBytes()
    {
        return cipher.getSaltBytes();
    }

    public void setSaltBytes (final byte[] v)
    {
        try
        {
            // Cloned for the same reason as the key; null passes through.
            cipher.setSaltBytes (v != null ? v.clone() : null);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }
    public void setSaltBytesRange (byte[] v, int off, int len)
    {
        try
        {
            cipher.setSaltBytes (TextCodec.copySlice (v, off, len));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void setSaltText (final String v)
    {
        try
        {
            cipher.setSaltBytes (TextCodec.getBytesCharset (v, cipher.getCharset()));

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public String getHashAlgorithm()
    {
        return cipher.getHashAlgorithm();
    }

    public void setHashAlgorithm (final String v)
    {
        try
        {
            cipher.setHashAlgorithm (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public String getPaddingText()
    {
        return cipher.getPaddingText();
    }

    public void setPaddingText (final String v)
    {
        try
        {
            cipher.setPaddingText (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Has no setter here and only reads the engine's value.
     */
    public byte[] getSecretBytes()
    {
        return cipher.getSecretBytes();
    }

    public boolean isEnabled()
    {
        return cipher.isEnabled();
    }

    public void setEnabled (final boolean v)
    {
        try
        {
            cipher.setEnabled (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public int getPadding()
    {
        return cipher.getPadding();
    }

    /**
     * Maps codes 0 to 4 to their names; any other code ends in a WrappedDriverException.
     */
    public String getPaddingName()
    {
        try
        {
            int tmp_value = getPadding();

            switch (tmp_value)
            {
                case (PADDING_PKCS7):
                    return ("PKCS7");
                case (PADDING_ZEROS):
                    return ("ZEROS");
                case (PADDING_NONE):
                    return ("NONE");
                case (PADDING_ANSIX923):
                    return ("ANSIX923");
                case (PADDING_ISO10126):
                    return ("ISO10126");
            }

            throw new SqlException ("The Enum value '" + tmp_value + "' is invalid.");

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void setPadding (final int v)
    {
        try
        {
            cipher.setPadding (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Case-insensitive inverse of getPaddingName; null or an unknown name ends in a
     * WrappedDriverException.
     */
    public void setPaddingName (final String  v)
    {
        try
        {
            if (v == null)
            {
                throw new SqlException ("The Enum string value can't be null.");
            }
            if (v.equalsIgnoreCase ("PKCS7"))
            {
                this.setPadding (PADDING_PKCS7);

            } else if (v.equalsIgnoreCase ("ZEROS")) {
                this.setPadding (PADDING_ZEROS);

            } else if (v.equalsIgnoreCase ("NONE")) {
                this.setPadding (PADDING_NONE);

            } else if (v.equalsIgnoreCase ("ANSIX923")) {
                this.setPadding (PADDING_ANSIX923);

            } else if (v.equalsIgnoreCase ("ISO10126")) {
                this.setPadding (PADDING_ISO10126);

            } else
            {
                throw new SqlException ("The Enum string value '" + v + "' is invalid.");
            }

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public boolean isFlag()
    {
        return cipher.isFlag();
    }

    public void setFlag (final boolean v)
    {
        try
        {
            cipher.setFlag (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * The result is the engine's; only the exception type changes.
     */
    public String transform (final String v)
    {
        try
        {
            return cipher.transform (v);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void reset()
    {
        try
        {
            cipher.reset();

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * v and last reach the engine unchanged, and its output array is returned as is.
     */
    public byte[] encrypt (final byte[] v, final boolean last)
    {
        try
        {
            return cipher.encrypt (v, last);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void finish()
    {
        try
        {
            cipher.finish();

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Like encrypt, the arguments and the result pass straight through the engine.
     */
    public byte[] decrypt (byte[] v, final boolean last)
    {
        try
        {
            return cipher.decrypt (v, last);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * start, setInput, setOutput and finish all hand off to the engine with the same wrapping, so
     * any order they need is kept by the engine.
     */
    public void start()
    {
        try
        {
            cipher.start();

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void setInput (final InputStream os)
    {
        try
        {
            cipher.setInput (os);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    public void setOutput (final OutputStream os)
    {
        try
        {
            cipher.setOutput (os);

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * The null check lets close run even when the engine field was never assigned.
     */
    public void close()
    {
        try
        {
            if (cipher != null)
            {
                cipher.close();
            }

        } catch (SqlException df) {
            throw new WrappedDriverException (df);
        }
    }

    /**
     * Engine messages are passed on as TransferListener.onStatus with the same code and text.
     */
    @Override
    public void onMessage (final int code, final String msg)
    {
        if (listener != null)
        {
            listener.onStatus (code, msg);
        }
    }

    /**
     * value and pct are passed on unchanged.
     */
    @Override
    public void onProgress (final long value, final int pct)
    {
        if (listener != null)
        {
            listener.onProgress (value, pct);
        }
    }

}
