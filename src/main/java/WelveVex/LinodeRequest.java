package WelveVex;

/**
 * The request type of the storage configuration LinodeStorageBase (Linode).
 */
class LinodeRequest extends Statement2
{
}
