package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The operations every file system of the file service (DefaultFileService) offers on one path.
 * The options are the mode letters of DefaultFileService: 'r' read, 'w' write, '+' update
 * (append), 'f' force (overwrite).
 */
interface FileSystem {
    InputStream openInputStream(String fpath, String opts, boolean createFile) throws IOException, ServiceException;

    OutputStream openOutputStream(String fpath, String opts, boolean createDir) throws IOException, ServiceException;

    void rename(String orig, String dest) throws IOException, ServiceException;

    void createDirectory(String dpath) throws IOException, ServiceException;

    void delete(String fpath) throws IOException, ServiceException;

    String readText(String file) throws IOException, ServiceException;

    long getLength(String file) throws IOException, ServiceException;
}
