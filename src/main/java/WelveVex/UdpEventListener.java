package WelveVex;

/**
 * Receives the events of a UdpControl: each datagram that arrives, with the host and port it came
 * from, and each error.
 */
public interface UdpEventListener {
	void dataReceived(byte[] data, String address, int port);

	void errorOccurred(int errorCode, String description);
}
