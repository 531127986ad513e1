/*
 * Declares callbacks that visit a parsed statement, alone or with sub-parameters, and finish, plus
 * queries for indexes, column widths, errors by index and a count.
 */
package WelveVex;

/**
 * Array binding row handler protocol.
 */
public interface RowHandler3
{
	public void visit(ParsedStatement st)
		throws Exception;
	
	public void visitWith(
		ParsedStatement st,
		ParamList subParams)
		throws Exception;
	
	public void finish()
		throws Exception;
	
	public int[] getIndexes2()
		throws Exception;
	
	public int columnWidth(int column);
	
	public Exception errorAt(int index);

	public int count();
}
