package WelveVex;

/**
 * What the client facades (MessagingClient, SettingsFacade) throw for an error of their engine:
 * it keeps the wrapped exception's message, cause and error code, as ConnectionClosedException
 * does.
 */
public class ClientException extends ConnectionClosedException {
	private static final long serialVersionUID = 1L;

	public ClientException(SqlException e) {
		super(e);
	}
}
