package WelveVex;

/**
 * Receives the error reports and the progress counts of RsaCryptoProcessor.
 */
public interface StatusListener {

  void reportError(int id, String text);

  void reportCount(long count, int result);

}
