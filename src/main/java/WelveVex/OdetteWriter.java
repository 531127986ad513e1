package WelveVex;

/**
 * An EdiWriter whose mode is always set to 4 (ODETTE) at construction.
 */
public class OdetteWriter extends EdiWriter {

   public OdetteWriter(Object first, Object second) {
      super(first, second);
      setMode(4);
   }
}
