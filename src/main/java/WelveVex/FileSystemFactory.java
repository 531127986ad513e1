package WelveVex;

/**
 * Gives the file system for a path that names no scheme the file service knows: the local one.
 */
class FileSystemFactory {
    public static FileSystem create(ExecutionContext context) {
        return new LocalFileSystem(context);
    }
}
