/*
 * Holds the certificate sources loaded from a key or certificate store and reports which
 * certificate and key are current. setDataWithPassword hands the raw bytes to
 * CertificateValidator.loadStore together with this selector, then keeps the binary form of the
 * input. selectBySubject picks the current certificate, either inside a single store or across
 * several entries. The getters and has* checks all read through currentEntry. The key export
 * methods first confirm that the current key has the matching type and throw SqlException
 * otherwise.
 */
package WelveVex;

import java.util.Vector;

class CertificateSelector
{
    /**
     * CertificateSourceEntry objects in the order they were added; each entry is read through
     * whichever of its source fields is non-null.
     */
    private Vector entries;
    private String subject;
    private byte[] data;
    private String dataString;
    /**
     * Working buffer passed to every loadStore call and emptied by reset.
     */
    private TextBuffer state;
    /**
     * Position of the selected entry; -1 means no selection, and currentEntry then uses the first
     * entry.
     */
    private int index;
    /**
     * Position reported by the last loadStore call; reset leaves it unchanged.
     */
    private int position;
    
    public CertificateSelector() {
        this.entries = new Vector();
        this.subject = "";
        this.data = Constants.EMPTY_BYTES;
        this.dataString = "";
        this.state = new TextBuffer();
        this.index = -1;
        this.position = -1;
    }
    
    /**
     * Falls back to the first entry when index is -1 or outside the list, so a non-empty list
     * always yields an entry and only an empty list gives null. For example, with three entries
     * and index 5, entry 0 is returned.
     */
    private CertificateSourceEntry currentEntry() {
        if (this.index >= 0 && this.index < this.entries.size()) {
            return (CertificateSourceEntry) this.entries.get(this.index);
        }
        if (this.entries.size() > 0) {
            return (CertificateSourceEntry) this.entries.get(0);
        }
        return null;
    }
    
    /**
     * Checks the source fields in a fixed order: PKCS#12 store, PKCS#7 blob, key-and-certificate
     * pair, BCFKS loader, and only then the plain certificate field. That last field is null for
     * an entry made by addKeyEntry.
     */
    public EncodedKeyHolder getCertificate() {
        final CertificateSourceEntry entry = this.currentEntry();
        if (entry == null) {
            return null;
        }
        if (entry.pkcs12Store != null) {
            return entry.pkcs12Store.certificate;
        }
        if (entry.pkcs7Blob != null) {
            return entry.pkcs7Blob.signerInfo;
        }
        if (entry.keyAndCertificate != null) {
            return entry.keyAndCertificate.certificate;
        }
        if (entry.bcfksLoader != null) {
            return entry.bcfksLoader.keyEntry;
        }
        return entry.certificate;
    }
    
    /**
     * The selection is cleared first, so a skipped search leaves currentEntry on the first entry.
     * The subject is stored even when no search is made.
     */
    public void selectBySubject(final String value) {
        this.index = -1;
        this.subject = value;
        // An empty subject or "*" means no filtering, and neither does a selector with no entries.
        if (value == null || value.length() == 0 || value.equals("*") || this.entries.size() == 0) {
            return;
        }
        // With a single entry, the match is made inside that entry's store and changes which
        // certificate the store itself reports, while index stays -1.
        if (this.entries.size() == 1) {
            if (((CertificateSourceEntry) this.entries.get(0)).pkcs12Store != null) {
                final Pkcs12Store store = ((CertificateSourceEntry) this.entries.get(0)).pkcs12Store;
                final int found = CertificateValidator.findBySubject(store.certificates, value);
                if (found < 0) {
                    throw new SqlException(271, "No certificate in the store matches the given subject.");
                }
                store.certificate = new EncodedKeyHolder((Asn1Object) store.certificates.get(found));
                // The key is read into the store's privateKey only when the matched certificate
                // has a non-empty local id, which getKeyByLocalId resolves.
                if (!TextCodec.isNullOrEmpty((String) store.certLocalIds.get(found))) {
                    CertificateValidator.readKey(store.privateKey, store.getKeyByLocalId((String) store.certLocalIds.get(found)));
                }
            }
            if (((CertificateSourceEntry) this.entries.get(0)).pkcs7Blob != null) {
                final Pkcs7Blob blob = ((CertificateSourceEntry) this.entries.get(0)).pkcs7Blob;
                final int found = CertificateValidator.findBySubject(blob.certificates, value);
                if (found < 0) {
                    throw new SqlException(271, "No certificate in the store matches the given subject.");
                }
                blob.signerInfo = new EncodedKeyHolder((Asn1Object) blob.certificates.get(found));
            }
            if (((CertificateSourceEntry) this.entries.get(0)).bcfksLoader != null) {
                final BcfksKeyStoreLoader loader = ((CertificateSourceEntry) this.entries.get(0)).bcfksLoader;
                final int found = CertificateValidator.findBySubject(loader.certificateEntries, value);
                // Unlike the PKCS#12 and PKCS#7 branches, a BCFKS store with no match keeps its
                // current key entry and raises no error.
                if (found >= 0) {
                    loader.keyEntry = new EncodedKeyHolder((Asn1Object) loader.certificateEntries.get(found));
                    CertificateValidator.readKey(loader.keyStore, (String) loader.certificates.get(found));
                }
            }
        }
        else {
            // With several entries, candidates are gathered per populated source field in entry
            // order, and the match position becomes index. A raw key entry adds null, so it holds
            // a place without supplying a certificate.
            final Vector values = new Vector();
            for (int i = 0; i < this.entries.size(); ++i) {
                final CertificateSourceEntry entry = (CertificateSourceEntry) this.entries.get(i);
                if (entry.pkcs12Store != null) {
                    values.add(entry.pkcs12Store.certificate.info);
                }
                if (entry.pkcs7Blob != null) {
                    values.add(entry.pkcs7Blob.signerInfo.info);
                }
                if (entry.certificate != null) {
                    values.add(entry.certificate.info);
                }
                if (entry.key != null) {
                    values.add(null);
                }
                if (entry.keyAndCertificate != null) {
                    values.add(entry.keyAndCertificate.certificate);
                }
                if (entry.bcfksLoader != null) {
                    values.add(entry.bcfksLoader.keyEntry);
                }
            }
            this.index = CertificateValidator.findBySubject(values, value);
            if (this.index < 0) {
                throw new SqlException(271, "No certificate in the store matches the given subject.");
            }
        }
    }
    
    public byte[] getCertificateBytes() {
        // Returns an empty array rather than null when no certificate is current.
        return (this.getCertificate() == null) ? Constants.EMPTY_BYTES : this.getCertificate().getEncoded();
    }
    
    public byte[] getData() {
        return this.data;
    }
    
    public int getPosition() {
        return this.position;
    }
    
    public boolean isEmpty() {
        return this.entries.size() == 0;
    }
    
    public boolean hasCertEntry() {
        // Each has* check looks only at the current entry: the one matched by a multi-entry
        // selection, or otherwise the first entry.
        return this.currentEntry() != null && this.currentEntry().pkcs12Store != null;
    }
    
    public boolean hasNamedEntry() {
        return this.currentEntry() != null && this.currentEntry().pkcs7Blob != null;
    }
    
    public boolean hasSubjectEntry() {
        return this.currentEntry() != null && this.currentEntry().certificate != null;
    }
    
    public boolean hasRawEntry() {
        return this.currentEntry() != null && this.currentEntry().key != null;
    }
    
    public boolean hasKeyEntry() {
        return this.currentEntry() != null && this.currentEntry().keyAndCertificate != null;
    }
    
    public boolean hasChainEntry() {
        return this.currentEntry() != null && this.currentEntry().bcfksLoader != null;
    }
    
    public boolean hasRsaKey() {
        return this.getKeyEntry() != null && this.getKeyEntry().isRsa();
    }
    
    public boolean hasDsaKey() {
        return this.getKeyEntry() != null && this.getKeyEntry().isDsa();
    }
    
    public boolean hasSecretKey() {
        return this.getKeyEntry() != null && this.getKeyEntry().hasKeyData();
    }
    
    /**
     * Each export method checks the key type first, so a missing key and a key of another type
     * both give SqlException 288.
     */
    public RsaKeyData getRsaParameters() {
        if (!this.hasRsaKey()) {
            throw new SqlException(288, "Cannot export RSA key.");
        }
        return this.getKeyEntry().exportRsaParameters();
    }
    
    public RsaKeyData getRsaPrivateParameters() {
        if (!this.hasRsaKey()) {
            throw new SqlException(288, "Cannot export RSA key.");
        }
        return this.getKeyEntry().exportRsaPrivateParameters();
    }
    
    public DsaKey getDsaParameters() {
        if (!this.hasDsaKey()) {
            throw new SqlException(288, "Cannot export DSA key.");
        }
        return this.getKeyEntry().exportDsaParameters();
    }
    
    public DsaKey getDsaPrivateParameters() {
        if (!this.hasDsaKey()) {
            throw new SqlException(288, "Cannot export DSA key.");
        }
        return this.getKeyEntry().exportDsaPrivateParameters();
    }
    
    /**
     * The order here differs from getCertificate. A raw key entry wins, then the PKCS#12 private
     * key, then the signer of the PKCS#7 or plain certificate, then the pair's key, and finally
     * the BCFKS key store.
     */
    public KeyMaterial getKeyEntry() {
        if (this.hasRawEntry()) {
            return this.currentEntry().key;
        }
        if (this.hasCertEntry()) {
            return this.currentEntry().pkcs12Store.privateKey;
        }
        if (this.hasNamedEntry()) {
            return this.currentEntry().pkcs7Blob.signerInfo.signer;
        }
        if (this.hasSubjectEntry()) {
            return this.currentEntry().certificate.signer;
        }
        if (this.hasKeyEntry()) {
            return this.currentEntry().keyAndCertificate.key;
        }
        if (this.hasChainEntry()) {
            return this.currentEntry().bcfksLoader.keyStore;
        }
        return null;
    }
    
    /**
     * Returns the selector to its constructed state except for position, ready for another load.
     */
    public void reset() {
        this.entries.clear();
        this.subject = "";
        this.data = Constants.EMPTY_BYTES;
        this.dataString = "";
        this.state.clear();
        this.index = -1;
    }
    
    public void setDataFromString(final String text) {
        this.setData(TextCodec.stringToUtf8Bytes(text));
    }
    
    public void setData(final byte[] data) {
        this.setDataWithPassword(data, "");
    }
    
    /**
     * setData and setDataFromString both route here with an empty password.
     */
    public void setDataWithPassword(final byte[] data, final String password) {
        // One-element arrays act as out parameters that loadStore fills with the position and the
        // PEM flag.
        final int[] pos = new int[1];
        final boolean[] pem = new boolean[1];
        CertificateValidator.loadStore(this, data, password, this.state, pem, pos);
        this.position = pos[0];
        // For PEM input, the NUL-trimmed text is kept and data holds the decoded binary form.
        // Other input is stored as the same array that was passed in.
        if (pem[0]) {
            this.dataString = TextCodec.bytesToStringTrimNul(data);
            this.data = CertificateValidator.decodePem(this.dataString);
        }
        else {
            this.data = data;
        }
    }
    
    public void addEntry(final CertificateSourceEntry item) {
        this.entries.add(item);
    }
    
    public void addKeyEntry(final KeyMaterial key) {
        final CertificateSourceEntry eh = new CertificateSourceEntry();
        eh.key = key;
        this.entries.add(eh);
    }
    
    /**
     * Removes at most one entry, the first with a raw key of this name; entries without a raw key
     * are skipped.
     */
    public void removeKeyEntry(final String name) {
        for (int i = 0; i < this.entries.size(); ++i) {
            final CertificateSourceEntry eh = (CertificateSourceEntry) this.entries.get(i);
            if (eh.key != null && eh.key.getKeyName().equals(name)) {
                this.entries.removeElementAt(i);
                break;
            }
        }
    }
    
    /**
     * Returns the first raw key with this name, or null when none matches.
     */
    public KeyMaterial findKeyEntry(final String name) {
        for (int i = 0; i < this.entries.size(); ++i) {
            final CertificateSourceEntry eh = (CertificateSourceEntry) this.entries.get(i);
            if (eh.key != null && eh.key.getKeyName().equals(name)) {
                return eh.key;
            }
        }
        return null;
    }
    
    /**
     * Flattens all entries into one certificate list. For each entry, only the first populated
     * source in the order PKCS#12, PKCS#7, plain certificate, pair, BCFKS is used. Store contents
     * are wrapped in new holders, while single certificates are added as the same objects.
     */
    public Vector getCertificates() {
        final Vector<EncodedKeyHolder> result = new Vector<EncodedKeyHolder>();
        for (int i = 0; i < this.entries.size(); ++i) {
            final CertificateSourceEntry item = (CertificateSourceEntry) this.entries.get(i);
            if (item.pkcs12Store != null) {
                for (int j = 0; j < item.pkcs12Store.certificates.size(); ++j) {
                    result.add(new EncodedKeyHolder((Asn1Object) item.pkcs12Store.certificates.get(j)));
                }
            }
            else if (item.pkcs7Blob != null) {
                for (int j = 0; j < item.pkcs7Blob.certificates.size(); ++j) {
                    result.add(new EncodedKeyHolder((Asn1Object) item.pkcs7Blob.certificates.get(j)));
                }
            }
            else if (item.certificate != null) {
                result.add(item.certificate);
            }
            else if (item.keyAndCertificate != null && item.keyAndCertificate.certificate != null) {
                result.add(item.keyAndCertificate.certificate);
            }
            else if (item.bcfksLoader != null) {
                for (int k = 0; k < item.bcfksLoader.certificateEntries.size(); ++k) {
                    result.add(new EncodedKeyHolder((Asn1Object) item.bcfksLoader.certificateEntries.get(k)));
                }
            }
        }
        return result;
    }
    
    /**
     * Only a current PKCS#12 entry needs work here: its store is asked to ensure a private key is
     * present.
     */
    public void flush() {
        if (this.hasCertEntry()) {
            this.currentEntry().pkcs12Store.ensurePrivateKey();
        }
    }
}
