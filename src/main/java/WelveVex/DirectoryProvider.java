package WelveVex;

/**
 * Interface to indirectly access and query a file system.
 * <p/>
 *
 */
public interface DirectoryProvider {

    /**
     * Opens a folder in the folder structure and allows the item inside it to be enumerated.
     * 
     * @param path The path of the item.
     * @return The {@link ResultSet2} representing the folder's contents.
     * @throws Exception Thrown if there is an error.
     */
    public ResultSet2 openDirectory(String path) throws Exception;

    /**
     * Opens a file in the folder structure and allows its contents to be enumerated.
     * 
     * @param path The path of the item.
     * @return The {@link ResultSet2} representing the file's contents.
     * @throws Exception Thrown if there is an error.
     */
    public ResultSet2 openFile(String path) throws Exception;

    /**
     * Deletes the item at the specified path.
     * 
     * @param path The path of the item.
     * @throws Exception Thrown if there is an error.
     */
    public void remove(String path) throws Exception;
}
