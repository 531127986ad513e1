package WelveVex;

/**
 * A cursor node that stands for one of several choices: a cursor holding it is walked once per
 * choice, and the node gives the row value of the choice asked for.
 */
public interface ChoiceOption {

	/**
	 * The number of choices the node offers.
	 */
	int getChoiceCount();

	/**
	 * The row value of the given choice (counted from 0).
	 */
	RowValue choose(int choice);

	/**
	 * Whether the node has no choice left to give.
	 */
	boolean isDone();

	/**
	 * The child option at the index, or null.
	 */
	ChoiceOption childAt(int index);

	int kind();

	boolean isFlagged();
}
