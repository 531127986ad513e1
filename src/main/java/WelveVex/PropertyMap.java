package WelveVex;

import java.util.Hashtable;

/**
 * The connector's option values, keyed by ConnectorProperty. A value is stored as it is put
 * (Boolean, String, String[] or an object) and read back in the form the caller asks for: a
 * string list may be put as one comma separated string or as an array.
 */
public class PropertyMap {

	private final Hashtable<ConnectorProperty, Object> values = new Hashtable<>();

	public void put(ConnectorProperty key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Object getOption(ConnectorProperty key) {
		return values.get(key);
	}

	/**
	 * The value, or defaultValue when the option is not set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOption(ConnectorProperty key, T defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : (T) value;
	}

	public Object getOptionValue(ConnectorProperty key) {
		return getOption(key);
	}

	public boolean isOptionSet(ConnectorProperty key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(ConnectorProperty key, boolean defaultValue) {
		Object value = values.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return StringUtils2.toBoolean(value, defaultValue);
	}

	public boolean getBooleanOption(ConnectorProperty key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public boolean getFlag(ConnectorProperty key) {
		return getBoolean(key, false);
	}

	public String getString(ConnectorProperty key, String defaultValue) {
		Object value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String[]) {
			return String.join(",", (String[]) value);
		}
		return value.toString();
	}

	public String getStringOption(ConnectorProperty key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public String getProperty(ConnectorProperty key) {
		return getString(key, null);
	}

	public String getProperty(ConnectorProperty key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public Object getValue(ConnectorProperty key) {
		return getOption(key);
	}

	public int getInt(ConnectorProperty key, int defaultValue) {
		Object value = values.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public String[] getStringArray(ConnectorProperty key, String[] defaultValue) {
		Object value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		return StringUtils2.split(value.toString(), true, ',');
	}

	public String[] getStringArray(ConnectorProperty key) {
		return getStringArray(key, null);
	}

	public String[] getStrings(ConnectorProperty key) {
		return getStringArray(key, null);
	}

	public String[] getValues(ConnectorProperty key) {
		return getStringArray(key, null);
	}
}
