package WelveVex;

/**
 * WsTrustBase adds no members to Asn1OctetString.
 */
class WsTrustBase extends Asn1OctetString {}
