package WelveVex;

/**
 * Kinds of query clause.
 */
public enum QueryClauseType
{
	None,
	Where,
	Join,
	Grouping,
	Having,
	OrderBy,
	Limit,
	Offset,
	SubSelect,
	Union,
	SelectListItem,
	Full;
}
