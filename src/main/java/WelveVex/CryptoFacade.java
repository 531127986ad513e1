package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class CryptoFacade implements EventSink8
{
	// Holds the actual implementation
	private SmimeMessage core = null;
	private ParameterSink listener = null;

	public CryptoFacade() { this(null); }

	public CryptoFacade(ParameterSink listener) { 
		this(listener, null);
	}
	
	public CryptoFacade(ParameterSink listener, Object caller)
	{
		this.listener = listener;
		
		Object callObj = (caller != null) ? caller : this;
		try  {
			core = new SmimeMessage(this, callObj);

			// defaults are applied while the core is flagged as initializing
			core.initializing = true;
	   		core.setStartupFlag(false);
	   		core.setValidateFlag(true);
	   		core.setEncryptionAlgorithm("3DES");
	   		core.setEncrypted(true);
	   		core.setChainValid(false);
	   		core.setTrusted(false);
	   		core.setEncodingName("");
	   		core.setEncodedBlob(new byte[] {});
	   		core.setServerName("");
	   		core.setDescription("");
	   		core.setReady(true);
	   		core.setDigestAlgorithm("SHA256");
	   		core.setAuxFlag(false);
	   		core.setAltFlag(false);

		} catch(ApiException e)  { ; }
		core.initializing = false;
	}

	public void setListener(ParameterSink listener) { 
		this.listener = listener;
	}

	public void clearBlob()  {
		try {
			core.setCertificate((CertificateInfo)null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEmptyBlob()  {
		try {
			core.setCertificate(new CertificateInfo());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(String blob0)  {
		try {
			core.setCertificate(new CertificateInfo(blob0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(byte[] blob0)  {
		try {
			core.setCertificate(new CertificateInfo((blob0 != null) ? ((byte[]) blob0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, String subject0, String pfxFile0, String password0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, password0, expectedOid0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, String subject0, String pfxFile0, byte[] password0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, (password0 != null) ? ((byte[]) password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, keyID0, keyLocation0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, subject0, pfxFile1, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadBlob(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  {
		try {
			core.setCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, subject0, (password0 != null) ? ((byte[]) password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getAlias()  {
		return core.getCertificate().getAlias();
	}

	public byte[] getData()  {
		return core.getCertificate().getData();
	}

	public void setData(byte[] data)  {
		try {
			core.getCertificate().setData((data != null) ? ((byte[]) data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setDataRange(byte[] data, int startIndex, int length)  {
		try {
			core.getCertificate().setData(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setDataText(String data)  {
		try {
			core.getCertificate().setData(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getPassword()  {
		return core.getCertificate().getPassword();
	}

	public String getCertPath()  {
		return core.getCertificate().getCertPath();
	}

	public void setCertPath(String certPath)  {
		try {
			core.getCertificate().setCertPath(certPath);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getKeyAlias()  {
		return core.getCertificate().getKeyAlias();
	}

	public String getSubjectName()  {
		return core.getCertificate().getSubjectName();
	}

	public String getIssuerName()  {
		return core.getCertificate().getIssuerName();
	}

	public void setIssuerName(String issuerName)  {
		try {
			core.getCertificate().setIssuerName(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getThumbprint()  {
		return core.getCertificate().getThumbprint();
	}

	public boolean isOptionEnabled()  {
		return core.getCertificate().isOptionEnabled();
	}

	public String getSerialNumber()  {
		return core.getCertificate().getSerialNumber();
	}

	public String getHashAlgorithm()  {
		return core.getCertificate().getHashAlgorithm();
	}

	public String getProviderName()  {
		return core.getCertificate().getProviderName();
	}

	public void setProviderName(String algoProvider)  {
		try {
			core.getCertificate().setProviderName(algoProvider);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getKeyUsage()  {
		return core.getCertificate().getKeyUsage();
	}

	public String getKeyFormat()  {
		return core.getCertificate().getKeyFormat();
	}

	public String getKeyLocation()  {
		return core.getCertificate().getKeyLocation();
	}

	public byte[] getEncodedCert()  {
		return core.getCertificate().getEncodedCert();
	}

	public void setEncodedCert(byte[] data)  {
		try {
			core.getCertificate().setEncodedCert((data != null) ? ((byte[]) data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setEncodedCertRange(byte[] data, int startIndex, int length)  {
		try {
			core.getCertificate().setEncodedCert(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setEncodedCertText(String data)  {
		try {
			core.getCertificate().setEncodedCert(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getStoreValue()  {
		return core.getCertificate().getStoreValue();
	}

	public void setStoreValue(String storeValue)  {
		try {
			core.getCertificate().setStoreValue(storeValue);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getStoreType()  {
		return core.getCertificate().getStoreType();
	}

	public String getStoreTypeName()  {
		try {
			int storeType = getStoreType();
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
				default: throw new ApiException("The Enum value '" + storeType + "' is invalid.");
			}
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setStoreType(int storeType)  {
		try {
			core.getCertificate().setStoreType(storeType);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setStoreTypeName(String storeType)  {
		try {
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
		return core.getCertificate().getCertificateText();
	}

	public void setCertificateText(String certificateText)  {
		try {
			core.getCertificate().setCertificateText(certificateText);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getCertificateName()  {
		return core.getCertificate().getCertificateName();
	}

	public String getSignerAlias()  {
		return core.getCertificate().getSignerAlias();
	}

	public String getSignerName()  {
		return core.getCertificate().getSignerName();
	}

	public String getSignerSubject()  {
		return core.getCertificate().getSignerSubject();
	}

	public String getSignerIssuer()  {
		return core.getCertificate().getSignerIssuer();
	}

	public void setSignerIssuer(String issuerName)  {
		try {
			core.getCertificate().setSignerIssuer(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSignerLevel()  {
		return core.getCertificate().getSignerLevel();
	}

	public void setSignerLevel(int level)  {
		try {
			core.getCertificate().setSignerLevel(level);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSignerHash()  {
		return core.getCertificate().getSignerHash();
	}

	public boolean isValidated()  {
		return core.isValidated();
	}

	public void setValidateFlag(boolean validateFlag)  {
		try {
			core.setValidateFlag(validateFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getBlobPath()  {
		return core.getEncryptionAlgorithm();
	}

	public void setBlobPath(String filePathOrUrl)  {
		try {
			core.setEncryptionAlgorithm(filePathOrUrl);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isEncrypted()  {
		return core.isEncrypted();
	}

	public void setEncrypted(boolean encrypted)  {
		try {
			core.setEncrypted(encrypted);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isChainValid()  {
		return core.isChainValid();
	}

	public void setChainValid(boolean chainValid)  {
		try {
			core.setChainValid(chainValid);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isTrusted()  {
		return core.isTrusted();
	}

	public void setTrusted(boolean trusted)  {
		try {
			core.setTrusted(trusted);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getEncodingName()  {
		return core.getEncodingName();
	}

	public void setEncodingName(String encodingName)  {
		try {
			core.setEncodingName(encodingName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public byte[] getEncodedBlob()  {
		return core.getEncodedBlob();
	}

	public void setEncodedBlob(byte[] data)  {
		try {
			core.setEncodedBlob((data != null) ? ((byte[]) data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setEncodedBlobRange(byte[] data, int startIndex, int length)  {
		try {
			core.setEncodedBlob(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setEncodedBlobText(String data)  {
		try {
			core.setEncodedBlob(StringUtil.getBytesCharset(data, core.getCharset()));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}


	public void removeAttributeAt(int index)  { 
		core.getAttributes().removeElementAt(index);
	}
	public void clearAttributes()  { 
		core.getAttributes().clear();
	}
	public void addEmptyAttribute() { 
		core.getAttributes().add(new MessageHeader());
	}
	public void addAttribute(String name, String value)  { 
		core.getAttributes().add(new MessageHeader(name, value));
	}

	public int getAttributeCount()  {
		return core.getAttributes().size();
	}

	public String getAttributeName(int index)  {
		return ((MessageHeader)core.getAttributes().elementAt(index)).getName();
	}
	public void setAttributeName(int index, String value)  {
		try {
			((MessageHeader)core.getAttributes().elementAt(index)).setName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getAttributeValue(int index)  {
		return ((MessageHeader)core.getAttributes().elementAt(index)).getValue();
	}
	public void setAttributeValue(int index, String value)  {
		try {
			((MessageHeader)core.getAttributes().elementAt(index)).setValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getServerName()  {
		return core.getServerName();
	}

	public void setServerName(String serverName)  {
		try {
			core.setServerName(serverName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getDatabaseName()  {
		return core.getDatabaseName();
	}

	public void setDatabaseName(String dbName)  {
		try {
			core.setDatabaseName(dbName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isActive()  {
		return core.isActive();
	}

	public boolean isDebug()  {
		return core.isDebug();
	}

	public String getSourceLabel()  {
		return core.getDescription();
	}

	public void setDescription(String description)  {
		try {
			core.setDescription(description);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public byte[] getSecret()  {
		return core.getSecret();
	}

	public int getRecipientCount()  {
		return core.getRecipientEntries().size();
	}

	public String getRecipientName(int index)  {
		return ((MessageHeader)core.getRecipientEntries().elementAt(index)).getName();
	}
	public void setRecipientName(int index, String value)  {
		try {
			((MessageHeader)core.getRecipientEntries().elementAt(index)).setName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientValue(int index)  {
		return ((MessageHeader)core.getRecipientEntries().elementAt(index)).getValue();
	}
	public void setRecipientValue(int index, String value)  {
		try {
			((MessageHeader)core.getRecipientEntries().elementAt(index)).setValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSourceName()  {
		return core.getSourceName();
	}

	public boolean isReady()  {
		return core.isReady();
	}

	public void setReady(boolean ready)  {
		try {
			core.setReady(ready);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void removeRecipientAt(int index)  { 
		core.getRecipientCerts().removeElementAt(index);
	}
	public void clearRecipients()  { 
		core.getRecipientCerts().clear();
	}
	public void addEmptyRecipient() { 
		core.getRecipientCerts().add(new CertificateInfo());
	}
	public void addRecipient(String blob0)  { 
		core.getRecipientCerts().add(new CertificateInfo(blob0));
	}
	public void addRecipient(byte[] blob0)  { 
		core.getRecipientCerts().add(new CertificateInfo((blob0 != null) ? ((byte[]) blob0.clone()) : null));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, String password0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0,  password0));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0,  password0,  expectedOid0));
	}
	public void addRecipient(int storeType0, String subject0, String pfxFile0, byte[] password0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0,  subject0,  pfxFile0, (password0 != null) ? ((byte[]) password0.clone()) : null));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null,  keyID0,  keyLocation0));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null,  subject0,  pfxFile1,  password0));
	}
	public void addRecipient(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  { 
		core.getRecipientCerts().add(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null,  subject0, (password0 != null) ? ((byte[]) password0.clone()) : null));
	}

	public int getRecipientBlobCount()  {
		return core.getRecipientCerts().size();
	}

	public String getRecipientEncoded(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getAlias();
	}

	public byte[] getRecipientEncodedBytes(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getData();
	}

	public String getRecipientEncodedText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getData();
			return (_charset != "") ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Encoded as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	public void setRecipientEncoded(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setData((value != null) ? ((byte[]) value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setRecipientEncodedRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setData(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setRecipientEncodedText(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setData(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientStore(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getPassword();
	}

	public String getRecipientBlobText(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getCertPath();
	}

	public void setRecipientStoreName(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setCertPath(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientSubject(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getKeyAlias();
	}

	public String getRecipientIssuer(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSubjectName();
	}

	public String getRecipientSerial(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getIssuerName();
	}

	public void setRecipientSerial(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setIssuerName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientHash(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getThumbprint();
	}

	public boolean isRecipientValid(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).isOptionEnabled();
	}

	public String getRecipientThumbprint(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSerialNumber();
	}

	public String getRecipientKeyName(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getHashAlgorithm();
	}

	public String getRecipientFormat(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getProviderName();
	}

	public void setRecipientFormat(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setProviderName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getRecipientFlag(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getKeyUsage();
	}

	public String getRecipientLabel(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getKeyFormat();
	}

	public String getRecipientTag(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getKeyLocation();
	}

	public byte[] getRecipientBytes(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getEncodedCert();
	}

	public String getRecipientText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getEncodedCert();
			return (_charset != "") ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Store as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	public void setRecipientBytes(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setEncodedCert((value != null) ? ((byte[]) value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setRecipientBytesRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setEncodedCert(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setRecipientText(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setEncodedCert(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientPath(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getStoreValue();
	}

	public void setRecipientPath(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setStoreValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getRecipientType(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getStoreType();
	}

	public void setRecipientType(int index, int value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setStoreType(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientCodeName(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getCertificateText();
	}

	public void setRecipientCodeName(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setCertificateText(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientDescription(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getCertificateName();
	}

	public String getRecipientOwner(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerAlias();
	}

	public String getRecipientCompany(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerName();
	}

	public String getRecipientUnit(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerSubject();
	}

	public String getRecipientRegion(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerIssuer();
	}

	public void setRecipientRegion(int index, String value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getRecipientLevel(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerLevel();
	}

	public void setRecipientLevel(int index, int value)  {
		try {
			((CertificateInfo)core.getRecipientCerts().elementAt(index)).setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getRecipientNote(int index)  {
		return ((CertificateInfo)core.getRecipientCerts().elementAt(index)).getSignerHash();
	}

	public void clearEncodedBlob()  {
		try {
			core.setSigningCertificate((CertificateInfo)null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEmptyEncodedBlob()  {
		try {
			core.setSigningCertificate(new CertificateInfo());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(String blob0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(blob0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(byte[] blob0)  {
		try {
			core.setSigningCertificate(new CertificateInfo((blob0 != null) ? ((byte[]) blob0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, String password0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, String password0, String expectedOid0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, password0, expectedOid0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, String subject0, String pfxFile0, byte[] password0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, subject0, pfxFile0, (password0 != null) ? ((byte[]) password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String keyID0, String keyLocation0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, keyID0, keyLocation0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String subject0, String pfxFile1, String password0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, subject0, pfxFile1, password0));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void loadEncodedBlob(int storeType0, byte[] pfxFile0, String subject0, byte[] password0)  {
		try {
			core.setSigningCertificate(new CertificateInfo(storeType0, (pfxFile0 != null) ? ((byte[]) pfxFile0.clone()) : null, subject0, (password0 != null) ? ((byte[]) password0.clone()) : null));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningAlias()  {
		return core.getSigningCertificate().getAlias();
	}

	public byte[] getSigningData()  {
		return core.getSigningCertificate().getData();
	}

	public void setSigningData(byte[] data)  {
		try {
			core.getSigningCertificate().setData((data != null) ? ((byte[]) data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningDataRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSigningCertificate().setData(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningText(String data)  {
		try {
			core.getSigningCertificate().setData(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningPassword()  {
		return core.getSigningCertificate().getPassword();
	}

	public String getSigningCertPath()  {
		return core.getSigningCertificate().getCertPath();
	}

	public void setSigningCertPath(String certPath)  {
		try {
			core.getSigningCertificate().setCertPath(certPath);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningKeyAlias()  {
		return core.getSigningCertificate().getKeyAlias();
	}

	public String getSigningSubject()  {
		return core.getSigningCertificate().getSubjectName();
	}

	public String getSigningIssuer()  {
		return core.getSigningCertificate().getIssuerName();
	}

	public void setSigningIssuer(String issuerName)  {
		try {
			core.getSigningCertificate().setIssuerName(issuerName);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningThumbprint()  {
		return core.getSigningCertificate().getThumbprint();
	}

	public boolean isSigningOptionEnabled()  {
		return core.getSigningCertificate().isOptionEnabled();
	}

	public String getSigningSerial()  {
		return core.getSigningCertificate().getSerialNumber();
	}

	public String getSigningHash()  {
		return core.getSigningCertificate().getHashAlgorithm();
	}

	public String getSigningProvider()  {
		return core.getSigningCertificate().getProviderName();
	}

	public void setSigningProvider(String algoProvider)  {
		try {
			core.getSigningCertificate().setProviderName(algoProvider);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSigningKeyUsage()  {
		return core.getSigningCertificate().getKeyUsage();
	}

	public String getSigningKeyFormat()  {
		return core.getSigningCertificate().getKeyFormat();
	}

	public String getSigningKeyLocation()  {
		return core.getSigningCertificate().getKeyLocation();
	}

	public byte[] getSigningEncoded()  {
		return core.getSigningCertificate().getEncodedCert();
	}

	public void setSigningEncoded(byte[] data)  {
		try {
			core.getSigningCertificate().setEncodedCert((data != null) ? ((byte[]) data.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningEncodedRange(byte[] data, int startIndex, int length)  {
		try {
			core.getSigningCertificate().setEncodedCert(StringUtil.copySlice(data, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningEncodedText(String data)  {
		try {
			core.getSigningCertificate().setEncodedCert(data.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningStoreValue()  {
		return core.getSigningCertificate().getStoreValue();
	}

	public void setSigningStoreValue(String storeValue)  {
		try {
			core.getSigningCertificate().setStoreValue(storeValue);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSigningStoreType()  {
		return core.getSigningCertificate().getStoreType();
	}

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
				default: throw new ApiException("The Enum value '" + storeType + "' is invalid.");
			}
		 } catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningStoreType(int storeType)  {
		try {
			core.getSigningCertificate().setStoreType(storeType);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setSigningStoreTypeName(String storeType)  {
		try {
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
		return core.getSigningCertificate().getCertificateText();
	}

	public void setSigningCertText(String certificateText)  {
		try {
			core.getSigningCertificate().setCertificateText(certificateText);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningCertName()  {
		return core.getSigningCertificate().getCertificateName();
	}

	public String getSigningOwner()  {
		return core.getSigningCertificate().getSignerAlias();
	}

	public String getSigningCompany()  {
		return core.getSigningCertificate().getSignerName();
	}

	public String getSigningUnit()  {
		return core.getSigningCertificate().getSignerSubject();
	}

	public String getSigningRegion()  {
		return core.getSigningCertificate().getSignerIssuer();
	}

	public void setSigningRegion(String value)  {
		try {
			core.getSigningCertificate().setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSigningLevel()  {
		return core.getSigningCertificate().getSignerLevel();
	}

	public void setSigningLevel(int value)  {
		try {
			core.getSigningCertificate().setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String getSigningNote()  {
		return core.getSigningCertificate().getSignerHash();
	}

	public int getSignerCertCount()  {
		return core.getSignerCertChain().size();
	}

	public String getSignerChainEncoded(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getAlias();
	}

	public byte[] getSignerChainBytes(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getData();
	}

	public String getSignerChainText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getData();
			return (_charset != "") ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get SignerCertChain_Encoded as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	public void setSignerChainBytes(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setData((value != null) ? ((byte[]) value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setSignerChainBytesRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setData(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setSignerChainText(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setData(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainName(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getPassword();
	}

	public String getSignerChainValue(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getCertPath();
	}

	public void setSignerChainValue(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setCertPath(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainKeyAlias(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getKeyAlias();
	}

	public String getSignerChainIssuer(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSubjectName();
	}

	public void setSignerChainSerial(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setIssuerName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainSerial(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getIssuerName();
	}

	public String getSignerChainHash(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getThumbprint();
	}

	public boolean isSignerChainValid(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).isOptionEnabled();
	}

	public String getSignerChainThumbprint(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSerialNumber();
	}

	public String getSignerChainKeyName(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getHashAlgorithm();
	}

	public String getSignerChainFormat(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getProviderName();
	}

	public void setSignerChainFormat(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setProviderName(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public int getSignerChainFlag(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getKeyUsage();
	}

	public String getSignerChainLabel(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getKeyFormat();
	}

	public String getSignerChainTag(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getKeyLocation();
	}

	public byte[] getSignerChainStore(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getEncodedCert();
	}

	public String getSignerChainStoreText(int index)  {
		String _charset = core.getCharset();
		try {
			byte[] _data = ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getEncodedCert();
			return (_charset != "") ? new String(_data, _charset) : new String(_data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		} catch(UnsupportedEncodingException e)  {
			throw new ConnectionClosedException(new ApiException("Cannot get SignerCertChain_Store as String using charset '" + _charset + "'. " + e.getMessage()));  
		}
	}

	public void setSignerChainStore(int index, byte[] value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setEncodedCert((value != null) ? ((byte[]) value.clone()) : null);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setSignerChainStoreRange(int index, byte[] value, int startIndex, int length)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setEncodedCert(StringUtil.copySlice(value, startIndex, length));
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public void setSignerChainStoreText(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setEncodedCert(value.getBytes());
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainPath(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getStoreValue();
	}

	public void setSignerChainPath(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setStoreValue(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getSignerChainType(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getStoreType();
	}

	public void setSignerChainType(int index, int value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setStoreType(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainCodeName(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getCertificateText();
	}

	public void setSignerChainCodeName(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setCertificateText(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainDescription(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getCertificateName();
	}

	public String getSignerChainOwner(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerAlias();
	}

	public String getSignerChainCompany(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerName();
	}

	public String getSignerChainUnit(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerSubject();
	}

	public String getSignerChainRegion(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerIssuer();
	}

	public void setSignerChainRegion(int index, String value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setSignerIssuer(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public int getSignerChainLevel(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerLevel();
	}

	public void setSignerChainLevel(int index, int value)  {
		try {
			((CertificateInfo)core.getSignerCertChain().elementAt(index)).setSignerLevel(value);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}
	public String getSignerChainNote(int index)  {
		return ((CertificateInfo)core.getSignerCertChain().elementAt(index)).getSignerHash();
	}

	public String getDigestAlgorithm()  {
		return core.getDigestAlgorithm();
	}

	public void setDigestAlgorithm(String digestAlgorithm)  {
		try {
			core.setDigestAlgorithm(digestAlgorithm);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isAuxFlag()  {
		return core.isAuxFlag();
	}

	public void setAuxFlag(boolean auxFlag)  {
		try {
			core.setAuxFlag(auxFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public boolean isAltFlag()  {
		return core.isAltFlag();
	}

	public void setAltFlag(boolean altFlag)  {
		try {
			core.setAltFlag(altFlag);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setInput(byte[] data)  {
		try {
			core.setInput(data);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public String applySetting(String setting)  {
		try {
			return core.applySetting(setting);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void process()  {
		try {
			core.process();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void reverse()  {
		try {
			core.reverse();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void run()  {
		try {
			core.run();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void combine()  {
		try {
			core.combine();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void separate()  {
		try {
			core.separate();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void check()  {
		try {
			core.check();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setInputStream(InputStream stream)  {
		try {
			core.setInputStream(stream);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void setOutputStream(OutputStream stream)  {
		try {
			core.setOutputStream(stream);
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void prepare()  {
		try {
			core.prepare();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void complete()  {
		try {
			core.complete();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void reset()  {
		try {
			core.reset();
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	public void shutdown()  {
		try {
			if(core != null) {
				core.shutdown();
			}
		} catch(ApiException e)  {
			throw new ConnectionClosedException(e);  
		}
	}

	@Override
	public void onStatus(int code, String message)  {
		if(listener != null) {
			listener.onStatus(code, message);
		}
	}

	@Override
	public void onRecord(String text1, String text2, String text3, String text4)  {
		if(listener != null) {
			listener.onRecord(text1, text2, text3, text4);
		}
	}

	@Override
	public void onBinaryRecord(String text1, String text2, String text3, byte[] data)  {
		if(listener != null) {
			listener.onBinaryRecord(text1, text2, text3, data);
		}
	}
}
