package WelveVex;

/**
 * Class which contains the state for a link endpoint.
 */
public class LinkState extends AbstractOptions {
	/**
	 * Every field is set again by reset() in the constructor, so these initial values never
	 * survive construction.
	 */
	private long handle = -1;
	private long credit = -1L;
	private long deliveredCount = -1L;
	private long available = -1L;
	private long remoteHandle = -1L;
	private int channel = -1;
	private int receiveMode = -1;
	private int receiverSettleMode = -1;
	private int role = -1;
	private String linkName = "";
	private long maxMessageSize = -1L;
	private String sourceAddress = "";
	private String targetAddress = "";
	private int durability = -1;
	private long initialDeliveryCount = -1L;
	private boolean drain = false;
	private int settleMode = 0;
	private AmqpDelivery pendingDelivery = null;
	private SessionState session = null;
	private int flags = 0;
	private int state = 0;
	private long refillCredit = 1024L;
	private long creditThreshold = 0L;

	/**
	 * Creates a new <code>LinkState</code> instance containing
	 * default values.
	 */
	public LinkState() {
		reset();
	}

	/**
	 * Gets the link handle.
	 *
	 * @return the link handle.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Gets the link credit.
	 *
	 * @return the link credit.
	 */
	public long getCredit() {
		return credit;
	}

	/**
	 * Gets the number of messages delivered over this link.
	 *
	 * @return the delivered count.
	 */
	public long getDeliveredCount() {
		return deliveredCount;
	}

	/**
	 * Gets the number of messages available at the sender.
	 *
	 * @return the available count.
	 */
	public long getAvailable() {
		return available;
	}

	/**
	 * Gets the remote link handle.
	 *
	 * @return the remote link handle.
	 */
	public long getRemoteHandle() {
		return remoteHandle;
	}

	/**
	 * Gets the receive mode.
	 *
	 * @return the receive mode.
	 */
	public int getReceiveMode() {
		return receiveMode;
	}

	/**
	 * Gets the role of this end of the link.
	 *
	 * @return the role.
	 */
	public int getRole() {
		return role;
	}

	/**
	 * Gets the receiver settle mode.
	 *
	 * @return the receiver settle mode.
	 */
	public int getReceiverSettleMode() {
		return receiverSettleMode;
	}

	/**
	 * Gets the link name.
	 *
	 * @return the link name.
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * Gets the maximum message size.
	 *
	 * @return the maximum message size.
	 */
	public long getMaxMessageSize() {
		return maxMessageSize;
	}

	/**
	 * Gets the source address.
	 *
	 * @return the source address.
	 */
	public String getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * Gets the target address.
	 *
	 * @return the target address.
	 */
	public String getTargetAddress() {
		return targetAddress;
	}

	/**
	 * Gets the terminus durability.
	 *
	 * @return the terminus durability.
	 */
	public int getDurability() {
		return durability;
	}

	/**
	 * Gets the initial delivery count.
	 *
	 * @return the initial delivery count.
	 */
	public long getInitialDeliveryCount() {
		return initialDeliveryCount;
	}

	/**
	 * Gets a value indicating if the link credit is to be drained.
	 *
	 * @return <b>true</b> if draining, <b>false</b> otherwise.
	 */
	public boolean isDrain() {
		return drain;
	}

	/**
	 * Gets a value indicating if the link is ready, i.e.: if none
	 * of the blocking flags is set.
	 *
	 * @return <b>true</b> if ready, <b>false</b> otherwise.
	 */
	public boolean isReady() {
		// Any set bit among NO_LINK_CREDIT, NO_SESSION, NOT_ATTACHED or SEND_WAITING blocks the
		// link.
		return flags == 0;
	}

	/**
	 * Gets the label of the session of this link.
	 *
	 * @return the session label.
	 */
	public String getSessionName() {
		// Throws a NullPointerException when no session has been set; reset() clears the session
		// to null.
		return session.getLabel();
	}

	/**
	 * Gets the credit the link is refilled to once it drops to the credit threshold.
	 *
	 * @return the refill credit.
	 */
	public long getRefillCredit() {
		return refillCredit;
	}

	/**
	 * Gets the credit threshold.
	 *
	 * @return the credit threshold.
	 */
	public long getCreditThreshold() {
		return creditThreshold;
	}

	/**
	 * Gets the settlement mode for this link.
	 *
	 * @return the settle mode.
	 */
	public int getSettleMode() {
		return settleMode;
	}

	/**
	 * Gets the delivery being sent on this link.
	 *
	 * @return the pending delivery, or null.
	 */
	public AmqpDelivery getPendingDelivery() {
		return pendingDelivery;
	}

	/**
	 * Gets the session object.
	 *
	 * @return the session state.
	 */
	public SessionState getSession() {
		return session;
	}

	/**
	 * Gets the link state.
	 *
	 * @return the link state.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the link handle.
	 *
	 * @param value the link handle.
	 */
	public void setHandle(final long value) {
		handle = value;
	}

	/**
	 * Sets the link credit.
	 *
	 * @param value the link credit.
	 */
	public void setCredit(final long value) {
		credit = value;
	}

	/**
	 * Sets the number of messages delivered over this link.
	 *
	 * @param value the delivered count.
	 */
	public void setDeliveredCount(final long value) {
		deliveredCount = value;
	}

	/**
	 * Sets the number of messages available at the sender.
	 *
	 * @param value the available count.
	 */
	public void setAvailable(final long value) {
		available = value;
	}

	/**
	 * Sets the remote link handle.
	 *
	 * @param value the remote link handle.
	 */
	public void setRemoteHandle(final long value) {
		remoteHandle = value;
	}

	/**
	 * Sets the channel of the link's session.
	 *
	 * @param value the session channel.
	 */
	public void setChannel(final int value) {
		channel = value;
	}

	/**
	 * Sets the receive mode.
	 *
	 * @param value a receive mode.
	 */
	public void setReceiveMode(final int value) {
		receiveMode = value;
	}

	/**
	 * Sets the role of this end of the link.
	 *
	 * @param value the role.
	 */
	public void setRole(final int value) {
		role = value;
	}

	/**
	 * Sets the receiver settle mode for this link.
	 *
	 * @param receiverSettleMode the receiver settle mode.
	 */
	public void setReceiverSettleMode(final int receiverSettleMode) {
		this.receiverSettleMode = receiverSettleMode;
	}

	/**
	 * Sets the link name.
	 *
	 * @param value the link name.
	 */
	public void setLinkName(final String value) {
		linkName = value;
	}

	/**
	 * Sets the maximum message size.
	 *
	 * @param value the maximum message size.
	 */
	public void setMaxMessageSize(final long value) {
		maxMessageSize = value;
	}

	/**
	 * Sets the source address.
	 *
	 * @param value an address.
	 */
	public void setSourceAddress(final String value) {
		sourceAddress = value;
	}

	/**
	 * Sets the target address.
	 *
	 * @param value an address.
	 */
	public void setTargetAddress(final String value) {
		targetAddress = value;
	}

	/**
	 * Sets the terminus durability.
	 *
	 * @param durability a terminus durability.
	 */
	public void setDurability(final int durability) {
		this.durability = durability;
	}

	/**
	 * Sets the drain flag.
	 *
	 * @param value a boolean.
	 */
	public void setDrain(final boolean value) {
		drain = value;
	}

	/**
	 * Sets the credit threshold for this link.
	 *
	 * @param value the credit threshold.
	 */
	public void setCreditThreshold(final long value) {
		creditThreshold = value;
	}

	/**
	 * Sets the settlement mode for this link.
	 *
	 * @param value the settle mode.
	 */
	public void setSettleMode(final int value) {
		settleMode = value;
	}

	/**
	 * Sets the delivery being sent on this link.
	 *
	 * @param value the delivery, or null when none is pending.
	 */
	public void setPendingDelivery(final AmqpDelivery value) {
		pendingDelivery = value;
	}

	/**
	 * Sets the session state object for this link.
	 *
	 * @param value a session state object.
	 */
	public void setSession(final SessionState value) {
		session = value;
	}

	/**
	 * Sets the link state.
	 *
	 * @param value the link state.
	 */
	public void setState(final int value) {
		state = value;
	}

	/**
	 * Gets a value indicating if a send is pending on this link.
	 *
	 * @return <b>true</b> if pending, <b>false</b> otherwise.
	 */
	public boolean hasPendingSend() {
		// Reports only the SEND_WAITING bit, whatever other blocking bits are set.
		return (flags & LinkState.SEND_WAITING) == LinkState.SEND_WAITING;
	}

	/**
	 * Increments the delivered count, decrements the credit and
	 * updates the credit flag.
	 */
	public void onDeliverySent() {
		deliveredCount = deliveredCount + 1L;
		credit = credit - 1L;
		// Unlike advanceDelivery, this also refreshes the credit bit, so the link becomes blocked
		// once the credit reaches 0. Starting from the default credit of 1024, it blocks after
		// 1024 sends.
		updateState(LinkState.STAGE_LINK_CONSUME);
	}

	/**
	 * Increments the delivered count and decrements the credit.
	 */
	public void advanceDelivery() {
		deliveredCount = deliveredCount + 1L;
		credit = credit - 1L;
	}

	/**
	 * Updates the flags for this link.
	 *
	 * @param flag one of the <code>LinkState#STAGE_XXX</code> values.
	 *
	 * @return <b>true</b> if the link has become ready by this
	 *         call, <b>false</b> otherwise.
	 */
	public boolean updateState(final int flag) {
		// flags are not tracked in receive mode 1
		if (receiveMode == 1) {
			return false;
		}

		// Readiness is taken before the change, so the result is true only on the call that clears
		// the last blocking bit, not on later calls.
		boolean wasReady = isReady();

		if (flag == LinkState.STAGE_LINK_CONSUME) {
			if (credit <= 0L) {
				flags |= LinkState.NO_LINK_CREDIT;
			} else {
				flags &= ~LinkState.NO_LINK_CREDIT;
			}
		} else if (flag == LinkState.STAGE_SESSION_CONSUME) {
			// Needs a session to be set; it throws a NullPointerException when the session is
			// null.
			if (session.getRemoteIncomingWindow() <= 0L) {
				flags |= LinkState.NO_SESSION;
			} else {
				flags &= ~LinkState.NO_SESSION;
			}
		} else if (flag == LinkState.STAGE_DELIVERY_PENDING) {
			flags |= LinkState.SEND_WAITING;
		} else if (flag == LinkState.STAGE_DELIVERY_ACTIVE) {
			flags &= ~LinkState.SEND_WAITING;
		} else if (flag == LinkState.STAGE_LINK_DETACHED) {
			flags |= LinkState.NOT_ATTACHED;
		} else if (flag == LinkState.STAGE_LINK_ATTACHED) {
			flags &= ~LinkState.NOT_ATTACHED;
		}

		// Setting a bit, or passing an unknown stage, always returns false.
		return isReady() && !wasReady;
	}

	/**
	 * Copies the state from another link state instance to this instance.
	 *
	 * @param other another link state.
	 */
	public void copyFrom(final LinkState other) {
		// The flags, the session, the pending delivery and the link state are not copied, so the
		// target keeps its own values for them.
		handle = other.handle;
		credit = other.credit;
		deliveredCount = other.deliveredCount;
		available = other.available;
		remoteHandle = other.remoteHandle;
		channel = other.channel;
		receiveMode = other.receiveMode;
		receiverSettleMode = other.receiverSettleMode;
		role = other.role;
		linkName = other.linkName;
		maxMessageSize = other.maxMessageSize;
		sourceAddress = other.sourceAddress;
		targetAddress = other.targetAddress;
		durability = other.durability;
		initialDeliveryCount = other.initialDeliveryCount;
		drain = other.drain;
		// The refill credit is taken from the other instance.
		refillCredit = other.refillCredit;
		creditThreshold = other.creditThreshold;
		settleMode = other.settleMode;
	}

	/**
	 * Resets all of the link state properties to their initial values.
	 */
	public void reset() {
		handle = -1L;
		credit = DEFAULT_LINK_CREDIT;
		deliveredCount = 0L;
		available = -1L;
		remoteHandle = -1L;
		channel = -1;
		receiveMode = 0;
		receiverSettleMode = 0;
		role = 2;
		linkName = "";
		// The default maximum message size is 1024 * 1024 * 1024 = 1,073,741,824 bytes.
		maxMessageSize = 1024L * 1024L * 1024L;
		sourceAddress = "";
		targetAddress = "";
		durability = -1;
		initialDeliveryCount = 0L;
		drain = false;
		session = null;
		pendingDelivery = null;
		flags = 0;
		state = 0;
		// The refill credit defaults to the same value as the link credit, 1024.
		refillCredit = DEFAULT_LINK_CREDIT;
		creditThreshold = 256L;
		settleMode = 0;
	}

	/**
	 * Gets the reason why a send would block.
	 *
	 * @return a reason text.
	 */
	public String getBlockReason() {
		String text = "Operation would block.";

		if ((flags & LinkState.NO_SESSION) == LinkState.NO_SESSION) {
			// Needs a session to be set whenever the NO_SESSION bit is set.
			text += (" The outgoing window for session '" + session.getLabel() + "' has been consumed.");
		}

		if ((flags & LinkState.NO_LINK_CREDIT) == LinkState.NO_LINK_CREDIT) {
			text += (" All credit for link '" + linkName + "' has been consumed.");
		}

		if ((flags & LinkState.SEND_WAITING) == LinkState.SEND_WAITING) {
			text += (" A message is already being sent (or has not yet been settled) on link '" + linkName + "'.");
		}

		return text;
	}

	private static final int STAGE_LINK_ATTACHED = 3;
	private static final int STAGE_LINK_DETACHED = 2;
	private static final int STAGE_LINK_CONSUME = 0;
	private static final int STAGE_DELIVERY_PENDING = 4;
	private static final int STAGE_DELIVERY_ACTIVE = 5;
	private static final int STAGE_SESSION_CONSUME = 1;

	/**
	 * Each blocking reason uses its own bit, so several reasons can be set and cleared
	 * independently.
	 */
	private static final int NO_LINK_CREDIT = 0x1;
	private static final int NO_SESSION = 0x2;
	private static final int NOT_ATTACHED = 0x4;
	private static final int SEND_WAITING = 0x8;

	private static final long DEFAULT_LINK_CREDIT = 1024L;
}
