package WelveVex;

/**
 * The file attributes of the Linode storage protocol (LinodeStorageBase).
 */
class LinodeFileAttributes extends FileAttributes
{
}
