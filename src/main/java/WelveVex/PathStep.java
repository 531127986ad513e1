package WelveVex;

/**
 * One step of a filter path, matched against namespace frames (whose text is the element's
 * qualified name and whose names are its attributes): "name", "prefix:name", "*", "//name"
 * (recursive), "name[n]" (n-th match, from 1), "name[@attr]" or "name[@attr='value']" (filter),
 * and the attribute step "@attr" or "@attr='value'".
 */
class PathStep {
	private TextBuffer name = new TextBuffer();
	private TextBuffer filterName = new TextBuffer();
	private TextBuffer filterValue = new TextBuffer();
	private boolean hasFilterValue;
	private boolean wildcard;
	private boolean recursive;
	private int index;

	public PathStep() {
		clear();
	}

	public void clear() {
		name.clear();
		filterName.clear();
		filterValue.clear();
		hasFilterValue = false;
		wildcard = false;
		recursive = false;
		index = 0;
	}

	/**
	 * Returns 0 on success and 1 when the step can't be read (empty name, bad predicate).
	 */
	public int parse(String step) {
		clear();
		String text = step == null ? "" : step.trim();
		if (text.startsWith("//")) {
			recursive = true;
			text = text.substring(2);
		}
		if (text.startsWith("@")) {
			// the attribute step keeps its test in the filter
			return parseFilter(text) ? 0 : 1;
		}
		int open = text.indexOf('[');
		if (open >= 0) {
			if (!text.endsWith("]"))
				return 1;
			String predicate = text.substring(open + 1, text.length() - 1).trim();
			text = text.substring(0, open).trim();
			if (predicate.startsWith("@")) {
				if (!parseFilter(predicate))
					return 1;
			} else {
				try {
					index = Integer.parseInt(predicate);
				} catch (NumberFormatException e) {
					return 1;
				}
				if (index < 1)
					return 1;
			}
		}
		if (text.length() == 0)
			return 1;
		wildcard = text.equals("*");
		name.setText(text);
		return 0;
	}

	// "@attr" or "@attr='value'" (or "value" in double quotes)
	private boolean parseFilter(String text) {
		String body = text.substring(1).trim();
		int eq = body.indexOf('=');
		if (eq < 0) {
			filterName.setText(body);
		} else {
			filterName.setText(body.substring(0, eq).trim());
			String value = body.substring(eq + 1).trim();
			if (value.length() < 2 || (value.charAt(0) != '\'' && value.charAt(0) != '"')
					|| value.charAt(value.length() - 1) != value.charAt(0))
				return false;
			filterValue.setText(value.substring(1, value.length() - 1));
			hasFilterValue = true;
		}
		return filterName.length() > 0;
	}

	public String getName() {
		return name.getText();
	}

	public boolean isWildcard() {
		return wildcard;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public boolean hasPath() {
		return name.length() > 0 && !wildcard;
	}

	public String getPath() {
		return name.getText();
	}

	public boolean hasIndex() {
		return index > 0;
	}

	public int getIndex() {
		return index;
	}

	public boolean hasFilter() {
		return filterName.length() > 0;
	}

	/** Whether the frame has the filter's attribute (with the filter's value, when one is given). */
	public boolean accepts(NamespaceFrame frame) {
		TextBuffer value = new TextBuffer();
		if (!frame.resolveName(filterName.getText(), value))
			return false;
		return !hasFilterValue || value.getText().equals(filterValue.getText());
	}

	/** The attribute step: whether the frame's element carries the attribute tested. */
	public boolean matchesAttribute(NamespaceFrame frame) {
		return frame != null && hasFilter() && accepts(frame);
	}

	/** Whether the frame's element has this step's name (any prefix) and passes its filter. */
	public boolean matchesNode(NamespaceFrame frame) {
		if (frame == null)
			return false;
		if (!wildcard) {
			String text = frame.getText();
			String path = name.getText();
			boolean named = text != null && (text.equals(path) || (text.length() > path.length() + 1 && text.endsWith(":" + path)));
			if (!named)
				return false;
		}
		return !hasFilter() || accepts(frame);
	}
}
