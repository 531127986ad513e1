/*
 * Tracks a retry cycle using a Stopwatch and a fixed backoff schedule of 1, 3, 10, 30, 60, 120,
 * 600 and 1440 minutes. activate starts the stopwatch and marks the cycle active. advance stops it
 * and either schedules the next attempt from the next step or, once all steps are used, marks the
 * cycle exhausted. deactivate and reset return to idle; each state change replaces all flags
 * except markAborted, which adds its bit.
 */
package WelveVex;

public class RetryBackoff {
	private static final int FLAG_IDLE = 0x1;
	private static final int FLAG_ACTIVE = 0x2;
	private static final int FLAG_WAITING = 0x4;
	private static final int FLAG_EXHAUSTED = 0x8;
	private static final int FLAG_ABORTED = 0x10;

	private int flags = FLAG_IDLE;

	private final long[] retryMinutes = new long[] { 1, 3, 10, 30, 60, 120, 600, 1440 };
	private long lastTime = 0;
	private long nextTime;
	/**
	 * Counts the steps used by advance; reset leaves it unchanged, so the schedule carries on
	 * across resets.
	 */
	private int stepIndex = 0;
	private Stopwatch source;

	public RetryBackoff(Stopwatch source) {
		this.source = source;
	}

	public Stopwatch getSource() {
		return source;
	}

	public void advance() throws Exception {
		if (stepIndex >= retryMinutes.length) {
			flags = FLAG_EXHAUSTED;
		} else {
			// nextTime is in epoch seconds: advancing at 1000 with stepIndex 1 gives 1000 + 3 * 60
			// = 1180.
			nextTime = currentSeconds() + (retryMinutes[stepIndex++] * 60L);
			flags = FLAG_WAITING;
		}
		
		source.stop();
	}

	public void markAborted() {
		// The aborted bit lasts until the next activate, deactivate, reset or advance, each of
		// which overwrites the flags.
		flags |= FLAG_ABORTED;
	}

	public boolean isActive() {
		return (flags & FLAG_ACTIVE) != 0;
	}

	public boolean isIdle() {
		return (flags & FLAG_IDLE) != 0;
	}

	public boolean isWaiting() {
		return (flags & FLAG_WAITING) != 0;
	}

	public boolean isAborted() {
		return (flags & FLAG_ABORTED) != 0;
	}

	public long getNextTime() {
		return nextTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public static long currentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public long getSourceCount() {
		return source.getElapsed();
	}

	public void activate() throws Exception {
		source.start();
		flags = FLAG_ACTIVE;
	}

	public void deactivate() throws Exception {
		source.stop();
		flags = FLAG_IDLE;
	}

	public void reset() {
		flags = FLAG_IDLE;
	}
}
