package WelveVex;

/**
 * Operators of a comparison condition.
 */
public enum CompareOperator {
	EQUAL,
	NOT_EQUAL,
	BIGGER,
	BIGGER_EQUAL,
	SMALLER,
	SMALLER_EQUAL,
	IN,
	NOT_IN,
	CONTAINS,
	LIKE,
	IS,
	IS_NOT,
	TRUE,
	FALSE,
	// an operator the enum does not name; the condition keeps it as raw text
	CUSTOM;
}
