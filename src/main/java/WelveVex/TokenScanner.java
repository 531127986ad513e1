/*
 * Scans text one character at a time into Segment objects: parse feeds processChar, which
 * dispatches on state (0 segment name, 1 element data, 2 component, 3 sub-component). Delimiters
 * from the DelimiterSet add elements and components to the current Segment. A segment terminator,
 * finish, or the closing '>' or '}' handled by handleAngleEnd and handleBraceEnd passes the
 * Segment to setResult, which stores it for getResult and notifies the listener, and then resets
 * the scanner. setState clears the buffer and the escape flag on every state change, so text never
 * carries across states.
 */
package WelveVex;

public class TokenScanner extends AbstractOptions {
	private int state;
	private StringBuilder buffer;
	private DelimiterSet delimiters;
	/**
	 * Null between segments, which makes finish and segment terminators do nothing but reset.
	 */
	private Segment currentToken;
	private Segment lastToken;
	private boolean escaped;
	private SequenceSegment handler;
	private RequestListener listener;

	public TokenScanner() {
		this.buffer = new StringBuilder();
		this.delimiters = new DelimiterSet();
		clear();
		this.state = 0;
		this.escaped = false;
		this.currentToken = null;
		this.lastToken = null;
		this.handler = null;
		this.listener = null;
	}

	/**
	 * Also drops the handler, so setHandler must be called after setListener.
	 */
	public void setListener(final RequestListener listener) {
		clear();
		this.listener = listener;
		this.currentToken = null;
		this.lastToken = null;
		this.handler = null;
	}

	public void setDelimiters(final DelimiterSet delimiters) {
		this.delimiters.copyFrom(delimiters);
	}

	public void setHandler(final SequenceSegment handler) {
		this.handler = handler;
	}

	public Segment getResult() {
		return this.lastToken;
	}

	/**
	 * Keeps lastToken, the listener and the delimiters.
	 */
	public void reset() {
		setState(0);
		this.currentToken = null;
		this.handler = null;
	}

	public void clear() {
		this.reset();
	}

	public void finish() throws SqlException {
		if (this.currentToken != null) {
			setResult(this.currentToken);
			this.reset();
		}
	}

	public void parse(final TextPosition position, final String text) throws SqlException {
		for (int i = 0; i < text.length(); i++) {
			processChar(position, text.charAt(i));
		}
	}

	public void processChar(final TextPosition position, final char c) throws SqlException {
		// Compared after dispatch to detect the 0 to 1 transition that opens the first element.
		final int previousState = state;
		// The character after the repetition separator is buffered in any state and skips all
		// delimiter handling.
		if (escaped) {
			buffer.append(c);
			escaped = false;
			return;
		}
		// the escape character makes the following character literal
		if (c == delimiters.getRepetitionSeparator()) {
			escaped = true;
			return;
		}
		switch (state) {
			case 0: {
				handleDefaultChar(position, c);
				break;
			}
			case 1: {
				handleDataChar(c);
				break;
			}
			case 2: {
				handleState2Char(c);
				break;
			}
			case 3: {
				handleState3Char(c);
				break;
			}
		}
		// A new element starts when the name ends and at each release character or effective
		// decimal mark; the subelement separator finishes the last element.
		if (currentToken != null) {
			if ((previousState == 0 && state == 1) || c == delimiters
					.getReleaseChar() || c == delimiters
							.getEffectiveDecimalMark()) {
				currentToken
						.addElement(new RepeatingField(position.first, position.second));
			} else if (c == delimiters.getSubelementSeparator()) {
				currentToken.finishLastElement();
			}
		}
		// Pending element data is flushed before the Segment is published. reset runs even with no
		// Segment in progress, so buffered name text is dropped.
		if (isSeparator(c)) {
			if (currentToken != null) {
				if (state == 1 && buffer.length() > 0) {
					flushWord(c);
				}
				setResult(currentToken);
			}
			reset();
		}
	}

	/**
	 * Characters accumulate until '>', and then the whole buffer is parsed and cleared. A null
	 * result with an empty message just continues scanning, while a non-empty message throws code
	 * 1099.
	 */
	public void handleAngleEnd(final TextPosition position, final char c, final XmlSyntax syntax)
			throws SqlException {
		buffer.append(c);
		if (c == '>') {
			final String[] errorMessage = new String[1];
			final Segment angleToken = syntax.parseSegment(buffer.toString(), errorMessage);
			StringUtil3.truncate(buffer, 0);
			if (angleToken != null) {
				currentToken = angleToken;
				setResult(currentToken);
				reset();
			} else if (errorMessage[0] != null && errorMessage[0]
					.length() > 0) {
				throw new SqlException(1099, errorMessage[0]);
			}
		}
	}

	public void handleBraceEnd(final TextPosition position, final char c,
			final JsonSyntax writer) {
		buffer.append(c);
		if (c == '}') {
			final String[] errorMessage = new String[1];
			final Segment braceToken = writer.parseValue(buffer.toString(), errorMessage);
			StringUtil3.truncate(buffer, 0);
			if (braceToken != null) {
				currentToken = braceToken;
				setResult(currentToken);
				reset();
			} else if (errorMessage[0] != null && errorMessage[0]
					.length() > 0) {
				throw new SqlException(1099, errorMessage[0]);
			}
		}
	}

	protected boolean isSeparator(final char c) {
		return delimiters.isSegmentTerminator(c);
	}

	protected boolean isEndChar(final char c) {
		return delimiters.isSeparatorChar(c);
	}

	/**
	 * Whitespace is ignored in state 0 unless it is the decimal mark, and a CR or LF before any
	 * name text is dropped.
	 */
	protected void handleDefaultChar(final TextPosition position, final char c) {
		if (!StringUtil3.isWhitespace(c) || c == delimiters
				.getEffectiveDecimalMark()) {
			if (isEndChar(c)) {
				startToken(position);
			} else {
				if (buffer.length() == 0 && (c == '\r' || c == '\n')) {
					return;
				}
				buffer.append(c);
			}
		}
	}

	protected void startToken(final TextPosition position) {
		// Start column is the position minus the name length minus 1; for example, name "ABC" at
		// column 10 gives 6.
		currentToken = new Segment(position.first, position.second - buffer
				.length() - 1);
		currentToken.setSegmentName(buffer.toString());
		notifyText(currentToken.getSegmentName());
		if (handler != null) {
			currentToken.bindDefinition(handler);
		}
		setState(1);
	}

	protected void handleDataChar(final char c) {
		if (delimiters.isElementSeparator(c) || delimiters
				.isSeparatorChar(c)) {
			flushWord(c);
		} else {
			buffer.append(c);
		}
	}

	/**
	 * The schema is looked up for the last element index. In the composite case, state is set
	 * directly rather than through setState, so the buffer survives and replaying c in
	 * handleState2Char turns the buffered text into the first component.
	 */
	protected void flushWord(final char c) {
		boolean needCompositePath = false;
		final ColumnDescriptor elementSchema = currentToken
				.getSchemaElement(currentToken.getElementCount() - 1);
		if (delimiters.isElementSeparator(c)) {
			needCompositePath = true;
		} else if (elementSchema != null) {
			needCompositePath = elementSchema.isKindTwo();
		}
		final RepeatingField element = currentToken.getLastElement();
		element.setSchema(elementSchema);
		if (needCompositePath) {
			state = 2;
			handleState2Char(c);
		} else {
			element.setCurrentValue(buffer.toString());
			setState(1);
		}
	}

	protected int getBufferLength() {
		return buffer.length();
	}

	protected String getBufferText() {
		return buffer.toString();
	}

	protected int getState() {
		return state;
	}

	protected SequenceSegment getHandler() {
		return handler;
	}

	/**
	 * Reads currentToken without a check, so call this only while a Segment is in progress once a
	 * listener is set.
	 */
	protected void fireEvent(final EdiSyntax event) {
		if (listener != null) {
			listener.handleResult(event, currentToken.getSegmentName());
			if (handler != null) {
				currentToken.bindDefinition(handler);
			}
		}
	}

	/**
	 * Any delimiter closes a component from the buffer. On a component separator, that component
	 * is blanked and the same buffered text is passed to handleState3Char, which adds it as the
	 * first sub-component.
	 */
	private void handleState2Char(final char c) {
		if (delimiters.isAnyDelimiter(c)) {
			final DocumentNode componentSchema = new DocumentNode();
			componentSchema.setValue(buffer.toString());
			currentToken.addComponentToLast(componentSchema);
			if (delimiters.isComponentSeparator(c)) {
				componentSchema.setValue("");
				handleState3Char(c);
			} else if (delimiters.isSeparatorChar(c)) {
				currentToken.formatLastElement(delimiters);
				setState(1);
			} else {
				setState(2);
			}
		} else {
			buffer.append(c);
		}
	}

	private void handleState3Char(final char c) {
		if (delimiters.isAnyDelimiter(c)) {
			final DocumentNode componentSchema = new DocumentNode();
			componentSchema.setValue(buffer.toString());
			currentToken.addSubComponentToLast(componentSchema);
			// Delimiters for which isDelimiter is true close the sub-component level, finishing
			// either the element or the component; other delimiters stay in state 3.
			if (delimiters.isDelimiter(c)) {
				if (delimiters.isSeparatorChar(c)) {
					currentToken.formatLastElement(delimiters);
					setState(1);
				} else {
					currentToken.formatLastComponent(delimiters);
					setState(2);
				}
			} else {
				setState(3);
			}
		} else {
			buffer.append(c);
		}
	}

	private void setState(final int newState) {
		state = newState;
		escaped = false;
		StringUtil3.truncate(buffer, 0);
	}

	/**
	 * Stores the segment for getResult before the listener is called.
	 */
	protected void setResult(final Segment token) {
		lastToken = token;
		if (listener != null) {
			listener.handleComplete(token);
			listener.handleError(token);
		}
	}

	protected void notifyText(final String str) {
		if (listener != null) {
			listener.setPassword(str);
		}
	}
}
