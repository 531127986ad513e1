package WelveVex;

class IdPrefixRewriter
        extends XmlSigner
{

    // <editor-fold defaultstate="expanded" desc="Fields">
    int idMode;
    SamlCore signatureInfo;
    // </editor-fold>
    // <editor-fold defaultstate="expanded" desc="Constructors">

    /**
     * Creates a new instance of <code>IdPrefixRewriter</code>.
     * @param _owner owner object.
     * @param _context context object.
     * @param idMode 0 for AssertionID references, 1 for ID references.
     */
    public IdPrefixRewriter( Object _owner, Object _context,
            int idMode )
    {
        super(_owner, _context);
        this.idMode = idMode;
    }

    // </editor-fold>
    // <editor-fold defaultstate="expanded" desc="Methods">
    public void setSignatureInfo( SamlCore signatureInfo )
    {
        this.signatureInfo = signatureInfo;
    }

    @Override
    public void onMessage( String msg, boolean nested )
    {
        int i;
        SignatureReference reference;

        // Every call rewrites each URI and drops its first character, so "xabc" becomes "@ID=abc".
        // A second call strips another character. An empty URI makes substring throw.
        for ( i = 0; i < getReferences().size(); ++i )
        {
            reference =
                    (SignatureReference) getReferences().elementAt( i );
            // Any idMode other than 0 or 1 leaves the URIs unchanged.
            if ( idMode == 0 )
                reference.setUri( "@AssertionID=" +
                        reference.getUri().substring( 1 ) );
            else if ( idMode == 1 )
                reference.setUri( "@ID=" +
                        reference.getUri().substring( 1 ) );
        }

        // Without signature info or its node, the signature node already set is kept.
        if ( signatureInfo == null ||
                signatureInfo.getSignatureNode() == null )
            return;

        setSignatureNode( signatureInfo.getSignatureNode());
    }
    // </editor-fold>
}
