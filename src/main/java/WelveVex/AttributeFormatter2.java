package WelveVex;

public abstract class AttributeFormatter2 implements Function2 {
	/**
	 * Formats one attribute value. A subclass writes this or another name that Function2 gives the
	 * single-value form (format or apply); this one hands on to those.
	 */
	@Override
	public String formatSingle(String value, String[] parameters) throws DatabaseException {
		return Function2.super.formatSingle(value, parameters);
	}

	/**
	 * Accepts exactly one non-null value; any failure, including those raised here, is rewrapped
	 * into a single DatabaseException carrying this formatter's source name.
	 */
	public String format(String[] value, String[] parameters) throws DatabaseException {
		try {
			if (value.length > 1) throw new DatabaseException(StringUtil2.sourceName(this), "This formatter accepts only single valued attributes.");
			if (value.length < 1 || value[0] == null) throw new DatabaseException(StringUtil2.sourceName(this), "The attribute does not exist. This formatter cannot be called with nonexistent attributes.");

			return this.formatSingle(value[0], parameters);
		} catch (Exception e) {
			throw new DatabaseException(StringUtil2.sourceName(this), StringUtil2.errorMessage(e));
		}
	}
}
