package WelveVex;

/**
 * XMPP client component, of which the tree holds only the creation: DefaultXmppAgent is its default
 * form and hands it the listener that receives its events. Nothing in the tree connects or sends
 * through it.
 */
public class XmppAgent {
   /**
    * May be null; events are then dropped.
    */
   private StreamListener listener = null;

   public XmppAgent(StreamListener listener) {
      this.listener = listener;
   }
}
