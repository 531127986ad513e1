/*
 * Holds the metadata of one ZIP archive entry as read from or written to its headers: name, sizes,
 * CRC, compression method, attributes, modified time, comment, offset and extra field bytes. The
 * kind of encryption lives in encryptionMethod together with aesStrength. These are filled either
 * by the setters or by parseAesExtra and parseStrongEncryptionHeader, and appendAesExtra and
 * updateAesExtra write the AES block back into extra. The time is kept either as epoch millis or
 * as a packed DOS value, and a nonzero DOS value takes priority. Unset fields start at -1 or null,
 * and applyDefaults turns the needed ones into usable values before writing.
 */
package WelveVex;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EntryHeader {
    /**
     * Set through setEncoding, which turns null into the empty string, so the equals calls in
     * getDecodedData never receive null.
     */
    private String charset = "";
    private String fileName;
    /**
     * Written by both setPassword and setEncodedData, so the later call wins.
     */
    private String encodedData = "";
    /**
     * Also holds the key strength of strong encryption; isStrongEncryption counts only the values
     * 1 to 3.
     */
    private int aesStrength = 0;
    private int diskStart = 0;
    /**
     * 0 means none or traditional, 1 strong encryption and 2 AES, as read by isAesEncrypted,
     * isStrongEncryption and isTraditionallyEncrypted.
     */
    private int encryptionMethod = 0;
    /**
     * For AES entries this keeps the real method, while getEffectiveCompressionMethod reports 99
     * in its place.
     */
    private int compressionMethod = 8;  // deflate
    private int versionMadeBy = 0x04;
    private int internalAttributes = 0;
    /**
     * -1 marks the CRC and both sizes as unset; applyDefaults turns them into 0, and isSizeUnknown
     * tests the uncompressed size for a negative value.
     */
    private long crc = -1L;
    private long compressedSize = -1L;
    private long uncompressedSize = -1L;
    private boolean dataDescriptor = false;
    private boolean encrypted = false;
    private boolean strongEncryption = false;
    private boolean directory = false;
    /**
     * Epoch millis; it is used only while dosTime is 0, since both time getters prefer a nonzero
     * dosTime.
     */
    private long lastModifiedTime = 0L;
    private int dosTime = 0;
    /**
     * -1 means unset: getAttributes reports 0 for it, and applyDefaults picks 0x10 or 0 from the
     * file name.
     */
    private int externalAttributes = -1;
    /**
     * 0x14 is 20; getVersionNeeded returns 45 in its place while zip64 is on.
     */
    private int versionNeeded = 0x14;  // 2.0
    private boolean zip64 = false;
    /**
     * Starts as an empty array rather than null so that appendAesExtra and updateAesExtra can copy
     * it without a null check.
     */
    private byte[] extra = new byte[0];
    private byte[] rawComment = null;
    private String comment = "";
    /**
     * Assigning this public field directly skips the zip64 check that setOffset makes.
     */
    public long offset = -1L;
    private int diskNumber = -1;
    /**
     * Set only by parseAesExtra, to 1 or 2 on success; isAes2Encrypted reads it.
     */
    private int aesVersion = 0;
    private byte[] encryptedData = ByteConstants.EMPTY_BYTES;

    public EntryHeader() {
    }

    public EntryHeader(String fileName) {
        this.fileName = fileName;
    }

    public boolean getZip64() {
        return zip64;
    }

    public void setZip64(boolean use) {
        zip64 = use;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCompressionMethod() {
        return compressionMethod;
    }

    public void setCompressionMethod(int compressionMethod) {
        this.compressionMethod = compressionMethod;
    }

    public int getVersionMadeBy() {
        return versionMadeBy;
    }

    public void setVersionMadeBy(int versionMadeBy) {
        this.versionMadeBy = versionMadeBy;
    }

    public int getEffectiveCompressionMethod() {
        // An AES entry reports 99 here, while compressionMethod keeps the real method, such as 8,
        // which appendAesExtra writes into the extra block.
        if (!isAesEncrypted()) {
            return compressionMethod;
        }
        return 99;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(byte[] encryptedData) {
        this.encryptedData = encryptedData;
    }

    public long getCrc() {
        return crc;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    public boolean getDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public long getUncompressedSize() {
        return uncompressedSize;
    }

    public void setUncompressedSize(long uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isAesEncrypted() {
        return encryptionMethod == 2;
    }

    public boolean isAes2Encrypted() {
        return encryptionMethod == 2 && aesVersion == 2;
    }

    /**
     * Needs both the encrypted flag and method 0, so an entry marked AES or strong is never
     * counted as traditional.
     */
    public boolean isTraditionallyEncrypted() {
        return encrypted && encryptionMethod == 0;
    }

    public void setAesEncrypted(boolean encrypted) {
        // Passing false sets method 0, which also clears a strong encryption method of 1.
        encryptionMethod = encrypted ? 2 : 0;
    }

    public boolean isAesOrStrong() {
        return isAesEncrypted() || isStrongEncryption();
    }

    public boolean isStrongEncryption() {
        // Method 1 is set only by parseStrongEncryptionHeader; the separate strongEncryption flag
        // from setStrongEncryption is not consulted here.
        return encryptionMethod == 1 && (aesStrength == 1 || aesStrength == 2 || aesStrength == 3);
    }

    public void enableAes(int keySize) {
        // The method becomes AES for any keySize, but the strength changes only for 1, 2 or 3;
        // enableAes(5) on a fresh header gives AES with strength 0.
        encryptionMethod = 2;
        if (keySize == 1) {
            aesStrength = 1;
        }
        else if (keySize == 2) {
            aesStrength = 2;
        }
        else if (keySize == 3) {
            aesStrength = 3;
        }
    }

    public int getAesStrength() {
        return aesStrength;
    }

    public void setAesStrength(int aesStrength) {
        this.aesStrength = aesStrength;
    }

    public boolean getDataDescriptor() {
        return dataDescriptor;
    }

    public void setDataDescriptor(boolean dataDescriptor) {
        this.dataDescriptor = dataDescriptor;
    }

    public byte[] getRawComment() {
        return rawComment;
    }

    public void setRawComment(byte[] comment) {
        rawComment = comment;
    }

    /**
     *
     * @param password The password text; getDecodedData encodes it with the charset.
     */
    public void setPassword(String password) {
        // Stores the text in encodedData, the same field that setEncodedData writes.
        this.encodedData = password;
    }

    public void setEncodedData(String data) {
        encodedData = data;
    }

    /**
     * An empty encodedData gives an empty array without consulting charset. Otherwise an empty
     * charset selects stringToPlatformBytes, and any other value is passed to getBytesCharset.
     */
    public byte[] getDecodedData() throws ApiException {
        if (encodedData.equals("")) {
            return new byte[0];
        }
        return charset.equals("") ? StringUtil.stringToPlatformBytes(encodedData) : StringUtil.getBytesCharset(encodedData, charset);
    }

    public void setExternalAttributes(int externalAttributes) {
        this.externalAttributes = externalAttributes;
    }

    public int getExternalAttributes() {
        return externalAttributes;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setDiskNumber(int diskNumber) {
        this.diskNumber = diskNumber;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
        // 4294967294 is 0xFFFFFFFE, so an offset of 0xFFFFFFFF or more turns zip64 on; a later,
        // smaller offset does not turn it off again.
        if(this.offset > 4294967294L) {
            this.setZip64(true);
        }
    }

    public int getDiskStart() {
        return diskStart;
    }

    public void setDiskStart(int diskStart) {
        this.diskStart = diskStart;
    }

    public boolean getStrongEncryption() {
        return strongEncryption;
    }

    public void setStrongEncryption(boolean strongEncryption) {
        this.strongEncryption = strongEncryption;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getVersionNeeded() {
        // While zip64 is on, 45 replaces whatever setVersionNeeded stored; the stored value
        // returns once zip64 is off.
        if (zip64) {
            return 45;
        }
        return versionNeeded;
    }

    public void setVersionNeeded(int version) {
        versionNeeded = version;
    }

    public int getInternalAttributes() {
        return internalAttributes;
    }

    public void setInternalAttributes(int internalAttr) {
        internalAttributes = internalAttr;
    }

    public void parseAesExtra(byte[] data) throws IOException {
        // Expects the 7-byte payload without the 4-byte id and size header: version (2 bytes),
        // vendor (2), strength (1) and the real method (2), all little-endian.
        if (data.length != 7) {
            throw new IOException("AES: Unrecognized format for extra data.");
        }
        // aesVersion is assigned before the check, so a rejected version stays stored after the
        // exception.
        aesVersion = ZipArchive.parseLeShort(data, 0);
        if (aesVersion == 1 || aesVersion == 2) {
            ZipArchive.parseLeShort(data, 2);  // discard: get vendor id "AE"
            // The byte is signed, which leaves the strengths 1 to 3 unchanged.
            aesStrength = data[4];
            // Replaces compressionMethod with the real method, because the entry header itself
            // carries 99 for AES.
            setCompressionMethod(ZipArchive.parseLeShort(data, 5));
        }
        else {
            throw new IOException("AES: Unknown specification. [" + aesVersion + "]");
        }
    }

    public void parseStrongEncryptionHeader(byte[] extra) throws IOException {
        // Reads four little-endian shorts at offsets 0, 2, 4 and 6, but uses only the first two.
        int format = ZipArchive.parseLeShort(extra, 0);  // Just need the format.
        int algId = ZipArchive.parseLeShort(extra, 2);
        ZipArchive.parseLeShort(extra, 4);
        ZipArchive.parseLeShort(extra, 6);
        // Only format 2 marks the entry as strong encrypted; an unmatched algId keeps the previous
        // aesStrength, which leaves isStrongEncryption false while that strength is 0.
        if (format == 2) {
            encryptionMethod = 1;
            if (algId == 0x660E) {
                aesStrength = 1;
            }
            else if (algId == 0x660F) {
                aesStrength = 2;
            }
            else if (algId == 0x6610) {
                aesStrength = 3;
            }
        }
    }

    /**
     * Appends the AES extra field with the AES strength and compression method.
     */
    public void appendAesExtra() throws IOException {
        // 11 bytes are the 4-byte id and size header plus the 7-byte payload that parseAesExtra
        // expects; the version written is always 2.
        byte[] aesExtra = new byte[11];
        aesExtra[0] = 0x01;   // header id 0x9901, low byte
        aesExtra[1] = (byte)0x99;  // header id, high byte
        aesExtra[2] = 0x07;   // data size, low byte
        aesExtra[3] = 0x00;   // data size, high byte
        aesExtra[4] = 0x02;   // AE-2
        aesExtra[5] = 0x00;
        aesExtra[6] = 0x41;   // vendor id "A"
        aesExtra[7] = 0x45;	  // "E"
        aesExtra[8] = (byte)aesStrength;
        aesExtra[9] = (byte)(compressionMethod & 0xff);  // 2 bytes, low bits
        aesExtra[10] = (byte)((compressionMethod >> 8) & 0xff);  // 2 bytes, high bits

        // The new block is appended after any existing bytes; calling this again adds a second
        // 0x9901 block, which is why updateAesExtra strips earlier ones first.
        byte[] updated = new byte[extra.length + aesExtra.length];
        System.arraycopy(extra, 0, updated, 0, extra.length);
        System.arraycopy(aesExtra, 0, updated, extra.length, aesExtra.length);
        extra = updated;
    }

    public int getDosTime() {
        if (dosTime != 0) {
            return dosTime;
        }

        // Packs lastModifiedTime using the default time zone of the calendar, so the result
        // depends on the local zone.
        Date d = new Date(lastModifiedTime);

        Calendar cal = new GregorianCalendar();
        cal.setTime(d);
        // Years before 1980 cannot be packed, so they give 0, as does the unset time of 0 millis
        // at the epoch.
        if (cal.get(Calendar.YEAR) < 1980) {
            return 0;
        }
        // Bits 25-31 hold the years since 1980, bits 21-24 the month 1-12, bits 16-20 the day,
        // bits 11-15 the hour, bits 5-10 the minute and bits 0-4 half the seconds; 10:30:45 packs
        // hour 10, minute 30 and 22, losing the odd second.
        return (((cal.get(Calendar.YEAR) - 1980) & 0x7f) << 25) | ((cal.get(Calendar.MONTH) + 1) << 21)
                | (cal.get(Calendar.DATE) << 16) | (cal.get(Calendar.HOUR_OF_DAY) << 11)
                | (cal.get(Calendar.MINUTE) << 5) | (cal.get(Calendar.SECOND) >> 1);
    }

    public void setLastModifiedToNow() {
        // dosTime is cleared so that getDosTime and getLastModifiedTime use the new millis instead
        // of a stale packed value.
        dosTime = 0;
        lastModifiedTime = (new java.util.Date()).getTime();
    }

    public void setLastModifiedTime(long millis) {
        dosTime = 0;
        lastModifiedTime = millis;
    }

    public void setDosTime(int dosTime) {
        // lastModifiedTime is left unchanged; a nonzero value here wins in both time getters, and
        // 0 falls back to the millis.
        this.dosTime = dosTime;
    }

    public long getLastModifiedTime() {
        if (dosTime != 0) {
            return dosTimeToMillis(dosTime);
        }
        return lastModifiedTime;
    }

    public long dosTimeToMillis(int dosTime) {
        // Reverses the packing of getDosTime in the default time zone; the seconds are doubled and
        // the month is reduced by one because Calendar months start at 0.
        int second = 2 * (dosTime & 0x1f);  // only multiples of 2 seconds
        int minute = (dosTime >>> 5) & 0x3f;
        int hour = (dosTime >>> 11) & 0x1f;
        int day = (dosTime >>> 16) & 0x1f;
        int month = ((dosTime >>> 21) & 0xf) - 1;
        int year = ((dosTime >>> 25) & 0x7f) + 1980;
        // GregorianCalendar is lenient by default, so an out-of-range field rolls over, and day 0
        // becomes the last day of the previous month.
        return (new GregorianCalendar(year, month, day, hour, minute, second)).getTime().getTime();
    }

    // general purpose flags read from an archive; -1 lets the writer compute them
    private int generalFlags = -1;
    /**
     * -1 means no index has been set.
     */
    private int index = -1;
    /**
     * -1 means no level has been chosen.
     */
    private int compressionLevel = -1;
    private boolean aesGenerateUniqueKeys = false;
    /**
     * null until setSalt; getSalt returns it as is.
     */
    private byte[] salt = null;
    private byte[] fileHash = null;
    /**
     * Stays 0 until setDescriptorSize.
     */
    private int descriptorSize = 0;

    public String getName() {
        return fileName;
    }

    public long getModifiedTime() {
        return getLastModifiedTime();
    }

    public void setModifiedTime(long millis) {
        setLastModifiedTime(millis);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isZip64() {
        return zip64;
    }

    public long getHeaderOffset() {
        return offset;
    }

    public void setHeaderOffset(long offset) {
        // Goes through setOffset so that the zip64 switch applies.
        setOffset(offset);
    }

    public int getMethod() {
        return compressionMethod;
    }

    public void setMethod(int method) {
        compressionMethod = method;
    }

    /**
     * The method as written to the headers: 99 for AES entries.
     */
    public int getStoredMethod() {
        return getEffectiveCompressionMethod();
    }

    /**
     * The method the entry data is compressed with, also for AES entries.
     */
    public int getCompressionType() {
        return compressionMethod;
    }

    /**
     * The external attributes, 0 while they are unset.
     */
    public int getAttributes() {
        return externalAttributes == -1 ? 0 : externalAttributes;
    }

    public void setAttributes(int attributes) {
        externalAttributes = attributes;
    }

    public boolean isRegularFile() {
        // An entry is regular unless bit 0x10 is set in the attributes or the name ends in '/';
        // "docs/" gives false even with attributes 0, and the directory field is not consulted.
        return (getAttributes() & 0x10) == 0 && !(fileName != null && fileName.endsWith("/"));
    }

    // bit 0 of the internal attributes marks a text file
    public boolean isTextFile() {
        return (internalAttributes & 0x01) != 0;
    }

    public boolean isText() {
        return isTextFile();
    }

    public void setText(boolean text) {
        // Sets or clears only bit 0 and keeps the other internal attribute bits.
        internalAttributes = text ? (internalAttributes | 0x01) : (internalAttributes & ~0x01);
    }

    public int getVersion() {
        return getVersionNeeded();
    }

    public void setVersion(int version) {
        setVersionNeeded(version);
    }

    public void setGeneralFlags(int flags) {
        generalFlags = flags;
    }

    /**
     * Both this and getFlagOverride return generalFlags, which is -1 until setGeneralFlags.
     */
    public int getRawAttributes() {
        return generalFlags;
    }

    public int getFlagOverride() {
        return generalFlags;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAes() {
        return isAesEncrypted();
    }

    public void setAes(boolean aes) {
        setAesEncrypted(aes);
    }

    /**
     * Reads the AES extra field (0x9901) data, which holds the strength and the real method.
     */
    public void setAesExtra(byte[] data) throws IOException {
        // null or empty data is ignored; any other length except 7 makes parseAesExtra throw.
        if (data != null && data.length > 0) {
            parseAesExtra(data);
        }
    }

    /**
     * Replaces an AES extra field already held with a new one for the current strength and method.
     */
    public void updateAesExtra() throws IOException {
        // Walks the blocks, each a 2-byte id and a 2-byte size followed by that many bytes, and
        // keeps every block whose id is not 0x9901.
        int start = 0;
        byte[] kept = new byte[extra.length];
        int keptLength = 0;
        while (start + 4 <= extra.length) {
            int id = ZipArchive.parseLeShort(extra, start);
            int size = ZipArchive.parseLeShort(extra, start + 2);
            // A size that runs past the array is clipped to its end; the loop stops once fewer
            // than 4 bytes remain, so 1 to 3 trailing bytes are dropped.
            int end = Math.min(extra.length, start + 4 + size);
            if (id != 0x9901) {
                System.arraycopy(extra, start, kept, keptLength, end - start);
                keptLength += end - start;
            }
            start = end;
        }
        // Trims to the kept length; a block of 8 bytes plus an old AES block of 11 keeps 8 bytes,
        // and the append brings the total back to 19.
        extra = new byte[keptLength];
        System.arraycopy(kept, 0, extra, 0, keptLength);
        appendAesExtra();
    }

    public int getKeyStrength() {
        return aesStrength;
    }

    public int getEncryptionStrength() {
        return aesStrength;
    }

    /**
     * A strength of 1, 2 or 3 (128, 192 or 256 bit keys) encrypts the entry with AES.
     */
    public void setEncryptionStrength(int strength) {
        // Goes through enableAes, so any value turns AES on, even one outside 1 to 3.
        enableAes(strength);
    }

    public boolean hasEncryptionStrength() {
        return isAesOrStrong();
    }

    public boolean isStrongEncrypted() {
        return isStrongEncryption();
    }

    /**
     * Takes the strong encryption header held in extra field 0x0017.
     */
    public void setStrongEncryptionData(byte[] data) throws IOException {
        // The flag and the data are stored before parsing, so they remain set if
        // parseStrongEncryptionHeader throws.
        setStrongEncryption(true);
        setEncryptedData(data);
        parseStrongEncryptionHeader(data);
    }

    public boolean isStandardEncryption() {
        return isTraditionallyEncrypted();
    }

    public boolean isSizeUnknown() {
        return uncompressedSize < 0;
    }

    public long getSize() {
        return uncompressedSize;
    }

    public void setSize(long size) {
        uncompressedSize = size;
    }

    /**
     * The check byte of a traditionally encrypted entry comes from the modified time instead of
     * the CRC, so no pass over the data is needed first; the CRC then follows the data.
     */
    public void setUseModifiedByte(boolean use) {
        // Writes the same dataDescriptor field as setDataDescriptor and usesDataDescriptor.
        dataDescriptor = use;
    }

    public boolean usesDataDescriptor() {
        return dataDescriptor;
    }

    public void setDescriptorSize(int size) {
        descriptorSize = size;
    }

    public int getDataDescriptorLength() {
        return descriptorSize;
    }

    public void setEncoding(String charset) {
        this.charset = (charset == null) ? "" : charset;
    }

    /**
     * The password bytes in the entry's charset.
     */
    public byte[] getPassword() {
        // ApiException from getDecodedData passes through without a throws clause, so it is an
        // unchecked exception.
        return getDecodedData();
    }

    public void setAesGenerateUniqueKeys(boolean unique) {
        aesGenerateUniqueKeys = unique;
    }

    public boolean isUniqueKey() {
        return aesGenerateUniqueKeys;
    }

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setCompressionLevel(int level) {
        compressionLevel = level;
    }

    public int getLevel() {
        return compressionLevel;
    }

    public void setFileHash(byte[] hash) {
        fileHash = hash;
    }

    /**
     * The hash of the entry data as base64 text, empty when none was computed.
     */
    public String getFileHash() {
        return fileHash == null ? "" : StringUtil.encodeBytes(fileHash);
    }

    /**
     * Fills in what a new entry leaves unset: the modified time (now), the attributes (directory
     * for a name ending in '/') and zero sizes and CRC.
     */
    public void applyDefaults() {
        // The time is filled only when both the millis and the DOS value are 0, so a time set
        // either way is kept; each step changes only unset values, so a second call changes
        // nothing.
        if (lastModifiedTime == 0L && dosTime == 0) {
            setLastModifiedToNow();
        }
        if (externalAttributes == -1) {
            externalAttributes = (fileName != null && fileName.endsWith("/")) ? 0x10 : 0;
        }
        if (crc == -1L) {
            crc = 0L;
        }
        if (uncompressedSize == -1L) {
            uncompressedSize = 0L;
        }
        if (compressedSize == -1L) {
            compressedSize = 0L;
        }
    }

    @Override
    public Object clone() {
        try {
            // newInstance builds the runtime class, so a subclass clones into its own type, and
            // that class needs an accessible no-argument constructor.
            EntryHeader newHeader = (EntryHeader) this.getClass().newInstance();

            newHeader.charset = charset;
            newHeader.fileName = fileName;
            newHeader.encodedData = encodedData;
            newHeader.aesStrength = aesStrength;
            newHeader.diskStart = diskStart;
            newHeader.encryptionMethod = encryptionMethod;
            newHeader.compressionMethod = compressionMethod;
            newHeader.versionMadeBy = versionMadeBy;
            newHeader.internalAttributes = internalAttributes;
            newHeader.crc = crc;
            newHeader.compressedSize = compressedSize;
            newHeader.uncompressedSize = uncompressedSize;
            newHeader.dataDescriptor = dataDescriptor;
            newHeader.encrypted = encrypted;
            newHeader.strongEncryption = strongEncryption;
            newHeader.directory = directory;
            newHeader.lastModifiedTime = lastModifiedTime;
            newHeader.dosTime = dosTime;
            newHeader.externalAttributes = externalAttributes;
            newHeader.versionNeeded = versionNeeded;
            newHeader.zip64 = zip64;
            // The array fields extra, rawComment, encryptedData, salt and fileHash are shared with
            // the clone and not copied; appendAesExtra and updateAesExtra assign a new array, so
            // they do not affect the other copy.
            newHeader.extra = extra;
            newHeader.rawComment = rawComment;
            newHeader.comment = comment;
            newHeader.offset = offset;
            newHeader.diskNumber = diskNumber;
            newHeader.aesVersion = aesVersion;
            newHeader.encryptedData = encryptedData;
            newHeader.generalFlags = generalFlags;
            newHeader.index = index;
            newHeader.compressionLevel = compressionLevel;
            newHeader.aesGenerateUniqueKeys = aesGenerateUniqueKeys;
            newHeader.salt = salt;
            newHeader.fileHash = fileHash;
            newHeader.descriptorSize = descriptorSize;

            return newHeader;
        } catch (Exception e) {
            // Reflection failures from newInstance are wrapped so that clone declares no checked
            // exception.
            throw new ApiException(e);
        }
    }
}
