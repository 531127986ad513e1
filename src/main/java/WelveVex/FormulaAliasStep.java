package WelveVex;

import java.util.List;

/**
 * Gives the unaliased formulas of each Query that has attributes an alias, with ColumnAliasVisitor.
 * Errors are collected into the shared list instead of being thrown, so all of them are reported.
 */
final class FormulaAliasStep extends NormalizationStep
{
	private List<Exception> errors;
	
	public FormulaAliasStep(Criteria conditions, List<Exception> errors)
	{
		super(NormalizationKind.FormulaAlias, conditions);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode attached) {
		try 
		{
			new ColumnAliasVisitor(null, errors).visitChained(attached, criteria);
		}
		catch (Exception ex)
		{
			errors.add(ex);
		}
	}

	@Override
	protected boolean accepts(StatementNode attached)
	{
		if (!(attached instanceof Query))
			return false;
		if (attached.getAttributes().size() == 0)
			return false;
		return true;
	}	
}
