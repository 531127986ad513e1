package WelveVex;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of statement-tree nodes (arguments, columns, tables, select items). Cloning copies each
 * Convertible item and shares the others. ExpressionList2 is this list under the name the node
 * classes use for it.
 */
public class CloneableArrayList<T> extends ArrayList<T> implements Convertible {

	public CloneableArrayList() {
		super();
	}

	public CloneableArrayList(int capacity) {
		super(capacity);
	}

	/**
	 * Adds a copy of each Convertible item of source to target, and each other item itself.
	 */
	@SuppressWarnings("unchecked")
	protected static <L extends CloneableArrayList> L copyItems(CloneableArrayList<?> source, L target) {
		for (Object item : source) {
			if (item instanceof Convertible)
				target.add(((Convertible) item).clone());
			else
				target.add(item);
		}
		return target;
	}

	@Override
	public Object clone() {
		return copyItems(this, new CloneableArrayList<T>(size()));
	}

	public void removeAt(int index) {
		remove(index);
	}

	public T elementAt(int index) {
		return get(index);
	}

	public void removeElementAt(int index) {
		remove(index);
	}

	public void addElements(Collection<? extends T> items) {
		addAll(items);
	}
}
