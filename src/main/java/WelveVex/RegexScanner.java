/*
 * Walks the matches of a Matcher over input, keeping the current match bounds and the end of the
 * match before it, so the text between matches can be cut out. reset rewinds to the first match
 * and records whether one exists. The Matcher must be built over this same input, since the kept
 * indices are applied to it.
 */
package WelveVex;

import java.util.regex.Matcher;

public class RegexScanner {
	private Matcher matcher = null;

	private int start = 0;

	private int end = 0;

	private int previousEnd = 0;

	private boolean matched = false;

	private String input = "";

	public RegexScanner(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
		reset();
	}

	public boolean isMatched() {
		return this.matched;
	}

	public boolean find() {
		boolean result = false;
		if (matcher != null) {
			result = matcher.find();
			if (result) {
				previousEnd = end;
				start = matcher.start();
				end = matcher.end();
			}
		}
		return result;
	}

	public boolean isMatchFound() {
		return matched;
	}

	public boolean isGroupEmpty(int group) {
		String value = group(group);
		return value == null || value.length() == 0;
	}

	public String group(int group) {
		return matcher.group(group);
	}

	public void reset() {
		if (matcher != null) {
			matcher.reset();
		}
		start = 0;
		end = 0;
		previousEnd = 0;
		// matched reflects only this first search; later find calls leave it unchanged.
		matched = find();
	}

	public String getPrecedingText() {
		return input.substring(previousEnd, start);
	}

	public void appendReplacement(StringBuffer sb, String replacement) {
		matcher.appendReplacement(sb, replacement);
	}

	public String replaceFirst(String replacement) {
		StringBuffer sb = new StringBuffer();
		// Needs a current match, since Matcher.appendReplacement throws without one.
		appendReplacement(sb, replacement);
		return sb.toString();
	}

	public String getTrailingText() {
		return input.substring(end);
	}

	public void appendAllReplacements(StringBuffer sb, String replacement) {
		// Starts at the first match. If there is none, the input is appended unchanged.
		reset();
		if (matched) {
			do {
				appendReplacement(sb, replacement);
			} while (find());
		}
		sb.append(getTrailingText());
		// Resetting again restores the first match, so the scanner can be used again.
		reset();
	}

	public String replaceAll(String replacement) {
		StringBuffer sb = new StringBuffer();
		appendAllReplacements(sb, replacement);
		return sb.toString();
	}
}
