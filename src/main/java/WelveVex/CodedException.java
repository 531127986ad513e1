/*
 * Exception that carries an integer code, set by each constructor and changeable through setCode,
 * alongside the usual message and cause.
 */
package WelveVex;

public class CodedException extends Exception {

	private int code;
	
	public CodedException(int code) {
		super();
		this.code = code;
	}
	
	public CodedException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public CodedException(int code, String message, Throwable ex) {
		super(message, ex);
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public void setCode(int value) {
		this.code = value;
	}
	
}
