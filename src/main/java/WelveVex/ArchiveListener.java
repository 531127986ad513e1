/*
 * Callbacks an archive operation raises for errors, entries, messages, progress, listings, data
 * records and status, on top of the RecordWriter contract.
 */
package WelveVex;

public interface ArchiveListener extends RecordWriter {
	 void onError(int errorCode, String description);
     void onEntry(String entryName, int compressedSize, String compressionType);
     void onMessage(int messageCode, String description);
     void onEvent(int sizeSoFar, String filePath, String entryName,
                  String entryFileName, String siteFileName);
     void onList(int options, String fileSep, String diskSep,
                 String nameCharSet, String[] directories);
     void onData(int recordIndex, String entryFilePath,
                 String entryFileName, String siteFileName, long fileSize,
                 int options, byte[] buffer);
     void onStatus(int fileNum, String name, String lastFile,
                   String msg);
}
