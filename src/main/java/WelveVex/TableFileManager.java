/*
 * Wraps an ArchiveReader. open must be called first, because every other method dereferences
 * tableFile, which starts as null. The wrapper exposes the reader's file records by index and
 * prepares channel output for empty records. updateMatching decodes each folder that has a pending
 * entry open on the StreamChannel, writing through a ChunkedOutputStream2. attach swaps the
 * reader's archive stream, and close flushes it.
 */
package WelveVex;

//
// The class opens the corresponding file through the archive module to
// get the necessary information.
//
class TableFileManager {

    private ArchiveReader tableFile = null;

    public TableFileManager() {

    }

    public void open(RandomAccessArchive fileRead, String password) {
        tableFile = new ArchiveReader(fileRead, password);
        tableFile.readDatabase();
    }

    public int getRecordCount() {
        return tableFile.files.size();
    }

    public CentralDirectoryRecord getRecord(int i) {
        return tableFile.files.get(i);
    }

    public void updateMatching(StreamChannel iStream, String password, RandomAccessArchive channel) {
        for (int i = 0; i < tableFile.folders.size(); i++) {
            TableState table = tableFile.folders.get(i);

            boolean containNew = false;
            // A folder is decoded once as soon as any one of its pending entries is open on the
            // channel; folders with none open are skipped.
            for (int j = 0; j < table.pending.size(); j++) {
                if (iStream.isChunkOpen(table.pending.get(j))) {
                    containNew = true;
                    break;
                }
            }
            if (containNew) {
                ArchiveReader.setupDecoders(table, i, iStream, false, "");
                ChunkedOutputStream2 writer = new ChunkedOutputStream2(table, tableFile.files, iStream);
                ArchiveReader.decodeFolder(table, table.lockInfo, password, channel, writer);
                // The writer is closed after each folder is decoded.
                writer.close();
            }
        }
    }

    public void prepareRecord(StreamChannel iStream, int i) {
        CentralDirectoryRecord record = getRecord(i);
        // A record that carries data is rejected with an error naming the record.
        if (record.hasData())
            // The file is expected to be empty.
            throw new SqlException("The file is not empty:" + record.name);
        // If the file is not opened, skip.
        if (!iStream.isChunkOpen(i))
            return;

        iStream.openOutput(i, record.eof);
        // When the record's eof flag is false, an empty chunk is written after the output is
        // opened.
        if (!record.eof)
            iStream.writeChunk(i, new byte[0], 0, 0);
        iStream.setChunkSize(i, -1);
    }

    public void close() {
        tableFile.flushStream();
    }

    public void attach(RandomAccessArchive newWriteFile) {
        tableFile.setStream(newWriteFile);
    }

}
