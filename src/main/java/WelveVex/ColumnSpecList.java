/*
 * Collects included, excluded and inherited column names plus match rules; resolve merges the
 * names once into a cached Vector, so every setter and add call must come before the first
 * resolve. The parent section supplies inherited items and, through depth, another list whose
 * resolved names are copied in first. matches only checks the rules and does not depend on
 * resolve.
 */
package WelveVex;

import java.util.Vector;

/**
 * Resolves a list of column names, optionally inherited from a parent section.
 */
class ColumnSpecList extends AbstractOptions {
	private ParsedSection parent = null;
	private int position = 0;
	private int depth = 0;
	private boolean inheritParent = false;
	private Vector excludedNames = new Vector();
	private Vector includedNames = new Vector();
	private Vector inheritedNames = new Vector();
	private Vector rules = new Vector();
	/**
	 * Null until the first resolve; later calls return this same Vector.
	 */
	private Vector resolved = null;

	public int getPosition() {
		return position;
	}

	public void setParent(ParsedSection parent) {
		this.parent = parent;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setInheritParent(boolean inheritParent) {
		this.inheritParent = inheritParent;
	}

	public void addName(String name, boolean isIncluded) {
		if (isIncluded) {
			includedNames.add(name);
		} else {
			excludedNames.add(name);
		}
	}

	public void addInheritedName(String column) {
		inheritedNames.add(column);
	}

	public void addRule(CodeSetUsedPlace rule) {
		rules.add(rule);
	}

	public Vector resolve() {
		if (resolved != null)
			return resolved;

		resolved = new Vector();

		if (inheritParent && parent != null) {
			// Parent items go into inheritedNames, which are removed from the result at the end.
			copyNames(inheritedNames, parent.getItems(), false);
		}

		// depth picks another list of the parent by id, and its resolved names start the result.
		if (depth > 0 && parent != null) {
			ColumnSpecList fromParent = parent.getChildById(depth);

			if (fromParent != null) {
				copyNames(resolved, fromParent.resolve(), false);
			}
		}

		// excludedNames are added only when not inheriting from the parent.
		if (!inheritParent) {
			copyNames(resolved, excludedNames, true);
		}

		copyNames(resolved, includedNames, true);
		// Each name removes only its first match: resolved [a, b, a] minus [a] gives [b, a].
		removeNames(resolved, inheritedNames);

		return resolved;
	}

	/**
	 * Any matching rule is enough. place type 0 compares set name and segment ordinal; any other type
	 * compares segment name. Both also need equal index and total.
	 */
	public boolean matches(String columnName, String tableName, int position, int index, int total) {
		if (rules.size() == 0)
			return false;

		boolean isMatched = false;

		for (int i = 0; i < rules.size(); i++) {
			CodeSetUsedPlace rule = (CodeSetUsedPlace) rules.get(i);

			if (rule.placeType == 0) {
				if (rule.elementName.equals(columnName) && rule.elementIndex == position && rule.fromPosition == index && rule.toPosition == total) {
					isMatched = true;
					break;
				}
			} else {
				if (rule.compositeName.equals(tableName) && rule.fromPosition == index && rule.toPosition == total) {
					isMatched = true;
					break;
				}
			}
		}

		return isMatched;
	}

	private void copyNames(Vector output, Vector input, boolean useColumnGroups) {
		if (useColumnGroups) {
			for (int i = 0; i < input.size(); i++) {
				String column = (String) input.get(i);

				// An expandable entry is replaced in the output by the names ItemExpander produces
				// from it.
				if (ItemExpander.isExpandable(column)) {
					ItemExpander.expand(column, output);
				} else {
					output.add(column);
				}
			}
		} else {
			for (int i = 0; i < input.size(); i++) {
				output.add(((String) input.get(i)));
			}
		}
	}

	private void removeNames(Vector target, Vector adjust) {
		for (int i = 0; i < adjust.size(); i++) {
			String column = (String) adjust.get(i);

			for (int k = 0; k < target.size(); k++) {
				if (column.equals(target.get(k))) {
					target.removeElementAt(k);
					break;
				}
			}
		}
	}
}
