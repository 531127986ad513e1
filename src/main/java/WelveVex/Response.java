package WelveVex;

/**
 * The answer to one packet of a MySQL client: execute writes it to the client, and getRowCount
 * tells how many result rows it sent, or -1 when it sends no rows (an OK, an error or a
 * handshake packet).
 */
interface Response {
  void execute() throws RuntimeException;

  long getRowCount();
}
