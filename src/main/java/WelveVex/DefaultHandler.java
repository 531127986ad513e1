package WelveVex;

/**
 * Default handler based on {@link BaseHandler}.
 */


public class DefaultHandler extends BaseHandler {
	/**
	 * Constructor of the class without a StorageConfigurable.
	 */
	public DefaultHandler() {
		// Delegates with a null configuration, leaving its handling to the base handler.
		this(null);
	}

	/**
	 * Constructor of the class using user defined StorageConfigurable.
	 *
	 * @param config
	 *            Customized StorageConfigurable
	 *
	 */
	public DefaultHandler(StorageConfigurable config) {
		super(config);
	}

	private String host = "";
	private String scheme = "";

	/**
	 * The host of the URL, as the owner parsed it.
	 */
	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		host = value == null ? "" : value;
	}

	/**
	 * The scheme of the URL (http or https), as the owner parsed it.
	 */
	public String getProtocol() {
		return scheme;
	}

	public void setScheme(String value) {
		scheme = value == null ? "" : value;
	}

	/**
	 * The path of the URL; empty when the URL has none or can't be parsed.
	 */
	public String getPath() {
		try {
			String path = new java.net.URI(getUrl()).getRawPath();
			return path == null ? "" : path;
		} catch (java.net.URISyntaxException ex) {
			return "";
		}
	}
}
