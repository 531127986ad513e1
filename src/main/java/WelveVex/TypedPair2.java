package WelveVex;

/**
 * A pair whose type is always set to 4 at construction.
 */
public class TypedPair2 extends Pair {

   public TypedPair2(Object first, Object second) {
      super(first, second);
      setType(4);
   }
}
