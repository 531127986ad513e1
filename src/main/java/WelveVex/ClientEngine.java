package WelveVex;

class ClientEngine extends RnifClient {
	public boolean initializing = false;

	ClientEngine(Object owner, Object context) {
		super(owner, context);
	}
}
