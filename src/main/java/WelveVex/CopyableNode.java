/*
 * Copies are new default instances; clone returns one through createCopy rather than through
 * Object.clone.
 */
package WelveVex;

class CopyableNode extends ParserOptions
{
    @Override
    public ParserOptions createCopy() {
        return new CopyableNode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return createCopy();
    }
}
