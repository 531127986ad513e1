package WelveVex;

/**
 * The result metadata of the storage configuration TransferConfig (Linode).
 */
class ConfigFooter extends ResultMeta
{
}
