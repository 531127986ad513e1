/*
 * Exposes one ClientConfig through a flat set of getters and setters, and hands the events that
 * ClientConfig reports back to an optional SshConfigListener through the ColumnInfoSink interface.
 * Nearly every method reaches into config, or into one of its lists or sub-objects, and rethrows
 * any SqlException as WrappedDriverException, so callers only ever see an unchecked exception.
 * Integer codes for the cipher, proxy type, auth type, keep-alive mode and the three certificate
 * formats are also offered as names, through paired switch and equalsIgnoreCase tables. Byte
 * arrays handed in by callers are cloned before they reach config. The constructor must run first,
 * because it creates config and applies its defaults while the initializing flag is raised.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as ClientConfig's event sink: the constructor hands this object to ClientConfig, and the
 * overridden callbacks at the end of the class are the only way config's reports reach the
 * listener.
 */
public class SshConfigWrapper implements ColumnInfoSink {

	/**
	 * Codes stored by setCipherAlgorithm and read back through getBufferMode. getCipherAlgorithm
	 * and setCipherMode translate between these codes and the upper-case names, so a new constant
	 * needs a case in both methods or the round trip breaks.
	 */
	public static final int ALGORITHM_AES = 0x0;
	public static final int ALGORITHM_BLOWFISH = 0x1;
	public static final int ALGORITHM_CAST = 0x2;
	public static final int ALGORITHM_DES = 0x3;
	public static final int ALGORITHM_IDEA = 0x4;
	public static final int ALGORITHM_RC2 = 0x5;
	public static final int ALGORITHM_RC4 = 0x6;
	public static final int ALGORITHM_TEA = 0x7;
	public static final int ALGORITHM_TRIPLE_DES = 0x8;
	public static final int ALGORITHM_TWOFISH = 0x9;
	public static final int ALGORITHM_RIJNDAEL = 0xA;
	public static final int ALGORITHM_CHA_CHA = 0xB;
	/**
	 * XSALSA_20 is the highest code, so getCipherAlgorithm rejects any stored value above 0xC, or
	 * below 0, with a SqlException.
	 */
	public static final int ALGORITHM_XSALSA_20 = 0xC;

	/**
	 * Assigned once in the constructor and never reassigned by any method here, so every accessor,
	 * list and sub-object reached through this wrapper belongs to the same configuration.
	 */
	private ClientConfig config;
	/**
	 * Read again on every sink callback rather than cached, so a listener installed later through
	 * setListener gets events from then on. While it is null, the callbacks drop their events.
	 */
	private SshConfigListener listener;

	/**
	 * Builds a wrapper with no listener. The wrapper itself also acts as parent, and events raised
	 * before setListener is called are discarded.
	 */
	public SshConfigWrapper() {
		this(null);
	}

	/**
	 * Chains to the three-argument constructor with a null parent, which that constructor replaces
	 * with this wrapper.
	 */
	public SshConfigWrapper(SshConfigListener listener) {
		this(listener, null);
	}

	/**
	 * Accepts any object as parent. ClientConfig always gets this wrapper as its first argument,
	 * and also as the second when parent is null.
	 */
	public SshConfigWrapper(SshConfigListener listener, Object parent) {
		this.config = null;
		this.listener = null;

		try {
			this.listener = listener;
			// The first argument registers this wrapper as the sink whose callbacks forward to the
			// listener. The ternary means ClientConfig never receives a null parent from this
			// constructor.
			this.config = new ClientConfig(this, (parent == null) ? this : parent);
			// flag stays raised while the initial defaults are applied
			this.config.initializing = true;

			// The defaults are: inactive, empty password, cipher code 0x0 (ALGORITHM_AES), empty
			// locale, strict host key checking off, and a retry count of 60. They run in this
			// order, so a SqlException from one of them skips every default after it.
			this.config.setActive(false);
			this.config.setPassword("");
			this.config.setCipherAlgorithm(0x0);
			this.config.setLocale("");
			this.config.setStrictHostKeyChecking(false);
			this.config.setRetryCount(60);
		} catch (SqlException ex) {
			// failures while applying the defaults are ignored
		}

		// Runs after the try block whether or not the defaults succeeded, because the catch does
		// not rethrow. Every later setter call therefore runs with the flag lowered.
		this.config.initializing = false;
	}

	/**
	 * Swaps the listener with no locking. Passing null turns every forwarded event into a no-op.
	 */
	public void setListener(SshConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * The getters delegate without a try block. Only the setters and operations catch SqlException
	 * and convert it.
	 */
	public String getHost() {
		return this.config.getHost();
	}

	/**
	 * The pattern shared by the setters below: call into config, and rethrow any SqlException as
	 * WrappedDriverException. That exception is thrown without a throws clause, so it is unchecked
	 * for callers.
	 */
	public void setHost(String value) {
		try {
			this.config.setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The index goes straight to the host-entry list with no range check in this class. The valid
	 * range is 0 to getHostEntryCount() minus one.
	 */
	public void removeHostEntry(int index) {
		this.config.getHostEntries().removeElementAt(index);
	}

	/**
	 * Clears every host entry in one call. Index-based host accessors then have no valid index
	 * until an entry is added again.
	 */
	public void clearHostEntries() {
		this.config.getHostEntries().clear();
	}

	/**
	 * Adds an SshHostEntry built with its no-argument constructor. Its alias, host, user and key
	 * are then filled in through the index-based setters below.
	 */
	public void addHostEntry() {
		this.config.getHostEntries().add(new SshHostEntry());
	}

	/**
	 * The four strings go to the SshHostEntry constructor in exactly the order given, with no null
	 * or empty check made here.
	 */
	public void addHostEntryFull(String value1, String value2, String value3, String value4) {
		this.config.getHostEntries().add(new SshHostEntry(value1, value2, value3, value4));
	}

	/**
	 * This count is the upper bound for every index-based host-entry accessor. For example, with a
	 * count of 3 the valid indices are 0, 1 and 2.
	 */
	public int getHostEntryCount() {
		return this.config.getHostEntries().size();
	}

	/**
	 * The alias, host, user and key are the first, second, third and last fields of SshHostEntry,
	 * the order in which ClientConfig writes and reads them.
	 */
	public String getHostEntryAlias(int index) {
		return ((SshHostEntry)(this.config.getHostEntries().elementAt(index))).getFirstField();
	}

	/**
	 * The lookup, the cast and the field setter all sit inside the try block, but only a
	 * SqlException is converted. A ClassCastException from a list element of another type would
	 * pass through unwrapped.
	 */
	public void setHostEntryAlias(int index, String value) {
		try {
			((SshHostEntry)(this.config.getHostEntries().elementAt(index))).setFirstField(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the second field of the entry, which the accessor comment above identifies as the
	 * host.
	 */
	public String getHostEntryHost(int index) {
		return ((SshHostEntry)(this.config.getHostEntries().elementAt(index))).getSecondField();
	}

	public void setHostEntryHost(int index, String value) {
		try {
			((SshHostEntry)(this.config.getHostEntries().elementAt(index))).setSecondField(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getHostEntryUser(int index) {
		return ((SshHostEntry)(this.config.getHostEntries().elementAt(index))).getThirdField();
	}

	public void setHostEntryUser(int index, String value) {
		try {
			((SshHostEntry)(this.config.getHostEntries().elementAt(index))).setThirdField(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the last field, which is the key. An entry added with addHostEntry holds whatever its
	 * no-argument constructor set.
	 */
	public String getHostEntryKey(int index) {
		return ((SshHostEntry)(this.config.getHostEntries().elementAt(index))).getLastField();
	}

	public void setHostEntryKey(int index, String value) {
		try {
			((SshHostEntry)(this.config.getHostEntries().elementAt(index))).setLastField(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getUserName() {
		return this.config.getUserName();
	}

	/**
	 * Like the other scalar setters, passes the string to config unchanged. Any validation happens
	 * inside config and surfaces as a wrapped SqlException.
	 */
	public void setUserName(String value) {
		try {
			this.config.setUserName(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getPassword() {
		return this.config.getPassword();
	}

	/**
	 * The constructor already set this to an empty string, so a fresh wrapper reports "" rather
	 * than an unset password, provided the defaults ran.
	 */
	public void setPassword(String value) {
		try {
			this.config.setPassword(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns what config holds; no copy is made in this method. The setters below clone their
	 * input, so callers' arrays are not shared on the way in.
	 */
	public byte [] getPrivateKeyBytes() {
		return this.config.getPrivateKey();
	}

	public void setPrivateKeyBytes(byte [] value) {
		try {
			// The clone stops later edits to the caller's array from reaching the stored key. A
			// null array goes to config as null, and an empty array clones to a new empty array.
			this.config.setPrivateKey((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * offset and length are handed to TextCodec.copySlice unchecked, and whatever array it returns
	 * becomes the private key.
	 */
	public void setPrivateKeyBytesRange(byte [] value, int offset, int length) {
		try {
			this.config.setPrivateKey(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Converts the text to bytes with TextCodec.getBytesCharset, using the charset config returns
	 * at the moment of the call, and stores those bytes as the private key.
	 */
	public void setPrivateKeyText(String format) {
		try {
			this.config.setPrivateKey(TextCodec.getBytesCharset(format, this.config.getCharset()));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyPassphrase() {
		return this.config.getKeyPassphrase();
	}

	/**
	 * Stored beside the key bytes as a separate string. The key itself is not touched when the
	 * passphrase changes.
	 */
	public void setKeyPassphrase(String value) {
		try {
			this.config.setKeyPassphrase(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyFile() {
		return this.config.getKeyFile();
	}

	/**
	 * Only the file name is stored here. Nothing in this wrapper reads the file or checks that it
	 * exists.
	 */
	public void setKeyFile(String value) {
		try {
			this.config.setKeyFile(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * User entries use the same positional scheme as host entries. The valid indices run from 0 to
	 * getUserEntryCount() minus one, with no range check in this class.
	 */
	public void removeUserEntry(int index) {
		this.config.getUserEntries().removeElementAt(index);
	}

	public void clearUserEntries() {
		this.config.getUserEntries().clear();
	}

	/**
	 * Adds a default UserEntry. Only name, domain, host, port and note have setters in this
	 * wrapper, so the other fields keep the values UserEntry starts with.
	 */
	public void addUserEntry() {
		this.config.getUserEntries().add(new UserEntry());
	}

	public int getUserEntryCount() {
		return this.config.getUserEntries().size();
	}

	public String getUserEntryName(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getName();
	}

	/**
	 * The password of an entry can be read but has no setter here, so it keeps whatever UserEntry
	 * gave it.
	 */
	public String getUserEntryPassword(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getPassword();
	}

	public void setUserEntryName(int index, String value) {
		try {
			((UserEntry)(this.config.getUserEntries().elementAt(index))).setName(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getUserEntryDomain(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getDomain();
	}

	public void setUserEntryDomain(int index, String value) {
		try {
			((UserEntry)(this.config.getUserEntries().elementAt(index))).setDomain(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The timeout comes back as a long exactly as UserEntry stores it, with no unit conversion.
	 */
	public long getUserEntryTimeout(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getTimeout();
	}

	public String getUserEntryHost(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getHost();
	}

	public void setUserEntryHost(int index, String value) {
		try {
			((UserEntry)(this.config.getUserEntries().elementAt(index))).setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * A user entry's port is a String, unlike the int ports of forward entries and the proxy, so
	 * no numeric check happens on this path.
	 */
	public String getUserEntryPort(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getPort();
	}

	public void setUserEntryPort(int index, String value) {
		try {
			((UserEntry)(this.config.getUserEntries().elementAt(index))).setPort(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getUserEntryRoot(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getRoot();
	}

	public String getUserEntryKeyFile(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getKeyFile();
	}

	/**
	 * The enabled, compressed and active flags are read-only through this wrapper, and so are
	 * mode, level, label, root, key file, timestamp and tag.
	 */
	public boolean isUserEntryEnabled(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).isEnabled();
	}

	public boolean isUserEntryCompressed(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).isCompressed();
	}

	public int getUserEntryMode(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getMode();
	}

	public String getUserEntryLabel(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getLabel();
	}

	public String getUserEntryNote(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getNote();
	}

	public void setUserEntryNote(int index, String value) {
		try {
			((UserEntry)(this.config.getUserEntries().elementAt(index))).setNote(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public long getUserEntryTimestamp(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getTimestamp();
	}

	public String getUserEntryTag(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getTag();
	}

	public boolean isUserEntryActive(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).isActive();
	}

	public int getUserEntryLevel(int index) {
		return ((UserEntry)(this.config.getUserEntries().elementAt(index))).getLevel();
	}

	/**
	 * Forward entries hold a host and an int port. Only the host and timeout can be changed later,
	 * so changing a port means removing the entry and adding a new one through
	 * addForwardEntryWith.
	 */
	public void removeForwardEntry(int index) {
		this.config.getForwardEntries().removeElementAt(index);
	}

	public void clearForwardEntries() {
		this.config.getForwardEntries().clear();
	}

	public void addForwardEntry() {
		this.config.getForwardEntries().add(new ForwardEntry());
	}

	/**
	 * The host and port go to ForwardEntry without a range check here. The timeout keeps the value
	 * the ForwardEntry constructor gives it until setForwardEntryTimeout is called.
	 */
	public void addForwardEntryWith(String host, int port) {
		this.config.getForwardEntries().add(new ForwardEntry(host, port));
	}

	/**
	 * The bound for all forward-entry index methods, which accept 0 up to this value minus one.
	 */
	public int getForwardEntryCount() {
		return this.config.getForwardEntries().size();
	}

	public String getForwardEntryHost(int index) {
		return ((ForwardEntry)(this.config.getForwardEntries().elementAt(index))).getHost();
	}

	public void setForwardEntryHost(int index, String value) {
		try {
			((ForwardEntry)(this.config.getForwardEntries().elementAt(index))).setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getForwardEntryPort(int index) {
		return ((ForwardEntry)(this.config.getForwardEntries().elementAt(index))).getPort();
	}

	public int getForwardEntryTimeout(int index) {
		return ((ForwardEntry)(this.config.getForwardEntries().elementAt(index))).getTimeout();
	}

	/**
	 * The timeout is an int here, while user entries report a long, so values for the two kinds of
	 * entry cannot be exchanged unconverted.
	 */
	public void setForwardEntryTimeout(int index, int value) {
		try {
			((ForwardEntry)(this.config.getForwardEntries().elementAt(index))).setTimeout(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The local directory and local root are separate strings in config. Setting one does not
	 * change the other anywhere in this class.
	 */
	public String getLocalDirectory() {
		return this.config.getLocalDirectory();
	}

	public void setLocalDirectory(String value) {
		try {
			this.config.setLocalDirectory(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getLocalRoot() {
		return this.config.getLocalRoot();
	}

	public void setLocalRoot(String value) {
		try {
			this.config.setLocalRoot(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Filter entries are read-only through this wrapper: there is no add, remove, clear or set
	 * method for them, so this class never changes that list.
	 */
	public int getFilterEntryCount() {
		return this.config.getFilterEntries().size();
	}

	/**
	 * Reads the filter at the given position, with the same 0 to count-minus-one rule as the other
	 * lists.
	 */
	public String getFilterEntryPattern(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).getPattern();
	}

	public boolean isFilterEntryEnabled(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).isEnabled();
	}

	public boolean isFilterEntryInverted(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).isInverted();
	}

	public boolean isFilterEntryRecursive(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).isRecursive();
	}

	public boolean isFilterEntryCaseSensitive(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).isCaseSensitive();
	}

	public int getFilterEntryMode(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).getMode();
	}

	public String getFilterEntryPath(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).getPath();
	}

	public String getFilterEntryLabel(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).getLabel();
	}

	public int getFilterEntryPriority(int index) {
		return ((FilterEntry)(this.config.getFilterEntries().elementAt(index))).getPriority();
	}

	/**
	 * Read-only: this wrapper offers no setter for the buffer size.
	 */
	public int getBufferSize() {
		return this.config.getBufferSize();
	}

	/**
	 * Returns the raw cipher code stored by setCipherAlgorithm. getCipherAlgorithm reads it
	 * through this method rather than calling config directly.
	 */
	public int getBufferMode() {
		return this.config.getCipherAlgorithm();
	}

	/**
	 * Maps the stored code to its name. For example, code 0x8 gives TRIPLE_DES, while 13 or -1
	 * falls to the default case and throws a SqlException, which the catch at the end rethrows as
	 * WrappedDriverException.
	 */
	public String getCipherAlgorithm() {
		try {
			int value = this.getBufferMode();

			switch (value) {

				case ALGORITHM_AES: {
					return "AES";
				}

				case ALGORITHM_BLOWFISH: {
					return "BLOWFISH";
				}

				case ALGORITHM_CAST: {
					return "CAST";
				}

				case ALGORITHM_DES: {
					return "DES";
				}

				case ALGORITHM_IDEA: {
					return "IDEA";
				}

				case ALGORITHM_RC2: {
					return "RC2";
				}

				case ALGORITHM_RC4: {
					return "RC4";
				}

				case ALGORITHM_TEA: {
					return "TEA";
				}

				case ALGORITHM_TRIPLE_DES: {
					return "TRIPLE_DES";
				}

				case ALGORITHM_TWOFISH: {
					return "TWOFISH";
				}

				case ALGORITHM_RIJNDAEL: {
					return "RIJNDAEL";
				}

				case ALGORITHM_CHA_CHA: {
					return "CHA_CHA";
				}

				case ALGORITHM_XSALSA_20: {
					return "XSALSA_20";
				}

				// The message includes the offending number, so a code outside 0x0 to 0xC that
				// reached config some other way shows up in the exception text.
				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * No range check is made here. If config accepts a code outside 0x0 to 0xC, getCipherAlgorithm
	 * throws when it reads that code back.
	 */
	public void setCipherAlgorithm(int value) {
		try {
			this.config.setCipherAlgorithm(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Translates a name into a cipher code and stores it through setCipherAlgorithm. Matching
	 * ignores case, so "triple_des" stores 0x8, while "TripleDES" or an empty string matches
	 * nothing and throws.
	 */
	public void setCipherMode(String value) {
		try {

			// Null is rejected first, so equalsIgnoreCase is never called on a null receiver.
			// Without this check a null would raise NullPointerException instead of the wrapped
			// error.
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			// The checks run top to bottom and return on the first match. The names are all
			// distinct, so their order does not change the result.
			if (value.equalsIgnoreCase("AES")) {
				this.setCipherAlgorithm(ALGORITHM_AES);
				return;
			}

			if (value.equalsIgnoreCase("BLOWFISH")) {
				this.setCipherAlgorithm(ALGORITHM_BLOWFISH);
				return;
			}

			if (value.equalsIgnoreCase("CAST")) {
				this.setCipherAlgorithm(ALGORITHM_CAST);
				return;
			}

			if (value.equalsIgnoreCase("DES")) {
				this.setCipherAlgorithm(ALGORITHM_DES);
				return;
			}

			if (value.equalsIgnoreCase("IDEA")) {
				this.setCipherAlgorithm(ALGORITHM_IDEA);
				return;
			}

			if (value.equalsIgnoreCase("RC2")) {
				this.setCipherAlgorithm(ALGORITHM_RC2);
				return;
			}

			if (value.equalsIgnoreCase("RC4")) {
				this.setCipherAlgorithm(ALGORITHM_RC4);
				return;
			}

			if (value.equalsIgnoreCase("TEA")) {
				this.setCipherAlgorithm(ALGORITHM_TEA);
				return;
			}

			if (value.equalsIgnoreCase("TRIPLE_DES")) {
				this.setCipherAlgorithm(ALGORITHM_TRIPLE_DES);
				return;
			}

			if (value.equalsIgnoreCase("TWOFISH")) {
				this.setCipherAlgorithm(ALGORITHM_TWOFISH);
				return;
			}

			if (value.equalsIgnoreCase("RIJNDAEL")) {
				this.setCipherAlgorithm(ALGORITHM_RIJNDAEL);
				return;
			}

			if (value.equalsIgnoreCase("CHA_CHA")) {
				this.setCipherAlgorithm(ALGORITHM_CHA_CHA);
				return;
			}

			if (value.equalsIgnoreCase("XSALSA_20")) {
				this.setCipherAlgorithm(ALGORITHM_XSALSA_20);
				return;
			}

			// Reached only when no name matched. The SqlException is caught just below and
			// rethrown as WrappedDriverException.
			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads a separate string from config instead of translating the stored code through the table
	 * used by getCipherAlgorithm.
	 */
	public String getCipherMode() {
		return this.config.getCipherMode();
	}

	/**
	 * Passes the name straight to config with no table lookup, unlike setCipherMode, so any string
	 * reaches config here.
	 */
	public void setCipherAlgorithmName(String value) {
		try {
			this.config.setCipherAlgorithmName(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Sets the firewall object to null. Every proxy accessor below calls getFirewall() again each
	 * time, so after this call they work on whatever config returns from then on.
	 */
	public void clearProxy() {
		try {
			this.config.setFirewall((FirewallSettings)(null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs a new FirewallSettings built with its no-argument constructor. The proxy setters
	 * below then act on that new object.
	 */
	public void resetProxy() {
		try {
			this.config.setFirewall(new FirewallSettings());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The proxy enabled flag, type, host, user, port and password all live on the firewall object,
	 * not on config itself.
	 */
	public boolean isProxyEnabled() {
		return this.config.getFirewall().isEnabled();
	}

	public void setProxyEnabled(boolean value) {
		try {
			this.config.getFirewall().setEnabled(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the raw proxy code. getProxyTypeName translates it and throws for codes outside the
	 * table.
	 */
	public int getProxyType() {
		return this.config.getFirewall().getType();
	}

	/**
	 * The codes are not contiguous: 0 to 3 are NONE, TUNNEL, SOCKS4 and SOCKS5, and 10 is SOCKS4A.
	 * A stored 4 to 9 therefore throws, just as a negative code does.
	 */
	public String getProxyTypeName() {
		try {
			int value = this.getProxyType();

			switch (value) {

				case 0: {
					return "NONE";
				}

				case 1: {
					return "TUNNEL";
				}

				case 2: {
					return "SOCKS4";
				}

				case 3: {
					return "SOCKS5";
				}

				case 10: {
					return "SOCKS4A";
				}

				// Any code outside 0, 1, 2, 3 and 10 ends here and is reported by number.
				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Takes the raw code without checking it against the table. setProxyTypeName is the route that
	 * can only store one of the five listed codes.
	 */
	public void setProxyType(int value) {
		try {
			this.config.getFirewall().setType(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The name NONE means proxy type 0 here but auth type 3 in setAuthTypeName, and TUNNEL is
	 * proxy type 1 here but keep-alive mode 3, so these tables cannot be merged by name.
	 */
	public void setProxyTypeName(String value) {
		try {

			// A null name would otherwise reach equalsIgnoreCase as the receiver, so it is
			// rejected up front with its own message.
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("NONE")) {
				this.setProxyType(0);
				return;
			}

			if (value.equalsIgnoreCase("TUNNEL")) {
				this.setProxyType(1);
				return;
			}

			if (value.equalsIgnoreCase("SOCKS4")) {
				this.setProxyType(2);
				return;
			}

			if (value.equalsIgnoreCase("SOCKS5")) {
				this.setProxyType(3);
				return;
			}

			// Example: "socks4a" matches here because case is ignored, and stores 10 rather than
			// the next number after SOCKS5.
			if (value.equalsIgnoreCase("SOCKS4A")) {
				this.setProxyType(10);
				return;
			}

			// An unmatched name is reported with its text, then wrapped by the catch below.
			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyHost() {
		return this.config.getFirewall().getHost();
	}

	/**
	 * The host string reaches the firewall object unchanged; no trimming or lookup happens in this
	 * class.
	 */
	public void setProxyHost(String value) {
		try {
			this.config.getFirewall().setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyUser() {
		return this.config.getFirewall().getUser();
	}

	public void setProxyUser(String value) {
		try {
			this.config.getFirewall().setUser(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyPort() {
		return this.config.getFirewall().getPort();
	}

	/**
	 * The port is stored as given, with no range check in this wrapper.
	 */
	public void setProxyPort(int value) {
		try {
			this.config.getFirewall().setPort(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyPassword() {
		return this.config.getFirewall().getPassword();
	}

	/**
	 * Passed on as a plain String with no copying. Strings are immutable, so the caller cannot
	 * change it afterwards.
	 */
	public void setProxyPassword(String value) {
		try {
			this.config.getFirewall().setPassword(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Read-only here: nothing in this wrapper sets the secure flag directly.
	 */
	public boolean isSecure() {
		return this.config.isSecure();
	}

	public String getEncoding() {
		return this.config.getEncoding();
	}

	/**
	 * Stores the encoding name. setPrivateKeyText encodes with getCharset() instead, which this
	 * class never sets.
	 */
	public void setEncoding(String value) {
		try {
			this.config.setEncoding(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getLocale() {
		return this.config.getLocale();
	}

	/**
	 * The constructor set this to an empty string, so until a caller changes it the locale reads
	 * as "".
	 */
	public void setLocale(String value) {
		try {
			this.config.setLocale(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getLabel() {
		return this.config.getLabel();
	}

	public void setLabel(String value) {
		try {
			this.config.setLabel(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Properties are TextPair entries whose first value is used as the name and whose second is
	 * used as the value. The index rules match the other positional lists.
	 */
	public void removeProperty(int index) {
		this.config.getProperties().removeElementAt(index);
	}

	public void clearProperties() {
		this.config.getProperties().clear();
	}

	public void addProperty() {
		this.config.getProperties().add(new TextPair());
	}

	/**
	 * Adds a pair without checking for an existing name, so two entries with the same name can
	 * coexist. Each getter returns only the entry at the index it is given.
	 */
	public void addPropertyPair(String value1, String value2) {
		this.config.getProperties().add(new TextPair(value1, value2));
	}

	public int getPropertyCount() {
		return this.config.getProperties().size();
	}

	/**
	 * Returns the first value of the pair at the index. An entry added with addProperty holds
	 * whatever TextPair's no-argument constructor sets.
	 */
	public String getPropertyName(int index) {
		return ((TextPair)(this.config.getProperties().elementAt(index))).getFirst();
	}

	public void setPropertyName(int index, String value) {
		try {
			((TextPair)(this.config.getProperties().elementAt(index))).setFirst(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getPropertyValue(int index) {
		return ((TextPair)(this.config.getProperties().elementAt(index))).getSecond();
	}

	public void setPropertyValue(int index, String value) {
		try {
			((TextPair)(this.config.getProperties().elementAt(index))).setSecond(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Only the path is stored. This class neither reads the known-hosts file nor consults it.
	 */
	public String getKnownHostsFile() {
		return this.config.getKnownHostsFile();
	}

	public void setKnownHostsFile(String value) {
		try {
			this.config.setKnownHostsFile(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isStrictHostKeyChecking() {
		return this.config.isStrictHostKeyChecking();
	}

	/**
	 * The constructor turns this off by default. Calling this setter is the only way in this class
	 * to turn it on.
	 */
	public void setStrictHostKeyChecking(boolean value) {
		try {
			this.config.setStrictHostKeyChecking(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Read-only pairs of sent and received counts, held as LongRecord. This wrapper offers no way
	 * to add, remove or clear them.
	 */
	public int getTransferStatCount() {
		return this.config.getTransferStats().size();
	}

	public long getTransferStatSent(int index) {
		return ((LongRecord)(this.config.getTransferStats().elementAt(index))).getSent();
	}

	public long getTransferStatReceived(int index) {
		return ((LongRecord)(this.config.getTransferStats().elementAt(index))).getReceived();
	}

	/**
	 * Tags can be read and have their name or value changed, but this wrapper cannot add or remove
	 * them.
	 */
	public int getTagCount() {
		return this.config.getTags().size();
	}

	public String getTagName(int index) {
		return ((NamedText)(this.config.getTags().elementAt(index))).getName();
	}

	/**
	 * Renaming a tag changes the entry in place; its value stays as it was.
	 */
	public void setTagName(int index, String value) {
		try {
			((NamedText)(this.config.getTags().elementAt(index))).setName(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTagValue(int index) {
		return ((NamedText)(this.config.getTags().elementAt(index))).getValue();
	}

	public void setTagValue(int index, String value) {
		try {
			((NamedText)(this.config.getTags().elementAt(index))).setValue(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getLogFile() {
		return this.config.getLogFile();
	}

	/**
	 * Only the file path is stored here. The wrapper writes nothing to it itself.
	 */
	public void setLogFile(String value) {
		try {
			this.config.setLogFile(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Works on a ProxySettings object that is separate from the FirewallSettings behind the proxy
	 * getters above. No method in this class reads it back.
	 */
	public void clearProxyEntry() {
		try {
			this.config.setProxy((ProxySettings)(null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Each of these methods calls setProxy with a newly built ProxySettings. This class keeps no
	 * list of proxies, and the variants differ only in the constructor arguments they pass.
	 */
	public void addProxyEntry() {
		try {
			this.config.setProxy(new ProxySettings());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addProxyEntryWithPort(String host, int port) {
		try {
			this.config.setProxy(new ProxySettings(host, port));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The password goes on as a plain String with no copy, unlike the byte-array credentials
	 * further down, which are cloned.
	 */
	public void addProxyEntryWithAuth(String host, int port, String user, String password) {
		try {
			this.config.setProxy(new ProxySettings(host, port, user, password));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Auth type, required flag, method, retries, banner, keep-alive and prompt all live on the
	 * object returned by config.getAuthSettings().
	 */
	public int getAuthType() {
		return this.config.getAuthSettings().getAuthType();
	}

	/**
	 * Codes 0 to 5 are contiguous here: BASIC, DIGEST, PROPRIETARY, NONE, NTLM and NEGOTIATE. Any
	 * other value, such as 6, throws.
	 */
	public String getAuthTypeName() {
		try {
			int value = this.getAuthType();

			switch (value) {

				case 0: {
					return "BASIC";
				}

				case 1: {
					return "DIGEST";
				}

				case 2: {
					return "PROPRIETARY";
				}

				case 3: {
					return "NONE";
				}

				case 4: {
					return "NTLM";
				}

				case 5: {
					return "NEGOTIATE";
				}

				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Takes the raw code. setAuthTypeName can only store 0 to 5.
	 */
	public void setAuthType(int value) {
		try {
			this.config.getAuthSettings().setAuthType(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Example: "ntlm" matches with case ignored and stores 4, and "NONE" stores 3 here, not the 0
	 * it means for proxy types.
	 */
	public void setAuthTypeName(String value) {
		try {

			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("BASIC")) {
				this.setAuthType(0);
				return;
			}

			if (value.equalsIgnoreCase("DIGEST")) {
				this.setAuthType(1);
				return;
			}

			if (value.equalsIgnoreCase("PROPRIETARY")) {
				this.setAuthType(2);
				return;
			}

			if (value.equalsIgnoreCase("NONE")) {
				this.setAuthType(3);
				return;
			}

			if (value.equalsIgnoreCase("NTLM")) {
				this.setAuthType(4);
				return;
			}

			if (value.equalsIgnoreCase("NEGOTIATE")) {
				this.setAuthType(5);
				return;
			}

			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isAuthRequired() {
		return this.config.getAuthSettings().isAuthRequired();
	}

	public void setAuthRequired(boolean value) {
		try {
			this.config.getAuthSettings().setAuthRequired(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getAuthMethod() {
		return this.config.getAuthSettings().getAuthMethod();
	}

	public void setAuthMethod(String value) {
		try {
			this.config.getAuthSettings().setAuthMethod(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getAuthRetries() {
		return this.config.getAuthSettings().getAuthRetries();
	}

	/**
	 * Passes the count unchanged. Zero or negative values are not checked in this wrapper.
	 */
	public void setAuthRetries(int value) {
		try {
			this.config.getAuthSettings().setAuthRetries(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getAuthBanner() {
		return this.config.getAuthSettings().getAuthBanner();
	}

	public void setAuthBanner(String value) {
		try {
			this.config.getAuthSettings().setAuthBanner(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeepAlive() {
		return this.config.getAuthSettings().getKeepAlive();
	}

	/**
	 * Keep-alive codes run from 0 to 3: AUTOMATIC, ALWAYS, NEVER and TUNNEL. Anything else throws
	 * with the value in the message.
	 */
	public String getKeepAliveName() {
		try {
			int value = this.getKeepAlive();

			switch (value) {

				case 0: {
					return "AUTOMATIC";
				}

				case 1: {
					return "ALWAYS";
				}

				case 2: {
					return "NEVER";
				}

				case 3: {
					return "TUNNEL";
				}

				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeepAlive(int value) {
		try {
			this.config.getAuthSettings().setKeepAlive(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The reverse of getKeyAliveName's table. For example, "Never" stores 2.
	 */
	public void setKeepAliveName(String value) {
		try {

			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("AUTOMATIC")) {
				this.setKeepAlive(0);
				return;
			}

			if (value.equalsIgnoreCase("ALWAYS")) {
				this.setKeepAlive(1);
				return;
			}

			if (value.equalsIgnoreCase("NEVER")) {
				this.setKeepAlive(2);
				return;
			}

			if (value.equalsIgnoreCase("TUNNEL")) {
				this.setKeepAlive(3);
				return;
			}

			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getAuthPrompt() {
		return this.config.getAuthSettings().getAuthPrompt();
	}

	public void setAuthPrompt(String value) {
		try {
			this.config.getAuthSettings().setAuthPrompt(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Options are SortKey entries whose left part is read as the name and whose right part as the
	 * value. This list is separate from the properties list and from setOptionNamed, which goes
	 * through config directly.
	 */
	public void removeOption(int index) {
		this.config.getOptions().removeElementAt(index);
	}

	public void clearOptions() {
		this.config.getOptions().clear();
	}

	public void addOption() {
		this.config.getOptions().add(new SortKey());
	}

	/**
	 * Adds a new pair without checking for duplicates, following the same rule as addPropertyPair.
	 */
	public void addOptionPair(String value1, String value2) {
		this.config.getOptions().add(new SortKey(value1, value2));
	}

	public int getOptionCount() {
		return this.config.getOptions().size();
	}

	public String getOptionName(int index) {
		return ((SortKey)(this.config.getOptions().elementAt(index))).getLeft();
	}

	public void setOptionName(int index, String value) {
		try {
			((SortKey)(this.config.getOptions().elementAt(index))).setLeft(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getOptionValue(int index) {
		return ((SortKey)(this.config.getOptions().elementAt(index))).getRight();
	}

	public void setOptionValue(int index, String value) {
		try {
			((SortKey)(this.config.getOptions().elementAt(index))).setRight(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The command text is stored as given. This wrapper does not run or parse it.
	 */
	public String getStartupCommand() {
		return this.config.getStartupCommand();
	}

	public void setStartupCommand(String value) {
		try {
			this.config.setStartupCommand(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getUsernameSource() {
		return this.config.getUsernameSource();
	}

	public void setUsernameSource(String value) {
		try {
			this.config.setUsernameSource(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Each method in this group hands one CertificateHolder, or null, to setPrimaryCredential. The
	 * variants differ only in which constructor arguments they supply.
	 */
	public void clearPrimaryCredential() {
		try {
			this.config.setPrimaryCredential((CertificateHolder)(null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addPrimaryCredential() {
		try {
			this.config.setPrimaryCredential(new CertificateHolder());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The single string goes to CertificateHolder's one-string constructor unchanged.
	 */
	public void addPrimaryCredentialText(String format) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(format));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The key material is cloned before it is handed to CertificateHolder, so the caller can reuse the
	 * array. A null array is passed on as null.
	 */
	public void addPrimaryCredentialBytes(byte [] keyMaterial) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder((keyMaterial != null) ? keyMaterial.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Every argument is a String or an int, so nothing needs cloning on this path.
	 */
	public void addPrimaryCredentialFull(int numbers, String alias, String password, String label) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, alias, password, label));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addPrimaryCredentialFull2(int numbers, String alias, String password, String label, String format) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, alias, password, label, format));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Only the key material is cloned. The alias and password are Strings, which are immutable, so
	 * they need no copy.
	 */
	public void addPrimaryCredentialMixed(int numbers, String alias, String password, byte [] keyMaterial) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, alias, password, (keyMaterial != null) ? keyMaterial.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Same arguments as the mixed variant in a different order, with key material second. The
	 * clone is null-safe in the same way.
	 */
	public void addPrimaryCredentialBytesA(int numbers, byte [] keyMaterial, String alias, String password) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, password));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addPrimaryCredentialBytesB(int numbers, byte [] keyMaterial, String alias, String password, String label) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, password, label));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The key material and the byte-array password are cloned separately, each with its own null
	 * check, so the caller can wipe its own arrays right after the call without affecting the
	 * copies passed on.
	 */
	public void addPrimaryCredentialBytesC(int numbers, byte [] keyMaterial, String alias, byte [] password) {
		try {
			this.config.setPrimaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, (password != null) ? password.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Each getCertificate and setCertificate method calls config.getCertificate() again, so it
	 * always acts on whatever object config returns at that moment.
	 */
	public String getCertificateAlias() {
		return this.config.getCertificate().getAlias();
	}

	public byte [] getCertificateData() {
		return this.config.getCertificate().getData();
	}

	/**
	 * Cloned on the way in, like the other byte-array setters. A null array is passed on as null.
	 */
	public void setCertificateData(byte [] value) {
		try {
			this.config.getCertificate().setData((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The slice is taken by TextCodec.copySlice from the caller's offset and length, with no
	 * bounds check in this method.
	 */
	public void setCertificateDataRange(byte [] value, int offset, int length) {
		try {
			this.config.getCertificate().setData(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * String.getBytes() with no argument uses the platform default charset, unlike
	 * setPrivateKeyText, which uses config's charset. A null string throws NullPointerException,
	 * which is not wrapped.
	 */
	public void setCertificateDataText(String data) {
		try {
			this.config.getCertificate().setData(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificatePassword() {
		return this.config.getCertificate().getPassword();
	}

	public String getCertificatePath() {
		return this.config.getCertificate().getPath();
	}

	public void setCertificatePassword(String value) {
		try {
			this.config.getCertificate().setPassword(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateEncoding() {
		return this.config.getCertificate().getEncoding();
	}

	public String getCertificatePassphrase() {
		return this.config.getCertificate().getPassphrase();
	}

	public String getCertificateFingerprint() {
		return this.config.getCertificate().getFingerprint();
	}

	public void setCertificatePath(String value) {
		try {
			this.config.getCertificate().setPath(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateComment() {
		return this.config.getCertificate().getComment();
	}

	/**
	 * The loaded flag can be read but not set through this wrapper.
	 */
	public boolean isCertificateLoaded() {
		return this.config.getCertificate().isLoaded();
	}

	public String getCertificateSubject() {
		return this.config.getCertificate().getSubject();
	}

	public String getCertificateIssuer() {
		return this.config.getCertificate().getIssuer();
	}

	public String getCertificateSerial() {
		return this.config.getCertificate().getSerial();
	}

	public void setCertificateIssuer(String value) {
		try {
			this.config.getCertificate().setIssuer(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCertificateFlags() {
		return this.config.getCertificate().getFlags();
	}

	public String getCertificateProvider() {
		return this.config.getCertificate().getProvider();
	}

	public String getCertificateAlgorithm() {
		return this.config.getCertificate().getAlgorithm();
	}

	/**
	 * Returns config's array directly, with no copy made here, while the signature setters clone
	 * their input.
	 */
	public byte [] getCertificateSignature() {
		return this.config.getCertificate().getSignature();
	}

	public void setCertificateSignature(byte [] value) {
		try {
			this.config.getCertificate().setSignature((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificateSignatureRange(byte [] value, int offset, int length) {
		try {
			this.config.getCertificate().setSignature(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset. Across platforms, the same text can therefore
	 * produce different signature bytes.
	 */
	public void setCertificateSignatureText(String data) {
		try {
			this.config.getCertificate().setSignature(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateLabel() {
		return this.config.getCertificate().getLabel();
	}

	public void setCertificateLabel(String value) {
		try {
			this.config.getCertificate().setLabel(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCertificateFormat() {
		return this.config.getCertificate().getFormat();
	}

	/**
	 * Format codes run from 0 to 22 without gaps, plus 99 for AUTO, so a stored 23 to 98 throws.
	 * For example, 13 returns SSHPUBLIC_KEY_FILE, which is not next to SSHPUBLIC_KEY_BLOB at 10.
	 */
	public String getCertificateFormatName() {
		try {
			int value = this.getCertificateFormat();

			switch (value) {

				case 0: {
					return "USER";
				}

				case 1: {
					return "MACHINE";
				}

				case 2: {
					return "PFXFILE";
				}

				case 3: {
					return "PFXBLOB";
				}

				case 4: {
					return "JKSFILE";
				}

				case 5: {
					return "JKSBLOB";
				}

				case 6: {
					return "PEMKEY_FILE";
				}

				case 7: {
					return "PEMKEY_BLOB";
				}

				case 8: {
					return "PUBLIC_KEY_FILE";
				}

				case 9: {
					return "PUBLIC_KEY_BLOB";
				}

				case 10: {
					return "SSHPUBLIC_KEY_BLOB";
				}

				case 11: {
					return "P7BFILE";
				}

				case 12: {
					return "P7BBLOB";
				}

				case 13: {
					return "SSHPUBLIC_KEY_FILE";
				}

				case 14: {
					return "PPKFILE";
				}

				case 15: {
					return "PPKBLOB";
				}

				case 16: {
					return "XMLFILE";
				}

				case 17: {
					return "XMLBLOB";
				}

				case 18: {
					return "JWKFILE";
				}

				case 19: {
					return "JWKBLOB";
				}

				case 20: {
					return "SECURITY_KEY";
				}

				case 21: {
					return "BCFKSFILE";
				}

				case 22: {
					return "BCFKSBLOB";
				}

				case 99: {
					return "AUTO";
				}

				// Covers negative codes, 23 to 98, and anything above 99.
				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the raw format code. Only setCertificateFormatName limits it to the table values.
	 */
	public void setCertificateFormat(int value) {
		try {
			this.config.getCertificate().setFormat(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The same table as getCertificateFormatName, read in reverse. The CA certificate and key
	 * store pairs repeat it, so a new format has to be added to all six methods.
	 */
	public void setCertificateFormatName(String value) {
		try {

			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("USER")) {
				this.setCertificateFormat(0);
				return;
			}

			if (value.equalsIgnoreCase("MACHINE")) {
				this.setCertificateFormat(1);
				return;
			}

			if (value.equalsIgnoreCase("PFXFILE")) {
				this.setCertificateFormat(2);
				return;
			}

			if (value.equalsIgnoreCase("PFXBLOB")) {
				this.setCertificateFormat(3);
				return;
			}

			if (value.equalsIgnoreCase("JKSFILE")) {
				this.setCertificateFormat(4);
				return;
			}

			if (value.equalsIgnoreCase("JKSBLOB")) {
				this.setCertificateFormat(5);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setCertificateFormat(6);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setCertificateFormat(7);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setCertificateFormat(8);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setCertificateFormat(9);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setCertificateFormat(10);
				return;
			}

			if (value.equalsIgnoreCase("P7BFILE")) {
				this.setCertificateFormat(11);
				return;
			}

			if (value.equalsIgnoreCase("P7BBLOB")) {
				this.setCertificateFormat(12);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setCertificateFormat(13);
				return;
			}

			if (value.equalsIgnoreCase("PPKFILE")) {
				this.setCertificateFormat(14);
				return;
			}

			if (value.equalsIgnoreCase("PPKBLOB")) {
				this.setCertificateFormat(15);
				return;
			}

			if (value.equalsIgnoreCase("XMLFILE")) {
				this.setCertificateFormat(16);
				return;
			}

			if (value.equalsIgnoreCase("XMLBLOB")) {
				this.setCertificateFormat(17);
				return;
			}

			if (value.equalsIgnoreCase("JWKFILE")) {
				this.setCertificateFormat(18);
				return;
			}

			if (value.equalsIgnoreCase("JWKBLOB")) {
				this.setCertificateFormat(19);
				return;
			}

			if (value.equalsIgnoreCase("SECURITY_KEY")) {
				this.setCertificateFormat(20);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSFILE")) {
				this.setCertificateFormat(21);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSBLOB")) {
				this.setCertificateFormat(22);
				return;
			}

			// AUTO is the one code out of sequence: it stores 99, not 23.
			if (value.equalsIgnoreCase("AUTO")) {
				this.setCertificateFormat(99);
				return;
			}

			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateHost() {
		return this.config.getCertificate().getHost();
	}

	public void setCertificateHost(String value) {
		try {
			this.config.getCertificate().setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateUsage() {
		return this.config.getCertificate().getUsage();
	}

	public String getCertificateOwner() {
		return this.config.getCertificate().getOwner();
	}

	public String getCertificateVendor() {
		return this.config.getCertificate().getVendor();
	}

	public String getCertificateVersion() {
		return this.config.getCertificate().getVersion();
	}

	public String getCertificateNote() {
		return this.config.getCertificate().getNote();
	}

	public void setCertificateNote(String value) {
		try {
			this.config.getCertificate().setNote(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCertificateExpiry() {
		return this.config.getCertificate().getExpiry();
	}

	/**
	 * The expiry is an int passed through unchanged. No date arithmetic happens in this class.
	 */
	public void setCertificateExpiry(int value) {
		try {
			this.config.getCertificate().setExpiry(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateRemark() {
		return this.config.getCertificate().getRemark();
	}

	/**
	 * Mirrors the primary-credential group but stores through setSecondaryCredential, with the
	 * same cloning of byte arrays.
	 */
	public void clearSecondaryCredential() {
		try {
			this.config.setSecondaryCredential((CertificateHolder)(null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredential() {
		try {
			this.config.setSecondaryCredential(new CertificateHolder());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialText(String format) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(format));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * A null keyMaterial reaches CertificateHolder as null; any other array reaches it as a fresh
	 * clone.
	 */
	public void addSecondaryCredentialBytes(byte [] keyMaterial) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder((keyMaterial != null) ? keyMaterial.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialFull(int numbers, String alias, String password, String label) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, alias, password, label));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialFull2(int numbers, String alias, String password, String label, String format) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, alias, password, label, format));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialMixed(int numbers, String alias, String password, byte [] keyMaterial) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, alias, password, (keyMaterial != null) ? keyMaterial.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialBytesA(int numbers, byte [] keyMaterial, String alias, String password) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, password));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void addSecondaryCredentialBytesB(int numbers, byte [] keyMaterial, String alias, String password, String label) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, password, label));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently, each with its own null check, as in
	 * addPrimaryCredentialBytesC.
	 */
	public void addSecondaryCredentialBytesC(int numbers, byte [] keyMaterial, String alias, byte [] password) {
		try {
			this.config.setSecondaryCredential(new CertificateHolder(numbers, (keyMaterial != null) ? keyMaterial.clone() : null, alias, (password != null) ? password.clone() : null));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The same accessor set as the certificate block above, applied to config.getCaCertificate().
	 * Each call fetches that object afresh.
	 */
	public String getCaCertificateAlias() {
		return this.config.getCaCertificate().getAlias();
	}

	public byte [] getCaCertificateData() {
		return this.config.getCaCertificate().getData();
	}

	/**
	 * Clones before storing, so the CA certificate bytes cannot be changed through the caller's
	 * array afterwards.
	 */
	public void setCaCertificateData(byte [] value) {
		try {
			this.config.getCaCertificate().setData((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCaCertificateDataRange(byte [] value, int offset, int length) {
		try {
			this.config.getCaCertificate().setData(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Like setCertificateDataText, this uses the platform default charset and lets a null string
	 * throw unwrapped.
	 */
	public void setCaCertificateDataText(String data) {
		try {
			this.config.getCaCertificate().setData(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificatePassword() {
		return this.config.getCaCertificate().getPassword();
	}

	public String getCaCertificatePath() {
		return this.config.getCaCertificate().getPath();
	}

	public void setCaCertificatePassword(String value) {
		try {
			this.config.getCaCertificate().setPassword(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateEncoding() {
		return this.config.getCaCertificate().getEncoding();
	}

	public String getCaCertificatePassphrase() {
		return this.config.getCaCertificate().getPassphrase();
	}

	public String getCaCertificateFingerprint() {
		return this.config.getCaCertificate().getFingerprint();
	}

	public void setCaCertificatePath(String value) {
		try {
			this.config.getCaCertificate().setPath(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateComment() {
		return this.config.getCaCertificate().getComment();
	}

	public boolean isCaCertificateLoaded() {
		return this.config.getCaCertificate().isLoaded();
	}

	public String getCaCertificateSubject() {
		return this.config.getCaCertificate().getSubject();
	}

	public String getCaCertificateIssuer() {
		return this.config.getCaCertificate().getIssuer();
	}

	public String getCaCertificateSerial() {
		return this.config.getCaCertificate().getSerial();
	}

	public void setCaCertificateIssuer(String value) {
		try {
			this.config.getCaCertificate().setIssuer(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCaCertificateFlags() {
		return this.config.getCaCertificate().getFlags();
	}

	public String getCaCertificateProvider() {
		return this.config.getCaCertificate().getProvider();
	}

	public String getCaCertificateAlgorithm() {
		return this.config.getCaCertificate().getAlgorithm();
	}

	public byte [] getCaCertificateSignature() {
		return this.config.getCaCertificate().getSignature();
	}

	public void setCaCertificateSignature(byte [] value) {
		try {
			this.config.getCaCertificate().setSignature((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCaCertificateSignatureRange(byte [] value, int offset, int length) {
		try {
			this.config.getCaCertificate().setSignature(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCaCertificateSignatureText(String data) {
		try {
			this.config.getCaCertificate().setSignature(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateLabel() {
		return this.config.getCaCertificate().getLabel();
	}

	public void setCaCertificateLabel(String value) {
		try {
			this.config.getCaCertificate().setLabel(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCaCertificateFormat() {
		return this.config.getCaCertificate().getFormat();
	}

	/**
	 * The same code-to-name table as the certificate format, applied to the CA certificate. For
	 * example, 99 returns AUTO and 23 throws.
	 */
	public String getCaCertificateFormatName() {
		try {
			int value = this.getCaCertificateFormat();

			switch (value) {

				case 0: {
					return "USER";
				}

				case 1: {
					return "MACHINE";
				}

				case 2: {
					return "PFXFILE";
				}

				case 3: {
					return "PFXBLOB";
				}

				case 4: {
					return "JKSFILE";
				}

				case 5: {
					return "JKSBLOB";
				}

				case 6: {
					return "PEMKEY_FILE";
				}

				case 7: {
					return "PEMKEY_BLOB";
				}

				case 8: {
					return "PUBLIC_KEY_FILE";
				}

				case 9: {
					return "PUBLIC_KEY_BLOB";
				}

				case 10: {
					return "SSHPUBLIC_KEY_BLOB";
				}

				case 11: {
					return "P7BFILE";
				}

				case 12: {
					return "P7BBLOB";
				}

				case 13: {
					return "SSHPUBLIC_KEY_FILE";
				}

				case 14: {
					return "PPKFILE";
				}

				case 15: {
					return "PPKBLOB";
				}

				case 16: {
					return "XMLFILE";
				}

				case 17: {
					return "XMLBLOB";
				}

				case 18: {
					return "JWKFILE";
				}

				case 19: {
					return "JWKBLOB";
				}

				case 20: {
					return "SECURITY_KEY";
				}

				case 21: {
					return "BCFKSFILE";
				}

				case 22: {
					return "BCFKSBLOB";
				}

				case 99: {
					return "AUTO";
				}

				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCaCertificateFormat(int value) {
		try {
			this.config.getCaCertificate().setFormat(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The names match case-insensitively. For example, "pemkey_file" stores 6.
	 */
	public void setCaCertificateFormatName(String value) {
		try {

			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("USER")) {
				this.setCaCertificateFormat(0);
				return;
			}

			if (value.equalsIgnoreCase("MACHINE")) {
				this.setCaCertificateFormat(1);
				return;
			}

			if (value.equalsIgnoreCase("PFXFILE")) {
				this.setCaCertificateFormat(2);
				return;
			}

			if (value.equalsIgnoreCase("PFXBLOB")) {
				this.setCaCertificateFormat(3);
				return;
			}

			if (value.equalsIgnoreCase("JKSFILE")) {
				this.setCaCertificateFormat(4);
				return;
			}

			if (value.equalsIgnoreCase("JKSBLOB")) {
				this.setCaCertificateFormat(5);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setCaCertificateFormat(6);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setCaCertificateFormat(7);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setCaCertificateFormat(8);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setCaCertificateFormat(9);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setCaCertificateFormat(10);
				return;
			}

			if (value.equalsIgnoreCase("P7BFILE")) {
				this.setCaCertificateFormat(11);
				return;
			}

			if (value.equalsIgnoreCase("P7BBLOB")) {
				this.setCaCertificateFormat(12);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setCaCertificateFormat(13);
				return;
			}

			if (value.equalsIgnoreCase("PPKFILE")) {
				this.setCaCertificateFormat(14);
				return;
			}

			if (value.equalsIgnoreCase("PPKBLOB")) {
				this.setCaCertificateFormat(15);
				return;
			}

			if (value.equalsIgnoreCase("XMLFILE")) {
				this.setCaCertificateFormat(16);
				return;
			}

			if (value.equalsIgnoreCase("XMLBLOB")) {
				this.setCaCertificateFormat(17);
				return;
			}

			if (value.equalsIgnoreCase("JWKFILE")) {
				this.setCaCertificateFormat(18);
				return;
			}

			if (value.equalsIgnoreCase("JWKBLOB")) {
				this.setCaCertificateFormat(19);
				return;
			}

			if (value.equalsIgnoreCase("SECURITY_KEY")) {
				this.setCaCertificateFormat(20);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSFILE")) {
				this.setCaCertificateFormat(21);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSBLOB")) {
				this.setCaCertificateFormat(22);
				return;
			}

			if (value.equalsIgnoreCase("AUTO")) {
				this.setCaCertificateFormat(99);
				return;
			}

			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateHost() {
		return this.config.getCaCertificate().getHost();
	}

	public void setCaCertificateHost(String value) {
		try {
			this.config.getCaCertificate().setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateUsage() {
		return this.config.getCaCertificate().getUsage();
	}

	public String getCaCertificateOwner() {
		return this.config.getCaCertificate().getOwner();
	}

	public String getCaCertificateVendor() {
		return this.config.getCaCertificate().getVendor();
	}

	public String getCaCertificateVersion() {
		return this.config.getCaCertificate().getVersion();
	}

	public String getCaCertificateNote() {
		return this.config.getCaCertificate().getNote();
	}

	public void setCaCertificateNote(String value) {
		try {
			this.config.getCaCertificate().setNote(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCaCertificateExpiry() {
		return this.config.getCaCertificate().getExpiry();
	}

	public void setCaCertificateExpiry(int value) {
		try {
			this.config.getCaCertificate().setExpiry(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCaCertificateRemark() {
		return this.config.getCaCertificate().getRemark();
	}

	/**
	 * The same accessor set again, applied to config.getKeyStore().
	 */
	public String getKeyStoreAlias() {
		return this.config.getKeyStore().getAlias();
	}

	public byte [] getKeyStoreData() {
		return this.config.getKeyStore().getData();
	}

	/**
	 * The clone rule matches the other data setters: null stays null, and any array is copied
	 * first.
	 */
	public void setKeyStoreData(byte [] value) {
		try {
			this.config.getKeyStore().setData((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyStoreDataRange(byte [] value, int offset, int length) {
		try {
			this.config.getKeyStore().setData(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Uses the default-charset conversion, with no null guard before getBytes.
	 */
	public void setKeyStoreDataText(String data) {
		try {
			this.config.getKeyStore().setData(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStorePassword() {
		return this.config.getKeyStore().getPassword();
	}

	public String getKeyStorePath() {
		return this.config.getKeyStore().getPath();
	}

	public void setKeyStorePassword(String value) {
		try {
			this.config.getKeyStore().setPassword(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreEncoding() {
		return this.config.getKeyStore().getEncoding();
	}

	public String getKeyStorePassphrase() {
		return this.config.getKeyStore().getPassphrase();
	}

	public String getKeyStoreFingerprint() {
		return this.config.getKeyStore().getFingerprint();
	}

	public void setKeyStorePath(String value) {
		try {
			this.config.getKeyStore().setPath(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreComment() {
		return this.config.getKeyStore().getComment();
	}

	public boolean isKeyStoreLoaded() {
		return this.config.getKeyStore().isLoaded();
	}

	public String getKeyStoreSubject() {
		return this.config.getKeyStore().getSubject();
	}

	public String getKeyStoreIssuer() {
		return this.config.getKeyStore().getIssuer();
	}

	public String getKeyStoreSerial() {
		return this.config.getKeyStore().getSerial();
	}

	public void setKeyStoreIssuer(String value) {
		try {
			this.config.getKeyStore().setIssuer(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyStoreFlags() {
		return this.config.getKeyStore().getFlags();
	}

	public String getKeyStoreProvider() {
		return this.config.getKeyStore().getProvider();
	}

	public String getKeyStoreAlgorithm() {
		return this.config.getKeyStore().getAlgorithm();
	}

	public byte [] getKeyStoreSignature() {
		return this.config.getKeyStore().getSignature();
	}

	public void setKeyStoreSignature(byte [] value) {
		try {
			this.config.getKeyStore().setSignature((value != null) ? value.clone() : null);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyStoreSignatureRange(byte [] value, int offset, int length) {
		try {
			this.config.getKeyStore().setSignature(TextCodec.copySlice(value, offset, length));
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyStoreSignatureText(String data) {
		try {
			this.config.getKeyStore().setSignature(data.getBytes());
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreLabel() {
		return this.config.getKeyStore().getLabel();
	}

	public void setKeyStoreLabel(String value) {
		try {
			this.config.getKeyStore().setLabel(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyStoreFormat() {
		return this.config.getKeyStore().getFormat();
	}

	/**
	 * The key store uses the identical format table: 0 to 22 and 99 are accepted, and any other
	 * code throws.
	 */
	public String getKeyStoreFormatName() {
		try {
			int value = this.getKeyStoreFormat();

			switch (value) {

				case 0: {
					return "USER";
				}

				case 1: {
					return "MACHINE";
				}

				case 2: {
					return "PFXFILE";
				}

				case 3: {
					return "PFXBLOB";
				}

				case 4: {
					return "JKSFILE";
				}

				case 5: {
					return "JKSBLOB";
				}

				case 6: {
					return "PEMKEY_FILE";
				}

				case 7: {
					return "PEMKEY_BLOB";
				}

				case 8: {
					return "PUBLIC_KEY_FILE";
				}

				case 9: {
					return "PUBLIC_KEY_BLOB";
				}

				case 10: {
					return "SSHPUBLIC_KEY_BLOB";
				}

				case 11: {
					return "P7BFILE";
				}

				case 12: {
					return "P7BBLOB";
				}

				case 13: {
					return "SSHPUBLIC_KEY_FILE";
				}

				case 14: {
					return "PPKFILE";
				}

				case 15: {
					return "PPKBLOB";
				}

				case 16: {
					return "XMLFILE";
				}

				case 17: {
					return "XMLBLOB";
				}

				case 18: {
					return "JWKFILE";
				}

				case 19: {
					return "JWKBLOB";
				}

				case 20: {
					return "SECURITY_KEY";
				}

				case 21: {
					return "BCFKSFILE";
				}

				case 22: {
					return "BCFKSBLOB";
				}

				case 99: {
					return "AUTO";
				}

				default: {
					throw new SqlException("The Enum value '" + value + "' is invalid.");
				}

			}

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyStoreFormat(int value) {
		try {
			this.config.getKeyStore().setFormat(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The reverse mapping for the key store. For example, "JwkBlob" stores 19.
	 */
	public void setKeyStoreFormatName(String value) {
		try {

			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("USER")) {
				this.setKeyStoreFormat(0);
				return;
			}

			if (value.equalsIgnoreCase("MACHINE")) {
				this.setKeyStoreFormat(1);
				return;
			}

			if (value.equalsIgnoreCase("PFXFILE")) {
				this.setKeyStoreFormat(2);
				return;
			}

			if (value.equalsIgnoreCase("PFXBLOB")) {
				this.setKeyStoreFormat(3);
				return;
			}

			if (value.equalsIgnoreCase("JKSFILE")) {
				this.setKeyStoreFormat(4);
				return;
			}

			if (value.equalsIgnoreCase("JKSBLOB")) {
				this.setKeyStoreFormat(5);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setKeyStoreFormat(6);
				return;
			}

			if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setKeyStoreFormat(7);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setKeyStoreFormat(8);
				return;
			}

			if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setKeyStoreFormat(9);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setKeyStoreFormat(10);
				return;
			}

			if (value.equalsIgnoreCase("P7BFILE")) {
				this.setKeyStoreFormat(11);
				return;
			}

			if (value.equalsIgnoreCase("P7BBLOB")) {
				this.setKeyStoreFormat(12);
				return;
			}

			if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setKeyStoreFormat(13);
				return;
			}

			if (value.equalsIgnoreCase("PPKFILE")) {
				this.setKeyStoreFormat(14);
				return;
			}

			if (value.equalsIgnoreCase("PPKBLOB")) {
				this.setKeyStoreFormat(15);
				return;
			}

			if (value.equalsIgnoreCase("XMLFILE")) {
				this.setKeyStoreFormat(16);
				return;
			}

			if (value.equalsIgnoreCase("XMLBLOB")) {
				this.setKeyStoreFormat(17);
				return;
			}

			if (value.equalsIgnoreCase("JWKFILE")) {
				this.setKeyStoreFormat(18);
				return;
			}

			if (value.equalsIgnoreCase("JWKBLOB")) {
				this.setKeyStoreFormat(19);
				return;
			}

			if (value.equalsIgnoreCase("SECURITY_KEY")) {
				this.setKeyStoreFormat(20);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSFILE")) {
				this.setKeyStoreFormat(21);
				return;
			}

			if (value.equalsIgnoreCase("BCFKSBLOB")) {
				this.setKeyStoreFormat(22);
				return;
			}

			if (value.equalsIgnoreCase("AUTO")) {
				this.setKeyStoreFormat(99);
				return;
			}

			throw new SqlException("The Enum string value '" + value + "' is invalid.");

		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreHost() {
		return this.config.getKeyStore().getHost();
	}

	public void setKeyStoreHost(String value) {
		try {
			this.config.getKeyStore().setHost(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreUsage() {
		return this.config.getKeyStore().getUsage();
	}

	public String getKeyStoreOwner() {
		return this.config.getKeyStore().getOwner();
	}

	public String getKeyStoreVendor() {
		return this.config.getKeyStore().getVendor();
	}

	public String getKeyStoreVersion() {
		return this.config.getKeyStore().getVersion();
	}

	public String getKeyStoreNote() {
		return this.config.getKeyStore().getNote();
	}

	public void setKeyStoreNote(String value) {
		try {
			this.config.getKeyStore().setNote(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyStoreExpiry() {
		return this.config.getKeyStore().getExpiry();
	}

	public void setKeyStoreExpiry(int value) {
		try {
			this.config.getKeyStore().setExpiry(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStoreRemark() {
		return this.config.getKeyStore().getRemark();
	}

	/**
	 * Passed through unchanged. This wrapper applies no unit conversion and no range check.
	 */
	public long getTimeoutMillis() {
		return this.config.getTimeoutMillis();
	}

	public void setTimeoutMillis(long value) {
		try {
			this.config.setTimeoutMillis(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Starts at 60 from the constructor's defaults, unless a default before it failed or config
	 * was changed afterwards.
	 */
	public int getRetryCount() {
		return this.config.getRetryCount();
	}

	public void setRetryCount(int value) {
		try {
			this.config.setRetryCount(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isCompressionEnabled() {
		return this.config.isCompressionEnabled();
	}

	public void setCompressionEnabled(boolean value) {
		try {
			this.config.setCompressionEnabled(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * From here on the operations are thin pass-throughs: arguments reach config unchanged, and
	 * only SqlException is converted.
	 */
	public void setOptionNamed(String name, String value) {
		try {
			this.config.setOptionNamed(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setNumericOption(String name, int value) {
		try {
			this.config.setNumericOption(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTextOption(String name, String value) {
		try {
			this.config.setTextOption(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTextOption2(String name, String value) {
		try {
			this.config.setTextOption2(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setServerName(String code) {
		try {
			this.config.setServerName(code);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setRange(String name, long startSize, long endSize) {
		try {
			this.config.setRange(name, startSize, endSize);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns config's result as is. On failure the caller gets WrappedDriverException, never a
	 * placeholder value made up by this wrapper.
	 */
	public String getVariable(String varName) {
		try {
			return this.config.getVariable(varName);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * All three strings go to config in the same order. No null or empty check is made here.
	 */
	public String resolveTemplate(String format, String fileName, String baseDir) {
		try {
			return this.config.resolveTemplate(format, fileName, baseDir);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setNumericOption2(String name, int numbers, long endSize) {
		try {
			this.config.setNumericOption2(name, numbers, endSize);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void reloadConfig() {
		try {
			this.config.reloadConfig();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Like getVariable, returns config's answer directly and wraps any failure.
	 */
	public String getPattern(String key) {
		try {
			return this.config.getPattern(key);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setIntOption(String name, int value) {
		try {
			this.config.setIntOption(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Delegates the whole reset to config. This wrapper keeps no state of its own beyond the
	 * listener, so nothing else needs clearing here.
	 */
	public void clearAll() {
		try {
			this.config.clearAll();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setFingerprint(String value) {
		try {
			this.config.setFingerprint(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setHostKey(String key) {
		try {
			this.config.setHostKey(key);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The getter is wrapped in a try block because config.getMode can raise SqlException, unlike
	 * the plain getters above.
	 */
	public int getMode() {
		try {
			return this.config.getMode();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Whether the constructor's defaults are reapplied is up to config. This method does not
	 * repeat the constructor's setter calls.
	 */
	public void resetDefaults() {
		try {
			this.config.resetDefaults();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String resolveTemplate2(String format, String path, String environ, String param) {
		try {
			return this.config.resolveTemplate2(format, path, environ, param);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTextOption3(String name, String value) {
		try {
			this.config.setTextOption3(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void finishSetup() {
		try {
			this.config.finishSetup();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setServerPort(String code, int counter, String proto, int dim) {
		try {
			this.config.setServerPort(code, counter, proto, dim);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void saveConfig() {
		try {
			this.config.saveConfig();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setIntOption2(String name, int value) {
		try {
			this.config.setIntOption2(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void flushConfig() {
		try {
			this.config.flushConfig();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setSecret(String value) {
		try {
			this.config.setSecret(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getNamedValue(String name, String key) {
		try {
			return this.config.getNamedValue(name, key);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setNamedValue(String name, String value) {
		try {
			this.config.setNamedValue(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setLongOption(String name, long value) {
		try {
			this.config.setLongOption(name, value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void closeSession() {
		try {
			this.config.closeSession();
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTripleOption(String name, String value, String alias) {
		try {
			this.config.setTripleOption(name, value, alias);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setProtocolVersion(int value) {
		try {
			this.config.setProtocolVersion(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This method itself neither opens, flushes nor closes the stream. The caller keeps ownership
	 * of it.
	 */
	public void writeConfig(OutputStream stream) {
		try {
			this.config.writeConfig(stream);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * As with writeConfig, the stream is passed on as is, and this method does not close it.
	 */
	public void readConfig(InputStream stream) {
		try {
			this.config.readConfig(stream);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setUuid(String uuid) {
		try {
			this.config.setUuid(uuid);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setVersionString(String value) {
		try {
			this.config.setVersionString(value);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setSignatureText(String text) {
		try {
			this.config.setSignatureText(text);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setRangeWithFlag(String name, long startSize, int flag, long endSize) {
		try {
			this.config.setRangeWithFlag(name, startSize, flag, endSize);
			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The null check lets this run even if config was never assigned. The field is not cleared
	 * afterwards, so later calls still reach the same object.
	 */
	public void disposeConfig() {
		try {
			if (this.config != null) {
				this.config.dispose();
			}

			return;
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Callbacks from config start here. Each passes its arguments unchanged and in the same order
	 * to a listener method, often under another name (here onSessionEvent). With no listener set,
	 * the event is dropped without error.
	 */
	@Override
	public void addColumn(String name, String endpoint, int process, String message, long startSize, String guid,
			String callback, String sessionId, String elapsed, boolean secured, boolean supported, int code) {

		if (this.listener != null) {
			this.listener.onSessionEvent(name, endpoint, process, message, startSize, guid, callback, sessionId, elapsed, secured, supported, code);
		}

	}

	/**
	 * Forwarded as onProgress with the raw current and total values. No ratio is computed, so a
	 * total of zero reaches the listener unchanged.
	 */
	@Override
	public void addRange(String name, int current, int total) {

		if (this.listener != null) {
			this.listener.onProgress(name, current, total);
		}

	}

	/**
	 * Forwarded as onAuthResult. The username and password strings pass through exactly as
	 * received.
	 */
	@Override
	public void addIndex(String username, String password, String server, boolean isCallback, int level) {

		if (this.listener != null) {
			this.listener.onAuthResult(username, password, server, isCallback, level);
		}

	}

	/**
	 * Keeps the same method name on the listener, as do sendMessage, handlePair, sendEntry,
	 * sendRange, sendSize and sendData.
	 */
	@Override
	public void sendLevel(int code) {

		if (this.listener != null) {
			this.listener.sendLevel(code);
		}

	}

	@Override
	public void sendMessage(int sign, String count) {

		if (this.listener != null) {
			this.listener.sendMessage(sign, count);
		}

	}

	/**
	 * Forwarded as onSelection. The boolean array is passed by reference, so any element the
	 * listener sets is visible to the code in config that called this method.
	 */
	@Override
	public void recordFlags(int keyType, int size, boolean [] sender) {

		if (this.listener != null) {
			this.listener.onSelection(keyType, size, sender);
		}

	}

	@Override
	public void handlePair(String args, String algorithm) {

		if (this.listener != null) {
			this.listener.handlePair(args, algorithm);
		}

	}

	@Override
	public void sendEntry(int index, String currentPath, String fingerprint) {

		if (this.listener != null) {
			this.listener.sendEntry(index, currentPath, fingerprint);
		}

	}

	/**
	 * Forwarded as onFileEntry with its five strings in the same order.
	 */
	@Override
	public void addConstraint(String userInput, String logFile, String host, String content, String type) {

		if (this.listener != null) {
			this.listener.onFileEntry(userInput, logFile, host, content, type);
		}

	}

	/**
	 * Forwarded as onWarning with the single string unchanged.
	 */
	@Override
	public void writeHeader(String value) {

		if (this.listener != null) {
			this.listener.onWarning(value);
		}

	}

	@Override
	public void sendRange(int sign, long error, long isError, int value) {

		if (this.listener != null) {
			this.listener.sendRange(sign, error, isError, value);
		}

	}

	/**
	 * Forwarded as onKeyReceived. Neither the passphrase bytes nor the flag array is cloned on
	 * this outbound path, unlike the inbound setters, so the listener sees and can change the
	 * caller's arrays.
	 */
	@Override
	public void writeEntry(byte [] passphrase, String path, String signature, String key, boolean [] flag) {

		if (this.listener != null) {
			this.listener.onKeyReceived(passphrase, path, signature, key, flag);
		}

	}

	/**
	 * Forwarded as onError. The message string is passed as is.
	 */
	@Override
	public void finishTable(String message) {

		if (this.listener != null) {
			this.listener.onError(message);
		}

	}

	@Override
	public void sendSize(int position) {

		if (this.listener != null) {
			this.listener.sendSize(position);
		}

	}

	/**
	 * The cipher array goes to the listener by reference, along with the format, element type and
	 * offset values unchanged.
	 */
	@Override
	public void sendData(int format, long elementType, int offset, byte [] cipher) {

		if (this.listener != null) {
			this.listener.sendData(format, elementType, offset, cipher);
		}

	}

}
