package WelveVex;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Wraps a DatagramSocket with a receive thread; state 1 means inactive and 2 means active, and
 * most setters refuse changes while the state is 2.
 */
public class UdpControl extends BaseControl {
	private int state = 1;

	private UdpEventListener eventListener;

	private DatagramSocket socket = null;

	private DatagramPacket packet;

	private UdpControl.ReceiveThread receiveThread;

	private String remoteHost = "";

	private int remotePort = 0;

	private String localHost = "";

	private int localPort = 0;

	private int inBufferSize = 2048;

	private int outBufferSize = 2048;

	private boolean acceptData = true;

	private boolean useConnection = false;

	private boolean closing = false;

	private int maxPacketSize = 2048;

	protected int logLevel = 1;

	private boolean shareLocalPort = false;

	private boolean keepSocketActive = false;

	/**
	 * How long a blocking request of a subclass waits for its reply, in units of timeoutFactor
	 * milliseconds (seconds); 0 means the request does not wait.
	 */
	protected int timeout = 0;

	protected int timeoutFactor = 1000;

	public UdpControl(Object eventListener, Object context) {

		super(context);

		// A listener of any other type is ignored, so received data and errors are dropped
		// silently.
		if (eventListener instanceof UdpEventListener) {
			this.eventListener = (UdpEventListener) eventListener;
		}

	}

	public void reset() {
		synchronized (lock) {
			close();
			resetFields();
		}
	}

	/**
	 * Restores every field to its initial value without closing an open socket or stopping the
	 * receive thread.
	 */
	protected void resetFields() {
		state = 1;
		socket = null;
		packet = null;
		receiveThread = null;
		remoteHost = "";
		remotePort = 0;
		localHost = "";
		localPort = 0;
		inBufferSize = 2048;
		outBufferSize = 2048;
		acceptData = true;
		useConnection = false;
		closing = false;
		maxPacketSize = 2048;
		shareLocalPort = false;
		keepSocketActive = false;
	}

	@Override
	protected String handleProperty(PropertyRequest request) throws ApiException {

		if (request.matchesName("QOSFlags")) {
			if (!request.isValueless()) {
				setQOSFlags(request.getIntegerValue());
				return "";
			} else {
				return getQOSFlags() + "";
			}
		} else if (request.matchesName("ShareLocalPort")) {
			if (!request.isValueless()) {
				setShareLocalPort(request.getBooleanValue());
				return "";
			} else {
				return isShareLocalPort() + "";
			}
		} else if (request.matchesName("UseConnection")) {
			if (!request.isValueless()) {
				setUseConnection(request.getBooleanValue());
				return "";
			} else {
				return isUseConnection() + "";
			}
		} else if (request.matchesName("MaxPacketSize")) {
			if (!request.isValueless()) {
				setMaxPacketSize(request.getIntegerValue());
				return "";
			} else {
				return getMaxPacketSize() + "";
			}
		} else if (request.matchesName("InBufferSize")) {
			if (!request.isValueless()) {
				setInBufferSize(request.getIntegerValue());
				return "";
			} else {
				return getInBufferSize() + "";
			}
		} else if (request.matchesName("OutBufferSize")) {
			if (!request.isValueless()) {
				setOutBufferSize(request.getIntegerValue());
				return "";
			} else {
				return getOutBufferSize() + "";
			}
		} else if (request.matchesName("AbsoluteTimeout")) {
			return "";
		} else if (request.matchesName("SocketHandle")) {
			if (!request.isValueless()) {
				setSocket(request.getValue());
				return "";
			} else {
				return getSocket() + "";
			}
		} else if (request.matchesName("TimeToLive")) {
			// TimeToLive, LocalHost, LocalPort, LogLevel and AcceptData fall through to the shared
			// empty return after a set, unlike the branches above that return directly.
			if (request.isValueless()) {
				return getTimeToLive() + "";
			} else {
				setTimeToLive(request.getIntegerValue());
			}
		} else if (request.matchesName("KeepSocketActive")) {
			if (!request.isValueless()) {
				keepSocketActive = request.getBooleanValue();
				return "";
			}
			return keepSocketActive ? "True" : "False";
		} else if (request.matchesName("LocalHost")) {
			if (request.isValueless()) {
				return getLocalHost();
			} else {
				setLocalHost(request.getValue());
			}
		} else if (request.matchesName("LocalPort")) {
			if (request.isValueless()) {
				return getLocalPort() + "";
			} else {
				setLocalPort(request.getIntegerValue());
			}
		} else if (request.matchesName("LogLevel")) {
			if (request.isValueless()) {
				return getLogLevel() + "";
			} else {
				setLogLevel(request.getIntegerValue());
			}
		} else if (request.matchesName("AcceptData")) {
			if (request.isValueless()) {
				return isAcceptData() + "";
			} else {
				setAcceptData(request.getBooleanValue());
			}
		} else if (request.matchesName("DataToSend") && !request.isValueless()) {
			send(TextCodec.stringToBase8Bytes(request.getValue()));
		} else {
			return super.handleProperty(request);
		}
		return "";
	}

	/**
	 * The cast throws ClassCastException for anything that is not a DatagramSocket; null is
	 * accepted.
	 */
	public void setSocket(Object s) throws ApiException {
		this.socket = (DatagramSocket) s;
	}

	public Object getSocket() {
		return socket;
	}

	public void send(byte[] bytes) throws ApiException {
		sendBytes(bytes);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Above 0, a subclass closes the control after a reply that reports an error; 0 keeps it open.
	 */
	protected int errorDisconnectMode = 0;

	/**
	 * How long one receive on the open socket waits, in milliseconds.
	 */
	void setWaitTime(int msec) throws ApiException {
		synchronized (lock) {
			if (socket != null) {
				try {
					socket.setSoTimeout(msec > 0 ? msec : 1);
				} catch (SocketException ex) {
					throw new ApiException(ex);
				}
			}
		}
	}

	/**
	 * Readies the control for a send: it is activated when it is not active.
	 */
	void prepareSend() throws ApiException {
		synchronized (lock) {
			if (state != 2) {
				setActive(true);
			}
		}
	}

	/**
	 * Waits on the lock, which the caller holds, until the receive side notifies it or the given
	 * milliseconds pass.
	 */
	protected void waitForEvent(int millis) {
		try {
			lock.wait(millis);
		} catch (InterruptedException ex) {

		}
	}

	public int getTimeToLive() {
		return 0;
	}

	public void setTimeToLive(int ttl) throws ApiException {
		throw new ApiException(702, "SetTimeToLive not yet implemented.");
	}

	public int getQOSFlags() {
		return 0;
	}

	public void setQOSFlags(int flags) throws ApiException {
		throw new ApiException(702, "SetQOSFlags not yet implemented.");
	}

	/**
	 * Activates or deactivates the control. Activating a control that is already
	 * active throws an exception.
	 */
	public void setActive(boolean newIsActive) throws ApiException {
		// Deactivating an inactive control is a no-op, while activating an active one fails with
		// code 104.
		synchronized (lock) {
			if (newIsActive) {
				if (state == 2) {
					throw new ApiException(104, "Control is already Active.");
				}
				open();
			} else if (state == 2) {
				close();
			}
		}
	}

	/**
	 * Determines if the Control is active.
	 *
	 * @return Is control active.
	 */
	public boolean isActive() {
		return state == 2;
	}

	/**
	 * Opens the socket and starts the receive thread.
	 */
	private void open() throws ApiException {
		// The state becomes 2 only after the socket opens and the thread starts; any IOException
		// rolls back through close() so no half-open socket stays behind.
		try {
			openSocket();

			receiveThread = new ReceiveThread(daemonThreads);

			receiveThread.start();

			state = 2;
		} catch (IOException ex) {
			close();
			throw new ApiException(ex);
		}
	}

	/**
	 * Also called from the receive thread to reopen after the socket closes, so it first closes
	 * any previous socket.
	 */
	private void openSocket() throws IOException {
		if (socket != null) {
			socket.close();
			socket = null;
		}

		// An empty LocalHost binds to the wildcard address; an empty RemoteHost is still resolved
		// by InetAddress.
		InetAddress inetLocalAddress = localHost.length() == 0 ? null : InetAddress.getByName(localHost);
		InetAddress remoteAddress = InetAddress.getByName(remoteHost);

		socket = socketHelper.createDatagramSocket(inetLocalAddress, localPort, shareLocalPort);

		// Read back from the socket so the getter reports the option that was actually applied.
		shareLocalPort = socketHelper.isReuseAddress(socket);
		socket.setSoTimeout(100); // receive() blocks at most this many ms, so the receive thread
									// notices a stop request quickly

		if (useConnection) {
			// This check comes after the socket is created, so open() must close it on failure.
			if (remotePort == 0) {
				throw new ApiException(116,
						"RemotePort can't be zero. Please specify a valid service port number.");
			}
			socketHelper.connect(socket, remoteAddress, remotePort);
		}

		socketHelper.setSendBufferSize(socket, outBufferSize);
		socketHelper.setReceiveBufferSize(socket, inBufferSize);

		// Every send reuses this packet, whose target address and port are set here and updated by
		// setRemoteHost and setRemotePort.
		packet = new DatagramPacket(emptyBuffer, 0, remoteAddress, remotePort);
	}

	/**
	 * Closes the control: stops the receive thread and closes the socket.
	 */
	private void close() {
		// The state drops first, so concurrent sends fail with code 109 instead of using a socket
		// that is being closed.
		state = 1;
		if (receiveThread != null) {
			receiveThread.stopThread();
			receiveThread = null;
		}
		if (socket != null) {
			socket.close();
		}
		socket = null;
		packet = null;
	}

	public void setUseConnection(boolean newUseConnection) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				throw new ApiException(117,
						"Cannot change UseConnection while control is Active.");
			}
			useConnection = newUseConnection;
		}
	}

	public boolean isUseConnection() {
		return useConnection;
	}

	/**
	 * Determines whether received data is passed on; while false, the receive
	 * thread waits.
	 */
	public void setAcceptData(boolean newAcceptData) {
		synchronized (lock) {
			acceptData = newAcceptData;
			PlatformUtils.notifyAllOn(lock);
		}
	}

	/**
	 * Determines whether received data is passed on.
	 */
	public boolean isAcceptData() {
		return acceptData;
	}

	/**
	 * Sets the maximum packet size. Cannot be changed while the control is active.
	 */
	public void setMaxPacketSize(int newMaxPacketSize) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				throw new ApiException(112,
						"Cannot change the MaxPacketSize while control is Active.");
			}
			maxPacketSize = newMaxPacketSize;
		}
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	/**
	 * Sends the specified bytes.
	 */
	public void sendRange(final byte[] bytes, final int offset, final int count) throws ApiException {
		// A null array or a zero count returns before the active check, so it never throws even
		// when the control is inactive.
		if (bytes == null || count == 0) {
			return;
		}

		synchronized (lock) {
			if (state != 2) {
				throw new ApiException(109, "Control must be Active for this operation.");
			}
			try {
				socketHelper.setData(packet, bytes, offset, count);

				socket.send(packet);

				countBytes(count);
			} catch (IOException ex) {
				throw new ApiException(ex);
			}
		}
	}

	public void sendBytes(byte[] bytes) throws ApiException {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		sendRange(bytes, 0, bytes.length);
	}

	/**
	 * Determines whether the local port may be shared with other sockets. After
	 * activation it reflects the option of the opened socket.
	 */
	public boolean isShareLocalPort() {
		return shareLocalPort;
	}

	/**
	 * Determines whether the local port may be shared with other sockets. Cannot be
	 * changed while the control is active.
	 */
	public void setShareLocalPort(boolean newShareLocalPort) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				throw new ApiException(113,
						"Cannot change ShareLocalPort option while the control is Active.");
			}
			shareLocalPort = newShareLocalPort;
		}
	}

	/**
	 * While active, the live socket is updated first; if that fails, the stored size stays
	 * unchanged.
	 */
	public void setInBufferSize(int size) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				try {
					socketHelper.setReceiveBufferSize(socket, size);
				} catch (SocketException ex) {
					throw new ApiException(ex);
				}
			}
			inBufferSize = size;
		}
	}

	public int getInBufferSize() {
		return inBufferSize;
	}

	public void setOutBufferSize(int size) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				try {
					socketHelper.setSendBufferSize(socket, size);
				} catch (SocketException ex) {
					throw new ApiException(ex);
				}
			}
			outBufferSize = size;
		}
	}

	public int getOutBufferSize() {
		return outBufferSize;
	}

	@Override
	public void setLogLevel(int newLogLevel) {
		logLevel = newLogLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	/**
	 * Sets the local address to which the socket is bound. Cannot be changed while
	 * the control is active; while active, the getter returns the address the
	 * socket is bound to.
	 */
	public void setLocalHost(String newLocalHost) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				throw new ApiException(107,
						"Cannot change the LocalHost while control is Active.");
			}

			localHost = (newLocalHost != null ? newLocalHost : "");
		}
	}

	/**
	 * While active, this reports the bound address, which differs from the stored value when
	 * LocalHost was empty.
	 */
	public String getLocalHost() {
		synchronized (lock) {
			if (state == 2) {
				return socket.getLocalAddress().getHostAddress();
			} else {
				return localHost;
			}
		}
	}

	/**
	 * Sets the local port to which the socket is bound. Cannot be changed while the
	 * control is active; while active, the getter returns the socket's local port.
	 */
	public void setLocalPort(int newLocalPort) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				throw new ApiException(106,
						"Cannot change the LocalPort while control is Active.");
			}
			localPort = newLocalPort;
		}
	}

	public int getLocalPort() {
		synchronized (lock) {
			if (state == 2) {
				return socket.getLocalPort();
			} else {
				return localPort;
			}
		}
	}

	/**
	 * Sets the address of the remote machine to which data is sent. While active,
	 * it can only be changed when UseConnection is not set.
	 */
	public void setRemoteHost(String newRemoteHost) throws ApiException {
		synchronized (lock) {
			if (newRemoteHost == null) {
				newRemoteHost = "";
			}
			if (state == 2) {
				if (useConnection) {
					throw new ApiException(114,
							"Cannot change the RemoteHost when control is Active.");
				}
				try {
					packet.setAddress(InetAddress.getByName(newRemoteHost));
				} catch (UnknownHostException ex1) {
					throw new ApiException(ex1);
				}
			}
			remoteHost = newRemoteHost;
		}
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	/**
	 * Sets the port to which outgoing packets are sent. While active, it can only
	 * be changed when UseConnection is not set.
	 */
	public void setRemotePort(int newRemotePort) throws ApiException {
		synchronized (lock) {
			if (state == 2) {
				if (useConnection) {
					throw new ApiException(115,
							"You cannot change the RemotePort when control is Active.");
				}
				packet.setPort(newRemotePort);
			}
			remotePort = newRemotePort;
		}
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void onDataReceived(byte[] data, String address, int port) {
		if (eventListener != null) {
			eventListener.dataReceived(data, address, port);
		}
	}

	@Override
	public void onError(int errorCode, String description) {
		if (eventListener != null) {
			eventListener.errorOccurred(errorCode, description);
		}
	}

	/**
	 * Holds the lock across the base close and deactivation; ApiException from setActive is
	 * discarded.
	 */
	@Override
	void onClose() {
		synchronized (lock) {
			super.onClose();

			try {
				setActive(false);
			} catch (ApiException ex) {
				// Do nothing.
			}
		}
	}

	class ReceiveThread extends Thread {
		private boolean running = true;

		public ReceiveThread(boolean bDaemon) {
			setDaemon(bDaemon);
		}

		void stopThread() {
			running = false;
			PlatformUtils.notifyAllOn(lock);
		}

		@Override
		public void run() {
			int packetSize;
			DatagramPacket inputPacket;
			DatagramSocket socket;

			// The state is captured under the lock; a thread stopped before it runs exits
			// immediately.
			synchronized (lock) {
				if (!running)
					return;
				packetSize = inBufferSize;
				inputPacket = new DatagramPacket(new byte[inBufferSize], inBufferSize);
				socket = UdpControl.this.socket;
			}

			while (true) {
				try {
					synchronized (lock) {
						// If the InBufferSize property has changed,
						// use the new value to adjust for buffer size.
						if (inBufferSize < packetSize) {
							inputPacket.setLength(inBufferSize);
						} else if (inBufferSize > packetSize) {
							inputPacket.setData(new byte[inBufferSize]);
							packetSize = inBufferSize;
						}
					}

					// Returns at most every 100 ms through InterruptedIOException, set in
					// openSocket, so the running flag is checked again.
					socket.receive(inputPacket);

					// The data is copied out because inputPacket's array is reused by the next
					// receive.
					byte[] data = new byte[inputPacket.getLength()];
					System.arraycopy(inputPacket.getData(), 0, data, 0, data.length);

					countBytes(data.length);

					// Update the data size as needed.
					inputPacket.setLength(inBufferSize);

					synchronized (lock) {
						// While AcceptData is false, the packet is held here and not dropped;
						// setAcceptData and stopThread wake this wait.
						while (running && !acceptData) {
							try {
								lock.wait(100);
							} catch (InterruptedException ex) {

							}
						}

						// A packet held when the thread is stopped is still delivered before the
						// loop exits.
						onDataReceived(data, inputPacket.getAddress().getHostAddress(), inputPacket.getPort());

						if (!running)
							break;
					}
				} catch (InterruptedIOException ex) {
					// receive timed out; poll again
				} catch (IOException ex) {
					synchronized (lock) {
						// Errors after stopThread come from close() closing the socket, so they
						// are not reported.
						if (!running) {
							break;
						}
						ApiException ex2 = new ApiException(ex);
						onError(ex2.getErrorCode(), ex2.getMessage());
						if (shouldReopen(ex2)) {
							try {
								// A failed reopen is ignored; the loop keeps using the old socket
								// and reports again on the next error.
								openSocket();
								socket = UdpControl.this.socket;
							} catch (IOException ex3) {
							}
						}

					}
				}
			}
		}

		/**
		 * Reopens only when KeepSocketActive is set and the error matches code 700 with that exact
		 * message, compared ignoring case.
		 */
		private boolean shouldReopen(ApiException ex) {
			return keepSocketActive && ex.getErrorCode() == 700
					&& ex.getMessage().equalsIgnoreCase("System error: socket closed");
		}
	}

}
