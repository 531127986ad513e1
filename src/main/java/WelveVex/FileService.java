package WelveVex;

import java.io.IOException;

/**
 * The file service: the operations of a file system, and those that take two paths, list a
 * folder or check access. The file systems of the service implement it too.
 */
interface FileService extends FileSystem {
    void copy(String fpath, String destFpath, String fcase) throws IOException, ServiceException;

    void move(String opath, String dpath, String fcase) throws IOException, ServiceException;

    void copyDirectory(String opath, String dpath) throws IOException, ServiceException;

    void writeText(String file, String data) throws IOException, ServiceException;

    FileEntry[] list(String rootPath, String filter, String opts) throws IOException, ServiceException;

    boolean hasAccess(String h, String u) throws IOException, ServiceException;

    String relativePath(String from, String to) throws IOException, ServiceException;

    String absolutePath(String path) throws IOException, ServiceException;
}
