package WelveVex;

/**
 * The common type of the handles a connection gives out (ConnectionHandle, DataSource2). It has no
 * members of its own.
 */
public interface ResultHandler3 {
}
