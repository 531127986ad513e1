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

}
