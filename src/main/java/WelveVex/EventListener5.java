package WelveVex;

/**
 * Receives the events of a SecurePop3Facade: the same events as its client hands it (FileHandler).
 */
public interface EventListener5 extends FileHandler {
}
