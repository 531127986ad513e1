/*
 * Holds an expression enclosed by start and end keyword bundles, plus a flag for a leading 'not'.
 * The node yields the null value itself, so callers read its parts through the getters. The end
 * bundle may be null.
 */
package WelveVex;

public final class ConditionalNode extends AbstractTaggedValue {
	private final boolean negated;
	private final ParamBundle start;
	private final ParamBundle end;
	private final AbstractTaggedValue expression;

	public ConditionalNode(boolean negated, AbstractTaggedValue expression, ParamBundle start, ParamBundle end) {
		this.negated = negated;
		this.expression = expression;
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean isConstructed() {
		return false;
	}

	@Override
	public Value getTagValue() {
		return Value.nullValue();
	}

	@Override
	public Object clone() {
		// Expression and start are cloned unconditionally and must be non-null; end is cloned only
		// when present.
		return new ConditionalNode(negated, (AbstractTaggedValue) expression.clone(), (ParamBundle) start.clone(),
				end != null ? (ParamBundle) end.clone() : null);
	}

	/**
	 * All fields are final and set in the constructor, so there is nothing to copy.
	 */
	@Override
	protected void copyFrom(AbstractTaggedValue other) {
	}

	/** returns whether the 'not' keyword exists */
	public boolean isNegated() {
		return negated;
	}

	/** returns the ending keyword */
	public ParamBundle getEnd() {
		return end;
	}

	/** returns the beginning keyword */
	public ParamBundle getStart() {
		return start;
	}

	/** returns the expression enclosed within the keywords */
	public AbstractTaggedValue getExpression() {
		return expression;
	}
}
