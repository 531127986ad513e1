package WelveVex;

/**
 * Engine-level ApiException that carries an error code and an optional cause.
 */
class EngineException extends ApiException {

  /** An error with the message only, such as a value a facade cannot map. */
  EngineException(String message) {
    super(message);
  }

  EngineException(int errorCode, String message) {
    super(errorCode, message);
  }

  EngineException(Throwable cause, int errorCode, String message) {
    super(cause, errorCode, message);
  }
}
