package WelveVex;

/**
 * Outcome of a delivery, sent or received in a disposition record. The state is 0 (accepted, parent
 * 36), 1 (rejected, parent 37), 2 (released, parent 38) or 3 (modified, parent 39). A rejected
 * outcome holds an error record in element 0; a modified outcome holds the delivery-failed flag in
 * element 0, the undeliverable-here flag in element 1 and the message annotations in element 2.
 */
class DeliveryState extends AmqpValue {

	private int state = ACCEPTED;
	private String errorCondition = "";
	private String errorDescription = "";
	private boolean deliveryFailed = false;
	private boolean undeliverableHere = false;
	private AmqpValue messageAnnotations = null;
	private boolean editable = false;

	public DeliveryState() {
		reset();
	}

	/**
	 * Gets the outcome: 0 accepted, 1 rejected, 2 released, 3 modified.
	 */
	public int getState() {
		return state;
	}

	public void setState(int value) {
		checkEditable();
		state = value;
		update();
	}

	public String getErrorCondition() {
		return errorCondition;
	}

	public void setErrorCondition(String value) {
		checkEditable();
		errorCondition = value == null ? "" : value;
		update();
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String value) {
		checkEditable();
		errorDescription = value == null ? "" : value;
		update();
	}

	public boolean isDeliveryFailed() {
		return deliveryFailed;
	}

	public void setDeliveryFailed(boolean value) {
		checkEditable();
		deliveryFailed = value;
		update();
	}

	public boolean isUndeliverableHere() {
		return undeliverableHere;
	}

	public void setUndeliverableHere(boolean value) {
		checkEditable();
		undeliverableHere = value;
		update();
	}

	/**
	 * Gets the message annotations of a modified outcome as JSON, or "" when there are none.
	 */
	public String getMessageAnnotations(boolean simplifiedJson) {
		if (messageAnnotations == null) {
			return "";
		}
		return messageAnnotations.toJson(simplifiedJson);
	}

	/**
	 * Sets the message annotations of a modified outcome from JSON; an empty text clears them.
	 */
	public void setMessageAnnotations(String value) {
		checkEditable();
		if (TextCodec.isEmpty(value)) {
			messageAnnotations = null;
		} else {
			AmqpValue annotations = new AmqpValue();
			annotations.parseJson(value);
			messageAnnotations = annotations;
		}
		update();
	}

	/**
	 * Allows the outcome to be changed, as while a received message is being handled.
	 */
	public void setEditable(boolean value) {
		editable = value;
	}

	/**
	 * Loads the outcome from a disposition element; a missing element gives the accepted outcome.
	 */
	public void load(AmqpValue value) {
		reset();
		if (value != null && !value.isNull()) {
			copyFrom(value);
		}
	}

	/**
	 * Copies an encoded outcome and reads its state and fields from it.
	 */
	@Override
	public void copyFrom(AmqpValue value) {
		super.reset();
		super.copyFrom(value);

		long descriptor = getParentId();
		state = (descriptor >= 36L && descriptor <= 39L) ? (int) (descriptor - 36L) : ACCEPTED;
		errorCondition = "";
		errorDescription = "";
		deliveryFailed = false;
		undeliverableHere = false;
		messageAnnotations = null;

		if (state == REJECTED) {
			AmqpError error = AmqpError.fromValue(getElement(0));
			if (error != null) {
				errorCondition = error.getName() == null ? "" : error.getName();
				errorDescription = error.getDescription();
			}
		} else if (state == MODIFIED) {
			deliveryFailed = getBooleanOr(getElement(0), false);
			undeliverableHere = getBooleanOr(getElement(1), false);
			if (hasElement(2)) {
				messageAnnotations = getElement(2).copy();
			}
		}
	}

	/**
	 * Returns to the accepted outcome with no error and no annotations, and ends editing.
	 */
	@Override
	public void reset() {
		state = ACCEPTED;
		errorCondition = "";
		errorDescription = "";
		deliveryFailed = false;
		undeliverableHere = false;
		messageAnnotations = null;
		editable = false;
		update();
	}

	private void checkEditable() {
		if (!editable) {
			throw new SqlException(202, "The message outcome can only be changed while a received message is being handled.");
		}
	}

	/**
	 * Rebuilds the encoded outcome from the fields.
	 */
	private void update() {
		super.reset();
		setParent(ofULong(36L + state));
		setType(192);

		if (state == REJECTED) {
			if (!TextCodec.isEmpty(errorCondition)) {
				setElement(new AmqpError(errorCondition, errorDescription), 0);
			}
		} else if (state == MODIFIED) {
			setElement(ofBoolean(deliveryFailed), 0);
			setElement(ofBoolean(undeliverableHere), 1);
			if (messageAnnotations != null) {
				setElement(messageAnnotations, 2);
			}
		}
	}

	private static final int ACCEPTED = 0;
	private static final int REJECTED = 1;
	private static final int MODIFIED = 3;
}
