package WelveVex;

/**
 * Base of a PGP component that keys and paged streams call back into: keys ask it for a
 * passphrase (handle), the paged streams read and write through it (onInput, onOutput), and the
 * engine reports progress steps (onBytes) and errors (onCode).
 */
abstract class AbstractPgpComponent extends Constants implements ChunkCallback, PassphraseProvider {
   public AbstractPgpComponent(Object context) {
      super(context);
   }

   /**
    * Asks for the passphrase of the key keyId of user userId; the answer goes into passphrase[0].
    */
   public abstract void handle(String userId, String keyId, String[] passphrase);

   /** Progress of step bytes. */
   public abstract void onBytes(long step);

   /** An error of the engine. */
   public abstract void onCode(int error, String message);
}
