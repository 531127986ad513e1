package WelveVex;

/**
 * Handshake steps, listed in the order they occur.
 */
enum HandshakeState
{
	IDLE_STATE,
	WAIT_CLIENT_HELLO_STATE,
	RECV_CLIENT_HELLO_STATE,
	SENT_SERVER_HELLO_STATE,
	RECV_KEY_CHANGE_STATE,
	HAND_SHAKE_DONE_STAGE,
	// States of the MySQL server handshake: the scramble was sent, the client was asked to switch
	// its authentication plugin, the client is logged in.
	SentScramble,
	AuthSwitch,
	Authenticated;
}
