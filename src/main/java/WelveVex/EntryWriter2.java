package WelveVex;

/**
 * Sets up the coders of an entry from its stored settings
 */
class EntryWriter2
{
    /**
     * registers the coder chosen by the entry's method code, an extra
     * filter for executable entries and an optional password coder
     */
    static public void writeAttribute(CentralDirectoryRecord record, ArchiveSource stream,
                                      TableState control) {
        Coder coder = null;

        // the method code selects the coder; 6 registers none
        switch(stream.readLength(record.count)) {
            case 1:
                coder = new CompressionTask(true);
                break;
            case 6:
                break;
            case 5:
                ParameterizedCoder paramCoder = new ParameterizedCoder();
                paramCoder.setParameter(stream.skip(record.count));
                coder = paramCoder;
                break;
            default:
                CompressedResultReader reader = new CompressedResultReader();
                reader.setCompressionLevel(stream.skip(record.count));
                coder = reader;
                break;
            case 2:
                coder = new ChunkedFilterStream(true, 3L);
                break;
            case 3:
                coder = new StreamCopier();
                break;
            case 4:
                coder = new StreamCopyTask(true);
        }
        // A null coder from code 6 is still added to the session.
        control.session.add(coder);

        // executable entries get an extra filter in front
        if (stream.isReadable()) {
            if (isExecutable(record)) {
                ChunkedFilterStream filter = new ChunkedFilterStream(true, 0x3030103L);
                // Inserted at index 0 so the filter runs before the coder added above.
                control.session.insert(filter, 0);
            }
        }
        // a password coder reuses a cached key or derives and caches a new one
        if (stream.hasMore(record.count)) {
            String pw = stream.getPassword(record.count);
            if (pw != null && pw.length() > 0) {
                AesStreamCipher aes = new AesStreamCipher(true);
                aes.setLabel(pw);
                control.session.add(aes);
                byte[] keydata;
                // Set whenever a password is present, before the key is obtained.
                record.ignoreErrors = true;
                keydata = stream.getCachedKey(pw);
                if (keydata != null && keydata.length > 0)
                    aes.setKey(keydata);
                else {
                    try {
                        aes.deriveKey();
                    } catch (ProviderException cex) {
                        throw new SqlException(cex);
                    }
                    // The derived key is cached per password so later entries with the same
                    // password skip derivation.
                    stream.cacheKey(pw, aes.getKey());
                }
            }
        }
    }

    /**
     * whether the entry name ends with an executable file extension
     */
    private static boolean isExecutable(CentralDirectoryRecord record) {
        // The check is case-insensitive, so APP.EXE matches.
        String name = record.name.toLowerCase();
        return (name.endsWith(".exe") || name.endsWith(".dll") || name.endsWith(".ocx") ||
            name.endsWith(".sfx") || name.endsWith(".sys"));
    }
}
