package WelveVex;

/**
 * A cursor whose choice items are walked one choice at a time: each call of setEnabled gives the
 * cursor for the next choice.
 */
interface CursorIterator extends Toggleable
{
	/**
	 * The cursor for the next choice, or null when no choice is left; resetChoices starts again
	 * from the first choice.
	 */
	@Override
	public CursorIterator setEnabled(boolean resetChoices);

	/**
	 * Resets the entry of every cursor in the set that holds a finished choice.
	 */
	public void clearFinished(ChoiceSet set);
}
