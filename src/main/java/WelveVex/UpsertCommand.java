/*
 * Modification statement with the keyword UPSERT; clone builds a new instance without a dialect
 * and copies this state into it.
 */
package WelveVex;

public class UpsertCommand extends ModificationStatement {
	public UpsertCommand(SqlDialect bridge) {
		super(bridge);
		keyword = "UPSERT";
	}
	
	public UpsertCommand(TokenStream opts, SqlDialect brige) throws Exception {
		super(opts, brige);
		keyword = "UPSERT";
	}
	
	@Override
	public Object clone() {
		UpsertCommand result = new UpsertCommand(null);
		result.copyFrom(this);
		
		return result;
	}
}
