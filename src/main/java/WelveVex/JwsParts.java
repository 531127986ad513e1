package WelveVex;

/**
 * The parts of one JWS: its protected header with the algorithm (state), the payload (urlBuffer)
 * and the signature (bodyBuffer), each kept decoded.
 */
class JwsParts
{
	public JwsAlgorithm state = new JwsAlgorithm();
	public TextBuffer urlBuffer = new TextBuffer();
	public TextBuffer bodyBuffer = new TextBuffer();

	/**
	 * Clears the header, payload and signature.
	 */
	public void clear()
	{
		state.clear();
		urlBuffer.clear();
		bodyBuffer.clear();
	}

	/**
	 * Whether the JWS read last carried a signature; a two-part compact JWS has none.
	 */
	public boolean hasSignature()
	{
		return bodyBuffer.length() > 0;
	}
}
