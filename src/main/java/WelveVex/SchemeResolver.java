package WelveVex;

/**
 * Builds scheme-qualified names ({@code rsb:}, {@code api:}, {@code arc:})
 * for template elements.
 */
public class SchemeResolver {

	private static final String defaultScheme = "rsb";

	private static final String rsbPrefix = "rsb:";

	private static final String apiScheme = "api";
	private static final String apiPrefix = "api:";

	private static final String arcScheme = "arc";
	private static final String arcPrefix = "arc:";

	private String defaultName = null;
	private String rsbName = null;
	private String apiName = null;
	private String arcName = null;
	private String[] extraSchemes = null;

	/**
	 * Names given per scheme; extraSchemes are only used by matchesScheme.
	 */
	public SchemeResolver(String defaultName, String rsbName, String apiName, String arcName,
			String... extraSchemes) {
		this.defaultName = defaultName;
		this.rsbName = rsbName;
		this.apiName = apiName;
		this.arcName = arcName;
		this.extraSchemes = extraSchemes;
	}

	public String buildName(TreeNode context) {
		// When there is no node or the node has an empty prefix, the default "rsb" scheme is used.
		String prefix = defaultScheme;
		if (context != null) {
			if (StringUtils2.isNullOrEmpty(context.getPrefix()) == false) {
				prefix = context.getPrefix();
			}
		}

		String name = null;
		if (defaultScheme.equals(prefix)) {
			name = rsbName;
		} else if (apiScheme.equals(prefix)) {
			name = apiName;
		} else if (arcScheme.equals(prefix)) {
			name = arcName;
		} else {
			// An unknown prefix is combined with defaultName, for example "xyz:include".
			name = prefix + ":" + defaultName;
		}

		// When a configured name is empty, the node's URI is used instead, or defaultName when
		// there is no node.
		if (StringUtils2.isNullOrEmpty(name)) {
			name = prefix + ":" + ((context == null) ? defaultName : context.getUri());
		}

		return name;
	}

	/**
	 * Returns the configured name for the scheme of the given name; any other
	 * scheme is combined with the default name.
	 */
	public String qualify(String name) {
		String scheme = schemeOf(name);
		if (defaultScheme.equals(scheme)) {
			return rsbName;
		}
		if (apiScheme.equals(scheme)) {
			return apiName;
		}
		if (arcScheme.equals(scheme)) {
			return arcName;
		}
		return scheme + ":" + defaultName;
	}

	/** True if the name matches the default name or one of the extra names. */
	public boolean matchesScheme(String scheme) {
		if (scheme == null) {
			return false;
		}
		if (StringUtils2.matchesText(scheme, defaultName)) {
			return true;
		}
		if (extraSchemes != null) {
			for (int i = 0; i < extraSchemes.length; ++i) {
				if (StringUtils2.matchesText(scheme, extraSchemes[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Same as matchesScheme. */
	public boolean matches(String scheme) {
		return matchesScheme(scheme);
	}

	/**
	 * Extract scheme part from a prefixed name ("rsb:foo" -> "rsb").
	 * Returns the default scheme when name is null or not prefixed.
	 */
	public static String schemeOf(String name) {
		if (StringUtils2.isNullOrEmpty(name)) {
			return defaultScheme;
		}

		int colonIndex = name.indexOf(':');

		// A colon at index 0 does not count as a prefix, so ":foo" gives "rsb".
		return (colonIndex > 0) ? name.substring(0, colonIndex) : defaultScheme;
	}

	/** True when the name already carries an rsb:, api: or arc: prefix. */
	public static boolean hasSchemePrefix(String name) {
		return (name != null) && (name.startsWith(rsbPrefix) || name.startsWith(apiPrefix) || name.startsWith(arcPrefix));
	}

	/**
	 * Prefix name with the scheme taken from the given value.
	 */
	public static String prefix(String scheme, String name) {
		// A null or empty name is returned as it is, with no prefix added.
		if (StringUtils2.isNullOrEmpty(name)) {
			return name;
		}

		return schemeOf(scheme) + ":" + name;
	}

	/**
	 * Registers the rsb:, api: and arc: prefixes with the given parser.
	 */
	public static void registerSchemes(XmlParser3 parser) {
		if (parser == null) {
			return;
		}

		parser.addPrefixFilter(rsbPrefix);
		parser.addPrefixFilter(apiPrefix);
		parser.addPrefixFilter(arcPrefix);
	}

}
