package WelveVex;

/**
 * Base of the XML security processors: the XML element source with the input, output, logging
 * and progress members they share.
 */
class XmlCipherBase extends XmlElementSource {

    public XmlCipherBase(Object o, Object o1) {
        super(o, o1);
    }
}
