package WelveVex;

public class DefaultXmppAgent extends XmppAgent {
   public DefaultXmppAgent() {
      // Creates the handler with no parent.
      this(null);
   }

   public DefaultXmppAgent(Tagged parent) {
      super(parent);
   }
}
