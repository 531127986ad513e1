package WelveVex;

import java.util.Iterator;

//
// Purpose:
//   Cursor whose ChoiceOption nodes are walked one choice at a time, so that
//   each call of setEnabled yields the cursor for the next choice.
//
class MultiPassCursor extends BaseCursor implements Cursor, CursorIterator
{

	private int m_iMaxChoice;
	private int m_iCurrentChoice;
	private boolean m_bIsSpecial;

	protected MultiPassCursor(String format, TreeNode3 root)
	{
		super(format, root);
		m_iMaxChoice = 0;
		m_iCurrentChoice = 0;
	}

	public MultiPassCursor(boolean coded, String format, TreeNode3 root, int[] choices, int[] choiceDepth)
	{
		super(format, root, coded, choices, choiceDepth);

		m_iMaxChoice = 0;
		m_iCurrentChoice = 0;
	}

	/*
	** addNode(RowValue)
	** Add a node to the cursor.
	*/
	@Override
	public void addNode(RowValue node)
	{
		int newChoice;
		super.addNode(node);
		if (node instanceof ChoiceOption)
		{
			m_bIsSpecial = true;
			newChoice = ((ChoiceOption) node).getChoiceCount();
			if (m_iMaxChoice < newChoice)
			{
				m_iMaxChoice = newChoice;
			}
		}
	}

	/*
	** replaceElement(TableSource2, TableSource2)
	** Replaces one element with another within the cursor.
	*/
	@Override
	public void replaceElement(TableSource2 before, TableSource2 after)
	{
		super.replaceElement(before, after);
		m_bIsSpecial = m_bIsSpecial || after instanceof BinaryExpression2;
	}

	/*
	** isEnabled()
	** Returns whether this cursor has choice nodes.
	*/
	@Override
	public boolean isEnabled()
	{
		return m_bIsSpecial;
	}

	/*
	** setEnabled(boolean)
	** Returns the cursor for the next choice, or null when no choice is left.
	*/
	@Override
	public CursorIterator setEnabled(boolean resetChoices)
	{
		if (!isEnabled())
		{
			return resetChoices? this: null;
		}
		if (resetChoices)
		{
			m_iCurrentChoice = 0;
		}
		if (m_iCurrentChoice >= m_iMaxChoice)
		{
			return null;
		}
		boolean copy = m_iMaxChoice > 1;
		MultiPassCursor target = copy?
									BaseCursor.newCursor(
										isCoded(),
										getFormat(),
										getRoot(),
										getChoices(),
										getChoiceDepths()):
									this;
		MultiPassCursor result;

		do
		{
			result = target;
			if (copy)
			{
				result.clear();
			}
			RowValue choice;
			Iterator iterator;

			for (iterator = iterator(); iterator.hasNext();)
			{
				choice = (RowValue) iterator.next();
				RowValue node = choice;
				if (choice instanceof ChoiceOption)
				{
					node = ((ChoiceOption) choice).choose(m_iCurrentChoice);
					if (((ChoiceOption) choice).isDone())
					{
						result = null;
						break;
					}
				}
				if (copy)
				{
					result.addNode(node);
				}
			}

			m_iCurrentChoice++;
		}
		while (m_iCurrentChoice < m_iMaxChoice && result == null);
		return result;
	}

	/*
	** clearFinished(ChoiceSet)
	** Resets the entry of every cursor that holds a finished choice.
	*/
	@Override
	public void clearFinished(ChoiceSet set)
	{
		if (set != null && isEnabled())
		{
			for (CursorIterator cursor : set.getIterators())
			{
				for (RowValue choice : cursor)
				{
					if (choice instanceof ChoiceOption && (
							(ChoiceOption) choice).isDone())
					{
						// Only the first done option in each cursor triggers the reset.
						set.get(cursor).clear();
						break;
					}
				}
			}
		}
	}
}
