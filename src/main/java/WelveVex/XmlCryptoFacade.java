/*
 * Exposes XML signing and verification as plain getters, setters and actions over one engine.
 * Numeric settings get name-based twins: canonicalization mode codes 0 to 5 and key store type
 * codes 0 to 22 plus 99 are mapped to and from fixed names. Key material is built into
 * CertificateHolder objects and handed to one of two engine slots, setKeyInfoCert for the
 * "Current" payload and setSignerCert for the "Default" payload. Per-holder properties go through
 * engine.getPrimary() or engine.getSecondary(), and a list of SignatureReference entries is kept
 * in engine.getEntries(). A caller sets streams with loadFromStream and saveToStream, then runs
 * closeCurrent (sign) or resetCurrent (verify), and finally disposeEngine.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade that turns each call into one call on a single XmlSigner engine. Checked SqlException
 * from the engine is rethrown as WrappedDriverException, so no public method declares a checked
 * exception. Engine callbacks arrive through the XmlSignerListener methods and are passed on to the
 * optional Reporter.
 */
public class XmlCryptoFacade implements XmlSignerListener
{
    /**
     * Integer codes for the canonicalization modes, 0 to 5. getC14nModeName and setC14nModeName
     * translate between these codes and names. setC14nMode forwards any int to the engine without
     * checking it against this range.
     */
    public static final int C14N =                  0;
    public static final int C14N_COMMENTS =         1;
    public static final int C14N11 =                2;
    public static final int C14N11_COMMENTS =       3;
    public static final int EXC_C14N =              4;
    public static final int EXC_C14N_COMMENTS =     5;

    /**
     * Target for the engine callbacks; null means callbacks are dropped. Each emit method reads
     * this field when it runs, so a reporter set through setListener takes effect on the next
     * callback, even one raised during an engine call already in progress.
     */
    private Reporter listener =                   null;

    /**
     * The single engine every method delegates to. It is built in the constructor with this facade
     * as its listener, which is how engine events come back through the emit methods at the end of
     * the class.
     */
    private XmlSigner engine =              null;

    /**
     * Same as passing a null reporter and a null context. No callbacks are reported until
     * setListener supplies a reporter, and the engine gets this facade as its context.
     */
    public XmlCryptoFacade()
    {
        this(null);
    }
    
    /**
     * Passes a null context, so the three-argument constructor substitutes this facade as the
     * engine context.
     */
    public XmlCryptoFacade(Reporter listener)
    {
        this(listener, null);
    }
    
    /**
     * The engine receives a context that is never null from here: the given one, or this facade
     * when the caller passes null. The reporter is stored first, so callbacks raised while the
     * engine is being built can already reach it.
     */
    public XmlCryptoFacade(Reporter listener, Object context)
    {
        this.listener = listener;
        // Engine construction and the two default steps share one try block, and its catch
        // discards any SqlException. The constructor therefore never throws SqlException. A
        // failure in one step skips the steps after it.
        try {
            engine = new XmlSigner(this, context != null ? context : this);
            // defaults are applied while the engine is flagged as initializing
            engine.initializing = true;
            // The defaults are setActive(false) and, through the XmlWriter4 view of the engine,
            // setOverwrite(false). setDefaultEnabled later writes the same overwrite setting, and
            // isDefaultEnabled reads it back through the engine.
            engine.setActive(false);
            ((XmlWriter4) engine).setOverwrite(false);
        } catch(SqlException EX) {}
        // Cleared after the try block, so setter calls made once the constructor returns run with
        // the flag off, even if one of the default steps threw.
        engine.initializing = false;
    }

    public void setListener(Reporter listener)
    {
        this.listener = listener;
    }

    /**
     * Returns whatever code the engine reports through readAttrName, with no range check.
     * getC14nModeName is the method that rejects values outside 0 to 5.
     */
    public int getC14nMode()
    {
        return engine.readAttrName();
    }

    /**
     * Converts the current code to its name, for example 1 gives "C14NCOMMENTS" and 4 gives
     * "EXC_C14N". A code outside 0 to 5 reaches the throw below, and the catch turns it into
     * WrappedDriverException.
     */
    public String getC14nModeName()
    {
        try {
            int mode = getC14nMode();
            switch(mode)
            {
            case C14N:
                return "C14N";
            case C14N_COMMENTS:
                return "C14NCOMMENTS";
            case C14N11:
                return "C14N11";
            case C14N11_COMMENTS:
                return "C14N11COMMENTS";
            case EXC_C14N:
                return "EXC_C14N";
            case EXC_C14N_COMMENTS:
                return "EXC_C14NCOMMENTS";
            }
            // Reached only when no case above returned, that is, for a code outside the six
            // constants.
            throw new SqlException("The Enum value '" + mode + "' is invalid.");
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Stores the mode through engine.setDigestMethod. The facade does not check the value against
     * the constants, so any check on the code is left to the engine.
     */
    public void setC14nMode(int C14NMODE)
    {
        try {
            engine.setDigestMethod(C14NMODE);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Matching ignores case, so "exc_c14ncomments" selects 5 and "c14n11" selects 2. Null and
     * unknown names raise SqlException, which the catch below wraps. A failure inside setC14nMode
     * arrives already wrapped, because that method catches its own SqlException.
     */
    public void setC14nModeName(String C14NMODE)
    {
        try {
            if (C14NMODE == null) throw new SqlException("The Enum string value can't be null.");
            else if (C14NMODE.equalsIgnoreCase("C14N"))
                setC14nMode(XmlCryptoFacade.C14N);
            else if (C14NMODE.equalsIgnoreCase("C14NCOMMENTS"))
                setC14nMode(XmlCryptoFacade.C14N_COMMENTS);
            else if (C14NMODE.equalsIgnoreCase("C14N11"))
                setC14nMode(XmlCryptoFacade.C14N11);
            else if (C14NMODE.equalsIgnoreCase("C14N11COMMENTS"))
                setC14nMode(XmlCryptoFacade.C14N11_COMMENTS);
            else if (C14NMODE.equalsIgnoreCase("EXC_C14N"))
                setC14nMode(XmlCryptoFacade.EXC_C14N);
            else if (C14NMODE.equalsIgnoreCase("EXC_C14NCOMMENTS"))
                setC14nMode(XmlCryptoFacade.EXC_C14N_COMMENTS);
            else
                throw new SqlException("The Enum string value '" + C14NMODE + "' is invalid.");
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The cast to CertificateHolder picks the setKeyInfoCert overload for a null argument. A null here
     * clears the key info material, whereas resetCurrentPayload installs an empty CertificateHolder.
     */
    public void clearCurrentPayload()
    {
        try {
            engine.setKeyInfoCert((CertificateHolder) null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Installs a holder made by the no-argument CertificateHolder constructor, as opposed to the
     * null that clearCurrentPayload passes.
     */
    public void resetCurrentPayload()
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Every setCurrentPayload overload builds a new CertificateHolder from its arguments and
     * passes it to setKeyInfoCert. Apart from array cloning, the arguments reach the holder
     * constructor unchanged and unchecked.
     */
    public void setCurrentPayload(String password)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The caller's array is cloned, so later edits to it do not reach the holder. Null is passed
     * on as null, because cloning null would throw NullPointerException.
     */
    public void setCurrentPayload(byte[] bytestorekey)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder((bytestorekey != null ? bytestorekey.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The four values go straight to the matching CertificateHolder constructor. Nothing is
     * validated here, so a wrong type code or path surfaces only as a wrapped SqlException, if the
     * holder or engine raises one.
     */
    public void setCurrentPayload(int storetype, String filename, String location, String password)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(storetype, filename, location, password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Passes the same arguments as the four-argument overload, plus prv_password as a fifth
     * constructor argument.
     */
    public void setCurrentPayload(int basetype, String filename, String location, String password, String prv_password)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(basetype, filename, location, password, prv_password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

	/**
	 * Only base64data is cloned, when it is non-null; filename and password go through as given.
	 */
	public void setCurrentPayload(int storetype, String filename, String password, byte[] base64data)
	{
        try {
            engine.setKeyInfoCert(new CertificateHolder(storetype, filename,  password, (base64data != null ? base64data.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    /**
     * This overload and the one taking byte[] as its fourth argument differ only in that
     * argument's type. Java picks between them by the argument's static type, so a bare null
     * literal in that position does not compile without a cast.
     */
    public void setCurrentPayload(int storetype, byte[] bytestorekey, String password, String format)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, format));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Clones bytestorekey when it is non-null. password, value2 and value3 are forwarded to the
     * five-argument holder constructor as given.
     */
    public void setCurrentPayload(int storetype, byte[] bytestorekey, String password, String value2, String value3)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, value2, value3));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Clones each array independently, so either one may be null without affecting the other.
     */
    public void setCurrentPayload(int storetype, byte[] bytestorekey, String password, byte[] thebytes)
    {
        try {
            engine.setKeyInfoCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, (thebytes != null ? thebytes.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Every primary getter asks engine.getPrimary() afresh on each call and caches nothing. Values
     * therefore always reflect the engine's current primary object, and these getters have no
     * SqlException path to wrap.
     */
    public String getPrimaryName()
    {
            return engine.getPrimary().getName();
    }

	/**
	 * No clone is taken on the way out, unlike setPrimaryBytes. Whether the caller receives a
	 * shared array depends on getBytes.
	 */
	public byte [] getPrimaryBytes()
	{
        return engine.getPrimary().getBytes();
	}

	/**
	 * Non-null input is cloned before storing, so the holder does not see later changes to the
	 * caller's array. Null is forwarded as null.
	 */
	public void setPrimaryBytes(byte [] thebytes)
	{
        try {
            engine.getPrimary().setBytes(thebytes != null ? thebytes.clone() : null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	/**
	 * Only the slice from offset for length bytes is stored, for example offset 2 and length 3 of
	 * a 10-byte array keeps bytes 2, 3 and 4. Bounds are handled by StringUtil.copySlice.
	 */
	public void setPrimaryBytes(byte [] thebytes, int offset, int length)
	{
        try {
            engine.getPrimary().setBytes(StringUtil.copySlice(thebytes, offset, length));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	/**
	 * String.getBytes() without a charset argument encodes with the platform default, so non-ASCII
	 * text can give different bytes on different platforms. setDefaultText uses
	 * engine.getCharset() instead. A null string throws NullPointerException before the engine is
	 * reached.
	 */
	public void setPrimaryString(String thestring)
	{
        try {
            engine.getPrimary().setBytes(thestring.getBytes());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public String getPrimaryFormat()
    {
            return engine.getPrimary().getFormat();
    }

    public String getPrimaryAlgorithm()
    {
            return engine.getPrimary().getAlgorithm();
    }

    public void setPrimaryFormat(String value)
    {
        try {
            engine.getPrimary().setFormat(value);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public String getPrimaryFilename()
    {
            return engine.getPrimary().getFilename();
    }

	public String getPrimaryPassword()
	{
            return engine.getPrimary().getPassword();
	}

    public String getPrimaryAlias()
    {
            return engine.getPrimary().getAlias();
    }

    public void setPrimaryAlias(String alias)
    {
        try {
            engine.getPrimary().setAlias(alias);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public String getPrimaryPin()
    {
            return engine.getPrimary().getPin();
    }

    public boolean isPrimaryEnabled()
    {
            return engine.getPrimary().isEnabled();
    }

    public String getPrimaryHint()
    {
            return engine.getPrimary().getHint();
    }

    public String getPrimaryCertificate()
    {
            return engine.getPrimary().getCertificate();
    }

    /**
     * The getter reads getUsageText, while setPrimaryKeyUsage writes through setKeyUsage. The
     * facade pairs these two holder methods under one property name.
     */
    public String getPrimaryKeyUsage()
    {
            return engine.getPrimary().getUsageText();
    }

    public void setPrimaryKeyUsage(String thelabel)
    {
        try {
            engine.getPrimary().setKeyUsage(thelabel);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public int getPrimaryVersion()
    {
            return engine.getPrimary().getVersion();
    }

    public String getPrimarySubject()
    {
            return engine.getPrimary().getSubject();
    }

    public String getPrimaryIssuer()
    {
            return engine.getPrimary().getIssuer();
    }

    /**
     * Returned without cloning, as with getPrimaryBytes.
     */
    public byte [] getPrimaryRaw()
    {
            return engine.getPrimary().getRaw();
    }

    public void setPrimaryRaw(byte [] thebytes)
    {
        try {
            // Same cloning rule as setPrimaryBytes, but the data goes to setRaw.
            engine.getPrimary().setRaw(thebytes != null ? thebytes.clone() : null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

	/**
	 * Stores only the slice chosen by offset and length, copied by StringUtil.copySlice, through
	 * setRaw.
	 */
	public void setPrimaryRaw(byte [] thebytes, int offset, int length)
	{
        try {
            engine.getPrimary().setRaw(StringUtil.copySlice(thebytes, offset, length));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	/**
	 * Same default-charset encoding as setPrimaryString, stored through setRaw instead of
	 * setBytes.
	 */
	public void setPrimaryRawString(String thestring)
	{
        try {
            engine.getPrimary().setRaw(thestring.getBytes());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public String getPrimaryText()
    {
            return engine.getPrimary().getText();
    }

	public void setPrimaryText(String thestring)
	{
        try {
            engine.getPrimary().setText(thestring);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public int getPrimaryStoreType()
    {
            return engine.getPrimary().getStoreType();
    }

    /**
     * Maps codes 0 to 22 and 99 to names, for example 3 gives "PFXBLOB" and 99 gives "AUTO". Codes
     * 23 to 98 and any other unlisted value raise SqlException, which is wrapped below.
     */
    public String getPrimaryStoreTypeName()
    {
        try {
            int storeType = getPrimaryStoreType();
            switch(storeType)
            {
            case 0:
                return "USER";
            case 1:
                return "MACHINE";
            case 2:
                return "PFXFILE";
            case 3:
                return "PFXBLOB";
            case 4:
                return "JKSFILE";
            case 5:
                return "JKSBLOB";
            case 6:
                return "PEMKEY_FILE";
            case 7:
                return "PEMKEY_BLOB";
            case 8:
                return "PUBLIC_KEY_FILE";
            case 9:
                return "PUBLIC_KEY_BLOB";
            case 10:
                return "SSHPUBLIC_KEY_BLOB";
            case 11:
                return "P7BFILE";
            case 12:
                return "P7BBLOB";
            case 13:
                return "SSHPUBLIC_KEY_FILE";
            case 14:
                return "PPKFILE";
            case 15:
                return "PPKBLOB";
            case 16:
                return "XMLFILE";
            case 17:
                return "XMLBLOB";
            case 18:
                return "JWKFILE";
            case 19:
                return "JWKBLOB";
            case 20:
                return "SECURITY_KEY";
            case 21:
                return "BCFKSFILE";
            case 22:
                return "BCFKSBLOB";
            case 99:
                return "AUTO";
            }
            // Only reached when the store type matched no case above.
            throw new SqlException("The Enum value '" + storeType + "' is invalid.");
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * No range check on the code. setPrimaryStoreTypeName is the path that accepts only the listed
     * names.
     */
    public void setPrimaryStoreType(int value)
    {
        try { engine.getPrimary().setStoreType(value); } catch(SqlException EX) { throw new WrappedDriverException(EX); }
    }

    /**
     * Inverse of getPrimaryStoreTypeName, ignoring case, so "pemkey_blob" sets 7 and "Auto" sets
     * 99. The listed names are all distinct, so the order of the chain does not change which code
     * is chosen. Null and unmatched names raise SqlException, which is wrapped.
     */
    public void setPrimaryStoreTypeName(String s)
    {
        try {
            if (s == null) throw new SqlException("The Enum string value can't be null.");
            else if (s.equalsIgnoreCase("USER"))
                setPrimaryStoreType(0);
            else if (s.equalsIgnoreCase("MACHINE"))
                setPrimaryStoreType(1);
            else if (s.equalsIgnoreCase("PFXFILE"))
                setPrimaryStoreType(2);
            else if (s.equalsIgnoreCase("PFXBLOB"))
                setPrimaryStoreType(3);
            else if (s.equalsIgnoreCase("JKSFILE"))
                setPrimaryStoreType(4);
            else if (s.equalsIgnoreCase("JKSBLOB"))
                setPrimaryStoreType(5);
            else if (s.equalsIgnoreCase("PEMKEY_FILE"))
                setPrimaryStoreType(6);
            else if (s.equalsIgnoreCase("PEMKEY_BLOB"))
                setPrimaryStoreType(7);
            else if (s.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setPrimaryStoreType(8);
            else if (s.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setPrimaryStoreType(9);
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setPrimaryStoreType(10);
            else if (s.equalsIgnoreCase("P7BFILE"))
                setPrimaryStoreType(11);
            else if (s.equalsIgnoreCase("P7BBLOB"))
                setPrimaryStoreType(12);
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setPrimaryStoreType(13);
            else if (s.equalsIgnoreCase("PPKFILE"))
                setPrimaryStoreType(14);
            else if (s.equalsIgnoreCase("PPKBLOB"))
                setPrimaryStoreType(15);
            else if (s.equalsIgnoreCase("XMLFILE"))
                setPrimaryStoreType(16);
            else if (s.equalsIgnoreCase("XMLBLOB"))
                setPrimaryStoreType(17);
            else if (s.equalsIgnoreCase("JWKFILE"))
                setPrimaryStoreType(18);
            else if (s.equalsIgnoreCase("JWKBLOB"))
                setPrimaryStoreType(19);
            else if (s.equalsIgnoreCase("SECURITY_KEY"))
                setPrimaryStoreType(20);
            else if (s.equalsIgnoreCase("BCFKSFILE"))
                setPrimaryStoreType(21);
            else if (s.equalsIgnoreCase("BCFKSBLOB"))
                setPrimaryStoreType(22);
            else if (s.equalsIgnoreCase("AUTO"))
                setPrimaryStoreType(99);
            else
                throw new SqlException("The Enum string value '" + s + "' is invalid.");
        } catch(SqlException EX) { throw new WrappedDriverException(EX); }
    }

    /**
     * Content is read and written as a String, with no charset step in the facade.
     */
    public String getPrimaryContent()
    {
            return engine.getPrimary().getContent();
    }

    public void setPrimaryContent(String thestring)
    {
        try {
            engine.getPrimary().setContent(thestring);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The aux name and aux value come from separate holder getters and have no setters in this
     * facade.
     */
    public String getPrimaryAuxName()
    {
            return engine.getPrimary().getAuxName();
    }

    public String getPrimaryAuxValue()
    {
            return engine.getPrimary().getAuxValue();
    }

    public String getPrimaryLocation()
    {
            return engine.getPrimary().getLocation();
    }

	public String getPrimaryOwner()
	{
            return engine.getPrimary().getOwner();
	}

	public String getPrimaryToken()
	{
            return engine.getPrimary().getToken();
	}

	public void setPrimaryToken(String token)
	{
        try {
            engine.getPrimary().setToken(token);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    /**
     * Index accessors pass the int through unchanged. setPrimaryIndex wraps a SqlException from
     * the holder, while the getter cannot fail in that way.
     */
    public int getPrimaryIndex()
    {
            return engine.getPrimary().getIndex();
    }

    public void setPrimaryIndex(int value)
    {
        try
        {
            engine.getPrimary().setIndex(value);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    public String getPrimaryLocale()
    {
            return engine.getPrimary().getLocale();
    }

    /**
     * The "Default" accessors call the engine directly rather than going through a holder object
     * from getPrimary or getSecondary.
     */
    public byte [] getDefaultBytes()
    {
        return engine.getDefaultBytes();
    }

	/**
	 * Non-null input is cloned before it reaches engine.setDefaultBytes; null passes through.
	 */
	public void setDefaultBytes(byte [] thebytes)
	{
        try
        {
            engine.setDefaultBytes(thebytes != null ? thebytes.clone() : null);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
	}

	/**
	 * The stored bytes are the copySlice result, for example offset 0 and length 4 keeps the first
	 * four bytes.
	 */
	public void setDefaultBytes(byte [] thebytes, int offset, int length)
	{
        try
        {
            engine.setDefaultBytes(StringUtil.copySlice(thebytes, offset, length));
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
	}
	
    /**
     * Encodes with the charset returned by engine.getCharset() at the moment of this call. Text
     * set before a later charset change keeps its original encoding.
     */
    public void setDefaultText(String thestring)
    {
        try
        {
            engine.setDefaultBytes(StringUtil.getBytesCharset(thestring, engine.getCharset()));
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    public String getDefaultFormat()
    {
        return engine.getDefaultFormat();
    }

    public void setDefaultFormat(String format)
    {
        try
        {
            engine.setDefaultFormat(format);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }
    
    public String getDefaultAlgorithm()
    {
        return engine.getDefaultAlgorithm();
    }

    /**
     * The string is forwarded to engine.setDefaultAlgorithm unchanged.
     */
    public void setDefaultAlgorithm(String theXML)
    {
        try
        {
            engine.setDefaultAlgorithm(theXML);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    public String getDefaultName()
    {
        return engine.getDefaultName();
    }

    /**
     * The filename is forwarded as given, with no path handling in the facade.
     */
    public void setDefaultName(String filename)
    {
        try
        {
            engine.setDefaultName(filename);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }
    
    public String getDefaultLabel()
    {
        return engine.getDefaultLabel();
    }
    
    public void setDefaultLabel(String wintitle)
    {
        try
        {
            engine.setDefaultLabel(wintitle);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Reads engine.isDefaultEnabled, while setDefaultEnabled writes setOverwrite on the XmlWriter4
     * view. The constructor starts that setting at false.
     */
    public boolean isDefaultEnabled()
    {
        return engine.isDefaultEnabled();
    }

    public void setDefaultEnabled(boolean enabled)
    {
        try
        {
            ((XmlWriter4) engine).setOverwrite(enabled);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The index goes straight to removeElementAt with no bounds check here. Positions used by the
     * other getEntry and setEntry methods refer to the same list, so they name different entries
     * after a removal.
     */
    public void removeEntry(int index)
    {
        engine.getEntries().removeElementAt(index);
    }
    
    /**
     * Empties the engine's entry list, including the entries added through addEntry.
     */
    public void clearEntries()
    {
        engine.getEntries().clear();
    }
    
    /**
     * Only SignatureReference instances are added through this facade. The casts in the entry
     * getters and setters rely on that.
     */
    public void addEntry()
    {
        engine.getEntries().add(new SignatureReference());
    }

    /**
     * The five strings go to the SignatureReference constructor in the order given, and no field
     * is checked here.
     */
    public void addEntry(String contentid, String name, String value, String type, String usage)
    {
        engine.getEntries().add(new SignatureReference(contentid, name, value, type, usage));
    }
    
    /**
     * Valid positions for the entry accessors run from 0 to this count minus one.
     */
    public int getEntryCount()
    {
        return engine.getEntries().size();
    }
    
    /**
     * Entry accessors cast each element to SignatureReference. An entry of another type added
     * elsewhere would fail with ClassCastException.
     */
    public String getEntryName(int n)
    {
        return ((SignatureReference) engine.getEntries().elementAt(n)).getName();
    }
    
    /**
     * The entry setters wrap SqlException from SignatureReference. The entry getters have no such
     * path, and a bad index or a wrong element type escapes them unwrapped.
     */
    public void setEntryName(int n, String value)
    {
        try {
            ((SignatureReference) engine.getEntries().elementAt(n)).setName(value);
        } catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }
    
    public String getEntryValue(int n)
    {
        return ((SignatureReference) engine.getEntries().elementAt(n)).getValue();
    }
    
    /**
     * Read-only in this facade: getExtra has no matching setter.
     */
    public String getEntryExtra(int n)
    {
        return ((SignatureReference) engine.getEntries().elementAt(n)).getExtra();
    }
    
    public void setEntryValue(int n, String value)
    {
        try {
            ((SignatureReference) engine.getEntries().elementAt(n)).setValue(value);
        } catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }
    
    public String getEntryKind(int n)
    {
        return ((SignatureReference) engine.getEntries().elementAt(n)).getKind();
    }
    
    public void setEntryKind(int n, String value)
    {
        try {
            ((SignatureReference) engine.getEntries().elementAt(n)).setKind(value);
        } catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }
    
    public String getEntryFlag(int n)
    {
        return ((SignatureReference) engine.getEntries().elementAt(n)).getFlag();
    }
    
    public void setEntryFlag(int n, String value)
    {
        try {
            ((SignatureReference) engine.getEntries().elementAt(n)).setFlag(value);
        } catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * getDefaultNote reads engine.getBasePath, while setDefaultNote passes its value to
     * engine.stripPrefix. These are the two engine methods this property is paired with.
     */
    public String getDefaultNote()
    {
        return engine.getBasePath();
    }

    public void setDefaultNote(String value)
    {
        try {
            engine.stripPrefix(value);
        } catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Counterpart of clearCurrentPayload for the setSignerCert slot: a null holder, cast so the
     * CertificateHolder overload is selected.
     */
    public void clearDefaultPayload()
    {
        try {
            engine.setSignerCert((CertificateHolder) null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Installs a holder from the no-argument CertificateHolder constructor into the setSignerCert
     * slot.
     */
    public void resetDefaultPayload()
    {
        try {
            engine.setSignerCert(new CertificateHolder());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The setDefaultPayload overloads mirror setCurrentPayload argument for argument, including
     * the same array cloning, but target engine.setSignerCert.
     */
    public void setDefaultPayload(String password)
    {
        try {
            engine.setSignerCert(new CertificateHolder(password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public void setDefaultPayload(byte[] bytestorekey)
    {
        try {
            engine.setSignerCert(new CertificateHolder((bytestorekey != null ? bytestorekey.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public void setDefaultPayload(int storetype, String filename, String location, String password)
    {
        try {
            engine.setSignerCert(new CertificateHolder(storetype, filename, location, password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public void setDefaultPayload(int basetype, String filename, String location, String password, String prv_password)
    {
        try {
            engine.setSignerCert(new CertificateHolder(basetype, filename, location, password, prv_password));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

	public void setDefaultPayload(int storetype, String filename, String password, byte[] base64data)
	{
        try {
            engine.setSignerCert(new CertificateHolder(storetype, filename,  password, (base64data != null ? base64data.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public void setDefaultPayload(int storetype, byte[] bytestorekey, String password, String format)
    {
        try {
            engine.setSignerCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, format));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public void setDefaultPayload(int storetype, byte[] bytestorekey, String password, String value2, String value3)
    {
        try {
            engine.setSignerCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, value2, value3));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Clones both arrays when non-null, exactly as the matching setCurrentPayload overload does.
     */
    public void setDefaultPayload(int storetype, byte[] bytestorekey, String password, byte[] thebytes)
    {
        try {
            engine.setSignerCert(new CertificateHolder(storetype, (bytestorekey != null ? bytestorekey.clone() : null), password, (thebytes != null ? thebytes.clone() : null)));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The secondary accessors mirror the primary ones but go through engine.getSecondary() on
     * every call, so the two holders are read and written separately.
     */
    public String getSecondaryName()
    {
            return engine.getSecondary().getName();
    }

	public byte [] getSecondaryBytes()
	{
        return engine.getSecondary().getBytes();
	}

	/**
	 * Non-null input is cloned before storing; null is forwarded.
	 */
	public void setSecondaryBytes(byte [] thebytes)
	{
        try {
            engine.getSecondary().setBytes(thebytes != null ? thebytes.clone() : null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	public void setSecondaryBytes(byte [] thebytes, int offset, int length)
	{
        try {
            engine.getSecondary().setBytes(StringUtil.copySlice(thebytes, offset, length));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	/**
	 * Uses the platform default charset, as setPrimaryString does.
	 */
	public void setSecondaryString(String thestring)
	{
        try {
            engine.getSecondary().setBytes(thestring.getBytes());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public String getSecondaryFormat()
    {
            return engine.getSecondary().getFormat();
    }

    public String getSecondaryAlgorithm()
    {
            return engine.getSecondary().getAlgorithm();
    }

    public void setSecondaryFormat(String value)
    {
        try {
            engine.getSecondary().setFormat(value);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public String getSecondaryFilename()
    {
            return engine.getSecondary().getFilename();
    }

	public String getSecondaryPassword()
	{
            return engine.getSecondary().getPassword();
	}

    public String getSecondaryAlias()
    {
            return engine.getSecondary().getAlias();
    }

    public void setSecondaryAlias(String alias)
    {
        try {
            engine.getSecondary().setAlias(alias);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public String getSecondaryPin()
    {
            return engine.getSecondary().getPin();
    }

    public boolean isSecondaryEnabled()
    {
            return engine.getSecondary().isEnabled();
    }

    public String getSecondaryHint()
    {
            return engine.getSecondary().getHint();
    }

    public String getSecondaryCertificate()
    {
            return engine.getSecondary().getCertificate();
    }

    public String getSecondaryKeyUsage()
    {
            return engine.getSecondary().getUsageText();
    }

    public void setSecondaryKeyUsage(String thelabel)
    {
        try {
            engine.getSecondary().setKeyUsage(thelabel);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public int getSecondaryVersion()
    {
            return engine.getSecondary().getVersion();
    }

    public String getSecondarySubject()
    {
            return engine.getSecondary().getSubject();
    }

    public String getSecondaryIssuer()
    {
            return engine.getSecondary().getIssuer();
    }

    public byte [] getSecondaryRaw()
    {
            return engine.getSecondary().getRaw();
    }

    public void setSecondaryRaw(byte [] thebytes)
    {
        try {
            engine.getSecondary().setRaw(thebytes != null ? thebytes.clone() : null);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

	public void setSecondaryRaw(byte [] thebytes, int offset, int length)
	{
        try {
            engine.getSecondary().setRaw(StringUtil.copySlice(thebytes, offset, length));
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

	public void setSecondaryRawString(String thestring)
	{
        try {
            engine.getSecondary().setRaw(thestring.getBytes());
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public String getSecondaryText()
    {
            return engine.getSecondary().getText();
    }

	public void setSecondaryText(String thestring)
	{
        try {
            engine.getSecondary().setText(thestring);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public int getSecondaryStoreType()
    {
            return engine.getSecondary().getStoreType();
    }

    /**
     * Uses the same code-to-name table as getPrimaryStoreTypeName, so for example 21 gives
     * "BCFKSFILE". Unlisted codes raise SqlException, which is wrapped.
     */
    public String getSecondaryStoreTypeName()
    {
        try {
            int storeType = getSecondaryStoreType();
            switch(storeType)
            {
            case 0:
                return "USER";
            case 1:
                return "MACHINE";
            case 2:
                return "PFXFILE";
            case 3:
                return "PFXBLOB";
            case 4:
                return "JKSFILE";
            case 5:
                return "JKSBLOB";
            case 6:
                return "PEMKEY_FILE";
            case 7:
                return "PEMKEY_BLOB";
            case 8:
                return "PUBLIC_KEY_FILE";
            case 9:
                return "PUBLIC_KEY_BLOB";
            case 10:
                return "SSHPUBLIC_KEY_BLOB";
            case 11:
                return "P7BFILE";
            case 12:
                return "P7BBLOB";
            case 13:
                return "SSHPUBLIC_KEY_FILE";
            case 14:
                return "PPKFILE";
            case 15:
                return "PPKBLOB";
            case 16:
                return "XMLFILE";
            case 17:
                return "XMLBLOB";
            case 18:
                return "JWKFILE";
            case 19:
                return "JWKBLOB";
            case 20:
                return "SECURITY_KEY";
            case 21:
                return "BCFKSFILE";
            case 22:
                return "BCFKSBLOB";
            case 99:
                return "AUTO";
            }
            throw new SqlException("The Enum value '" + storeType + "' is invalid.");
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public void setSecondaryStoreType(int value)
    {
        try { engine.getSecondary().setStoreType(value); } catch(SqlException EX) { throw new WrappedDriverException(EX); }
    }

    /**
     * Case-insensitive inverse of getSecondaryStoreTypeName, for example "jwkblob" sets 19. Null
     * and unknown names raise SqlException, which is wrapped.
     */
    public void setSecondaryStoreTypeName(String s)
    {
        try {
            if (s == null) throw new SqlException("The Enum string value can't be null.");
            else if (s.equalsIgnoreCase("USER"))
                setSecondaryStoreType(0);
            else if (s.equalsIgnoreCase("MACHINE"))
                setSecondaryStoreType(1);
            else if (s.equalsIgnoreCase("PFXFILE"))
                setSecondaryStoreType(2);
            else if (s.equalsIgnoreCase("PFXBLOB"))
                setSecondaryStoreType(3);
            else if (s.equalsIgnoreCase("JKSFILE"))
                setSecondaryStoreType(4);
            else if (s.equalsIgnoreCase("JKSBLOB"))
                setSecondaryStoreType(5);
            else if (s.equalsIgnoreCase("PEMKEY_FILE"))
                setSecondaryStoreType(6);
            else if (s.equalsIgnoreCase("PEMKEY_BLOB"))
                setSecondaryStoreType(7);
            else if (s.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setSecondaryStoreType(8);
            else if (s.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setSecondaryStoreType(9);
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setSecondaryStoreType(10);
            else if (s.equalsIgnoreCase("P7BFILE"))
                setSecondaryStoreType(11);
            else if (s.equalsIgnoreCase("P7BBLOB"))
                setSecondaryStoreType(12);
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setSecondaryStoreType(13);
            else if (s.equalsIgnoreCase("PPKFILE"))
                setSecondaryStoreType(14);
            else if (s.equalsIgnoreCase("PPKBLOB"))
                setSecondaryStoreType(15);
            else if (s.equalsIgnoreCase("XMLFILE"))
                setSecondaryStoreType(16);
            else if (s.equalsIgnoreCase("XMLBLOB"))
                setSecondaryStoreType(17);
            else if (s.equalsIgnoreCase("JWKFILE"))
                setSecondaryStoreType(18);
            else if (s.equalsIgnoreCase("JWKBLOB"))
                setSecondaryStoreType(19);
            else if (s.equalsIgnoreCase("SECURITY_KEY"))
                setSecondaryStoreType(20);
            else if (s.equalsIgnoreCase("BCFKSFILE"))
                setSecondaryStoreType(21);
            else if (s.equalsIgnoreCase("BCFKSBLOB"))
                setSecondaryStoreType(22);
            else if (s.equalsIgnoreCase("AUTO"))
                setSecondaryStoreType(99);
            else
                throw new SqlException("The Enum string value '" + s + "' is invalid.");
        } catch(SqlException EX) { throw new WrappedDriverException(EX); }
    }

    public String getSecondaryContent()
    {
            return engine.getSecondary().getContent();
    }

    public void setSecondaryContent(String thestring)
    {
        try {
            engine.getSecondary().setContent(thestring);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
    }

    public String getSecondaryAuxName()
    {
            return engine.getSecondary().getAuxName();
    }

    public String getSecondaryAuxValue()
    {
            return engine.getSecondary().getAuxValue();
    }

    public String getSecondaryLocation()
    {
            return engine.getSecondary().getLocation();
    }

	public String getSecondaryOwner()
	{
            return engine.getSecondary().getOwner();
	}

	public String getSecondaryToken()
	{
            return engine.getSecondary().getToken();
	}

	public void setSecondaryToken(String token)
	{
        try {
            engine.getSecondary().setToken(token);
        }
        catch(SqlException EX) {
            throw new WrappedDriverException(EX);
        }
	}

    public int getSecondaryIndex()
    {
            return engine.getSecondary().getIndex();
    }

    public void setSecondaryIndex(int value)
    {
        try
        {
            engine.getSecondary().setIndex(value);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    public String getSecondaryLocale()
    {
            return engine.getSecondary().getLocale();
    }

    /**
     * Returns engine.getSignatureAlgorithm, unchecked and unwrapped.
     */
    public String getCurrentLabel()
    {
        return engine.getSignatureAlgorithm();
    }

    /**
     * Hands the text to engine.appendText. The facade does nothing to the text first.
     */
    public void setCurrentSource(String text)
    {
        try
        {
            engine.appendText(text);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Unlike the plain getters, this lookup can raise SqlException in the engine, so it is
     * wrapped.
     */
    public String getCurrentValueByName(String name)
    {
        try
        {
            return engine.getValueByName(name);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }
    
    /**
     * Calls engine.reload. Any callbacks it raises reach the reporter through the emit methods.
     */
    public void reloadCurrent()
    {
        try
        {
            engine.reload();
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }
    
    /**
     * Calls engine.resetParser, and any SqlException it raises is wrapped.
     */
    public void flushCurrent()
    {
        try
        {
            engine.resetParser();
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }
    
    /**
     * The stream goes to the engine through its XmlWriter4 view. The facade itself neither reads
     * nor closes it, so the caller keeps ownership of the stream.
     */
    public void loadFromStream(InputStream stream)
    {
        try
        {
            ((XmlWriter4) engine).setInput(stream);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Hands the output stream to the engine through XmlWriter4.setOutput. The facade writes
     * nothing to it and does not close it.
     */
    public void saveToStream(OutputStream stream)
    {
        try
        {
            ((XmlWriter4) engine).setOutput(stream);
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Triggers engine.sign, which runs with the input, output, entries and payloads set before
     * this call. Progress and status arrive through the emit methods while it runs.
     */
    public void closeCurrent()
    {
        try
        {
            engine.sign();
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Triggers engine.verify, with settings made beforehand used as they stand.
     */
    public void resetCurrent()
    {
        try
        {
            engine.verify();
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * The null check covers an engine that was never assigned. The facade keeps its reference
     * afterwards, so calls made after dispose still reach the same engine object.
     */
    public void disposeEngine()
    {
        try
        {
            if (engine != null) engine.dispose();
        }
        catch(SqlException EX)
        {
            throw new WrappedDriverException(EX);
        }
    }

    /**
     * Each emit method forwards to the reporter's matching method only when a reporter is set, and
     * otherwise ignores the event.
     */
    @Override
    public void emitCoded(int theTarget, String theStatus)
    {
        if (listener != null) listener.reportStatus(theTarget, theStatus);
    }

    /**
     * The flags array is forwarded by reference, without the cloning the setters apply, so the
     * reporter and the engine see the same array.
     */
    @Override
    public void emitBlock(long pauseMillis, int index, int length, boolean[] flags)
    {
        if (listener != null) listener.reportBlock(pauseMillis, index, length, flags);
    }

    /**
     * Forwards the change name and flag unchanged to reportFlag.
     */
    @Override
    public void emitFlag(String theChange, boolean theFlag)
    {
        if (listener != null) listener.reportFlag(theChange, theFlag);
    }

    /**
     * Forwards plain text to reportText, or drops it when no reporter is set.
     */
    @Override
    public void emit(String text)
    {
        if (listener != null) listener.reportText(text);
    }
}
