/*
 * SSH channel that opens an interactive shell, optionally after a pseudo-terminal request, sends
 * text and watches the output for expected patterns. attach requests the pty and the shell, and
 * blocks on connection events until output matches when a byte pattern or regex is set. runStates
 * then writes the channel text and waits again through a small state machine. Packets handled by
 * onEvent are filtered and passed to dispatchErrorData, which buffers them, answers two prompt
 * patterns with canned responses and sets the done flag on a match. Packets of type 1 in onMessage
 * go out as standard output.
 */
package WelveVex;

class TerminalShellChannel extends SshSessionChannel
{
	/**
	 * Controls whether attach requests a pseudo-terminal before the shell.
	 */
	private boolean usePty;
	private boolean wantReply;
	private int columns;
	private int rows;
	/**
	 * Terminal mode bytes, sent as a string in the pty request.
	 */
	private byte modes [];
	/**
	 * When the buffered output ends with pattern A or B, the matching response is sent back with a
	 * line separator appended.
	 */
	private byte expectPatternA [];
	private byte responseA [];
	private byte expectPatternB [];
	private byte responseB [];
	/**
	 * Output ending with these bytes, or matching expectString, marks the channel done; when both
	 * are empty, attach and runStates do not wait.
	 */
	private byte expectBytes [];
	private String terminalType;
	private String expectString;
	/**
	 * Collects output seen by dispatchErrorData for matching; it is reset on start and after
	 * attach.
	 */
	private ByteBuilder3 inputBuffer;
	/**
	 * Shared zero-length array standing for "unset", so length checks never meet null.
	 */
	private static final byte EMPTY_BYTES [] = new byte [0];
	private TerminalEscapeFilter outputFilter;


	public TerminalShellChannel(String aTag)
	{
		super(aTag);
		usePty = true;
		wantReply = false;
		columns = 80;
		rows = 24;
		modes = EMPTY_BYTES;
		expectPatternA = EMPTY_BYTES;
		responseA = EMPTY_BYTES;
		expectPatternB = EMPTY_BYTES;
		responseB = EMPTY_BYTES;
		expectBytes = EMPTY_BYTES;
		terminalType = "vt100";
		expectString = "";
		inputBuffer = new ByteBuilder3();
		outputFilter = null;
	}


	public void setUsePty(boolean aUsePty)
	{
		usePty = aUsePty;
	}


	public void setWantReply(boolean aWantReply)
	{
		wantReply = aWantReply;
	}


	public void setColumns(int aColumns)
	{
		columns = aColumns;
	}


	public void setRows(int aRows)
	{
		rows = aRows;
	}


	public void setModes(byte aBuffer [])
	{
		modes = aBuffer;
	}


	public void setExpectPatternA(byte aBuffer [])
	{
		expectPatternA = aBuffer;
	}


	public void setResponseA(byte aBuffer [])
	{
		responseA = aBuffer;
	}


	public void setExpectPatternB(byte aBuffer [])
	{
		expectPatternB = aBuffer;
	}


	public void setResponseB(byte aBuffer [])
	{
		responseB = aBuffer;
	}


	public void setExpectBytes(byte aBuffer [])
	{
		expectBytes = aBuffer;
	}


	public void setTerminalType(String aString)
	{
		terminalType = aString;
	}


	public void setExpectString(String aString)
	{
		expectString = aString;
	}


	public boolean isUsePty()
	{
		return usePty;
	}


	public boolean isWantReply()
	{
		return wantReply;
	}


	public int getColumns()
	{
		return columns;
	}


	public int getRows()
	{
		return rows;
	}


	public byte [] getModes()
	{
		return modes;
	}


	public byte [] getExpectPatternA()
	{
		return expectPatternA;
	}


	public byte [] getResponseA()
	{
		return responseA;
	}


	public byte [] getExpectPatternB()
	{
		return expectPatternB;
	}


	public byte [] getResponseB()
	{
		return responseB;
	}


	public byte [] getExpectBytes()
	{
		return expectBytes;
	}


	public String getTerminalType()
	{
		return terminalType;
	}


	public String getExpectString()
	{
		return expectString;
	}


	public ByteBuilder3 getInputBuffer()
	{
		return inputBuffer;
	}


	public void setOutputFilter(TerminalEscapeFilter aFilter)
	{
		outputFilter = aFilter;
	}


	public TerminalEscapeFilter getOutputFilter()
	{
		return outputFilter;
	}


	@Override
	public void onStart()
	{
		// Restores the constructor defaults but leaves outputFilter as it is and clears the
		// existing buffer in place.
		usePty = true;
		wantReply = false;
		columns = 80;
		rows = 24;
		modes = EMPTY_BYTES;
		expectPatternA = EMPTY_BYTES;
		responseA = EMPTY_BYTES;
		expectPatternB = EMPTY_BYTES;
		responseB = EMPTY_BYTES;
		expectBytes = EMPTY_BYTES;
		terminalType = "vt100";
		expectString = "";
		inputBuffer.reset();
		super.onStart();
	}


	@Override
	public void attach(MultiChannelSession aSession)
	{
		super.attach(aSession);
		if (usePty == true)
		{
			// The pty request, when enabled, goes out before the shell request.
			aSession.requestPty(this, terminalType, columns, rows, wantReply, TextCodec.bytesToString(modes));
		}
		aSession.sendChannelRequest((SshChannel) this, "shell", (String) null);
		// Blocks until dispatchErrorData sees an expected pattern, then clears the done flag, the
		// buffer and the state so runStates starts at state 0.
		if ((expectBytes.length > 0) || ((expectString != null) && (expectString.length() > 0)))
		{
			while (!(isDone()))
			{
				connection.waitForEvent();
			}
		}
		setDone(false);
		getInputBuffer().reset();
		state = 0;
	}


	@Override
	public void onChild(SshClientChannel aChild)
	{
		// Arrays, buffer and filter are shared with the other channel by reference, not copied.
		usePty = ((TerminalShellChannel) aChild).usePty;
		wantReply = ((TerminalShellChannel) aChild).wantReply;
		columns = ((TerminalShellChannel) aChild).columns;
		rows = ((TerminalShellChannel) aChild).rows;
		modes = ((TerminalShellChannel) aChild).modes;
		expectPatternA = ((TerminalShellChannel) aChild).expectPatternA;
		responseA = ((TerminalShellChannel) aChild).responseA;
		expectPatternB = ((TerminalShellChannel) aChild).expectPatternB;
		responseB = ((TerminalShellChannel) aChild).responseB;
		expectBytes = ((TerminalShellChannel) aChild).expectBytes;
		terminalType = ((TerminalShellChannel) aChild).terminalType;
		expectString = ((TerminalShellChannel) aChild).expectString;
		inputBuffer = ((TerminalShellChannel) aChild).inputBuffer;
		outputFilter = ((TerminalShellChannel) aChild).outputFilter;
		super.onChild(aChild);
	}


	@Override
	public void onStop()
	{
		// The state machine runs from here only once the channel is closed.
		if (closed == true)
		{
			runStates();
		}
	}


	/**************************************************************************
	**
	** Sends the pending text to the shell and waits for the expected output.
	**
	**************************************************************************/

	public String runStates() throws ApiException
	{
		// When closed, the loop body runs once per call, moving state 0 to 2 and later 2 to
		// completion; when open, it loops until state 3 and then returns or throws.
		do
		{
			try
			{
				switch (state)
				{
					case 0 :
						// Empty text sends nothing; on the closed path state stays at 0 and no
						// completion fires, on the synchronous path the loop ends.
						if (TextCodec.isEmpty(getText()) == true)
						{
							if (closed == false)
							{
								state = 3;
							}
							break;
						}
						if (closed == true)
						{
							// On the closed path the label becomes the server version; progress
							// and completion notices carry this label.
							label = connection.getServerVersion();
						}
						byte tBytes [] = TextCodec.stringToPlatformBytes(getText());
						writeData(tBytes, 0, tBytes.length);
						state = 2;
						break;
					case 2 :
						if ((expectBytes.length > 0) || ((expectString != null) && (expectString.length() > 0)))
						{
							do
							{
								// When closed, only one event is awaited per call and state stays
								// 2 until a later call finds done set.
								connection.waitForEvent();
							}
							while (((closed == false) && (isDone() == false)));
							if (isDone() == true)
							{
								state = 3;
							}
						}
						else
						{
							state = 3;
						}
						break;
				}
			}
			catch (Exception e)
			{
				// Any failure becomes an ApiException, is reported as progress and ends the run;
				// on the open path it is rethrown after the loop.
				if (e instanceof ApiException)
				{
					error = (ApiException) e;
				}
				else
				{
					error = new ApiException(e);
				}
				connection.notifyProgress(label, error.getErrorCode(), error.getMessage());
				state = 3;
			}
			if (state == 3)
			{
				// Only the closed path reports completion with the exit status and clears the
				// text; both paths return to state 0.
				if (closed == true)
				{
					int tError2 = (error != null) ? error.getErrorCode() : 0;
					String tMessage = (error != null) ? error.getMessage() : "";
					connection.notifyCode(label, tError2, tMessage, getExitStatus());
					setText("");
				}
				state = 0;
				break;
			}
		}
		while (closed == false);
		if ((closed == false) && (error != null))
		{
			throw error;
		}
		return (label);
	}


	@Override
	public void dispatchData(byte aData [])
	{
		// Output is forwarded only while a connection is attached.
		if (connection != null)
		{
			connection.notifyStdOut(label, this, aData);
		}
	}


	@Override
	public void dispatchErrorData(byte aData [])
	{
		super.dispatchErrorData(aData);
		// Prompt patterns are checked before the completion patterns, so a chunk that triggers a
		// response leaves the done flag unchanged.
		if ((expectBytes.length > 0) || ((expectString != null) && (expectString.length() > 0)))
		{
			inputBuffer.appendBytes(aData);
			if (matchesPattern(inputBuffer.getBytes(), expectPatternA) == true)
			{
				sendData(ensureSuffix(responseA));
			}
			else if (matchesPattern(inputBuffer.getBytes(), expectPatternB) == true)
			{
				sendData(ensureSuffix(responseB));
			}
			else
			{
				setDone(matchesPattern(inputBuffer.getBytes(), expectBytes) || matchesRegex(inputBuffer.getBytes(), expectString));
			}
			inputBuffer.compact(aData);
		}
	}


	@Override
	public void onEvent(SshPacketBuffer aPacket)
	{
		// The payload is read as a length-prefixed byte string and passed through the output
		// filter, if one is set.
		byte tMessage [] = aPacket.readLengthPrefixedBytes();
		if (outputFilter != null)
		{
			tMessage = outputFilter.filter(tMessage);
		}
		dispatchErrorData(tMessage);
	}


	@Override
	public void onMessage(SshPacketBuffer aPacket)
	{
		// Only type 1 is forwarded; any other value is reported as progress with code 304.
		int tType = aPacket.readInt();
		if (tType == 1)
		{
			byte tMessage [] = aPacket.readLengthPrefixedBytes();
			if (outputFilter != null)
			{
				tMessage = outputFilter.filter(tMessage);
			}
			dispatchData(tMessage);
		}
		else
		{
			connection.notifyProgress(label, 304, "Unexpected channel extended data type: " + tType + ".");
		}
	}


	private byte [] ensureSuffix(byte aResponse [])
	{
		// For example, "yes" becomes "yes" followed by the line separator, while a response
		// already ending with it is sent unchanged.
		String tResponse = TextCodec.bytesToString(aResponse);
		if (tResponse.endsWith(getLineSeparator()) == false)
		{
			tResponse += getLineSeparator();
		}
		return TextCodec.stringToPlatformBytes(tResponse);
	}


	private boolean matchesPattern(byte aData [], byte aPattern [])
	{
		// An empty pattern never matches, which keeps unset patterns inert.
		if (aPattern.length <= 0)
		{
			return false;
		}
		boolean tMatched = ByteBuilder3.endsWith(aData, aPattern);
		if (tMatched == false)
		{
			// retry without trailing spaces
			int tEnd = aData.length;
			while ((tEnd > 0) && (aData [tEnd - 1] == 0x20))
			{
				tEnd--;
			}
			// tEnd below the length means trailing spaces were removed; all-space data is not
			// retried. For example, "Password: " fails against "Password:", then trims to
			// "Password:" and matches.
			if ((tEnd > 0) && (tEnd < aData.length))
			{
				byte tTrimmed [] = new byte [tEnd];
				System.arraycopy(aData, 0, tTrimmed, 0, tEnd);
				tMatched = ByteBuilder3.endsWith(tTrimmed, aPattern);
			}
		}
		return tMatched;
	}


	private boolean matchesRegex(byte aData [], String aPattern)
	{
		// A null or empty regex never matches; otherwise the whole buffer is decoded as text and
		// matched against a pattern compiled anew on each call.
		if ((aPattern == null) || (aPattern.length() <= 0))
		{
			return false;
		}
		PatternHelper tPattern = new PatternHelper(aPattern, 2);
		return tPattern.matches(TextCodec.bytesToString(aData));
	}
}
