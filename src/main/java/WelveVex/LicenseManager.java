package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * The driver's license check, and the base of LicenseActivator.
 *
 * A license is a runtime key (RTK) or the license file beside the jar. Both are signed by the
 * vendor, and the data that verifies that signature is not part of this source tree, so this check
 * verifies no license: every connection and service is refused with a message that says why. No
 * key is made here, and the members that LicenseActivator uses to undo its hidden strings and keys
 * leave the bytes as they are.
 */
public class LicenseManager {

	/**
	 * The error codes set in getLicenseMessage, shown as 'A' + code.
	 */
	public static final int CODE_NO_LICENSE = 1;
	public static final int CODE_NOT_VERIFIED = 2;
	public static final int CODE_INVALID_KEY = 3;

	private static final Object lock = new Object();

	/**
	 * The path of the license file, found on first use; clearCachedPath makes it be found again.
	 */
	private static String cachedPath = null;

	/**
	 * The text of the license last read: the RTK or the license file.
	 */
	private static String licenseData = null;

	/**
	 * The state of a verified license; none is verified, so it stays null.
	 */
	private static VersionCheckReporter licenseState = null;

	public static String getHostname() throws Exception {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * The node id of a host, as SystemInfo makes it.
	 */
	public static String getNodeId(String hostname) {
		return SystemInfo.nodeIdFrom(hostname);
	}

	/**
	 * The node id of this machine.
	 */
	public static String getNodeId() {
		return SystemInfo.getNodeId();
	}

	/**
	 * Checks the license of a product: the runtime key when one is given, else the license file.
	 * Throws when no license is found or when the license can't be verified; attrs[0] would hold
	 * the license's attributes.
	 */
	public static void checkLicenseString(int licenseTypeId, Class productClass, String rtk, int[] attrs) throws Exception {
		synchronized (lock) {
			if (attrs != null && attrs.length > 0) {
				attrs[0] = 0;
			}
			String data;
			if (rtk != null && rtk.trim().length() > 0) {
				data = rtk.trim();
			} else {
				String path = getLicensePath();
				File file = path == null ? null : new File(path);
				if (file == null || !file.isFile()) {
					licenseData = null;
					throw new DatabaseException("LicenseException", "Could not find a license for " + productName(productClass)
							+ (path == null ? "" : " at " + path) + " [code: " + (char) ('A' + CODE_NO_LICENSE) + " nodeid: " + getNodeId()
							+ "]. Run the driver's jar with -activate to install one.");
				}
				data = readFile(file);
			}
			licenseData = data;
			if (!verify(data, licenseTypeId, getNodeId())) {
				throw new DatabaseException("LicenseException", "The license of " + productName(productClass)
						+ " could not be verified [code: " + (char) ('A' + CODE_NOT_VERIFIED) + " nodeid: " + getNodeId() + "].");
			}
			if (attrs != null && attrs.length > 0) {
				attrs[0] = 1;
			}
		}
	}

	/**
	 * Checks the installed license and returns its message; on failure code[0] and message[0] tell
	 * why, and the failure is thrown. With refresh the license file is looked up again.
	 */
	public static String getLicenseMessage(int licenseTypeId, String rtk, int[] code, String[] message, boolean refresh, int[] attrs) throws Exception {
		if (refresh) {
			clearCachedPath();
		}
		try {
			checkLicenseString(licenseTypeId, LicenseManager.class, rtk, attrs);
		} catch (Exception e) {
			if (code != null && code.length > 0) {
				code[0] = licenseData == null ? CODE_NO_LICENSE : CODE_NOT_VERIFIED;
			}
			if (message != null && message.length > 0) {
				message[0] = e.getMessage();
			}
			throw e;
		}
		String text = "Licensed to node " + getNodeId() + ".";
		if (message != null && message.length > 0) {
			message[0] = text;
		}
		return text;
	}

	/**
	 * Verifies an OEM or global key given with the connection.
	 */
	public static boolean verifyLicenseKeys(String key) {
		if (key == null || key.trim().length() == 0) {
			return false;
		}
		return verify(key.trim(), 0, getNodeId());
	}

	/**
	 * The text of the license last read, or null.
	 */
	public static String getLicenseData() {
		return licenseData;
	}

	/**
	 * What the license check says of the installed license.
	 */
	public static String getLicenseDescription() {
		try {
			return getLicenseMessage(15, null, new int[1], new String[1], false, new int[1]);
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * The serial number of the verified license; throws when no license is verified.
	 */
	public static String getLicenseValue(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
		checkLicenseString(15, LicenseManager.class, null, new int[1]);
		String serial = null;
		for (String line : licenseData.split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).replace("\"", "").trim().equalsIgnoreCase("sno")) {
				serial = line.substring(eq + 1).replace("\"", "").trim();
			}
		}
		if (trial != null && trial.length > 0) trial[0] = serial == null;
		if (expired != null && expired.length > 0) expired[0] = false;
		return serial;
	}

	public static VersionCheckReporter getLicenseState() {
		return licenseState;
	}

	public static void clearCachedPath() {
		synchronized (lock) {
			cachedPath = null;
		}
	}

	/**
	 * Checks a product key; returns 0 for a valid key, else the error code. Keys can't be verified
	 * here, so none is valid.
	 */
	protected static int checkKey(byte[] productKey, byte[] nodeId, byte[] productName, byte[] target) {
		if (productKey == null || productKey.length == 0 || productKey[0] == 0) {
			return CODE_NO_LICENSE;
		}
		return verify(new String(productKey).trim(), 0, getNodeId()) ? 0 : CODE_INVALID_KEY;
	}

	/**
	 * Would undo a hidden string; no decoder is written for it, so the bytes stay as they are.
	 */
	protected static void decrypt(byte[] data, byte first, byte second) {
	}

	/**
	 * Would undo a hidden key; no decoder is written for it, so the bytes stay as they are.
	 */
	protected static void decode(byte[] data, int offset) {
	}

	/**
	 * The license file beside the jar, as LicenseActivator finds it.
	 */
	private static String getLicensePath() {
		synchronized (lock) {
			if (cachedPath == null) {
				try {
					cachedPath = new LicenseActivator().openLicenseStream();
				} catch (Exception e) {
					cachedPath = null;
				}
			}
			return cachedPath;
		}
	}

	/**
	 * Verifying a license needs the vendor's verification data, which this source tree does not
	 * hold; no license verifies.
	 */
	private static boolean verify(String data, int licenseTypeId, String nodeId) {
		return false;
	}

	private static String productName(Class productClass) {
		return productClass == null ? "the driver" : productClass.getName();
	}

	private static String readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
