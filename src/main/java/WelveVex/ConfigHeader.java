package WelveVex;

/**
 * The file attributes of the storage configuration TransferConfig (Linode).
 */
class ConfigHeader extends FileAttributes
{
}
