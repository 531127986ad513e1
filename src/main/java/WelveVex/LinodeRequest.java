package WelveVex;

/**
 * The request type of the storage configuration TransferConfig (Linode).
 */
class LinodeRequest extends Statement2
{
}
