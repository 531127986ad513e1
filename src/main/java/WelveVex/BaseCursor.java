package WelveVex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A node of the query tree that holds a list of values: the items of a row value, the targets of
 * an IN list, the arguments of a function or the keys of an ORDER BY or GROUP BY. Its children
 * are the items that are nodes themselves; evaluating it evaluates each item in turn.
 */
public class BaseCursor extends AbstractSqlNode implements Cursor
{
	private ArrayList<RowValue> nodes = new ArrayList<RowValue>();
	private boolean coded;
	private int[] choices;
	private int[] choiceDepths;
	private int level = Integer.MAX_VALUE;
	private int position = Integer.MAX_VALUE;
	private int[] direction;
	private int[] outerNulls;

	public BaseCursor(String name, TreeNode3 parent)
	{
		super(name, parent);
	}

	public BaseCursor(String name, TreeNode3 parent, boolean coded)
	{
		super(name, parent);
		this.coded = coded;
	}

	public BaseCursor(String format, TreeNode3 root, boolean coded, int[] choices, int[] choiceDepths)
	{
		super(format, root);
		this.coded = coded;
		this.choices = choices;
		this.choiceDepths = choiceDepths;
	}

	/**
	 * A cursor whose choice items are walked one choice at a time.
	 */
	public static MultiPassCursor newCursor(boolean coded, String format, TreeNode3 root, int[] choices,
			int[] choiceDepths)
	{
		return new MultiPassCursor(coded, format, root, choices, choiceDepths);
	}

	public static MultiPassCursor create(boolean coded, String format, TreeNode3 root, int[] choices,
			int[] choiceDepths)
	{
		return newCursor(coded, format, root, choices, choiceDepths);
	}

	public boolean isCoded()
	{
		return coded;
	}

	public String getFormat()
	{
		return getName();
	}

	public TreeNode3 getRoot()
	{
		return getParent();
	}

	public int[] getChoices()
	{
		return choices;
	}

	public int[] getChoiceDepths()
	{
		return choiceDepths;
	}

	/**
	 * direction holds -1 for a descending and 1 for an ascending item; outerNulls 1 where nulls
	 * sort after the values and -1 where they sort before.
	 */
	public void setOrdering(int[] direction, int[] outerNulls)
	{
		this.direction = direction;
		this.outerNulls = outerNulls;
	}

	/**
	 * Adds a value as the next item.
	 */
	public void append(RowValue value)
	{
		addNode(value);
	}

	@Override
	public void addNode(RowValue node)
	{
		nodes.add(node);
	}

	/**
	 * Makes room for that many items without growing again.
	 */
	public void ensureCapacity(int count)
	{
		nodes.ensureCapacity(count);
	}

	/**
	 * The items of a nested cursor are added one by one; any other value is one item.
	 */
	public void addChoice(RowValue node)
	{
		if (node instanceof Cursor)
		{
			for (Object item : (Cursor) node)
			{
				addNode((RowValue) item);
			}
		}
		else
		{
			addNode(node);
		}
	}

	/**
	 * The number of positions a node takes: a nested cursor takes one per item.
	 */
	protected int getCount(RowValue node)
	{
		return node instanceof Cursor ? ((Cursor) node).getCount2() : 1;
	}

	@Override
	public int getCount2()
	{
		return nodes.size();
	}

	@Override
	public RowValue getNode(int index)
	{
		return nodes.get(index);
	}

	/**
	 * The item index where the items of selector start, in order, or -1.
	 */
	protected int computeIndex(Cursor selector, EvalContext context)
	{
		int length = selector.getCount2();
		for (int start = 0; start + length <= nodes.size(); start++)
		{
			boolean match = true;
			for (int i = 0; i < length && match; i++)
			{
				RowValue item = nodes.get(start + i);
				RowValue wanted = selector.getNode(i);
				match = item == wanted || item != null && wanted != null && item.compareToRow(wanted, context) == 0;
			}
			if (match)
			{
				return start;
			}
		}
		return -1;
	}

	/**
	 * The position where the items of selector start, counting the positions each item before it
	 * takes; -1 when they are not found.
	 */
	@Override
	public int findIndex(Cursor selector, EvalContext context)
	{
		int index = computeIndex(selector, context);
		if (index < 0)
		{
			return -1;
		}
		int found = 0;
		for (int i = 0; i < index; i++)
		{
			found += getCount(nodes.get(i));
		}
		return found;
	}

	/**
	 * Every occurrence of before is swapped for after; a null after removes it.
	 */
	public void replaceElement(TableSource2 before, TableSource2 after)
	{
		for (int i = nodes.size() - 1; i >= 0; i--)
		{
			if (nodes.get(i) == before)
			{
				if (after == null)
				{
					nodes.remove(i);
				}
				else
				{
					nodes.set(i, after);
				}
			}
		}
	}

	/**
	 * A null oldChild appends newChild.
	 */
	@Override
	public void replaceChild(TableSource2 oldChild, TableSource2 newChild)
	{
		if (oldChild == null)
		{
			if (newChild != null)
			{
				addNode(newChild);
			}
		}
		else
		{
			replaceElement(oldChild, newChild);
		}
	}

	/**
	 * Registers the choice cursors among the items, and this one when it is one, with the set.
	 */
	public void attach(ChoiceSet targets)
	{
		List<CursorIterator> iterators = new ArrayList<CursorIterator>();
		if (this instanceof CursorIterator)
		{
			iterators.add((CursorIterator) this);
		}
		for (RowValue node : nodes)
		{
			if (node instanceof CursorIterator)
			{
				iterators.add((CursorIterator) node);
			}
		}
		if (!iterators.isEmpty())
		{
			targets.putAll(iterators);
		}
	}

	/**
	 * A list to collect rows of this cursor's kind in; a scrollable one keeps nested lists whole.
	 */
	public Cursor createList(boolean scrollable)
	{
		return scrollable ? new NodeList2() : newCursor(coded, getFormat(), null, choices, choiceDepths);
	}

	@Override
	public List<TableSource2> getChildren()
	{
		List<TableSource2> children = new ArrayList<TableSource2>();
		for (RowValue node : nodes)
		{
			if (node instanceof TableSource2)
			{
				children.add((TableSource2) node);
			}
		}
		return children;
	}

	@Override
	public boolean isLeaf()
	{
		return nodes.isEmpty();
	}

	@Override
	public String getPath()
	{
		return null;
	}

	@Override
	public void visit(ResultSource source) throws Exception
	{
		for (RowValue node : nodes)
		{
			if (node instanceof TreeNode3)
			{
				((TreeNode3) node).visit(source);
			}
		}
	}

	@Override
	public void initialize() throws Exception
	{
		for (RowValue node : nodes)
		{
			if (node instanceof TreeNode3)
			{
				((TreeNode3) node).initialize();
			}
		}
	}

	/**
	 * A cursor of the items' values for the row; items that are no nodes are taken as they are.
	 */
	@Override
	public RowValue evaluate(ItemList6 row) throws Exception
	{
		BaseCursor result = new BaseCursor(getName(), null, coded);
		result.setOrdering(direction, outerNulls);
		for (RowValue node : nodes)
		{
			result.addNode(node instanceof TreeNode3 ? ((TreeNode3) node).evaluate(row) : node);
		}
		return result;
	}

	@Override
	protected RowValue buildPlan(ItemList6 row) throws Exception
	{
		BaseCursor result = new BaseCursor(getName(), null, coded);
		result.setOrdering(direction, outerNulls);
		for (RowValue node : nodes)
		{
			result.addNode(node instanceof TreeNode3 ? ((TreeNode3) node).resolve(row) : node);
		}
		return result;
	}

	@Override
	protected ColumnInfo2 buildColumnInfo(int ordinal, int sheetIndex)
	{
		return createColumnInfo(ordinal);
	}

	/**
	 * The items that are nodes, each with the nodes it stands for.
	 */
	@Override
	public TreeNode3[] getChildArray()
	{
		List<TreeNode3> result = new ArrayList<TreeNode3>();
		for (RowValue node : nodes)
		{
			if (node instanceof TreeNode3)
			{
				TreeNode3[] inner = ((TreeNode3) node).getChildArray();
				if (inner != null)
				{
					for (TreeNode3 item : inner)
					{
						result.add(item);
					}
				}
			}
		}
		return result.toArray(new TreeNode3[result.size()]);
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	@Override
	public void setLevel(int level)
	{
		this.level = level;
	}

	@Override
	public int getPosition()
	{
		return position;
	}

	@Override
	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * One item gives its own value; several give the list of their values.
	 */
	@Override
	public Object getValue()
	{
		if (nodes.size() == 1)
		{
			return nodes.get(0) == null ? null : nodes.get(0).getValue();
		}
		List<Object> values = new ArrayList<Object>();
		for (RowValue node : nodes)
		{
			values.add(node == null ? null : node.getValue());
		}
		return values;
	}

	/**
	 * Null when there is no item or every item is null.
	 */
	@Override
	public boolean isNull()
	{
		for (RowValue node : nodes)
		{
			if (node != null && !node.isNull())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int getRowCount()
	{
		return nodes.size();
	}

	/**
	 * Items are compared in order, each under its ordering; the first difference decides, and a
	 * shorter list sorts first when all its items are equal.
	 */
	@Override
	public int compareToRow(RowValue other, EvalContext context)
	{
		if (!(other instanceof Cursor))
		{
			return nodes.isEmpty() ? (other == null || other.isNull() ? 0 : -1)
					: compareItems(nodes.get(0), other, 0, context);
		}
		Cursor right = (Cursor) other;
		int count = Math.min(nodes.size(), right.getCount2());
		for (int i = 0; i < count; i++)
		{
			int result = compareItems(nodes.get(i), right.getNode(i), i, context);
			if (result != 0)
			{
				return result;
			}
		}
		return nodes.size() - right.getCount2();
	}

	private int compareItems(RowValue left, RowValue right, int index, EvalContext context)
	{
		boolean leftNull = left == null || left.isNull();
		boolean rightNull = right == null || right.isNull();
		if (leftNull || rightNull)
		{
			if (leftNull && rightNull)
			{
				return 0;
			}
			int nullOrder = outerNulls != null && index < outerNulls.length ? outerNulls[index] : -1;
			return leftNull ? nullOrder : -nullOrder;
		}
		int result = left.compareToRow(right, context);
		return direction != null && index < direction.length ? result * direction[index] : result;
	}

	// List of the items

	@Override
	public int size()
	{
		return nodes.size();
	}

	@Override
	public boolean isEmpty()
	{
		return nodes.isEmpty();
	}

	@Override
	public boolean contains(Object o)
	{
		return nodes.contains(o);
	}

	@Override
	public Iterator<RowValue> iterator()
	{
		return nodes.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return nodes.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		return nodes.toArray(a);
	}

	@Override
	public boolean add(RowValue e)
	{
		addNode(e);
		return true;
	}

	@Override
	public boolean remove(Object o)
	{
		return nodes.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		return nodes.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends RowValue> c)
	{
		for (RowValue value : c)
		{
			addNode(value);
		}
		return !c.isEmpty();
	}

	@Override
	public boolean addAll(int index, Collection<? extends RowValue> c)
	{
		return nodes.addAll(index, c);
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		return nodes.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		return nodes.retainAll(c);
	}

	@Override
	public void clear()
	{
		nodes.clear();
	}

	@Override
	public RowValue get(int index)
	{
		return nodes.get(index);
	}

	@Override
	public RowValue set(int index, RowValue element)
	{
		return nodes.set(index, element);
	}

	@Override
	public void add(int index, RowValue element)
	{
		nodes.add(index, element);
	}

	@Override
	public RowValue remove(int index)
	{
		return nodes.remove(index);
	}

	@Override
	public int indexOf(Object o)
	{
		return nodes.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o)
	{
		return nodes.lastIndexOf(o);
	}

	@Override
	public ListIterator<RowValue> listIterator()
	{
		return nodes.listIterator();
	}

	@Override
	public ListIterator<RowValue> listIterator(int index)
	{
		return nodes.listIterator(index);
	}

	@Override
	public List<RowValue> subList(int fromIndex, int toIndex)
	{
		return nodes.subList(fromIndex, toIndex);
	}
}
