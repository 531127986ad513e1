/*
 * Turns a SQL aggregate call into a plan node that folds row values into per-group state and
 * reports a result column. replaceChild sets the single argument, rewriting a '*' argument to the
 * constant 1. visit must then run: it visits that argument and picks an Accumulator subclass by
 * function name, and bindRow, buildPlan, evaluate and buildColumnInfo all reach that accumulator.
 * For each group, bindRow points the accumulator at the state object in slot index of the row,
 * buildPlan folds one input value into it, and evaluate finalizes that slot into the reported
 * value.
 */
package WelveVex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a row-based aggregate function (COUNT, SUM, etc.).
 */
class AggregateFunction3 extends AbstractSqlNode implements Evaluable
{
	/**
	 * Shared by all instances; supplies the numeric suffix of the alias generated for a '*'
	 * argument that has no alias of its own.
	 */
	private static int aliasCounter = 1;
	/**
	 * Last row passed to bindRow and returned by getRow; null until the first bind.
	 */
	private ItemList6 row = null;
	/**
	 * Set once replaceChild sees a '*' argument. After that buildPlan feeds the constant one
	 * instead of resolving the argument, and further replaceChild calls are ignored.
	 */
	private boolean star = false;
	/**
	 * The parsed function call this node was built from; getAlias reads its alias or its string
	 * form.
	 */
	private FunctionExpression source;
	/**
	 * The single child expression, set by replaceChild; visit, getPath and the non-star path of
	 * buildPlan need it to be non-null.
	 */
	private TableSource2 argument;

	// Column Metadata

	private int ordinal;
	/**
	 * Together with ordinal, this only backs the getLevel/setLevel and getPosition/setPosition
	 * accessor pairs.
	 */
	private int ordinalBase;
	/**
	 * Column description built on the first buildColumnInfo call and returned unchanged
	 * afterwards.
	 */
	private ColumnInfo2 metadata;
	// Aggregation

	private Accumulator accumulator;

	/**
	 * The node name comes from the function name, which createAccumulator and isCount later
	 * compare case-insensitively.
	 */
	public AggregateFunction3(FunctionExpression function, TreeNode3 parent)
	{
		super(function.getFunctionName(), parent);
		this.source = function;
		setScopeRef(function);
	}

	@Override
	public void bindRow(ItemList6 row, int index, boolean reset)
	{
		// The accumulator is bound first, so its rowIndex and state point at slot index of this
		// row before any buildPlan or evaluate call for the group.
		accumulator.bindRow(row, index, reset);
		this.row = row;
	}

	/**
	 * Picks the accumulator by comparing the node name against the AggregateFunction name
	 * constants, case-insensitively and in a fixed order. COUNT and COUNT_BIG are tested before
	 * the star check, so only they accept '*', and every other function given '*' throws. MIN uses
	 * MaxAggregate, which keeps the smaller value, and MAX uses MinAggregate, which keeps the
	 * larger. MEDIAN uses DistinctAggregate, and an unknown name gets NoOpAggregate.
	 */
	protected Accumulator createAccumulator(TableSource2 node, EvalContext context) throws Exception
	{
		// Column description of the argument, handed to each value-based accumulator so its
		// getType can derive the result type; the count accumulators do not take it.
		ColumnInfo2 columnInfo = node.slice(-1, 0);
		if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.COUNT_NAME))
			return new CountStarAggregate(context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.COUNT_BIG_NAME))
			return new CountStarBigIntAggregate(context);
		else if (this.star)
			throw new Exception("Aggregate function " + this.getName().toUpperCase()
					+ " cannot contain '*' argument");
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.AVG_NAME))
			return new AverageAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.VAR_NAME))
			return new SampleVarianceAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.VARP_NAME))
			return new VarianceAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.STDEV_NAME))
			return new SampleStdDevAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.STDEVP_NAME))
			return new PopulationStdDevAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.MIN_NAME))
			return new MaxAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.MAX_NAME))
			return new MinAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.SUM_NAME))
			return new SumAggregate(columnInfo, context);
		else if (StringUtils.equalsIgnoreCase(this.getName(), AggregateFunction.MEDIAN_NAME))
			return new DistinctAggregate(columnInfo, context);
		else
			return new NoOpAggregate(columnInfo, context);
	}

	@Override
	public void visit(ResultSource source) throws Exception
	{
		// replaceChild must have supplied the argument before planning reaches this node.
		Assertions.check(argument != null);

		// The argument is visited before the accumulator is built, so its column description is
		// ready for createAccumulator.
		this.argument.visit(source);

		this.accumulator = this.createAccumulator(this.argument, source.getCursorInfo());
	}

	@Override
	protected RowValue buildPlan(ItemList6 row) throws Exception
	{
		// For '*' every row contributes the constant one, which is never null. Otherwise a null
		// argument value is skipped by accumulateValue, which is what makes COUNT(column) count
		// only non-null values.
		RowValue value = this.star ? TypedValue.INTEGER_ONE : this.argument.resolve(row);
		return this.accumulator.accumulateValue(value);
	}

	/**
	 * Evaluates this aggregate function based on the accumulated value.
	 *
	 * @param row The current row being tested.
	 * @return The value contained by this expression.
	 */
	@Override
	public RowValue evaluate(ItemList6 row) throws Exception
	{
		// Reads the state from the row slot recorded by the last bindRow and finalizes it, for
		// example dividing a sum by its count for AVG.
		return this.accumulator.accumulateRow(row);
	}

	@Override
	public void replaceChild(TableSource2 oldChild, TableSource2 newChild)
	{
		// Once a '*' argument has been rewritten, the constant argument is kept and later
		// replacements are dropped.
		if (this.star)
			return;

		if ((newChild != null) && (newChild instanceof QueryNode2))
		{
			QueryNode2 query = (QueryNode2) newChild;
			// A query node named '*' becomes the constant 1 under an alias. Without its own alias,
			// the alias is the function name, an underscore and aliasCounter, e.g. COUNT_1 when
			// the name is COUNT and the counter is 1.
			if (StringUtils.equalsIgnoreCase(query.getName2(), "*"))
			{
				this.star = true;
				String alias = query.getAlias();
				if (StringUtils.isEmpty(alias))
					alias = this.getName() + "_" + aliasCounter;

				newChild = new ValueFunction(new ValueExpression(ValueType.NUMBER, "1"), this, alias);
			}
		}

		this.argument = newChild;
	}

	@Override
	public List<TableSource2> getChildren()
	{
		// Returns null rather than an empty list until replaceChild has set an argument; otherwise
		// a one-element list holding the argument.
		if (argument == null)
			return null;

		ArrayList nodes = new ArrayList();
		nodes.add(argument);

		return nodes;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public boolean isLeaf()
	{
		// A node without an argument is not a leaf; otherwise leafness follows the argument.
		return (this.argument != null) && this.argument.isLeaf();
	}

	@Override
	public boolean isComposite()
	{
		return false;
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		// Delegates to the argument, so it throws NullPointerException before replaceChild has set
		// one.
		return this.argument.getPath();
	}

	@Override
	public boolean isAverage()
	{
		// True only after visit has created an AverageAggregate. The variance, standard deviation
		// and MEDIAN accumulators extend it, so this also holds for them.
		return (this.accumulator != null) && (this.accumulator instanceof AverageAggregate);
	}

	@Override
	public boolean isCount()
	{
		// Compares against the literal "COUNT", not against the AggregateFunction constants used
		// in createAccumulator.
		return StringUtils.equalsIgnoreCase(this.getName(), "COUNT");
	}

	@Override
	public String getAlias()
	{
		String alias = this.source.getAlias();
		// Without an explicit alias, the column is named after the string form of the whole
		// function expression.
		return StringUtils.isEmpty(alias) ? Converters.asString(this.source) : alias;
	}

	@Override
	public int getLevel()
	{
		return this.ordinal;
	}

	@Override
	public void setLevel(int ordinal)
	{
		this.ordinal = ordinal;
	}

	@Override
	public int getPosition()
	{
		return this.ordinalBase;
	}

	@Override
	public void setPosition(int position)
	{
		this.ordinalBase = position;
	}

	@Override
	public TreeNode3[] getChildArray()
	{
		return new TreeNode3[]{this};
	}

	@Override
	protected ColumnInfo2 buildColumnInfo(int ordinal, int position)
	{
		// Cached on the first call, so later calls return the same object even when ordinal
		// differs; position is not used.
		if (this.metadata != null)
			return this.metadata;

		// The type comes from the accumulator, so visit must already have run; TypeHelper derives
		// precision, scale and length from it.
		int columnType = this.accumulator.getType();
		int precision = TypeHelper.getPrecision(columnType);
		int scale = TypeHelper.getScale(columnType);
		int length = TypeHelper.getLength(columnType, precision);

		this.metadata = new UpperCaseColumnInfo(
			ordinal, "", "", "", "", this.getName(), this.getAlias(), columnType, 0, precision, length, scale, false, false, false, true, true, false, false, null, null, null);

		return this.metadata;
	}

	@Override
	public ItemList6 getRow()
	{
		return this.row;
	}

	/**
	 * Per-group state lives in the row at rowIndex as an AggregateGroupValue; the accumulator only keeps
	 * a reference to the currently bound one.
	 */
	public abstract class Accumulator
	{
		private EvalContext context;
		/**
		 * Slot of the bound row that holds this group's state; accumulateRow reads the same slot
		 * back.
		 */
		private int rowIndex;
		/**
		 * State of the currently bound group, which accumulate updates in place.
		 */
		private AggregateGroupValue state;
		/**
		 * Argument column description; null for the count accumulators, which override getType.
		 */
		private ColumnInfo2 metadata;

		protected Accumulator(ColumnInfo2 metadata, EvalContext context)
		{
			this.metadata = metadata;
			this.context = context;
		}

		protected EvalContext getContext()
		{
			return this.context;
		}

		/**
		 * Folds one non-null value into the given state and returns that state; subclasses change
		 * the state in place.
		 */
		public abstract RowValue accumulate(AggregateGroupValue counter, RowValue value) throws Exception;

		/**
		 * By default the raw state is the result; subclasses that need a final step, such as a
		 * division, override this.
		 */
		public RowValue finalizeState(AggregateGroupValue state) throws Exception
		{
			return state;
		}

		/**
		 * Reuses the state object already stored at index, or creates a fresh state with a null
		 * value when the row has no item there yet. The reset flag is ignored here; only
		 * CountStarAggregate reads it.
		 */
		public AggregateGroupValue selectState(ItemList6 row, int index, boolean reset)
		{
			return row.size() <= index
				? new AggregateGroupValue(null)
				: (AggregateGroupValue) row.getItem(index);
		}

		public RowValue accumulateValue(RowValue value) throws Exception
		{
			// Null values leave the state untouched, so they count neither toward sums nor toward
			// the value count used by AVG and the variance family.
			return (value == null) || value.isNull()
				? this.state
				: this.accumulate(this.state, value);
		}

		public RowValue accumulateRow(ItemList6 row) throws Exception
		{
			// Casts the row item at the bound rowIndex, so bindRow must have been called for this
			// row layout first.
			return this.finalizeState((AggregateGroupValue) row.getItem(this.rowIndex));
		}

		public int getType()
		{
			return (this.metadata == null) ? -99 : this.metadata.getSqlType();
		}

		public void bindRow(ItemList6 row, int index, boolean reset)
		{
			this.rowIndex = index;
			this.state = this.selectState(row, index, reset);
		}
	}

	/**
	 * Used for unrecognized function names: values are ignored, and the state keeps whatever
	 * selectState produced.
	 */
	class NoOpAggregate extends Accumulator
	{
		public NoOpAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			return state;
		}
	}

	class SumAggregate extends Accumulator
	{
		public SumAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			// The first value is stored widened: Integer and Short become Long, Byte becomes
			// Integer, so later additions run in the wider type. Later values are added through
			// ConstantsHolder.add with the context.
			if (state.isNull())
			{
				Object obj = value.getValue();

				if (value.getRowIndex() == ConstantsHolder.DataType.INTEGER.getCode())
					obj = ((Integer) obj).longValue();
				else if (value.getRowIndex() == ConstantsHolder.DataType.SHORT.getCode())
					obj = ((Short) obj).longValue();
				else if (value.getRowIndex() == ConstantsHolder.DataType.BYTE.getCode())
					obj = ((Byte) obj).intValue();

				state.setValue(obj);
			}
			else
				state.setValue(ConstantsHolder.add(
					state, value, this.getContext()).getValue());

			// Counts each non-null value for AverageAggregate to divide by; for example, 2 then 4
			// leaves value 6 and count 2.
			state.increment();

			return state;
		}

		@Override
		public int getType()
		{
			// Mirrors the widening in accumulate: TINYINT reports INTEGER, INTEGER and SMALLINT
			// report BIGINT, and other types pass through.
			int type = super.getType();
			switch (type)
			{
				case -6: // TINYINT
					return 4;
				case 4: // INTEGER
				case 5: // SMALLINT
					return -5;
				default:
					return type;
			}
		}
	}

	class AverageAggregate extends SumAggregate
	{
		/**
		 * -99 means not yet computed; the type is derived on first use and reused afterwards.
		 */
		private int cachedType = -99;

		public AverageAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		protected long getCount(AggregateGroupValue counter)
		{
			// Divisor used by finalizeState; the sample variance subclasses subtract one.
			return counter.getValueCount();
		}

		protected Object getValue(RowValue value)
		{
			return value.getValue();
		}

		@Override
		public RowValue finalizeState(AggregateGroupValue state) throws Exception
		{
			// A null state, for example a group whose values were all null, stays null. Otherwise
			// the stored sum is replaced in place by sum / count passed through getValue, so for 2
			// and 4 the slot ends up holding 3.
			if ((state != null) && !state.isNull())
				state.setValue(this.getValue(
					ConstantsHolder.divide(state, this.getCount(state))));

			return state;
		}

		@Override
		public int getType()
		{
			if (this.cachedType != -99)
				return this.cachedType;

			// Input type 3 is kept; every other input type, integer ones included, reports type 8.
			this.cachedType = super.getType() == 3 ? 3 : 8;
			return this.cachedType;
		}
	}

	/**
	 * Backs MEDIAN: values are collected rather than summed, and the reduction happens in
	 * finalizeState.
	 */
	class DistinctAggregate extends AverageAggregate
	{
		private boolean numeric = false;
		/**
		 * Both flags belong to the accumulator, not to a group's state, so the numeric decision
		 * taken from the first non-null value applies to every group this accumulator processes.
		 */
		private boolean firstRow = true;

		public DistinctAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public AggregateGroupValue selectState(ItemList6 row, int index, boolean reset)
		{
			// Uses an OrderedSetRowCollector as state so that values are collected and only reduced when
			// finalized.
			return row.size() <= index
				? new OrderedSetRowCollector()
				: (AggregateGroupValue) row.getItem(index);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			// The median aggregate doesn't work with non-numeric types. If the
			// first row isn't numeric, we'll consider the remaining values to
			// be non-numeric too.
			if (this.firstRow && !value.isNull())
			{
				int type = value.getRowIndex();
				this.numeric = (type == ConstantsHolder.DataType.DECIMAL.getCode())
					|| (type == ConstantsHolder.DataType.DOUBLE.getCode())
					|| (type == ConstantsHolder.DataType.FLOAT.getCode())
					|| (type == ConstantsHolder.DataType.INTEGER.getCode())
					|| (type == ConstantsHolder.DataType.LONG.getCode())
					|| (type == ConstantsHolder.DataType.BYTE.getCode())
					|| (type == ConstantsHolder.DataType.SHORT.getCode());
				this.firstRow = false;
			}

			// Non-numeric values are not collected.
			if (this.numeric)
				state.addRow(value);

			return state;
		}

		@Override
		public RowValue finalizeState(AggregateGroupValue state) throws Exception
		{
			if ((state != null) && !state.isNull())
				((OrderedSetRowCollector) state).collectRows(this.getType(), this.getContext());

			return state;
		}
	}

	/**
	 * Population variance computed online: the holder keeps the running mean,
	 * the state value the sum of squared deviations.
	 */
	class VarianceAggregate extends AverageAggregate
	{
		public VarianceAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public AggregateGroupValue selectState(ItemList6 row, int index, boolean reset)
		{
			return row.size() <= index
				? new NumericValueHolder(null)
				: (AggregateGroupValue) row.getItem(index);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			// Welford's update: count is the number of values including this one.
			NumericValueHolder valueHolder = (NumericValueHolder) state;
			long count = valueHolder.getValueCount() + 1;

			RowValue oldMean = valueHolder.getValue();
			// With mean 2 and sum 0 after a first value of 2, the value 4 gives count 2 and diff
			// 2. The new mean is then 2 + 2/2 = 3, the second delta 4 - 3 = 1, and the product 2,
			// so the sum becomes 2.
			RowValue diff = ConstantsHolder.subtract(value, oldMean, this.getContext());
			RowValue delta = ConstantsHolder.add(oldMean, ConstantsHolder.divide(diff, count), this.getContext());
			valueHolder.setValue(delta);

			delta = ConstantsHolder.subtract(value, delta, this.getContext());
			Object product = diff.getValue();
			Object product2 = delta.getValue();
			// Both differences are cast to BigDecimal, so the arithmetic helpers must return
			// decimal values here.
			RowValue sum =  new DecimalValue(((BigDecimal)product).multiply((BigDecimal)product2));

			state.setValue(state.isNull()
				? sum.getValue()
				: ConstantsHolder.add(state, sum, this.getContext()).getValue());
			// This count is the n that finalizeState divides by: 2/2 = 1 for the population
			// variance of 2 and 4.
			state.increment();

			return valueHolder;
		}

		protected BigDecimal sqrt(BigDecimal value)
		{
			// Goes through double, so the root carries only double precision before it is wrapped
			// back into a BigDecimal.
			return new BigDecimal(Math.sqrt(value.doubleValue()));
		}

		@Override
		public RowValue finalizeState(AggregateGroupValue state) throws Exception
		{
			// Divides the sum by getCount and applies getValue (the square root in the standard
			// deviation subclasses) before the conversion below.
			super.finalizeState(state);

			// When AverageAggregate.getType reports 8, the BigDecimal result is stored as a double
			// instead.
			if ((this.getType() == 8) && !state.isNull())
			{
				BigDecimal variance = (BigDecimal) state.getValue();
				state.setValue(variance.doubleValue());
			}

			return state;
		}

		@Override
		protected Object getValue(RowValue value)
		{
			return value.getValue();
		}
	}

	/** Sample variance: divides by the count minus one. */
	class SampleVarianceAggregate extends VarianceAggregate
	{
		public SampleVarianceAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		protected long getCount(AggregateGroupValue counter)
		{
			// With two values of 2 and 4, the sample variance is 2/(2-1) = 2. A group with a
			// single value yields NULL.
			return counter.getValueCount() - 1L;
		}

		@Override
		public RowValue finalizeState(AggregateGroupValue state) throws Exception
		{
			// Nulling a single-value state makes AverageAggregate.finalizeState skip the division,
			// which would otherwise divide by a count of zero.
			if ((state != null) && (state.getValueCount() == 1))
				state.setValue(null);

			return super.finalizeState(state);
		}
	}

	class PopulationStdDevAggregate extends VarianceAggregate
	{
		public PopulationStdDevAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		protected Object getValue(RowValue value)
		{
			// Applied to the variance quotient, so STDEVP of 2 and 4 is sqrt(1) = 1.
			return sqrt((BigDecimal) value.getValue());
		}
	}

	class SampleStdDevAggregate extends SampleVarianceAggregate
	{
		public SampleStdDevAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		protected Object getValue(RowValue value)
		{
			// A null quotient comes back as null instead of being cast; STDEV of 2 and 4 gives
			// sqrt(2).
			if (value.isNull())
				return null;
			else
				return sqrt((BigDecimal) value.getValue());
		}
	}

	class CountStarAggregate extends Accumulator
	{
		/**
		 * Copied from the reset flag of the latest selectState call; while it is true, accumulate
		 * leaves the count unchanged.
		 */
		private boolean skipAccumulate;

		@Override
		public int getType()
		{
			return 4;
		}

		public CountStarAggregate(EvalContext context)
		{
			super(null, context);
		}

		protected Object toInt(AggregateGroupValue state)
		{
			// Narrows the long count to int, which wraps past Integer.MAX_VALUE;
			// CountStarBigIntAggregate keeps the long.
			return (int)state.getValueCount();
		}

		@Override
		public AggregateGroupValue selectState(ItemList6 row, int index, boolean reset)
		{
			skipAccumulate = reset;

			// A fresh count state starts at 0 instead of null.
			return row.size() <= index
				? new AggregateGroupValue(0)
				: (AggregateGroupValue) row.getItem(index);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			if (skipAccumulate)
				return state;

			// With '*', every row arrives as the constant one; with a column, only non-null values
			// reach here. Three rows with one null therefore give 3 and 2 respectively.
			state.increment();
			state.setValue(toInt(state));

			return state;
		}
	}

	class CountStarBigIntAggregate extends CountStarAggregate
	{
		public CountStarBigIntAggregate(EvalContext context)
		{
			super(context);
		}

		@Override
		protected Object toInt(AggregateGroupValue state)
		{
			return state.getValueCount();
		}

		@Override
		public int getType()
		{
			return -5; // BIGINT
		}
	}

	class MaxAggregate extends Accumulator
	{
		public MaxAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			// compareToRow above zero means the stored value is larger, so the incoming value
			// replaces it. The state thus tracks the minimum: 5 then 3 leaves 3.
			value = state.isNull() ? value : (state.compareToRow(value, getContext()) > 0 ? value : state);
			state.setValue(value.getValue());

			return state;
		}
	}

	class MinAggregate extends Accumulator
	{
		public MinAggregate(ColumnInfo2 metadata, EvalContext context)
		{
			super(metadata, context);
		}

		@Override
		public RowValue accumulate(AggregateGroupValue state, RowValue value) throws Exception
		{
			// The reverse test keeps the larger value: state 3 and value 5 give compareToRow below
			// zero, so 5 is stored.
			value = state.isNull() ? value : (state.compareToRow(value, getContext()) < 0 ? value : state);
			state.setValue(value.getValue());

			return state;
		}
	}

}
