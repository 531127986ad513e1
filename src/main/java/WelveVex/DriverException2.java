package WelveVex;

/**
 * An ApiException (so an SqlException) that carries a numeric code, with or without a cause.
 */
class DriverException2 extends ApiException {

	DriverException2(int code, String message) {
		super(code, message);
	}

	DriverException2(Throwable inner, int code, String message) {
		super(inner, code, message);
	}
}
