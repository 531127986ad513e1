/*
 * Forwards each handled row to the visitor as a writable RssItemWrapper; with a null visitor the
 * row is dropped.
 */
package WelveVex;

public class ResultForwarder implements PacketHandler {
	private Visitor2 visitor = null;

	public ResultForwarder(Visitor2 visitor) {
		this.visitor = visitor;
	}

	@Override
	public void handle(ScriptExecutionContext context, Appender row) throws DatabaseException {
		if (visitor != null) {
			RssItemWrapper row2 = new RssItemWrapper(row);
			row2.setWritable(true);
			visitor.visit(row2);
		}
	}
}
