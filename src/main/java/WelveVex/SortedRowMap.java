package WelveVex;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * The values of a subquery as one value: a set ordered under the evaluation context, each value
 * stored once. Values are taken under one JDBC type, -99 when it is not known.
 */
class SortedRowMap extends TreeMap<RowValue, RowValue> implements RowValue
{
	private int type;
	private EvalContext context;

	public SortedRowMap(final int type, final EvalContext context)
	{
		super(new RowComparator(context));
		this.type = type;
		this.context = context;
	}

	/**
	 * Orders values as they compare under the context; a missing value sorts first.
	 */
	private static class RowComparator implements Comparator<RowValue>
	{
		private EvalContext context;

		RowComparator(EvalContext context)
		{
			this.context = context;
		}

		@Override
		public int compare(RowValue a, RowValue b)
		{
			if (a == null || b == null) {
				return a == b ? 0 : (a == null ? -1 : 1);
			}
			return a.compareToRow(b, context);
		}
	}

	/**
	 * Adds the value unless an equal one is held; returns whether it was added.
	 */
	public boolean addIfAbsent(final RowValue rowValue)
	{
		if (containsKey(rowValue)) {
			return false;
		}
		put(rowValue, rowValue);
		return true;
	}

	/**
	 * The value is taken under the set's type before it is looked up.
	 */
	public boolean contains(final RowValue rowValue)
	{
		if (rowValue == null || rowValue.isNull()) {
			return false;
		}
		RowValue probe = type == -99 || rowValue.getCount() == type ? rowValue
				: new DecimalValue(rowValue.getValue(), type, rowValue.isConstant());
		return containsKey(probe);
	}

	/**
	 * Used as one value, the set gives its first value; an empty set gives null.
	 */
	@Override
	public Object getValue()
	{
		return isEmpty() ? null : firstKey().getValue();
	}

	/**
	 * The set then holds the given value alone.
	 */
	@Override
	public void setValue(Object value)
	{
		clear();
		if (value != null) {
			addIfAbsent(new DecimalValue(value, type, false));
		}
	}

	@Override
	public void setKey(Object value)
	{
		setValue(value);
	}

	/**
	 * An empty set stands for no value.
	 */
	@Override
	public boolean isNull()
	{
		return isEmpty();
	}

	@Override
	public boolean isConstant()
	{
		return false;
	}

	@Override
	public int getCount()
	{
		return type;
	}

	@Override
	public int getRowIndex()
	{
		return isEmpty() ? ConstantsHolder.defaultType.descriptor.getCode() : firstKey().getRowIndex();
	}

	/**
	 * Compares the first values; an empty set sorts before any present value.
	 */
	@Override
	public int compareToRow(RowValue other, EvalContext evalContext)
	{
		boolean otherMissing = other == null || other.isNull();
		if (isEmpty()) {
			return otherMissing ? 0 : -1;
		}
		if (otherMissing) {
			return 1;
		}
		RowValue right = other instanceof SortedRowMap ? ((SortedRowMap) other).firstKey() : other;
		return firstKey().compareToRow(right, evalContext == null ? context : evalContext);
	}

	@Override
	public int getRowCount()
	{
		return size();
	}
}
