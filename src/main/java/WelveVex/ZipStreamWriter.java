/*
 * Writes a ZIP archive through a compressing stream. putNextEntry writes an entry's local header
 * with placeholder CRC and sizes and sets up encryption, writeDeflated feeds entry data while
 * tracking the CRC and uncompressed count, and closeEntry finishes the entry, records its sizes,
 * advances the bytesWritten offset, writes the descriptor and queues the entry. finishStream then
 * writes the central directory and end records from the queued entries and sets the list to null,
 * after which no entry can be added. The output sink keeps named marks (descriptor, zip64header,
 * restore) that later steps check, and for AES entries it is wrapped and then unwrapped around
 * each entry.
 */
package WelveVex;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

public class ZipStreamWriter extends CompressingStream implements ArchiveInterface {
    private boolean useZip64 = false;
    private String comment = "";
    /**
     * AES salt and key state, created by the first AES entry and passed to every later AES stream.
     */
    private CipherKeyState zip64Extra = null;
    /**
     * Twelve encrypted bytes written before a traditionally encrypted entry's data; closeEntry
     * adds their length to the compressed size.
     */
    byte[] encryptionHeader;
    private EntryHeader currentEntry = null;
    /**
     * Entries queued for the central directory; null once finishStream has run.
     */
    private Vector entries = new Vector();
    private Crc322 crc32 = new Crc322();
    /**
     * Uncompressed bytes of the current entry, counted in writeDeflated.
     */
    long entryBytes = 0L;
    /**
     * Offset of the next local header, advanced only by closeEntry and writeDataDescriptor, so
     * during finishStream it is where the central directory starts.
     */
    long bytesWritten = 0L;
    /**
     * Empty means names are encoded with the platform default.
     */
    String encoding = "";

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Selects 8-byte sizes in data descriptors and adds the zip64 end records in finishStream.
     */
    public void setUseZip64(boolean use) {
        this.useZip64 = use;
    }

    // With encryption off, entries are written in plain form whatever their own setting.
    private boolean encryptionEnabled = true;

    public void setEncryption(boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    /**
     * Builds the traditional encryption header: 12 random bytes ending in a check value, the high
     * byte of the DOS time when a data descriptor follows, otherwise the top two CRC bytes.
     */
    private void initEncryption(byte[] key, long crc32, int filetime, boolean test) {
        this.keyStream = new CipherState(key);
        this.encryptionHeader = new byte[12];
        (new SecureRandom()).nextBytes(this.encryptionHeader);
        if (test) {
            this.encryptionHeader[11] = (byte)(filetime >> 8);
        } else {
            this.encryptionHeader[10] = (byte)((int)(crc32 >> 16));
            this.encryptionHeader[11] = (byte)((int)(crc32 >> 24));
        }

        for(int idx = 0; idx < 12; ++idx) {
            // Each byte is encrypted with the next key byte and the keys are then updated with the
            // plain byte, which is why the encrypted byte is stored last.
            byte oldbyte = this.encryptionHeader[idx];
            int magic = this.keyStream.decryptByte();
            byte cipher = (byte)(oldbyte ^ magic);
            this.keyStream.updateKeys(this.encryptionHeader[idx]);
            this.encryptionHeader[idx] = cipher;
        }

    }

    /**
     * A ParentLinkable deflater is given this writer as its parent.
     */
    public ZipStreamWriter(ByteSink4 output, DecodingInputStream deflater, String encoding) {
        super(output, deflater);
        this.encoding = encoding;
        if (deflater instanceof ParentLinkable) {
            ((ParentLinkable)deflater).setParent(this);
        }

    }

    /**
     * Entries are appended in order, ahead of any entry closed later, in the central directory.
     */
    public void addEntries(EntryHeader[] entries) {
        for(int idx = 0; idx < entries.length; ++idx) {
            this.entries.add(entries[idx]);
        }

    }

    public void setBytesWritten(long bytes) {
        this.bytesWritten = bytes;
    }

    private int computeFlags(EntryHeader entry) {
        // An explicit override, any value but -1, replaces all computed flags.
        if (entry.getFlagOverride() != -1) {
            return entry.getFlagOverride();
        } else {
            int flags = 0;
            // Bit value 1 marks encryption, 8 a trailing data descriptor, and 2048 a UTF-8 name
            // when the encoding is UTF8 or UTF-8 in any case.
            if (entry.isEncrypted()) {
                flags |= 1;
            }

            if (this.output.isClosed() || entry.usesDataDescriptor()) {
                flags |= 8;
            }

            if (!TextCodec.isNullOrEmpty(this.encoding) && (this.encoding.toUpperCase().equals("UTF8") || this.encoding.toUpperCase().equals("UTF-8"))) {
                flags |= 2048;
            }

            // For methods 8 and 9 the level sets bit values 2 and 4: level 1 gives 6, level 2
            // gives 4, level 6 gives 2, and other levels add nothing.
            if (entry.getMethod() == 8 || entry.getMethod() == 9) {
                if (entry.getLevel() == 1) {
                    flags |= 6;
                } else if (entry.getLevel() == 2) {
                    flags |= 4;
                } else if (entry.getLevel() == 6) {
                    flags |= 2;
                }
            }

            return flags;
        }
    }

    public void readAndProcess() throws IOException {
        // Marks a restore point in a FileMarkWriter output; other sinks ignore the call.
        if (this.output instanceof FileMarkWriter) {
            ((FileMarkWriter)this.output).writeString("restore");
        }

    }

    public void rollbackToRestorePoint() throws SqlException, IOException {
        // The open entry is dropped first so finishStream doesn't close it.
        this.currentEntry = null;
        if (this.output instanceof FileMarkWriter) {
            boolean rc = ((FileMarkWriter)this.output).isValid("restore");
            if (!rc) {
                throw new SqlException(199, "Unable to restore file.");
            } else {
                ((FileMarkWriter)this.output).truncate();
                // After truncate, finishStream writes the central directory for the entries
                // already queued.
                this.finishStream();
            }
        } else {
            throw new SqlException(199, "No restore point marked.");
        }
    }

    public void putNextEntry(EntryHeader entry) throws IOException {
        // finishStream sets entries to null, so a finished stream rejects new entries with code
        // 199.
        if (this.entries == null) {
            throw new SqlException(199, "Can't put another zip entry -- stream was finished!");
        } else {
            if (!this.encryptionEnabled) {
                entry.setEncrypted(false);
            }

            int method = entry.getMethod();
            // Stored entries (method 0) get a compressed size equal to their size.
            if (method == 0) {
                entry.setCompressedSize(entry.getSize());
            }

            // Closing an open entry first also adds its bytes to bytesWritten before this header's
            // offset is taken.
            if (this.currentEntry != null) {
                this.closeEntry();
            }

            entry.setHeaderOffset(this.bytesWritten);
            entry.setMethod(method);
            // Local file header: signature, version, flags, method and DOS time.
            this.writeInt(67324752);
            this.writeShort(entry.getVersion());
            this.writeShort(this.computeFlags(entry));
            this.writeShort(entry.getStoredMethod());
            this.writeInt(entry.getDosTime());
            // CRC and sizes are filled in here once the entry data is written
            this.output.writeString("descriptor");
            // Placeholder CRC, compressed size and size, four bytes each.
            this.writeInt(0);
            this.writeInt(0);
            this.writeInt(0);
            byte[] name = this.encodeName(entry.getName());
            if (entry.isAes()) {
                entry.updateAesExtra();
            }

            int extraLength = entry.getExtra().length;
            // A zip64 entry reserves a 20-byte extra field: 4 bytes for tag and length plus two
            // 8-byte sizes.
            int zip64Length = entry.isZip64() ? 20 : 0;
            this.writeShort(name.length);
            this.writeShort(extraLength + zip64Length);
            this.output.write(name, 0, name.length);
            if (entry.isZip64()) {
                // Mark for writeDataDescriptor, which calls isValid on it and then writes tag 1,
                // length 16 and the real sizes.
                this.output.writeString("zip64header");
                this.writeInt(0);
                this.writeLong(0L);
                this.writeLong(0L);
            }

            this.output.write(entry.getExtra(), 0, extraLength);
            this.entryBytes = 0L;
            this.currentEntry = entry;
            this.crc32.reset();
            // The deflater is reset only for methods 8, 98 and 12, the ones whose data passes
            // through it.
            if (method == 8 || method == 98 || method == 12) {
                this.deflater.reset();
            }

            if (entry.isEncrypted()) {
                if (entry.isAes()) {
                    // A salt on the entry replaces the stored salt and turns on reuse.
                    if (this.zip64Extra == null) {
                        this.zip64Extra = new CipherKeyState();
                        this.zip64Extra.setReuse(!entry.isUniqueKey());
                    }

                    if (entry.getSalt() != null && entry.getSalt().length > 0) {
                        this.zip64Extra.salt = entry.getSalt();
                        this.zip64Extra.setReuse(true);
                    }

                    // Entry data now goes through an AES stream wrapping the real output;
                    // closeEntry unwraps it.
                    this.output = new ZipAesOutputStream(this.output, entry.getKeyStrength(), entry.getPassword(), this.zip64Extra);
                    this.keyStream = null;
                } else {
                    // Traditional encryption writes its 12-byte header before any entry data.
                    this.initEncryption(entry.getPassword(), entry.getCrc(), entry.getDosTime(), entry.usesDataDescriptor());
                    this.output.write(this.encryptionHeader, 0, this.encryptionHeader.length);
                }
            } else {
                this.keyStream = null;
            }

        }
    }

    public void closeEntry() throws IOException {
        if (this.currentEntry == null) {
            throw new SqlException(199, "current entry is null");
        } else {
            if (this.currentEntry.getMethod() == 8 || this.currentEntry.getMethod() == 98 || this.currentEntry.getMethod() == 12) {
                // Deflater-based methods flush the remaining compressed data before their size is
                // read.
                super.finishStream();
            }

            long startBytes = 0L;
            if (this.currentEntry.getMethod() == 8 || this.currentEntry.getMethod() == 98 || this.currentEntry.getMethod() == 12) {
                // For these methods the compressed size comes from the deflater's getTotalRead;
                // for the rest it equals the uncompressed count.
                startBytes = this.deflater.getTotalRead();
            } else {
                startBytes = this.entryBytes;
            }

            // Requires a non-null password array. Traditionally encrypted entries count the
            // 12-byte header and take the CRC now only with a data descriptor; AES entries count
            // the wrapper's bytes and store CRC 0.
            if (this.currentEntry.getPassword().length > 0 && this.currentEntry.isEncrypted()) {
                if (!this.currentEntry.isAes()) {
                    if (this.currentEntry.usesDataDescriptor()) {
                        this.currentEntry.setCrc(this.crc32.getValue());
                    }

                    startBytes += (long)this.encryptionHeader.length;
                } else {
                    ZipAesOutputStream aos = (ZipAesOutputStream)this.output;
                    this.output = aos.getOutput();
                    startBytes += (long)aos.getBytesWritten();
                    this.currentEntry.setCrc(0L);
                }
            } else {
                this.currentEntry.setCrc(this.crc32.getValue());
            }

            this.currentEntry.setSize(this.entryBytes);
            this.currentEntry.setCompressedSize(startBytes);
            this.bytesWritten += startBytes;
            int encodedNameLen = this.encodeName(this.currentEntry.getName()).length;
            // Adds the local header: 30 fixed bytes, name, extra and the 20-byte zip64 field; e.g.
            // name "a.txt", no extra and 100 compressed bytes move the offset by 135.
            this.bytesWritten += (long)(30 + encodedNameLen + this.currentEntry.getExtra().length + (this.currentEntry.isZip64() ? 20 : 0));
            // Runs before the entry is queued and while currentEntry is still set, since
            // writeDataDescriptor reads it.
            this.writeDataDescriptor();
            this.entries.add(this.currentEntry);
            this.currentEntry = null;
        }
    }

    public void writeDataDescriptor() throws IOException {
        // forceDescriptor is true when the entry has no data descriptor and the descriptor mark is
        // valid; then the CRC and sizes are written at the mark, otherwise a descriptor record
        // follows the data.
        boolean forceDescriptor = !this.currentEntry.usesDataDescriptor() && this.output.isValid("descriptor");
        long compressedSize = this.currentEntry.getCompressedSize();
        this.entryBytes = this.currentEntry.getSize();
        if (!this.currentEntry.usesDataDescriptor() && forceDescriptor) {
            if (forceDescriptor) {
                this.writeInt((int)this.currentEntry.getCrc());
                if (!this.currentEntry.isZip64()) {
                    this.writeInt((int)compressedSize);
                    this.writeInt((int)this.entryBytes);
                } else {
                    // Zip64 entries put -1 in both 32-bit size slots and the real sizes in the
                    // reserved extra field, size first.
                    this.writeInt(-1);
                    this.writeInt(-1);
                    this.output.flush();
                    this.output.isValid("zip64header");
                    this.writeShort(1);
                    this.writeShort(16);
                    this.writeLong(this.entryBytes);
                    this.writeLong(compressedSize);
                }

                this.output.flush();
            }
        } else {
            // Data descriptor record: signature, CRC, then sizes, 4+4+4+4 = 16 bytes, or 24 with
            // 8-byte zip64 sizes, which bytesWritten gains.
            this.writeInt(134695760);
            this.writeInt((int)this.currentEntry.getCrc());
            if (this.useZip64) {
                this.writeLong(compressedSize);
                this.writeLong(this.entryBytes);
            } else {
                this.writeInt((int)compressedSize);
                this.writeInt((int)this.entryBytes);
            }

            this.bytesWritten += 16L;
            if (this.useZip64) {
                this.bytesWritten += 8L;
            }

            this.output.finish();
            this.currentEntry.setDescriptorSize(this.useZip64 ? 24 : 16);
        }

    }

    @Override
    public void writeDeflated(byte[] bytes, int offset, int length) throws IOException {
        if (this.currentEntry == null) {
            throw new SqlException(199, "current entry is null");
        } else {
            // The CRC is updated for entries without a password and for those with a data
            // descriptor.
            if (this.currentEntry.getPassword().length == 0 || this.currentEntry.usesDataDescriptor()) {
                this.crc32.update(bytes, offset, length);
            }

            if (this.currentEntry.getMethod() == 0) {
                // Stored data under traditional encryption is encrypted in place, so the caller's
                // array holds ciphertext afterwards.
                if (this.currentEntry.isStandardEncryption()) {
                    for(int idx = offset; idx < offset + length; ++idx) {
                        int magic = this.keyStream.decryptByte();
                        byte cipher = (byte)(bytes[idx] ^ magic);
                        this.keyStream.updateKeys(bytes[idx]);
                        bytes[idx] = cipher;
                    }
                }

                this.output.write(bytes, offset, length);
            } else if (this.currentEntry.getMethod() == 12) {
                // Method 12 goes to the deflater in slices of at most 1000 bytes.
                this.writeInChunks(bytes, offset, length);
            } else {
                super.writeDeflated(bytes, offset, length);
            }

            // Counts input bytes, which closeEntry records as the entry's size.
            this.entryBytes += (long)length;
        }
    }

    private void writeInChunks(byte[] b, int pos, int len) throws IOException {
        // Slices are 1000 bytes until the last, shorter one; e.g. 2500 bytes go as 1000, 1000 and
        // 500.
        int inlen = 1000;

        while(true) {
            while(len > 0) {
                if (len < 1000) {
                    inlen = len;
                }

                this.deflater.setSource(b, pos, inlen);
                // Each decode call is made with no output buffer.
                this.deflater.decode((byte[])null, 0, 0);
                pos += inlen;
                len -= inlen;
            }

            return;
        }
    }

    @Override
    public void write(byte[] b, int pos, int n) {
        // A nonzero pos copies the range, so processBytes always gets data starting at index 0.
        try {
            // Exceptions here are passed on unchecked.
            super.processBytes(pos == 0 ? b : java.util.Arrays.copyOfRange(b, pos, pos + n), n);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    private byte[] encodeName(String name) throws IOException {
        try {
            // Entry names, entry comments and the archive comment all pass through here; a charset
            // error becomes an IOException.
            return this.encoding.equals("") ? TextCodec.stringToPlatformBytes(name) : TextCodec.getBytesCharset(name, this.encoding);
        } catch (SqlException ex) {
            throw new IOException("Invalid encoding " + this.encoding + ".");
        }
    }

    private void requireZip64(EntryHeader entry) throws IOException {
        // Both the entry and the writer must be in zip64 mode for an oversized field.
        if (!entry.isZip64()) {
            throw new IOException("Expected to be writing Zip64 format archive.");
        } else if (!this.useZip64) {
            throw new IOException("Expected to be writing Zip64 format archive.");
        }
    }

    public void writeZip64EndRecord(int entryCount, int centralBytes) throws IOException {
        // Zip64 end record: signature, record size 44, versions 45, disk numbers 0, entry counts,
        // central size and start offset, then the locator with disk 0, this record's offset
        // bytesWritten + centralBytes, and a total of 1 disk.
        this.writeInt(101075792);
        this.writeLong(44L);
        this.writeShort(45);
        this.writeShort(45);
        this.writeLong(0L);
        this.writeLong((long)entryCount);
        this.writeLong((long)entryCount);
        this.writeLong((long)centralBytes);
        this.writeLong(this.bytesWritten);
        this.writeInt(117853008);
        this.writeInt(0);
        this.writeLong(this.bytesWritten + (long)centralBytes);
        this.writeInt(1);
    }

    @Override
    public void finishStream() throws IOException {
        if (this.entries != null) {
            if (this.currentEntry != null) {
                // Closing the open entry first queues it so it appears in the directory.
                this.closeEntry();
            }

            byte[] comment = this.encodeName(this.comment);
            int centralBytes = 0;

            for(int idx = 0; idx < this.entries.size(); ++idx) {
                EntryHeader entry = (EntryHeader)this.entries.get(idx);
                int header = 0;
                short method = (short)entry.getStoredMethod();
                this.writeInt(33639248);
                this.writeShort(entry.getVersion());
                this.writeShort(entry.getVersion());
                this.writeShort(this.computeFlags(entry));
                this.writeShort(method);
                this.writeInt(entry.getDosTime());
                this.writeInt((int)entry.getCrc());
                long compressedSize = entry.getCompressedSize();
                // Values above 4294967294 need zip64: the 32-bit slot gets -1 and 8 bytes are
                // added to the extra field.
                if (compressedSize > 4294967294L) {
                    this.requireZip64(entry);
                    this.writeInt(-1);
                    header += 8;
                } else {
                    this.writeInt((int)compressedSize);
                }

                long uncompressedSize = entry.getSize();
                if (uncompressedSize > 4294967294L) {
                    this.requireZip64(entry);
                    this.writeInt(-1);
                    header += 8;
                } else {
                    this.writeInt((int)uncompressedSize);
                }

                long headerOffset = entry.getHeaderOffset();
                if (headerOffset > 4294967294L) {
                    this.requireZip64(entry);
                    header += 8;
                }

                // Four more bytes for the extra field's tag and length; e.g. only a
                // 5000000000-byte compressed size gives header 12.
                if (header > 0) {
                    header += 4;
                }

                byte[] name = this.encodeName(entry.getName());
                this.writeShort(name.length);
                byte[] extra = entry.getExtra();
                this.writeShort(extra.length + header);
                byte[] entryComment = this.encodeName(entry.getComment());
                this.writeShort(entryComment.length);
                this.writeShort(0);
                this.writeShort(entry.isText() ? 1 : 0);
                // A name ending in / must carry the directory attribute bit value 16.
                if (entry.getName().endsWith("/") && (entry.getExternalAttributes() & 16) == 0) {
                    throw new IOException("Mismatch in directory attribute.");
                }

                this.writeInt(entry.getExternalAttributes());
                if (headerOffset > 4294967294L) {
                    this.writeInt(-1);
                } else {
                    this.writeInt((int)headerOffset);
                }

                this.output.write(name, 0, name.length);
                // The zip64 extra: tag 1, data length, then the oversized values in the order
                // size, compressed size, offset.
                if (header > 0) {
                    this.writeShort(1);
                    this.writeShort(header - 4);
                    if (uncompressedSize > 4294967294L) {
                        this.writeLong(uncompressedSize);
                    }

                    if (compressedSize > 4294967294L) {
                        this.writeLong(compressedSize);
                    }

                    if (headerOffset > 4294967294L) {
                        this.writeLong(headerOffset);
                    }
                }

                this.output.write(extra, 0, extra.length);
                this.output.write(entryComment, 0, entryComment.length);
                // 46 fixed bytes per central record plus its name, zip64 extra, extra and comment.
                centralBytes += 46 + name.length + header + extra.length + entryComment.length;
            }

            if (this.useZip64) {
                this.writeZip64EndRecord(this.entries.size(), centralBytes);
            }

            this.writeInt(101010256);
            this.writeShort(0);
            this.writeShort(0);
            // 65534 or more entries are written as -1, which is 0xFFFF as a short.
            int totalEntries = this.entries.size() >= 65534 ? -1 : this.entries.size();
            this.writeShort((short)totalEntries);
            this.writeShort((short)totalEntries);
            this.writeInt(centralBytes);
            // The central directory offset is written as -1 once bytesWritten passes 4200000000.
            this.writeInt(this.bytesWritten > 4200000000L ? -1 : (int)this.bytesWritten);
            this.writeShort(comment.length);
            this.output.write(comment, 0, comment.length);
            this.output.finish();
            // Null entries marks the stream finished; later finishStream calls do nothing and
            // putNextEntry throws.
            this.entries = null;
        }
    }

    @Override
    public void flushOutput() throws IOException {
        try {
            // The output is reset even when finishing throws.
            this.finishStream();
        } finally {
            this.output.reset();
        }

    }
}
