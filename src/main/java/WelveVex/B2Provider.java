package WelveVex;

import java.io.ByteArrayInputStream;

/**
 * The Backblaze B2 provider of the cloud storage client (CloudProviderClient): paths "/bucket/dir/name"
 * on the bucket and file requests of B2ApiClient, buckets being found by name. The client hands
 * the application key id as its verifier and the application key as its callback URL. B2 has no
 * folders: a folder is the names that begin with it, and creating one uploads the empty file
 * "dir/.bzEmpty", as B2's own web console does.
 */
class B2Provider extends B2ApiClient
{
    private boolean listing = false;

    public B2Provider(Object owner, Object context)
    {
        super(owner, context);
    }

    /** Transfer events pass to the owner only while this is true; false while names are listed. */
    public boolean isActive()
    {
        return !listing;
    }

    public void setVerifier(String applicationKeyId)
    {
        setApplicationKeyId(applicationKeyId);
    }

    public void setCallbackUrl(String applicationKey)
    {
        setApplicationKey(applicationKey);
    }

    /** "/bucket/dir/name" as { "bucket", "dir/name" }. */
    private static String[] split(String path)
    {
        String p = path.replace('\\', '/');
        while (p.startsWith("/"))
            p = p.substring(1);
        int slash = p.indexOf('/');
        return slash < 0 ? new String[] { p, "" } : new String[] { p.substring(0, slash), p.substring(slash + 1) };
    }

    /** The id of the bucket of that name; 604 when the account has none. */
    private String bucketId(String name)
    {
        listing = true;
        try
        {
            listBuckets();
        }
        finally
        {
            listing = false;
        }
        for (int i = 0; i < getBuckets().size(); i++)
        {
            BucketInfo bucket = (BucketInfo) getBuckets().get(i);
            if (name.equals(bucket.getBucketName()))
                return bucket.getBucketId();
        }
        throw new ApiException(604, "Bucket not found: " + name);
    }

    /**
     * Lists the names of the bucket that begin with the prefix, all pages; one level below it
     * unless recursive.
     */
    private void listNames(String bucketId, String prefix, boolean recursive)
    {
        setPrefix(prefix);
        setDelimiter(recursive ? "" : "/");
        setStartToken("");
        try
        {
            do
            {
                listFileNames(bucketId);
            }
            while (getStartToken().length() > 0);
        }
        finally
        {
            setPrefix("");
            setDelimiter("");
        }
    }

    /** Deletes the remote file (deleteFile would hide RestTransferBase's delete of a local temporary file). */
    public void deleteRemoteFile(String path)
    {
        String[] parts = split(path);
        deleteFileByName(bucketId(parts[0]), parts[1]);
    }

    public void downloadFile(String path)
    {
        String[] parts = split(path);
        downloadFileByName(parts[0], parts[1]);
    }

    /** The buckets for the root path, else the files and folders of a folder. */
    public void listDirectory(String path, boolean recursive)
    {
        String[] parts = split(path);
        if (parts[0].length() == 0)
        {
            listBuckets();
            return;
        }
        String folder = parts[1].length() == 0 || parts[1].endsWith("/") ? parts[1] : parts[1] + "/";
        listNames(bucketId(parts[0]), folder, recursive);
    }

    /** A bucket (private) when the path names only one, else the folder's empty .bzEmpty file. */
    public void createFolder(String path)
    {
        String[] parts = split(path);
        if (parts[1].length() == 0)
        {
            createBucket(parts[0], "");
            return;
        }
        setInputStream(new ByteArrayInputStream(new byte[0]));
        uploadFile(bucketId(parts[0]), (parts[1].endsWith("/") ? parts[1] : parts[1] + "/") + ".bzEmpty");
    }

    /** An empty bucket when the path names only one, else every file whose name begins with the folder. */
    public void deleteFolder(String path)
    {
        String[] parts = split(path);
        String id = bucketId(parts[0]);
        if (parts[1].length() == 0)
        {
            deleteBucket(id);
            return;
        }
        listing = true;
        try
        {
            listNames(id, parts[1].endsWith("/") ? parts[1] : parts[1] + "/", true);
        }
        finally
        {
            listing = false;
        }
        java.util.Vector files = new java.util.Vector(getFiles());
        for (int i = 0; i < files.size(); i++)
            deleteFileByName(id, ((B2FileInfo) files.get(i)).getFileName());
    }

    /** Uploads the file; without overwrite a file of that name already there is an error (608). */
    public void uploadFile(String path, boolean overwrite)
    {
        String[] parts = split(path);
        String id = bucketId(parts[0]);
        if (!overwrite)
        {
            listing = true;
            try
            {
                listNames(id, parts[1], true);
            }
            finally
            {
                listing = false;
            }
            for (int i = 0; i < getFiles().size(); i++)
            {
                if (parts[1].equals(((B2FileInfo) getFiles().get(i)).getFileName()))
                    throw new ApiException(608, "Item with the same name already exists.");
            }
        }
        uploadFile(id, parts[1]);
    }
}
