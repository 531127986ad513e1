package WelveVex;

/**
 * Implements custom PIVOT aggregation.
 */
class PivotAggregator extends AggregateFunction3 {
	/**
	 * Marker for pivot aggregation.
	 */
	public static final String PIVOT_AGGREGATION_MARKER = "_@@@PIVOT_AGGREGATION@@@_";

	/**
	 * Marker for pivot count aggregation.
	 */
	public static final String PIVOT_COUNT_AGGREGATION_MARKER = "_@@@PIVOT_COUNT_AGGREGATION@@@_";

	public PivotAggregator(FunctionExpression value, TreeNode3 eval) {
		super(value, eval);
	}

	@Override
	protected Accumulator createAccumulator(TableSource2 info,
			EvalContext env) throws Exception {
		// The accumulator works on a value of the form (row key, cell value).
		return new PivotAccumulator(info.slice(-1, 1), env);
	}

	/**
	 * Multi-aggregate handler that manages column values.
	 */
	class PivotAccumulator extends Accumulator {

		public PivotAccumulator(ColumnInfo2 info, EvalContext scope) {
			super(info, scope);
		}

		/**
		 * Attaches a new key cache to a state created for a new period.
		 */
		@Override
		public AggregateGroupValue selectState(ItemList6 states, int period,
				boolean resetState) {
			AggregateGroupValue state = super.selectState(states, period, resetState);

			// Only a state for a period past the current list size gets a new cache; reused states
			// keep their existing cache.
			if (states.size() <= period) {
				state.setState(new PivotRowAggregates(getContext()));
			}

			return state;
		}

		@Override
		public AggregateGroupValue accumulate(AggregateGroupValue state, RowValue value) throws Exception {
			// Index 0 is the pivot row key and index 1 the value added to that row's aggregate.
			RowValue rowKey = ((MultiPassCursor) value).get(0);
			RowValue cellValue = ((MultiPassCursor) value).get(1);
			CursorIterator rowKeyHolder = (CursorIterator) StaticResultSet.createKeyColumn(rowKey);
			AggregateState rowStage;
			PivotRowAggregates rowAggregates = (PivotRowAggregates) state.getState();

			// The cache groups values by row key; the first value for a key creates its stage and
			// later ones reuse it.
			if (!rowAggregates.containsKey(rowKeyHolder)) {
				// Create the stage on first use of the row key
				rowStage = new CursorState(0, true, rowKeyHolder);
				rowAggregates.addEntry(rowKeyHolder, rowStage);
			} else {
				rowStage = rowAggregates.getEntry(rowKeyHolder);
			}

			rowStage.accumulate(cellValue);

			return state;
		}
	}
}
