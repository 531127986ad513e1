/*
 * Rewrites EXTRACT(part, expr) calls into DATEPART expressions. A single unit becomes one
 * DATEPART. A compound part joins several DATEPARTs by repeated top * scale + bottom. The scale is
 * 100 to shift two digits, or 1000000 when the lower unit is MICROSECOND. So HOUR_SECOND at
 * 10:25:07 gives (10*100+25)*100+7 = 102507. The caller checks canRewrite before rewrite. The
 * outermost expression takes the call's alias, or "EXTRACT" if it has none.
 */
package WelveVex;

final class ExtractFunction implements RowFilter {
	private static final String EXTRACT_NAME = "EXTRACT";

	/**
	 * These part constants are shared. Every DATEPART argument list built here refers to these
	 * same instances.
	 */
	private static final ValueExpression SECOND_PART =
			new ValueExpression(new Value(ValueType.STRING, "SECOND"));

	private static final ValueExpression MINUTE_PART =
			new ValueExpression(new Value(ValueType.STRING, "MINUTE"));

	private static final ValueExpression HOUR_PART =
			new ValueExpression(new Value(ValueType.STRING, "HOUR"));

	private static final ValueExpression DAY_PART =
			new ValueExpression(new Value(ValueType.STRING, "DAY"));

	private static final ValueExpression WEEK_PART =
			new ValueExpression(new Value(ValueType.STRING, "WEEK"));

	private static final ValueExpression MONTH_PART =
			new ValueExpression(new Value(ValueType.STRING, "MONTH"));

	private static final ValueExpression QUARTER_PART =
			new ValueExpression(new Value(ValueType.STRING, "QUARTER"));

	private static final ValueExpression YEAR_PART =
			new ValueExpression(new Value(ValueType.STRING, "YEAR"));

	private static final ValueExpression MICROSECOND_PART =
			new ValueExpression(new Value(ValueType.STRING, "MICROSECOND"));

	/**
	 * This scale leaves six digits for the microsecond value. MINUTE_MICROSECOND at 25:07.123456
	 * gives (25*100+7)*1000000+123456 = 2507123456.
	 */
	private static final ValueExpression MICROSECOND_SCALE =
			new ValueExpression(new Value(ValueType.NUMBER, "1000000"));

	private static final ValueExpression CENTI_SCALE =
			new ValueExpression(new Value(ValueType.NUMBER, "100"));

	@Override
	public AbstractTaggedValue rewrite(NamedNode rowValue) throws Exception {
		// The cast holds only after canRewrite has accepted the node. Any other node type raises
		// ClassCastException.
		FunctionExpression func = (FunctionExpression) rowValue;
		// The first argument is read as the unit name. The branches below compare it
		// case-sensitively.
		String part = func.getArgs().get(0).getTagValue().getString("");
		AbstractTaggedValue expr = func.getArgs().get(1);

		// Compounds spanning more than two units get explicit branches that nest scaleAndAdd from
		// the largest unit down. Only the final, outermost step takes the alias.
		if (part.equals("MINUTE_MICROSECOND")) {
			FunctionExpression minOutput = datePart("MINUTE", expr);
			FunctionExpression secOutput = datePart("SECOND", expr);
			FunctionExpression msecOutput = datePart("MICROSECOND", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(scaleAndAdd(minOutput, secOutput, CENTI_SCALE), msecOutput, MICROSECOND_SCALE, func.getAlias());

			return scaleAddAndWrap(scaleAndAdd(minOutput, secOutput, CENTI_SCALE), msecOutput, MICROSECOND_SCALE, EXTRACT_NAME);
		} else if (part.equals("HOUR_MICROSECOND")) {
			FunctionExpression hourOutput = datePart("HOUR", expr);
			FunctionExpression minOutput = datePart("MINUTE", expr);
			FunctionExpression secOutput = datePart("SECOND", expr);
			FunctionExpression msecOutput = datePart("MICROSECOND", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(
						scaleAndAdd(scaleAndAdd(hourOutput, minOutput, CENTI_SCALE), secOutput, CENTI_SCALE), msecOutput,
						MICROSECOND_SCALE, func.getAlias());

			return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(hourOutput, minOutput, CENTI_SCALE), secOutput, CENTI_SCALE),
					msecOutput, MICROSECOND_SCALE, EXTRACT_NAME);
		} else if (part.equals("HOUR_SECOND")) {
			FunctionExpression hourOutput = datePart("HOUR", expr);
			FunctionExpression minOutput = datePart("MINUTE", expr);
			FunctionExpression secOutput = datePart("SECOND", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(scaleAndAdd(hourOutput, minOutput, CENTI_SCALE), secOutput, CENTI_SCALE,
						func.getAlias());

			return scaleAddAndWrap(scaleAndAdd(hourOutput, minOutput, CENTI_SCALE), secOutput, CENTI_SCALE, EXTRACT_NAME);
		} else if (part.equals("DAY_MICROSECOND")) {
			FunctionExpression dayOutput = datePart("DAY", expr);
			FunctionExpression hourOutput = datePart("HOUR", expr);
			FunctionExpression minOutput = datePart("MINUTE", expr);
			FunctionExpression secOutput = datePart("SECOND", expr);
			FunctionExpression msecOutput = datePart("MICROSECOND", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(scaleAndAdd(
										scaleAndAdd(
												scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE),
												minOutput, CENTI_SCALE),
										secOutput, CENTI_SCALE),
						msecOutput, MICROSECOND_SCALE, func.getAlias());

			return scaleAddAndWrap(
					scaleAndAdd(scaleAndAdd(scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE), minOutput, CENTI_SCALE),
							secOutput, CENTI_SCALE),
					msecOutput, MICROSECOND_SCALE, EXTRACT_NAME);
		} else if (part.equals("DAY_SECOND")) {
			FunctionExpression dayOutput = datePart("DAY", expr);
			FunctionExpression hourOutput = datePart("HOUR", expr);
			FunctionExpression minOutput = datePart("MINUTE", expr);
			FunctionExpression secOutput = datePart("SECOND", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(
						scaleAndAdd(scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE), minOutput, CENTI_SCALE), secOutput,
						CENTI_SCALE, func.getAlias());

			return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE), minOutput, CENTI_SCALE),
					secOutput, CENTI_SCALE, EXTRACT_NAME);
		} else if (part.equals("DAY_MINUTE")) {
			FunctionExpression dayOutput = datePart("DAY", expr);
			FunctionExpression hourOutput = datePart("HOUR", expr);
			FunctionExpression minOutput = datePart("MINUTE", expr);

			if (func.hasAlias())
				return scaleAddAndWrap(scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE), minOutput, CENTI_SCALE,
						func.getAlias());

			return scaleAddAndWrap(scaleAndAdd(dayOutput, hourOutput, CENTI_SCALE), minOutput, CENTI_SCALE, EXTRACT_NAME);
		} else {
			// A plain unit gives a single DATEPART carrying the alias itself. An unknown unit name
			// throws in buildDatePart.
			if (part.indexOf("_") == -1) {
				if (func.hasAlias())
					return buildDatePart(func.getAlias(), part, expr);
				return buildDatePart(EXTRACT_NAME, part, expr);
			}

			// Other compounds must have exactly two units, such as HOUR_MINUTE, where 10:25 gives
			// 10*100+25 = 1025. Any other count of pieces throws the invalid-part error.
			String[] parts = StringUtils2.split(part, "_");
			if (parts.length != 2)
				throw Messages2.formatError(null,
						"The '{0}' value for parameter {1} in function '{2}' is invalid.",
						new Object[]{part, "part", EXTRACT_NAME});

			FunctionExpression left = datePart(parts[0], expr);
			FunctionExpression right = datePart(parts[1], expr);

			// The scale depends on the lower unit alone. For example, SECOND_MICROSECOND uses
			// 1000000.
			ValueExpression scale = "MICROSECOND".equals(parts[1]) ? MICROSECOND_SCALE : CENTI_SCALE;

			if (func.hasAlias())
				return scaleAddAndWrap(left, right, scale, func.getAlias());
			return scaleAddAndWrap(left, right, scale, EXTRACT_NAME);
		}
	}

	/**
	 * Builds an unaliased DATEPART, used for the inner terms of a compound.
	 */
	private FunctionExpression datePart(String part, AbstractTaggedValue expr)
			throws Exception {
		return buildDatePart(null, part, expr);
	}

	/**
	 * Maps the unit name to its shared constant, which becomes the first DATEPART argument. A name
	 * outside the nine listed throws the invalid-part error.
	 */
	private FunctionExpression buildDatePart(String alias, String part, AbstractTaggedValue expr)
			throws Exception {
		CloneableArrayList args = new CloneableArrayList();

		if (part.equals("MICROSECOND")) args.add(MICROSECOND_PART);
		else if (part.equals("SECOND")) args.add(SECOND_PART);
		else if (part.equals("MINUTE")) args.add(MINUTE_PART);
		else if (part.equals("HOUR")) args.add(HOUR_PART);
		else if (part.equals("DAY")) args.add(DAY_PART);
		else if (part.equals("WEEK")) args.add(WEEK_PART);
		else if (part.equals("MONTH")) args.add(MONTH_PART);
		else if (part.equals("QUARTER")) args.add(QUARTER_PART);
		else if (part.equals("YEAR")) args.add(YEAR_PART);
		else throw Messages2.formatError(null,
					"The '{0}' value for parameter {1} in function '{2}' is invalid.",
					new Object[]{part, "part", EXTRACT_NAME});

		// The source expression is the second argument, giving DATEPART(part, expr).
		args.add(expr);

		if (alias != null)
			return new FunctionExpression("DATEPART", alias, args);

		return new FunctionExpression("DATEPART", args);
	}

	/**
	 * Inner steps stay unaliased, so only the outermost expression can carry a name.
	 */
	private AbstractTaggedValue scaleAndAdd(AbstractTaggedValue top, AbstractTaggedValue bottom, ValueExpression scale) {
		return scaleAddAndWrap(top, bottom, scale, null);
	}

	/**
	 * Builds top * scale + bottom. When an alias is given, the sum is wrapped in a
	 * ResolvedTypeRef.
	 */
	private AbstractTaggedValue scaleAddAndWrap(AbstractTaggedValue top,
												AbstractTaggedValue bottom,
												ValueExpression scale,
												String alias) {
		BinaryExpression2 multipler = new BinaryExpression2(BinaryOperator.MULTIPLY, top, scale);
		BinaryExpression2 adder = new BinaryExpression2(BinaryOperator.PLUS, multipler, bottom);
		if (alias == null) { return adder; } else {
			return new ResolvedTypeRef(alias, adder);
		}
	}

	@Override
	public boolean canRewrite(NamedNode rowValue) {
		// Accepts only function calls named EXTRACT, in any letter case, with exactly two
		// arguments.
		if (!(rowValue instanceof FunctionExpression))
			return false;
		FunctionExpression func = (FunctionExpression) rowValue;
		return StringUtils2.equalsIgnoreCase(EXTRACT_NAME, func.getName()) &&
				2 == func.getArgs().size();
	}
}
