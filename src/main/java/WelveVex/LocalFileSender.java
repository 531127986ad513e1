/*
 * Data channel that moves bytes between local streams and the transfer connection of the FtpClient
 * held in handler, reporting progress, errors and end of transfer back to it. startTransfer or
 * restart first copies SSL and firewall settings from the client, and acceptSocket attaches the
 * incoming connection. onEvent then either streams localIn out (state 2) or switches to receiving,
 * and onData routes incoming bytes by state to the client, to localOut, or to listing parsing.
 * setState chooses raw or line mode, toggleFilter adds deflate compression in both directions, and
 * onFinished resets state to 0.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LocalFileSender extends AbstractTransfer2 {
	/**
	 * Starts in line mode with a 64 KiB buffer; setState and toggleFilter change the mode later.
	 */
	public LocalFileSender(FtpClient client, Object token) {
		super(token);
		handler = client;
		setLineMode(true);
		setBufferSize(65536);
	}

	@Override
	public void release(boolean b) {
		// The handler is cleared before the base release runs, and any exception from that release
		// is swallowed, so release never throws.
		handler = null;
		try {
			super.release(b);
		}
		catch (Exception e) {
			// не вызовет ошибки
		}
	}

	public void startTransfer() {
		setReuseSslSession(handler.getReuseSslSessionInDi());
		setReusePiSslSession(handler.getReusePiSslSessionInDi());

		// When the client reuses its session on this channel, the SSL session, socket factory and
		// context are all copied from it.
		if (handler.getReusePiSslSessionInDi()) {
			setSslSession(handler.getSslSession());
			setSslSocketFactory(handler.getSslSocketFactory());
		}
		if (handler.getReusePiSslSessionInDi()) {
			setSslContext(handler.getSslContext());
		}

		// Here the firewall is copied only when the client has a firewall host; restart copies it
		// unconditionally.
		if (! TextCodec.isNullOrEmpty(handler.getFirewallHost())) {
			setFirewall(handler.getFirewall());
		}

		setReceiving(false);

		// started keeps onEvent waiting for a connection; stopReady clears it so that wait ends.
		started = true;
		setConnected(true, false);
	}

	@Override
	public void restart(boolean run) throws SqlException {
		setReuseSslSession(handler.getReuseSslSessionInDi());
		if (handler.getReusePiSslSessionInDi()) {
			setSslSession(handler.getSslSession());
			setSslSocketFactory(handler.getSslSocketFactory());
		}
		if (handler.getReusePiSslSessionInDi()) {
			setSslContext(handler.getSslContext());
		}
		setFirewall(handler.getFirewall());

		setReceiving(false);

		// started is set only when run is true and is otherwise left as it was.
		if (run) {
			started = true;
		}
		super.restart(run);
	}

	public void stopReady() {
		started = false;
	}

	@Override
	public void notifyState(int state) {
		super.notifyState(state);
	}

	public void setLocalInput(InputStream value) {
		localIn = value;
	}

	public void setLocalOutput(OutputStream value) {
		localOut = value;
	}

	public void setBytesDone(long value) {
		bytesDone = value;
	}

	@Override
	public void reportError(Exception e) {
		if (e != null && handler != null) {
			handler.reportError(e);
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * States 1 to 3 switch to raw mode with no line terminator, and states 4 to 6 switch to line
	 * mode with defaultEol. Other values change only the stored state, which onEvent, onData and
	 * onFinished dispatch on.
	 */
	public void setState(int value) {
		state = value;
		switch (state) {
		case 1:
		case 2:
		case 3:
			setLineMode(false);
			setEolBytes(emptyBytes);
			break;

		case 4:
		case 5:
		case 6:
			setEolBytes(defaultEol);
			setLineMode(true);
			break;

		default:
			break;
		}
	}

	public void toggleFilter(boolean enabled, int level) {
		if (enabled) {
			// открытие потока
			filter = new DeflateCodec();
			// Maps level 0..9 onto 0..6 with truncation: level 9 gives 6, level 5 gives 3.33 and
			// so 3, and level 1 gives 0.
			filter.setCompressionLevel((int)((level / 9.0) * 6.0));
			setLineMode(false);
			setEolBytes(emptyBytes);
			// Compressed data is raw, so any partial listing line kept from before is discarded.
			pendingLine = null;
		}
		else if (filter != null) {
			// закрытие потока сжатия
			filter.close();
			filter = null;
		}
	}

	public boolean isUnbounded() {
		return unbounded;
	}

	public void setUnbounded(boolean value) {
		unbounded = value;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int value) {
		blockSize = value;
	}

	@Override
	protected boolean isWritable() {
		return ! isConnected();
	}

	// принятие подключения
	//
	@Override
	protected boolean acceptSocket(Socket accepted) {
		// назначение узла и порта
		//
		String address = CoreUtils.getSocketHostAddress(accepted);
		// When the peer address equals the client's remote address, differs from its remote host
		// name, and session reuse is on, the host name is kept instead of the raw address.
		if (address.equals(handler.getRemoteAddress()) && (! address.equals(handler.getRemoteHost()))
				&& handler.getReusePiSslSessionInDi()) {
			setRemoteHost(handler.getRemoteHost());
		}
		else {
			setRemoteHost(address);
		}

		setRemotePort(CoreUtils.getSocketPort(accepted));
		setListening(false);

		// The socket is attached before the channel is marked connected, so the onEvent wait loop
		// only ends with a usable connection.
		attachSocket(accepted);
		setConnected(true, false);

		return true;
	}

	@Override
	public void onEvent(int event, String param) {
		// ожидание подключения
		//
		for (; started && ! isConnected(); doEvents())
			;
		// If the loop ended without a connection, for example after stopReady, a nonzero event
		// resets state to 0.
		if (! isConnected()) {
			if (event != 0) {
				state = 0;
			}
			return;
		}

		// Connection type 2 with no pending action aborts once and sets pendingAction to 2, so
		// later events skip this branch.
		if (getConnectionType() == 2 && pendingAction == 0) {
			pendingAction = 2;
			abort(0);
			return;
		}

		if (handler != null) {
			switch (state) {
			case 2:
				try {
					// поток ввода
					handler.onProgress(0);

					// A buffer size of 0 falls back to 65536 bytes.
					byte[] block = new byte[(getBufferSize() == 0) ? 65536 : getBufferSize()];

					boolean waiting = false;
					int available = 0;
					// blockSize acts as a timeout in seconds: in unbounded mode an empty read
					// keeps polling with doEvents until that many seconds have passed since the
					// last chunk was sent.
					DateTimeUtil timepoint = new DateTimeUtil().addSeconds(blockSize);
					while (true) {
						available = localIn.read(block, 0, block.length);
						if (available <= 0 || (! isConnected())) {
							// ожидание новых данных, пока не истек интервал
							//
							waiting = unbounded && available <= 0
								&& timepoint.compareTo(DateTimeUtil.newInstance()) > 0;
							if (waiting) {
								handler.doEvents();
							}
							if (! waiting) {
								break;
							}
							continue;
						}

						if (filter != null) {
							byte[] packed = filter.compressRange(block, 0, available);
							sendData(packed, 0, packed.length, 3);
						}
						else {
							sendData(block, 0, available, 3);
						}

						// перенесено
						bytesDone += available;

						// Sent bytes are counted before compression, and unbounded mode reports -1
						// instead of the running total.
						handler.onRecord(0, unbounded ? -1 : bytesDone, emptyBytes);
						timepoint = new DateTimeUtil().addSeconds(blockSize);
					}
				}
				catch (IOException e) {
					// Read failures go to reportError as code 303, and other exceptions go to
					// onMessage with the same code. In every case finally sends onEnd(0) and drops
					// the connection.
					String err = "Could not read LocalFile: " + SqlException.getMessageText(e);
					handler.reportError(new SqlException(303, err));
				}
				catch (Exception e) {
					// неизвестная ошибка
					handler.onMessage(303, e.getMessage());
				}
				finally {
					// окончание передачи
					handler.onEnd(0);
					setConnected(false, false);
				}
				break;

			default:
				// Every state other than 2 is incoming data: the client is told, and receiving is
				// switched on so that onData gets the bytes.
				handler.onProgress(1);
				setReceiving(true);
				break;
			}
		}
	}

	// передача завершена
	//
	@Override
	public void onFinished(int status, String control) {
		// State 2 already sent onEnd(0) from onEvent, so only the other states report onEnd(1)
		// here.
		switch (state) {
		case 2:
			break;
		default:
			handler.onEnd(1);
			break;
		}

		// прекращение сжатия
		if (filter != null) {
			filter.close();
			filter = null;
		}

		// сброс состояния
		state = 0;
	}

	// входящие данные
	//
	@Override
	public void onData(byte[] data, boolean parsed) {
		if (filter != null) {
			// Decompression runs before counting, so bytesDone counts uncompressed bytes in both
			// directions.
			data = filter.decompress(data, 0, data.length);
		}

		bytesDone += data.length;

		switch (state) {
		case 1:
			handler.onRecord(1, bytesDone, data);
			break;

		case 3:
			try {
				localOut.write(data, 0, data.length);
				handler.onRecord(1, bytesDone, emptyBytes);
			}
			catch (IOException e) {
				String err = "Can't write to LocalFile: " + SqlException.getMessageText(e);
				// A write failure leaves onData as SqlException 304.
				throw new SqlException(304, err);
			}
			break;

		case 4:
		case 5:
		case 6:
			// передача
			deliverChunk(data, state);
			break;

		default:
			break;
		}
	}

	// сбой передачи
	//
	@Override
	public void onError(int status, String err) {
		handler.onMessage(status, "[DI] " + err);
	}

	// сообщения протокола
	//
	@Override
	public void onStatus(int status) {
		handler.onStatus(status);
		super.onStatus(status);
	}

	// предупреждения
	//
	@Override
	public void onWarning(String warning) {
		handler.onWarning("[DI] " + warning);
	}

	// разбор полученных строк листинга
	//
	private void deliverChunk(byte[] array, int target) {
		// The raw bytes are stored on the client, then decoded with the client's encoding.
		handler.rawDirListData = array;
		String str = handler.getEncoding().decode(array);

		// With compression on, text is cut at CRLF, and a trailing piece without CRLF is held in
		// pendingLine and prefixed to the first line of the next chunk, so chunks "a\r\nb" then
		// "c\r\n" produce the lines "a" and "bc".
		if (filter != null) {
			String[] lines = TextCodec.splitStringDefault(str, "\r\n");
			for (int i = 0; i < lines.length; i++) {
				if (i == lines.length - 1 && (! str.endsWith("\r\n"))) {
					// неполная строка сохраняется до следующего блока
					pendingLine = lines[i];
				}
				else {
					if (i == 0 && pendingLine != null) {
						// дополнение первой строки остатком предыдущего блока
						lines[i] = pendingLine + lines[i];
						pendingLine = null;
					}

					// строка каталога
					handler.parseListLine(lines[i], target);
				}
			}
		}
		else {
			// Without compression, the whole decoded chunk goes to parseListLine in a single call.
			handler.parseListLine(str, target);
		}
	}

	private FtpClient handler = null;

	private boolean started = false;
	private int state = 0;

	private InputStream localIn = null;
	private OutputStream localOut = null;

	private long bytesDone = 0;
	private boolean unbounded = false;

	/**
	 * Seconds the unbounded send loop waits for more input; the default is 1.
	 */
	private int blockSize = 1;

	private DeflateCodec filter = null;
	private String pendingLine = null; // еще не готовые данные
}
