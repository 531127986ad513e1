/*
 * Frame with parent ulong 23 and type 192; getError converts element 0 to an AmqpError.
 */
package WelveVex;

class EndFrame extends AmqpValue {
    public AmqpError getError() {
        return AmqpError.fromValue(getElement(0));
    }

    /**
     * Create EndFrame instance.
     */
    public EndFrame() {
        super();

        setParent(ofULong(23L));
        setType(192);
    }
}
