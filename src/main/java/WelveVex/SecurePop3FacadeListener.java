package WelveVex;

/**
 * Receives the events of a SecurePop3Facade: the same events as its client hands it (SecurePop3Listener).
 */
public interface SecurePop3FacadeListener extends SecurePop3Listener {
}
