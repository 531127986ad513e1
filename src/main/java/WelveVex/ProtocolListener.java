/*
 * Declares callbacks that report status, connection, numeric codes, errors and warnings, closing,
 * and data or binary payloads; every implementer must also implement what ByteSink3 declares.
 */
package WelveVex;

/**
 * Protocol listener.
 * <p>
 * This interface defines protocol callback methods. 
 */


public interface ProtocolListener extends ByteSink3 {
	public void onStatus(String name, int value, String string);
	public void onConnect(String s1, String s2, boolean b, long l, String s3);
	public void onCode(int code);
	public void onError(int code, String code_long);
	public void onWarning(int code, String code_long);
	public void onClose(int code);
	public void onData(int i1, long l, int i2, byte[] bytes);
	public void onBinary(String s1, byte[] bytes);
}
