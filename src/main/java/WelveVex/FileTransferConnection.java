/*
 * Runs one data transfer over a socket on its own worker thread, either sending a byte array or an
 * input stream, or receiving into an output stream, and passes progress, data, status and errors
 * to an owning StoreEntry. startWorker creates the thread that runs runLoop and either listens for
 * a peer or opens the channel itself. setDataToSend, setInputStream, setOutputStream and
 * onReceiveStart choose the direction. Callbacks such as onConnect, onData and onDisconnect move
 * an int state from IDLE to CLOSE, and notify on stateLock, which runLoop holds while it waits.
 * Once closeAll clears the owner, nothing more reaches it.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class FileTransferConnection extends BaseServer
{

	/**
	 * Receiver of all forwarded events; closeAll clears it, which also makes any later closeAll do
	 * nothing.
	 */
	private StoreEntry owner = null;

	private byte[] dataToSend = null;

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private boolean async = true;

	// ModeZ support
	private boolean modeZEnabled = false;

	/**
	 * Level on a 0 to 9 scale, rescaled for the codec as (int)(level / 9.0 * 6.0), so the default
	 * 7 gives 4 and 9 gives 6.
	 */
	private int modeZLevel = 7;

	private DeflateCodec modeZCompressor = null;

	private Thread workerThread = null;

	// statuses
	private int state = 0;

	/**
	 * Running total passed to forwardData; runLoop seeds it with startOffset when that is
	 * positive, so an offset of 1000 plus a 500-byte chunk reports 1500.
	 */
	private long bytesTransferred = 0;

	private long startOffset = 0;

	/**
	 * Last transfer error, 0 for none: 204, 303 or an ApiException code from sending, 206 from
	 * onData, 211 from runLoop's exit; reported through forwardStatus.
	 */
	private int errorCode = 0;

	private String errorMessage = "";

	/**
	 * SENDING and RECEIVING mark a direction chosen before the connection exists; onConnect turns
	 * them into SEND_STARTED and RECEIVE_STARTED, the states runLoop and onData act on.
	 */
	private static final int IDLE = 0;

	private static final int ACTIVATING = 1;

	private static final int ACTIVATED = 2;

	private static final int CONNECTED = 3;

	private static final int SENDING = 4;

	private static final int SEND_STARTED = 5;

	private static final int RECEIVING = 6;

	private static final int RECEIVE_STARTED = 7;

	private static final int CLOSE = 8;

	/**
	 * construct
	 **/
	public FileTransferConnection(StoreEntry associatedConnection, Object context)
	{
		super(context);
		this.owner = associatedConnection;
		setBlocking(false);
		setBuffer(defaultBuffer);
		setBufferSize(65536); // 64K
	}

	public void setModeZEnabled(boolean enabled)
	{
		modeZEnabled = enabled;
		if (modeZEnabled)
		{
			modeZCompressor = new DeflateCodec();
			// The codec level is rescaled from the Mode Z level, e.g. 7 / 9.0 * 6.0 = 4.67,
			// truncated to 4.
			modeZCompressor.setCompressionLevel((int)(modeZLevel / 9.0 * 6.0));
			setBlocking(false);
			setBuffer(defaultBuffer);
		}
		else if (modeZCompressor != null)
		{
			// Send and receive paths test the codec for null, so releasing it here stops
			// compression.
			modeZCompressor.close();
			modeZCompressor = null;
		}
	}

	public int getModeZLevel()
	{
		return modeZLevel;
	}

	public void setModeZLevel(int level)
	{
		this.modeZLevel = level;
		if (modeZCompressor != null)
			modeZCompressor.setCompressionLevel((int)(modeZLevel / 9.0 * 6.0));
	}

	public long getStartOffset()
	{
		return startOffset;
	}

	public void setStartOffset(long offset)
	{
		this.startOffset = offset;
	}

	public void startWorker(boolean startAsync)
	{
		async = startAsync;

		state = ACTIVATING;
		try
		{
			workerThread = new Thread()
			{
				@Override
				public void run()
				{
					runLoop();
				}
			};
			workerThread.setDaemon(daemon);

			if (async)
			{
				// Async mode only listens; registerSocket later binds a socket and starts the
				// channel.
				setReceiving(false);
				setListening(true);
			}
			else
			{
				// Sync mode opens the channel at once with the same startChannel(true,false) call
				// that registerSocket uses.
				setReceiving(false);
				startChannel(true,false);
			}
			// The thread starts only after the listening or channel setup succeeded; on
			// ApiException it is never started and its reference is cleared before rethrowing.
			workerThread.start();
		}
		catch (ApiException failure)
		{
			workerThread = null;
			throw failure;
		}
	}

	@Override
	public void setDataToSend(byte[] data)
	{
		this.dataToSend = data;
		// If not yet CONNECTED the send is only marked pending and onConnect promotes it; if
		// CONNECTED, runLoop sees SEND_STARTED on its next pass and sends.
		state = state != CONNECTED ? SENDING : SEND_STARTED;
	}

	public void onReceiveStart()
	{
		// Receiving starts at once only on an already CONNECTED channel; otherwise onConnect
		// starts it.
		state = state != CONNECTED ? RECEIVING : RECEIVE_STARTED;
		if (state == RECEIVE_STARTED)
			startReceiving();
	}

	public void closeAll()
	{
		// The owner check makes only the first call tear down; later calls do nothing.
		if (owner != null)
		{
			logDebug("Destroying the DI immediately. Closing input and output stream.");
			if (isListening())
			{
				setListening(false);
				logDebug("Destroying the DI immediately. Stop listening for DI.");
			}
			owner = null;
			state = CLOSE;
			setConnected(false);
			// Close failures are ignored; the stream reference is cleared in every case.
			if (inputStream != null) try
			{
				inputStream.close();
			}
			catch (Exception doubleFailure)
			{
				;
			}
			finally
			{
				inputStream = null;
			}
			if (outputStream != null) try
			{
				outputStream.close();
			}
			catch (Exception e)
			{
				;
			}
			finally
			{
				outputStream = null;
			}
		}
	}

	public boolean isIdle()
	{
		return state == IDLE;
	}

	public boolean isConnected()
	{
		// ACTIVATED, set by onSuspend, also counts as connected.
		return state == CONNECTED || state == ACTIVATED;
	}

	public boolean isSendingData()
	{
		return state == SEND_STARTED;
	}

	public void setInputStream(InputStream stream)
	{
		this.inputStream = stream;
	}

	public void setOutputStream(OutputStream stream)
	{
		this.outputStream = stream;
	}

	@Override
	public void onCompleted(ApiException completedReason)
	{
		super.onCompleted(completedReason);
		// On normal completion, threads waiting on stateLock, such as runLoop, are woken.
		if (completedReason == null)
			synchronized (stateLock)
			{
				PlatformUtils.notifyAllOn(stateLock);
				PlatformUtils.waitOn(stateLock, 1);
			}
	}

	@Override
	public void onException(Exception e)
	{
		if (e != null && owner != null)
		{
			owner.onException(e);
		}
	}

	@Override
	protected boolean isStopRequested()
	{
		return !isActive();
	}

	@Override
	protected boolean registerSocket(Socket socket)
	{
		logDebug("Begin registerSocket");
		String peerAddress = PlatformUtils.getSocketHostAddress(socket);
		// The owner's alternate host replaces the peer address when the peer equals the owner's
		// host name, differs from the alternate name and alternates are enabled; in every other
		// case the peer address itself is used.
		if (peerAddress.equals(owner.getHostName()) && !peerAddress.equals(owner.getAltHostName())
		&& owner.isAlternateEnabled())
		{
			setHost(owner.getAltHostName());
		}
		else
		{
			setHost(peerAddress);
		}
		setPort(PlatformUtils.getSocketPort(socket));
		setKeepAlive(false);

		bindSocket(socket);

		// The socket is bound before the channel starts so the channel runs on it.
		startChannel(true,false);

		logDebug("End registerSocket");
		return true;
	}

	@Override
	protected void onSuspend(Object token)
	{
		state = ACTIVATED;
	}

	@Override
	public void onConnect(int errorCode, String errorText)
	{
		if (errorCode == 0)
		{
			// A direction chosen before connecting is promoted to its started state; otherwise the
			// state becomes CONNECTED until setDataToSend or onReceiveStart picks one.
			if (state == RECEIVING)
				state = RECEIVE_STARTED;
			else if (state == SENDING)
				state = SEND_STARTED;
			else
				state = CONNECTED;
			logVerbose("DI connected.");
			if (state == RECEIVE_STARTED)
				startReceiving();
			// Wakes runLoop so it acts on the new state.
			synchronized (stateLock)
			{
				PlatformUtils.notifyAllOn(stateLock);
			}
		}
		else
		{
			logVerbose("DI failed to connect. " + errorText);
			// A failed connect ends the transfer; runLoop leaves its loop on CLOSE.
			state = CLOSE;
		}
	}

	@Override
	public void onDisconnect(int errorCode, String errorText)
	{
		// The codec is released on every disconnect, so Mode Z must be enabled again before
		// another transfer.
		if (modeZCompressor != null)
		{
			modeZCompressor.close();
			modeZCompressor = null;
		}
		// The output stream is closed before the final status is forwarded; category 0 marks the
		// receive direction, as category 1 marks sending in runLoop.
		if (state == RECEIVE_STARTED)
		{
			// close the stream before reporting completion
			try
			{
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException error)
			{
				onError(305, "Filed to close receiving file stream.");
			}
			outputStream = null;
			forwardStatus(0, this.errorCode, errorMessage);
		}
		state = CLOSE;
		logVerbose("DI disconnected.");
		closeAll();
		synchronized (stateLock)
		{
			PlatformUtils.notifyAllOn(stateLock);
		}
	}

	@Override
	public void onData(byte[] newData, boolean annex)
	{
		// Data arriving in any other state is dropped.
		if (state == RECEIVE_STARTED)
		{
			if (modeZCompressor != null)
			{
				// Each block is decompressed on its own, so bytesTransferred counts decompressed
				// bytes.
				newData = modeZCompressor.decompress(newData, 0, newData.length);
			}
			bytesTransferred += newData.length;
			try
			{
				outputStream.write(newData, 0, newData.length);
				forwardData(0, bytesTransferred, newData);
			}
			catch (IOException e)
			{
				String error = "Can't write to LocalFile: " + ApiException.getMessageText(e);
				this.errorCode = 206;
				errorMessage = "Error on receiving data: " + error;
				onError(this.errorCode, errorMessage);
			}
			finally
			{
				// On a recorded error the stream is closed and cleared, the status goes out on
				// category 0 and closeAll detaches the owner.
				if (this.errorCode != 0)
				{
					try
					{
						outputStream.close();
					}
					catch (IOException e)
					{
						onError(305, "Filed to close receiving file stream.");
					}
					outputStream = null;
					forwardStatus(0, this.errorCode, errorMessage);
					closeAll();
				}
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorText)
	{
		if (owner != null)
			owner.onError(this, errorCode, errorText);
	}

	@Override
	public void onProgressUpdate(int bytesReceived)
	{
		super.onProgressUpdate(bytesReceived);
		if (owner != null)
			owner.reportState(this, bytesReceived);
	}

	@Override
	public void onMessage(String text)
	{
		if (owner != null)
			owner.onMessage(this, text);
	}

	@Override
	public void onStatus(int category, String statusCode, String statusName)
	{
		if (owner != null)
			owner.onStatus(this, category, statusCode, statusName);
	}

	public void reportState(int data)
	{
		if (owner != null)
			owner.reportState(data);
	}

	public void forwardData(int label, long length, byte[] data)
	{
		if (owner != null)
			owner.forwardData(label, length, data);
	}

	public void forwardStatus(int category, int statusCode, String statusName)
	{
		if (owner != null)
			owner.forwardStatus(category, statusCode, statusName);
	}

	private void logVerbose(String msg)
	{
		// Category 2 is verbose and 3 debug; the message travels in the statusCode argument.
		onStatus(2, msg, "Verb");
	}

	private void logDebug(String msg)
	{
		onStatus(3, msg, "Debug");
	}

	private void startReceiving()
	{
		logVerbose("DI starting to receive data.");
		if (modeZCompressor != null)
			logDebug("DI ModeZ enabled for receiving file. ModeZLevel = " + getModeZLevel());
		
		// State 0 marks the receive direction, as reportState(1) marks sending in runLoop.
		reportState(0);

		setReceiving(true);
	}

	private void runLoop()
	{
		// The whole loop holds stateLock; the callbacks notify on the same lock when they change
		// the state.
		synchronized (stateLock)
		{
			logDebug("DI starting connection...");
			if (startOffset > 0)
				bytesTransferred = startOffset;
			for (;;)
			{
				if (state == CONNECTED)
					waitForData();
				else if (state == SEND_STARTED)
				{
					// A byte array takes priority over an input stream; either path ends with
					// closeAll, so one worker moves one payload.
					if (dataToSend != null)
					{ // Sending data over DI
						try
						{
							logVerbose("DI starting to send data. data is " + dataToSend.length + " bytes");
							logDebug("DI send data:\r\n" + TextCodec.bytesToStringTrimNul(dataToSend));
							if (modeZCompressor != null)
							{
								logDebug("DI ModeZ enabled for sending data. ModeZLevel = " + getModeZLevel());
								// In Mode Z the whole array is compressed as one block before
								// sending.
								byte[] compressed = modeZCompressor.compressRange(dataToSend, 0, dataToSend.length);
								sendBytes(compressed, 0, compressed.length, 3);
							}
							else
								sendBytes(dataToSend, 0, dataToSend.length, 3);

							logDebug("DI finished sending data.");
						}
						catch (Exception failure)
						{
							errorCode = 204;
							errorMessage = "Error on sending data: " + ApiException.getMessageText(failure);
							onError(errorCode, errorMessage);
						}
						finally
						{
							dataToSend = null;
							closeAll();
						}
					}
					else if (inputStream != null)
					{
						errorCode = 0;
						errorMessage = "";
						try
						{
							// A chunk size of 0 from getSendChunkSize means 65536 bytes.
							byte[] buffer = new byte[getSendChunkSize() == 0 ? 65536 : getSendChunkSize()];
							int used = 0;
							reportState(1);
							logVerbose("DI starting to send file.");
							if (modeZCompressor != null)
								logDebug("DI ModeZ enabled for sending file. ModeZLevel = " + getModeZLevel());
							// Stops at end of stream, when the connection is no longer active, or
							// when closeAll has cleared the stream.
							while (inputStream != null && (used = inputStream.read(buffer, 0, buffer.length)) > 0 && isActive())
							{
								if (modeZCompressor != null)
								{
									// Each chunk is compressed separately, while bytesTransferred
									// counts the uncompressed bytes read.
									byte[] compressed = modeZCompressor.compressRange(buffer, 0, used);
									sendBytes(compressed, 0, compressed.length, 3);
								}
								else
									sendBytes(buffer, 0, used, 3);
								bytesTransferred += used;
								forwardData(1, bytesTransferred, defaultBuffer);
							}
						}
						catch (ApiException e)
						{
							// errorCode was reset to 0 before the loop, so the exception's code
							// and message are kept unless one was already set.
							if (errorCode == 0)
							{
								errorCode = e.getErrorCode();
								errorMessage = e.getMessage();
							}
						}
						catch (IOException e)
						{
							errorCode = 303;
							errorMessage = "Could not read LocalFile: " + ApiException.getMessageText(e);
						}
						catch (Exception failure)
						{
							errorCode = 204;
							errorMessage = "Could not read LocalFile: " + ApiException.getMessageText(failure);
						}
						finally
						{
							// Runs on success too: the final status is forwarded on category 1
							// with code 0 in that case, then the stream is closed and the owner
							// detached.
							if (errorCode != 0)
								onError(errorCode, errorMessage);
							logVerbose("DI finished sending file."
							+ (errorCode == 0 ? "" : "Error: " + errorMessage));
							try
							{
								if (inputStream != null)
									inputStream.close();
							}
							catch (IOException e)
							{
								onError(305, "Failed to close sending file stream.");
							}
							inputStream = null;
							forwardStatus(1, errorCode, errorMessage);

							closeAll();
						}
					}
					else
					{
						waitForData();
					}
				}
				else if (state == RECEIVE_STARTED)
				{
					// Receiving is driven by onData; this thread only waits until onDisconnect or
					// an error moves the state off RECEIVE_STARTED.
					while (state == RECEIVE_STARTED)
					{
						waitForData();
					}
				}
				else if (state != CLOSE)
				{
					waitForData();
				}
				if (state == CLOSE)
					break;
				if (owner == null)
					break;
				else if (!owner.isActive())
					break;
			}
			// Leaving without CLOSE means the owner is gone or inactive, recorded as 211.
			if (state != CLOSE)
			{
				errorCode = 211;
				errorMessage = "PI disconnected";
			}
			logVerbose("DI exit.");
			closeAll();
			workerThread = null;
			// Back to IDLE with startOffset cleared, so the next transfer counts from zero unless
			// setStartOffset is called again.
			state = IDLE;

			startOffset = 0;
		}
	}

}
