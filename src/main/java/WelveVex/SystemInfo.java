package WelveVex;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The identity of this machine for licensing: its node id, made from its host name.
 */
public class SystemInfo {

	/**
	 * The host name used when the machine's own can't be had.
	 */
	public static final String UNKNOWN_HOST = "00000000";

	/**
	 * The node id of a name (a host name or a cloud instance id): eight hex digits of the CRC-32
	 * of the name in upper case.
	 */
	public static String nodeIdFrom(String name) {
		CRC32 crc = new CRC32();
		crc.update((name == null ? "" : name.toUpperCase()).getBytes(StandardCharsets.UTF_8));
		return String.format("%08X", crc.getValue());
	}

	/**
	 * The node id of this machine.
	 */
	public static String getNodeId() {
		String hostname = UNKNOWN_HOST;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// the default name stands
		}
		return nodeIdFrom(hostname);
	}
}
