package WelveVex;

/**
 * Hands the inputs of an S3 operation to its transport, and writes the transport's messages and
 * data to the log service of the operation's store.
 */
class SettingsMapper {
	/** The inputs that are transport settings of the same name, when they are set. */
	private static final String[] REQUEST_SETTINGS = { "AccessKey", "SecretKey", "SessionToken", "Endpoint", "Region" };

	private SettingsMapper() {
	}

	/**
	 * Sets the credentials, endpoint and region of the store on the transport, then each line of
	 * its "Other" input ("Name=Value") as a setting.
	 */
	public static void applyRequestSettings(RecordStore store, BaseControl transport) throws DatabaseException {
		for (String name : REQUEST_SETTINGS) {
			String value = store.readString(name);
			if (!StringUtils2.isNullOrEmpty(value)) {
				if (name.equals("Region")) {
					value = AwsSignatureV4.toAwsRegion(value);
				}
				transport.config(name + "=" + value);
			}
		}
		String other = store.readString("Other");
		if (!StringUtils2.isNullOrEmpty(other)) {
			for (String line : other.split("[\r\n]+")) {
				if (line.trim().length() > 0) {
					transport.config(line.trim());
				}
			}
		}
	}

	/**
	 * Logs a message of the transport under its title. The direction (0 request, 1 response, -1
	 * none) and the level (1 errors and transfers, 2 log lines, 3 data) lead the entry.
	 */
	public static void logMessage(RecordStore store, int direction, int level, String title, String message) {
		if (store == null) {
			return;
		}
		Object log = store.getService("log.service");
		if (log instanceof EventListener7) {
			((EventListener7) log).onEvent(title, "[" + level + (direction < 0 ? "" : ":" + direction) + "] " + (message == null ? "" : message));
		}
	}

	/** Logs the bytes of a request or response as text. */
	public static void logBytes(RecordStore store, int direction, int level, String title, byte[] data) {
		logMessage(store, direction, level, title, data == null ? "" : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
	}
}
