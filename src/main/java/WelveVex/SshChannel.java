package WelveVex;

/**
 * One SSH channel of a connection: its type and name, its own channel number, the peer's channel
 * id, the window and packet sizes, and a transfer rate limit. The name is also the key the
 * connection keeps the channel under.
 */
public class SshChannel implements Cloneable {
	private SshConfigurable connection;
	private String channelType;
	private String channelName;
	private int channelNumber;
	private int peerId;
	private int localWindowSize;
	private int localPacketSize;
	private long transferRate;
	private com.jcraft.jsch.Channel remoteChannel;
	private boolean eofSent;
	private boolean finished;

	/**
	 * @param connection the connection the channel belongs to; may be null until it is attached
	 * @param channelType the SSH channel type, such as "session"
	 * @param channelName the name, which is the key of the channel on its connection
	 */
	SshChannel(SshConfigurable connection, String channelType, String channelName) {
		this.connection = connection;
		this.channelType = channelType == null ? "" : channelType;
		this.channelName = channelName == null ? "" : channelName;
	}

	public String getChannelName() {
		return this.channelName;
	}

	/**
	 * The key the connection keeps the channel under; the same as the name.
	 */
	public String getChannelKey() {
		return this.channelName;
	}

	public int getChannelNumber() {
		return this.channelNumber;
	}

	/**
	 * Gives the channel its number on the connection and the window and maximum packet sizes it
	 * announces when it is opened.
	 */
	public void initialize(int channelNumber, int windowSize, int maxPacketSize) {
		this.channelNumber = channelNumber;
		this.localWindowSize = windowSize;
		this.localPacketSize = maxPacketSize;
	}

	/**
	 * The peer's channel id, the recipient channel of the messages sent on this channel.
	 */
	public int getPeerId() {
		return this.peerId;
	}

	public int getLocalWindowSize() {
		return this.localWindowSize;
	}

	public int getLocalPacketSize() {
		return this.localPacketSize;
	}

	/**
	 * Records what the channel open exchange agreed: the peer's channel id, the window size and
	 * the maximum packet size. The window size is an unsigned 32 bit value on the wire and is kept
	 * in those 32 bits.
	 */
	public void setChannelParams(int peerId, long windowSize, int maxPacketSize) {
		this.peerId = peerId;
		this.localWindowSize = (int) windowSize;
		this.localPacketSize = maxPacketSize;
	}

	/**
	 * Bytes per second; 0 means no limit.
	 */
	public long getTransferRate() {
		return this.transferRate;
	}

	public void setTransferRate(long transferRate) {
		this.transferRate = transferRate;
	}

	/**
	 * Attaches the channel to a connection, or detaches it with null.
	 */
	public void setConnection(SshConfigurable connection) {
		this.connection = connection;
	}

	/**
	 * The JSch channel the channel runs on once it is opened, or null.
	 */
	public com.jcraft.jsch.Channel getRemoteChannel() {
		return this.remoteChannel;
	}

	public void setRemoteChannel(com.jcraft.jsch.Channel remoteChannel) {
		this.remoteChannel = remoteChannel;
	}

	/**
	 * Whether this side has sent end of data.
	 */
	public boolean isEofSent() {
		return this.eofSent;
	}

	public void setEofSent(boolean eofSent) {
		this.eofSent = eofSent;
	}

	/**
	 * Whether the channel is closed and nothing more arrives on it.
	 */
	public boolean isFinished() {
		return this.finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Whether the channel can still carry data both ways: it is not closed and this side has not
	 * ended its data.
	 */
	public boolean isReusable() {
		return !this.finished && !this.eofSent;
	}
}
