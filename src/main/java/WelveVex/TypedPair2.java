package WelveVex;

/**
 * A pair whose mode is always set to 4 (ODETTE) at construction.
 */
public class TypedPair2 extends EdiWriter {

   public TypedPair2(Object first, Object second) {
      super(first, second);
      setMode(4);
   }
}
