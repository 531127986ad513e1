package WelveVex;

/**
 * The file attributes of the storage configuration TransferConfig (Linode).
 */
class LinodeFileAttributes extends FileAttributes
{
}
