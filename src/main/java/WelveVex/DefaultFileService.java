/*
 * Sends file operations to a file system chosen from the path's URI scheme. http and https paths
 * go to an HttpFileSystem and file paths to a LocalFileSystem; other schemes, paths with no scheme
 * and strings that URI.create rejects go to whatever FileSystemFactory builds from the execution
 * context. Each public method picks the file system from its first path argument and passes all of
 * its arguments on unchanged, so the service keeps no state besides that context. Two-path
 * operations such as copy, move and rename are therefore carried out by the source path's file
 * system.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/** *
 * Basic file input output service
 *
 */
public class DefaultFileService implements FileService {
    private final static String SERVICE_PREFIX = "SP";

    public final static char MODE_READ = 'r';

    public final static char MODE_WRITE = 'w';

    public final static char MODE_UPDATE = '+';

    public final static char MODE_FORCE = 'f';

    /**
     * Set once by the constructor and handed to LocalFileSystem and FileSystemFactory whenever a
     * file system is chosen.
     */
    private ExecutionContext context;

    public DefaultFileService(ExecutionContext cid) {
        context = cid;
    }

    @Override
    public InputStream openInputStream(String fpath, String opts, boolean createFile) throws IOException, ServiceException {
        return getFileSystem(fpath).openInputStream(fpath, opts, createFile);
    }

    @Override
    public OutputStream openOutputStream(String fpath, String opts, boolean createDir) throws IOException, ServiceException {
        return getFileSystem(fpath).openOutputStream(fpath, opts, createDir);
    }

    @Override
    public void rename(String orig, String dest) throws IOException, ServiceException {
        getFileSystem(orig).rename(orig, dest);
    }

    @Override
    public void copy(String fpath, String destFpath, String fcase) throws IOException, ServiceException {
        // The chosen FileSystem is cast to FileService, so it must also implement that interface
        // or the call fails with ClassCastException.
        FileService srcFs = (FileService) getFileSystem(fpath);
        srcFs.copy(fpath, destFpath, fcase);
    }

    @Override
    public void createDirectory(String dpath) throws IOException, ServiceException {
        getFileSystem(dpath).createDirectory(dpath);
    }

    @Override
    public void move(String opath, String dpath, String fcase) throws IOException, ServiceException {
        FileService srcFs = (FileService) getFileSystem(opath);
        FileService destFs = (FileService) getFileSystem(dpath);
        // The source path's file system performs the move and receives dpath exactly as the caller
        // gave it.
        srcFs.move(opath, dpath, fcase);
    }

    @Override
    public void copyDirectory(String opath, String dpath) throws IOException, ServiceException {
        FileService srcFs = (FileService) getFileSystem(opath);
        srcFs.copyDirectory(opath, dpath);
    }

    @Override
    public void delete(String fpath) throws IOException, ServiceException {
        getFileSystem(fpath).delete(fpath);
    }

    @Override
    public void writeText(String file, String data) throws IOException, ServiceException {
        FileService fs = (FileService) getFileSystem(file);
        fs.writeText(file, data);
    }

    @Override
    public String readText(String file) throws IOException, ServiceException {
        return getFileSystem(file).readText(file);
    }

    @Override
    public long getLength(String file) throws IOException, ServiceException {
        return getFileSystem(file).getLength(file);
    }

    // http(s) and file URIs get their own file systems; anything else falls back to the default one
    private FileSystem getFileSystem(String fpath) throws ServiceException {
        FileSystem fs = null;
        // URI.create rejects backslashes, so without this a path like C:\data\a.txt would always
        // end in the catch. It now parses with scheme C, which matches no branch below and reaches
        // the default file system. The converted string is used only for this choice; callers
        // still pass on the original.
        fpath = fpath.replace('\\', '/');
        URI fURI = null;
        try {
            fURI = URI.create(fpath);
        } catch (Exception e) {
            return FileSystemFactory.create(context);
        }
        if (fURI.getScheme() != null && (fURI.getScheme().equals("http") || fURI.getScheme().equals("https"))) fs = new HttpFileSystem();
        else if (fURI.getScheme() != null && fURI.getScheme().equals("file")) fs = new LocalFileSystem(context);
        else if (!fURI.isAbsolute() && fURI.getScheme() != null) throw new ServiceException("file_service", "The URI scheme " + fURI.getScheme() + " is not supported by file service.");
        else fs = FileSystemFactory.create(context);
        return fs;
    }

    @Override
    public FileEntry[] list(String rootPath, String filter, String opts) throws IOException, ServiceException {
        FileService fs = (FileService) getFileSystem(rootPath);
        return fs.list(rootPath, filter, opts);
    }

    @Override
    public boolean hasAccess(String h, String u) throws IOException, ServiceException {
        FileService fs = (FileService) getFileSystem(h);
        return fs.hasAccess(h, u);
    }

    @Override
    public String relativePath(String from, String to) throws IOException, ServiceException {
        FileService fs = (FileService) getFileSystem(from);
        return fs.relativePath(from, to);
    }

    @Override
    public String absolutePath(String path) throws IOException, ServiceException {
        FileService fs = (FileService) getFileSystem(path);
        return fs.absolutePath(path);
    }
}
