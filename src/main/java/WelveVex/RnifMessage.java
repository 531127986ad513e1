/*
 * Builds and parses business messages in one of two layouts chosen by rnifVersion. Version 0 is a
 * binary object holding a length-prefixed MIME multipart and an optional detached signature in
 * rawMessage, while version 1 is a nested MIME HTTP body kept in httpBody. Header values live in
 * three header objects (preamble, delivery and service) that most setters and getters forward to,
 * and some setters write two of them so the getter for either version sees the value. For sending,
 * build() fills the payload, which getPayloadBytes returns. For receiving, setPayloadBytes comes
 * first, then parseResponseChecked, then parse(). One SmimeMessage is shared by both directions,
 * so its certificates and digest settings apply to signing, encryption, verification and
 * decryption alike.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * This class represents a single RNIF RosettaNet Message Exchange.
 * It can be used to build and parse RNIF XML messages.
 * If secure transport is required, it can sign, encrypt, and decrypt these messages.
 */
public class RnifMessage extends BaseControl {
    /**
     * Preamble header, written into both layouts; under version 0 it also supplies the
     * secure-transport string and the usage code.
     */
    private PreambleHeader preambleHeader = null;
    /**
     * Delivery header, which only the version 1 layout carries; buildRawMessage never adds it.
     */
    private DeliveryHeaderBuilder deliveryPart = null;
    /**
     * Service header; it also owns the attachment list that getParts returns and that build
     * appends after the service content.
     */
    private ServiceHeader servicePart = null;

    /**
     * Shared signing and encryption helper; build and parse each set its content header, input and
     * output streams before they call encodeStream, decryptStream or signBytes.
     */
    private SmimeMessage signer = null;

    /**
     * Version 1 HTTP body: buildOutgoingMessage assembles into it, setPayloadBytes loads received
     * bytes into it, and parseResponse parses and may rewrite it.
     */
    private MimeMultipart httpBody = null;
    /**
     * Inner multipart/related that parseResponse copies from part 0 of httpBody and that
     * parseIncomingMessage walks.
     */
    private BusinessMessage responseMime = null;
    /**
     * The message whose parts parseIncomingMessage reads: responseMime, or the decrypted container
     * once a pkcs7-mime part is found.
     */
    private BusinessMessage parsedMessage = null;

    /**
     * Output bytes of the last outer signature or verification.
     */
    private byte[] signedContent = EMPTY_BYTES;

    /**
     * Valid range is 0 to 2 (see setEncryptionType); the constructor's call to reset() sets it to
     * 0, so the 2 here does not survive construction.
     */
    private int encryptionType = 2;
    /**
     * Service content XML; build encodes it as UTF-8 and parse replaces it with the received
     * content.
     */
    private String serviceContent = "";

    /**
     * Combined with tempDir by PathUtils2.resolvePath when parseIncomingMessage hands attachments
     * to the service header.
     */
    private String attachmentDir = "";
    private String tempDir = "";
    private boolean useAngleBrackets = false;

    /**
     * Only handleProperty changes this; buildOutgoingMessage passes it to httpBody before
     * assembling.
     */
    private boolean prependCrlf = false;
    /**
     * 0 selects the binary object layout and 1 the MIME layout; every version-dependent call
     * validates it through getVersionChecked.
     */
    private int rnifVersion = 1;
    /**
     * Version 0 payload, written by buildRawMessage or setPayloadBytes and read by
     * parseRawMessage.
     */
    private byte[] rawMessage = EMPTY_BYTES;
    /**
     * When false, parseResponse rejects a signed inner part unless the outer Content-Type header
     * also names multipart/signed.
     */
    private boolean lenientMime = true;

    /**
     * Both flags are checked only in parseIncomingMessage; reset() leaves them unchanged.
     */
    private boolean encryptionRequired = false;
    private boolean signatureRequired = false;

    /**
     * Service header XML taken from a parsed version 1 message and loaded into servicePart at the
     * end of parseIncomingMessage.
     */
    private String decodedContent = "";

    /**
     * Every helper shares the same context object. The signer is set to include certificates and
     * to use a sha-256 digest, both MIME objects are put in raw mode, and then reset() clears the
     * header fields and certificates.
     */
    public RnifMessage(Object obj) {
        super(obj);

        servicePart = new ServiceHeader(obj);
        deliveryPart = new DeliveryHeaderBuilder(obj);
        preambleHeader = new PreambleHeader(obj);
        signer = new SmimeMessage(null, obj);
        signer.setIncludeCertificates(true);
        signer.setDigestAlgorithm("sha-256");

        httpBody = new MimeMultipart(null, obj);
        httpBody.setRawMode(true);

        responseMime = new BusinessMessage(obj);
        responseMime.setRawMode(true);

        try {
            reset();
        } catch (Exception ex) {}
    }

    /**
     * Returns the service header's own list, so elements added here are the attachments that
     * buildOutgoingMessage sends; it casts each element to Attachment.
     */
    public Vector getParts() {
        return servicePart.getAttachments();
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public boolean isUseAngleBrackets() {
        return useAngleBrackets;
    }

    public void setUseAngleBrackets(boolean angleBrackets) {
        useAngleBrackets = angleBrackets;
    }

    /**
     * Reads only the preamble's flag, even though the setter applies the same value to all three
     * headers.
     */
    public boolean isIncludePrologueAndDtd() {
        return preambleHeader.isValidate();
    }

    /**
     * One flag drives all three headers: validation on the preamble and delivery header, and the
     * XML header on the service header.
     */
    public void setIncludePrologueAndDtd(boolean checkContent) {
        preambleHeader.setValidate(checkContent);
        servicePart.setXmlHeaderEnabled(checkContent);
        deliveryPart.setValidate(checkContent);
    }

    /**
     * Every version-dependent method goes through here, so an out-of-range version surfaces as
     * ApiException 3004 even from getters. Because those getters declare no throws clause,
     * ApiException has to be unchecked.
     */
    private int getVersionChecked() {
        checkRnifVersion();
        return rnifVersion;
    }

    /**
     * A value outside 0..1 throws 3004 before scanUpTo is called on any header.
     */
    public void setRnifVersion(int version) {
        rnifVersion = version;
        checkRnifVersion();

        preambleHeader.scanUpTo(rnifVersion);
        servicePart.scanUpTo(rnifVersion);
        deliveryPart.scanUpTo(rnifVersion);
    }

    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    public void setEncryptionRequired(boolean required) {
        encryptionRequired = required;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(boolean required) {
        signatureRequired = required;
    }

    /**
     * Returns an empty string when no signer ID is set, otherwise that ID's subject.
     */
    public String getSignerName() {
        return signer.getSignerId() == null ? "" : signer.getSignerId().getSubject();
    }

    public CertificateInfo getEncryptionCert() {
        // Only the first encryption certificate is exposed, and null is returned when none has been
        // set.
        if (signer.getEncryptionCerts().size() == 0) {
            return null;
        }
        return (CertificateInfo)signer.getEncryptionCerts().elementAt(0);
    }

    public CertificateInfo getSignerCert() {
        return signer.getSigningId();
    }

    /**
     * Only the first verifying certificate is exposed; null when the list is empty.
     */
    public CertificateInfo getVerifyingCert() {
        return signer.getVerifyingCerts().size() == 0 ? null : (CertificateInfo)signer.getVerifyingCerts().elementAt(0);
    }

    public String getDigestAlgorithm() {
        return signer.getDigestAlgorithm();
    }

    public boolean isApplyBase64() {
        return signer.isApplyBase64();
    }

    public void setApplyBase64(boolean stamp) {
        signer.setApplyBase64(stamp);
    }

    /**
     * Filled by build when a signing certificate is set, and by parse after a signature is
     * processed.
     */
    public byte[] getSignedContent() {
        return (signedContent != null ? signedContent : EMPTY_BYTES);
    }


    public String getPreambleXml() {
        return preambleHeader.getRawXml();
    }

    public String getPreambleStandardName() {
        return preambleHeader.getStandardName();
    }

    public String getPreambleStandardVersion() {
        return preambleHeader.getStandardVersion();
    }


    public String getDeliveryHeaderXml() {
        return deliveryPart.emitCdata();
    }

    /**
     * Version 1 renders the delivery header's boolean as "Yes" or "No"; version 0 returns the
     * preamble's string exactly as it was given to setSecureTransport.
     */
    public String getSecureTransport() {
        if (getVersionChecked() == 1) {
            return deliveryPart.isSecureTransport() ? "Yes" : "No";
        } else if (getVersionChecked() == 0) {
            return preambleHeader.getSecureTransport();
        }
        return "";
    }

    /**
     * Reads from the header that matches the version; setDateTime writes both headers, so either
     * branch returns the value that was set.
     */
    public String getDateTime() {
        if (getVersionChecked() == 1) {
            return deliveryPart.getDateTime();
        } else if (getVersionChecked() == 0) {
            return servicePart.getToPartnerBusinessId();
        }
        return "";
    }

    public String getToPartnerClassificationCode() {
        return servicePart.getToPartnerClassificationCode();
    }

    public String getTransactionCode() {
        return servicePart.getTransactionCode();
    }

    public String getTransactionInstanceId() {
        return servicePart.getTransactionInstanceId();
    }

    public String getAckAcceptanceDuration() {
        return servicePart.getAckAcceptanceDuration();
    }

    public String getAckReceiptDuration() {
        return servicePart.getAckReceiptDuration();
    }

    public String getPerformDuration() {
        return servicePart.getPerformDuration();
    }

    public String getReceiverLocation() {
        return deliveryPart.getReceiverLocation();
    }

    /**
     * setTrackingId writes both headers, and the version picks which one is read back here.
     */
    public String getTrackingId() {
        if (getVersionChecked() == 1) {
            return deliveryPart.getTrackingId();
        } else if (getVersionChecked() == 0) {
            return servicePart.getFromPartnerBusinessId();
        }
        return "";
    }

    public String getFromPartnerClassificationCode() {
        return servicePart.getFromPartnerClassificationCode();
    }

    public String getReceiverId() {
        return deliveryPart.getReceiverId();
    }

    /**
     * setSenderLocation writes both headers, and the version picks which one is read back here.
     */
    public String getSenderLocation() {
        if (getVersionChecked() == 1) {
            return deliveryPart.getSenderLocation();
        } else if (getVersionChecked() == 0) {
            return servicePart.getActionInstanceId();
        }
        return "";
    }

    /**
     * Reads the delivery header whatever the version, and shares its flag with setSecureTransport.
     */
    public boolean isSecureTransportRequired() {
        return deliveryPart.isSecureTransport();
    }


    public String getServiceHeaderXml() {
        return servicePart.emitCdata();
    }

    public boolean isAction() {
        return servicePart.isAction();
    }

    public String getRequestActionCode() {
        return servicePart.getRequestActionCode();
    }

    public String getRequestMessageStandard() {
        return servicePart.getRequestMessageStandard();
    }

    public String getRequestStandardVersion() {
        return servicePart.getRequestStandardVersion();
    }

    public String getBusinessActivityId() {
        return servicePart.getBusinessActivityId();
    }

    public boolean isSignal() {
        return servicePart.isSignal();
    }

    public String getSignalCode() {
        return servicePart.getSignalCode();
    }

    public String getSignalVersion() {
        return servicePart.getSignalVersion();
    }

    public String getFromRoleCode() {
        return servicePart.getFromRoleCode();
    }

    public String getFromServiceCode() {
        return servicePart.getFromServiceCode();
    }

    public boolean isResponse() {
        return servicePart.isResponse();
    }

    public String getResponseActionCode() {
        return servicePart.getActionCode();
    }

    public String getMessageStandard() {
        return servicePart.getMessageStandard();
    }

    public String getStandardVersion() {
        return servicePart.getStandardVersion();
    }

    public String getResponseInstanceId() {
        return servicePart.getResponseInstanceId();
    }

    public String getToRoleCode() {
        return servicePart.getToRoleCode();
    }

    public String getToServiceCode() {
        return servicePart.getToServiceCode();
    }

    /**
     * Version 1 reads the service header and version 0 the preamble; setUsageCode writes both.
     */
    public int getUsageCode() {
        if (getVersionChecked() == 1) {
            return servicePart.getUsageCode();
        } else if (getVersionChecked() == 0) {
            return preambleHeader.getUsageCode();
        }
        return -1;
    }

    public String getPayloadBindingId() {
        return servicePart.getPayloadBindingId();
    }

    public String getPipCode() {
        return servicePart.getPipCode();
    }

    public String getPipInstanceId() {
        return servicePart.getPipInstanceId();
    }

    public String getPipVersion() {
        return servicePart.getPipVersion();
    }

    public String getProcessCode() {
        return servicePart.getProcessCode();
    }

    public Vector getQualityOfServiceItems() {
        return servicePart.getQualityOfServiceItems();
    }

    public boolean isKnownInitiatingPartner() {
        return servicePart.isKnownInitiatingPartner();
    }

    public String getInitiatingPartnerId() {
        return servicePart.getInitiatingPartnerId();
    }

    public String getLocationId() {
        return servicePart.getLocationId();
    }

    public String getUniformResourceLocator() {
        return servicePart.getUniformResourceLocator();
    }


    /**
     * Stored unchanged; the value only reaches the wire when build encodes it.
     */
    public void setServiceContent(String content) throws ApiException {
        serviceContent = content;
    }

    /**
     * 0 sends the content and attachments as plain parts, 1 wraps them in a secured container, and
     * 2 also moves the service header into that container. For example, 3 or -1 throws 3004 and
     * leaves the current type in place.
     */
    public void setEncryptionType(int type) throws ApiException {
        if ((type < 0) || (type >= 3)) {
            throw new ApiException(3004, "Invalid encryption type value.");
        }
        encryptionType = type;
    }

    public void setSignerKey(String key) throws ApiException {
        signer.setContentHeader(key);
    }

    /**
     * Replaces the whole encryption certificate list with at most one certificate; null just
     * empties it.
     */
    public void setEncryptionCert(CertificateInfo encryptionCert) throws ApiException {
        signer.getEncryptionCerts().clear();
        if (encryptionCert != null) {
            signer.getEncryptionCerts().addElement(encryptionCert);
        }
    }

    /**
     * Null clears the signing identity, which switches off the outer signature in both builds. A
     * certificate without a private key throws before the identity changes.
     */
    public void setSigningKeyCert(CertificateInfo signerCert) throws ApiException {
        if ((signerCert != null) && !signerCert.hasPrivateKey()) {
            throw new ApiException(OffsetConstants.CODE_S, "Certificate must have a private key.");
        }
        signer.setSigningId(signerCert);
    }

    /**
     * Replaces the verifying list with at most one certificate; null empties it.
     */
    public void setVerifyingCert(CertificateInfo verifyingCert) throws ApiException {
        signer.getVerifyingCerts().clear();
        if (verifyingCert != null) {
            signer.getVerifyingCerts().addElement(verifyingCert);
        }
    }

    public void setDigestAlgorithm(String algorithm) {
        signer.setDigestAlgorithm(algorithm);
    }

    /**
     * Null or empty input is ignored and the current preamble is kept. Otherwise the XML is loaded
     * with the flag set to true, whereas the parse paths pass false.
     */
    public void setPreambleXml(String payloadId) throws ApiException {
        if (!StringUtil.isNullOrEmpty(payloadId)) {
            preambleHeader.loadXml(payloadId, true);
        }
    }

    public void setPreambleStandardName(String mimeType) throws ApiException {
        preambleHeader.setStandardName(mimeType);
    }

    public void setPreambleStandardVersion(String payloadDescription) throws ApiException {
        preambleHeader.setStandardVersion(payloadDescription);
    }

    /**
     * Same rule as setPreambleXml: an empty string keeps the current delivery header.
     */
    public void setDeliveryHeaderXml(String domain) throws ApiException {
        if (!StringUtil.isNullOrEmpty(domain)) {
            deliveryPart.loadXml(domain, true);
        }
    }

    /**
     * Version 0 returns rawMessage itself and version 1 returns httpBody's encoded data, so build
     * must run first to get outgoing bytes.
     */
    public byte[] getPayloadBytes() throws ApiException {
        if (getVersionChecked() == 0) {
            return rawMessage;
        } else {
            return httpBody.getEncodedData();
        }
    }

    /**
     * Loads received bytes ahead of parsing: version 0 stores them for parseRawMessage, and
     * version 1 sets httpBody's body for parseResponse.
     */
    public void setPayloadBytes(byte[] value) throws ApiException {
        if (getVersionChecked() == 0) {
            rawMessage = value;
        } else {
            httpBody.setBody(value);
        }
    }

    /**
     * HTTP headers exist only in the version 1 layout; version 0 always reports an empty string.
     */
    public String getHttpHeaders() {
        if (getVersionChecked() == 1) {
            return httpBody.getHeaders();
        } else {
            return "";
        }
    }

    /**
     * Ignored under version 0.
     */
    public void setHttpHeaders(String type) throws ApiException {
        if (getVersionChecked() == 1) {
            httpBody.setHeaders(type);
        }
    }

    /**
     * The delivery header keeps a boolean that is true only for a case-insensitive "Yes", while
     * the preamble keeps the string as given. For example, "yes" is stored as true and as "yes".
     */
    public void setSecureTransport(String recipientSecureTransport) throws ApiException {
        deliveryPart.setSecureTransport("Yes".equalsIgnoreCase(recipientSecureTransport));
        preambleHeader.setSecureTransport(recipientSecureTransport);
    }

    /**
     * Writes the value into both headers so that getDateTime returns it under either version.
     */
    public void setDateTime(String dateTime) throws ApiException {
        deliveryPart.setDateTime(dateTime);
        servicePart.setToPartnerBusinessId(dateTime);
    }

    public void setToPartnerClassificationCode(String code) throws ApiException {
        servicePart.setToPartnerClassificationCode(code);
    }

    public void setTransactionCode(String transactionCode) throws ApiException {
        servicePart.setTransactionCode(transactionCode);
    }

    public void setTransactionInstanceId(String transactionInstanceId) throws ApiException {
        servicePart.setTransactionInstanceId(transactionInstanceId);
    }

    public void setReceiverId(String duns) throws ApiException {
        deliveryPart.setReceiverId(duns);
    }

    /**
     * Writes both headers; getTrackingId reads the one that matches the version.
     */
    public void setTrackingId(String id) throws ApiException {
        deliveryPart.setTrackingId(id);
        servicePart.setFromPartnerBusinessId(id);
    }

    public void setFromPartnerClassificationCode(String code) throws ApiException {
        servicePart.setFromPartnerClassificationCode(code);
    }

    public void setSenderId(String duns) throws ApiException {
        deliveryPart.setSenderId(duns);
    }

    /**
     * Writes both headers; getSenderLocation reads the one that matches the version.
     */
    public void setSenderLocation(String senderLocation) throws ApiException {
        deliveryPart.setSenderLocation(senderLocation);
        servicePart.setActionInstanceId(senderLocation);
    }

    /**
     * Sets the same delivery flag as setSecureTransport, so whichever runs last decides what
     * version 1 sends.
     */
    public void setSecureTransportRequired(boolean useIdentifier) throws ApiException {
        deliveryPart.setSecureTransport(useIdentifier);
    }

    /**
     * Null or empty input leaves the current service header untouched.
     */
    public void setServiceHeaderXml(String id) throws ApiException {
        if (!StringUtil.isNullOrEmpty(id)) {
            servicePart.loadXml(id, true);
        }
    }

    public void setActionFlag(boolean isAction) throws ApiException {
        servicePart.setActionFlag(isAction);
    }

    public void setRequestActionCode(String value) throws ApiException {
        servicePart.setRequestActionCode(value);
    }

    public void setRequestMessageStandard(String value) throws ApiException {
        servicePart.setRequestMessageStandard(value);
    }

    public void setRequestStandardVersion(String value) throws ApiException {
        servicePart.setRequestStandardVersion(value);
    }

    public void setBusinessActivityId(String text) throws ApiException {
        servicePart.setBusinessActivityId(text);
    }

    public void setSignalFlag(boolean isSignal) throws ApiException {
        servicePart.setSignalFlag(isSignal);
    }

    public void setSignalCode(String value) throws ApiException {
        servicePart.setSignalCode(value);
    }

    public void setSignalVersion(String value) throws ApiException {
        servicePart.setSignalVersion(value);
    }

    public void setFromRoleCode(String role) throws ApiException {
        servicePart.setFromRoleCode(role);
    }

    public void setFromServiceCode(String code) throws ApiException {
        servicePart.setFromServiceCode(code);
    }

    public void setResponse(boolean value) throws ApiException {
        servicePart.setResponse(value);
    }

    public void setResponseActionCode(String value) throws ApiException {
        servicePart.setActionCode(value);
    }

    public void setMessageStandard(String value) throws ApiException {
        servicePart.setMessageStandard(value);
    }

    public void setStandardVersion(String value) throws ApiException {
        servicePart.setStandardVersion(value);
    }

    public void setResponseInstanceId(String value) throws ApiException {
        servicePart.setResponseInstanceId(value);
    }

    public void setToRoleCode(String role) throws ApiException {
        servicePart.setToRoleCode(role);
    }

    public void setToServiceCode(String value) throws ApiException {
        servicePart.setToServiceCode(value);
    }

    /**
     * Written to both headers because getUsageCode reads the service header under version 1 and
     * the preamble under version 0.
     */
    public void setUsageCode(int newVal) throws ApiException {
        servicePart.setUsageCode(newVal);
        preambleHeader.setUsageCode(newVal);
    }

    public void setPayloadBindingId(String value) throws ApiException {
        servicePart.setPayloadBindingId(value);
    }

    public void setPipCode(String value) throws ApiException {
        servicePart.setPipCode(value);
    }

    public void setPipInstanceId(String value) throws ApiException {
        servicePart.setPipInstanceId(value);
    }

    public void setPipVersion(String value) throws ApiException {
        servicePart.setPipVersion(value);
    }

    public void setProcessCode(String value) throws ApiException {
        servicePart.setProcessCode(value);
    }

    public void setKnownInitiatingPartner(boolean value) throws ApiException {
        servicePart.setKnownInitiatingPartner(value);
    }

    public void setInitiatingPartnerId(String value) throws ApiException {
        servicePart.setInitiatingPartnerId(value);
    }

    public void setLocationId(String value) throws ApiException {
        servicePart.setLocationId(value);
    }

    public void setUniformResourceLocator(String value) throws ApiException {
        servicePart.setUniformResourceLocator(value);
    }

    public void setAckAcceptanceDuration(String value) throws ApiException {
        servicePart.setAckAcceptanceDuration(value);
    }

    public void setAckReceiptDuration(String value) throws ApiException {
        servicePart.setAckReceiptDuration(value);
    }

    public void setPerformDuration(String value) throws ApiException {
        servicePart.setPerformDuration(value);
    }

    public String getFreeFormText() {
        return servicePart.getFreeFormText();
    }

    /**
     * Writes both headers, but getFreeFormText reads only the service header.
     */
    public void setFreeFormText(String freeFormText) {
        deliveryPart.setSenderIdentifier(freeFormText);
        servicePart.setFreeFormText(freeFormText);
    }

    public boolean isLenientMime() {
        return lenientMime;
    }

    public void setLenientMime(boolean newVal) {
        lenientMime = newVal;
    }

    /**
     * Empty until parseIncomingMessage finds the service header; reset() clears it again.
     */
    public String getDecodedContent() {
        return decodedContent;
    }


    /**
     * The suffix is the hex form of the current time in milliseconds modulo 100000. For example,
     * if the clock ends in 12345, every ID made in that same millisecond gets the same suffix, and
     * only the value prefix tells them apart.
     */
    private String buildContentId(String value) {
        String suffix = StringUtil.intToHex((int)(System.currentTimeMillis() % 100000));
        if (useAngleBrackets) {
            return "<" + value + ".IPWorksRNIF." + suffix + ".cid>";
        } else {
            return value + ".IPWorksRNIF." + suffix + ".cid";
        }
    }

    /**
     * Accepts only 0 and 1; for example, 2 or -1 throws 3004.
     */
    private void checkRnifVersion() throws ApiException {
        if ((rnifVersion < 0) || (rnifVersion >= 2)) {
            throw new ApiException(3004, "Invalid RNIF version value.");
        }
    }

    /**
     * Builds the version 1 message. Preamble and delivery header come first, then the service
     * header, content and attachments, either inline or inside a secured container depending on
     * the encryption type. The whole multipart is then optionally signed and placed as the single
     * part of httpBody.
     */
    private void buildOutgoingMessage() throws ApiException {
        MimeMultipart rnifMime = new MimeMultipart(null, context);
        String descr;

        // Both IDs are computed once because each one appears in a part header and may appear
        // again as the start parameter, and a second call could produce a different suffix.
        String ourServiceHeaderCid = buildContentId("service-headers");
        String ourServiceContentCid = buildContentId("service-content");

        // An attachment without a local path gets a generated ID as its path, and that path later
        // becomes its content ID.
        Vector attachments = servicePart.getAttachments();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = (Attachment)attachments.elementAt(i);
            if (StringUtil.isNullOrEmpty(attachment.getLocalPath())) { attachment.setLocalPath(buildContentId("service-attachment")); }
        }

        // The three header parts carry each header object's compact buffer; the content part
        // carries serviceContent encoded as UTF-8.
        MimeBodyPart preamblePart = new MimeBodyPart("Content-Type: application/XML\r\nContent-Location: RN-Preamble\r\nContent-Description: RosettaNet-Preamble-Header\r\nContent-ID: " + buildContentId("preamble"), 3, preambleHeader.compactBuffer());
        MimeBodyPart deliveryHeaderPart = new MimeBodyPart("Content-Type: application/XML\r\nContent-Location: RN-Delivery-Header\r\nContent-Description: RosettaNet-Delivery-Header\r\nContent-ID: " + buildContentId("delivery-header"), 3, deliveryPart.compactBuffer());
        MimeBodyPart serviceHeaderPart = new MimeBodyPart("Content-Type: application/XML\r\nContent-Location: RN-Service-Header\r\nContent-Description: RosettaNet-Service-Header\r\nContent-ID: " + ourServiceHeaderCid, 3, servicePart.compactBuffer());
        MimeBodyPart serviceContentPart = new MimeBodyPart("Content-Type: application/XML; charset=utf-8\r\nContent-Location: RN-Service-Content\r\nContent-Description: RosettaNet-Service-Content\r\nContent-ID: " + ourServiceContentCid, 3, StringUtil.stringToUtf8Bytes(serviceContent));

        // These two always sit at indexes 0 and 1: parseResponse reads them there, and
        // parseIncomingMessage starts looking at index 2.
        rnifMime.getParts().addElement(preamblePart);
        rnifMime.getParts().addElement(deliveryHeaderPart);

        String ourRef = "";
        descr = "";
        MimeMultipart signedBlobMime = rnifMime;

        // For any nonzero type, the content and attachments go into a separate multipart, with the
        // service header too for type 2. That multipart is signed or enveloped and then nested as
        // one part, while with type 0 they sit directly beside the preamble and delivery header.
        if (encryptionType != 0) {
            signedBlobMime = new MimeMultipart(null, context);
        }

        // The start parameter must name the container's first part. With type 2 that is the
        // service header; with types 0 and 1 it is the content, and the service header stays in
        // the outer multipart as part 2.
        if (encryptionType == 2) {
            ourRef = ourServiceHeaderCid;
            descr = "Content-Description: This is the payload container.\r\n";
            signedBlobMime.getParts().addElement(serviceHeaderPart);
        } else {
            ourRef = ourServiceContentCid;
            descr = "Content-Description: This is the payload.\r\n";
            rnifMime.getParts().addElement(serviceHeaderPart);
        }
        signedBlobMime.getParts().addElement(serviceContentPart);

        // Content IDs are taken from local paths, wrapped in angle brackets when useAngleBrackets
        // is set; for example, path "a1" becomes "<a1>".
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = (Attachment)attachments.elementAt(i);
            if (useAngleBrackets) {
                attachment.setContentId("<" + attachment.getLocalPath() + ">");
            } else {
                attachment.setContentId(attachment.getLocalPath());
            }

            //if the payload is empty, check for file data
            if ((attachment.getData().length == 0) && (attachment.prepareFile().length() != 0)) {
                attachment.loadFromFile(attachment.prepareFile(), true);
            }

            signedBlobMime.getParts().addElement(attachment);
        }

        // The container's boundary must match the boundary named in the content header handed to
        // the signer just below.
        if (encryptionType != 0) {
            signedBlobMime.setBoundary("boundary-IPWRNIF-Payload");
            signedBlobMime.assemble();

            String signedBlobContentType = "Mime-Version: 1.0\r\nContent-Type: multipart/related;\r\n\ttype=\"application/XML\";\r\n\tboundary=\"boundary-IPWRNIF-Payload\";\r\n\tstart=\"" + ourRef + "\"";

            ByteArrayInputStream signedBlobInput = new ByteArrayInputStream(signedBlobMime.getEncodedData());
            ByteArrayOutputStream signedBlobOutput = new ByteArrayOutputStream();
            signer.setContentHeader(signedBlobContentType);
            signer.setInputStream(signedBlobInput);
            signer.setOutputStream(signedBlobOutput);

            // Encoding this part must finish before rnifMime.encode() below, because the result is
            // added as the last part of rnifMime.
            signer.encodeStream(false, false, true, 0);
            // The part's headers are the signer's output headers followed by the description line,
            // so descr has to end in CRLF.
            MimeBodyPart blobMime = new MimeBodyPart(signer.getOutputHeaderText() + descr, 3, signedBlobOutput.toByteArray());
            rnifMime.getParts().addElement(blobMime);
        }

        // The boundary must match the "boundary-IPWRNIF-Msg" value repeated in the outer content
        // headers.
        rnifMime.setBoundary("boundary-IPWRNIF-Msg");
        rnifMime.assemble();

        // httpBody is cleared and then gets exactly one part, which parseResponse depends on
        // because it rejects more than one.
        httpBody.clearParts();
        httpBody.setBoundary("boundary-IPWRNIF-HTTP-Body");
        httpBody.setContentType("multipart/related");

        // The outer signature is applied only when a signing certificate is set; the signed bytes
        // are kept in signedContent and the HTTP type becomes multipart/signed.
        if (getSignerCert() != null) {
            signer.setUseTransferEncoding(true);

            ByteArrayInputStream rnifMimeInput = new ByteArrayInputStream(rnifMime.getEncodedData());
            ByteArrayOutputStream signedOutput = new ByteArrayOutputStream();
            signer.setContentHeader("Mime-Version: 1.0\r\nContent-Type: multipart/related;\r\n\ttype=\"application/xml\";\r\n\tboundary=\"boundary-IPWRNIF-Msg\"\r\n");
            signer.setInputStream(rnifMimeInput);
            signer.setOutputStream(signedOutput);
            signer.encodeStream(false, true, false, 0);
            signedContent = signer.getOutputBytes();

            MimeBodyPart signedContentPart = new MimeBodyPart(signer.getOutputHeaderText() + "Content-Description: This is a Signed RosettaNet Business Message.\r\n", 3, signedOutput.toByteArray());
            httpBody.getParts().addElement(signedContentPart);

            httpBody.setHeaders("Mime-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"boundary-IPWRNIF-HTTP-Body\"; type=\"multipart/signed\"");
        } else {
            MimeBodyPart signedContentPart = new MimeBodyPart("Mime-Version: 1.0\r\nContent-Type: multipart/related;\r\n\ttype=\"application/xml\";\r\n\tboundary=\"boundary-IPWRNIF-Msg\"\r\nContent-Description: This is the RosettaNet Business Message.\r\n", 3, rnifMime.getEncodedData());
            httpBody.getParts().addElement(signedContentPart);

            httpBody.setHeaders("Mime-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"boundary-IPWRNIF-HTTP-Body\"; type=\"multipart/related\"");
        }

        // prependCrlf is applied just before assembling so that it takes effect on this build.
        httpBody.setPrependCrlf(prependCrlf);
        httpBody.assemble();
    }

    /**
     * Must run before parseIncomingMessage, which reads responseMime and relies on httpBody's
     * media type to detect a signature. With verify set, any content type other than
     * multipart/related fails with 3005.
     */
    private void parseResponse(boolean verify) throws ApiException {
        httpBody.parse();
        String ct = httpBody.getMediaType();
        if (verify && !ct.equalsIgnoreCase("multipart/related")) {
            throw new ApiException(3005, "Unable to parse response: Invalid MIME content type header.");
        }

        String fullContentType = httpBody.getContentTypeHeader();
        // Exactly one part is expected, mirroring buildOutgoingMessage; for example, two parts
        // throw 3005.
        if (httpBody.getParts().size() > 1) {
            throw new ApiException(3005, "Too many parts in MIME entity.");
        }

        String type = httpBody.getPart(0).getContentType();
        // Unwraps the signed part: its headers and body replace httpBody's own and httpBody is
        // parsed again, so part 0 becomes the inner message and httpBody's media type reads
        // multipart/signed. The signer's input is also set here for the later decryptStream call.
        if (type.equalsIgnoreCase("multipart/signed")) {
            if (!lenientMime && (fullContentType.indexOf("multipart/signed") < 0)) {
                throw new ApiException(3005, "Unable to parse response: Invalid MIME content type header.");
            }
            signer.setInputHeaderText(httpBody.getPart(0).getHeaderText());

            ByteArrayInputStream mimeInput = new ByteArrayInputStream(httpBody.getPart(0).getBody());
            ByteArrayOutputStream contentOutput = new ByteArrayOutputStream();
            signer.setInputStream(mimeInput);
            signer.setOutputStream(contentOutput);
            httpBody.setHeaders(httpBody.getPart(0).getHeaderText());
            httpBody.setBody(httpBody.getPart(0).getBody());

            httpBody.parse();
        }

        // responseMime gets the same header text and body as part 0 and is parsed independently of
        // httpBody.
        responseMime.setHeaders(httpBody.getPart(0).getHeaderText());
        responseMime.setBody(httpBody.getPart(0).getBody());
        responseMime.parse();

        String responseContentType = responseMime.getMediaType();

        // Only a verifying parse reloads the preamble and delivery header from parts 0 and 1;
        // otherwise both keep their current values.
        if (verify) {
            if (!responseContentType.equalsIgnoreCase("multipart/related")) {
                throw new ApiException(3005, "Unable to parse response: Invalid MIME content type header.");
            }
            preambleHeader.loadXml(StringUtil.bytesToStringTrimNul(responseMime.getPart(0).getBody()), false);
            deliveryPart.loadXml(StringUtil.bytesToStringTrimNul(responseMime.getPart(1).getBody()), false);
        }
    }

    /**
     * Walks responseMime from index 2, past the preamble and delivery header. For type 0, parts 2
     * and 3 are the service header and content. For type 1, part 2 is the header and part 3 is the
     * encrypted content. For type 2, part 2 is the encrypted container, whose part 0 is the header
     * and part 1 the content.
     */
    private void parseIncomingMessage() throws ApiException {
        int i = 2;
        parsedMessage = responseMime;
        decodedContent = "";
        String type = parsedMessage.getPart(i).getContentType();

        // A signed message is processed with signatureRequired passed through; an unsigned one
        // fails with 1240 only when a signature is required.
        if (httpBody.getMediaType().equalsIgnoreCase("multipart/signed")) {
            signer.decryptStream(false, true, false, signatureRequired);
        } else {
            if (signatureRequired) {
                throw new ApiException(1240, "A signature was expected and not provided.");
            }
        }

        signedContent = signer.getOutputBytes();

        boolean unencrypted = false;
        // A plain service header at index 2 counts as unencrypted, and with encryptionRequired set
        // that alone throws 1240, even when the content that follows is encrypted.
        if (type.equalsIgnoreCase("application/XML")) {
            unencrypted = true;
            if (encryptionRequired) {
                throw new ApiException(1240, "Encryption was expected, and an unencrypted message was received.");
            }
            decodedContent = StringUtil.bytesToStringTrimNul(parsedMessage.getPart(i++).getBody());
            type = parsedMessage.getPart(i).getContentType();
        }

        // The pkcs7-mime part is decrypted into a new message, and indexing restarts at 0 inside
        // it.
        if (type.equalsIgnoreCase("application/pkcs7-mime")) {
            signer.setInputHeaderText(responseMime.getPart(i).getHeaderText());

            ByteArrayInputStream mimeInput = new ByteArrayInputStream(responseMime.getPart(i).getBody());
            ByteArrayOutputStream contentOutput = new ByteArrayOutputStream();
            signer.setInputStream(mimeInput);
            signer.setOutputStream(contentOutput);
            signer.decryptStream(true, false, encryptionRequired, false);

            parsedMessage = new BusinessMessage(context);
            parsedMessage.setHeaders(signer.getOutputHeaderText());
            parsedMessage.setBody(contentOutput.toByteArray());
            parsedMessage.parse();

            // If the service header was not read in plain form, it is part 0 of the container and
            // the content is part 1; otherwise the container starts with the content.
            i = 0;
            if (!unencrypted) {
                decodedContent = StringUtil.bytesToStringTrimNul(parsedMessage.getPart(i++).getBody());
                type = parsedMessage.getPart(i).getContentType();
            } else {
                type = parsedMessage.getPart(i).getContentType();
            }
            if (!type.equalsIgnoreCase("application/XML")) {
                throw new ApiException(3003, "Cannot find service header. The expected content type is: application/XML  but was: " + type);
            }
        }

        // By now i points at the service content; any other type throws 3005.
        if (!type.equalsIgnoreCase("application/XML")) {
            throw new ApiException(3005, "Unable to parse response: Invalid MIME content type header.");
        }

        setServiceContent(StringUtil.bytesToStringTrimNul(parsedMessage.getPart(i++).getBody()));

        // The service header reads attachments from index i onward of parsedMessage. The finally
        // block detaches that message source even when loadXml throws.
        try {
            servicePart.setMessageSource(parsedMessage, i, PathUtils2.resolvePath(tempDir, attachmentDir));
            servicePart.loadXml(decodedContent, false);
        } finally {
            servicePart.setMessageSource(null, 0, "");
        }
    }

    // Layout: version marker, content length, MIME content, signature length, signature
    private void parseRawMessage() throws ApiException {
        // Each length check comes before the read it guards: 4 bytes for the marker, 8 for the
        // content length L, L+8 for the content, L+12 for the signature length S, and S+L+12 for
        // the signature. For example, L=100 and S=50 need at least 162 bytes.
        if (rawMessage == null ||
                rawMessage.length < 4 ||
                StringUtil.readInt32(rawMessage, 0) != 65792) {
            throw new ApiException(3009, "Invalid version number.");
        }

        if (rawMessage.length < 8) {
            throw new ApiException(3010, "Unable get content length: Bad RosettaNet Object format.");
        }
        int rawLength = StringUtil.readInt32(rawMessage, 4);

        if (rawMessage.length < rawLength+8) {
            throw new ApiException(3010, "Invalid content length: Bad RosettaNet Object format.");
        }

        // The content is decoded with ByteEncoder's charset and split at the first blank line into
        // headers and body; the body is re-encoded with the same charset.
        String contentType = ByteEncoder.decodeRange(rawMessage, 8, rawLength);
        int i = contentType.indexOf("\r\n\r\n");
        if (i < 0) {
            throw new ApiException(3005, "Cannot find mime header: Invalid MIME.");
        }

        MimeMultipart mime = new MimeMultipart(null, context);
        mime.setHeaders(contentType.substring(0, i));
        mime.setBody(StringUtil.getBytesCharset(contentType.substring(i+4), ByteEncoder.getCharsetName()));
        mime.parse();

        // Indexes 0, 1 and 2 mirror the order in which buildRawMessage adds the preamble, service
        // header and content.
        preambleHeader.loadXml(ByteEncoder.decode(mime.getPart(0).getBody()), false);
        servicePart.loadXml(ByteEncoder.decode(mime.getPart(1).getBody()), false);
        setServiceContent(ByteEncoder.decode(mime.getPart(2).getBody()));

        if (rawMessage.length < rawLength+12) {
            throw new ApiException(3010, "Unable get signature length: Bad RosettaNet Object format.");
        }
        int rawSignedLength = StringUtil.readInt32(rawMessage, rawLength+8);

        if (rawMessage.length < rawSignedLength+rawLength+12) {
            throw new ApiException(3010,"Invalid signature length: Bad RosettaNet Object format.");
        }

        // A signature length of 0 skips verification and leaves signedContent as it was. Otherwise
        // the detached signature is checked against the same content bytes that buildRawMessage
        // signed.
        if (rawSignedLength > 0) {
            signer.verifyDetached(StringUtil.copySlice(rawMessage, 8, rawLength), StringUtil.copySlice(rawMessage, rawLength+12, rawSignedLength));
            signedContent = signer.getOutputBytes();
        }
    }

    /**
     * Writes the version 0 layout parsed by parseRawMessage: marker, content length, MIME headers
     * and body, signature length, then the signature.
     */
    private void buildRawMessage() throws ApiException {
        ByteBuilder rnifMessage = new ByteBuilder();

        MimeMultipart rawMime = new MimeMultipart(null, context);

        MimeBodyPart preamblePart = new MimeBodyPart("Content-Type: Application/XML; RNSubType=\"preamble-header\"\r\nContent-Description: Preamble of business message", 3, preambleHeader.compactBuffer());
        MimeBodyPart serviceHeaderPart = new MimeBodyPart("Content-Type: Application/XML; RNSubType=\"service-header\"\r\nContent-Description: Service headr of business message", 3, servicePart.compactBuffer());
        MimeBodyPart serviceContentPart = new MimeBodyPart("Content-Type: Application/XML; RNSubType=\"service-content\"\r\nContent-Description: Service content of business message", 3, StringUtil.stringToUtf8Bytes(serviceContent));

        rawMime.getParts().addElement(preamblePart);
        rawMime.getParts().addElement(serviceHeaderPart);
        rawMime.getParts().addElement(serviceContentPart);

        rawMime.setHeaders("MIME-Version: 1.0\r\nContent-Type: Multipart/Related;\r\n\tboundary=\"boundary-IPWRNIF-Msg\";\r\n\ttype=\"Application/x-RosettaNet\"\r\nContent-Description: RosettaNet business message");
        rawMime.setBoundary("boundary-IPWRNIF-Msg");
        rawMime.assemble();

        // The content length is the header text length plus the body byte count, matching the two
        // appends that follow and the span the signature covers.
        int rawLength = rawMime.getHeaders().length() + rawMime.getEncodedData().length;

        rnifMessage.appendInt(65792, 4);//version marker checked when parsing
        rnifMessage.appendInt(rawLength, 4);
        rnifMessage.appendString(rawMime.getHeaders());
        rnifMessage.appendBytes(rawMime.getEncodedData());

        // The signed bytes are the same headers and body written above, so the parser can verify
        // its slice from offset 8 of length rawLength.
        if (getSignerCert() != null) {
            ByteBuilder signedMessage = new ByteBuilder();
            signedMessage.appendString(rawMime.getHeaders());
            signedMessage.appendBytes(rawMime.getEncodedData());
            byte[] blob = signer.signBytes(signedMessage.toByteArray());

            rnifMessage.appendInt(blob.length, 4);
            rnifMessage.appendBytes(blob);
        } else {
            // A zero length marks an unsigned object; parseRawMessage skips verification for it.
            rnifMessage.appendInt(0, 4);
        }

        rawMessage = rnifMessage.toByteArray();
    }


    /**
     * Handles "PrependMessageWithCRLF": with no value it reports "true" or "false", and with a
     * value it sets the flag and returns an empty string. Every other name goes to the base class.
     */
    @Override
    protected String handleProperty(PropertyRequest r) {
        if (r.matchesName("PrependMessageWithCRLF")) {
            if (r.isValueless()) {
                return "" + prependCrlf;
            } else {
                prependCrlf = r.getBooleanValue();
                return "";
            }
        }
        return super.handleProperty(r);
    }

    /**
     * Version 0 fills rawMessage and version 1 fills httpBody; read either one back with
     * getPayloadBytes.
     */
    public void build() throws ApiException {
        if (getVersionChecked() == 0) {
            buildRawMessage();
        } else if (getVersionChecked() == 1) {
            buildOutgoingMessage();
        }
    }

    /**
     * Does work only under version 1 and is a no-op for version 0. For version 1 it must run
     * before parse().
     */
    public void parseResponseChecked(boolean verify) throws ApiException {
        if (getVersionChecked() != 0 && getVersionChecked() == 1) {
            parseResponse(verify);
        }
    }

    /**
     * Version 0 reads rawMessage directly. Version 1 relies on responseMime, which
     * parseResponseChecked must have filled first.
     */
    public void parse() throws ApiException {
        if (getVersionChecked() == 0) {
            parseRawMessage();
        } else if (getVersionChecked() == 1) {
            parseIncomingMessage();
        }
    }

    /**
     * Adds a backslash when the value has no trailing slash or backslash; for example, "out"
     * becomes "out\" and "out/" stays unchanged.
     */
    public void setAttachmentDir(String value) {
        if (value == null || (!value.endsWith("/") && !value.endsWith("\\"))) {
            attachmentDir = value + "\\";
        } else {
            attachmentDir = value;
        }
    }

    public String getAttachmentDir() {
        return attachmentDir;
    }

    /**
     * Same trailing-separator rule as setAttachmentDir.
     */
    public void setTempDir(String value) {
        if (value == null || (!value.endsWith("/") && !value.endsWith("\\"))) {
            tempDir = value + "\\";
        } else {
            tempDir = value;
        }
    }

    /**
     * Leaves the version, the required flags, lenientMime, prependCrlf, serviceContent, rawMessage
     * and both directories unchanged.
     */
    public void reset() throws ApiException {
        setEncryptionType(0);

        httpBody.reset();
        responseMime.reset();

        signer.reset();
        // Certificates are cleared after signer.reset() so the signer also ends with no signing,
        // verifying or encryption certificate.
        setSigningKeyCert(null);
        setVerifyingCert(null);
        setEncryptionCert(null);

        preambleHeader.resetFields();
        deliveryPart.init();
        servicePart.resetFields();
        // Clears attachments so the next build sends none from the previous message.
        servicePart.getAttachments().clear();

        decodedContent = "";
    }
}
