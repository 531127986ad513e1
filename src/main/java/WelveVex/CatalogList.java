/*
 * Typed view over ColumnCollection for Catalog items. Lookups by index or name cast their results
 * to Catalog. The Object overrides cast and delegate to the Catalog overloads, so a non-Catalog
 * item raises ClassCastException.
 */
package WelveVex;

public class CatalogList extends ColumnCollection {
	public CatalogList(Catalog[] itemObjs) {
		super(itemObjs);
	}

	public CatalogList() {
		super(new Catalog[0]);
	}

	public Catalog getItem2(int index) throws DatabaseException {
		return (Catalog) super.getItem(index);
	}

	public Catalog getItem(String name) throws DatabaseException {
		return (Catalog) super.getByName(name);
	}

	public String getItemName(int index) throws DatabaseException {
		return ((Catalog) this.getItem(index)).getName();
	}

	public String getItemName(String name) throws DatabaseException {
		return ((Catalog) this.getByName(name)).getName();
	}

	public Catalog[] buildNameIndex() throws Exception {
		return this.items.toArray(new Catalog[this.items
				.size()]);
	}

	/**
	 * Linear, case-insensitive name search; items whose lookup throws are skipped, and -1 means no
	 * match.
	 */
	public int indexOfName2(String name) {
		int tot = this.size();
		for (int i = 0; i < tot; i++) {
			try {
				if (StringUtil2.equalsIgnoreCase(name, this.getItem2(i)
						.getName())) {
					return i;
				}
			} catch (Exception ex) {
			}
		}
		return -1;
	}

	public int compareItems(Catalog a, Catalog b) {
		// Null on either side compares as equal, so nulls are not ordered first or last.
		if (a == null || b == null) {
			return 0;
		}

		return this.compareNamesIgnoreCase(a.getName(), b.getName());
	}

	protected String itemName(Catalog o) {
		return o.getName();
	}

	protected String getNameForKey(Catalog o, String tag) {
		// Only the tag CatalogName, in any case, yields a name; every other tag gives an empty
		// string.
		if (StringUtil2.equalsIgnoreCase("CatalogName", tag)) {
			return o.getName();
		}

		return "";
	}

	@Override
	protected java.lang.String getNameForKey(java.lang.Object item, java.lang.String tag) {
		return this.getNameForKey((Catalog) item, tag);
	}

	@Override
	protected java.lang.String itemName(java.lang.Object item) {
		return this.itemName((Catalog) item);
	}

	@Override
	public int compare(java.lang.Object first, java.lang.Object second) {
		return this.compareItems((Catalog) first, (Catalog) second);
	}
}
