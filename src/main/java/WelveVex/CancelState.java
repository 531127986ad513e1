package WelveVex;

/**
 * The cancel state of a running statement: not canceled, canceled by the user's stop, or canceled
 * because the query timeout ran out.
 */
public enum CancelState {
	NOT_CANCELED,
	CANCELED_BY_USER,
	CANCELED_BY_TIMEOUT
}
