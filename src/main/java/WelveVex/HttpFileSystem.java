package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The file system of the file service for http and https URLs: a file is read with GET, written
 * with PUT, removed with DELETE and measured with HEAD. A copy downloads the source and writes it
 * to the target (a URL or a local path), a move or rename copies and then deletes the source.
 * Folders have no meaning over plain HTTP, so they can be neither created, copied nor listed.
 */
class HttpFileSystem implements FileService {

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setInstanceFollowRedirects(true);
        return c;
    }

    /**
     * Fails unless the server answered with a 2xx status.
     */
    private static void check(HttpURLConnection c, String url) throws IOException {
        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " " + c.getResponseMessage() + " for " + url + ".");
        }
    }

    private static ServiceException unsupported(String operation) {
        return new ServiceException("file_service", "The operation " + operation + " is not supported for http(s) paths.");
    }

    private static boolean isHttp(String path) {
        String p = path.toLowerCase();
        return p.startsWith("http://") || p.startsWith("https://");
    }

    @Override
    public InputStream openInputStream(String fpath, String opts, boolean createFile) throws IOException {
        HttpURLConnection c = open(fpath, "GET");
        check(c, fpath);
        return c.getInputStream();
    }

    /**
     * The data written is sent as the body of a PUT; closing the stream ends the request and fails
     * when the server refuses it.
     */
    @Override
    public OutputStream openOutputStream(final String fpath, String opts, boolean createDir) throws IOException {
        final HttpURLConnection c = open(fpath, "PUT");
        c.setDoOutput(true);
        c.setChunkedStreamingMode(0);
        return new FilterOutputStream(c.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                super.close();
                check(c, fpath);
                c.disconnect();
            }
        };
    }

    @Override
    public void rename(String orig, String dest) throws IOException, ServiceException {
        move(orig, URI.create(orig).resolve(dest).toString(), "f");
    }

    @Override
    public void createDirectory(String dpath) throws ServiceException {
        throw unsupported("createDirectory");
    }

    @Override
    public void delete(String fpath) throws IOException {
        HttpURLConnection c = open(fpath, "DELETE");
        check(c, fpath);
        c.disconnect();
    }

    @Override
    public String readText(String file) throws IOException {
        InputStream in = openInputStream(file, "r", false);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * The Content-Length of a HEAD answer; -1 when the server gives none.
     */
    @Override
    public long getLength(String file) throws IOException {
        HttpURLConnection c = open(file, "HEAD");
        check(c, file);
        long length = c.getContentLengthLong();
        c.disconnect();
        return length;
    }

    @Override
    public void copy(String fpath, String destFpath, String fcase) throws IOException, ServiceException {
        FileSystem target = isHttp(destFpath) ? this : new LocalFileSystem(null);
        if (!isHttp(destFpath) && fcase.indexOf(DefaultFileService.MODE_FORCE) < 0 && LocalFileSystem.toFile(destFpath).exists()) {
            throw new IOException("The file " + destFpath + " already exists.");
        }
        InputStream in = openInputStream(fpath, "r", false);
        try {
            OutputStream out = target.openOutputStream(destFpath, "w", false);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void move(String opath, String dpath, String fcase) throws IOException, ServiceException {
        copy(opath, dpath, fcase);
        delete(opath);
    }

    @Override
    public void copyDirectory(String opath, String dpath) throws ServiceException {
        throw unsupported("copyDirectory");
    }

    @Override
    public void writeText(String file, String data) throws IOException {
        OutputStream out = openOutputStream(file, "w", false);
        try {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    @Override
    public FileEntry[] list(String rootPath, String filter, String opts) throws ServiceException {
        throw unsupported("list");
    }

    /**
     * Whether the resource answers a HEAD request with a 2xx status.
     */
    @Override
    public boolean hasAccess(String h, String u) throws IOException {
        HttpURLConnection c = open(h, "HEAD");
        int code = c.getResponseCode();
        c.disconnect();
        return code >= 200 && code <= 299;
    }

    @Override
    public String relativePath(String from, String to) {
        return URI.create(from).resolve(".").relativize(URI.create(to)).toString();
    }

    @Override
    public String absolutePath(String path) {
        return URI.create(path).normalize().toString();
    }
}
