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
}
