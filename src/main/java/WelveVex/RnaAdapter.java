package WelveVex;

/**
 * Adds no members to Asn1OctetString.
 */
class RnaAdapter extends Asn1OctetString
{
}
