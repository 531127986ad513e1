package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The file system of the file service for local paths and file: URIs. A copy or move replaces an
 * existing target only when its options hold 'f' (DefaultFileService.MODE_FORCE); an output stream
 * appends when its options hold '+' (MODE_UPDATE).
 */
class LocalFileSystem implements FileService {
    private final ExecutionContext context;

    public LocalFileSystem(ExecutionContext context) {
        this.context = context;
    }

    /**
     * The file a path or file: URI names.
     */
    static File toFile(String fpath) {
        if (fpath.regionMatches(true, 0, "file:", 0, 5)) {
            try {
                return new File(new URI(fpath.replace('\\', '/')));
            } catch (Exception e) {
                String p = fpath.substring(5);
                // "file:///C:/a" and "file://a" both leave the path after the slashes
                while (p.startsWith("//")) {
                    p = p.substring(1);
                }
                if (p.length() > 2 && p.charAt(0) == '/' && p.charAt(2) == ':') {
                    p = p.substring(1);
                }
                return new File(p);
            }
        }
        return new File(fpath);
    }

    private static boolean has(String opts, char c) {
        return opts != null && opts.indexOf(c) >= 0;
    }

    @Override
    public InputStream openInputStream(String fpath, String opts, boolean createFile) throws IOException {
        File f = toFile(fpath);
        if (createFile && !f.exists()) {
            f.createNewFile();
        }
        return new FileInputStream(f);
    }

    @Override
    public OutputStream openOutputStream(String fpath, String opts, boolean createDir) throws IOException {
        File f = toFile(fpath);
        File parent = f.getAbsoluteFile().getParentFile();
        if (createDir && parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create the directory " + parent + ".");
        }
        return new FileOutputStream(f, has(opts, DefaultFileService.MODE_UPDATE));
    }

    @Override
    public void rename(String orig, String dest) throws IOException {
        File from = toFile(orig);
        File to = toFile(dest);
        // a bare name renames within the same folder
        if (to.getParentFile() == null && from.getAbsoluteFile().getParentFile() != null) {
            to = new File(from.getAbsoluteFile().getParentFile(), dest);
        }
        Files.move(from.toPath(), to.toPath());
    }

    @Override
    public void createDirectory(String dpath) throws IOException {
        Files.createDirectories(toFile(dpath).toPath());
    }

    @Override
    public void delete(String fpath) throws IOException {
        Files.delete(toFile(fpath).toPath());
    }

    @Override
    public String readText(String file) throws IOException {
        return new String(Files.readAllBytes(toFile(file).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public long getLength(String file) throws IOException {
        File f = toFile(file);
        if (!f.exists()) {
            throw new IOException("The file " + file + " does not exist.");
        }
        return f.length();
    }

    @Override
    public void copy(String fpath, String destFpath, String fcase) throws IOException {
        Path target = toFile(destFpath).toPath();
        if (has(fcase, DefaultFileService.MODE_FORCE)) {
            Files.copy(toFile(fpath).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(toFile(fpath).toPath(), target);
        }
    }

    @Override
    public void move(String opath, String dpath, String fcase) throws IOException {
        Path target = toFile(dpath).toPath();
        if (has(fcase, DefaultFileService.MODE_FORCE)) {
            Files.move(toFile(opath).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.move(toFile(opath).toPath(), target);
        }
    }

    @Override
    public void copyDirectory(String opath, String dpath) throws IOException {
        copyTree(toFile(opath), toFile(dpath));
    }

    private void copyTree(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Files.createDirectories(to.toPath());
        String[] names = from.list();
        if (names == null) {
            throw new IOException("Cannot list the directory " + from + ".");
        }
        for (String name : names) {
            copyTree(new File(from, name), new File(to, name));
        }
    }

    @Override
    public void writeText(String file, String data) throws IOException {
        Files.write(toFile(file).toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The files and folders in the root folder whose names match the filter, a wildcard mask in
     * any case; an empty filter lists them all. The options take no effect here.
     */
    @Override
    public FileEntry[] list(String rootPath, String filter, String opts) throws IOException {
        File root = toFile(rootPath);
        File[] children = root.listFiles();
        if (children == null) {
            throw new IOException("The directory " + rootPath + " cannot be listed.");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        List<FileEntry> entries = new ArrayList<FileEntry>();
        for (File child : children) {
            if (filter != null && filter.length() > 0 && !WildcardMatcher.matchesOptionalCase(child.getName(), filter, true)) {
                continue;
            }
            Date modified = new Date(child.lastModified());
            entries.add(new FileEntry(child.getName(), child.getPath(), child.isDirectory() ? "directory" : "file",
                    child.isDirectory() ? 0 : child.length(), day.format(modified), clock.format(modified), child.isHidden()));
        }
        return entries.toArray(new FileEntry[entries.size()]);
    }

    /**
     * Whether the file exists and allows each access named in the second argument: 'r' read, 'w'
     * write.
     */
    @Override
    public boolean hasAccess(String h, String u) {
        File f = toFile(h);
        if (!f.exists()) {
            return false;
        }
        return !(has(u, DefaultFileService.MODE_READ) && !f.canRead()) && !(has(u, DefaultFileService.MODE_WRITE) && !f.canWrite());
    }

    /**
     * The path of the second argument relative to the folder of the first, with '/' separators.
     */
    @Override
    public String relativePath(String from, String to) {
        Path base = toFile(from).getAbsoluteFile().toPath().normalize();
        Path target = toFile(to).getAbsoluteFile().toPath().normalize();
        return base.relativize(target).toString().replace('\\', '/');
    }

    @Override
    public String absolutePath(String path) {
        return toFile(path).getAbsolutePath();
    }
}
