package WelveVex;

/**
 * The request type of the Linode storage protocol (LinodeStorageBase).
 */
class LinodeRequest extends Statement2
{
}
