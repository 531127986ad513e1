package WelveVex;

public class UpsertCommand extends SqlCommand {
	public UpsertCommand(SqlDialect bridge) {
		super(bridge);
		commandName = "UPSERT";
	}
	
	public UpsertCommand(TokenStream opts, SqlDialect brige) throws Exception {
		super(opts, brige);
		commandName = "UPSERT";
	}
	
	@Override
	public Object clone() {
		// The null dialect is replaced by whatever copyFrom copies from this command.
		UpsertCommand result = new UpsertCommand(null);
		result.copyFrom(this);
		
		return result;
	}
}
