package WelveVex;

/**
 * Receives the text of an XML stream as it is read: the opening stream tag, each complete
 * top-level stanza inside it, and the closing stream tag.
 */
interface XmlListener {
  void onStreamOpen( String text );

  void onStanza( String text );

  void onStreamClose( String text );
}
