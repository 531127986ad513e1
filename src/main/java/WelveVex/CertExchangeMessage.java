package WelveVex;

import java.util.Vector;

/**
 * Holds one certificate exchange message: request id, partner name, origination time and a list of
 * TrustRequestCert entries. It can build request or response XML, and it can parse either kind
 * back into the same fields.
 */
class CertExchangeMessage
{
    private TextBuffer requestId = new TextBuffer();
    private TextBuffer partnerName = new TextBuffer();
    private TextBuffer messageOriginated = new TextBuffer();
    private Vector certificates = new Vector();
    private boolean enabled = true;

    /**
     * Returns the CEM RequestId, generating a new one if none is set yet.
     */
    public String getRequestId()
    {
        // An empty id counts as unset. The new id is stored, so later calls and both XML builders
        // reuse the same value.
        if (requestId.length() == 0)
            requestId.setValue(newRequestId());
        return requestId.getValue();
    }

    /**
     * Returns a vector of the <TrustRequest> and/or <TrustResponse>s contained in this 
     * CEM, after a request or response has been parsed.
     */
    public Vector getCertificates()
    {
        return certificates;
    }

    /**
     * Returns the enabled flag passed to each certificate when the XML is built.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Sets the requestId to the specified string.
     */
    public void setRequestId(String s)
    {
        requestId.setValue(s);
    }

    /**
     * Sets the partnerName to the specified string.
     */
    public void setPartnerName(String s)
    {
        partnerName.setValue(s);
    }

    /**
     * Sets the enabled flag to the specified boolean.
     */
    public void setEnabled(boolean b)
    {
        enabled = b;
    }

    /**
     * Builds the CEM request xml document from the object's internal state.
     */
    public String toRequestXml() throws ApiException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" standalone=\"yes\"?>\r\n");
        sb.append("<EDIINTCertificateExchangeRequest\r\n");
        sb.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        sb.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        sb.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        sb.append("   requestId=\"" + getRequestId() + "\">\r\n");
        sb.append("  <TradingPartnerInfo>\r\n");
        sb.append("    <Name qualifier=\"AS2\">" + partnerName.getValue() + "</Name>\r\n");
        sb.append("    <MessageOriginated>\r\n");
        // The timestamp is created once and kept. Building a request and then a response from one
        // object gives the same MessageOriginated, and a parsed value is reused as is.
        sb.append("      " + getMessageTimestamp() + "\r\n");
        sb.append("    </MessageOriginated>\r\n");
        sb.append("  </TradingPartnerInfo>\r\n");

            // Every entry must be a TrustRequestCert, or the cast throws ClassCastException. The
            // same enabled flag is passed to each entry.
            for (int i = 0; i < certificates.size(); i++)
            {
                sb.append(((TrustRequestCert)certificates.get(i)).buildTrustRequestXml(enabled));
            }

        sb.append("</EDIINTCertificateExchangeRequest>");
        

        return sb.toString();
    }

    /**
     * Builds the CEM response xml document from the object's internal state.
     */
    public String toResponseXml() throws ApiException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"?>\r\n");
        sb.append("<EDIINTCertificateExchangeResponse\r\n");
        sb.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        sb.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        sb.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        sb.append("   requestId=\"" + getRequestId() + "\">\r\n");
        sb.append("  <TradingPartnerInfo>\r\n");
        sb.append("    <Name qualifier=\"AS2\">" + partnerName.getValue() + "</Name>\r\n");
        sb.append("    <MessageOriginated>\r\n");
        sb.append("      " + getMessageTimestamp() + "\r\n");
        sb.append("    </MessageOriginated>\r\n");
        sb.append("  </TradingPartnerInfo>\r\n");

            for (int i = 0; i < certificates.size(); i++)
            {
                sb.append(((TrustRequestCert)certificates.get(i)).buildTrustResponseXml(enabled));
            }
        

        sb.append("</EDIINTCertificateExchangeResponse>\r\n");

        return sb.toString();
    }

    /**
     * Parses the CEM xml and reads the request or response it holds into this object.
     * 
     * @param xml
     *    The xml to read from
     * @return 
     *    REQUEST or RESPONSE depending on the kind of CEM document passed in,
     *    or 0 if it is neither.
     */
    public int parseMessage(String xml)
    {
        // Stays 0 when neither root element is present; nothing is read in that case.
        int type = 0;

        XmlParser xp = new XmlParser(null,new Object());
        xp.setBuildDom(true);
        xp.feedString(xml);

        String requestPath = "/EDIINTCertificateExchangeRequest";
        String responsePath = "/EDIINTCertificateExchangeResponse";

        // The request root is checked first. Parsed entries are appended to certificates without
        // clearing it, so parsing twice into one object adds to what it already holds.
        if (xp.hasPath(requestPath))
        {
            type = REQUEST;
            parseRequest(xp);
        }
        else if (xp.hasPath(responsePath))
        {
            type = RESPONSE;
            parseResponse(xp);
        }

        return type;
    }

    /**
     * Attaches the specified certificate to the <TrustRequest> or <TrustResponse> with the 
     * matching content-id.
     * 
     * @param contentId
     *    The content-id of the node to which the certificate will be attached.
     * @param binaryCert
     *    The certificate to attach to the node.
     * @param certFile
     *    The path of the file to which the matching certificate of the P7B is written.
     */
    public void attachCertificate(String contentId, byte[] binaryCert, String certFile) throws ApiException
    {
        // Each angle bracket is stripped on its own, so "<abc@host>" becomes "abc@host" before the
        // case-insensitive match. Only the first matching entry receives the certificate.
        if (contentId.startsWith("<"))
            contentId = contentId.substring(1);
        if (contentId.endsWith(">"))
            contentId = contentId.substring(0, contentId.length() - 1);

        for (int i = 0; i < certificates.size(); i++)
        {
            TrustRequestCert trc = (TrustRequestCert)certificates.get(i);
            if (contentId.equalsIgnoreCase(trc.getContentId()))
            {
                trc.loadP7b(binaryCert, certFile);
                return;
            }
        }
        throw new ApiException(508, "CEM Error: The certificate's ContentId cannot be found in the CEM XML. ContentId=" + contentId);
    }

    private void parseRequest(XmlParser xp)
    {
        xp.readAttribute("/EDIINTCertificateExchangeRequest",
                         "requestId", requestId);
        String bp = "/EDIINTCertificateExchangeRequest/TradingPartnerInfo";
        xp.readNodeText(bp + "/Name", partnerName);
        xp.readNodeText(bp + "/MessageOriginated", messageOriginated);

        String path = "/EDIINTCertificateExchangeRequest";
        if (xp.hasPath(path))
        {
            xp.selectPathStrict(path);
            // The child count is taken from getNodeIndex after the root is selected. Children
            // whose prefix is not TrustRequest, such as TradingPartnerInfo, are skipped.
            int count = xp.getNodeIndex();
            for (int i = 0; i < count; i++)
            {
                XmlElement ep = (XmlElement)xp.getChildren().get(i);
                if (ep.getPrefix().equalsIgnoreCase("TrustRequest"))
                {
                    // The raw XML of the matching child is handed to a fresh entry, which parses
                    // it itself.
                    String request = xp.getRawSlice(ep.position, ep.level);
                    certificates.add(new TrustRequestCert(false));
                    ((TrustRequestCert)certificates.get(certificates.size() - 1)).readTrustRequest(request);
                }
            }
        }
    }

    private void parseResponse(XmlParser xp)
    {
        xp.readAttribute("/EDIINTCertificateExchangeResponse",
                         "requestId", requestId);
        String bp = "/EDIINTCertificateExchangeResponse/TradingPartnerInfo";
        xp.readNodeText(bp + "/Name", partnerName);
        xp.readNodeText(bp + "/MessageOriginated", messageOriginated);

        String path = "/EDIINTCertificateExchangeResponse";
        if (xp.hasPath(path))
        {
            xp.selectPathStrict(path);
            int count = xp.getNodeIndex();
            for (int i = 0; i < count; i++)
            {
                XmlElement ep = (XmlElement)xp.getChildren().get(i);
                // Only TrustResponse children become entries; the prefix is compared ignoring
                // case.
                if (ep.getPrefix().equalsIgnoreCase("TrustResponse"))
                {
                    String response = xp.getRawSlice(ep.position, ep.level);
                    certificates.add(new TrustRequestCert(false));
                    ((TrustRequestCert)certificates.get(certificates.size() - 1)).readTrustResponse(response);
                }
            }
        }
    }

    /**
     * Format is yyyy-MM-dd'T'HH:mm:ss followed directly by the offset string from DateTimeUtil,
     * with no separator added.
     */
    private String getMessageTimestamp()
    {
        if (messageOriginated.length() == 0)
        {
            DateTimeUtil d = new DateTimeUtil();
            String t = d.format("yyyy-MM-dd'T'HH:mm:ss") + d.getOffsetString();
            messageOriginated.setValue(t);
            return messageOriginated.getValue();
        }
        else
            return messageOriginated.getValue();
    }

    public static String newRequestId()
    {
        return TextCodec.randomUuid();
    }

    /**
     * Return values of parseMessage. 0 is used when the document is neither kind.
     */
    final static int REQUEST = 1;
    final static int RESPONSE = 2;
}
