package WelveVex;

/**
 * An SqlException that carries a numeric code, with or without a cause.
 */
class DriverException2 extends SqlException {

	DriverException2(int code, String message) {
		super(code, message);
	}

	DriverException2(Throwable inner, int code, String message) {
		super(inner, code, message);
	}
}
