/*
 * Compiles a path expression into a mode and then answers, node by node during a streaming walk,
 * whether the current node matches. parse resets everything and sets state to 3 for an empty path
 * or "/" (match everything), 0 for an "@" attribute step, 2 for an absolute path split into
 * PathStep segments, and 1 for a single relative step. In absolute mode, updateState must be
 * called as the walk moves between frames so that matchStack is seeded and kept current, and
 * matches advances that stack.
 */
package WelveVex;

import java.util.Vector;

class PathMatcher {
	private int state;
	private TextBuffer pathParser;
	private PathStep singlePath;
	private Vector segmentMatchers;
	/**
	 * Each SelectorMatcher records the frame it is bound to and the index of the segment it will
	 * test next.
	 */
	private Vector matchStack;

	public PathMatcher() {
		pathParser = new TextBuffer();
		singlePath = new PathStep();
		segmentMatchers = new Vector();
		matchStack = new Vector();
		reset();
	}

	public void reset() {
		state = 0;
		pathParser.clear();
		singlePath.clear();
		segmentMatchers.clear();
		matchStack.clear();
	}

	public String getPathText() {
		return pathParser.getText();
	}

	/**
	 * Returns 0 on success. On failure, state keeps the 0 set by reset.
	 */
	public int parse(final String path) {
		reset();
		final TextBuffer tokenParser = new TextBuffer();
		tokenParser.setText(path);
		tokenParser.trim();
		pathParser.setText(path);
		int parseResult = 0;
		if (tokenParser.length() == 0 || tokenParser.textEquals("/")) {
			state = 3;
		} else if (tokenParser.startsWith("@")) {
			parseResult = singlePath.parse(path);
			if (parseResult == 0) {
				state = 0;
			}
		} else if (tokenParser.startsWith("/")) {
			final TextBuffer tokenPart = new TextBuffer();
			final LineReader pathTokenizer = new LineReader();
			// Empty or blank tokens are skipped, so "/a//b" yields the two segments a and b.
			pathTokenizer.tokenize(path, "/");
			while (pathTokenizer.hasMoreTokens()) {
				tokenPart.setText(pathTokenizer.nextToken());
				tokenPart.trim();
				if (tokenPart.length() > 0) {
					final PathStep part = new PathStep();
					parseResult = part.parse(tokenPart.getText());
					// The first failing segment returns its code at once, and the segments parsed
					// before it stay in segmentMatchers.
					if (parseResult != 0) {
						return parseResult;
					}
					segmentMatchers.add(part);
				}
			}
			if (parseResult == 0) {
				state = 2;
			}
		} else {
			parseResult = singlePath.parse(path);
			// A lone relative step that is a wildcard or recursive is rejected with code 1.
			if (singlePath.isWildcard() || singlePath.isRecursive()) {
				parseResult = 1;
			}
			if (parseResult == 0) {
				state = 1;
			}
		}
		return parseResult;
	}

	public boolean matches(final NamespaceFrame aliases) {
		if (state == 3) {
			return true;
		}
		if (state == 0) {
			return singlePath.matchesAttribute(aliases);
		}
		if (state == 1) {
			return singlePath.matchesNode(aliases);
		}
		if (state == 2) {
			// An empty stack means updateState never seeded a selector, so nothing can match.
			if (matchStack.size() == 0) {
				return false;
			}
			final SelectorMatcher currentSelector = (SelectorMatcher) matchStack
					.lastElement();
			if (currentSelector.getText() == null) {
				if (currentSelector.getIndex() >= segmentMatchers.size()) {
					return true;
				}
			} else if (currentSelector.matches(aliases, (PathStep) segmentMatchers
					.get(currentSelector.getIndex()))) {
				// Example with segments a, b and c: a selector at index 2 that matches returns
				// true; one at index 0 that matches pushes a child at index 1 carrying the name of
				// b.
				if (currentSelector.getIndex() == segmentMatchers.size() - 1) {
					return true;
				}
				final SelectorMatcher childSelector = new SelectorMatcher();
				childSelector.setCurrent(aliases);
				childSelector.setIndex(currentSelector.getIndex() + 1);
				if (segmentMatchers.size() > currentSelector.getIndex() + 1) {
					childSelector
							.appendText(((PathStep) segmentMatchers
									.get(currentSelector.getIndex() + 1))
											.getName());
				}
				matchStack.add(childSelector);
			}
			return false;
		}
		return false;
	}

	public void updateState(final NamespaceFrame previousAliases,
			final NamespaceFrame currentAliases) {
		if (state != 2) {
			return;
		}
		// A null previous frame marks the root, and the stack is rebuilt from the first segment,
		// which must exist. A wildcard or recursive first segment is pushed at index 0 so it is
		// tested again; a first segment that matches is pushed at index 1; otherwise nothing is
		// pushed and matches stays false.
		if (previousAliases == null) {
			matchStack.clear();
			final SelectorMatcher initialSelector = new SelectorMatcher();
			initialSelector.setCurrent(currentAliases);
			final PathStep firstSegment = (PathStep) segmentMatchers
					.get(0);
			int startIndex = 0;
			if (firstSegment.isWildcard() || firstSegment.isRecursive()) {
				initialSelector.setIndex(0);
				startIndex = 1;
			} else if (firstSegment.matchesNode(currentAliases)) {
				initialSelector.setIndex(1);
				startIndex = 1;
			}
			if (segmentMatchers.size() > 1) {
				initialSelector
						.appendText(((PathStep) segmentMatchers
								.get(1)).getName());
			}
			if (startIndex != 0) {
				matchStack.add(initialSelector);
			}
		} else {
			// Selectors bound to the replaced frame move to the new frame, and every entry above
			// them is dropped, discarding deeper progress made under the old node.
			for (int i = 0; i < matchStack.size(); ++i) {
				final SelectorMatcher selector = (SelectorMatcher) matchStack
						.get(i);
				if (selector.getCurrent() == previousAliases) {
					selector.setCurrent(currentAliases);
					for (int j = matchStack.size() - 1; j > i; --j) {
						matchStack.removeElementAt(j);
					}
				}
			}
		}
	}
}
