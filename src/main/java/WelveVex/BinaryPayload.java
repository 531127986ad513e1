/*
 * Extends StreamTransform2 with a getter and setter for raw bytes.
 */
package WelveVex;

public interface BinaryPayload extends StreamTransform2 {

	byte[] getBytes();

	void setBytes(byte[] data);

}
