package WelveVex;

import java.io.FileOutputStream;
import java.math.BigInteger;

/** 

    A certificate trust request and its response.

*/

public class TrustRequestCert
		extends    AbstractOptions
{
/** 

    The name of the certificate issuer.

*/

	private TextBuffer				issuerName;	

/** 

    The certificate serial number (decimal format).

*/

	private TextBuffer 				serialNumber;	

/** 

    The certificate data.

*/

	private byte[]					certificate;	

/** 

    The certificate content ID.

*/

	private TextBuffer				contentId;	

/** 

    The timestamp by which all responses must be received at the response URL.

*/

	private TextBuffer				respondByDate;

/** 

    The URL to which the response should be sent.

*/

	private TextBuffer				responseUrl;

/**

    The certificate usage bits.

    @see   #getCertUsage()
    @see   #setCertUsage(int)
*/

	private int						certUsage;		

/**

    The status of the certificate request.

*/

	private int						certStatus;

/**

    No certificate request status.

*/

	public static final int NONE = 0x0000;

/**

    The certificate is accepted.

*/

	public static final int ACCEPTED = 0x0001;

/**

    The certificate is rejected.

*/

	public static final int REJECTED = 0x0002;


/** 

    Constructor that creates the content ID automatically. 

*/
	 public TrustRequestCert()
	{
		// Delegates with createFile true, so a new object always gets a generated content ID
		// ending in ".p7b".
		this(true);
	}

/** 

    Constructor that specifies if the content ID is automatically created. 

    @param createFile  <b>true</b> if the content ID is automatically created (Default)
*/
	 public TrustRequestCert(boolean createFile)
	{
		// Defaults describe key material that has no certificate yet: format 0, key data "MY", and
		// an empty password and alias.
		certFormat = 0;
		keyData = StringUtil.stringToPlatformBytes("MY");
		password ="";
		alias = "";

		issuerName = new TextBuffer();
		serialNumber = new TextBuffer();
		certificate = new byte[0];
		contentId = new TextBuffer();
		respondByDate = new TextBuffer();
		responseUrl = new TextBuffer();
		// 0x0F sets all four usage bits, so a new request lists tlsClient, tlsServer,
		// keyEncipherment and digitalSignature.
		certUsage = 0x0F;
		certStatus = NONE;
		rejectionReason = new TextBuffer();

		// With createFile false the content ID stays empty until initCertInfo or initCertInfoLazy
		// fills it with a request ID that has no ".p7b" suffix.
		if(createFile)
			contentId.setValue(CertExchangeMessage.newRequestId() + ".p7b");
	}

/** 

    The name of the certificate issuer.

*/

	public String getIssuerName()
	{
		return issuerName.getValue();
	}

/** 

    The certificate serial number (decimal format).

*/

	public String getSerialNumber()
	{
		return serialNumber.getValue();
	}


/** 

    The certificate data.

*/

	public byte[] getCertificate()
	{
		// Returns the array itself, so changes made by the caller show up in this object.
		return certificate;
	}

/**  

    The certificate content ID.

*/

	public String getContentId()
	{
		return contentId.getValue();
	}

/**  

    The timestamp by which all responses must be received at the response URL.

*/

	public String getRespondByDate()
	{
		return respondByDate.getValue();
	}

/**  

    The URL to which the response should be sent.

*/

	public String getResponseUrl()
	{
		return responseUrl.getValue();
	}

/**  

    The certificate usage bits.

*/

	public int getCertUsage()
	{
		return certUsage;
	}

/**

    The status of the certificate request.

    @see   #certStatus

    @see   #isAccepted()
    @see   #setCertStatus(int)
    @see   #NONE
    @see   #ACCEPTED
    @see   #REJECTED

*/
	public int getCertStatus()
	{
		return certStatus;
	}

/**

    The reason that the certificate was rejected.

    @see   #rejectionReason
*/

	public String getRejectionReason()
	{
		return rejectionReason.getValue();
	}

/**

    Tells if the certificate request was accepted.

    @see   #getCertStatus()
    @see   #ACCEPTED
*/

	public boolean isAccepted()
	{
		// Only ACCEPTED counts, so both NONE and REJECTED return false.
		return getCertStatus() == ACCEPTED;
	}

/**

    The certificate type.

*/

	private int certFormat;

/**

    The certificate type.

*/

	public int getCertFormat()
	{
		return certFormat;
	}

/**

    The certificate target.

*/

	private byte[]	keyData;
	
/**

    The certificate target.

*/

	public byte[] getKeyData()
	{
		return keyData;
	}
	
	

/**

    The certificate password.

*/

	private String 	password;

/**

    The certificate password.

*/

	public String getPassword()
	{
		return password;
	}
	
	
/**

    The certificate alias that this trust request applies to.

*/
	private String 	alias;

/**

    The certificate alias that this trust request applies to.

*/
	public String getAlias()
	{
		return alias;
	}
	

/**

    The reason that the certificate was rejected.

*/

	private TextBuffer rejectionReason;


/**

    Set the name of the certificate issuer.

    @param id  The name of the certificate issuer.
*/

	public void setIssuerName(String id)
	{
		issuerName.setValue(id);
	}

/**

    Set the certificate serial number (decimal format).

    @param id  The certificate number in decimal format.
*/

	public void setSerialNumber(String id)
	{
		this.serialNumber.setValue(id);
	}

/**

    Set the certificate content ID.

    @param contentId  The certificate content ID.
*/

	public void setContentId(String contentId)
	{
		this.contentId.setValue(contentId);
	}

/**

    Set the timestamp by which all responses must be received at the response URL.

    @param date  The timestamp.
*/

	public void setRespondByDate(String date)
	{
		this.respondByDate.setValue(date);
	}

/**

    Set the URL to which the response should be sent.

    @param url  The certificate response URL.

*/
	public void setResponseUrl(String url)
	{
		this.responseUrl.setValue(url);
	}

/**

    Explain why the certificate was rejected.

    @param reason  The rejection reason.
    @see   #rejectionReason

*/

	public void setRejectionReason(String reason)
	{
		this.rejectionReason.setValue(reason);
	}

/**

    Set the complete certificate usage bits.

    @param keyUsage  The complete certificate usage bits.
    @see   #certUsage
*/

	public void setCertUsage(int keyUsage)
	{
		this.certUsage = keyUsage;
	}

/**

    Set the status of the certificate request.

    @param status  The status of the certificate request.
    @see   #certStatus

    @see   #setAccepted(boolean)
    @see   #getCertStatus()
    @see   #NONE
    @see   #ACCEPTED
    @see   #REJECTED
*/


	public void setCertStatus(int status)
	{
		 this.certStatus = status;
	}

/**

    Set the accepted/rejected status of the certificate request.

    @param status  <b>true</b> to set the status to ACCEPTED; <b>false</b> to set the status to REJECTED.
    @see   #setCertStatus(int)
    @see   #getCertStatus()
    @see   #NONE
    @see   #ACCEPTED
    @see   #REJECTED
*/
	public void setAccepted(boolean status)
	{
		if (status)
		{
	 		setCertStatus(ACCEPTED);
		}
		else
		{
			setCertStatus(REJECTED);
		}
	}
	
/**

    Set the Certificate Type.
*/

	public void setCertFormat(int type)
	{
		certFormat = type;
	}
	
/**

    Set the Certificate Data/Target.
*/

	public void setKeyData(byte[] data)
	{
		keyData = data;
	}
	
	
/**

    Set the Certificate Password.
*/
	public void setPassword(String password)
	{
		this.password = password;
	}

/**

    Set the Certificate Alias.
*/
	public void setAlias(String alias)
	{
		this.alias = alias;
	}


/**

Load a P7B response to the trust request and select the certificate that matches it.
@param p7b The P7B data.
@param noMatch The path of the file to which the matching certificate is written.
 
*/
	public void loadP7b(byte[] p7b, String noMatch) throws SqlException
	{
		// The P7B bytes serve both as the certificate and as key material (format 12) so that
		// every certificate in them can be parsed.
		this.certificate = p7b;
		this.alias = "*"; //We need to get all aliases here
		keyData = this.certificate; 
		certFormat = 12;
				password ="";
		// now we need to know which certificate matches the trust request
		CertificateHolder[] io2 = new CertificateHolder(certFormat, keyData, password, alias).parseCertificates();
		boolean found = false;
		String certSerials = "";
		for(int i = 0; i < io2.length; i++)
		{
			
			// Serials are compared in decimal because the request stores its serial in decimal
			// form.
			String certSerial = TrustRequestCert.hexToDecimal(io2[i].getSerialHex());
			String certIssuer = io2[i].getIssuer();
			// Builds a list of every certificate seen, which goes into the error message when none
			// matches.
			certSerials += " Cert " + i + " (Serial=\"" +certSerial + "\"" + " Issuer=\"" +certIssuer + "\").";
			// A certificate must match on both serial and issuer. The first one that does is used.
			if(sameSerial(certSerial, getSerialNumber()) && sameIssuer(certIssuer, getIssuerName()))
			{
				found = true;
				// The matched alias selects one certificate out of the P7B for the file that is
				// written next.
				alias = io2[i].getAlias();
				//Store the cert for one alias in a file
				if (writeFile(noMatch, new CertificateHolder(certFormat, keyData, password, alias).getFileBytes()))
				{
					// Only when the file is written does the key material switch to format 8 read
					// from that path. If the write fails, the key data stays as the P7B with the
					// matched alias.
					certFormat = 8;
					keyData = StringUtil.stringToPlatformBytes(noMatch); //noMatch = alt file
					alias = "*";
				}
				break;
			}
		}
		// A P7B holding no certificate that matches both serial and issuer is reported as error
		// 508.
		if(!found)
		{
			throw new SqlException(508, "CEM Error: Cannot find the certificate (Serial=\"" +
				getSerialNumber() + "\"" + " Issuer=\"" +
				getIssuerName() + "\")" + " in P7B file. P7B contains certificates: " + certSerials);
		}
	}


/**

    Build the contents of a TrustRequest message.

    @return The TrustRequest element.
*/


	public String buildTrustRequestXml(boolean emailDN) throws SqlException
	{
		// Issuer, serial and certificate are always taken again from the key material, replacing
		// any values already set.
		initCertInfo(emailDN);

		StringBuffer xmlSB = new StringBuffer();
		xmlSB.append("  <TrustRequest>\r\n");
		xmlSB.append(buildCertUsageXml());
		xmlSB.append("    <RespondByDate>" + respondByDate.getValue() + "</RespondByDate>\r\n");
		xmlSB.append("    <ResponseURL>" + responseUrl.getValue() + "</ResponseURL>\r\n");
		xmlSB.append("    <EndEntity>\r\n");
		xmlSB.append("      <CertificateIdentifier>\r\n");
		// Values go into the XML unescaped, so text containing markup characters gives malformed
		// XML.
		xmlSB.append("        <ds:X509IssuerName>" + issuerName.getValue() + "</ds:X509IssuerName>\r\n");
		xmlSB.append("        <ds:X509SerialNumber>" + serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
		xmlSB.append("      </CertificateIdentifier>\r\n");
		xmlSB.append("      <CertificateContentID>\r\n");
		xmlSB.append("        " + contentId.getValue() + "\r\n");
		xmlSB.append("      </CertificateContentID>\r\n");
		xmlSB.append("    </EndEntity>\r\n");
		xmlSB.append("  </TrustRequest>\r\n");

		return xmlSB.toString();
	}

/**

    Build the contents of a TrustResponse message.

    @return The TrustResponse element.

*/
	public String buildTrustResponseXml(boolean emailDN) throws SqlException
	{
		StringBuffer xmlSB = new StringBuffer();
		 
		// Only issuer, serial and content ID that are still empty are filled in, so values read
		// from a request are kept.
		initCertInfoLazy(emailDN);

		xmlSB.append("  <TrustResponse>\r\n");
		xmlSB.append(buildCertStatusXml());
		xmlSB.append("    <CertificateReference>\r\n");
		xmlSB.append("      <ds:X509IssuerName>" + issuerName.getValue() + "</ds:X509IssuerName>\r\n");
		xmlSB.append("      <ds:X509SerialNumber>" + serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
		xmlSB.append("    </CertificateReference>\r\n");
		xmlSB.append("  </TrustResponse>\r\n");

		return xmlSB.toString();
	}

/**

    Read values from a TrustRequest message.

    @param trustRequest  The contents of a TrustRequest message.
*/

	public void readTrustRequest(String trustRequest)
	{
		XmlParser params = new XmlParser(null, new Object());
		params.setBuildDom(true);
		params.feedString(trustRequest);

		// Usage is parsed first because parseCertUsage clears certUsage. A request without
		// CertUsage elements ends up with no bits set.
		parseCertUsage(params); 

		// Paths have no "ds:" prefix, while the built XML writes ds:X509IssuerName and
		// ds:X509SerialNumber.
		params.readNodeText("/TrustRequest/RespondByDate", this.respondByDate );
		params.readNodeText("/TrustRequest/ResponseURL", this.responseUrl);
		params.readNodeText("/TrustRequest/EndEntity/CertificateIdentifier/X509IssuerName", this.issuerName);
		params.readNodeText(
					"/TrustRequest/EndEntity/CertificateIdentifier/X509SerialNumber", this.serialNumber);
		params.readNodeText(
					"/TrustRequest/EndEntity/CertificateContentID", this.contentId);
	}


/**

    Read values from a TrustResponse message.

    @param trustResponse  The contents of a TrustResponse message.
*/

	public void readTrustResponse(String trustResponse)
	{
		XmlParser params = new XmlParser(null, new Object());
		params.setBuildDom(true);
		params.feedString(trustResponse);

		// Status falls back to NONE unless the text is exactly "Accepted" or "Rejected".
		parseCertStatus(params);
		params.readNodeText("/TrustResponse/CertificateReference/X509IssuerName", this.issuerName);
		params.readNodeText("/TrustResponse/CertificateReference/X509SerialNumber", this.serialNumber);
		params.readNodeText("/TrustResponse/ReasonForRejection", this.rejectionReason);
	}


/**

    Build CertUsage elements.
*/

	private String buildCertUsageXml()
	{
		StringBuffer xmlSB = new StringBuffer();

		// Bit 1 is tlsClient, 2 is tlsServer, 4 is keyEncipherment and 8 is digitalSignature.
		// parseCertUsage reads the same mapping back.
		if ((certUsage & 1) == 1)
			xmlSB.append("    <CertUsage>tlsClient</CertUsage>\r\n");

		if ((certUsage & 2) == 2)
			xmlSB.append("    <CertUsage>tlsServer</CertUsage>\r\n");

		if ((certUsage & 4) == 4)
			xmlSB.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");

		if ((certUsage & 8) == 8)
			xmlSB.append("    <CertUsage>digitalSignature</CertUsage>\r\n");

		return xmlSB.toString();
	}

/**

    Build the CertStatus element.
*/

	private String buildCertStatusXml()
	{
		StringBuffer xmlSB = new StringBuffer();

		// NONE still writes an empty CertStatus element. A status value other than the three
		// constants writes nothing.
		if (certStatus == NONE)
			xmlSB.append("    <CertStatus></CertStatus>\r\n");

		if (certStatus == ACCEPTED)
			xmlSB.append("    <CertStatus>Accepted</CertStatus>\r\n");

		if (certStatus == REJECTED)
		{
			xmlSB.append("    <CertStatus>Rejected</CertStatus>\r\n");

			// ReasonForRejection is written only for REJECTED and only when a reason is set.
			if (rejectionReason.length() > 0)
				xmlSB.append("    <ReasonForRejection>" + rejectionReason.getValue() + "</ReasonForRejection>\r\n");
		}

		return xmlSB.toString();
	}

/**

    Find the CertUsage elements and set the certUsage field.

    @param  params  The parsed TrustRequest message.
*/

	private void parseCertUsage(XmlParser params)
	{
		String node = "/TrustRequest";
		String keyUsage;

		// Cleared before parsing so that usage is only what the message lists. A missing
		// /TrustRequest node leaves it at 0.
		certUsage = 0x0000;

		if (params.hasPath(node))
		{
			params.selectPathStrict(node);
			int idx = params.getNodeIndex();

			// Only children before the selected node's index are scanned. Names are compared
			// without regard to case. Unknown usage names are ignored.
			for (int index = 0; index < idx; index++)
			{
				XmlElement elem = (XmlElement) params.getChildren().get(index);

				if (elem.getPrefix().equalsIgnoreCase("CertUsage"))
				{
					keyUsage = elem.getText();

					if (keyUsage.equalsIgnoreCase("tlsClient"))
						certUsage |= 1;
					else if (keyUsage.equalsIgnoreCase("tlsServer"))
						certUsage |= 2;
					else if (keyUsage.equalsIgnoreCase("keyEncipherment"))
						certUsage |= 4;
					else if (keyUsage.equalsIgnoreCase("digitalSignature"))
						certUsage |= 8;
				}
			}
		}
	}

/**

    Find the CertStatus element and set the certStatus field.
*/

	private void parseCertStatus(XmlParser params)
	{
		TextBuffer tb = new TextBuffer();

		params.readNodeText("/TrustResponse/CertStatus", tb);

		// Anything other than an exact "Accepted" or "Rejected", including a missing element,
		// gives NONE.
		certStatus = NONE;

		if (tb.valueEquals("Accepted"))
			 certStatus = ACCEPTED;
		else
		if (tb.valueEquals("Rejected"))
			certStatus = REJECTED;	
	}


/**

    Get the certificate info from the configured key material.
*/

	private void initCertInfo(boolean emailDN) throws SqlException
	{
		try
		{
			CertificateHolder keyMaterial = new CertificateHolder(certFormat, keyData, password, alias);
			certificate =keyMaterial.getEncodedBytes(); 
			// emailDN rewrites the short attribute keys E, S and T as EMAIL, ST and TITLE.
			issuerName.setValue(emailDN ? toEmailDn(keyMaterial.getIssuer()) : keyMaterial.getIssuer());;
			serialNumber.setValue(hexToDecimal(keyMaterial.getSerialHex()));;
		}
		catch (Exception ex)
		{
			throw new SqlException(508, "Failed to initialize certificate information: " + SqlException.getMessageText(ex));
		}

		// A content ID that is already set, including the ".p7b" one from the constructor, is
		// kept.
		if(contentId.length() == 0)
			contentId.setValue(CertExchangeMessage.newRequestId());
	}


/**

    Get the missing certificate info from the configured key material.
*/

	private void initCertInfoLazy(boolean emailDN) throws SqlException
	{
		try
		{
			CertificateHolder keyMaterial = null;
			// Key material is built once at most, and only when issuer or serial is missing.
			if(issuerName.length() == 0)
			{
				keyMaterial = new CertificateHolder(certFormat, keyData, password, alias);
				issuerName.setValue(emailDN ? toEmailDn(keyMaterial.getIssuer()) : keyMaterial.getIssuer());
			}
			if(serialNumber.length() == 0)
			{
				if (keyMaterial == null)
				{
					keyMaterial = new CertificateHolder(certFormat, keyData, password, alias);
				}
				serialNumber.setValue(hexToDecimal(keyMaterial.getSerialHex()));;
			}
		}
		catch (Exception ex)
		{
			throw new SqlException(508, "Failed to initialize certificate information: " + SqlException.getMessageText(ex));
		}

		if(contentId.length() == 0)
			contentId.setValue(CertExchangeMessage.newRequestId());
	}
	
	/**
	 * Rewrites E, S and T keys in a DN as EMAIL, ST and TITLE. Example: "CN=a, E=b@c" gives
	 * "CN=a,EMAIL=b@c".
	 */
	private String toEmailDn(String dn)
	{
		//Split into key=value pairs delimited by commas
		String[] pairs = StringUtil.splitString(dn, ",", true, false);
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < pairs.length; i++)
		{
			if (i > 0)
				sb.append(",");
				
			String[] kv = StringUtil.splitString(pairs[i], "=", true, false);
			// A pair that does not split into exactly two parts is dropped, but the comma before
			// it is still written.
			if(kv.length == 2)
			{
				String k = kv[0].trim().toUpperCase();
				//Replace shortened forms 
				if(k.equals("E"))
					sb.append("EMAIL");
				else if(k.equals("S"))
					sb.append("ST");
				else if(k.equals("T"))
					sb.append("TITLE");
				else
					sb.append(kv[0]);
				sb.append("=");
				sb.append(kv[1]);
			}
		}
		return sb.toString();
	}
	

	/**
	 * Turns a hex serial into decimal. Example: "0100" gives "256".
	 */
	public static String hexToDecimal(String s) throws SqlException
	{
		try
		{
			// Fewer than 16 digits fits in a long. At 16 or more digits the value could overflow
			// or go negative, so BigInteger is used.
			if(s.length() < 16)
				return StringUtil.parseHexLong(s) + "";
			
			// Pads to an even length so the string splits into whole bytes. Example: "abc" becomes
			// "0abc".
			if (s.length()%2 != 0)
				s = "0" + s;
				
			//Reconstruct bytes out of hex
			ByteBuilder3 bb = new ByteBuilder3();
			byte[] onebyte = new byte[1];
			//Starting from the end
			while(s.length() > 0)
			{
				//Get a hex byte
				String hex = s.substring(s.length()-2);
				s= s.substring(0, s.length()-2);
			
				onebyte[0] = (byte) StringUtil.parseHexInt(hex);
				
				//Append byte
				bb.appendBytes(onebyte);
			}
			//Prepend a zero byte for BigInteger, so it knows not to treat this as negative
			byte[] serialNumber = new byte[bb.size() + 1];
			serialNumber[0] = 0;
			// Bytes were collected from the end of the string, so they are read back in reverse to
			// restore big-endian order.
			for(int i = 1; i < serialNumber.length; i++)
			{
				serialNumber[i] = bb.byteAt(bb.size() - i);
			}
			return new BigInteger(serialNumber).toString();
		}
		catch (Exception ex)
		{
			// Any parse failure, including a null input, is reported as error 508.
			throw new SqlException(508, "Failed to convert hex string to decimal string (hex=" + s + ").");
		}

	}
	
	/**
	 * Pads the shorter value with leading zeros so that "0123" and "123" count as equal. The
	 * comparison ignores case.
	 */
	private boolean sameSerial(String p7bSerial, String requestSerial)
	{
		String seq = p7bSerial.trim();
		String req = requestSerial.trim();	
		while(seq.length() < req.length())
			seq = "0" + seq;

		while(req.length() < seq.length())
			req = "0" + req;

		return seq.equalsIgnoreCase(req);	
	}

	/**
	 * Matching ignores the order of attributes. Values must match exactly, while keys ignore case
	 * and the E/S/T short forms. Both names must have the same number of pairs.
	 */
	private boolean sameIssuer(String p7bIssuer, String requestIssuer)
	{		
		//Split both names into key=value pairs
		String[] pairsP7b = StringUtil.splitString(p7bIssuer, ",", true, false);
		String[] pairsReq = StringUtil.splitString(requestIssuer, ",", true, false);
		
		// Equal pair counts together with one match for each p7b pair still allows a duplicate
		// pair on one side to match a different pair on the other.
		if(pairsP7b.length != pairsReq.length) 
				return false;
				
		String[] keysP7b = new String[pairsP7b.length] ;
		String[] valsP7b = new String[pairsP7b.length] ;
		String[] keysReq = new String[pairsReq.length] ;
		String[] valsReq = new String[pairsReq.length] ;
		for(int i = 0; i < pairsP7b.length; i++)
		{
			String[] kv= StringUtil.splitString(pairsP7b[i], "=", true, false);
			keysP7b[i] = kv[0];
			valsP7b[i] = kv[1];
		}
		for(int i = 0; i < pairsReq.length; i++)
		{
			String[] kv= StringUtil.splitString(pairsReq[i], "=", true, false);
			keysReq[i] = kv[0];
			valsReq[i] = kv[1];
		}
		
		//Now compare values and keys one by one
		for(int i = 0; i < pairsP7b.length; i++)
		{
			boolean found = false;
			for(int j = 0; j < pairsReq.length; j++)
			{
				//Keys ignore case and short forms
				if(valsP7b[i].equals(valsReq[j]) && sameAttribute(keysP7b[i], keysReq[j])) 
				{
					found = true;
					break;
				}
			}
			if(!found) return false;
		}
		
		return true;
	}
	
	private static boolean sameAttribute(String k1, String k2)
	{
		k1 = k1.toUpperCase();
		k2 = k2.toUpperCase();
		if(k1.equals(k2)) return true;
		if(k1.equals("EMAIL") && k2.equals("E")) return true;
		if(k1.equals("E") && k2.equals("EMAIL")) return true;
		if(k1.equals("S") && k2.equals("ST")) return true;
		if(k1.equals("ST") && k2.equals("S")) return true;
		if(k1.equals("T") && k2.equals("TITLE")) return true;
		if(k1.equals("TITLE") && k2.equals("T")) return true;
		return false;
	}
	
	/**
	 * Returns false on any failure instead of throwing, and closes the stream if the write fails.
	 */
	private boolean writeFile(String filename, byte[] bytes)
	{
		FileOutputStream out = null;
		try
		{
			out =new FileOutputStream(filename);
			out.write(bytes);	
			out.flush();
			out.close();
			out = null;
		}
		catch(Exception e)
		{
			try
			{
				if(out != null)
				{
					out.close();
					out = null;
				}
			}
			catch(Exception e2){}
			return false;
		}
		return true;
	}
	
	
	/**
	 * Any failure while loading the key material counts as having no certificate.
	 */
	public boolean hasCertificate()
	{
		try
		{
			CertificateHolder keyMaterial = new CertificateHolder(certFormat, keyData, password, alias);
			return keyMaterial.getEncodedBytes().length > 0; 
		}
		catch (Exception ex)
		{
		    return false;
		}
	}
	

	/**
	 * A request can be built either from a loadable certificate or from an issuer and serial that
	 * are both set.
	 */
	public boolean isReady()
	{
		if (hasCertificate())
			return true;
		else
			return issuerName.length() > 0 && serialNumber.length() > 0;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		try
		{
			// Uses the no-argument constructor, so the generated content ID is then overwritten by
			// the copy. The certificate bytes are not copied.
			TrustRequestCert trc = new TrustRequestCert();
			trc.issuerName.setValue(issuerName.getValue());
			trc.serialNumber.setValue(serialNumber.getValue());
			trc.contentId.setValue(contentId.getValue());
			trc.respondByDate.setValue(respondByDate.getValue());
			trc.responseUrl.setValue(responseUrl.getValue());
			trc.rejectionReason.setValue(rejectionReason.getValue());
				
			trc.certUsage = certUsage;
			trc.certStatus = certStatus;
			trc.certFormat = certFormat;
			trc.keyData = StringUtil.copyOf(keyData);
			trc.password = password;
			trc.alias = alias;
			
			return trc;
		}
		catch (Exception cloneFailed)
		{
		    return super.clone();
		}
	}
}
