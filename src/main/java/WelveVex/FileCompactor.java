package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class FileCompactor
{
    private RandomAccessArchive source; // original source
    private ArchiveReader reader = null;
    private EntrySelector filter = null;
    private String path = "";
    private SevenZipWriter writer = null;
    private TempFileStream tempStream = null;
    private RandomAccessFile raFile = null;


    /// <summary>
    /// Initializes a compactor that will compact the archive contained in the specified source
    /// </summary>
    public FileCompactor(RandomAccessArchive source, String path)
    {
        this.source = source;
        // The archive is read at once, so construction fails early on an unreadable source.
        reader = new ArchiveReader(source, path);
        reader.readDatabase();
    }

    /// <summary>
    /// Performs an entire compaction, with the given active filter and target path
    /// </summary>
    /// <param name="selector">The selector that identifies the entries being modified</param>
    /// <param name="pathIn">The target path used to save the archive</param>
    public void compact(EntrySelector selector, String pathIn)
    {
    	// The four steps must run in this order: the dummy header reserves space that finishFile
    	// later overwrites with the real header.
    	filter = selector;
    	path = pathIn;
        initWriter();
        rewriteRecords();
        copyValidEntries();
        finishFile();
    }

    /// <summary>
    /// Creates and adds a record sourced from the provided input stream
    /// </summary>
    /// <param name="isFolder">True if the item to be added is a folder</param>
    /// <param name="index">The index of the entry to be added</param>
    /// <param name="name">The name of the entry to be added</param>
    /// <param name="attributes">The file attributes of the entry to be added</param>
    /// <param name="inputStream">The source input stream where the file data is obtained</param>
    /// <param name="lastWriteTime">The last write time of the entry to be added</param>
    /// <param name="creationTime">The time of creation of the entry to be added</param>
    /// <param name="displ">The displacement of the entry</param>
    /// <returns>The new content record</returns>
    public CentralDirectoryRecord createRecord(boolean isFolder, int index, String name, int attributes,
        InputStream inputStream, long lastWriteTime, long creationTime, int displ) throws IOException
    {
        return StreamTransfer.createItem(writer, path, filter, isFolder, index, name, attributes, inputStream, lastWriteTime, creationTime);
    }

    /// <summary>
    /// Method to use if items must be added manually with CreateRecord. 
    /// Don't forget to call Finish once all new items are added.
    /// </summary>
    /// <param name="selector">The selector that identifies the entries being modified</param>
    /// <param name="pathIn">The target path used to save the archive</param>
    public void prepare(EntrySelector selector, String pathIn)
    {
    	filter = selector;
    	path = pathIn;
        initWriter();
        rewriteRecords();
    }

    public void finish()
    {
        copyValidEntries();
        finishFile();
    }

    public void compactWith(EntrySelector selector, String pathIn)
    {
        compact(selector, pathIn);
    }

    private void initWriter()
    {

        tempStream = new TempFileStream(path);
        raFile = tempStream.getRandomAccessFile();

        if(raFile != null)
        	writer = new SevenZipWriter(raFile, filter, path);
        else
        {
        	writer = new SevenZipWriter(tempStream.getOutputStream(), filter, path);
        }
        // Placeholder header; finishFile writes the real header bytes over it from offset 8 when
        // the output is buffered in memory.
        writer.writeDummyHeader(); // create dummy header block
    }

    /// <summary>
    /// Imports without completely decompressing and re-compressing whatever
    /// data can be salvaged from the original archive
    /// </summary>
	private void rewriteRecords()
    {
        // Folders whose entries were all excluded are dropped entirely; other folders keep their
        // entries renumbered in the order they are written.
        for (int i = 0; i < reader.folders.size(); i++)
        {
			TableState newFolder = new TableState();
        	TableState originalFolder = reader.folders.get(i);
            int deletedFileCount = 0;
            int fullyValidFiles = 0;
            long validSize = 0;

            for (int j = 0; j < originalFolder.pending.size(); j++)
            {
                int origIndex = originalFolder.pending.get(j);
                if (filter.isIncluded(origIndex) == false)
                {
                    deletedFileCount++;
                    continue;
                }

                CentralDirectoryRecord record = (CentralDirectoryRecord)reader.files.get(origIndex).clone();
                writer.files.add(record);
                // The new folder refers to the record by its position in the writer's list, not
                // its original index.
                newFolder.pending.add(writer.files.size() - 1);

                if (filter.isSelected(origIndex) == false)
                    continue;
                fullyValidFiles++;
                filter.updateRecord(record);
                validSize += record.length;
            }

            // Every entry in the folder was excluded, so nothing of it is written.
            if (deletedFileCount == originalFolder.pending.size())
                continue;

            // Versions are kept in packing order, the reverse of the order they are read in.
            for (int j = originalFolder.versions.size() - 1; j >= 0; j--)
                newFolder.versions.add(originalFolder.versions.getItem(j));
            newFolder.entries.addAll(originalFolder.entries);

            // Only a folder with no excluded and no selected entries keeps its packed data byte
            // for byte; anything else is decoded and re-encoded.
            if (deletedFileCount == 0 && fullyValidFiles == 0)
            {
                if (deletedFileCount == 0)
                {
                    // nothing changed in this folder, so its packed data is copied as it is
                    try
                    {
                        copyData(reader, writer, originalFolder.lockInfo);
                    }
                    catch (IOException e)
                    {
                        throw new SqlException(e);
                    }
                    for (int j = originalFolder.timeline.size() - 1; j >= 0; j--)
                        newFolder.timeline.add(originalFolder.timeline.get(j));
                    newFolder.closed = originalFolder.closed;
                    newFolder.count = originalFolder.count;
                    newFolder.lockInfo.addAll(originalFolder.lockInfo);
                    writer.folders.add(newFolder);
                    writer.lockInfos.add(newFolder.lockInfo);
                }
            }
            else
            {
                TempFileStream decompressionTempStream = new TempFileStream(path);
                // The listener is set only while decoding and cleared right after.
                filter.setListener((SinkStream)decompressionTempStream);

                ChunkedOutputStream2 chunkStream =
                    new ChunkedOutputStream2(originalFolder, reader.files, filter);
                ArchiveReader.setupDecoders(originalFolder, i, filter, false, "");
                ArchiveReader.decodeFolder(originalFolder, originalFolder.lockInfo, path, source, chunkStream);
                filter.setListener((SinkStream)null);
                // Grows the decoded buffer by the total size of the selected entries, which
                // updateRecord may have changed.
                decompressionTempStream.setSize(decompressionTempStream.getLength() + validSize);
                // Nothing decoded and nothing to add means the folder is skipped.
                if (decompressionTempStream.getLength() == 0)
                    continue;

                for (int j = 0; j < newFolder.versions.size(); j++)
                {
                    Coder revertExtractionSettingsCoder = Coder.createCoder(newFolder.versions.getItem(j), true);
                    newFolder.session.add(revertExtractionSettingsCoder);
                    if (revertExtractionSettingsCoder instanceof AesStreamCipher)
                    {
                    	AesStreamCipher aesCoder = (AesStreamCipher)revertExtractionSettingsCoder;
                        String ivHash = filter.getPassword(i);
                        aesCoder.setLabel(ivHash);
                        // Derived keys are cached per secret so folders sharing one secret derive
                        // it only once.
                        byte[] keyValue = filter.getCachedKey(ivHash);
                        if (keyValue == null)
						{
							try 
							{
								aesCoder.deriveKey();
							} catch (ProviderException ex) {
								throw new SqlException(ex);
							}
                            filter.cacheKey(ivHash, aesCoder.getKey());
						}
                        else
                            aesCoder.setKey(keyValue);
                    }
                }
                filter.setTempStream(decompressionTempStream); // switch filter to use decompressionTempStream
                ChunkedInputStream filterInStream = new ChunkedInputStream(newFolder, writer.files, filter);
                // The input stream is closed even when writing fails.
                try
                {
                    writer.writeFolder(newFolder, filterInStream, path, null);
                }
                finally
                {
                    filterInStream.close();
                }
                filter.setTempStream((TempFileStream)null); // switch back to the original stream
            }
        }
    }

    /// <summary>
    /// Imports already compressed data from the old file for
    /// entries that are still valid and wish to be saved
    /// </summary>
    private void copyValidEntries()
    {
        for (int i = 0; i < reader.files.size(); i++)
        {
            CentralDirectoryRecord fileInfo = reader.files.get(i);
            // entries with data went with their folders, and removed entries are not copied
            if (fileInfo.hasData() == true || !filter.isIncluded(i))
                continue;

            CentralDirectoryRecord newFileInfo = (CentralDirectoryRecord)fileInfo.clone();
            filter.updateRecord(newFileInfo);

            writer.addRecord(newFileInfo);
        }
    }

    private void finishFile()
    {
    	// The source stream is closed only after the header is written, since writing may still
    	// read from it.
    	writer.writeHeader(reader.encodedHeader, reader.hasEmptyStreamData, reader.getName());
        reader.closeStream();

        byte[] dummyInfo = null;
        if(raFile == null)
        {
	    	dummyInfo = tempStream.getBufferedBytes();
	        byte[] realInfo = writer.getHeaderBytes();
	        System.arraycopy(realInfo, 0, dummyInfo, 8, realInfo.length);
        }

        if(raFile != null)
        {
			try
			{
				// The size is taken from the file's full length.
				tempStream.setSize(raFile.length());
			}
			catch (IOException e) 
			{
				throw new SqlException(e);
			}
			raFile = null;
        }

        // The finished temp stream becomes the selector's output before the stream reference is
        // dropped.
        filter.setOutput((SeekableInput)tempStream);
        tempStream.reset();
        tempStream = null;

        writer.close();
        writer = null;
	}

	/**
	 * Copies each range in 1024-byte chunks until a read returns zero or less.
	 */
	private static void copyData(ArchiveReader reader, SevenZipWriter destination, ItemList files) throws IOException
    {
        int bytesRead;
        byte[] tempArray = new byte[1024];
        
        for (int i = 0; i < files.size(); i++)
        {
            RangeInputStream2 fs = reader.openRange(files.get(i));
            while(true)
            {
                bytesRead = fs.read(tempArray, 0, tempArray.length);
                if(bytesRead <= 0)
                	break;
                destination.write(tempArray, 0, bytesRead, false);
            }
        }
    }
}
