/*
 * Lists the objects of an S3 bucket and records matching ones into the record store. accept reads
 * the bucket, folder, prefix, maximum and file mask settings, configures the transport with this
 * object as its listener, and fetches pages; the transport reports each object back through
 * onFileInfo, which writes its details and stores it when it passes the folder and mask filters.
 * Message and data callbacks are logged to the same store, and accept must run first because it
 * sets the store the callbacks use.
 */
package WelveVex;

/**
 * The callback that receives S3 object data.
 * 
 */
public class S3ObjectLister implements HttpTransportListener, Visitable2 {

    private String bucket;

    /**
     * Normalized in accept to have no leading slash and one trailing slash, e.g. /logs becomes
     * logs/; empty means no folder filter.
     */
    private String folder;

    /**
     * Wildcard pattern matched against full object names; empty means every object.
     */
    private String fileMask;

    /**
     * Set by accept and used by every callback that writes or logs.
     */
    private RecordStore context;

    @Override
    public String describe() {
        return "";
    }

    /**
     * Reads the connection properties and lists the objects of the bucket, page by
     * page while no maximum is set and a continuation token is returned.
     */
    @Override
    public void accept(RecordStore context) throws DatabaseException {
        this.context = context;

        Column3 schema = context.getSnapshot();

        boolean haveSchema = false;

        // The transport gets this object so its callbacks arrive here.
        S3Transport helper = new S3Transport(this);

        // Use the platform HTTP client when configured.
        if (StringUtils2.usePlatformHttpClient()) {
            StringUtils2.applyPlatformSettings(context, (String[]) null);

            helper.config("UsePlatformHTTPClient=true");
        }

        bucket = context.readString("Bucket");

        folder = context.readString("Folder");

        // Make sure the folder ends with a slash, but not start.
        if (!StringUtils2.isNullOrEmpty(folder)) {
            if (folder.startsWith("/")) {
                folder = folder.substring(1);
            }

            if (!folder.endsWith("/")) {
                folder = folder + "/";
            }
        }

        // Use the prefix if set. Otherwise use an empty prefix, unless PushPrefix is
        // true.
        String prefix = context.readString("ObjectPrefix");

        // With PushPrefix true and no ObjectPrefix, setPrefix is not called at all.
        if (!StringUtils2.isNullOrEmpty(prefix)) {
            helper.setPrefix(prefix);
        } else {
            boolean isPush = StringUtils2.parseBooleanOr(context.readString("PushPrefix"), false);

            if (!isPush) {
                helper.setPrefix("");
            }
        }

        int maxObjects;

        boolean ignoreMax = false;

        // An unset MaxObject becomes -1, which turns on page-by-page fetching below; a set value,
        // e.g. 100, is passed on and only one page is requested.
        if (StringUtils2.isNullOrEmpty(context.readString("MaxObject"))) {
            maxObjects = -1;
        } else {
            maxObjects = ValueParser.parseInt(context.readString("MaxObject"));
        }

        // Without a maximum, keep fetching pages while a continuation token is
        // returned.
        if (maxObjects < 0) {
            ignoreMax = true;
        }

        // Pass the maximum on to the transport.
        helper.config("MaxObjects=" + maxObjects);

        fileMask = context.readString("FileMask");

        helper.setBucket(bucket);

        // Remaining request settings are applied after bucket and prefix are set and before the
        // first fetch.
        SettingsMapper.applyRequestSettings(context, helper);

        do {
            helper.fetchPage();

            // A continuation token indicates that there are more objects to be
            // retrieved.

            if (ignoreMax && !StringUtils2.isNullOrEmpty(helper.getContinuationToken())) {
                // Copy the root into the schema once.
                if (!haveSchema) {
                    schema.copyFrom(context.getRoot());

                    haveSchema = true;
                }

                // Credentials are resolved again before each further page, from the schema copy of
                // the root settings.
                AwsCredentialHelper.resolveCredentials(schema, (CDataConnection) context.getObjectValue("connection"));
            }

        } while (ignoreMax && !StringUtils2.isNullOrEmpty(helper.getContinuationToken()));
    }

    @Override
    public void onUserAdded(String awsId, String awsSecret, String awsToken, String awsRegion) {

    }

    @Override
    public void onSessionStarted(int type) {

    }

    @Override
    public void onSessionMessage(int code, String message) {
        // Session messages are logged as errors with the code in the title.
        SettingsMapper.logMessage(context, -1, 1, "Error: " + code, message);
    }

    @Override
    public void onSessionFlags(int type, int flags, boolean[] options) {

    }

    @Override
    public void onDirectoryChanged(String oldPath, String newPath) {

    }

    @Override
    public void onCommand(int status, String verb, String args) {
        // Commands are logged at level 2 with the arguments as title and the verb as text.
        SettingsMapper.logMessage(context, -1, 2, args, verb);
    }

    @Override
    public void onFileDeleted(String path, String name) {

    }

    @Override
    public void onFileInfo(String bucket, String object, String lastMod, long size, String etag, String ownerId,
            String ownerName, String uploadId, String versionId, boolean isLatest, boolean isDeleted) {
        // Only care about files.
        if (size > 0) {
            try {
                // Every object with a positive size has its details written, even one later
                // rejected by the folder or mask filter; only putString below records it.
                context.writeString("ownerid", ownerId);
                context.writeString("ownername", ownerName);
                context.writeString("object", object);
                context.writeString("bucket", bucket);
                context.writeString("lastmod", lastMod);
                context.writeString("isDeleted", StringUtils2.booleanToString(isDeleted));
                context.writeString("isLatest", StringUtils2.booleanToString(isLatest));
                context.writeString("etag", etag);
                context.writeString("size", StringUtils2.longToString(size));
                context.writeString("uploadId", uploadId);
                context.writeString("versionId", versionId);

                // Without a folder all objects are candidates; with one, only names starting with
                // the folder, e.g. logs/a.csv for logs/.
                if (StringUtils2.isNullOrEmpty(folder)) {
                    if (StringUtils2.isNullOrEmpty(fileMask)) {
                        context.putString(object, "Object " + object + " in bucket " + this.bucket);
                    } else {
                        // Names ending in a slash are skipped only when a mask is set.
                        if (WildcardMatcher3.matchPattern(object, fileMask) && !object.endsWith("/")) {
                            context.putString(object, "Object " + object + " in bucket " + this.bucket);
                        }
                    }
                } else {
                    if (object.startsWith(folder)) {
                        if (StringUtils2.isNullOrEmpty(fileMask)) {
                            context.putString(object, "Object " + object + " in bucket " + this.bucket);
                        } else {
                            if (WildcardMatcher3.matchPattern(object, fileMask) && !object.endsWith("/")) {
                                context.putString(object, "Object " + object + " in bucket " + this.bucket);
                            }
                        }
                    }
                }
            } catch (DatabaseException e) {
            }
        }
    }

    @Override
    public void onFileTransfer(int mode, String name, String path, long length, String owner, String permissions,
            String guid) {

    }

    @Override
    public void onDirectoryRemoved(String path) {

    }

    @Override
    public void onSessionTimeout(int type) {
        // Type 0 is logged as the request side, any other as the response.
        SettingsMapper.logMessage(context, type, 1,
                type == 0 ? "S3 Request" : "S3 Response", "Listing objects.");
    }

    @Override
    public void onDataReceived(int mode, long start, int size, byte[] data) {
        // Raw data is logged at level 3, labeled request for mode 0 and response otherwise.
        SettingsMapper.logBytes(context, mode, 3,
                mode == 0 ? "S3 Request" : "S3 Response", data);
    }

    @Override
    public void onFileRenamed(String name, String path) {

    }

    @Override
    public void onTransferProgress(int mode, long size, long total, int progress) {

    }

    @Override
    public void onCertificateCheck(byte[] data, String signer, String cause, String status, boolean[] options) {

    }

}
