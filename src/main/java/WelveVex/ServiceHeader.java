/*
 * Holds the fields of a service header and turns them into XML text or fills them back from XML,
 * using one of two element layouts picked by copyCharTable(): 1 selects the full-message layout
 * and 0 the part-message guideline layout. Most text values live in TextBuffer fields that setters
 * write through writeText; booleans and the usage code are plain fields. resetState builds the XML
 * from those fields, and isUnescapedAllowed walks a parsed document with moveTo/readValue to fill
 * the same fields. The constructor allocates every buffer and then calls resetFields, which loads
 * defaults and always ends with super.endInit(). For full-layout parsing to bind attachments to
 * real message parts, setMessageSource must be called first.
 */
package WelveVex;

import java.util.Vector;

public class ServiceHeader
        extends RnifXmlElement {

    /**
     * Shared by the action and signal cases: the part layout writes it under ActionIdentity when
     * actionFlag is set and as a bare InstanceIdentifier when signalFlag is set, and both
     * part-layout parse branches read into it.
     */
    private TextBuffer actionInstanceId;
    private TextBuffer businessActivityId;
    /**
     * Passed as extra text to every writeNestedElementWithAttributes call (messageStandard,
     * description, domain); resetFields does not clear it and neither parse path fills it.
     */
    private TextBuffer freeFormText;
    private TextBuffer fromRoleCode;
    private TextBuffer fromServiceCode;
    /**
     * Picks the reply block in both layouts (inReplyTo in full, inResponseTo in part) and makes
     * the part layout's GlobalDocumentFunctionCode "Response" instead of "Request".
     */
    private boolean responseFlag;
    private TextBuffer actionCode;
    private TextBuffer messageStandardValue;
    private TextBuffer standardVersionValue;
    private TextBuffer responseInstanceId;
    private TextBuffer toRoleCode;
    private TextBuffer toServiceCode;
    /**
     * Vector of Attachment, filled by parseFullMessage and cleared by resetFields; getAttachments
     * hands out this same object.
     */
    private Vector attachments;
    /**
     * Size of attachments at the last full-layout write or parse; emitDoctype compares the live
     * size against it.
     */
    private int attachmentCount;
    /**
     * The setters keep actionFlag and signalFlag opposite; the parse paths set each one from
     * whether its element is present.
     */
    private boolean actionFlag;
    private TextBuffer requestActionCode;
    private TextBuffer requestMessageStandard;
    private TextBuffer requestStandardVersion;
    private boolean signalFlag;
    private TextBuffer signalCode;
    private TextBuffer signalVersion;
    /**
     * 0 is written as "Test" and 1 as "Production"; any other value makes the full layout omit
     * GlobalUsageCode.
     */
    private int usageCode;
    private TextBuffer payloadBindingId;
    private TextBuffer pipCode;
    private TextBuffer pipInstanceId;
    private TextBuffer pipVersion;
    private TextBuffer processCode;
    /**
     * Vector of QualityOfServiceItem, written only when non-empty and rebuilt by parseFullMessage
     * when the specification element is present.
     */
    private Vector qualityOfServiceItems;
    private TextBuffer domainName;
    private TextBuffer initiatingPartnerId;
    private TextBuffer locationId;
    /**
     * Chooses between the KnownInitiatingPartner and UnknownInitiatingPartner element names, and
     * whether the URL or the domain, id and location are written and read.
     */
    private boolean knownInitiatingPartner;
    /**
     * Together with the next two fields, set only by setMessageSource and read only by
     * parseFullMessage when matching Attachment elements to message parts; a null source makes
     * parsing build fresh Attachment objects.
     */
    private BusinessMessage messageSource;
    private int attachmentStartIndex;
    private String outputDirectory;
    /**
     * When true, resetState puts an XML declaration and, for layout 0 or 1, a DOCTYPE line before
     * the root element.
     */
    private boolean xmlHeaderEnabled;
    private TextBuffer uniformResourceLocator;
    private TextBuffer fromPartnerBusinessId;
    private TextBuffer fromPartnerClassificationCode;
    private TextBuffer toPartnerBusinessId;
    private TextBuffer toPartnerClassificationCode;
    private TextBuffer transactionCode;
    private TextBuffer transactionInstanceId;
    /**
     * This and the next two durations appear only in the part layout and only when non-empty;
     * neither resetFields nor any parse path touches them.
     */
    private TextBuffer ackAcceptanceDuration;
    private TextBuffer ackReceiptDuration;
    private TextBuffer performDuration;

    /**
     * Every buffer and both Vectors must exist before resetFields runs, because it writes through
     * the setters and clears the Vectors.
     */
    public ServiceHeader(Object owner) {
        super(owner, "Service");
        actionInstanceId = new TextBuffer();
        businessActivityId = new TextBuffer();
        freeFormText = new TextBuffer();
        fromRoleCode = new TextBuffer();
        fromServiceCode = new TextBuffer();
        responseFlag = false;
        actionCode = new TextBuffer();
        messageStandardValue = new TextBuffer();
        standardVersionValue = new TextBuffer();
        responseInstanceId = new TextBuffer();
        toRoleCode = new TextBuffer();
        toServiceCode = new TextBuffer();
        attachments = new Vector();
        attachmentCount = 0;
        actionFlag = false;
        requestActionCode = new TextBuffer();
        requestMessageStandard = new TextBuffer();
        requestStandardVersion = new TextBuffer();
        signalFlag = false;
        signalCode = new TextBuffer();
        signalVersion = new TextBuffer();
        usageCode = 0;
        payloadBindingId = new TextBuffer();
        pipCode = new TextBuffer();
        pipInstanceId = new TextBuffer();
        pipVersion = new TextBuffer();
        processCode = new TextBuffer();
        qualityOfServiceItems = new Vector();
        domainName = new TextBuffer();
        initiatingPartnerId = new TextBuffer();
        locationId = new TextBuffer();
        knownInitiatingPartner = true;
        messageSource = null;
        attachmentStartIndex = 0;
        outputDirectory = "";
        xmlHeaderEnabled = true;
        uniformResourceLocator = new TextBuffer();
        fromPartnerBusinessId = new TextBuffer();
        fromPartnerClassificationCode = new TextBuffer();
        toPartnerBusinessId = new TextBuffer();
        toPartnerClassificationCode = new TextBuffer();
        transactionCode = new TextBuffer();
        transactionInstanceId = new TextBuffer();
        ackAcceptanceDuration = new TextBuffer();
        ackReceiptDuration = new TextBuffer();
        performDuration = new TextBuffer();
        // Runs last so the defaults go in through the same setters callers use and endInit is
        // reached once construction is done.
        resetFields();
    }

    /**
     * Loads defaults: empty strings, no response, usage 0, the domain literal "DUNS", a known
     * partner, and an empty attachment and quality-of-service list. freeFormText, the three
     * durations, the message source and xmlHeaderEnabled are left as they are. Calling
     * setActionFlag(false) and then setSignalFlag(false) leaves actionFlag true and signalFlag
     * false: the first call sets signal true and action false, the second sets action true and
     * signal false.
     */
    public void resetFields() {
        try {
            setBusinessActivityId("");
            setFromRoleCode("");
            setFromServiceCode("");
            setResponse(false);
            setActionCode("");
            setMessageStandard("");
            setStandardVersion("");
            setResponseInstanceId("");
            setToRoleCode("");
            setToServiceCode("");
            attachments.clear();
            setActionFlag(false);
            setRequestActionCode("");
            setRequestMessageStandard("");
            setRequestStandardVersion("");
            setSignalFlag(false);
            setSignalCode("");
            setSignalVersion("");
            setProcessCode("");
            setUsageCode(0);
            setPayloadBindingId("");
            setPipCode("");
            setPipInstanceId("");
            setPipVersion("");
            qualityOfServiceItems.clear();
            setDomainName("DUNS");
            setInitiatingPartnerId("");
            setLocationId("");
            setUniformResourceLocator("");
            setKnownInitiatingPartner(true);
            setActionInstanceId("");
            setFromPartnerBusinessId("");
            setFromPartnerClassificationCode("");
            setToPartnerBusinessId("");
            setToPartnerClassificationCode("");
            setTransactionInstanceId("");
            setTransactionCode("");
        } catch (ApiException apiexception) {
        } finally {
            // Sits in finally so endInit runs even when a setter throws; in that case the empty
            // catch swallows the exception and every setter after the failing one is skipped.
            super.endInit();
        }
    }

    /**
     * Marks the element stale when attachments were added or removed since attachmentCount was
     * last recorded, e.g. one entry appended through getAttachments after a two-attachment write
     * gives 3 != 2.
     */
    @Override
    protected void emitDoctype() {
        if (attachments.size() != attachmentCount) {
            stale = true;
        }
    }

    /**
     * Must be called before parsing a full-layout header for Attachment elements to be matched to
     * parts of message; i is the first part index scanned and s becomes the output directory of
     * every matched attachment.
     */
    public void setMessageSource(BusinessMessage message, int i, String s) {
        messageSource = message;
        attachmentStartIndex = i;
        outputDirectory = s;
    }

    /**
     * Builds the whole header as a string: optional declaration and DOCTYPE, then ServiceHeader
     * (depth 0) and ProcessControl (depth 1), with the body at depth 2 from the layout chosen by
     * copyCharTable(). For any value other than 0 or 1 the body is empty and only the two wrapper
     * elements are produced.
     */
    @Override
    protected String resetState() {
        TextBuffer stringbuffer = new TextBuffer();
        if (xmlHeaderEnabled) {
            stringbuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
            // The DOCTYPE follows the same layout choice as the body, so header and content always
            // name the same structure; other layout values get no DOCTYPE.
            if (copyCharTable() == 1) {
                stringbuffer.append("<!DOCTYPE ServiceHeader SYSTEM \"ServiceHeader_MS_V02_00.dtd\">\r\n");
            } else if (copyCharTable() == 0) {
                stringbuffer.append("<!DOCTYPE ServiceHeader SYSTEM \"ServiceHeaderPartMessageGuideline.dtd\">\r\n");
            }
        }
        writeStartTag(stringbuffer, "ServiceHeader", 0, true);
        writeStartTag(stringbuffer, "ProcessControl", 1, true);
        if (copyCharTable() == 1) {
            appendFullMessageControl(stringbuffer);
        } else if (copyCharTable() == 0) {
            appendPartMessageControl(stringbuffer);
        }
        writeEndTag(stringbuffer, "ProcessControl", 1);
        writeEndTag(stringbuffer, "ServiceHeader", 0);
        return stringbuffer.getText();
    }

    /**
     * Writes the part-guideline body with a running depth i that starts at 2, inside
     * ProcessControl. Each start tag written with i++ is paired with an i-- before its end tag,
     * so, for example, ProcessIdentity opens at 2, its children sit at 3, and it closes at 2
     * again. Any new nesting has to keep that pairing or every later depth shifts.
     */
    private void appendPartMessageControl(TextBuffer stringbuffer) {
        int i = 2;
        writeStartTag(stringbuffer, "ProcessIdentity", i++, true);
        writeElement(stringbuffer, "GlobalProcessCode", processCode, i);
        writeElement(stringbuffer, "GlobalProcessIndicatorCode", pipCode, i);
        // The initiating partner identifier is nested under initiatingPartner here, whereas the
        // full layout puts it under the known or unknown partner element.
        writeNestedElement(stringbuffer, "initiatingPartner", "GlobalBusinessIdentifier", initiatingPartnerId, i);
        writeElement(stringbuffer, "InstanceIdentifier", pipInstanceId, i);
        writeElement(stringbuffer, "VersionIdentifier", pipVersion, i);
        i--;
        writeEndTag(stringbuffer, "ProcessIdentity", i);
        writeStartTag(stringbuffer, "ServiceRoute", i++, true);
        writeStartTag(stringbuffer, "fromService", i++, true);
        writeNestedElement(stringbuffer, "BusinessServiceDescription", "GlobalBusinessServiceCode", fromServiceCode, i);
        i--;
        writeEndTag(stringbuffer, "fromService", i);
        writeStartTag(stringbuffer, "toService", i++, true);
        writeNestedElement(stringbuffer, "BusinessServiceDescription", "GlobalBusinessServiceCode", toServiceCode, i);
        i--;
        writeEndTag(stringbuffer, "toService", i);
        i--;
        writeEndTag(stringbuffer, "ServiceRoute", i);
        writeStartTag(stringbuffer, "TransactionControl", i++, true);
        // AttemptCount is always written as the literal "1"; no field feeds it.
        writeElementText(stringbuffer, "AttemptCount", "1", i);
        writeStartTag(stringbuffer, "PartnerRoleRoute", i++, true);
        writeStartTag(stringbuffer, "fromRole", i++, true);
        writeNestedElement(stringbuffer, "PartnerRoleDescription", "GlobalPartnerRoleClassificationCode", fromRoleCode, i);
        i--;
        writeEndTag(stringbuffer, "fromRole", i);
        writeStartTag(stringbuffer, "toRole", i++, true);
        writeNestedElement(stringbuffer, "PartnerRoleDescription", "GlobalPartnerRoleClassificationCode", toRoleCode, i);
        i--;
        writeEndTag(stringbuffer, "toRole", i);
        i--;
        writeEndTag(stringbuffer, "PartnerRoleRoute", i);
        writeStartTag(stringbuffer, "TransactionIdentity", i++, true);
        writeElement(stringbuffer, "GlobalTransactionCode", transactionCode, i);
        writeElement(stringbuffer, "InstanceIdentifier", transactionInstanceId, i);
        i--;
        writeEndTag(stringbuffer, "TransactionIdentity", i);
        // Opens ActionControl or SignalControl but leaves it open: PartnerRoute and the
        // performance block below are written inside it, and the matching close comes after them.
        // If both flags are false neither element is opened and the depth is not raised.
        if (actionFlag) {
            writeStartTag(stringbuffer, "ActionControl", i++, true);
            writeStartTag(stringbuffer, "ActionIdentity", i++, true);
            writeElement(stringbuffer, "GlobalBusinessActionCode", requestActionCode, i);
            writeElement(stringbuffer, "InstanceIdentifier", actionInstanceId, i);
            // VersionIdentifier is optional: an empty requestStandardVersion omits it rather than
            // writing an empty element.
            if (requestStandardVersion.length() > 0) {
                writeElement(stringbuffer, "VersionIdentifier", requestStandardVersion, i);
            }
            i--;
            writeEndTag(stringbuffer, "ActionIdentity", i);
            writeElementText(stringbuffer, "GlobalDocumentFunctionCode", responseFlag ? "Response" : "Request", i);
        } else if (signalFlag) {
            writeStartTag(stringbuffer, "SignalControl", i++, true);
        }
        // Inside ActionControl or SignalControl when either is open, so the reply identity sits
        // one level below the control element.
        if (responseFlag) {
            writeStartTag(stringbuffer, "inResponseTo", i++, true);
            writeStartTag(stringbuffer, "ActionIdentity", i++, true);
            writeElement(stringbuffer, "GlobalBusinessActionCode", actionCode, i);
            writeElement(stringbuffer, "InstanceIdentifier", responseInstanceId, i);
            if (standardVersionValue.length() > 0) {
                writeElement(stringbuffer, "VersionIdentifier", standardVersionValue, i);
            }
            i--;
            writeEndTag(stringbuffer, "ActionIdentity", i);
            i--;
            writeEndTag(stringbuffer, "inResponseTo", i);
        }
        // For signals the instance identifier comes after inResponseTo, directly in SignalControl,
        // and reuses actionInstanceId.
        if (signalFlag) {
            writeElement(stringbuffer, "InstanceIdentifier", actionInstanceId, i);
        }
        writeStartTag(stringbuffer, "PartnerRoute", i++, true);
        writeStartTag(stringbuffer, "fromPartner", i++, true);
        writeStartTag(stringbuffer, "PartnerDescription", i++, true);
        writeNestedElement(stringbuffer, "BusinessDescription", "GlobalBusinessIdentifier", fromPartnerBusinessId, i);
        writeElement(stringbuffer, "GlobalPartnerClassificationCode", fromPartnerClassificationCode, i);
        i--;
        writeEndTag(stringbuffer, "PartnerDescription", i);
        i--;
        writeEndTag(stringbuffer, "fromPartner", i);
        writeStartTag(stringbuffer, "toPartner", i++, true);
        writeStartTag(stringbuffer, "PartnerDescription", i++, true);
        writeNestedElement(stringbuffer, "BusinessDescription", "GlobalBusinessIdentifier", toPartnerBusinessId, i);
        writeElement(stringbuffer, "GlobalPartnerClassificationCode", toPartnerClassificationCode, i);
        i--;
        writeEndTag(stringbuffer, "PartnerDescription", i);
        i--;
        writeEndTag(stringbuffer, "toPartner", i);
        i--;
        writeEndTag(stringbuffer, "PartnerRoute", i);
        // The wrapper appears only when at least one duration is non-empty, and each child only
        // when its own duration is non-empty, so a header with only performDuration set gets just
        // timeToPerform.
        if (ackAcceptanceDuration.length() > 0 || ackReceiptDuration.length() > 0 || performDuration.length() > 0) {
            writeStartTag(stringbuffer, "PerformanceControlRequest", i++, true);
            if (ackAcceptanceDuration.length() > 0) {
                writeNestedElement(stringbuffer, "timeToAcknowledgeAcceptance", "TimeDuration", ackAcceptanceDuration, i);
            }
            if (ackReceiptDuration.length() > 0) {
                writeNestedElement(stringbuffer, "timeToAcknowledgeReceipt", "TimeDuration", ackReceiptDuration, i);
            }
            if (performDuration.length() > 0) {
                writeNestedElement(stringbuffer, "timeToPerform", "TimeDuration", performDuration, i);
            }
            i--;
            writeEndTag(stringbuffer, "PerformanceControlRequest", i);
        }
        // Closes the control opened above; the signal case writes its SignalIdentity here, after
        // the partner and performance blocks, before closing SignalControl.
        if (actionFlag) {
            i--;
            writeEndTag(stringbuffer, "ActionControl", i);
        } else if (signalFlag) {
            writeStartTag(stringbuffer, "SignalIdentity", i++, true);
            writeElement(stringbuffer, "GlobalBusinessSignalCode", signalCode, i);
            writeElement(stringbuffer, "VersionIdentifier", signalVersion, i);
            i--;
            writeEndTag(stringbuffer, "SignalIdentity", i);
            i--;
            writeEndTag(stringbuffer, "SignalControl", i);
        }
        // By now i is back to 2, the depth TransactionControl was opened at.
        i--;
        writeEndTag(stringbuffer, "TransactionControl", i);
    }

    /**
     * Writes the full-message body with fixed depths rather than a counter. stringbuffer1 is a
     * scratch buffer reused for each attachment's description, MIME type and content id, and then
     * for the attachment count.
     */
    private void appendFullMessageControl(TextBuffer stringbuffer) {
        TextBuffer stringbuffer1 = new TextBuffer();
        writeStartTag(stringbuffer, "ActivityControl", 2, true);
        writeElement(stringbuffer, "BusinessActivityIdentifier", businessActivityId, 3);
        writeStartTag(stringbuffer, "MessageControl", 3, true);
        writeNestedElement(stringbuffer, "fromRole", "GlobalPartnerRoleClassificationCode", fromRoleCode, 4);
        writeNestedElement(stringbuffer, "fromService", "GlobalBusinessServiceCode", fromServiceCode, 4);
        // The reply block carries the original action code, optional message standard and version,
        // and the tracking id taken from responseInstanceId.
        if (responseFlag) {
            writeStartTag(stringbuffer, "inReplyTo", 4, true);
            writeStartTag(stringbuffer, "ActionControl", 5, true);
            writeStartTag(stringbuffer, "ActionIdentity", 6, true);
            writeElement(stringbuffer, "GlobalBusinessActionCode", actionCode, 7);
            if (messageStandardValue.length() > 0) {
                writeNestedElementWithAttributes(stringbuffer, "messageStandard", "FreeFormText", freeFormText.getText(), messageStandardValue, 7);
            }
            if (standardVersionValue.length() > 0) {
                writeNestedElement(stringbuffer, "standardVersion", "VersionIdentifier", standardVersionValue, 7);
            }
            writeEndTag(stringbuffer, "ActionIdentity", 6);
            writeNestedElement(stringbuffer, "messageTrackingID", "InstanceIdentifier", responseInstanceId, 6);
            writeEndTag(stringbuffer, "ActionControl", 5);
            writeEndTag(stringbuffer, "inReplyTo", 4);
        }
        writeStartTag(stringbuffer, "Manifest", 4, true);
        // Each Attachment's description is written only when non-empty, while the MIME type and
        // content URI are always written.
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = (Attachment) attachments.elementAt(i);
            writeStartTag(stringbuffer, "Attachment", 5, true);
            stringbuffer1.setText(attachment.getDescription());
            if (stringbuffer1.length() > 0) {
                writeNestedElementWithAttributes(stringbuffer, "description", "FreeFormText", freeFormText.getText(), stringbuffer1, 6);
            }
            stringbuffer1.setText(attachment.getContentType());
            writeElement(stringbuffer, "GlobalMimeTypeQualifierCode", stringbuffer1, 6);
            stringbuffer1.setText(attachment.getContentId());
            // Adds the "cid:" prefix only when it is missing, so a content id of "part1" becomes
            // "cid:part1" and "cid:part1" is written unchanged.
            if (!stringbuffer1.startsWith("cid:")) {
                stringbuffer1.setText("cid:");
                stringbuffer1.append(attachment.getContentId());
            }
            writeElement(stringbuffer, "UniversalResourceIdentifier", stringbuffer1, 6);
            writeEndTag(stringbuffer, "Attachment", 5);
        }
        // Records the count written so a later emitDoctype can tell whether the list changed; with
        // two attachments CountableAmount is "2".
        attachmentCount = attachments.size();
        stringbuffer1.setText("");
        stringbuffer1.appendInt(attachmentCount);
        writeNestedElement(stringbuffer, "numberOfAttachments", "CountableAmount", stringbuffer1, 5);
        writeStartTag(stringbuffer, "ServiceContentControl", 5, true);
        // An action takes precedence: signal identity is written only when actionFlag is false and
        // signalFlag is true; with both false ServiceContentControl is empty.
        if (actionFlag) {
            writeStartTag(stringbuffer, "ActionIdentity", 6, true);
            writeElement(stringbuffer, "GlobalBusinessActionCode", requestActionCode, 7);
            if (requestMessageStandard.length() > 0) {
                writeNestedElementWithAttributes(stringbuffer, "messageStandard", "FreeFormText", freeFormText.getText(), requestMessageStandard, 7);
            }
            if (requestStandardVersion.length() > 0) {
                writeNestedElement(stringbuffer, "standardVersion", "VersionIdentifier", requestStandardVersion, 7);
            }
            writeEndTag(stringbuffer, "ActionIdentity", 6);
        } else if (signalFlag) {
            writeStartTag(stringbuffer, "SignalIdentity", 6, true);
            writeElement(stringbuffer, "GlobalBusinessSignalCode", signalCode, 7);
            writeElement(stringbuffer, "VersionIdentifier", signalVersion, 7);
            writeEndTag(stringbuffer, "SignalIdentity", 6);
        }
        writeEndTag(stringbuffer, "ServiceContentControl", 5);
        writeEndTag(stringbuffer, "Manifest", 4);
        writeNestedElement(stringbuffer, "toRole", "GlobalPartnerRoleClassificationCode", toRoleCode, 4);
        writeNestedElement(stringbuffer, "toService", "GlobalBusinessServiceCode", toServiceCode, 4);
        writeEndTag(stringbuffer, "MessageControl", 3);
        writeEndTag(stringbuffer, "ActivityControl", 2);
        // Only 0 and 1 are mapped; other usage codes fall through the switch and no
        // GlobalUsageCode element is written.
        switch (usageCode) {
            case 0:
                writeElementText(stringbuffer, "GlobalUsageCode", "Test", 2);
                break;

            case 1:
                writeElementText(stringbuffer, "GlobalUsageCode", "Production", 2);
                break;
        }
        // The payload binding id is optional and left out when empty, while the three pip values
        // are always written.
        if (payloadBindingId.length() > 0) {
            writeNestedElement(stringbuffer, "partnerDefinedPIPPayloadBindingId", "ProprietaryReferenceIdentifier", payloadBindingId, 2);
        }
        writeNestedElement(stringbuffer, "pipCode", "GlobalProcessIndicatorCode", pipCode, 2);
        writeNestedElement(stringbuffer, "pipInstanceId", "InstanceIdentifier", pipInstanceId, 2);
        writeNestedElement(stringbuffer, "pipVersion", "VersionIdentifier", pipVersion, 2);
        // The specification is written only when at least one item exists; each item contributes
        // its classification code and value in list order.
        if (qualityOfServiceItems.size() > 0) {
            writeStartTag(stringbuffer, "QualityOfServiceSpecification", 2, true);
            for (int j = 0; j < qualityOfServiceItems.size(); j++) {
                QualityOfServiceItem qualityofserviceitem = (QualityOfServiceItem) qualityOfServiceItems.elementAt(j);
                writeStartTag(stringbuffer, "QualityOfServiceElement", 3, true);
                writeElementText(stringbuffer, "QualityOfServiceClassificationCode", qualityofserviceitem.getClassificationCode(), 4);
                writeElementText(stringbuffer, "Value", qualityofserviceitem.getValue(), 4);
                writeEndTag(stringbuffer, "QualityOfServiceElement", 3);
            }
            writeEndTag(stringbuffer, "QualityOfServiceSpecification", 2);
        }
        // The same element name is used for open and close, chosen by knownInitiatingPartner; an
        // unknown partner additionally gets UniformResourceLocator, and domain and locationID are
        // skipped when empty.
        writeStartTag(stringbuffer, knownInitiatingPartner ? "KnownInitiatingPartner" : "UnknownInitiatingPartner", 2, true);
        writeStartTag(stringbuffer, "PartnerIdentification", 3, true);
        if (domainName.length() > 0) {
            writeNestedElementWithAttributes(stringbuffer, "domain", "FreeFormText", freeFormText.getText(), domainName, 4);
        }
        writeElement(stringbuffer, "GlobalBusinessIdentifier", initiatingPartnerId, 4);
        if (locationId.length() > 0) {
            writeNestedElement(stringbuffer, "locationID", "Value", locationId, 4);
        }
        if (!knownInitiatingPartner) {
            writeElement(stringbuffer, "UniformResourceLocator", uniformResourceLocator, 4);
        }
        writeEndTag(stringbuffer, "PartnerIdentification", 3);
        writeEndTag(stringbuffer, knownInitiatingPartner ? "KnownInitiatingPartner" : "UnknownInitiatingPartner", 2);
    }

    /**
     * Dispatches to the parser matching the layout from copyCharTable(); for any value other than
     * 0 or 1 nothing is read and the fields keep their current values.
     */
    @Override
    protected void isUnescapedAllowed()
            throws ApiException {
        if (copyCharTable() == 1) {
            parseFullMessage();
        } else if (copyCharTable() == 0) {
            parsePartMessageGuideline();
        }
    }

    /**
     * Walks the part-guideline layout in document order, reading each value into its existing
     * buffer. The three durations are not read, so they keep whatever they held before. An error
     * raised by a read ends the walk with earlier fields already overwritten.
     */
    private void parsePartMessageGuideline()
            throws ApiException {
        moveTo("/ServiceHeader/ProcessControl/ProcessIdentity", true);
        readValue(processCode, "GlobalProcessCode", "..", true);
        readValue(pipCode, "GlobalProcessIndicatorCode", "..", true);
        readValue(pipInstanceId, "InstanceIdentifier", "..", true);
        readValue(pipVersion, "VersionIdentifier", "..", true);
        readValue(initiatingPartnerId, "initiatingPartner/GlobalBusinessIdentifier", "../..", true);
        moveTo("../ServiceRoute", true);
        readValue(fromServiceCode, "fromService/BusinessServiceDescription/GlobalBusinessServiceCode", "../../..", true);
        readValue(toServiceCode, "toService/BusinessServiceDescription/GlobalBusinessServiceCode", "../../..", true);
        moveTo("../TransactionControl/PartnerRoleRoute", true);
        readValue(fromRoleCode, "fromRole/PartnerRoleDescription/GlobalPartnerRoleClassificationCode", "../../..", true);
        readValue(toRoleCode, "toRole/PartnerRoleDescription/GlobalPartnerRoleClassificationCode", "../../..", true);
        moveTo("../TransactionIdentity", true);
        readValue(transactionCode, "GlobalTransactionCode", "..", true);
        readValue(transactionInstanceId, "InstanceIdentifier", "..", true);
        moveTo("..", true);
        // actionFlag takes the result of looking for ActionControl, so the flag reflects the
        // document rather than any earlier setter call.
        if (actionFlag = moveTo("ActionControl", false)) {
            moveTo("ActionIdentity", true);
            readValue(requestActionCode, "GlobalBusinessActionCode", "..", true);
            readValue(actionInstanceId, "InstanceIdentifier", "..", true);
            if (hasPath("VersionIdentifier")) {
                readValue(requestStandardVersion, "VersionIdentifier", "..", false);
            }
            moveTo("../..", true);
        }
        // The lookup for SignalControl is passed !actionFlag, so a header with no ActionControl
        // asks for SignalControl differently from one that has it.
        if (signalFlag = moveTo("SignalControl", !actionFlag)) {
            moveTo("SignalIdentity", true);
            readValue(signalCode, "GlobalBusinessSignalCode", "..", true);
            readValue(signalVersion, "VersionIdentifier", "..", true);
            readValue(actionInstanceId, "../InstanceIdentifier", "..", true);
            moveTo("..", true);
        }
        // Finding both control elements is rejected with error 3008.
        if (actionFlag && signalFlag) {
            throw new ApiException(3008, "Cannot specify both a signal and an action.");
        }
        // PartnerRoute is read from inside whichever control element was found, matching the
        // nesting the writer produces.
        if (actionFlag) {
            moveTo("ActionControl", true);
        } else if (signalFlag) {
            moveTo("SignalControl", true);
        }
        moveTo("PartnerRoute", true);
        readValue(fromPartnerBusinessId, "fromPartner/PartnerDescription/BusinessDescription/GlobalBusinessIdentifier", "../../../..", true);
        readValue(fromPartnerClassificationCode, "fromPartner/PartnerDescription/GlobalPartnerClassificationCode", "../../..", true);
        readValue(toPartnerBusinessId, "toPartner/PartnerDescription/BusinessDescription/GlobalBusinessIdentifier", "../../../..", true);
        readValue(toPartnerClassificationCode, "toPartner/PartnerDescription/GlobalPartnerClassificationCode", "../../..", true);
        // responseFlag is set from whether the reply identity is found; only then are the reply
        // action code and instance id read.
        if (responseFlag = moveTo("../inResponseTo/ActionIdentity", signalFlag)) {
            readValue(actionCode, "GlobalBusinessActionCode", "..", true);
            readValue(responseInstanceId, "InstanceIdentifier", "..", true);
        }
    }

    /**
     * Walks the full-message layout in document order: activity and message control, the optional
     * reply block, the attachment manifest, the action or signal identity, routing, usage code,
     * pip values, optional quality of service and the initiating partner. Errors 3006 and 3008
     * stop the walk partway, with fields read so far already replaced.
     */
    private void parseFullMessage()
            throws ApiException {
        moveTo("/ServiceHeader/ProcessControl/ActivityControl", true);
        readValue(businessActivityId, "BusinessActivityIdentifier", "..", true);
        moveTo("MessageControl", true);
        readValue(fromRoleCode, "fromRole/GlobalPartnerRoleClassificationCode", "../..", true);
        readValue(fromServiceCode, "fromService/GlobalBusinessServiceCode", "../..", true);
        if (responseFlag = moveTo("inReplyTo/ActionControl", false)) {
            if (moveTo("ActionIdentity", false)) {
                readValue(actionCode, "GlobalBusinessActionCode", "..", true);
                if (moveTo("messageStandard", false)) {
                    readValue(messageStandardValue, "FreeFormText", "../..", true);
                }
                if (moveTo("standardVersion", false)) {
                    readValue(standardVersionValue, "VersionIdentifier", "../..", true);
                }
                selectPath("..");
            }
            readValue(responseInstanceId, "messageTrackingID/InstanceIdentifier", "../../../..", true);
        }
        moveTo("Manifest", true);
        // Attachment elements are probed by 1-based index built from the current list size, and
        // the loop stops at the first missing index. The list is not cleared first, so with two
        // entries already present the first probe is Attachment[3].
        while (moveTo("Attachment[" + (attachments.size() + 1) + "]", false)) {
            TextBuffer stringbuffer = new TextBuffer();
            TextBuffer stringbuffer1 = new TextBuffer();
            TextBuffer stringbuffer2 = new TextBuffer();
            if (moveTo("description", false)) {
                readValue(stringbuffer, "FreeFormText", "../..", true);
            }
            readValue(stringbuffer1, "GlobalMimeTypeQualifierCode", "..", true);
            readValue(stringbuffer2, "UniversalResourceIdentifier", "../..", true);
            // drop the "cid:" prefix
            stringbuffer2.removeLeading(4);
            // Four characters are removed from the content id whether or not the prefix is
            // present.
            Attachment attachment = null;
            // With a message source, parts are scanned from attachmentStartIndex and the first
            // whose Content-ID header matches is reused, e.g. the header "<abc@host>" is compared
            // as "abc@host". If no part matches, including when attachmentStartIndex is already
            // past the end, error 3006 is raised. The matched part keeps its own content type;
            // only its id, description and output directory are set.
            if (messageSource != null) {
                Vector vector = messageSource.getParts();
                boolean flag = false;
                for (int j = attachmentStartIndex; j < vector.size() && !flag; j++) {
                    attachment = (Attachment) vector.elementAt(j);
                    String s = attachment.getContentIdHeader();
                    if (s.startsWith("<")) {
                        s = s.substring(1);
                    }
                    if (s.endsWith(">")) {
                        s = s.substring(0, s.length() - 1);
                    }
                    flag = stringbuffer2.matches(s);
                }

                if (!flag) {
                    throw new ApiException(3006, "Cannot find attachment with matching content id.");
                }
                attachment.setOutputDirectory(outputDirectory);
            } else {
                // Without a message source a fresh Attachment is built and its content type comes
                // from GlobalMimeTypeQualifierCode in the document.
                attachment = new Attachment();
                attachment.setContentType(stringbuffer1.getText());
            }
            attachment.setContentId(stringbuffer2.getText());
            attachment.setDescription(stringbuffer.getText());
            attachments.addElement(attachment);
        }

        TextBuffer stringbuffer3 = new TextBuffer();
        readValue(stringbuffer3, "numberOfAttachments/CountableAmount", "../..", true);
        int k = stringbuffer3.toInt();
        // The declared count must equal the number of Attachment elements found, e.g.
        // numberOfAttachments 3 with only two elements raises 3008.
        if (k != attachments.size()) {
            throw new ApiException(3008, "Invalid number of attachments.");
        }
        attachmentCount = k;
        moveTo("ServiceContentControl", true);
        if (actionFlag = moveTo("ActionIdentity", false)) {
            readValue(requestActionCode, "GlobalBusinessActionCode", "..", true);
            if (moveTo("messageStandard", false)) {
                readValue(requestMessageStandard, "FreeFormText", "../..", true);
            }
            if (moveTo("standardVersion", false)) {
                readValue(requestStandardVersion, "VersionIdentifier", "../..", true);
            }
            moveTo("..", true);
        }
        // As in the part parser, the signal lookup is passed !actionFlag, and finding both an
        // action and a signal is rejected with 3008.
        if (signalFlag = moveTo("SignalIdentity", !actionFlag)) {
            readValue(signalCode, "GlobalBusinessSignalCode", "..", true);
            readValue(signalVersion, "VersionIdentifier", "../..", true);
        }
        if (actionFlag && signalFlag) {
            throw new ApiException(3008, "Cannot specify both a signal and an action.");
        }
        readValue(toRoleCode, "../../toRole/GlobalPartnerRoleClassificationCode", "../..", true);
        readValue(toServiceCode, "toService/GlobalBusinessServiceCode", "../..", true);
        TextBuffer stringbuffer4 = new TextBuffer();
        readValue(stringbuffer4, "../../GlobalUsageCode", "..", true);
        // Matching is case-insensitive, so "TEST" gives 0 and "Production" gives 1; any other text
        // raises 3008 and leaves usageCode unchanged.
        if (stringbuffer4.equalsIgnoreCase("test")) {
            usageCode = 0;
        } else if (stringbuffer4.equalsIgnoreCase("production")) {
            usageCode = 1;
        } else {
            throw new ApiException(3008, "Unknown value for GlobalUsageCode.");
        }
        if (moveTo("partnerDefinedPIPPayloadBindingId", false)) {
            readValue(payloadBindingId, "ProprietaryReferenceIdentifier", "../..", true);
        }
        writeFieldContent(pipCode, "pipCode/GlobalProcessIndicatorCode", true);
        writeFieldContent(pipInstanceId, "../../pipInstanceId/InstanceIdentifier", true);
        readValue(pipVersion, "../../pipVersion/VersionIdentifier", "../..", true);
        if (moveTo("QualityOfServiceSpecification", false)) {
            // The list is cleared before items are read, so the document replaces the items; when
            // the specification element is absent the existing items are kept.
            qualityOfServiceItems.clear();
            while (moveTo("QualityOfServiceElement[" + (qualityOfServiceItems.size() + 1) + "]", false)) {
                TextBuffer stringbuffer5 = new TextBuffer();
                TextBuffer stringbuffer6 = new TextBuffer();
                writeFieldContent(stringbuffer5, "QualityOfServiceClassificationCode", true);
                readValue(stringbuffer6, "../Value", "../..", true);
                qualityOfServiceItems.addElement(new QualityOfServiceItem(stringbuffer5.getText(), stringbuffer6.getText()));
            }
            moveTo("..", true);
        }
        // Exactly one partner element is accepted: a known partner that also has an unknown
        // sibling raises 3008.
        knownInitiatingPartner = moveTo("KnownInitiatingPartner", false);
        if (!knownInitiatingPartner) {
            moveTo("UnknownInitiatingPartner", true);
        } else if (knownInitiatingPartner && moveTo("../UnknownInitiatingPartner", false)) {
            throw new ApiException(3008, "Cannot specify both known and unkwnon partner.");
        }
        moveTo("PartnerIdentification", true);
        // A known partner without a domain element gets the literal "DUNS", matching the
        // resetFields default. An unknown partner only reads the URL, so domainName,
        // initiatingPartnerId and locationId keep their earlier values.
        if (knownInitiatingPartner) {
            if (moveTo("domain", false)) {
                readValue(domainName, "FreeFormText/", "../..", true);
            } else {
                domainName.setText("DUNS");
            }
            readValue(initiatingPartnerId, "GlobalBusinessIdentifier", "..", true);
            if (moveTo("locationID", false)) {
                readValue(locationId, "Value/", "../..", true);
            }
        } else {
            writeFieldContent(uniformResourceLocator, "UniformResourceLocator", true);
        }
        moveTo("..", true);
    }

    public String getActionInstanceId() {
        return actionInstanceId.getText();
    }

    public String getBusinessActivityId() {
        return businessActivityId.getText();
    }

    public String getFreeFormText() {
        return freeFormText.getText();
    }

    public String getFromRoleCode() {
        return fromRoleCode.getText();
    }

    public String getFromServiceCode() {
        return fromServiceCode.getText();
    }

    public boolean isResponse() {
        return responseFlag;
    }

    public String getActionCode() {
        return actionCode.getText();
    }

    public String getMessageStandard() {
        return messageStandardValue.getText();
    }

    public String getStandardVersion() {
        return standardVersionValue.getText();
    }

    public String getResponseInstanceId() {
        return responseInstanceId.getText();
    }

    public String getToRoleCode() {
        return toRoleCode.getText();
    }

    public String getToServiceCode() {
        return toServiceCode.getText();
    }

    public boolean isAction() {
        return actionFlag;
    }

    public String getRequestActionCode() {
        return requestActionCode.getText();
    }

    public String getRequestMessageStandard() {
        return requestMessageStandard.getText();
    }

    public String getRequestStandardVersion() {
        return requestStandardVersion.getText();
    }

    public boolean isSignal() {
        return signalFlag;
    }

    public String getSignalCode() {
        return signalCode.getText();
    }

    public String getSignalVersion() {
        return signalVersion.getText();
    }

    public int getUsageCode() {
        return usageCode;
    }

    public String getPayloadBindingId() {
        return payloadBindingId.getText();
    }

    public String getPipCode() {
        return pipCode.getText();
    }

    public String getPipInstanceId() {
        return pipInstanceId.getText();
    }

    public String getPipVersion() {
        return pipVersion.getText();
    }

    public String getProcessCode() {
        return processCode.getText();
    }

    /**
     * Returns the live Vector, so items added or removed through it appear in the next full-layout
     * write.
     */
    public Vector getQualityOfServiceItems() {
        return qualityOfServiceItems;
    }

    public boolean isKnownInitiatingPartner() {
        return knownInitiatingPartner;
    }

    public String getInitiatingPartnerId() {
        return initiatingPartnerId.getText();
    }

    public String getLocationId() {
        return locationId.getText();
    }

    public String getUniformResourceLocator() {
        return uniformResourceLocator.getText();
    }

    /**
     * Returns the live Vector; changing its size through this reference makes emitDoctype mark the
     * element stale.
     */
    public Vector getAttachments() {
        return attachments;
    }

    public String getFromPartnerBusinessId() {
        return fromPartnerBusinessId.getText();
    }

    public String getFromPartnerClassificationCode() {
        return fromPartnerClassificationCode.getText();
    }

    public String getToPartnerBusinessId() {
        return toPartnerBusinessId.getText();
    }

    public String getToPartnerClassificationCode() {
        return toPartnerClassificationCode.getText();
    }

    public String getTransactionCode() {
        return transactionCode.getText();
    }

    public String getTransactionInstanceId() {
        return transactionInstanceId.getText();
    }

    public String getAckAcceptanceDuration() {
        return ackAcceptanceDuration.getText();
    }

    public String getAckReceiptDuration() {
        return ackReceiptDuration.getText();
    }

    public String getPerformDuration() {
        return performDuration.getText();
    }

    public void setActionInstanceId(String s)
            throws ApiException {
        writeText(actionInstanceId, s);
    }

    public void setBusinessActivityId(String s)
            throws ApiException {
        writeText(businessActivityId, s);
    }

    public void setFreeFormText(String s)
            throws ApiException {
        writeText(freeFormText, s);
    }

    public void setFromRoleCode(String s)
            throws ApiException {
        writeText(fromRoleCode, s);
    }

    public void setFromServiceCode(String s)
            throws ApiException {
        writeText(fromServiceCode, s);
    }

    /**
     * Only sets the flag; unlike setUsageCode it does not set stale itself.
     */
    public void setResponse(boolean flag)
            throws ApiException {
        responseFlag = flag;
    }

    public void setActionCode(String s)
            throws ApiException {
        writeText(actionCode, s);
    }

    public void setMessageStandard(String s)
            throws ApiException {
        writeText(messageStandardValue, s);
    }

    public void setStandardVersion(String s)
            throws ApiException {
        writeText(standardVersionValue, s);
    }

    public void setResponseInstanceId(String s)
            throws ApiException {
        writeText(responseInstanceId, s);
    }

    public void setToRoleCode(String s)
            throws ApiException {
        writeText(toRoleCode, s);
    }

    public void setToServiceCode(String s)
            throws ApiException {
        writeText(toServiceCode, s);
    }

    /**
     * Only affects the next resetState call; resetFields does not reset it.
     */
    public void setXmlHeaderEnabled(boolean flag) {
        xmlHeaderEnabled = flag;
    }

    public void setActionFlag(boolean flag)
            throws ApiException {
        // Keeps the two flags opposite: true gives action true and signal false, and false gives
        // action false and signal true.
        actionFlag = !(signalFlag = !flag);
    }

    public void setRequestActionCode(String s)
            throws ApiException {
        writeText(requestActionCode, s);
    }

    public void setRequestMessageStandard(String s)
            throws ApiException {
        writeText(requestMessageStandard, s);
    }

    public void setRequestStandardVersion(String s)
            throws ApiException {
        writeText(requestStandardVersion, s);
    }

    public void setSignalFlag(boolean flag)
            throws ApiException {
        // Mirror of setActionFlag: true gives signal true and action false, and false gives signal
        // false and action true.
        signalFlag = !(actionFlag = !flag);
    }

    public void setSignalCode(String s)
            throws ApiException {
        writeText(signalCode, s);
    }

    public void setSignalVersion(String s)
            throws ApiException {
        writeText(signalVersion, s);
    }

    /**
     * No range check: values other than 0 and 1 are stored and lead the full layout to omit
     * GlobalUsageCode. Sets stale directly because this field is not a buffer written through
     * writeText.
     */
    public void setUsageCode(int i)
            throws ApiException {
        usageCode = i;
        stale = true;
    }

    public void setPayloadBindingId(String s)
            throws ApiException {
        writeText(payloadBindingId, s);
    }

    public void setPipCode(String s)
            throws ApiException {
        writeText(pipCode, s);
    }

    public void setPipInstanceId(String s)
            throws ApiException {
        writeText(pipInstanceId, s);
    }

    public void setPipVersion(String s)
            throws ApiException {
        writeText(pipVersion, s);
    }

    public void setProcessCode(String s)
            throws ApiException {
        writeText(processCode, s);
    }

    /**
     * Only sets the flag, which picks the partner element name and which partner values are
     * written and read.
     */
    public void setKnownInitiatingPartner(boolean flag)
            throws ApiException {
        knownInitiatingPartner = flag;
    }

    public void setDomainName(String s)
            throws ApiException {
        writeText(domainName, s);
    }

    public void setInitiatingPartnerId(String s)
            throws ApiException {
        writeText(initiatingPartnerId, s);
    }

    public void setLocationId(String s)
            throws ApiException {
        writeText(locationId, s);
    }

    public void setUniformResourceLocator(String s)
            throws ApiException {
        writeText(uniformResourceLocator, s);
    }

    public void setFromPartnerBusinessId(String s)
            throws ApiException {
        writeText(fromPartnerBusinessId, s);
    }

    public void setFromPartnerClassificationCode(String s)
            throws ApiException {
        writeText(fromPartnerClassificationCode, s);
    }

    public void setToPartnerBusinessId(String s)
            throws ApiException {
        writeText(toPartnerBusinessId, s);
    }

    public void setToPartnerClassificationCode(String s)
            throws ApiException {
        writeText(toPartnerClassificationCode, s);
    }

    public void setTransactionCode(String s)
            throws ApiException {
        writeText(transactionCode, s);
    }

    public void setTransactionInstanceId(String s)
            throws ApiException {
        writeText(transactionInstanceId, s);
    }

    public void setAckAcceptanceDuration(String s)
            throws ApiException {
        writeText(ackAcceptanceDuration, s);
    }

    public void setAckReceiptDuration(String s)
            throws ApiException {
        writeText(ackReceiptDuration, s);
    }

    public void setPerformDuration(String s)
            throws ApiException {
        writeText(performDuration, s);
    }
}
