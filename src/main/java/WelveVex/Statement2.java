package WelveVex;

/**
 * The request type of the file publishers and storage providers; DefaultStatement and
 * AclGrant are its named variants.
 */
public class Statement2 extends RequestBase
{
}
