/*
 * Keeps, per key id, a wall-clock deadline in milliseconds before which the key is unavailable;
 * expireAfter sets it and clearExpiry drops it. Empty ids and unseen keys are always available.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Tracks named keys that become available again after a certain time period
 * has expired.
 */
class ExpiringKeyTracker {
	private ConnectionContext4 owner;
	private Hashtable expiries;

	public void setOwner(ConnectionContext4 owner) {
		this.owner = owner;
	}

	public ConnectionContext4 getOwner() {
		return owner;
	}

	public boolean isAvailable(String keyId) {
		if ((StringUtils2.isEmpty(keyId)) || (expiries == null)
				|| (expiries.containsKey(keyId) == false)) {
			return true;
		}
		// Past the deadline the key is available again, though its entry stays in the map until
		// cleared or overwritten.
		if (((Long) expiries.get(keyId)).longValue() > System
				.currentTimeMillis()) {
			return false;
		}
		return true;
	}

	public void expireAfter(String keyId, int seconds) {
		if (!StringUtils2.isEmpty(keyId)) {
			if (expiries == null) {
				expiries = new Hashtable();
			}
			long currentTime = System.currentTimeMillis();
			expiries.put(keyId, currentTime + seconds * 1000);
		}
	}

	public void clearExpiry(String keyId) {
		if ((!StringUtils2.isEmpty(keyId)) && (expiries != null)) {
			expiries.remove(keyId);
		}
	}
}
