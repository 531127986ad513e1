package WelveVex;

import java.util.Vector;

/**
 * Request object for file-share operations; each public operation validates inputs, builds a URL,
 * queues query parameters and headers, sends one or more requests, then copies results into this
 * object's lists and fields.
 */
public class FileShareRequest extends XmlNode3 implements ResultSink
{
    private Vector metadata = new Vector();
    private Vector queryParams = new Vector();
    private Vector ranges = new Vector();
    private Vector fileEntries = new Vector();
    private Vector shares = new Vector();
    private TextBuffer accessKey = new TextBuffer();
    private TextBuffer account = new TextBuffer();
    private TextBuffer copyId = new TextBuffer();
    private TextBuffer copyProgress = new TextBuffer();
    private TextBuffer copyStatus = new TextBuffer();
    private TextBuffer copyStatusDesc = new TextBuffer();
    private int shareQuota;
    private boolean deleteSnapshots;
    private TextBuffer endpoint = new TextBuffer();
    private int maxResults;
    private TextBuffer prefix = new TextBuffer();
    private ByteBuffer2 content = new ByteBuffer2();
    private TextBuffer marker = new TextBuffer();
    private boolean sendMetadata;
    private boolean sendMetadataOnCopy;
    private TextBuffer shareName = new TextBuffer();
    private TextBuffer sharedAccessSignature = new TextBuffer();
    private TextBuffer shareMarker = new TextBuffer();
    private TextBuffer headers = new TextBuffer();
    private boolean useHttps;
    private ResultSink listener = null;
    private SharedKeySigner signer;
    private TextBuffer contentPath = new TextBuffer();

    /** Creates a new instance of FileShareRequest */
    public FileShareRequest(final Object path, final Object uri) {
        // The first argument also receives results when it implements ResultSink; otherwise
        // listener stays null and every event handler below forwards nothing.
        super(path, uri);

        if (path instanceof ResultSink)
            this.listener = (ResultSink) path;

        // The signer must be created before resetFields runs, because resetFields calls
        // signer.reset().
        this.signer = new SharedKeySigner(uri);

        // Gives every field its default, so a new instance and one after reset2 start from the
        // same state.
        resetFields();
    }

    private void resetFields() {
        this.shareQuota = 0;
        this.deleteSnapshots = false;
        // 4194304 bytes is 4 MiB (4 * 1024 * 1024), the default chunk size for uploads.
        this.fragmentSize = 4194304;
        // -1 means no limit; the list calls send maxresults only when this is greater than 0.
        this.maxResults = -1;
        this.sendMetadata = false;
        this.sendMetadataOnCopy = false;
        this.useHttps = true;

        this.accessKey.clear();
        this.account.clear();
        this.signer.reset();
        this.copyId.clear();
        this.copyProgress.clear();
        this.copyStatus.clear();
        this.copyStatusDesc.clear();
        // The default endpoint suffix; buildUri places it after "<account>.file", which gives
        // "<account>.file.core.windows.net".
        this.endpoint.set(".core.windows.net");
        this.metadata.clear();
        this.prefix.clear();
        this.queryParams.clear();
        this.ranges.clear();
        this.fileEntries.clear();
        this.content.clear();
        this.marker.clear();
        this.shareName.clear();
        this.sharedAccessSignature.clear();
        this.shares.clear();
        this.shareMarker.clear();
        this.contentPath.clear();
        this.headers.clear();
    }

    /**
     * Gets the shared key.
     *
     * @return The shared key.
     */
    public String getAccessKey()
        { return this.accessKey.toString(); }

    /**
     * Sets the shared key.
     *
     * @param value The shared key.
     */
    public void setAccessKey(final String value)
        { this.accessKey.set(value); }

    /**
     * Gets the storage account name.
     *
     * @return The storage account name.
     */
    public String getAccount()
        { return this.account.toString(); }

    /**
     * Sets the storage account name.
     *
     * @param value The storage account name.
     */
    public void setAccount(final String value)
        { this.account.set(value); }

    /**
     * Gets the server endpoint.
     *
     * @return The server endpoint.
     */
    public String getEndpoint()
        { return this.endpoint.toString(); }

    /**
     * Sets the server endpoint.
     *
     * @param value The server endpoint.
     */
    public void setEndpoint(final String value) {
        // The value is trimmed before the checks, so a value made only of whitespace counts as
        // empty and restores the default suffix.
        this.endpoint.set(value);
        this.endpoint.trim();

        // A single trailing slash is removed because buildUri always adds its own '/' after the
        // endpoint.
        if (this.endpoint.length() == 0)
            this.endpoint.set(".core.windows.net");
        else if (this.endpoint.endsWith("/"))
            this.endpoint.retain(0, this.endpoint.length() - 1);
    }

    /**
     * Gets the maximum number of results to return.
     *
     * @return The maximum number of results to return.
     */
    private int getMaxResults()
        { return this.maxResults; }

    /**
     * Sets the maximum number of results to return.
     *
     * @param value The maximum number of results to return.
     */
    private void setMaxResults(final int value) {
        // Intended range is -1 or 1 to 5000; by Java precedence this reads as ((value != -1) &&
        // (value < 1)) || (value > 5000), so 0 and -2 are rejected, 5001 is rejected, and -1 is
        // accepted.
        if ((value != -1) && (value < 1) || (value > 5_000))
            throw new SqlException(202, "Valid values for MaxResults are -1 or 1-5000 (inclusive).");

        this.maxResults = value;
    }

    /**
     * Gets the list of metadata entries.
     *
     * @return The list of metadata entries.
     */
    public Vector getMetadata()
        { return this.metadata; }

    /**
     * Gets custom headers used in requests.
     *
     * @return Custom headers used in requests.
     */
    @Override
    public String getOtherHeaders()
        { return this.headers.toString(); }

    /**
     * Sets custom headers used in requests.
     *
     * @param value Custom headers used in requests.
     */
    @Override
    public void setOtherHeaders(final String value)
        { this.headers.set(value); }

    /**
     * Gets the file or directory search prefix.
     *
     * @return The file or directory search prefix.
     */
    public String getPrefix()
        { return this.prefix.toString(); }

    /**
     * Sets the file or directory search prefix.
     *
     * @param value The file or directory search prefix.
     */
    public void setPrefix(final String value)
        { this.prefix.set(value); }

    /**
     * Gets a list of query parameters to send with each request.
     *
     * @return A list of query parameters to send with each request.
     */
    public Vector getQueryParams()
        { return this.queryParams; }

    /**
     * Gets the file path.
     *
     * @return The file path.
     */
    @Override
    public String getFilePath()
        { return this.localFile.toString(); }

    /**
     * Sets the file path.
     *
     * @param value The file path.
     */
    @Override
    public void setFilePath(final String value)
        { this.localFile.set(value); }

    /**
     * Gets a list of ranges retrieved by the last listRanges call.
     *
     * @return A list of ranges retrieved by the last listRanges call.
     */
    public Vector getRanges()
        { return this.ranges; }

    /**
     * Gets the contents of a file.
     *
     * @return The contents of a file.
     */
    public byte[] getContent()
        { return this.content.toBytes(); }

    /**
     * Sets the contents of a file.
     *
     * @param value The contents of a file.
     */
    public void setContent(final byte[] value)
        { this.content.set(value); }

    /**
     * Gets the marker used for paging through large file/directory lists.
     *
     * @return The marker used for paging through large file/directory lists.
     */
    public String getMarker()
        { return this.marker.toString(); }

    /**
     * Sets the marker used for paging through large file/directory lists.
     *
     * @param value The marker used for paging through large file/directory lists.
     */
    public void setMarker(final String value)
        { this.marker.set(value); }

    /**
     * Gets the last list of files and directories retrieved.
     *
     * @return The last list of files and directories retrieved.
     */
    public Vector getFileEntries()
        { return this.fileEntries; }

    /**
     * Gets the share name.
     *
     * @return The share name.
     */
    public String getShareName()
        { return this.shareName.toString(); }

    /**
     * Sets the share name.
     *
     * @param value The share name.
     */
    public void setShareName(final String value) {
        // All slashes are stripped from the share name before it is stored, so "/myshare/" is
        // stored as "myshare".
        this.shareName.set(value);
        this.shareName.replace("/", "");
        this.shareName.set(this.shareName.toLowerCase());
    }

    /**
     * Gets the Shared Access Signature.
     *
     * @return The Shared Access Signature.
     */
    public String getSharedAccessSignature()
        { return this.sharedAccessSignature.toString(); }

    /**
     * Gets the share marker used to page through large lists of shares.
     *
     * @return The share marker used to page through large lists of shares.
     */
    public String getShareMarker()
        { return this.shareMarker.toString(); }

    /**
     * Sets the share marker used to page through large lists of shares.
     *
     * @param value The share marker used to page through large lists of shares.
     */
    public void setShareMarker(final String value)
        { this.shareMarker.set(value); }

    /**
     * Gets a list of shares returned by the last list operation.
     *
     * @return A list of shares returned by the last list operation.
     */
    public Vector getShares()
        { return this.shares; }

    /**
     * Gets the port the requests go to: the one the endpoint names (".core.windows.net:10004"),
     * else 443 with HTTPS and 80 without.
     *
     * @return The port the requests go to.
     */
    public int getPort() {
        final int colon = this.endpoint.lastIndexOf(":");

        if (colon >= 0) {
            try {
                return Integer.parseInt(this.endpoint.substring(colon + 1));
            } catch (NumberFormatException e) {
                // not a port: the default one of the scheme
            }
        }

        return this.useHttps ? 443 : 80;
    }

    /**
     * Returns true if request URLs use HTTPS instead of HTTP.
     *
     * @return True if request URLs use HTTPS instead of HTTP.
     */
    public boolean isUseHttps()
        { return this.useHttps; }

    /**
     * Set to true to use HTTPS instead of HTTP in request URLs.
     *
     * @param value Set to true to use HTTPS instead of HTTP in request URLs.
     */
    public void setUseHttps(final boolean value)
        { this.useHttps = value; }

    /**
     * Resets the request state, clearing all properties and fields.
     */
    @Override
    public void reset2() {
        // The base state is reset first, then this class's own fields are restored to their
        // defaults.
        super.reset2();
        resetFields();
    }

    /**
     * Handles getting or setting of options and properties.
     *
     * @param option The requested option.
     *
     * @return The value of the option if retrieved, else an empty string for property sets.
     */
    @Override
    protected String handleOption(final PropertyRequest option) throws SqlException {
        // The Get branches return at once; a Get on a name that only supports Get falls through to
        // the base class.
        if (option.matchesName("APIVersion") && (option.isValueless()))
            return "2018-03-28";

        if (option.matchesName("CopyId") && (option.isValueless()))
            return this.copyId.toString();

        if (option.matchesName("CopyProgress") && (option.isValueless()))
            return this.copyProgress.toString();

        if (option.matchesName("CopyStatus") && (option.isValueless()))
            return this.copyStatus.toString();

        if (option.matchesName("CopyStatusDesc") && (option.isValueless()))
            return this.copyStatusDesc.toString();

        // Only options that can be set reach the shared return "" at the end; a Get returns early
        // inside its own branch.
        if (option.matchesName("CreateShareQuota")) {
            if (option.isValueless())
                return "" + this.shareQuota;
            // A quota of 0 or less makes createShare omit the x-ms-share-quota header.
            this.shareQuota = option.getIntegerValue();

        } else if (option.matchesName("DeleteShareSnapshots")) {
            if (option.isValueless())
                return this.deleteSnapshots ? "True" : "False";
            this.deleteSnapshots = option.getBooleanValue();

        } else if (option.matchesName("Endpoint")) {
            if (option.isValueless())
                return this.getEndpoint();
            this.setEndpoint(option.getValue());

        } else if (option.matchesName("FragmentSize") && (!option.isValueless())) {
            // do nothing.

        } else if (option.matchesName("LastStringToSign") && (option.isValueless())) {
            // Returns the last string the signer signed, which is useful when a signature is
            // rejected.
            return this.signer.getLastStringToSign();

        } else if (option.matchesName("MaxResults")) {
            if (option.isValueless())
                return "" + this.getMaxResults();
            this.setMaxResults(option.getIntegerValue());

        } else if (option.matchesName("SendMetadata")) {
            if (option.isValueless())
                return this.sendMetadata ? "True" : "False";
            this.sendMetadata = option.getBooleanValue();

        } else if (option.matchesName("SendMetadataOnCopy")) {
            if (option.isValueless())
                return this.sendMetadataOnCopy ? "True" : "False";
            this.sendMetadataOnCopy = option.getBooleanValue();

        } else if (option.matchesName("SharedAccessSignature")) {
            if (option.isValueless())
                return this.sharedAccessSignature.toString();
            this.sharedAccessSignature.set(option.getValue());

        } else
            return super.handleOption(option);

        // Setting an option always returns an empty string.
        return "";
    }

    /**
     * Aborts an asynchronous file copy operation.
     *
     * @param destFilePath The path to the destination file.
     * @param copyId The ID of the copy operation to abort.
     */
    public void abortCopy(final String destFilePath, final String copyId) {
        // Every operation on a share first calls checkShareSet, which throws 604 when no share
        // name is set.
        this.checkShareSet();

        this.requireArgument(destFilePath, "DestFilePath must be specified when calling this method.", true);
        this.requireNonEmpty(copyId, "CopyId must be specified when calling this method.");

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), destFilePath, uri);
        // comp=copy together with the x-ms-copy-action: abort header stops a pending copy; type 5
        // is the same send type the other write operations use.
        this.setQueryValue("comp", "copy");
        this.setQueryValue("copyid", copyId);
        this.addRequestHeader("x-ms-copy-action", "abort");

        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Adds a metadata entry.
     *
     * An instance of the TextPair class is added to the list of metadata
     * entries.
     *
     * @param key The metadata key.
     * @param value The metadata value.
     */
    public void addMetadata(final String key, final String value) {
        // Duplicate keys are kept; each entry becomes its own header when addMetadataHeaders runs.
        final TextPair entry = new TextPair();
        entry.setFirst(key);
        entry.setSecond(value);
        this.metadata.add(entry);
    }

    /**
     * Adds a query parameter to the list of query parameters sent with requests.
     *
     * @param name The query parameter name.
     * @param value The query parameter value.
     */
    public void addQueryParam(final String name, final String value)
        { this.putPair(this.queryParams, name, value, false); }

    /**
     * Clears a range of data from a file.
     *
     * @param filePath The path to the file.
     * @param getFirst The first byte position of the range to clear.
     * @param getLast The last byte position of the range to clear.
     */
    public void putRange(final String filePath, final long getFirst, final long getLast) {
        // Although this method is named putRange, it clears bytes; it sends x-ms-write: clear and
        // no body.
        this.checkShareSet();

        this.requireArgument(filePath, "DestFilePath must be specified when calling this method.", true);

        if (getFirst < 0)
            throw new SqlException(202, "First must be greater than or equal to 0.");

        if (getLast < 0)
            throw new SqlException(202, "Last must be greater than or equal to 0.");

        // Both ends are inclusive, so First == Last clears exactly one byte.
        if (getLast < getFirst)
            throw new SqlException(202, "Last must be greater than or equal to First.");

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);
        this.setQueryValue("comp", "range");
        this.addRequestHeader("x-ms-write", "clear");
        // Builds the range value in the shared buffer A, for example "bytes=0-511" for a 512-byte
        // range starting at 0.
        this.valueBuffer.setFormat("bytes=%lld-%lld", getFirst, getLast);
        this.addRequestHeader("x-ms-range", this.valueBuffer.toString());
        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Copies a source file to a destination file.
     *
     * @param fromFilePath The source file path, in the current share.
     * @param toFilePath The destination file path.
     * @param sourceShare The share of the destination file.  If empty, the current share is used.
     *
     * @return The identifier of the copy operation if it is pending, else empty.
     */
    public String copyFile(final String fromFilePath, final String toFilePath, final String sourceShare) {
        this.checkShareSet();

        this.requireArgument(fromFilePath, "FromFilePath must be specified when calling this method.", true);
        this.requireArgument(toFilePath, "ToFilePath must be specified when calling this method.", true);

        final TextBuffer srcShare = new TextBuffer();
        // An empty sourceShare falls back to the current share; this share is used for the
        // destination URL, while the copy source always comes from the current share.
        srcShare.set(this.lengthOf(sourceShare) > 0 ? sourceShare : this.shareName.toString());
        srcShare.set(srcShare.toLowerCase());

        final TextBuffer uri = new TextBuffer();
        this.buildUri(srcShare.toString(), toFilePath, uri);

        // valueBuffer is overwritten here with the full source URL, including any SAS query, and that URL is
        // sent as the x-ms-copy-source header.
        this.buildUri(this.shareName.toString(), fromFilePath, this.valueBuffer);
        this.addRequestHeader("x-ms-copy-source", this.valueBuffer.toString());

        if (this.sendMetadataOnCopy)
            this.addMetadataHeaders();

        this.sendStringData(uri.toString(), 5, "");
        // Copy headers are read only after the response, so copyId and copyStatus reflect this
        // request.
        this.applyCopyHeaders();

        // A copy ID is returned only while the copy is pending; a copy that finishes at once
        // returns an empty string.
        return this.copyStatus.equalsText("pending") ? this.copyId.toString() : "";
    }

    /**
     * Creates a new empty file.
     *
     * @param newFilePath The path of the new file.
     * @param fileLength The length to allocate for the new file, in bytes.
     *
     * @return The normalized path of the new file.
     */
    public String createFile(final String newFilePath, final long fileLength) {
        this.checkShareSet();

        this.requireArgument(newFilePath, "NewFilePath must be specified when calling this method.", true);

        if (fileLength < 0)
            throw new SqlException(202, "FileLength must be greater than or equal to 0.");

        // buildPath ensures a single leading slash and removes a trailing slash; the normalized
        // path in valueBuffer is also the return value.
        this.buildPath(newFilePath, this.valueBuffer);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), this.valueBuffer.toString(), uri);

        this.addRequestHeader("x-ms-type", "file");
        // Creating a file only reserves fileLength bytes; its contents are written later in
        // ranges.
        this.addRequestHeader("x-ms-content-length", fileLength);

        if (this.sendMetadata)
            this.addMetadataHeaders();

        this.sendStringData(uri.toString(), 5, "");

        return this.valueBuffer.toString();
    }

    /**
     * Creates a directory.
     *
     * @param newFolderPath The path of the directory to create.
     *
     * @return The normalized path of the directory that was created.
     */
    public String createDirectory(final String newFolderPath) {
        this.checkShareSet();

        this.requireArgument(newFolderPath, "NewFolderPath must be specified when calling this method.", true);

        this.buildPath(newFolderPath, this.valueBuffer);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), this.valueBuffer.toString(), uri);
        this.setQueryValue("restype", "directory");

        if (this.sendMetadata)
            this.addMetadataHeaders();

        this.sendStringData(uri.toString(), 5, "");

        return this.valueBuffer.toString();
    }

    /**
     * Creates a share.
     *
     * A new share is created based on the ShareName property.
     */
    public void createShare() {
        this.checkShareSet();

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), "", uri);
        this.setQueryValue("restype", "share");

        // With a quota of 0, the default, no header is sent and the service chooses the quota.
        if (this.shareQuota > 0)
            this.addRequestHeader("x-ms-share-quota", this.shareQuota);

        if (this.sendMetadata)
            this.addMetadataHeaders();

        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Deletes a file.
     *
     * @param filePath The path of the file to delete.
     */
    public void deleteFile2(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);
        // Type 6 is the send type the delete operations use.
        this.sendStringData(uri.toString(), 6, "");
    }

    /**
     * Deletes a directory.
     *
     * @param filePath The path of the directory to delete.
     */
    public void deleteDirectory(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);
        this.setQueryValue("restype", "directory");
        this.sendStringData(uri.toString(), 6, "");
    }

    /**
     * Deletes a share.
     */
    public void deleteShare() {
        this.checkShareSet();

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), "", uri);
        this.setQueryValue("restype", "share");

        if (this.deleteSnapshots)
            this.addRequestHeader("x-ms-delete-snapshots", "include");

        this.sendStringData(uri.toString(), 6,"");
    }

    /**
     * Downloads a file.
     *
     * @param filePath The path of the file to download.
     */
    public void downloadFile(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);

        try {
            // The two flags are set around the send and restored by at() in the finally block even
            // if the request fails.
            this.resumeDownload(true);

            // When localFile is empty and startByte is positive, the download resumes
            // from that byte with an open-ended range, for example "bytes=1024-".
            if ((this.localFile.length() == 0) && (this.startByte > 0)) {
                final TextBuffer sv = new TextBuffer();
                sv.set("bytes=");
                sv.append(this.startByte);
                sv.append('-');
                this.addRequestHeader("x-ms-range", sv.toString());
            }

            this.startTransfer(true);
            this.sendStringDataChecked(uri.toString(), 1, "", false);

        } finally {
            this.resetTransfer();
        }

        // Runs after the finally block, so content is filled only when the request succeeded.
        this.finishTransfer(this.content, true);
    }

    /**
     * Gets properties of a file.
     *
     * @param filePath The path of the file to retrieve properties for.
     */
    public void getFileProperties(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        // 0 selects file properties, which also reads the copy headers; 1 selects directory
        // properties.
        this.fetchProperties(filePath, 0);
    }

    /**
     * Gets properties of a directory.
     *
     * @param filePath The path of the directory to retrieve properties for.
     */
    public void getDirectoryProperties(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        this.fetchProperties(filePath, 1);
    }

    /**
     * Generates a Shared Access Signature (SAS) using the account name and access key and existing query parameters.
     *
     * @param path The path to the file or directory to generate a SAS for; empty for the share.
     * @param permissions The access to grant.
     * @param startTime The time when the signature becomes valid.
     * @param expiryTime The time when the signature expires.
     *
     * @return The generated URL.
     */
    public String generateSas(final String path, final String permissions, final String startTime, final String expiryTime) {
        this.checkShareSet();

        this.requireNonEmpty(this.account.toString(), "The Account property must be set before calling this method.");
        this.requireNonEmpty(this.accessKey.toString(), "The AccessKey property must be set before calling this method.");

        // A non-empty "si" (stored access policy) parameter can supply permissions and expiry, so
        // those arguments are required only without one.
        int idx = this.indexOfPair(queryParams, "si");

        if ((idx < 0) || (this.lengthOf(((NameValuePair) queryParams.get(idx)).getRight()) == 0)) {
            this.requireNonEmpty(permissions, "Permissions must be specified when calling this method unless a non-empty \"si\" query parameter is present.");
            this.requireNonEmpty(expiryTime, "ExpiryTime must be specified when calling this method unless a non-empty \"si\" query parameter is present.");
        }

        final TextBuffer filePath = new TextBuffer();
        this.buildPath(path, filePath);

        // A bare "/" means the share itself, so it is cleared and sr becomes "s" instead of "f".
        if (filePath.equalsText("/"))
            filePath.clear();

        this.valueBuffer.clear();

        try {
            final TextBuffer resourcePath = new TextBuffer();

            // k is used for the optional fields and j for the fixed ones, which suggests k skips
            // empty values.
            this.setQueryValue("sv", "2018-03-28");
            this.setOptionalQueryValue("sp", permissions);
            this.setOptionalQueryValue("st", startTime);
            this.setOptionalQueryValue("se", expiryTime);
            this.setQueryValue("sr", (filePath.length() > 0) ? "f" : "s");

            resourcePath.set(this.shareName.toString());

            if (filePath.length() > 0)
                resourcePath.append(filePath.toString());

            // Passing true leaves out user parameters whose names are already queued in x, so they
            // cannot override the SAS fields.
            this.applyQueryParams(true);

            this.signer.setCredentials(this.account.toString(), this.accessKey.toString());
            // The signature is computed over the queued parameters in x and written into A, then
            // appended as sig.
            this.signer.signSasRequest("file", resourcePath.toString(), this.queryValues, this.valueBuffer);
            this.setQueryValue("sig", this.valueBuffer.toString());

            this.buildUri(this.shareName.toString(), filePath.toString(), resourcePath);
            // The result in valueBuffer is the signed URL, including both the SAS fields and the user query
            // parameters.
            this.buildQuery(resourcePath.toString(), this.valueBuffer);

        } finally {
            // Runs even on failure, so the queued SAS parameters never leak into the next request.
            this.clearRequestState();
        }

        return this.valueBuffer.toString();
    }

    /**
     * Lists the valid ranges for a file.
     *
     * @param filePath The path to the file to list ranges for.
     */
    public void listRanges(final String filePath) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);

        this.setQueryValue("comp", "rangelist");
        this.sendStringData(uri.toString(), 1, "");

        this.setPath("/Ranges");
        // The list is cleared only after the response is received, so a failed request keeps the
        // previous ranges.
        this.ranges.clear();
        final int count = this.getChildCount();

        if(count > 0) {
            // Element indexes on the parsed XML start at 1.
            for(int i = 1; i <= count; i++) {
                final NullableRange range = new NullableRange();

                this.selectIndexed("/Ranges", i, "/Start");
                range.setStart(this.getTextLong());

                this.selectIndexed("/Ranges", i, "/End");
                range.setEnd(this.getTextLong());
                this.ranges.add(range);
            }
        }
    }

    /**
     * Gets the properties and usage statistics for the share.
     */
    public void getShareStats() {
        this.checkShareSet();

        final FileShareInfo item = new FileShareInfo();

        try {
            // multiRequestActive stays true across both requests so sendRequest does not reset state between them;
            // the finally block restores it.
            this.multiRequestActive = true;
            this.resetQueryParams();

            final TextBuffer uri = new TextBuffer();
            this.buildUri(this.shareName.toString(), "", uri);
            this.setQueryValue("restype", "share");
            this.sendStringData(uri.toString(), 3, "");
            // Properties come from the headers of the first response, usage from the XML body of
            // the second.
            this.fillShareProperties(this.shareName.toString(), item);
            this.readMetadataHeaders();

            this.setQueryValue("restype", "share");
            this.setQueryValue("comp", "stats");

            this.sendStringData(uri.toString(), 1, "");
            this.setPath("/ShareStats/ShareUsage");
            item.setUsage(this.getTextInt());
            this.shares.clear();
            this.shares.add(item);

        } finally {
            this.multiRequestActive = false;
        }

        // The event fires after multiRequestActive is cleared, and only when both requests succeeded.
        this.onField(item.getShareName(), item.getLastModified(), item.getETag(), item.getQuota());
    }

    /**
     * Lists the files and directories in the specified directory path.
     *
     * @param currentDirectory The path of the directory to list.
     */
    public void listDirectories(final String currentDirectory) {
        this.checkShareSet();

        final TextBuffer relativePath = new TextBuffer();
        final TextBuffer uri = new TextBuffer();
        this.buildPath(currentDirectory, relativePath);
        this.buildUri(this.shareName.toString(), relativePath.toString(), uri);
        this.setQueryValue("restype", "directory");
        this.setQueryValue("comp", "list");
        this.setOptionalQueryValue("marker", this.marker.toString());
        this.setOptionalQueryValue("prefix", this.prefix.toString());

        if (this.maxResults > 0)
            this.setQueryValue("maxresults", this.maxResults);

        this.sendStringData(uri.toString(), 1, "");

        // While paging (accumulatePages set and a marker present) results are appended; otherwise the list
        // starts empty.
        if (!this.accumulatePages || this.marker.length() == 0)
            this.fileEntries.clear();

        this.parseFileEntries(this.shareName.toString(), relativePath.toString());

        // When NextMarker is absent the marker is cleared, so an empty marker means the last page
        // was read.
        if (!this.readTextAt("/EnumerationResults/NextMarker", this.marker))
            this.marker.clear();
    }

    /**
     * Lists the available shares in storage.
     */
    public void listShares() {
        final TextBuffer uri = new TextBuffer();
        this.buildUri("", "", uri);
        this.setQueryValue("comp", "list");
        this.setOptionalQueryValue("marker", this.shareMarker.toString());
        this.setOptionalQueryValue("prefix", this.prefix.toString());

        if (this.maxResults > 0)
            this.setQueryValue("maxresults", this.maxResults);

        this.sendStringData(uri.toString(), 1, "");

        // The same paging rule as listDirectories, using shareMarker.
        if (!this.accumulatePages || this.shareMarker.length() == 0)
            this.shares.clear();

        this.parseShares();

        if (!this.readTextAt("/EnumerationResults/NextMarker", this.shareMarker))
            this.shareMarker.clear();
    }

    /**
     * Replaces the contents of a file starting at the specified location.
     *
     * @param filePath The path to the file.
     * @param writeOffset The position in the file to write the content.
     */
    public void writeAt(final String filePath, final long writeOffset) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        if (writeOffset < 0)
            throw new SqlException(202, "WriteOffset must be greater than or equal to 0.");

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);
        this.uploadRange(uri.toString(), writeOffset, null);
    }

    /**
     * Resize a file.
     *
     * Sets the length of a file.
     *
     * @param filePath The path to the file to resize.
     * @param newSize The new size for the file, in bytes.
     */
    public void resizeFile(final String filePath, final long newSize) {
        this.checkShareSet();

        this.requireArgument(filePath, "FilePath must be specified when calling this method.", true);

        if (newSize < 0)
            throw new SqlException(202, "NewSize must be greater than or equal to 0.");

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), filePath, uri);
        this.setQueryValue("comp", "properties");
        this.addRequestHeader("x-ms-content-length", newSize);
        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Sets the quota for a share.
     *
     * @param quota The share quota.
     */
    public void setShareQuota(final int quota) {
        this.checkShareSet();

        if (quota < 1)
            throw new SqlException(202, "Quota must be greater than or equal to 1.");

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), "", uri);
        this.setQueryValue("restype", "share");
        this.setQueryValue("comp", "properties");
        this.addRequestHeader("x-ms-share-quota", quota);

        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Sets metadata for a file, directory, or the share.
     *
     * @param path The path to the file or directory.
     * @param resourceType The type of resource: 0 = file, 1 = directory, 2 = share.
     */
    public void setMetadata(final String path, final int resourceType) {
        this.checkShareSet();

        if ((resourceType < 0) || (resourceType > 2))
            throw new SqlException(202, "ResourceType must be 0, 1, or 2.");

        if (resourceType < 2) {
            if ((path == null) || (this.lengthOf(path) == 0)) {
                final TextBuffer msg = new TextBuffer();
                msg.setFormat(
                    "Path must be specified when calling this method with a ResourceType of %d.",
                    new Object[]{resourceType}
                );

                throw new SqlException(604, msg.toString());
            }
        }

        final TextBuffer uri = new TextBuffer();
        this.buildUri(this.shareName.toString(), (resourceType < 2) ? path : "", uri);
        this.addMetadataHeaders();
        this.setQueryValue("comp", "metadata");

        if (resourceType == 1)
            this.setQueryValue("restype", "directory");

        else if (resourceType == 2)
            this.setQueryValue("restype", "share");

        this.sendStringData(uri.toString(), 5, "");
    }

    /**
     * Uploads the current content to the specified file path.
     *
     * @param newFilePath The path of the file to upload to.
     *
     * @return The contents of the request buffer with the normalized path appended.
     */
    public String getFileUrl(final String newFilePath) {
        this.checkShareSet();

        this.requireArgument(newFilePath, "NewFilePath must be specified when calling this method.", true);

        final TextBuffer path = new TextBuffer();
        this.buildPath(newFilePath, path);
        this.uploadFile(path.toString());
        this.valueBuffer.append(path);

        return this.valueBuffer.toString();
    }

    private void addMetadataHeaders() {
        final TextBuffer tag = new TextBuffer();

        for (int i = 0; i < this.metadata.size(); i++ ) {
            final TextPair entry = (TextPair) this.metadata.get(i);
            tag.set(entry.getFirst());

            if (!tag.startsWith("x-ms-meta-")) {
                tag.set("x-ms-meta-");
                tag.append(entry.getFirst());
            }

            this.addRequestHeader(tag.toString(), entry.getSecond());
        }
    }

    private void buildUri(final String shareName, final String path, final TextBuffer result) {
        result.set(this.useHttps ? "https://" : "http://");
        result.append(this.account.toString());
        result.append(".file");
        result.append(this.endpoint.toString());
        result.append('/');

        if (this.lengthOf(shareName) > 0) {
            result.append(shareName);

            if (this.lengthOf(path) > 0) {
                if (this.matchesAt("/", path, 1) != 0)
                    result.append('/');

                SharedKeySigner.appendEncoded(path, result);

                if (result.endsWith("/"))
                    result.retain(0, result.length() - 1);
            }
        }

        this.appendSasQuery(result);
    }

    private void buildPath(final String url, final TextBuffer result) {
        result.clear();

        if (this.matchesAt("/", url, 1) != 0)
            result.append('/');

        result.append(url);

        if ((result.length() > 1) && result.endsWith("/"))
            result.retain(0, result.length() - 1);
    }

    private void fetchProperties(final String filePath, final int resourceType) {
        final TextBuffer uri = new TextBuffer();
        this.buildPath(filePath, this.valueBuffer);

        this.buildUri(this.shareName.toString(), this.valueBuffer.toString(), uri);

        if (resourceType == 1)
            this.setQueryValue("restype", "directory");

        final FileShareEntry state = new FileShareEntry();
        this.sendStringData(uri.toString(), 3, "");
        this.fillFileProperties(this.shareName.toString(), this.valueBuffer.toString(), resourceType, state);
        this.readMetadataHeaders();

        if (resourceType == 0)
            this.applyCopyHeaders();

        this.fileEntries.clear();
        this.fileEntries.add(state);

        this.onMetadata(
            state.getName(),
            state.getPath(),
            state.getShare(),
            state.getType(),
            state.getLastModified(),
            state.getContentLength(),
            state.getETag()
        );
    }

    private void applyCopyHeaders() {
        this.copyId.set(this.getHeaderValue("x-ms-copy-id"));
        this.copyProgress.set(this.getHeaderValue("x-ms-copy-progress"));
        this.copyStatus.set(this.getHeaderValue("x-ms-copy-status"));
        this.copyStatusDesc.set(this.getHeaderValue("x-ms-copy-status-description"));
    }

    private void readMetadataHeaders() {
        this.metadata.clear();

        final TextBuffer tag = new TextBuffer();
        final Vector headers = this.getNotices();

        for (int i = 0; i < headers.size(); i++) {
            final MessageHeader header = (MessageHeader) headers.get(i);
            tag.set(header.getHeaderName());

            if (tag.startsWith("x-ms-meta-")) {
                tag.deleteLeading(10);
                this.addMetadata(tag.toString(), header.getHeaderText());
            }
        }
    }

    private void fillFileProperties(final String shareName, final String filePath, final int resourceType, final FileShareEntry state) {
        final TextBuffer tag = new TextBuffer();

        state.setContentMd5(this.getHeaderValue("Content-MD5"));
        state.setContentType(this.getHeaderValue("Content-Type"));
        state.setETag(this.getHeaderValue("ETag"));
        state.setLastModified(this.getHeaderValue("Last-Modified"));

        tag.set(filePath);
        tag.deleteLeading(tag.lastIndexOf('/') + 1);
        state.setName(tag.toString());
        state.setPath(filePath);
        state.setShare(shareName);
        tag.set(this.getHeaderValue("Content-Length"));
        state.setLength((tag.length() > 0) ? tag.toLong() : 0);
        state.setType(resourceType);
    }

    private void parseFileEntries(final String shareName, final String parentPath) {
        this.setPath("/EnumerationResults/Entries");
        final int count = this.getChildCount();

        final TextBuffer filePath = new TextBuffer();

        for (int i = 1; i <= count; i++) {
            this.selectChild("/EnumerationResults/Entries", i);
            // Any entry whose element name is not "File" is treated as a directory (type 1).
            final int resourceType = (this.compareText("File", this.getElementName()) == 0) ? 0 : 1;

            filePath.set(parentPath);

            if (!filePath.endsWith("/"))
                filePath.append('/');
            this.selectIndexed("/EnumerationResults/Entries", i, "/Name");
            filePath.append(this.getText());

            final FileShareEntry state = new FileShareEntry();
            state.setName(this.getText());
            state.setPath(filePath.toString());
            state.setShare(shareName);
            state.setType(resourceType);

            if (resourceType == 0) {
                this.selectIndexed("/EnumerationResults/Entries", i, "/Properties/Content-Length");
                state.setLength(this.getTextLong());
            }

            this.fileEntries.add(state);

            this.onMetadata(
                state.getName(),
                state.getPath(),
                state.getShare(),
                state.getType(),
                state.getLastModified(),
                state.getContentLength(),
                state.getETag()
            );
        }
    }

    private void fillShareProperties(final String shareName, final FileShareInfo item) {
        final TextBuffer tag = new TextBuffer();

        item.setETag(this.getHeaderValue("ETag"));
        item.setLastModified(this.getHeaderValue("Last-Modified"));
        item.setShareName(shareName);

        tag.set(this.getHeaderValue("x-ms-share-quota"));
        item.setQuota(tag.toInt());
    }

    private void parseShares() {
        this.setPath("/EnumerationResults/Shares");
        final int count = this.getChildCount();

        for (int i = 1; i <= count; i++) {
            final FileShareInfo item = new FileShareInfo();

            this.selectIndexed("/EnumerationResults/Shares", i, "/Properties/Etag");
            item.setETag(this.getText());

            this.selectIndexed("/EnumerationResults/Shares", i, "/Properties/Last-Modified");
            item.setLastModified(this.getText());

            this.selectIndexed("/EnumerationResults/Shares", i, "/Name");
            item.setShareName(this.getText());

            this.selectIndexed("/EnumerationResults/Shares", i, "/Properties/Quota");
            item.setQuota(this.getTextInt());

            this.shares.add(item);

            this.onField(
                item.getShareName(),
                item.getLastModified(),
                item.getETag(),
                item.getQuota()
            );
        }
    }

    private void uploadRange(final String uri, final long offset, final ByteBuffer2 content) {
        final TextBuffer ranges = new TextBuffer();
        // The range end is inclusive: 100 bytes at offset 50 give "bytes=50-149"; with length 0
        // the range becomes "bytes=50-50".
        final long length = (content != null) ? content.length() : this.getRemainingSize(this.content);
        long last = length;

        if (last > 0)
            last--;

        last += offset;

        this.setQueryValue("comp", "range");
        this.addRequestHeader("x-ms-write", "update");
        ranges.set("bytes=");
        ranges.append(offset);
        ranges.append('-');
        ranges.append(last);
        this.addRequestHeader("x-ms-range", ranges.toString());

        try {
            this.beginNestedProgress(length);

            // A chunk passed by the caller wins; otherwise content is sent from memory when F("")
            // holds, and in any other case only the length is given to the signer and the base
            // send supplies the body.
            if (content != null)
                this.sendRequest(uri, 5, content.toBytes(), content.length(), false);

            else if (this.isSupportedType(""))
                this.sendRequest(uri, 5, this.content.toBytes(), this.content.length(), false);

            else {
                this.signer.setContentLength(length);
                this.sendStringData(uri, 5, "");
            }

        } finally {
            // av() runs even when the send throws, undoing the setup done by e(length).
            this.flushProgress();
        }
    }

    private void uploadFile(final String newFilePath) {
        this.checkLocalFileExists();

        final TextBuffer compressedPath = new TextBuffer();
        boolean compressed = false;

        long maxContentLength = this.getRemainingSize(this.content);

        // Content may be compressed into a temporary file first; the file is then created with the
        // compressed length.
        if (((maxContentLength > 0) || (this.inputStream != null)) && this.hasEncryption()) {
            this.makeTempFilePath(compressedPath);
            this.processCrypto(compressedPath.toString(), true, this.content, this.inputStream);
            compressed = true;
            maxContentLength = this.getFileLength(compressedPath.toString());
        }

        try {
            this.multiRequestActive = true;
            this.resetQueryParams();

            // A file is created only when uploading from offset 0; a resumed upload (startByte > 0) writes
            // into the existing file.
            if (this.startByte == 0)
                this.createFile(newFilePath, maxContentLength);

            // contentPath holds the target URL so onUploadChunk can write each chunk to it.
            this.buildUri(this.shareName.toString(), newFilePath, this.contentPath);
            this.uploadBody(maxContentLength, this.content, compressedPath.toString());

        } finally {
            this.multiRequestActive = false;

            // The temporary compressed file is removed even when the upload fails.
            if (compressed)
                this.removeTempFile(compressedPath.toString());

            this.clearRequestState();
        }
    }

    private void checkShareSet() {
        if (this.shareName.length() == 0)
            throw new SqlException(604, "Share must be set before calling this method.");
    }

    /**
     * Invoked when there is more data to send to the server for an upload stream.
     *
     * @param payload The next block of data to send.
     * @param startingOffset The starting offset of the data block in relation to the total content being sent.
     */
    @Override
    protected void onUploadChunk(final ByteBuffer2 payload, final long startingOffset) {
        this.uploadRange(this.contentPath.toString(), this.startByte, payload);
        // startByte advances by the size of each chunk, so the next chunk starts where this one ended.
        this.startByte += payload.length();
    }

    private void appendSasQuery(final TextBuffer uri) {
        if (this.lengthOf(this.getSharedAccessSignature()) > 0) {
            final TextBuffer sas = new TextBuffer();
            sas.set(this.getSharedAccessSignature());
            // Anything up to and including '?' is dropped, so a SAS given either as a full URL or
            // as a bare query is appended the same way.
            int pos = sas.indexOf('?');

            if (pos > -1)
                sas.deleteLeading(pos + 1);

            // The SAS is joined with '?' or '&' depending on whether the URL already has a query.
            if (uri.indexOf('?') == -1)
                uri.append("?");
            else
                uri.append("&");

            uri.append(sas.toString());
        }
    }

    private void applyQueryParams(final boolean excludeSasFields) {
        for (int i = 0; i < this.queryParams.size(); i++) {
            final NameValuePair param = (NameValuePair) this.queryParams.get(i);

            if (!excludeSasFields || !this.containsPair(this.queryValues, param.getLeft()))
                this.setQueryValue(param.getLeft(), param.getRight());
        }
    }

    private void buildQuery(final String uri, final TextBuffer result) {
        final int pos;
        result.set(uri);
        result.normalize();

        for (int i = 0; i < this.queryParams.size(); i++) {
            final NameValuePair param = (NameValuePair) this.queryParams.get(i);
            this.setQueryValue(param.getLeft(), param.getRight());
        }

        // A query already in the URL is split apart and queued again, so buildQuery can write
        // every parameter once, in order.
        pos = result.indexOf('?');

        if (pos > -1) {
            final StringList params = new StringList();
            this.parseList(result.substring(pos + 1), "&", params);
            result.retain(0, pos);
            int idx;

            final TextBuffer param = new TextBuffer();
            final TextBuffer value = new TextBuffer();

            for (int i = 0; i < params.size(); i++) {
                param.set(params.get(i));
                idx = param.indexOf('=');

                // A parameter with no '=' or with a trailing '=' gets an empty value; one starting
                // with '=' (no name) is skipped.
                if ((idx < 0) || (idx >= param.length() - 1))
                    value.clear();

                else if (idx > 0) {
                    value.set(param.substring(idx + 1));
                    // The value is decoded here, because appendEncoded below encodes it again when the
                    // URL is rebuilt.
                    value.set(StringUtils2.urlDecode(value.toString()));
                    param.retain(0, idx);

                } else
                    continue;

                this.setQueryValue(param.toString(), value.toString());
            }
        }

        for (int i = 0; i < this.queryValues.size(); i++) {
            final NameValuePair param = (NameValuePair) this.queryValues.get(i);
            result.append((i > 0) ? '&' : '?');
            result.appendEncoded(param.getLeft());
            result.append('=');
            result.appendEncoded(param.getRight());
        }
    }

    private void parseRequestHeaders() {
        final TextBuffer line = new TextBuffer();
        // Every signed request carries this x-ms-version header, matching the APIVersion option.
        this.addRequestHeader("x-ms-version", "2018-03-28");
        final LineReader reader = new LineReader();
        NameValuePair entry = null;
        int idx;

        reader.setInput(this.headers.toString(), "\r\n");
        reader.setSkipEmpty(true);

        while (reader.hasMoreTokens()) {
            line.set(reader.nextToken());
            // Header lines without a colon are folded into the previous header, joined by one
            // space; lines like that before any header are dropped.
            idx = line.indexOf(':');

            if (idx >= 0) {
                entry = new NameValuePair();
                entry.setName(line.toString(), idx);
                line.deleteLeading(idx + 1);
                line.trim();
                entry.setValue(line.toString());
                this.shareHeaders.add(entry);

            } else if (entry != null) {
                // Continuation line of the previous header.
                line.trim();
                entry.appendValue(" ");
                entry.appendValue(line.toString());
            }
        }
    }

    private void buildRequest(final int requestType, final String uri) {
        final TextBuffer result = new TextBuffer();
        final TextBuffer encodedUri = new TextBuffer();

        this.writeHttpAction(requestType, result);
        this.signer.setCredentials(this.account.toString(), this.accessKey.toString());
        // The signer receives the queued query values and headers, so the headers must be fully
        // parsed before this call.
        this.signer.signRequest(result.toString(), uri, this.queryValues, this.shareHeaders, encodedUri);
        this.setSavedDataHeader(encodedUri.toString());
    }

    private void writeHeaders() {
        final TextBuffer writer = new TextBuffer();
        NameValuePair entry = null;

        for (int i = 0; i < this.shareHeaders.size(); i++) {
            entry = (NameValuePair) this.shareHeaders.get(i);

            writer.append(entry.getLeft());
            writer.append(": ");
            writer.append(entry.getRight());
            writer.append("\r\n");
        }

        super.setOtherHeaders(writer.toString());
    }

    /**
     * Performs a signed HTTP request.
     *
     * @param uri The URL to request.
     * @param type The type of HTTP request to make.
     * @param content The content to submit in the request.
     * @param contentLength The length of content to upload.  Use -1 for the entire array.
     * @param reusingConnection Passed on to the request completion.
     */
    @Override
    protected void sendRequest(
        final String uri,
        final int type,
        final byte[] content,
        int contentLength,
        final boolean reusingConnection
    )
    {
        // A negative length means the whole array, so content must not be null in that case.
        if (contentLength < 0)
            contentLength = content.length;

        try {
            final TextBuffer encodedUri = new TextBuffer();
            this.applyQueryParams(false);
            this.buildQuery(uri, encodedUri);
            this.parseRequestHeaders();

            // The content length is passed to the signer only when positive.
            if (contentLength > 0)
                this.signer.setContentLength(contentLength);

            this.buildRequest(type, encodedUri.toString());

            this.writeHeaders();
            super.setRequestUrl(encodedUri.toString());
            this.setBody(content, 0, contentLength);
            this.performRequest(type, reusingConnection);
        } finally {
            // When multiRequestActive is set, several requests share one state, and the caller resets it.
            if (!this.multiRequestActive)
                this.resetQueryParams();

            this.captureTransferDump();
            this.clearRequestState();
        }
    }

    @Override
    protected void clearRequestState() {
        super.clearRequestState();
        super.setSavedDataHeader("");
        super.setHeaderKind("");
        super.setOtherHeaders("");
        super.setFilePath("");
    }

    @Override
    protected void onPostRequest() {
        final String errorCode = this.getHeaderValue("x-ms-error-code");

        // A response without x-ms-error-code is treated as success.
        if (this.lengthOf(errorCode) <= 0)
            return;

        final TextBuffer msg = new TextBuffer();

        try {
            msg.setFormat("Server Error [%s]: ", new Object[]{errorCode});
            msg.append(this.decodeText(this.getResponseBytes()));

        } catch (Exception e) { }

        if (msg.length() == 0)
            return;

        // Authentication failures map to error 603 and all other server errors to 600.
        if (msg.contains("AuthenticationFailed"))
            throw new SqlException(603, msg.toString());

        throw new SqlException(600, msg.toString());
    }

    @Override
    protected void onErrorBody(final TextBuffer body) {
        final TextBuffer msg = new TextBuffer();
        this.resetNavigator();

        try {
            this.navigator.setContent(body.toString());
            this.navigator.readInputFile();
            this.setPath("/Error/Code");
            msg.setFormat("Server Error [%s]", new Object[]{this.getText()});

            if (this.trySetPath("/Error/Message")) {
                msg.append(": ");
                msg.append(this.getText());
            }

            if (this.trySetPath("/Error/Reason")) {
                msg.append(" (Reason: ");
                msg.append(this.getText());
                msg.append(')');
            }

            if (this.trySetPath("/Error/HeaderName")) {
                msg.append(" (HeaderName: ");
                msg.append(this.getText());
                msg.append(')');
            }

        } catch(Exception e) {
            // A body that cannot be parsed still raises a server error, with a generic message.
            msg.set("Unable to parse the response error from the received data.");
        }

        if (msg.contains("AuthenticationFailed"))
            throw new SqlException(603, msg.toString());

        throw new SqlException(600, msg.toString());
    }

    /**
     * Forwards the event to the listener, if one is set.
     */
    @Override
    public void handleFlags(int flags, int onFlags, boolean[] offFlags) {
        if (this.listener != null)
            this.listener.handleFlags(flags, onFlags, offFlags);
    }

    /**
     * Forwards the file or directory event to the listener, if one is set.
     */
    @Override
    public void onMetadata(
        final String fileName,
        final String filePath,
        final String shareName,
        final int resourceType,
        final String filePath2,
        final long contentLength,
        final String eTag
    )
    {
        if (this.listener != null)
            this.listener.onMetadata(
                fileName,
                filePath,
                shareName,
                resourceType,
                filePath2,
                contentLength,
                eTag
            );
    }

    /**
     * Forwards the share event to the listener, if one is set.
     */
    @Override
    public void onField(
        final String eTag,
        final String lastModified,
        final String shareName,
        final int shareQuota
    )
    {
        if (this.listener != null)
            this.listener.onField(eTag, lastModified, shareName, shareQuota);
    }
}
