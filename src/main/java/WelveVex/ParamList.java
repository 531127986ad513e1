package WelveVex;

import java.util.ArrayList;

/**
 * The parameters bound to a statement, in their order of position.
 */
public class ParamList extends ArrayList<ColumnValue> {
	private static final long serialVersionUID = 1L;

	/**
	 * A list with no parameters, for statements run without any; it must not be changed.
	 */
	public static final ParamList EMPTY = new ParamList(0);

	public ParamList() {
		super();
	}

	public ParamList(int capacity) {
		super(capacity);
	}
}
