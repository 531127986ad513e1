package WelveVex;

/**
 * Transfer record with parent 20 and type 192: element 0 holds the link handle, 1 the delivery id,
 * 2 the delivery tag, 4 the settled flag, 5 the more flag, 6 the receiver settle mode and 9 the
 * aborted flag.
 */
class TransferFrame extends AmqpValue {

    public TransferFrame() {
        setParent(ofULong(20L));
        setType(192);
    }

    public long getHandle() {
        return getULongOr(getElement(0), 0L);
    }

    public void setHandle(long handle) {
        setElement(ofUInt(handle), 0);
    }

    /**
     * Continuation transfers of a delivery may leave the delivery id out.
     */
    public boolean hasDeliveryId() {
        return hasElement(1);
    }

    public long getDeliveryId() {
        return getULongOr(getElement(1), 0L);
    }

    public void setDeliveryId(long deliveryId) {
        setElement(ofUInt(deliveryId), 1);
    }

    public void setDeliveryTag(byte[] deliveryTag) {
        setElement(ofBinary(deliveryTag), 2);
    }

    public void setSettled(boolean settled) {
        setElement(ofBoolean(settled), 4);
    }

    /**
     * Whether more transfers of the same delivery follow; absence means false.
     */
    public boolean isMore() {
        return getBooleanOr(getElement(5), false);
    }

    public void setMore(boolean more) {
        setElement(ofBoolean(more), 5);
    }

    public int getReceiverSettleMode() {
        return getUByteOr(getElement(6));
    }

    public void setReceiverSettleMode(int mode) {
        setElement(ofUByte(mode), 6);
    }

    public boolean isAborted() {
        return getBooleanOr(getElement(9), false);
    }

    public void setAborted(boolean aborted) {
        setElement(ofBoolean(aborted), 9);
    }
}
