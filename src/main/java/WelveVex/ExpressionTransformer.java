package WelveVex;

/**
 *
 * It serves two functions: first, it traverses the expression, calling the transformation methods.
 * Second, it provides default implementation of transformation methods.
 * A Rewriter will extend this class, overriding certain transform methods that need to be changed.
 *
 */
abstract class ExpressionTransformer
{
	/**
	 * Records where the current node sits: select columns, a function argument, or criteria.
	 */
	public static enum ContextKind
	{
		NONE, COLUMNS, FORMULA, CRITERIA
	}

	/**
	 * Set once by the first node seen and kept afterwards, except while inside function arguments.
	 */
	protected ContextKind mode = ContextKind.NONE;


	protected AbstractTaggedValue input;
	private AbstractTaggedValue result;

	protected ExpressionTransformer()
	{
	}

	/**
	 * Returns true only if some node was replaced, since unchanged subtrees keep their identity.
	 */
	protected boolean transformAndCheck(AbstractTaggedValue _input) throws Exception
	{
		this.input = _input;
		result = transformNode(this.input);
		return result != this.input;
	}

	protected AbstractTaggedValue getResult()
	{
		return result;
	}

	/**
	 * Default implementation - dispatch for transformation.
	 *
	 * @param _expression   Expression to transform (duh).
	 * @return Expression transformed expression [transform qualifier dependent]
	 * @throws Exception - implementation dependent, but captured by the caller.
	 */
	protected AbstractTaggedValue transformNode(AbstractTaggedValue _expression) throws Exception
	{
		// Node types not matched below are returned unchanged.
		AbstractTaggedValue result = _expression;
		if ( _expression instanceof NamedNode )
		{
			if (this.mode == ContextKind.NONE)
				this.mode = ContextKind.COLUMNS;

			result = transformColumnNode((NamedNode) _expression);
		}

		else if ( _expression instanceof AbstractExpression )
		{
			if (this.mode == ContextKind.NONE)
				this.mode = ContextKind.CRITERIA;

			result = transformCriteria((AbstractExpression) _expression);
		}

		return result;
	}

	/**
	 * Such as derived column
	 *
	 * @param _expression	Expression to transform (duh).
	 * @return Expression transformed expression [transform qualifier dependent]
	 * @throws Exception - implementation dependent, but captured by the caller.
	 */
	protected NamedNode transformColumnNode(NamedNode _expression) throws Exception
	{
		// Subclasses override the passThrough and transform hooks; the defaults return the node
		// itself.
		NamedNode result = _expression;
		if (_expression instanceof ParameterExpression)
		{
			result = passThroughColumn((ParameterExpression) _expression);
		}
		else if (_expression instanceof FunctionExpression)
		{
			result = transformFunctionArgs((FunctionExpression) _expression);
		}
		else if (_expression instanceof ResolvedTypeRef)
		{
			result = transformRange((ResolvedTypeRef) _expression);
		}
		else if (_expression instanceof LiteralNode)
		{
			result = passThroughLiteral((LiteralNode) _expression);
		}
		else if (_expression instanceof FieldRef)
		{
			result = passThroughFixedValue((FieldRef) _expression);
		}

		return result;
	}

	protected NamedNode passThroughColumn(ParameterExpression _fieldValue) throws Exception
	{
		return _fieldValue;
	}

	/**
	 * @param _columnRef	Expression to transform (duh).
	 * @return Expression transformed expression [transform qualifier dependent]
	 * @throws Exception - implementation dependent, but captured by the caller.
	 */
	protected NamedNode transformFunctionArgs(FunctionExpression _columnRef) throws Exception
	{
		// Arguments are transformed in FORMULA mode, and the previous mode is restored afterwards
		// so siblings are not affected.
		CloneableArrayList newArgs = new CloneableArrayList();
		ContextKind formarContext = mode;
		mode = ContextKind.FORMULA;
		for (AbstractTaggedValue arg : _columnRef.getArgs())
		{
			newArgs.add(transformNode(arg));
		}

		mode = formarContext;
		// A new function node is always built, even when no argument changed, so transformAndCheck
		// reports a change for any function.
		return new FunctionExpression(_columnRef.getName(), _columnRef.getAlias(), newArgs, _columnRef.hasAlias(), null);
	}

	protected NamedNode transformRange(final ResolvedTypeRef _range) throws Exception
	{
		// The child must be a BinaryExpression2 or the cast fails.
		final BinaryExpression2 columnExpression = (BinaryExpression2) _range.getChild();
		BinaryExpression2 result = columnExpression;
		AbstractTaggedValue left = columnExpression.getLeft();
		AbstractTaggedValue tempLeft = transformNode(left);

		AbstractTaggedValue right = columnExpression.getRight();
		AbstractTaggedValue tempRight = transformNode(right);

		// A new node is built only when a side changed; otherwise the original range is returned
		// so identity checks see no change.
		if (tempLeft != left || tempRight != right)
			result = new BinaryExpression2(columnExpression.getOperator(), tempLeft, tempRight);

		if (result != columnExpression)
			return new ResolvedTypeRef(_range.getAlias(), result);
		else
			return _range;
	}


	protected NamedNode passThroughFixedValue(FieldRef _limit) throws Exception
	{
		return _limit;

	}
	protected NamedNode passThroughLiteral(LiteralNode _dataBlock) throws Exception
	{
		return _dataBlock;
	}

	/**
	 * Such as criteria
	 *
	 * @param _expression	Expression to transform (duh).
	 * @return Expression transformed expression [transform qualifier dependent]
	 * @throws Exception - implementation dependent, but captured by the caller.
	 */
	protected AbstractExpression transformCriteria(AbstractExpression _expression) throws Exception
	{
		// Each branch rebuilds its predicate only if a child changed, keeping the original object
		// otherwise.
		if ( _expression instanceof LogicalExpression )
		{
			final LogicalExpression predicate = ((LogicalExpression) _expression);
			AbstractTaggedValue left = predicate.getLeft();
			final AbstractTaggedValue tempLeft = transformNode(left);
			AbstractTaggedValue right = predicate.getRight();
			final AbstractTaggedValue tempRight = transformNode(right);

			if (tempLeft != left || tempRight != right)
				return new LogicalExpression(tempLeft, predicate.getOperator(), tempRight);
		}

		else if ( _expression instanceof ComparisonCondition )
		{
			final ComparisonCondition predicate = ((ComparisonCondition) _expression);
			AbstractTaggedValue left = transformNode(predicate.getLeft());
			AbstractTaggedValue right = transformNode(predicate.getRight());


			if (left != predicate.getLeft() || right != predicate.getRight())
				return new ComparisonCondition(left, predicate.getOperator(), predicate.getQualifier(), right, predicate.getOption());
		}

		else if ( _expression instanceof NotExpression )
		{
			final NotExpression predicate = ((NotExpression) _expression);
			AbstractTaggedValue _child = transformNode(predicate.getWrapped());
			if (_child != predicate.getWrapped())
				return new NotExpression(_child);
		}

		return _expression;
	}

}
