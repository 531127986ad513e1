package WelveVex;

/**
 * The operators that combine two conditions.
 */
public enum LogicalOperator {
	And,
	Or;
}
