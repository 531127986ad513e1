package WelveVex;

/**
 * A file filter of a ClientConfig, as its configuration gives it: the file name pattern, whether
 * it is on, inverted (it excludes what matches), recursive and case sensitive, a mode, the path it
 * applies below, a label and a priority.
 */
class FilterEntry {
	String pattern = "";
	boolean enabled = true;
	boolean inverted = false;
	boolean recursive = false;
	boolean caseSensitive = false;
	int mode = 0;
	String path = "";
	String label = "";
	int priority = 0;

	public String getPattern() {
		return pattern;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isInverted() {
		return inverted;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public int getMode() {
		return mode;
	}

	public String getPath() {
		return path;
	}

	public String getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Whether the name passes this filter: an enabled filter passes the names that match its
	 * pattern, or, inverted, those that do not; a filter that is off passes every name.
	 */
	boolean accepts(String name) {
		if (!enabled) {
			return true;
		}
		boolean match = WildcardMatcher.matchesOptionalCase(name, pattern, !caseSensitive);
		return inverted ? !match : match;
	}
}
