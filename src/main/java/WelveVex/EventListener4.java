package WelveVex;

/**
 * The generic event listener
 */
public interface EventListener4
{
    /**
     * Receives a record.
     * 
     * @param position the position
     * @param packetdata the packet data
     * @param segment the segment data
     * @param groupId the group id
     * @param identifer the identifier
     * @param elementPosition the element position
     * @param data the data
     * @param isElementDuplicate duplicate element
     */
    public void onRecord(
        int position, String packetdata, 
        String segment, int groupId,
        int identifer, int elementPosition, 
        String data, boolean isElementDuplicate);
    /**
     * Receives an error.
     * 
     * @param error the error
     * @param errorCode the error code
    */
    public void onError(int error, String errorCode);
    
}
