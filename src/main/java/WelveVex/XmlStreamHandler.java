/*
 * Splits incoming XML text into the stream open tag, each complete child element and the close
 * tag, handing each raw text slice to the listener. Input is copied into a buffer and fed to the
 * parser one character at a time, and element depth decides when the buffer is handed out and
 * cleared.
 */
package WelveVex;

class XmlStreamHandler extends XmlParser {

  private XmlListener listener=null;
  private int depth=0;
  private StringBuffer out=null;

  public XmlStreamHandler( XmlListener listener, Object param ) {
    super(null,param);
    setCacheContent(false);
    this.listener=listener;
    if( listener!=null ) out=new StringBuffer();
  }

  @Override
  public void appendInput( String xml ) throws SqlException {
    if( xml==null || xml.length()==0 ) return;
    for( int i=0; i<xml.length(); i++ ) {
      char c = xml.charAt(i);
      if( out!=null ) out.append(c);
      // The character is buffered before it is parsed, so when an element event fires the buffer
      // already ends with the character that triggered it.
      super.appendInput( xml.substring(i,i+1) );
      // Checking after every character raises a failed tag check right where it happened.
      throwPendingException();
    }
  }

  @Override
  public void resetParse() {
    depth=0;
    if( out!=null ) out.setLength(0);
    super.resetParse();
  }

  private String init() {
    String r = out.toString();
    out.setLength(0);
    return r;
  }

  @Override
  public void fireStartElement( String name, String newlocalname, String qname, boolean fromattributes ) {
    if( listener==null ) return;
    if( depth==0 ) {
      if( !newlocalname.equalsIgnoreCase("stream") ||
          !name.equalsIgnoreCase("http://etherx.jabber.org/streams") ) {
        String msg = "XML data is invalid: expected \"stream\" open tag but found \""+newlocalname+"\".";
        Exception e = new SqlException(603,msg);
        setPendingException( e );
      }
      // The listener is still called when the check fails; the error is raised from appendInput
      // afterwards.
      listener.onStreamOpen( init() );
    }
    depth+=1;
  }

  @Override
  public void fireEndElement( String name, String newlocalname, String qname, boolean fromattributes ) {
    if( listener==null ) return;
    depth-=1;
    if( depth==0 ) {
      if( !newlocalname.equalsIgnoreCase("stream") ||
          !name.equalsIgnoreCase("http://etherx.jabber.org/streams") ) {
        String msg = "XML data is invalid: expected \"stream\" close tag but found \""+newlocalname+"\".";
        Exception e = new SqlException(603,msg);
        setPendingException( e );
      }
      listener.onStreamClose( init() );
    } else if( depth==1 ) {
      // After the decrement, depth 1 means a direct child of the stream element has just closed,
      // so the buffer holds that whole child.
      listener.onStanza( init() );
    }
  }
}
