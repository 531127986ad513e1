package WelveVex;

/**
 * File attributes of the storage protocol provider (WasabiProvider).
 */
class StoreFileAttributes extends FileAttributes
{
}
