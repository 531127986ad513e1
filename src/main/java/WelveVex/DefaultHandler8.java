package WelveVex;

public class DefaultHandler8 extends XmppAgent {
   public DefaultHandler8() {
      // Creates the handler with no parent.
      this(null);
   }

   public DefaultHandler8(Tagged parent) {
      super(parent);
   }
}
