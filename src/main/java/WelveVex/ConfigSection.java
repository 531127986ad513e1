package WelveVex;

/**
 * The request type of the storage configuration TransferConfig (Linode).
 */
class ConfigSection extends Statement2
{
}
