/*
 * Holds a count, an enabled switch and a dirty mark with plain accessors and no rules linking
 * them; the one-argument constructor starts the count at 0, and dirty always starts false.
 */
package WelveVex;

class LimitState {
	public LimitState(boolean enabled) {
		this(0, enabled);
	}

	public LimitState(int limit, boolean enabled) {
		count = limit;
		this.enabled = enabled;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int value) {
		count = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		dirty = value;
	}

	private int count = 0;
	private boolean enabled = false;
	private boolean dirty = false;
}
