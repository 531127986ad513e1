package WelveVex;

/**
 * The Google Drive provider of the cloud storage client (CloudProviderClient): paths "/folder/name" on
 * the id-based requests of GoogleDriveClient. A path is resolved from "root" one name at a time by
 * listing the children of each folder (quietly: those entries are not reported).
 *
 * The resources of the last listing are its items; a listed entry is reported with its
 * NormalizedFileName. When a download changes the local file (an export adds the extension of its
 * format), the client is told the new name.
 */
class GoogleDriveProvider extends GoogleDriveClient
{
    /** Set while the children of a folder are listed to resolve a path; they are not reported. */
    public boolean quiet = false;

    private final CloudProviderClient client;
    private boolean cancelled = false;

    public GoogleDriveProvider(Object owner, Object context, CloudProviderClient client)
    {
        super(owner, context);
        this.client = client;
    }

    /** Whether the action under way was aborted; its transfer events are then withheld. */
    public boolean isCancelled()
    {
        return cancelled;
    }

    @Override
    public void abort()
    {
        cancelled = true;
        super.abort();
    }

    /** The resources of the last listing. */
    public java.util.Vector getItems()
    {
        return getResources();
    }

    /** The value of a read-only option, such as NormalizedFileName[i]. */
    public String getAttribute(String name)
    {
        return handleOption(new AttributeParser(name));
    }

    @Override
    protected void handleChange(TextBuffer localFile)
    {
        if (client != null)
        {
            client.setLocalFile(localFile);
        }
    }

    /**
     * The id of the file or folder at the path ("root" for the root); 604 when a name on the way
     * is not found.
     */
    private String resolve(String path)
    {
        cancelled = false;
        String id = "root";
        String[] names = path.replace('\\', '/').split("/");
        boolean was = quiet;
        quiet = true;
        try
        {
            for (int n = 0; n < names.length; n++)
            {
                if (names[n].length() == 0)
                {
                    continue;
                }
                String found = "";
                setSearchPageToken("");
                do
                {
                    filterByParents(id);
                    for (int i = 0; i < getFiles().size() && found.length() == 0; i++)
                    {
                        DriveFile file = (DriveFile) getFiles().get(i);
                        if (names[n].equals(file.getName()) && !file.isTrashed())
                        {
                            found = file.getId();
                        }
                    }
                }
                while (found.length() == 0 && getSearchPageToken().length() > 0);
                if (found.length() == 0)
                {
                    throw new SqlException(604, "File not found: " + path);
                }
                id = found;
            }
        }
        finally
        {
            quiet = was;
        }
        return id;
    }

    public boolean fileExists(String path)
    {
        try
        {
            resolve(path);
            return true;
        }
        catch (SqlException ex)
        {
            if (ex.getErrorCode() == 604)
            {
                return false;
            }
            throw ex;
        }
    }

    /** Deletes the remote file (deleteFile would hide RestTransferBase's delete of a local temporary file). */
    public void deleteRemoteFile(String path)
    {
        deleteResource(resolve(path));
    }

    /** Deletes the folder; Drive deletes what it holds with it. */
    public void deleteFolder(String path)
    {
        deleteResource(resolve(path));
    }

    /** Downloads the file; a Google Workspace file is exported in its default format. */
    public void downloadFile(String path)
    {
        downloadFile(resolve(path), "");
    }

    /** Lists the files and folders in the folder, page after page. */
    public void listDirectory(String path)
    {
        String id = resolve(path);
        setFilesPageToken("");
        do
        {
            addQueryParam("q", "'" + id + "' in parents and trashed = false");
            listFiles();
        }
        while (getFilesPageToken().length() > 0);
    }

    /** Creates the folder name in the folder at the path; returns its id. */
    @Override
    public String createFolder(String path, String name)
    {
        return super.createFolder(name, resolve(path));
    }

    /** Uploads the local file or input stream as name into the folder at the path. */
    public void uploadFile(String path, String name)
    {
        DriveFile file = new DriveFile();
        file.setParents(resolve(path));
        getResources().clear();
        getResources().add(file);
        super.renameFile(name, "");
    }

    /** Renames the file or folder at the path to newName, in the same folder. */
    @Override
    public String renameFile(String path, String newName)
    {
        String id = resolve(path);
        loadFilesByIds(id);
        ((DriveFile) getResources().get(0)).setName(newName);
        refreshResource(id);
        return id;
    }
}
