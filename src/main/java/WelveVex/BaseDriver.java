package WelveVex;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the driver's java.sql.Driver: which URLs it accepts, its version and its properties.
 * The subclass makes the connection.
 */
public abstract class BaseDriver implements Driver {

	/**
	 * The plain form of the URL prefix; the other form names the product's own prefix.
	 */
	public static final String CDATA_URL_PREFIX = "jdbc:cdata:mysql:";

	/**
	 * Accepts "jdbc:mysql:" and "jdbc:cdata:mysql:" URLs, the two forms Utils.getDriverClassForUrl
	 * maps to this driver.
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return lower.startsWith(DriverConstants.urlPrefix) || lower.startsWith(CDATA_URL_PREFIX);
	}

	/**
	 * Lists the properties that are given, with their values; none of them is required.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		if (info == null) {
			return new DriverPropertyInfo[0];
		}
		DriverPropertyInfo[] result = new DriverPropertyInfo[info.size()];
		int i = 0;
		Enumeration<?> names = info.propertyNames();
		while (names.hasMoreElements() && i < result.length) {
			String name = (String) names.nextElement();
			result[i] = new DriverPropertyInfo(name, info.getProperty(name));
			result[i].required = false;
			i++;
		}
		return result;
	}

	/**
	 * The first part of the version, "22" for 22.0.8462.0.
	 */
	@Override
	public int getMajorVersion() {
		return versionPart(0);
	}

	@Override
	public int getMinorVersion() {
		return versionPart(1);
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger() is not supported.");
	}

	private static int versionPart(int index) {
		String[] parts = DriverConstants.getDriverInfo("Version").split("\\.");
		try {
			return index < parts.length ? Integer.parseInt(parts[index]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
