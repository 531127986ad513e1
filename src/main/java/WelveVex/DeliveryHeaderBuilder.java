package WelveVex;

/**
 * Delivery header XML wrapper.
 */
public class DeliveryHeaderBuilder extends RnifXmlElement {

	/**
	 * Attribute value written on the domain elements.
	 */
    private TextBuffer senderIdentifier = new TextBuffer();
	
    /**
	 * The header message secure transport.
	 */
    private TextBuffer secureTransport = new TextBuffer();
	
    /**
	 * The header message message date/time.
	 */
    private TextBuffer dateTime = new TextBuffer();
	
    /**
	 * The header message receiver domain.
	 */
    private TextBuffer receiverDomain = new TextBuffer();
	
    /**
	 * The header message receiver identifier.
	 */
    private TextBuffer receiverId = new TextBuffer();
	
    /**
	 * The header message receiver location.
	 */
    private TextBuffer receiverLocation = new TextBuffer();
	
    /**
	 * The header message sender domain.
	 */
    private TextBuffer senderDomain = new TextBuffer();
	
    /**
	 * The header message sender identifier.
	 */
    private TextBuffer senderId = new TextBuffer();
	
    /**
	 * The header message sender location.
	 */
    private TextBuffer senderLocation = new TextBuffer();
	
    /**
	 * The header message tracking.
	 */
    private TextBuffer trackingId = new TextBuffer();

    /**
	 * When true, the XML declaration and DOCTYPE are written.
	 */
	private boolean validate = true;

    /**
	 * Creates a new instance.
	 */
	public DeliveryHeaderBuilder(final Object parent) {
		super(parent, "Delivery");

		init();
	}
	
	/**
	 * Initializes default values.
	 */
	protected void init() {
		try {
			setSecureTransport(true);
			setDateTime("");
			setReceiverDomain("DUNS");
			setReceiverId("");
			setReceiverLocation("");
			setSenderDomain("DUNS");
			setSenderId("");
			setSenderLocation("");
			setTrackingId("");
		} catch (SqlException ignored) {
		} finally {
			// endInit runs in finally, so initialization ends even when a default setter throws;
			// that exception is ignored.
			super.endInit();
		}
	}
	
	@Override
	protected String resetState() {
		TextBuffer sb = new TextBuffer();
		
		// The domains are reset to DUNS before each build, so values set earlier are not used in
		// the output.
		writeText(receiverDomain, "DUNS");
		writeText(senderDomain, "DUNS");
		
		// The declaration and DOCTYPE come before the root tag, and only when validate is true.
		if (validate) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
			sb.append("<!DOCTYPE DeliveryHeader SYSTEM \"DeliveryHeader_MS_V02_00.dtd\">\r\n");
		}
		writeStartTag(sb, "DeliveryHeader", 0, true);
		
		// The last argument is the nesting depth passed to the writer; nested elements inside
		// DeliveryHeader use 1 or 2.
		writeNestedElement(sb, "isSecureTransportRequired", "AffirmationIndicator", secureTransport, 2);
		writeNestedElement(sb, "messageDateTime", "DateTimeStamp", dateTime, 1);

		writeIdentification("messageReceiverIdentification", sb, receiverDomain, receiverId, receiverLocation);
		writeIdentification("messageSenderIdentification", sb, senderDomain, senderId, senderLocation);
		
		writeNestedElement(sb, "messageTrackingID", "InstanceIdentifier", trackingId, 1);
		writeEndTag(sb, "DeliveryHeader", 0);
		
		return sb.getText();
	}
	
	private void writeIdentification(final String qname, final TextBuffer sb, final TextBuffer domain, final TextBuffer id, final TextBuffer location) {
		writeStartTag(sb, qname, 1, true);
		writeStartTag(sb, "PartnerIdentification", 2, true);
		
		// The domain element is written only when the domain is non-empty, and its attribute is
		// taken from senderIdentifier.
		if (domain.length() > 0) {
			writeNestedElementWithAttributes(sb, "domain", "FreeFormText", senderIdentifier.getText(), domain, 3);
		}
		// The identifier element is always written, even when empty; location is written only when
		// non-empty.
		writeElement(sb, "GlobalBusinessIdentifier", id, 3);
		if (location.length() > 0) {
			writeNestedElement(sb, "locationID", "Value", location, 3);
		}
		
		writeEndTag(sb, "PartnerIdentification", 2);
		writeEndTag(sb, qname, 1);
	}
	
	@Override
	protected void isUnescapedAllowed() throws SqlException {
		writeFieldContent(secureTransport, "/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator", true);
		// The "../.." argument steps back up two levels after reading, so the next field path
		// starts at the header again.
		writeFieldContentChecked(dateTime, "/DeliveryHeader/messageDateTime/DateTimeStamp", "../..", true);

		// Receiver
		readIdentification("messageReceiverIdentification", receiverDomain, receiverId, receiverLocation);
		// Only the DUNS domain is accepted on reading; any other value fails with code 3008.
		if (!receiverDomain.textEquals("DUNS")) {
			throw new SqlException(3008, "Unknown value for message receiver domain.");
		}

		// Sender
		readIdentification("messageSenderIdentification", senderDomain, senderId, senderLocation);
		if (!senderDomain.textEquals("DUNS")) {
			throw new SqlException(3008, "Unknown value for message sender domain.");
		}
		
		writeFieldContent(trackingId, "/DeliveryHeader/messageTrackingID/InstanceIdentifier", true);
	}
	
	private void readIdentification(final String qname, final TextBuffer domain, final TextBuffer id, final TextBuffer location) throws SqlException {
		// Readers enter PartnerIdentification here, and the final "../.." leaves it, so the calls
		// must stay paired.
		readHeaderField(qname + "/PartnerIdentification", true);
		if (readHeaderField("domain", false)) {
			writeFieldContentChecked(domain, "FreeFormText/", "../..", true);
		} else {
			// A missing domain element is read as DUNS, matching the default used when writing.
			domain.setText("DUNS");
		}
		writeFieldContentChecked(id, "GlobalBusinessIdentifier", "..", true);
		// Location is optional; when absent, the location buffer keeps its earlier value.
		if (readHeaderField("locationID", false)) {
			writeFieldContentChecked(location, "Value/", "../..", true);
		}
		readHeaderField("../..", true);
	}
	
	/**
	 * The message date and time.
	 */
	public String getDateTime() {
		return dateTime.getText();
	}
	
	/**
	 * The message receiver identifier.
	 */
	public String getReceiverId() {
		return receiverId.getText();
	}
	
	/**
	 * The message receiver location.
	 */
	public String getReceiverLocation() {
		return receiverLocation.getText();
	}
	
	/**
	 * The message sender identifier.
	 */
	public String getSenderId() {
		return senderId.getText();
	}
	
	
	/**
	 * The message sender location.
	 */
	public String getSenderLocation() {
		return senderLocation.getText();
	}
	
	
	/**
	 * The message tracking id.
	 */
	public String getTrackingId() {
		return trackingId.getText();
	}
	
	
	/**
	 * The message secure transport flag.
	 */
	public boolean isSecureTransport() {
		// The flag is stored as text through writeYesNo and parsed back with readYesNo.
		return readYesNo(secureTransport);
	}
	
	
	/**
	 * Sets the attribute value written on the domain elements.
	 */
	public void setSenderIdentifier(final String senderValue) {
		writeText(senderIdentifier, senderValue);
	}
	
	/**
	 * Set to true to write the XML declaration and DOCTYPE.
	 */
	public void setValidate(final boolean validateValue) {
		this.validate = validateValue;
	}
	
	/**
	 * The message date and time.
	 */
	public void setDateTime(final String value) throws SqlException {
		writeText(dateTime, value);
	}

	/**
	 * The message receiver identifier.
	 */
	public void setReceiverId(final String value) throws SqlException {
		writeText(receiverId, value);
	}

	/**
	 * The message receiver domain.
	 */
	public void setReceiverDomain(final String value) throws SqlException {
		writeText(receiverDomain, value);
	}

	/**
	 * The message receiver location.
	 */
	public void setReceiverLocation(final String value) throws SqlException {
		writeText(receiverLocation, value);
	}
	
	/**
	 * The message sender identifier.
	 */
	public void setSenderId(final String value) throws SqlException {
		writeText(senderId, value);
	}

	/**
	 * The sender domain.
	 */
	public void setSenderDomain(final String value) throws SqlException {
		writeText(senderDomain, value);
	}
	
	/**
	 * The sender location.
	 */
	public void setSenderLocation(final String value) throws SqlException {
		writeText(senderLocation, value);
	}
	
	/**
	 * The message tracking id.
	 */
	public void setTrackingId(final String value) throws SqlException {
		writeText(trackingId, value);
	}
	
	/**
	 * The message secure transport flag.
	 */
	public void setSecureTransport(final boolean value) throws SqlException {
		writeYesNo(secureTransport, value);
	}
}
