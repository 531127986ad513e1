/*
 * Wraps a single SmimeMessage core behind a flat API in which most methods forward one call, often
 * under a different name than the core property they touch; for example, isValidated reads the
 * transfer-encoding flag and process calls encrypt. Two single identities (core.getSigningId and
 * core.getSignerId) and four lists (input headers, output headers, encryption certificates, signer
 * certificates) are reached through name-prefixed groups, and the index-based accessors cast list
 * elements to MessageHeader or CertificateInfo. Methods that call a throwing core method catch
 * ApiException and rethrow it wrapped in ConnectionClosedException, while plain getters and the
 * list add/remove/clear helpers call straight through. Most byte arrays passed in whole are cloned
 * before they are stored. Core events arrive through the EventSink8 callbacks at the end and are
 * forwarded to the optional ParameterSink listener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Because no method here declares a checked exception, ConnectionClosedException must be
 * unchecked. Callers therefore get core failures as runtime exceptions, with the ApiException as
 * the wrapped cause.
 */
public class SmimeFacade implements EventSink8
{
	// Holds the actual implementation
	private SmimeMessage core = null;
	/**
	 * Receives the events forwarded by onStatus, onRecord and onBinaryRecord. It may be null, and
	 * then those events are dropped. It can be replaced at any time through setListener, so events
	 * raised after the swap go to the new listener.
	 */
	private ParameterSink listener = null;

	/**
	 * Chains to the two-argument constructor with a null listener and then to the main one with a
	 * null caller. The core therefore receives this facade both as its sink and as its caller
	 * object.
	 */
	public SmimeFacade() { this(null); }

	/**
	 * Chains with a null caller, so the core's caller object falls back to this facade.
	 */
	public SmimeFacade(ParameterSink listener) { 
		this(listener, null);
	}
	
	/**
	 * Builds the core and applies its defaults. Every other method reads core without a null
	 * check, except shutdown, so the class depends on this constructor having produced a core.
	 */
	public SmimeFacade(ParameterSink listener, Object caller)
	{
		this.listener = listener;
		
		// Picks the object handed to the core as the caller: the supplied one if non-null,
		// otherwise the facade itself. Callers that embed the facade can pass their own object
		// here.
		Object callObj = (caller != null) ? caller : this;
		try  {
			// Passes this facade as the first argument, the EventSink8 whose on* methods forward
			// to the listener, along with the chosen caller object.
			core = new SmimeMessage(this, callObj);

			// defaults are applied while the core is flagged as initializing
			core.initializing = true;
	   		// Defaults are applied in this fixed order. Through the renamed accessors below they
	   		// read back as: isValidated true, getBlobPath "3DES", isEncrypted true, isChainValid
	   		// false, isTrusted false, isReady true, getDigestAlgorithm "SHA256", and isAuxFlag and
	   		// isAltFlag both false.
	   		core.setConfigFlag(false);
	   		core.setUseTransferEncoding(true);
	   		core.setEncryptionAlgorithm("3DES");
	   		core.setIncludeCertificates(true);
	   		core.setIncludeChain(false);
	   		core.setIncludeHeaders(false);
	   		core.setInputFileName("");
	   		// The input bytes start as an empty array rather than null. Empty strings are likewise
	   		// used for the input name, content header and output name.
	   		core.setInputBytes(new byte[] {});
	   		core.setContentHeader("");
	   		core.setOutputFileName("");
	   		core.setOverwriteOutput(true);
	   		core.setDigestAlgorithm("SHA256");
	   		core.setUseOAEP(false);
	   		core.setUsePSS(false);

		} catch(ApiException e)  { ; }
		// The initializing flag is cleared after the try whether or not every default was applied.
		// If one setter throws ApiException, the remaining defaults are skipped and the exception
		// is discarded by the empty catch above.
		core.initializing = false;
	}

	/**
	 * This is the only way to change the listener after construction, and it needs no try block
	 * because it only assigns the field.
	 */
	public void setListener(ParameterSink listener) { 
		this.listener = listener;
	}

	/**
	 * Clears the identity returned by core.getSigningId. The identity getters below then call
	 * methods on whatever getSigningId returns, with no null check of their own.
	 */
	public void clearBlob()  {
		try {
			core.setSigningId((CertificateInfo)null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Installs a CertificateInfo built with its no-argument constructor. The setters below, such
	 * as setData and setCertPath, can then fill it in field by field.
	 */
	public void loadEmptyBlob()  {
		try {
			core.setSigningId(new CertificateInfo());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Replaces the getSigningId identity with one built from a single string. The overloads that
	 * follow replace it from other argument shapes in the same way.
	 */
	public void loadBlob(String blob0)  {
		try {
			core.setSigningId(new CertificateInfo(blob0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * The array is cloned before it is handed to CertificateInfo, so later changes the caller
	 * makes to blob0 cannot reach the stored identity. A null array is passed through as null.
	 */
	public void loadBlob(byte[] blob0)  {
		try {
			core.setSigningId(new CertificateInfo((blob0 != null) ? (blob0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * A String password and a pfxFile path are passed unchanged. Only the byte-array overloads
	 * make defensive copies.
	 */
	public void loadBlob(int storeType0, String subject0, String pfxFile0, String password0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, subject0, pfxFile0, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Same as the four-argument form, but also forwards expectedOid0 to the five-argument
	 * CertificateInfo constructor.
	 */
	public void loadBlob(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, subject0, pfxFile0, password0, expectedOid0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Only the byte-array password is cloned here; the subject and file strings are passed as they
	 * are.
	 */
	public void loadBlob(int storeType0, String subject0, String pfxFile0, byte[] password0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, subject0, pfxFile0, (password0 != null) ? (password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * The byte-array store content is cloned. keyID0 and keyLocation0 go to the CertificateInfo
	 * constructor in that order.
	 */
	public void loadBlob(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, keyID0, keyLocation0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Both a byte array and a second path string, pfxFile1, reach the five-argument
	 * CertificateInfo constructor. Only the array is cloned.
	 */
	public void loadBlob(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, subject0, pfxFile1, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Both byte arrays are cloned independently, and each null is passed through as null.
	 */
	public void loadBlob(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  {
		try {
			core.setSigningId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, subject0, (password0 != null) ? (password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * This and the plain getters below read fields of the getSigningId identity with no try block.
	 * Any runtime failure they raise propagates without the ConnectionClosedException wrapper.
	 */
	public String getAlias()  {
		return core.getSigningId().getAlias();
	}

	public byte[] getData()  {
		return core.getSigningId().getData();
	}

	/**
	 * Clones the array before storing it. As with every core.getSigningId() chain, the identity
	 * must already exist.
	 */
	public void setData(byte[] data)  {
		try {
			core.getSigningId().setData((data != null) ? (data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Only the range startIndex..startIndex+length-1 of data is stored, through
	 * StringUtil.copySlice. For example, startIndex 2 and length 3 select data[2], data[3] and
	 * data[4].
	 */
	public void setDataRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSigningId().setData(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * String.getBytes() encodes with the platform default charset, not core.getCharset() as
	 * setEncodedBlobText does. A null string throws NullPointerException before the try can act on
	 * it.
	 */
	public void setDataText(String data)  {
		try {
			core.getSigningId().setData(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the identity's password field as a String.
	 */
	public String getPassword()  {
		return core.getSigningId().getPassword();
	}

	public String getCertPath()  {
		return core.getSigningId().getCertPath();
	}

	/**
	 * Writes the identity's cert path. The getter above reads the same field back.
	 */
	public void setCertPath(String certPath)  {
		try {
			core.getSigningId().setCertPath(certPath);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getKeyAlias()  {
		return core.getSigningId().getKeyAlias();
	}

	public String getSubjectName()  {
		return core.getSigningId().getSubjectName();
	}

	public String getIssuerName()  {
		return core.getSigningId().getIssuerName();
	}

	public void setIssuerName(String issuerName)  {
		try {
			core.getSigningId().setIssuerName(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * getThumbprint and getSerialNumber are separate identity fields and are read independently.
	 */
	public String getThumbprint()  {
		return core.getSigningId().getThumbprint();
	}

	/**
	 * Reads the identity's boolean option flag through isOptionEnabled.
	 */
	public boolean isOptionEnabled()  {
		return core.getSigningId().isOptionEnabled();
	}

	public String getSerialNumber()  {
		return core.getSigningId().getSerialNumber();
	}

	public String getHashAlgorithm()  {
		return core.getSigningId().getHashAlgorithm();
	}

	public String getProviderName()  {
		return core.getSigningId().getProviderName();
	}

	public void setProviderName(String algoProvider)  {
		try {
			core.getSigningId().setProviderName(algoProvider);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the identity's key-usage value as a raw int. The facade applies no name table to it.
	 */
	public int getKeyUsage()  {
		return core.getSigningId().getKeyUsage();
	}

	public String getKeyFormat()  {
		return core.getSigningId().getKeyFormat();
	}

	public String getKeyLocation()  {
		return core.getSigningId().getKeyLocation();
	}

	/**
	 * Returns the identity's encoded certificate bytes as given by the identity, without a copy
	 * made here.
	 */
	public byte[] getEncodedCert()  {
		return core.getSigningId().getEncodedCert();
	}

	public void setEncodedCert(byte[] data)  {
		try {
			core.getSigningId().setEncodedCert((data != null) ? (data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Stores the slice of data chosen by startIndex and length, through StringUtil.copySlice, as
	 * the encoded certificate.
	 */
	public void setEncodedCertRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSigningId().setEncodedCert(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Encodes with the platform default charset through String.getBytes(), the same way
	 * setDataText does.
	 */
	public void setEncodedCertText(String data)  {
		try {
			core.getSigningId().setEncodedCert(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getStoreValue()  {
		return core.getSigningId().getStoreValue();
	}

	/**
	 * Writes the identity's store value. Its meaning depends on the store type.
	 */
	public void setStoreValue(String storeValue)  {
		try {
			core.getSigningId().setStoreValue(storeValue);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the raw numeric store type. getStoreTypeName converts the same value into a name.
	 */
	public int getStoreType()  {
		return core.getSigningId().getStoreType();
	}

	/**
	 * Converts the numeric store type to its name. For example, 2 gives "PFXFILE" and 99 gives
	 * "AUTO". A code with no case, such as 23, throws ApiException inside the try, which the catch
	 * turns into ConnectionClosedException.
	 */
	public String getStoreTypeName()  {
		try {
			int storeType = getStoreType();
			// The cases are not in numeric order; 99 and 20 sit among the low codes. Any new code
			// needs a matching branch in setStoreTypeName so that names round-trip.
			switch (storeType) {
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 99: return "AUTO";
				case 20: return "SECURITY_KEY";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				// Throwing inside the try means an unknown code surfaces the same way as a core
				// failure: as ConnectionClosedException wrapping the ApiException.
				default: throw new ApiException("The Enum value '" + storeType + "' is invalid.");
			}
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * The number goes straight to the identity. This method does not check it against the name
	 * table used by getStoreTypeName.
	 */
	public void setStoreType(int storeType)  {
		try {
			core.getSigningId().setStoreType(storeType);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Matches the name case-insensitively and delegates to setStoreType. For example, "pfxBlob"
	 * stores 3 and "auto" stores 99. Any unmatched name throws ApiException, which is wrapped in
	 * ConnectionClosedException.
	 */
	public void setStoreTypeName(String storeType)  {
		try {
			// Null is rejected first because calling equalsIgnoreCase on a null receiver would
			// throw NullPointerException instead of the wrapped ApiException.
			if(storeType == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			else if(storeType.equalsIgnoreCase("USER"))
				setStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setStoreType(10);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setStoreType(99);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setStoreType(20);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setStoreType(19);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setStoreType(22);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getCertificateText()  {
		return core.getSigningId().getCertificateText();
	}

	/**
	 * Writes the identity's certificate text field.
	 */
	public void setCertificateText(String certificateText)  {
		try {
			core.getSigningId().setCertificateText(certificateText);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getCertificateName()  {
		return core.getSigningId().getCertificateName();
	}

	public String getSignerAlias()  {
		return core.getSigningId().getSignerAlias();
	}

	public String getSignerName()  {
		return core.getSigningId().getSignerName();
	}

	public String getSignerSubject()  {
		return core.getSigningId().getSignerSubject();
	}

	public String getSignerIssuer()  {
		return core.getSigningId().getSignerIssuer();
	}

	/**
	 * Writes the identity's signer-issuer field. The matching getter is getSignerIssuer.
	 */
	public void setSignerIssuer(String issuerName)  {
		try {
			core.getSigningId().setSignerIssuer(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSignerLevel()  {
		return core.getSigningId().getSignerLevel();
	}

	/**
	 * Writes the identity's integer signer level.
	 */
	public void setSignerLevel(int level)  {
		try {
			core.getSigningId().setSignerLevel(level);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSignerHash()  {
		return core.getSigningId().getSignerHash();
	}

	/**
	 * Reads the core's transfer-encoding flag, which the constructor sets to true.
	 */
	public boolean isValidated()  {
		return core.isUseTransferEncoding();
	}

	/**
	 * Writes the core's transfer-encoding flag, which isValidated reads back.
	 */
	public void setValidateFlag(boolean validateFlag)  {
		try {
			core.setUseTransferEncoding(validateFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the core's encryption algorithm string, "3DES" by default.
	 */
	public String getBlobPath()  {
		return core.getEncryptionAlgorithm();
	}

	/**
	 * Writes the core's encryption algorithm. The parameter name aside, the string goes to
	 * setEncryptionAlgorithm unchanged.
	 */
	public void setBlobPath(String filePathOrUrl)  {
		try {
			core.setEncryptionAlgorithm(filePathOrUrl);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Reads the core's include-certificates flag, true by default.
	 */
	public boolean isEncrypted()  {
		return core.isIncludeCertificates();
	}

	/**
	 * Writes the include-certificates flag through core.setIncludeCertificates.
	 */
	public void setEncrypted(boolean encrypted)  {
		try {
			core.setIncludeCertificates(encrypted);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Reads the core's include-chain flag, false by default.
	 */
	public boolean isChainValid()  {
		return core.isIncludeChain();
	}

	/**
	 * Writes the include-chain flag through core.setIncludeChain.
	 */
	public void setChainValid(boolean chainValid)  {
		try {
			core.setIncludeChain(chainValid);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Reads the core's include-headers flag, false by default.
	 */
	public boolean isTrusted()  {
		return core.isIncludeHeaders();
	}

	/**
	 * Writes the include-headers flag through core.setIncludeHeaders.
	 */
	public void setTrusted(boolean trusted)  {
		try {
			core.setIncludeHeaders(trusted);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the core's input file name, "" after construction.
	 */
	public String getEncodingName()  {
		return core.getInputFileName();
	}

	/**
	 * Writes the core's input file name through core.setInputFileName.
	 */
	public void setEncodingName(String encodingName)  {
		try {
			core.setInputFileName(encodingName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the core's input bytes, which start as an empty array.
	 */
	public byte[] getEncodedBlob()  {
		return core.getInputBytes();
	}

	/**
	 * Clones the array before handing it to core.setInputBytes. Null is passed through as null.
	 */
	public void setEncodedBlob(byte[] data)  {
		try {
			core.setInputBytes((data != null) ? (data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Stores only the slice chosen by startIndex and length as the core's input bytes, through
	 * StringUtil.copySlice.
	 */
	public void setEncodedBlobRange(byte[] data, int startIndex, int length)  {
		try {
			core.setInputBytes(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Unlike the other *Text setters, this one encodes with the core's own charset through
	 * StringUtil.getBytesCharset, so the bytes depend on core.getCharset().
	 */
	public void setEncodedBlobText(String data)  {
		try {
			core.setInputBytes(StringUtil.getBytesCharset(data, core.getCharset()));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}


	/**
	 * This method and the three below edit the core's input-header list directly, with no try
	 * block. Index errors propagate unwrapped.
	 */
	public void removeAttributeAt(int index)  { 
		core.getInputHeaders().removeElementAt(index);
	}
	public void clearAttributes()  { 
		core.getInputHeaders().clear();
	}
	/**
	 * Appends a blank MessageHeader at the end of the list. For example, with a count of 2 the new
	 * entry is at index 2 and is filled through setAttributeName(2, ...) and setAttributeValue(2,
	 * ...).
	 */
	public void addEmptyAttribute() { 
		core.getInputHeaders().add(new MessageHeader());
	}
	public void addAttribute(String name, String value)  { 
		core.getInputHeaders().add(new MessageHeader(name, value));
	}

	/**
	 * Returns the size of the input-header list. Valid indexes for the attribute accessors run
	 * from 0 to this value minus 1.
	 */
	public int getAttributeCount()  {
		return core.getInputHeaders().size();
	}

	/**
	 * Casts the element at index to MessageHeader and returns its name. The value is read
	 * separately through getAttributeValue.
	 */
	public String getAttributeName(int index)  {
		return ((MessageHeader)core.getInputHeaders().elementAt(index)).getName();
	}
	/**
	 * Renames the header at index in place. The cast and element lookup happen inside the try, but
	 * only ApiException is wrapped.
	 */
	public void setAttributeName(int index, String value)  {
		try {
			((MessageHeader)core.getInputHeaders().elementAt(index)).setName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Casts the element at index to MessageHeader and returns its value.
	 */
	public String getAttributeValue(int index)  {
		return ((MessageHeader)core.getInputHeaders().elementAt(index)).getValue();
	}
	/**
	 * Replaces the value of the header at index in place.
	 */
	public void setAttributeValue(int index, String value)  {
		try {
			((MessageHeader)core.getInputHeaders().elementAt(index)).setValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the core's content header, "" by default.
	 */
	public String getServerName()  {
		return core.getContentHeader();
	}

	/**
	 * Writes the core's content header through core.setContentHeader.
	 */
	public void setServerName(String serverName)  {
		try {
			core.setContentHeader(serverName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the core's input header text. It is kept as a separate core property from the
	 * input-header list edited above.
	 */
	public String getDatabaseName()  {
		return core.getInputHeaderText();
	}

	/**
	 * Writes the core's input header text through core.setInputHeaderText.
	 */
	public void setDatabaseName(String dbName)  {
		try {
			core.setInputHeaderText(dbName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Read-only: reports the core's input-encrypted flag.
	 */
	public boolean isActive()  {
		return core.isInputEncrypted();
	}

	/**
	 * Read-only: reports the core's input-signed flag.
	 */
	public boolean isDebug()  {
		return core.isInputSigned();
	}

	/**
	 * Returns the core's output file name. Its setter is setDescription.
	 */
	public String getSourceLabel()  {
		return core.getOutputFileName();
	}

	/**
	 * Writes the core's output file name, which getSourceLabel reads back.
	 */
	public void setDescription(String description)  {
		try {
			core.setOutputFileName(description);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the core's result bytes as given by the core.
	 */
	public byte[] getSecret()  {
		return core.getResultBytes();
	}

	/**
	 * Counts the core's output-header list, not the encryption certificates. The certificate count
	 * comes from getRecipientBlobCount.
	 */
	public int getRecipientCount()  {
		return core.getOutputHeaders().size();
	}

	/**
	 * Reads the name of the output header at index, with the element cast to MessageHeader.
	 */
	public String getRecipientName(int index)  {
		return ((MessageHeader)core.getOutputHeaders().elementAt(index)).getName();
	}
	/**
	 * Renames the output header at index in place.
	 */
	public void setRecipientName(int index, String value)  {
		try {
			((MessageHeader)core.getOutputHeaders().elementAt(index)).setName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Reads the value of the output header at index.
	 */
	public String getRecipientValue(int index)  {
		return ((MessageHeader)core.getOutputHeaders().elementAt(index)).getValue();
	}
	/**
	 * Replaces the value of the output header at index in place.
	 */
	public void setRecipientValue(int index, String value)  {
		try {
			((MessageHeader)core.getOutputHeaders().elementAt(index)).setValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the core's output header text, a separate core property from the output-header list.
	 */
	public String getSourceName()  {
		return core.getOutputHeaderText();
	}

	/**
	 * Reads the core's overwrite-output flag, true by default.
	 */
	public boolean isReady()  {
		return core.isOverwriteOutput();
	}

	/**
	 * Writes the overwrite-output flag through core.setOverwriteOutput.
	 */
	public void setReady(boolean ready)  {
		try {
			core.setOverwriteOutput(ready);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * This method and the add methods below edit the core's encryption-certificate list directly,
	 * with no try block. Their indexes match getRecipientBlobCount, not getRecipientCount.
	 */
	public void removeRecipientAt(int index)  { 
		core.getEncryptionCerts().removeElementAt(index);
	}
	public void clearRecipients()  { 
		core.getEncryptionCerts().clear();
	}
	/**
	 * Appends a blank CertificateInfo, which the index setters such as setRecipientEncoded can
	 * fill in afterward.
	 */
	public void addEmptyRecipient() { 
		core.getEncryptionCerts().add(new CertificateInfo());
	}
	/**
	 * Each addRecipient overload appends a CertificateInfo built exactly as the matching loadBlob
	 * overload builds one. The addRecipient overloads add to the list instead of replacing the
	 * signing identity.
	 */
	public void addRecipient(String blob0)  { 
		core.getEncryptionCerts().add(new CertificateInfo(blob0));
	}
	/**
	 * Clones the array before building the certificate, so later caller changes do not reach the
	 * stored entry.
	 */
	public void addRecipient(byte[] blob0)  { 
		core.getEncryptionCerts().add(new CertificateInfo((blob0 != null) ? (blob0.clone()) : null));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, String password0)  { 
		core.getEncryptionCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0,  password0));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  { 
		core.getEncryptionCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0,  password0,  expectedOid0));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, byte[] password0)  { 
		// Only the byte-array password is cloned here.
		core.getEncryptionCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0, (password0 != null) ? (password0.clone()) : null));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  { 
		core.getEncryptionCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null,  keyID0,  keyLocation0));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  { 
		core.getEncryptionCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null,  subject0,  pfxFile1,  password0));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  { 
		// Both byte arrays are cloned independently before the certificate is built.
		core.getEncryptionCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null,  subject0, (password0 != null) ? (password0.clone()) : null));
	}

	/**
	 * The size of the encryption-certificate list. The getRecipient*(index) certificate accessors
	 * below expect indexes from 0 to this value minus 1.
	 */
	public int getRecipientBlobCount()  {
		return core.getEncryptionCerts().size();
	}

	/**
	 * Per-index certificate accessors map to CertificateInfo fields in the same order the
	 * signing-identity getters use. Encoded reads the alias, Store reads the password, Subject
	 * reads the key alias, Issuer reads the subject name, Serial reads the issuer name, Hash reads
	 * the thumbprint and Thumbprint reads the serial number.
	 */
	public String getRecipientEncoded(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getAlias();
	}

	/**
	 * Returns the raw data bytes of the certificate at index.
	 */
	public byte[] getRecipientEncodedBytes(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getData();
	}

	/**
	 * Decodes the certificate's data bytes with the core's charset. For example, "UTF-8" decodes
	 * as UTF-8, and an empty charset string falls back to the platform default through new
	 * String(byte[]).
	 */
	public String getRecipientEncodedText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getData();
			// If the data bytes are null, the String constructor throws NullPointerException,
			// which neither catch clause handles.
			return (!"".equals(_charset)) ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			// A charset name the JVM does not support ends up as ConnectionClosedException around
			// a new ApiException whose message names the charset and the cause.
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Encoded as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	/**
	 * Clones the array before replacing the data bytes of the certificate at index.
	 */
	public void setRecipientEncoded(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setData((value != null) ? (value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Stores only the slice chosen by startIndex and length as the data of the certificate at
	 * index.
	 */
	public void setRecipientEncodedRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setData(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Encodes with the platform default charset, while getRecipientEncodedText decodes with
	 * core.getCharset(). A round trip only returns the same text when the two charsets agree.
	 */
	public void setRecipientEncodedText(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setData(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the password field of the certificate at index.
	 */
	public String getRecipientStore(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getPassword();
	}

	/**
	 * Reads the cert path. setRecipientStoreName writes the same field.
	 */
	public String getRecipientBlobText(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getCertPath();
	}

	/**
	 * Writes the cert path of the certificate at index, which getRecipientBlobText reads back.
	 */
	public void setRecipientStoreName(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setCertPath(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the key alias of the certificate at index.
	 */
	public String getRecipientSubject(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getKeyAlias();
	}

	/**
	 * Returns the subject name, not the issuer name, of the certificate at index.
	 */
	public String getRecipientIssuer(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSubjectName();
	}

	/**
	 * Returns the issuer name. setRecipientSerial below writes the same field.
	 */
	public String getRecipientSerial(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getIssuerName();
	}

	/**
	 * Writes the issuer name of the certificate at index, which getRecipientSerial reads back.
	 */
	public void setRecipientSerial(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setIssuerName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the thumbprint of the certificate at index.
	 */
	public String getRecipientHash(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getThumbprint();
	}

	/**
	 * Reports the option flag of the certificate at index.
	 */
	public boolean isRecipientValid(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).isOptionEnabled();
	}

	/**
	 * Returns the serial number of the certificate at index.
	 */
	public String getRecipientThumbprint(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSerialNumber();
	}

	/**
	 * Returns the hash algorithm of the certificate at index.
	 */
	public String getRecipientKeyName(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getHashAlgorithm();
	}

	/**
	 * Returns the provider name; setRecipientFormat writes the same field.
	 */
	public String getRecipientFormat(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getProviderName();
	}

	/**
	 * Writes the provider name of the certificate at index.
	 */
	public void setRecipientFormat(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setProviderName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the raw key-usage int of the certificate at index.
	 */
	public int getRecipientFlag(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getKeyUsage();
	}

	/**
	 * Returns the key format of the certificate at index.
	 */
	public String getRecipientLabel(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getKeyFormat();
	}

	/**
	 * Returns the key location of the certificate at index.
	 */
	public String getRecipientTag(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getKeyLocation();
	}

	/**
	 * Returns the encoded certificate bytes, a separate field from the data bytes read by
	 * getRecipientEncodedBytes.
	 */
	public byte[] getRecipientBytes(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getEncodedCert();
	}

	/**
	 * Decodes the encoded certificate bytes with the core's charset, using the same rule as
	 * getRecipientEncodedText. Its failure message names a different property.
	 */
	public String getRecipientText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getEncodedCert();
			return (!"".equals(_charset)) ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Store as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	/**
	 * Clones the array before replacing the encoded certificate bytes of the certificate at index.
	 */
	public void setRecipientBytes(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setEncodedCert((value != null) ? (value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Stores only the slice chosen by startIndex and length as the encoded certificate of the
	 * certificate at index.
	 */
	public void setRecipientBytesRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setEncodedCert(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Encodes with the platform default charset, not core.getCharset() as getRecipientText uses
	 * when decoding.
	 */
	public void setRecipientText(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setEncodedCert(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the store value of the certificate at index.
	 */
	public String getRecipientPath(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getStoreValue();
	}

	/**
	 * Writes the store value of the certificate at index.
	 */
	public void setRecipientPath(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setStoreValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the raw numeric store type of the certificate at index. The recipient group has no
	 * name-based variant like getStoreTypeName.
	 */
	public int getRecipientType(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getStoreType();
	}

	/**
	 * Writes the store type unchecked. Names from the table in getStoreTypeName map to the valid
	 * numbers.
	 */
	public void setRecipientType(int index, int value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setStoreType(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the certificate text; setRecipientCodeName writes it back.
	 */
	public String getRecipientCodeName(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getCertificateText();
	}

	/**
	 * Writes the certificate text of the certificate at index.
	 */
	public void setRecipientCodeName(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setCertificateText(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the certificate name of the certificate at index.
	 */
	public String getRecipientDescription(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getCertificateName();
	}

	/**
	 * This getter and the next four read the signer-* fields of the certificate at index: alias,
	 * name, subject, issuer and level.
	 */
	public String getRecipientOwner(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerAlias();
	}

	public String getRecipientCompany(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerName();
	}

	public String getRecipientUnit(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerSubject();
	}

	public String getRecipientRegion(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerIssuer();
	}

	/**
	 * Writes the signer issuer of the certificate at index.
	 */
	public void setRecipientRegion(int index, String value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getRecipientLevel(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerLevel();
	}

	/**
	 * Writes the integer signer level of the certificate at index.
	 */
	public void setRecipientLevel(int index, int value)  {
		try {
			((CertificateInfo)core.getEncryptionCerts().elementAt(index)).setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Returns the signer hash of the certificate at index.
	 */
	public String getRecipientNote(int index)  {
		return ((CertificateInfo)core.getEncryptionCerts().elementAt(index)).getSignerHash();
	}

	/**
	 * Acts on the second identity slot, core.getSignerId, and not the getSigningId slot that
	 * clearBlob clears. The getSigning* accessors below read this slot.
	 */
	public void clearEncodedBlob()  {
		try {
			core.setSignerId((CertificateInfo)null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Installs a blank CertificateInfo in the signer-id slot so its fields can be set one by one.
	 */
	public void loadEmptyEncodedBlob()  {
		try {
			core.setSignerId(new CertificateInfo());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Each loadEncodedBlob overload builds its CertificateInfo the same way as the loadBlob
	 * overload with the same parameters, but stores it through core.setSignerId.
	 */
	public void loadEncodedBlob(String blob0)  {
		try {
			core.setSignerId(new CertificateInfo(blob0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Clones the array before building the signer-id certificate; null is passed through as null.
	 */
	public void loadEncodedBlob(byte[] blob0)  {
		try {
			core.setSignerId(new CertificateInfo((blob0 != null) ? (blob0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, String password0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, subject0, pfxFile0, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, subject0, pfxFile0, password0, expectedOid0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Only the byte-array password is cloned here.
	 */
	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, byte[] password0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, subject0, pfxFile0, (password0 != null) ? (password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Clones the store bytes; keyID0 and keyLocation0 pass through unchanged.
	 */
	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, keyID0, keyLocation0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, subject0, pfxFile1, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Both arrays are cloned independently.
	 */
	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  {
		try {
			core.setSignerId(new CertificateInfo(storeType0, (pfxFile0 != null) ? (pfxFile0.clone()) : null, subject0, (password0 != null) ? (password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Despite the Signing prefix, this getter and the rest of this group read core.getSignerId(),
	 * not core.getSigningId(). The field mapping matches the group above: getSigningAlias reads
	 * the alias, getSigningPassword reads the password, and so on.
	 */
	public String getSigningAlias()  {
		return core.getSignerId().getAlias();
	}

	public byte[] getSigningData()  {
		return core.getSignerId().getData();
	}

	/**
	 * Clones the array before replacing the signer-id data bytes.
	 */
	public void setSigningData(byte[] data)  {
		try {
			core.getSignerId().setData((data != null) ? (data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Stores only the slice chosen by startIndex and length as the signer-id data bytes.
	 */
	public void setSigningDataRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSignerId().setData(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Encodes with the platform default charset through String.getBytes().
	 */
	public void setSigningText(String data)  {
		try {
			core.getSignerId().setData(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningPassword()  {
		return core.getSignerId().getPassword();
	}

	public String getSigningCertPath()  {
		return core.getSignerId().getCertPath();
	}

	/**
	 * Writes the signer-id cert path.
	 */
	public void setSigningCertPath(String certPath)  {
		try {
			core.getSignerId().setCertPath(certPath);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningKeyAlias()  {
		return core.getSignerId().getKeyAlias();
	}

	/**
	 * Returns the signer-id subject name.
	 */
	public String getSigningSubject()  {
		return core.getSignerId().getSubjectName();
	}

	public String getSigningIssuer()  {
		return core.getSignerId().getIssuerName();
	}

	/**
	 * Writes the signer-id issuer name, which getSigningIssuer reads back.
	 */
	public void setSigningIssuer(String issuerName)  {
		try {
			core.getSignerId().setIssuerName(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningThumbprint()  {
		return core.getSignerId().getThumbprint();
	}

	/**
	 * Reports the signer-id option flag.
	 */
	public boolean isSigningOptionEnabled()  {
		return core.getSignerId().isOptionEnabled();
	}

	public String getSigningSerial()  {
		return core.getSignerId().getSerialNumber();
	}

	public String getSigningHash()  {
		return core.getSignerId().getHashAlgorithm();
	}

	public String getSigningProvider()  {
		return core.getSignerId().getProviderName();
	}

	/**
	 * Writes the signer-id provider name, which getSigningProvider reads back.
	 */
	public void setSigningProvider(String algoProvider)  {
		try {
			core.getSignerId().setProviderName(algoProvider);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Returns the raw key-usage int of the signer id.
	 */
	public int getSigningKeyUsage()  {
		return core.getSignerId().getKeyUsage();
	}

	public String getSigningKeyFormat()  {
		return core.getSignerId().getKeyFormat();
	}

	public String getSigningKeyLocation()  {
		return core.getSignerId().getKeyLocation();
	}

	public byte[] getSigningEncoded()  {
		return core.getSignerId().getEncodedCert();
	}

	/**
	 * Clones the array before replacing the signer-id encoded certificate bytes.
	 */
	public void setSigningEncoded(byte[] data)  {
		try {
			core.getSignerId().setEncodedCert((data != null) ? (data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Stores only the slice chosen by startIndex and length as the signer-id encoded certificate.
	 */
	public void setSigningEncodedRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSignerId().setEncodedCert(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Encodes with the platform default charset, not core.getCharset().
	 */
	public void setSigningEncodedText(String data)  {
		try {
			core.getSignerId().setEncodedCert(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningStoreValue()  {
		return core.getSignerId().getStoreValue();
	}

	/**
	 * Writes the signer-id store value.
	 */
	public void setSigningStoreValue(String storeValue)  {
		try {
			core.getSignerId().setStoreValue(storeValue);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSigningStoreType()  {
		return core.getSignerId().getStoreType();
	}

	/**
	 * Uses the same code-to-name table as getStoreTypeName, applied to the signer id. For example,
	 * 3 gives "PFXBLOB". Both tables must be edited together to stay consistent.
	 */
	public String getSigningStoreTypeName()  {
		try {
			int storeType = getSigningStoreType();
			switch (storeType) {
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 99: return "AUTO";
				case 20: return "SECURITY_KEY";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				// An unknown code throws inside the try and leaves as ConnectionClosedException,
				// the same as in getStoreTypeName.
				default: throw new ApiException("The Enum value '" + storeType + "' is invalid.");
			}
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * The number is stored on the signer id without checking it against the name table.
	 */
	public void setSigningStoreType(int storeType)  {
		try {
			core.getSignerId().setStoreType(storeType);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Uses the same case-insensitive name table as setStoreTypeName, but writes to the signer id
	 * through setSigningStoreType. For example, "jksfile" stores 4.
	 */
	public void setSigningStoreTypeName(String storeType)  {
		try {
			// Null is rejected before any equalsIgnoreCase call, so it produces the wrapped
			// ApiException instead of NullPointerException.
			if(storeType == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			else if(storeType.equalsIgnoreCase("USER"))
				setSigningStoreType(0);
			else if(storeType.equalsIgnoreCase("MACHINE"))
				setSigningStoreType(1);
			else if(storeType.equalsIgnoreCase("PFXFILE"))
				setSigningStoreType(2);
			else if(storeType.equalsIgnoreCase("PFXBLOB"))
				setSigningStoreType(3);
			else if(storeType.equalsIgnoreCase("JKSFILE"))
				setSigningStoreType(4);
			else if(storeType.equalsIgnoreCase("JKSBLOB"))
				setSigningStoreType(5);
			else if(storeType.equalsIgnoreCase("PEMKEY_FILE"))
				setSigningStoreType(6);
			else if(storeType.equalsIgnoreCase("PEMKEY_BLOB"))
				setSigningStoreType(7);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setSigningStoreType(8);
			else if(storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setSigningStoreType(9);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setSigningStoreType(10);
			else if(storeType.equalsIgnoreCase("AUTO"))
				setSigningStoreType(99);
			else if(storeType.equalsIgnoreCase("SECURITY_KEY"))
				setSigningStoreType(20);
			else if(storeType.equalsIgnoreCase("P7BFILE"))
				setSigningStoreType(11);
			else if(storeType.equalsIgnoreCase("P7BBLOB"))
				setSigningStoreType(12);
			else if(storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setSigningStoreType(13);
			else if(storeType.equalsIgnoreCase("PPKFILE"))
				setSigningStoreType(14);
			else if(storeType.equalsIgnoreCase("PPKBLOB"))
				setSigningStoreType(15);
			else if(storeType.equalsIgnoreCase("XMLFILE"))
				setSigningStoreType(16);
			else if(storeType.equalsIgnoreCase("XMLBLOB"))
				setSigningStoreType(17);
			else if(storeType.equalsIgnoreCase("JWKFILE"))
				setSigningStoreType(18);
			else if(storeType.equalsIgnoreCase("JWKBLOB"))
				setSigningStoreType(19);
			else if(storeType.equalsIgnoreCase("BCFKSFILE"))
				setSigningStoreType(21);
			else if(storeType.equalsIgnoreCase("BCFKSBLOB"))
				setSigningStoreType(22);
			else
				throw new ApiException("The Enum string value '" + storeType + "' is invalid.");
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningCertText()  {
		return core.getSignerId().getCertificateText();
	}

	/**
	 * Writes the signer-id certificate text, which getSigningCertText reads back.
	 */
	public void setSigningCertText(String certificateText)  {
		try {
			core.getSignerId().setCertificateText(certificateText);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningCertName()  {
		return core.getSignerId().getCertificateName();
	}

	/**
	 * Owner, Company, Unit and Region read the signer id's signer alias, signer name, signer
	 * subject and signer issuer, in that order.
	 */
	public String getSigningOwner()  {
		return core.getSignerId().getSignerAlias();
	}

	public String getSigningCompany()  {
		return core.getSignerId().getSignerName();
	}

	public String getSigningUnit()  {
		return core.getSignerId().getSignerSubject();
	}

	public String getSigningRegion()  {
		return core.getSignerId().getSignerIssuer();
	}

	/**
	 * Writes the signer-id signer issuer, which getSigningRegion reads back.
	 */
	public void setSigningRegion(String value)  {
		try {
			core.getSignerId().setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSigningLevel()  {
		return core.getSignerId().getSignerLevel();
	}

	/**
	 * Writes the signer-id signer level.
	 */
	public void setSigningLevel(int value)  {
		try {
			core.getSignerId().setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningNote()  {
		return core.getSignerId().getSignerHash();
	}

	/**
	 * The size of the core's signer-certificate list. This facade offers index reads and in-place
	 * edits for that list but no add, remove or clear.
	 */
	public int getSignerCertCount()  {
		return core.getSignerCerts().size();
	}

	/**
	 * Per-index signer-chain accessors use the same CertificateInfo field mapping as the recipient
	 * accessors. Encoded reads the alias, Name reads the password, Value reads the cert path,
	 * Issuer reads the subject name and Serial reads the issuer name.
	 */
	public String getSignerChainEncoded(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getAlias();
	}

	public byte[] getSignerChainBytes(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getData();
	}

	/**
	 * Decodes the data bytes with core.getCharset(), or with the platform default when that string
	 * is empty. An unsupported charset is reported with the charset name and cause.
	 */
	public String getSignerChainText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getSignerCerts().elementAt(index)).getData();
			return (!"".equals(_charset)) ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get SignerCertChain_Encoded as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	/**
	 * Clones the array before replacing the data bytes of the chain entry at index.
	 */
	public void setSignerChainBytes(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setData((value != null) ? (value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Stores only the slice chosen by startIndex and length as the data of the chain entry at
	 * index.
	 */
	public void setSignerChainBytesRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setData(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Encodes with the platform default charset, while getSignerChainText decodes with the core's
	 * charset.
	 */
	public void setSignerChainText(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setData(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainName(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getPassword();
	}

	public String getSignerChainValue(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getCertPath();
	}

	/**
	 * Writes the cert path that getSignerChainValue reads.
	 */
	public void setSignerChainValue(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setCertPath(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainKeyAlias(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getKeyAlias();
	}

	public String getSignerChainIssuer(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSubjectName();
	}

	/**
	 * Writes the issuer name that getSignerChainSerial reads back.
	 */
	public void setSignerChainSerial(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setIssuerName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainSerial(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getIssuerName();
	}

	/**
	 * Returns the thumbprint; getSignerChainThumbprint returns the serial number instead.
	 */
	public String getSignerChainHash(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getThumbprint();
	}

	public boolean isSignerChainValid(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).isOptionEnabled();
	}

	public String getSignerChainThumbprint(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSerialNumber();
	}

	public String getSignerChainKeyName(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getHashAlgorithm();
	}

	public String getSignerChainFormat(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getProviderName();
	}

	/**
	 * Writes the provider name that getSignerChainFormat reads.
	 */
	public void setSignerChainFormat(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setProviderName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSignerChainFlag(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getKeyUsage();
	}

	public String getSignerChainLabel(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getKeyFormat();
	}

	public String getSignerChainTag(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getKeyLocation();
	}

	/**
	 * Returns the encoded certificate bytes of the chain entry, a separate field from
	 * getSignerChainBytes.
	 */
	public byte[] getSignerChainStore(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getEncodedCert();
	}

	/**
	 * Decodes the encoded certificate bytes with the same charset rule as getSignerChainText.
	 */
	public String getSignerChainStoreText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getSignerCerts().elementAt(index)).getEncodedCert();
			return (!"".equals(_charset)) ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get SignerCertChain_Store as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	/**
	 * Clones the array before replacing the chain entry's encoded certificate bytes.
	 */
	public void setSignerChainStore(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setEncodedCert((value != null) ? (value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Stores only the slice chosen by startIndex and length as the chain entry's encoded
	 * certificate.
	 */
	public void setSignerChainStoreRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setEncodedCert(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	/**
	 * Encodes with the platform default charset through String.getBytes().
	 */
	public void setSignerChainStoreText(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setEncodedCert(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainPath(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getStoreValue();
	}

	/**
	 * Writes the store value of the chain entry at index.
	 */
	public void setSignerChainPath(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setStoreValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getSignerChainType(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getStoreType();
	}

	/**
	 * Writes the store type of the chain entry at index without any name-table check.
	 */
	public void setSignerChainType(int index, int value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setStoreType(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainCodeName(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getCertificateText();
	}

	/**
	 * Writes the certificate text of the chain entry at index.
	 */
	public void setSignerChainCodeName(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setCertificateText(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainDescription(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getCertificateName();
	}

	public String getSignerChainOwner(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerAlias();
	}

	public String getSignerChainCompany(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerName();
	}

	public String getSignerChainUnit(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerSubject();
	}

	public String getSignerChainRegion(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerIssuer();
	}

	/**
	 * Writes the signer issuer of the chain entry at index.
	 */
	public void setSignerChainRegion(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getSignerChainLevel(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerLevel();
	}

	/**
	 * Writes the signer level of the chain entry at index.
	 */
	public void setSignerChainLevel(int index, int value)  {
		try {
			((CertificateInfo)core.getSignerCerts().elementAt(index)).setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainNote(int index)  {
		return ((CertificateInfo)core.getSignerCerts().elementAt(index)).getSignerHash();
	}

	/**
	 * Returns the core's digest algorithm, "SHA256" by default.
	 */
	public String getDigestAlgorithm()  {
		return core.getDigestAlgorithm();
	}

	/**
	 * Writes the digest algorithm string unchanged through core.setDigestAlgorithm.
	 */
	public void setDigestAlgorithm(String digestAlgorithm)  {
		try {
			core.setDigestAlgorithm(digestAlgorithm);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Reads the core's OAEP flag, false by default.
	 */
	public boolean isAuxFlag()  {
		return core.isUseOAEP();
	}

	/**
	 * Writes the OAEP flag through core.setUseOAEP.
	 */
	public void setAuxFlag(boolean auxFlag)  {
		try {
			core.setUseOAEP(auxFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Reads the core's PSS flag, false by default.
	 */
	public boolean isAltFlag()  {
		return core.isUsePSS();
	}

	/**
	 * Writes the PSS flag through core.setUsePSS.
	 */
	public void setAltFlag(boolean altFlag)  {
		try {
			core.setUsePSS(altFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Hands raw bytes to core.addEncryptionCert. This is a different route from the addRecipient
	 * overloads, which append CertificateInfo objects to getEncryptionCerts() themselves.
	 */
	public void setInput(byte[] data)  {
		try {
			core.addEncryptionCert(data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Passes a setting string to core.config and returns the string the core produces.
	 */
	public String applySetting(String setting)  {
		try {
			return core.config(setting);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.encrypt with the configuration built up through the setters above.
	 */
	public void process()  {
		try {
			core.encrypt();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.decrypt.
	 */
	public void reverse()  {
		try {
			core.decrypt();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.sign.
	 */
	public void run()  {
		try {
			core.sign();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.encryptAndSign as one call.
	 */
	public void combine()  {
		try {
			core.encryptAndSign();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.decryptAndVerify as one call.
	 */
	public void separate()  {
		try {
			core.decryptAndVerify();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.verify.
	 */
	public void check()  {
		try {
			core.verify();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Hands the stream to the core as given; this facade neither opens nor closes it.
	 */
	public void setInputStream(InputStream stream)  {
		try {
			core.setInputStream(stream);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Hands the output stream to the core as given, without closing it afterward.
	 */
	public void setOutputStream(OutputStream stream)  {
		try {
			core.setOutputStream(stream);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.decodeMessage.
	 */
	public void prepare()  {
		try {
			core.decodeMessage();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Runs core.decryptEnveloped.
	 */
	public void complete()  {
		try {
			core.decryptEnveloped();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Delegates to core.reset; the listener field is not touched.
	 */
	public void reset()  {
		try {
			core.reset();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * The only method that tests core for null before using it, so it can be called even when no
	 * core is present.
	 */
	public void shutdown()  {
		try {
			if(core != null) {
				core.dispose();
			}
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	/**
	 * Forwards a status code and message to listener.setParameter. With no listener, the event is
	 * dropped without error.
	 */
	@Override
	public void onStatus(int code, String message)  {
		if(listener != null) {
			listener.setParameter(code, message);
		}
	}

	/**
	 * Forwards four strings to listener.setFields in the order received.
	 */
	@Override
	public void onRecord(String text1, String text2, String text3, String text4)  {
		if(listener != null) {
			listener.setFields(text1, text2, text3, text4);
		}
	}

	/**
	 * Forwards the byte array to listener.setBinary as the same reference it received, with no
	 * clone.
	 */
	@Override
	public void onBinaryRecord(String text1, String text2, String text3, byte[] data)  {
		if(listener != null) {
			listener.setBinary(text1, text2, text3, data);
		}
	}
}
