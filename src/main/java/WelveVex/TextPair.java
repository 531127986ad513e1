package WelveVex;

/**
 * Holds two strings, each in its own TextBuffer. The clone method gives the copy new buffers, so
 * changes made through the copy leave the original alone.
 */
public class TextPair implements Cloneable {
   private TextBuffer first = new TextBuffer();
   private TextBuffer second = new TextBuffer();

   public TextPair() {
   }

   public TextPair(String first, String second) {
      this.first.set(first);
      this.second.set(second);
   }

   public String getFirst() {
      return this.first.get();
   }

   public void setFirst(String value) {
      this.first.set(value);
   }

   public String getSecond() {
      return this.second.get();
   }

   public void setSecond(String value) {
      this.second.set(value);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Because super.clone copies the buffer references, both buffers are replaced below. Without
      // that, the copy and the original would share them.
      TextPair copy = (TextPair) super.clone();
      copy.first = new TextBuffer();
      copy.first.set(this.first.get());
      copy.second = new TextBuffer();
      copy.second.set(this.second.get());
      return copy;
   }
}
