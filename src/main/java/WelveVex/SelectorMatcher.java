/*
 * Tracks the frame being visited for selector matching and counts frames seen (count) and frames
 * whose text matched the stored step name (matched). matches tests a PathStep against the current
 * frame, checking the rule's index against count when the rule has no path and against matched
 * when it does. reset clears both counters and the text.
 */
package WelveVex;

class SelectorMatcher {
	private NamespaceFrame prev;

	private NamespaceFrame current;

	private int count;

	private TextBuffer buffer = new TextBuffer();

	private int matched;

	private int index;

	public SelectorMatcher() {
		reset();
	}

	public void reset() {
		buffer.clear();
		count = 0;
		matched = 0;
		index = -1;
		prev = null;
		current = null;
	}

	public int getIndex() {
		return index;
	}

	public NamespaceFrame getPrevious() {
		return prev;
	}

	public NamespaceFrame getCurrent() {
		return current;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPrevious(NamespaceFrame prev) {
		this.prev = prev;
	}

	/** The name of the step this selector matches next. */
	public String getText() {
		return buffer.getText();
	}

	public void appendText(String text) {
		buffer.assign(text);
	}

	/**
	 * Each call counts one frame; matched grows only when step text is set and the new frame
	 * matches it.
	 */
	public void setCurrent(NamespaceFrame current) {
		this.current = current;
		count++;
		if ((buffer.length() > 0)
				&& (matchesPath(current, buffer.getText())))
			matched++;
	}

	/**
	 * Only the frame last given to setCurrent can match. Index checks use the counts after that
	 * frame was counted, and a filter, if the rule has one, must also accept the frame.
	 */
	public boolean matches(NamespaceFrame frame, PathStep rule) {
		if (current != frame)
			return false;
		if ((!rule.hasPath())
				|| (matchesPath(frame, rule.getPath()))) {
			if (rule.hasIndex())
				if (!rule.hasPath()) {
					if (count != rule.getIndex())
						return false;
				} else if (matched != rule.getIndex())
					return false;
			if ((!rule.hasFilter())
					|| (rule.accepts(frame)))
				return true;
		}
		return false;
	}

	// true if the frame's text equals the path or ends with ":" followed by it
	private boolean matchesPath(NamespaceFrame frame, String path) {
		TextBuffer pathBuf = new TextBuffer();
		pathBuf.assign(path);
		if (pathBuf.equals(frame.getText()))
			return true;
		TextBuffer tempFrame = new TextBuffer();
		tempFrame.append(frame.getText());
		TextBuffer tempPath = new TextBuffer();
		tempPath.append(":");
		tempPath.append(pathBuf.getText());
		// Both the ':' form and a strictly longer frame text are required: frame "ns:item" matches
		// path "item", but frame ":item" does not.
		if (tempPath.length() < tempFrame.length()) {
			if (tempFrame.endsWith(tempPath.getText()))
				return true;
		}
		return false;
	}
}
