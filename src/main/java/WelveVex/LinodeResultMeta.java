package WelveVex;

/**
 * The result metadata of the storage configuration TransferConfig (Linode).
 */
class LinodeResultMeta extends ResultMeta
{
}
