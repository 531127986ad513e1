/*
 * Pairs an integer offset with a name; both are set in the constructor and only read afterwards.
 */
package WelveVex;

class NamedOffset {
   private String name;
   private int offset;

   public NamedOffset(int offset, String name) {
      this.offset = offset;
      this.name = name;
   }

   public int getOffset() {
      return this.offset;
   }

   public String getName() {
      return this.name;
   }
}
