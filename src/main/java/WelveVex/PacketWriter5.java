package WelveVex;

/**
 * Writes protocol output records; every argument is passed through as it stands.
 */
public interface PacketWriter5
{
    void writeStatus(int code, String output);
    void writeEntry(String name, int code, String output);
    void writeFileInfo(String name,String path,boolean isTool,long bytes,String timestamp,boolean isHidden);
    void writeHeader(int code, String command);
    
    void writeField(int batchID, String name, String counters);
    void writeRecord(int recordID, String name, String elapsed, String error);
    void writeNote(int noteId, String messages, String severity);
    void writeNames(String[] files);
    void writeGroup(String batchName, String status, String message,  String[] batchTypes, boolean isParse);
    
    /**
     * batchIsErrorList gives one flag per batch.
     */
    void writeBlock(byte[] bytes, String command, String attachment_part, String status, String fileName,  String contentType, boolean[] batchIsErrorList);
    void writeEnd(String batchList);
    void writeTrailer(int batchId, String elapsed, String errorText);

    void writeChunk(int batchId, String elapsed, String errorText, long bytes, int recCount, byte[] errorMap, boolean[] batchIsErrorList);
}
