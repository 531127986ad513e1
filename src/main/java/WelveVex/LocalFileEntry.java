package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Represents a file or folder.
 */
public class LocalFileEntry {

    /**
     * Constructs a new entry with the given path. The entry can represent a file
     * or a directory.
     */
    public LocalFileEntry(String fullpath, boolean directory) {
        if (directory) {
            flags = 4;
        }
        path = fullpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getPath() {
        return path;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String value) {
        fullPath = value;
    }

    public void setChildren(String[] value) {
        children = value;
    }

    public void setOwner(FileAttributes owner) {
        this.owner = owner;
    }

    public FileAttributes getOwner() {
        return owner;
    }

    /**
     * Return true if the file or folder had been deleted already
     */
    public boolean isDeleted() {
        return (flags & 0x80) != 0;
    }

    /**
     * Mark that this file or folder had been deleted
     */
    public void markDeleted() {
        flags |= 0x80;
    }

    /**
     * Return true if the entry is a directory
     */
    public boolean isDirectory() {
        return (flags & 4) != 0;
    }

    /**
     * Return true if the entry had been opened in read mode
     */
    public boolean isReadable() {
        return (flags & 1) != 0;
    }

    /**
     * Return true if the entry had been opened in write mode
     */
    public boolean isWritable() {
        return (flags & 2) != 0;
    }

    /**
     * Return true if the underlying physical file had been closed
     */
    public boolean isClosed() {
        return file == null;
    }

    /**
     * Opens the entry: lists the children of a directory or opens a file.
     */
    public int open(int mode, int filemode, FileAttributes owner, int canExp) throws IOException {
        this.mode = canExp;
        if (isDeleted()) {
            return 0;
        }
        File innerfile = new File(getFullPath());
        if (isDirectory()) {
            return listChildren(innerfile, filemode);
        } else if (canExp <= 4) {
            return openFile(innerfile, filemode, owner);
        } else {
            return openUnsupported(innerfile, mode, filemode, owner);
        }
    }

    /**
     * Read data from the entry
     */
    public int read(byte[] buffer, long offset) throws IOException {
        if (file == null) {
            return 0;
        }
        if (offset >= file.length()) {
            return 0;
        }
        file.seek(offset);
        return file.read(buffer);
    }

    /**
     * Write data to the entry
     */
    public void write(byte[] buffer, long offset) throws IOException {
        if (file == null) {
            return;
        }
        // A write past the end first extends the file, for example offset 100 on a 40-byte file
        // grows it to 100.
        if (!append && offset > file.length()) {
            file.setLength(offset);
        }
        // In append mode, the offset is ignored and data always goes to the current end.
        if (append) {
            offset = file.length();
        }
        file.seek(offset);
        file.write(buffer);
    }

    /**
     * Return the name of the next matching entry under this entry
     */
    public boolean nextChild(String[] name, FileAttributes owner, boolean recursive) {
        if (!isDirectory() || children == null) {
            return false;
        }
        while (childIndex < children.length) {
            name[0] = children[childIndex++];
            // A deleted directory returns each remaining name without matching it.
            if (isDeleted()) {
                return true;
            }
            File innerfile = new File(fullPath, name[0]);
            if (FileAttributeUtil.matchEntry(innerfile, owner, this.mode, recursive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Close the underlying physical file
     */
    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
            file = null;
        }
    }

    /**
     * Mode bits: 1 read, 2 write, 4 append, 8 create, 0x10 truncate by deleting, 0x20 exclusive.
     * Codes: 2 when the file is missing and create is not set, 11 when it exists and exclusive is
     * set.
     */
    private int openFile(File innerfile, int mode, FileAttributes owner) throws IOException {
        // The file is always opened at least for reading; "rw" creates the file if it is missing.
        String desc = "r";
        if ((mode & 1) != 0) {
            flags |= 1;
        }
        if ((mode & 2) != 0) {
            desc += "w";
            flags |= 2;
        }
        if ((mode & 8) == 0 && !innerfile.exists()) {
            return 2;
        }
        // The file is deleted before the exclusive check, so 0x10 together with 0x20 still
        // succeeds.
        if ((mode & 0x10) != 0 && innerfile.exists()) {
            innerfile.delete();
        }
        if ((mode & 0x20) != 0 && innerfile.exists()) {
            return 11;
        }
        if ((mode & 4) != 0) {
            append = true;
        }
        file = new RandomAccessFile(innerfile, desc);
        return 0;
    }

    private int openUnsupported(File innerfile, int mode, int filemode, FileAttributes owner) throws IOException {
        throw new SqlException(-1, "Not supported yet");
    }

    /**
     * Returns 19 for a non-directory and 3 when listing fails. Mode bit 1 filters out excluded
     * children.
     */
    private int listChildren(File innerfile, int mode) throws IOException {
        if (!innerfile.isDirectory()) {
            return 19;
        }
        childIndex = 0;
        children = innerfile.list();
        if (children == null) {
            return 3;
        }
        for (int i = 0; i < children.length; i++) {
            children[i] = baseName(children[i]);
        }
        if ((mode & 1) == 1) {
            Vector<String> child = new Vector<String>();
            for (int i = 0; i < children.length; i++) {
                // The child path is built with the platform separator.
                File innerchild = new File(getFullPath(), children[i]);
                if (!FileAttributeUtil.isExcluded(innerchild)) {
                    child.add(children[i]);
                }
            }
            children = new String[child.size()];
            for (int i = 0; i < children.length; i++) {
                children[i] = child.get(i);
            }
        }
        return 0;
    }

    private String baseName(String fullPath) {
        File innerfile = new File(fullPath);
        return innerfile.getName();
    }
    public String name;
    public String path;
    public String fullPath;
    public int flags;
    public RandomAccessFile file;
    public String[] children;
    public int childIndex;
    private int mode;
    private boolean append = false;
    private FileAttributes owner;
}
