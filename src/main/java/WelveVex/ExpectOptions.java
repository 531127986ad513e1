/*
 * Holds the per-session options and timing state for expect and send scripting. Class
 * initialization detects whether AWT loads, derives jdkVersion from java.version (or an Android
 * release on Dalvik), and picks the shared PlatformIo from that version. applyProperty reads or
 * sets the options by name. The timeout deadline is absoluteTimeoutStart + multiplier *
 * timeoutInMilliseconds, and waitMillis sleeps on syncLock in slices of at most 20 ms, so callers
 * must loop. Recording writes each expect or send line to a file, an in-memory buffer, or both.
 */
package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

/** Options related to the Expect and Send commands.  */
public class ExpectOptions extends AbstractSession2 {
	/**
	 * Set by the static block to whether java.awt.EventQueue loads; each constructor copies it
	 * into guiEnabled through onFlagChanged.
	 */
	private static boolean guiAvailable = true;

	static final int LEVEL_LOW2 = 0;
	static final int LEVEL_MEDIUM2 = 1;
	static final int LEVEL_HIGH2 = 2;

	static final int PRIORITY_LOW = 0;
	static final int PRIORITY_MEDIUM = 1;
	static final int PRIORITY_HIGH = 2;

	static final String[] logLabels = {
		"CLIENT", "SERVER", "INFO"
	};

	/**
	 * Assigned once during class initialization by initImplementation and shared by every
	 * instance.
	 */
	protected static PlatformIo implementation = null;

	static int getJdkVersion() {
		return jdkVersion;
	}

	/**
	 * Returns true when the requested version does not exceed the detected one; otherwise it
	 * prints a notice to standard error and returns false.
	 */
	private static boolean isJdkSupported(int version) {
		boolean result = version <= jdkVersion;
		if (!result)
			System.err.println("Cannot simulate JDK " + version + ". Current JDK is " +
				System.getProperty("java.version", "unknown") + ".");
		return result;
	}

	/**
	 * Version 1 gives NetFileSupport, 2 or 3 gives NetworkFileHelper, and 4 or more gives
	 * PlatformSocketSupport. An unsupported version leaves implementation as it was.
	 */
	private static void initImplementation(int version) {
		if (isJdkSupported(version)) {
			if (version < 2) implementation = new NetFileSupport();
			else if (version < 4) implementation = new NetworkFileHelper();
			else implementation = new PlatformSocketSupport();
		}
	}

	static PlatformIo getImplementation() {
		return implementation;
	}

	/**
	 * These initializers run before the static block below, because static initialization follows
	 * textual order, so they do not overwrite the values the block assigns.
	 */
	static protected int jdkVersion = 1;
	static protected String androidRelease = "";
	static protected double androidReleaseNumber = 0.0;

	static {
		try {
			// Class.forName either returns a class or throws, and the Error branch catches linkage
			// errors on platforms without AWT.
			guiAvailable = Class.forName("java.awt.EventQueue") != null;
		}
		catch (Exception ez) {
			guiAvailable = false;
		}
		catch (Error ez) {
			guiAvailable = false;
		}

		String version = System.getProperty("java.version", "1.1");
		String class_vm = System.getProperty("java.vm.name");
		if (class_vm.equals("Dalvik")) {
			try {
				Class<?> class_Build_VERSION = Class.forName("android.os.Build$VERSION");
				Field field_RELEASE = class_Build_VERSION.getField("RELEASE");
				androidRelease = (String)field_RELEASE.get(null);
				String androidReleaseNumberStr = androidRelease.trim();
				// The number is cut at the first non-digit character other than the first dot. For
				// example, "4.4.2" becomes "4.4" and parses to 4.4, and "7" parses to 7.0. A parse
				// failure is swallowed and leaves 0.0.
				int pos_dot = androidReleaseNumberStr.indexOf(".");
				for (int i = 0; i < androidReleaseNumberStr.length(); i++) {
					if (i != pos_dot) {
						char c = androidReleaseNumberStr.charAt(i);
						if (!Character.isDigit(c)) {
							androidReleaseNumberStr = androidReleaseNumberStr.substring(0, i);
							break;
						}
					}
				}
				androidReleaseNumber = Double.parseDouble(androidReleaseNumberStr);
			}
			catch (Exception ex) { }
			catch (Error err) { }
		}

		// The comparison is by string, not by number. For example, "1.6.0_45" is at least "1.6"
		// but below "1.7", so it maps to 6. Anything from "1.7" upward, including "11", maps to 7.
		if ((!version.equals("0")) || (!class_vm.equals("Dalvik"))) {
			if (version.compareTo("1.2") < 0) jdkVersion = 1;
			else if (version.compareTo("1.3") < 0) jdkVersion = 2;
			else if (version.compareTo("1.4") < 0) jdkVersion = 3;
			else if (version.compareTo("1.5") < 0) jdkVersion = 4;
			else if (version.compareTo("1.6") < 0) jdkVersion = 5;
			else if (version.compareTo("1.7") < 0) jdkVersion = 6;
			else if (version.compareTo("1.8") < 0) jdkVersion = 7;
			else
				jdkVersion = 7;
		}
		else {
			jdkVersion = 5; // Android
		}
		// The requested version always equals jdkVersion here, so the support check passes.
		initImplementation(jdkVersion);
	}

	/** Flag: If set to true, daemon threads are used by the library.
	 */
	protected boolean useDaemonThreads = true;

	/**
	 * A multiplier of 0 disables the timeout, and absoluteTimeoutStart of 0 means no timeout is
	 * running.
	 */
	protected IndexedFlag handler = null;
	protected int multiplier = 0;
	protected long absoluteTimeoutStart = 0L;
	protected boolean absoluteTimeout = false;
	/**
	 * The property TimeoutInMilliseconds switches this unit between 1 and 1000 ms.
	 */
	protected int timeoutInMilliseconds = 1000;

	protected int delay = 0;
	/**
	 * Holds 0 while delay is 0; otherwise it holds the time the delay last restarted.
	 */
	protected long delayStart = 0L;

	protected Thread thread = null;
	/**
	 * Stack of previous thread values that setThread pushes and popThread restores; it may hold
	 * null.
	 */
	private Vector threadStack = new Vector();
	protected boolean synchronizeEvents = false;
	private boolean useMasterThread = true;

	private boolean guiEnabled = false;
	private boolean useCustomAWTEventQueue = true;

	private String recordFile = "";
	private FileOutputStream recordStream = null;
	protected ByteBuilder2 recordBuffer = null;

	private String threadCulture = "";
	private String threadUICulture = "";

	/**
	 * On JDK level 7, which covers every newer runtime, the custom AWT event queue is turned off
	 * by default.
	 */
	ExpectOptions(Object sql) {
		super(sql);
		try {
			onFlagChanged(guiAvailable);
			if (getJdkVersion() >= 7) useCustomAWTEventQueue = false;
		}
		catch (ErrorCodeException ez) { }
	}

	protected void setUseMasterThread(boolean bUseMasterThread) {
		useMasterThread = bUseMasterThread;
	}

	protected boolean getUseMasterThread() {
		return useMasterThread;
	}

	protected void setSynchronizeEvents(boolean bSynchronizeEvents) {
		synchronizeEvents = bSynchronizeEvents;
	}

	protected boolean getSynchronizeEvents() {
		return synchronizeEvents;
	}

	void attachThread() {
		// Does nothing when useMasterThread is false, so thread keeps its earlier value.
		if (useMasterThread) setThread(Util.currentThread());
	}

	Thread getThread() {
		return thread;
	}

	void setThread(Thread threadValue) {
		// It pushes only when the value actually changes, so setThread and popThread stay balanced
		// only if every set was a real change.
		if (thread != threadValue) {
			threadStack.addElement(thread);
			thread = threadValue;
		}
	}

	void popThread() {
		// An empty stack resets thread to null.
		if (threadStack.size() > 0) {
			thread = (Thread)threadStack.elementAt(threadStack.size() - 1);
			threadStack.removeElementAt(threadStack.size() - 1);
		}
		else thread = null;
	}

	/** Returns the ThreadCulture setting.
	 */
	public String getThreadCulture() {
		return threadCulture;
	}
	/** Sets the ThreadCulture setting.
	 */
	public void setThreadCulture(String value) {
		threadCulture = value;
	}
	/** Returns the ThreadUICulture setting.
	 */
	public String getThreadUICulture() {
		return threadUICulture;
	}
	/** Sets the ThreadUICulture setting.
	 */
	public void setThreadUICulture(String value) {
		threadUICulture = value;
	}

	@Override
	protected String applyProperty(PropertyEntry ppe) throws ErrorCodeException {
		// In every branch, a property with no value returns the current setting as a string; a
		// property with a value applies it and returns an empty string. Unmatched names go to the
		// superclass.
		if (ppe.nameMatches("AbsoluteTimeout")) {
			if (ppe.isNoValue())
				return getAbsoluteTimeout() + "";
			else
				setAbsoluteTimeout(ppe.getBooleanValue());
		}
		else if (ppe.nameMatches("UseMasterThread")) {
			if (ppe.isNoValue())
				return getUseMasterThread() + "";
			else
				setUseMasterThread(ppe.getBooleanValue());
		}
		else if (ppe.nameMatches("SynchronizeEvents")) {
			if (ppe.isNoValue())
				return getSynchronizeEvents() + "";
			else
				setSynchronizeEvents(ppe.getBooleanValue());
		}
		else if (ppe.nameMatches("TimeoutInMilliseconds")) {
			if (ppe.isNoValue())
				return (timeoutInMilliseconds == 1) + "";
			else
				timeoutInMilliseconds = ppe.getBooleanValue() ? 1 : 1000;
		}
		else if (ppe.nameMatches("GuiAvailable")) {
			if (ppe.isNoValue())
				return supportsCancel() + "";
			else
				onFlagChanged(ppe.getBooleanValue());
		}
		else if (ppe.nameMatches("RecordToFile")) {
			if (ppe.isNoValue())
				return getRecordToFile();
			else
				setRecordToFile(ppe.getRawValue());
		}
		else if (ppe.nameMatches("RecordToString")) {
			if (ppe.isNoValue())
				return recordBuffer == null ?
					"" : CodecUtil.bytesToStringDefault(recordBuffer.toByteArray());
			else {
				// Any value other than "on", compared without case, discards the buffer. "on"
				// replaces it, dropping any bytes already recorded.
				if (CodecUtil.equalsIgnoreCaseStr(ppe.getValue(), "on"))
					recordBuffer = new ByteBuilder2();
				else
					recordBuffer = null;
			}
		}
		else if (ppe.nameMatches("UseCustomAWTEventQueue")) {
			if (ppe.isNoValue())
				return getUseCustomAWTEventQueue() + "";
			else
				setUseCustomAWTEventQueue(ppe.getBooleanValue());
		}
		else if (ppe.nameMatches("ThreadCulture")) {
			if (ppe.isNoValue())
				return getThreadCulture();
			else
				setThreadCulture(ppe.getRawValue());
		}
		else if (ppe.nameMatches("ThreadUICulture")) {
			if (ppe.isNoValue())
				return getThreadUICulture();
			else
				setThreadUICulture(ppe.getRawValue());
		}
		else if (ppe.nameMatches("UseDaemonThreads")) {
			if (ppe.isNoValue())
				return useDaemonThreads + "";
			else
				useDaemonThreads = ppe.getBooleanValue();
		}
		else {
			return super.applyProperty(ppe);
		}
		return "";
	}

	/** Specifies whether the timeout is absolute. If false, onDelayChange
	 * restarts a running timeout; if true, it does not.
	 * The default is false.  */
	public void setAbsoluteTimeout(boolean value) {
		absoluteTimeout = value;
	}
	public boolean getAbsoluteTimeout() {
		return absoluteTimeout;
	}

	public void setRecordToFile(String fileName) {
		// Only stores the name; the file is opened by startRecording.
		recordFile = fileName;
	}
	public String getRecordToFile() {
		return recordFile;
	}

	/** The multiplier applied to timeoutInMilliseconds to get the timeout.
	 * A value of 0 disables timeouts.  */
	public void setMultiplier(int value) {
		synchronized (syncLock) {
			multiplier = value;
			// Zeroing the start makes waitUntilTimeout fall back to fixed 100 ms waits. Waiters on
			// syncLock are then signalled so they re-check.
			if (value == 0) absoluteTimeoutStart = 0L;
			Util.notifyWaiters(syncLock);
		}
	}

	public int getMultiplier() {
		return multiplier;
	}

	/** Sets the delay and restarts the delay timer.  */
	public void setDelay(int value) {
		delay = value;
		updateDelayStart();
	}

	public int getDelay() {
		return delay;
	}

	public boolean getUseCustomAWTEventQueue() {
		return useCustomAWTEventQueue;
	}

	public void setUseCustomAWTEventQueue(boolean value) {
		this.useCustomAWTEventQueue = value;
	}

	void resetTimer() {
		synchronized (syncLock) {
			// Rebinds the current thread before restarting the timers and clearing the stored
			// error.
			if (synchronizeEvents) // update the thread reference
				attachThread();
			updateTimeoutStart();
			error = null;
		}
	}

	void updateTimeoutStart() {
		updateDelayStart();
		// Also restarts the delay timer through updateDelayStart.
		absoluteTimeoutStart = (multiplier == 0 ? 0L :
			System.currentTimeMillis());
	}

	void updateDelayStart() {
		delayStart = (delay == 0 ? 0L : System.currentTimeMillis());
	}

	public void interrupt() throws ErrorCodeException {
		raiseInterrupted();
	}

	void raiseInterrupted() {
		synchronized (syncLock) {
			// The stored error code 301 is thrown by the next throwPending in waitMillis.
			setError(new ErrorCodeException(301, "Interrupted."));
			Util.notifyWaiters(syncLock);
		}
	}

	@Override
	public void onStateChanged(boolean value) {
		// Interrupts only when the value is true and the session has not finished.
		if (value && !finished)
			raiseInterrupted();
	}

	@Override
	public void onFlagChanged(boolean value) throws ErrorCodeException {
		synchronized (syncLock) {
			guiEnabled = value;
		}
	}

	@Override
	public boolean supportsCancel() {
		return guiEnabled;
	}

	public void onDelayChange(int value) {
		updateDelayStart();
		// Restarts a running timeout only when the timeout is not absolute.
		if ((!absoluteTimeout) && (absoluteTimeoutStart != 0L)) updateTimeoutStart();
	}

	public void waitShort() throws ErrorCodeException {
		waitMillis(50);
	}

	void waitUntilTimeout() throws ErrorCodeException {
		// Example: a timeout started at 10000 with multiplier 5 and a unit of 1000 has its
		// deadline at 15000. At 14990 the wait is 10 ms; at 15001 the remainder is -1 and
		// waitMillis throws timeout code 201. With no timeout running, the 100 ms wait is cut to
		// 20 ms.
		waitMillis(absoluteTimeoutStart == 0 ? 100 :
			(int)(absoluteTimeoutStart + multiplier * timeoutInMilliseconds -
				System.currentTimeMillis()));
	}

	void waitMillis(int milliseconds) throws ErrorCodeException {
		synchronized (syncLock) {
			// A negative value signals an expired timeout. Zero skips the sleep but still checks
			// pending errors twice.
			if (milliseconds < 0)
				throw new ErrorCodeException(201, "Timeout.");
			else {
				throwPending();
				// While the GUI is enabled, ProtocolDefaults.initialize(this) runs on every wait
				// slice.
				if (guiEnabled) {
					ProtocolDefaults.initialize(this);
				}
				if (milliseconds > 0)
					Util.waitFor(syncLock, milliseconds > 20 ? 20 : milliseconds);
				throwPending();
			}
		}
	}

	void startRecording() {
		// Closes any previous file first. An empty name skips the file, and the buffer is cleared
		// but kept.
		stopRecording();
		if (recordFile.length() > 0) {
			try {
				// Opens in append mode, so each recording adds to the existing file content.
				recordStream = new FileOutputStream(recordFile, true);
			}
			catch (IOException ex) {
				throw new ErrorCodeException(303, "Error opening file to record.");
			}
		}
		if (recordBuffer != null) recordBuffer.reset();
	}

	void stopRecording() {
		if (recordStream != null) {
			try {
				recordStream.close();
			}
			catch (IOException ex) { }
			finally {
				recordStream = null;
			}
		}
	}

	void recordData(byte[] buf) {
		if (recordStream != null) {
			try {
				// A write failure throws code 304 before the buffer append, so the buffer misses
				// that chunk.
				recordStream.write(buf);
			}
			catch (IOException ex) {
				throw new ErrorCodeException(304, "Error writing recorded data to file.");
			}
		}
		if (recordBuffer != null) {
			recordBuffer.appendBytes(buf);
		}
	}

	void recordCommand(int mode, byte[] buf) {
		recordCommandRange(mode, buf, 0, buf.length);
	}

	void recordCommandRange(int mode, byte[] buf, int position, int length) {
		recordCommandWithText(mode, buf, position, length, "");
	}

	void recordCommandWithText(int mode, byte[] buf, int position, int length, String textAfter) {
		// Returns early when there is no sink, or when the range is empty and textAfter is empty.
		if (((recordStream == null) && (recordBuffer == null)) || ((length <= 0) && (textAfter.length() <= 0))) return;
		switch (mode) {
		// Mode 0 records an expect line and mode 1 a send line; any other mode writes nothing.
		// Example: mode 1 with bytes "ls" writes CRLF, then send -nonewline "ls" in quotes, then
		// CRLF.
		case 0:
			recordData(CodecUtil.stringToBytes("\r\nexpect -exact \""));
			recordEscaped(CodecUtil.copyRange(buf, position, length));
			recordEscaped(CodecUtil.latin1ToBytes(textAfter));
			recordData(CodecUtil.stringToBytes("\"\r\n"));
			break;
		case 1:
			recordData(CodecUtil.stringToBytes("\r\nsend -nonewline \""));
			recordEscaped(CodecUtil.copyRange(buf, position, length));
			recordEscaped(CodecUtil.latin1ToBytes(textAfter));
			recordData(CodecUtil.stringToBytes("\"\r\n"));
			break;
		}
	}

	void recordEscaped(byte[] buf) {
		byte[] chr = new byte[1];
		for (int i = 0; i < buf.length; i++) {
			char ch = (char)buf[i];
			// Line breaks and bytes 32 through 'z' pass through. Negative bytes cast to chars
			// above 'z', so every non-ASCII byte takes the octal branch.
			if ((ch == '\n') || (ch == '\r') || ((ch >= 32) && (ch <= 'z'))) {
				if ((ch == '\\') || (ch == '$') || (ch == '"')|| (ch == '{') || (ch == '}') || (ch == '[') || (ch == ']'))
					recordData(CodecUtil.stringToBytes("\\"));
				chr[0] = buf[i];
				recordData(chr);
			}
			else {
				final int thirdDigitMask = 7; // bits 0-2 (000000111)
				final int secondDigitShift = 3; // shift to get the middle 3 bits
				final int firstDigitShift = 6; // shift to get the top 2 bits
				// Writes a backslash and three octal digits. Example: 0xE9 is 233, and 233>>6 = 3,
				// (233>>3)&7 = 5 and 233&7 = 1, which gives "\351". A tab gives "\011".
				int bch = buf[i] & 0xFF;
				recordData(CodecUtil.stringToBytes("\\" +
					Integer.toString((bch >> firstDigitShift) & thirdDigitMask) +
					Integer.toString((bch >> secondDigitShift) & thirdDigitMask) +
					Integer.toString(bch & thirdDigitMask)));
			}
		}
	}
}
