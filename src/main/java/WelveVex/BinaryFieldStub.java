package WelveVex;

/**
 * Adds nothing to Asn1OctetString.
 */
class BinaryFieldStub extends Asn1OctetString {
}
