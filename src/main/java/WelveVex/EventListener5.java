package WelveVex;

/**
 * Receives the events of a SecureClient2: the same events as its client hands it (FileHandler).
 */
public interface EventListener5 extends FileHandler {
}
