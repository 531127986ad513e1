package WelveVex;

/**
 * File attributes of the storage protocol provider (ProviderSeven).
 */
class StoreFileAttributes extends FileAttributes
{
}
