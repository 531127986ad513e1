/*
 * Maps slash-separated paths to remote resource ids and runs file and folder operations on those
 * ids through the inherited request methods. Two parallel lists cache each path and its id at the
 * same index, seeded with the root. readInto fills the cache lazily: it resolves a path's parent
 * first, then lists the parent's children page by page. Each public operation resolves its path
 * with readInto, calls the remote operation, then adjusts the cache. The trailing methods forward
 * to these operations under other names.
 */
package WelveVex;

class VirtualDirectory extends BoxRequestBuilder
{

    /**
     * contents holds the id for the path at the same index in paths; every add and remove below
     * touches both lists so the indexes stay aligned.
     */
    private StringList contents = new StringList();
    private StringList paths = new StringList();
    /**
     * True only while load resolves its path; the finally block in load clears it even when
     * resolution throws.
     */
    public boolean loading = false;

    public VirtualDirectory(Object a, Object b)
    {
        super(a,b);
    }

    private void resetState()
    {
        paths.clear();
        contents.clear();
        paths.add("/");
        contents.add("d:0");
    }

    private void addEntry(String path, String id)
    {
        // A path already cached keeps its first id, and later adds for it are ignored.
        if (paths.indexOf(path) < 0)
        {
            paths.add(path);
            contents.add(id);
        }
    }

    /**
     * Despite its name, this only evicts cache entries. Recursive mode drops each path for which
     * startsWith(path) holds; with /, /a, /a/b and /c cached and path /a, only / and /c remain.
     */
    private void buildResourceId(String path, boolean recursive)
    {
        int x;
        if (recursive)
        {
            // drop every cached entry that lies below the given path
            TextBuffer buffer = new TextBuffer();
            int i = 0;
            while (i < paths.size())
            {
                buffer.setValue(paths.get(i));
                if (buffer.startsWith(path))
                {
                    paths.remove(i);
                    contents.remove(i);
                    // Step back so the i++ below revisits the index the next entry has shifted
                    // into.
                    i--;
                }
                i++;
            }
        }
        else
        {
            x = paths.indexOf(path);
            if (x > -1)
            {
                paths.remove(x);
                contents.remove(x);
            }
        }
    }

    private void buildUrl(String path, TextBuffer result)
    {
        // An empty path is looked up as the root. On a cache miss, result is left untouched, which
        // is why callers pass an empty buffer.
        if (idLength(path) == 0)
        {
            path = "/";
        }
        int x = paths.indexOf(path);
        if (x > -1)
        {
            result.setValue(contents.get(x));
        }
    }

    /**
     * Leaves result empty when the parent cannot be resolved, and throws SqlException 604 when the
     * parent resolves but lists no child with that name.
     */
    private void readInto(String path, TextBuffer result, boolean reset)
    {
        if (reset || paths.size() == 0)
        {
            resetState();
        }
        buildUrl(path, result);
        if (result.length() == 0)
        {
            TextBuffer parent = new TextBuffer();
            TextBuffer leaf = new TextBuffer();
            TextBuffer child = new TextBuffer();
            RestTransferBase.splitPath(path, parent, leaf, false);
            // Resolving the parent recursively caches each ancestor on the way down.
            readInto(parent.getValue(), result, false);
            if (result.length() > 0)
            {
                int found = 0;
                String parentId = result.getValue();
                // list the parent page by page, caching every child path on the way
                do
                {
                    // Each call fetches one page into getResourceList(); the loop repeats while
                    // getResourceName() is non-empty.
                    listResources(parentId);
                    for (int x = 0; x < getResourceList().size(); x++)
                    {
                        StatementSettings settings = (StatementSettings) getResourceList().get(x);
                        child.setValue(parent.getValue());
                        child.append('/');
                        child.append(settings.getTimezone());
                        addEntry(child.getValue(), settings.getUrl());
                        // A match stops scanning this page, but any further pages are still listed
                        // and cached.
                        if (child.isEqualTo(path))
                        {
                            result.setValue(settings.getUrl());
                            found = 1;
                            break;
                        }
                    }
                }
                while (idLength(getResourceName()) > 0);
                if (found == 0)
                {
                    result.clear();
                    TextBuffer message = new TextBuffer();
                    message.setValue("File not found: ");
                    message.append(path);
                    throw new SqlException(604, message.getValue());
                }
                return;
            }
        }
    }

    public void delete3(String path)
    {
        TextBuffer buffer = new TextBuffer();
        readInto(path, buffer, false);
        if (buffer.length() > 0)
        {
            // Only this path's own cache entry is evicted; deleteRecursive also drops the entries
            // beneath it.
            deleteResource(buffer.getValue());
            buildResourceId(path, false);
        }
    }

    public void  refresh (String path)
    {
        TextBuffer buffer = new TextBuffer();
        readInto(path, buffer, false);
        if (buffer.length() > 0)
        {
            downloadFile(buffer.getValue());
        }
    }

    public boolean  exists4 (String path)
    {
        TextBuffer buffer = new TextBuffer();
        try
        {
            readInto(path, buffer, false);
        }
        catch (SqlException e)
        {
            // The exception is swallowed only when the last status line carries 404 or 200, e.g. a
            // 604 raised after a successful listing, in which case result was cleared and false is
            // returned. Anything else, including a missing status line, is rethrown.
            if (idLength(getStatusLine()) == 0 || compareText(parseStatusCode(getStatusLine()), "404") != 0 && compareText(parseStatusCode(getStatusLine()), "200") != 0)
            {
                throw e;
            }
        }
        return buffer.length() > 0;
    }

    public void load(String path)
    {
        TextBuffer buffer = new TextBuffer();
        try
        {
            loading = true;
            readInto(path, buffer, false);

        }
        finally
        {
            loading = false;
        }
        // An unresolved path lists nothing; otherwise the listing is paged until getResourceName()
        // is empty, and the results stay for getItems.
        if (buffer.length() <= 0)
            return;
        do
        {
            listResources(buffer.getValue());
        }
        while (idLength(getResourceName()) > 0);
    }

    public void duplicate(String path, String name)
    {
        TextBuffer folder = new TextBuffer();
        readInto(path, folder, false);
        if (folder.length() > 0)
        {
            StatementSettings settings = new StatementSettings();
            TextBuffer entry = new TextBuffer();
            // The new item's getTimezone() value becomes its name segment under path, so a later
            // lookup needs no listing.
            loadEntry(upload(name, folder.getValue()), settings);
            entry.setValue(path);
            entry.append('/');
            entry.append(settings.getTimezone());
            addEntry(entry.getValue(), settings.getUrl());
        }
    }

    public void deleteRecursive(String path)
    {
        TextBuffer buffer = new TextBuffer();
        readInto(path, buffer, false);
        if (buffer.length() > 0)
        {
            deleteResource(buffer.getValue());
            buildResourceId(path, true);
        }
    }

    public void fetchFileSize (String path, String name)
    {
        TextBuffer found = new TextBuffer();
        readInto(path, found, false);
        if (found.length() > 0)
        {
            StatementSettings settings = new StatementSettings();
            TextBuffer parent = new TextBuffer();
            TextBuffer leaf = new TextBuffer();
            // Gives the resolved entry the new name, sends it with updateResourceById, then moves
            // the cache entry from path to the same parent plus the new name, keeping the id.
            loadEntry(found.getValue(), settings);
            settings.setTimezone(name);
            getResourceList().clear();
            getResourceList().add(settings);
            updateResourceById(settings.getUrl());
            buildResourceId(path, false);
            RestTransferBase.splitPath(path, parent, leaf, false);
            parent.append('/');
            parent.append(settings.getTimezone());
            addEntry(parent.getValue(), settings.getUrl());
        }
    }

    public void rename(String path, String name)
    {
        TextBuffer folder = new TextBuffer();
        readInto(path, folder, false);
        if (folder.length() > 0)
        {
            TextBuffer entry = new TextBuffer();
            // Creates a child folder called name under the resolved id and caches path/name with
            // the id that createFolder returns.
            String s = createFolder(name, folder.getValue());
            entry.setValue(path);
            entry.append("/");
            entry.append(name);
            addEntry(entry.getValue(), s);
        }
    }

    public void isFolderId(String path)
    {
        TextBuffer buffer = new TextBuffer();
        readInto(path, buffer, false);
        if (buffer.length() > 0)
        {
            StatementSettings settings = new StatementSettings();
            // Reloads the entry for the resolved id and sends it back unchanged through
            // updateResourceById; the cache is not touched.
            loadEntry(buffer.getValue(), settings);
            getResourceList().clear();
            getResourceList().add(settings);
            updateResourceById(buffer.getValue());
        }
    }

    // The operations under the names the cloud storage client (CloudProviderClient) calls them by.

    public boolean fileExists(String path)
    {
        return exists4(path);
    }

    public void listDirectory(String path)
    {
        load(path);
    }

    public void deleteFolder(String path)
    {
        deleteRecursive(path);
    }

    public void renameFile(String path, String name)
    {
        fetchFileSize(path, name);
    }

    public void uploadFile(String path, String name)
    {
        duplicate(path, name);
    }

    public void uploadNewVersion(String path)
    {
        isFolderId(path);
    }

    /** The resources the last listing or lookup gave. */
    public java.util.Vector getItems()
    {
        return getResourceList();
    }
}
