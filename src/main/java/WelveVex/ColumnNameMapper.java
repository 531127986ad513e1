package WelveVex;

import java.util.Hashtable;

//-----------------------------------------------------------------------------------
// ColumnNameMapper
//-----------------------------------------------------------------------------------
/**
 * Maps column names to field names, normalizing them and applying a prefix.
 */
class ColumnNameMapper implements ParamVisitor {


	/** The max length. */
	private int maxLength = 0;
	
	/** The quoted. */
	private boolean quoted = false;
	
	/** The prefix. */
	private String prefix = null;

	/**
	 * Instantiates a new column name mapper.
	 */
	public ColumnNameMapper(){}
	
	/**
	 * Sets the max length.
	 *
	 * @param maxLength the new max length
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	/**
	 * 设置 quoted.
	 * 
	 * @param quoted
	 *            新值
	 */
	public void setQuoted(boolean quoted) {
		this.quoted = quoted;
	}
	
	/**
	 * 设置前缀。
	 *
	 * @param prefix 前缀
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public void process(StatementBundle ti) throws Exception {
      // A quoted setting forces normalization even when maxLength is 0.
      boolean applyMax = maxLength > 0 || quoted;
      boolean applyPrefix = !StringUtils2.isNullOrEmpty(prefix);
		if(!applyMax && !applyPrefix) {
         // With nothing to change, the fields share the columns array itself.
         ti.fields = ti.columns;
      } else {
         int numFields = ti.columns.length;
         ti.fields = new ColumnInfo2[numFields];
         FieldNameFormatter m = null;
         Hashtable names = null;
         TableReference table = null;
         for(int i=0; i<numFields; ++i) {
            ColumnInfo2 col = ti.columns[i];
            // The alias takes precedence over the column name.
            String fieldName = (col.getAlias()==null) ? col.getName() : col.getAlias();
				if (applyMax) {
               if(names == null) {
                  names = new Hashtable();
               }
               if(table == null) {
                  table = new TableReference("");
               }
					fieldName = ColumnNameNormalizer.normalizeName(names, table, fieldName, maxLength, quoted);
					// remember the name so later columns are made distinct from it
					names.put(table.getQuoted() + "[" + StringUtils2.toUpper(fieldName) + "]", fieldName);
				}
				if (applyPrefix) {
               if(m == null) {
                  m = new FieldNameFormatter(prefix);
               }
					// The identifier pattern is applied after normalization, so the length limit
					// does not count what it changes.
					fieldName = m.format(fieldName);
				}
            ti.fields[i] = UpperCaseColumnInfo.fromColumnInfo(
               i, col.getCatalog(), fieldName, col.getSchema(), fieldName, col
            );
         }
      }
	}
}
