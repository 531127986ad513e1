/*
 * Exposes a KeyEditor through a flat set of methods. Each method either calls the editor directly
 * or reads or writes the editor's current PgpKey, and turns any SqlException into a
 * ConnectionClosedException, which the signatures need not declare. The facade also registers
 * itself as the editor's KeyEditorListener and forwards each callback to an optional MessageSink7
 * under a different method name, dropping events while no sink is set. The writeX methods replace
 * the current key with a new PgpKey, while setBytes, writeRange, writeString, setSource and setTag
 * change the key that is already current.
 */
package WelveVex;

public class KeyEditorFacade implements KeyEditorListener
{
	/**
	 * Created once in the constructor and shared by every method below; release() disposes it.
	 */
	private KeyEditor core = null;
	/**
	 * May be null, in which case the on* callbacks do nothing; setListener can swap it at any
	 * time.
	 */
	private MessageSink7 listener = null;
	
	public KeyEditorFacade()
	{
		// No sink, and the context becomes the facade itself through the null check in the
		// three-argument constructor.
		this(null);
	}
	
	public KeyEditorFacade(MessageSink7 l)
	{
		this(l, null);
	}
	
	public KeyEditorFacade(MessageSink7 l, Object context)
	{
		// Assigned before the editor is built, so any event the editor raises while it is being
		// set inactive already reaches the sink.
		listener = l;
		
		try
		{
			// Passing this as the listener routes the editor's callbacks through the on* methods
			// at the end of the class; a null context is replaced by the facade.
			core = new KeyEditor(this, context == null ? (Object) this : context);
			// The initializing flag is on only while the initial inactive state is set. If the
			// KeyEditor constructor or setActive throws, the error is rethrown as a
			// ConnectionClosedException.
			core.initializing = true;
			core.setActive(false);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
		
		// Reached only when construction succeeded; on the exception path the constructor leaves
		// by throwing, so no facade is returned.
		core.initializing = false;
	}
	
	public void setListener(MessageSink7 listener)
	{
		this.listener = listener;
	}
	
	public void writeEmpty()
	{
		try
		{
			// The cast gives the null the static type PgpKey for the setCurrentKey call.
			core.setCurrentKey((PgpKey) null);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeText(String text)
	{
		try
		{
			core.setCurrentKey(new PgpKey(text));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeBytes(byte[] keyBytes)
	{
		try
		{
			// The array is cloned so later changes the caller makes to its own array do not reach
			// the new key; a null array is passed on as null.
			core.setCurrentKey(new PgpKey(keyBytes == null ? null : keyBytes.clone()));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writePair(String keyId, String passphrase)
	{
		try
		{
			core.setCurrentKey(new PgpKey(keyId, passphrase));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeQualified(String s1, String s2, String s3, String s4)
	{
		try
		{
			core.setCurrentKey(new PgpKey(s1, s2, s3, s4));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeBytesAs(byte[] keyBytes, String fmt)
	{
		try
		{
			// Same cloning rule as writeBytes, with the format string passed to the PgpKey
			// constructor unchanged.
			core.setCurrentKey(new PgpKey(keyBytes == null ? null : keyBytes.clone(), fmt));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getPrimaryText()
	{
		// This getter and the ones below it read the key that is current at call time, so their
		// results change after any writeX call.
		return core.getCurrentKey().getKeyName();
	}
	
	public String getSecondaryText()
	{
		return core.getCurrentKey().getKeyId();
	}
	
	public byte[] getBytes()
	{
		return core.getCurrentKey().getKeyBytes();
	}
	
	public void setBytes(byte[] value)
	{
		try
		{
			// Unlike writeBytes, this loads the bytes into the existing current key instead of
			// creating a new PgpKey; the array is cloned first.
			core.getCurrentKey().loadFromBytes(value == null ? null : value.clone());
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeRange(byte[] value, int offset, int count)
	{
		try
		{
			// Only the region described by offset and count, as returned by TextCodec.copySlice,
			// is loaded into the current key.
			core.getCurrentKey().loadFromBytes(TextCodec.copySlice(value, offset, count));
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeString(String keyData)
	{
		try
		{
			// String.getBytes() encodes with the platform default charset; a null keyData throws
			// NullPointerException, which this catch does not convert.
			core.getCurrentKey().loadFromBytes(keyData.getBytes());
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getLabel()
	{
		return core.getCurrentKey().getFingerprint();
	}
	
	public String getFormat()
	{
		return core.getCurrentKey().getKeyDescription();
	}
	
	public String getSource()
	{
		return core.getCurrentKey().getPublicKeyExport();
	}
	
	public String getAlias()
	{
		return core.getCurrentKey().getRevocationInfo();
	}
	
	public String getTarget()
	{
		return core.getCurrentKey().getKeyIdBuffer();
	}
	
	public void setSource(String value)
	{
		try
		{
			core.getCurrentKey().setKeyIdBuffer(value);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getUnit()
	{
		return core.getCurrentKey().getPublicKeyArmored();
	}
	
	public String getCategory()
	{
		return core.getCurrentKey().getAlgorithmName();
	}
	
	public int getCount()
	{
		return core.getCurrentKey().getKeyLength();
	}
	
	public boolean isActive()
	{
		return core.getCurrentKey().isSecretKeyEncrypted();
	}
	
	public String getTag()
	{
		return core.getCurrentKey().getSecretKeyArmored();
	}
	
	public boolean isReady()
	{
		return core.getCurrentKey().hasSecretKey();
	}
	
	public String getLocale()
	{
		return core.getCurrentKey().getSecretKeyExport();
	}
	
	public int getLimit()
	{
		return core.getCurrentKey().getCreationTime();
	}
	
	public String getPath()
	{
		return core.getCurrentKey().getTrustInfo();
	}
	
	public String getDisplay()
	{
		// Reads from the editor itself, not from the current key.
		return core.getKeyIdText();
	}
	
	public void setTag(String value)
	{
		try
		{
			core.getCurrentKey().setUserIdBuffer(value);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setPath(String value)
	{
		try
		{
			// From here on the setters call editor operations directly, not methods of the current
			// key.
			core.addRevoker(value);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setMode(String value)
	{
		try
		{
			core.addUserId(value);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setIndex(int expirationTime)
	{
		try
		{
			core.setKeyExpiry(expirationTime);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setKey(String pass)
	{
		try
		{
			core.setKeyPassphrase(pass);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String lookupText(String userId)
	{
		try
		{
			// Returns whatever the editor's config call returns for the given user id.
			return core.config(userId);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void putPair(String key, String value)
	{
		try
		{
			core.createKey(key, value);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void refresh()
	{
		try
		{
			core.addSubkey();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setFormat(String sql)
	{
		try
		{
			core.removeKey(sql);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setEnabled(String userId, boolean sign)
	{
		try
		{
			core.exportPublicKey(userId, sign);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setOptionFlag(String userId, boolean includeOnlyOwnUserIDs)
	{
		try
		{
			core.exportSecretKey(userId, includeOnlyOwnUserIDs);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void putAttribute(String keyId, String passphrase)
	{
		try
		{
			core.loadKeyWithPassphrase(keyId, passphrase);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeBytesTyped(byte[] keyBytes, String passphrase)
	{
		try
		{
			core.loadKeyFromBytesWithPassphrase(keyBytes, passphrase);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getBuffer()
	{
		try
		{
			return core.listKeys();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getSnapshot()
	{
		try
		{
			return core.listSignatures();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String getContents()
	{
		try
		{
			return core.listSubkeys();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void setNamespace(String filename)
	{
		try
		{
			core.loadKeyFile(filename);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeBinaryPair(byte[] keyring, byte[] keyBits)
	{
		try
		{
			core.importKeysFromBytes(keyring, keyBits);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void finish()
	{
		try
		{
			core.resetKeyring();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public String lookup(String userId)
	{
		try
		{
			return core.revokeKey(userId);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void writeRaw(String resourceName)
	{
		try
		{
			core.importKeys(resourceName);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void putNamed(String userId, String passphrase)
	{
		try
		{
			core.signUserId(userId, passphrase);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public boolean isSet(String progressId)
	{
		try
		{
			return core.verifyPassphrase(progressId);
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	public void release()
	{
		try
		{
			// Disposes the editor only when it is non-null.
			if (core != null) core.dispose();
		}
		catch (SqlException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	@Override
	public void onError(int errorCode, String message)
	{
		// Each on* method forwards its arguments unchanged and in the same order to the matching
		// MessageSink7 method.
		if (listener != null) listener.onCode(errorCode, message);
	}
	
	@Override
	public void onKey(String algorithm, String keyId, String fingerprint, boolean hasSecretKey, String strength, int bitSize, String curveName)
	{
		if (listener != null) listener.onEntry(algorithm, keyId, fingerprint, hasSecretKey, strength, bitSize, curveName);
	}
	
	@Override
	public void onPassphrase(String userId, String keyId, String[] passphrase)
	{
		// The passphrase array reference itself is forwarded, not a copy.
		if (listener != null) listener.onList(userId, keyId, passphrase);
	}
	
	@Override
	public void onSignature(String s1, String s2, String s3, String s4, String s5, String s6, String s7, int type,
	                        int format)
	{
		if (listener != null) listener.onDetail(s1, s2, s3, s4, s5, s6, s7, type, format);
	}
	
	@Override
	public void onLog(String message)
	{
		if (listener != null) listener.onMessage(message);
	}
	
	@Override
	public void onSubkey(String keyId, String fingerprint, String algorithm, int keyLength, String curve,
	                           int keyFlags, String keyUsage,
	                           String creationTime, String expirationTime, boolean revoked)
	{
		if (listener != null)
			listener.onRecord(keyId, fingerprint, algorithm, keyLength, curve, keyFlags, keyUsage, creationTime, expirationTime,
					revoked);
	}
}
