package WelveVex;

/**
 * The file attributes of the storage configuration LinodeStorageBase (Linode).
 */
class LinodeFileAttributes extends FileAttributes
{
}
