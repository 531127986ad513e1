/*
 * Query runner that handles a result only by recording it as the affected-row count.
 */
package WelveVex;

class DelegatingVisitor2 extends AbstractQueryRunner {

	@Override
	protected void handleResult(ResultSet2 result) throws Exception {
		setAffectedRows(result);
	}
}
