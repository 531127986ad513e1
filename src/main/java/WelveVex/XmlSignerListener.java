package WelveVex;

/**
 * Receives the events of an XML signer: errors with their code, the result of each signature
 * check, log text and progress.
 */
public interface XmlSignerListener
{
    /** An error or status with its code. */
    void emitCoded(int code, String text);

    /** Progress: bytes processed, bytes remaining, percent done; setting cancel[0] stops the run. */
    void emitBlock(long bytesProcessed, int bytesRemaining, int percentDone, boolean[] cancel);

    /** The signature with the given id was checked; valid tells the result. */
    void emitFlag(String signatureId, boolean valid);

    /** A log line. */
    void emit(String text);
}
