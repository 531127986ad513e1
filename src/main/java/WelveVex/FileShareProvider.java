package WelveVex;

/**
 * The Azure File provider of the cloud storage client (CloudProviderClient): paths "/share/dir/name" on
 * the share and directory requests of FileShareRequest. The client hands the storage account as
 * its OAuth access token and the account's access key as its token secret.
 */
class FileShareProvider extends FileShareRequest
{
    private boolean listing = false;

    public FileShareProvider(Object owner, Object context)
    {
        super(owner, context);
    }

    /** Transfer events pass to the owner only while this is true; false while a folder is listed. */
    public boolean isActive()
    {
        return !listing;
    }

    public void setOauthAccessToken(String account)
    {
        setAccount(account);
    }

    public void setOauthTokenSecret(String accessKey)
    {
        setAccessKey(accessKey);
    }

    /** Sets the share, the first part of the path, and gives the rest ("" for the share itself). */
    private String onShare(String path)
    {
        String p = path.replace('\\', '/');
        while (p.startsWith("/"))
            p = p.substring(1);
        int slash = p.indexOf('/');
        setShareName(slash < 0 ? p : p.substring(0, slash));
        return slash < 0 ? "" : p.substring(slash + 1);
    }

    /** Deletes the remote file (deleteFile would hide RestTransferBase's delete of a local temporary file). */
    public void deleteRemoteFile(String path)
    {
        deleteFile2(onShare(path));
    }

    @Override
    public void downloadFile(String path)
    {
        super.downloadFile(onShare(path));
    }

    public void uploadFile(String path)
    {
        getFileUrl(onShare(path));
    }

    /** The shares for the root path, else the files and directories of the directory, all pages. */
    public void listDirectory(String path)
    {
        listing = true;
        try
        {
            if (path.replace("/", "").length() == 0)
            {
                setShareMarker("");
                do
                {
                    listShares();
                }
                while (getShareMarker().length() > 0);
                return;
            }
            String folder = onShare(path);
            setMarker("");
            do
            {
                listDirectories(folder);
            }
            while (getMarker().length() > 0);
        }
        finally
        {
            listing = false;
        }
    }

    /** A share when the path names only one, else a directory. */
    public void createFolder(String path)
    {
        String folder = onShare(path);
        if (folder.length() == 0)
            createShare();
        else
            createDirectory(folder);
    }

    /** A share when the path names only one, else an empty directory. */
    public void deleteFolder(String path)
    {
        String folder = onShare(path);
        if (folder.length() == 0)
            deleteShare();
        else
            deleteDirectory(folder);
    }
}
