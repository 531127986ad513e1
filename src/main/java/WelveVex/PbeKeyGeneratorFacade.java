/*
 * Wraps a PbeKeyGenerator engine behind property accessors and operations, forwarding each call to
 * it. Setters, name conversions and operations turn the engine's ApiException into
 * ConnectionClosedException. Hash algorithm and key derivation codes are translated to and from
 * names. The constructor sets default engine properties while the engine's initializing flag is
 * true, and engine events reach the optional listener through onEvent.
 */
package WelveVex;

public class PbeKeyGeneratorFacade implements ExtensionMarker
{
	/**
	 * Codes 0x0 to 0x9 are the hash algorithm values that getHashAlgorithmName and
	 * setHashAlgorithmName translate.
	 */
	public static final int HMAC_SHA1 = 0x0;

	public static final int HMAC_SHA224 = 0x1;

	public static final int HMAC_SHA256 = 0x2;

	public static final int HMAC_SHA384 = 0x3;

	public static final int HMAC_SHA512 = 0x4;

	public static final int HMAC_MD5 = 0x5;

	public static final int HMAC_RIPEMD160 = 0x6;

	public static final int HASH_SHA1 = 0x7;

	public static final int HASH_MD5 = 0x8;

	public static final int HASH_MD2 = 0x9;

	/**
	 * Key derivation codes form a separate set that reuses the values 0x0 and 0x1.
	 */
	public static final int KDF_PBKDF1 = 0x0;

	public static final int KDF_PBKDF2 = 0x1;

	/**
	 * Created in the constructor and used by every accessor; only close tests it for null.
	 */
	private PbeKeyGenerator engine = null;
	private MessageListener listener = null;

	public PbeKeyGeneratorFacade()
	{
		this(null);
	}

	public PbeKeyGeneratorFacade(MessageListener aListener)
	{
		this(aListener, null);
	}

	/**
	 * The engine receives this facade and a host object, which defaults to this facade when null.
	 * Defaults set: hash 0x0 (HMACSHA1), iteration count 0x2710 (10000), key length 0x400 (1024),
	 * empty password and salt, key caching off, and KDF 0x1 (PBKDF2).
	 */
	public PbeKeyGeneratorFacade(MessageListener aListener, java.lang.Object hostObject)
	{
		listener = aListener;

		try
		{
			engine = new PbeKeyGenerator(this, ((hostObject == null) ? this : hostObject));

			engine.initializing = true;
			/* Initializing dependant properties */
			engine.setActive(false);
			engine.setHashAlgorithm(0x0);
			engine.setIterationCount(0x2710);
			engine.setKeyLength(0x400);
			engine.setPassword(new byte[]
			{
			});
			engine.setSalt(new byte[]
			{
			});
			engine.setCacheKey(false);
			engine.setKdfType(0x1);
		}
		catch (ApiException eAggressive)
		{
		}

		engine.initializing = false;
	}

	public void setListener(MessageListener aListener)
	{
		listener = aListener;
	}

	public int getHashAlgorithm()
	{
		return engine.getHashAlgorithm();
	}

	/**
	 * Maps the engine's hash code to its name. An unknown code raises ApiException, which the
	 * catch turns into ConnectionClosedException.
	 */
	public String getHashAlgorithmName()
	{
		try
		{
			int t = getHashAlgorithm();
			switch (t)
			{
				case 0x0:
				{
					return "HMACSHA1";
				}

				case 0x1:
				{
					return "HMACSHA224";
				}

				case 0x2:
				{
					return "HMACSHA256";
				}

				case 0x3:
				{
					return "HMACSHA384";
				}

				case 0x4:
				{
					return "HMACSHA512";
				}

				case 0x5:
				{
					return "HMACMD5";
				}

				case 0x6:
				{
					return "HMACRIPEMD160";
				}

				case 0x7:
				{
					return "SHA1";
				}

				case 0x8:
				{
					return "MD5";
				}

				case 0x9:
				{
					return "MD2";
				}

				default:
				{
					throw new ApiException("The Enum value '" + t + "' is invalid.");
				}
			}
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public void setHashAlgorithm(int value)
	{
		try
		{
			engine.setHashAlgorithm(value);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Matching ignores case, so "hmacsha256" sets 0x2. A null or unknown name fails the same way
	 * as an unknown code.
	 */
	public void setHashAlgorithmName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new ApiException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("HMACSHA1"))
			{
				setHashAlgorithm(0x0);
			}
			else if (value.equalsIgnoreCase("HMACSHA224"))
			{
				setHashAlgorithm(0x1);
			}
			else if (value.equalsIgnoreCase("HMACSHA256"))
			{
				setHashAlgorithm(0x2);
			}
			else if (value.equalsIgnoreCase("HMACSHA384"))
			{
				setHashAlgorithm(0x3);
			}
			else if (value.equalsIgnoreCase("HMACSHA512"))
			{
				setHashAlgorithm(0x4);
			}
			else if (value.equalsIgnoreCase("HMACMD5"))
			{
				setHashAlgorithm(0x5);
			}
			else if (value.equalsIgnoreCase("HMACRIPEMD160"))
			{
				setHashAlgorithm(0x6);
			}
			else if (value.equalsIgnoreCase("SHA1"))
			{
				setHashAlgorithm(0x7);
			}
			else if (value.equalsIgnoreCase("MD5"))
			{
				setHashAlgorithm(0x8);
			}
			else if (value.equalsIgnoreCase("MD2"))
			{
				setHashAlgorithm(0x9);
			}
			else
			{
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Reads the engine's iteration count; setSaltSize writes that same property.
	 */
	public int getSaltSize()
	{
		return engine.getIterationCount();
	}

	public void setSaltSize(int value)
	{
		try
		{
			engine.setIterationCount(value);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public byte[] getKey()
	{
		return engine.getKey();
	}

	/**
	 * Reads the engine's key length; setIterations writes that same property.
	 */
	public int getIterations()
	{
		return engine.getKeyLength();
	}

	public void setIterations(int value)
	{
		try
		{
			engine.setKeyLength(value);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Reads the engine's password bytes, which the three setters below store into.
	 */
	public byte[] getSalt()
	{
		return engine.getPassword();
	}

	/**
	 * Stores a clone, so later changes to the caller's array do not reach the engine; null is
	 * passed through as null.
	 */
	public void setSalt(byte[] value)
	{
		try
		{
			byte[] t;
			t = value != null ? value.clone() : null;
			engine.setPassword(t);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Stores only the slice of length bytes starting at index, as produced by
	 * StringUtil.copySlice.
	 */
	public void setSalt(byte[] buffer, int index, int length)
	{
		try
		{
			engine.setPassword(StringUtil.copySlice(buffer, index, length));
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Encodes the string with the engine's current charset before storing it.
	 */
	public void setSaltString(String value)
	{
		try
		{
			engine.setPassword(StringUtil.getBytesCharset(value, engine.getCharset()));
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Reads the engine's salt. The setIv variants store into it using the same cloning, slicing
	 * and charset rules as the setters above.
	 */
	public byte[] getIv()
	{
		return engine.getSalt();
	}

	public void setIv(byte[] value)
	{
		try
		{
			byte[] t;
			t = value != null ? value.clone() : null;
			engine.setSalt(t);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public void setIv(byte[] buffer, int index, int length)
	{
		try
		{
			engine.setSalt(StringUtil.copySlice(buffer, index, length));
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public void setIvString(String value)
	{
		try
		{
			engine.setSalt(StringUtil.getBytesCharset(value, engine.getCharset()));
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Reads the engine's key caching flag, which setEnabled writes.
	 */
	public boolean isEnabled()
	{
		return engine.isCacheKey();
	}

	public void setEnabled(boolean value)
	{
		try
		{
			engine.setCacheKey(value);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public int getKeyDerivation()
	{
		return engine.getKdfType();
	}

	/**
	 * 0x0 maps to PBKDF1 and 0x1 to PBKDF2; any other code fails as in getHashAlgorithmName.
	 */
	public String getKeyDerivationName()
	{
		try
		{
			int t = getKeyDerivation();
			switch (t)
			{
				case 0x0:
				{
					return "PBKDF1";
				}

				case 0x1:
				{
					return "PBKDF2";
				}

				default:
				{
					throw new ApiException("The Enum value '" + t + "' is invalid.");
				}
			}
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public void setKeyDerivation(int value)
	{
		try
		{
			engine.setKdfType(value);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	public void setKeyDerivationName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new ApiException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("PBKDF1"))
			{
				setKeyDerivation(0x0);
			}
			else if (value.equalsIgnoreCase("PBKDF2"))
			{
				setKeyDerivation(0x1);
			}
			else
			{
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Passes the text to the engine's config method and returns its result.
	 */
	public String getString(String cipherText)
	{
		try
		{
			return engine.config(cipherText);
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Calls the engine's deriveKey.
	 */
	public void reset()
	{
		try
		{
			engine.deriveKey();
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Calls the engine's reset.
	 */
	public void update()
	{
		try
		{
			engine.reset();
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/**
	 * Disposes the engine when one exists; the engine field is left set afterward.
	 */
	public void close()
	{
		try
		{
			if (engine != null)
				engine.dispose();
		}
		catch (ApiException eConnClosed)
		{
			throw new ConnectionClosedException(eConnClosed);
		}
	}

	/* Forwards engine events to the listener, if one is set. */
	public void onEvent(int messageLevel, String message)
	{
		if (listener != null)
			listener.onMessage(messageLevel, message);
	}

}
