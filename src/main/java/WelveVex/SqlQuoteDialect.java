/*
 * Escapes identifiers for double quotes and builds a PRIMARY KEY(...) ENABLED clause from the key
 * columns. When no column is a key, the parent builds the list. quote escapes a name first, then
 * hands it to the shared IdentifierQuoter.
 */
package WelveVex;

public class SqlQuoteDialect extends DialectType {
	private final static IdentifierQuoter quoter=new IdentifierQuoter("\"%s\"","?",true,false,true,false,false);

	@Override
	public String formatQualifiedName(final String name,String start,String end) {
		if( StringUtil2.isNullOrEmpty(name) ) return name;
		// An empty start or end returns the name unescaped. A null one falls back to double quotes
		// on both sides.
		if( (start!=null&&0==start.length())||(end!=null&&0==end.length()) ) return name;
		if( null==start || null==end ) {
			start="\"";
			end="\"";
		}
		start.charAt(0);final char end2=end.charAt(0);
		final StringBuilder sb=new StringBuilder();
		// Only the end character is checked, and no surrounding quotes are added here. For
		// example, a"b with end " becomes a""b.
		for( int i=0 ; i<name.length() ; i++ ) {
			final char ch=name.charAt(i);
			// double the closing quote character to escape it
			if( ch==end2 ) {
				sb.append(ch);
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	@Override
	public String formatViewList(final CloneableArrayList<ColumnInfo2> cols) throws Exception {
		final StringBuilder sb=new StringBuilder();
		for( final ColumnInfo2 c : cols ) {
			if( c.primaryKey&&true ) {
				if( sb.length()>0 ) {
					sb.append(", ");
				}
				sb.append(quote(c.name));
			}
		}
		// An empty builder means no column had primaryKey set, so the parent's list is returned
		// instead.
		if( sb.length()>0 ) {
			sb.insert(0,"PRIMARY KEY(");
			sb.append(")");
			sb.append(" ENABLED");
			return sb.toString();
		}
		return super.formatViewList(cols);
	}

	private String quote(final String a) {
		return quoter.quote(formatQualifiedName(a,"\"","\""));
	}

}
