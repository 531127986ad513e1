package WelveVex;

/**
 * A component that takes the bytes an encoder or archive writer produces, for example to report
 * them to its listener as they are written.
 */
interface ArchiveInterface {
	void write(byte[] buffer, int offset, int length);
}
