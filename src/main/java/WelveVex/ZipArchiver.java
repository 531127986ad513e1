/*
 * Reads and rewrites a ZIP archive whose source is a caller input stream, an in-memory byte array
 * or a file name, tried in that order by openArchiveFile. initialize reads the central directory
 * through a TableFileManager held in dR_CENT and rebuilds the entries vector with one ZipEntry2
 * per record. The update, delete and selection paths work from that list, and the update and
 * delete paths reread it at the end unless aborted. Rewrites go through FileCompactor with an
 * EntrySelector that marks records to remove or update, and written output goes through
 * StreamTransfer. The state field is 1 after a directory read and 2 while the rewrite and test
 * paths run, returning to 0 or 1 afterwards; archiveFile and dR_CENT are cached between calls and
 * dropped together by releaseCentralDirectory.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ZipArchiver extends BaseArchiver implements ArchiveInterface {
    private boolean enableFilter;
    private boolean enableHeaderCompression;
    private boolean enableHeaderEncryption;
    private String tempPath;
    /**
     * Archive bytes given through setData. openArchiveFile uses them only when no input stream is
     * set and the array is non-empty, and a non-empty array makes deleteFiles and deleteEntries
     * refuse to run.
     */
    private byte[] inMemoryData;
    private int mode;
    /**
     * Open archive reader cached by openArchiveFile and reused until closeArchive or
     * releaseCentralDirectory closes it and sets it to null.
     */
    private RandomAccessArchive archiveFile;
    /**
     * Central-directory reader for the current archive; null until initialize, openArchive or
     * updateArchive opens it.
     */
    private TableFileManager dR_CENT;
    private boolean inheritPermissions;
    /**
     * Text copied into every loaded entry and returned by collectCanonicalPaths; never null, since
     * parseAttributes maps null to an empty string.
     */
    private String comment;
    /**
     * When set, deleteEntries asks the listener through notifyStateChange whether to skip each
     * matching entry.
     */
    private boolean beginFileOnUpdate;

    public void setEnableFilter(boolean enable) {
        this.enableFilter = enable;
    }

    public boolean isEnableFilter() {
        return this.enableFilter;
    }

    public boolean isEnableHeaderCompression() {
        return this.enableHeaderCompression;
    }

    public void setEnableHeaderCompression(boolean compress) {
        this.enableHeaderCompression = compress;
    }

    public boolean isEnableHeaderEncryption() {
        return this.enableHeaderEncryption;
    }

    public void setEnableHeaderEncryption(boolean encrypt) {
        this.enableHeaderEncryption = encrypt;
    }

    public String getTempPath() {
        return this.tempPath;
    }

    public void setTempPath(String path) {
        this.tempPath = path;
    }

    /**
     * Chooses where written output goes: a caller output stream wins, then the named file opened
     * read-write, and with neither a StreamTransfer built from the source alone. An empty filename
     * counts as no file, and failing to open the file is rethrown as SqlException.
     */
    public StreamTransfer createWriter(ArchiveSource source) throws SqlException {
        File dst = this.filename.equals("") ? null : new File(this.filename);
        StreamTransfer writer = null;
        if (this.outputStream != null) {
            writer = new StreamTransfer(this.outputStream, source, getTempPath());
        } else if (dst != null) {
            try {
                writer = new StreamTransfer(new RandomAccessFile(dst, "rw"), source, getTempPath());
            } catch (IOException e) {
                throw new SqlException(e);
            }
        } else {
            writer = new StreamTransfer(source, getTempPath());
        }
        return writer;
    }

    @Override
    public void setFilename(String filename) throws SqlException {
        super.setFilename(filename);
        // Dropping the in-memory bytes makes openArchiveFile fall back to the new file name,
        // unless an input stream is set.
        this.inMemoryData = null;
    }

    /**
     * Opens the entry's decompressed name as a local file path; a missing file is rethrown as
     * SqlException, and the index must lie within entries.
     */
    public FileInputStream openEntryStream(int entryIndex) {
        ZipEntry2 entry2 = (ZipEntry2) this.entries.get(entryIndex);
        try {
            return new FileInputStream(entry2.getDecompressedName());
        } catch (FileNotFoundException e) {
            throw new SqlException(e);
        }
    }

    public void setData(byte[] bytesPara) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            resetEntries();
            closeAndReset();
            // The bytes are stored only after the old entries and open archive are reset, and the
            // empty filename stops createWriter from opening a file.
            this.inMemoryData = bytesPara;
            this.filename = "";
        } catch (IOException e) {
            throwException(e);
        }
    }

    @Override
    protected void processEntry(int chunkID) throws SqlException {
        // nothing to do for zip archives
    }

    /**
     * Rebuilds entries from the directory records in record order: the list is cleared first and
     * addEntry appends, so entry i matches record i. A record start time of 0 leaves the entry's
     * own modified time in place. The compressed name takes the archive-path form of the record
     * name, and the decompressed name takes the platform-path form.
     */
    private void loadEntries(TableFileManager dR_CENT) throws IOException {
        this.entries.clear();
        int count = dR_CENT.getRecordCount();
        for (int i = 0; i < count; i++) {
            CentralDirectoryRecord record = dR_CENT.getRecord(i);
            addEntry();
            ZipEntry2 entry = (ZipEntry2) this.entries.get(i);
            if (record.startTime != 0) {
                entry.setModifiedTime(record.startTime);
            }
            entry.setCompressedName(toArchivePath(record.name).replace((char) 160, (char) 225));
            entry.setDecompressedName(toPlatformPath(record.name).replace((char) 160, (char) 225));
            entry.setDataOffset(record.offset);
            entry.setUncompressedSize(record.length);
            // The entry's data is in the archive, so its size is the one read there.
            entry.setStored(true);
            entry.setAttributes(record.type);
            entry.setComment(this.comment);
            entry.setEncrypted(record.ignoreErrors);
            entry.setCrc((long) record.flags);
        }
    }

    /**
     * Reports whether any entry's compressed name equals relativePath exactly, by a linear
     * case-sensitive scan; updateArchive calls it on the archiver holding the existing records to
     * find name clashes.
     */
    public boolean withSeparator(String relativePath) {
        for (int x = 0; x < this.entries.size(); x++) {
            if (((EntryParameters) this.entries.elementAt(x)).getCompressedName().equals(relativePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges this archiver's pending entries into the existing archive file, which must exist. A
     * second ZipArchiver, zip, is loaded with the records already in the archive, while
     * this.entries keeps the files to add. Each pending name is checked against zip and clashes
     * are settled with the listener; replaced records are then removed in one compaction pass, and
     * new files are written in a second pass.
     */
    public void updateArchive() throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        File f = new File(this.filename);
        if (!f.exists()) {
            throwError(119, "A valid archive filename must be specified.");
        }
        boolean unmodifiedCopyExists = false;
        try {
            try {
                // zip takes this archiver's filename but serves only as the list of existing
                // records, loaded below from this archiver's directory reader.
                ZipArchiver zip = new ZipArchiver(this.listener, new Object());
                zip.setRecurse(getRecurse());
                zip.setFilename(getFilename());
                if (isBusy()) {
                    throwError(125, "Component is busy.");
                }
                // A directory reader left by an earlier call is dropped so the archive is read
                // afresh.
                if (this.dR_CENT != null) {
                    releaseCentralDirectory();
                    this.dR_CENT = null;
                }
                this.dR_CENT = new TableFileManager();
                this.dR_CENT.open(openArchiveFile(), collectCanonicalPaths());
                zip.loadEntries(this.dR_CENT);
                boolean addFiles = false;
                boolean haveUpdateFiles = false;
                // updateFile is indexed by pending entry and removeRecord by existing record; the
                // two arrays can have different lengths.
                boolean[] updateFile = new boolean[this.entries.size()];
                boolean[] removeRecord = new boolean[this.dR_CENT.getRecordCount()];
                for (int i = 0; i < this.entries.size(); i++) {
                    updateFile[i] = false;
                    if (!shouldSkipEntry(i)) {
                        EntryParameters entry = (EntryParameters) this.entries.elementAt(i);
                        // Entries that are skipped, or for which checkInputFile returns true, stay
                        // unmarked in updateFile and are not written.
                        if (!checkInputFile(entry.getDecompressedName(), i)) {
                            boolean isUpdateFile = false;
                            boolean rename = false;
                            if (!zip.withSeparator(entry.getCompressedName())) {
                                isUpdateFile = true;
                            } else {
                                String oldFilename = entry.getCompressedName();
                                String[] newFilename = {oldFilename};
                                // The one-element arrays carry the listener's answers back: it may
                                // change the name in newFilename[0] or the overwrite choice in
                                // overwriteFile[0], which start as the current name and
                                // defaultOverwrite.
                                boolean[] overwriteFile = {this.defaultOverwrite};
                                notifyFilenames(newFilename, overwriteFile);
                                if (!oldFilename.equals(newFilename[0])) {
                                    rename = true;
                                }
                                boolean overwriteFile2 = overwriteFile[0];
                                // Outcomes: the same name without overwrite ends in error 133
                                // through handleFileError; a new name adds the file under that
                                // name and leaves the old record; the same name with overwrite
                                // adds the file and marks the old record for removal. Example:
                                // "a.txt" renamed to "a2.txt" keeps the stored a.txt and adds
                                // a2.txt.
                                if (!overwriteFile2 && !rename) {
                                    isUpdateFile = false;
                                } else if (rename) {
                                    isUpdateFile = true;
                                    entry.setCompressedName(newFilename[0]);
                                } else if (overwriteFile2) {
                                    isUpdateFile = true;
                                    // mark the first existing record with this name
                                    for (int j = 0; j < this.dR_CENT.getRecordCount(); j++) {
                                        if (oldFilename.equals(this.dR_CENT.getRecord(j).name)) {
                                            removeRecord[j] = true;
                                            break;
                                        }
                                    }
                                    haveUpdateFiles = true;
                                }
                            }
                            if (isUpdateFile) {
                                updateFile[i] = true;
                                addFiles = true;
                            } else {
                                handleFileError("File already exists in the archive.", 133, i, entry.getCompressedName());
                            }
                        }
                    }
                }
                // Both archivers drop their directory reader and open file before the writers
                // below open the archive again.
                zip.releaseCentralDirectory();
                releaseCentralDirectory();
                // This writer serves only the removal pass, which runs only when an overwrite
                // marked a record.
                FileCompactor writer = new FileCompactor(openArchiveFile(), collectCanonicalPaths());
                EntrySelector selector = new EntrySelector(zip);
                selector.markRemoved(removeRecord);
                if (haveUpdateFiles) {
                    // Removal pass for the records marked by overwrites; the progress counters
                    // restart at zero for it.
                    this.state = 2;
                    this.bytesProcessed = 0L;
                    this.totalSize = 0L;
                    writer.compactWith(selector, getTempPath());
                    releaseCentralDirectory();
                    this.state = 1;
                }
                if (addFiles) {
                    this.state = 2;
                    releaseCentralDirectory();
                    this.bytesProcessed = 0L;
                    this.totalSize = 0L;
                    FileCompactor writer2 = new FileCompactor(openArchiveFile(), collectCanonicalPaths());
                    // writer2's selector covers this archiver, whose entries are the pending
                    // files.
                    writer2.prepare(new EntrySelector(this), getTempPath());
                    int i2 = 0;
                    // Walks the pending entries in order and writes only those marked in
                    // updateFile. An abort ends the loop, a listener skip passes over one entry,
                    // and SkipEntryException ends the loop for every remaining entry.
                    while (true) {
                        if (i2 >= this.entries.size() || this.aborted) {
                            break;
                        } else if (!updateFile[i2]) {
                            i2++;
                        } else {
                            boolean[] skipFlags = {false};
                            ZipEntry2 entry2 = (ZipEntry2) this.entries.elementAt(i2);
                            entry2.clearMarks();
                            // For entries without a stream, attributes, time and directory status
                            // are refreshed from disk before the listener sees the entry.
                            boolean isDirectory = refreshEntry(entry2);
                            notifyStateChange(i2, skipFlags);
                            if (skipFlags[0]) {
                                i2++;
                            } else {
                                try {
                                    writer2.createRecord(isDirectory, i2, entry2.getCompressedName(), entry2.getAttributes(), entry2.getInputStream(), entry2.getDecompressedSize(), entry2.getModifiedTime(), entry2.getCompressionLevel());
                                    notifyStatus(i2);
                                    i2++;
                                } catch (SkipEntryException e) {
                                    break;
                                }
                            }
                        }
                    }
                    // An aborted run never calls finish on writer2.
                    if (!this.aborted) {
                        writer2.finish();
                    }
                }
                releaseCentralDirectory();
                // Set only once every step has succeeded; the error paths below release the
                // directory only while it is still false.
                unmodifiedCopyExists = true;
                this.state = 0;
                if (!this.aborted) {
                    // Unless aborted, the entry list is reread from the rewritten archive.
                    initialize();
                }
                this.aborted = false;
            } catch (IOException e2) {
                throwException(e2);
                this.state = this.state == 1 ? this.state : 0;
                if (!unmodifiedCopyExists) {
                    try {
                        releaseCentralDirectory();
                    } catch (IOException e3) {
                        throwException(e3);
                    }
                }
            }
        } catch (Throwable th) {
            // State 1 survives a failure and any other value returns to 0; the directory is
            // released unless the run had finished, and the throwable is rethrown unchanged.
            this.state = this.state == 1 ? this.state : 0;
            if (!unmodifiedCopyExists) {
                try {
                    releaseCentralDirectory();
                } catch (IOException e4) {
                    throwException(e4);
                }
            }
            throw th;
        }
    }

    /**
     * Entries with an input stream keep their stored attributes and time and are never reported as
     * directories. Other entries take directory status, file flags and last-modified time from the
     * file at their decompressed name; for a missing file, File.lastModified gives 0.
     */
    private boolean refreshEntry(ZipEntry2 entry) {
        boolean isDirectory = false;
        long modified = entry.getModifiedTime();
        int attributes = entry.getAttributes();
        // entries without a source stream are read from disk
        if (entry.getInputStream() == null) {
            isDirectory = isDirectory(entry.getDecompressedName());
            attributes = getFileFlags(new File(entry.getDecompressedName()), isDirectory);
            modified = new File(entry.getDecompressedName()).lastModified();
        }
        entry.setAttributes(attributes);
        entry.setModifiedTime(modified);
        return isDirectory;
    }

    /**
     * Removes every entry whose compressed name matches wc and does not match baseDir by
     * compacting the archive without those records, then rereads the entries. In-memory archives
     * are refused with error 122. The mark array is indexed by entry and compared against
     * directory records, so initialize reloads entries from the directory first unless state is
     * already 1.
     */
    public void deleteFiles(String wc) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        if (this.inMemoryData != null && this.inMemoryData.length != 0) {
            throwError(122, "Delete not supported for in-memory archives.");
        }
        try {
            if (this.dR_CENT != null) {
                releaseCentralDirectory();
            }
            if (this.state != 1) {
                initialize();
            }
            FileCompactor writer = new FileCompactor(openArchiveFile(), collectCanonicalPaths());
            this.state = 2;
            this.bytesProcessed = 0L;
            this.totalSize = 0L;
            boolean[] removeRecord = new boolean[this.entries.size()];
            for (int i = 0; i < this.entries.size(); i++) {
                removeRecord[i] = matchesAny(((EntryParameters) this.entries.elementAt(i)).getCompressedName(), wc, false) && !matchesAny(((EntryParameters) this.entries.elementAt(i)).getCompressedName(), this.baseDir, false);
            }
            EntrySelector selector = new EntrySelector(this);
            selector.markRemoved(removeRecord);
            writer.compactWith(selector, getTempPath());
            this.state = 1;
            if (!this.aborted) {
                releaseCentralDirectory();
                initialize();
            }
            this.aborted = false;
        } catch (IOException e) {
            // State goes to 0 whatever it was before, and the directory is released before the
            // first failure is reported.
            this.state = 0;
            try {
                releaseCentralDirectory();
            } catch (IOException e1) {
                // the original failure is reported below
            }
            throwException(e);
        }
    }

    /**
     * Rewrites matching entries from their sources. The current entries are saved as clones, or as
     * the originals when cloning fails, and initialize reloads the list from the archive. The two
     * lists are then swapped: entries holds the saved ones, which supply the new data, while the
     * reloaded list, nullVector, decides which indexes match wc and not baseDir.
     */
    public void deleteEntries(String wc) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        if (this.inMemoryData != null && this.inMemoryData.length != 0) {
            throwError(122, "Delete not supported for in-memory archives.");
        }
        Vector oldEntries = new Vector();
        for (int i = 0; i < this.entries.size(); i++) {
            try {
                oldEntries.add(((EntryParameters) this.entries.get(i)).clone());
            } catch (Exception e) {
                oldEntries.add((EntryParameters) this.entries.get(i));
            }
        }
        initialize();
        try {
            releaseCentralDirectory();
            this.state = 2;
            boolean[] updateRecord = new boolean[this.entries.size()];
            Vector nullVector = this.entries;
            this.entries = oldEntries;
            // The reloaded and saved lists are paired by index, so entry i2 of each is taken as
            // the same file, and the saved list needs at least as many entries as the reloaded
            // one.
            for (int i2 = 0; i2 < nullVector.size(); i2++) {
                ZipEntry2 entry = (ZipEntry2) nullVector.get(i2);
                updateRecord[i2] = matchesAny(entry.getCompressedName(), wc, false) && !matchesAny(entry.getCompressedName(), this.baseDir, false);
                if (updateRecord[i2]) {
                    ZipEntry2 lre = (ZipEntry2) this.entries.get(i2);
                    lre.clearMarks();
                    refreshEntry(lre);
                    // With beginFileOnUpdate set, the listener can veto each matching entry, and a
                    // veto clears its mark.
                    if (this.beginFileOnUpdate) {
                        boolean[] skipFlags = new boolean[1];
                        notifyStateChange(i2, skipFlags);
                        updateRecord[i2] = !skipFlags[0];
                    }
                }
            }
            this.bytesProcessed = 0L;
            this.totalSize = 0L;
            FileCompactor writer = new FileCompactor(openArchiveFile(), collectCanonicalPaths());
            EntrySelector selector = new EntrySelector(this);
            selector.markUpdated(updateRecord);
            writer.compact(selector, getTempPath());
            releaseCentralDirectory();
            this.state = 1;
            if (!this.aborted) {
                initialize();
            }
            this.aborted = false;
        } catch (IOException e2) {
            this.state = 0;
            try {
                releaseCentralDirectory();
            } catch (IOException e3) {
                // the original failure is reported below
            }
            // Here the IOException is wrapped in a new SqlException rather than passed to
            // throwException as in deleteFiles.
            throw new SqlException(e2);
        }
    }

    /**
     * Runs the selection pass over all entries.
     */
    @Override
    public void scan() throws SqlException {
        runOperation(false, null);
    }

    /**
     * Runs the selection pass over only the entries matching wc and not matching baseDir.
     */
    @Override
    public void addFiles(String wc) throws SqlException {
        runOperation(true, wc);
    }

    public void setInputStream(InputStream in) {
        this.inputStream = in;
    }

    public void setOutputStream(OutputStream out) {
        this.outputStream = out;
    }

    /**
     * Writes the selected entries through a StreamTransfer from createWriter, then writes the
     * header unless aborted; an entry is written only where its skipFlags slot is set. The writer
     * is finished only when it owns its target, meaning no caller output stream is set or
     * closeStreamAfterCompress is true. On failure state becomes 0: a SqlException passes through,
     * an IOException goes to throwException, and anything else becomes error 700 naming the
     * exception class.
     */
    public void testArchive() throws SqlException {
        StreamTransfer writer = null;
        try {
            if (!initOutput()) {
                return;
            }
            this.state = 2;
            ExtractContext context = new ExtractContext(this);
            writer = createWriter(context);
            writer.flush();
            for (int i = 0; i < this.entries.size(); i++) {
                if (this.skipFlags[i] && !this.aborted) {
                    writeEntryData(i, writer, context);
                }
            }
            if (!this.aborted) {
                writer.writeHeader();
            }
            if (this.outputStream == null || this.closeStreamAfterCompress) {
                writer.finish();
            }
        } catch (Exception e) {
            try {
                if ((this.outputStream == null || this.closeStreamAfterCompress) && writer != null) {
                    writer.finish();
                }
            } catch (Exception e1) {
                // the original failure is reported below
            }
            this.state = 0;
            if (!(e instanceof IOException)) {
                if (e instanceof SqlException) {
                    throw (SqlException) e;
                }
                String name = e.getClass().getName();
                throw new SqlException(700, "Unknown exception type (" + name + "): " + SqlException.getMessageText(e));
            }
            throwException((IOException) e);
        }
        this.state = 0;
        // An aborted run deletes the partly written file at filename and resets the archiver.
        if (this.aborted) {
            try {
                new File(this.filename).delete();
            } catch (Exception e) {
                // best effort removal of the partial archive
            }
            reset();
        }
    }

    /**
     * Reads the central directory, rebuilds entries and closes the archive file, with state set to
     * 1 before the read. On any failure the entries are cleared and the archiver is reset before
     * the error is reported, so a failed read leaves an empty list.
     */
    @Override
    public void initialize() throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.state = 1;
        try {
            if (this.dR_CENT != null) {
                releaseCentralDirectory();
            }
            this.dR_CENT = new TableFileManager();
            this.dR_CENT.open(openArchiveFile(), collectCanonicalPaths());
            loadEntries(this.dR_CENT);
            closeArchive();
        } catch (Exception e) {
            this.entries.clear();
            closeAndReset();
            throwException(e);
        }
    }

    @Override
    protected void closeCurrentStream() throws IOException {
        if (this.dR_CENT != null) {
            releaseCentralDirectory();
        }
    }

    @Override
    public void reset() throws SqlException {
        super.reset();
        parseAttributes("");
    }

    @Override
    protected void addEntry() {
        this.entries.add(new ZipEntry2());
    }

    /**
     * Most names read or write one setting: without a value the current setting is returned as
     * text, and with a value it is set and an empty string is returned. IsEncrypted is read-only,
     * writetoprogressevent maps to streaming mode, and unknown names go to the base class.
     */
    @Override
    protected String handleAttribute(AttributeParser attr) throws SqlException {
        String errstr = "";
        if (attr.matchesName("EnableFilter")) {
            if (attr.isValueless()) {
                errstr = "" + isEnableFilter();
            } else {
                setEnableFilter(attr.getBooleanValue());
            }
        } else if (attr.matchesName("writetoprogressevent")) {
            if (attr.isValueless()) {
                errstr = "" + getStreamingMode();
            } else {
                setStreamingMode(attr.getBooleanValue());
            }
        } else if (attr.matchesName("EnableHeaderCompression")) {
            if (attr.isValueless()) {
                errstr = "" + isEnableHeaderCompression();
            } else {
                setEnableHeaderCompression(attr.getBooleanValue());
            }
        } else if (attr.matchesName("EnableHeaderEncryption")) {
            if (attr.isValueless()) {
                errstr = "" + isEnableHeaderEncryption();
            } else {
                setEnableHeaderEncryption(attr.getBooleanValue());
            }
        } else if (attr.matchesName("TempPath")) {
            if (attr.isValueless()) {
                errstr = "" + getTempPath();
            } else {
                setTempPath(attr.getRawValue());
            }
        } else if (attr.matchesName("Files.CompressionLevel")) {
            if (!attr.isValueless() || attr.getIntValue() >= this.entries.size()) {
                ((EntryParameters) this.entries.get(attr.getIntValue())).setCompressionLevel(attr.getIntegerValue());
            } else {
                errstr = "" + ((EntryParameters) this.entries.get(attr.getIntValue())).getCompressionLevel();
            }
        } else if (attr.matchesName("InheritPermissions")) {
            if (attr.isValueless()) {
                errstr = "" + this.inheritPermissions;
            } else {
                this.inheritPermissions = attr.getBooleanValue();
            }
        } else if (attr.matchesName("IsEncrypted")) {
            if (attr.isValueless()) {
                errstr = "" + hasEncryptedEntries();
            }
        } else if (attr.matchesName("BeginFileOnUpdate")) {
            if (attr.isValueless()) {
                errstr = "" + this.beginFileOnUpdate;
            } else {
                this.beginFileOnUpdate = attr.getBooleanValue();
            }
        } else {
            errstr = super.handleAttribute(attr);
        }
        return errstr;
    }

    /**
     * True as soon as one entry is flagged encrypted; false for an empty list.
     */
    private boolean hasEncryptedEntries() {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((ZipEntry2) this.entries.get(i)).isEncrypted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a copy of the given slice to writeChunk, tagged with the archive filename and
     * bytesProcessed. A null array is passed as null, and a zero or negative length as the shared
     * emptyBuffer. Example: offset 4 and length 3 copy bytes 4 to 6 into a new 3-byte array.
     */
    @Override
    public void write(byte[] bytesPara, int offset, int length) {
        byte[] thisChunk = null;
        if (bytesPara != null) {
            if (length > 0) {
                thisChunk = new byte[length];
                System.arraycopy(bytesPara, offset, thisChunk, 0, length);
            } else {
                thisChunk = emptyBuffer;
            }
        }
        writeChunk(thisChunk, length, this.filename, this.bytesProcessed);
    }

    /**
     * Works like write, but is tagged with the compressed name of entry flag, or an empty name
     * when flag is out of range. A null array or a non-positive length passes the given array
     * itself rather than a copy.
     */
    public void writeEntry(int flag, byte[] bytesPara, int offset, int length) {
        byte[] thisChunk = bytesPara;
        if (bytesPara != null && length > 0) {
            thisChunk = new byte[length];
            System.arraycopy(bytesPara, offset, thisChunk, 0, length);
        }
        String s = "";
        if (flag >= 0 && flag < this.entries.size()) {
            s = ((EntryParameters) this.entries.get(flag)).getCompressedName();
        }
        writeChunk(thisChunk, length, s, this.bytesProcessed);
    }

    /**
     * Returns the comment field; every TableFileManager.open and FileCompactor constructor call in
     * this class receives it as its second argument.
     */
    public String collectCanonicalPaths() {
        return this.comment;
    }

    public void parseAttributes(String commentPara) throws SqlException {
        this.comment = commentPara == null ? "" : commentPara;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int modePara) {
        this.mode = modePara;
    }

    @Override
    public void setCompressionLevel(int levelPara) throws SqlException {
        this.compressionLevel = levelPara;
    }

    /**
     * Returns the live entry vector, so changes made by the caller alter this archiver's list.
     */
    @Override
    public Vector getEntries() {
        return this.entries;
    }

    /**
     * With no directory reader, any open file is closed and a new reader opens the archive from
     * the start; with one, the reader is reattached to the cached or newly opened file.
     */
    @Override
    protected void openArchive() throws IOException, SqlException {
        if (this.dR_CENT == null) {
            if (this.archiveFile != null) {
                this.archiveFile.close();
                this.archiveFile = null;
            }
            this.dR_CENT = new TableFileManager();
            this.dR_CENT.open(openArchiveFile(), collectCanonicalPaths());
            return;
        }
        this.dR_CENT.attach(openArchiveFile());
    }

    /**
     * The file is rewound before closing. dR_CENT must be non-null, since its close runs whether
     * or not a file was open.
     */
    @Override
    protected void closeArchive() throws IOException {
        if (this.archiveFile != null) {
            this.archiveFile.seek(0L);
            this.archiveFile.close();
            this.archiveFile = null;
        }
        this.dR_CENT.close();
    }

    /**
     * Returns the cached reader if one is open. Otherwise it opens one from the input stream, else
     * from non-empty in-memory bytes, else from filename read-only, rewound to offset 0. An empty
     * filename with no other source raises error 119, and I/O failures are rethrown as
     * SqlException.
     */
    public RandomAccessArchive openArchiveFile() throws SqlException {
        if (this.archiveFile != null) {
            return this.archiveFile;
        }
        try {
            if (this.inputStream != null) {
                this.archiveFile = new RandomAccessArchive(this.inputStream);
            } else if (this.inMemoryData != null && this.inMemoryData.length != 0) {
                this.archiveFile = new RandomAccessArchive(this.inMemoryData);
            } else {
                if (this.filename.equals("")) {
                    throwError(119, "A valid archive filename must be specified.");
                }
                this.archiveFile = new RandomAccessArchive(this.filename, "r");
            }
            this.archiveFile.seek(0L);
        } catch (IOException e) {
            throw new SqlException(e);
        }
        return this.archiveFile;
    }

    /**
     * Selects entries and hands them to the directory reader: with useMask only names matching wc
     * and not baseDir are selected, otherwise all of them. Entries with any bit of the attributes
     * field set are then deselected; for example, attributes 0x10 deselects an entry whose
     * attributes are 0x30. Zero-size entries are collected before that filter and prepared one by
     * one, and then updateMatching processes the selection.
     */
    private void runOperation(boolean useMask, String wc) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            this.aborted = false;
            if (this.state != 1) {
                initialize();
            }
            openArchive();
            this.bytesProcessed = 0L;
            this.totalSize = 0L;
            EntrySelection selection = new EntrySelection(this);
            IntList emptyEntries = new IntList();
            if (useMask) {
                for (int i = 0; i < this.entries.size(); i++) {
                    ZipEntry2 entry = (ZipEntry2) this.entries.get(i);
                    boolean selected = matchesAny(entry.getCompressedName(), wc, false) && !matchesAny(entry.getCompressedName(), this.baseDir, false);
                    selection.setSelected(i, selected);
                    if (selected && entry.getDecompressedSize() == 0L) {
                        emptyEntries.add(i);
                    }
                }
            } else {
                selection.selectAll();
                for (int i = 0; i < this.entries.size(); i++) {
                    if (((ZipEntry2) this.entries.get(i)).getDecompressedSize() == 0L) {
                        emptyEntries.add(i);
                    }
                }
            }
            // deselect entries carrying any of the excluded attributes
            if (this.attributes != 0) {
                for (int i = 0; i < this.entries.size(); i++) {
                    if ((((ZipEntry2) this.entries.get(i)).getAttributes() & this.attributes) != 0) {
                        selection.setSelected(i, false);
                    }
                }
            }
            selection.apply();
            try {
                if (emptyEntries.size() > 0) {
                    for (int i = 0; i < emptyEntries.size(); i++) {
                        // With extract-files-only on, zero-size entries with bit 0x10 set are not
                        // prepared; for example, attributes 0x30 give 0x30 & 0x10 = 16, so that
                        // entry is passed over. An abort stops any further preparation.
                        if (!this.aborted && (!getExtractFilesOnly() || (((ZipEntry2) this.entries.get(emptyEntries.get(i))).getAttributes() & 0x10) != 16)) {
                            this.dR_CENT.prepareRecord(selection, emptyEntries.get(i));
                        }
                    }
                }
                this.dR_CENT.updateMatching(selection, getTempPath(), openArchiveFile());
            } catch (SkipEntryException e) {
                // extraction stopped for the remaining entries
            }
            closeArchive();
        } catch (Exception e) {
            // Any failure clears entries and resets the archiver, leaving the entry list empty.
            this.entries.clear();
            closeAndReset();
            throwException(e);
        }
    }

    /**
     * Writes one entry through writer.addStream. checkInputFile gives the first skip answer and
     * the listener can change it. Unless aborted, the CRC, data offset, size and encrypted flag
     * from the returned record are copied back into the entry; SkipEntryException drops only this
     * entry.
     */
    private void writeEntryData(int index, StreamTransfer writer, ArchiveSource source) throws IOException, SqlException {
        ZipEntry2 entry2 = (ZipEntry2) this.entries.elementAt(index);
        boolean isDirectory = refreshEntry(entry2);
        boolean[] skipFlags = {checkInputFile(entry2.getDecompressedName(), index)};
        notifyStateChange(index, skipFlags);
        if (skipFlags[0]) {
            return;
        }
        try {
            CentralDirectoryRecord record = writer.addStream(source, isDirectory, index, entry2.getCompressedName(), entry2.getAttributes(), entry2.getInputStream(), entry2.getDecompressedSize(), entry2.getModifiedTime());
            if (!this.aborted) {
                entry2.setCrc((long) record.flags);
                entry2.setDataOffset(record.offset);
                entry2.setUncompressedSize(record.length);
                entry2.setEncrypted(record.ignoreErrors);
                notifyStatus(index);
            }
        } catch (SkipEntryException e) {
            // entry skipped
        }
    }

    /**
     * Drops the directory reader without closing it and closes the cached file; a repeated call
     * does nothing further.
     */
    private void releaseCentralDirectory() throws IOException {
        this.dR_CENT = null;
        if (this.archiveFile != null) {
            this.archiveFile.close();
            this.archiveFile = null;
        }
    }

    /**
     * Defaults are filter and header compression on, header encryption and inherited permissions
     * off, and an empty temp path and comment. listener is stored only when it is an
     * ArchiveListener2; any other object leaves the inherited field as it was.
     */
    public ZipArchiver(Object listener, Object compress) {
        super(compress);
        this.enableFilter = true;
        this.enableHeaderCompression = true;
        this.enableHeaderEncryption = false;
        this.tempPath = "";
        this.inMemoryData = null;
        this.mode = 0;
        this.archiveFile = null;
        this.inheritPermissions = false;
        this.comment = "";
        this.beginFileOnUpdate = false;
        if (listener instanceof ArchiveListener2) {
            this.listener = (ArchiveListener2) listener;
        }
    }
}
