package WelveVex;

/**
 * An ADD CONSTRAINT command.
 */
public final class AddConstraintCommand extends AbstractColumnExpression
{
	// ________________________________ Fields ________________________________

	private final TableReference table;
	/**
	 * The constraint is what gets added; the table may be null.
	 */
	private final SourceDescriptor constraint;

	// ______________________________ Constructors ______________________________

	public AddConstraintCommand(TableReference table, SourceDescriptor constraint)
	{
		super(AlterOperation.ADD_CONSTRAINT);
		this.table = table;
		this.constraint = constraint;
	}

	/**
	 * Leaves the table null.
	 */
	public AddConstraintCommand(SourceDescriptor constraint)
	{
		this(null, constraint);
	}

	// ________________________________ Methods ________________________________

	/**
	 * Returns the constraint.
	 * @return the constraint
	 */
	public SourceDescriptor getConstraint()
	{
		return constraint;
	}

	/**
	 * Returns the table information.
	 * @return the table information, or null if none was given.
	 */
	public TableReference getTable()
	{
		return table;
	}
}
