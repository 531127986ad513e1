package WelveVex;

/**
 * Long constants that the flag tests of the metadata cache share.
 */
final class LongConstants {
   /** The lowest bit of a flag word. */
   public static final long ONE = 1L;

   private LongConstants() {
   }
}
